package com.group.ad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.group.gp.lt.ad.callback.AdCallback;
import com.group.gp.lt.ad.control.AdController;
import com.group.gp.lt.ad.model.AdConstants.AdType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

// The start: plays the game that hosts the SDK. Run: mvn -q test -Dtest=GameExample, with java stubs/LogServer.java beside it.
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    static View child(View view, int... path) {
        for (int i : path) {
            view = ((ViewGroup) view).getChildAt(i);
        }
        return view;
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void say(String s) {
        System.out.println("game: " + s);
    }

    @Test
    public void play() throws Exception {
        ShadowLog.stream = System.out;
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        AdCallback callback = new AdCallback() {
            public void onShowFailed(int type) {
                say("onShowFailed(" + type + ")");
            }

            public void onLimitReached(int type) {
                say("onLimitReached(" + type + ")");
            }
        };
        AdManager.init(game);
        idle(10);
        say("init done, an ad is ready: " + AdController.getInstance().isAvailable(AdType.Null));
        for (int position : new int[]{1, 1, 2, 9, 3}) {
            say("AdManager.show(" + position + ")");
            AdManager.show(position, callback);
            idle(10);
            Dialog ad = ShadowDialog.getLatestDialog();
            if (ad != null && ad.isShowing()) {
                say("the ad is shown; clicking its close image");
                child(ad.findViewById(android.R.id.content), 0, 1).performClick();
                idle(10);
            }
        }
        say("banner at the bottom of the game: " + (child(game.findViewById(android.R.id.content), 0) != null));
        FaceBookShareActivity share = Robolectric.buildActivity(FaceBookShareActivity.class).setup().get();
        say("share screen open; clicking its share image");
        child(share.findViewById(android.R.id.content), 0, 0, 0, 0).performClick();
        Intent sent = shadowOf(share).getNextStartedActivityForResult().intent;
        say("share started: " + sent.getAction() + " " + sent.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(share).receiveResult(sent, Activity.RESULT_OK, new Intent().putExtra("post_id", "1"));
        Thread.sleep(1000);
        say("shared, share screen finished: " + share.isFinishing());
    }
}
