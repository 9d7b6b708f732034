/*
 * Small working replacement for the swipe-menu list view library, which no registry serves:
 * only the members the app calls. Swiping a row to the left shows the menu items that the
 * SwipeMenuCreator made for it; a tap on one calls the OnMenuItemClickListener.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
