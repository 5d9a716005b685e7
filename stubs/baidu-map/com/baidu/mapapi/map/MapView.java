// Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.MapView: a plain FrameLayout (plain map-coloured background, no
// tiles) holding a BaiduMap. A touch drag moves the map centre and reports start/change/finish to the map's status-change
// listener; a tap clicks a marker. The shown InfoWindow's View is added as a child above its point.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private static final int MAP_COLOUR = 0xFFF2EFE9;

    private BaiduMap map;
    private View infoView;
    private int touchSlop;
    private boolean dragging;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;

    /**
     * Only this two-argument constructor exists, so the view can come from a layout but not from
     * new MapView(context) as with the SDK.
     */
    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new BaiduMap(this);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setBackgroundColor(MAP_COLOUR);
        setClickable(true);
    }

    public final BaiduMap getMap() {
        return map;
    }

    /**
     * Does nothing; the SDK's MapView shows or hides its zoom buttons here.
     */
    public void showZoomControls(boolean show) {
    }

    /**
     * This and onPause are empty, while the SDK pauses and resumes map rendering through them.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Only removes the info view; the SDK also releases the map here.
     */
    public void onDestroy() {
        removeInfoView();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        placeInfoView();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop)) {
                    dragging = true;
                    lastX = downX;
                    lastY = downY;
                    map.dragStart();
                }
                if (dragging && (x != lastX || y != lastY)) {
                    map.dragBy(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    if (x != lastX || y != lastY) {
                        map.dragBy(x - lastX, y - lastY);
                    }
                    dragging = false;
                    map.dragEnd();
                } else {
                    map.tapAt(x, y);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    map.dragEnd();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    // ---- info window, called by BaiduMap ----

    void showInfoView(InfoWindow window) {
        removeInfoView();
        View view = window.getView();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        infoView = view;
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        placeInfoView();
    }

    void removeInfoView() {
        if (infoView != null) {
            if (infoView.getParent() == this) {
                removeView(infoView);
            }
            infoView = null;
        }
    }

    void positionInfoView() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            placeInfoView();
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    placeInfoView();
                }
            });
        }
    }

    private void placeInfoView() {
        InfoWindow window = map.currentInfoWindow();
        if (infoView == null || window == null || window.getView() != infoView) {
            return;
        }
        Point p = map.getProjection().toScreenLocation(window.getPosition());
        infoView.setTranslationX(p.x - infoView.getMeasuredWidth() / 2f);
        infoView.setTranslationY(p.y - infoView.getMeasuredHeight() + window.getYOffset());
    }
}
