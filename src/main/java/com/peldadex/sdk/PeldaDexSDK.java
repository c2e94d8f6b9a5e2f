/*
 * Process-wide singleton that stores the host Activity, its string params and a listener, and
 * relays channel plug-in results to that listener. A session id passed to onLoginResult goes to
 * the listener at once. A new thread then checks it with the PeldaDex server and posts the answer
 * to the main looper, so the checked token is stored and delivered on the main thread. init must
 * run before any getter that reads sdkParams or context.
 */
package com.peldadex.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.peldadex.sdk.bean.UToken;
import com.peldadex.sdk.plugin.PeldaDexUserAdapter;
import com.peldadex.sdk.protocol.IPay;
import com.peldadex.sdk.utils.HttpUtils;

import org.json.JSONObject;

/** The core the game calls: init starts reporting and the channel's plug-ins, whose results reach the listener. */
public class PeldaDexSDK {
    /**
     * PeldaDexSDKTest reads this field by reflection, using the name instance, to reset the
     * singleton between tests; renaming it breaks those tests.
     */
    private static PeldaDexSDK instance;

    /**
     * Bound to the main looper so the login check's result reaches the listener on the main
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Activity context;
    private SDKParams sdkParams;
    SDKSettings sdkSettings;
    private IPeldaDexSDKListener listener;
    private ActivityCallbackAdapter activityCallback;
    private PeldaDexUserAdapter user;
    private IPay pay;
    private UToken uToken;
    private boolean customPrivacyPolicyAccepted;

    public static PeldaDexSDK getInstance() {
        if (instance == null) {
            instance = new PeldaDexSDK();
        }
        return instance;
    }

    public void init(Activity activity, SDKParams params) {
        // The activity, params and settings are stored before the init event and the plug-ins are
        // made, so getters such as getAppID already answer while those run.
        this.context = activity;
        this.sdkParams = params;
        // Throws IllegalArgumentException when PeldaDex_Env is set to anything other than CN or
        // SG, in any letter case.
        this.sdkSettings = new SDKSettings(params);
        EventUtils.onInitEvent();
        this.user = new AliSingleUser(activity);
        this.pay = new AliSinglePay(activity);
    }

    public void setSDKListener(IPeldaDexSDKListener listener) {
        this.listener = listener;
    }

    public void setActivityCallback(ActivityCallbackAdapter callback) {
        this.activityCallback = callback;
    }

    public void onDestroy() {
        if (activityCallback != null) {
            activityCallback.onDestroy();
        }
    }

    public void onResult(int code, String msg) {
        Log.d("PeldaDexSDK", "onResult " + code + " " + msg);
        if (listener != null) {
            listener.onResult(code, msg);
        }
    }

    /** The channel's login gave a session id: the PeldaDex server checks it off the main thread. */
    public void onLoginResult(final String sid) {
        if (listener != null) {
            listener.onLoginResult(sid);
        }
        // The HTTP call blocks, so it runs on its own thread; only the result is handed back
        // through mainHandler.
        new Thread(() -> {
            final UToken token = checkLogin(sid);
            mainHandler.post(() -> {
                // A failed check leaves any earlier token in place, yet the login event and
                // onAuthResult still fire, with a null user id.
                if (token.isSuc()) {
                    uToken = token;
                }
                EventUtils.onLoginEvent(token, token.isSuc());
                if (listener != null) {
                    listener.onAuthResult(token);
                }
            });
        }).start();
    }

    private UToken checkLogin(String sid) {
        try {
            // Sends appID, channelID and sid to /user/getToken. An answer such as
            // {"state":1,"userID":"1"} gives UToken(true, "1"). Any other state, a missing userID
            // or any exception, including one from parsing the answer, gives UToken(false, null).
            JSONObject request = new JSONObject()
                    .put("appID", getAppID())
                    .put("channelID", getCurrChannel())
                    .put("sid", sid);
            String answer = HttpUtils.post(getPeldaDexServerURL() + "/user/getToken", request);
            JSONObject json = new JSONObject(answer);
            if (json.optInt("state") == 1) {
                return new UToken(true, json.getString("userID"));
            }
        } catch (Exception e) {
            Log.e("PeldaDexSDK", "login check failed", e);
        }
        return new UToken(false, null);
    }

    public void onLogout(int code, String msg) {
        uToken = null;
        EventUtils.onLogoutEvent();
        if (listener != null) {
            listener.onLogout(code, msg);
        }
    }

    public UToken getUToken() {
        return uToken;
    }

    public PeldaDexUserAdapter getUser() {
        return user;
    }

    public IPay getPay() {
        return pay;
    }

    public Activity getContext() {
        return context;
    }

    public Application getApplication() {
        return context.getApplication();
    }

    public SDKParams getSDKParams() {
        return sdkParams;
    }

    public int getAppID() {
        // getInt gives 0 for a missing key and throws NumberFormatException for a non-numeric one;
        // "1001" gives 1001.
        return sdkParams.getInt("PeldaDex_AppID");
    }

    public String getAppKey() {
        return sdkParams.getString("PeldaDex_AppKey");
    }

    public int getCurrChannel() {
        return sdkParams.getInt("PeldaDex_Channel");
    }

    public int getSubChannel() {
        return sdkParams.getInt("PeldaDex_SubChannel");
    }

    public String getPeldaDexServerURL() {
        return sdkParams.getString("PeldaDex_ServerURL");
    }

    public String getSDKVersionCode() {
        return sdkParams.getString("PeldaDex_VersionCode");
    }

    public PeldaDexArea getPeldaDexArea() {
        String area = sdkParams.getString("PeldaDex_Area");
        // Unset or empty means CN. Otherwise the value is upper-cased, so "global" gives GLOBAL,
        // and any other name throws IllegalArgumentException.
        return TextUtils.isEmpty(area) ? PeldaDexArea.CN : PeldaDexArea.valueOf(area.toUpperCase());
    }

    public String getTDID() {
        // Reads ANDROID_ID through the content resolver of the activity passed to init, so init
        // must come first.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public boolean isCustomPrivacyPolicyAccepted() {
        return customPrivacyPolicyAccepted;
    }

    public void setCustomPrivacyPolicyAccepted(boolean accepted) {
        this.customPrivacyPolicyAccepted = accepted;
    }
}
