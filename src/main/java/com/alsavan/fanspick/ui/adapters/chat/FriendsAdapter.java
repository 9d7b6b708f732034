/*
 * Builds friend_row list rows from Friends objects in one of two modes chosen at construction. In
 * friends-list mode the inflated layout is used as it is; in the other mode each bind resizes the
 * avatar and changes the name's text size, layout params and typeface to an add-member style.
 * After that, picture, name and label are filled only for confirmed friends or for entries without
 * an invite. The request-type label stays visible in these rows except for confirmed friends.
 */
package com.alsavan.fanspick.ui.adapters.chat;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alsavan.fanspick.R;
import com.alsavan.fanspick.objects.Friends;
import com.alsavan.library.ui.TextUI.CustomTextView;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class FriendsAdapter extends BaseAdapter {
  private List<Friends> mFriendList;

  /**
   * Mode switch: true keeps friend_row's own layout, while false applies the add-member sizing on
   * every getView call.
   */
  private Boolean mIsFriendsList;

  private LayoutInflater mInflater;

  private Context mContext;

  public FriendsAdapter(List<Friends> friendList, Boolean isFriendsList, Context context) {
    mInflater = LayoutInflater.from(context);
    mFriendList = friendList;
    mIsFriendsList = isFriendsList;
    mContext = context;
  }

  @Override
  public int getCount() {
    return mFriendList.size();
  }

  @Override
  public Object getItem(int position) {
    return mFriendList.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view = convertView;
    ViewHolder holder;

    if (view == null) {
      view = mInflater.inflate(R.layout.friend_row, parent, false);
      holder = new ViewHolder();
      holder.friendPic = (CircleImageView) view.findViewById(R.id.friend_profile_pic);
      holder.friendName = (CustomTextView) view.findViewById(R.id.friend_name);
      holder.friendRequest = (CustomTextView) view.findViewById(R.id.friend_request_type);

      view.setTag(holder);
    } else {
      holder = (ViewHolder) view.getTag();
    }

    // The restyling runs on every bind rather than only at inflation, so reused rows get the same
    // treatment as new ones.
    if (!mIsFriendsList) {
      int dimen = mContext.getResources().getDimensionPixelSize(R.dimen.chat_add_member_profile_size);
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dimen, dimen);
      // The margins are raw pixel values (15 at top and bottom), unlike the picture size, which
      // comes from a dimension resource.
      params.setMargins(0, 15, 0, 15);

      // On API 17 and later the picture gets the END_OF rule; earlier versions centre it in the
      // parent instead.
      boolean hasSdk17 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
      if (hasSdk17)
        params.addRule(RelativeLayout.END_OF);
      else
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

      holder.friendPic.setLayoutParams(params);


      int textDimen = mContext.getResources().getDimensionPixelSize(R.dimen.chat_add_member_groupname);
      // The dimension is in pixels already.
      holder.friendName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textDimen);
      LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.WRAP_CONTENT,
          LinearLayout.LayoutParams.MATCH_PARENT);
      nameParams.gravity = Gravity.CENTER_VERTICAL;

      holder.friendName.setLayoutParams(nameParams);

      holder.friendName.setTypeFace("helvetica_light.otf");
    }

    Friends mFriendObject = mFriendList.get(position);

    // Only confirmed friends and entries without an invite enter this block; an unconfirmed entry
    // that has an invite sets no picture, name or label in this call.
    if (mFriendObject.isConfirmedFriend() || !mFriendObject.hasInvite()) {
      if (mFriendObject.hasProfilePic()) {
        Picasso.with(mContext).load(mFriendObject.getFriendPic()).placeholder(R.drawable.profile_template).fit()
            .centerCrop().into(holder.friendPic);
      } else {
        Picasso.with(mContext).load(R.drawable.profile_template).fit().centerCrop().into(holder.friendPic);
      }

      holder.friendName.setText(mFriendObject.getFriendName());

      // The label is made visible first and then hidden for confirmed friends, so the state of a
      // recycled row does not carry over; INVISIBLE keeps the label's space in the row.
      holder.friendRequest.setVisibility(View.VISIBLE);

      if (mFriendObject.isConfirmedFriend()) {
        holder.friendRequest.setVisibility(View.INVISIBLE);
      }

    }

    return view;
  }

  private class ViewHolder {

    public CircleImageView friendPic;

    public CustomTextView friendName;

    public CustomTextView friendRequest;

  }
}
