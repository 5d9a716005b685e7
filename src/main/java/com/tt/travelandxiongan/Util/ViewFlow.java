/*
 * Shows one adapter view at a time and keeps only that child, which is rebuilt by showCurrent
 * whenever the position or the data changes. showNext and showPrevious wrap around the ends. The
 * optional CircleFlowIndicator is told the position on every change. A self-reposting runnable on
 * the main looper advances the pages while autoFlow is set. It pauses while a finger is down and
 * on detach, and restarts on release and on attach. All touches are intercepted and fed to a
 * GestureDetector, which turns a horizontal fling into a page change and a tap into
 * performItemClick.
 */
package com.tt.travelandxiongan.Util;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * The advert banner: shows one view of its adapter at a time, moves on to the next one on a
 * timer and to the next or previous one on a horizontal fling; a tap clicks the shown view and is
 * reported as an item click.
 */
public class ViewFlow extends AdapterView<Adapter> {

    /**
     * The adapter is observed, so data changes reshow the current page.
     */
    private Adapter mAdapter;
    /**
     * The adapter position on show, kept within 0..count-1 by every method that changes it.
     */
    private int mCurrentPosition;
    /**
     * Only used as the dot count when setFlowIndicator is given no positive count.
     */
    private int mSideBuffer = 2;
    private CircleFlowIndicator mIndicator;
    /**
     * The indicator's dot count can differ from the adapter's count; the indicator wraps the
     * position by its own count.
     */
    private int mIndicatorCount;
    /**
     * The auto-advance delay, 3000 ms by default; it is read at each repost, so a change applies
     * from the next page.
     */
    private long timeSpan = 3000;
    /**
     * Set by startAutoFlowTimer and cleared by stopAutoFlowTimer; touch and attach handling only
     * restart the timer while this is true.
     */
    private boolean autoFlow;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final GestureDetector gestureDetector;

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Re-shows the page; a position beyond a shrunk data set falls back to 0 in
            // showCurrent.
            showCurrent();
        }

        @Override
        public void onInvalidated() {
            removeAllViewsInLayout();
            requestLayout();
        }
    };

    private final Runnable autoFlowRunnable = new Runnable() {
        @Override
        public void run() {
            if (autoFlow) {
                showNext();
                // Reposts itself only while autoFlow is true, so clearing the flag ends the chain
                // after at most one more run.
                handler.postDelayed(this, timeSpan);
            }
        }
    };

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down is needed for the detector to see the rest of the gesture
                // and report flings and taps.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                View child = getSelectedView();
                if (child != null && mAdapter != null) {
                    child.performClick();
                    // The shown view's own click listener fires first, then the AdapterView
                    // item-click listener with the current position and item id.
                    performItemClick(child, mCurrentPosition, mAdapter.getItemId(mCurrentPosition));
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only mainly horizontal flings turn the page; a leftward swipe (negative
                // velocity) shows the next page.
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    if (velocityX < 0) {
                        showNext();
                    } else {
                        showPrevious();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public Adapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            // The old adapter is unregistered so its changes no longer redraw this view.
            mAdapter.unregisterDataSetObserver(dataSetObserver);
        }
        mAdapter = adapter;
        // A new adapter always starts at its first item.
        mCurrentPosition = 0;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(dataSetObserver);
        }
        showCurrent();
    }

    /**
     * 预留的相邻页数（广告张数）
     */
    public void setmSideBuffer(int sideBuffer) {
        mSideBuffer = sideBuffer;
    }

    /**
     * 设置圆点指示器和圆点个数
     */
    public void setFlowIndicator(CircleFlowIndicator indicator, int count) {
        mIndicator = indicator;
        // For example, count 0 with the default side buffer gives 2 dots.
        mIndicatorCount = count > 0 ? count : mSideBuffer;
        if (mIndicator != null) {
            mIndicator.setCount(mIndicatorCount);
            mIndicator.onSwitched(mCurrentPosition);
        }
    }

    /**
     * 自动翻页间隔（毫秒）
     */
    public void setTimeSpan(long timeSpan) {
        this.timeSpan = timeSpan;
    }

    public void startAutoFlowTimer() {
        autoFlow = true;
        // Removing first keeps repeated starts from running two timer chains at once.
        handler.removeCallbacks(autoFlowRunnable);
        handler.postDelayed(autoFlowRunnable, timeSpan);
    }

    public void stopAutoFlowTimer() {
        autoFlow = false;
        handler.removeCallbacks(autoFlowRunnable);
    }

    @Override
    public View getSelectedView() {
        // There is never more than one child, the current page.
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public int getSelectedItemPosition() {
        return mCurrentPosition;
    }

    @Override
    public void setSelection(int position) {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return;
        }
        // Out-of-range positions are clamped: with 4 items, 9 selects 3 and -2 selects 0.
        mCurrentPosition = Math.max(0, Math.min(position, mAdapter.getCount() - 1));
        showCurrent();
    }

    /**
     * 下一页，到最后一页后回到第一页
     */
    public void showNext() {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return;
        }
        // With 4 items, position 3 wraps to 0.
        mCurrentPosition = mCurrentPosition + 1 < mAdapter.getCount() ? mCurrentPosition + 1 : 0;
        showCurrent();
    }

    /**
     * 上一页，第一页之前是最后一页
     */
    public void showPrevious() {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return;
        }
        // With 4 items, position 0 wraps to 3.
        mCurrentPosition = mCurrentPosition > 0 ? mCurrentPosition - 1 : mAdapter.getCount() - 1;
        showCurrent();
    }

    private void showCurrent() {
        // The old child is taken before removal and handed to getView as the view to convert, so
        // the adapter can reuse it.
        View recycled = getSelectedView();
        removeAllViewsInLayout();
        if (mAdapter != null && mAdapter.getCount() > 0) {
            // Covers data that shrank since the position was set.
            if (mCurrentPosition >= mAdapter.getCount()) {
                mCurrentPosition = 0;
            }
            View child = mAdapter.getView(mCurrentPosition, recycled, this);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            // Views without layout params get MATCH_PARENT in both directions, since
            // addViewInLayout needs params.
            if (params == null) {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }
            // addViewInLayout does not request a layout itself; the explicit requestLayout below
            // does it once.
            addViewInLayout(child, 0, params, true);
        }
        if (mIndicator != null) {
            mIndicator.onSwitched(mCurrentPosition);
        }
        requestLayout();
        invalidate();
    }

    /** The banner takes every gesture itself (its children get none). */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every touch, including ones on the child, goes to this view's onTouchEvent path instead
        // of to the child.
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Auto-advance pauses while a finger is down, so the page cannot change during a tap
            // or drag.
            handler.removeCallbacks(autoFlowRunnable);
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && autoFlow) {
            handler.removeCallbacks(autoFlowRunnable);
            // After release the full delay starts again from that moment, but only if auto-advance
            // is switched on.
            handler.postDelayed(autoFlowRunnable, timeSpan);
        }
        boolean handled = gestureDetector.onTouchEvent(ev);
        // The detector sees every event first; the event counts as handled if either it or the
        // normal dispatch used it.
        return super.dispatchTouchEvent(ev) || handled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        View child = getSelectedView();
        if (child != null) {
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // Without an exact size, the size follows the child's size plus padding, within the
            // limits of the spec.
            if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
                width = resolveSize(child.getMeasuredWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
            }
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
                height = resolveSize(child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
            }
        }
        setMeasuredDimension(width, height);
        if (child != null) {
            // The child is measured again at exactly the space inside the padding, so it fills the
            // banner whatever it asked for.
            int childWidth = MeasureSpec.makeMeasureSpec(
                    Math.max(0, width - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY);
            int childHeight = MeasureSpec.makeMeasureSpec(
                    Math.max(0, height - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY);
            child.measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        View child = getSelectedView();
        if (child != null) {
            // The single child is placed at the padding origin with its measured size.
            child.layout(getPaddingLeft(), getPaddingTop(),
                    getPaddingLeft() + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the pending advance so no callback runs while the view is off screen; autoFlow
        // stays set for reattachment.
        handler.removeCallbacks(autoFlowRunnable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes the timer after reattachment, for example when the view comes back into a list.
        if (autoFlow) {
            handler.removeCallbacks(autoFlowRunnable);
            handler.postDelayed(autoFlowRunnable, timeSpan);
        }
    }
}
