package com.alsavan.library.ui.MaterialDesignUI.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A switch that tells its listener when the user taps it. setChecked changes the switch
 * without telling the listener.
 */
public class Switch extends android.widget.Switch {

    private OnCheckListener mOnCheckListener;

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckListener(OnCheckListener onCheckListener) {
        mOnCheckListener = onCheckListener;
    }

    @Override
    public boolean performClick() {
        // The parent toggles the switch first, so the listener gets the new state. setChecked
        // never passes through here.
        boolean handled = super.performClick();
        if (mOnCheckListener != null) {
            mOnCheckListener.onCheck(this, isChecked());
        }
        return handled;
    }

    public interface OnCheckListener {
        void onCheck(Switch view, boolean check);
    }
}
