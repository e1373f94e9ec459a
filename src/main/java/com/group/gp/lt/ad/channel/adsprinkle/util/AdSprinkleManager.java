/*
 * Decodes images bundled as class-loader resources into drawables for the house-ad channel,
 * optionally scaled. One shared instance keeps the application context of its latest caller and
 * uses it for the drawables' resources.
 */
package com.group.gp.lt.ad.channel.adsprinkle.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.group.gp.lt.DebugLog;

import java.io.InputStream;

public class AdSprinkleManager {
    private static AdSprinkleManager instance;
    private Context context;

    public static AdSprinkleManager getInstance(final Context context) {
        if (instance == null) {
            instance = new AdSprinkleManager();
        }
        // Replaced on every call, so the most recent caller's application context is the one used.
        instance.context = context.getApplicationContext();
        return instance;
    }

    // path: a class-loader resource such as "assets/fb_cha.png"; null when it is missing
    public Drawable getDrawable(final String path) {
        return getScaledDrawable(path, 1.0f);
    }

    public Drawable getScaledDrawable(final String path, final float scale) {
        try (InputStream in = AdSprinkleManager.class.getClassLoader().getResourceAsStream(path)) {
            // A missing resource gives a null stream and an unreadable one a null bitmap; both end
            // in the warning and a null result.
            Bitmap bitmap = in == null ? null : BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                DebugLog.warn("图片不存在: " + path);
                return null;
            }
            if (scale != 1.0f) {
                // Example: a 200×100 image at scale 1.5 becomes 300×150. Math.round settles
                // fractional sizes, and filtering is on.
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
            }
            // Passing the context's resources lets the drawable take the screen's density.
            return new BitmapDrawable(context.getResources(), bitmap);
        } catch (Exception e) {
            DebugLog.logException(e);
            return null;
        }
    }
}
