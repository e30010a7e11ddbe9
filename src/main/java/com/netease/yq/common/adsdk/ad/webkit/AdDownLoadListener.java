/*
 * Handles downloads that a WebView starts. It shows a toast, then hands the URL and request
 * headers to AdDownLoadRequester. When the response has code 0 and a file, it opens that file with
 * an ACTION_VIEW intent typed as an Android package. Any nonzero code shows a failure toast
 * instead.
 */
package com.netease.yq.common.adsdk.ad.webkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;
import android.widget.Toast;

import com.netease.yq.common.adsdk.ad.AdManager;
import com.netease.yq.common.adsdk.ad.net.AdDownLoadRequester;
import com.netease.yq.common.adsdk.ad.net.IAdResponseListener;
import com.netease.yq.common.adsdk.ad.reponse.AdResponse;
import com.netease.yq.common.adsdk.ad.reponse.DownLoadResponse;

/**
 * Ad click download listener
 *
 */
public class AdDownLoadListener implements DownloadListener {
	private Context context;
	
    public AdDownLoadListener( ){
    	// The context comes from the AdManager singleton, not from a caller, so AdManager must
    	// already hold a context before this listener is built; both the toasts and startActivity
    	// use it.
    	this.context = AdManager.getInstance().getContext();
    }
    
	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {

		Toast.makeText(context, "\u5f00\u59cb\u4e0b\u8f7d", 600).show();
		AdDownLoadRequester request = new AdDownLoadRequester(url, userAgent, contentDisposition, mimetype, contentLength);
		request.execute(new IAdResponseListener() {

			@Override
			public void onResponse(AdResponse response) {
				// Code 0 counts as success here; a success whose file is null ends silently, with
				// no toast and no install.
				if(response.code == 0){
					DownLoadResponse dResponse = (DownLoadResponse)response;
					if(dResponse.file != null){
						Toast.makeText(context, "\u4e0b\u8f7d\u5b8c\u6210", 600).show();
						Intent intent = new Intent();
						// NEW_TASK lets startActivity work even when this context is not an
						// Activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setAction(android.content.Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(dResponse.file),"application/vnd.android.package-archive");
						context.startActivity(intent);
					}
					
				}else{
					Toast.makeText(context, "\u4e0b\u8f7d\u5931\u8d25", 600).show();
				}

			}
			
		});
 	}

}
