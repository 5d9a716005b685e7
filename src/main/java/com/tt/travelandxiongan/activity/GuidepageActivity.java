/*
 * Shows a full-screen guide page whose single button opens MainActivity and closes the guide. On
 * creation it registers itself with AppManager and opens the "appstartguid" preferences.
 */
package com.tt.travelandxiongan.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tt.travelandxiongan.R;
import com.tt.travelandxiongan.Util.AppManager;

public class GuidepageActivity extends Activity {
    private ImageView imageView;
    private RelativeLayout btn_openthejourney;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guidepage);
        AppManager.getAppManager().addActivity(this);
        preferences=getSharedPreferences("appstartguid", Activity.MODE_PRIVATE);
        // Hides the status bar so the guide fills the whole screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //隐藏顶部信息栏
        initView();
    }

    private void initView() {
        imageView=(ImageView) this.findViewById(R.id.imageView);
        btn_openthejourney=(RelativeLayout)findViewById(R.id.rl_openthejourney);
        btn_openthejourney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GuidepageActivity.this, MainActivity.class);
                startActivity(intent);
                // Finishing here removes the guide from the back stack, so pressing Back in
                // MainActivity does not return to it.
                finish();
            }
        });

    }

}
