/*
 * Common ad cache and loading for one channel: subclasses supply loadAd and display, while this
 * class keeps at most one ad per type, runs reloads one second later on the main thread and counts
 * failed loads. init loads synchronously and notifies no one. Later load results go to the
 * AdListener that init stored, so init must run before load. show hands out the cached ad, and
 * closed reports the close and then queues the next load.
 */
package com.group.gp.lt.ad.channel;

import android.os.Handler;
import android.os.Looper;

import com.group.gp.lt.DebugLog;
import com.group.gp.lt.ad.callback.listener.AdListener;
import com.group.gp.lt.ad.model.AdConstants.AdType;
import com.group.gp.lt.ad.model.AdRequest;

import java.util.EnumMap;
import java.util.Map;

public abstract class BaseChannel {
    private static final long LOAD_DELAY = 1000L;
    private static final int FAILURE_LIMIT = 3;

    protected final AdChannel channel;
    protected AdListener listener;
    private final Map<AdType, Object> ads = new EnumMap<AdType, Object>(AdType.class);
    private final Map<AdType, Runnable> loads = new EnumMap<AdType, Runnable>(AdType.class);
    /**
     * Indexed by AdType.value, so Null through Banner use slots 0 to 3; this class only ever
     * increments them.
     */
    private final int[] failures = new int[AdType.values().length];
    /**
     * Delayed loads run on the main thread, where the views built by display must also be handled.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    protected BaseChannel(final AdChannel channel) {
        this.channel = channel;
    }

    // returns the loaded ad, or null when none could be had
    protected abstract Object loadAd(AdType type);

    protected abstract void display(AdRequest request, Object ad);

    public abstract void destroy();

    public void init(final AdListener listener) {
        this.listener = listener;
        // AdType.Null is skipped: it stands for any type, never for a real slot.
        for (final AdType type : new AdType[]{AdType.AD, AdType.Video, AdType.Banner}) {
            final Object ad = loadAd(type);
            if (ad != null) {
                ads.put(type, ad);
            }
        }
    }

    // Null: an ad of any type
    public boolean hasAd(final AdType type) {
        return type == AdType.Null ? !ads.isEmpty() : ads.containsKey(type);
    }

    public void show(final AdRequest request) {
        // remove hands the ad out once; a second show of that type before a reload passes null to
        // display.
        display(request, ads.remove(request.type));
    }

    public void load(final AdType type) {
        // Replacing any pending load keeps one timer per type, so repeated calls restart the
        // one-second wait instead of stacking loads.
        cancelLoad(type);
        final Runnable runnable = new Runnable() {
            public void run() {
                // Removed before loading, so a cancelLoad during or after the run finds nothing to
                // cancel.
                loads.remove(type);
                final Object ad = loadAd(type);
                if (ad != null) {
                    ads.put(type, ad);
                    listener.onLoaded(channel, type);
                } else {
                    failures[type.value]++;
                    DebugLog.warn(channel + " " + type + " 广告加载失败");
                    listener.onLoadFailed(channel, type);
                }
            }
        };
        loads.put(type, runnable);
        handler.postDelayed(runnable, LOAD_DELAY);
    }

    public void cancelLoad(final AdType type) {
        final Runnable runnable = loads.remove(type);
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }

    public boolean isFailureLimitReached(final AdType type) {
        // Three failed loads of a type reach the limit, e.g. failures[1] == 3 for AD.
        return failures[type.value] >= FAILURE_LIMIT;
    }

    // a channel calls this when its ad has closed: the game hears of it and the next ad loads
    protected void closed(final AdRequest request) {
        listener.onClosed(request);
        // The listener hears the close first, then the reload is queued a second later.
        load(request.type);
    }
}
