/*
 * Small working replacement for the swipe-menu list view library, which no registry serves:
 * only the members the app calls. Swiping a row to the left shows the menu items that the
 * SwipeMenuCreator made for it; a tap on one calls the OnMenuItemClickListener.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;


public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private static final int SWIPE_DISTANCE = 40;
    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mListener;
    private int mOpenPosition = INVALID_POSITION;
    private float mDownX;
    private float mDownY;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        mMenuCreator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mOpenPosition = INVALID_POSITION;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            mDownY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - mDownX;
            // The menu opens only when the finger lifts after more than 40 pixels of mostly
            // sideways movement, with no drag or slide animation, unlike the library, whose row
            // follows the finger.
            if (Math.abs(dx) > SWIPE_DISTANCE && Math.abs(dx) > Math.abs(event.getY() - mDownY)) {
                // Left opens the swiped row's menu, right closes it.
                int position = pointToPosition((int) mDownX, (int) mDownY);
                showMenu(dx < 0 ? position : INVALID_POSITION);
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    private void showMenu(int position) {
        mOpenPosition = position;
        ((MenuAdapter) getAdapter()).notifyChanged();
    }

    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter mAdapter;
        private final DataSetObservable mObservable = new DataSetObservable();

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        void notifyChanged() {
            mObservable.notifyChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each call builds a new row and ignores convertView, whereas the library's adapter
            // reuses the row it is given.
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.addView(mAdapter.getView(position, null, row), new LinearLayout.LayoutParams(
                    0, LayoutParams.WRAP_CONTENT, 1));
            if (position == mOpenPosition && mMenuCreator != null) {
                final SwipeMenu menu = new SwipeMenu();
                mMenuCreator.create(menu);
                for (int i = 0; i < menu.items.size(); i++) {
                    final int index = i;
                    SwipeMenuItem item = menu.items.get(i);
                    ImageView icon = new ImageView(getContext());
                    icon.setImageResource(item.icon);
                    icon.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mListener == null || !mListener.onMenuItemClick(position, menu, index)) {
                                showMenu(INVALID_POSITION);
                            }
                        }
                    });
                    row.addView(icon, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
                }
            }
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mObservable.registerObserver(observer);
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mObservable.unregisterObserver(observer);
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return IGNORE_ITEM_VIEW_TYPE;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }
}
