/*
 * Builds share requests for the Tencent QQ SDK and sends them to QQ or Qzone through the Tencent
 * object held by PrisAppLike. Each public share method first normalizes title, summary and cover
 * image: null becomes empty, titles are cut to 30 characters and summaries to 40, and a default
 * logo URL fills in a missing cover. It then fills a Bundle and calls shareToQQ or shareToQzone.
 * The plain variants wrap the caller's QQShareResponseListener in QQShareListener so SDK results
 * come back as success or failure. The WithStats variants pass no listener and instead log a
 * statistic through reportShareStatistic once the call returns.
 */
package com.netease.pris.qq;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import com.netease.activity.util.ContextUtil;
import com.netease.library.net.model.AudioSource;
import com.netease.pris.R;
import com.netease.pris.app.PrisAppLike;
import com.netease.pris.atom.data.Article;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.config.PRISConfig;
import com.netease.pris.protocol.ProtocolUtil;
import com.netease.pris.provider.TableClassColumns;
import com.netease.pris.statistic.PrisStatistic;
import com.netease.service.pris.PRISService;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONObject;

public class QQShareUtil {

    /**
     * Caller-facing result callback; QQShareListener maps SDK completion, cancel and error onto
     * these two methods.
     */
    public interface QQShareResponseListener {
        void onSuccess();

        void onFailure(String reason);
    }

    /**
     * Logs a share event whose shape depends on the runtime type of data: Article, Subscribe or
     * String. Null or any other type logs nothing.
     */
    private static void reportShareStatistic(Object data, boolean shareToQzone, boolean isSuccess, String packagName) {
        // row is 8 for Qzone and 14 otherwise and is turned into a name by nameForType; type is 0
        // on success and 1 on failure.
        int row = shareToQzone ? 8 : 14;
        int type = isSuccess ? 0 : 1;
        int category;
        int isEboook;
        if (data != null) {
            if (data instanceof Article) {
                // Articles are always logged with category 2.
                category = 2;
                PrisStatistic.logShare(((Article) data).getId(), TableClassColumns.WeiboAccountColumn.nameForType(row), type, category, packagName);
            } else if (data instanceof Subscribe) {
                Subscribe s = (Subscribe) data;
                if (s.isBookStatus()) {
                    // Inside this branch isBookStatus() is true, so the flag is always 1. Book
                    // shares also log whether the book is original, as 1 or 0.
                    isEboook = s.isBookStatus() ? 1 : 0;
                    PrisStatistic.logBookShare(s.getId(), TableClassColumns.WeiboAccountColumn.nameForType(row), type,
                            isEboook, packagName, ((s.isBookOriginal()) ? 1 : 0));
                } else {
                    // Here isBookStatus() is false, so the flag is always 0.
                    isEboook = s.isBookStatus() ? 1 : 0;
                    PrisStatistic.logShare(s.getId(), TableClassColumns.WeiboAccountColumn.nameForType(row), type,
                            isEboook, packagName);
                }

            } else if (data instanceof String) {
                // A plain String is used as the id itself and logged with the fixed value 5 in the
                // same slot.
                isEboook = 5;
                PrisStatistic.logShare((String) data, TableClassColumns.WeiboAccountColumn.nameForType(row), type, isEboook, packagName);
            }
        }
    }

    /**
     * Adapts the SDK IUiListener to QQShareResponseListener; a null wrapped listener turns every
     * callback into a no-op.
     */
    private static class QQShareListener implements IUiListener {

        QQShareResponseListener responseListener;

        public QQShareListener(QQShareResponseListener listener) {
            this.responseListener = listener;
        }

        @Override
        public void onCancel() {
            if (responseListener != null) {
                responseListener.onFailure("user canceled");
            }
        }

