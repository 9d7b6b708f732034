/*
 * Shows the post-match screen, where two buttons switch a two-page ViewFlipper between the
 * predicted pick (page 0) and the live pick (page 1). Each button sets DataModel's live pitch
 * flag, loads the matching pick into mLiveTeam, and either draws it on the shared PitchLayout or
 * clears the pitch and shows an overlay message, then moves the selection underline. The man of
 * the match comes from the live pick, and a description line shows the formatted kickoff. Becoming
 * visible sets the flag from the flipper's displayed page, so the pick that is shared matches the
 * pick on screen.
 */
package com.alsavan.fanspick.ui.fragments.picks.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.alsavan.fanspick.R;
import com.alsavan.fanspick.data.DataModel;
import com.alsavan.fanspick.data.Values;
import com.alsavan.fanspick.ui.custom.PitchLayout;
import com.alsavan.fanspick.ui.fragments.picks.PitchFragment;
import com.alsavan.library.tools.Config;
import com.alsavan.library.tools.DateFormats;
import com.alsavan.library.ui.TextUI.CustomTextView;

/**
 * Post match User Pick Fragment
 * */


public class PostUserPickFragment extends PitchFragment {
	private final String TAG = getClass().getSimpleName();
	public static PostUserPickFragment fragment;

	private PitchLayout mLivePitchLayout;
	/**
	 * Page 0 is the predicted pick and page 1 the live pick; setUserVisibleHint reads the
	 * displayed page to set the live pitch flag.
	 */
	private ViewFlipper mPitchFlipper;
	
	public static PostUserPickFragment newInstance() {
		fragment = new PostUserPickFragment();
	    return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		mPitchView = inflater.inflate(R.layout.userpick_post_fragment, container, false);
		
		// Sponsors are set up right after inflation, before any pitch drawing.
		setupSponsors();
		
		mPitchLayout = (PitchLayout) mPitchView.findViewById(R.id.pitch_layout);
		
		mPitchFlipper = (ViewFlipper) mPitchView.findViewById(R.id.post_picks_flipper);
		
		RelativeLayout mLivePitchButton = (RelativeLayout) mPitchView.findViewById(R.id.live_selection_button);
		RelativeLayout mPrePitchButton = (RelativeLayout) mPitchView.findViewById(R.id.pre_selection_button);
		
		mPitchType = pitchTypes.POST;
		
		mLivePitchButton.setOnClickListener(livePitchListener);
		mPrePitchButton.setOnClickListener(prePitchListener);
		
		final CustomTextView motmFirstName = (CustomTextView) mPitchView.findViewById(R.id.userpick_motm_first_name);
		final CustomTextView motmLastName = (CustomTextView) mPitchView.findViewById(R.id.userpick_motm_last_name);

		mLivePitchButton.setOnClickListener(livePitchListener);
		mPrePitchButton.setOnClickListener(prePitchListener);
				
		// get the pick if there is one
		mLiveTeam = DataModel.getInstance().getGameData().getLiveUserPick();
		
		// The live pick loaded just above is read only for its man of the match; with none, the
		// last name is made INVISIBLE, which keeps its layout space, and the first name shows
		// none_chosen.
		if(mLiveTeam.getManOfTheMatch() != null) {
			motmFirstName.setText(mLiveTeam.getManOfTheMatch().getFirstName());
			motmLastName.setText(mLiveTeam.getManOfTheMatch().getLastName());
		} else {
			motmFirstName.setText(getActivity().getResources().getString(R.string.none_chosen));
			motmLastName.setVisibility(View.INVISIBLE);
		}
		
		// This swaps mLiveTeam to the predicted pick, so the screen first draws the predicted
		// selection.
		setupPostPitch();
		
		ImageView pitchBackground = (ImageView) mPitchView.findViewById(R.id.pitch_background);
		
		// The height is width times PITCH_RATIO, cut to an int; for example 1080 × 0.7 gives 756.
		RelativeLayout.LayoutParams pitchBackgroundParams =  new RelativeLayout.LayoutParams(Config.WIDTH, (int) (Config.WIDTH * Values.PITCH_RATIO));
		pitchBackgroundParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		pitchBackground.setLayoutParams(pitchBackgroundParams);
		
		RelativeLayout.LayoutParams pitchParams =  new RelativeLayout.LayoutParams(Config.WIDTH, (int) (Config.WIDTH * Values.PITCH_SHIRT_RATIO));
		pitchParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mPitchLayout.setLayoutParams(pitchParams);
		
		CustomTextView preMatchDescription = (CustomTextView) mPitchView.findViewById(R.id.post_match_pre_description);
		// The fixture's kickoff string is passed with the pattern "dd/MM/yyyy HH:mm:ss" to
		// DateFormats.dayInfrontFormat, and the result fills the post_pitch_pick_des placeholder.
		preMatchDescription.setText(getString(R.string.post_pitch_pick_des, DateFormats.dayInfrontFormat(DataModel.getInstance().getGameData().getFixture().getKickOff(), "dd/MM/yyyy HH:mm:ss")));
		return mPitchView;
	}

