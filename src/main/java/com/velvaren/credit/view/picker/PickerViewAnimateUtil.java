package com.velvaren.credit.view.picker;

import android.view.Gravity;

import com.velvaren.credit.R;

public class PickerViewAnimateUtil {
    private static final int INVALID = -1;

    /**
     * Get default animation resource when not defined by the user
     *
     * @param gravity       the gravity of the dialog
     * @param isInAnimation in or out animation ?
     * @return the id of the animation resource
     */
    public static int getAnimationResource(int gravity, boolean isInAnimation) {
        // Only BOTTOM gravity has animations. Any other gravity returns -1, which is not a
        // resource id, so callers must check it.
        switch (gravity) {
            case Gravity.BOTTOM:
                return isInAnimation ? R.anim.slide_in_bottom : R.anim.slide_out_bottom;
            default:
                return INVALID;
        }
    }
}
