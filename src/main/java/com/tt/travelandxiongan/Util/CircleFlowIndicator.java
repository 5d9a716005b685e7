/*
 * Draws a centred row of equal dots, one per item, with the current one in opaque white and the
 * others half-transparent. setCount fixes how many dots there are and the size the view asks for.
 * onSwitched only moves the highlight and redraws. Sizes scale with screen density: each dot has a
 * 4dp radius and dots are 8dp apart.
 */
package com.tt.travelandxiongan.Util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The row of dots under the advert banner (ViewFlow): one dot per advert, the current one filled.
 */
public class CircleFlowIndicator extends View {

    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;
    private int count;
    private int current;

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 4 * density;
        spacing = 8 * density;
        activePaint.setStyle(Paint.Style.FILL);
        activePaint.setColor(Color.WHITE);
        inactivePaint.setStyle(Paint.Style.FILL);
        // The alpha byte 0x80 gives white at about half opacity.
        inactivePaint.setColor(0x80FFFFFF);
    }

    /**
     * 圆点个数
     */
    public void setCount(int count) {
        this.count = Math.max(0, count);
        // A shrinking count would otherwise leave the highlight past the last dot, so it goes back
        // to the first dot.
        if (current >= this.count) {
            current = 0;
        }
        requestLayout();
        invalidate();
    }

    /**
     * 切换到第 position 个（按个数取模）
     */
    public void onSwitched(int position) {
        if (count > 0) {
            // The double modulo also wraps negative positions: with count 3, position -1 gives 2
            // and position 7 gives 1.
            current = ((position % count) + count) % count;
            invalidate();
        }
    }

    public int getCurrent() {
        return current;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At density 2 (radius 8px, spacing 16px), three dots need 3*16 + 2*16 = 80px plus the
        // left and right padding.
        int width = getPaddingLeft() + getPaddingRight()
                + (count > 0 ? (int) Math.ceil(count * 2 * radius + (count - 1) * spacing) : 0);
        int height = getPaddingTop() + getPaddingBottom() + (int) Math.ceil(2 * radius);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count <= 0) {
            return;
        }
        float dotsWidth = count * 2 * radius + (count - 1) * spacing;
        // Centres the row horizontally inside the padding when the view is wider than the dots.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - dotsWidth) / 2;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            float cx = left + radius + i * (2 * radius + spacing);
            canvas.drawCircle(cx, cy, radius, i == current ? activePaint : inactivePaint);
        }
    }
}
