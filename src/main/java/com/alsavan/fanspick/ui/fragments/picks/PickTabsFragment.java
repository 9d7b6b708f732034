/*
 * Shows a tab strip over a ViewPager whose tab titles, like the options menu, depend on the game
 * state string held by the DataModel singleton, and handles clicks on the activity toolbar's menu.
 * The toolbar reference is static: newInstance stores one, onActivityCreated replaces it with the
 * activity's R.id.toolbar view and attaches the click listener, and onDetach clears it. Menu
 * clicks open the events screen or the match info screen, or build a share link from the live or
 * predicted user pick, chosen by DataModel's live pitch flag.
 */
package com.alsavan.fanspick.ui.fragments.picks;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.alsavan.fanspick.R;
import com.alsavan.fanspick.data.DataModel;
import com.alsavan.fanspick.data.Values;
import com.alsavan.fanspick.ui.EventsActivity;
import com.alsavan.fanspick.ui.MatchInfoActivity;
import com.alsavan.fanspick.ui.adapters.picks.PickTabsAdapter;
import com.alsavan.library.tools.Log;
import com.astuetz.PagerSlidingTabStrip;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.enums.SnackbarType;

public class PickTabsFragment extends Fragment {

	/**
	 * Static, so it is shared by every instance and outlives any one of them; it is only worth
	 * reading between onActivityCreated and onDetach.
	 */
	private static Toolbar mToolbar;
	
	public static final String TAG = PickTabsFragment.class.getSimpleName();
	
	/**
	 * The toolbar argument is kept only until onActivityCreated overwrites it with the lookup
	 * result.
	 */
	public static PickTabsFragment newInstance(Toolbar toolbar) {
		mToolbar = toolbar;
		PickTabsFragment fragment = new PickTabsFragment(); 
	    return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  
	  // The fragment object survives activity recreation, so the onDetach and onActivityCreated
	  // pair runs again and rebinds the toolbar listener to the new activity.
	  setRetainInstance(true);

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without this request onCreateOptionsMenu is never called for this fragment.
		setHasOptionsMenu(true);

		return inflater.inflate(R.layout.fragment_tabs, container, false); //the attached to 'root' boolean is false so it doesnt get added twice
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Only the exact state "live" gets live_menu; every other state, including "post_match",
		// gets pre_menu.
		if(DataModel.getInstance().getGameData().getGameState().equals("live")) {
			inflater.inflate(R.menu.live_menu, menu);
			super.onCreateOptionsMenu(menu, inflater);
		} else {
			inflater.inflate(R.menu.pre_menu, menu);
			super.onCreateOptionsMenu(menu, inflater);
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// The toolbar belongs to the activity that is going; onActivityCreated finds the next one's.
		mToolbar = null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	        super.onActivityCreated(savedInstanceState);
	        
	    // findViewById returns null when the activity layout has no toolbar, and then no click
	    // listener is attached.
	    mToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
			if(mToolbar != null){
	            mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

	                @Override
	                public boolean onMenuItemClick(MenuItem item) {
	            		// The method returns true for every item, including ids that match no
	            		// case, so all clicks count as handled.
	            		switch(item.getItemId()) {
	            		case R.id.menu_live:
	            			Intent eventsIntent= new Intent(getActivity(), EventsActivity.class);
	           				eventsIntent.putExtra(Values.WEBVIEW_ACTIONTITLE,  getString(R.string.live));
	           				startActivity(eventsIntent);
	            			break;
	            		case R.id.menu_share:
	            			String shareURL;
	            			
	            			// The flag is a Boolean with three states: null means no pitch has
	            			// been chosen yet, so a snackbar asks for one; true shares the live
	            			// pick and false shares the predicted pick.
	            			if(DataModel.getInstance().getLivePitch() == null) {
				            		SnackbarManager.show(
				        			Snackbar.with(getActivity().getBaseContext())                    
				        			.type(SnackbarType.MULTI_LINE)
				    	            .duration(Snackbar.SnackbarDuration.LENGTH_LONG)
				                    .text(getActivity().getBaseContext().getResources().getText(R.string.share_pitch))
				                    .textColor(android.graphics.Color.WHITE)
				                    .textTypeface(Typeface.createFromAsset(getActivity().getBaseContext().getAssets(), getString(R.string.font)))
				                    .color(getActivity().getBaseContext().getResources().getColor(R.color.create_account_button))
				                    .swipeToDismiss(true),getActivity()); 
	            			} else {
		            			if(DataModel.getInstance().getLivePitch()) {
		            				Log.d(TAG , "live pitch share");
		            				shareURL = Values.getShareURL(true, DataModel.getInstance().getGameData().getLiveUserPick().getPickId());
		            			} else {
		            				Log.d(TAG , "predicted pitch share");
		            				shareURL = Values.getShareURL(false, DataModel.getInstance().getGameData().getPredictedUserPick().getPickId());
		            			}
			            		Log.d(TAG , "share url " + shareURL);
	            			
				            		Intent sendIntent = new Intent(Intent.ACTION_SEND);
				            		sendIntent.setType("text/plain");
				            		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Checkout my fanspick");
				            		sendIntent.putExtra(Intent.EXTRA_TEXT, shareURL);
				            		// The chooser shows the app picker on each share rather than
				            		// reusing a default target.
				            		startActivity(Intent.createChooser(sendIntent,"Select"));
	            				}
	            			break;
	            		case R.id.menu_info:
	            			Intent infoIntent = new Intent(getActivity(), MatchInfoActivity.class);
	            			startActivity(infoIntent);
	            			break;
	            		}
	                    return true;
	                }
	            });
			}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			
		    String[] picksArray;
		    
		    // For example, state "post_match" selects post_tab, and any state other than "live" or
		    // "post_match" falls through to picks_tab.
		    if(DataModel.getInstance().getGameData().getGameState().equals("live"))
		    	picksArray = this.getResources().getStringArray(R.array.live_picks_tab);
		    else if(DataModel.getInstance().getGameData().getGameState().equals("post_match"))
		    		picksArray = this.getResources().getStringArray(R.array.post_tab);
		    else
		    	picksArray = this.getResources().getStringArray(R.array.picks_tab);

		    final PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
			Typeface font = Typeface.createFromAsset(getActivity().getBaseContext().getAssets(), getString(R.string.font_bold));
			tabs.setTypeface(font, Typeface.NORMAL);
		    final ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
		    // The child fragment manager makes the pages nested fragments owned by this fragment
		    // rather than by the activity.
		    final PickTabsAdapter adapter = new PickTabsAdapter(getChildFragmentManager(), picksArray);

		    pager.setAdapter(adapter);
		    // The adapter is set before the strip is bound, because the strip reads its tabs from
		    // the pager's adapter.
		    tabs.setViewPager(pager);
	}
	

}
