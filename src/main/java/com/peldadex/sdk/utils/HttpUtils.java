/*
 * Blocking JSON POST helper that returns the response body as a UTF-8 string.
 */
package com.peldadex.sdk.utils;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class HttpUtils {
    /** POSTs the JSON body; blocks, so call it off the main thread. The answer, or null on failure. */
    public static String post(String url, JSONObject body) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // The body is written and its stream closed before getResponseCode, which then waits
            // for the server's answer.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200, even another 2xx, gives null, so callers cannot tell an
            // error status from a network failure.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            Log.e("PeldaDexSDK", "http post to " + url + " failed", e);
            return null;
        }
    }
}
