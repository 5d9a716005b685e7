// Stand-in for Umeng's WeChat callback screen com.umeng.weixin.callback.WXCallbackActivity. There is no
// WeChat here, so nothing ever calls back: the screen just finishes.
package com.umeng.weixin.callback;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
