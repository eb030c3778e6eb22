/*
 * Shows a launch advertisement, then moves on after a 2000 ms timer or when the skip text is
 * tapped. processLogic starts the timer first, then reads the intent extras. It fills the image
 * from a remote address, or from a local drawable when none is given. MyHandler handles the timer
 * message and opens CGuideActivity when isFirst is set, otherwise CMainActivity; skipping always
 * goes to CMainActivity. Both the skip path and onDestroy remove the pending message so it cannot
 * start another screen.
 */
package com.velvaren.credit.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvaren.credit.R;
import com.velvaren.credit.util.DisplayUtils;
import com.velvaren.credit.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CAdvertisingActivity extends CBaseActivity implements View.OnClickListener {
	private RelativeLayout rootview;
	private ImageView ivLaunch;
	private boolean isFirst;
	private String imgurl, returnurl;
	private TextView tvJumpOver;
	private MyHandler mHandler;

	/**
	 * The what code of the delayed navigation message. Posting, removing and handling all use it,
	 * so they must stay in step.
	 */
	private final int GET_UNDATAINFO_ERROR = 2;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_advertising);
	}

	@Override
	protected void findViewById() {
		rootview = (RelativeLayout) findViewById(R.id.rootview);
		ivLaunch = (ImageView) findViewById(R.id.iv_launch);
		tvJumpOver = (TextView) findViewById(R.id.tv_jump_over);
	}

	@Override
	protected void setListener() {
		ivLaunch.setOnClickListener(this);
		tvJumpOver.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		mHandler = new MyHandler();
		// Posted before the extras are read, but the message is handled 2000 ms later on the same
		// looper, so isFirst is already set by then.
		mHandler.sendEmptyMessageDelayed(GET_UNDATAINFO_ERROR, 2000);

		imgurl = getIntent().getStringExtra("imgurl");
		returnurl = getIntent().getStringExtra("url");
		isFirst = getIntent().getBooleanExtra("isFirst", false);

		ViewGroup.LayoutParams layoutParams = ivLaunch.getLayoutParams();
		layoutParams.width = Utils.getDisplayWidth(this);
		// Nine tenths of the display height. For example, a height of 1920 gives 1920 * 9 / 10.0f
		// = 1728.0, which the int cast turns into 1728.
		layoutParams.height = (int) (Utils.getDefaultDisplayHigth(this) * 9 / 10.0f);
		ivLaunch.setScaleType(ImageView.ScaleType.FIT_XY);
		
		BitmapFactory.Options opt = new BitmapFactory.Options();
		 opt.inPreferredConfig = Bitmap.Config.RGB_565;
		 opt.inPurgeable = true;
		 opt.inInputShareable = true;

		// A null or empty address both fall to the local drawable, which DisplayUtils decodes
		// sampled to the screen size.
		if (!TextUtils.isEmpty(imgurl)) {
			ImageLoader.getInstance().displayImage(imgurl, ivLaunch );
		} else {
			// 设置本地的
			Bitmap adbmp = DisplayUtils.decodeSampledBitmapFromResource(
					getResources(), R.drawable.ads_defult,
					DisplayUtils.getScreenWidth(this),
					DisplayUtils.getScreenHeight(this));
			ivLaunch.setImageBitmap(adbmp);
		}
		
		Bitmap backbmp = DisplayUtils.decodeSampledBitmapFromResource(
				getResources(), R.drawable.launch2,
				DisplayUtils.getScreenWidth(this),
				DisplayUtils.getScreenHeight(this));
		rootview.setBackground(new BitmapDrawable(backbmp));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_jump_over:
			// Skipping cancels the pending automatic jump
			if (mHandler != null) {
				mHandler.removeMessages(GET_UNDATAINFO_ERROR);
			}
			Intent intent1 = new Intent(CAdvertisingActivity.this, CMainActivity.class);
			startActivity(intent1);
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		if (mHandler != null) {
			mHandler.removeMessages(GET_UNDATAINFO_ERROR);
		}
		super.onDestroy();
	}

	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case GET_UNDATAINFO_ERROR:
				if (isFirst) {
					Intent i = new Intent(getApplication(), CGuideActivity.class);
					startActivity(i);
					finish();
				} else {
					Intent i = new Intent(getApplication(), CMainActivity.class);
					startActivity(i);
					finish();
				}

				break;
			}
			super.handleMessage(msg);
		}
	}
}
