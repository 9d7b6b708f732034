/*
 * Robolectric tests of the picks pager in MenuActivity across the states of a match. They cover
 * the pre-match pick filled slot by slot and saved, and the live pick with votes, substitutions,
 * moves and formation changes. They also cover the fans' and managers' pages, the post-match
 * views, and the screens opened from a pick. The helpers reach into the pitch fragment's own
 * fields to click slots, bench views and RayMenu items as a user would, then wait on those fields
 * because answers arrive asynchronously. Saved results are read back from the server's game with
 * the user's token. The match state is moved by setting kick-off relative to now, then reloading
 * the game or letting the menu recreate itself.
 */
package com.alsavan.fanspick.ui.fragments.picks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.afollestad.materialdialogs.DialogAction;
import com.alsavan.fanspick.AppTest;
import com.alsavan.fanspick.R;
import com.alsavan.fanspick.data.DataModel;
import com.alsavan.fanspick.data.Values;
import com.alsavan.fanspick.objects.Players;
import com.alsavan.fanspick.receivers.AlarmReceiver;
import com.alsavan.fanspick.ui.MatchInfoActivity;
import com.alsavan.fanspick.ui.PlayerActivity;
import com.alsavan.fanspick.ui.SponsorActivity;
import com.alsavan.fanspick.ui.MenuActivity;
import com.alsavan.fanspick.ui.fragments.picks.user.LineupUserPickFragment;
import com.alsavan.fanspick.ui.fragments.picks.user.LiveUserPickFragment;
import com.alsavan.fanspick.ui.fragments.picks.user.PostUserPickFragment;
import com.alsavan.fanspick.ui.fragments.picks.user.PreUserPickFragment;
import com.alsavan.library.ui.MenuUI.ArcMenuUI.RayMenu;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

public class PicksTest extends AppTest {

    /** The page of the picks pager, as the user swipes to it. */
    private static <T extends Fragment> T page(MenuActivity menu, int position) throws Exception {
        // The looper is not idled after setCurrentItem, so the page found by its
        // FragmentPagerAdapter tag may still be null; callers wait on the result when needed.
        ViewPager pager = (ViewPager) menu.findViewById(R.id.pager);
        pager.setCurrentItem(position);
        PickTabsFragment tabs = (PickTabsFragment) menu.getSupportFragmentManager().findFragmentById(R.id.container);
        @SuppressWarnings("unchecked")
        T page = (T) tabs.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
        return page;
    }

    /** Taps the slot, then the first bench player who fits it. */
    private static void fill(final PitchFragment pitch, final Players slot) throws Exception {
        // Waits until the fragment records this slot as the one being filled, then clicks the
        // first bench view whose position type equals the slot's pitch type. Child i of
        // mTeamScrollLayout is treated as bench entry i. If no bench player fits, nothing is
        // clicked and the method returns without failing.
        tapSlot(slot);
        waitFor(() -> pitch.mPlayerSubbing == slot);
        for (int i = 0; i < pitch.mLiveTeam.getSubsList().size(); i++) {
            if (pitch.mLiveTeam.getSubsList().get(i).getPositionType().equals(slot.getPitchType())) {
                // The change counter is read before the click, so the wait ends only when this
                // click was applied and the slot was released.
                final int changes = pitch.mChangesMade;
                pitch.mTeamScrollLayout.getChildAt(i).performClick();
                waitFor(() -> pitch.mChangesMade == changes + 1 && pitch.mPlayerSubbing == null);
                return;
            }
        }
    }

    /** A tap on the slot's shirt: the goalkeeper's shirt takes it, elsewhere the whole slot. */
    private static void tapSlot(Players slot) {
        // performClick returns false when the shirt has no click listener; that result chooses the
        // fallback of clicking the whole slot view.
        if (!slot.getPlayerView().findViewById(R.id.player_shirt).performClick()) {
            slot.getPlayerView().performClick();
        }
    }

    private static void done(PitchFragment pitch) throws Exception {
        // Calls the action mode's callback directly with a fake item, standing in for a tap on the
        // done icon.
        pitch.modeCallBack.onActionItemClicked(pitch.mActionMode, new RoboMenuItem(R.id.item_done));
    }

