package com.velvaren.credit.common;

import android.app.Application;
import android.graphics.Bitmap;

import cn.jpush.android.api.JPushInterface;

import com.velvaren.credit.constant.AppConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * The application: keeps the instance for code without a context of its own, names the project and
 * channel sent in every request header, and sets up the image loader and push on start.
 */
public class CreditApplication extends Application {
    /** Project id sent as the "prjid" header. */
    private static final String PROJECT_ID = "1";
    /** Release channel sent as the "channelId" header. */
    private static final String CHANNEL_ID = "1";

    private static CreditApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        initImageLoader();
        JPushInterface.setDebugMode(AppConfig.isDebugMode);
        JPushInterface.init(this);
    }

    /**
     * The running application, set in onCreate.
     */
    public static CreditApplication getInstance() {
        return instance;
    }

    public static String getProjectId() {
        return PROJECT_ID;
    }

    public static String getChannelId() {
        return CHANNEL_ID;
    }

    /**
     * Universal Image Loader with a memory and a disk cache; nothing else in the app calls init.
     */
    private void initImageLoader() {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(defaultOptions)
                .build();
        ImageLoader.getInstance().init(config);
    }
}
