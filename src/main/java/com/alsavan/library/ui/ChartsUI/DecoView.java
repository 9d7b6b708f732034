package com.alsavan.library.ui.ChartsUI;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.alsavan.library.ui.ChartsUI.charts.SeriesItem;
import com.alsavan.library.ui.ChartsUI.events.DecoEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Arcs drawn round a centre, one per series, each filled to its current value. Events move a
 * series to a new value after a delay, animated with the series' interpolator.
 */
public class DecoView extends View {

    /**
     * mSeries and mValues run in parallel: index i in each is the same series.
     */
    private final List<SeriesItem> mSeries = new ArrayList<>();
    private final List<Float> mValues = new ArrayList<>();
    /**
     * Holds every event's animator until deleteAll, even once it has finished.
     */
    private final List<ValueAnimator> mAnimators = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    /**
     * 360 draws a full series as a whole circle.
     */
    private int mTotalAngle = 360;
    private int mRotateAngle = 0;

    public DecoView(Context context) {
        super(context);
    }

    public DecoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Removes every series and stops every pending event. */
    public void deleteAll() {
        // Cancelling and clearing also stops events still waiting out their delay, because their
        // runnable checks this list.
        for (ValueAnimator animator : mAnimators) {
            animator.cancel();
        }
        mAnimators.clear();
        mSeries.clear();
        mValues.clear();
        invalidate();
    }

    /**
     * @param totalAngle  degrees that a full series spans
     * @param rotateAngle where the arcs start, in degrees clockwise from the top
     */
    public void configureAngles(int totalAngle, int rotateAngle) {
        mTotalAngle = totalAngle;
        mRotateAngle = rotateAngle;
        invalidate();
    }

    /** Adds a series and returns its index, for the events. */
    public int addSeries(SeriesItem item) {
        mSeries.add(item);
        mValues.add(item.getInitialValue());
        invalidate();
        // The index stays valid until deleteAll.
        return mSeries.size() - 1;
    }

    /** Puts every series back at its initial value. */
    public void executeReset() {
        for (int i = 0; i < mSeries.size(); i++) {
            mValues.set(i, mSeries.get(i).getInitialValue());
        }
        invalidate();
    }

    /** After the event's delay, moves its series from where it stands to the event's value. */
    public void addEvent(final DecoEvent event) {
        // The event's index must already exist here, or the list throws IndexOutOfBoundsException.
        final SeriesItem item = mSeries.get(event.getIndex());
        final ValueAnimator animator = new ValueAnimator();
        animator.setDuration(item.getSpinDuration());
        animator.setInterpolator(item.getInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mValues.set(event.getIndex(), (Float) animation.getAnimatedValue());
                invalidate();
            }
        });
        mAnimators.add(animator);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // After deleteAll the animator is no longer listed, so a delay ending late starts
                // nothing.
                if (mAnimators.contains(animator)) {
                    // The start value is read when the delay ends, not when the event is added. A
                    // series at 0 given events to 50 (no delay) then 80 (delay 2000) runs the
                    // second from 50 once the first has finished.
                    animator.setFloatValues(mValues.get(event.getIndex()), event.getEndValue());
                    animator.start();
                }
            }
        }, event.getDelay());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < mSeries.size(); i++) {
            SeriesItem item = mSeries.get(i);
            // The oval is inset by half the stroke so the line stays inside the view.
            float half = item.getLineWidth() / 2;
            mBounds.set(getPaddingLeft() + half, getPaddingTop() + half,
                    getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
            float range = item.getMaxValue() - item.getMinValue();
            // Range 0–100 with value 25 gives 0.25, which is 90 degrees of a 360 total. An empty
            // range draws nothing.
            float fraction = range == 0 ? 0 : (mValues.get(i) - item.getMinValue()) / range;
            // Values outside the range are clamped to an empty or a full arc.
            float sweep = mTotalAngle * Math.max(0, Math.min(1, fraction));
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(item.getLineWidth());
            mPaint.setColor(item.getColor());
            // Canvas angles start at three o'clock; the chart's start at the top.
            canvas.drawArc(mBounds, 270 + mRotateAngle, item.getSpinClockwise() ? sweep : -sweep,
                    false, mPaint);
        }
    }
}