    @Test
    public void preMatchPickIsFilledSlotBySlotAndSaved() throws Exception {
        MenuActivity menu = signIn(120, false);
        final PreUserPickFragment pick = page(menu, 0);
        waitFor(() -> pick.mLiveTeam != null && pick.mPitchLayout.getTeam().size() == 11);
        // The team of a new account starts empty, so every slot is blank before the first fill.
        assertTrue(pick.mLiveTeam.isTeamEmpty());

        fill(pick, pick.mPitchLayout.getGoalKeeper());
        assertEquals("Goalkeeper", pick.mPitchLayout.getGoalKeeper().getPositionType());
        done(pick);
        // Done with only the goalkeeper filled must be refused with this snackbar, leaving the
        // pick unsaved.
        waitFor(() -> snackbar().equals("Please fill every position on the pitch"));

        // A blank slot has an empty last name. The goalkeeper is already filled, so only the ten
        // others are filled here.
        for (Players slot : pick.mPitchLayout.getTeam()) {
            if (slot.getLastName().equals("")) {
                fill(pick, slot);
            }
        }
        done(pick);
        waitFor(() -> snackbar().startsWith("Saved: "));
        assertEquals("Saved: 100% of fans agree with you", snackbar());
        assertNull(pick.mActionMode);
        // The server copy of the game must hold all 11 slots of the pre-match pick under
        // predicted_user_pick.
        JSONObject game = call("GET", "users/1/leagues/1/teams/t1/game", null,
                DataModel.getInstance().getUserData().getUserToken());
        assertEquals(11, game.getJSONObject("predicted_user_pick").getJSONArray("team").length());
    }

    /**
     * Taps a filled slot and then the entry of its player menu: live 0 sub, 1 info, 2 hair dryer,
     * 3 man of the match, 4 star; before the match 0 swap, 1 info.
     */
    private static void menuItem(final PitchFragment pitch, Players slot, int item) throws Exception {
        // A user taps once the last menu has closed.
        waitFor(() -> !pitch.mPlayerPotentialChanges);
        // The menu in place before the tap is kept so the wait ignores it and clicks only a child
        // of the menu built for this tap, once that child is visible.
        final Object before = field(pitch, "mSelectorMenu");
        tapSlot(slot);
        // Each tap makes its own menu, which opens on a timer.
        waitFor(() -> field(pitch, "mSelectorMenu") != before
                && ((RayMenu) field(pitch, "mSelectorMenu")).getChildAt(item).getVisibility() == View.VISIBLE);
        ((RayMenu) field(pitch, "mSelectorMenu")).getChildAt(item).performClick();
    }

    private static JSONObject livePick() throws Exception {
        // Re-fetched on each call, so waits that poll it see the server's latest live pick for
        // user 1, league 1, team t1.
        return call("GET", "users/1/leagues/1/teams/t1/game", null,
                DataModel.getInstance().getUserData().getUserToken()).getJSONObject("live_user_pick");
    }

    @Test
    public void livePickVotesAndSubstitutesByTheRules() throws Exception {
        MenuActivity menu = signIn(-30, true);
        final LiveUserPickFragment live = page(menu, 0);
        waitFor(() -> live.mLiveTeam != null && live.mPitchLayout.getTeam().size() == 11);
        final Players forward = live.mPitchLayout.getForward().get(0);

        menuItem(live, forward, 4);
        // The star vote must record the tapped forward's id. Man of the match then goes to the
        // goalkeeper, whose id is p101.
        waitFor(() -> forward.getPlayerId().equals(livePick().optString("star")));
        menuItem(live, live.mPitchLayout.getGoalKeeper(), 3);
        waitFor(() -> "p101".equals(livePick().optString("motm")));

        // A goalkeeper only for a goalkeeper.
        menuItem(live, live.mPitchLayout.getGoalKeeper(), 0);
        waitFor(() -> live.mPlayerSubbing != null);
        // A real forward from the bench is used, so the refusal tested is that of an outfield
        // player for the goalkeeper slot.
        int outfield = benchIndex(live, "Forward");
        live.mTeamScrollLayout.getChildAt(outfield).performClick();
        assertTrue(dialogText().contains("Substitution not allowed"));
        press(DialogAction.NEUTRAL);
        // Back ends the substitution begun; the next starts anew.
        waitFor(() -> live.mActionMode != null);
        // Finishing the action mode stands in for back: mPlayerSubbing must be cleared before the
        // goalkeeper's menu is opened again.
        live.mActionMode.finish();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(null, live.mPlayerSubbing);
        menuItem(live, live.mPitchLayout.getGoalKeeper(), 0);
        waitFor(() -> live.mPlayerSubbing != null);

        int goalkeeper = benchIndex(live, "Goalkeeper");
        live.mTeamScrollLayout.getChildAt(goalkeeper).performClick();
        // The negative button is the one that makes the substitution here. Afterwards the snackbar
        // reports 2 left, the server's first sub has p101 out, and the team counts one sub made.
        press(DialogAction.NEGATIVE);
        waitFor(() -> snackbar().equals("Substitution made: 2 left"));
        assertEquals("p101", livePick().getJSONArray("subs").getJSONObject(0).getString("out"));
        assertEquals(1, live.mLiveTeam.getSubsMade());
    }

