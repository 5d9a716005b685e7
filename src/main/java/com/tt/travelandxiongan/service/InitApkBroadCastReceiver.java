/*
 * On a broadcast whose data names this app's own package, removes the downloaded installer at
 * Downloads/tjcx/tianjintrek.apk and tells the user with a short toast.
 */
package com.tt.travelandxiongan.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

public class InitApkBroadCastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("-------------",intent.getData().getSchemeSpecificPart());
        if(context.getPackageName().equals(intent.getData().getSchemeSpecificPart())) {
            File mFile = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/tjcx/tianjintrek.apk");
            // The toast shows only when the file existed; broadcasts for other packages, or an
            // absent file, do nothing beyond the log line.
            if (mFile.exists()){
                mFile.delete();
                Toast.makeText(context,"已删除安装包",Toast.LENGTH_SHORT).show();
            }
        }
    }
}
