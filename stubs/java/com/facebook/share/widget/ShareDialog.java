// Stand-in for the Facebook SDK's share dialog: instead of
// Facebook's share screen it starts an ACTION_SEND intent with the link, for a result.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    public static final int REQUEST_CODE = 0xFB5;

    private final Activity activity;

    public ShareDialog(final Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(final CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.register(REQUEST_CODE, callback);
    }

    /**
     * Decided by type alone here; the SDK also checks that a native or web dialog is available.
     */
    public static boolean canShow(final Class<?> contentType) {
        return ShareLinkContent.class.equals(contentType);
    }

    public void show(final ShareLinkContent content) {
        final Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, String.valueOf(content.getContentUrl()));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
