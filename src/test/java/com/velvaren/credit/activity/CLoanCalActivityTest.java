package com.velvaren.credit.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velvaren.credit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The loan calculator, opened from [My] with no extras; it works on the device only. */
@RunWith(RobolectricTestRunner.class)
public class CLoanCalActivityTest {

    /**
     * Equal instalments, 1 万元 at 1 % a month over 12 months (picked in the month picker):
     * A = P·i·(1+i)^n / ((1+i)^n − 1) = 10000·0.01·1.01^12 / (1.01^12 − 1) = 888.49 a month,
     * 12·A = 10661.85 repaid, 661.85 interest. An empty amount is refused first.
     */
    @Test
    public void equalInstalmentsShowMonthlyPaymentTotalAndInterest() {
        CLoanCalActivity a = Robolectric.buildActivity(CLoanCalActivity.class, new Intent()).setup().get();
        assertEquals("36个月", text(a, R.id.tv_loan_time));
        assertEquals("等额本息", text(a, R.id.tv_loan_way));

        ((EditText) a.findViewById(R.id.et_loan_rate)).setText("1");
        a.findViewById(R.id.go_cal).performClick();
        assertEquals("请输入贷款金额", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_loan_rate)).setText("");
        ((EditText) a.findViewById(R.id.et_loan_money)).setText("1");
        a.findViewById(R.id.go_cal).performClick();
        assertEquals("请输入月费率", ShadowToast.getTextOfLatestToast());

        ((EditText) a.findViewById(R.id.et_loan_rate)).setText("1");
        pick(a, R.id.rl_loan_time, "12个月");
        a.findViewById(R.id.go_cal).performClick();

        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_month_repay).getVisibility());
        assertEquals("888.49 元", text(a, R.id.tv_month_num));
        assertEquals("10661.85 元", text(a, R.id.tv_repay_num));
        assertEquals("661.85 元", text(a, R.id.tv_interest_num));

        a.findViewById(R.id.tv_to_loan).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("home", next.getStringExtra("flag"));
    }

    /**
     * Equal principal, 12 万元 at 0.6 % a month over 12 months: each month repays 10000 of
     * principal plus 0.6 % of what is still owed, so the interest is
     * 120000·0.006·(12+11+…+1)/12 = 720·78/12 = 4680.00 and the total 124680.00. There is no
     * single monthly payment, so that row goes away.
     */
    @Test
    public void equalPrincipalShowsTotalAndInterestOnly() {
        CLoanCalActivity a = Robolectric.buildActivity(CLoanCalActivity.class, new Intent()).setup().get();
        ((EditText) a.findViewById(R.id.et_loan_money)).setText("12");
        ((EditText) a.findViewById(R.id.et_loan_rate)).setText("0.6");
        pick(a, R.id.rl_loan_time, "12个月");
        pick(a, R.id.rl_loan_way, "等额本金");
        a.findViewById(R.id.go_cal).performClick();

        assertEquals(View.GONE, a.findViewById(R.id.rl_month_repay).getVisibility());
        assertEquals("124680.00 元", text(a, R.id.tv_repay_num));
        assertEquals("4680.00 元", text(a, R.id.tv_interest_num));
    }

    /** Opens the picker behind the row and taps the item with that label. */
    private static void pick(CLoanCalActivity a, int row, String label) {
        a.findViewById(row).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = listIn(picker.getWindow().getDecorView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
            }
        }
        assertEquals(label, text(a, row == R.id.rl_loan_time ? R.id.tv_loan_time : R.id.tv_loan_way));
    }

    private static ListView listIn(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = listIn(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String text(CLoanCalActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
