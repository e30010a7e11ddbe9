/*
 * Builds Yixin share requests and returns the transaction string each carries, which callers can
 * compare with those YXEntryActivity passes to its listeners. Every share method fills a
 * YXMessage, stores the transaction in req.a and the message in req.b, copies a direction of 0, 1
 * or 2 into req.c, and hands the request to api.a. The subscribe entry points all funnel into
 * shareSubscribe, and thumbnails pass through compressThumb, which resizes every bitmap it gets
 * and may recycle it.
 */
package com.netease.pris.yxapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;

import com.netease.activity.util.ContextUtil;
import com.netease.library.net.model.AudioSource;
import com.netease.pris.R;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.protocol.ProtocolUtil;
import com.netease.pris.util.ImageUtil;

import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.SendMessageToYX;
import im.yixin.sdk.api.YXAPIFactory;
import im.yixin.sdk.api.YXImageMessageData;
import im.yixin.sdk.api.YXMessage;
import im.yixin.sdk.api.YXTextMessageData;
import im.yixin.sdk.api.YXWebPageMessageData;

import java.io.ByteArrayOutputStream;

public class YXShareUtil {

    public static IYXAPI createApi(Context context) {
        // Builds the handle for the fixed app key and calls a() on it before returning; unlike
        // WXShareUtil.createApi, no exception is caught here.
        IYXAPI iyxapi = YXAPIFactory.a(context, "YOUR_YIXIN_APP_ID");
        iyxapi.a();

        return iyxapi;
    }

    public static String shareText(IYXAPI api, String title, String text, int direction) {
        // text is sent both as the message data and as the description, after null becomes empty
        // and anything beyond 512 chars is cut.
        title = (title == null ? "" : title);

        if (text == null) {
            text = "";
        } else if (text.length() > 512) {
            text = text.substring(0, 512);
        }

        YXTextMessageData textObj = new YXTextMessageData();
        textObj.text = text;

        YXMessage msg = new YXMessage();
        msg.title = title;
        msg.messageData = textObj;
        msg.description = text;

        final SendMessageToYX.Req req = new SendMessageToYX.Req();
        req.a = createTransaction("text");
        req.b = msg;

        // Only 0, 1 and 2 are copied; any other direction leaves req.c at whatever the Req
        // constructor set.
        switch (direction) {
        case 0:
            req.c = 0;
            break;
        case 1:
            req.c = 1;
            break;
        case 2:
            req.c = 2;
            break;
        }
        api.a(req);

        return req.a;
    }

    public static String shareImage(IYXAPI api, String title, String fileName, String fileUrl, Bitmap thumb,
            int direction) {
        title = (title == null ? "" : title);
        YXImageMessageData imageObj = new YXImageMessageData();
        // Both a local path and a URL go into the image data; the web-page object only seeds the
        // constructor before messageData is replaced by the image.
        imageObj.imagePath = fileName;
        imageObj.imageUrl = fileUrl;

        YXWebPageMessageData webObj = new YXWebPageMessageData();
        YXMessage msg = new YXMessage(webObj);
        msg.title = title;
        msg.messageData = imageObj;
        if (thumb != null) {
            // Never recycles the caller's bitmap; with sharesource true the thumbnail keeps its
            // aspect ratio.
            msg.thumbData = compressThumb(thumb, false, true);
        }

        String transaction;
        final SendMessageToYX.Req req = new SendMessageToYX.Req();
        req.a = transaction = createTransaction("image");
        req.b = msg;
        switch (direction) {
        case 0:
            req.c = 0;
            break;
        case 1:
            req.c = 1;
            break;
        case 2:
            req.c = 2;
            break;
        }
        api.a(req);

        return transaction;
    }

    /**
     * Wraps the AudioSource in a Subscribe and takes the same non-free-book path as
     * shareSubscribeWithUrl.
     */
    public static String shareAudioSource(IYXAPI api, AudioSource source, String text, Bitmap thumb,
            boolean shallRecycle, int direction, boolean buy, String buyUrl) {
        Subscribe subscribe = new Subscribe(source);
        return shareSubscribe(api, subscribe, text, thumb, shallRecycle, direction, false, buy, buyUrl);
    }

    public static String shareSubscribeWithUrl(IYXAPI api, Subscribe subscribe, String text, Bitmap thumb, boolean shallRecycle, int direction, boolean buy, String buyUrl) {
        return shareSubscribe(api, subscribe, text, thumb, shallRecycle, direction, false, buy, buyUrl);
    }

    /**
     * Goes through shareSubscribeDefault with fromfreeBook false, which always passes buy false
     * and no buy URL.
     */
    public static String shareSubscribeBasic(IYXAPI api, Subscribe subscribe, String text, Bitmap thumb,
            boolean shallRecycle, int direction) {
        return shareSubscribeDefault(api, subscribe, text, thumb, shallRecycle, direction, false);
    }

    public static String shareSubscribeDefault(IYXAPI api, Subscribe subscribe, String text, Bitmap thumb,
            boolean shallRecycle, int direction, boolean fromfreeBook) {
        return shareSubscribe(api, subscribe, text, thumb, shallRecycle, direction, fromfreeBook, false,null);
    }

