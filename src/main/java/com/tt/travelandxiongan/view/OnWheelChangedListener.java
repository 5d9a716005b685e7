package com.tt.travelandxiongan.view;

/**
 * Called with the value before and after each change of a WheelView.
 */
public interface OnWheelChangedListener {
    /**
     * 滚轮变化回调接口
     * @param wheel
     * @param oldValue 改变前的值
     * @param newValue  改变后的值
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
