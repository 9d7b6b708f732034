/*
 * Draws the user's predicted pick on a pitch whose height is derived from the screen width, or
 * shows an overlay when that pick has no players. Tapping a player opens PlayerActivity with the
 * player's id, and becoming the visible page sets DataModel's live pitch flag to false.
 */
package com.alsavan.fanspick.ui.fragments.picks.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alsavan.fanspick.R;
import com.alsavan.fanspick.data.DataModel;
import com.alsavan.fanspick.data.Values;
import com.alsavan.fanspick.objects.Players;
import com.alsavan.fanspick.ui.PlayerActivity;
import com.alsavan.fanspick.ui.custom.PitchLayout;
import com.alsavan.fanspick.ui.fragments.picks.PitchFragment;
import com.alsavan.library.tools.Config;

/**
 * Pre Lineup User Pick Fragment
 * */

public class LineupUserPickFragment extends PitchFragment {
	/**
	 * Each newInstance call overwrites this with the newest instance.
	 */
	private static LineupUserPickFragment fragment;
	
	public static LineupUserPickFragment newInstance() {
		fragment = new LineupUserPickFragment(); 
	    return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;

		mPitchView = inflater.inflate(R.layout.userpick_lineup_fragment, container, false);
		
		setupPitch();
		setupSponsors();
		
		return mPitchView;
	}
	
	public void setupPitch() {
		
		// mLiveTeam holds the predicted pick here despite its name.
		mLiveTeam = DataModel.getInstance().getGameData().getPredictedUserPick();	
		mPitchLayout = (PitchLayout) mPitchView.findViewById(R.id.pitch_layout);

		ImageView pitchBackground = (ImageView) mPitchView.findViewById(R.id.pitch_background);

		// The height is width times ratio, truncated by the int cast; for example a width of 1080
		// and a ratio of 0.7 give 756.
		RelativeLayout.LayoutParams pitchBackgroundParams =  new RelativeLayout.LayoutParams(Config.WIDTH, (int) (Config.WIDTH * Values.PITCH_RATIO));
		pitchBackgroundParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		pitchBackground.setLayoutParams(pitchBackgroundParams);
		
		// The shirt layer uses its own ratio, and both layers align to the parent's bottom, so
		// they share a bottom edge.
		RelativeLayout.LayoutParams pitchParams =  new RelativeLayout.LayoutParams(Config.WIDTH, (int) (Config.WIDTH * Values.PITCH_SHIRT_RATIO));
		pitchParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mPitchLayout.setLayoutParams(pitchParams);
		
		
		// The null test comes first, so size() is never called on a null list; null and empty both
		// show the overlay.
		if(mLiveTeam.getTeamList() == null || mLiveTeam.getTeamList().size() == 0) {
			LinearLayout pitchOverlay = (LinearLayout) mPitchView.findViewById(R.id.pitch_layout_overlay);
			pitchOverlay.setVisibility(View.VISIBLE);
		} else {
			setupPitch(true, null);
		}
		
		
	}
	
	@Override
	public void playerClicked(Players player, View v) {
		Intent i = new Intent(getActivity(), PlayerActivity.class);
		i.putExtra(Values.PLAYERID, player.getPlayerId());
		startActivity(i);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// Only becoming visible changes the flag; becoming hidden leaves it as it is.
			DataModel.getInstance().setIfOnLivePitch(false);
		} 
	}
}
