/*
 * Shows a swipeable first-run guide built entirely in code. processLogic creates one coloured page
 * and one indicator dot per PAGES row, so the two lists always match in length, and hands the
 * pages to a PagerAdapter that reuses those same views. Every page selection calls showPage, which
 * repaints the dots and shows the start button only on the last page. Either button stores the
 * guide flag and replaces this screen with the main one.
 */
package com.velvaren.credit.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvaren.credit.R;

import java.util.ArrayList;
import java.util.List;

/**
 * First-run guide: a few pages to swipe through. "立即体验" on the last page, or "跳过", stores
 * that the guide was shown (sp.setIsShowGuide(false)) and opens CMainActivity.
 */
public class CGuideActivity extends CBaseActivity implements View.OnClickListener {
    /** Title, text and background colour of each page. */
    private static final String[][] PAGES = {
            {"在线借款", "在线填写资料，提交贷款申请", "#13BB7E"},
            {"产品比较", "贷款和信用卡产品，在一处比较挑选", "#1E9FE6"},
            {"额度评估", "完成认证，查看你的可借额度", "#F5A623"},
    };

    private ViewPager vpGuide;
    private LinearLayout llGuideDots;
    private TextView tvGuideStart;
    private TextView tvGuideSkip;
    /**
     * One indicator view per page, in PAGES order, filled in processLogic.
     */
    private List<View> dots = new ArrayList<View>();

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_guide);
    }

    @Override
    protected void findViewById() {
        vpGuide = (ViewPager) findViewById(R.id.vp_guide);
        llGuideDots = (LinearLayout) findViewById(R.id.ll_guide_dots);
        tvGuideStart = (TextView) findViewById(R.id.tv_guide_start);
        tvGuideSkip = (TextView) findViewById(R.id.tv_guide_skip);
    }

    @Override
    protected void setListener() {
        tvGuideStart.setOnClickListener(this);
        tvGuideSkip.setOnClickListener(this);
        // Reports page changes after the adapter is set; the first page is not reported this way,
        // which is why processLogic calls showPage(0) itself.
        vpGuide.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
    }

    @Override
    protected void processLogic() {
        final List<View> pages = new ArrayList<View>();
        int dotSize = dp(8);
        for (int i = 0; i < PAGES.length; i++) {
            pages.add(createPage(PAGES[i][0], PAGES[i][1], Color.parseColor(PAGES[i][2])));
            View dot = new View(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
            // Half a dot's width on each side puts a full dot width, 8 dp, between neighbouring
            // dots.
            params.leftMargin = dotSize / 2;
            params.rightMargin = dotSize / 2;
            llGuideDots.addView(dot, params);
            dots.add(dot);
        }
        vpGuide.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Pages are built once and kept in the list; destroyItem removes a view from the
                // pager before it is added again here.
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        showPage(0);
    }

    /** Marks the dot of position and shows the start button on the last page only. */
    private void showPage(int position) {
        for (int i = 0; i < dots.size(); i++) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            // The selected dot is plain white, the others white at about half opacity (alpha
            // 0x80).
            circle.setColor(i == position ? Color.WHITE : Color.parseColor("#80FFFFFF"));
            dots.get(i).setBackgroundDrawable(circle);
        }
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift while
        // swiping.
        tvGuideStart.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.INVISIBLE);
    }

    private View createPage(String title, String text, int background) {
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER);
        page.setBackgroundColor(background);
        // The large bottom padding lifts the centred text above the lower part of the page.
        page.setPadding(dp(32), 0, dp(32), dp(120));

        TextView tvTitle = new TextView(this);
        tvTitle.setText(title);
        tvTitle.setTextColor(Color.WHITE);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
        tvTitle.setGravity(Gravity.CENTER);
        page.addView(tvTitle);

        TextView tvText = new TextView(this);
        tvText.setText(text);
        tvText.setTextColor(Color.WHITE);
        tvText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvText.setGravity(Gravity.CENTER);
        tvText.setPadding(0, dp(16), 0, 0);
        page.addView(tvText);
        return page;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_guide_start:
            case R.id.tv_guide_skip:
                enterMain();
                break;
            default:
                break;
        }
    }

    private void enterMain() {
        // The splash screen reads this to decide whether the guide comes next time.
        sp.setIsShowGuide(false);
        startActivity(new Intent(this, CMainActivity.class));
        // Finishing here means Back from the main screen does not return to the guide.
        finish();
    }

    private int dp(float value) {
        // Adding 0.5 before truncating rounds to the nearest pixel: at density 1.33, 8 dp is 10.64
        // px and becomes 11.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
