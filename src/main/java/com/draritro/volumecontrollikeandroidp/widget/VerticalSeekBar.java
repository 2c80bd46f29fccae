/*
 * The bar's state lives only in SeekBar's own progress and max. This class swaps the axes when
 * measuring, sizing and drawing, turns a touch's Y into a progress value and relays changes to
 * changeListener. Every change goes through updateProgress, which sets the value and then re-runs
 * onSizeChanged so the thumb is placed along the height.
 */
package com.draritro.volumecontrollikeandroidp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar laid out, drawn and touched vertically: the bottom is 0 and the top is the maximum.
 * The bar is measured and drawn as a horizontal SeekBar with width and height swapped, then
 * rotated a quarter turn. The change listener is kept here rather than given to SeekBar, so each
 * change reaches it exactly once: with fromUser true from a touch, false from setProgress.
 */
public class VerticalSeekBar extends SeekBar {

    /**
     * This is null until a listener is set, and every use checks for that, including calls made
     * during SeekBar's constructor.
     */
    private OnSeekBarChangeListener changeListener;

    /**
     * Instantiates a new Vertical seek bar.
     *
     * @param context the context
     */
    public VerticalSeekBar(Context context) {
        super(context);
    }

    /**
     * Instantiates a new Vertical seek bar.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Instantiates a new Vertical seek bar.
     *
     * @param context      the context
     * @param attrs        the attrs
     * @param defStyleAttr the def style attr
     */
    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // SeekBar lays out its track and thumb along the width, so it is given the height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both the specs and the result are swapped. Example: a slot 40 wide and 300 tall is
        // measured as a horizontal bar 300 by 40, then reported as 40 by 300.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // A quarter turn anticlockwise puts the horizontal bar's start (0) at the bottom.
        canvas.rotate(-90);
        // Together with the rotation, a point at x along the horizontal bar lands at height
        // getHeight() - x. So progress 0 is drawn at the bottom and the end of the track at the
        // top, and the bar's thickness runs across the width.
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        // Not handed to SeekBar, which would report setProgress a second time.
        changeListener = listener;
    }

    @Override
    public synchronized void setProgress(int progress) {
        // SeekBar's constructor calls this too, before any listener is set.
        updateProgress(progress, false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar returns false, so it does not claim the touch.
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                if (changeListener != null) {
                    changeListener.onStartTrackingTouch(this);
                }
                // onStartTrackingTouch is sent before the first value, so the listener always sees
                // the start of a drag before its first onProgressChanged.
                updateProgress(progressAt(event.getY()), true);
                break;
            case MotionEvent.ACTION_MOVE:
                updateProgress(progressAt(event.getY()), true);
                break;
            case MotionEvent.ACTION_UP:
                updateProgress(progressAt(event.getY()), true);
                setPressed(false);
                if (changeListener != null) {
                    changeListener.onStopTrackingTouch(this);
                }
                break;
            // A cancel carries no usable position, so the value from the last move is kept.
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                if (changeListener != null) {
                    changeListener.onStopTrackingTouch(this);
                }
                break;
            default:
                break;
        }
        // Returning true for every action keeps the rest of the gesture coming to this view after
        // ACTION_DOWN.
        return true;
    }

    /**
     * The progress at a touch height: the maximum at the top, 0 at the bottom, clamped to that
     * range when the finger leaves the bar.
     */
    private int progressAt(float y) {
        // Example: with max 100 and height 200, y 50 gives 100 - 25 = 75; y 0 gives 100 and y 200
        // gives 0. A finger 10 px above the bar gives 105, which is clamped to 100.
        int progress = getMax() - (int) (getMax() * y / getHeight());
        if (progress < 0) {
            return 0;
        }
        if (progress > getMax()) {
            return getMax();
        }
        return progress;
    }

    /**
     * Sets the progress, moves the thumb to it and tells the listener when the value changed.
     */
    private void updateProgress(int progress, boolean fromUser) {
        // Whether to notify is decided by comparing the value after super.setProgress has clamped
        // it. So setProgress(150) on a bar already at max 100 sends no callback.
        int oldProgress = getProgress();
        super.setProgress(progress);
        // SeekBar places the thumb along the width; this places it again along the height.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
        if (changeListener != null && getProgress() != oldProgress) {
            changeListener.onProgressChanged(this, getProgress(), fromUser);
        }
    }
}
