/*
 * Builds Alipay share requests from a title, description, target URL and optional thumbnail, and
 * sends them through an IAPApi made by createApi. Each share method normalizes its text, wraps the
 * payload in an APMediaMessage and returns the transaction string it stamped on the request. That
 * string comes back in ShareEntryActivity.onResp, so callers can match results to shares.
 * compressThumbnail is the shared step that shrinks a bitmap to at most 160 pixels per side and
 * encodes it to bytes.
 */
package com.netease.pris.apshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;

import com.alipay.share.sdk.openapi.APAPIFactory;
import com.alipay.share.sdk.openapi.APImageObject;
import com.alipay.share.sdk.openapi.APMediaMessage;
import com.alipay.share.sdk.openapi.APWebPageObject;
import com.alipay.share.sdk.openapi.IAPApi;
import com.alipay.share.sdk.openapi.SendMessageToZFB;
import com.netease.activity.util.ContextUtil;
import com.netease.library.net.model.AudioSource;
import com.netease.pris.R;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.protocol.ProtocolUtil;
import com.netease.pris.util.ImageUtil;

import java.io.ByteArrayOutputStream;

public class APShareUtil {
	/**
	 * Exceptions from registerApp are swallowed, so the API object is returned whether or not
	 * registration succeeded.
	 */
	public static IAPApi createApi(Context context){
    	IAPApi api = APAPIFactory.createZFBApi(context, "YOUR_ALIPAY_APP_ID", true);
    	try{
    	api.registerApp("YOUR_ALIPAY_APP_ID");
    	}catch(Exception e){
    		
    	}
    	return api;
    }

	public static String shareImage(IAPApi api, String title, String imagePath, String imageUrl,
			Bitmap bitmap, boolean isRecyle) {
		if (title == null) {
			title = "";
		}

		APImageObject imgObj = new APImageObject();
		imgObj.imagePath = imagePath;
		imgObj.imageUrl = imageUrl;

		APWebPageObject requestObj = new APWebPageObject();
		// The message is built around a web page object, but its mediaObject is then replaced, so
		// the request carries the image object.
		APMediaMessage msg = new APMediaMessage(requestObj);
		msg.title = title;
		msg.mediaObject = imgObj;
		// The thumbnail is optional here; without a bitmap, thumbData stays unset. Passing false
		// means the caller's bitmap is never recycled by this call.
		if (bitmap != null) {
			msg.thumbData = compressThumbnail(bitmap, false, true);
		}

      
		SendMessageToZFB.Req req = new SendMessageToZFB.Req();
		req.transaction = buildTransaction("image");
		req.message = msg;
		api.sendReq(req);
		
		return req.transaction;
	}

	public static String shareSubscribe(IAPApi api, Subscribe source, String comment,
			Bitmap bitmap, boolean isRecyle,boolean updateTime) {
	  return  shareSubscribeFull(api, source, comment, bitmap, isRecyle, updateTime,false);
	    
	}
	
	public static String shareAudio(IAPApi api, AudioSource source, String comment,
			Bitmap bitmap, boolean isRecyle,boolean updateTime) {
      // The AudioSource is wrapped in a Subscribe so audio shares reuse the same title, URL and
      // thumbnail handling, with the free-read flag off.
      return  shareSubscribeFull(api, new Subscribe(source), comment, bitmap, isRecyle, updateTime,false);
	    
	}

	public static String shareSubscribeFull(IAPApi api, Subscribe subscribe, String comment,
			Bitmap bitmap, boolean isRecyle,boolean updateTime,boolean showVipFreeFlag) {
		String title;
		// With the free-read flag, the title is a localized string resource, falling back to the
		// item's title when no context exists. Otherwise a null title becomes empty and a book
		// title is wrapped in 《 》, e.g. Foo becomes 《Foo》.
		if(showVipFreeFlag){
			Context context = ContextUtil.getContext();
			if(context != null)
			    title = context.getString(R.string.str_share_book_free_read_title);
			else
				title = subscribe.getTitle();
		}else{
			title = subscribe.getTitle();
			if (title == null) {
				title = "";
			} else if (subscribe.isBookStatus()) {
				title = "《" + title + "》";
			}
		}
		if (comment == null) {
			comment = "";
		} else if (comment.length() > 512){
			comment = comment.substring(0, 512);
		}
        // Free-read shares point to the share URL and other shares to the book URL, both built
        // from the same subscription.
        String url = showVipFreeFlag?ProtocolUtil.buildShareUrl(subscribe):ProtocolUtil.buildBookUrl(subscribe);
		APWebPageObject webpage = new APWebPageObject();
		webpage.webpageUrl = url;
		APMediaMessage msg = new APMediaMessage(webpage);
		msg.title = title;
		msg.description = comment;
		// A null bitmap gives null thumbData; otherwise the aspect ratio is kept and the bitmap is
		// recycled only if isRecyle is set.
		msg.thumbData = compressThumbnail(bitmap, isRecyle, true);

		SendMessageToZFB.Req req = new SendMessageToZFB.Req();
		req.transaction = buildTransaction("source");
		req.message = msg;
		api.sendReq(req);
		return req.transaction;
	}

