package com.obralix.admob;

import android.util.Log;
import android.view.Gravity;

public class Utils {
    private static final String TAG = "Admob";

    public static void log(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }

    /**
     * -1 is the custom position, placed by left and top margins from the top-left corner.
     */
    public static int getLayoutGravityForPositionCode(int positionCode) {
        // Every code gives top-left, so the margins alone place the view.
        return Gravity.TOP | Gravity.LEFT;
    }
}
