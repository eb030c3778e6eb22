package com.velvaren.credit.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.velvaren.credit.SharePreference.SharePreferenceUtil;
import com.velvaren.credit.common.CreditApplication;
import com.velvaren.credit.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * activity基类. onCreate sets mContext (and sp when it is still null), then runs the four hooks in
 * this order: loadViewLayout, findViewById, setListener, processLogic. Every open activity is kept
 * in a list so that exit() can close them all.
 */
public abstract class CBaseActivity extends FragmentActivity {
    /**
     * Preferences of the file "CreditLocalCache", shared by every activity and CBaseFragment.
     */
    public static SharePreferenceUtil sp;
    /**
     * This activity, set before loadViewLayout runs.
     */
    protected Activity mContext;

    /**
     * Activities created and not yet destroyed, oldest first.
     */
    private static final List<Activity> openActivities = new ArrayList<Activity>();
    /**
     * The application context sp was made for.
     */
    private static Context spOwner;
    /**
     * Views already padded by setImmerseLayout.
     */
    private final List<View> immersedViews = new ArrayList<View>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // sp is also made anew when the application object changed (a new process of the same
        // app, as under a test host), so it never reads another application's preferences.
        if (sp == null || spOwner != getApplicationContext()) {
            sp = new SharePreferenceUtil(this, "CreditLocalCache");
            spOwner = getApplicationContext();
        }
        synchronized (openActivities) {
            openActivities.add(this);
        }
        loadViewLayout();
        findViewById();
        setListener();
        processLogic();
    }

    @Override
    protected void onDestroy() {
        synchronized (openActivities) {
            openActivities.remove(this);
        }
        super.onDestroy();
    }

    /**
     * 加载布局 (setContentView)
     */
    protected abstract void loadViewLayout();

    /**
     * 查找控件
     */
    protected abstract void findViewById();

    /**
     * 设置监听
     */
    protected abstract void setListener();

    /**
     * 业务逻辑
     */
    protected abstract void processLogic();

    /**
     * 显示短时toast. Safe to call from a worker thread: the toast is posted to the UI thread.
     *
     * @param resId 字符串资源Id
     */
    public void showShortToast(int resId) {
        showToast(getString(resId), Toast.LENGTH_SHORT);
    }

    /**
     * 显示短时toast
     *
     * @param text 字符串
     */
    public void showShortToast(String text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    /**
     * 显示长时toast
     *
     * @param resId 字符串资源Id
     */
    protected void showLongToast(int resId) {
        showToast(getString(resId), Toast.LENGTH_LONG);
    }

    /**
     * 显示长时toast
     *
     * @param text 字符串
     */
    protected void showLongToast(String text) {
        showToast(text, Toast.LENGTH_LONG);
    }

    private void showToast(final String text, final int duration) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CBaseActivity.this, text, duration).show();
            }
        });
    }

    /**
     * Immersive title: makes the status bar translucent and pads the given view (title bar or
     * root) at the top by the status bar height, so its content starts below the status bar. A
     * view is padded once only, however often this is called for it.
     */
    protected void setImmerseLayout(View view) {
        if (view == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (immersedViews.contains(view)) {
            return;
        }
        immersedViews.add(view);
        int statusBarHeight = getStatusBarHeight();
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusBarHeight,
                view.getPaddingRight(), view.getPaddingBottom());
        if (view.getLayoutParams() != null && view.getLayoutParams().height > 0) {
            // A fixed-height title bar grows by the padding, so its content keeps its room.
            view.getLayoutParams().height += statusBarHeight;
        }
    }

    private int getStatusBarHeight() {
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Shows the image at url in imageView (Universal Image Loader, memory and disk cache).
     */
    public static void displayImage(String url, ImageView imageView) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        getImageLoader().displayImage(url, imageView, options);
    }

    /**
     * Shows the image at url in imageView, with typeDefBg (a drawable id) while loading, for an
     * empty url and on failure.
     */
    public static void displayImage(int typeDefBg, String url, ImageView imageView,
                                    boolean isCacheInMemory, boolean isCacheOnDisc) {
        getImageLoader().displayImage(url, imageView,
                buildOptions(typeDefBg, isCacheInMemory, isCacheOnDisc));
    }

    /**
     * Same as displayImage(int, String, ImageView, boolean, boolean): the image of the given type
     * with its default background as placeholder.
     */
    public static void displayImgWithType(int typeDefBg, String url, ImageView imageView,
                                          boolean isCacheInMemory, boolean isCacheOnDisc) {
        getImageLoader().displayImage(url, imageView,
                buildOptions(typeDefBg, isCacheInMemory, isCacheOnDisc));
    }

    /**
     * Loads the image at url and returns it, or null when it cannot be loaded. This blocks until
     * the image is loaded, so call it from a worker thread.
     */
    public static Bitmap getBitmap(String url) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        return getImageLoader().loadImageSync(url, options);
    }

    private static DisplayImageOptions buildOptions(int typeDefBg, boolean isCacheInMemory,
                                                    boolean isCacheOnDisc) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(typeDefBg)
                .showImageForEmptyUri(typeDefBg)
                .showImageOnFail(typeDefBg)
                .cacheInMemory(isCacheInMemory)
                .cacheOnDisk(isCacheOnDisc)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * The loader is normally set up by CreditApplication; this covers a process whose application
     * object did not run that setup.
     */
    private static ImageLoader getImageLoader() {
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(
                    CreditApplication.getInstance().getApplicationContext()));
        }
        return imageLoader;
    }

    /**
     * The versionName of the installed app, "" when it is unknown.
     */
    public String getVersionName() {
        return Utils.getVersionName(this);
    }

    /**
     * Finishes every open activity, newest first.
     */
    public void exit() {
        List<Activity> activities;
        synchronized (openActivities) {
            activities = new ArrayList<Activity>(openActivities);
            openActivities.clear();
        }
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
