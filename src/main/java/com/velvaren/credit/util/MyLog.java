/*
 * Thin wrapper over android.util.Log. Each public method passes a level code to print, which drops
 * empty messages. It also drops all output unless AppConfig.isDebugMode is set, and swaps an empty
 * or null tag for a fixed default.
 */
package com.velvaren.credit.util;

import android.text.TextUtils;
import android.util.Log;

import com.velvaren.credit.constant.AppConfig;

public class MyLog {
    public static void i(String tag, String msg) {
        print(0, tag, msg);
    }

    public static void w(String tag, String msg) {
        print(1, tag, msg);
    }

    public static void d(String tag, String msg) {// 调试信息
        print(2, tag, msg);
    }

    public static void v(String tag, String msg) {
        print(3, tag, msg);
    }

    public static void e(String tag, String msg) {
        print(4, tag, msg);
    }

    /**
     * Codes 0 to 4 map to info, warn, debug, verbose and error. Any other code is ignored without
     * a trace, so a new level needs both a wrapper and a case here.
     */
    private static void print(int type, String tag, String msg) {
        if (TextUtils.isEmpty(msg))
            return;
        if (!AppConfig.isDebugMode)
            return;
        String _tag = TextUtils.isEmpty(tag) ? "dfcy" : tag;
        switch (type) {
            case 0:
                Log.i(_tag, msg);
                break;
            case 1:
                Log.w(_tag, msg);
                break;
            case 2:
                Log.d(_tag, msg);
                break;
            case 3:
                Log.v(_tag, msg);
                break;
            case 4:
                Log.e(_tag, msg);
                break;
            default:
                break;

        }
    }
}
