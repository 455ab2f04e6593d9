/*
 * A ScrollView whose height is capped at a share of the screen height, half in portrait and 30%
 * otherwise, so long content scrolls instead of growing the view.
 */
package com.obtarel.lcx.android.nativeplugin.core.announcement;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class SmartScrollView extends ScrollView {

    public SmartScrollView(Context context) {
        super(context);
    }

    public SmartScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        // The incoming height spec is replaced by an AT_MOST limit. For example, a portrait screen
        // 2000 pixels tall allows up to 1000 pixels, and shorter content keeps its own height.
        double factor = isPortrait(getContext()) ? 0.5 : 0.3;
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
            (int) (parentHeight * factor), MeasureSpec.AT_MOST));
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