    private static int benchIndex(PitchFragment pitch, String position) {
        // Returns the index of the first bench player of the given position type, which is also
        // the index of its bench view. When none exists, the test fails with an AssertionError.
        for (int i = 0; i < pitch.mLiveTeam.getSubsList().size(); i++) {
            if (pitch.mLiveTeam.getSubsList().get(i).getPositionType().equals(position)) {
                return i;
            }
        }
        throw new AssertionError("no " + position + " on the bench");
    }

    @Test
    public void fansAndManagersPicksFollowTheMatch() throws Exception {
        MenuActivity menu = signIn(-80, true);
        final Fragment fans = page(menu, 2);
        // The fans' page must show the agreement line with 100% once its data loads.
        waitFor(() -> texts(fans.getView()).contains("of fans agree with the fans' pick"));
        assertTrue(texts(fans.getView()).contains("100%"));
        // The minute's refresh has begun; hidden, the page may refresh again when shown.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        final Fragment managers = page(menu, 3);
        assertFalse(((FansPickFragment) fans).mTimerRunning);
        // 65 minutes played: a goal each, and the manager's sub at 65 marked on the pitch.
        waitFor(() -> texts(managers.getView()).contains("1 : 1") && texts(managers.getView()).contains("65"));
        assertTrue(texts(managers.getView()).contains("Northbridge United"));
    }

    @Test
    public void lineupAndPostMatchShowTheManagersTeamAndTheFinalScore() throws Exception {
        MenuActivity lineup = signIn(30, true);
        final ManagersPickFragment managers = page(lineup, 2);
        waitFor(() -> managers.mPitchLayout.getTeam().size() == 11 && texts(managers.getView()).contains("Kick-off"));
        assertEquals("Ashby", ((android.widget.TextView) managers.mPitchLayout.getGoalKeeper().getPlayerView()
                .findViewById(R.id.player_name)).getText().toString());

        // Kick-off is moved 200 minutes back and the DataModel singleton cleared, so the new menu
        // loads the game again and finds the match over.
        gameApi.setKickOff(System.currentTimeMillis() - 200 * 60000);
        DataModel.mInstance = null;
        final MenuActivity after = open(MenuActivity.class, null);
        waitFor(() -> DataModel.getInstance().getGameData() != null);
        final ManagersPickFragment post = page(after, 2);
        waitFor(() -> texts(post.getView()).contains("2 : 1") && texts(post.getView()).contains("Full time"));
    }

