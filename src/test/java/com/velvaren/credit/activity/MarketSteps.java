package com.velvaren.credit.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.velvaren.credit.R;
import com.velvaren.credit.TestSupport;
import com.velvaren.credit.bean.CreditListvo;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.Callable;

import stubserver.State;

import static org.robolectric.Shadows.shadowOf;

/** What the marketplace, loan and bank-card tests share: earlier results set in the stand-in's state, and looking at screens. */
public final class MarketSteps {
    private MarketSteps() {
    }

    /** A product as GetHotLoan lists it, the way the list screens hand it on. */
    public static CreditListvo.ReturnValueEntity.ListEntity product(JsonObject p) {
        return new Gson().fromJson(p, CreditListvo.ReturnValueEntity.ListEntity.class);
    }

    /** A logged-in user whose real name, ID and personal information were given earlier. */
    public static State.User verifiedUser(String mobile) throws Exception {
        State.User u = TestSupport.loggedIn(mobile);
        u.realityName = "张三";
        u.idCard = "11010519491231002X";
        u.basic = new State.BasicInfo();
        u.basic.Id = u.id;
        u.basic.RealityName = u.realityName;
        u.basic.IdCard = u.idCard;
        TestSupport.server().state.setAuth(u, "Basic", 1);
        return u;
    }

    /** A debit card bound earlier. */
    public static State.Card card(State.User u, String id, String bankId, String number, boolean isDefault) {
        State.Card k = new State.Card();
        k.Id = id;
        k.UserID = String.valueOf(u.id);
        k.ProvinceName = "北京市";
        k.CityName = "北京市";
        k.BankId = bankId;
        k.BankAddress = "北京市分行";
        k.BankCardNumber = number;
        k.CreateTime = State.now();
        k.IsDefault = isDefault;
        u.cards.add(k);
        return k;
    }

    /** The next screen the activity started (null: none), taken off the list. */
    public static Intent nextIntent(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    public static String nextScreen(Activity a) {
        Intent i = nextIntent(a);
        return i == null ? null : i.getComponent().getShortClassName().replaceFirst("^.*\\.", "");
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static void await(Callable<Boolean> c) throws Exception {
        Assert.assertTrue(TestSupport.waitFor(c, 10000));
    }

    public static Callable<Boolean> hasItems(final AdapterView<?> list, final int n) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == n;
            }
        };
    }

    /** The first view of this type in the tree. */
    public static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** The product's detail screen, opened as the list screens open it. */
    public static CProductDetailActivity openDetail(CreditListvo.ReturnValueEntity.ListEntity p) {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), CProductDetailActivity.class).putExtra("creditListvo", p);
        return Robolectric.buildActivity(CProductDetailActivity.class, in).setup().get();
    }

    /** The screen this intent opens, as the app opens it. */
    public static <T extends Activity> T start(Class<T> type, Intent in) {
        return Robolectric.buildActivity(type, in).setup().get();
    }

    /** The soft keyboard leaving only px of the screen visible (0: closed), as the window sees it at its next layout. */
    public static void keyboard(Activity a, int px) {
        View root = a.getWindow().getDecorView();
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(px > 0 ? px : root.getHeight());
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types an amount into the detail screen and closes the keyboard. */
    public static void typeAmount(Activity detail, String amount) {
        ((TextView) detail.findViewById(R.id.et_credit_quota)).setText(amount);
        keyboard(detail, 170);
        keyboard(detail, 0);
    }

    /** Picks the row of the open picker dialog. */
    public static void pick(int position) {
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).performItemClick(null, position, position);
    }

    /** True once the screen holds what its request loaded into this field (nothing on the screen shows it). */
    public static Callable<Boolean> loaded(final Object screen, final String field) {
        return new Callable<Boolean>() {
            public Boolean call() {
                Object v = ReflectionHelpers.getField(screen, field);
                return v != null && !(v instanceof java.util.Collection && ((java.util.Collection<?>) v).isEmpty());
            }
        };
    }

    /** The window shown last over the activity (a popup). */
    public static View topWindow(Activity a) {
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews();
        return views.get(views.size() - 1);
    }
}
