/*
 * Shows a fixed list of nineteen help rows plus a back arrow, and opens the matching help page in
 * a web view screen when a row is tapped. The base class hooks split the work: loadViewLayout
 * inflates the screen and stores the context, findViewById binds the title, back icon and rows,
 * and setListener routes every one of those clicks to this activity. onClick then uses the clicked
 * view's id to pick the page number, builds an Intent for CommonWebViewActivity and starts it, or
 * finishes the screen for the back arrow.
 */
package com.velvaren.credit.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvaren.credit.R;

/**
 * 常见问题
 */
public class CCommonErrorsActivity extends CBaseActivity implements View.OnClickListener {

    /**
     * Header title view from the shared title bar, filled once with the all_errors string in
     * findViewById.
     */
    private TextView       commonTitle;
    private ImageView      leftIcon;
    /**
     * One clickable row per help question, bound to rl_question1 through rl_question19. Row N is
     * tied only to page N, and that link lives in onClick, so adding a row means a new field,
     * lookup, listener and switch case.
     */
    private RelativeLayout rlQuestion1, rlQuestion2, rlQuestion3, rlQuestion4, rlQuestion5, rlQuestion6,
                              rlQuestion7, rlQuestion8, rlQuestion9, rlQuestion10, rlQuestion11, rlQuestion12, rlQuestion13,
                              rlQuestion14, rlQuestion15, rlQuestion16, rlQuestion17, rlQuestion18, rlQuestion19;

    /**
     * Shared across clicks and overwritten by each row tap. Each click builds a fresh Intent, so
     * no extras carry over from an earlier tap.
     */
    private Intent  intent;
    /**
     * Set to this activity in loadViewLayout and used as the source context for every Intent built
     * in onClick.
     */
    private Context context = null;

