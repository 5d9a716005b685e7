/*
 * Maps wheel indexes to multiples of ten starting at minValue*10; the item count and the widest
 * label come from the same bounds.
 */
package com.tt.travelandxiongan.adapter;

/**
 * Wheel adapter of minutes in tens: the indexes minValue..maxValue become "minValue*10" ..
 * "maxValue*10", e.g. (0, 5) gives "0", "10", .., "50".
 */
public class NumbericTenWheelAdapter implements WheelAdapter {

    private int minValue;
    private int maxValue;

    public NumbericTenWheelAdapter(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public String getItem(int index) {
        if (index >= 0 && index < getItemsCount()) {
            return String.valueOf((minValue + index) * 10);
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    @Override
    public int getMaximumLength() {
        // The widest label is measured from the top value only, e.g. (0, 5) gives "50", two
        // characters.
        return String.valueOf(maxValue * 10).length();
    }
}
