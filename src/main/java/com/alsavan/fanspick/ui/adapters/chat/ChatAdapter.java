/*
 * Backs a list of group chats: each GroupChat in the supplied list becomes one chat_intro_row
 * showing its picture, name, member count and, when there are unread messages, a highlighted
 * background and a count badge. getView inflates a row only when no recycled view is passed in,
 * caches its child views in a ViewHolder stored as the view's tag, and then rebinds every field
 * from the GroupChat at that position. The adapter reads the list it was given on every call and
 * does not copy it.
 */
package com.alsavan.fanspick.ui.adapters.chat;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsavan.fanspick.R;
import com.alsavan.fanspick.objects.GroupChat;
import com.alsavan.library.tools.Log;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ChatAdapter extends BaseAdapter {

  private LayoutInflater mInflater;

  /**
   * The rows' data: getCount, getItem and getView all read it directly, so its size sets the row
   * count.
   */
  private List<GroupChat> mChatIntroList;

  private Context mContext;

  public ChatAdapter(List<GroupChat> chatIntroList, Context context) {
    mInflater = LayoutInflater.from(context);
    mChatIntroList = chatIntroList;
    mContext = context;
  }

  @Override
  public int getCount() {
    return mChatIntroList.size();
  }

  @Override
  public Object getItem(int position) {
    return mChatIntroList.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The position doubles as the id, so an item's id changes when entries before it are added or
    // removed.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view = convertView;
    ViewHolder holder;

    // Child views are inflated and looked up only for a fresh row; a recycled view already carries
    // its ViewHolder as its tag, which saves the findViewById calls while scrolling.
    if (view == null) {
      view = mInflater.inflate(R.layout.chat_intro_row, parent, false);
      holder = new ViewHolder();
      holder.groupLayout = (LinearLayout) view.findViewById(R.id.chat_intro_row_layout);
      holder.groupPic = (CircleImageView) view.findViewById(R.id.chat_profile_pic);
      holder.groupName = (TextView) view.findViewById(R.id.group_chat_name);
      holder.messageIntro = (TextView) view.findViewById(R.id.message_intro);
      holder.messageCount = (TextView) view.findViewById(R.id.message_count);

      view.setTag(holder);
    } else {
      holder = (ViewHolder) view.getTag();
    }

    GroupChat mIntroObject = mChatIntroList.get(position);

    Log.d("ChatAdapter", "group " + mIntroObject.getGroupName() + ", members " + mIntroObject.getMembersList().size());

    // When there is no picture, the placeholder drawable is loaded explicitly, so a recycled row
    // never keeps the previous group's image.
    if (mIntroObject.hasGroupPic()) {
      Picasso.with(mContext).load(mIntroObject.getGroupPic()).placeholder(R.drawable.profile_template).fit()
          .centerCrop().into(holder.groupPic);
    } else {
      Picasso.with(mContext).load(R.drawable.profile_template).fit().centerCrop().into(holder.groupPic);
    }

    holder.groupName.setText(mIntroObject.getGroupName());

    String members;

    // The singular form is used only for exactly one member: 1 gives "1 member", while 0 or 3 give
    // "0 members" or "3 members".
    if (mIntroObject.getMembersList().size() == 1) {
      members = mIntroObject.getMembersList().size() + " member";
    } else {
      members = mIntroObject.getMembersList().size() + " members";
    }

    holder.messageIntro.setText(members);

    //clear any earlier notification state, then highlight the row if new messages arrived
    holder.messageCount.setVisibility(View.GONE);
    holder.groupLayout.setBackgroundColor(Color.TRANSPARENT);

    // Both the new-message flag and a positive count are required; a flag with a count of 0 leaves
    // the row transparent and the badge hidden.
    if (mIntroObject.getNewMessage() && mIntroObject.getMessageNotification() > 0) {
      holder.groupLayout.setBackgroundColor(mContext.getResources().getColor(R.color.message_notification_row));
      holder.messageCount.setText("" + mIntroObject.getMessageNotification());
      holder.messageCount.setVisibility(View.VISIBLE);
    }

    return view;
  }

  /**
   * Holds the row's child views so that rebinding a recycled row needs no lookups.
   */
  private class ViewHolder {

    public LinearLayout groupLayout;

    public CircleImageView groupPic;

    public TextView groupName;

    public TextView messageIntro;

    public TextView messageCount;

  }
}
