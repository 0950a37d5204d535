/*
 * Shows a single centered indeterminate spinner over an Activity's content view and removes it on
 * request. The one ProgressBar is kept in a static field. checkAndCreateProgressBar therefore
 * first hides and detaches any earlier bar, whichever Activity it was added to, before adding a
 * new one. closeProgressBar clears the field until the next create.
 */
package com.ixvinor.widgets;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class AppProgressBar {

    private static ProgressBar bar = null;

    public static void checkAndCreateProgressBar(Activity activity) {
        if (null != bar) {
            bar.setVisibility(View.INVISIBLE);
            if (bar.getParent() instanceof ViewGroup) ((ViewGroup) bar.getParent()).removeView(bar);
            bar = null;
        }
        // createProgressBar adds the bar as GONE, so it becomes visible only on the next line.
        Drawable drawable = activity.getResources().getDrawable(R.drawable.spinner_black_shape);
        bar = createProgressBar(activity, drawable);
        bar.setVisibility(View.VISIBLE);
    }


    public static void closeProgressBar() {
        if (null != bar) {
            // The bar is hidden and detached from the content view.
            bar.setVisibility(View.INVISIBLE);
            if (bar.getParent() instanceof ViewGroup) ((ViewGroup) bar.getParent()).removeView(bar);
            bar = null;
        }

    }

    public static ProgressBar createProgressBar(Activity activity, Drawable indeterminateDrawable) {
        // The bar is laid over the Activity's existing content children and centered by
        // FrameLayout gravity.
        FrameLayout rootContainer = activity.findViewById(android.R.id.content);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        ProgressBar progress = new ProgressBar(activity);
        progress.setVisibility(View.GONE);
        progress.setLayoutParams(lp);
        // A null drawable keeps the platform's default spinner.
        if (null != indeterminateDrawable) progress.setIndeterminateDrawable(indeterminateDrawable);
        rootContainer.addView(progress);
        return progress;
    }

}
