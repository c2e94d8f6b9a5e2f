/*
 * Process-wide reporter: the first init fixes the configs, and updateConfig can replace them
 * later. Each report builds one JSON event on the caller's thread and sends it from a single
 * background thread.
 */
package com.peldadex.sdk;

import android.app.Application;

import com.peldadex.sdk.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/** Sends events, each with the configs and extra params, to the PeldaDex server's /report. */
public class ReportSDK {
    /**
     * PeldaDexSDKTest resets this field by reflection, so keep its name.
     */
    private static ReportSDK instance;

    /**
     * A single thread sends the reports one at a time, in the order report was called; tests read
     * the server's reports by index and rely on that order.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private ReportConfigs configs;
    private Map<String, Object> extraParams = new HashMap<>();

    public static ReportSDK getInstance() {
        if (instance == null) {
            instance = new ReportSDK();
        }
        return instance;
    }

    /** Only the first call counts; updateConfig changes the configs later. */
    public void init(Application application, ReportConfigs configs) {
        if (!isInited()) {
            this.configs = configs;
        }
    }

    public boolean isInited() {
        return configs != null;
    }

    public ReportConfigs getConfigs() {
        return configs;
    }

    public void updateConfig(ReportConfigs configs) {
        this.configs = configs;
    }

    public void setExtraParams(Map<String, Object> extraParams) {
        this.extraParams = extraParams;
    }

    /** Nothing is sent before init. */
    public void report(String eventID, JSONObject data) {
        if (!isInited()) {
            return;
        }
        // Map.of rejects nulls, so data and extraParams must be non-null, or this throws on the
        // caller's thread.
        final JSONObject event = new JSONObject(
                Map.of("event", eventID, "data", data, "configs", configs.values, "extra", extraParams));
        // The URL is read for each event, so PeldaDexSDK must already have its params.
        final String url = PeldaDexSDK.getInstance().getPeldaDexServerURL() + "/report";
        sender.execute(() -> HttpUtils.post(url, event));
    }
}
