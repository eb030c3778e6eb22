/*
 * Exercises the profile screen's avatar and nickname editing against the stub server, with native
 * graphics so bitmaps hold real pixels. The helpers chain together. writeImage saves a one-colour
 * image, and tapMenu opens the avatar popup and taps a row. pickAndCrop answers the gallery pick
 * with that file and returns the crop request that follows, and cropped plays the crop app by
 * scaling the picked image to the requested outputX by outputY. The avatar test checks that a
 * cancelled crop uploads nothing, then that a finished crop is uploaded, shown, stored and served
 * back at the user's new url.
 */
package com.velvaren.credit.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvaren.credit.R;
import com.velvaren.credit.TestSupport;
import com.velvaren.credit.fragment.CUpdateNickNameFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

import stubserver.State;

import static com.velvaren.credit.activity.MarketSteps.await;
import static com.velvaren.credit.activity.ProfileScreens.openPerson;
import static com.velvaren.credit.activity.ProfileScreens.shows;
import static com.velvaren.credit.activity.ProfileScreens.withText;
import static com.velvaren.credit.activity.VerifySteps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile screen changes the avatar and the nickname on the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CPersonActivityTest {

    private static void writeImage(File f, int color, Bitmap.CompressFormat format) throws Exception {
        // A 64x48 image in one colour. Because every pixel matches, any pixel of the scaled crop,
        // such as (100,100) of 200x200, must read that colour too.
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        FileOutputStream out = new FileOutputStream(f);
        b.compress(format, 100, out);
        out.close();
    }

    /** The avatar menu's row, as the user taps it. */
    private static void tapMenu(CPersonActivity person, int row) {
        person.findViewById(R.id.modify_head_img).performClick();
        // The popup is looked up as the application's latest popup window, so this must follow the
        // tap that shows it.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(row).performClick();
    }

    /** The gallery row, the gallery's answer with the picked file: the crop request that follows. */
    private static ShadowActivity.IntentForResult pickAndCrop(CPersonActivity person, File picked) {
        ShadowActivity shadow = shadowOf(person);
        tapMenu(person, R.id.letme_photo);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The pick is answered with a file uri; the crop request the screen starts in response is
        // what the next started-for-result returns.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        return shadow.getNextStartedActivityForResult();
    }

    /** What the crop app hands back for return-data: the picture scaled to outputX x outputY. */
    private static Intent cropped(Intent crop, Activity person) throws Exception {
        InputStream in = person.getContentResolver().openInputStream(crop.getData());
        Bitmap picked = BitmapFactory.decodeStream(in);
        in.close();
        // Uses the sizes the screen asked for: with outputX 200, as the test asserts, the result
        // is 200 by outputY. A missing extra yields 0, and createScaledBitmap rejects a zero size.
        int size = crop.getIntExtra("outputX", 0);
        return new Intent().putExtra("data", Bitmap.createScaledBitmap(picked, size, crop.getIntExtra("outputY", 0), true));
    }

    @Test
    public void avatarFromGalleryIsCroppedUploadedAndSet() throws Exception {
        final State.User u = TestSupport.loggedIn("13572460002");
        final CPersonActivity person = openPerson().get();
        ShadowActivity shadow = shadowOf(person);

        // a picked PNG goes to the crop app; cancelling the crop sends nothing
        File picked = new File(person.getCacheDir(), "picked.png");
        writeImage(picked, Color.GREEN, Bitmap.CompressFormat.PNG);
        ShadowActivity.IntentForResult crop = pickAndCrop(person, picked);
        shadow.receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        // The condition never holds, so waitFor simply lets 300 ms pass, giving any stray upload
        // time to reach the server before headImgUrl is checked as still null.
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return false;
            }
        }, 300);
        assertNull(u.headImgUrl);

        // picked again and cropped to 200x200: uploaded and set as the avatar
        crop = pickAndCrop(person, picked);
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(Uri.fromFile(picked), crop.intent.getData());
        assertEquals(200, crop.intent.getIntExtra("outputX", 0));
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, cropped(crop.intent, person));
        toast("设置用户头像成功");
        final ImageView head = (ImageView) person.findViewById(R.id.circleiv_accouthead);
        Drawable shown = head.getDrawable();
        // Pixel (100,100) is the centre of the 200x200 crop and must be exactly GREEN, so the
        // shown drawable must be the cropped bitmap.
        assertTrue(shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().getPixel(100, 100) == Color.GREEN);
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        // the [My] header reloads on the app's broadcast and keeps the new avatar's url
        await(new Callable<Boolean>() {
            public Boolean call() {
                return CBaseActivity.sp.getAccImageUrl().equals(u.headImgUrl);
            }
        });
        // the stand-in serves the uploaded 200x200 JPEG at the avatar url that getuser now returns
        InputStream in = new URL(u.headImgUrl).openStream();
        Bitmap served = BitmapFactory.decodeStream(in);
        in.close();
        assertEquals(200, served.getWidth());
        assertTrue(Color.green(served.getPixel(100, 100)) > 200 && Color.red(served.getPixel(100, 100)) < 50);
    }

    @Test
    public void nicknameIsCheckedSavedAndShown() throws Exception {
        State.User u = TestSupport.loggedIn("13572460003");
        CPersonActivity person = openPerson().get();
        TextView shown = (TextView) person.findViewById(R.id.person_nickname);
        assertEquals("135****0003", shown.getText().toString());
        person.findViewById(R.id.modify_nickname).performClick();
        // Idles the main looper so the fragment shown by the click is committed before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        CUpdateNickNameFragment editor = (CUpdateNickNameFragment) person.getSupportFragmentManager()
                .findFragmentById(R.id.updatePersonNameFragment);
        assertTrue(editor.isVisible());
        // The editor starts with the same masked mobile that the nickname label shows.
        assertEquals("135****0003", editor.updateName.getText().toString());
        View save = withText(editor.getView(), "保存");

        // Whitespace alone counts as no nickname, and the request toast appears.
        editor.updateName.setText("  ");
        save.performClick();
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());

        editor.updateName.setText("小王同学");
        save.performClick();
        // The label changes only after the server's reply. Then the toast, the hidden editor, the
        // stub user's name and the stored nickname must all agree.
        await(shows(shown, "小王同学"));
        assertEquals("修改昵称成功", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isVisible());
        assertEquals("小王同学", u.name);
        assertEquals("小王同学", CBaseActivity.sp.getNickname());
    }
}
