/*
 * Draws a team's lineup on a pitch as four stacked rows: goalkeeper, defenders, midfielders and
 * forwards. setTeam splits the team list by its formation digits in a background task, then
 * rebuilds each row on the UI thread by inflating a shirt view per player, labelling it and
 * storing that view back on the player. When players are clickable, a click records the clicked
 * view's window position and size on the player before passing it to the listener set through
 * setOnClickListener, so that listener must be registered first. Helper checks decide whether a
 * substitute may take a chosen player's place, and lightenPitch clears colour filters from the
 * pitch and shirts.
 */
package com.alsavan.fanspick.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alsavan.fanspick.objects.Players;
import com.alsavan.fanspick.objects.Team;
import com.alsavan.library.R;
import com.alsavan.library.tools.Log;

import java.util.ArrayList;
import java.util.List;

public class PitchLayout extends RelativeLayout {

	private String TAG = getClass().getSimpleName();
	private LinearLayout mGoalKeeperLayout;
	private LinearLayout mDefenderLayout;
	private LinearLayout mMidfieldLayout;
	private LinearLayout mForwardLayout;
	private Team mTeam;
	private onItemClick listener;
	/**
	 * Set by setTeam before any row is built, since the row builders unbox it.
	 */
	private Boolean mPlayersClickable;
	private Context mContext;

	public PitchLayout(Context context) {
		super(context);
		init(context, null, 0);
	}

	public PitchLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public PitchLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		mContext = context;
		// Load attributes
		final TypedArray a = context.obtainStyledAttributes(
				attrs, R.styleable.PitchLayout);

		// side margin of the pitch
		int marginSides = a.getDimensionPixelSize(0, 0);

		// Index 0 is the first attribute of the PitchLayout styleable, read as a pixel size and
		// used as the left and right margin of the inner column; it is 0 when unset.
		LinearLayout mPitchLayout = new LinearLayout(context);
		mPitchLayout.setOrientation(LinearLayout.VERTICAL);
		// With weightSum 1 and four rows at 0.25 each, every row takes a quarter of the height
		// until setWeights redistributes it.
		mPitchLayout.setWeightSum(1);

		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutParams.setMargins(marginSides, 0, marginSides, 0);
		mPitchLayout.setLayoutParams(layoutParams);

		mGoalKeeperLayout = new LinearLayout(context);
		mDefenderLayout = new LinearLayout(context);
		mDefenderLayout.setGravity(Gravity.CENTER_VERTICAL);
		mMidfieldLayout = new LinearLayout(context);
		mMidfieldLayout.setGravity(Gravity.CENTER_VERTICAL);
		mForwardLayout = new LinearLayout(context);

		setLayoutWeight(mGoalKeeperLayout, 0.25f);
		setLayoutWeight(mDefenderLayout, 0.25f);
		setLayoutWeight(mMidfieldLayout, 0.25f);
		setLayoutWeight(mForwardLayout, 0.25f);


		mPitchLayout.addView(mGoalKeeperLayout);
		mPitchLayout.addView(mDefenderLayout);
		mPitchLayout.addView(mMidfieldLayout);
		mPitchLayout.addView(mForwardLayout);

