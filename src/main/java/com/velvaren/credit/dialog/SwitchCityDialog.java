/*
 * Two-button prompt that shows the given content text and passes clicks on its cancel and confirm
 * buttons to a single listener supplied by the caller.
 */
package com.velvaren.credit.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.velvaren.credit.R;

public class SwitchCityDialog extends BaseDialog {
    private TextView tvCancel;
    private TextView tvConfirm;
    private TextView tvSwitchName;
    View.OnClickListener onClickListener;
    String title;
    String content;
    public  SwitchCityDialog(Context context, int theme, int layoutId,View.OnClickListener onClickListener,String title,String content) {
        super(context, theme, layoutId);
        this.title=title;
        this.content=content;
        this.onClickListener=onClickListener;
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    protected void setDialogContentViewIds() {
        tvSwitchName=(TextView) findViewById(R.id.tv_switch_name);
        tvCancel=(TextView) findViewById(R.id.tv_cancel);
        tvConfirm=(TextView) findViewById(R.id.tv_confirm);
        // The text is set once, when the dialog is created.
        tvSwitchName.setText(content);
    }

    @Override
    protected void setDialogListener() {
        // The caller's listener must tell R.id.tv_cancel and R.id.tv_confirm apart itself. Nothing
        // in this class dismisses the dialog.
        tvCancel.setOnClickListener(onClickListener);
        tvConfirm.setOnClickListener(onClickListener);
    }
}
