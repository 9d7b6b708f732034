/*
 * Hosts the chat pages in a ViewPager linked to a PagerSlidingTabStrip and adds a search field to
 * the options menu. The tab titles come from a string array, and the last title is dropped when
 * JabberManager has no friend requests. Submitting a query calls the API's person search,
 * throttled to one accepted submit per second, behind a progress dialog. On success, the results
 * are stored in JabberManager, the results screen is opened and the host activity is finished. A
 * no-internet error shows a dialog if the fragment is still attached.
 */
package com.alsavan.fanspick.ui.fragments.chat;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alsavan.fanspick.R;
import com.alsavan.fanspick.data.DataModel;
import com.alsavan.fanspick.data.messaging.JabberManager;
import com.alsavan.fanspick.objects.Person;
import com.alsavan.fanspick.observers.chat.SearchObserver;
import com.alsavan.fanspick.ui.SearchResultsActivity;
import com.alsavan.fanspick.ui.adapters.chat.ChatTabsAdapter;
import com.alsavan.library.data.ExceptionCodes;
import com.alsavan.library.tools.Log;
import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@SuppressWarnings("deprecation")
public class ChatTabsFragment extends Fragment {

    public static final String TAG = ChatTabsFragment.class.getSimpleName();

    /**
     * Time in epoch milliseconds of the last accepted search. It starts at 0, so the first submit
     * always passes the one-second check.
     */
    private long lastSearchTime;
    private static Context mContext;
    private MaterialDialog mLoadingDialog;

    /**
     * Return new instance of {@link com.alsavan.fanspick.ui.fragments.chat.ChatTabsFragment}.
     */
    public static ChatTabsFragment newInstance(Context context) {
        ChatTabsFragment f = new ChatTabsFragment();
        mContext = context;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance across configuration changes keeps lastSearchTime and
        // mLoadingDialog as they were.
        setRetainInstance(true);
        // Without this, onCreateOptionsMenu would not be called and the search field would never
        // be set up.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tabs, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.chat_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getActivity().getBaseContext().getSystemService(Context.SEARCH_SERVICE);
        // The search field is the action view of the add_friend menu item, so that item must have
        // a SearchView action view.
        final SearchView mSearchView = (SearchView) menu.findItem(R.id.add_friend).getActionView();
        // Binds the field to the searchable configuration declared for the host activity's
        // component.
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        mSearchView.setIconified(true);

        // search event listener
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The builder is made on every submit, but it is shown only when the throttle
                // check below passes.
                MaterialDialog.Builder mBuilder = new MaterialDialog.Builder(getActivity())
                        .title(R.string.search_dialog)
                        .content(R.string.plesae_wait)
                        .cancelable(false)
                        .progress(true, 0)
                        .progressIndeterminateStyle(false);
                // add 1 sec protection from double clicking search
                long actualSearchTime = Calendar.getInstance().getTimeInMillis();
                // Only submits more than 1000 ms after the last accepted one run a search; e.g.
                // accepted at 5000, a submit at 5800 is dropped and one at 6001 runs. Only a
                // search that runs opens the progress dialog, which its callback dismisses.
                if (actualSearchTime > lastSearchTime + 1000) {
                    mLoadingDialog = mBuilder.show();
                    lastSearchTime = actualSearchTime;
                    Log.d(TAG, "onQuerySubmitted");
                    SearchObserver observer = new SearchObserver() {
                        @Override
                        public void onSuccess(List<Person> searchList) {
                            // The results are stored before the attachment check, so they are kept
                            // even if the screen has gone.
                            JabberManager.getInstance().setSearchRequests(searchList);
                            // The user may have left the screen meanwhile.
                            if (getActivity() == null) {
                                return;
                            }
                            Intent i = new Intent(getActivity(), SearchResultsActivity.class);
                            startActivity(i);
                            // The dialog is closed after the results screen is started, then the
                            // host activity is finished.
                            mLoadingDialog.dismiss();
                            getActivity().finish();
                        }

                        @Override
                        public void onError(int errorCode, String errorString) {
                            mLoadingDialog.dismiss();
                            // Only error code 1 shows the no-internet dialog, on a screen still
                            // there; other errors just close the progress dialog.
                            if (errorCode == ExceptionCodes.NO_INTERNET_CODE && getActivity() != null) {
                                noInternetDialog(getActivity());
                            }
                        }
                    };
                    // The query text is sent as typed, and the observer handles both outcomes.
                    DataModel.getInstance().getApiCalls().searchPersons(query, observer);
                }
                // Returning false lets the SearchView also carry out its default submit handling,
                // and this is true of throttled submits as well.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone triggers nothing; only a submit searches.
                return false;
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //  set up pager
        String[] tabsArray = getResources().getStringArray(R.array.chat_tabs);
        int size;
        // When there are no pending friend requests, the last title is removed. For example, an
        // array of 3 titles gives size 3, index 2 is removed, and a 2-element array goes to the
        // adapter, so the pager has one page fewer.
        if (JabberManager.getInstance().getFriendRequest().size() == 0) {
            size = tabsArray.length;
            List<String> chatTabsList = new ArrayList<>(Arrays.asList(tabsArray));
            chatTabsList.remove(size - 1);
            tabsArray = chatTabsList.toArray(new String[size - 1]);
        }
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        // The bold typeface is loaded from the asset path named by the font_bold string resource
        // and applied to the tab titles.
        Typeface font = Typeface.createFromAsset(getActivity().getBaseContext().getAssets(), getString(R.string.font_bold));
        tabs.setTypeface(font, 0);
        ViewPager pager = (ViewPager)view.findViewById(R.id.pager);
        // The child fragment manager keeps the tab pages nested under this fragment, so their
        // lifecycle follows it.
        ChatTabsAdapter adapter = new ChatTabsAdapter(getChildFragmentManager(), tabsArray, getActivity().getBaseContext());
        pager.setAdapter(adapter);
        // The strip is linked only after the pager has its adapter, so it can read the page
        // titles.
        tabs.setViewPager(pager);
    }

    /**
     * @param activity activity which call method.
     */
    public void noInternetDialog(Activity activity){
        // Builds a dialog with a title, a message and one neutral "ok" button.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        builder.title(R.string.no_internet_title);
        builder.content(R.string.no_internet_message);
        builder.neutralText("ok");
        builder.show();
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onNeutral(MaterialDialog dialog) {
                dialog.dismiss();
            }
        });
    }
}
