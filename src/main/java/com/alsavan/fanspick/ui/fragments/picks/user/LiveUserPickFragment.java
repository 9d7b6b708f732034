package com.alsavan.fanspick.ui.fragments.picks.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Looper;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alsavan.fanspick.R;
import com.alsavan.fanspick.data.DataModel;
import com.alsavan.fanspick.data.Values;
import com.alsavan.fanspick.objects.Players;
import com.alsavan.fanspick.objects.Substitutions;
import com.alsavan.fanspick.observers.ApiObserver;
import com.alsavan.fanspick.observers.CreatePickObserver;
import com.alsavan.fanspick.observers.SubsObserver;
import com.alsavan.fanspick.ui.PlayerActivity;
import com.alsavan.fanspick.ui.custom.PitchLayout;
import com.alsavan.fanspick.ui.fragments.picks.PitchFragment;
import com.alsavan.library.data.ExceptionCodes;
import com.alsavan.library.tools.Config;
import com.alsavan.library.tools.Log;
import com.alsavan.library.ui.MenuUI.ArcMenuUI.RayMenu;
import com.alsavan.library.ui.TextUI.CustomTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Display the Live User Pick for the user - allow for substitutions
 *
 * ** This is for Live Games **
 */
public class LiveUserPickFragment extends PitchFragment
{
	// Object to allow data transfer to classes
	public static LiveUserPickFragment instance;
	// Loading dialog shown while the pitch is set up
	private MaterialDialog mLoadingDialog;
	// Formation before a live formation change, used to revert
	private String mOriginalFormation;
	// Title of the squad tab
	private TextView mSquadTabTitle;
	private final String TAG = getClass().getSimpleName();
	// Selector arc menu
	private RayMenu mSelectorMenu;
	// If formation has changed in Live
	private Boolean mFormationChange = false;
	/** Set while the action mode ends with its changes kept, so they are not reverted. */
	private Boolean mDoneClicked = false;
	// Menu selected option icons
	private static final int[] ITEM_DRAWABLES = { R.drawable.playeroptions_sub_white,
			R.drawable.playeroptions_info_white, R.drawable.playeroptions_hairdryer_white,
			R.drawable.playeroptions_motm_white, R.drawable.playeroptions_star_white };
	// Menu selected option icons not allow for substitution
	private static final int[] ITEM_DRAWABLES_NO_SUB = { R.drawable.playeroptions_info_white,
			R.drawable.playeroptions_hairdryer_white, R.drawable.playeroptions_motm_white,
			R.drawable.playeroptions_star_white };
	// Vote types a user can give to a player
	public enum matchChoice
	{
		STAR,
		MOTM,
		HAIRDRYER;
	};

