package com.velvaren.credit.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.github.mikephil.charting.data.PieData;
import com.velvaren.credit.R;
import com.velvaren.credit.TestSupport;
import com.velvaren.credit.bean.CreditListvo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import stubserver.State;
import stubserver.StubServer;

import static com.velvaren.credit.activity.MarketSteps.await;
import static com.velvaren.credit.activity.MarketSteps.nextScreen;
import static com.velvaren.credit.activity.MarketSteps.openDetail;
import static com.velvaren.credit.activity.MarketSteps.pick;
import static com.velvaren.credit.activity.MarketSteps.product;
import static com.velvaren.credit.activity.MarketSteps.text;
import static com.velvaren.credit.activity.MarketSteps.typeAmount;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The product detail and its cost, the verification rows and the apply walk. */
@RunWith(RobolectricTestRunner.class)
public class CProductDetailActivityTest {

    /** Interest, total and term shown, and the pie's two slices (principal, charge). */
    static String shown(Activity a) {
        PieData d = ReflectionHelpers.getField(a.findViewById(R.id.chart1), "mData");
        View v = a.getWindow().getDecorView();
        return text(v, R.id.tv_product_detail_interest) + " | " + text(v, R.id.tv_product_detail_allFee) + " | "
                + text(v, R.id.tv_product_detail_month) + " | " + d.getDataSet().getEntries().get(0).getVal()
                + "+" + d.getDataSet().getEntries().get(1).getVal();
    }

    static String shown(JsonObject p) {
        return shown(openDetail(product(p)));
    }

    @Test
    public void costFollowsRateTypeAndFeeTypes() throws Exception {
        StubServer s = TestSupport.server();
        // charge = amount x rate x term + fee (a rate of the amount when its type is 1, else an amount) + other fee (alike)
        // product 2, month rate 0.98%, fee 1% of the amount, other fee 20: 10000x0.0098x6=588, +100, +20
        CProductDetailActivity a = openDetail(product(s.state.catalogue.loan("2")));
        View v = a.getWindow().getDecorView();
        assertEquals("708 | 10708 元 | 6月 | 10000.0+708.0", shown(a));
        assertEquals("1000~10000元 1~6月", text(v, R.id.tv_product_detail_quota) + " " + text(v, R.id.tv_product_detail_limit));
        // the user types 5000 and closes the keyboard: 5000x0.0098x6=294, +50, +20
        typeAmount(a, "5000");
        assertEquals("364 | 5364 元 | 6月 | 5000.0+364.0", shown(a));
        // term 3 from the picker (1..6): 5000x0.0098x3=147, +50, +20
        a.findViewById(R.id.rl_limit_time).performClick();
        pick(2);
        assertEquals("217 | 5217 元 | 3月 | 5000.0+217.0", shown(a));
        a.findViewById(R.id.ll_product_detail_interest).performClick();
        View pop = MarketSteps.topWindow(a);
        assertEquals("147.0 50.0 20.0", text(pop, R.id.tv_pop_insteret) + " " + text(pop, R.id.tv_pop_service_fee) + " "
                + text(pop, R.id.tv_pop_other_fee));
        // above the maximum: refused, the figures stay
        typeAmount(a, "20000");
        assertEquals("最高额度是10000.0", ShadowToast.getTextOfLatestToast());
        assertEquals("217 | 5217 元 | 3月 | 5000.0+217.0", shown(a));
        // the product's costs, repayment and questions
        a.findViewById(R.id.tv_product_detail_show).performClick();
        View more = MarketSteps.start(CProductDetail2Activity.class, MarketSteps.nextIntent(a)).getWindow().getDecorView();
        assertEquals("月利率0.98%，按月计息。", text(more, R.id.tv_costs_that).trim());
        assertEquals("问：需要什么资料？\n答：身份证及产品要求的认证信息。", text(more, R.id.tv_faq).trim());

        // day rate, fee 0 as a rate, other fee 10: 3000x0.0006x21=37.8, +0, +10 = 47.8
        assertEquals("48 | 3048 元 | 21日 | 3000.0+47.8", shown(s.state.catalogue.loan("12")));
        // week rate, fee 1%: 8000x0.0035x12=336, +80
        assertEquals("416 | 8416 元 | 12周 | 8000.0+416.0", shown(s.state.catalogue.loan("15")));
        // year rate, no fee: 200000x0.098x3=58800
        assertEquals("58800 | 258800 元 | 3年 | 200000.0+58800.0", shown(s.state.catalogue.loan("19")));
        // a flat fee of 500: 300000x0.0062x36=66960, +500
        assertEquals("67460 | 367460 元 | 36月 | 300000.0+67460.0", shown(s.state.catalogue.loan("5")));
        // the other fee as a rate (type 1): 0.5% of 10000 = 50 in place of the flat 20
        JsonObject p = s.state.catalogue.loan("2").deepCopy();
        p.addProperty("OtherFee", 0.005);
        p.addProperty("OtherFeeType", 1);
        assertEquals("738 | 10738 元 | 6月 | 10000.0+738.0", shown(p));
    }

