/*
 * Shows the user's predicted pick on a width-scaled pitch before the live phase, or an overlay
 * carrying the pitch_message text when the pick has no players. setupPitch lays out the background
 * and shirt layers, draws or overlays, then sets up sponsors. Tapping a player opens
 * PlayerActivity with its id, and becoming the visible page sets DataModel's live pitch flag to
 * false.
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
import com.alsavan.library.ui.TextUI.CustomTextView;

/**
 * Pre live User Pick Fragment
 * */

public class LivePreUserPickFragment extends PitchFragment {
	 private final String TAG = getClass().getSimpleName();
	/**
	 * Each newInstance call replaces this with the newest instance.
	 */
	private static LivePreUserPickFragment fragment;
	
	public static enum matchChoice{STAR, MOTM, HAIRDRYER};
	
	public static LivePreUserPickFragment newInstance() {
		fragment = new LivePreUserPickFragment();
	    return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		mPitchView = inflater.inflate(R.layout.userpick_live_fragment, container, false);

		setupPitch();
		
		return mPitchView;
	}
	
	public void setupPitch() {

		// Although named mLiveTeam, the field is loaded with the predicted pick.
		mLiveTeam = DataModel.getInstance().getGameData().getPredictedUserPick();
		
		mPitchLayout = (PitchLayout) mPitchView.findViewById(R.id.pitch_layout);
		
		ImageView pitchBackground = (ImageView) mPitchView.findViewById(R.id.pitch_background);
		
		// The height is Config.WIDTH times the ratio, truncated by the int cast; for example 720 ×
		// 0.7 gives 504.
		RelativeLayout.LayoutParams pitchBackgroundParams =  new RelativeLayout.LayoutParams(Config.WIDTH, (int) (Config.WIDTH * Values.PITCH_RATIO));
		pitchBackgroundParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		pitchBackground.setLayoutParams(pitchBackgroundParams);
		
		RelativeLayout.LayoutParams pitchParams =  new RelativeLayout.LayoutParams(Config.WIDTH, (int) (Config.WIDTH * Values.PITCH_SHIRT_RATIO));
		pitchParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mPitchLayout.setLayoutParams(pitchParams);

		// Any players draw the pitch; an empty list shows the overlay and replaces its title with
		// pitch_message.
		if(mLiveTeam.getTeamList().size() != 0)  {
			setupPitch(true, null);
		} else {
			LinearLayout pitchOverlay = (LinearLayout) mPitchView.findViewById(R.id.pitch_layout_overlay);
			pitchOverlay.setVisibility(View.VISIBLE);
			
	    	CustomTextView pitchMessage = (CustomTextView) mPitchView.findViewById(R.id.pre_pick_countdown_title);
	    	pitchMessage.setText(getString(R.string.pitch_message));
		}
		
		

		// Sponsors are set up at the end of setupPitch, so any call to setupPitch also sets them
		// up again.
		setupSponsors();
		
	}

	
		
	@Override
	public void playerClicked(Players player, View v) {
		Intent i = new Intent(getActivity(), PlayerActivity.class);
		i.putExtra(Values.PLAYERID, player.getPlayerId());
		// The player's id travels as the Values.PLAYERID extra, which is all PlayerActivity
		// receives from here.
		startActivity(i);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// Only becoming visible resets the flag to false.
			DataModel.getInstance().setIfOnLivePitch(false);
		} 
	}

	

}
