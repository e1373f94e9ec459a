/*
 * Plays a short game session under Robolectric and prints what happens, with no assertions. It
 * starts a plain activity, initializes AdManager, requests ads at positions 1, 1, 2, 9 and 3, and
 * closes each ad dialog that is showing by clicking it. It then opens FaceBookShareActivity,
 * clicks its share image and feeds back an OK result. The main looper is paused, so idle() must
 * run after each call for posted work to happen.
 */
package com.group.ad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.group.gp.lt.ad.callback.AdCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

// The start: plays the game that hosts the SDK and prints what happens (see README).
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    /**
     * Each index picks a child of the current view, so child(root, 0, 1) is the second child of
     * root's first child; a non-ViewGroup along the path throws ClassCastException.
     */
    static View child(View view, int... path) {
        for (int i : path) {
            view = ((ViewGroup) view).getChildAt(i);
        }
        return view;
    }

    /**
     * Moves the paused main looper's clock forward, running only the tasks due within that many
     * milliseconds.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void play() throws Exception {
        // Sends android.util.Log output, including the stubs' logs, to stdout between the game
        // lines.
        ShadowLog.stream = System.out;
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        AdManager.init(game);
        idle(10);
        System.out.println("game: init done");
        for (int position : new int[]{1, 1, 2, 9, 3}) {
            System.out.println("game: AdManager.show(" + position + ")");
            AdManager.show(position, new AdCallback() {
                public void onShowFailed(int type) {
                    System.out.println("game: onShowFailed(" + type + ")");
                }

                public void onLimitReached(int type) {
                    System.out.println("game: onLimitReached(" + type + ")");
                }
            });
            idle(10);
            // This can be an earlier dialog already closed, so isShowing() separates a new ad from
            // an old one.
            Dialog ad = ShadowDialog.getLatestDialog();
            if (ad != null && ad.isShowing()) {
                System.out.println("game: the ad is shown; clicking its close image");
                child(ad.findViewById(android.R.id.content), 0, 1).performClick();
                idle(10);
            }
        }
        System.out.println("game: banner shown: " + child(game.findViewById(android.R.id.content), 0));
        FaceBookShareActivity share = Robolectric.buildActivity(FaceBookShareActivity.class).setup().get();
        System.out.println("game: share screen open; clicking its share image");
        child(share.findViewById(android.R.id.content), 0, 0, 0, 0).performClick();
        Intent sent = shadowOf(share).getNextStartedActivity();
        System.out.println("game: sharing " + sent.getStringExtra(Intent.EXTRA_TEXT));
        // With an empty result intent, the CallbackManager stub finds no error extra and calls
        // onSuccess with a null post id.
        shadowOf(share).receiveResult(sent, Activity.RESULT_OK, new Intent());
        // A real-time wait: it does not advance the paused looper, so only work on other threads
        // can finish here.
        Thread.sleep(1000);
        System.out.println("game: shared, share screen finished: " + share.isFinishing());
    }
}
