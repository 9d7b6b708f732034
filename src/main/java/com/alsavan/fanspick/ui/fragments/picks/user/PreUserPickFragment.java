/*
 * Builds the pre-match user pick pitch. onCreate shows a loading dialog. An async task then takes
 * the predicted user team (or an empty pitch), removes its players from the full squad to form the
 * substitutes list, and only afterwards lays out the pitch and the subs list. Taps on pitch
 * players go through playerClicked, which acts on the shared flags mPlayerPotentialChanges and
 * mFormationVisible and the pending player mPlayerSubbing to highlight, offer swaps, cancel or
 * start a substitution. determinePitchFormation reassigns each slot's pitch type from the
 * formation digits and moves misplaced players to the subs list before redrawing the pitch.
 */
package com.alsavan.fanspick.ui.fragments.picks.user;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alsavan.fanspick.R;
import com.alsavan.fanspick.data.DataModel;
import com.alsavan.fanspick.data.Values;
import com.alsavan.fanspick.objects.Players;
import com.alsavan.fanspick.objects.Team;
import com.alsavan.fanspick.ui.PlayerActivity;
import com.alsavan.fanspick.ui.custom.PitchLayout;
import com.alsavan.fanspick.ui.fragments.picks.PitchFragment;
import com.alsavan.library.tools.Config;
import com.alsavan.library.tools.Log;
import com.alsavan.library.ui.MenuUI.ArcMenuUI.RayMenu;

import java.util.ArrayList;
import java.util.List;

public class PreUserPickFragment extends PitchFragment {

    /**
     * Holds the instance most recently created by newInstance, replaced on every call.
     */
    public static PreUserPickFragment f;

    //menu drawable items
    private static final int[] ITEM_DRAWABLES = { R.drawable.suboptions_sub,
            R.drawable.suboptions_info };


    private RayMenu mSelectorMenu;
    //ring highlighting the selected player
    private ImageView mPlayerHighlighted;
    /**
     * Non-cancelable progress dialog created in onCreate and passed to setupPitch once the team
     * and subs have been prepared.
     */
    private MaterialDialog mLoadingDialog;


    /**
     * Creates the fragment and also stores it in the static field f, so f always refers to the
     * latest instance.
     */
    public static PreUserPickFragment newInstance() {
        f = new PreUserPickFragment();
        return f;
    }

    /**
     * Shows the loading dialog before any view exists, so the user sees progress while
     * removeTeamFromSubs runs; cancelable(false) keeps it up until the pitch setup code handles
     * it.
     */
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        MaterialDialog.Builder mBuilder = new MaterialDialog.Builder(getActivity())
                .title(R.string.create_loading_dialog)
                .content(R.string.plesae_wait)
                .cancelable(false)
                .progress(true, 0)
                .progressIndeterminateStyle(false);

