// Stand-in for zhy AutoLayout's com.zhy.autolayout.AutoLinearLayout: a plain LinearLayout (no scaling of
// sizes to the design resolution).
package com.zhy.autolayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AutoLinearLayout extends LinearLayout {

    public AutoLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