    /**
     * Runs before any view is looked up. setContentView must come first, because both the
     * immersive root lookup here and every findViewById call later need the inflated
     * activity_common_errors layout.
     */
    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_common_errors);
        // The ll_errors root must exist in the layout. Otherwise findViewById returns null and
        // that null is passed on.
        setImmerseLayout(findViewById(R.id.ll_errors));
        context = this;
    }

    /**
     * Binds every view by id and sets the title text and back icon. Each cast and call assumes the
     * id exists in activity_common_errors. A missing id yields null and the next setText,
     * setImageResource or setOnClickListener throws.
     */
    @Override
    protected void findViewById() {
        // 标题
        commonTitle = (TextView) findViewById(R.id.common_title);
        // The header uses the same all_errors string that onClick passes as the web page title, so
        // the list and the detail screen share one heading.
        commonTitle.setText(getResources().getString(R.string.all_errors));
        // 返回键
        leftIcon = (ImageView) findViewById(R.id.left_icon);
        // A selector drawable, so the arrow can change look when pressed without extra code here.
        leftIcon.setImageResource(R.drawable.icon_back_selector);

        // Lookups follow the same 1 to 19 order as the fields, so rlQuestionN always holds the
        // view with id rl_question_N.
        rlQuestion1 = (RelativeLayout) findViewById(R.id.rl_question1);
        rlQuestion2 = (RelativeLayout) findViewById(R.id.rl_question2);
        rlQuestion3 = (RelativeLayout) findViewById(R.id.rl_question3);
        rlQuestion4 = (RelativeLayout) findViewById(R.id.rl_question4);
        rlQuestion5 = (RelativeLayout) findViewById(R.id.rl_question5);
        rlQuestion6 = (RelativeLayout) findViewById(R.id.rl_question6);
        rlQuestion7 = (RelativeLayout) findViewById(R.id.rl_question7);
        rlQuestion8 = (RelativeLayout) findViewById(R.id.rl_question8);
        rlQuestion9 = (RelativeLayout) findViewById(R.id.rl_question9);
        rlQuestion10 = (RelativeLayout) findViewById(R.id.rl_question10);
        rlQuestion11 = (RelativeLayout) findViewById(R.id.rl_question11);
        rlQuestion12 = (RelativeLayout) findViewById(R.id.rl_question12);
        rlQuestion13 = (RelativeLayout) findViewById(R.id.rl_question13);
        rlQuestion14 = (RelativeLayout) findViewById(R.id.rl_question14);
        rlQuestion15 = (RelativeLayout) findViewById(R.id.rl_question15);
        rlQuestion16 = (RelativeLayout) findViewById(R.id.rl_question16);
        rlQuestion17 = (RelativeLayout) findViewById(R.id.rl_question17);
        rlQuestion18 = (RelativeLayout) findViewById(R.id.rl_question18);
        rlQuestion19 = (RelativeLayout) findViewById(R.id.rl_question19);
    }

    /**
     * Needs findViewById to have run first. Every field dereferenced here is null until then, and
     * the first call would throw.
     */
    @Override
    protected void setListener() {
        // The back icon and all nineteen rows share this one listener, so onClick must tell them
        // apart by view id.
        leftIcon.setOnClickListener(this);
        rlQuestion1.setOnClickListener(this);
        rlQuestion2.setOnClickListener(this);
        rlQuestion3.setOnClickListener(this);
        rlQuestion4.setOnClickListener(this);
        rlQuestion5.setOnClickListener(this);
        rlQuestion6.setOnClickListener(this);
        rlQuestion7.setOnClickListener(this);
        rlQuestion8.setOnClickListener(this);
        rlQuestion9.setOnClickListener(this);
        rlQuestion10.setOnClickListener(this);
        rlQuestion11.setOnClickListener(this);
        rlQuestion12.setOnClickListener(this);
        rlQuestion13.setOnClickListener(this);
        rlQuestion14.setOnClickListener(this);
        rlQuestion15.setOnClickListener(this);
        rlQuestion16.setOnClickListener(this);
        rlQuestion17.setOnClickListener(this);
        rlQuestion18.setOnClickListener(this);
        rlQuestion19.setOnClickListener(this);
    }

    /**
     * Nothing to load or compute. The list is static in the layout and every page address is fixed
     * in onClick.
     */
    @Override
    protected void processLogic() {

    }

    /**
     * Only views registered in setListener can reach here. Each row case builds a new Intent to
     * CommonWebViewActivity with the same three extras and differs only in the page number.
     */
    @Override
    public void onClick(View v) {
        // Dispatch is by resource id, so two views sharing an id would open the same page.
        switch (v.getId()) {
            // Row 1 opens page 01. The page name is the row number padded to two digits, so row 7
            // gives 07.html and row 19 gives 19.html.
            case R.id.rl_question1:
                intent = new Intent(context, CommonWebViewActivity.class);
                // Key "url" carries the full page address the web view screen reads.
                intent.putExtra("url", "http://app-help.example/help/app/01.html");
                // Key "title" gets the same all_errors text as this screen's header for every row,
                // not a per question title.
                intent.putExtra("title", getResources().getString(R.string.all_errors));
                // Key "isShowTitle" is true in every case, so each page is opened with its title
                // shown.
                intent.putExtra("isShowTitle", true);
                // Starts the web view on top of this screen without finishing it, so going back
                // returns to the list.
                startActivity(intent);
                break;

            case R.id.rl_question2:
                intent = new Intent(context, CommonWebViewActivity.class);
                intent.putExtra("url", "http://app-help.example/help/app/02.html");
                intent.putExtra("title", getResources().getString(R.string.all_errors));
                intent.putExtra("isShowTitle", true);
                startActivity(intent);
                break;

            case R.id.rl_question3:
                intent = new Intent(context, CommonWebViewActivity.class);
                intent.putExtra("url", "http://app-help.example/help/app/03.html");
                intent.putExtra("title", getResources().getString(R.string.all_errors));
                intent.putExtra("isShowTitle", true);
                startActivity(intent);
                break;

            case R.id.rl_question4:
                intent = new Intent(context, CommonWebViewActivity.class);
                intent.putExtra("url", "http://app-help.example/help/app/04.html");
                intent.putExtra("title", getResources().getString(R.string.all_errors));
                intent.putExtra("isShowTitle", true);
                startActivity(intent);
                break;

            case R.id.rl_question5:
                intent = new Intent(context, CommonWebViewActivity.class);
                intent.putExtra("url", "http://app-help.example/help/app/05.html");
                intent.putExtra("title", getResources().getString(R.string.all_errors));
                intent.putExtra("isShowTitle", true);
                startActivity(intent);
                break;

            case R.id.rl_question6:
                intent = new Intent(context, CommonWebViewActivity.class);
                intent.putExtra("url", "http://app-help.example/help/app/06.html");
                intent.putExtra("title", getResources().getString(R.string.all_errors));
                intent.putExtra("isShowTitle", true);
                startActivity(intent);
                break;

            case R.id.rl_question7:
                intent = new Intent(context, CommonWebViewActivity.class);
                intent.putExtra("url", "http://app-help.example/help/app/07.html");
                intent.putExtra("title", getResources().getString(R.string.all_errors));
                intent.putExtra("isShowTitle", true);
                startActivity(intent);
                break;

            case R.id.rl_question8:
                intent = new Intent(context, CommonWebViewActivity.class);
                intent.putExtra("url", "http://app-help.example/help/app/08.html");
                intent.putExtra("title", getResources().getString(R.string.all_errors));
                intent.putExtra("isShowTitle", true);
                startActivity(intent);
                break;

            case R.id.rl_question9:
                intent = new Intent(context, CommonWebViewActivity.class);
                intent.putExtra("url", "http://app-help.example/help/app/09.html");
                intent.putExtra("title", getResources().getString(R.string.all_errors));
                intent.putExtra("isShowTitle", true);
                startActivity(intent);
                break;

            case R.id.rl_question10:
                intent = new Intent(context, CommonWebViewActivity.class);
                // From row 10 on, the row number already has two digits and is used as is.
                intent.putExtra("url", "http://app-help.example/help/app/10.html");
                intent.putExtra("title", getResources().getString(R.string.all_errors));
                intent.putExtra("isShowTitle", true);
                startActivity(intent);
                break;

            case R.id.rl_question11:
                intent = new Intent(context, CommonWebViewActivity.class);
                intent.putExtra("url", "http://app-help.example/help/app/11.html");
                intent.putExtra("title", getResources().getString(R.string.all_errors));
                intent.putExtra("isShowTitle", true);
                startActivity(intent);
                break;

            case R.id.rl_question12:
                intent = new Intent(context, CommonWebViewActivity.class);
                intent.putExtra("url", "http://app-help.example/help/app/12.html");
                intent.putExtra("title", getResources().getString(R.string.all_errors));
                intent.putExtra("isShowTitle", true);
                startActivity(intent);
                break;

            case R.id.rl_question13:
                intent = new Intent(context, CommonWebViewActivity.class);
                intent.putExtra("url", "http://app-help.example/help/app/13.html");
                intent.putExtra("title", getResources().getString(R.string.all_errors));
                intent.putExtra("isShowTitle", true);
                startActivity(intent);
                break;

            case R.id.rl_question14:
                intent = new Intent(context, CommonWebViewActivity.class);
                intent.putExtra("url", "http://app-help.example/help/app/14.html");
                intent.putExtra("title", getResources().getString(R.string.all_errors));
                intent.putExtra("isShowTitle", true);
                startActivity(intent);
                break;

            case R.id.rl_question15:
                intent = new Intent(context, CommonWebViewActivity.class);
                intent.putExtra("url", "http://app-help.example/help/app/15.html");
                intent.putExtra("title", getResources().getString(R.string.all_errors));
                intent.putExtra("isShowTitle", true);
                startActivity(intent);
                break;

            case R.id.rl_question16:
                intent = new Intent(context, CommonWebViewActivity.class);
                intent.putExtra("url", "http://app-help.example/help/app/16.html");
                intent.putExtra("title", getResources().getString(R.string.all_errors));
                intent.putExtra("isShowTitle", true);
                startActivity(intent);
                break;

            case R.id.rl_question17:
                intent = new Intent(context, CommonWebViewActivity.class);
                intent.putExtra("url", "http://app-help.example/help/app/17.html");
                intent.putExtra("title", getResources().getString(R.string.all_errors));
                intent.putExtra("isShowTitle", true);
                startActivity(intent);
                break;

            case R.id.rl_question18:
                intent = new Intent(context, CommonWebViewActivity.class);
                intent.putExtra("url", "http://app-help.example/help/app/18.html");
                intent.putExtra("title", getResources().getString(R.string.all_errors));
                intent.putExtra("isShowTitle", true);
                startActivity(intent);
                break;

            // The last row, 19, maps to page 19.html, the highest page this screen links to.
            case R.id.rl_question19:
                intent = new Intent(context, CommonWebViewActivity.class);
                intent.putExtra("url", "http://app-help.example/help/app/19.html");
                intent.putExtra("title", getResources().getString(R.string.all_errors));
                intent.putExtra("isShowTitle", true);
                startActivity(intent);
                break;

            // The back arrow closes this screen instead of opening a page.
            case R.id.left_icon:
                finish();
                break;

            // Any other id is ignored.
            default:
                break;
        }
    }
}
