/*
 * Stand-in for the StatusBarCompat library (not served by any registry): called members only,
 * handing on to the window's own status bar colour.
 */
package qiu.niorgai;

import android.app.Activity;

public class StatusBarCompat {
    public static void setStatusBarColor(Activity activity, int statusColor) {
        activity.getWindow().setStatusBarColor(statusColor);
    }
}
