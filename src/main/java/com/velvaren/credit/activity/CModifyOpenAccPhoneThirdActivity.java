/*
 * Confirmation screen shown after a bound phone number changes: it shows the new number chosen by
 * the "type" extra and returns to the caller. The caller gets result code 3 for "modifyloginphone"
 * or 8 for "modifyaccountphone", either when the back icon or button is tapped or when a
 * ten-second countdown ends. The countdown is a chain of delayed Handler messages, each tick
 * scheduling the next. onPause drops the pending tick and onResume schedules a new one, so the
 * shared timer field holds the progress between them.
 */
package com.velvaren.credit.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.velvaren.credit.R;
import com.velvaren.credit.http.MyRequestQueue;

/**
 * 修改了绑定手机号
 */
public class CModifyOpenAccPhoneThirdActivity extends CBaseActivity implements View.OnClickListener {

	private TextView commonTitle;
	private ImageView leftIcon;
	private TextView openaccModifyphone;
	private TextView backToOpeninfo;
	private TextView backAutoText;
	
	/**
	 * Read from the intent in loadViewLayout, which must run before findViewById and the click
	 * handler compare it; any value other than the two known ones leaves the layout's default text
	 * and makes every exit path set no result.
	 */
	private String type;
	private String loginPhone;
	private String accountPhone;
	
	private RequestQueue requestQueue;
	private final int REFLESH = 1;
	/**
	 * Seconds left; the first tick lowers it to 9, so the label never shows 10.
	 */
	private int timer = 10;
	private Message message;
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_modify_accphone_third);
		setImmerseLayout(findViewById(R.id.mdc_title_layout));
		type = getIntent().getStringExtra("type");
		loginPhone = getIntent().getStringExtra("loginphone");
		accountPhone = getIntent().getStringExtra("accountphone");
	}

	@Override
	protected void findViewById() {
		requestQueue = new MyRequestQueue().getRequestQueue(Request.Method.GET,this);
		commonTitle = (TextView)findViewById(R.id.common_title);
		commonTitle.setText(R.string.modify_phone);
		leftIcon = (ImageView)findViewById(R.id.left_icon);
		leftIcon.setImageResource(R.drawable.icon_back_selector);
		openaccModifyphone = (TextView)findViewById(R.id.openacc_modifyphone);
		backToOpeninfo = (TextView)findViewById(R.id.back_to_openinfo);
		backAutoText = (TextView) findViewById(R.id.back_auto_text);
		if(!TextUtils.isEmpty(type) && "modifyloginphone".equals(type)){
			openaccModifyphone.setText(loginPhone);
			backToOpeninfo.setText(R.string.back_to_info);
		}else if(!TextUtils.isEmpty(type) && "modifyaccountphone".equals(type)){
			openaccModifyphone.setText(accountPhone);
			backToOpeninfo.setText(R.string.back_to_openinfo);
		}
		
		// First tick is one second out; onResume later replaces this pending message with its own.
		message = handler.obtainMessage(REFLESH);
		handler.sendMessageDelayed(message, 1000);
	}

	@Override
	protected void setListener() {
		leftIcon.setOnClickListener(this);
		backToOpeninfo.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.left_icon:
					// The back icon and the back button set the same result codes as the
					// countdown's end.
					if(!TextUtils.isEmpty(type) && "modifyloginphone".equals(type)){
						setResult(3);
						finish();
					}else if(!TextUtils.isEmpty(type) && "modifyaccountphone".equals(type)){
						setResult(8);
						finish();
					}
				break;
			case R.id.back_to_openinfo:
					if(!TextUtils.isEmpty(type) && "modifyloginphone".equals(type)){
						setResult(3);
						finish();
					}else if(!TextUtils.isEmpty(type) && "modifyaccountphone".equals(type)){
						setResult(8);
						finish();
					}
				break;
			default:
				break;
		}

	}
	
	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFLESH:
				timer --;
				backAutoText.setText("("+timer+")s后自动返回");
				// From 10 the ticks show 9 down to 1; when timer reaches 1 the screen closes,
				// about nine seconds after it opened.
				if(timer>1){
					message = handler.obtainMessage();
					message.what = REFLESH;
					handler.sendMessageDelayed(message, 1000);
				}else{
					if(!TextUtils.isEmpty(type) && "modifyloginphone".equals(type)){
						setResult(3);
						finish();
					}else if(!TextUtils.isEmpty(type) && "modifyaccountphone".equals(type)){
						setResult(8);
						finish();
					}
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		// Only the pending tick is removed, so timer keeps its value for onResume to continue
		// from.
		if(handler != null){
			handler.removeMessages(REFLESH);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The countdown carries on from where it stopped when the activity was paused.
		if(handler != null){
			handler.removeMessages(REFLESH);
			// A countdown already at 1 has finished its path, so no new tick is scheduled.
			if(timer>1){
				message = handler.obtainMessage(REFLESH);
				handler.sendMessageDelayed(message, 1000);
			}
		}
	}
}
