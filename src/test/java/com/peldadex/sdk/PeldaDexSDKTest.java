/*
 * Robolectric tests that drive PeldaDexSDK through its plug-ins, a local PeldaDexServer and the
 * UCGameSdk object. The tests read that object's recorded fields (initParams, receivers, roleData,
 * payParams) and feed it channel events through post. The test class is itself the SDK listener,
 * so each callback lands in calls as a short string, and assertions compare the whole ordered
 * list. Answers from the server arrive on other threads and are posted to the main looper, which
 * await idles until a condition holds.
 */
package com.peldadex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;

import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.uc.gamesdk.UCGameSdk;

import com.peldadex.sdk.bean.UToken;
import com.peldadex.sdk.utils.EncryptUtils;
import com.peldadex.server.PeldaDexServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PeldaDexSDKTest implements IPeldaDexSDKListener {
    /**
     * Holds one entry per listener callback, such as "1 init success", "sid", "token 1" or "logout
     * 8 logout success".
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Passed to SDKParams by reference, so puts made after init are also seen by the SDK.
     */
    private final Map<String, String> params = new HashMap<>();
    private final PeldaDexServer server;
    private Activity activity;
    private final PeldaDexSDK sdk;
    private final UCGameSdk uc;

    public PeldaDexSDKTest() throws Exception {
        // singletons outlive a test in Robolectric's sandbox
        for (Class<?> type : new Class<?>[] {PeldaDexSDK.class, AliSingleSDK.class, ReportSDK.class, UCGameSdk.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            // Setting the field to null makes the next getInstance or defaultSdk build a fresh
            // object, so each listed class must keep a static field named instance.
            instance.set(null, null);
        }
        sdk = PeldaDexSDK.getInstance();
        sdk.setSDKListener(this);
        uc = UCGameSdk.defaultSdk();
        server = new PeldaDexServer(0);
        params.putAll(Map.of("PeldaDex_AppID", "7", "PeldaDex_Env", "CN", "PeldaDex_ServerURL", server.url(), "UCGameId", "42", "UCApiKey", "key"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void init() {
        init(new Intent());
    }

    private void init(Intent intent) {
        // setup() creates, starts and resumes the activity before the SDK is given it.
        activity = Robolectric.buildActivity(Activity.class, intent).setup().get();
        sdk.init(activity, new SDKParams(params));
    }

    /** Runs the main looper until done holds, for answers from other threads. */
    private void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        // The looper is idled once before the first check, so work already posted counts. The
        // deadline is 5 s, and the failure message shows the calls made so far.
        for (ShadowLooper.idleMainLooper(); !done.getAsBoolean(); ShadowLooper.idleMainLooper()) {
            assertTrue("timed out; calls " + calls, System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    private void login() throws InterruptedException {
        init();
        sdk.getUser().login();
        // uToken is set only after a successful server check, so waiting for it covers the whole
        // login.
        await(() -> sdk.getUToken() != null);
    }

    @Override
    public void onResult(int code, String msg) {
        calls.add(code + " " + msg);
    }

    @Override
    public void onLoginResult(String sid) {
        calls.add("sid");
    }

    @Override
    public void onAuthResult(UToken token) {
        calls.add("token " + token.getUserID());
    }

    @Override
    public void onLogout(int code, String msg) {
        calls.add("logout " + code + " " + msg);
    }

    // init

    @Test
    public void initReachesUc() throws Exception {
        // Given in capitals; the test expects it to map to UCOrientation.LANDSCAPE.
        params.put("ali_screen_orientation", "LANDSCAPE");
        // When both a data URI and a data extra are present, the URI is expected as pullup_info.
        init(new Intent().setData(Uri.parse("game://pull")).putExtra("data", "extra"));
        await(() -> !calls.isEmpty());
        assertEquals(List.of("1 init success"), calls);
        assertEquals(UCOrientation.LANDSCAPE, ((ParamInfo) uc.initParams.get("gameParams")).getOrientation());
        assertEquals("game://pull", uc.initParams.get("pullup_info"));
    }

    @Test
    public void failedInitGivesTwoAndALaterInitRetries() throws Exception {
        // UCGameId 0 is expected to fail init with code 2. With no orientation param the default
        // is PORTRAIT, and with no URI the data extra becomes pullup_info.
        params.put("UCGameId", "0");
        init(new Intent().putExtra("data", "extra"));
        await(() -> !calls.isEmpty());
        assertEquals(UCOrientation.PORTRAIT, ((ParamInfo) uc.initParams.get("gameParams")).getOrientation());
        assertEquals("extra", uc.initParams.get("pullup_info"));
        params.put("UCGameId", "42");
        // A second init on the same SDK retries and succeeds, adding code 1 after code 2.
        init();
        await(() -> calls.size() == 2);
        assertEquals(List.of("2 init failed", "1 init success"), calls);
    }

    @Test
    public void relaunchBroughtToFrontFinishesWithoutInit() {
        init();
        Object firstInit = uc.initParams;
        // An activity brought to the front is expected to finish without a new init. initParams
        // stays the first object, and one receiver stays registered even after the host's
        // onDestroy.
        init(new Intent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
        assertTrue(activity.isFinishing());
        sdk.onDestroy();
        assertSame(firstInit, uc.initParams);
        assertEquals(1, uc.receivers.size());
    }

    @Test
    public void hostOnDestroyUnregistersTheReceiver() {
        init();
        // The first init's destroy hook is expected to unregister the receiver.
        sdk.onDestroy();
        assertTrue(uc.receivers.isEmpty());
    }

    @Test
    public void pluginsTellWhatTheySupport() {
        init();
        // The user plug-in is expected to claim these five methods but not pay; the pay plug-in
        // claims pay but not fetchProducts.
        assertTrue(Stream.of("login", "switchLogin", "logout", "submitExtraData", "exit").allMatch(sdk.getUser()::isSupportMethod));
        assertFalse(sdk.getUser().isSupportMethod("pay"));
        assertTrue(sdk.getPay().isSupportMethod("pay"));
        assertFalse(sdk.getPay().isSupportMethod("fetchProducts"));
    }

    // login, switch account, logout

    @Test
    public void loginIsCheckedByTheServerAndReported() throws Exception {
        login();
        // Order: the init result, then the sid, then the server's check with user id 1.
        assertEquals(List.of("1 init success", "sid", "token 1"), calls);
        assertEquals("1", sdk.getUToken().getUserID());
        // The login report carries the user id both in data and as u8userid in extra.
        await(() -> server.reports.size() == 1);
        JSONObject event = server.reports.get(0);
        assertEquals("login", event.getString("event"));
        assertEquals("1", event.getJSONObject("data").getString("userID"));
        assertEquals("1", event.getJSONObject("extra").getString("u8userid"));
    }

    @Test
    public void loginBeforeInitFinishedWaitsThenLogsInOnce() throws Exception {
        init();
        // Both calls come before the looper runs, and so before init success is delivered; only
        // one login and one token are expected.
        sdk.getUser().login();
        sdk.getUser().login();
        await(() -> sdk.getUToken() != null);
        assertEquals(List.of("1 init success", "sid", "token 1"), calls);
    }

    @Test
    public void failedLoginOrCheckGivesNoToken() throws Exception {
        init();
        // Code 5 is a failed login, reported with its message appended. Code 4 with an empty sid
        // still goes to the server, which gives a null user id, and a login report with a null
        // userID is sent.
        uc.post(5, "cancelled");
        uc.post(4, "");
        await(() -> server.reports.size() == 1);
        assertTrue(server.reports.get(0).getJSONObject("data").isNull("userID"));
        // With the server stopped, the HTTP call in the check fails and also gives a failure
        // token, for six calls in all and no token kept.
        server.stop();
        uc.post(4, "sid");
        await(() -> calls.size() == 6);
        assertEquals(List.of("1 init success", "5 login failed.cancelled", "sid", "token null", "sid", "token null"), calls);
        assertNull(sdk.getUToken());
    }

    @Test
    public void switchAccountGivesANewToken() throws Exception {
        login();
        // The server is expected to give the second login user id 2, which replaces the token.
        sdk.getUser().switchLogin();
        await(() -> calls.contains("token 2"));
        assertEquals("2", sdk.getUToken().getUserID());
    }

    @Test
    public void afterLogoutPayOnlyAsksToLogIn() throws Exception {
        login();
        sdk.getUser().logout();
        // Logout code 8 clears the token before the listener hears of it.
        await(() -> calls.contains("logout 8 logout success"));
        assertNull(sdk.getUToken());
        // Paying without a token is expected to show a toast instead of reaching the channel, with
        // no callback added, so calls stays at four.
        sdk.getPay().pay(new PayParams());
        ShadowLooper.idleMainLooper();
        assertEquals("登录失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertNull(uc.payParams);
        assertEquals(4, calls.size());
    }

    // role data, pay, exit

    @Test
    public void roleDataKeepsTheCreateTimeOfTypeTwo() {
        init();
        UserExtraData role = new UserExtraData();
        role.setDataType(2);
        role.setRoleID("r1");
        role.setRoleName("Hero");
        role.setRoleLevel("");
        role.setServerID(12);
        role.setServerName("S12");
        role.setRoleCreateTime(100);
        sdk.getUser().submitExtraData(role);
        // Fields are renamed for the channel: the empty level goes out as 1L and serverID 12 as
        // the string "12".
        assertEquals(Map.of("roleId", "r1", "roleName", "Hero", "roleLevel", 1L, "zoneId", "12", "zoneName", "S12", "roleCTime", 100L), uc.roleData);
        role.setDataType(4);
        role.setRoleLevel("5");
        // Type 4 with create time 0 is expected to reuse 100 from the earlier type-2 submit.
        role.setRoleCreateTime(0);
        sdk.getUser().submitExtraData(role);
        assertEquals(5L, uc.roleData.get("roleLevel"));
        assertEquals(100L, uc.roleData.get("roleCTime"));
        Object sent = uc.roleData;
        role.setDataType(1);
        sdk.getUser().submitExtraData(role);
        // Type 1 is not forwarded, so the last sent map is still the same object.
        assertSame(sent, uc.roleData);
    }

    @Test
    public void paidOrderIsSignedAndGivesTen() throws Exception {
        login();
        // Makes the channel answer the coming payment as paid.
        uc.answerPaid(true);
        PayParams order = new PayParams();
        order.setOrderID("o1");
        order.setProductName("gems");
        order.setPrice(6.99);
        sdk.getPay().pay(order);
        await(() -> calls.size() == 4);
        // A paid order gives code 10 with an empty message, as the fourth call after the three
        // from login.
        assertEquals("10 ", calls.get(3));
        String notifyUrl = server.url() + "/pay/alisingle/payCallback";
        // Checks md5 against a known digest before relying on it for the sign.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", EncryptUtils.md5("abc"));
        // The sign is the md5 of the key=value pairs in key order, joined with no separator and
        // followed by "key", the same text as the UCApiKey param.
        String sign = EncryptUtils.md5("app_name=王国保卫战4attach_info=o1cp_order_id=o1notify_url=" + notifyUrl + "order_amount=6.00product_name=gemskey");
        assertEquals(Map.of("app_name", "王国保卫战4", "product_name", "gems", "notify_url", notifyUrl, "order_amount", "6.00", "cp_order_id", "o1",
                "attach_info", "o1", "signType", "MD5", "sign", sign), uc.payParams);
    }

    @Test
    public void unpaidOrBadAnswersGiveEleven() throws Exception {
        login();
        // The pay call, with no paid answer set, gives 11, and each answer posted below also gives
        // 11.
        sdk.getPay().pay(new PayParams());
        // Both a status other than paid and a response that is not JSON are expected to count as
        // failures.
        for (String response : new String[] {"{\"ORDER_STATUS\":\"01\"}", "paid"}) {
            Bundle answer = new Bundle();
            answer.putString("response", response);
            uc.post(7, answer);
        }
        await(() -> calls.size() == 6);
        assertEquals(List.of("11 pay failed", "11 pay failed", "11 pay failed"), calls.subList(3, 6));
    }

    @Test
    public void confirmedExitFinishesAndEndsTheProcess() throws Exception {
        init();
        sdk.getUser().exit();
        await(() -> activity.isFinishing());
        // ShadowProcess records the kill instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    // event reporting

    @Test
    public void initSetsUpReportingAndAGlobalBuildWithoutEnvReportsToSg() {
        // With no env and area GLOBAL, dataRegion is expected as SG, while the channel ids go in
        // as numbers.
        params.remove("PeldaDex_Env");
        params.putAll(Map.of("PeldaDex_AppKey", "k", "PeldaDex_VersionCode", "3", "PeldaDex_Channel", "20", "PeldaDex_SubChannel", "2", "PeldaDex_Area", "GLOBAL"));
        // Set before init so the flag reaches the report configs.
        sdk.setCustomPrivacyPolicyAccepted(true);
        init();
        // An exact string, so key order in ReportConfigs matters; deviceRegion and tdid are the
        // values seen under Robolectric.
        assertEquals("{\"appId\":\"7\",\"appKey\":\"k\",\"appVersion\":\"3\",\"channelId\":20,\"subChannelId\":2,\"globalApp\":true,"
                + "\"deviceRegion\":\"US\",\"dataRegion\":\"SG\",\"customPrivacyPolicyAccepted\":true,\"tdid\":null}",
                new JSONObject(ReportSDK.getInstance().getConfigs().values).toString());
    }

    @Test
    public void initUpdatesReportingOnlyWhenItHasNoAppId() {
        params.remove("PeldaDex_Env");
        // Reporting is already inited with a null appId; init is expected to fill in appId 7, and
        // dataRegion CN from the unset area.
        ReportSDK.getInstance().init(null, new ReportConfigs.Builder(null, "k").create());
        init();
        assertEquals("7", ReportSDK.getInstance().getConfigs().getAppId());
        assertEquals("CN", ReportSDK.getInstance().getConfigs().values.get("dataRegion"));
        ReportSDK.getInstance().updateConfig(new ReportConfigs.Builder("8", "k").create());
        // Once an appId is set, a further init leaves the configs alone.
        init();
        assertEquals("8", ReportSDK.getInstance().getConfigs().getAppId());
    }

    @Test
    public void registerAndCustomEventsReachTheServer() throws Exception {
        // Sent before ReportSDK has configs, so it is dropped.
        EventUtils.onCustomEvent("before init", new JSONObject());
        init();
        // A null token is expected to send nothing, so three reports arrive, in call order because
        // of the single sender thread.
        EventUtils.onRegisterEvent(null, true);
        EventUtils.onRegisterEvent(new UToken(true, "9"), true);
        EventUtils.onCustomEvent("shop", Map.of("item", "sword"));
        EventUtils.onCustomEvent("quest", new JSONObject().put("id", 3));
        await(() -> server.reports.size() == 3);
        assertEquals("9", server.reports.get(0).getJSONObject("data").getString("userID"));
        assertEquals("sword", server.reports.get(1).getJSONObject("data").getString("item"));
        assertEquals(3, server.reports.get(2).getJSONObject("data").getInt("id"));
    }

    @Test
    public void executorRepeatsUntilEnd() throws Exception {
        AtomicInteger runs = new AtomicInteger();
        AppExecutorService service = new AppExecutorService(runs::incrementAndGet);
        // Reading the delay and period as seconds, begin(0, 1) runs at 0 s and 1 s, giving two
        // runs within 1.5 s.
        service.begin(0, 1);
        Thread.sleep(1500);
        assertEquals(2, runs.get());
        // begin(1, 1) must replace the first schedule, because the first would have run again at 2
        // s; the new one runs once at 1 s, giving 3.
        service.begin(1, 1);
        Thread.sleep(1500);
        assertEquals(3, runs.get());
        // After end, no further runs happen, so the count stays 3.
        service.end();
        Thread.sleep(1000);
        assertEquals(3, runs.get());
    }
}
