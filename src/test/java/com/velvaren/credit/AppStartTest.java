package com.velvaren.credit;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velvaren.credit.activity.CMainActivity;
import com.velvaren.credit.common.CreditApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way Android would, with Robolectric as its host (the README's start command):
 * the stand-in backend, then the launcher activity the manifest names, followed as a user would
 * (advert, first-run guide, the main tabs, the login screen). Each screen is printed and saved under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h533dp-hdpi")
public class AppStartTest {
    private static final Callable<Boolean> NEVER = new Callable<Boolean>() {
        @Override
        public Boolean call() {
            return false;
        }
    };
    private final File screens = new File("target/screens");
    private int shot;

    @Test
    public void startsFromTheLauncherToTheMainTabs() throws Exception {
        TestSupport.server();
        // the application the manifest names, created by the host, set up the image loader
        assertTrue(RuntimeEnvironment.getApplication() instanceof CreditApplication);
        assertTrue(ImageLoader.getInstance().isInited());
        File[] old = screens.listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull("the manifest names a launcher activity", launch);
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // the user starts the app with a tap, so the screens are in touch mode
        ((Instrumentation) ReflectionHelpers.getField(splash, "mInstrumentation")).setInTouchMode(true);
        show(splash, "launch");

        // the splash asks for the start page and the version, then opens the advert
        Activity advert = next(splash);
        show(advert, "advert");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));

        // first run: the guide; swipe to its last page and start
        Activity guide = next(advert);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_guide);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i, false);
            show(guide, "guide " + (i + 1));
        }
        guide.findViewById(R.id.tv_guide_start).performClick();

        final CMainActivity main = (CMainActivity) next(guide);
        assertTrue("the home tab lists the hot loans from the stand-in", TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView loans = (ListView) main.findViewById(R.id.lv_home_credit);
                return loans.getAdapter() != null && loans.getAdapter().getCount() > 0;
            }
        }, 10000));
        int[] tabs = {R.id.tab_rb_index, R.id.tab_rb_mark, R.id.tab_rb_discover, R.id.tab_rb_my};
        String[] names = {"home", "market", "discover", "my"};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            TestSupport.waitFor(NEVER, 1000);
            show(main, "main, tab " + names[i]);
            if (i == 0) {
                // scrolled down to the hot loans
                View scroll = main.findViewById(R.id.my_prsl_campus);
                int[] at = new int[2];
                int[] top = new int[2];
                main.findViewById(R.id.rl_home_loan_title).getLocationInWindow(at);
                scroll.getLocationInWindow(top);
                scroll.scrollBy(0, at[1] - top[1] - main.findViewById(R.id.rl_home_title).getHeight());
                show(main, "main, tab home, hot loans");
            }
        }
        // logged out, the [My] header opens the login screen and its title bar
        main.findViewById(R.id.tv_user_nickname).performClick();
        show(next(main), "login");
    }

    /** The activity the current one started, created as Android would once the start is due. */
    private Activity next(final Activity from) throws Exception {
        assertTrue("leaves " + from.getClass().getSimpleName(), TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        }, 10000));
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    /** Prints the screen (its activity and some visible texts) and saves it as a PNG. */
    private void show(Activity activity, String what) throws Exception {
        View decor = activity.getWindow().getDecorView();
        for (int pass = 0; pass < 2; pass++) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 480, 800);
            // the images the layout asked for arrive from the stand-in (Volley hands them over 100 ms later)
            TestSupport.waitFor(NEVER, 300);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        }
        List<String> texts = new ArrayList<String>();
        texts(decor, texts);
        String name = String.format("%02d-%s.png", ++shot, what.replaceAll("\\W+", "-"));
        System.out.println("[screen " + shot + "] " + activity.getClass().getSimpleName() + " (" + what + "): "
                + texts.subList(0, Math.min(8, texts.size())) + " -> target/screens/" + name);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        screens.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(screens, name));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    private static void texts(View view, List<String> into) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            into.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }
}
