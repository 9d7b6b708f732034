package com.alsavan.library.ui.MaterialDesignUI.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A check box that tells its listener when the user taps it. setChecked changes the box
 * without telling the listener.
 */
public class CheckBox extends android.widget.CheckBox {

    private OnCheckListener mOnCheckListener;

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckListener(OnCheckListener onCheckListener) {
        mOnCheckListener = onCheckListener;
    }

    /**
     * Same as isChecked.
     */
    public boolean isCheck() {
        return isChecked();
    }

    @Override
    public boolean performClick() {
        // The parent toggles the box before returning, so the listener receives the new state.
        boolean handled = super.performClick();
        if (mOnCheckListener != null) {
            mOnCheckListener.onCheck(this, isChecked());
        }
        return handled;
    }

    public interface OnCheckListener {
        void onCheck(CheckBox view, boolean check);
    }
}
