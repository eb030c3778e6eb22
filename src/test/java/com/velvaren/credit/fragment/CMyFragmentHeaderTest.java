/*
 * Checks the "my" tab header inside the main screen against the test server. The header first
 * shows the logged-in account. The test then edits that user in the server's state and sends the
 * app's broadcasts, waiting each time with await until the header has reloaded. The avatar is a
 * real PNG uploaded through UploadUtil, so the check can read a pixel of what the header draws.
 * The last step expires the session and expects a logout that opens the login screen.
 */
package com.velvaren.credit.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvaren.credit.R;
import com.velvaren.credit.SharePreference.SharePreferenceUtil;
import com.velvaren.credit.TestSupport;
import com.velvaren.credit.activity.CMainActivity;
import com.velvaren.credit.constant.AppConfig;
import com.velvaren.credit.login.CLoginActivity;
import com.velvaren.credit.util.UploadUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.State;

import static com.velvaren.credit.activity.MarketSteps.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "my" tab header shows the account from getuser and follows the app's broadcasts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CMyFragmentHeaderTest {

    /**
     * Wraps a text check as a Callable that await can poll.
     */
    private static Callable<Boolean> shows(final TextView v, final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(v.getText().toString());
            }
        };
    }

    /** An avatar the user uploaded earlier: a red 24x24 PNG on the stand-in. */
    private static String uploadedAvatar(CMainActivity main, State.User u, SharePreferenceUtil sp) throws Exception {
        // Reading the pixels back later relies on the class's native graphics mode; the whole
        // 24x24 image is red, so any pixel identifies it.
        Bitmap red = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        File png = new File(main.getCacheDir(), "avatar.png");
        FileOutputStream out = new FileOutputStream(png);
        red.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The form takes the user id and temppass from the preferences, so the user must already
        // be logged in.
        Map<String, String> form = new HashMap<String, String>();
        form.put("upType", "0");
        form.put("userid", sp.getUserId());
        form.put("temppass", sp.getTempPasswd());
        // The ReturnValue of the JSON answer is the address then set as the user's avatar.
        return new JSONObject(UploadUtil.uploadFile(png, AppConfig.baseurl + "api/user/upload", form)).getString("ReturnValue");
    }

    @Test
    public void headerShowsTheAccountAndReloadsOnBroadcasts() throws Exception {
        State.User u = TestSupport.loggedIn("13572460001");
        CMainActivity main = Robolectric.buildActivity(CMainActivity.class).setup().get();
        main.findViewById(R.id.tab_rb_my).performClick();
        final TextView nickname = (TextView) main.findViewById(R.id.tv_user_nickname);
        TextView identify = (TextView) main.findViewById(R.id.tv_identify_auth);
        final ImageView head = (ImageView) main.findViewById(R.id.my_circle_head);
        // Before any edit, the nickname shows the mobile with its middle four digits masked.
        await(shows(nickname, "135****0001"));
        assertEquals("去实名", identify.getText().toString());

        // the profile changed elsewhere (identity, avatar, nickname); the app's broadcasts reload the header
        SharePreferenceUtil sp = new SharePreferenceUtil(main, "CreditLocalCache");
        u.headImgUrl = uploadedAvatar(main, u, sp);
        u.realityName = "张三";
        u.idCard = "320102197811203560";
        // The edits are made only in the server's state; the broadcast is what makes the header
        // fetch the user again.
        main.sendBroadcast(new Intent("identitysuccess"));
        await(shows(identify, "已认证"));
        await(new Callable<Boolean>() {
            public Boolean call() {
                Drawable d = head.getDrawable();
                // Pixel 12,12 is the centre of the 24x24 image, and a red one means the drawable
                // was made from the uploaded file.
                return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getPixel(12, 12) == Color.RED;
            }
        });
        // The header also caches the avatar address in the preferences.
        assertEquals(u.headImgUrl, sp.getAccImageUrl());
        u.name = "小张";
        main.sendBroadcast(new Intent("com.yod.movie.all.refresh"));
        await(shows(nickname, "小张"));
        assertEquals("小张", sp.getNickname());

        // the session ends on the server: the next reload logs the user out and opens the login
        TestSupport.server().state.expireSession("13572460001");
        // Earlier starts are cleared so that the next started intent read below is the one the
        // logout opens.
        shadowOf(main).clearNextStartedActivities();
        main.sendBroadcast(new Intent("com.yod.movie.all.refresh"));
        await(shows(nickname, "请先登录/注册"));
        assertTrue(ShadowToast.showedToast(main.getString(R.string.relogin)));
        // Logging out resets the stored user id to -1.
        assertEquals("-1", sp.getUserId());
        assertEquals(CLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