    static Callable<Boolean> shows(final Activity a, final int id, final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(text(a.getWindow().getDecorView(), id));
            }
        };
    }

    @Test
    public void eachRequiredRowOpensItsScreenAndApplyWalksThemInOrder() throws Exception {
        StubServer s = TestSupport.server();
        JsonObject p = s.state.catalogue.loan("25").deepCopy();
        // every item with a flow of its own (all bits but Zhima 0x10 and e-commerce 0x2000)
        p.addProperty("Certification", 0x3FFFF & ~0x10 & ~0x2000);
        CreditListvo.ReturnValueEntity.ListEntity product = product(p);

        // logged out: applying asks for the login
        CProductDetailActivity out = openDetail(product);
        out.findViewById(R.id.tv_product_detail_auth).performClick();
        assertEquals("CLoginActivity", nextScreen(out));

        State.User u = MarketSteps.verifiedUser("13900300001");
        final CProductDetailActivity a = openDetail(product);
        await(shows(a, R.id.tv_identify_info, "已认证"));
        await(MarketSteps.loaded(a, "userBasicInfo"));
        assertEquals("未认证", text(a.getWindow().getDecorView(), R.id.tv_net_bank));
        int[] rows = {R.id.rl_product_loan_identity, R.id.rl_product_identify_photo, R.id.rl_product_other_information,
                R.id.rl_product_loan_phone, R.id.rl_product_credit_investigation, R.id.rl_product_social_security,
                R.id.rl_product_accumulation_fund, R.id.rl_product_credit_order, R.id.rl_product_lose_credit,
                R.id.rl_product_zfb_query, R.id.rl_product_jd_query, R.id.rl_product_tb_query, R.id.rl_product_edu_query,
                R.id.rl_bank_element, R.id.rl_net_loan, R.id.rl_product_net_bank};
        String[] screens = {"ApplyLoanActivity", "CAuthenticationAty", "PerfectActivity", "CIdentityPhoneActivity",
                "CCreditReportActivity", "SocialCitySeleActivity", "SocialCitySeleActivity", "CNetBankActivity",
                "CLoseCreditActivity", "CZfbQueryActivity", "CJdQueryActivity", "CTbQureyActivity",
                "CEducationQueryActivity", "CBankCardAuthAty", "CNetLoanActivity", "CNetBankActivity"};
        for (int i = 0; i < rows.length; i++) {
            a.findViewById(rows[i]).performClick();
            assertEquals(screens[i], nextScreen(a));
        }

        // the first item not verified, in bit order, opens with its toast
        for (String f : State.AUTH_FIELDS) {
            s.state.setAuth(u, f, 1);
        }
        s.state.setAuth(u, "Contact", 0);
        s.state.setAuth(u, "MobilReport", 0);
        shadowOf(a).receiveResult(new Intent(a, ApplyLoanActivity.class), 20, null);
        await(shows(a, R.id.tv_identify_photo, "已认证"));
        a.findViewById(R.id.tv_product_detail_auth).performClick();
        assertEquals("PerfectActivity", nextScreen(a));
        assertEquals("请认证联系人信息", ShadowToast.getTextOfLatestToast());

        // the contacts and the operator report came back verified; the net bank, the last item, is not
        s.state.setAuth(u, "Contact", 1);
        s.state.setAuth(u, "MobilReport", 1);
        s.state.setAuth(u, "Wangyin", 0);
        shadowOf(a).receiveResult(new Intent(a, PerfectActivity.class), 24, null);
        await(shows(a, R.id.tv_identify_phone, "已认证"));
        a.findViewById(R.id.tv_product_detail_auth).performClick();
        assertEquals("CNetBankActivity", nextScreen(a));
        assertEquals("请认证网银查询", ShadowToast.getTextOfLatestToast());

        // the net bank came back verified: the confirm screen, once
        s.state.setAuth(u, "Wangyin", 1);
        shadowOf(a).receiveResult(new Intent(a, CNetBankActivity.class), 28, null);
        await(shows(a, R.id.tv_net_bank, "已认证"));
        a.findViewById(R.id.tv_product_detail_auth).performClick();
        assertEquals("CConfirmLoanActivity", nextScreen(a));
        assertEquals(null, nextScreen(a));
    }
}
