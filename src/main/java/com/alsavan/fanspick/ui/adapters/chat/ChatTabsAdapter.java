/*
 * Supplies the chat screen's pager: titles come from the string array passed in, the page count is
 * that array's length, and each page's fragment is created by position. getItem checks
 * JabberManager's pending friend requests at the moment it is called. When any are pending,
 * positions 0, 1 and 2 map to the chat list, friends and requests fragments. When none are
 * pending, only positions 0 and 1 map, and any other position returns null.
 */
package com.alsavan.fanspick.ui.adapters.chat;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.alsavan.fanspick.data.messaging.JabberManager;
import com.alsavan.fanspick.ui.fragments.chat.ChatListFragment;
import com.alsavan.fanspick.ui.fragments.chat.FriendsFragment;
import com.alsavan.fanspick.ui.fragments.chat.RequestsFragment;

public class ChatTabsAdapter extends FragmentPagerAdapter {

  /**
   * Tab titles; their count alone decides how many pages the pager asks for, independently of the
   * request check in getItem.
   */
  private String mChatList[];

  private Context mContext;

  public ChatTabsAdapter(FragmentManager fm, String[] chatList, Context context) {
    super(fm);

    mContext = context;
    mChatList = chatList;
  }

  @Override
  public CharSequence getPageTitle(int position) {
    return mChatList[position];
  }

  @Override
  public int getCount() {
    return mChatList.length;
  }

  @Override
  public Fragment getItem(int position) {
    Fragment fragment = null;

    // This is decided on each call, so a requests fragment is created only if requests are pending
    // when the pager first asks for that page.
    if (JabberManager.getInstance().getFriendRequest().size() != 0) {
      switch (position) {
        case 0:
          fragment = ChatListFragment.newInstance(mContext);
          break;
        case 1:
          fragment = FriendsFragment.newInstance(mContext);
          break;
        case 2:
          fragment = RequestsFragment.newInstance(mContext);
          break;
      }
    } else {
      switch (position) {
        case 0:
          fragment = ChatListFragment.newInstance(mContext);
          break;
        case 1:
          fragment = FriendsFragment.newInstance(mContext);
          break;
      }
    }

    return fragment;
  }
}
