/*
 * Parses PeldaDex_Env into EnvConfig.
 */
package com.peldadex.sdk;

import android.text.TextUtils;

public class SDKSettings {
    public enum EnvConfig {
        CN,
        SG,
    }

    private final EnvConfig env;

    public SDKSettings(SDKParams params) {
        String env = params.getString("PeldaDex_Env");
        // Unset or empty gives null, and "sg" gives SG; any other name throws
        // IllegalArgumentException.
        this.env = TextUtils.isEmpty(env) ? null : EnvConfig.valueOf(env.toUpperCase());
    }

    public EnvConfig getEnv() {
        return env;
    }
}