	/**
	 * Both branches set the overlay's visibility explicitly, so the method can run again after a
	 * switch without leaving a stale overlay.
	 */
	public void setupPostPitch() {
		mLiveTeam = DataModel.getInstance().getGameData().getPredictedUserPick();
		if(mLiveTeam.getTeamList().size()==0) {
			LinearLayout pitchOverlay = (LinearLayout) mPitchView.findViewById(R.id.pitch_layout_overlay);
         	CustomTextView pitchMessage = (CustomTextView) mPitchView.findViewById(R.id.pre_pick_countdown_title);
         	pitchMessage.setText(getString(R.string.pitch_message));
			pitchOverlay.setVisibility(View.VISIBLE);
			// Clearing removes players that an earlier draw may have left on the shared pitch
			// layout.
			mPitchLayout.clearPitch();
		} else {
			LinearLayout pitchOverlay = (LinearLayout) mPitchView.findViewById(R.id.pitch_layout_overlay);
			pitchOverlay.setVisibility(View.GONE);
			setupPitch(true, null);
		}
	}
	
	 /**
	  * The steps run in order: flag to true, flipper to page 1, live pick loaded, pitch drawn or
	  * cleared, then the underline moved to the live button.
	  */
	 public View.OnClickListener livePitchListener = new View.OnClickListener(){ 
      @Override
      public void onClick(View v) {
      	DataModel.getInstance().setIfOnLivePitch(true); 
  		LinearLayout pitchOverlay;
  		CustomTextView pitchMessage;
  		
    		mPitchFlipper.setDisplayedChild(1);
    		
    		mLiveTeam = DataModel.getInstance().getGameData().getLiveUserPick();
          // An empty live pick clears the pitch and shows post_pitch_message, a different text
          // from the pitch_message used for an empty predicted pick.
          if (mLiveTeam.getTeamList().size() == 0) {
        		mPitchLayout.clearPitch();
        		pitchOverlay = (LinearLayout) mPitchView.findViewById(R.id.pitch_layout_overlay);
        		pitchOverlay.setVisibility(View.VISIBLE);
          	pitchMessage = (CustomTextView) mPitchView.findViewById(R.id.pre_pick_countdown_title);
          	pitchMessage.setText(getString(R.string.post_pitch_message));
          } else {
    			pitchOverlay = (LinearLayout) mPitchView.findViewById(R.id.pitch_layout_overlay);
    			pitchOverlay.setVisibility(View.GONE);
      		setupPitch(true, null);
          }
          
          View preLine = (View) mPitchView.findViewById(R.id.pre_select_line);
	      View liveLine = (View) mPitchView.findViewById(R.id.live_select_line);
	
	      // Only one underline is visible at a time; here it marks the live button.
	      preLine.setVisibility(View.GONE);
	      liveLine.setVisibility(View.VISIBLE);
      	}
	};
	
   
	/**
	 * Mirrors livePitchListener for page 0: the flag is set to false and the predicted pick is
	 * loaded, drawn or overlaid with pitch_message.
	 */
	public View.OnClickListener prePitchListener = new View.OnClickListener(){ 
      @Override
      public void onClick(View v) {
      	DataModel.getInstance().setIfOnLivePitch(false); 

      	LinearLayout pitchOverlay;
      	CustomTextView pitchMessage;
      	mPitchFlipper.setDisplayedChild(0);
      	
		mLiveTeam = DataModel.getInstance().getGameData().getPredictedUserPick();
		
          if (mLiveTeam.getTeamList().size() == 0) {
        	  pitchOverlay = (LinearLayout) mPitchView.findViewById(R.id.pitch_layout_overlay);
           	pitchOverlay.setVisibility(View.VISIBLE);
           	// The pitch is cleared, because the live pick may have been drawn on the same layout
           	// just before.
           	mPitchLayout.clearPitch();
           	pitchMessage = (CustomTextView) mPitchView.findViewById(R.id.pre_pick_countdown_title);
           	pitchMessage.setText(getString(R.string.pitch_message));
          } else {
         	 pitchOverlay = (LinearLayout) mPitchView.findViewById(R.id.pitch_layout_overlay);
         	 pitchOverlay.setVisibility(View.GONE);
      		setupPitch(true, null);
          }
          
        View preLine = (View) mPitchView.findViewById(R.id.pre_select_line);
        View liveLine = (View) mPitchView.findViewById(R.id.live_select_line);

        // The underline moves to the predicted button, hiding the live one.
        preLine.setVisibility(View.VISIBLE);
        liveLine.setVisibility(View.GONE);
   	}
};
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// If this runs before onCreateView has set mPitchFlipper, the null check makes the flag
		// false.
		if (isVisibleToUser) {
			// Becoming visible shares the pick that the flipper shows: the predicted one unless the
			// live pitch was last selected.
			DataModel.getInstance().setIfOnLivePitch(mPitchFlipper != null && mPitchFlipper.getDisplayedChild() == 1);
		} 
	}
}
