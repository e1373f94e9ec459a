package com.group.ad;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.fb.sdk.FbSdkApi;
import com.group.gp.lt.DebugLog;
import com.group.gp.lt.ad.callback.AdCallback;
import com.group.gp.lt.ad.callback.listener.AdListener;
import com.group.gp.lt.ad.channel.AdChannel;
import com.group.gp.lt.ad.channel.ChannelManager;
import com.group.gp.lt.ad.channel.ChannelRegistry;
import com.group.gp.lt.ad.control.AdController;
import com.group.gp.lt.ad.control.AdFrequencyController;
import com.group.gp.lt.ad.init.AdInitializer;
import com.group.gp.lt.ad.model.AdConfig;
import com.group.gp.lt.ad.model.AdConstants.AdType;
import com.group.gp.lt.ad.model.AdRequest;
import com.group.gp.lt.ad.state.AdLoadingState;
import com.ltsdk.Sdk4Unity;

import java.util.Random;

/**
 * Static entry point that throttles ad show requests and runs a main-thread loading dialog through
 * numbered Handler messages. All state is static, so there is one set per process.
 */
public class AdManager {
    public static boolean isReady;
    public static String adVersion;

    static {
        isReady = false;
        adVersion = "220";
    }

    private static Activity activity;
    private static String loadingMessage;
    private static String closeText;
    private static Runnable initRunnable;
    private static ProgressDialog progressDialog;
    private static Handler handler;
    private static boolean initStarted;
    private static volatile boolean interstitialLocked;
    private static volatile boolean videoLocked;
    private static volatile boolean bannerLocked;
    private static AdChannel pendingChannel;
    private static AdType pendingType;

    public static Activity getActivity() {
        if (activity != null) {
            return activity;
        }
        return null;
    }

    static {
        AdManager.activity = null;
        AdManager.loadingMessage = "";
        AdManager.closeText = "";
        // Runs on the main looper once init posts it. Every channel except Null is initialised
        // with the same listener. If the controller reports nothing available for AdType.Null,
        // message 4 cancels init.
        AdManager.initRunnable = new Runnable() {
            public void run() {
                final AdListener listener = new AdListener();
                for (final AdChannel adChannel : AdChannel.values()) {
                    if (adChannel == AdChannel.Null) {
                        continue;
                    }
                    ChannelRegistry.get(adChannel).init(listener);
                }
                if (!AdController.getInstance().isAvailable(AdType.Null)) {
                    getHandler().sendEmptyMessage(4);
                }
            }
        };
        AdManager.progressDialog = null;
        AdManager.handler = null;
        AdManager.initStarted = false;
        AdManager.interstitialLocked = false;
        AdManager.videoLocked = false;
        AdManager.bannerLocked = false;
        AdManager.pendingChannel = null;
        AdManager.pendingType = AdType.Video;
    }

    /**
     * Only the first call has any effect. Later calls, even with another Activity, are ignored, so
     * the stored activity stays the first one. The 1 ms post runs channel init on a later
     * main-loop pass, after AdInitializer.initialize has returned.
     */
    public static void init(final Activity activity) {
        if (!AdManager.initStarted) {
            AdManager.initStarted = true;
            DebugLog.log("initAd");
            AdManager.activity = activity;
            AdManager.loadingMessage = "Loading...";
            AdManager.closeText = "close";
            AdInitializer.initialize();
            getHandler().postDelayed(AdManager.initRunnable, 1L);
        }
    }

    public static void cancelInit() {
        getHandler().removeMessages(4);
        AdController.getInstance().cancelLoading();
    }

    /**
     * The first call wins and the lock lasts one second. Calls inside that window are dropped with
     * no callback. A background thread releases the lock, not the handler.
     */
    private static void showInterstitial(final AdRequest request) {
        if (!AdManager.interstitialLocked) {
            AdManager.interstitialLocked = true;
            // release the lock after one second so repeated calls are ignored
            new Thread() {
                public void run() {
                    try {
                        sleep(1000L);
                        AdManager.interstitialLocked = false;
                    } catch (Exception e) {
                        DebugLog.logException(e);
                    }
                }
            }.start();
            // The type is always overwritten with AD, whatever the caller set.
            request.type = AdType.AD;
            getHandler().postDelayed(new Runnable() {
                public void run() {
                    AdController.getInstance().showInterstitial(request);
                }
            }, 1L);
        }
    }

    private static void showVideo(final AdRequest request) {
        if (!AdManager.videoLocked) {
            AdManager.videoLocked = true;
            new Thread() {
                public void run() {
                    try {
                        sleep(1000L);
                        AdManager.videoLocked = false;
                    } catch (Exception e) {
                        DebugLog.logException(e);
                    }
                }
            }.start();
            request.type = AdType.Video;
            getHandler().postDelayed(new Runnable() {
                public void run() {
                    AdController.getInstance().showVideo(request);
                }
            }, 1L);
        }
    }

