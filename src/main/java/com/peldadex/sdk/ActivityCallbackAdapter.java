/*
 * Base for the destroy hook that PeldaDexSDK.onDestroy forwards to; it does nothing.
 */
package com.peldadex.sdk;

public class ActivityCallbackAdapter {
    public void onDestroy() {
    }
}
