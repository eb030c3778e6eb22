package com.velvaren.credit.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The search field of the city list: the same clear-button EditText as EditTextWithClearButon,
 * under the name its layout uses.
 */
public class ClearEditText extends EditTextWithClearButon {

    public ClearEditText(Context context) {
        super(context);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
