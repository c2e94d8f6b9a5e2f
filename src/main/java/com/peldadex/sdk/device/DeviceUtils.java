/*
 * Gives the country of the default locale, which may be an empty string.
 */
package com.peldadex.sdk.device;

import java.util.Locale;

public class DeviceUtils {
    public static String acquireDeviceRegion() {
        return Locale.getDefault().getCountry();
    }
}
