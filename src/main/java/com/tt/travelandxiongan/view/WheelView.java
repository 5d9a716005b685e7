/*
 * Touch events go through a GestureDetector: drags call doScroll directly, while a fling starts a
 * Scroller whose positions stepAnimation feeds to doScroll once per animation frame. doScroll adds
 * the pixels to scrollingOffset and turns each whole item height into a change of currentItem,
 * which changeCurrentItem reports to listeners. For a non-cyclic wheel, doScroll also clamps
 * movement at the first and last items. When a drag ends without a fling, or a fling finishes,
 * justify animates the leftover offset to zero or to a full item. onDraw places the rows from
 * currentItem and scrollingOffset, and both onMeasure and onDraw size everything from the static
 * TEXT_SIZE, which every WheelView shares.
 */
package com.tt.travelandxiongan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.tt.travelandxiongan.adapter.WheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel picker: draws the current item between two lines with its neighbours above and
 * below (fading out) and the label beside the current item. Dragging scrolls it, a fling keeps it
 * turning, and it always comes to rest on an item. Cyclic wheels wrap around. Changing listeners
 * hear every change of the current item.
 */
public class WheelView extends View {

    /**
     * 文字大小(px)，由使用者根据屏幕高度设置
     */
    public static int TEXT_SIZE = 24;

    /**
     * Sets the measured height to five item heights, and in onDraw makes a row fade fully at three
     * item heights from the centre (5 / 2 + 0.5).
     */
    private static final int VISIBLE_ITEMS = 5;
    /**
     * Length in milliseconds of the snap animation that justify passes to Scroller.startScroll.
     */
    private static final int JUSTIFY_DURATION = 300;

    private WheelAdapter adapter;
    private int currentItem = 0;
    private boolean cyclic = false;
    private String label;

    // Offset of the items from their rest position, always within (-itemHeight, itemHeight).
    private int scrollingOffset;
    /**
     * True from startAnimation until stepAnimation sees the scroller finish or onDown cancels it.
     * While it is true, onTouchEvent does not call justify on release, so a fling that has just
     * started keeps running.
     */
    private boolean animating;
    /**
     * Tells a snap from a fling when the scroller finishes: a finished fling leads to justify, and
     * a finished snap zeroes the offset.
     */
    private boolean justifying;
    /**
     * Scroller Y already passed to doScroll. It is reset to 0 before every fling and startScroll,
     * because both start at y = 0, so each frame applies only currY minus lastScrollY.
     */
    private int lastScrollY;

    private Paint itemPaint;
    private Paint linePaint;
    private GestureDetector gestureDetector;
    private Scroller scroller;

