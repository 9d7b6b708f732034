package com.alsavan.fanspick.ui.fragments.picks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.alsavan.fanspick.AppTest;
import com.alsavan.fanspick.R;
import com.alsavan.fanspick.data.DataModel;
import com.alsavan.fanspick.objects.Players;
import com.alsavan.fanspick.ui.MenuActivity;
import com.alsavan.fanspick.ui.fragments.picks.user.LiveUserPickFragment;
import com.alsavan.fanspick.ui.fragments.picks.user.PreUserPickFragment;
import com.alsavan.library.ui.MenuUI.ArcMenuUI.RayMenu;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

public class PicksTest extends AppTest {

    /** The page of the picks pager, as the user swipes to it. */
    private static <T extends Fragment> T page(MenuActivity menu, int position) throws Exception {
        ViewPager pager = (ViewPager) menu.findViewById(R.id.pager);
        pager.setCurrentItem(position);
        PickTabsFragment tabs = (PickTabsFragment) menu.getSupportFragmentManager().findFragmentById(R.id.container);
        @SuppressWarnings("unchecked")
        T page = (T) tabs.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
        return page;
    }

    /** Taps the slot, then the first bench player who fits it. */
    private static void fill(final PitchFragment pitch, final Players slot) throws Exception {
        tapSlot(slot);
        waitFor(() -> pitch.mPlayerSubbing == slot);
        for (int i = 0; i < pitch.mLiveTeam.getSubsList().size(); i++) {
            if (pitch.mLiveTeam.getSubsList().get(i).getPositionType().equals(slot.getPitchType())) {
                final int changes = pitch.mChangesMade;
                pitch.mTeamScrollLayout.getChildAt(i).performClick();
                waitFor(() -> pitch.mChangesMade == changes + 1 && pitch.mPlayerSubbing == null);
                return;
            }
        }
    }

    /** A tap on the slot's shirt: the goalkeeper's shirt takes it, elsewhere the whole slot. */
    private static void tapSlot(Players slot) {
        if (!slot.getPlayerView().findViewById(R.id.player_shirt).performClick()) {
            slot.getPlayerView().performClick();
        }
    }

    private static void done(PitchFragment pitch) throws Exception {
        pitch.modeCallBack.onActionItemClicked(pitch.mActionMode, new RoboMenuItem(R.id.item_done));
    }

    @Test
    public void preMatchPickIsFilledSlotBySlotAndSaved() throws Exception {
        MenuActivity menu = signIn(120, false);
        final PreUserPickFragment pick = page(menu, 0);
        waitFor(() -> pick.mLiveTeam != null && pick.mPitchLayout.getTeam().size() == 11);
        assertTrue(pick.mLiveTeam.isTeamEmpty());

        fill(pick, pick.mPitchLayout.getGoalKeeper());
        assertEquals("Goalkeeper", pick.mPitchLayout.getGoalKeeper().getPositionType());
        done(pick);
        waitFor(() -> snackbar().equals("Please fill every position on the pitch"));

        for (Players slot : pick.mPitchLayout.getTeam()) {
            if (slot.getLastName().equals("")) {
                fill(pick, slot);
            }
        }
        done(pick);
        waitFor(() -> snackbar().startsWith("Saved: "));
        assertEquals("Saved: 100% of fans agree with you", snackbar());
        assertNull(pick.mActionMode);
        JSONObject game = call("GET", "users/1/leagues/1/teams/t1/game", null,
                DataModel.getInstance().getUserData().getUserToken());
        assertEquals(11, game.getJSONObject("predicted_user_pick").getJSONArray("team").length());
    }

    /** Taps a slot and then the entry of its player menu (0 sub, 1 info, 2 hair dryer, 3 man of the match, 4 star). */
    private static void menuItem(final LiveUserPickFragment live, Players slot, int item) throws Exception {
        tapSlot(slot);
        waitFor(() -> field(live, "mSelectorMenu") != null
                && ((RayMenu) field(live, "mSelectorMenu")).getChildAt(item).getVisibility() == View.VISIBLE);
        ((RayMenu) field(live, "mSelectorMenu")).getChildAt(item).performClick();
    }

    private static JSONObject livePick() throws Exception {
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
        waitFor(() -> forward.getplayerId().equals(livePick().optString("star")));
        menuItem(live, live.mPitchLayout.getGoalKeeper(), 3);
        waitFor(() -> "p101".equals(livePick().optString("motm")));

        // A goalkeeper only for a goalkeeper.
        menuItem(live, live.mPitchLayout.getGoalKeeper(), 0);
        waitFor(() -> live.mPlayerSubbing != null);
        int outfield = benchIndex(live, "Forward");
        live.mTeamScrollLayout.getChildAt(outfield).performClick();
        assertTrue(dialogText().contains("Substitution not allowed"));
        press(DialogAction.NEUTRAL);

        int goalkeeper = benchIndex(live, "Goalkeeper");
        live.mTeamScrollLayout.getChildAt(goalkeeper).performClick();
        press(DialogAction.NEGATIVE);
        waitFor(() -> snackbar().equals("Substitution made: 2 left"));
        assertEquals("p101", livePick().getJSONArray("subs").getJSONObject(0).getString("out"));
        assertEquals(1, live.mLiveTeam.getSubsMade());
    }

    private static int benchIndex(PitchFragment pitch, String position) {
        for (int i = 0; i < pitch.mLiveTeam.getSubsList().size(); i++) {
            if (pitch.mLiveTeam.getSubsList().get(i).getPositionType().equals(position)) {
                return i;
            }
        }
        throw new AssertionError("no " + position + " on the bench");
    }
}
