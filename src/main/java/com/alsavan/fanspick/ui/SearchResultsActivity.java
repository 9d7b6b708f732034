/*
 * Lists the chat search results that JabberManager currently holds, through a SearchAdapter. Both
 * the system back key and the action bar home button lead to MenuActivity with MENU_TAB set to 1,
 * and this screen finishes so it does not stay on the back stack.
 */
package com.alsavan.fanspick.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import com.alsavan.fanspick.R;
import com.alsavan.fanspick.data.Values;
import com.alsavan.fanspick.data.messaging.JabberManager;
import com.alsavan.fanspick.ui.adapters.chat.SearchAdapter;
import com.alsavan.library.tools.Log;

public class SearchResultsActivity extends BaseActivity {

    private final String TAG = this.getClass().getSimpleName();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_results_ui);

        //Setup action bar
        setupActionBar(getString(R.string.search_results));

        // Sets up listview
        ListView mSearchList = (ListView) findViewById(R.id.chat_results_list);
        // The adapter is built once, from the search request JabberManager holds when this screen
        // is created.
        SearchAdapter adapter = new SearchAdapter(JabberManager.getInstance().getSearchRequest(), getBaseContext());
        mSearchList.setAdapter(adapter);

    }

    /**
     * Overriding  onBackPressed() to get correct back transitions.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.d(TAG, "onBackPressed");

        // super.onBackPressed() has already asked this activity to finish, yet MenuActivity is
        // still started explicitly with tab 1 rather than relying on whatever screen lies below.
        Intent intent = new Intent(this, MenuActivity.class);
        intent.putExtra(Values.MENU_TAB, 1);
        startActivity(intent);
        finish();
    }


    /**
     * Helper method to handle action bar back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The home button repeats the back-key navigation but does not call
            // super.onBackPressed(); returning true marks the item as handled.
            case android.R.id.home:
                Intent intent = new Intent(this, MenuActivity.class);
                intent.putExtra(Values.MENU_TAB, 1);
                startActivity(intent);
                finish();
                result = true;
                break;
            default:
                // Any other menu item is left to BaseActivity's handling.
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
