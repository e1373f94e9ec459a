/*
 * Receives load results from channels and show and close events from them, and routes them to
 * AdController and AdManager. A load result matters only when a request of that type is waiting
 * behind the loading dialog: success shows it, failure fails it. A show bumps the position's count
 * and stamps Sdk4Unity's start time for its type. A close reports result 0 to the game.
 */
package com.group.gp.lt.ad.callback.listener;

import com.group.ad.AdManager;
import com.group.gp.lt.ad.channel.AdChannel;
import com.group.gp.lt.ad.control.AdController;
import com.group.gp.lt.ad.control.AdFrequencyController;
import com.group.gp.lt.ad.model.AdConstants.AdType;
import com.group.gp.lt.ad.model.AdRequest;
import com.group.gp.lt.ad.state.AdLoadingState;
import com.ltsdk.Sdk4Unity;

// the channels report here
public class AdListener {
    // the request still waiting behind the loading dialog (not one whose wait was closed)
    private static AdRequest takeWaiting(final AdType type) {
        final AdController controller = AdController.getInstance();
        final AdRequest request = controller.waiting;
        // A result for another type, or one arriving after the loading dialog was closed (loading
        // false), is ignored, so a late load neither pops up an ad nor reports a failure.
        if (request == null || request.type != type || !AdLoadingState.loading) {
            return null;
        }
        // Clearing waiting before the show means a second load result for the same type finds
        // nothing to take.
        controller.cancelLoading();
        AdManager.hideLoading();
        return request;
    }

    public void onLoaded(final AdChannel channel, final AdType type) {
        final AdRequest request = takeWaiting(type);
        if (request != null) {
            AdController.getInstance().showVideo(request);
        }
    }

    public void onLoadFailed(final AdChannel channel, final AdType type) {
        final AdRequest request = takeWaiting(type);
        if (request != null) {
            AdController.getInstance().fail(request, channel);
        }
    }

    public void onShown(final AdRequest request) {
        AdController.getInstance().addShowCount(request.position);
        if (request.type == AdType.AD) {
            Sdk4Unity.adStartTime = System.currentTimeMillis();
            // Only interstitials count toward AdFrequencyController's limit.
            AdFrequencyController.getInstance().shown++;
        } else if (request.type == AdType.Video) {
            Sdk4Unity.videoStartTime = System.currentTimeMillis();
        }
        AdManager.onAdShown(request.channel, request.type);
    }

    public void onClosed(final AdRequest request) {
        // Result 0 means shown and closed, with the channel the request was actually served by.
        AdController.getInstance().notifyResult(0, request.position, request.channel);
        AdManager.onAdClosed(request.channel, request.type);
    }
}
