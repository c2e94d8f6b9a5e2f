/*
 * Region read from PeldaDex_Area; PeldaDexSDK treats an unset value as CN.
 */
package com.peldadex.sdk;

public enum PeldaDexArea {
    CN,
    GLOBAL,
}
