/*
 * Robolectric tests for the FAQ and about-us screens. Each row tap must start
 * CommonWebViewActivity with a "url" extra, and assertPageShown builds that activity from the same
 * intent. It then checks the title bar, the hidden share text and the URL the WebView loaded.
 */
package com.velvaren.credit.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.velvaren.credit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** FAQ and about us: each row opens its page in CommonWebViewActivity. */
@RunWith(RobolectricTestRunner.class)
public class HelpPagesTest {

    @Test
    public void everyFaqRowOpensItsNumberedPage() throws Exception {
        Activity faq = Robolectric.buildActivity(CCommonErrorsActivity.class, new Intent()).setup().get();
        // FAQ row ids are looked up by name through reflection on R.id, from rl_question1 to
        // rl_question19. The expected page pads n to two digits, so n = 7 gives 07.
        for (int n = 1; n <= 19; n++) {
            int row = R.id.class.getField("rl_question" + n).getInt(null);
            faq.findViewById(row).performClick();
            Intent page = shadowOf(faq).getNextStartedActivity();
            assertEquals(String.format("http://app-help.example/help/app/%02d.html", n), page.getStringExtra("url"));
            // Only one FAQ page is built in full, to check its title.
            if (n == 7) {
                assertPageShown(page, "常见问题");
            }
        }
        // The left icon must close the FAQ screen.
        faq.findViewById(R.id.left_icon).performClick();
        assertTrue(faq.isFinishing());
    }

    @Test
    public void aboutUsRowsOpenTheirPagesUnderTheirTitles() {
        Activity about = Robolectric.buildActivity(CAboutUsActivity.class, new Intent()).setup().get();
        // The three arrays run in parallel: index i gives a row, its page name and the title its
        // page must show.
        int[] rows = {R.id.introduce_ddj, R.id.cons_honor, R.id.cons_cultrue, R.id.cons_recruit, R.id.contact_us};
        String[] pages = {"summaryNoVedio", "qualification", "culture", "recruitment", "contact"};
        String[] titles = {"平台介绍", "资质荣誉", "企业文化", "人才招聘", "联系我们"};
        for (int i = 0; i < rows.length; i++) {
            about.findViewById(rows[i]).performClick();
            Intent page = shadowOf(about).getNextStartedActivity();
            assertEquals("http://m.sample.example/help/" + pages[i] + ".aspx", page.getStringExtra("url"));
            assertPageShown(page, titles[i]);
        }
    }

    /** The page screen opened with the row's intent: the title bar with the title, the page loading, no share. */
    private static void assertPageShown(Intent page, String title) {
        assertEquals(CommonWebViewActivity.class.getName(), page.getComponent().getClassName());
        Activity web = Robolectric.buildActivity(CommonWebViewActivity.class, page).setup().get();
        assertEquals(View.VISIBLE, web.findViewById(R.id.title_layout).getVisibility());
        assertEquals(title, ((TextView) web.findViewById(R.id.common_title)).getText().toString());
        assertEquals(View.GONE, web.findViewById(R.id.right_txt).getVisibility());
        // The WebView's last loaded URL must be the one the row put in the intent.
        assertEquals(page.getStringExtra("url"), shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
