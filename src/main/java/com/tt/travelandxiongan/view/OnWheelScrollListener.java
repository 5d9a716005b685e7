package com.tt.travelandxiongan.view;

/**
 * Called once when a WheelView starts scrolling and once when it stops.
 */
public interface OnWheelScrollListener {
    /**
     * 滚动开始回调接口
     * @param wheel the current view
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * 滚动结束回调接口
     * @param wheel the current view
     */
    void onScrollingFinished(WheelView wheel);
}
