/*
 * Lazily loads the SDK settings JSON from the class-loader resource assets/lt_config.json into one
 * shared instance. Service URLs are then built from its "server" value.
 */
package com.common;

import com.group.gp.lt.DebugLog;

import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class UrlConfig {
    private static UrlConfig instance;

    // the server's settings: log server address and ad settings
    public JSONObject settings = new JSONObject();

    public static UrlConfig getInstance() {
        if (instance == null) {
            instance = new UrlConfig();
            try (InputStream in = UrlConfig.class.getClassLoader().getResourceAsStream("assets/lt_config.json")) {
                // A missing resource leaves in null, so readAllBytes throws. That, like malformed
                // JSON, is only logged, and settings stays an empty object.
                instance.settings = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }
        return instance;
    }

    public static String getURL_FB_SHARE_LOG() {
        // The path is appended to the "server" setting as it stands.
        return getInstance().settings.optString("server") + "/fb_share_log";
    }
}
