/*
 * Shows the cost, repayment and FAQ texts of one credit product handed over by the launching
 * screen. findViewById finds the three text views, and processLogic reads the product from the
 * intent and renders each of its HTML fields into its own view.
 */
package com.velvaren.credit.activity;

import android.text.Html;
import android.widget.TextView;

import com.velvaren.credit.R;
import com.velvaren.credit.bean.CreditListvo;

public class CProductDetail2Activity extends CBaseActivity {

	private TextView tvCostsThat;
	private TextView tvRepayThat;
	private TextView tvFaq;
	private CreditListvo.ReturnValueEntity.ListEntity creditListvo;
	private TextView commonTitle;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_product_detail2);
		setImmerseLayout(findViewById(R.id.rootview));
	}

	@Override
	protected void findViewById() {
		commonTitle = (TextView) findViewById(R.id.common_title);
		commonTitle.setText("产品详情");
		tvCostsThat = (TextView) findViewById(R.id.tv_costs_that);
		tvRepayThat = (TextView) findViewById(R.id.tv_repay_that);
		tvFaq = (TextView) findViewById(R.id.tv_faq);

	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void processLogic() {

		// The product must arrive as a Parcelable extra under "creditListvo". All three texts
		// below are read from this single object.
		creditListvo = (CreditListvo.ReturnValueEntity.ListEntity) getIntent().getParcelableExtra("creditListvo");
		// The text is parsed twice: the first pass turns escaped markup such as "&lt;br&gt;" into
		// "<br>", and the second renders it.
		tvCostsThat.setText(Html.fromHtml(Html.fromHtml(creditListvo.getInterestRate()).toString()));
		tvRepayThat.setText(Html.fromHtml(Html.fromHtml(creditListvo.getRepayment()).toString()));
		tvFaq.setText(Html.fromHtml(Html.fromHtml(creditListvo.getCommonProblem()).toString()));
	}
}
