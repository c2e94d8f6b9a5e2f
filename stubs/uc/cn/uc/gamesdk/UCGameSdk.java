// Stand-in for the UC game SDK, a sign-in and billing service that no registry serves (stubs/).
// Each call answers with an event, delivered later on the main looper to the @Subscribe methods
// of every registered receiver. Pay answers unpaid unless a test's own answerPaid(true) says paid.
package cn.uc.gamesdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class UCGameSdk {
    private static UCGameSdk instance;

    public final Set<SDKEventReceiver> receivers = new LinkedHashSet<>();
    public SDKParams initParams, roleData, payParams;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean inited;
    private boolean paid;

    public static UCGameSdk defaultSdk() {
        if (instance == null) {
            instance = new UCGameSdk();
        }
        return instance;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.add(receiver);
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.remove(receiver);
    }

    public void initSdk(Activity activity, SDKParams params) {
        initParams = params;
        inited = ((ParamInfo) params.get("gameParams")).getGameId() > 0;
        post(inited ? 1 : 2, inited ? null : "bad game id");
    }

    public void login(Activity activity, SDKParams params) {
        post(inited ? 4 : 5, inited ? UUID.randomUUID().toString() : "not inited");
    }

    public void logout(Activity activity, SDKParams params) {
        post(13, null);
    }

    public void exit(Activity activity, SDKParams params) {
        post(15, "exit");
    }

    public void submitRoleData(Activity activity, SDKParams params) {
        roleData = params;
    }

    public void pay(Activity activity, SDKParams params) throws JSONException {
        payParams = params;
        if (!paid) {
            post(8, "unpaid");
            return;
        }
        Bundle data = new Bundle();
        data.putString("response", new JSONObject().put("ORDER_STATUS", "00")
                .put("ORDER_ID", params.get("cp_order_id"))
                .put("ORDER_AMOUNT", params.get("order_amount")).toString());
        post(7, data);
    }

    public void answerPaid(boolean paid) {
        this.paid = paid;
    }

    /** data goes to the methods that take a parameter. */
    public void post(int event, Object data) {
        handler.post(() -> {
            for (SDKEventReceiver receiver : new ArrayList<>(receivers)) {
                for (Method method : receiver.getClass().getDeclaredMethods()) {
                    Subscribe subscribe = method.getAnnotation(Subscribe.class);
                    if (subscribe != null && subscribe.event() == event) {
                        method.setAccessible(true);
                        try {
                            method.invoke(receiver, method.getParameterCount() == 0 ? new Object[0] : new Object[] {data});
                        } catch (ReflectiveOperationException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }
            }
        });
    }
}