	public static String shareWebPage(IAPApi api, String webpageUrl, String title,
			String comment, Bitmap bitmap, boolean isRecyle, boolean isLecture) {
		// For lectures the comment is sent as the title, the description is empty and the title
		// argument is dropped.
		if(isLecture){
			return shareArticle(api, webpageUrl, comment,"",bitmap,isRecyle,isLecture);
		}else{
			return shareArticle(api, webpageUrl, title,comment,bitmap,isRecyle,isLecture);
		}
	}

	public static String shareArticle(IAPApi api, String webpageUrl, String title,
			String comment, Bitmap bitmap, boolean isRecyle, boolean isLecture) {
		if (title == null) {
			title = "";
		}
		if (comment == null) {
			comment = "";
		} else if (comment.length() > 512){
			comment = comment.substring(0, 512);
		}
		// Without a bitmap, the app's default share icon is used, and isRecyle is forced off so
		// the resource-backed bitmap is not recycled.
		if (bitmap == null) {
			bitmap = ((BitmapDrawable) ContextUtil.getContext().getResources()
					.getDrawable(R.drawable.ic_share_yuedu)).getBitmap();
			isRecyle = false;
		}
		APWebPageObject webpage = new APWebPageObject();
		webpage.webpageUrl = webpageUrl;
		APMediaMessage msg = new APMediaMessage(webpage);
		msg.title = title;
		// Truncation runs before HTML is stripped, so the 512 limit counts markup and the plain
		// description can end up shorter.
		msg.description   = Html.fromHtml(comment).toString();
		msg.thumbData = compressThumbnail(bitmap, isRecyle, false);

		SendMessageToZFB.Req req = new SendMessageToZFB.Req();
		req.transaction = buildTransaction("article");
		req.message = msg;
		api.sendReq(req);
		
		return req.transaction;
	}

	/**
	 * Gives the type followed by the current time in milliseconds, e.g. article plus the
	 * millisecond digits; a null type gives only the digits.
	 */
	private static String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	private static byte[] compressThumbnail(Bitmap bitmap, boolean isRecycle,
			boolean isSquare) {
		if (bitmap == null) {
			return null;
		}
		// Only bitmaps wider or taller than 160 are resized. With isSquare true, the longer side
		// becomes 160 and the other keeps the ratio, e.g. 320x240 becomes 160x120 and 100x400
		// becomes 40x160. Otherwise the target is exactly 160x160.
		if (bitmap.getWidth() > 160 || bitmap.getHeight() > 160) {
			if (isSquare) {
				if (bitmap.getWidth() > bitmap.getHeight()) {
					bitmap = ImageUtil.scaleAndCropBitmap(bitmap, 160, bitmap.getHeight()*160/bitmap.getWidth());
				} else {
					bitmap = ImageUtil.scaleAndCropBitmap(bitmap, bitmap.getWidth()*160/bitmap.getHeight(), 160);
				}
			} else {
				bitmap = ImageUtil.scaleAndCropBitmap(bitmap, 160, 160);
			}
		}
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Bitmaps with alpha are encoded as PNG to keep transparency, and Android ignores the
        // quality value there; the rest become JPEG at quality 75.
        if (bitmap.hasAlpha()) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 75, outputStream);
        } else {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, outputStream);
        }
		// Recycling waits until after compress, which still needs the pixels; bitmap now refers to
		// whatever scaleAndCropBitmap returned when a resize happened.
		if (isRecycle) {
			bitmap.recycle();
		}
		byte[] bytes = outputStream.toByteArray();
		try {
			outputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bytes;
	}
}
