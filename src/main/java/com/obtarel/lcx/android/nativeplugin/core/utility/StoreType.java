package com.obtarel.lcx.android.nativeplugin.core.utility;

/**
 * The store plugins the SDK knows. Each constant names the Java package its plugin lives in; the
 * core finds the plugin classes there by reflection, so a plugin missing from the build is simply
 * not found.
 */
public enum StoreType {
    GOOGLE("com.obtarel.lcx.android.nativeplugin.google"),
    CN("com.obtarel.lcx.android.nativeplugin.cn"),
    BANDAI_NAMCO("com.obtarel.lcx.android.nativeplugin.bandainamco"),
    APPLE("com.obtarel.lcx.android.nativeplugin.apple"),
    /**
     * The fallback getStoreType returns for any unknown or null name.
     */
    NONE("");

    private final String packageName;

    StoreType(String packageName) {
        this.packageName = packageName;
    }

    /**
     * @return the package of this store's plugin, empty for NONE
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * @param name a constant's {@link #name()}, compared case-sensitively
     * @return the constant of that name, NONE for null or any other name
     */
    public static StoreType getStoreType(String name) {
        for (StoreType storeType : values()) {
            // equals is called on the constant's name, so a null argument never matches and never
            // throws. A name differing only in case also falls through to NONE.
            if (storeType.name().equals(name)) {
                return storeType;
            }
        }
        return NONE;
    }
}
