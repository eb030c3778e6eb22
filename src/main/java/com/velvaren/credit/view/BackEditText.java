package com.velvaren.credit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * An EditText that gives up its focus when the back key closes the soft keyboard, so the field
 * no longer looks edited once the keyboard is gone (the screen recalculates its figures when it
 * sees the keyboard close).
 */
public class BackEditText extends EditText {

    public BackEditText(Context context) {
        super(context);
    }

    public BackEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            clearFocus();
        }
        // The key still goes on to the input method, which closes the keyboard.
        return super.onKeyPreIme(keyCode, event);
    }
}
