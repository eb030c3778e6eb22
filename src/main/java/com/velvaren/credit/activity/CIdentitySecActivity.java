/*
 * First identity step: the user enters a name and an ID number, and the next-step button turns
 * green once both are non-empty. The ID field is regrouped with spaces while the user types.
 * Pressing next requires a name and an ID that Utils.isCredId accepts; it then saves both through
 * sp and opens CIdentityThirdActivity. A receiver registered in setListener and removed in
 * onDestroy finishes this screen whenever an "identitysuccess" or "identityfail" broadcast
 * arrives.
 */
package com.velvaren.credit.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvaren.credit.R;
import com.velvaren.credit.util.Utils;
import com.velvaren.credit.view.EditTextWithClearButon;

/**
 * 身份校验，第一步提交身份证号和姓名
 *
 */

public class CIdentitySecActivity extends CBaseActivity implements
		View.OnClickListener {
	private TextView commonTitle;
	private ImageView leftIcon;
	private RelativeLayout mNextStep;
	private EditTextWithClearButon mETAccountNum,mETAccountName;
	/**
	 * Set in loadViewLayout and used to register the receiver in setListener, so loadViewLayout
	 * must run first.
	 */
	private Context context;

	private boolean isTextChanged = false;
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_identitysec);
		setImmerseLayout(findViewById(R.id.ll_identify_sec));
		context=this;
	}

	@Override
	protected void findViewById() {

		commonTitle = (TextView) findViewById(R.id.common_title);
		commonTitle.setText(R.string.identity_authentication);
		leftIcon = (ImageView) findViewById(R.id.left_icon);
		leftIcon.setImageResource(R.drawable.icon_back_selector);

		mNextStep = (RelativeLayout) findViewById(R.id.tv_identity_secstep);
		mETAccountName=(EditTextWithClearButon) findViewById(R.id.et_idty_account_name);
		mETAccountNum=(EditTextWithClearButon) findViewById(R.id.et_idty_cred_num);
		
	}

	@Override
	protected void setListener() {
		leftIcon.setOnClickListener(this);
		mNextStep.setOnClickListener(this);
		idNumAddSpace(mETAccountNum);
		mETAccountName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                judgeCond();
            }
        });
		mETAccountNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                judgeCond();
				isTextChanged = true;
            }
        });
		registerBoradcastReceiver();
	}
	/*
	 * 注册广播
	 * */
	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("identitysuccess");
		myIntentFilter.addAction("identityfail");
		// 注册广播
		context.registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	/*
   * 销毁广播
   * */
	private void unregisterBoradcastReceiver() {
		if (mBroadcastReceiver != null) {
			context.unregisterReceiver(mBroadcastReceiver);
		}
	}
	/*
	* 广播，关闭界面
	* */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("identitysuccess".equals(action)||"identityfail".equals(action)) {
				CIdentitySecActivity.this.finish();
			}
		}
	};

	@Override
	protected void processLogic() {


	}
	/**
	 * Uses the raw text, so a name made only of spaces counts as filled. Only the background
	 * changes; the button stays clickable either way.
	 */
	void judgeCond(){

		String name= mETAccountName.getText().toString();
		String mEditInputIdentify = mETAccountNum.getText().toString();

		if(!TextUtils.isEmpty(name) && !TextUtils.isEmpty(mEditInputIdentify)){

			mNextStep.setBackgroundResource(R.drawable.common_green_sele);

		}else {

			mNextStep.setBackgroundResource(R.drawable.common_yellow_unfouse);

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_identity_secstep:
			// This value still holds the spaces inserted by idNumAddSpace; isCredId receives
			// it in that form and it is stored as is.
			String idNum = mETAccountNum.getText().toString();
			String idName = mETAccountName.getText().toString();
			// An empty name is checked before the ID, and the name is saved untrimmed.
			if(TextUtils.isEmpty(idName)){
				showShortToast("请输入姓名");
			}else {
				if (Utils.isCredId(idNum)) {
					sp.setLocalName(mETAccountName.getText().toString());
					sp.setLocalCredId(idNum);
					Intent intent = new Intent(this,CIdentityThirdActivity.class);
					startActivity(intent);
				} else {
					showShortToast("您输入的身份证有误");
				}
			}

			break;
		case R.id.left_icon:
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * beforeTextChanged counts the spaces and clears buffer, and onTextChanged copies the new text
	 * into buffer and decides whether to reformat. afterTextChanged then rewrites the text and
	 * moves the cursor.
	 */
	protected void idNumAddSpace(final EditText mEditText) {

		mEditText.addTextChangedListener(new TextWatcher() {
			int beforeTextLength = 0;
			int onTextLength = 0;
			boolean isChanged = false;

			int location = 0;

			private char[] tempChar;
			private StringBuffer buffer = new StringBuffer();
			int konggeNumberB = 0;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				onTextLength = s.length();
				buffer.append(s.toString());
				// Reformatting is skipped when the length is unchanged, when the text has 5
				// characters or fewer, or when isChanged is already true. The last case is the
				// nested call caused by setText in afterTextChanged; it clears the flag and stops
				// the recursion.
				if (onTextLength == beforeTextLength || onTextLength <= 5
						|| isChanged) {
					isChanged = false;
					return;
				}
				isChanged = true;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
				beforeTextLength = s.length();
				if (buffer.length() > 0) {
					buffer.delete(0, buffer.length());
				}
				konggeNumberB = 0;
				for (int i = 0; i < s.length(); i++) {
					if (s.charAt(i) == ' ') {
						konggeNumberB++;
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

				if (isChanged) {
					location = mEditText.getSelectionEnd();
					int index = 0;
					// All spaces are removed first, so the grouping is rebuilt from the digits
					// alone wherever the user edited.
					while (index < buffer.length()) {
						if (buffer.charAt(index) == ' ') {
							buffer.deleteCharAt(index);
						} else {
							index++;
						}
					}

					// 在第6位和第15位插入空格
					index = 0;
					int konggeNumberC = 0;
					// Each insert shifts the later characters, so index 15 lands after 14 original
					// characters. For example, "110101199003070011" becomes "110101 19900307
					// 0011", in groups of 6, 8 and 4.
					while (index < buffer.length()) {
						if ((index == 6) || (index == 15)) {
							buffer.insert(index, ' ');
							konggeNumberC++;
						}
						index++;
					}

					// The cursor moves right by the number of spaces added. When spaces are
					// removed it stays where it was, and it is then clamped to the text length.
					if (konggeNumberC > konggeNumberB) {
						location += (konggeNumberC - konggeNumberB);
					}

					tempChar = new char[buffer.length()];
					buffer.getChars(0, buffer.length(), tempChar, 0);
					String str = buffer.toString();
					if (location > str.length()) {
						location = str.length();
					} else if (location < 0) {
						location = 0;
					}

					// setText fires every watcher on this field again, including the one that
					// calls judgeCond. isChanged is still true at this point, which makes the
					// nested pass return early.
					mEditText.setText(str);
					Editable etable = mEditText.getText();
					Selection.setSelection(etable, location);
					isChanged = false;
				}
			}
		});

	}
	@Override
	public void onDestroy() {
		unregisterBoradcastReceiver();
		super.onDestroy();
	}

}
