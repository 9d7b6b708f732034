/*
 * Lays out a football pitch as four horizontal rows stacked in one vertical child layout:
 * goalkeepers, defenders, midfielders and forwards, top to bottom. init builds the rows and gives
 * each a quarter of the height, and callers then fill each row with its set method. Each player
 * gets an inflated shirt view with an equal share of the row width. A tap on a shirt is passed,
 * with that player, to the listener registered through setOnPlayerClickListener.
 */
package com.alsavan.library.ui.LayoutUI.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsavan.library.R;

import java.util.List;

public class Pitch extends LinearLayout{
	private LinearLayout mGoalKeeperLayout;
	private LinearLayout mDefenderLayout;
	private LinearLayout mMidfieldLayout;
	private LinearLayout mForwardLayout;
	private Context mContext;
	
	public Pitch(Context context) {
		super(context);
		init(context, null);
	}
	
	public Pitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	public Pitch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}
	
	/**
	 * Called from every constructor; attrs is not read. The row fields must exist before
	 * setupWeights or any set method runs.
	 */
	public void init(Context context, AttributeSet attrs){
		mContext = context;
		// Filling the parent both ways lets the weighted rows share this view's whole height.
		LayoutParams linearParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		LinearLayout fieldLayout = new LinearLayout(mContext);
		fieldLayout.setOrientation(VERTICAL);
		fieldLayout.setLayoutParams(linearParams);
		
		mGoalKeeperLayout = new LinearLayout(mContext);
		mGoalKeeperLayout.setOrientation(HORIZONTAL);

		mDefenderLayout = new LinearLayout(mContext);
		mDefenderLayout.setOrientation(HORIZONTAL);
		
		mMidfieldLayout = new LinearLayout(mContext);
		mMidfieldLayout.setOrientation(HORIZONTAL);
		
		mForwardLayout = new LinearLayout(mContext);
		mForwardLayout.setOrientation(HORIZONTAL);
		
		setupWeights((float) 0.25, (float) 0.25, (float) 0.25,
				(float) 0.25);

		// The order of these calls fixes the top-to-bottom order of the rows.
		fieldLayout.addView(mGoalKeeperLayout);
		fieldLayout.addView(mDefenderLayout);
		fieldLayout.addView(mMidfieldLayout);
		fieldLayout.addView(mForwardLayout);
		
		addView(fieldLayout);
	}
	
	/**
	 * Each row gets height 0 plus a weight, so LinearLayout splits the height in proportion to the
	 * weights; for example 0.1, 0.3, 0.3, 0.3 gives the goalkeeper row a tenth. Each row gets its
	 * own params object, and this can be called again after init to reshape the pitch.
	 */
	public void setupWeights(float goalWeight, float defendWeight,
			float midfieldWeight, float forwardWeight){
		LayoutParams linearParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, 0);
		
		linearParams.weight = goalWeight;
		mGoalKeeperLayout.setLayoutParams(linearParams);

		linearParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
		linearParams.weight = defendWeight;
		mDefenderLayout.setLayoutParams(linearParams);

		linearParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
		linearParams.weight = midfieldWeight;
		mMidfieldLayout.setLayoutParams(linearParams);

		linearParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
		linearParams.weight = forwardWeight;
		mForwardLayout.setLayoutParams(linearParams);
	}
	
	/**
	 * Appends to the row without clearing it, so a second call adds more shirts. Each shirt gets
	 * weight 1.0/size; 4 players give 0.25 each. An empty list adds nothing.
	 */
	public void setGoalKeepers(List<Players> goalKeepersList){
    	int goalKeepersSize = goalKeepersList.size();
    	double weightss = 1.0/goalKeepersSize;
    	for(int i = 0 ; i < goalKeepersSize; i++){
    		View view = setPlayerShirt(goalKeepersList.get(i), weightss);
    		mGoalKeeperLayout.addView(view);
    	}   	
	}
	
	/**
	 * Works like setGoalKeepers, for the defender row.
	 */
	public void setDefenders(List<Players> defendersList){
		int defendersSize = defendersList.size();
    	double weightss = 1.0/defendersSize;
    	for(int i = 0 ; i < defendersSize; i++){
    		View view = setPlayerShirt(defendersList.get(i), weightss);
    		mDefenderLayout.addView(view);
    	}
	}
	
	/**
	 * Works like setGoalKeepers, for the midfield row.
	 */
	public void setMidfielders(List<Players> midfieldsList){
		int midfieldSize = midfieldsList.size();
    	double weightss = 1.0/midfieldSize;
    	for(int i = 0 ; i < midfieldSize; i++){
    		View view = setPlayerShirt(midfieldsList.get(i), weightss);
    		mMidfieldLayout.addView(view);
    	}
	}
	
	/**
	 * Works like setGoalKeepers, for the forward row.
	 */
	public void setForwards(List<Players> forwardsList){
		int forwardSize = forwardsList.size();
    	double weightss = 1.0/forwardSize;
    	for(int i = 0 ; i < forwardSize; i++){
    		View view = setPlayerShirt(forwardsList.get(i), weightss);
    		mForwardLayout.addView(view);
    	}
	}
	
	/**
	 * Places the shirts within the row, for example Gravity.CENTER.
	 */
	public void setGoalKeepersGravity(int gravity){
		mGoalKeeperLayout.setGravity(gravity);
	}
	
	public void setDefenderGravity(int gravity){
		mDefenderLayout.setGravity(gravity);
	}
	
	public void setMidfieldGravity(int gravity){
		mMidfieldLayout.setGravity(gravity);
	}
	
	public void setForwardGravity(int gravity){
		mForwardLayout.setGravity(gravity);
	}
	
	/**
	 * Wraps the inflated shirt in a centred layout whose width is 0 with a weight, so the shirt
	 * takes its share of the row width.
	 */
	@SuppressLint("InflateParams")
	private View setPlayerShirt(Players player, double viewWeight){
		LinearLayout playerShirtLayout = new LinearLayout(mContext);
		playerShirtLayout.setGravity(Gravity.CENTER);
		LayoutParams linearParams = new LayoutParams(
				0, LinearLayout.LayoutParams.MATCH_PARENT);
		// The double goes through its string form to a float; 1.0/3 becomes 0.33333334f.
		linearParams.weight = Float.valueOf(String.valueOf(viewWeight));
		playerShirtLayout.setLayoutParams(linearParams);
		
		LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With no parent, the XML root's layout attributes are not applied; params are set on
		// player_layout below.
		View view = inflater.inflate(R.layout.player_shirt, null);
		// The listener carries this player so the click can report which one was tapped.
		view.setOnClickListener(new playerListener(player));

		RelativeLayout playerLayout = (RelativeLayout) view.findViewById(R.id.player_layout);
		playerLayout.setLayoutParams(linearParams);
		
		ImageView playerShirt = (ImageView) view.findViewById(R.id.player_shirt);
		// The image value is used as a drawable resource id; an unset player keeps 0, which clears
		// the background.
		playerShirt.setBackgroundResource(player.getPlayerImage());
		
		TextView playerName = (TextView) view.findViewById(R.id.player_name);
		playerName.setText(player.getPlayerName());
		
		TextView playerTeam = (TextView) view.findViewById(R.id.player_team);
		playerTeam.setText(player.getPlayerTeam());
		
		playerShirtLayout.addView(view);
		return playerShirtLayout;
	}
	
	/**
	 * Made once per shirt, holding the player that shirt shows.
	 */
	public class playerListener implements View.OnClickListener {
		private final Players player;
	    
	    public playerListener(Players player) {
	            this.player = player;
	    }

	    @Override
	    public void onClick(View v) {
	    	// The listener is only set through setOnPlayerClickListener; before that a tap does nothing.
	    	if (mOnPlayerClickListener != null)
	    		mOnPlayerClickListener.onPlayerClick(v, player);
	    }
	}
	
	/**
	 * Receives the tapped shirt view and the player it shows.
	 */
	public interface OnPlayerClickListener {
		void onPlayerClick(View v, Players player);
	}
	
	private OnPlayerClickListener mOnPlayerClickListener;
	
	/**
	 * Shirt listeners read this field at click time, so a new listener also covers shirts already
	 * added.
	 */
	public void setOnPlayerClickListener(OnPlayerClickListener onPlayerClickListener) {
		mOnPlayerClickListener = onPlayerClickListener;
	}
}
