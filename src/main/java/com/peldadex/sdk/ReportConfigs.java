/*
 * Ordered key-value map of reporting settings, filled through Builder and read by ReportSDK, which
 * sends the values with every event.
 */
package com.peldadex.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class ReportConfigs {
    /**
     * LinkedHashMap keeps insertion order, so the JSON that is sent follows the order of the
     * Builder calls; PeldaDexSDKTest compares that exact string.
     */
    final Map<String, Object> values = new LinkedHashMap<>();

    public String getAppId() {
        return (String) values.get("appId");
    }

    public static class Builder {
        private final ReportConfigs configs = new ReportConfigs();

        public Builder(String appId, String appKey) {
            put("appId", appId).put("appKey", appKey);
        }

        public Builder setAppVersion(String appVersion) {
            return put("appVersion", appVersion);
        }

        public Builder setChannelId(int channelId) {
            return put("channelId", channelId);
        }

        public Builder setSubChannelId(int subChannelId) {
            return put("subChannelId", subChannelId);
        }

        public Builder setGlobalApp(boolean globalApp) {
            return put("globalApp", globalApp);
        }

        public Builder setDeviceRegion(String deviceRegion) {
            return put("deviceRegion", deviceRegion);
        }

        public Builder setDataRegion(String dataRegion) {
            return put("dataRegion", dataRegion);
        }

        public Builder setCustomPrivacyPolicyAccepted(boolean accepted) {
            return put("customPrivacyPolicyAccepted", accepted);
        }

        public Builder setTDID(String tdid) {
            return put("tdid", tdid);
        }

        public ReportConfigs create() {
            // Gives the same instance on every call, so a put made after create also changes
            // configs that were already handed out.
            return configs;
        }

        private Builder put(String key, Object value) {
            // A repeated key replaces its value but keeps its first position.
            configs.values.put(key, value);
            return this;
        }
    }
}
