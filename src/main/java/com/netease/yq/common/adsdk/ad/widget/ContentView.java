/*
 * Frame that holds an ad's content and, when shadow mode is on, a ShadowView child tagged
 * "shadow". A touch released inside that shadow's download button rectangle reads the source_url
 * action parameter of the AdItem stored as this view's tag. If the parameter is present, the frame
 * starts a package download and, on success, opens the installer. setShadow switches shadow mode
 * and shows or hides the shadow child.
 */
package com.netease.yq.common.adsdk.ad.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.netease.yq.common.adsdk.ad.AdManager;
import com.netease.yq.common.adsdk.ad.document.AdItem;
import com.netease.yq.common.adsdk.ad.net.AdDownLoadRequester;
import com.netease.yq.common.adsdk.ad.net.IAdResponseListener;
import com.netease.yq.common.adsdk.ad.reponse.AdResponse;
import com.netease.yq.common.adsdk.ad.reponse.DownLoadResponse;

/**
 * Advertisement page content
 *
 */
public class ContentView extends FrameLayout {

	/**
	 * Gate for the download hit test in dispatchTouchEvent; it is set through setShadow.
	 */
	public boolean shadowEnabled = false;
	
	public ContentView(Context context) {
		super(context); 
	    setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	}
 
    private void startDownload(String url){
		Toast.makeText(getContext(), "\u5f00\u59cb\u4e0b\u8f7d", 600).show();
		// Results are shown, and the installer started, with AdManager's context rather than this
		// view's context.
		AdDownLoadRequester request = new AdDownLoadRequester(url);
		request.execute(new IAdResponseListener() {

			@Override
			public void onResponse(AdResponse response) {
				// Code 0 with a null file ends silently; any other code shows a failure toast.
				if(response.code == 0){
					DownLoadResponse dResponse = (DownLoadResponse)response;
					if(dResponse.file != null){
						Toast.makeText(AdManager.getInstance().getContext(), "\u4e0b\u8f7d\u5b8c\u6210", 600).show();
						Intent intent = new Intent();
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setAction(android.content.Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(dResponse.file),"application/vnd.android.package-archive");
						AdManager.getInstance().getContext().startActivity(intent);
					}
					
				}else{
					Toast.makeText(AdManager.getInstance().getContext(), "\u4e0b\u8f7d\u5b89\u88c5\u5305\u5931\u8d25", 600).show();
				}

			}
			
		});
 	}
    
 	private Rect getShadowDownloadBtRect() {
 		// Finds a descendant tagged "shadow", which must be a ShadowView or the cast throws
 		// ClassCastException; the result is null when there is none.
 		View adView = findViewWithTag("shadow");  

 		if (adView != null)
 			return ((ShadowView) adView).getDownloadBtRect();
 		else
 			return null;
 	} 	

	 @Override
	 public boolean dispatchTouchEvent(MotionEvent ev) {
 		// Only ACTION_UP is checked, and every other action passes straight through. The hit test
 		// needs shadow mode on, a tag that is an AdItem and a shadow child. The event coordinates
 		// are relative to this view, so the button rectangle must use the same coordinates.
 		if (ev.getAction() ==  MotionEvent.ACTION_UP) {
  			if (shadowEnabled && getTag() != null &&  getShadowDownloadBtRect() != null) { 
	 			if (getShadowDownloadBtRect().contains((int) ev.getX(), (int) ev.getY())  
						   		) {
	 		      String sourceUrl = (String) ((AdItem)getTag()).getActionParams().get("source_url");
                 // Returning true consumes the release so children never get it; a missing or
                 // empty source_url lets the event go on as normal.
                 if(sourceUrl != null && sourceUrl.length() > 0){ 
                	 Toast.makeText(getContext(), "\u5373\u5c06\u4e0b\u8f7d\u8be5\u5e94\u7528", 800).show(); 
                     startDownload(sourceUrl);                    
                     return true;
                 } 
  			    return super.dispatchTouchEvent(ev);
				}
			}
 		    return super.dispatchTouchEvent(ev);
 		}
		return super.dispatchTouchEvent(ev);
 	 }

	public void setShadow(final boolean isEnabled) {
 	    shadowEnabled = isEnabled;
 		View viewCurrent = findViewWithTag("shadow");
 		// Without a shadow child only the flag changes, and nothing is redrawn.
 		if (viewCurrent == null) return;
 		final ShadowView adView = (ShadowView) viewCurrent;
 		if (isEnabled)
 		{
 			// bringToFront draws the shadow above the other children so it shows over the ad.
 			adView.bringToFront();
 			adView.setVisibility(View.VISIBLE);
 		}else{
 		 	adView.setVisibility(View.GONE);
 		}
 		invalidate();
 	} 

	@Override
	protected void onDetachedFromWindow() {
 		super.onDetachedFromWindow();
 	}
 
}
