/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry here serves. Like an
 * emulator's mock location, the fix comes from a setting: start() reports one fix, in the city
 * given by LocationClient.mockCity (from the system property "location.city", by default
 * "北京市"; a test may change the field), to every registered listener on the main thread.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    /** City of the mock fix. */
    public static volatile String mockCity = System.getProperty("location.city", "北京市");

    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private LocationClientOption mOption;
    private boolean mStarted;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    /** Starts locating: the fix reaches the listeners shortly after, unless stop() comes first. */
    public void start() {
        mStarted = true;
        final BDLocation fix = new BDLocation(mockCity);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mStarted) {
                    return;
                }
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
                    listener.onReceiveLocation(fix);
                }
            }
        });
    }

    public void stop() {
        mStarted = false;
        mMainHandler.removeCallbacksAndMessages(null);
    }
}
