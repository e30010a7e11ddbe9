/*
 * Builds WeChat share and login requests with the Tencent open SDK and returns the transaction
 * string each share carries, so a caller can match it with what WXEntryActivity later passes to
 * its listeners. createApi makes and registers the IWXAPI handle the other methods take. Every
 * share wraps its content in a WXMediaMessage, picks the timeline or a one-to-one chat from the
 * timeline flag, and sends it with sendReq. The subscribe entry points all funnel into
 * shareSubscribe, and every thumbnail goes through compressThumb, which may resize and may recycle
 * the bitmap.
 */
package com.netease.pris.wxapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.text.TextUtils;

import com.netease.activity.util.ContextUtil;
import com.netease.library.net.model.AudioSource;
import com.netease.pris.R;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.config.PRISConfig;
import com.netease.pris.protocol.ProtocolUtil;
import com.netease.pris.util.FwdShareStringUtil;
import com.netease.pris.util.ImageUtil;
import com.netease.service.pris.PRISService;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class WXShareUtil {

    /**
     * The third argument turns on the SDK's signature check; registration errors are swallowed, so
     * the handle is returned even when registerApp threw.
     */
    public static IWXAPI createApi(Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        try {
            api.registerApp("YOUR_WECHAT_APP_ID");
        } catch (Exception e) {
            // do nothing
        }
        return api;
    }

    public static boolean isTimelineSupported(IWXAPI api) {
        // True only when the installed WeChat reports a supported API level at or above this fixed
        // threshold.
        return api.getWXAppSupportAPI() >= 0x21020001;
    }

    /**
     * Returns whether the request was handed to WeChat; the login result arrives later as a
     * SendAuth.Resp in WXEntryActivity.onResp.
     */
    public static boolean sendAuthRequest(IWXAPI api) {
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The state string travels with the request and comes back in the response.
        req.state = "yuedulogin";
        return api.sendReq(req);
    }

    public static String shareImage(IWXAPI api, String title, String filePath, String message, Bitmap thumb,
            boolean timeline) {
        title = (title == null ? "" : title);
        WXImageObject imageObj = new WXImageObject();
        imageObj.imagePath = filePath;

        WXWebpageObject webObj = new WXWebpageObject();
        // The web-page object only seeds the constructor; mediaObject is then replaced with the
        // image object, so the message carries the file at filePath.
        WXMediaMessage msg = new WXMediaMessage(webObj);
        msg.title = title;
        msg.mediaObject = imageObj;
        if (thumb != null) {
            // The caller's bitmap is never recycled here, and with sharesource true an oversized
            // thumbnail keeps its aspect ratio.
            msg.thumbData = compressThumb(thumb, false, true);
        }
        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = createTransaction("image");
        req.message = msg;
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // The boolean from sendReq is dropped; the transaction is returned even if sending failed.
        api.sendReq(req);
        return req.transaction;
    }

    /**
     * Same path as shareAudioSource, which only differs by first wrapping an AudioSource in a
     * Subscribe; both send as a non-article share.
     */
    public static String shareSubscribeWithUrl(IWXAPI api, Subscribe subscribe, String title, String text,
            Bitmap thumb, boolean shallRecycle, boolean timeline, boolean buy, String buyUrl) {
        return shareSubscribe(api, subscribe, title, text, thumb, shallRecycle, timeline, false, buy, buyUrl);
    }

    public static String shareAudioSource(IWXAPI api, AudioSource source, String title, String text, Bitmap thumb,
            boolean shallRecycle, boolean timeline, boolean buy, String buyUrl) {
        Subscribe subscribe = new Subscribe(source);
        return shareSubscribe(api, subscribe, title, text, thumb, shallRecycle, timeline, false, buy, buyUrl);
    }

    /**
     * Chains through shareSubscribeDefault with sharedarticle false, which always passes buy false
     * and no buy URL.
     */
    public static String shareSubscribeBasic(IWXAPI api, Subscribe subscribe, String title, String text,
            Bitmap thumb, boolean shallRecycle, boolean timeline) {
        return shareSubscribeDefault(api, subscribe, title, text, thumb, shallRecycle, timeline, false);
    }

    public static String shareSubscribeDefault(IWXAPI api, Subscribe subscribe, String title, String text,
            Bitmap thumb, boolean shallRecycle, boolean timeline, boolean sharedarticle) {
        return shareSubscribe(api, subscribe, title, text, thumb, shallRecycle, timeline, sharedarticle, false, null);
    }

    /**
     * Picks title, description and link, then sends one web-page message. Example: sharedarticle
     * true, timeline false, not an audio book, buy false gives the fixed free-read title, the
     * buildShareUrl link and the caller's text capped at 512 chars.
     */
    public static String shareSubscribe(IWXAPI api, Subscribe subscribe, String title, String text, Bitmap thumb,
            boolean shallRecycle, boolean timeline, boolean sharedarticle, boolean buy, String buyUrl) {
        String htmlTitle = "";
        // Book shares, and any timeline share, start from the generated share text (15 is passed
        // to getBookShareText) and let a non-empty caller title override it; article shares to a
        // chat use the fixed resource title.
        if (!sharedarticle || timeline) {
            htmlTitle = FwdShareStringUtil.getBookShareText(subscribe, 15);
            if (!TextUtils.isEmpty(title)) {
                htmlTitle = title;
            }
        } else {
            htmlTitle = ContextUtil.getContext().getString(R.string.str_share_book_free_read_title);
        }
        String htmlText = (text == null ? "" : text); // 分享内容
        // Keeps only the first 512 chars, e.g. a 600-char text loses its last 88.
        if (htmlText.length() > 512) {
            htmlText = htmlText.substring(0, 512);
        }
        String htmlUrl = sharedarticle ? ProtocolUtil.buildShareUrl(subscribe) : ProtocolUtil.buildBookUrl(subscribe);
        // Audio books always link to their source URL, overriding the article or book URL chosen
        // just above.
        if (subscribe.isAudioBook()) {
            htmlUrl = ProtocolUtil.buildSourceUrl(subscribe.getId());
        }

        // A buy share replaces both link and title; the title is the account nickname, or empty
        // when logged out, followed by the buy-share resource text. buy without a buyUrl changes
        // nothing.
        if (buy && buyUrl != null) {
            htmlUrl = buyUrl;
            String nickname = PRISService.getInstance().isLoggedIn() ? PRISConfig.getAccountNickname() : "";
            htmlTitle = nickname + ContextUtil.getContext().getString(R.string.book_buy_book_share_title);

        }

        WXWebpageObject webObj = new WXWebpageObject();
        webObj.webpageUrl = htmlUrl;
        WXMediaMessage msg = new WXMediaMessage(webObj);
        msg.title = htmlTitle;
        msg.description = htmlText;
        // A null thumb gives null thumbData here, since this path has no default icon, unlike
        // shareWebpage.
        msg.thumbData = compressThumb(thumb, shallRecycle, true);
        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = createTransaction("source");
        req.message = msg;
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
        return req.transaction;
    }

    /**
     * On the timeline the text is sent as the title with an empty description; in a chat both
     * title and text are kept.
     */
    public static String shareWebArticle(IWXAPI api, String url, String htmlTitle, String htmlText, Bitmap thumb,
            boolean shallRecycle, boolean timeline) {
        return timeline ? shareWebpage(api, url, htmlText, "", thumb, shallRecycle, timeline) : shareWebpage(api, url,
                htmlTitle, htmlText, thumb, shallRecycle, timeline);
    }

    public static String shareWebpage(IWXAPI api, String url, String htmlTitle, String htmlText, Bitmap thumb,
            boolean shallRecycle, boolean timeline) {

        htmlTitle = (htmlTitle == null ? "" : htmlTitle); // 分享标题
        htmlText = (htmlText == null ? "" : htmlText); // 分享内容
        if (htmlText.length() > 512) {
            htmlText = htmlText.substring(0, 512);
        }
        // Falls back to the app's share icon from resources; shallRecycle is forced off so that
        // resource bitmap is never recycled.
        if (thumb == null) {
            thumb = ((BitmapDrawable) ContextUtil.getContext().getResources().getDrawable(R.drawable.ic_share_yuedu))
                    .getBitmap();
            shallRecycle = false;
        }
        WXWebpageObject webObj = new WXWebpageObject();
        webObj.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webObj);
        msg.title = htmlTitle;
        // Truncation runs before HTML parsing, so the 512-char cap counts markup, and the
        // description is the text with tags removed.
        msg.description = Html.fromHtml(htmlText).toString();
        // sharesource false: an oversized thumbnail is scaled and cropped to a 160 by 160 square.
        msg.thumbData = compressThumb(thumb, shallRecycle, false);
        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = createTransaction("article");
        req.message = msg;
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
        return req.transaction;
    }

    private static String createTransaction(String type) {
        // The type prefix plus the current millisecond; two requests of the same type in one
        // millisecond get equal strings.
        return (type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis());
    }

    /**
     * Returns encoded thumbnail bytes, or null for a null bitmap; only a bitmap wider or taller
     * than 160 is resized.
     */
    private static byte[] compressThumb(Bitmap thumb, boolean shallRecycle, boolean sharesource) {
        if (thumb == null) {
            return null;
        }
        int thumb_size = 160;
        if (thumb.getWidth() > thumb_size || thumb.getHeight() > thumb_size) {
            if (sharesource) {
                // Aspect-preserving branch: the longer side becomes 160 and the other is scaled
                // with integer division, e.g. 400x300 becomes 160x120 and 300x600 becomes 80x160.
                if (thumb.getWidth() > thumb.getHeight()) {
                    thumb = ImageUtil.scaleAndCropBitmap(thumb, thumb_size, thumb_size * thumb.getHeight()
                            / thumb.getWidth());
                } else {
                    thumb = ImageUtil.scaleAndCropBitmap(thumb, thumb_size * thumb.getWidth() / thumb.getHeight(),
                            thumb_size);
                }
            } else {
                thumb = ImageUtil.scaleAndCropBitmap(thumb, thumb_size, thumb_size);
            }
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // Bitmaps with alpha go to PNG, which ignores the quality value; others become JPEG at
        // quality 75.
        if (thumb.hasAlpha()) {
            thumb.compress(Bitmap.CompressFormat.PNG, 75, os);
        } else {
            thumb.compress(Bitmap.CompressFormat.JPEG, 75, os);
        }

        // After resizing, thumb refers to the bitmap scaleAndCropBitmap returned, so that is the
        // one recycled.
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
