/*
 * Robolectric tests that drive AdManager through a real Activity and the house-ad channel. Results
 * are read from Unity-tagged log lines, shadow dialogs and toasts. The test class is itself the
 * AdCallback and records each call in callbacks as "failed N" or "limit N". Helpers show a
 * position and return the dialog it opened, if any, or close an ad through its close icon. A
 * TestChannel swapped into the registry makes loads fail or hang.
 */
package com.group.ad;

import static com.group.ad.GameExample.child;
import static com.group.ad.GameExample.idle;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.group.gp.lt.ad.callback.AdCallback;
import com.group.gp.lt.ad.callback.listener.AdListener;
import com.group.gp.lt.ad.channel.AdChannel;
import com.group.gp.lt.ad.channel.ChannelRegistry;
import com.group.gp.lt.ad.channel.adsprinkle.AdSprinkleChannel;
import com.group.gp.lt.ad.control.AdController;
import com.group.gp.lt.ad.control.AdFrequencyController;
import com.group.gp.lt.ad.model.AdConfig;
import com.group.gp.lt.ad.model.AdConstants.AdType;
import com.group.gp.lt.ad.model.AdRequest;
import com.ltsdk.Sdk4Unity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest implements AdCallback {
    /**
     * Entries are kept in call order, so assertions compare the exact sequence.
     */
    final List<String> callbacks = new ArrayList<>();
    Activity game;

    public void onShowFailed(int type) {
        callbacks.add("failed " + type);
    }

    public void onLimitReached(int type) {
        callbacks.add("limit " + type);
    }

    // a channel whose loads can fail or hang, and that records a cancelled load
    static class TestChannel extends AdSprinkleChannel {
        boolean failing, hanging;
        AdType cancelled;

        /**
         * A null ad makes BaseChannel count a failure and report onLoadFailed.
         */
        protected Object loadAd(AdType type) {
            return failing ? null : super.loadAd(type);
        }

        public void load(AdType type) {
            // A hanging channel drops the load, so no result ever reaches the listener and the
            // loading dialog stays up.
            if (!hanging) super.load(type);
        }

        public void cancelLoad(AdType type) {
            // The type is recorded before the real cancel so a test can check which load was
            // dropped.
            cancelled = type;
            super.cancelLoad(type);
        }
    }

    static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    static void set(Class<?> type, String name, Object value) throws Exception {
        // A null target means only static fields can be set.
        field(type, name).set(null, value);
    }

    // the one-second locks against repeated calls
    static void unlock() throws Exception {
        for (String lock : new String[]{"interstitialLocked", "videoLocked", "bannerLocked"}) set(AdManager.class, lock, false);
    }

    // the statics of the SDK outlive a test: start each one as a new game would
    @Before
    public void start() throws Exception {
        // The static locks, the init flag and the controller singletons are reset before a fresh
        // Activity is initialised.
        unlock();
        set(AdManager.class, "initStarted", false);
        set(AdController.class, "instance", null);
        set(AdFrequencyController.class, "instance", null);
        // Zero start times keep the wait between shows from refusing the first ad of a test.
        Sdk4Unity.adStartTime = Sdk4Unity.videoStartTime = Sdk4Unity.firstLoginTime = 0;
        Sdk4Unity.isVip = false;
        game = Robolectric.buildActivity(Activity.class).setup().get();
        AdManager.init(game);
        idle(10);
    }

    /**
     * Registering replaces the default channel. init then loads synchronously, so a failing
     * channel starts with no ads.
     */
    static TestChannel testChannel(boolean failing) {
        TestChannel channel = new TestChannel();
        channel.failing = failing;
        ChannelRegistry.register(AdChannel.AdSprinkle, channel);
        channel.init(new AdListener());
        return channel;
    }

    static void assertResult(String expected) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        // Only the newest Unity log line is compared, so each assertion checks the latest result.
        assertEquals("AdManager.OnAdResult(" + expected + ")", logs.get(logs.size() - 1).msg);
    }

    static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(item -> item.msg.contains(text));
    }

    Dialog show(int position) throws Exception {
        // Unlocking first keeps back-to-back shows from being refused by the one-second locks.
        unlock();
        // After the reset, the latest dialog is null unless this show opened one, so
        // assertNull(show(...)) means nothing appeared.
        ShadowDialog.reset();
        AdManager.show(position, this);
        idle(10);
        return ShadowDialog.getLatestDialog();
    }

    static void close(Dialog ad) {
        // Child 1 of the dialog's root is the close icon; child 0 is the ad image.
        child(ad.findViewById(android.R.id.content), 0, 1).performClick();
        idle(10);
    }

    /**
     * Sets position 7 to an AdSprinkle interstitial with the given probability and maxShows.
     */
    static void config(int probability, int maxShows) {
        AdConfig config = new AdConfig();
        config.type = AdType.AD;
        config.channel = AdChannel.AdSprinkle;
        config.probability = probability;
        config.maxShows = maxShows;
        AdController.getInstance().configs.put(7, config);
    }

    @Test
    public void initLoadsTheChannelAndCancelsWhenNoAd() throws Exception {
        // After init the default channel holds at least one ad, so an ad of any type is available.
        assertTrue(AdController.getInstance().isAvailable(AdType.Null));
        testChannel(true);
        // With a failing channel and a request set as waiting, AdManager's initRunnable is run
        // again; the test expects it to clear that request.
        AdController.getInstance().waiting = new AdRequest();
        ((Runnable) field(AdManager.class, "initRunnable").get(null)).run();
        idle(10);
        assertNull(AdController.getInstance().waiting);
    }

    @Test
    public void interstitialShowsAndReportsItsClose() throws Exception {
        Dialog ad = show(1);
        // The dialog's root child 0 is the ad image and must hold the loaded drawable.
        assertNotNull(((android.widget.ImageView) child(ad.findViewById(android.R.id.content), 0, 0)).getDrawable());
        close(ad);
        assertFalse(ad.isShowing());
        assertResult("result=0,position=1,channel=AdSprinkle");
        assertEquals(1, AdController.getInstance().getShowCount(1));
        // adStartTime is stamped by AdListener.onShown for interstitials.
        assertTrue(Sdk4Unity.adStartTime > 0);
    }

    @Test
    public void interstitialRules() throws Exception {
        // Position 9 has no config, so the game gets result 1 with no channel and the callback
        // gets "failed 1".
        assertNull(show(9));
        assertResult("result=1,position=9,channel=null");
        config(1000, 1);
        AdController.getInstance().addShowCount(7);
        // maxShows 1 with one show already counted gives "limit 1"; the next case, probability 0,
        // gives a second "failed 1".
        assertNull(show(7));
        config(0, 0);
        assertNull(show(7));
        assertEquals(List.of("failed 1", "limit 1", "failed 1"), callbacks);

        config(1000, 0);
        // A login just now, and below an interstitial just shown, each give result 2, not now.
        Sdk4Unity.firstLoginTime = System.currentTimeMillis();
        assertNull(show(7));
        assertResult("result=2,position=7,channel=null");
        Sdk4Unity.firstLoginTime = 0;
        Sdk4Unity.adStartTime = System.currentTimeMillis();
        ShadowLog.reset();
        assertNull(show(7));
        assertResult("result=2,position=7,channel=null");
        Sdk4Unity.adStartTime = 0;
        Sdk4Unity.isVip = true;
        assertNull(show(7));
        Sdk4Unity.isVip = false;
        Sdk4Unity.evaluate_Delays = 0;
        // Setting shown equal to limit must also keep the ad from showing.
        AdFrequencyController.getInstance().shown = AdFrequencyController.getInstance().limit;
        assertNull(show(7));
        AdFrequencyController.getInstance().shown = 0;

        TestChannel channel = testChannel(false);
        channel.failing = true;
        for (int i = 0; i < 3; i++) {
            assertFalse(channel.isFailureLimitReached(AdType.AD));
            // Each failing load is checked one second later, matching BaseChannel's LOAD_DELAY;
            // the three failures reach FAILURE_LIMIT.
            channel.load(AdType.AD);
            idle(1000);
        }
        // With the channel at its failure limit, the ad is still shown, and the log must carry
        // AdManager's line about switching to the default ad.
        assertTrue(show(7).isShowing());
        assertTrue(logged("切换为默认广告"));
    }

    @Test
    public void videoShowsAndReportsItsClose() throws Exception {
        close(show(2));
        // AdManager logs the video button press with its position.
        assertTrue(logged("clickVideoButton 2"));
        assertResult("result=0,position=2,channel=AdSprinkle");
        // videoStartTime is stamped by AdListener.onShown for videos.
        assertTrue(Sdk4Unity.videoStartTime > 0);
    }

    @Test
    public void videoRules() throws Exception {
        // A video just started makes the next one wait: the toast "please try later!" and result
        // 2.
        Sdk4Unity.videoStartTime = System.currentTimeMillis();
        assertNull(show(2));
        assertEquals("please try later!", ShadowToast.getTextOfLatestToast());
        assertResult("result=2,position=2,channel=null");

        close(show(-1));
        assertResult("result=0,position=-1,channel=AdSprinkle");
        // the closed ad is used up: the next waits for the channel's load behind "Loading..."
        Dialog loading = show(-1);
        assertTrue(loading.isShowing());
        // Closing the earlier ad queued a reload, and the new show replaced it. One second later
        // the load succeeds, AdListener takes the waiting request, hides the loading dialog and
        // shows the video.
        idle(1000);
        assertFalse(loading.isShowing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        testChannel(true);
        // With a failing channel, the load one second later fails, and AdListener fails the
        // waiting request with result 1 and the channel it named.
        loading = show(-2);
        idle(1000);
        assertFalse(loading.isShowing());
        assertResult("result=1,position=-2,channel=AdSprinkle");
    }

    @Test
    public void bannerShowsAtTheBottomUntilDestroyed() throws Exception {
        FrameLayout content = game.findViewById(android.R.id.content);
        AdManager.showBanner(5, this);
        // 1100 ms covers BaseChannel's one-second load delay before the banner appears as the
        // content's first child.
        idle(1100);
        View banner = content.getChildAt(0);
        // The banner's gravity must include BOTTOM.
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity & Gravity.BOTTOM);
        // Showing position 3 while the banner stays up must still count one show for that
        // position.
        show(3);
        assertEquals(1, AdController.getInstance().getShowCount(3));
        // destroyChannel must leave the content with no banner view.
        AdManager.destroyChannel();
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void hangingLoadOffersCloseThatCancelsIt() throws Exception {
        TestChannel channel = testChannel(true);
        channel.hanging = true;
        show(2);
        // After a long wait the loading dialog must offer a "close" button; clicking it cancels
        // the channel's Video load and hides the dialog.
        idle(20000);
        AlertDialog loading = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("close", loading.getButton(Dialog.BUTTON_POSITIVE).getText().toString());
        loading.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertEquals(AdType.Video, channel.cancelled);
        assertFalse(loading.isShowing());
    }

    @Test
    public void toastShowsText() {
        AdManager.toast("hello");
        idle(10);
        // The toast is checked after idle, since AdManager.toast may post it to the main thread.
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }
}
