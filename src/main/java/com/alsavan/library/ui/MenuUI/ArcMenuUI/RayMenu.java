package com.alsavan.library.ui.MenuUI.ArcMenuUI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A menu of item views fanned out from its centre in one row. expandMenu opens a closed menu
 * and closes an open one; closing tells the listener -1. Tapping an item folds the menu away,
 * tells the listener the item's index and runs the item's own click listener.
 */
public class RayMenu extends ViewGroup {

    /**
     * Both stay zero until dimensions is called, so the menu measures and lays out at zero size.
     */
    private int mItemSize = 0;
    private int mGap = 0;
    private boolean mExpanded = false;
    private onCloseItemClick mListener;

    public RayMenu(Context context) {
        super(context);
    }

    public RayMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param itemSize width and height of each item in pixels
     * @param gap      space in pixels between the items and round the row
     */
    public void dimensions(int itemSize, int gap) {
        mItemSize = itemSize;
        mGap = gap;
        requestLayout();
    }

    public void addItem(final View item, final OnClickListener listener) {
        // An item added while the menu is closed stays hidden until it opens.
        item.setVisibility(mExpanded ? VISIBLE : GONE);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu closes before anyone is told, and this close does not report -1.
                setExpanded(false);
                if (mListener != null) {
                    // The index is read at tap time, so removing an earlier child changes it.
                    mListener.onItemClicked(indexOfChild(item));
                }
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        addView(item);
    }

    /** Opens the menu when closed, closes it when open. */
    public void expandMenu() {
        setExpanded(!mExpanded);
        // -1 is reported only when expandMenu closes the menu.
        if (!mExpanded && mListener != null) {
            mListener.onItemClicked(-1);
        }
    }

    private void setExpanded(boolean expanded) {
        mExpanded = expanded;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(expanded ? VISIBLE : GONE);
        }
        requestLayout();
    }

    /** Width of the open menu: every item and the gaps round them. */
    public int getMenuWidth() {
        // Three items of 48 with gap 8 give 3*48 + 4*8 = 176.
        return getChildCount() * mItemSize + (getChildCount() + 1) * mGap;
    }

    public void setOnClickListener(onCloseItemClick listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int itemSpec = MeasureSpec.makeMeasureSpec(mItemSize, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(itemSpec, itemSpec);
        }
        // Width is the open width even while closed. Height is one item with a gap above and
        // below.
        setMeasuredDimension(getMenuWidth(), mItemSize + 2 * mGap);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int centre = (r - l) / 2;
        int count = getChildCount();
        // Items spread out both ways from the centre, the first on the left.
        int left = centre - getMenuWidth() / 2 + mGap;
        // Width 176 centred in 176 puts the first item at 8, then 64, then 120.
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // When closed, every item sits on the centre, hidden.
            int x = mExpanded ? left + i * (mItemSize + mGap) : centre - mItemSize / 2;
            child.layout(x, mGap, x + mItemSize, mGap + mItemSize);
        }
    }

    public interface onCloseItemClick {
        void onItemClicked(int position);
    }
}
