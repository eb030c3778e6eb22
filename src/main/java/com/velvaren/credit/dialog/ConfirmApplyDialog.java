/*
 * Confirmation dialog that shows the given name and id in two text views and sends clicks on its
 * two buttons to a listener supplied by the caller.
 */
package com.velvaren.credit.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.velvaren.credit.R;

public class ConfirmApplyDialog extends BaseDialog {
    private TextView tvAlter;
    private TextView tvConfirm;
    private TextView tvConfirmName;
    private TextView tvConfirmId;
    View.OnClickListener onClickListener;
    public String name;
    public String id;

    /**
     * The values are only stored here and are applied in onCreate through the base hooks, so
     * changing name or id after the dialog has been created does not change the displayed text.
     */
    public ConfirmApplyDialog(Context context, int theme, int layoutId, View.OnClickListener onClickListener,
                              String name, String id) {
        super(context, theme, layoutId);
        this.onClickListener=onClickListener;
        this.name = name;
        this.id = id;


    }

    @Override
    protected void setDialogContentViewIds() {
        tvAlter = (TextView) findViewById(R.id.tv_alter);
        tvConfirm = (TextView) findViewById(R.id.tv_confirm);
        tvConfirmName= (TextView) findViewById(R.id.tv_confirm_name);
        tvConfirmId= (TextView) findViewById(R.id.tv_confirm_id);

        tvConfirmName.setText(name);
        tvConfirmId.setText(id);
    }

    @Override
    protected void setDialogListener() {
        // Both buttons share the caller's listener, which must tell them apart by view id. The
        // dialog's own onClick is not attached to either button.
        tvAlter.setOnClickListener(onClickListener);
        tvConfirm.setOnClickListener(onClickListener);
    }

    @Override
    public void onClick(View v) {

    }
}
