/*
 * Carries a target value, the index of the series to move and a delay, all fixed at build time.
 * Only the value is required, and index and delay default to 0, so an event built with just a
 * value moves the first series at once.
 */
package com.alsavan.library.ui.ChartsUI.events;

/**
 * Moves one series of a DecoView to a value after a delay.
 */
public class DecoEvent {

    private final float endValue;
    private final int index;
    private final long delay;

    private DecoEvent(Builder builder) {
        endValue = builder.endValue;
        index = builder.index;
        delay = builder.delay;
    }

    public float getEndValue() {
        return endValue;
    }

    public int getIndex() {
        return index;
    }

    public long getDelay() {
        return delay;
    }

    public static class Builder {
        private final float endValue;
        private int index = 0;
        private long delay = 0;

        public Builder(float endValue) {
            this.endValue = endValue;
        }

        /**
         * Must be an index that DecoView.addSeries returned, because DecoView looks the series up
         * by this position.
         */
        public Builder setIndex(int index) {
            this.index = index;
            return this;
        }

        /**
         * In milliseconds, and DecoView passes it to postDelayed.
         */
        public Builder setDelay(long delay) {
            this.delay = delay;
            return this;
        }

        public DecoEvent build() {
            return new DecoEvent(this);
        }
    }
}
