package com.obtarel.lcx.android.nativeplugin.core.utility;

import com.obtarel.lcx.android.nativeplugin.core.error.ErrorCode;
import com.obtarel.lcx.android.nativeplugin.core.error.LCXNativeException;

/**
 * The region the game is published in, read from the PublishRegion entry of lcx.json. WW uses the
 * Google plugin, CN the CN plugin.
 */
public enum PublishRegion {
    WW,
    CN;

    /**
     * @param name a constant's {@link #name()}, compared case-sensitively
     * @throws LCXNativeException with CORE_UNDEFINED_PUBLISH_REGION_NAME_ERROR for null or any
     *                            other name
     */
    public static PublishRegion getPublishRegionType(String name) throws LCXNativeException {
        for (PublishRegion publishRegion : values()) {
            // name().equals(null) is false, so a null name reaches the exception instead of
            // throwing NullPointerException. "ww" does not match.
            if (publishRegion.name().equals(name)) {
                return publishRegion;
            }
        }
        throw new LCXNativeException("undefined publish region name: " + name,
                ErrorCode.CORE_UNDEFINED_PUBLISH_REGION_NAME_ERROR.name());
    }
}
