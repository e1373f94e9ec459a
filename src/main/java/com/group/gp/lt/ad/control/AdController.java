/*
 * Decides how an ad request is served. It picks a channel, then either shows a cached ad, waits
 * behind the loading dialog for a video to load, retries an interstitial as a video, or fails and
 * tells the game. It also holds per-position settings and show counts, plus the single request
 * waiting for a load, which AdListener takes back when that load ends. Results reach Unity as a
 * text message.
 */
package com.group.gp.lt.ad.control;

import com.group.ad.AdManager;
import com.group.gp.lt.ad.channel.AdChannel;
import com.group.gp.lt.ad.channel.BaseChannel;
import com.group.gp.lt.ad.channel.ChannelManager;
import com.group.gp.lt.ad.channel.ChannelRegistry;
import com.group.gp.lt.ad.model.AdConfig;
import com.group.gp.lt.ad.model.AdConstants.AdType;
import com.group.gp.lt.ad.model.AdRequest;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

public class AdController {
    private static AdController instance;

    // position -> settings, filled by AdInitializer
    public final Map<Integer, AdConfig> configs = new HashMap<Integer, AdConfig>();
    /**
     * Show counts per position for the life of the process; nothing here resets them.
     */
    private final Map<Integer, Integer> showCounts = new HashMap<Integer, Integer>();
    // the request that waits for its channel to load an ad
    public AdRequest waiting;

    public static AdController getInstance() {
        if (instance == null) {
            instance = new AdController();
        }
        return instance;
    }

    // null: the position has no settings (server-controlled)
    public AdConfig getConfig(final int position) {
        return configs.get(position);
    }

    public int getShowCount(final int position) {
        // A position never shown reads 0.
        return showCounts.getOrDefault(position, 0);
    }

    public void addShowCount(final int position) {
        showCounts.put(position, getShowCount(position) + 1);
    }

    // AdType.Null: an ad of any type
    public boolean isAvailable(final AdType type) {
        final AdChannel adChannel = defaultChannel(type);
        // False when no channel is registered at all, since defaultChannel then returns null.
        return adChannel != null && ChannelRegistry.get(adChannel).hasAd(type);
    }

    public void showInterstitial(final AdRequest request) {
        show(request);
    }

    public void showVideo(final AdRequest request) {
        show(request);
    }

    public void showBanner(final AdRequest request) {
        show(request);
    }

    private void show(final AdRequest request) {
        // A request naming no channel (Null) takes the default for its type; a named channel is
        // used even when it holds no ad.
        final AdChannel adChannel = request.channel == AdChannel.Null ? defaultChannel(request.type) : request.channel;
        final BaseChannel channel = ChannelRegistry.get(adChannel);
        // With an ad cached, the channel is remembered as current and written into the request for
        // later reports, then the ad is shown.
        if (channel.hasAd(request.type)) {
            ChannelManager.current = channel;
            request.channel = adChannel;
            channel.show(request);
        } else if (request.type == AdType.Video) {
            request.channel = adChannel;
            waiting = request;
            AdManager.showLoading(adChannel, AdType.Video);
            channel.load(AdType.Video);
        } else if (request.type == AdType.AD && request.isFallback) {
            request.type = AdType.Video;
            show(request);
        } else {
            // Banners and plain interstitials with no ad cached fail at once.
            fail(request, adChannel);
        }
    }

    // the request cannot be shown: the game hears result 1 and its callback onShowFailed
    public void fail(final AdRequest request, final AdChannel channel) {
        notifyResult(1, request.position, channel);
        if (request.callback != null) {
            // Example: a failed interstitial at position 9 sends result=1,position=9 and calls
            // onShowFailed(1).
            request.callback.onShowFailed(request.type.value);
        }
    }

    // the first registered channel with an ad of that type, else the first registered one
    private AdChannel defaultChannel(final AdType type) {
        // Example: with only AdSprinkle registered and no video cached, Null is skipped as
        // unregistered, AdSprinkle has no Video but is recorded as first, and AdSprinkle is
        // returned.
        AdChannel first = null;
        for (final AdChannel adChannel : AdChannel.values()) {
            final BaseChannel channel = ChannelRegistry.get(adChannel);
            if (channel != null && channel.hasAd(type)) {
                return adChannel;
            }
            if (channel != null && first == null) {
                first = adChannel;
            }
        }
        return first;
    }

    public void cancelLoading() {
        // This only drops the request; the caller must hide the dialog and cancel the channel's
        // load.
        waiting = null;
    }

    // result: 0 shown and closed, 1 failed, 2 not now
    public void notifyResult(final int result, final int position, final AdChannel channel) {
        // Example message: result=0,position=1,channel=AdSprinkle. channel prints as null when
        // none was chosen.
        UnityPlayer.UnitySendMessage("AdManager", "OnAdResult", "result=" + result + ",position=" + position + ",channel=" + channel);
    }
}
