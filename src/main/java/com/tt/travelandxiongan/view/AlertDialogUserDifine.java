/*
 * builder() must run first: it inflates the layout, caches its views and creates the Dialog, and
 * every other method uses those fields. The setters only record text, listeners and which buttons
 * were asked for. show() then sets visibility, adds a default positive button when none was set,
 * and shows the divider only when both buttons are present. dismiss() is guarded, so it can be
 * called at any time.
 */
package com.tt.travelandxiongan.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tt.travelandxiongan.R;

/**
 * A confirm dialog (layout view_alertdialog) built step by step:
 * new AlertDialogUserDifine(ctx).builder().setTitle(..).setPositiveButton(..).setNegativeButton(..).show().
 * A button press runs its listener and closes the dialog; with no button set, a "确定" button
 * just closes it.
 */
public class AlertDialogUserDifine {

    private Context context;
    private Dialog dialog;
    private TextView txtTitle;
    private TextView btnNeg;
    private TextView btnPos;
    private View line;
    /**
     * Set by the button setters and read in show(); once set they stay set, because nothing clears
     * them.
     */
    private boolean showPosBtn = false;
    private boolean showNegBtn = false;

    public AlertDialogUserDifine(Context context) {
        this.context = context;
    }

    public AlertDialogUserDifine builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_alertdialog, null);
        txtTitle = (TextView) view.findViewById(R.id.alert_title);
        btnNeg = (TextView) view.findViewById(R.id.alert_btn_neg);
        btnPos = (TextView) view.findViewById(R.id.alert_btn_pos);
        line = view.findViewById(R.id.alert_btn_line);
        // All buttons start hidden, so show() alone decides which ones appear.
        btnNeg.setVisibility(View.GONE);
        btnPos.setVisibility(View.GONE);
        line.setVisibility(View.GONE);

        dialog = new Dialog(context);
        // Must come before setContentView, because a window feature can't be requested after
        // content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            // The dialog is 80% of the screen width; e.g. a display 1080 px wide gives a dialog
            // 864 px wide.
            lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
            window.setAttributes(lp);
        }
        return this;
    }

    public AlertDialogUserDifine setTitle(String title) {
        // Null or empty text falls back to the default title.
        txtTitle.setText(title == null || title.isEmpty() ? "提示" : title);
        return this;
    }

    public AlertDialogUserDifine setPositiveButton(String text, final View.OnClickListener listener) {
        showPosBtn = true;
        setButton(btnPos, text == null || text.isEmpty() ? "确定" : text, listener);
        return this;
    }

    public AlertDialogUserDifine setNegativeButton(String text, final View.OnClickListener listener) {
        showNegBtn = true;
        setButton(btnNeg, text == null || text.isEmpty() ? "取消" : text, listener);
        return this;
    }

    /** A button that runs the listener, if any, and then closes the dialog. */
    private void setButton(TextView btn, String text, final View.OnClickListener listener) {
        btn.setText(text);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                // Runs after the listener, so the dialog is still open while the listener
                // executes.
                dismiss();
            }
        });
    }

    public void show() {
        if (!showPosBtn && !showNegBtn) {
            // Sets the default button through the normal path, which also sets showPosBtn before
            // the visibility lines below read it.
            setPositiveButton("确定", null);
        }
        btnPos.setVisibility(showPosBtn ? View.VISIBLE : View.GONE);
        btnNeg.setVisibility(showNegBtn ? View.VISIBLE : View.GONE);
        // The divider between the buttons appears only when there are two buttons to separate.
        line.setVisibility(showPosBtn && showNegBtn ? View.VISIBLE : View.GONE);
        dialog.show();
    }

    public void dismiss() {
        // Exceptions from dismissing are printed and swallowed, so closing never throws to the
        // caller.
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
