/*
 * One-button notice that shows the given text and handles its own button, dismissing itself when
 * the tv_action view is tapped.
 */
package com.velvaren.credit.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.velvaren.credit.R;

public class TipsDialog extends BaseDialog {

	private TextView tvContent;
	private TextView tvKnow;
	String content;

	public TipsDialog(Context context, int theme, int layoutId, String content) {
		super(context, theme, layoutId);
		this.content = content;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_action:
			dismiss();
			break;

		default:
			break;
		}

	}

	@Override
	protected void setDialogContentViewIds() {
		tvContent = (TextView) findViewById(R.id.tv_dialog_content);
		tvKnow = (TextView) findViewById(R.id.tv_action);
		
		tvContent.setText(content);
	}

	@Override
	protected void setDialogListener() {
		// Registering the dialog itself sends the tap to onClick above, which dismisses on
		// R.id.tv_action.
		tvKnow.setOnClickListener(this);
	}

}
