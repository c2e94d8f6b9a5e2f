package com.peldadex.sdk;

import com.peldadex.sdk.bean.UToken;

/** Set by the host to hear the SDK's results. */
public interface IPeldaDexSDKListener {
    void onResult(int code, String msg);

    /** The channel's session id; onAuthResult gives the PeldaDex server's check of it. */
    void onLoginResult(String sid);

    void onAuthResult(UToken token);

    void onLogout(int code, String msg);
}
