/*
 * Lists chat participants as participants_row rows, each showing one Friends object's picture and
 * name. getView inflates a row only when none is recycled, keeps the row's two views in a
 * ViewHolder tag, and rebinds both from the list entry at that position. Unlike FriendsAdapter, it
 * applies no mode-dependent styling and shows no request label.
 */
package com.alsavan.fanspick.ui.adapters.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alsavan.fanspick.R;
import com.alsavan.fanspick.objects.Friends;
import com.alsavan.library.ui.TextUI.CustomTextView;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ParticipantsAdapter extends BaseAdapter {
  /**
   * The adapter reads this list on every call, so the row count and row contents follow it.
   */
  private List<Friends> mFriendList;

  private LayoutInflater mInflater;

  private Context mContext;

  public ParticipantsAdapter(List<Friends> friendList, Context context) {
    mInflater = LayoutInflater.from(context);
    mFriendList = friendList;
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
    // Ids are positions and shift when entries before them change.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view = convertView;
    ViewHolder holder;

    if (view == null) {
      view = mInflater.inflate(R.layout.participants_row, parent, false);
      holder = new ViewHolder();
      holder.friendPic = (CircleImageView) view.findViewById(R.id.friend_profile_pic);
      holder.friendName = (CustomTextView) view.findViewById(R.id.friend_name);

      view.setTag(holder);
    } else {
      holder = (ViewHolder) view.getTag();
    }

    Friends mFriendObject = mFriendList.get(position);

    // The placeholder is loaded explicitly when there is no picture, which replaces any image left
    // on a recycled row.
    if (mFriendObject.hasProfilePic()) {
      Picasso.with(mContext).load(mFriendObject.getFriendPic()).placeholder(R.drawable.profile_template).fit()
          .centerCrop().into(holder.friendPic);
    } else {
      Picasso.with(mContext).load(R.drawable.profile_template).fit().centerCrop().into(holder.friendPic);
    }

    holder.friendName.setText(mFriendObject.getFriendName());

    return view;
  }

  private class ViewHolder {

    public CircleImageView friendPic;

    public CustomTextView friendName;

  }
}
