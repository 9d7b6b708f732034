/*
 * Holds the fixed settings of one arc and is built through the nested Builder. The Builder
 * requires only a colour. Everything else starts at a default: range 0 to 100 starting at 0, line
 * width 10, a linear interpolator, 1000 ms and clockwise. Each setter returns the builder for
 * chaining, and build copies its values into the item's final fields.
 */
package com.alsavan.library.ui.ChartsUI.charts;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * One arc of a DecoView: its colour, range, line width and how it moves to a new value.
 */
public class SeriesItem {

    final int color;
    final float minValue;
    final float maxValue;
    final float initialValue;
    /**
     * DecoView uses this as the stroke width and insets the arc's bounds by half of it, so a width
     * of 10 moves each edge in by 5.
     */
    final float lineWidth;
    final Interpolator interpolator;
    /**
     * Milliseconds each event's animation takes, used as the ValueAnimator's duration.
     */
    final long spinDuration;
    /**
     * False makes DecoView negate the sweep, so the arc grows counter-clockwise from its start
     * angle.
     */
    final boolean spinClockwise;

    private SeriesItem(Builder builder) {
        color = builder.color;
        minValue = builder.minValue;
        maxValue = builder.maxValue;
        initialValue = builder.initialValue;
        lineWidth = builder.lineWidth;
        interpolator = builder.interpolator;
        spinDuration = builder.spinDuration;
        spinClockwise = builder.spinClockwise;
    }

    public int getColor() {
        return color;
    }

    public float getMinValue() {
        return minValue;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public float getInitialValue() {
        return initialValue;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public Interpolator getInterpolator() {
        return interpolator;
    }

    public long getSpinDuration() {
        return spinDuration;
    }

    public boolean getSpinClockwise() {
        return spinClockwise;
    }

    public static class Builder {
        private final int color;
        private float minValue = 0;
        private float maxValue = 100;
        private float initialValue = 0;
        private float lineWidth = 10f;
        private Interpolator interpolator = new LinearInterpolator();
        private long spinDuration = 1000;
        private boolean spinClockwise = true;

        public Builder(int color) {
            this.color = color;
        }

        /**
         * Values are not checked here. DecoView clamps the drawn fraction to 0..1 and draws
         * nothing when min equals max. For example, setRange(0, 50, 25) starts the arc at half the
         * total angle.
         */
        public Builder setRange(float minValue, float maxValue, float initialValue) {
            this.minValue = minValue;
            this.maxValue = maxValue;
            this.initialValue = initialValue;
            return this;
        }

        public Builder setLineWidth(float lineWidth) {
            this.lineWidth = lineWidth;
            return this;
        }

        public Builder setInterpolator(Interpolator interpolator) {
            this.interpolator = interpolator;
            return this;
        }

        public Builder setSpinDuration(long spinDuration) {
            this.spinDuration = spinDuration;
            return this;
        }

        public Builder setSpinClockwise(boolean spinClockwise) {
            this.spinClockwise = spinClockwise;
            return this;
        }

        public SeriesItem build() {
            return new SeriesItem(this);
        }
    }
}
