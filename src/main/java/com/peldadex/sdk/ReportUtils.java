/*
 * Helpers that shape custom, login and register events and pass them to ReportSDK.report.
 */
package com.peldadex.sdk;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReportUtils {
    public static void reportCustom(String eventID, Map<String, Object> map) {
        reportCustom(eventID, new JSONObject(map));
    }

    public static void reportCustom(String eventID, JSONObject jsonObject) {
        ReportSDK.getInstance().report(eventID, jsonObject);
    }

    public static void reportLogin(String userID, boolean isSuccess, Map<String, Object> extra) {
        reportUser("login", userID, isSuccess, extra);
    }

    public static void reportRegister(String userID, boolean isSuccess, Map<String, Object> extra) {
        reportUser("register", userID, isSuccess, extra);
    }

    private static void reportUser(String eventID, String userID, boolean isSuccess, Map<String, Object> extra) {
        // Copies extra, so the caller's map is left alone, and a null extra gives an empty map.
        // userID and success are put last and override the same keys from extra; reportLogin("1",
        // true, null) sends event login with data {userID: "1", success: true}.
        Map<String, Object> data = extra == null ? new HashMap<>() : new HashMap<>(extra);
        data.put("userID", userID);
        data.put("success", isSuccess);
        reportCustom(eventID, data);
    }
}
