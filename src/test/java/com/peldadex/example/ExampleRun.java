/*
 * Robolectric run of a sample game that walks the whole SDK flow, with each step started from the
 * previous callback. Init success starts login, and the checked token leads to role data and a
 * payment. The pay result leads to logout, and logout leads to exit. Exit finishes the activity,
 * which ends the loop in run.
 */
package com.peldadex.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.peldadex.sdk.IPeldaDexSDKListener;
import com.peldadex.sdk.PayParams;
import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.SDKParams;
import com.peldadex.sdk.UserExtraData;
import com.peldadex.sdk.bean.UToken;
import com.peldadex.server.PeldaDexServer;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Runs the example game under Robolectric, with the server stand-in on a free port (see the README). */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    /** The host's part: it inits the SDK, logs in, submits role data, pays, logs out and exits. */
    public static class GameActivity extends Activity implements IPeldaDexSDKListener {
        private final PeldaDexSDK sdk = PeldaDexSDK.getInstance();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The listener is set before init, so init's result reaches this activity.
            sdk.setSDKListener(this);
            // Map.of rejects null values, so the intent must carry server_url.
            sdk.init(this, new SDKParams(Map.of("PeldaDex_AppID", "1001", "PeldaDex_Env", "CN",
                    "PeldaDex_ServerURL", getIntent().getStringExtra("server_url"),
                    "UCGameId", "123456", "UCApiKey", "api-key", "ali_screen_orientation", "landscape")));
        }

        @Override
        protected void onDestroy() {
            sdk.onDestroy();
            super.onDestroy();
        }

        @Override
        public void onResult(int code, String msg) {
            System.out.println("game: onResult " + code + " " + msg);
            // In these tests 1 is init success, while 10 and 11 are a paid and a failed payment;
            // either payment result leads to logout.
            if (code == 1) {
                sdk.getUser().login();
            } else if (code == 10 || code == 11) {
                sdk.getUser().logout();
            }
        }

        @Override
        public void onLoginResult(String sid) {
            System.out.println("game: onLoginResult " + sid);
        }

        @Override
        public void onAuthResult(UToken token) {
            System.out.println("game: onAuthResult " + token.getUserID());
            UserExtraData role = new UserExtraData();
            // Type 2 is one of the types PeldaDexSDKTest expects the plug-in to forward.
            role.setDataType(2);
            role.setRoleID("r1");
            sdk.getUser().submitExtraData(role);
            PayParams order = new PayParams();
            order.setOrderID("order-1");
            order.setProductName("gems");
            order.setPrice(6);
            sdk.getPay().pay(order);
        }

        @Override
        public void onLogout(int code, String msg) {
            System.out.println("game: onLogout " + code + " " + msg);
            // PeldaDexSDKTest expects exit to finish the activity, which stops the loop in run.
            sdk.getUser().exit();
        }
    }

    @Test
    public void run() throws Exception {
        // Port 0 lets the server pick a free port, and url() gives its address.
        PeldaDexServer server = new PeldaDexServer(0);
        Intent intent = new Intent().putExtra("server_url", server.url());
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class, intent).setup();
        // Server answers come back on other threads and are posted to the main looper. The loop
        // therefore idles the looper every 20 ms until the activity finishes or 10 s pass.
        for (long end = System.currentTimeMillis() + 10000; !game.get().isFinishing() && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        game.destroy();
        server.stop();
    }
}