    @Test
    public void screensOpenedFromThePicks() throws Exception {
        // A kick-off at five past the hour: the deadline an hour before keeps its minute's zero.
        long hour = 3600000L;
        // Whole hours since the epoch plus 3, times an hour, plus 5 minutes. For example, at 10:40
        // UTC this gives 13:05, and the deadline one hour earlier is 12:05, shown as H:mm.
        long kickOff = (System.currentTimeMillis() / hour + 3) * hour + 5 * 60000;
        MenuActivity menu = signIn(120, true);
        gameApi.setKickOff(kickOff);
        DataModel.getInstance().getApiCalls().gameData(null);
        // Only the ":mm:ss" end of the kick-off string is compared, so the wait does not depend on
        // the hour.
        waitFor(() -> DataModel.getInstance().getGameData().getFixture().getKickOff()
                .endsWith(new java.text.SimpleDateFormat(":mm:ss").format(new java.util.Date(kickOff))));
        final PreUserPickFragment pick = page(menu, 0);
        waitFor(() -> pick.mLiveTeam != null && pick.mLiveTeam.getSubsList() != null);

        android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) menu.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.menu_info, 0);
        MatchInfoActivity info = open(MatchInfoActivity.class, nextStarted(menu));
        String infoTexts = texts(info.getWindow().getDecorView());
        assertTrue(infoTexts.contains("Northbridge Park"));
        // The deadline shown must be kick-off minus one hour, formatted as H:mm; the assertion
        // message prints the whole screen text if it fails.
        assertTrue(infoTexts, infoTexts.contains("Changes allowed until "
                + new java.text.SimpleDateFormat("H:mm").format(new java.util.Date(kickOff - hour))));

        toolbar.getMenu().performIdentifierAction(R.id.menu_share, 0);
        // The share action wraps its intent in EXTRA_INTENT. The inner text must equal the share
        // URL for the predicted pick's id, and fetching that URL must return a page mentioning
        // 4-4-2.
        Intent share = nextStarted(menu).getParcelableExtra(Intent.EXTRA_INTENT);
        String url = share.getStringExtra(Intent.EXTRA_TEXT);
        assertEquals(Values.getShareURL(false, DataModel.getInstance().getGameData().getPredictedUserPick().getPickId()), url);
        assertTrue(new String(new java.net.URL(url).openStream().readAllBytes()).contains("4-4-2"));

        // Tapping bench view 0 must start the player screen for the first bench player, whose web
        // view loads a page about that player.
        pick.mTeamScrollLayout.getChildAt(0).performClick();
        Intent player = nextStarted(menu);
        assertEquals(pick.mLiveTeam.getSubsList().get(0).getPlayerId(), player.getStringExtra(Values.PLAYERID));
        PlayerActivity profile = open(PlayerActivity.class, player);
        String page = shadowOf((WebView) profile.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(new String(new java.net.URL(page).openStream().readAllBytes()).contains("Hale"));

        SponsorActivity sponsor = open(SponsorActivity.class, null);
        // Tapping the banner must add a web view as the last child of the layout, loading the
        // sponsor's banner URL.
        sponsor.findViewById(R.id.sponsor_image).performClick();
        android.widget.LinearLayout layout = (android.widget.LinearLayout) sponsor.findViewById(R.id.layout);
        assertEquals(DataModel.getInstance().getSponsor().getBannerUrl(),
                shadowOf((WebView) layout.getChildAt(layout.getChildCount() - 1)).getLastLoadedUrl());
    }

    /** The menu that the app's own recreate opened in place of this one. */
    private static MenuActivity recreated(final MenuActivity old) throws Exception {
        // The app's recreate starts a new menu, so the wait polls DataModel's current activity
        // until it is no longer the old instance.
        waitFor(() -> DataModel.getInstance().getCurrentActivity() != old);
        return (MenuActivity) DataModel.getInstance().getCurrentActivity();
    }

    @Test
    public void theAlarmReloadsTheGameAndTheMenuFollowsTheNewState() throws Exception {
        final MenuActivity menu = signIn(120, true);
        // Kick-off 30 minutes ahead plus an alarm broadcast must recreate the menu with the lineup
        // pick on page 0. Ten minutes after kick-off, a second broadcast must switch it to the
        // live pick.
        gameApi.setKickOff(System.currentTimeMillis() + 30 * 60000);
        new AlarmReceiver().onReceive(menu, new Intent(menu, AlarmReceiver.class));
        final MenuActivity lineup = recreated(menu);
        assertEquals("Picks", lineup.getTitle().toString());
        waitFor(() -> page(lineup, 0) instanceof LineupUserPickFragment);

        gameApi.setKickOff(System.currentTimeMillis() - 10 * 60000);
        new AlarmReceiver().onReceive(lineup, new Intent(lineup, AlarmReceiver.class));
        final MenuActivity live = recreated(lineup);
        waitFor(() -> page(live, 0) instanceof LiveUserPickFragment);
        assertEquals("Live pick", ((ViewPager) live.findViewById(R.id.pager)).getAdapter().getPageTitle(0));

        // The live manager's page polls the score each minute; at full time the game is reloaded.
        final LiveManagersPickFragment managers = page(live, 3);
        waitFor(() -> texts(managers.getView()).contains("0 : 0"));
        gameApi.setKickOff(System.currentTimeMillis() - 200 * 60000);
        // Running 61 seconds of looper time passes one poll of the minute. With kick-off 200
        // minutes back, that poll must find full time and recreate the menu in the post-match
        // state.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(61, java.util.concurrent.TimeUnit.SECONDS);
        final MenuActivity post = recreated(live);
        waitFor(() -> page(post, 0) instanceof PostUserPickFragment);
        final Fragment after = page(post, 2);
        waitFor(() -> texts(after.getView()).contains("2 : 1") && texts(after.getView()).contains("Full time"));
    }

    @Test
    public void theFormationStripRetypesTheSlots() throws Exception {
        MenuActivity menu = signIn(120, true);
        final PreUserPickFragment pick = page(menu, 0);
        // Slot by slot, GDDDDMMMMFF is one goalkeeper, four defenders, four midfielders and two
        // forwards. After choosing 433, slot 9 turns forward, giving GDDDDMMMFFF.
        waitFor(() -> pitchTypes(pick).equals("GDDDDMMMMFF"));
        pick.mPitchView.findViewById(R.id.formation_selection_button).performClick();
        android.widget.LinearLayout strip = (android.widget.LinearLayout) pick.mPitchView.findViewById(R.id.scroll_layout);
        waitFor(() -> strip.findViewWithTag("form_433") != null);
        strip.findViewWithTag("form_433").performClick();
        // Slot 9 is a forward's now; its midfielder may stay there.
        waitFor(() -> pitchTypes(pick).equals("GDDDDMMMFFF"));
        assertEquals("433", pick.mLiveTeam.getFormation());
        // Team list index 8 keeps p112, so the new formation retypes the slot without moving its
        // player.
        assertEquals("p112", pick.mLiveTeam.getTeamList().get(8).getPlayerId());
    }

    /** The pitch type of each slot, 1 to 11, by its first letter. */
    private static String pitchTypes(PitchFragment pitch) {
        // Slots 1 to 11 are visited in order, and the team list is scanned for each, so the string
        // follows pitch positions whatever the list order. An empty slot adds nothing, and a slot
        // held twice adds two letters.
        StringBuilder types = new StringBuilder();
        for (int slot = 1; slot <= 11; slot++) {
            for (Players p : pitch.mLiveTeam.getTeamList()) {
                if (p.getPitchPosition() == slot) {
                    types.append(p.getPitchType().charAt(0));
                }
            }
        }
        return types.toString();
    }

    @Test
    public void postMatchShowsThePredictedAndLivePicksAndTheManOfTheMatch() throws Exception {
        JSONObject user = account("fan@club.com", "secret1", "1", "t1");
        // The predicted pick is stored first. Kick-off is then moved 30 minutes back, and p109 is
        // voted man of the match with the user's token.
        predictedPick(user, "p101", "p103", "p104", "p105", "p106", "p109", "p110", "p111", "p112", "p115", "p116");
        gameApi.setKickOff(System.currentTimeMillis() - 30 * 60000);
        call("POST", "fixtures/f1/teams/t1/motm/p109", null, user.getString("userToken"));
        MenuActivity menu = signIn(-200, false);
        final PostUserPickFragment post = page(menu, 0);
        waitFor(() -> texts(post.getView()).contains("Your pick made before kick-off on"));
        // The live button must switch the pitch to the live pick, drawn as a full team of 11.
        post.mPitchView.findViewById(R.id.live_selection_button).performClick();
        waitFor(() -> texts(post.getView()).contains("Harry") && post.mPitchLayout.getTeam().size() == 11);
        // Back on this page after another, the live pick shown is the one shared.
        page(menu, 1);
        page(menu, 0);
        // getLivePitch still true after moving away and back shows the live view survived the page
        // change.
        assertTrue(DataModel.getInstance().getLivePitch());
    }

    @Test
    public void aPartlyFilledPickGetsItsEmptySlotsTypedAndTheGoalkeeperPlaceholderInSlotOne() throws Exception {
        JSONObject user = account("fan@club.com", "secret1", "1", "t1");
        org.json.JSONArray team = new org.json.JSONArray();
        String[] ten = {"p103", "p104", "p105", "p106", "p109", "p110", "p111", "p112", "p115", "p116"};
        for (int i = 0; i < ten.length; i++) {
            // Ten players fill slots 2 to 11 (i + 2), leaving slot 1 empty. All eleven slots must
            // still be typed for 4-4-2, with the gk_grey_plus shirt in slot 1.
            team.put(new JSONObject().put("pitch_position", i + 2).put("player_id", ten[i]));
        }
        gameApi.setKickOff(System.currentTimeMillis() + 120 * 60000);
        call("POST", "users/1/leagues/1/fixtures/f1/teams/t1/pick", new JSONObject().put("formation", "4-4-2")
                .put("team", team), user.getString("userToken"));
        MenuActivity menu = signIn(120, false);
        final PreUserPickFragment pick = page(menu, 0);
        waitFor(() -> pick.mLiveTeam != null && pick.mLiveTeam.getTeamList().size() == 11);
        assertEquals("GDDDDMMMMFF", pitchTypes(pick));
        for (Players p : pick.mLiveTeam.getTeamList()) {
            if (p.getPitchPosition() == 1) {
                assertEquals("gk_grey_plus", p.getShirt());
            }
        }
    }

    @Test
    public void liveMovesAndFormationChangesAreSentWhenDone() throws Exception {
        MenuActivity menu = signIn(-30, true);
        final LiveUserPickFragment live = page(menu, 0);
        waitFor(() -> live.mLiveTeam != null && live.mPitchLayout.getTeam().size() == 11);
        // Defenders 0 and 3 are swapped: the swap item arms the first, tapping the second moves it
        // into the first's slot, and done sends the team.
        final Players left = live.mPitchLayout.getDefenders().get(0);
        final Players right = live.mPitchLayout.getDefenders().get(3);
        final int leftSlot = left.getPitchPosition();
        menuItem(live, left, 0);
        waitFor(() -> live.mPlayerSubbing == left && live.mActionMode != null);
        tapSlot(right);
        waitFor(() -> right.getPitchPosition() == leftSlot);
        live.mActionMode.getMenu().performIdentifierAction(R.id.item_done, 0);
        waitFor(() -> snackbar().startsWith("Saved: "));
        // Index leftSlot - 1 reads the server's team array as ordered by pitch position 1 to 11.
        JSONObject moved = livePick().getJSONArray("team").getJSONObject(leftSlot - 1);
        assertEquals(right.getPlayerId(), moved.getString("player_id"));
        // A later move taken back with back brings the saved team, this move in it.
        final Players other = live.mPitchLayout.getDefenders().get(1);
        menuItem(live, other, 0);
        waitFor(() -> live.mPlayerSubbing == other && live.mActionMode != null);
        tapSlot(live.mPitchLayout.getDefenders().get(2));
        waitFor(() -> live.mPlayerSubbing == null);
        // Finishing the mode takes back the unsaved second move, while the saved first swap must
        // remain, with the moved defender still in leftSlot.
        live.mActionMode.finish();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        for (Players p : live.mLiveTeam.getTeamList()) {
            if (p.getPlayerId().equals(right.getPlayerId())) {
                assertEquals(leftSlot, p.getPitchPosition());
            }
        }

        live.mPitchView.findViewById(R.id.formation_selection_button).performClick();
        android.widget.LinearLayout strip = (android.widget.LinearLayout) live.mPitchView.findViewById(R.id.scroll_layout);
        waitFor(() -> strip.findViewWithTag("form_433") != null);
        // A formation change in the live pick goes out only on done. The server must then hold
        // "4-3-3", and the snackbar confirms it.
        strip.findViewWithTag("form_433").performClick();
        waitFor(() -> live.mActionMode != null);
        live.mActionMode.getMenu().performIdentifierAction(R.id.item_done, 0);
        waitFor(() -> "4-3-3".equals(livePick().getString("formation")));
        waitFor(() -> snackbar().equals("Formation changed"));
    }

    @Test
    public void aFilledSlotsMenuSwapsOrShowsThePlayerAndCancelBringsThePickBack() throws Exception {
        MenuActivity menu = signIn(120, true);
        final PreUserPickFragment pick = page(menu, 0);
        waitFor(() -> pitchTypes(pick).equals("GDDDDMMMMFF"));
        final Players keeper = pick.mPitchLayout.getGoalKeeper();

        // Menu item 1 is info, which must start the player screen for the keeper, p101.
        menuItem(pick, keeper, 1);
        Intent player = nextStarted(menu);
        assertEquals("p101", player.getStringExtra(Values.PLAYERID));

        menuItem(pick, pick.mPitchLayout.getGoalKeeper(), 0);
        waitFor(() -> pick.mPlayerSubbing != null);
        // Swapping the keeper for the bench goalkeeper must show p102 in goal. Finishing the
        // action mode instead of pressing done must revert to p101 and show the Changes reverted
        // snackbar.
        pick.mTeamScrollLayout.getChildAt(benchIndex(pick, "Goalkeeper")).performClick();
        waitFor(() -> pick.mActionMode != null);
        assertEquals("p102", pick.mPitchLayout.getGoalKeeper().getPlayerId());
        pick.mActionMode.finish();
        waitFor(() -> snackbar().equals("Changes reverted"));
        waitFor(() -> pick.mPitchLayout.getGoalKeeper().getPlayerId().equals("p101"));
    }
}
