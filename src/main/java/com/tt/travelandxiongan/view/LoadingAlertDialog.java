package com.tt.travelandxiongan.view;

import android.app.Activity;
import android.content.Context;

/**
 * The "处理中..." style loading dialog: show(msg) opens a modal spinner with the message,
 * dismiss() closes it (safe to call when it is not showing).
 */
public class LoadingAlertDialog {

    private Context context;
    private CustomProgressDialog dialog;

    public LoadingAlertDialog(Context context) {
        this.context = context;
    }

    public void show(String msg) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        dismiss();
        dialog = new CustomProgressDialog(context, msg);
        dialog.show();
    }

    public void dismiss() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog = null;
    }
}
