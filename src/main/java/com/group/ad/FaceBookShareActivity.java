package com.group.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.common.UrlConfig;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.group.gp.lt.ad.channel.adsprinkle.util.AdSprinkleManager;
import com.group.gp.lt.ad.report.ShareLogReporter;
import com.group.gp.lt.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a share button and a close button over a translucent background. Sharing opens the
 * Facebook link dialog for this app's store page. Success, cancel and error all finish the
 * activity.
 */
public class FaceBookShareActivity extends Activity{

	private ShareDialog shareDialog;
	private CallbackManager callbackManager;
	
	private RelativeLayout rootLayout = null;
	private RelativeLayout shareContainer = null;
	private ImageView shareButton;
	private RelativeLayout contentLayout = null;
	private ImageView closeButton;
	private ViewGroup parent;
    private static volatile boolean shareLocked = false;
    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The dialog is registered before the button that uses it exists.
		initShareDialog();
		buildLayout();
		// sharetime is written on every create, whether or not the player shares. A successful
		// share writes share_suctime separately.
		getSharedPreferences("isSharedToday", MODE_PRIVATE)
	      .edit()
	      .putLong("sharetime", System.currentTimeMillis())
	      .commit();
	}
	
	/**
	 * Sizes come from display pixels at call time, and a display wider than tall counts as
	 * landscape. If width plus height is over 2000, the 1.5x assets are used. For example,
	 * 1920x1080 sums to 3000 and gets 1.5x, while 1280x720 sums to exactly 2000 and gets 1.0x.
	 */
	public void buildLayout(){
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		
		getWindow().setBackgroundDrawable(AdSprinkleManager.getInstance(this).getDrawable("assets/sprinkle_translate.png"));
		
		// On a rebuild, the old container is detached first, because addView throws if a view
		// already has a parent. The images are cleared so the old bitmaps are released.
		if (shareContainer != null) {
            parent = (ViewGroup) shareContainer.getParent();
            parent.removeView(shareContainer);
            shareButton.setImageDrawable(null);
            closeButton.setImageDrawable(null);
        }
		
		if (rootLayout == null) {
	            rootLayout = new RelativeLayout(this);
	        }
		
		if (screenWidth > screenHeight) {// 横屏
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            rootLayout.setLayoutParams(p);

            contentLayout = new RelativeLayout(this);
            // Landscape content box is half the screen each way, e.g. 1920x1080 gives 960x540.
            RelativeLayout.LayoutParams CLp = new RelativeLayout.LayoutParams(screenWidth / 2, screenHeight / 2);
            CLp.addRule(RelativeLayout.CENTER_IN_PARENT);
            contentLayout.setLayoutParams(CLp);

            closeButton = new ImageView(this);
            RelativeLayout.LayoutParams closeLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margins scale with width: at 1920 px, top is 27 and right is 24.
            closeLp.setMargins(0, screenWidth / 70, screenWidth / 80, 0);
            closeLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            closeLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            closeButton.setLayoutParams(closeLp);
            Bitmap closeBmp;
            if(screenWidth+screenHeight>2000){
            	closeBmp = ((BitmapDrawable) AdSprinkleManager.getInstance(this).getScaledDrawable("assets/fb_cha.png", 1.5f)).getBitmap();
            }else{
            	closeBmp = ((BitmapDrawable) AdSprinkleManager.getInstance(this).getScaledDrawable("assets/fb_cha.png", 1.0f)).getBitmap();
            }
            closeButton.setImageBitmap(closeBmp);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            if (shareContainer == null) {
            	shareContainer = new RelativeLayout(this);
            }
            RelativeLayout.LayoutParams containerLp = new RelativeLayout.LayoutParams(screenWidth / 2, screenHeight / 2);
            containerLp.addRule(RelativeLayout.CENTER_IN_PARENT);
            shareContainer.setLayoutParams(containerLp);
            if (shareButton == null) {
            	shareButton = new ImageView(this);
            }
            RelativeLayout.LayoutParams BtnLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
                    ViewGroup.LayoutParams.MATCH_PARENT);
            shareButton.setLayoutParams(BtnLp);
            Bitmap shareButtonBmp;
            if(screenWidth+screenHeight>2000){
				shareButtonBmp = ((BitmapDrawable) AdSprinkleManager.getInstance(this).getScaledDrawable("assets/fb_share.png", 1.5f)).getBitmap();
        	}else{
        		shareButtonBmp = ((BitmapDrawable) AdSprinkleManager.getInstance(this).getScaledDrawable("assets/fb_share.png", 1.0f)).getBitmap();
        	}
            shareButton.setImageBitmap(shareButtonBmp);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    share();
                }
            });
            shareContainer.addView(shareButton);

            contentLayout.addView(shareContainer);
            contentLayout.addView(closeButton);
        } else {//竖屏
        	RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            rootLayout.setLayoutParams(p);

            contentLayout = new RelativeLayout(this);
            // Portrait content is half the screen width, and its height wraps the button.
            RelativeLayout.LayoutParams CLp = new RelativeLayout.LayoutParams(screenWidth / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
            CLp.addRule(RelativeLayout.CENTER_IN_PARENT);
            contentLayout.setLayoutParams(CLp);

            closeButton = new ImageView(this);
            // Square close button of width/23. At 1080 px wide it is 46 px, with a top margin of
            // 54 and a right margin of 18.
            RelativeLayout.LayoutParams closeLp = new RelativeLayout.LayoutParams(screenWidth / 23, screenWidth / 23);
            closeLp.setMargins(0, screenWidth / 20, screenWidth / 60, 0);
            closeLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            closeLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            closeButton.setLayoutParams(closeLp);
            Bitmap closeBmp;
            if(screenWidth+screenHeight>2000){
            	closeBmp = ((BitmapDrawable) AdSprinkleManager.getInstance(this).getScaledDrawable("assets/fb_shu_cha.png", 1.5f)).getBitmap();
            }else{
            	closeBmp = ((BitmapDrawable) AdSprinkleManager.getInstance(this).getScaledDrawable("assets/fb_shu_cha.png", 1.0f)).getBitmap();
            }
            closeButton.setImageBitmap(closeBmp);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            if (shareContainer == null) {
            	shareContainer = new RelativeLayout(this);
            }
            RelativeLayout.LayoutParams containerLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            containerLp.addRule(RelativeLayout.CENTER_IN_PARENT);
            shareContainer.setLayoutParams(containerLp);

            if (shareButton == null) {
            	shareButton = new ImageView(this);
            }
            RelativeLayout.LayoutParams BtnLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            shareButton.setLayoutParams(BtnLp);
            Bitmap shareButtonBmp;
            if(screenWidth+screenHeight>2000){
            	shareButtonBmp = ((BitmapDrawable) AdSprinkleManager.getInstance(this).getScaledDrawable("assets/fb_share_shu.png", 1.5f)).getBitmap();
            }else{
            	shareButtonBmp = ((BitmapDrawable) AdSprinkleManager.getInstance(this).getScaledDrawable("assets/fb_share_shu.png", 1.0f)).getBitmap();
            }
            shareButton.setImageBitmap(shareButtonBmp);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	share();
                }
            });
            shareContainer.addView(shareButton);
            contentLayout.addView(shareContainer);
            contentLayout.addView(closeButton);
        }

        rootLayout.addView(contentLayout);
        setContentView(rootLayout);
		
	}
	
	private void initShareDialog(){
		
		// Callbacks fire only if onActivityResult forwards results to this manager.
		callbackManager = CallbackManager.Factory.create();
		shareDialog = new ShareDialog(this);
		shareDialog.registerCallback(callbackManager,new FacebookCallback() {

			public void onSuccess(Object obj) {
				handleSuccess((Sharer.Result) obj);
			}

			// On success, the time is recorded, share_type 1 is posted to the share log URL, and
			// the activity finishes.
			public void handleSuccess(Sharer.Result result) {
				Log.i("Logger","onSuccess" + result.getPostId());
				getSharedPreferences("isSharedToday", MODE_PRIVATE)
			      .edit()
			      .putLong("share_suctime", System.currentTimeMillis())
			      .commit();
				
				DebugLog.log("上传分享信息，分享");
	            JSONObject json = new JSONObject();
	            try {
	                json.put("share_type", 1);
	            } catch (JSONException e) {
	                e.printStackTrace();
	            }
	            ShareLogReporter reporter = ShareLogReporter.getInstance(FaceBookShareActivity.this);
	            reporter.post(UrlConfig.getURL_FB_SHARE_LOG(), json);
				
				FaceBookShareActivity.this.finish();
			}

			public void onCancel() {
				Log.i("Logger", "onCancel");
				FaceBookShareActivity.this.finish();
			}

			public void onError(FacebookException exception) {
				Log.i("Logger", "onError" + exception);
				FaceBookShareActivity.this.finish();
			}
		});

	}
	
	/**
	 * The forwarding is required; without it the share callbacks never run and the activity stays
	 * open.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("Logger", "requestCode" + requestCode + "resultCode" + resultCode);
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
	
	public void share(){
		
		// The lock is static, so it also covers a new instance of this activity. Taps within two
		// seconds are ignored.
		if (!shareLocked) {
            shareLocked = true;
            // ignore repeated taps for two seconds
            new Thread() {
                public void run() {
                    try {
                        sleep(2000);
                        shareLocked = false;
                    } catch (Exception e) {
                        DebugLog.logException(e);
                        return;
                    }
                }
            }.start();
				// If the dialog cannot show link content, the tap does nothing and the activity
				// stays open.
				if (ShareDialog.canShow(ShareLinkContent.class)) {
					// The shared link is the store page for this app's own package name.
					ShareLinkContent linkContent = new ShareLinkContent.Builder()
							.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()))
							.build();
					shareDialog.show(linkContent);
				}
		}        
	}

}
