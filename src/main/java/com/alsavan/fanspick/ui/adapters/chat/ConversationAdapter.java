/*
 * Renders a conversation as message bubbles, one user_conversation_row per Conversation in the
 * supplied list, in list order. getView reuses or inflates a row with a ViewHolder, then decides
 * whether to show a date header by comparing each message's date with the previous entry's date.
 * Finally it styles the bubble one way for messages flagged as the user's own and another way for
 * everyone else's. Headers appear wherever consecutive entries differ in date, so they group
 * messages by day only when the list is in date order.
 */
package com.alsavan.fanspick.ui.adapters.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsavan.fanspick.R;
import com.alsavan.fanspick.data.DataModel;
import com.alsavan.fanspick.objects.Conversation;
import com.alsavan.library.tools.DateFormats;
import com.alsavan.library.tools.Log;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Date;
import java.util.List;

public class ConversationAdapter extends BaseAdapter {

  /**
   * Messages in display order; getView reads both the current entry and the previous one from this
   * list.
   */
  private List<Conversation> mConversationList;

  private LayoutInflater mInflater;

  private Context mContext;

  public ConversationAdapter(List<Conversation> conversationList, Context context) {
    mInflater = LayoutInflater.from(context);
    mConversationList = conversationList;
    mContext = context;
  }

  @Override
  public int getCount() {
    return mConversationList.size();
  }

  @Override
  public Object getItem(int position) {
    return mConversationList.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Ids are positions, so they shift when earlier messages are inserted or removed.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view = convertView;
    ViewHolder holder;

    // A fresh row is inflated and its views are cached in a ViewHolder tag; recycled rows reuse
    // that holder.
    if (view == null) {
      view = mInflater.inflate(R.layout.user_conversation_row, parent, false);
      holder = new ViewHolder();
      holder.messageDate = (TextView) view.findViewById(R.id.conversation_date);
      holder.userPicLayout = (RelativeLayout) view.findViewById(R.id.user_pic_layout);
      holder.otherUserPicLayout = (RelativeLayout) view.findViewById(R.id.other_user_pic_layout);
      holder.conversationDetails = (RelativeLayout) view.findViewById(R.id.conversation_details);
      holder.userPic = (CircleImageView) view.findViewById(R.id.user_profile_pic);
      holder.otherPic = (CircleImageView) view.findViewById(R.id.other_profile_pic);
      holder.conversationLayout = (RelativeLayout) view.findViewById(R.id.conversation_layout);
      holder.userName = (TextView) view.findViewById(R.id.user_name);
      holder.messageTime = (TextView) view.findViewById(R.id.message_date);
      holder.message = (TextView) view.findViewById(R.id.message);

      view.setTag(holder);
    } else {
      holder = (ViewHolder) view.getTag();
    }

    Log.d("ConversationAdapter", "position " + position);

    // Header visibility is set on every path because a recycled row may still carry a shown or
    // hidden header from another position.
    String dateFormatted;

    if (position == 0) {
      //if it the first message then show date
      dateFormatted = DateFormats.dateFormat(mConversationList.get(position).getDate(), "dd MMM yy");
      holder.messageDate.setText(dateFormatted);
      holder.messageDate.setVisibility(View.VISIBLE);
    } else {
      //only show the message date if the date of the message differs from the previous message
      Date conversationDate = mConversationList.get(position).getDate();
      Date previousConDate = mConversationList.get(position - 1).getDate();

      // When DateFormats.sameDates reports the two dates as the same, the header is hidden with
      // GONE so it takes no space; otherwise this row starts a new group and shows its own date
      // formatted as "dd MMM yy".
      Boolean sameDay = DateFormats.sameDates(conversationDate, previousConDate);

      if (sameDay) {
        holder.messageDate.setVisibility(View.GONE);
      } else {
        dateFormatted = DateFormats.dateFormat(conversationDate, "dd MMM yy");
        holder.messageDate.setText(dateFormatted);
        holder.messageDate.setVisibility(View.VISIBLE);
      }
    }

    Conversation conversationObject = mConversationList.get(position);

    // Read once per bind and used for the message padding in both branches.
    int padding = mContext.getResources().getDimensionPixelSize(R.dimen.conversation_padding);

    // Own messages use the user background, show the avatar in other_user_pic_layout and hide
    // user_pic_layout; INVISIBLE keeps the hidden layout's space, so the bubble keeps its
    // position. Other senders' messages swap both layouts.
    if (conversationObject.isUser()) {
      holder.conversationLayout.setBackground(mContext.getResources().getDrawable(R.drawable.user_message_background));
      holder.userPicLayout.setVisibility(View.INVISIBLE);
      holder.otherUserPicLayout.setVisibility(View.VISIBLE);

      if (conversationObject.hasProfilePic()) {
        // The avatar for an own message comes from the signed-in user's profile in DataModel, not
        // from the Conversation; hasProfilePic only decides whether it is loaded or replaced by
        // the placeholder.
        Picasso.with(mContext).load(DataModel.getInstance().getUserData().getUserProfile())
            .placeholder(R.drawable.profile_template).fit().centerCrop().into(holder.otherPic);

        Log.d("ConversationAdapter", "user profile " + conversationObject.getUserProfile());
      } else {
        Picasso.with(mContext).load(R.drawable.profile_template).fit().centerCrop().into(holder.otherPic);
      }

      // Own messages show no sender name, and GONE also removes the space the name would take.
      holder.userName.setVisibility(View.GONE);
      holder.message.setText(conversationObject.getMessage());
      holder.message.setPadding(padding, padding, padding, padding);
      holder.messageTime.setText(DateFormats.getTimeFromDate(conversationObject.getDate()));
    } else {
      // Messages from others use the other background and put the sender's own picture, taken from
      // the Conversation, in user_pic_layout.
      holder.conversationLayout.setBackground(mContext.getResources().getDrawable(R.drawable.other_message_background));
      holder.userPicLayout.setVisibility(View.VISIBLE);
      holder.otherUserPicLayout.setVisibility(View.INVISIBLE);

      if (conversationObject.hasProfilePic()) {
        Picasso.with(mContext).load(conversationObject.getUserProfile()).placeholder(R.drawable.profile_template)
            .fit().centerCrop().into(holder.userPic);
      } else {
        Picasso.with(mContext).load(R.drawable.profile_template).fit().centerCrop().into(holder.userPic);
      }

      // The name is set and made VISIBLE again here, which undoes the GONE that a recycled
      // own-message row may have left.
      holder.userName.setText(conversationObject.getUser());
      holder.userName.setVisibility(View.VISIBLE);
      holder.message.setText(conversationObject.getMessage());
      int otherPadding = mContext.getResources().getDimensionPixelSize(R.dimen.conversation_padding);
      holder.message.setPadding(padding, otherPadding, padding, padding);
      holder.messageTime.setText(DateFormats.getTimeFromDate(conversationObject.getDate()));
    }

    return view;
  }

  /**
   * Caches the ten child views that getView rebinds on each call.
   */
  private class ViewHolder {

    public TextView messageDate;

    public RelativeLayout userPicLayout;

    public RelativeLayout otherUserPicLayout;

    public RelativeLayout conversationDetails;

    public CircleImageView userPic;

    public CircleImageView otherPic;

    public RelativeLayout conversationLayout;

    public TextView userName;

    public TextView messageTime;

    public TextView message;
  }
}
