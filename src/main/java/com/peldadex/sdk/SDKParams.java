/*
 * Read-only string view over the host's map. The map is stored as given, so later changes to it
 * are seen.
 */
package com.peldadex.sdk;

import java.util.Map;

public class SDKParams {
    private final Map<String, String> params;

    public SDKParams(Map<String, String> params) {
        this.params = params;
    }

    public String getString(String key) {
        return params.get(key);
    }

    /** 0 when the key is missing. */
    public int getInt(String key) {
        String value = getString(key);
        // Non-numeric values throw NumberFormatException.
        return value == null ? 0 : Integer.parseInt(value);
    }
}