    /**
     * changeCurrentItem iterates over a copy, so a listener may add listeners during its callback
     * without breaking the loop.
     */
    private List<OnWheelChangedListener> changingListeners = new ArrayList<>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        itemPaint.setTextAlign(Paint.Align.CENTER);
        linePaint = new Paint();
        linePaint.setColor(Color.parseColor("#DDDDDD"));
        linePaint.setStrokeWidth(2);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch during a fling or snap stops it where it is and keeps the current
                // offset, so the new drag continues from the visible position.
                if (animating) {
                    scroller.forceFinished(true);
                    removeCallbacks(animationStep);
                    animating = false;
                    justifying = false;
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the previous Y minus the current Y, so a finger moving down gives a
                // positive delta, which moves rows down and shows earlier items.
                doScroll((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastScrollY = 0;
                // Starts from y = 0 with the finger's velocity and very wide bounds, so the
                // scroller does not stop at any limit of its own; the ends of a non-cyclic wheel
                // stop it when doScroll returns true.
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x3FFFFFFF, 0x3FFFFFFF);
                justifying = false;
                startAnimation();
                return true;
            }
        });
        // With long press off, a finger held still before dragging still produces onScroll events.
        gestureDetector.setIsLongpressEnabled(false);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        int count = getItemsCount();
        // A smaller adapter clamps the index to the last item without notifying listeners; an
        // empty adapter leaves it unchanged.
        if (count > 0 && currentItem >= count) {
            currentItem = count - 1;
        }
        // Relayout is needed because the measured width depends on adapter.getMaximumLength().
        requestLayout();
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setLabel(String label) {
        this.label = label;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * 设置当前项，超出范围时循环滚轮取模、非循环滚轮忽略
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            // Java's % can be negative, so count is added before a second modulo: index -1 with
            // count 12 gives (-1 + 12) % 12 = 11, and 14 gives (2 + 12) % 12 = 2.
            index = (index % count + count) % count;
        }
        // A drag offset is dropped so the chosen item is drawn exactly centred.
        scrollingOffset = 0;
        changeCurrentItem(index);
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private void changeCurrentItem(int index) {
        // Setting the same index is a no-op, so listeners hear only real changes, each with both
        // the old and the new index.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
                listener.onChanged(this, old, index);
            }
        }
    }

    private int getItemsCount() {
        // A null adapter counts as empty, which makes setCurrentItem, getText, doScroll and
        // onTouchEvent do nothing.
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int getItemHeight() {
        // Integer math, so TEXT_SIZE 24 gives 43. The floor of 1 keeps the divisions in doScroll
        // and onDraw away from zero when TEXT_SIZE is 0.
        return Math.max(1, TEXT_SIZE * 9 / 5);
    }

    private String getText(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return null;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                // Rows past the ends of a non-cyclic wheel return null, and onDraw skips them,
                // leaving blank space.
                return null;
            }
            index = (index % count + count) % count;
        }
        return adapter.getItem(index);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // TEXT_SIZE may have changed since the last pass, so the paint is updated before
        // measuring.
        itemPaint.setTextSize(TEXT_SIZE);
        int length = adapter == null ? 2 : Math.max(adapter.getMaximumLength(), 1);
        // Allows one digit more than the longest item, for example 4 characters with a 13 px "0"
        // gives 65 px; with no adapter it assumes 2 characters.
        float textWidth = itemPaint.measureText("0") * (length + 1);
        if (label != null) {
            textWidth += itemPaint.measureText(label) + TEXT_SIZE / 2;
        }
        int width = (int) textWidth + getPaddingLeft() + getPaddingRight();
        int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        // resolveSize keeps this size under AT_MOST and UNSPECIFIED specs and gives way to
        // EXACTLY.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int itemHeight = getItemHeight();
        float centerY = getHeight() / 2f;
        itemPaint.setTextSize(TEXT_SIZE);
        Paint.FontMetrics fm = itemPaint.getFontMetrics();
        // ascent is negative, so adding this to a row's centre Y puts the glyphs' vertical middle
        // on that centre.
        float baseline = -(fm.ascent + fm.descent) / 2;

        String current = getText(currentItem);
        float labelWidth = label == null ? 0 : itemPaint.measureText(label) + TEXT_SIZE / 4f;
        // Centres the values in the width left of the label, so the value and its label sit
        // together near the middle.
        float centerX = (getWidth() - labelWidth) / 2f;

        // Rows drawn on each side; height 215 with item height 43 gives 215 / 43 / 2 + 1 = 3, one
        // more row than fits, so rows sliding in during a scroll are already drawn.
        int range = getHeight() / itemHeight / 2 + 1;
        for (int i = -range; i <= range; i++) {
            String text = getText(currentItem + i);
            if (text == null) {
                continue;
            }
            float y = centerY + i * itemHeight + scrollingOffset;
            // Fraction of the three-item fade distance, capped at 1. For a neighbour at offset 0
            // it is 1/3, giving alpha 255 × (1 − 0.267) ≈ 187; the alpha never goes below 51.
            float distance = Math.min(1f, Math.abs(y - centerY) / (itemHeight * (VISIBLE_ITEMS / 2f + 0.5f)));
            // setColor also sets the alpha, so the colour must be set before setAlpha.
            itemPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            itemPaint.setAlpha((int) (255 * (1f - distance * 0.8f)));
            canvas.drawText(text, centerX, y + baseline, itemPaint);
        }

        // The two divider lines lie one item height apart around the centre and frame the selected
        // slot.
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);

        if (label != null) {
            float valueWidth = current == null ? 0 : itemPaint.measureText(current);
            itemPaint.setColor(Color.BLACK);
            itemPaint.setAlpha(255);
            // LEFT alignment makes the label start just past the right half of the current value.
            // The paint is put back to CENTER because onDraw reuses it for the rows.
            itemPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(label, centerX + valueWidth / 2 + TEXT_SIZE / 4f, centerY + baseline, itemPaint);
            itemPaint.setTextAlign(Paint.Align.CENTER);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            // Returning false lets a disabled or empty wheel's touches go to other views.
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Stops a scrolling parent from taking over the vertical drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        gestureDetector.onTouchEvent(event);
        int action = event.getAction();
        // This check comes after the detector has seen the event, because onFling fires on the UP
        // event and sets animating. A fling therefore snaps when it ends, and only a plain release
        // snaps here.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !animating) {
            justify();
        }
        return true;
    }

    /**
     * 滚动delta像素，越过整项时改变当前项；返回非循环滚轮是否已到头
     */
    private boolean doScroll(int delta) {
        int count = getItemsCount();
        if (count == 0) {
            return true;
        }
        int itemHeight = getItemHeight();
        scrollingOffset += delta;
        // Integer division truncates toward zero. With item height 43, an offset of 90 gives 2
        // steps and a leftover of 4, and −50 gives −1 step and a leftover of −7.
        int steps = scrollingOffset / itemHeight;
        int pos = currentItem - steps;
        boolean atEnd = false;
        if (cyclic) {
            pos = (pos % count + count) % count;
        } else if (pos < 0) {
            steps = currentItem;
            pos = 0;
        } else if (pos >= count) {
            // This gives a negative step count that lands exactly on the last index.
            steps = currentItem - count + 1;
            pos = count - 1;
        }
        scrollingOffset -= steps * itemHeight;
        if (!cyclic) {
            if (pos == 0 && scrollingOffset > itemHeight / 2) {
                scrollingOffset = itemHeight / 2;
                atEnd = true;
            } else if (pos == count - 1 && scrollingOffset < -itemHeight / 2) {
                scrollingOffset = -itemHeight / 2;
                atEnd = true;
            }
        }
        // Listeners are told once per call even when several items were crossed.
        changeCurrentItem(pos);
        invalidate();
        return atEnd;
    }

    /**
     * 滚动停止后对齐到最近的一项
     */
    private void justify() {
        int itemHeight = getItemHeight();
        int count = getItemsCount();
        int offset = scrollingOffset;
        int target = 0;
        boolean canMoveUp = cyclic || currentItem > 0;
        boolean canMoveDown = cyclic || currentItem < count - 1;
        // An offset past half an item means the neighbour is nearer. Aiming at a full item height
        // makes doScroll cross into that neighbour; for example, offset 25 with item height 43
        // scrolls by 18.
        if (offset > itemHeight / 2 && canMoveUp) {
            target = itemHeight;
        } else if (offset < -itemHeight / 2 && canMoveDown) {
            target = -itemHeight;
        }
        // Already aligned, so it redraws without starting an animation.
        if (target - offset == 0) {
            invalidate();
            return;
        }
        lastScrollY = 0;
        scroller.startScroll(0, 0, 0, target - offset, JUSTIFY_DURATION);
        justifying = true;
        startAnimation();
    }

    /**
     * A single Runnable instance lets removeCallbacks cancel a pending frame.
     */
    private final Runnable animationStep = new Runnable() {
        @Override
        public void run() {
            stepAnimation();
        }
    };

    private void startAnimation() {
        animating = true;
        // Removing the callback first keeps at most one frame callback queued.
        removeCallbacks(animationStep);
        postOnAnimation(animationStep);
    }

    /**
     * 每帧按Scroller的位置滚动，惯性滚动结束后对齐，对齐结束后停止
     */
    private void stepAnimation() {
        // Ignores a frame posted before onDown cancelled the animation.
        if (!animating) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            int delta = y - lastScrollY;
            lastScrollY = y;
            // Hitting an end of a non-cyclic wheel stops the fling, so the finishing branch snaps
            // the half-item overscroll back.
            if (delta != 0 && doScroll(delta)) {
                scroller.forceFinished(true);
            }
        }
        if (scroller.isFinished()) {
            animating = false;
            if (justifying) {
                justifying = false;
                // After a snap the offset is zeroed, so any remainder from integer deltas cannot
                // build up.
                scrollingOffset = 0;
                invalidate();
            } else {
                justify();
            }
        } else {
            // The scroller is still running, so the next frame is queued.
            postOnAnimation(animationStep);
        }
    }
}
