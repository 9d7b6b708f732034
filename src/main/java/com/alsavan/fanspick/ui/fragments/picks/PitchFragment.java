/*
 * Base fragment for a team pitch screen: it draws the team on a PitchLayout, lists substitutes or
 * formations in a scroll strip, shows sponsor sliders and runs kick-off and menu timers. Pitch
 * taps go through playerClicked, and substitute taps go through substitutePlayerDetailsAsync;
 * both, like formation taps, edit mLiveTeam and raise mChangesMade. The first counted change opens
 * a contextual action mode whose done item runs submitTeamAsync. Closing that mode without a
 * successful submit puts mOriginalTeam back. The view and team fields (mPitchView, mInflater,
 * mPitchLayout, mLiveTeam) must be set before the setup methods or listeners run.
 */
package com.alsavan.fanspick.ui.fragments.picks;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alsavan.fanspick.R;
import com.alsavan.fanspick.data.DataModel;
import com.alsavan.fanspick.data.Values;
import com.alsavan.fanspick.data.messaging.JabberManager;
import com.alsavan.fanspick.objects.Players;
import com.alsavan.fanspick.objects.Team;
import com.alsavan.fanspick.observers.CreatePickObserver;
import com.alsavan.fanspick.observers.SubmitTeamAsyncObserver;
import com.alsavan.fanspick.ui.LoginActivity;
import com.alsavan.fanspick.ui.PlayerActivity;
import com.alsavan.fanspick.ui.SponsorActivity;
import com.alsavan.fanspick.ui.custom.PitchLayout;
import com.alsavan.library.data.ExceptionCodes;
import com.alsavan.library.tools.Config;
import com.alsavan.library.tools.Log;
import com.alsavan.library.ui.MenuUI.ArcMenuUI.RayMenu;
import com.alsavan.library.ui.TextUI.CustomTextView;
import com.alsavan.library.ui.sliderUI.library.SliderLayout;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.enums.SnackbarType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PitchFragment extends Fragment {
    public final String TAG = getClass().getSimpleName();
    /**
     * Scroll strip that holds either the substitute rows or the formation rows; it is reassigned
     * each time setupSubsList rebuilds the strip.
     */
    public LinearLayout mTeamScrollLayout;
    public LayoutInflater mInflater;
    public PitchLayout mPitchLayout;
    public View mPitchView;
    /**
     * True while the strip shows formations instead of substitutes; a substitute tap makes no swap
     * while this is set.
     */
    public Boolean mFormationVisible = false;
    public Boolean mActionModeIsActive = false;
    /**
     * Team being edited and drawn; every substitution and formation change writes into this
     * object.
     */
    public Team mLiveTeam;
    /**
     * Team that onDestroyActionMode puts back into mLiveTeam when the action mode closes without a
     * successful submit; it is cleared to null afterwards.
     */
    public Team mOriginalTeam;
    public ActionMode mActionMode;
    /**
     * While true, formation taps and switching to the formation list are ignored.
     */
    public Boolean mPlayerPotentialChanges = false;
    /**
     * Number of edits counted in the current action mode; the mode is started when this is exactly
     * 1 and no mode exists, and it is reset to 0 when the mode is destroyed.
     */
    public int mChangesMade = 0;
    /**
     * Player picked as the first half of a substitution; while null, a substitute tap opens that
     * player's details instead of swapping.
     */
    public Players mPlayerSubbing;
    public TextView mPickKickOff;
    private SliderLayout mSponsorLeftSlider;
    private SliderLayout mSponsorRightSlider;

    public enum pitchTypes {
        PRE, LIVE, POST
    }

    public pitchTypes mPitchType;
    public String mGameState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Game state is read from the DataModel once, at creation, and is not refreshed later.
        mGameState = DataModel.getInstance().getGameData().getGameState();
    }

    public void setupPitch(Boolean playerClickable, MaterialDialog progressDialog) {
        // With an empty team list the pitch is cleared and the progress dialog is closed here, so
        // the caller never has to dismiss it itself.
        if (mLiveTeam.getTeamList().size() != 0) {
            mPitchLayout.setOnClickListener(playerClickListener);
            mPitchLayout.setTeam(mLiveTeam, playerClickable, progressDialog);
        } else {
            mPitchLayout.clearPitch();
            if (progressDialog != null)
                progressDialog.dismiss();
        }
    }

    public void setupSponsors() {
        new setSponsorsAsync().execute();
    }

    /**
     * Builds the sponsor sliders: the layout is sized on the UI thread before the background step,
     * slider views are built in doInBackground, and the sliders are configured in onPostExecute.
     */
    private class setSponsorsAsync extends AsyncTask<Void, Void, Void> {
        LinearLayout sliderLayout;
        TextSliderView textSliderView;

        @Override
        protected void onPreExecute() {
            sliderLayout = (LinearLayout) mPitchView.findViewById(R.id.slider_layout);

            mSponsorLeftSlider = (SliderLayout) mPitchView.findViewById(R.id.sponsor_left_pitch);
            mSponsorRightSlider = (SliderLayout) mPitchView.findViewById(R.id.sponsor_right_pitch);
            // setup slider layout render
            LinearLayout.LayoutParams sliderParams =
                    new LinearLayout.LayoutParams(Config.WIDTH, (int) (Config.WIDTH * Values.getSliderHeight()));
            sliderParams.setMargins(0, (int) (Config.WIDTH * Values.getSliderMargin()), 0, 0);
            sliderLayout.setLayoutParams(sliderParams);
        }

        @Override
        protected Void doInBackground(Void... values) {
            HashMap<String, String> sponsorMaps = new HashMap<String, String>();
            sponsorMaps.put("sponsor 1", DataModel.getInstance().getSponsor().getBannerName());
            sponsorMaps.put("sponsor 2", DataModel.getInstance().getSponsor().getBannerName());
            // Each map entry builds a TextSliderView carrying the banner image and, in its bundle
            // under "extra", the entry's key.
            for (String name : sponsorMaps.keySet()) {
                textSliderView = new TextSliderView(getActivity());
                textSliderView
                        .image(sponsorMaps.get(name))
                        .setScaleType(BaseSliderView.ScaleType.Fit);

                textSliderView.bundle(new Bundle());
                textSliderView.getBundle().putString("extra", name);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void value) {
            mSponsorRightSlider.addSlider(textSliderView);
            mSponsorLeftSlider.addSlider(textSliderView);


            mSponsorLeftSlider.setPresetTransformer(SliderLayout.Transformer.Default);
            // Time each sponsor slide is shown, in milliseconds, before the slider moves on.
            mSponsorLeftSlider.setDuration(5000);
            mSponsorLeftSlider.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);


            mSponsorRightSlider.setPresetTransformer(SliderLayout.Transformer.Default);
            mSponsorRightSlider.setDuration(5000);
            mSponsorRightSlider.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);

            // The click listener is set on the slider currently shown, and it opens
            // SponsorActivity.
            mSponsorLeftSlider.getCurrentSlider().setOnSliderClickListener(sponsorListener);
            mSponsorRightSlider.getCurrentSlider().setOnSliderClickListener(sponsorListener);
        }
    }

    private BaseSliderView.OnSliderClickListener sponsorListener = new BaseSliderView.OnSliderClickListener() {
        @Override
        public void onSliderClick(BaseSliderView slider) {
            Intent i = new Intent(getActivity(), SponsorActivity.class);
            startActivity(i);
        }
    };

    /**
     * Does nothing here; playerClickListener forwards every pitch tap to this method, so what a
     * tap does is decided by any subclass that overrides it.
     */
    public void playerClicked(Players Players, View v) {
    }

    public PitchLayout.onItemClick playerClickListener = new PitchLayout.onItemClick() {

        @Override
        public void onItemClicked(Players Players, View v) {
            playerClicked(Players, v);
        }
    };

    /**
     * Timer that ignores its ticks and expands the given RayMenu once the full time has passed,
     * which delays the menu's opening.
     */
    public class Count extends CountDownTimer {
        RayMenu menu;

        public Count(RayMenu playerMenu, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.menu = playerMenu;
        }

        @Override
        public void onTick(long l) {

        }

        @Override
        public void onFinish() {
            menu.expandMenu();
        }
    }

    /**
     * Writes the time left before kick-off into mPickKickOff on each tick, then shows "Time's up!"
     * once the count ends.
     */
    public class KickOffCountDownTimer extends CountDownTimer {

        public KickOffCountDownTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {
            mPickKickOff.setText("Time's up!");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each unit is the whole count in that unit, reduced modulo the next unit up; 90061000
            // ms gives 1 day, 1 hour, 1 minute and 1 second. Days wrap at 365.
            int seconds = (int) (millisUntilFinished / 1000) % 60;
            int minutes = (int) ((millisUntilFinished / (1000 * 60)) % 60);
            int hours = (int) ((millisUntilFinished / (1000 * 60 * 60)) % 24);
            int days = (int) ((millisUntilFinished / (1000 * 60 * 60 * 24) % 365));
            mPickKickOff.setText(days + " days, " + hours + " hours, " + minutes + " minutes, " + seconds + " seconds");
        }
    }

    /**
     * Rebuilds the substitute strip from scratch: it rewires both tab buttons, clears the strip,
     * then inflates one row per player, in list order.
     */
    public void setupSubsList(List<Players> teamPlayers) {
        RelativeLayout teamSelectionButton = (RelativeLayout) mPitchView.findViewById(R.id.team_selection_button);
        teamSelectionButton.setOnClickListener(teamSelectListener);
        RelativeLayout mFormationSelectionButton =
                (RelativeLayout) mPitchView.findViewById(R.id.formation_selection_button);
        mFormationSelectionButton.setOnClickListener(formationSelectListener);
        mTeamScrollLayout = (LinearLayout) mPitchView.findViewById(R.id.scroll_layout);
        mTeamScrollLayout.removeAllViews();
        for (Players p : teamPlayers) {
            View view = mInflater.inflate(R.layout.sub_player_shirt_layout, null);
            TextView subPlayerName = (TextView) view.findViewById(R.id.player_name);
            ImageView subsShirt = (ImageView) view.findViewById(R.id.player_shirt);

            // Known name wins when present and non-empty; otherwise the last name is shown.
            if (p.getKnownName() != null && !p.getKnownName().equals("")) {
                subPlayerName.setText(p.getKnownName());
            } else {
                subPlayerName.setText(p.getLastName());
            }
            // Players the team reports as carded get a translucent red label with white text.
            if (mLiveTeam.hasCard(p)) {
                subPlayerName.setBackgroundColor(Color.parseColor("#50ff0000"));
                subPlayerName.setTextColor(Color.WHITE);
            }
            int id;
            // A non-null shirt name is used as the drawable even for outfield players; a
            // Goalkeeper with no shirt has no drawable.
            if ((p.getShirt() != null || p.getPositionType().equals("Goalkeeper"))) {
                id = p.getShirt() == null ? 0 :
                        getActivity().getBaseContext().getResources()
                                     .getIdentifier(p.getShirt(), "drawable", "com.alsavan.fanspick");
            } else {
                id =
                        getActivity().getBaseContext().getResources()
                                     .getIdentifier("outfield_grey_plus", "drawable", "com.alsavan.fanspick");
            }
            // getIdentifier returns 0 when no drawable matches, and a resource id of 0 leaves the
            // shirt with no background.
            subsShirt.setBackgroundResource(id);
            // Tagging the shirt with the position type lets code that holds only the view learn
            // the player's position.
            subsShirt.setTag(p.getPositionType());
            // The minute badge goes into the freshly inflated row.
            if (p.getMinuteSubedOff() != 0) {
                LinearLayout playerIcons = (LinearLayout) view.findViewById(R.id.sub_icons);
                playerIcons.removeAllViews();
                CustomTextView minute = new CustomTextView(getActivity().getBaseContext());
                minute.setTypeFace(getString(R.string.font_bold));
                minute.setText("" + p.getMinuteSubedOff());
                minute.setTextColor(Color.BLACK);
                minute.setTextSize(8);
                minute.setBackground(getActivity().getResources().getDrawable(R.drawable.subs_circle_background));
                minute.setPadding(9, 9, 9, 9);
                playerIcons.addView(minute);
            }
            mTeamScrollLayout.addView(view);
            mTeamScrollLayout.bringToFront();
            // The row is stored on the player so substitutePlayerDetailsAsync can later remove
            // exactly this view from the strip.
            p.setPlayerView(view);
            // Each row gets its own listener holding its player, so a tap knows which substitute
            // was chosen without a lookup.
            view.setOnClickListener(new subPlayerClickListener(p, p.getPlayerView()));
        }
    }

    /**
     * Fills the strip with one row per entry of the formation array; the row at index i takes its
     * title from the same index of the formation_title array, so the two arrays must stay aligned.
     */
    public void setupFormationList() {
        LinearLayout scrollLayout = (LinearLayout) mPitchView.findViewById(R.id.scroll_layout);
        scrollLayout.removeAllViews();
        String formationArray[] = getResources().getStringArray(R.array.formation);
        for (int i = 0; i < formationArray.length; i++) {
            View formationRow = mInflater.inflate(R.layout.formation_row, null);
            ImageView formationImage = (ImageView) formationRow.findViewById(R.id.formation);
            TextView formationTitle = (TextView) formationRow.findViewById(R.id.formation_title);
            String formationTitleArray[] = getResources().getStringArray(R.array.formation_title);
            int id;
            String imageName;
            // A title such as "4-4-2" becomes "442" with the dashes removed; the row shows its
            // "_on" image only when that matches the team's current formation.
            String formationSeparated = formationTitleArray[i].replace("-", "");
            if (mLiveTeam.getFormation().equals(formationSeparated)) {
                imageName = formationArray[i] + "_on";
            } else {
                imageName = formationArray[i] + "_off";
            }
            id =
                    getActivity().getBaseContext().getResources()
                                 .getIdentifier(imageName, "drawable", getActivity().getBaseContext().getPackageName());

            formationImage.setImageResource(id);
            formationTitle.setText("" + formationTitleArray[i]);
            // The row tag holds the formation array entry, which formationListener later turns
            // into a formation and an image name.
            formationRow.setTag(formationArray[i]);
            formationRow.setOnClickListener(formationListener);
            scrollLayout.addView(formationRow);
        }
    }

    /**
     * Does nothing here; formationListener calls it after every formation change, so a subclass
     * can override it to lay out the pitch anew.
     */
    public void determinePitchFormation() {
    }

    public View.OnClickListener formationListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            LinearLayout scrollLayout = (LinearLayout) mPitchView.findViewById(R.id.scroll_layout);

            // Formation taps are ignored while a substitution is pending.
            if (!mPlayerPotentialChanges) {
                // On an empty team the formation changes without being counted and without opening
                // the action mode, since there is nothing to submit yet.
                if (mLiveTeam.isTeamEmpty()) {
                    // The tag, with "form_" removed, becomes the new formation value.
                    String newFormation = v.getTag().toString().replace("form_", "");
                    mLiveTeam.setFormation(newFormation);
                    determinePitchFormation();
                } else {
                    String newFormation = v.getTag().toString().replace("form_", "");
                    mLiveTeam.setFormation(newFormation);
                    determinePitchFormation();
                    // make new formation change
                    if (mChangesMade == 0) {
                        mChangesMade++;
                    }
                    // The first counted change opens the action mode; later changes only refresh
                    // its title through invalidate.
                    if (mActionMode == null && mChangesMade == 1) {
                        getActivity().findViewById(R.id.toolbar).startActionMode(modeCallBack);
                        mActionModeIsActive = true;
                    } else if (mActionMode != null) {
                        mActionMode.invalidate();
                    }
                }

                // Redraws every formation row so the tapped one shows its "_on" image and all the
                // others show "_off".
                for (int i = 0; i < scrollLayout.getChildCount(); i++) {
                    View formationView = scrollLayout.getChildAt(i);
                    if (formationView != v) {
                        ImageView formationImage = (ImageView) formationView.findViewById(R.id.formation);
                        int id;
                        String imageName;
                        imageName = formationView.getTag().toString() + "_off";
                        id =
                                getActivity().getBaseContext().getResources()
                                             .getIdentifier(imageName, "drawable",
                                                     getActivity().getBaseContext().getPackageName());
                        formationImage.setImageResource(id);
                    } else {
                        ImageView formationImage = (ImageView) v.findViewById(R.id.formation);
                        int id;
                        String imageName;
                        imageName = formationView.getTag().toString() + "_on";
                        id =
                                getActivity().getBaseContext().getResources()
                                             .getIdentifier(imageName, "drawable",
                                                     getActivity().getBaseContext().getPackageName());
                        formationImage.setImageResource(id);
                    }

                }
            }
        }
    };

    // switch to team list
    public View.OnClickListener teamSelectListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Acts only when the formation list is showing: it moves the underline to the team tab
            // and rebuilds the substitute rows.
            if (mFormationVisible) {
                mFormationVisible = false;
                View teamSelectLine = mPitchView.findViewById(R.id.team_select_line);
                View formationSelectLine = mPitchView.findViewById(R.id.formation_select_line);
                teamSelectLine.setVisibility(View.VISIBLE);
                formationSelectLine.setVisibility(View.GONE);
                setupSubsList(mLiveTeam.getSubsList());
            }

        }
    };

    // switch to formation list
    public View.OnClickListener formationSelectListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Switching to formations is refused while a substitution is pending, so the pending
            // swap cannot be lost by replacing the strip.
            if (!mPlayerPotentialChanges) {
                mFormationVisible = true;
                View teamSelectLine = mPitchView.findViewById(R.id.team_select_line);
                View formationSelectLine = mPitchView.findViewById(R.id.formation_select_line);
                teamSelectLine.setVisibility(View.GONE);
                formationSelectLine.setVisibility(View.VISIBLE);
                setupFormationList();
            }
        }
    };

    /**
     * Builds a placeholder 4-4-2 team of eleven unnamed players: position 1 is the goalkeeper,
     * positions 2 to 5 are defenders, 6 to 9 are midfielders, and 10 to 11 are forwards. The loop
     * stops at 11, so the forward branch's upper bound of 12 is never reached.
     */
    public Team emptyPitch() {
        ArrayList<Players> emptyPlayers = new ArrayList<Players>();
        for (int i = 1; i < 12; i++) {
            if (i == 1) {
                // Placeholders carry the chosen team id and empty name fields, and an empty last
                // name is how submitTeamAsync and the substitution code spot an unfilled slot.
                Players player =
                        new Players("", DataModel.getInstance().getUserData().getChoosenTeamId(), "", "", "",
                                "Goalkeeper",
                                "gk_grey_plus");
                player.setPitchType("Goalkeeper");
                player.setPitchPosition(i);
                emptyPlayers.add(player);
            } else if (2 <= i && i <= 5) {
                Players player =
                        new Players("", DataModel.getInstance().getUserData().getChoosenTeamId(), "", "", "",
                                "Defender",
                                "outfield_grey_plus");
                player.setPitchType("Defender");
                player.setPitchPosition(i);
                emptyPlayers.add(player);
            } else if (6 <= i && i <= 9) {
                Players player =
                        new Players("", DataModel.getInstance().getUserData().getChoosenTeamId(), "", "", "",
                                "Midfielder",
                                "outfield_grey_plus");
                player.setPitchType("Midfielder");
                player.setPitchPosition(i);
                emptyPlayers.add(player);
            } else if (10 <= i && i <= 12) {
                Players player =
                        new Players("", DataModel.getInstance().getUserData().getChoosenTeamId(), "", "", "",
                                "Forward",
                                "outfield_grey_plus");
                player.setPitchType("Forward");
                player.setPitchPosition(i);
                emptyPlayers.add(player);
            }
        }
        Team team = new Team();
        team.setFormation("442");
        team.setTeamList(emptyPlayers);
        // Marking the team empty makes formationListener change the formation without counting it
        // as a change.
        team.setTeamEmpty(true);
        return team;
    }

    // action mode and listener callback
    public ActionMode.Callback modeCallBack = new ActionMode.Callback() {
        // Set by the done item and then replaced by the submit result; onDestroyActionMode reads
        // it to decide whether to put the original team back.
        private Boolean mDoneClicked = false;

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mActionMode = mode;
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.select_menu, menu);
            return true;
        }

        // on clicking done button
        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
            Log.d("TeamActivity", "item id" + item.getItemId());
            switch (item.getItemId()) {
                case R.id.item_done:
                    // Set before the submit finishes; the observer then overwrites it with the
                    // result, and only a true result closes the mode.
                    mDoneClicked = true;

                    SubmitTeamAsyncObserver observer = new SubmitTeamAsyncObserver() {
                        @Override
                        public void onPostExecute(Boolean successful) {
                            mDoneClicked = successful;
                            if (mDoneClicked) {
                                mActionMode.finish();
                            }
                        }
                    };

                    new submitTeamAsync().execute(observer);
                    break;
            }
            return true;
        }


        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // The count picks the singular or plural resource, giving for example "1 change made"
            // or "3 changes made".
            if (mChangesMade == 1) {
                mode.setTitle(mChangesMade + " " + getResources().getString(R.string.change_made));
            } else {
                mode.setTitle(mChangesMade + " " + getResources().getString(R.string.changes_made));
            }
            if (Config.APILEVEL > 21) {
                setStatusBarColor(getResources().getColor(R.color.pitch_notification_color));
            }
            // The title is set here on every invalidate, and false is returned because the menu
            // itself is not changed.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            Log.d(TAG, "action mode destroyed");
            // Without a successful done, the edits are dropped by restoring mOriginalTeam, when
            // one was kept, and a snackbar tells the user.
            if (!mDoneClicked) {
                // restore the original team
                if (mOriginalTeam != null) {
                    mLiveTeam = mOriginalTeam;
                }
                snackBarMessage(getActivity().getBaseContext().getResources().getText(R.string.pitch_changes_back),
                        Color.WHITE,
                        getActivity().getBaseContext().getResources().getColor(R.color.create_account_button));
            }
            // Resets every piece of editing state so the next change starts a fresh mode with a
            // count of 1.
            mActionMode = null;
            mOriginalTeam = null;
            mChangesMade = 0;
            mPlayerPotentialChanges = false;
            mFormationVisible = false;
            // Redraws the pitch and substitute strip from mLiveTeam and shows the team tab,
            // because the strip may have been showing formations.
            mPitchLayout.setTeam(mLiveTeam, true, null);
            mDoneClicked = false;
            setupSubsList(mLiveTeam.getSubsList());
            View teamSelectLine = mPitchView.findViewById(R.id.team_select_line);
            View formationSelectLine = mPitchView.findViewById(R.id.formation_select_line);
            teamSelectLine.setVisibility(View.VISIBLE);
            formationSelectLine.setVisibility(View.GONE);
            if (Config.APILEVEL > 21) {
                setStatusBarColor(getResources().getColor(R.color.pitch_notification_color));
            }

        }
    };

    // submit team with valid check
    public class submitTeamAsync extends AsyncTask<SubmitTeamAsyncObserver, Void, Boolean> {

        private SubmitTeamAsyncObserver mObserver;

        @Override
        protected Boolean doInBackground(SubmitTeamAsyncObserver... values) {
            mObserver = values[0];
            Boolean isTeamFull = false;
            Boolean submitTeam = false;
            // The team counts as full only when every player in the team list has a non-empty last
            // name; the first empty or null one stops the check.
            isTeamFull = true;
            for (Players p : mLiveTeam.getTeamList()) {
                if (p.getLastName() == null || p.getLastName().equals("")) {
                    isTeamFull = false;
                    break;
                }
            }
            if (isTeamFull) {
                mLiveTeam.setTeamEmpty(false);
                mActionModeIsActive = false;
                CreatePickObserver observer = new CreatePickObserver() {
                    @Override
                    public void onSuccess(int percentage) {
                        snackBarMessage(getString(R.string.pitch_changes_done, percentage),
                                Color.WHITE,
                                getActivity().getBaseContext().getResources().getColor(R.color.create_account_button));
                        DataModel.getInstance().getGameData().setPredictedUserPick(mLiveTeam);
                        DataModel.getInstance().getGameData().setFanspickPredictedAgree(percentage);
                        DataModel.getInstance().setGameData(DataModel.getInstance().getGameData());
                    }

                    @Override
                    public void onError(int errorCode, String errorString) {
                        // An error string that mentions "access token" leads to a logout; every
                        // other error is shown.
                        if (errorString != null && errorString.contains("access token")) {
                            accessTokenError();
                        } else {
                            // The no-internet code gets its own dialog; every other error is
                            // logged and shown as a generic snackbar.
                            if (errorCode == ExceptionCodes.NO_INTERNET_CODE) {
                                noInternetDialog(getActivity());
                            } else {
                                Log.d(TAG, "create pick error " + errorString);
                                snackBarMessage(
                                        getActivity().getBaseContext().getResources()
                                                     .getText(R.string.pitch_create_error), Color.WHITE,
                                        getActivity().getBaseContext().getResources()
                                                     .getColor(R.color.create_account_button));
                            }
                        }
                    }
                };
                DataModel.getInstance().getApiCalls().createUserPick(observer,
                        DataModel.getInstance().getUserData().getUserId(),
                        DataModel.getInstance().getUserData().getChoosenLeagueId(),
                        DataModel.getInstance().getGameData().getFixture().getOptaId(),
                        DataModel.getInstance().getUserData().getChoosenTeamId(), mLiveTeam);
                // True here means the request was sent; the server's answer arrives separately
                // through the CreatePickObserver.
                submitTeam = true;
                // reset formation
                mFormationVisible = false;
            } else {
                submitTeam = false;
                snackBarMessage(getActivity().getBaseContext().getResources().getText(R.string.pitch_not_full),
                        Color.WHITE,
                        getActivity().getBaseContext().getResources().getColor(R.color.create_account_button));
            }
            return submitTeam;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Hands the result to the observer on the UI thread; a false result leaves the action
            // mode open.
            mObserver.onPostExecute(success);
        }

    }

    /**
     * Click handler for one substitute row, holding that row's player and view.
     */
    public class subPlayerClickListener implements View.OnClickListener {
        private final Players player;
        private final View view;

        public subPlayerClickListener(Players player, View view) {
            this.player = player;
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            // With no player picked for a swap, the tap opens the player's details screen, passing
            // the player id.
            if (mPlayerSubbing == null) {
                Intent i = new Intent(getActivity(), PlayerActivity.class);
                i.putExtra(Values.PLAYERID, player.getPlayerId());
                startActivity(i);
            } else if (player.getLastName() == null) {
                Log.d(TAG, "player name empty");
            } else if (!mFormationVisible) {
                new substitutePlayerDetailsAsync().execute(player);
            }

        }
    }

    /**
     * Carries out a swap between mPlayerSubbing and the tapped player, then refreshes the pitch,
     * the strip and the action mode on the UI thread. The result is true only when a substitute
     * took a pitch slot, so onPostExecute knows to drop that substitute from the list.
     */
    public class substitutePlayerDetailsAsync extends AsyncTask<Players, Void, Boolean> {
        Players playerClicked;
        Players subPlayer;
        int playerSubbingPosition;
        String playerSubPitchType;
        int playerClickedPosition;
        String playerClickedPitchType;

        @Override
        protected Boolean doInBackground(Players... values) {
            playerClicked = values[0];
            Boolean subTypePlayer = false;
            String shirt;
            Log.d(TAG, "substitutePlayerDetails");
            // Nothing is swapped when no player was picked, or when both players are empty
            // placeholders.
            if (mPlayerSubbing == null || (mPlayerSubbing.getLastName().equals("") && playerClicked.getLastName()
                                                                                                   .equals(""))) {
                subTypePlayer = false;

            } else {
                // clicked player is on the subs list
                if (playerClicked.getPitchPosition() == 0) {
                    if (mPlayerSubbing.getPositionType().equals("Goalkeeper")) {
                        // A substitute-list copy of the outgoing player gets the "goalkeeper"
                        // shirt or the team's "_shirt_of" shirt, depending on position.
                        shirt = "goalkeeper";
                    } else {
                        shirt = DataModel.getInstance().getUserData().getChoosenTeamId() + "_shirt_of";
                    }
                    subPlayer = new Players(mPlayerSubbing.getPlayerId(),
                            DataModel.getInstance().getUserData().getChoosenTeamId(), mPlayerSubbing.getFirstName(),
                            mPlayerSubbing.getLastName(), mPlayerSubbing.getKnownName(),
                            mPlayerSubbing.getPositionType(), shirt
                    );
                    subPlayer.setPitchType("Substitution");
                    // An empty placeholder leaving the pitch is not added to the substitutes.
                    if (!mPlayerSubbing.getLastName().equals("")) {
                        mLiveTeam.addSubToList(subPlayer);
                    }
                    mPlayerSubbing.switchPlayerData(playerClicked);
                    subTypePlayer = true;

                } else {
                    // Two pitch players swap their position and pitch type only when the tapped
                    // slot holds a named player.
                    if (!playerClicked.getLastName().equals("")) {
                        playerSubbingPosition = mPlayerSubbing.getPitchPosition();
                        playerSubPitchType = mPlayerSubbing.getPitchType();

                        playerClickedPosition = playerClicked.getPitchPosition();
                        playerClickedPitchType = playerClicked.getPitchType();

                        mPlayerSubbing.setPitchPosition(playerClickedPosition);
                        mPlayerSubbing.setPitchType(playerClickedPitchType);

                        playerClicked.setPitchPosition(playerSubbingPosition);
                        playerClicked.setPitchType(playerSubPitchType);
                    }
                }
                // Every swap raises the count, unlike formation changes, and clears the pending
                // selection.
                mChangesMade++;
                mPlayerSubbing = null;
                mPlayerPotentialChanges = false;
                mLiveTeam.setTeamEmpty(false);
            }
            return subTypePlayer;
        }

        @Override
        protected void onPostExecute(Boolean subPlayer) {
            if (subPlayer) {
                // The incoming substitute leaves both the subs list and the strip before the strip
                // is rebuilt.
                mLiveTeam.getSubsList().remove(playerClicked);
                mTeamScrollLayout.removeView(playerClicked.getPlayerView());
            }
            // As in formationListener, the first change opens the action mode and later ones only
            // refresh its title.
            if (mActionMode == null && mChangesMade == 1) {
                getActivity().findViewById(R.id.toolbar).startActionMode(modeCallBack);
                mActionModeIsActive = true;
            } else if (mActionMode != null) {
                mActionMode.invalidate();
            }
            mPitchLayout.setTeam(mLiveTeam, true, null);
            setupSubsList(mLiveTeam.getSubsList());
            // After the rebuild, every row's player_icon is hidden.
            for (int i = 0; i < mTeamScrollLayout.getChildCount(); i++) {
                removeSubIcon(mTeamScrollLayout.getChildAt(i));
            }
        }
    }

    public void removeSubIcon(View playerView) {
        ImageView playerIcon = (ImageView) playerView.findViewById(R.id.player_icon);
        // INVISIBLE hides the icon but keeps its space, so the row layout does not shift.
        playerIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * Callers invoke this only when the API level is above 21; window.setStatusBarColor exists
     * from Lollipop onward.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setStatusBarColor(int color) {
        Window window = getActivity().getWindow();
        // The system-bar-background flag must be set, and translucent status cleared, for the
        // status bar colour to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(color);
    }

    /**
     * Shows a long, multi-line, swipe-dismissable snackbar in the app font from assets, with the
     * given text and background colours.
     */
    public void snackBarMessage(CharSequence text, int textcolor, int backGroundcolor) {
        SnackbarManager.show(
                Snackbar.with(getActivity().getBaseContext())
                        .type(SnackbarType.MULTI_LINE)
                        .duration(Snackbar.SnackbarDuration.LENGTH_LONG)
                        .text(text)
                        .textColor(textcolor)
                        .textTypeface(Typeface.createFromAsset(getActivity().getBaseContext().getAssets(), getString(R
                                .string.font)))
                        .color(backGroundcolor).swipeToDismiss(true)
                , getActivity());
    }

    /**
     * Clears the stored user and shows a dialog; its OK button logs out of chat, opens
     * LoginActivity with CLEAR_TOP and finishes this activity. Nothing happens when the fragment
     * has no activity.
     */
    public void accessTokenError() {
        if (getActivity() != null) {
            // Posted to the UI thread so the method can be called from a network callback on any
            // thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DataModel.getInstance().removeUserData();
                    DataModel.getInstance().setUserDetails(null, null);
                    MaterialDialog.Builder invalidAccessToken = new MaterialDialog.Builder(getActivity());
                    invalidAccessToken.title(R.string.access_title);
                    invalidAccessToken.content(R.string.access_description);
                    invalidAccessToken.neutralText("ok");
                    invalidAccessToken.show();
                    invalidAccessToken.callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onNeutral(MaterialDialog dialog) {
                            dialog.dismiss();
                            // close chat connection
                            JabberManager.getInstance().logout();
                            // goto login activity
                            Intent i = new Intent(getActivity(), LoginActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            getActivity().startActivity(i);
                            getActivity().finish();
                        }
                    });
                }
            });

        }
    }

    /**
     * Shows a dismissable no-internet dialog on the given activity's UI thread; a null activity
     * does nothing.
     */
    public void noInternetDialog(final Activity activity) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MaterialDialog.Builder invalidAccessToken = new MaterialDialog.Builder(activity);
                    invalidAccessToken.title(R.string.no_internet_title);
                    invalidAccessToken.content(R.string.no_internet_message);
                    invalidAccessToken.neutralText("ok");
                    invalidAccessToken.show();
                    invalidAccessToken.callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onNeutral(MaterialDialog dialog) {
                            dialog.dismiss();
                        }
                    });
                }
            });
        }
    }
}
