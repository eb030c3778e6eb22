/*
 * Checks the quota-estimate landing screen. For a logged-in user with basic information, the
 * screen counts up to the estimate the stub server worked out and stored in BasicInfo.Money, shows
 * the located city and saves its city ID; its button then opens My Quota and closes the screen.
 * Logged out, it counts up to 200000, and the button asks for login. counted is the wait both
 * tests use for the animated figure.
 */
package com.velvaren.credit.activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.velvaren.credit.R;
import com.velvaren.credit.SharePreference.SharePreferenceUtil;
import com.velvaren.credit.TestSupport;
import com.velvaren.credit.login.CLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The quota-estimate landing page: the estimate from the basic information and the located city. */
@RunWith(RobolectricTestRunner.class)
public class QuotaForecastActivityTest {

    /** Runs the clock on until the counting figure shows the text. */
    private static boolean counted(final TextView quota, final String text) throws Exception {
        // The main looper's clock only moves when the test advances it, so each poll pushes it 200
        // ms to let the count progress. The result is false, not a failure, if the text never
        // appears within the wait, so callers assert it.
        return TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                return quota.getText().toString().equals(text);
            }
        }, 10000);
    }

    @Test
    public void showsTheEstimateOfTheBasicInformationAndTheLocatedCity() throws Exception {
        State.User u = TestSupport.loggedIn("13912010001");
        State.BasicInfo b = new State.BasicInfo();
        b.Id = 1;
        b.SocialSecurity = 3;
        b.House = 1;
        b.Years = 2;
        b.CareerOperate = "10000";
        // Money is not set here. It is read only after the screen has loaded, once the server has
        // worked it out and stored it on this same object.
        b.Quota = 5000;
        u.basic = b;
        // Set only around setup and reset in finally, so a failing build does not leave the city
        // changed for later tests.
        LocationClient.mockCity = "上海市";
        QuotaForecastActivity activity;
        try {
            activity = Robolectric.buildActivity(QuotaForecastActivity.class).setup().get();
        } finally {
            LocationClient.mockCity = "北京市";
        }
        TextView quota = (TextView) activity.findViewById(R.id.tv_quota_forecast);

        // The expected text is Money's integer part.
        assertTrue(counted(quota, String.valueOf((int) b.Money)));
        // Guards against passing by showing the logged-out 200000.
        assertTrue(b.Money > 0 && b.Money != 200000);
        assertEquals("上海市", ((TextView) activity.findViewById(R.id.tv_forecast_city)).getText().toString());
        // The city ID is read back from the "CreditLocalCache" preferences the screen wrote.
        assertEquals("310100", new SharePreferenceUtil(activity, "CreditLocalCache").getCurrentCityID());

        activity.findViewById(R.id.quota_forecast).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CMyQuotaActivity.class.getName(), next.getComponent().getClassName());
        // My Quota is opened with "from" set to true, and the estimate screen finishes.
        assertTrue(next.getBooleanExtra("from", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loggedOutShowsThePlaceholderAndAsksToLogIn() throws Exception {
        TestSupport.server();
        QuotaForecastActivity activity = Robolectric.buildActivity(QuotaForecastActivity.class).setup().get();

        // With no user, the figure counts to 200000 instead of an estimate.
        assertTrue(counted((TextView) activity.findViewById(R.id.tv_quota_forecast), "200000"));
        activity.findViewById(R.id.quota_forecast).performClick();
        assertEquals(CLoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
