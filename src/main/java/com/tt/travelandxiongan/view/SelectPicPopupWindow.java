package com.tt.travelandxiongan.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.tt.travelandxiongan.R;

/**
 * A bottom sheet shown as an activity. Extra "avatar"="0": choose the avatar source, returned as
 * extra "mode" (1 = camera, 2 = gallery); "avatar"="1": choose the gender, returned as extra
 * "gender" (1 = man, 2 = woman). Both with RESULT_OK; the cancel button, a tap outside the sheet
 * and the back key return RESULT_CANCELED.
 */
public class SelectPicPopupWindow extends Activity implements View.OnClickListener {

    private boolean isGender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_select_pic_popup);
        Window window = getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.BOTTOM);
        setFinishOnTouchOutside(true);

        isGender = "1".equals(getIntent().getStringExtra("avatar"));
        Button btnFirst = (Button) findViewById(R.id.btn_pop_first);
        Button btnSecond = (Button) findViewById(R.id.btn_pop_second);
        btnFirst.setText(isGender ? "男" : "拍照");
        btnSecond.setText(isGender ? "女" : "从相册选择");
        btnFirst.setOnClickListener(this);
        btnSecond.setOnClickListener(this);
        findViewById(R.id.btn_pop_cancel).setOnClickListener(this);
        findViewById(R.id.pop_root).setOnClickListener(this);
        // Taps on the sheet itself must not reach pop_root.
        findViewById(R.id.pop_layout).setClickable(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pop_first:
                returnChoice(1);
                break;
            case R.id.btn_pop_second:
                returnChoice(2);
                break;
            default:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    private void returnChoice(int value) {
        Intent intent = new Intent();
        intent.putExtra(isGender ? "gender" : "mode", value);
        setResult(RESULT_OK, intent);
        finish();
    }
}
