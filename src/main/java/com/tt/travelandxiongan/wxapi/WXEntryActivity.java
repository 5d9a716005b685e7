/*
 * Empty subclass whose behavior all comes from the library's WXCallbackActivity.
 */
package com.tt.travelandxiongan.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
