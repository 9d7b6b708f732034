package com.alsavan.library.ui.sliderUI.library;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The library's name for daimajia's image slider, whose API it keeps.
 */
public class SliderLayout extends com.daimajia.slider.library.SliderLayout {

    public SliderLayout(Context context) {
        super(context);
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The two-argument constructor is the one Android calls when it inflates the view from a
     * layout file.
     */
    public SliderLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
