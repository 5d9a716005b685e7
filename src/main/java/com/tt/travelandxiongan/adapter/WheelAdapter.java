package com.tt.travelandxiongan.adapter;

/**
 * Wheel adapter.
 */
public interface WheelAdapter {

    /**
     * 获取指定位置ITEM文本
     * @param index
     *            the item index
     * @return the item string
     */
    String getItem(int index);

    /**
     * 获取数量
     */
    int getItemsCount();

    /**
     * 获取最大长度
     */
    int getMaximumLength();
}
