/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which no registry here
 * serves: colour sets for charts. VORDIPLOM_COLORS2 is a set the app's copy of the library had;
 * its colours are this stand-in's own pastel choice (the first two colour the pie's two slices).
 */
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {

    public static final int[] VORDIPLOM_COLORS2 = {
            Color.rgb(19, 187, 126), Color.rgb(255, 165, 75), Color.rgb(140, 234, 255),
            Color.rgb(255, 208, 140), Color.rgb(192, 255, 140)
    };

    private ColorTemplate() {
    }

    /** The Holo theme's light blue. */
    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }
}
