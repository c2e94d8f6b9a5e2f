/*
 * Implements the user plugin by delegating each call to AliSingleSDK. Constructing it immediately
 * starts SDK initialization with PeldaDexSDK's params. isSupportMethod answers from the five names
 * listed below.
 */
package com.peldadex.sdk;

import android.app.Activity;

import com.peldadex.sdk.plugin.PeldaDexUserAdapter;
import com.peldadex.sdk.utils.Arrays;

public class AliSingleUser extends PeldaDexUserAdapter {

    private String[] supportedMethods = {
            "login",
            "switchLogin",
            "logout",
            "submitExtraData",
            "exit",
    };

    public AliSingleUser(Activity ctx) {
        AliSingleSDK.getInstance().initSDK(PeldaDexSDK.getInstance().getSDKParams());
    }

    @Override
    public boolean isSupportMethod(String name) {
        return Arrays.contain(supportedMethods, name);
    }

    @Override
    public void login() {
        AliSingleSDK.getInstance().login();
    }


    @Override
    public void switchLogin() {
        // Switching accounts reuses the plain login flow; no logout is issued first.
        AliSingleSDK.getInstance().login();
    }

    @Override
    public void logout() {
        AliSingleSDK.getInstance().logout();
    }

    @Override
    public void exit() {
        AliSingleSDK.getInstance().exitSDK();
    }

    @Override
    public void submitExtraData(UserExtraData data) {
        int type = data.getDataType();
        // Only data types 2, 3 and 4 reach the SDK. All other types are dropped without any
        // callback.
        if (type == 2
                || type == 3
                || type == 4
                ) {
            AliSingleSDK.getInstance().submitExtraData(data);
        }
    }
}