		addView(mPitchLayout);
		// The TypedArray is recycled only after the margin has been read.
		a.recycle();

	}

	public RelativeLayout getPitchLayout() {
		return this;
	}

	private void setLayoutWeight(LinearLayout layout, float weight) {
		// Height 0 lets the weight alone decide the row's share of the column; the 1.0f weight is
		// overwritten on the next line.
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f);
		linearParams.weight = weight;
		layout.setLayoutParams(linearParams);
	}

	public void setTeam(Team team, Boolean clickable, MaterialDialog dialog) {
		mPlayersClickable = clickable;
		mTeam = team;

		// The dialog may be null; it is dismissed once onPostExecute has rebuilt the rows.
		new setTeamAsync().execute(dialog);

	}

	public void clearPitch() {

		mGoalKeeperLayout.removeAllViews();
		mDefenderLayout.removeAllViews();
		mMidfieldLayout.removeAllViews();
		mForwardLayout.removeAllViews();
	}

	/**
	 * Unlike the other rows, only the shirt image takes clicks here, so the clicked view whose
	 * location gets recorded is the image rather than the whole inflated layout.
	 */
	private void setGoalKeeper(Players goalKeeper) {

		View view = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(com.alsavan.fanspick.R.layout.player_shirt_layout,null);
		TextView playerName = (TextView)view.findViewById(com.alsavan.fanspick.R.id.player_name);
		ImageView playerShirt = (ImageView)view.findViewById(com.alsavan.fanspick.R.id.player_shirt);

		if (mPlayersClickable) {
			playerShirt.setOnClickListener(new playerClickListener(goalKeeper, view));
		}

		String shirtName = goalKeeper.getShirt();

		// An empty first name hides the label, and INVISIBLE keeps its space in the layout;
		// otherwise the known name is preferred over the last name.
		if (goalKeeper.getFirstName().equals("")) {
			playerName.setVisibility(INVISIBLE);
		} else if (!goalKeeper.getKnownName().equals("")) {
			playerName.setText(goalKeeper.getKnownName());
		} else {
			playerName.setText(goalKeeper.getLastName());
		}

		// Players with a card get a semi-transparent red label background with white text.
		if (mTeam.hasCard(goalKeeper)) {
			playerName.setBackgroundColor(Color.parseColor("#50ff0000"));
			playerName.setTextColor(Color.WHITE);
		}

		// The shirt string is looked up as a drawable name in the app package; an unknown name
		// yields 0, which leaves the shirt with no background.
		int id = mContext.getResources().getIdentifier(shirtName, "drawable", mContext.getPackageName());

		playerShirt.setBackgroundResource(id);
		playerShirt.setTag(goalKeeper.getPositionType());

		mGoalKeeperLayout.setGravity(Gravity.CENTER);

		mGoalKeeperLayout.addView(view);

		// Storing the view on the player lets callers reach the shirt from the player object.
		goalKeeper.setPlayerView(view);
	}

	private void setDefenders(List<Players> defendersList) {

		setupPositionLayout(defendersList, mDefenderLayout);
	}

	private void setMidfielders(List<Players> midfieldersList) {

		setupPositionLayout(midfieldersList, mMidfieldLayout);
	}

	private void setForwards(List<Players> forwardsList) {

		setupPositionLayout(forwardsList, mForwardLayout);
	}

	private void setupPositionLayout(List<Players> positionList, LinearLayout positionLayout) {

		// Each shirt gets an equal weight share, e.g. four defenders get 0.25 each; an empty list
		// gives an infinite weight, but the loop then adds nothing.
		float weight = 1 / (float) positionList.size();

		for (int i = 0; i < positionList.size(); i++) {

			View view = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(com.alsavan.fanspick.R.layout.player_shirt_layout,null);

			if (mPlayersClickable) {
				// Here the whole inflated view takes clicks, so its own location and size are
				// recorded.
				view.setOnClickListener(new playerClickListener(positionList.get(i), view));
			}


			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			linearParams.weight = weight;

			view.setLayoutParams(linearParams);

			TextView playerName = (TextView)view.findViewById(com.alsavan.fanspick.R.id.player_name);
			ImageView playerShirt = (ImageView)view.findViewById(com.alsavan.fanspick.R.id.player_shirt);

			String shirtName = positionList.get(i).getShirt();

			if (positionList.get(i).getFirstName().equals("")) {
				playerName.setVisibility(INVISIBLE);
			} else if (!positionList.get(i).getKnownName().equals("")) {
				playerName.setText(positionList.get(i).getKnownName());
			} else {
				playerName.setText(positionList.get(i).getLastName());
			}

			if (mTeam.hasCard(positionList.get(i))) {
				playerName.setBackgroundColor(Color.parseColor("#50ff0000"));
				playerName.setTextColor(Color.WHITE);

			}

			int id = mContext.getResources().getIdentifier(shirtName, "drawable", mContext.getPackageName());

			playerShirt.setBackgroundResource(id);
			playerShirt.setTag(positionList.get(i).getPositionType());
			positionLayout.addView(view);
			positionList.get(i).setPlayerView(view);


		}
	}

	/**
	 * Holds the player and its inflated layout; on click it writes the clicked view's window
	 * coordinates and size into the player before handing both to the registered listener.
	 */
	public class playerClickListener implements OnClickListener {

		private final Players player;
		private final View view;

		public playerClickListener(Players player, View view) {
			this.player = player;
			this.view = view;
		}

		@Override
		public void onClick(View v) {

			int[] viewLocation = new int[2];

			// Index 0 receives x and index 1 receives y, measured in the window rather than in
			// this layout.
			v.getLocationInWindow(viewLocation);

			player.setXPosition(viewLocation[0]);
			player.setYPosition(viewLocation[1]);
			player.setViewHeight(v.getHeight());
			player.setViewWidth(v.getWidth());
			listener.onItemClicked(player, view);
		}
	}

	public interface onItemClick {
		void onItemClicked(Players player, View playerView);
	}

	/**
	 * Weights share the column's weightSum of 1, e.g. 0.1, 0.3, 0.3, 0.3 gives the goalkeeper row
	 * a tenth of the height.
	 */
	public void setWeights(float goalKeeperWeight, float defenderWeight, float midfieldWeight, float forwardWeight) {
		setLayoutWeight(mGoalKeeperLayout, goalKeeperWeight);
		setLayoutWeight(mDefenderLayout, defenderWeight);
		setLayoutWeight(mMidfieldLayout, midfieldWeight);
		setLayoutWeight(mForwardLayout, forwardWeight);
	}

	/**
	 * Matches the position type without regard to case and returns the first goalkeeper in list
	 * order, or null when there is none.
	 */
	public Players getGoalKeeper() {
		Players goalKeeper = null;
		for (Players p : mTeam.getTeamList()) {
			if (p.getPositionType().equalsIgnoreCase("goalkeeper")) {
				goalKeeper = p;
				break;
			}
		}

		return goalKeeper;
	}

	/**
	 * Like the other position getters, this reads mTeam, so setTeam must have run first; players
	 * keep their team-list order.
	 */
	public List<Players> getDefenders() {

		List<Players> defendersList = new ArrayList<>();

		Log.d(TAG, "team list size " + mTeam.getTeamList().size());

		for (Players p : mTeam.getTeamList()) {
			if (p.getPositionType().equalsIgnoreCase("defender")) {
				defendersList.add(p);
			}
		}

		return defendersList;
	}

	public List<Players> getMidfield() {
		List<Players> midfieldList = new ArrayList<>();
		for (Players p : mTeam.getTeamList()) {
			if (p.getPositionType().equalsIgnoreCase("midfielder")) {
				midfieldList.add(p);
			}
		}
		return midfieldList;
	}

	public List<Players> getForward() {
		List<Players> forwardList = new ArrayList<>();
		for (Players p : mTeam.getTeamList()) {
			if (p.getPositionType().equalsIgnoreCase("forward")) {
				forwardList.add(p);
			}
		}
		return forwardList;
	}

	public List<Players> getTeam() {
		return mTeam.getTeamList();
	}

	/**
	 * This overload takes onItemClick, not View.OnClickListener, so it sets the listener for
	 * player clicks rather than a click handler on the pitch itself.
	 */
	public void setOnClickListener(onItemClick l) {

		this.listener = l;
	}

	/**
	 * Rules are picked by the chosen player's pitch type and compare exact, case-sensitive
	 * strings, unlike the getters above; a null pitch type makes the switch throw
	 * NullPointerException, and an unlisted one leaves the result false.
	 */
	public Boolean checkPositionAvailable(Players chosen, Players subs) {

		Boolean playerAvailable = false;

		if (chosen == null || subs == null) {
			playerAvailable = false;
		} else {
			String position = chosen.getPitchType();

			switch (position) {
				case "Goalkeeper":

					// A goalkeeper can be replaced only by a goalkeeper from the substitutes.
					if (subs.getPitchType().equals("Substitution") && subs.getPositionType().equals("Goalkeeper")) {
						playerAvailable = true;
						break;
					} else {
						break;
					}

				case "Defender":

					// A defender slot accepts a defender or midfielder, whether placed in defence,
					// in midfield or on the bench; a substitute forward, for example, is refused.
					if ((subs.getPitchType().equals("Defender") || subs.getPitchType().equals("Midfielder") || subs.getPitchType().equals("Substitution")) && (subs.getPositionType().equals("Defender") || subs.getPositionType().equals("Midfielder"))) {
						playerAvailable = true;
						break;
					} else {
						break;
					}


				case "Midfielder":

					// A goalkeeper substitute is refused; a benched forward offered for a
					// midfielder passes every earlier test and reaches the final branch, which
					// allows it.
					if ((chosen.getPitchType().equals("Defender") && subs.getPitchType().equals("Forward")) && (subs.getPositionType().equals("Forward"))) {
						playerAvailable = false;
						break;
					} else if ((chosen.getPitchType().equals("Forward") && subs.getPitchType().equals("Defender")) && (subs.getPositionType().equals("Defender"))) {
						playerAvailable = false;
						break;
					} else if (subs.getPositionType().equals("Goalkeeper")) {
						playerAvailable = false;
						break;
					} else if (chosen.getPitchType().equals("Defender") && subs.getPitchType().equals("Substitution") && subs.getPositionType().equals("Forward")) {
						playerAvailable = false;
						break;
					} else if (chosen.getPitchType().equals("Forward") && subs.getPitchType().equals("Substitution") && subs.getPositionType().equals("Defender")) {
						playerAvailable = false;
						break;
					} else if ((chosen.getLastName().equals("") && subs.getPitchType().equals("Substitution")) && !subs.getPositionType().equals(("Goalkeeper"))) {
						playerAvailable = true;
						break;
					} else {
						playerAvailable = true;
						break;
					}


				case "Forward":
					// Mirrors the defender rule toward attack: midfielders or forwards, from
					// midfield, attack or the bench.
					if ((subs.getPitchType().equals("Midfielder") || subs.getPitchType().equals("Forward") || subs.getPitchType().equals("Substitution")) && (subs.getPositionType().equals("Midfielder") || subs.getPositionType().equals("Forward"))) {
						playerAvailable = true;
						break;
					} else {
						break;
					}

			}
		}


		return playerAvailable;
	}

	/**
	 * Unlike checkPositionAvailable, this switches on the chosen player's position type, not pitch
	 * type: a midfielder always passes, while a goalkeeper or an unlisted type fails; there is no
	 * null check, so a null chosen player throws.
	 */
	public boolean midfieldSubCheck(Players chosen, Players subs) {
		Boolean subAvailable = false;
		String positionType = chosen.getPositionType();

		switch (positionType) {
			case "Midfielder":
				subAvailable = true;
				break;
			case "Defender":

				if ((subs.getPitchType().equals("Defender") || subs.getPitchType().equals("Midfielder") || subs.getPitchType().equals("Substitution")) && (subs.getPositionType().equals("Defender") || subs.getPositionType().equals("Midfielder"))) {
					subAvailable = true;
					break;
				}
				break;
			case "Forward":

				if ((subs.getPitchType().equals("Midfielder") || subs.getPitchType().equals("Forward") || subs.getPitchType().equals("Substitution")) && (subs.getPositionType().equals("Midfielder") || subs.getPositionType().equals("Forward"))) {
					subAvailable = true;
					break;
				}
				break;
		}


		return subAvailable;

	}

	public void lightenPitch() {
		// Clears the colour filter from the pitch background, then from every shirt in the four
		// rows.
		getBackground().clearColorFilter();

		lightenPositions(mGoalKeeperLayout);
		lightenPositions(mDefenderLayout);
		lightenPositions(mMidfieldLayout);
		lightenPositions(mForwardLayout);

	}

	private void lightenPositions(LinearLayout positionLayout) {

		int childCount = positionLayout.getChildCount();

		for (int i = 0; i < childCount; i++) {
			View view = positionLayout.getChildAt(i);
			ImageView playerShirt = (ImageView)view.findViewById(com.alsavan.fanspick.R.id.player_shirt);
			// A shirt without a matching drawable has no background.
			if (playerShirt.getBackground() != null)
				playerShirt.getBackground().clearColorFilter();
		}
	}

	/**
	 * Splits the team list by formation off the UI thread, then rebuilds the rows on it; the lists
	 * are fields so that onPostExecute can read what doInBackground filled.
	 */
	private class setTeamAsync extends AsyncTask<MaterialDialog, Void, Void> {
		private List<Players> defenderList = new ArrayList<>();
		private List<Players> midfieldList = new ArrayList<>();
		private List<Players> forwardList = new ArrayList<>();
		private MaterialDialog dialog;


		@Override
		protected Void doInBackground(MaterialDialog... values) {

			dialog = values[0];

			// The lookahead regex splits between every character, so formation "442" becomes
			// ["4","4","2"]; only the first three entries are read, so each count must be a single
			// digit.
			String[] formationSeparated = mTeam.getFormation().split("(?!^)");


			// Index 0 of the team list is the goalkeeper, so with 4-4-2 the defenders are indices
			// 1-4, the midfielders 5-8 and the forwards 9-10; the list needs at least one plus the
			// three counts entries, or get throws.
			for (int i = 1; i < (Integer.parseInt(formationSeparated[0])) + 1; i++) {
				Players player = mTeam.getTeamList().get(i);
				defenderList.add(player);
			}
			for (int i = (Integer.parseInt(formationSeparated[0])) + 1; i < (Integer.parseInt(formationSeparated[1])) + (Integer.parseInt(formationSeparated[0])) + 1; i++) {
				Players player = mTeam.getTeamList().get(i);
				midfieldList.add(player);
			}

			for (int i = (Integer.parseInt(formationSeparated[0])) + (Integer.parseInt(formationSeparated[1])) + 1; i < (Integer.parseInt(formationSeparated[2])) + (Integer.parseInt(formationSeparated[0])) + (Integer.parseInt(formationSeparated[1])) + 1; i++) {
				Players player = mTeam.getTeamList().get(i);
				forwardList.add(player);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void value) {
			// Clearing first keeps a repeated setTeam from stacking a second set of shirts onto
			// the rows.
			mGoalKeeperLayout.removeAllViews();
			mDefenderLayout.removeAllViews();
			mMidfieldLayout.removeAllViews();
			mForwardLayout.removeAllViews();

			setGoalKeeper(mTeam.getTeamList().get(0));
			setDefenders(defenderList);
			setMidfielders(midfieldList);
			setForwards(forwardList);

			// Dismissal waits until every row has been built.
			if (dialog != null) dialog.dismiss();
			Log.d(TAG, "pitch complete");
		}
	}

	/**
	 * Returns 0 when no resource matches the name and type, and -1 only if the lookup throws.
	 */
	public int getResourceId(String pVariableName, String pResourcename,String pPackageName) {
		try {
			return getResources().getIdentifier(pVariableName,pResourcename, pPackageName);
		} catch (Exception e) {
			e.printStackTrace(); return -1;
		}
	}
}
