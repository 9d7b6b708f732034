/*
 * Robolectric tests that drive the navigation drawer of MenuActivity by clicking its list rows,
 * then check which fragment fills the container or which activity starts next. The entry helper
 * does the click, drains the main looper so posted work runs, and returns the next started intent.
 * The tests open that intent in turn and inspect the screen it shows: the chat badge, settings,
 * the support mail, the votes page, the intro, the about and terms pages, and logging out.
 */
package com.alsavan.fanspick.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alsavan.fanspick.AppTest;
import com.alsavan.fanspick.R;
import com.alsavan.fanspick.data.DataModel;
import com.alsavan.fanspick.data.Values;
import com.alsavan.fanspick.ui.fragments.chat.ChatTabsFragment;
import com.alsavan.fanspick.ui.fragments.picks.PickTabsFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class MenuActivityTest extends AppTest {

    /**
     * Builds the row view from the adapter and passes it to performItemClick, with the position
     * used as both position and id. The result is null when the click starts no activity, as for
     * entry 1, which only swaps the fragment in the container.
     */
    private static Intent entry(MenuActivity menu, int position) {
        ListView navigation = (ListView) menu.findViewById(R.id.navigation_list);
        navigation.performItemClick(navigation.getAdapter().getView(position, null, navigation), position, position);
        // Without idling the main looper, work posted by the click would not have run yet, and no
        // started activity would be recorded.
        ShadowLooper.idleMainLooper();
        return shadowOf(menu).getNextStartedActivity();
    }

    @Test
    public void sectionsBadgeAndEntriesOpenTheirScreens() throws Exception {
        MenuActivity menu = signIn(120, false);
        assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PickTabsFragment);
        entry(menu, 1);
        assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ChatTabsFragment);
        MenuActivity chat = open(MenuActivity.class, new Intent().putExtra(Values.MENU_TAB, 1));
        assertTrue(chat.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ChatTabsFragment);

        // After this call with arguments 2 and 1 and a drained looper, the counter on the chat row
        // (row 1) must read "2".
        DataModel.getInstance().addMultipleChatNotification(2, 1);
        ShadowLooper.idleMainLooper();
        ListView navigation = (ListView) chat.findViewById(R.id.navigation_list);
        assertEquals("2", ((TextView) navigation.getAdapter().getView(1, null, navigation)
                .findViewById(R.id.navigation_counter)).getText().toString());

        assertEquals(SettingsActivity.class.getName(), entry(chat, 2).getComponent().getClassName());
        SupportActivity support = open(SupportActivity.class, entry(chat, 3));
        tap(support, R.id.support_email);
        // The started intent wraps the mail intent in EXTRA_INTENT, so the inner intent is
        // unwrapped and its first recipient compared with the address shown on screen.
        Intent mail = shadowOf(support).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(((TextView) support.findViewById(R.id.support_email)).getText().toString(),
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        VotesActivity votes = open(VotesActivity.class, entry(chat, 4));
        // The votes page URL is VOTES_URL followed by the league, fixture and team ids of the
        // signed-in account as query parameters.
        assertEquals(Values.VOTES_URL + "leagueId=1&fixtureId=f1&teamId=t1",
                shadowOf((WebView) votes.findViewById(R.id.webview)).getLastLoadedUrl());
        IntroActivity intro = open(IntroActivity.class, entry(chat, 5));
        tap(intro, R.id.app_button);
        assertEquals(MenuActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        WebActivity about = open(WebActivity.class, entry(chat, 6));
        assertEquals(Values.ABOUT_URL, shadowOf((WebView) about.findViewById(R.id.webview)).getLastLoadedUrl());
        WebActivity terms = open(WebActivity.class, entry(chat, 7));
        assertEquals(Values.TERMS_URL, shadowOf((WebView) terms.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void logOutReturnsToLoginWithoutSigningBackIn() throws Exception {
        MenuActivity menu = signIn(120, false);
        // Entry 8 logs out: it must finish the menu, clear the stored user details and start
        // LoginActivity. The login screen, once opened, must stay open instead of signing straight
        // back in.
        Intent login = entry(menu, 8);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(menu.isFinishing());
        assertFalse(DataModel.getInstance().getUserDetails());
        assertFalse(open(LoginActivity.class, login).isFinishing());
    }
}
