/*
 * Two-option tab switch built from an inflated layout holding a left and a right TextView.
 * Construction inflates the layout, selects tab 1 and wires the clicks. When touch is enabled, a
 * click marks that tab checked and then tells the registered listener its index, 1 for left and 2
 * for right. The color field is the unchecked text color shared by clear() and setTouchable, so
 * changing touchability changes what clear() later restores.
 */
package com.tt.travelandxiongan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tt.travelandxiongan.R;

public class MySelectedTab extends LinearLayout {
    private TextView btn_left;
    private TextView btn_right;

    private int height;
    private int width;
    private int currentTabIndex;
    /**
     * Field initializers run after the LinearLayout constructor, so getResources() is usable here;
     * color is the unchecked text color.
     */
    private int color = getResources().getColor(R.color.black);
    private int color_checked = getResources().getColor(R.color.red);
    private Context context;
    private Boolean isTouchable = true;

    /**
     * Disabling makes clicks no-ops and stores black as the unchecked color, while enabling stores
     * red. Both buttons are recolored at once, including the checked one, until the next
     * setCurrentTab.
     */
    public void setTouchable(boolean flag) {
        isTouchable = flag;
        if (!flag) {
            setTextColor(getResources().getColor(R.color.black));
        } else {
            setTextColor(getResources().getColor(R.color.red));
        }
    }

    private void setTextColor(int textColor) {
        this.color = textColor;
        // The null check covers calls made before initViews has found the buttons.
        if (btn_left != null && btn_right != null) {
            btn_left.setTextColor(textColor);
            btn_right.setTextColor(textColor);
        }
    }

    public void setText(String leftVal, String rightVal) {
        // Both buttons are updated if at least one value is non-null, so a null member of the pair
        // is still passed to setText.
        if (leftVal != null || rightVal != null) {
            btn_left.setText(leftVal);
            btn_right.setText(rightVal);
        }
    }

    public void setText(String val, int pos) {
        // Only 1 selects the left button; any other position writes the right one.
        if (pos == 1) {
            btn_left.setText(val);
        } else {
            btn_right.setText(val);
        }
    }

    public int getCurrentTabIndex() {
        return currentTabIndex;
    }

    /**
     * The listener consumes every touch event delivered to this layout itself by returning true.
     */
    public void disableTouch() {
        this.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
    }

    private OnTabSelectedButtonListener onTabSelectedButtonListener;

    public interface OnTabSelectedButtonListener {
        void select(int index);
    }

    public void setOnTabSelectedButtonListener(
            OnTabSelectedButtonListener onTabSelectedButtonListener) {
        this.onTabSelectedButtonListener = onTabSelectedButtonListener;
    }

    public MySelectedTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // context must be stored before initViews, which uses it to get the inflater.
        initViews();
    }

    public MySelectedTab(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    public MySelectedTab(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        this.setOrientation(HORIZONTAL);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.tab_selected_btn, this);
        btn_left = (TextView) findViewById(R.id.btn_mode1);
        btn_right = (TextView) findViewById(R.id.btn_mode2);
        // Selects the left tab at startup without calling the listener, which is not set yet.
        this.setCurrentTab(1);
        btn_left.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (isTouchable) {
                    setCurrentTab(1);
                    if (onTabSelectedButtonListener != null)
                        onTabSelectedButtonListener.select(1);
                }
            }
        });
        btn_right.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (isTouchable) {
                    setCurrentTab(2);
                    if (onTabSelectedButtonListener != null)
                        onTabSelectedButtonListener.select(2);
                }
            }
        });
    }

    /**
     * Index 1 or 2 resets both buttons through clear() and then highlights one; any other value is
     * still stored in currentTabIndex but leaves the visuals unchanged.
     */
    public void setCurrentTab(int index) {
        currentTabIndex = index;
        switch (index) {
            case 1:
                clear();
                btn_left.setBackgroundResource(R.drawable.btn_checked);
                btn_left.setTextColor(getResources().getColor(R.color.red));

                break;
            case 2:
                clear();
                btn_right.setBackgroundResource(R.drawable.btn_checked);
                btn_right.setTextColor(getResources().getColor(R.color.red));
                break;
            default:
                break;
        }
    }

    /**
     * Resets both buttons to the unchecked background and the current color field.
     */
    private void clear() {
        btn_left.setBackgroundResource(R.drawable.btn_unchecked);
        btn_right.setBackgroundResource(R.drawable.btn_unchecked);
        btn_left.setTextColor(color);
        btn_right.setTextColor(color);
    }

}
