/*
 * Home screen with a navigation drawer. onCreate ignores the saved state, builds the drawer from
 * the menu_entries array, and shows the section named by the MENU_TAB extra. showSection writes
 * the chosen section back into the intent, so a recreate, which rebuilds from that same intent,
 * reopens the same section. Drawer entries 0 and 1 swap the section in place, entries 2 to 7 open
 * a screen on top, and entry 8 signs out. The static adapter lets entry counters be changed from
 * outside the activity.
 */
package com.alsavan.fanspick.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alsavan.fanspick.R;
import com.alsavan.fanspick.data.DataModel;
import com.alsavan.fanspick.data.Values;
import com.alsavan.fanspick.data.messaging.JabberManager;
import com.alsavan.fanspick.ui.fragments.chat.ChatTabsFragment;
import com.alsavan.fanspick.ui.fragments.picks.PickTabsFragment;

/**
 * The home screen after login: the picks and chat sections, and a drawer with both and the
 * screens nothing else opens.
 */
public class MenuActivity extends BaseActivity {

    /**
     * Replaced on every onCreate, so it always refers to the drawer of the most recently created
     * menu.
     */
    public static NavigationAdapter mNavigationAdapter;

    private DrawerLayout mDrawer;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The sections are built anew on each create (a recreate follows a new game state), not
        // restored from the saved fragments of the old one.
        super.onCreate(null);
        // Because super got null state, no old fragments come back, and the container stays empty
        // until showSection fills it below.
        setContentView(R.layout.menu_ui);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawer, mToolbar,
                R.string.menu_open, R.string.menu_close);
        mDrawer.addDrawerListener(toggle);
        // syncState is called after the listener is added, so the toolbar icon matches whether the
        // drawer is open or closed.
        toggle.syncState();

        mNavigationAdapter = new NavigationAdapter(this, getResources().getStringArray(R.array.menu_entries));
        // Entry 1, the chat section, starts with DataModel's notification count; the adapter hides
        // it while it is 0.
        mNavigationAdapter.setNewCounterValue(1, DataModel.getInstance().getNotifications());
        ListView navigation = (ListView) findViewById(R.id.navigation_list);
        navigation.setAdapter(mNavigationAdapter);
        navigation.setOnItemClickListener(navigationListener);

        // Without the extra the picks section, 0, is shown.
        showSection(getIntent().getIntExtra(Values.MENU_TAB, 0));
    }

    private void showSection(int section) {
        // Stored so that a recreate, which starts from this same intent, reopens this section.
        getIntent().putExtra(Values.MENU_TAB, section);
        // Replace keeps a single section in the container. Any value other than 1 shows picks, so
        // 5 also gives picks, and the title follows the same rule.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, section == 1
                        ? ChatTabsFragment.newInstance(this)
                        : PickTabsFragment.newInstance(mToolbar))
                .commit();
        setTitle(getResources().getStringArray(R.array.menu_entries)[section == 1 ? 1 : 0]);
    }

    private final AdapterView.OnItemClickListener navigationListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The drawer closes on every choice, even on positions beyond 8, which otherwise do
            // nothing because i stays null.
            mDrawer.closeDrawers();
            Intent i = null;
            switch (position) {
                case 0:
                case 1:
                    showSection(position);
                    break;
                case 2:
                    i = new Intent(MenuActivity.this, SettingsActivity.class);
                    break;
                case 3:
                    i = new Intent(MenuActivity.this, SupportActivity.class);
                    break;
                case 4:
                    i = new Intent(MenuActivity.this, VotesActivity.class);
                    break;
                case 5:
                    i = new Intent(MenuActivity.this, IntroActivity.class);
                    // Marks the intro as opened from the menu rather than at first launch.
                    i.putExtra(Values.INTRO_MENU, true);
                    break;
                case 6:
                    i = new Intent(MenuActivity.this, WebActivity.class);
                    i.putExtra(Values.WEBVIEW_TYPE, "webview_about");
                    i.putExtra(Values.WEBVIEW_ACTIONTITLE, getString(R.string.about));
                    break;
                case 7:
                    i = new Intent(MenuActivity.this, WebActivity.class);
                    i.putExtra(Values.WEBVIEW_TYPE, "webview_terms");
                    i.putExtra(Values.WEBVIEW_ACTIONTITLE, getString(R.string.terms));
                    break;
                case 8:
                    // The stored details go too, so login does not sign straight back in.
                    JabberManager.getInstance().logout();
                    // Storing empty details here means the login screen has nothing to sign
                    // straight back in with.
                    DataModel.getInstance().setUserDetails("", "");
                    i = new Intent(MenuActivity.this, LoginActivity.class);
                    // CLEAR_TOP removes screens stacked above an existing login screen in the
                    // task. finish closes the menu, and return skips the common start below so
                    // login is not opened twice.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                    return;
            }
            if (i != null) {
                startActivity(i);
            }
        }
    };

    /**
     * The drawer's entries, each with a counter shown when it is above 0.
     */
    public static class NavigationAdapter extends BaseAdapter {

        private final Context mContext;
        private final String[] mEntries;
        private final int[] mCounters;

        public NavigationAdapter(Context context, String[] entries) {
            mContext = context;
            mEntries = entries;
            // One counter per entry, all starting at 0. A position outside the entries throws
            // ArrayIndexOutOfBoundsException in setNewCounterValue.
            mCounters = new int[entries.length];
        }

        public void setNewCounterValue(int position, int value) {
            mCounters[position] = value;
            // The list redraws with the new counter at once, with no need to rebuild the adapter.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mEntries.length;
        }

        @Override
        public Object getItem(int position) {
            return mEntries[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused. Every field is set on every call, so a recycled row never shows an
            // old title or counter.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.navigation_row, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.navigation_title)).setText(mEntries[position]);
            TextView counter = (TextView) convertView.findViewById(R.id.navigation_counter);
            counter.setText(String.valueOf(mCounters[position]));
            // The counter is shown only above 0, so 0 or a negative value hides it.
            counter.setVisibility(mCounters[position] > 0 ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
