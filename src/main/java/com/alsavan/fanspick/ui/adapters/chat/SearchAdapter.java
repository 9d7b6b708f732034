/*
 * Shows people-search results as friend_row_search rows, each with a picture, a name and an add
 * button. Pressing add sends a friend request through JabberManager, then removes that person from
 * JabberManager's search list and from this adapter's list. It then calls notifyDataSetChanged so
 * the list redraws without that row.
 */
package com.alsavan.fanspick.ui.adapters.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsavan.fanspick.R;
import com.alsavan.fanspick.data.DataModel;
import com.alsavan.fanspick.data.messaging.JabberManager;
import com.alsavan.fanspick.objects.Person;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class SearchAdapter extends BaseAdapter {

  public static final String TAG = "SearchAdapter";

  /**
   * This list is held as passed in and shrinks when the add button is pressed; getCount reflects
   * the removal after notifyDataSetChanged.
   */
  private List<Person> mSearchList;

  private LayoutInflater mInflater;

  private Context mContext;

  public SearchAdapter(List<Person> searchList, Context context) {
    mInflater = LayoutInflater.from(context);
    mSearchList = searchList;
    mContext = context;
  }

  @Override
  public int getCount() {
    return mSearchList.size();
  }

  @Override
  public Object getItem(int position) {
    return mSearchList.get(position);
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
      view = mInflater.inflate(R.layout.friend_row_search, parent, false);
      holder = new ViewHolder();
      holder.friendPic = (CircleImageView) view.findViewById(R.id.friend_profile_pic);
      holder.friendName = (TextView) view.findViewById(R.id.friend_name);
      holder.addPerson = (ImageView) view.findViewById(R.id.add_person_icon);

      view.setTag(holder);
    } else {
      holder = (ViewHolder) view.getTag();
    }

    final Person personObject = mSearchList.get(position);

    if (personObject.hasPersonPic()) {
      Picasso.with(mContext).load(personObject.getPersonPic()).placeholder(R.drawable.profile_template).fit()
          .centerCrop().into(holder.friendPic);
    } else {
      Picasso.with(mContext).load(R.drawable.profile_template).fit().centerCrop().into(holder.friendPic);
    }

    holder.friendName.setText(personObject.getName());
    // The listener captures personObject, which is final, and is replaced on each bind so recycled
    // rows add the right person.
    holder.addPerson.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The target is the person's user id with a fixed suffix appended, and it is passed
        // alongside the signed-in user's id.
        JabberManager.getInstance().addFriend(DataModel.getInstance().getUserData().getUserId(),
            personObject.getUserId() + "@kodkod");

        List<Person> searchList = JabberManager.getInstance().getSearchRequest();
        // List.remove(Object) matches by equals and removes only the first matching Person; if
        // none matches, the list is left unchanged.
        searchList.remove(personObject);

        mSearchList.remove(personObject);

        // This is needed after mSearchList changes so the ListView queries getCount again and
        // rebinds its rows.
        notifyDataSetChanged();
      }
    });

    return view;
  }

  private class ViewHolder {

    public CircleImageView friendPic;

    public TextView friendName;

    public ImageView addPerson;

  }
}
