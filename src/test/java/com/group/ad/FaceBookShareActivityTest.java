/*
 * Robolectric tests of FaceBookShareActivity. A share click must start an ACTION_SEND with the
 * store link, and a second click is ignored. An OK result must store share_suctime, finish the
 * activity and post {"share_type":1} to the log server. Opening the screen must store sharetime
 * and size its images by orientation. A cancel or an error result must finish without
 * share_suctime.
 */
package com.group.ad;

import static com.group.ad.AdManagerTest.set;
import static com.group.ad.GameExample.child;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

import com.common.UrlConfig;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FaceBookShareActivityTest {
    FaceBookShareActivity activity;

    @Before
    public void open() throws Exception {
        set(FaceBookShareActivity.class, "shareLocked", false);
        activity = Robolectric.buildActivity(FaceBookShareActivity.class).setup().get();
    }

    View content(int... path) {
        // Follows child indexes down from the activity's content view.
        return child(activity.findViewById(android.R.id.content), path);
    }

    Intent clickShare() {
        // The share image sits at content path 0,0,0,0; the started intent, or null if none, tells
        // whether the click took effect.
        content(0, 0, 0, 0).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    SharedPreferences prefs() {
        return activity.getSharedPreferences("isSharedToday", Activity.MODE_PRIVATE);
    }

    @Test
    public void shareIsPostedToTheLogServer() throws Exception {
        BlockingQueue<String> bodies = new ArrayBlockingQueue<>(1);
        // Port 0 lets the system choose a free port.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/fb_share_log", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // Pointing the "server" setting at this local server makes the share log arrive here.
        UrlConfig.getInstance().settings.put("server", "http://localhost:" + server.getAddress().getPort());
        Intent sent = clickShare();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.group.ad", sent.getStringExtra(Intent.EXTRA_TEXT));
        // A second click while the share is pending starts nothing.
        assertNull(clickShare());
        shadowOf(activity).receiveResult(sent, Activity.RESULT_OK, new Intent());
        assertTrue(prefs().contains("share_suctime"));
        assertTrue(activity.isFinishing());
        // The post runs on its own thread, so the body is polled with a five-second wait.
        assertEquals("{\"share_type\":1}", bodies.poll(5, TimeUnit.SECONDS));
        server.stop(0);
    }

    @Test
    public void opensInBothOrientationsWithScaledImagesAndCloses() {
        assertTrue(prefs().contains("sharetime"));
        assertNotNull(activity.getWindow().getDecorView().getBackground());
        // In portrait the share image is 300 wide and the close icon 48; in landscape below they
        // are 600 and 72.
        assertEquals(300, ((ImageView) content(0, 0, 0, 0)).getDrawable().getIntrinsicWidth());
        assertEquals(48, ((ImageView) content(0, 0, 1)).getDrawable().getIntrinsicWidth());
        RuntimeEnvironment.setQualifiers("w1400dp-h800dp-land");
        activity = Robolectric.buildActivity(FaceBookShareActivity.class).setup().get();
        assertEquals(600, ((ImageView) content(0, 0, 0, 0)).getDrawable().getIntrinsicWidth());
        assertEquals(72, ((ImageView) content(0, 0, 1)).getDrawable().getIntrinsicWidth());
        // Content path 0,0,1 is the close icon, and clicking it finishes the activity.
        content(0, 0, 1).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelAndErrorFinishWithoutShare() throws Exception {
        // Both a cancel with no data and a cancel carrying an error extra must finish without
        // recording a share.
        for (Intent result : new Intent[]{null, new Intent().putExtra("error", "no network")}) {
            open();
            shadowOf(activity).receiveResult(clickShare(), Activity.RESULT_CANCELED, result);
            assertTrue(activity.isFinishing());
            assertFalse(prefs().contains("share_suctime"));
        }
    }
}
