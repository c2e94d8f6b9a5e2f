/*
 * Base for user plug-ins: every method does nothing, and isSupportMethod answers false until a
 * subclass overrides it.
 */
package com.peldadex.sdk.plugin;

import com.peldadex.sdk.UserExtraData;

public abstract class PeldaDexUserAdapter {
    public boolean isSupportMethod(String name) {
        return false;
    }

    public void login() {
    }

    public void switchLogin() {
    }

    public void logout() {
    }

    public void exit() {
    }

    public void submitExtraData(UserExtraData data) {
    }
}
