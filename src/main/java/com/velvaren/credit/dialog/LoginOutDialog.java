/*
 * Two-button message dialog: the caller supplies the message, optional labels for the action and
 * cancel buttons, and one listener that receives clicks from both buttons.
 */
package com.velvaren.credit.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.velvaren.credit.R;

public class LoginOutDialog extends BaseDialog {

	private TextView tv_cancel;
	private TextView tvContent;
	private TextView tvKnow;
	String content;
	View.OnClickListener clickListener;
	private String  action;
	/**
	 * Defaults to empty so that the layout's own cancel label stays when the shorter constructor
	 * is used.
	 */
	private String leftContent = "";

	public LoginOutDialog(Context context, int theme, int layoutId, String content,
						  View.OnClickListener clickListener, String action) {
		super(context, theme, layoutId);
		this.content = content;
		this.clickListener = clickListener;
		this.action = action;
	}

	/**
	 * Same as the first constructor, but it also overrides the cancel button's label, and the
	 * message comes in as rigthcontent.
	 */
	public LoginOutDialog(Context context, int theme, int layoutId, String rigthcontent,
						  View.OnClickListener clickListener, String action, String leftContent) {
		super(context, theme, layoutId);
		content = rigthcontent;
		this.clickListener = clickListener;
		this.action = action;
		this.leftContent = leftContent;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.tv_login_cancel:
			dismiss();
			break;
		default:
			break;

		}

	}

	@Override
	protected void setDialogContentViewIds() {
		tvContent = (TextView) findViewById(R.id.tv_login_content);
		tv_cancel = (TextView) findViewById(R.id.tv_login_cancel);
		tvKnow = (TextView) findViewById(R.id.tv_sure_action);
		// The action button may be absent from the layout, so it is null-checked. A null or empty
		// action keeps the layout's own text.
		if(!TextUtils.isEmpty(action) && tvKnow != null){
			tvKnow.setText(action);
		}
		tvContent.setText(content);
		if (!TextUtils.isEmpty(leftContent)) {
			tv_cancel.setText(leftContent);
		}
	}

	@Override
	protected void setDialogListener() {
		// Both buttons get the caller's listener, so the dismissal in onClick above runs only if
		// the caller passes this dialog as that listener.
		tv_cancel.setOnClickListener(clickListener);
		if(tvKnow != null){
			tvKnow.setOnClickListener(clickListener);
		}
	}

}
