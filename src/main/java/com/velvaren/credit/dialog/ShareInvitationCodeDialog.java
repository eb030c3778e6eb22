/*
 * Share picker for an invitation code: a grid of five icon-and-label cells, the last of which is
 * SMS, whose item clicks go to the caller's listener. After the grid is found, setDialogListener
 * builds a SimpleAdapter from the parallel image and title arrays and attaches it together with
 * that listener.
 */
package com.velvaren.credit.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.velvaren.credit.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareInvitationCodeDialog extends BaseDialog {
	AdapterView.OnItemClickListener itemClickListener;
	private GridView gvShare;

	// 图标
	private int[] image = { R.drawable.shara_qq_sele,
			R.drawable.shara_wechat_sele, R.drawable.shara_sina_sele,
			R.drawable.shara_friend_sele, R.drawable.shara_sms_sele};
	// 图标标题
	private String[] title = { "QQ", "微信", "新浪", "朋友圈", "短信" };
	/**
	 * Needed to construct the SimpleAdapter in setDialogListener.
	 */
	private Context context;

	public ShareInvitationCodeDialog(Context context, int theme, int layoutId,
									 AdapterView.OnItemClickListener itemClickListener) {
		super(context, theme, layoutId);
		this.context = context;
		this.itemClickListener = itemClickListener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;

		}

	}

	@Override
	protected void setDialogContentViewIds() {
		gvShare = (GridView) findViewById(R.id.gv_share);
		// ColorDrawable(0) is fully transparent, so a pressed cell shows no default grid
		// highlight.
		gvShare.setSelector(new ColorDrawable(0));
	}

	@Override
	protected void setDialogListener() {
		ArrayList<HashMap<String, Object>> imagelist = new ArrayList<HashMap<String, Object>>();
		// One map is built per index across the parallel image and title arrays, so both must stay
		// the same length. The position passed to the item listener follows this order, with SMS
		// at index 4.
		for (int i = 0; i < image.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("image", image[i]);
			map.put("text", title[i]);
			imagelist.add(map);
		}

		// The keys "image" and "text" map in order onto R.id.iv_share and R.id.tv_share in each
		// shara_dialog_item cell.
		SimpleAdapter simpleAdapter = new SimpleAdapter(context, imagelist,
				R.layout.shara_dialog_item, new String[] { "image", "text" },
				new int[] { R.id.iv_share, R.id.tv_share });

		gvShare.setAdapter(simpleAdapter);
		gvShare.setOnItemClickListener(itemClickListener);

	}

}
