/*
 * Sends JSON POST requests, each on its own new thread, and logs the response code or any error.
 * Callers get no result back.
 */
package com.group.gp.lt.ad.report;

import android.content.Context;

import com.group.gp.lt.DebugLog;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class ShareLogReporter {
    private static ShareLogReporter instance;

    /**
     * context is not used; every caller shares one instance.
     */
    public static ShareLogReporter getInstance(final Context context) {
        if (instance == null) {
            instance = new ShareLogReporter();
        }
        return instance;
    }

    public void post(final String url, final JSONObject json) {
        // Requests are neither ordered nor retried.
        new Thread() {
            public void run() {
                try {
                    final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(json.toString().getBytes(StandardCharsets.UTF_8));
                    }
                    // Reading the response code waits for the server's reply, so the request has
                    // completed before disconnect.
                    DebugLog.info("分享日志 " + url + " -> " + connection.getResponseCode());
                    connection.disconnect();
                } catch (Exception e) {
                    DebugLog.logException(e);
                }
            }
        }.start();
    }
}
