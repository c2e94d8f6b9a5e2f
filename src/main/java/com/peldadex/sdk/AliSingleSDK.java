/*
 * Wraps the UC game SDK in one shared instance that handles initialization, login, role-data
 * submission, logout, exit and payment, and turns the SDK's asynchronous events into PeldaDexSDK
 * callbacks. A private STATE moves from NONE to INITING in initSDK. The init events then move it
 * to INITED or back to NONE, and login success moves it to LOGIN. login reads this state to decide
 * whether to initialize first. The event receiver is registered in initSDK and unregistered from
 * the activity's onDestroy callback. pay signs its parameters with the API key that initSDK
 * parses, so initialization has to have run before pay.
 */
package com.peldadex.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.uc.gamesdk.UCGameSdk;

import com.peldadex.sdk.bean.UToken;
import com.peldadex.sdk.utils.EncryptUtils;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class AliSingleSDK {
    /**
     * Created lazily by getInstance and shared by AliSinglePay and AliSingleUser.
     */
    private static AliSingleSDK instance;

    /**
     * Set when the activity is relaunched with FLAG_ACTIVITY_BROUGHT_TO_FRONT. The onDestroy
     * callback then returns early and leaves the event receiver registered.
     */
    public boolean mRepeatCreate = false;

    /**
     * Declaration order matters because login compares ordinals: NONE (0) and INITING (1) both
     * count as not yet initialized, since they sort before INITED (2).
     */
    private enum STATE {
        STATE_NONE, // 未初始化
        STATE_INITING, // SDK初始化中
        STATE_INITED, // SDK初始化成功
        STATE_LOGIN,
    }

    public static AliSingleSDK getInstance() {
        if (instance == null) {
            instance = new AliSingleSDK();
        }
        return instance;
    }

    private STATE state = STATE.STATE_NONE;
    /**
     * Set by login when initialization is still pending. The init-success handler consumes it so
     * that the queued login runs once.
     */
    private boolean loginAfterInit = false;

    /**
     * Handlers are matched by numeric event id. Each one forwards its outcome to PeldaDexSDK as a
     * result code plus a message.
     */
    private SDKEventReceiver eventReceiver = new SDKEventReceiver() {

        /** 支付成功事件 */
        @Subscribe(event = 7)
        private void onPaySucc(Bundle data) {
            String response = data.getString("response");
            Log.d("AliSingleSdk pay", "pay response" + response);
            if (response != null && response != "") {
                try {
                    JSONObject o = new JSONObject(response);
                    // Only ORDER_STATUS "00" counts as success and reports code 10. A missing key,
                    // any other status, or a JSON parse error all report code 11.
                    if (o.has("ORDER_STATUS") && o.getString("ORDER_STATUS").equals("00")) {
                        data.putString("result", "00");
                        PeldaDexSDK.getInstance().onResult(10, "");
                    } else {
                        PeldaDexSDK.getInstance().onResult(11, "pay failed");
                    }
                } catch (Exception e) {
                    Log.d("AliSingleSdk pay err", e.getMessage());
                    PeldaDexSDK.getInstance().onResult(11, "pay failed");
                }
            } else {
                PeldaDexSDK.getInstance().onResult(11, "pay failed");
            }
            Log.d("onPaySucc", "pay succ" + data);
        }

        /** SDK初始化成功事件 */
        @Subscribe(event = 1)
        private void onInitSucc() {
            // State becomes INITED before anything is notified, so the login triggered below
            // passes the ordinal check instead of starting initialization again.
            AliSingleSDK.this.state = STATE.STATE_INITED;
            Log.d("PeldaDexSDK", "sdk init success");
            PeldaDexSDK.getInstance().onResult(1, "init success");
            // 是否在初始化后就调用登录
            if (loginAfterInit) {
                // The flag is cleared before calling login so that a later init success cannot
                // start a second login.
                loginAfterInit = false;
                AliSingleSDK.this.login();
            }
        }

        /** SDK初始化失败事件 */
        @Subscribe(event = 2)
        private void onInitFailed(String desc) {
            Log.d("PeldaDexSDK", "sdk init failed");
            // Resetting to NONE lets a later initSDK or login call start initialization again.
            AliSingleSDK.this.state = STATE.STATE_NONE;
            PeldaDexSDK.getInstance().onResult(2, "init failed");
        }

        /** 登陆成功事件 */
        @Subscribe(event = 4)
        private void onLoginSucc(String sid) {
            AliSingleSDK.this.state = STATE.STATE_LOGIN;
            Log.d("PeldaDexSDK", "sdk login success." + sid);
            // The session id from the SDK is passed on unchanged as the login result.
            PeldaDexSDK.getInstance().onLoginResult(sid);
        }

        /** 登陆失败事件 */
        @Subscribe(event = 5)
        private void onLoginFailed(String desc) {
            Log.d("PeldaDexSDK", "sdk login failed." + desc);
            PeldaDexSDK.getInstance().onResult(5, "login failed." + desc);
        }

        /** 用户切换账号注销事件 */
        @Subscribe(event = 13)
        private void onLogoutSucc() {
            PeldaDexSDK.getInstance().onLogout(8, "logout success");
        }

        /** 用户切换账号注销失败事件 */
        @Subscribe(event = 14)
        private void onLogoutFailed() {
        }

        @Subscribe(event = 15)
        private void onExit(String desc) {
            // Runs once the SDK confirms exit: it finishes the current activity and then kills the
            // whole process, so nothing after it runs.
            PeldaDexSDK.getInstance().getContext().finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        @Subscribe(event = 16)
        private void onExitCanceled(String desc) {

        }

        /** 支付失败 */
        @Subscribe(event = 8)
        private void onPayFailed(String desc) {
            PeldaDexSDK.getInstance().onResult(11, "pay failed");
        }
    };

    /**
     * Stored from the role-creation submission (data type 2) and copied onto later submissions. It
     * stays 0 until such a submission arrives.
     */
    private long roleCreateTime = 0;
    private String orientation;
    private int gameId;
    private String apiKey;

    /**
     * Reads the game id, the API key and the orientation. apiKey later serves as the secret
     * appended in sign.
     */
    private void parseSDKParams(SDKParams params) {
        gameId = params.getInt("UCGameId");
        apiKey = params.getString("UCApiKey");
        orientation = params.getString("ali_screen_orientation");
    }

    public void initSDK(final SDKParams data) {
        try {
            Intent intent = PeldaDexSDK.getInstance().getContext().getIntent();
            // SDK生命周期和游戏包生命周期是一致的, 自己不能重复初始化
            // 判断Intent启动时有Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT标记不调用初始化
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
                Log.d("PeldaDexSDK", "onCreate with flag FLAG_ACTIVITY_BROUGHT_TO_FRONT");
                // The duplicate activity is finished and initialization is skipped. State is left
                // untouched, and the flag stops onDestroy from unregistering the shared receiver.
                this.mRepeatCreate = true;
                PeldaDexSDK.getInstance().getContext().finish();
                return;
            }

            // 如果已经初始化或者正在初始化中, 直接返回
            if (this.state == STATE.STATE_INITING || this.state == STATE.STATE_INITED) {
                Log.d("PeldaDexSDK", "initing or inited. just return");
                return;
            }
            // Marked INITING before any SDK call, so a re-entrant initSDK or login made during
            // startup returns early. The catch below resets the state to NONE if any step throws.
            this.state = STATE.STATE_INITING;
            parseSDKParams(data);

            UCGameSdk.defaultSdk().registerSDKEventReceiver(eventReceiver);
            // Ties receiver removal to the host activity's destruction, except for a
            // brought-to-front duplicate whose finish would otherwise cut off events for the
            // running instance.
            PeldaDexSDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
                @Override
                public void onDestroy() {
                    if (AliSingleSDK.this.mRepeatCreate) {
                        return;
                    }
                    UCGameSdk.defaultSdk().unregisterSDKEventReceiver(eventReceiver);
                }
            });

            ParamInfo gameParamInfo = new ParamInfo();
            gameParamInfo.setGameId(gameId);
            // Only a case-insensitive "landscape" selects landscape. Null or any other value falls
            // back to portrait.
            if ("landscape".equalsIgnoreCase(orientation)) {
                gameParamInfo.setOrientation(UCOrientation.LANDSCAPE);
            } else {
                gameParamInfo.setOrientation(UCOrientation.PORTRAIT);
            }

            cn.gundam.sdk.shell.param.SDKParams sdkParams = new cn.gundam.sdk.shell.param.SDKParams();
            sdkParams.put("gameParams", gameParamInfo);
            // Launch data comes from the intent's data URI, or from the "data" string extra when
            // the URI is empty. Either one may be null.
            String pullupInfo = intent.getDataString();
            if (TextUtils.isEmpty(pullupInfo)) {
                pullupInfo = intent.getStringExtra("data");
            }
            sdkParams.put("pullup_info", pullupInfo);

            // Initialization completes asynchronously; success or failure arrives through the
            // event-1 and event-2 handlers, not on return.
            UCGameSdk.defaultSdk().initSdk(PeldaDexSDK.getInstance().getContext(), sdkParams);
        } catch (Exception e) {
            this.state = STATE.STATE_NONE;
            PeldaDexSDK.getInstance().onResult(2, e.getMessage());
            e.printStackTrace();
        }
    }

    public void login() {
        try {
            // 如果当前状态尚未初始化, 先初始化, 初始化成功后再登录
            if (this.state.ordinal() < STATE.STATE_INITED.ordinal()) {
                this.loginAfterInit = true;
                initSDK(PeldaDexSDK.getInstance().getSDKParams());
                return;
            }
            Log.d("PeldaDexSDK", "sdk now to login");
            // The outcome arrives later through the receiver's login success and failure events.
            UCGameSdk.defaultSdk().login(PeldaDexSDK.getInstance().getContext(), null);
            Log.d("PeldaDexSDK", "sdk login finished.");
        } catch (Exception e) {
            PeldaDexSDK.getInstance().onResult(5, "login failed." + e.getMessage());
            e.printStackTrace();
        }
    }

    public void submitExtraData(UserExtraData userExtraData) {
        Log.d("PeldaDexSDK", "aligames submitData data:");
        Log.d("PeldaDexSDK", "dataType:" + userExtraData.getDataType());
        Log.d("PeldaDexSDK", "serverId:" + userExtraData.getServerID());
        Log.d("PeldaDexSDK", "serverName:" + userExtraData.getServerName());
        Log.d("PeldaDexSDK", "roleCreateTime:" + userExtraData.getRoleCreateTime());
        Log.d("PeldaDexSDK", "roleLevelUpTime:" + userExtraData.getRoleLevelUpTime());

        // Data type 2 stores its creation time. Every other type has its creation time overwritten
        // with the stored value, so the SDK always receives the time from the latest type-2 call.
        if (userExtraData.getDataType() == 2) {
            this.roleCreateTime = userExtraData.getRoleCreateTime();
        } else {
            userExtraData.setRoleCreateTime(this.roleCreateTime);
        }

        cn.gundam.sdk.shell.param.SDKParams sdkParams = new cn.gundam.sdk.shell.param.SDKParams();
        sdkParams.put("roleId", userExtraData.getRoleID());
        sdkParams.put("roleName", userExtraData.getRoleName());
        // An empty role level is sent as 1. Any other value is parsed as a long.
        sdkParams.put("roleLevel", TextUtils.isEmpty(userExtraData.getRoleLevel()) ? 1L : Long.parseLong(userExtraData.getRoleLevel()));
        // The server id is sent as a string by concatenating it with an empty string.
        sdkParams.put("zoneId", userExtraData.getServerID() + "");
        sdkParams.put("zoneName", userExtraData.getServerName());
        sdkParams.put("roleCTime", userExtraData.getRoleCreateTime());

        try {
            UCGameSdk.defaultSdk().submitRoleData(PeldaDexSDK.getInstance().getContext(), sdkParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void logout() {
        try {
            UCGameSdk.defaultSdk().logout(PeldaDexSDK.getInstance().getContext(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void exitSDK() {
        try {
            UCGameSdk.defaultSdk().exit(PeldaDexSDK.getInstance().getContext(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pay(PayParams data) {
        try {
            UToken token = PeldaDexSDK.getInstance().getUToken();
            // Without a PeldaDex token, a re-login toast is shown and nothing is sent. No result
            // callback fires in this case.
            if (token == null) {
                Toast.makeText(PeldaDexSDK.getInstance().getContext(), "登录失效，请重新登录", Toast.LENGTH_SHORT).show();
                return;
            }
            String payCallbackUrl = PeldaDexSDK.getInstance().getPeldaDexServerURL() + "/pay/alisingle/payCallback";
            cn.gundam.sdk.shell.param.SDKParams sdkParams = new cn.gundam.sdk.shell.param.SDKParams();
            sdkParams.put("app_name", "王国保卫战4");
            sdkParams.put("product_name", data.getProductName());
            sdkParams.put("notify_url", payCallbackUrl); // 支付成功后回调地址
            // The price is cast to int and given the suffix ".00", so a price of 30 is sent as
            // "30.00".
            sdkParams.put("order_amount", (int) data.getPrice() + ".00");
            sdkParams.put("cp_order_id", data.getOrderID());
            sdkParams.put("attach_info", data.getOrderID()); // 支付成功后回调时返回
            Map<String, String> signParams = new TreeMap<String, String>();
            // Only String-valued entries are copied into the signing map, and the TreeMap sorts
            // them by key.
            for (Map.Entry<String, Object> entry : sdkParams.entrySet()) {
                if (entry.getValue() instanceof String) {
                    signParams.put(entry.getKey(), (String) entry.getValue());
                }
            }
            // signType and sign are added after the signing copy is taken, so neither is part of
            // the signed content.
            sdkParams.put("signType", "MD5");
            sdkParams.put("sign", sign(signParams, apiKey));
            Log.d("AliSingleSdk pay:", "begin paying");
            Log.d("AliSingleSdk params:", sdkParams.toString());
            UCGameSdk.defaultSdk().pay(PeldaDexSDK.getInstance().getContext(), sdkParams);
        } catch(Exception e) {
            Log.d("AliSingleSdk pay err:{}", e.getMessage());
            // Any exception while building or sending the request reports code 11 with the
            // exception's message.
            PeldaDexSDK.getInstance().onResult(11, e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Builds the signature. Sorted entries are concatenated as key=value with no separator,
     * skipping sign, signType and null values. The apiKey is appended, and the lowercased
     * EncryptUtils.md5 digest is returned. For example, {a=1, b=x} with key K hashes "a=1b=xK".
     */
    private static String sign(Map<String, String> reqMap, String apiKey) {
        TreeMap<String, String> paramsMap = new TreeMap<String, String>(reqMap);
        StringBuilder signString = new StringBuilder(1024);
        for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
            // 跳过sign、signType和null值
            if (!"sign".equals(entry.getKey()) && !"signType".equals(entry.getKey())
                    && entry.getValue() != null) {
                signString.append(entry.getKey()).append("=")
                        .append(entry.getValue());
            }
        }
        signString.append(apiKey);

        // Removes every '&' from the built string, including any that appear inside parameter
        // values such as URLs.
        String signStr = signString.toString().replaceAll("&", "");
        String sign = EncryptUtils.md5(signStr).toLowerCase();

        Log.d("PeldaDexSDK", "sign:" + sign);
        return sign;
    }
}
