package com.obtarel.lcx.android.nativeplugin.core.utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Looks resources up by name in the app's own package, so the plugin code does not depend on the
 * R class of the app it is built into.
 */
public class ResourceUtility {

    private ResourceUtility() {
    }

    /**
     * Inflates the layout of that name without a parent.
     */
    public static View getLayoutForView(Context context, String name) {
        // A null root means the layout's own root layout params are not applied. An unknown name
        // gives id 0, which inflate rejects with Resources.NotFoundException.
        return LayoutInflater.from(context).inflate(getIdentifier(context, name, "layout"), null);
    }

    /**
     * @return the view id of that name, 0 when there is none
     */
    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    /**
     * @return the colour resource of that name as an ARGB int
     */
    @SuppressWarnings("deprecation")
    public static int getColor(Context context, String name) {
        // An unknown name gives id 0, and getColor throws Resources.NotFoundException for it
        // rather than returning a default.
        return context.getResources().getColor(getIdentifier(context, name, "color"));
    }

    private static int getIdentifier(Context context, String name, String type) {
        // Returns 0 when no resource of that name and type exists in the app's package.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