    /**
     * Config null with position >= 0 reports result 1 and onShowFailed. A negative position with
     * no config goes straight to a video. A maxShows of 0 or less means no show limit.
     */
    public static void show(final int position, final AdCallback adCallback) {
        final AdConfig config = AdController.getInstance().getConfig(position);
        DebugLog.log("show()");
        final AdRequest request = new AdRequest();
        request.callback = adCallback;
        request.position = position;
        request.isFallback = false;
        request.channel = AdChannel.Null;
        if (config == null) {
            if (position >= 0) {
                DebugLog.warn(String.format("位置%d的广告不能显示(服务器控制)", position));
                AdController.getInstance().notifyResult(1, request.position, null);
                if (adCallback != null) {
                    adCallback.onShowFailed(AdType.AD.value);
                }
            } else {
                showVideo(request);
            }
        } else if (config.maxShows > 0 && AdController.getInstance().getShowCount(position) >= config.maxShows) {
            if (adCallback != null) {
                adCallback.onLimitReached(config.type.value);
            }
        } else {
            // A negative mode marks an interstitial request as a fallback.
            if (config.type == AdType.AD && config.mode < 0) {
                request.isFallback = true;
            }
            // Probability is per 1000: nextInt gives 0..999, and the ad shows only when the draw
            // is below probability. A value of 300 shows about 30% of the time, 1000 or more
            // always shows, and 0 or less never shows.
            if (config.type == AdType.AD && new Random().nextInt(1000) >= config.probability) {
                if (adCallback != null) {
                    DebugLog.info("概率控制不显示");
                    adCallback.onShowFailed(config.type.value);
                }
            } else {
                request.channel = config.channel;
                // A channel with no ad of this type, or past its failure limit, is replaced by
                // Null (the default), and the show still continues.
                if (request.channel != AdChannel.Null) {
                    if (!ChannelRegistry.get(request.channel).hasAd(config.type)) {
                        DebugLog.info(request.channel + " 没有 " + config.type + " 广告");
                        request.channel = AdChannel.Null;
                    } else if (ChannelRegistry.get(request.channel).isFailureLimitReached(config.type)) {
                        DebugLog.info(request.channel + " 的 " + config.type + " 广告播放失败次数太多，切换为默认广告");
                        request.channel = AdChannel.Null;
                    }
                }
                if (config.type == AdType.AD) {
                    // A negative timing value turns interstitials off completely. This returns
                    // with no callback and no result.
                    if (Sdk4Unity.first_start_time < 0 || Sdk4Unity.next_show_time < 0) {
                        return;
                    }
                    // New-player grace period: within first_start_time seconds of firstLoginTime,
                    // the request reports result 2 and stops. With first_start_time 120, a request
                    // at 119 s is blocked. Once the window has passed, firstLoginTime is zeroed so
                    // this check is skipped from then on.
                    if (Sdk4Unity.firstLoginTime > 0L) {
                        if (System.currentTimeMillis() - Sdk4Unity.firstLoginTime <= Sdk4Unity.first_start_time * 1000) {
                            DebugLog.log("新玩家游戏时间未超过" + Sdk4Unity.first_start_time + "秒，不弹广告");
                            AdController.getInstance().notifyResult(2, request.position, null);
                            return;
                        }
                        Sdk4Unity.firstLoginTime = 0L;
                    }
                    // Only after evaluate_Delays seconds since game start can the frequency
                    // controller block, and it blocks silently.
                    if (System.currentTimeMillis() - Sdk4Unity.game_startTimeStamp >= Sdk4Unity.evaluate_Delays * 1000L && AdFrequencyController.getInstance().isLimitReached()) {
                        return;
                    }
                    // Cooldown: within next_show_time seconds of adStartTime, the request reports
                    // result 2 and nothing is shown.
                    if (System.currentTimeMillis() - Sdk4Unity.adStartTime <= Sdk4Unity.next_show_time * 1000) {
                        DebugLog.log("插屏广告冷却中,冷却时间" + Sdk4Unity.next_show_time);
                        AdController.getInstance().notifyResult(2, request.position, null);
                    } else if (!Sdk4Unity.isVip) {
                        showInterstitial(request);
                    }
                } else if (config.type == AdType.Video) {
                    // The click is reported before the cooldown check, so it counts even when the
                    // cooldown blocks the video.
                    FbSdkApi.clickVideoButton(String.valueOf(position));
                    if (System.currentTimeMillis() - Sdk4Unity.videoStartTime <= Sdk4Unity.video_next_show_time * 1000L) {
                        DebugLog.log("视频广告冷却中,冷却时间" + Sdk4Unity.video_next_show_time);
                        AdController.getInstance().notifyResult(2, request.position, null);
                        Sdk4Unity.toast("please try later!");
                    } else {
                        showVideo(request);
                    }
                } else if (!Sdk4Unity.isVip) {
                    showBanner(position, adCallback);
                }
            }
        }
    }