        mLoadingDialog = mBuilder.show();

    }

    /**
     * Resets the selection flags on every view creation so no menu or swap state survives a
     * rebuild.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        mInflater = inflater;
        mPlayerPotentialChanges = false;
        mFormationVisible = false;

        // The layout is inflated and the team loaded only while no changes have been recorded;
        // otherwise the previously built mPitchView is returned as it is, keeping the user's
        // edits.
        if (mChangesMade == 0) {
            mPitchView = inflater.inflate(R.layout.userpick_pre_fragment,
                    container, false);

            setupPrePitch();

        }


        // Runs on both paths, so sponsors are refreshed even when the cached pitch view is reused.
        setupSponsors();

        return mPitchView;
    }


    /**
     * Starts removeTeamFromSubs, whose onPreExecute needs mPitchView, so this must run after the
     * layout has been inflated.
     */
    public void setupPrePitch() {
        new removeTeamFromSubs().execute();
    }

    @Override
    public void playerClicked(final Players player, View view) {
        Log.d(TAG, "playerClicked - pitchType " + player.getPitchType()
                + ", positionType " + player.getPositionType());


        // Keeps a snapshot of the team taken before the first tap, so later swaps can be compared
        // against or reverted to it.
        if (mOriginalTeam == null) {
            // save original team if one or more players change
            mOriginalTeam = mLiveTeam.setOriginalTeam(mLiveTeam);
        }

        // First tap with nothing pending: highlight the player, then either list swap targets for
        // an empty slot or open the sub/info menu for a filled one.
        if (!mPlayerPotentialChanges && !mFormationVisible) {

            //make => make player stand out on the pitch via background ring
            mPlayerHighlighted = (ImageView) view.findViewById(R.id.player_selected_ring);
            mPlayerHighlighted.setVisibility(View.VISIBLE);

            //flag the user is wishing to make changes to team
            mPlayerPotentialChanges = true;


            //if the palyer selected has no position or data gather the incoming data needed for the adding of player
            if (player.isPlayerPositionEmpty()) {
                // An empty slot has nothing to inspect, so swap targets are marked straight away
                // and the player becomes mPlayerSubbing.
                playersAvailable(player);

                //if player has data allow to substitute, view info or close options off.
            } else {


                final RelativeLayout pitchIconLayout = (RelativeLayout) mPitchView.findViewById(R.id.player_icons_layout);
                final View playerChoices = mInflater.inflate(R.layout.live_pitch_player_choices, null);


                //open menu
                Log.d(TAG, "menu open");

                mSelectorMenu = (RayMenu) playerChoices.findViewById(R.id.shirt_options);


                // Menu size is chosen by smallest screen width, checked from largest to smallest,
                // so the first matching threshold wins; for example a width of 650 skips the 720
                // check and uses 7.8% of the screen width with the value 13.
                if(Config.SMALLEST_WIDTH > 720.0f){
                    mSelectorMenu.dimensions((int) (Config.WIDTH * 0.078), 15);
                } else if(Config.SMALLEST_WIDTH > 600.0f){
                    Log.d(TAG, "7inch tablet dimensions");
                    mSelectorMenu.dimensions((int) (Config.WIDTH * 0.078), 13);
                } else if(Config.SMALLEST_WIDTH > 532.0f){
                    mSelectorMenu.dimensions((int) (Config.WIDTH * 0.065), 9);
                } else {
                    mSelectorMenu.dimensions((int) (Config.WIDTH * 0.095), 10);
                }

                // The same Count object is started again on each menu action below.
                final Count timerCount = new Count(mSelectorMenu, 200, 1000);


                //listener when menu options close
                mSelectorMenu.setOnClickListener(new RayMenu.onCloseItemClick() {
                    @Override
                    public void onItemClicked(int position) {
                        // The menu reports -1 when it closes without a choice; this undoes
                        // everything the first tap set up, so the next tap is treated as a fresh
                        // first tap.
                        if (position == -1) {
                            Log.d(TAG, "menu closed");
                            pitchIconLayout.removeAllViews();
                            mSelectorMenu.setVisibility(View.INVISIBLE);
                            mPlayerHighlighted.setVisibility(View.INVISIBLE);
                            mPlayerPotentialChanges = false;
                            timerCount.start();

                        }
                    }
                });


                timerCount.start();

                // Add items to the menu.
                for (int i = 0, count = ITEM_DRAWABLES.length; i < count; i++) {


                    // get preset player icon size
                    final int shirtSize = getActivity().getBaseContext().getResources()
                            .getDimensionPixelOffset(R.dimen.shirt_options_icon_size);


                    // create the menu item's image
                    ImageView item = new ImageView(getActivity());
                    ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(shirtSize, shirtSize);
                    item.setLayoutParams(param);

                    // The index into ITEM_DRAWABLES is also the action id read in the click
                    // listener: 0 is substitute, 1 is player info.
                    item.setImageResource(ITEM_DRAWABLES[i]);

                    //position to find menu option
                    final int position = i;

                    // Each listener captures its own final copy of the loop index, because the
                    // loop variable itself cannot be used inside the anonymous class.
                    mSelectorMenu.addItem(item, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Log.d(TAG, "position " + position);

                            switch (position) {

                                // Substitute keeps mPlayerPotentialChanges true, so the next tap
                                // falls into the swap branches instead of opening another menu.
                                case 0:
                                    Log.d(TAG, "subs button pressed");
                                    playersAvailable(player);
                                    mPlayerPotentialChanges = true;
                                    mSelectorMenu.setVisibility(View.INVISIBLE);
                                    timerCount.start();

                                    Log.d(TAG, "menu closed");

                                    break;
                                // Info clears the selection state before leaving, so the pitch is
                                // back in its idle state when the user returns from
                                // PlayerActivity.
                                case 1:
                                    Log.d(TAG, "info button pressed");

                                    timerCount.start();
                                    mSelectorMenu.expandMenu();
                                    Log.d(TAG, "menu closed");
                                    mPlayerPotentialChanges = false;
                                    pitchIconLayout.removeAllViews();
                                    mSelectorMenu.setVisibility(View.INVISIBLE);
                                    timerCount.start();

                                    mPlayerHighlighted.setVisibility(View.INVISIBLE);


                                    // The player id is the only extra passed; PlayerActivity looks
                                    // the player up from it.
                                    Intent i = new Intent(getActivity(), PlayerActivity.class);
                                    i.putExtra(Values.PLAYERID, player.getPlayerId());
                                    startActivity(i);


                                    break;

                                default:
                                    break;

                            }

                        }

                    });

                }


                playerChoices.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @SuppressWarnings("deprecation")
                            @Override
                            public void onGlobalLayout() {
                                // gets called after layout has been done, so the menu can be positioned above the player

                                final int choicesWidth = mSelectorMenu.getMenuWidth();
                                // Centres the menu over the player icon. For example, a 300px menu
                                // over a 100px icon gives leftOptions 100, so the menu starts
                                // 100px left of the player.
                                final int leftOptions = (choicesWidth - player.getViewWidth()) / 2;


                                // Clamps the menu to the screen. With the numbers above, a player
                                // at x 50 would give -50, so the menu is pinned at x 1. If the
                                // right edge would pass Config.WIDTH, the menu is placed flush
                                // against the right side.
                                if (player.getXPosition() - (leftOptions) < 0) {
                                    playerChoices.setX(1.0f);

                                } else if (player.getXPosition() - (leftOptions) + mSelectorMenu.getMenuWidth() > Config.WIDTH) {
                                    playerChoices.setX((Config.WIDTH - mSelectorMenu.getMenuWidth()));
                                } else {
                                    playerChoices.setX(player.getXPosition() - (leftOptions));
                                }

                                float yMinus = 0f;

                                if (getActivity() != null) {
                                    yMinus = getActivity().getBaseContext().getResources()
                                            .getDimension(R.dimen.live_icon_y_minus);
                                }

                                // Pitch position 1 is the goalkeeper slot; its menu is raised by
                                // 1.3 icon heights. Other slots are raised by one icon height plus
                                // the live_icon_y_minus dimension, which stays 0 if the fragment
                                // is detached.
                                if (player.getPitchPosition() == 1) {

                                    final float negativeHeight = -player
                                            .getViewHeight();

                                    playerChoices.setY(player.getyPosition() - Config.ACTIONBARHEIGHT
                                            - ((int) (1.3 * player.getViewHeight()))
                                    );
                                } else {


                                    playerChoices.setY(player.getyPosition() - Config.ACTIONBARHEIGHT
                                            - player.getViewHeight() - yMinus);
                                }
                            }
                        });

                // Adding the view triggers layout, which fires the global layout listener that
                // sets the menu's final position.
                pitchIconLayout.addView(playerChoices);


            }
        } else if (player == mPlayerSubbing) {
            // Tapping the pending player again cancels the swap: the ring is hidden, the pending
            // player cleared and the subs list rebuilt to drop its markers.
            mPlayerHighlighted = (ImageView) view.findViewById(R.id.player_selected_ring);
            mPlayerHighlighted.setVisibility(View.INVISIBLE);
            mPlayerSubbing = null;
            mPlayerPotentialChanges = false;
            setupSubsList(mLiveTeam.getSubsList());

            // a player is waiting to be substituted
        } else if (!mFormationVisible && mPlayerSubbing != null) {


            //both players are empty positions, so reset and start again with the clicked one
            if (player.getLastName() != null
                    && player.getLastName().equals("")
                    && mPlayerSubbing.getLastName().equals("")) {

                Log.d(TAG, "both null");
                // Both the tapped and the pending player are empty slots, so there is nothing to
                // swap: the old highlight and every sub marker in the scroll list are removed.
                mPlayerHighlighted = (ImageView) mPlayerSubbing.getPlayerView().findViewById(R.id.player_selected_ring);

                mPlayerHighlighted.setVisibility(View.INVISIBLE);


                // Clears the markers from every row of the subs list, not only the ones
                // playersAvailable made clickable.
                for (int i = 0;
                     i < mTeamScrollLayout.getChildCount();
                     i++) {

                    View childPlayer = mTeamScrollLayout.getChildAt(i);
                    removeSubIcon(childPlayer);

                }


                setupSubsList(mLiveTeam.getSubsList());

                mPlayerSubbing = null;
                mPlayerPotentialChanges = false;

                // With mPlayerPotentialChanges now false and mFormationVisible false, this
                // recursive call always takes the first-tap branch, so it recurses at most one
                // level and the tapped empty slot becomes the new selection.
                playerClicked(player, view);

            } else if (mPlayerSubbing != null) {

                // The pending player's pitch slot decides which natural positions may take it, and
                // only a compatible tap starts substitutePlayerDetailsAsync. Any other pitch type,
                // such as Substitution, matches no case and the tap is ignored.
                switch (mPlayerSubbing.getPitchType()) {

                    //goalkeepers swap only with goalkeepers
                    case "Goalkeeper":


                        if (player.getPositionType().equals("Goalkeeper")) {
                            new substitutePlayerDetailsAsync()
                                    .execute(player);

                        }
                        break;

                    //defenders swap with defenders or midfielders
                    case "Defender":

                        if (player.getPositionType().equals("Defender")
                                || player.getPositionType().equals("Midfielder")) {
                            new substitutePlayerDetailsAsync()
                                    .execute(player);

                        }
                        break;

                    //midfielders swap with defenders, midfielders or forwards
                    case "Midfielder":

                        if (player.getPositionType().equals("Defender")
                                || player.getPositionType().equals("Midfielder")
                                || player.getPitchType().equals("Forward")) {
                            new substitutePlayerDetailsAsync()
                                    .execute(player);

                        }
                        break;

                    //forwards swap with midfielders or forwards
                    case "Forward":

                        if (player.getPositionType().equals("Midfielder")
                                || player.getPositionType().equals("Forward")) {
                            new substitutePlayerDetailsAsync()
                                    .execute(player);

                        }
                        break;

                }



            }


        }


    }

    @Override
    public void determinePitchFormation() {
        new determineFormationAsync().execute();
    }


    /**
     * Marks every valid swap partner for the given player and records it as mPlayerSubbing, which
     * switches playerClicked into swap mode.
     */
    private void playersAvailable(Players player) {

        Log.d(TAG, "playersAvailable - pitchPosition " + player.getPositionType()
                + ", playerType " + player.getPitchType());

        // Pitch players get icons only when the team has players; the loops cover defenders,
        // midfielders and forwards, so the goalkeeper slot never gets a sub icon here.
        if (!mLiveTeam.isTeamEmpty()) {

            for (Players d : mPitchLayout.getDefenders()) {

                addSubIcon(player, d, mPitchLayout);
            }

            for (Players m : mPitchLayout.getMidfield()) {

                addSubIcon(player, m, mPitchLayout);
            }

            for (Players f : mPitchLayout.getForward()) {

                addSubIcon(player, f, mPitchLayout);
            }

        }

        // Relies on the i-th child of mTeamScrollLayout showing the i-th entry of the subs list;
        // subs that do not fit are made unclickable instead of hidden.
        for (int i = 0;
             i < mLiveTeam.getSubsList().size();
             i++) {

            Boolean midAvailable = mPitchLayout.checkPositionAvailable(player, mLiveTeam.getSubsList().get(i));

            View playerView = mTeamScrollLayout.getChildAt(i);

            if (midAvailable) {
                ImageView subsIcon = (ImageView) playerView.findViewById(R.id.player_icon);

                subsIcon.setVisibility(View.VISIBLE);
                playerView.setClickable(true);

            } else {
                playerView.setClickable(false);

            }
        }

        // Set last, after all markers are placed, so the next tap compares against this player.
        mPlayerSubbing = player;


    }

    /**
     * Adds a sub icon to a pitch player that could swap with the chosen one.
     */
    private void addSubIcon(Players chosenPlayer, Players subPlayer, PitchLayout pitchLayout) {

        // Comparing views skips the chosen player itself, so it never gets a swap icon.
        if (chosenPlayer.getPlayerView() == subPlayer.getPlayerView()) {

            return;
        }

        Boolean midAvailable = pitchLayout.checkPositionAvailable(chosenPlayer, subPlayer);

        // An empty first name marks an empty slot, and empty slots get no icon even when the
        // position check allows the swap.
        if (midAvailable && !subPlayer.getFirstName().equals("")) {
            LinearLayout playerIcons = (LinearLayout) subPlayer.getPlayerView().findViewById(R.id.player_icons);

            ImageView subsIcon = new ImageView(getActivity().getBaseContext());

            int iconSize = getActivity().getBaseContext().getResources()
                    .getDimensionPixelSize(R.dimen.shirt_icon_size);

            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(iconSize, iconSize);
            subsIcon.setLayoutParams(linearParams);

            subsIcon.setImageResource(R.drawable.suboptions_sub);

            playerIcons.addView(subsIcon);
        }

    }

    /**
     * Becoming visible tells DataModel the user is not on the live pitch.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            DataModel.getInstance().setIfOnLivePitch(false);
        }
    }


    /**
     * Rebuilds pitch types from the formation string in the background, then redraws the pitch on
     * the UI thread.
     */
    private class determineFormationAsync extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... values) {

            int defenderSize;
            int midfieldSize;
            String[] formationSeparated;

            // The regex splits between every character, so "442" becomes ["4","4","2"]; only the
            // first two digits are read below, and any later digits fall into the forward range.
            formationSeparated = mLiveTeam.getFormation().split("(?!^)");

            for (Players p : mLiveTeam.getTeamList()) {

                // pitch position 1 is the goalkeeper
                if (p.getPitchPosition() == 1) {
                    p.setPitchType("Goalkeeper");
                }


                // choose whether each player is a defender, midfield or forward.
                defenderSize = Integer
                        .parseInt(formationSeparated[0]) + 2;


                // Slot numbers start at 1 for the goalkeeper, hence the +2. For 4-4-2,
                // defenderSize is 6 and midfieldSize is 10, so slots 2-5 are defenders, 6-9
                // midfielders and 10 up to the team size forwards.
                midfieldSize = Integer
                        .parseInt(formationSeparated[0]) + Integer
                        .parseInt(formationSeparated[1]) + 2;


                // A slot outside all three ranges keeps the pitch type it already had.
                if (2 <= p.getPitchPosition() && p.getPitchPosition() < defenderSize) {
                    p.setPitchType("Defender");
                    Log.d(TAG, "player defender " + p.getPitchPosition());
                } else if (defenderSize <= p.getPitchPosition() && p.getPitchPosition() < midfieldSize) {
                    p.setPitchType("Midfielder");
                    Log.d(TAG, "player midfield " + p.getPitchPosition());
                } else if (midfieldSize <= p.getPitchPosition() && p.getPitchPosition() <= mLiveTeam.getTeamList().size()) {
                    p.setPitchType("Forward");
                    Log.d(TAG, "player forward " + p.getPitchPosition());
                }


            }

            // players positions types don't match the pitch types
            for (Players p : mLiveTeam.getTeamList()) {
                // player types don't match their natural positions, move them to the substitution list

                if (p.getPitchType().equalsIgnoreCase("Defender") && p.getPositionType().equalsIgnoreCase("Forward")) {

                    // A natural forward in a defender slot, or a natural defender in a forward
                    // slot, is copied into the subs list and its slot is blanked. The copy carries
                    // the player's identity and natural position type.
                    Players players = new Players(p.getPlayerId(),
                            p.getTeamId(),
                            p.getFirstName(),
                            p.getLastName(),
                            p.getKnownName(),
                            p.getPositionType(),
                            p.getShirt());

                    // -1 and Substitution mark the copy as off the pitch, matching how
                    // removeTeamFromSubs marks squad players.
                    players.setPitchPosition(-1);
                    players.setPitchType("Substitution");


                    mLiveTeam.getSubsList().add(players);

                    // The blanked slot takes the slot's own pitch type as its position type and
                    // the grey plus shirt, so it reads as an empty position: addSubIcon skips it
                    // and playerClicked treats it as empty.
                    p.setLastName("");
                    p.setPositionType(p.getPitchType());
                    p.setFirstName("");
                    p.setShirt("outfield_grey_plus");

                    Log.d(TAG, "player pitchType" + p.getPitchType() + ", pitchPosition " + p.getPositionType());

                } else if (p.getPitchType().equalsIgnoreCase("Forward") && p.getPositionType().equalsIgnoreCase("Defender")) {

                    Log.d(TAG, "player " + p.getLastName());

                    Players players = new Players(p.getPlayerId(),
                            p.getTeamId(),
                            p.getFirstName(),
                            p.getLastName(),
                            p.getKnownName(),
                            p.getPositionType(),
                            p.getShirt());

                    players.setPitchPosition(-1);
                    players.setPitchType("Substitution");


                    mLiveTeam.getSubsList().add(players);

                    p.setLastName("");
                    p.setPositionType(p.getPitchType());
                    p.setFirstName("");
                    p.setShirt("outfield_grey_plus");


                    Log.d(TAG, "player pitchType" + p.getPitchType() + ", pitchPosition " + p.getPositionType());

                }

            }

            return null;
        }

        /**
         * Runs on the UI thread after the pitch types have been rebuilt, so the pitch is redrawn
         * with the updated team.
         */
        @Override
        protected void onPostExecute(Void value) {

            // set team on the pitch
            mPitchLayout
                    .setTeam(mLiveTeam,
                            true, null);

        }
    }

    /**
     * Loads the team shown on the pitch and derives the subs list as the full squad minus the
     * players on the pitch.
     */
    private class removeTeamFromSubs extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

            // View sizing happens here on the UI thread before the background work. Both views are
            // Config.WIDTH wide and aligned to the bottom, with heights set by the pitch ratios.
            mPitchLayout = (PitchLayout) mPitchView.findViewById(R.id.pitch_layout);
            final ImageView pitchBackground = (ImageView) mPitchView.findViewById(R.id.pitch_background);

            RelativeLayout.LayoutParams pitchBackgroundParams = new RelativeLayout.LayoutParams(Config.WIDTH, (int) (Config.WIDTH * Values.PITCH_RATIO));
            pitchBackgroundParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            pitchBackground.setLayoutParams(pitchBackgroundParams);

            RelativeLayout.LayoutParams pitchParams =
                    new RelativeLayout.LayoutParams(
                            Config.WIDTH, (int) (Config.WIDTH * Values.PITCH_SHIRT_RATIO));
            pitchParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mPitchLayout.setLayoutParams(pitchParams);

        }


        @Override
        protected Void doInBackground(Void... values) {

            // get set team on the pitch


            if(DataModel.getInstance().getGameData().getPredictedUserPick().isTeamEmpty()){
                // An empty predicted pick is replaced by emptyPitch(), so mLiveTeam is set before
                // the subs are filtered.
                mLiveTeam = emptyPitch();
            } else {
                mLiveTeam = DataModel.getInstance().getGameData().getPredictedUserPick();

            }
            Team mTeamList = mLiveTeam;
            List<Players> mSubsList = DataModel.getInstance().getGameData().getTeamPlayers();


            if (mTeamList != null) {

                List<Players> removeSubs = new ArrayList<>();

                // Every squad player is marked Substitution, and those whose id matches a team
                // player are collected for removal. If the team list is empty the inner loop never
                // runs, so no pitch types are set.
                for (Players s : mSubsList) {
                    for (Players t : mTeamList.getTeamList()) {

                        s.setPitchType("Substitution");
                        if (s.getPlayerId().equals(t.getPlayerId())) {
                            removeSubs.add(s);
                        }
                    }
                }

                // Removal happens after the scan, because removing from mSubsList inside its own
                // for-each loop would throw ConcurrentModificationException.
                for (Players r : removeSubs) {
                    mSubsList.remove(r);
                }

                // The filtered squad list itself becomes the team's subs list.
                mLiveTeam.setSubsList(mSubsList);

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void value) {

            // The pitch is set up before the subs list, and both wait until the team and subs have
            // been prepared in the background.
            setupPitch(true, mLoadingDialog);
            // setup player list after removing team players from it
            setupSubsList(mLiveTeam.getSubsList());

        }
    }


}
