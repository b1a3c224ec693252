package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Screen sizes and dp to pixel conversion. The methods without a context read the system display
 * metrics, so they also work in static initialisers.
 */
public abstract class DisplayUtils {

    public static int convertDpToPx(Context context, float dp) {
        // The result is truncated: 1.5 dp at density 1.5 is 2.25 px and gives 2.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getMetrics());
    }

    public static float getDensityDpi() {
        return getMetrics().densityDpi;
    }

    public static int getScreenWidth() {
        return getMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getMetrics().heightPixels;
    }

    private static DisplayMetrics getMetrics() {
        // Resources.getSystem needs no context, and its metrics describe the whole display rather
        // than the app's window.
        return Resources.getSystem().getDisplayMetrics();
    }
}
