/*
 * Offers a grid of banks and returns the chosen bank's name and id to the caller. processLogic
 * builds one grid cell for each entry of AppConstant.accBankImage and pairs it by index with
 * titleBank. The click listener uses the same position to index titleBank and
 * AppConstant.accBankIds.
 */
package com.velvaren.credit.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.velvaren.credit.R;
import com.velvaren.credit.constant.AppConstant;

import java.util.ArrayList;
import java.util.HashMap;

public class CSelectBankActivity extends CBaseActivity{
	private GridView gvBank;
	/**
	 * Order matters here: entry i must be the same bank as accBankImage[i] and accBankIds[i],
	 * because all three arrays are read with one shared index.
	 */
	private String[] titleBank = {"中国工商银行","中国农业银行","中国银行","中国建设银行","交通银行","中国民生银行",
			"中信银行","招商银行","上海浦东发展银行","平安银行","中国光大银行","广东发展银行","华夏银行","兴业银行",
			"中国邮政储蓄银行","杭州银行","上海银行","宁波银行"};
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.sele_bank);
		setImmerseLayout(findViewById(R.id.rl_select_layout));
	}

	@Override
	protected void findViewById() {
		((TextView) findViewById(R.id.common_title)).setText("选择银行");
		gvBank = (GridView)findViewById(R.id.gv_bank);
	}

	@Override
	protected void setListener() {
		gvBank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("bankName", titleBank[position]);
				intent.putExtra("bankId", AppConstant.accBankIds[position]);
				// Result code 102 carries the choice back. For example, tapping position 2 returns
				// "中国银行" with accBankIds[2].
				setResult(102, intent);
				finish();

			}
		});

	}

	@Override
	protected void processLogic() {
		// 图标列表
		ArrayList<HashMap<String, Object>> imagelist = new ArrayList<HashMap<String, Object>>();
		// 循环添加图标到图表列表
		for (int i = 0; i < AppConstant.accBankImage.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("image", AppConstant.accBankImage[i]);
			map.put("text", titleBank[i]);
			imagelist.add(map);

		}
		// 创建SimpleAdapter
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, imagelist,
				R.layout.bank_item, new String[] { "image", "text" },
				new int[] { R.id.iv_trade, R.id.title });
		// 设置表格适配器
		gvBank.setAdapter(simpleAdapter);
	}
}
