/*
 * Supplies the pages of a tabbed pick screen: titles and page count come from the array passed to
 * the constructor, while the fragment for each position depends on the game state read from the
 * DataModel singleton each time a page is built. The first tab is a user pick view matched to that
 * state, followed by the fans' and managers' picks. Live games add a pre-match user pick tab and a
 * live managers' view, giving four cases instead of three.
 */
package com.alsavan.fanspick.ui.adapters.picks;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.Toolbar;

import com.alsavan.fanspick.data.DataModel;
import com.alsavan.fanspick.ui.fragments.picks.FansPickFragment;
import com.alsavan.fanspick.ui.fragments.picks.LiveManagersPickFragment;
import com.alsavan.fanspick.ui.fragments.picks.ManagersPickFragment;
import com.alsavan.fanspick.ui.fragments.picks.user.LineupUserPickFragment;
import com.alsavan.fanspick.ui.fragments.picks.user.LivePreUserPickFragment;
import com.alsavan.fanspick.ui.fragments.picks.user.LiveUserPickFragment;
import com.alsavan.fanspick.ui.fragments.picks.user.PostUserPickFragment;
import com.alsavan.fanspick.ui.fragments.picks.user.PreUserPickFragment;

public class PickTabsAdapter extends FragmentPagerAdapter {

	private Context mContext;
	private String[] mTabsList;
	private Toolbar mToolbar;

	public PickTabsAdapter(FragmentManager fm, String[] tabsList) {
		super(fm);
		mTabsList = tabsList;
	}

	@Override
	public CharSequence getPageTitle(int position) {

		return mTabsList[position];
	}

	@Override
	public int getCount() {
		// The count follows the titles array, so a caller must pass as many titles as getItem has
		// cases for the current state, for example four while the game is live.
		return mTabsList.length;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;

		// Postponed games share the pre-match pages; any state other than the named ones falls to
		// the final else branch with the post-match user pick.
		if (DataModel.getInstance().getGameData().getGameState().equals("pre_match") || DataModel.getInstance().getGameData().getGameState().equals("postponed")) {

			switch (position) {
				case 0:
					fragment = PreUserPickFragment.newInstance();

					break;
				case 1:
					fragment = FansPickFragment.newInstance();
					break;
				case 2:
					fragment = ManagersPickFragment.newInstance();
					break;
			}
		} else if (DataModel.getInstance().getGameData().getGameState().equals("lineup_announced")) {

			switch (position) {
				case 0:
					fragment = LineupUserPickFragment.newInstance();
					break;
				case 1:
					fragment = FansPickFragment.newInstance();
					break;
				case 2:
					fragment = ManagersPickFragment.newInstance();
					break;
			}
		} else if (DataModel.getInstance().getGameData().getGameState().equals("live")) {

			switch (position) {
				case 0:
					fragment = LiveUserPickFragment.newInstance();
					break;
				case 1:
					fragment = LivePreUserPickFragment.newInstance();
					break;
				case 2:
					fragment = FansPickFragment.newInstance();
					break;
				case 3:
					fragment = LiveManagersPickFragment.newInstance();
					break;
			}
		} else {

			switch (position) {
				case 0:
					fragment = PostUserPickFragment.newInstance();
					break;
				case 1:
					fragment = FansPickFragment.newInstance();
					break;
				case 2:
					fragment = ManagersPickFragment.newInstance();
					break;
			}
		}
		return fragment;
	}


}
