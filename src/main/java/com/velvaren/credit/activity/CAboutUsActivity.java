/*
 * Shows a fixed title, a back icon and five rows, each opening a web page. Tapping a row starts
 * CommonWebViewActivity with three extras: a page address, a title read from string resources, and
 * an isShowTitle flag set to true. The back icon finishes the activity. The layout set in
 * loadViewLayout must be in place before findViewById looks up the views, and setListener needs
 * those views to be non-null.
 */
package com.velvaren.credit.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvaren.credit.R;

public class CAboutUsActivity extends CBaseActivity implements View.OnClickListener{

    private TextView commonTitle;
    private ImageView leftIcon;
    /**
     * Rows that each open a page; setListener binds all of them to this activity, and onClick
     * tells them apart by view id.
     */
    private RelativeLayout introduceDdj,consHonor,consCultrue,consRecruit,contactUs;
    private Context context;

    /**
     * Shared by every row click, but each click builds a fresh Intent, so no extras carry over
     * from an earlier tap.
     */
    private Intent intent;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_about_us);
        setImmerseLayout(findViewById(R.id.about_title_layout));
        // Stored so the Intent constructors in onClick have a Context; it is the activity itself.
        context = this;
    }

    @Override
    protected void findViewById() {
        commonTitle = (TextView)this.findViewById(R.id.common_title);
        commonTitle.setText("关于我们");

        leftIcon = (ImageView)this.findViewById(R.id.left_icon);
        leftIcon.setImageResource(R.drawable.icon_back_selector);

        introduceDdj = (RelativeLayout) this.findViewById(R.id.introduce_ddj);
        consHonor = (RelativeLayout) this.findViewById(R.id.cons_honor);
        consCultrue = (RelativeLayout) this.findViewById(R.id.cons_cultrue);
        consRecruit = (RelativeLayout) this.findViewById(R.id.cons_recruit);
        contactUs = (RelativeLayout) this.findViewById(R.id.contact_us);
    }

    @Override
    protected void setListener() {
        leftIcon.setOnClickListener(this);
        introduceDdj.setOnClickListener(this);
        consHonor.setOnClickListener(this);
        consCultrue.setOnClickListener(this);
        consRecruit.setOnClickListener(this);
        contactUs.setOnClickListener(this);
    }

    @Override
    protected void processLogic() {

    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id. Every row case builds the same three extras and differs only in
        // the page address and the title resource. Ids not bound in setListener fall to default
        // and do nothing.
        switch (v.getId()) {
        case R.id.left_icon:
            finish();
            break;
        case R.id.introduce_ddj: 
        	 intent = new Intent(context, CommonWebViewActivity.class);
        	 intent.putExtra("url", "http://m.sample.example/help/summaryNoVedio.aspx");
        	 intent.putExtra("title", this.getResources().getString(R.string.introduce_ddj));
        	 // Every row passes url, title and isShowTitle under these same keys, so a new row
        	 // should do the same.
        	 intent.putExtra("isShowTitle", true);
        	 this.startActivity(intent);
        	 break;
        case R.id.cons_honor: 
        	 intent = new Intent(context, CommonWebViewActivity.class);
        	 intent.putExtra("url", "http://m.sample.example/help/qualification.aspx");
        	 intent.putExtra("title", this.getResources().getString(R.string.cons_honor));
        	 intent.putExtra("isShowTitle", true);
        	 this.startActivity(intent);
        	 break;
        case R.id.cons_cultrue: 
        	 intent = new Intent(context, CommonWebViewActivity.class);
        	 intent.putExtra("url", "http://m.sample.example/help/culture.aspx");
        	 intent.putExtra("title", this.getResources().getString(R.string.cons_cultrue));
        	 intent.putExtra("isShowTitle", true);
        	 this.startActivity(intent);
        	 break;
        case R.id.cons_recruit: 
        	 intent = new Intent(context, CommonWebViewActivity.class);
        	 intent.putExtra("url", "http://m.sample.example/help/recruitment.aspx");
        	 intent.putExtra("title", this.getResources().getString(R.string.cons_recruit));
        	 intent.putExtra("isShowTitle", true);
        	 this.startActivity(intent);
        	 break;
        case R.id.contact_us: 
        	 intent = new Intent(context, CommonWebViewActivity.class);
        	 intent.putExtra("url", "http://m.sample.example/help/contact.aspx");
        	 intent.putExtra("title", this.getResources().getString(R.string.contact_us));
        	 intent.putExtra("isShowTitle", true);
        	 this.startActivity(intent);
        	 break;
        default:
            break;
        }
    }

}
