/*
 * Shows pending friend requests as request_row rows with the requester's picture, a styled
 * sentence, and accept and decline buttons. Each bind builds the sentence from the requester's
 * name followed by a string resource, with the name in the bold asset font and the rest in the
 * regular one. Both buttons send the decision through JabberManager, passing the signed-in user's
 * id from DataModel and the requester's JID. The adapter itself does not change its list.
 */
package com.alsavan.fanspick.ui.adapters.chat;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsavan.fanspick.R;
import com.alsavan.fanspick.data.DataModel;
import com.alsavan.fanspick.data.messaging.JabberManager;
import com.alsavan.fanspick.objects.FriendRequest;
import com.alsavan.library.ui.TextUI.CustomTypefaceSpan;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class RequestsAdapter extends BaseAdapter {

  /**
   * Pending requests, read on every call; the row count follows this list's size.
   */
  private List<FriendRequest> mRequestList;

  private LayoutInflater mInflater;

  private Context mContext;

  public RequestsAdapter(List<FriendRequest> friendList, Context context) {
    mInflater = LayoutInflater.from(context);
    mRequestList = friendList;
    mContext = context;
  }

  @Override
  public int getCount() {
    return mRequestList.size();
  }

  @Override
  public Object getItem(int position) {
    return mRequestList.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    View view = convertView;
    ViewHolder holder;

    if (view == null) {
      view = mInflater.inflate(R.layout.request_row, parent, false);
      holder = new ViewHolder();
      holder.friendPic = (CircleImageView) view.findViewById(R.id.friend_profile_pic);
      holder.friendName = (TextView) view.findViewById(R.id.friend_name);
      holder.confirmRequest = (ImageView) view.findViewById(R.id.confirm_request);
      holder.declineRequest = (ImageView) view.findViewById(R.id.decline_request);

      view.setTag(holder);
    } else {
      holder = (ViewHolder) view.getTag();
    }

    final FriendRequest mRequestObject = mRequestList.get(position);

    // A missing picture loads the placeholder explicitly, so a recycled row drops the earlier
    // requester's image.
    if (mRequestObject.hasUserPic()) {
      Picasso.with(mContext).load(mRequestObject.getUserPic()).placeholder(R.drawable.profile_template).fit()
          .centerCrop().into(holder.friendPic);
    } else {
      Picasso.with(mContext).load(R.drawable.profile_template).fit().centerCrop()
          .into(holder.friendPic);
    }

    String requestDetails = mContext.getResources().getString(R.string.requests_details);

    // Both typefaces are loaded from assets on every bind, using font file names held in string
    // resources.
    Typeface boldFont =
        Typeface.createFromAsset(mContext.getAssets(), mContext.getString(R.string.font_bold));

    Typeface regularFont =
        Typeface.createFromAsset(mContext.getAssets(), mContext.getString(R.string.font));

    // Example: the name "Ann" with 20-character details gives "Ann " followed by the details; the
    // bold span covers 0–3, the space at index 3 gets neither span, and the regular span covers
    // 4–24.
    SpannableStringBuilder SS = new SpannableStringBuilder(mRequestObject.getUserName() + " " + requestDetails);
    // With EXCLUSIVE_INCLUSIVE, text inserted at a span's end joins the span, while text inserted
    // at its start does not.
    SS.setSpan(new CustomTypefaceSpan("", boldFont), 0, mRequestObject.getUserName().length(),
        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

    SS.setSpan(new CustomTypefaceSpan("", regularFont), mRequestObject.getUserName().length() + 1,
        mRequestObject.getUserName().length() + 1 + requestDetails.length(),
        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

    holder.friendName.setText(SS);

    // Listeners are set again on each bind and capture the final request object, so a recycled row
    // acts on its current entry.
    holder.confirmRequest.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Sends "accept" along with the signed-in user's id and the requester's JID; the decline
        // button sends "decline" the same way.
        JabberManager.getInstance().setFriendDecisionRequest(
            DataModel.getInstance().getUserData().getUserId(), mRequestObject.getUserJID(),
            "accept");
      }
    });

    holder.declineRequest.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        JabberManager.getInstance().setFriendDecisionRequest(
            DataModel.getInstance().getUserData().getUserId(), mRequestObject.getUserJID(),
            "decline");
      }
    });

    return view;
  }

  private class ViewHolder {

    public CircleImageView friendPic;

    public TextView friendName;

    public ImageView confirmRequest;

    public ImageView declineRequest;

  }
}