	/**
	 * Show the loading dialog while the game loads
	 */
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		MaterialDialog.Builder mBuilder = new MaterialDialog.Builder(getActivity()).title(R.string.game_loading_dialog)
				.content(R.string.plesae_wait).cancelable(false).progress(true, 0).progressIndeterminateStyle(false);
		mLoadingDialog = mBuilder.show();
	}

	@SuppressWarnings("UnusedParameters")
	public static LiveUserPickFragment newInstance()
	{
		// Create fragmnet
		instance = new LiveUserPickFragment();
		return instance;
	}

	/**
	 * Inflate the layout for this fragment
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate pitch fragment
		mInflater = inflater;
		mPitchView = inflater.inflate(R.layout.userpick_pre_fragment, container, false);
		// Set the type of pitch available
		mPitchType = pitchTypes.LIVE;
		// Set and populate the pitch to the screen
		setupLivePitch();
		return mPitchView;
	}

	/**
	 * Set and populate the pitch to the screen
	 */
	public void setupLivePitch()
	{
		// The live pick and its count of subs made come from the shared game data; subsMade is
		// kept in step with that data when a substitution succeeds.
		mLiveTeam = DataModel.getInstance().getGameData().getLiveUserPick();
		subsMade = mLiveTeam.getSubsMade();
		mPitchLayout = (PitchLayout) mPitchView.findViewById(R.id.pitch_layout);
		mPitchLayout = (PitchLayout) mPitchView.findViewById(R.id.pitch_layout);
		ImageView pitchBackground = (ImageView) mPitchView.findViewById(R.id.pitch_background);
		// The pitch background height is the screen width times PITCH_RATIO, and the shirt layer
		// uses PITCH_SHIRT_RATIO, both pinned to the bottom of the parent; for example a 1080 px
		// width and a ratio of 1.2 give a 1296 px height.
		RelativeLayout.LayoutParams pitchBackgroundParams = new RelativeLayout.LayoutParams(Config.WIDTH,
				(int) (Config.WIDTH * Values.PITCH_RATIO));
		pitchBackgroundParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		pitchBackground.setLayoutParams(pitchBackgroundParams);
		RelativeLayout.LayoutParams pitchParams = new RelativeLayout.LayoutParams(Config.WIDTH,
				(int) (Config.WIDTH * Values.PITCH_SHIRT_RATIO));
		pitchParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mPitchLayout.setLayoutParams(pitchParams);
		// The loading dialog built in onCreate is handed to setupPitch, so onCreate must run
		// before onCreateView for it to exist.
		setupPitch(true, mLoadingDialog);
		setupSubsList(mLiveTeam.getSubsList());
		setupSponsors();
		// Votes are drawn on a delay rather than straight away because the player views need to be
		// laid out first.
		setVotesTimer();
	}

	/**
	 * Setup manager substitution icons into users options box
	 */
	public void setupManagersSubs()
	{
		Thread deBounce = new Thread(new Runnable()
		{
			public void run()
			{
				Looper.prepare();

				// The timer runs 600 ms with a 1000 ms tick, so onTick never fires and onFinish
				// runs once after the delay; the Looper prepared above is what lets a
				// CountDownTimer be created on this background thread.
				CountDownTimer timer = new CountDownTimer(600, 1000)
				{

					public void onTick(long millisUntilFinished)
					{
					}

					public void onFinish()
					{

						// The thread's looper has done its work. The work is posted back to the UI
						// thread because it changes views, while the fragment has its activity.
						Looper.myLooper().quit();
						if (getActivity() == null)
							return;
						getActivity().runOnUiThread(new Runnable()
						{
							public void run()
							{
								// Only subs that match a player in the live subs list get the
								// badge; the badge shows the minute that player was subbed off,
								// and any older icons in that row are cleared first so repeated
								// calls do not stack badges.
								if (DataModel.getInstance().getGameData().getSubsMade() != null
										&& DataModel.getInstance().getGameData().getSubsMade().size() != 0)
								{
									for (Players p : DataModel.getInstance().getGameData().getSubsMade())
									{
										for (Players l : mLiveTeam.getSubsList())
										{
											if (p.getPlayerId().equals(l.getPlayerId()))
											{
												LinearLayout playerIcons = (LinearLayout) l.getPlayerView()
														.findViewById(R.id.sub_icons);
												playerIcons.removeAllViews();
												CustomTextView minute = new CustomTextView(getActivity()
														.getBaseContext());
												minute.setTypeFace(getString(R.string.font_bold));
												minute.setText("" + p.getMinuteSubedOff());
												minute.setTextColor(getResources().getColor(android.R.color.black));
												minute.setTextSize(8);
												minute.setBackground(getActivity().getResources().getDrawable(
														R.drawable.subs_circle_background));
												minute.setPadding(9, 9, 9, 9);
												playerIcons.addView(minute);
											}
										}
									}
								}
							}
						});

					}
				}.start();

				// Looper.loop runs until onFinish quits it.
				Looper.loop();
			}
		});
		deBounce.start();
	}

	/**
	 * Setup the users votes icons such as Star Match, Man Of The Match etc. after a short delay
	 */
	private void setVotesTimer()
	{
		Thread deBounce = new Thread(new Runnable()
		{
			public void run()
			{
				Looper.prepare();

				// Same delay as setupManagersSubs: the votes are drawn 600 ms later so the pitch
				// views created by setTeam exist by the time setupVotes looks them up.
				CountDownTimer timer = new CountDownTimer(600, 1000)
				{

					public void onTick(long millisUntilFinished)
					{
					}

					public void onFinish()
					{
						// The thread's looper has done its work; without an activity there is
						// nothing to draw.
						Looper.myLooper().quit();
						if (getActivity() == null)
							return;
						getActivity().runOnUiThread(new Runnable()
						{
							public void run()
							{
								setupVotes();
							}
						});

					}
				}.start();

				// As above, onFinish quits this loop.
				Looper.loop();
			}
		});
		deBounce.start();
	}

	/**
	 * Setup the users votes icons such as Star Match, Man Of The Match etc.
	 */
	private void setupVotes()
	{
		// Every player's vote icon row is cleared before the current hair dryer, star and man of
		// the match icons are added again, so redrawing never duplicates icons.
		for (Players p : mLiveTeam.getTeamList())
		{
			if (p.getPlayerView() != null)
			{
				LinearLayout playerIcons = (LinearLayout) p.getPlayerView().findViewById(R.id.player_icons);
				playerIcons.removeAllViews();
			}else
			{
				Log.d(TAG, "player view "+p.getPlayerView());
				// A player with no view yet means the pitch has not been laid out; another delayed
				// pass is scheduled. This can repeat without limit while any view stays null, and
				// one pass is scheduled for each player missing a view.
				setVotesTimer();
			}
		}

		// Order of icons in a row is hair dryer, then star, then man of the match.
		if (mLiveTeam.getHairDryer() != null)
		{
			addPlayerOptionsIcon(mLiveTeam.getHairDryer(), "playerstate_hairdryer_backing");
		}
		if (mLiveTeam.getStar() != null)
		{
			addPlayerOptionsIcon(mLiveTeam.getStar(), "playerstate_star_backing");
		}
		if (mLiveTeam.getManOfTheMatch() != null)
		{
			addPlayerOptionsIcon(mLiveTeam.getManOfTheMatch(), "playerstate_motm_backing");
		}
	}

	/**
	 * Populates the substitutes into the squad tab
	 *
	 * @param teamPlayers
	 *            Substitutes to populate view with
	 */
	@Override
	public void setupSubsList(List<Players> teamPlayers)
	{
		// Check for players
		if (teamPlayers != null)
		{
			// Set team selection listener
			RelativeLayout teamSelectionButton = (RelativeLayout) mPitchView.findViewById(R.id.team_selection_button);
			teamSelectionButton.setOnClickListener(teamSelectListener);
			// Set formation selection listener
			RelativeLayout mFormationSelectionButton = (RelativeLayout) mPitchView
					.findViewById(R.id.formation_selection_button);
			mFormationSelectionButton.setOnClickListener(formationSelectListener);
			// Set squad tab title
			mSquadTabTitle = (TextView) mPitchView.findViewById(R.id.squad_tab);
			setupSubsTabTitle();
			// Squad tab users interaction - Select a substitute
			mTeamScrollLayout = (LinearLayout) mPitchView.findViewById(R.id.scroll_layout);
			mTeamScrollLayout.removeAllViews();
			for (Players p : teamPlayers)
			{
				// Setup player view
				View view = mInflater.inflate(R.layout.sub_player_shirt_layout, null);
				TextView subPlayerName = (TextView) view.findViewById(R.id.player_name);
				ImageView subsShirt = (ImageView) view.findViewById(R.id.player_shirt);
				// The known name wins when it is set and not empty; otherwise the last name is
				// shown.
				if (p.getKnownName() != null && !p.getKnownName().equals(""))
				{
					subPlayerName.setText(p.getKnownName());
				}else
				{
					subPlayerName.setText(p.getLastName());
				}
				int id;
				// An outfield player with no shirt gets the grey placeholder shirt. A goalkeeper
				// with no shirt gets 0, leaving no background.
				if (p.getShirt() == null && !p.getPositionType().equals("Goalkeeper"))
				{
					id = getActivity().getBaseContext().getResources()
							.getIdentifier("outfield_grey_plus", "drawable", "com.alsavan.fanspick");
				}else
				{
					id = p.getShirt() == null ? 0 : getActivity().getBaseContext().getResources()
							.getIdentifier(p.getShirt(), "drawable", "com.alsavan.fanspick");
				}
				subsShirt.setBackgroundResource(id);
				subsShirt.setTag(p.getPositionType());
				mTeamScrollLayout.addView(view);
				mTeamScrollLayout.bringToFront();
				// The view is stored on the player so later passes, such as playersAvailable and
				// setupManagersSubs, can find this row again.
				p.setPlayerView(view);
				// Set player listener for choosing the substitute
				view.setOnClickListener(new subPlayerClickListener(p, p.getPlayerView()));
			}
			// The subbed-off minute badges are added after a delay, once the new rows are in
			// place.
			setupManagersSubs();
		}
	}

	/**
	 * Setup subs tab title with subs available
	 */
	public void setupSubsTabTitle()
	{
		// Three substitutions are allowed; for example two made leaves "1 sub". A negative count
		// matches no branch and leaves the title unchanged.
		int changesLeft = 3 - subsMade;
		Log.d(TAG, "subs left " + changesLeft);
		if (changesLeft > 1)
		{
			mSquadTabTitle.setText(changesLeft + " " + getString(R.string.subs));
		}else if (changesLeft == 1)
		{
			mSquadTabTitle.setText(changesLeft + " " + getString(R.string.sub));
		}else if (changesLeft == 0)
		{
			mSquadTabTitle.setText("" + getString(R.string.no_subs));
		}
	}

	/**
	 * Setup formation option for user to see avaialable formations to select from
	 */
	@Override
	public void setupFormationList()
	{
		LinearLayout scrollLayout = (LinearLayout) mPitchView.findViewById(R.id.scroll_layout);
		scrollLayout.removeAllViews();
		// Create formation views and populate with correct text and images
		String[] formationArray = getResources().getStringArray(R.array.formation);
		for (int i = 0; i < formationArray.length; i++)
		{
			View formationRow = mInflater.inflate(R.layout.formation_row, null);
			ImageView formationImage = (ImageView) formationRow.findViewById(R.id.formation);
			TextView formationTitle = (TextView) formationRow.findViewById(R.id.formation_title);
			String[] formationTitleArray = getResources().getStringArray(R.array.formation_title);
			// Titles are stored with dashes and the team formation without them, so "4-4-2" is
			// compared as "442" to choose the "_on" image.
			String formationSeparated = formationTitleArray[i].replace("-", "");
			String imageName;
			if (mLiveTeam.getFormation().equals(formationSeparated))
			{
				imageName = formationArray[i] + "_on";
			}else
			{
				imageName = formationArray[i] + "_off";
			}
			int id = getActivity().getBaseContext().getResources()
					.getIdentifier(imageName, "drawable", getActivity().getBaseContext().getPackageName());
			formationImage.setImageResource(id);
			formationTitle.setText("" + formationTitleArray[i]);
			// Set tag for when user clicks on formation option
			formationRow.setTag(formationArray[i]);
			formationRow.setOnClickListener(formationListener);
			scrollLayout.addView(formationRow);
		}
	}
	
	// Store the selector menu timeout
	private menuCount mTimerCount;
	private ImageView mPlayerHighlighted;
	// Substitution object to send to DB
	private Substitutions mSub;
	// Whether the selector menu is expanded
	private Boolean menuExpanded = false;
	// Movement of players so that only 1 snackbar is shown for x changes made
	private Boolean mMovePlayers = false;

	/**
	 * When a player is clicked on the pitch in the Live Screen, user has options such as substitute, star match etc
	 */
	@Override
	public void playerClicked(final Players player, final View view)
	{
		// Original position of team if changes need to be reverted
		if (mOriginalTeam == null)
		{
			mOriginalTeam = mLiveTeam.setOriginalTeam(mLiveTeam);
		}
		// If player already selected just show selection ring otherwise allow interaction
		if (!mPlayerPotentialChanges && !mFormationVisible)
		{
			mPlayerHighlighted = (ImageView) view.findViewById(R.id.player_selected_ring);
			mPlayerHighlighted.setVisibility(View.VISIBLE);
			mPlayerPotentialChanges = true;
			// Setup menu options such as substitute, star match etc
			final RelativeLayout pitchIconLayout = (RelativeLayout) mPitchView.findViewById(R.id.player_icons_layout);
			final View playerChoices = mInflater.inflate(R.layout.live_pitch_player_choices, null);
			Log.d(TAG, "menu open");
			mSelectorMenu = (RayMenu) playerChoices.findViewById(R.id.shirt_options);
			// Dimensions of selector menu
			if (Config.SMALLEST_WIDTH > 720)
			{
				mSelectorMenu.dimensions((int) (Config.WIDTH * 0.095), 10);
			}else if (Config.SMALLEST_WIDTH > 600)
			{
				Log.d(TAG, "7inch tablet dimensions");
				mSelectorMenu.dimensions((int) (Config.WIDTH * 0.065), 10);
			}else
			{
				mSelectorMenu.dimensions((int) (Config.WIDTH * 0.095), 10);
			}
			// Timer to disapear menu options if user doesnt select an option
			mTimerCount = new menuCount(mSelectorMenu, 200, 1000);
			// On item for menu
			mSelectorMenu.setOnClickListener(new RayMenu.onCloseItemClick()
			{
				public void onItemClicked(int type)
				{
					// If menu closed clear icons etc
					if (type == -1)
					{
						Log.d(TAG, "menu closed");
						pitchIconLayout.removeAllViews();
						mSelectorMenu.setVisibility(View.INVISIBLE);
						mPlayerHighlighted.setVisibility(View.INVISIBLE);
						mPlayerPotentialChanges = false;
						mTimerCount.start();
					}
				}
			});
			mTimerCount.start();
			// Load the correct menu icons
			int[] menuItems = ITEM_DRAWABLES;
			int itemCount = menuItems.length;
			for (int i = 0; i < itemCount; i++)
			{
				// Setup image view to be set to menu
				int shirtSize = getActivity().getBaseContext().getResources()
						.getDimensionPixelOffset(R.dimen.shirt_options_icon_size);
				ImageView item = new ImageView(getActivity());
				item.setLayoutParams(new ViewGroup.LayoutParams(shirtSize, shirtSize));
				item.setImageResource(menuItems[i]);
				final int position = i;
				mSelectorMenu.addItem(item, new View.OnClickListener()
				{
					// Choose correct menu option for each menu item clicked
					public void onClick(View v)
					{
						// This value is overwritten on the next line, so only the card check
						// decides whether the player may be subbed; the three-subs limit is
						// checked again in playersAvailable.
						Boolean subAvailable = mLiveTeam.getSubsMade() != 3;
						Log.d(TAG, "subs left " + subAvailable);
						// A player with a card is not available for substitution
						subAvailable = !mLiveTeam.hasCard(player);
						switch (position)
						{
						// Substitute player
							case 0 :
								SubbingParams params = new SubbingParams(subAvailable, player);
								new SubbingAsync().execute(params);
								break;
							// Show player info
							case 1 :
								playerInfoClicked(player);
								break;
							// Hair dryer
							case 2 :
								if (checkVotingAvailable(player, matchChoice.HAIRDRYER))
								{
									new playerHairDryerClicked().execute(player);
								}
								break;
							// Man of the match
							case 3 :
								if (checkVotingAvailable(player, matchChoice.MOTM))
								{
									new playerMOTMClicked().execute(player);
								}
								break;
							// Star Match
							case 4 :
								if (checkVotingAvailable(player, matchChoice.STAR))
								{
									new playerStarClicked().execute(player);
								}
								break;
						}
					}
				});
			}
			// Layout observer for menu
			playerChoices.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
			{
				public void onGlobalLayout()
				{
					// Size of menu view based on device size
					int choicesWidth = mSelectorMenu.getMenuWidth();
					// The menu is centred over the shirt and kept on screen; for example a 300 px
					// menu over a 100 px shirt starts 100 px left of the shirt.
					int leftOptions = (choicesWidth - player.getViewWidth()) / 2;
					if (player.getXPosition() - leftOptions < 0)
					{
						playerChoices.setX(1);
					}else if (player.getXPosition() - leftOptions + mSelectorMenu.getMenuWidth() > Config.WIDTH)
					{
						playerChoices.setX(Config.WIDTH - mSelectorMenu.getMenuWidth());
					}else
					{
						playerChoices.setX(player.getXPosition() - leftOptions);
					}
					// Set y position of menu based on device size and position of player clicked
					float yMinus = 0;
					if (getActivity() != null)
					{
						yMinus = getActivity().getBaseContext().getResources()
								.getDimension(R.dimen.live_icon_y_minus);
					}
					// Pitch position 1 places the menu higher, by 1.3 shirt heights, instead of
					// one shirt height plus the dimension offset.
					if (player.getPitchPosition() == 1)
					{
						float negativeHeight = -player.getViewHeight();
						playerChoices.setY(player.getyPosition() - Config.ACTIONBARHEIGHT
								- (int) (player.getViewHeight() * 1.3));
					}else
					{
						playerChoices.setY(player.getyPosition() - Config.ACTIONBARHEIGHT - player.getViewHeight()
								- yMinus);
					}
				}
			});
			// Add menu options into layout
			pitchIconLayout.addView(playerChoices);
		}else if (player == mPlayerSubbing)
		{ // if player was already chosen for sub and unchosen
			mPlayerHighlighted = (ImageView) view.findViewById(R.id.player_selected_ring);
			mPlayerHighlighted.setVisibility(View.INVISIBLE);
			mPlayerSubbing = null;
			mPlayerPotentialChanges = false;
			mPitchLayout.setTeam(mLiveTeam, true, null);
			setupSubsList(mLiveTeam.getSubsList());
		}else if (!mFormationVisible && mPlayerSubbing != null)
		{ // Else make changes to pitch locations of players
			// Two empty slots cannot be swapped, so the current pick is dropped and the clicked
			// player is picked instead by calling this method again.
			if (player.getLastName() != null && player.getLastName().equals("")
					&& mPlayerSubbing.getLastName().equals(""))
			{ // Both positions are empty - reset and select the clicked player instead
				Log.d(TAG, "both null");
				mPlayerHighlighted = (ImageView) mPlayerSubbing.getPlayerView().findViewById(R.id.player_selected_ring);
				mPlayerHighlighted.setVisibility(View.INVISIBLE);
				for (int i = 0; i < mTeamScrollLayout.getChildCount(); i++)
				{
					removeSubIcon(mTeamScrollLayout.getChildAt(i));
				}
				setupSubsList(mLiveTeam.getSubsList());
				mPlayerSubbing = null;
				mPlayerPotentialChanges = false;
				mLiveTeam.setTeamEmpty(false);
				mPitchLayout.setTeam(mLiveTeam, true, null);
				playerClicked(player, player.getPlayerView());
			}else
			{
				// A player on the bench cannot be moved this way; the error is only shown once
				// other moves are pending.
				if (mPlayerSubbing != null && mPlayerSubbing.getPitchType().equals("Substitution"))
				{
					if (mChangesMade > 0)
					{
						new MaterialDialog.Builder(getActivity()).title(R.string.subs_error)
								.content(R.string.subs_erro_message).show();
					}
				}else
				{ // allow for changes
					new movePlayers().execute(player);
				}
			}
		}
	}
	
	/**
	 * Clear a conflicting vote: choosing hair dryer for the star player clears the star, and choosing star for the
	 * hair dryer player clears the hair dryer. Voting is always available.
	 * 
	 * @param player
	 * @param vote
	 * @return available 
	 */
	public Boolean checkVotingAvailable(Players player, matchChoice vote)
	{
		
		Players starPlayer = DataModel.getInstance().getGameData().getLiveUserPick().getStar();
		Players hairdryerPlayer = DataModel.getInstance().getGameData().getLiveUserPick().getHairDryer();
		Boolean votingAvailable = true;
		if (vote == matchChoice.HAIRDRYER && starPlayer != null)
		{
			if (player.getPlayerId().equals(starPlayer.getPlayerId()))
			{
				DataModel.getInstance().getGameData().getLiveUserPick().setStar(null);
			}
		}
		if (vote == matchChoice.STAR && hairdryerPlayer != null)
		{
			if (player.getPlayerId().equals(hairdryerPlayer.getPlayerId()))
			{
				DataModel.getInstance().getGameData().getLiveUserPick().setHairDryer(null);
			}
		}
		return votingAvailable;
	}

	/**
	 * User menu chosen show player information
	 * 
	 * @param player
	 */
	public void playerInfoClicked(Players player)
	{
		Intent i = new Intent(getActivity(), PlayerActivity.class);
		i.putExtra(Values.PLAYERID, player.getPlayerId());
		startActivity(i);
		// The menu timer toggles shut after opening the player screen, and the pending change is
		// dropped.
		mSelectorMenu.expandMenu();
		mTimerCount.start();
		mPlayerPotentialChanges = false;
		mPlayerHighlighted.setVisibility(View.INVISIBLE);
	}

	/**
	 * Determine the formation position for users team
	 */
	public void determinePitchFormation()
	{
		mPitchLayout.setTeam(mLiveTeam, true, null);
		setVotesTimer();
	}

	/**
	 * When user selects a player - indicate avaialble subsitutions to them
	 * 
	 * @param subsAvailable
	 *            If user has a substitutions left
	 * @param player
	 *            The player selected to subsitute
	 */
	private void playersAvailable(Boolean subsAvailable, Players player)
	{
			// The loop starts at index 1, so the first player in the team list never gets the
			// substitute icon.
			for (int i = 1; i < mLiveTeam.getTeamList().size(); i++)
			{
				Players p = mLiveTeam.getTeamList().get(i);
				LinearLayout playerIcons = (LinearLayout) p.getPlayerView().findViewById(R.id.player_icons);
				// setup player options for current player selected
				ImageView subsIcon = new ImageView(getActivity().getBaseContext());
				int iconSize = getActivity().getBaseContext().getResources()
						.getDimensionPixelSize(R.dimen.shirt_icon_size);
				LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(iconSize, iconSize);
				if (playerIcons.getChildCount() != 0)
				{
					linearParams.setMargins(20, 3, 0, 0);
				}
				// Set subsitution options
				subsIcon.setLayoutParams(linearParams);
				subsIcon.setImageResource(R.drawable.suboptions_sub);
				playerIcons.addView(subsIcon);
			}
			// check if subs available for user
			Log.d(TAG, "subs left " + subsMade);
			// This uses the non short-circuit &, so both sides are always evaluated.
			if (subsMade != 3 & (subsAvailable.equals(true)))
			{
				ArrayList<Players> subs = new ArrayList<Players>();
				// When no subs have been recorded, the whole bench is added here and then again by
				// the loop below, so each sub appears twice; marking them visible twice has no
				// other effect.
				if (DataModel.getInstance().getGameData().getSubsMade().size() == 0)
				{
					subs.addAll(mLiveTeam.getSubsList());
				}
				for (Players p : mLiveTeam.getSubsList())
				{
					Boolean subMade = false;
					for (Players l : DataModel.getInstance().getGameData().getSubsMade())
					{
						if (p.getPlayerId().equals(l.getPlayerId()))
						{
							subMade = true;
						}
					}
					if (!subMade)
					{
						subs.add(p);
					}
				}
				for (int i = 0; i < subs.size(); i++)
				{
					// Goalkeepers may only be swapped with goalkeepers, and outfield players only
					// with outfield players.
					if (player.getPositionType().equals("Goalkeeper"))
					{
						if (subs.get(i).getPositionType().equals("Goalkeeper"))
						{
							((ImageView) subs.get(i).getPlayerView().findViewById(R.id.player_icon)).setVisibility(View.VISIBLE);
						}
					}else
					{
						if (!subs.get(i).getPositionType().equals("Goalkeeper"))
						{
							((ImageView) subs.get(i).getPlayerView().findViewById(R.id.player_icon)).setVisibility(View.VISIBLE);
						}
					}
				}
			}
			// Saving the picked player is what switches later clicks on the pitch or the bench
			// into move or substitute mode.
			mPlayerSubbing = player;
	}
	
	/**
	 * One timer alternates between expanding and hiding the selector menu each time it finishes,
	 * tracked by menuExpanded.
	 */
	public class menuCount extends CountDownTimer
	{
		RayMenu menu;

		public menuCount(RayMenu playerMenu, long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);
			this.menu = playerMenu;
		}

		public void onFinish()
		{
			Log.d(TAG, "onFinish");
			if (menuExpanded)
			{
				menu.setVisibility(View.INVISIBLE);
				menuExpanded = false;
			}else
			{
				menu.expandMenu();
				menuExpanded = true;
			}
		}

		public void onTick(long millisUntilFinished)
		{
		}

	}

	/**
	 * Listen for a player selection from menu option - then display for correct choice on screen
	 * 
	 * @param choice
	 *            The choice created
	 * @param chosenPlayer
	 *            The player the choice refers to
	 */
	public void setUserChoiceMatch(matchChoice choice, Players chosenPlayer)
	{
		switch (choice)
		{
			case HAIRDRYER :
				// Only the hair dryer's old icons are removed straight away; star and man of the
				// match icons are cleared by the full redraw in setupVotes.
				if (mLiveTeam.getHairDryer() != null)
				{
					removePlayerOptionIcons(mLiveTeam.getHairDryer());
				}
				mLiveTeam.setHairDryer(chosenPlayer);
				break;
			case MOTM :
				mLiveTeam.setManOfTheMatch(chosenPlayer);
				break;
			case STAR :
				mLiveTeam.setStar(chosenPlayer);
				break;
		}

		// The redraw is scheduled only when the chosen player is in the starting team.
		for (Players p : mLiveTeam.getTeamList())
		{
			if (p.getPlayerId().equals(chosenPlayer.getPlayerId()))
			{
				setVotesTimer();
			}
		}
		mSelectorMenu.expandMenu();
	}

	/**
	 * Add vote images such as StarMatch, MOTM, HairDryer to teams list items
	 * 
	 * @param player
	 *            The player object who needs icons added
	 * @param iconDrawable
	 *            The correct icon tot add
	 */
	public void addPlayerOptionsIcon(Players player, String iconDrawable)
	{
		for (Players p : mLiveTeam.getTeamList())
		{
			if (player.getPlayerId().equals(p.getPlayerId()))
			{
				LinearLayout playerIcons = (LinearLayout) p.getPlayerView().findViewById(R.id.player_icons);
				// setup player options for current player selected
				ImageView subsIcon = new ImageView(getActivity().getBaseContext());
				int iconSize = getActivity().getBaseContext().getResources()
						.getDimensionPixelSize(R.dimen.shirt_icon_size);
				LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(iconSize, iconSize);
				linearParams.setMargins(20, 3, 0, 0);
				// Set correct substitution icon
				subsIcon.setLayoutParams(linearParams);
				int id = getActivity().getBaseContext().getResources()
						.getIdentifier(iconDrawable, "drawable", getActivity().getBaseContext().getPackageName());
				subsIcon.setImageResource(id);
				playerIcons.addView(subsIcon);
			}
		}
	}

	/**
	 * Remove all icons from a players option heading Star, MOTM, HairDryer etc.
	 * 
	 * @param players
	 *            The player who needs the option icons removed
	 */
	public void removePlayerOptionIcons(Players players)
	{
		for (Players p : mLiveTeam.getTeamList())
		{
			if (players.getPlayerId().equals(p.getPlayerId()))
			{
				View playerView = p.getPlayerView();
				LinearLayout playerIcons = (LinearLayout) playerView.findViewById(R.id.player_icons);
				playerIcons.removeAllViews();
				playerView.invalidate();
			}
		}
	}

	/**
	 * look out for when fragment is visible to user
	 */
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);

		if (isVisibleToUser)
		{
			DataModel.getInstance().setIfOnLivePitch(true);
		}
	}

	public View.OnClickListener formationListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			LinearLayout scrollLayout = (LinearLayout) mPitchView.findViewById(R.id.scroll_layout);
			// The formation can only change while no player change is pending; the images below
			// are still updated either way.
			if (!mPlayerPotentialChanges)
			{
				// The formation before the change is kept so a failed request or a cancelled
				// action mode can restore it.
				mOriginalFormation = mLiveTeam.getFormation();
				// set Team Formation
				String newFormation = v.getTag().toString();
				newFormation = newFormation.replace("form_", "");
				mLiveTeam.setFormation(newFormation);
				mPitchLayout.setTeam(mLiveTeam, true, null);
				setVotesTimer();
				mFormationChange = true;
				if (mActionMode == null)
				{
					// Starting the action mode offers the done and revert choices;
					// onCreateActionMode stores mActionMode.
					getActivity().findViewById(R.id.toolbar).startActionMode(new ActionBarCallBack());
				}else
				{
					mActionMode.invalidate();
				}
			}
			for (int i = 0; i < scrollLayout.getChildCount(); i++)
			{
				// get formation view from tag
				View formationView = scrollLayout.getChildAt(i);
				if (formationView != v)
				{
					ImageView formationImage = (ImageView) formationView.findViewById(R.id.formation);
					String imageName = formationView.getTag().toString() + "_off";
					int id = getActivity().getBaseContext().getResources()
							.getIdentifier(imageName, "drawable",
									getActivity().getBaseContext().getPackageName());
					formationImage.setImageResource(id);
				}else
				{
					ImageView formationImage = (ImageView) v.findViewById(R.id.formation);
					String imageName = formationView.getTag().toString() + "_on";
					int id = getActivity().getBaseContext().getResources()
							.getIdentifier(imageName, "drawable",
									getActivity().getBaseContext().getPackageName());
					formationImage.setImageResource(id);
				}
			}
		}
	};

	/**
	 * Player substitution on live screen - called from menu options if player is available to subsitute - Async
	 * 
	 */
	private class SubbingAsync extends AsyncTask<SubbingParams, Void, Void>
	{
		SubbingParams params;

		/**
		 * This runs on the UI thread, so showing or hiding the menu here is allowed before the
		 * background step.
		 */
		protected void onPreExecute()
		{
			if (menuExpanded)
			{
				mSelectorMenu.setVisibility(View.INVISIBLE);
				menuExpanded = false;
			}else
			{
				mSelectorMenu.expandMenu();
				menuExpanded = true;
			}
			// The revert bar is only opened for the first pending change.
			if (mChangesMade == 0)
			{
				// Add revert action bar
				if (mActionMode == null)
				{
					getActivity().findViewById(R.id.toolbar).startActionMode(new ActionBarCallBack());
					mActionModeIsActive = true;
				}
			}
		}

		@Override
		protected Void doInBackground(SubbingParams... p)
		{
			this.params = p[0];
			if (mOriginalTeam == null)
			{
				mOriginalTeam = mLiveTeam.setOriginalTeam(mLiveTeam);
			}
			mPlayerPotentialChanges = true;
			return null;
		}

		protected void onPostExecute(Void result)
		{
			// Icons are shown on the UI thread after the background step has saved the original
			// team.
			playersAvailable(params.subsAvailable, params.player);
		}
	}

	/**
	 * Class to store subsitution parameters
	 * 
	 *
	 */
	private static class SubbingParams
	{
		boolean subsAvailable;
		Players player;

		SubbingParams(boolean subsAvailable, Players player)
		{
			this.subsAvailable = subsAvailable;
			this.player = player;
		}

	}

	/**
	 * Number of substitutions already made
	 */
	private int subsMade;
	/**
	 * Number of substitutions made allowed
	 */
	private final int MAX_SUBS = 3;

	/**
	 * listener for substitution option when choosing a substitution replacement
	 */
	public class subPlayerClickListener implements View.OnClickListener
	{
		private final Players player;
		private final View view;

		/**
		 * If user selects substitutions "sub" menu option then this is called - then the player the sub selects will be shown here
		 * 
		 * @param player
		 *            The player whos options the user clicked on
		 * @param view
		 *            The view of the player whos options the user clicked on
		 */
		public subPlayerClickListener(Players player, View view)
		{
			this.player = player;
			this.view = view;
		}

		public void onClick(View v)
		{
			// Check what type of player has been sub selected and if the user can make the subsitution
			if (mPlayerSubbing == null)
			{
				Intent i = new Intent(getActivity(), PlayerActivity.class);
				i.putExtra(Values.PLAYERID, player.getPlayerId());
				startActivity(i);
			}else
			{
				// A null last name marks an empty bench slot, which cannot be chosen.
				if (player.getLastName() == null)
				{
					Log.d(TAG, "player name empty");
				}else if (subsMade == 3)
				{
					Intent i = new Intent(getActivity(), PlayerActivity.class);
					i.putExtra(Values.PLAYERID, player.getPlayerId());
					startActivity(i);
				}else if (mPlayerSubbing.getPositionType().equals("Goalkeeper") != player.getPositionType()
						.equals("Goalkeeper"))
				{
					MaterialDialog.Builder subError = new MaterialDialog.Builder(getActivity());
					subError.title(R.string.sub_error);
					subError.content(R.string.sub_error_message);
					subError.neutralText("ok");
					subError.show();
					subError.callback(new MaterialDialog.ButtonCallback()
					{
						@Override
						public void onNeutral(MaterialDialog dialog)
						{
							dialog.dismiss();
						}
					});
				}else if (player.getPositionType().equals("Goalkeeper") != mPlayerSubbing.getPositionType().equals(
						"Goalkeeper"))
				{
					MaterialDialog.Builder subError = new MaterialDialog.Builder(getActivity());
					subError.title(R.string.sub_error);
					subError.content(R.string.sub_error_message);
					subError.neutralText("ok");
					subError.show();
					subError.callback(new MaterialDialog.ButtonCallback()
					{
						@Override
						public void onNeutral(MaterialDialog dialog)
						{
							dialog.dismiss();
						}
					});
				}else
				{
					// The yes answer is set on the negative button; only that button starts the
					// substitution.
					new AlertDialogWrapper.Builder(getActivity()).setTitle(R.string.sub_dialog)
							.setMessage(R.string.sub_dialog_message)
							.setNegativeButton(R.string.yes, new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									// Substitute all lists etc with player clicked on
									new substituteLivePlayerDetails().execute(player);
								}

							}).show();
				}
			}
		}
	}

	/**
	 * Class to AsyncTask swapping the pitch positions of two players
	 */
	private class movePlayers extends AsyncTask<Players, Void, Void>
	{

		@Override
		protected Void doInBackground(Players... p)
		{
			Players players = p[0];
			Log.d(TAG, "substitutePlayerDetails");
			mMovePlayers = true;
			// Swap the pitch positions of the selected player and the clicked player
			int playerSubbingPosition = mPlayerSubbing.getPitchPosition();
			String playerSubPitchType = mPlayerSubbing.getPitchType();
			int playerClickedPosition = players.getPitchPosition();
			String playerClickedPitchType = players.getPitchType();
			mPlayerSubbing.setPitchPosition(playerClickedPosition);
			mPlayerSubbing.setPitchType(playerClickedPitchType);
			players.setPitchPosition(playerSubbingPosition);
			players.setPitchType(playerSubPitchType);
			// Each swap counts one change; the count decides whether done sends a move and resets
			// when the action mode ends.
			mChangesMade++;
			mPlayerSubbing = null;
			mLiveTeam.setTeamEmpty(false);
			return null;
		}

		protected void onPostExecute(Void result)
		{
			Log.d(TAG, "mActionMode " + mActionMode);
			if (mActionMode != null)
			{
				mActionMode.invalidate();
			}
			mPitchLayout.setTeam(mLiveTeam, true, null);
			for (int i = 0; i < mTeamScrollLayout.getChildCount(); i++)
			{
				removeSubIcon(mTeamScrollLayout.getChildAt(i));
			}
			setVotesTimer();
		}
	}

	/**
	 * Player substitution match call asynctask for live screen
	 */
	public class substituteLivePlayerDetails extends AsyncTask<Players, Void, Void>
	{
		@Override
		protected Void doInBackground(Players... p)
		{
			Log.d(TAG, "substitutePlayerDetails");
			Players players = p[0];
			// Put the substitute into the substituted player's pitch position
			if (mPlayerSubbing != null)
			{
				// The substitution keeps the match minute at the time of the sub and the starting
				// slot being replaced.
				mSub = new Substitutions(players, mPlayerSubbing, DataModel.getInstance().getGameData().getFixture()
						.getMatchMinute(), mPlayerSubbing.getPitchPosition());
				mLiveTeam.removeTeamPlayer(mPlayerSubbing);
				mLiveTeam.getSubsList().remove(players);
				int playerClickedPosition = mPlayerSubbing.getPitchPosition();
				String playerClickedPitchType = mPlayerSubbing.getPitchType();
				mPlayerSubbing.setPitchPosition(0);
				// The player going off moves to the bench with position 0 and type "Substitution",
				// and the sub takes the freed slot.
				mPlayerSubbing.setPitchType("Substitution");
				mLiveTeam.getSubsList().add(mPlayerSubbing);
				players.setPitchPosition(playerClickedPosition);
				players.setPitchType(playerClickedPitchType);
				mLiveTeam.addTeamPlayer(players);
				mPlayerPotentialChanges = false;
			}
			return null;
		}

		protected void onPostExecute(Void result)
		{
			if (mPlayerSubbing != null)
			{
				// Clearing the saved team and finishing as done keeps onDestroyActionMode from
				// undoing the substitution or reporting it as reverted.
				mOriginalTeam = null;
				// mActionMode must not be null here; the action mode is opened when substituting
				// begins.
				mDoneClicked = true;
				mActionMode.finish();
				mDoneClicked = false;
				new substitutecall().execute();
				setVotesTimer();
				mPlayerSubbing = null;
			}
		}
	}

	/**
	 * Player substitution match call asynctask
	 */
	private class substitutecall extends AsyncTask<Players, Void, Void>
	{
		@Override
		protected Void doInBackground(Players... p)
		{
			mActionModeIsActive = false;
			SubsObserver observer = new SubsObserver()
			{
				@Override
				public void onSuccess(int subsLeft)
				{
					// On success the count of subs made goes up and the player going off is
					// recorded with the minute, which drives the minute badges.
					snackBarMessage(getString(R.string.pitch_sub_success, subsLeft), -1,
							getActivity().getBaseContext().getResources().getColor(R.color.create_account_button));
					++subsMade;
					DataModel.getInstance().getGameData().getLiveUserPick().setSubsMade(subsMade);
					// add the sub made to objects -> can be used to show what
					// minute
					// the player was selected off for
					Players newSub = mSub.getSubbingOff();
					newSub.setMinuteSubedOff(mSub.getMinutes());
					DataModel.getInstance().getGameData().addSubMade(newSub);
					// The observer may run off the UI thread, so view updates are posted back.
					getActivity().runOnUiThread(new Runnable()
					{
						public void run()
						{
							setupSubsTabTitle();
							mPitchLayout.setTeam(mLiveTeam, true, null);
							setupSubsList(mLiveTeam.getSubsList());
							DataModel.getInstance().getGameData().setLiveUserPick(mLiveTeam);
						}
					});
				}

				@Override
				public void onError(int errorCode, String errorString)
				{
					// An access-token problem logs out; every other error is shown.
					if (errorString != null && errorString.contains("access token"))
					{
						accessTokenError();
					}else
					{
						// Error code 1 shows the no internet dialog; other errors show a generic
						// error.
						if (errorCode == ExceptionCodes.NO_INTERNET_CODE)
						{
							noInternetDialog(getActivity());
						}else
						{
							snackBarMessage(getActivity().getBaseContext().getResources()
									.getText(R.string.pitch_subs_error), -1, getActivity()
									.getBaseContext().getResources().getColor(R.color.create_account_button));
						}
					}
				}
			};
			DataModel.getInstance().getApiCalls()
					.subPlayers(observer, mSub, DataModel.getInstance().getUserData().getChoosenLeagueId(),
							DataModel.getInstance().getGameData().getFixture().getOptaId());
			return null;
		}

		protected void onPostExecute(Void result)
		{
			if (mActionMode != null)
			{
				mActionMode.finish();
			}
		}
	}

	/**
	 * Player star match call asynctask
	 */
	private class playerStarClicked extends AsyncTask<Players, Void, Void>
	{
		@Override
		protected Void doInBackground(Players... p)
		{
			final Players player = p[0];
			ApiObserver starObserver = new ApiObserver()
			{
				@Override
				public void onSuccess()
				{
					// A vote is only drawn once the server accepts it; errors leave the menu and
					// highlight as they were.
					getActivity().runOnUiThread(new Runnable()
					{
						public void run()
						{
							setUserChoiceMatch(matchChoice.STAR, player);
							mTimerCount.start();
							mPlayerPotentialChanges = false;
							mPlayerHighlighted.setVisibility(View.INVISIBLE);
						}
					});
				}

				@Override
				public void onError(int errorCode, String errorString)
				{
					if (errorString != null)
					{
						if (errorString.contains("access token"))
						{
							accessTokenError();
						}
					}else
					{
						if (errorCode == ExceptionCodes.NO_INTERNET_CODE)
						{
							noInternetDialog(getActivity());
						}
					}
				}
			};
			DataModel.getInstance().getApiCalls()
					.chooseStarMatch(starObserver, DataModel.getInstance().getUserData().getChoosenTeamId(),
							DataModel.getInstance().getGameData().getFixture().getOptaId(), player);

			return null;
		}

		protected void onPostExecute(Void result)
		{
		}
	}

	/**
	 * Player hairdryer asynctask
	 */
	private class playerHairDryerClicked extends AsyncTask<Players, Void, Void>
	{
		@Override
		protected Void doInBackground(Players... p)
		{
			final Players player = p[0];
			ApiObserver hairObserver = new ApiObserver()
			{
				@Override
				public void onSuccess()
				{
					getActivity().runOnUiThread(new Runnable()
					{
						public void run()
						{
							setUserChoiceMatch(matchChoice.HAIRDRYER, player);
							mTimerCount.start();
							mPlayerPotentialChanges = false;
							mPlayerHighlighted.setVisibility(View.INVISIBLE);
						}
					});
				}

				@Override
				public void onError(int errorCode, String errorString)
				{
					if (errorString != null)
					{
						if (errorString.contains("access token"))
						{
							accessTokenError();
						}
					}else
					{
						if (errorCode == ExceptionCodes.NO_INTERNET_CODE)
						{
							noInternetDialog(getActivity());
						}
					}
				}
			};
			DataModel.getInstance().getApiCalls()
					.chooseHairDryer(hairObserver, DataModel.getInstance().getUserData().getChoosenTeamId(),
							DataModel.getInstance().getGameData().getFixture().getOptaId(), player);

			return null;
		}

		protected void onPostExecute(Void result)
		{
		}
	}

	/**
	 * Player man of the match asynctask
	 */
	private class playerMOTMClicked extends AsyncTask<Players, Void, Void>
	{
		@Override
		protected Void doInBackground(Players... p)
		{
			final Players player = p[0];
			ApiObserver motmObserver = new ApiObserver()
			{
				@Override
				public void onSuccess()
				{
					getActivity().runOnUiThread(new Runnable()
					{
						public void run()
						{
							setUserChoiceMatch(matchChoice.MOTM, player);
							mTimerCount.start();
							mPlayerPotentialChanges = false;
							mPlayerHighlighted.setVisibility(View.INVISIBLE);
						}
					});
				}

				@Override
				public void onError(int errorCode, String errorString)
				{
					if (errorString != null)
					{
						if (errorString.contains("access token"))
						{
							accessTokenError();
						}
					}else
					{
						if (errorCode == ExceptionCodes.NO_INTERNET_CODE)
						{
							noInternetDialog(getActivity());
						}
					}
				}
			};
			DataModel.getInstance().getApiCalls()
					.chooseManOfMatch(motmObserver, DataModel.getInstance().getUserData().getChoosenTeamId(),
							DataModel.getInstance().getGameData().getFixture().getOptaId(), player);

			return null;
		}

		protected void onPostExecute(Void result)
		{
		}
	}

	class ActionBarCallBack implements ActionMode.Callback
	{

		public boolean onActionItemClicked(ActionMode mode, MenuItem item)
		{

			switch (item.getItemId())
			{

				case R.id.item_done :
					// Setting this first stops onDestroyActionMode from reverting the team when
					// finish is called below.
					mDoneClicked = true;
					// A formation change is sent before any moves; if both are pending, only the
					// formation is sent and the moves are kept as they stand locally.
					if (mFormationChange)
					{
						mActionModeIsActive = false;
						ApiObserver observer = new ApiObserver()
						{
							@Override
							public void onSuccess()
							{
								snackBarMessage(getString(R.string.pitch_formation_changes_done), -1,
										getActivity().getBaseContext().getResources().getColor(R.color.create_account_button));
								DataModel.getInstance().setGameData(DataModel.getInstance().getGameData());
							}

							@Override
							public void onError(int errorCode, String errorString)
							{
								// An access-token problem logs out; every other error is shown.
								if (errorString != null && errorString.contains("access token"))
								{
									accessTokenError();
								}else
								{
									if (errorCode == ExceptionCodes.NO_INTERNET_CODE)
									{
										noInternetDialog(getActivity());
										// When the formation request fails, the old formation is
										// restored and the list redrawn.
										getActivity().runOnUiThread(new Runnable()
										{
											public void run()
											{
												mLiveTeam.setFormation(mOriginalFormation);
												mPitchLayout.setTeam(mLiveTeam, true, null);
												setVotesTimer();
												setupFormationList();
											}
										});
									}else
									{
										snackBarMessage(
												getActivity().getBaseContext().getResources()
														.getText(R.string.pitch_formation_changes_error),
												-1,
												getActivity().getBaseContext().getResources()
														.getColor(R.color.create_account_button));
										// Revert formation change
										getActivity().runOnUiThread(new Runnable()
										{
											public void run()
											{
												mLiveTeam.setFormation(mOriginalFormation);
												mPitchLayout.setTeam(mLiveTeam, true, null);
												setVotesTimer();
												setupFormationList();
											}
										});
									}
								}
							}
						};
						DataModel.getInstance().getApiCalls()
								.liveFormation(observer, mLiveTeam.getFormation());
						// The action mode is finished right away without waiting for the reply;
						// the revert on failure runs in the error callback.
						mActionMode.finish();
						mDoneClicked = false;
						mFormationChange = false;
					}else if (mChangesMade > 0)
					{
						CreatePickObserver observer = new CreatePickObserver()
						{
							@Override
							public void onSuccess(int percentage)
							{
								snackBarMessage(getString(R.string.pitch_changes_done, percentage), -1,
										getActivity().getBaseContext().getResources().getColor(R.color.create_account_button));
								// A successful move stores the team and the server's percentage of
								// agreement in the game data.
								DataModel.getInstance().getGameData().setLiveUserPick(mLiveTeam);
								DataModel.getInstance().getGameData().setFanspickLiveAgree(percentage);
								DataModel.getInstance().setGameData(DataModel.getInstance().getGameData());
							}

							@Override
							public void onError(int errorCode, String errorString)
							{
								// An access-token problem logs out; every other error is shown.
								if (errorString != null && errorString.contains("access token"))
								{
									accessTokenError();
								}else
								{
									if (errorCode == ExceptionCodes.NO_INTERNET_CODE)
									{
										noInternetDialog(getActivity());
									}else
									{
										Log.d(TAG, "move pick error " + errorString);
										snackBarMessage(getActivity().getBaseContext().getResources()
												.getText(R.string.pitch_create_error), -1, getActivity()
												.getBaseContext().getResources().getColor(R.color.create_account_button));
									}
								}
							}
						};

						DataModel.getInstance()
								.getApiCalls()
								.movePitch(
										observer,
										DataModel.getInstance().getUserData().getUserId(),
										DataModel.getInstance().getUserData().getChoosenLeagueId(),
										DataModel.getInstance().getGameData().getFixture().getOptaId(),
										DataModel.getInstance().getUserData().getChoosenTeamId(), mLiveTeam);
						mActionMode.finish();
						mDoneClicked = false;
						mFormationChange = false;
					}
					break;
			}
			if (Config.APILEVEL > 21)
			{
				setStatusBarColor(getResources().getColor(R.color.pitch_notification_color));
			}
			return true;
		}

		public boolean onCreateActionMode(ActionMode mode, Menu menu)
		{
			mActionMode = mode;
			MenuInflater menuInflater = mode.getMenuInflater();
			menuInflater.inflate(R.menu.select_menu, menu);
			return true;
		}

		public void onDestroyActionMode(ActionMode mode)
		{
			Log.d(TAG, "action mode destroyed");
			// Any end other than done, such as the back arrow, restores the saved team and
			// formation.
			if (!mDoneClicked)
			{
				// The done action wasn't selected; revert the team
				if (mOriginalTeam != null)
				{
					mLiveTeam = mOriginalTeam;
				}
				if (mFormationChange)
				{
					mLiveTeam.setFormation(mOriginalFormation);
				}
				// A substitution begun and not finished goes with the mode.
				mPlayerSubbing = null;
				snackBarMessage(getActivity().getBaseContext().getResources().getText(R.string.pitch_changes_back),
						-1, getActivity().getBaseContext().getResources().getColor(R.color.create_account_button));
			}
			setVotesTimer();
			mPitchLayout.setTeam(mLiveTeam, true, null);
			setupSubsList(mLiveTeam.getSubsList());
			mActionMode = null;
			// Ending the action mode always resets the saved team, the pending-change state and
			// the tabs, whether the changes were kept or reverted.
			mOriginalTeam = null;
			mChangesMade = 0;
			mPlayerPotentialChanges = false;
			mFormationChange = false;
			mFormationVisible = false;
			DataModel.getInstance().getGameData().setLiveUserPick(mLiveTeam);
			// Setup tabs to match list
			View teamSelectLine = mPitchView.findViewById(R.id.team_select_line);
			View formationSelectLine = mPitchView.findViewById(R.id.formation_select_line);
			teamSelectLine.setVisibility(View.VISIBLE);
			formationSelectLine.setVisibility(View.GONE);
		}

		public boolean onPrepareActionMode(ActionMode mode, Menu menu)
		{
			Log.d(TAG, "onPrepareActionMode");
			if (mFormationChange)
			{
				mode.setTitle(getString(R.string.formation_changed));
			}
			if (mPlayerPotentialChanges)
			{
				// Moves show how many changes are pending; substitutions show how many are left
				// out of MAX_SUBS.
				if (mMovePlayers)
				{
					// Update the title to reflect the number of changes
					if (mChangesMade == 1)
					{
						mode.setTitle(mChangesMade + " " + getResources().getString(R.string.change_made));
					}else
					{
						mode.setTitle(mChangesMade + " " + getResources().getString(R.string.changes_made));
					}
					mMovePlayers = false;
					mPlayerPotentialChanges = false;
				}else
				{
					// Substitutions left for the user
					int changesLeft = MAX_SUBS - subsMade;
					if (changesLeft == 1)
					{
						mode.setTitle(changesLeft + " " + getResources().getString(R.string.change_left));
					}else
					{
						if (changesLeft == 0)
						{
							// With no subs left, the title shows the changes made instead.
							mode.setTitle(mChangesMade + " " + getResources().getString(R.string.changes_made));
						}else
						{
							mode.setTitle(changesLeft + " " + getResources().getString(R.string.changes_left));
						}
					}

					// Setup Subs Tab Title
					setupSubsTabTitle();
				}
			}
			if (Config.APILEVEL > 21)
			{
				setStatusBarColor(getResources().getColor(R.color.pitch_notification_color));
			}
			// Returning false tells the system the menu itself did not change; only the title is
			// updated.
			return false;

		}
	}
}