    /**
     * Unlike WXShareUtil.shareSubscribe, the title comes from the subscription itself and a buy
     * share changes only the link. Example: a book titled X with fromfreeBook false gets the title
     * 《X》 and the buildBookUrl link.
     */
    public static String shareSubscribe(IYXAPI api, Subscribe subscribe, String text, Bitmap thumb,
            boolean shallRecycle, int direction, boolean fromfreeBook, boolean buy, String buyUrl) {
        String title = "";
        if (!fromfreeBook) {
            title = subscribe.getTitle();
            if (title == null) {
                title = "";
            } else if (subscribe.isBookStatus()) {
                title = "《" + title + "》";
            }
        } else {
            Context context = ContextUtil.getContext();
            // Without a context the free-book title falls back to the subscription's own title,
            // which on this branch is not null-checked.
            if (context != null) {
                title = context.getString(R.string.str_share_book_free_read_title);
            } else {
                title = subscribe.getTitle();
            }
        }

        if (text == null) {
            text = "";
        } else if (text.length() > 512) {
            text = text.substring(0, 512);
        }

        String url = fromfreeBook ? ProtocolUtil.buildShareUrl(subscribe) : ProtocolUtil.buildBookUrl(subscribe);
        // Audio books always link to their source URL; a buy share with a non-null buyUrl then
        // overrides that too.
        if (subscribe.isAudioBook()) {
            url = ProtocolUtil.buildSourceUrl(subscribe.getId());
        }
        if(buy && buyUrl != null) {
            url = buyUrl;
        }
        
        YXWebPageMessageData webObj = new YXWebPageMessageData();
        webObj.webPageUrl = url;

        YXMessage msg = new YXMessage(webObj);
        msg.title = title;
        msg.description = text;
        // A null thumb yields null thumbData; no default icon is used on this path.
        msg.thumbData = compressThumb(thumb, shallRecycle, true);

        String transaction;
        final SendMessageToYX.Req req = new SendMessageToYX.Req();
        req.a = transaction = createTransaction("source");
        req.b = msg;
        switch (direction) {
        case 0:
            req.c = 0;
            break;
        case 1:
            req.c = 1;
            break;
        case 2:
            req.c = 2;
            break;
        }
        api.a(req);

        return transaction;
    }

    public static String shareWebpage(IYXAPI api, String url, String title, String htmlText, Bitmap thumb,
            boolean shallRecycle, int direction) {
        title = (title == null ? "" : title);
        htmlText = (htmlText == null ? "" : htmlText);

        if (htmlText.length() > 512) {
            htmlText = htmlText.substring(0, 512);
        }

        // A missing thumbnail falls back to the app's share icon, and recycling is turned off so
        // that resource bitmap survives.
        if (thumb == null) {
            thumb = ((BitmapDrawable) ContextUtil.getContext().getResources().getDrawable(R.drawable.ic_share_yuedu))
                    .getBitmap();
            shallRecycle = false;
        }

        YXWebPageMessageData webObj = new YXWebPageMessageData();
        webObj.webPageUrl = url;

        YXMessage msg = new YXMessage(webObj);
        msg.title = title;
        // The 512-char cap is applied before HTML parsing, so markup counts toward it; the
        // description is the text with tags stripped.
        msg.description = Html.fromHtml(htmlText).toString();
        msg.thumbData = compressThumb(thumb, shallRecycle, false);

        String transaction;
        final SendMessageToYX.Req req = new SendMessageToYX.Req();
        req.a = transaction = createTransaction("article");
        req.b = msg;
        switch (direction) {
        case 0:
            req.c = 0;
            break;
        case 1:
            req.c = 1;
            break;
        case 2:
            req.c = 2;
            break;
        }
        api.a(req);

        return transaction;
    }

    private static String createTransaction(String type) {
        // Type prefix plus the current millisecond; same-type requests in one millisecond get
        // equal strings.
        return (type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis());
    }

    /**
     * Unlike WXShareUtil.compressThumb, every bitmap is resized, not only oversized ones, using a
     * 200 base and a 320 cap.
     */
    private static byte[] compressThumb(Bitmap thumb, boolean shallRecycle, boolean sharesource) {
        if (thumb == null) {
            return null;
        }
        int thumb_size = 200;
        if (sharesource) {
            // The shorter side becomes 200 and the longer side scales with integer division,
            // capped at 320: 300x200 stays 300x200, while 800x400 gives 400, capped to 320x200.
            if (thumb.getWidth() > thumb.getHeight()) {
                thumb = ImageUtil.scaleAndCropBitmap(thumb, Math.min(thumb_size * thumb.getWidth() / thumb.getHeight(), 320), thumb_size);
            } else {
                thumb = ImageUtil.scaleAndCropBitmap(thumb, thumb_size, Math.min(thumb_size * thumb.getHeight() / thumb.getWidth(), 320));
            }
        } else {
            // Non-source thumbnails are scaled and cropped to a 200 by 200 square.
            thumb = ImageUtil.scaleAndCropBitmap(thumb, 200, 200);
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // PNG for bitmaps with alpha, where the quality value is ignored, and JPEG at 75
        // otherwise.
        if (thumb.hasAlpha()) {
            thumb.compress(Bitmap.CompressFormat.PNG, 75, os);
        } else {
            thumb.compress(Bitmap.CompressFormat.JPEG, 75, os);
        }

        // thumb now refers to the resized bitmap, so that is what gets recycled.
        if (shallRecycle)
            thumb.recycle();
        byte[] bytes = os.toByteArray();
        try {
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }
}