        @Override
        public void onComplete(Object arg0) {
            // Only a JSONObject response produces a callback; a null or non-JSON payload is
            // ignored and the caller never hears back.
            if (responseListener != null && arg0 != null && arg0 instanceof JSONObject) {
                // optInt returns 0 when ret is missing, so a response like {} is reported as
                // success, while any non-zero ret such as {"ret":-1} becomes a failure.
                int ret = ((JSONObject) arg0).optInt("ret");
                if (ret == 0) {
                    responseListener.onSuccess();
                } else {
                    responseListener.onFailure("unkown reason");
                }
                
                Log.e("QQShare", "onComplete -> " + arg0);
            }
        }

        @Override
        public void onError(UiError arg0) {
            if (responseListener != null) {
                // Falls back to the generic text when the SDK passes no error object; errorMessage
                // itself is forwarded as is.
                String errorMsg = "unkown reason";
                if (arg0 != null) {
                    errorMsg = arg0.errorMessage;
                }
                responseListener.onFailure(errorMsg);
            }
        }

    }

    public static Tencent createTencent(Context context) {
        return Tencent.createInstance("YOUR_QQ_APP_ID", context);
    }

    /**
     * Shares a local image with no result listener. With isShareToQzone set it still goes through
     * shareToQQ; only cflag changes from 2 to 1.
     */
    public static void shareImageToQQWithStats(Activity activity, String title, String imageLocalUrl,
                                               boolean isShareToQzone, Object data, String packageName) {
        // Null becomes empty, and longer titles keep their first 30 characters, so a 35-character
        // title loses its last 5.
        if (title == null) {
            title = "";
        } else if (title.length() > 30) {
            title = title.substring(0, 30);
        }

        Bundle params = new Bundle();
        try {
            if (isShareToQzone) {
                params.putInt("req_type", 5);
                params.putString("imageLocalUrl", imageLocalUrl);
                params.putString("title", title);
                params.putInt("cflag", 1);
                PrisAppLike.Instance().getTencent()
                        .shareToQQ(activity, params, null);
            } else {
                params.putInt("req_type", 5);
                params.putString("imageLocalUrl", imageLocalUrl);
                params.putString("title", title);
                params.putInt("cflag", 2);
                PrisAppLike.Instance().getTencent()
                        .shareToQQ(activity, params, null);
            }

            // Logged as success as soon as shareToQQ returns without throwing, not from what the
            // user then does; an exception skips the statistic.
            reportShareStatistic(data, isShareToQzone, true, packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares a book or subscription link with statistics and no listener. When isFreeShare is set
     * and shareUrlPath is non-null, the title and link are replaced by the purchase-share title
     * and that URL.
     */
    public static void shareSubscribeToQQWithStats(Activity activity, Subscribe subscribe,
                                                   String summary,
                                                   boolean isShareToQzone, Object data, String packageName, boolean isFreeShare, String shareUrlPath) {

        String title = subscribe.getTitle();
        if (title == null) {
            title = "";
        } else if (subscribe.isBookStatus()) {
            // Book titles are wrapped in 《》 before truncation, so the brackets count toward the
            // limit: a 30-character book title becomes 32 characters and is cut to 《 plus its
            // first 29 characters.
            title = "《" + title + "》";
        }

        if (title.length() > 30) {
            title = title.substring(0, 30);
        }

        String imageUrl = subscribe.getSourceListCoverImage();
        if (TextUtils.isEmpty(imageUrl)) {
            // Default cover used when the subscription has none, so the Qzone image list below
            // always holds one entry.
            imageUrl = "http://cdn.example/assets/images/logo/114.png";
        }

        if (summary == null) {
            summary = "";
        }

        if (summary.length() > 40) {
            summary = summary.substring(0, 40);
        }

        Bundle params = new Bundle();
        String targetUrl = ProtocolUtil.buildBookUrl(subscribe);
        // 指定了分享链接时，改用购书分享标题和该链接
        if (isFreeShare && shareUrlPath != null) {
            // The nickname prefix is added only for a logged-in account; otherwise the title is
            // the resource string alone.
            String nickName = "";
            if (PRISService.getInstance().isLoggedIn()) {
                nickName = PRISConfig.getAccountNickname();
            }
            // This replacement happens after truncation, so the purchase title is not limited to
            // 30 characters.
            title = nickName + ContextUtil.getContext().getString(R.string.book_buy_book_share_title);
            targetUrl = shareUrlPath;
        }

        try {
            if (isShareToQzone) {
                params.putInt("req_type", 1);
                params.putString("title", title);
                params.putString("summary", summary);
                params.putString("targetUrl", targetUrl);
                // Qzone takes the image as a list of URLs, while the QQ branch below takes a
                // single imageUrl string.
                ArrayList<String> imgUrlList = new ArrayList<String>();
                if (!TextUtils.isEmpty(imageUrl)) {
                    imgUrlList.add(imageUrl);
                }
                params.putStringArrayList("imageUrl",
                        imgUrlList);
                PrisAppLike.Instance().getTencent()
                        .shareToQzone(activity, params, null);
            } else {
                params.putInt("req_type", 1);
                params.putString("title", title);
                params.putString("summary", summary);
                params.putString("targetUrl", targetUrl);
                params.putString("imageUrl", imageUrl);
                params.putInt("cflag", 2);
                PrisAppLike.Instance().getTencent()
                        .shareToQQ(activity, params, null);
            }

            reportShareStatistic(data, isShareToQzone, true, packageName);
        } catch (Exception e) {
            // An exception from the SDK call returns silently and no statistic is logged.
            return;
        }
    }

    /**
     * Builds the same request as shareImageToQQWithStats, but the outcome is reported to listener
     * instead of being logged.
     */
    public static void shareImageToQQ(Activity activity, String title, String imageLocalUrl, boolean isShareToQzone,
                                      QQShareResponseListener listener) {
        if (title == null) {
            title = "";
        } else if (title.length() > 30) {
            title = title.substring(0, 30);
        }

        QQShareListener shareListener = new QQShareListener(listener);

        Bundle params = new Bundle();
        try {
            if (isShareToQzone) {
                params.putInt("req_type", 5);
                params.putString("imageLocalUrl", imageLocalUrl);
                params.putString("title", title);
                params.putInt("cflag", 1);
                PrisAppLike.Instance().getTencent()
                        .shareToQQ(activity, params, shareListener);
            } else {
                params.putInt("req_type", 5);
                params.putString("imageLocalUrl", imageLocalUrl);
                params.putString("title", title);
                params.putInt("cflag", 2);
                PrisAppLike.Instance().getTencent()
                        .shareToQQ(activity, params, shareListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-free variant: it uses shareTitle when non-empty, otherwise the subscription title.
     */
    public static void shareSubscribeToQQ(Activity activity, Subscribe subscribe,
                                          String shareTitle,
                                          String summary,
                                          boolean isShareToQzone,
                                          QQShareResponseListener listener) {
        shareSubscribeWithFreeRead(activity, subscribe, shareTitle, summary, isShareToQzone, false, listener);
    }

    public static void shareAudioSourceToQQ(Activity activity, AudioSource source, String shareTitle, String summary,
                                            boolean isShareToQzone, QQShareResponseListener listener) {
        // Wraps the audio source in a Subscribe so it reuses the same title, cover and URL
        // handling.
        shareSubscribeWithFreeRead(activity, new Subscribe(source), shareTitle, summary, isShareToQzone, false, listener);
    }

    /**
     * Central builder for subscription shares. isFreeBook switches both the title, to a fixed
     * resource string that ignores shareTitle, and the link, to buildShareUrl instead of
     * buildBookUrl.
     */
    public static void shareSubscribeWithFreeRead(Activity activity, Subscribe subscribe, String shareTitle,
                                                  String summary, boolean isShareToQzone, boolean isFreeBook,
                                                  QQShareResponseListener listener) {
        String title = shareTitle;
        if (isFreeBook) {
            title = ContextUtil.getContext().getString(R.string.str_share_book_free_read_title);
        } else {
            String originTitle = subscribe.getTitle();
            if (TextUtils.isEmpty(originTitle)) {
                originTitle = "";
            } else if (subscribe.isBookStatus()) {
                originTitle = "《" + originTitle + "》";
            }

            // title cannot be null past this point: an empty or null shareTitle falls back to
            // originTitle, which is at least empty.
            title = !TextUtils.isEmpty(title) ? shareTitle : originTitle;
        }

        if (title.length() > 30) {
            title = title.substring(0, 30);
        }

        String imageUrl = subscribe.getSourceListCoverImage();
        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = "http://cdn.example/assets/images/logo/114.png";
        }

        if (summary == null) {
            summary = "";
        }

        if (summary.length() > 40) {
            summary = summary.substring(0, 40);
        }

        Bundle params = new Bundle();
        QQShareListener shareListener = new QQShareListener(listener);

        try {
            // The URL is built inside the try, so an exception from ProtocolUtil ends the share
            // silently and the listener is never called.
            String urlPathForShare = isFreeBook ?
                    ProtocolUtil.buildShareUrl(subscribe)
                    : ProtocolUtil.buildBookUrl(subscribe);
            if (isShareToQzone) {
                params.putInt("req_type", 1);
                params.putString("title", title);
                params.putString("summary", summary);
                params.putString("targetUrl", urlPathForShare);
                ArrayList<String> imgUrlList = new ArrayList<String>();
                if (!TextUtils.isEmpty(imageUrl)) {
                    imgUrlList.add(imageUrl);
                }
                params.putStringArrayList("imageUrl",
                        imgUrlList);
                PrisAppLike.Instance().getTencent()
                        .shareToQzone(activity, params, shareListener);
            } else {
                params.putInt("req_type", 1);
                params.putString("title", title);
                params.putString("summary", summary);
                params.putString("targetUrl", urlPathForShare);
                params.putString("imageUrl", imageUrl);
                params.putInt("cflag", 2);
                PrisAppLike.Instance().getTencent()
                        .shareToQQ(activity, params, shareListener);
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Shares an arbitrary web page; unlike the subscription variants, targetUrl is passed through
     * unchanged with no default.
     */
    public static void shareWebPageToQQ(Activity activity, String targetUrl, String imageUrl, String title, String summary,
                                        boolean isShareToQzone, QQShareResponseListener listener) {
        if (title == null) {
            title = "";
        }

        if (summary == null) {
            summary = "";
        } else {
            // HTML is converted to plain text before truncation, so the 40-character limit counts
            // visible text: <b>Hi</b> becomes Hi, two characters.
            summary = Html.fromHtml(summary).toString();
        }

        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = "http://cdn.example/assets/images/logo/114.png";
        }

        if (title.length() > 30) {
            title = title.substring(0, 30);
        }

        if (summary.length() > 40) {
            summary = summary.substring(0, 40);
        }

        Bundle params = new Bundle();
        QQShareListener shareListener = new QQShareListener(listener);

        try {
            if (isShareToQzone) {
                params.putInt("req_type", 1);
                params.putString("title", title);
                params.putString("summary", summary);
                params.putString("targetUrl", targetUrl);
                ArrayList<String> imgUrlList = new ArrayList<String>();
                if (!TextUtils.isEmpty(imageUrl)) {
                    imgUrlList.add(imageUrl);
                }
                params.putStringArrayList("imageUrl",
                        imgUrlList);
                PrisAppLike.Instance().getTencent()
                        .shareToQzone(activity, params, shareListener);
            } else {
                params.putInt("req_type", 1);
                params.putString("title", title);
                params.putString("summary", summary);
                params.putString("targetUrl", targetUrl);
                params.putString("imageUrl", imageUrl);
                params.putInt("cflag", 2);
                PrisAppLike.Instance().getTencent()
                        .shareToQQ(activity, params, shareListener);
            }
        } catch (Exception e) {
            return;
        }
    }
}
