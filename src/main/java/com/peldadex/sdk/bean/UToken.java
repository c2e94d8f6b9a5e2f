/*
 * Immutable outcome of the server's login check: either success with a user id, or failure with
 * null.
 */
package com.peldadex.sdk.bean;

public class UToken {
    private final boolean suc;
    private final String userID;

    public UToken(boolean suc, String userID) {
        this.suc = suc;
        this.userID = userID;
    }

    public boolean isSuc() {
        return suc;
    }

    public String getUserID() {
        return userID;
    }
}
