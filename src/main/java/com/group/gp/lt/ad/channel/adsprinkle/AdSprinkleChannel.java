/*
 * Shows the house ad. Every type loads the same bundled image: banners as a view pinned to the
 * bottom of the activity's content, other types as a full-screen translucent dialog with a close
 * icon. Any dismissal of that dialog reports the close and reloads through BaseChannel.closed.
 * Only one banner view exists, and later banner shows swap its image.
 */
package com.group.gp.lt.ad.channel.adsprinkle;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.group.ad.AdManager;
import com.group.gp.lt.ad.channel.AdChannel;
import com.group.gp.lt.ad.channel.BaseChannel;
import com.group.gp.lt.ad.channel.adsprinkle.util.AdSprinkleManager;
import com.group.gp.lt.ad.model.AdConstants.AdType;
import com.group.gp.lt.ad.model.AdRequest;

// the house-ad channel: its ad is an image shipped with the SDK
public class AdSprinkleChannel extends BaseChannel {
    private static final String AD_IMAGE = "assets/sprinkle_ad.png";
    private static final int WRAP = ViewGroup.LayoutParams.WRAP_CONTENT;

    private Dialog dialog;
    private ImageView banner;

    public AdSprinkleChannel() {
        super(AdChannel.AdSprinkle);
    }

    private static AdSprinkleManager manager() {
        return AdSprinkleManager.getInstance(AdManager.getActivity());
    }

    /**
     * type is ignored. A missing or undecodable image returns null, which BaseChannel counts as a
     * failed load.
     */
    protected Object loadAd(final AdType type) {
        return manager().getDrawable(AD_IMAGE);
    }

    protected void display(final AdRequest request, final Object ad) {
        final Activity activity = AdManager.getActivity();
        if (request.type == AdType.Banner) {
            // The banner view is created and attached once; later banner requests only replace its
            // drawable.
            if (banner == null) {
                banner = new ImageView(activity);
                final FrameLayout content = activity.findViewById(android.R.id.content);
                content.addView(banner, new FrameLayout.LayoutParams(WRAP, WRAP, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
            }
            banner.setImageDrawable((Drawable) ad);
            listener.onShown(request);
            // a banner stays until destroy(): the next one loads at once
            load(AdType.Banner);
            return;
        }
        // Built anew for each show: a dialog with a background image, the ad image centred as root
        // child 0 and the close icon top-right as child 1.
        final Dialog adDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        final FrameLayout root = new FrameLayout(activity);
        root.setBackground(manager().getDrawable("assets/sprinkle_translate.png"));
        final ImageView image = new ImageView(activity);
        image.setImageDrawable((Drawable) ad);
        root.addView(image, new FrameLayout.LayoutParams(WRAP, WRAP, Gravity.CENTER));
        final ImageView close = new ImageView(activity);
        close.setImageDrawable(manager().getDrawable("assets/fb_cha.png"));
        root.addView(close, new FrameLayout.LayoutParams(WRAP, WRAP, Gravity.TOP | Gravity.RIGHT));
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                adDialog.dismiss();
            }
        });
        // Any dismissal, whether by the close icon, the back key or destroy, clears dialog and
        // goes through closed. The game therefore hears result 0 and the next ad of this type
        // starts loading.
        adDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(final DialogInterface dialogInterface) {
                dialog = null;
                closed(request);
            }
        });
        adDialog.setContentView(root);
        adDialog.show();
        // Kept after show so destroy can dismiss the ad that is on screen.
        dialog = adDialog;
        // Called after show, so the show count and start time are stamped only once the dialog is
        // up.
        listener.onShown(request);
    }

    public void destroy() {
        if (dialog != null) {
            // Dismissing runs the dismiss listener above, so the close is still reported and a
            // reload is queued.
            dialog.dismiss();
        }
        if (banner != null) {
            ((ViewGroup) banner.getParent()).removeView(banner);
            banner = null;
        }
    }
}
