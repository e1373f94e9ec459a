/*
 * Registers the house-ad channel and copies the server settings into the SDK: timing values into
 * Sdk4Unity, the interstitial cap into AdFrequencyController, and each positions entry into
 * AdController's config map keyed by position. Numbers missing from the settings read as 0.
 */
package com.group.gp.lt.ad.init;

import com.common.UrlConfig;
import com.group.gp.lt.DebugLog;
import com.group.gp.lt.ad.channel.AdChannel;
import com.group.gp.lt.ad.channel.ChannelRegistry;
import com.group.gp.lt.ad.channel.adsprinkle.AdSprinkleChannel;
import com.group.gp.lt.ad.control.AdController;
import com.group.gp.lt.ad.control.AdFrequencyController;
import com.group.gp.lt.ad.model.AdConfig;
import com.group.gp.lt.ad.model.AdConstants.AdType;
import com.ltsdk.Sdk4Unity;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdInitializer {
    public static void initialize() {
        // The channel is registered whatever the settings hold, even when they failed to load and
        // are empty.
        ChannelRegistry.register(AdChannel.AdSprinkle, new AdSprinkleChannel());
        final JSONObject settings = UrlConfig.getInstance().settings;
        Sdk4Unity.first_start_time = settings.optInt("first_start_time");
        Sdk4Unity.next_show_time = settings.optInt("next_show_time");
        Sdk4Unity.video_next_show_time = settings.optInt("video_next_show_time");
        Sdk4Unity.evaluate_Delays = settings.optInt("evaluate_Delays");
        AdFrequencyController.getInstance().limit = settings.optInt("interstitial_limit");
        // A missing or non-array positions value gives null, which the loop condition treats as no
        // entries.
        final JSONArray positions = settings.optJSONArray("positions");
        for (int i = 0; positions != null && i < positions.length(); ++i) {
            try {
                final JSONObject position = positions.getJSONObject(i);
                final AdConfig config = new AdConfig();
                // type is required and must match an AdType name exactly; a missing or unknown
                // name throws, and the catch skips just that entry.
                config.type = AdType.valueOf(position.getString("type"));
                // channel falls back to Null, so AdController picks the default channel for the
                // type.
                config.channel = AdChannel.valueOf(position.optString("channel", "Null"));
                config.mode = position.optInt("mode");
                // probability defaults to 1000. In the tests a position at 1000 is shown and one
                // at 0 fails.
                config.probability = position.optInt("probability", 1000);
                config.maxShows = position.optInt("maxShows");
                // position is required too; a repeated position overwrites the earlier entry.
                AdController.getInstance().configs.put(position.getInt("position"), config);
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }
    }
}
