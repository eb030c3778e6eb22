/*
 * Applies paired enter and exit transition animations to an activity. Each helper wraps
 * overridePendingTransition, which Android applies only when it is called right after
 * startActivity or finish. The helpers that pass R.anim.none give that side the none resource
 * instead of a slide.
 */
package com.velvaren.credit.util;

import android.app.Activity;

import com.velvaren.credit.R;

public class AnimUtil {

    public static void slideToLeft(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_left_in,
                R.anim.slide_left_out);
    }

    public static void slideToRight(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_right_in,
                R.anim.slide_right_out);
    }

    public static void slideToUp(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_up_in, R.anim.none);
    }

    /**
     * The exit animation is the same slide_up_out resource family that slideUp pairs with
     * slide_up_in, but here the enter side gets none.
     */
    public static void slideToDown(Activity activity) {
        activity.overridePendingTransition(R.anim.none, R.anim.slide_up_out);
    }

    public static void slideDown(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_down_in,
                R.anim.slide_down_out_detail);
    }

    public static void slideUp(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_up_in,
                R.anim.slide_up_out_detail);
    }

    public static void zoomOut(Activity activity) {
        activity.overridePendingTransition(R.anim.zoom_out, R.anim.none);
    }
}
