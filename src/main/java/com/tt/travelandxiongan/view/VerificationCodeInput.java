/*
 * init builds BOX_COUNT equal-width EditTexts, each limited to one numeric character. Each box
 * gets a TextWatcher and a key listener that both find the box's position with indexOfChild. Every
 * non-empty edit moves focus one box right and then checks all boxes, so the listener fires again
 * whenever a box is retyped while all are filled. Backspace in an empty box clears the previous
 * box and focuses it. Every child is cast to EditText, so the boxes must stay the only children.
 */
package com.tt.travelandxiongan.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The SMS code boxes: a row of single-digit EditTexts. Typing a digit moves the focus to the next
 * box, deleting in an empty box goes back to the previous one, and once every box holds a digit
 * the listener gets the whole code.
 */
public class VerificationCodeInput extends LinearLayout {

    /**
     * 验证码位数
     */
    private static final int BOX_COUNT = 4;

    public interface Listener {
        void onComplete(String content);
    }

    private Listener listener;

    public VerificationCodeInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                getResources().getDisplayMetrics());
        for (int i = 0; i < BOX_COUNT; i++) {
            final EditText box = new EditText(context);
            box.setInputType(InputType.TYPE_CLASS_NUMBER);
            // LengthFilter(1) drops input beyond one character, so a filled box takes no second
            // digit.
            box.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
            box.setGravity(Gravity.CENTER);
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            box.setTextColor(Color.parseColor("#333333"));
            box.setSingleLine(true);
            // Width 0 with weight 1 splits the row evenly among the boxes.
            LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            lp.setMargins(margin, 0, margin, 0);
            box.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Clearing a box gives length 0 and does nothing here; only a new digit moves
                    // focus.
                    if (s.length() > 0) {
                        focusNext(box);
                        checkComplete();
                    }
                }
            });
            box.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the key-down of backspace in an already empty box is handled; backspace
                    // in a filled box falls through and deletes its digit as usual.
                    if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                            && box.getText().length() == 0) {
                        int index = indexOfChild(box);
                        if (index > 0) {
                            EditText previous = (EditText) getChildAt(index - 1);
                            // Clearing the previous box fires its watcher with empty text, which
                            // neither moves focus nor checks completion.
                            previous.setText("");
                            previous.requestFocus();
                        }
                        // Consumed even in the first box, where there is nothing to go back to.
                        return true;
                    }
                    return false;
                }
            });
            addView(box, lp);
        }
    }

    private void focusNext(EditText box) {
        int index = indexOfChild(box);
        // The last box keeps the focus.
        if (index < getChildCount() - 1) {
            getChildAt(index + 1).requestFocus();
        }
    }

    private void checkComplete() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < getChildCount(); i++) {
            String digit = ((EditText) getChildAt(i)).getText().toString();
            // Stops at the first empty box, so the listener only ever gets a full code of
            // BOX_COUNT digits.
            if (digit.isEmpty()) {
                return;
            }
            sb.append(digit);
        }
        // With no listener set, a complete code is ignored.
        if (listener != null) {
            listener.onComplete(sb.toString());
        }
    }

    public void setOnCompleteListener(Listener listener) {
        this.listener = listener;
    }
}
