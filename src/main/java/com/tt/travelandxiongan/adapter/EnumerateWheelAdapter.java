/*
 * Exposes a slice of a string array to a wheel, with the upper bound clamped to the array's last
 * index.
 */
package com.tt.travelandxiongan.adapter;

/**
 * Wheel adapter of the texts items[minValue]..items[maxValue], e.g. (0, 2, {"今天", "明天", "后天"}).
 */
public class EnumerateWheelAdapter implements WheelAdapter {

    private int minValue;
    private int maxValue;
    private String[] items;

    public EnumerateWheelAdapter(int minValue, int maxValue, String[] items) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.items = items;
    }

    @Override
    public String getItem(int index) {
        if (index >= 0 && index < getItemsCount()) {
            return items[minValue + index];
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        // The end is clamped to the array: with maxValue 5 and three items, min(5, 2) - 0 + 1
        // gives 3, not 6.
        return Math.min(maxValue, items.length - 1) - minValue + 1;
    }

    @Override
    public int getMaximumLength() {
        int max = 0;
        for (int i = 0; i < getItemsCount(); i++) {
            max = Math.max(max, items[minValue + i].length());
        }
        return max;
    }
}