    /**
     * Has its own one-second lock, separate from the interstitial and video locks.
     */
    public static void showBanner(final int position, final AdCallback adCallback) {
        if (!AdManager.bannerLocked) {
            AdManager.bannerLocked = true;
            new Thread() {
                public void run() {
                    try {
                        sleep(1000L);
                        AdManager.bannerLocked = false;
                    } catch (Exception e) {
                        DebugLog.logException(e);
                    }
                }
            }.start();
            final AdRequest request = new AdRequest();
            request.callback = adCallback;
            request.position = position;
            request.isFallback = false;
            request.channel = AdChannel.Null;
            request.type = AdType.Banner;
            getHandler().postDelayed(new Runnable() {
                public void run() {
                    AdController.getInstance().showBanner(request);
                }
            }, 1L);
        }
    }

    public static void destroyChannel() {
        if (ChannelManager.current != null) {
            ChannelManager.current.destroy();
        }
    }

    public static void onAdShown(final AdChannel adChannel, final AdType adType) {
    }

    public static void onAdClosed(final AdChannel adChannel, final AdType adType) {
    }

    /**
     * Records which channel and type message 5 will cancel if loading times out.
     */
    public static void showLoading(final AdChannel adChannel, final AdType adType) {
        AdManager.pendingChannel = adChannel;
        AdManager.pendingType = adType;
        getHandler().sendEmptyMessage(1);
    }

    public static void hideLoading() {
        getHandler().sendEmptyMessage(2);
    }

    public static void toast(final String s) {
        final Message message = new Message();
        message.what = 6;
        message.obj = s;
        getHandler().sendMessage(message);
    }

    // 1: show loading, 2: hide loading, 3: loading timed out, 4: cancel init, 5: cancel pending load, 6: toast
    private static Handler getHandler() {
        if (AdManager.handler == null) {
            // Created lazily on the main looper, so handleMessage always runs on the UI thread
            // whatever thread sent the message.
            AdManager.handler = new Handler(Looper.getMainLooper()) {
                public void handleMessage(final Message message) {
                    switch (message.what) {
                        // Non-cancelable dialog. If no hide arrives within 20 s, message 3
                        // replaces it with one that has a close button.
                        case 1: {
                            AdLoadingState.loading = true;
                            AdManager.progressDialog = new ProgressDialog(AdManager.activity);
                            AdManager.progressDialog.setCancelable(false);
                            AdManager.progressDialog.setMessage(AdManager.loadingMessage);
                            AdManager.progressDialog.setCanceledOnTouchOutside(false);
                            AdManager.progressDialog.show();
                            getHandler().sendEmptyMessageDelayed(3, 20000L);
                            break;
                        }
                        case 2: {
                            if (AdManager.progressDialog != null) {
                                AdManager.progressDialog.dismiss();
                                AdManager.progressDialog = null;
                            }
                            AdLoadingState.loading = false;
                            // Clearing queued 3 stops the timeout dialog. Clearing queued 2 drops
                            // duplicate hide requests.
                            getHandler().removeMessages(3);
                            getHandler().removeMessages(2);
                            break;
                        }
                        // Timeout dialog. If the player does not close it, message 5 fires 10 s
                        // later, so a load is abandoned about 30 s after showLoading.
                        case 3: {
                            if (AdManager.progressDialog != null) {
                                AdManager.progressDialog.dismiss();
                            }
                            AdManager.progressDialog = new ProgressDialog(AdManager.activity);
                            AdManager.progressDialog.setMessage(AdManager.loadingMessage);
                            AdManager.progressDialog.setCancelable(false);
                            AdManager.progressDialog.setCanceledOnTouchOutside(false);
                            // Closing dismisses the dialog and cancels the pending load through
                            // message 5, which also sends a hide.
                            AdManager.progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, AdManager.closeText, new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialogInterface, final int n) {
                                    AdManager.progressDialog.dismiss();
                                    getHandler().sendEmptyMessage(5);
                                    AdManager.progressDialog = null;
                                }
                            });
                            // Clears the loading flag however the dialog is dismissed, including
                            // from code.
                            AdManager.progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                public void onDismiss(final DialogInterface dialogInterface) {
                                    getHandler().removeMessages(2);
                                    AdLoadingState.loading = false;
                                }
                            });
                            AdManager.progressDialog.show();
                            getHandler().sendEmptyMessageDelayed(5, 10000L);
                            break;
                        }
                        case 4: {
                            cancelInit();
                            break;
                        }
                        case 5: {
                            // Uses the channel and type from the latest showLoading call.
                            ChannelRegistry.get(AdManager.pendingChannel).cancelLoad(AdManager.pendingType);
                            getHandler().sendEmptyMessage(2);
                            break;
                        }
                        case 6: {
                            // The toast text comes from message.obj, set by toast().
                            Toast.makeText(getActivity(), (String) message.obj, Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }
                    super.handleMessage(message);
                }
            };
        }
        return AdManager.handler;
    }
}
