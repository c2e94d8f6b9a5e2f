/*
 * Forwards SDK lifecycle events to the reporting layer. onInitEvent builds a ReportConfigs from
 * PeldaDexSDK's app, channel, region and privacy state, then initializes ReportSDK or updates it.
 * Login and registration events tag ReportSDK with the user id before reporting through
 * ReportUtils. Link, logout, pause, resume and purchase events only log.
 */
package com.peldadex.sdk;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.peldadex.sdk.bean.UToken;
import com.peldadex.sdk.device.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EventUtils {
    public final static String TAG = "EventUtils";

    /**
     * Both overloads log and forward the event id and payload unchanged; the caller chooses
     * between the map and JSON forms.
     */
    public static void onCustomEvent(String eventID, Map<String, Object> map) {
        Log.e("PeldaDexSDK", TAG + " onCustomEvent");
        ReportUtils.reportCustom(eventID, map);
    }

    public static void onCustomEvent(String eventID, JSONObject jsonObject) {
        Log.e("PeldaDexSDK", TAG + " onCustomEvent");
        ReportUtils.reportCustom(eventID, jsonObject);
    }

    public static void onInitEvent() {
        Log.e("PeldaDexSDK", TAG + " onInitEvent");
        String gameID = String.valueOf(PeldaDexSDK.getInstance().getAppID());
        String oauthKey = PeldaDexSDK.getInstance().getAppKey();
        String versionCode = PeldaDexSDK.getInstance().getSDKVersionCode();
        int channelID = PeldaDexSDK.getInstance().getCurrChannel();
        int subChannelID = PeldaDexSDK.getInstance().getSubChannel();

        SDKSettings.EnvConfig envConfig = PeldaDexSDK.getInstance().sdkSettings.getEnv();
        // Any area other than CN counts as a global app.
        boolean globalApp = PeldaDexSDK.getInstance().getPeldaDexArea() != PeldaDexArea.CN;
        String devRegion = DeviceUtils.acquireDeviceRegion();
        // Global builds with no env config report to SG, mainland ones to CN.
        String dataRegion = envConfig == null ? (globalApp ? SDKSettings.EnvConfig.SG : SDKSettings.EnvConfig.CN).toString() : envConfig.toString();
        String tdid = PeldaDexSDK.getInstance().getTDID();
        Application application = PeldaDexSDK.getInstance().getApplication();

        ReportConfigs configs = new ReportConfigs.Builder(gameID, oauthKey)
                .setAppVersion(versionCode)
                .setChannelId(channelID)
                .setSubChannelId(subChannelID)
                .setGlobalApp(globalApp) // 是否是海外版
                .setDeviceRegion(devRegion)
                .setDataRegion(dataRegion)
                .setCustomPrivacyPolicyAccepted(PeldaDexSDK.getInstance().isCustomPrivacyPolicyAccepted())
                .setTDID(tdid)
                .create();

        // updateConfig is used only when ReportSDK is already initialized but has an empty app id.
        // Every other case calls init, including an already initialized reporter whose app id is
        // set.
        if (ReportSDK.getInstance().isInited() && TextUtils.isEmpty(ReportSDK.getInstance().getConfigs().getAppId())) {
            ReportSDK.getInstance().updateConfig(configs);
        } else {
            ReportSDK.getInstance().init(application, configs);
        }
    }

    public static void onLinkEvent(UToken token, boolean isSuccess) {
        Log.e("PeldaDexSDK", TAG + " onLinkEvent");
    }

    public static void onLoginEvent(UToken token, boolean isSuccess) {
        Log.e("PeldaDexSDK", TAG + " onLoginEvent");
        String userID;
        // userID is null both for a missing token and for an unsuccessful one, so a failed login
        // clears the tagged id.
        if (token != null && token.isSuc()) {
            userID = token.getUserID();
        } else {
            userID = null;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("u8userid", userID);
        // The extra params are set before the report, so the login report itself can carry the
        // u8userid tag.
        ReportSDK.getInstance().setExtraParams(map);

        ReportUtils.reportLogin(userID, isSuccess, null);
    }

    public static void onLogoutEvent() {
        Log.e("PeldaDexSDK", TAG + " onLogoutEvent");
    }

    public static void onPause() {
        Log.e("PeldaDexSDK", TAG + " onPause");
    }

    public static void onPurchaseEvent(PayParams payParams, boolean isSuccess) {
        Log.e("PeldaDexSDK", TAG + " onPurchaseEvent");
    }

    public static void onRegisterEvent(UToken token, boolean isSuccess) {
        Log.e("PeldaDexSDK", TAG + " onRegisterEvent");
        // A null token stops before any reporting. Unlike login, the token's success flag is not
        // checked here.
        if (token == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("u8userid", token.getUserID());
        ReportSDK.getInstance().setExtraParams(map);

        ReportUtils.reportRegister(token.getUserID(), isSuccess, null);
    }

    public static void onResume() {
        Log.e("PeldaDexSDK", TAG + " onResume");
    }
}
