/*
 * Stand-in for the QQ open SDK's thread helper (com.tencent.open.utils), which no registry here
 * serves: a handler on the main thread, where the share calls must run.
 */
package com.tencent.open.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadManager {

    private ThreadManager() {
    }

    public static Handler getMainHandler() {
        return new Handler(Looper.getMainLooper());
    }
}
