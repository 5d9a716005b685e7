/*
 * Splash screen shown full-screen with the app version. After a two-second delay it checks the
 * phone-state permission, then opens the guide page and finishes. On API 23 and later a missing
 * permission triggers a runtime request, and onRequestPermissionsResult moves on to the guide page
 * whether it was granted or not; on older versions the guide opens at once. The activity registers
 * itself with AppManager on create and unregisters on destroy, where it also drops the pending
 * delayed task.
 */
package com.tt.travelandxiongan.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tt.travelandxiongan.R;
import com.tt.travelandxiongan.Util.AppManager;

public class AppStartActivity extends Activity {
	private SharedPreferences preferences;
	private String id;
	private SharedPreferences.Editor editor;
	private TextView appstart_text;

	private int REQUESTCODE_CONTACTS = 00;//申请代码

	private int REQUESTCODE_PHONE_STATE = 01;//申请代码
	private int REQUESTCODE_BOTH = 02;
	private Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			Log.i("android版本号：", android.os.Build.VERSION.RELEASE);
			Log.i("android厂商:", android.os.Build.BRAND);
			AppManager.getAppManager().addActivity(this);
			// Window features must be requested before setContentView adds content, so this call
			// and the full-screen flag come first.
			requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);// 显示为全屏
			setContentView(R.layout.activity_appstart);

			preferences = getSharedPreferences("appstartguid", MODE_PRIVATE);

			appstart_text = (TextView) findViewById(R.id.appstart_text);
			// Any failure reading the package info is ignored and leaves the layout's own text in
			// place.
			try{
				appstart_text.setText("v"+getPackageManager().getPackageInfo("com.tt.travel_and",0).versionName);

			}catch(Exception e){}
			// 两秒后申请权限并进入引导页
			handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					checkPermissionAndOpenGuide();
				}
			}, 2000);
		}catch (Exception e){e.printStackTrace();}
	}

	@Override
	protected void onDestroy() {
		AppManager.getAppManager().removeAcvtivity(this);
		// Removing the queued runnable stops the delayed check from starting the guide page after
		// the splash is already gone, for example when the user backs out within the two seconds.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void checkPermissionAndOpenGuide(){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			if(ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE)
					!= PackageManager.PERMISSION_GRANTED){
				// The request uses REQUESTCODE_BOTH (2), the only code onRequestPermissionsResult
				// acts on, so the splash stays open until the dialog is answered.
				ActivityCompat.requestPermissions(this,new String[]{android.Manifest.permission.READ_PHONE_STATE},REQUESTCODE_BOTH);
				ActivityCompat.shouldShowRequestPermissionRationale(this, "abcd");
			}else{
				Intent intent = new Intent(AppStartActivity.this, GuidepageActivity.class);
				startActivity(intent);
				finish();
			}
		}else{
		Intent intent = new Intent(AppStartActivity.this, GuidepageActivity.class);
		startActivity(intent);
		finish();}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Log.i("counttt","*******");
		// Grant and denial both open the guide page and close the splash.
		if(requestCode == REQUESTCODE_BOTH){
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
				Intent intent = new Intent(AppStartActivity.this, GuidepageActivity.class);
				startActivity(intent);
				finish();
			}else{
				Intent intent = new Intent(AppStartActivity.this, GuidepageActivity.class);
				startActivity(intent);
				finish();
			}
		}

	}
}
