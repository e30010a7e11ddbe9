/*
 * Requests a shared or short link for a URL and pulls the results out of the response text with
 * regular expressions. The transaction type, fixed by each factory (404, 402, 403 or 2321), picks
 * the PRISProtocolAPI builder. If either flag is set, a two-element array {nurl, ourl} is
 * delivered; otherwise the single shortUrl string is. An unknown type, a non-string result or
 * missing tags end in notifyError(0).
 */
package com.netease.service.pris;

import com.netease.framework.http.THttpRequest;
import com.netease.framework.task.NotifyTransaction;
import com.netease.pris.protocol.PRISProtocolAPI;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PRISShortUrlTransaction extends PRISBaseTransaction {

    String url;
    int length;
    boolean wantNurl;
    boolean wantOurl;

    protected PRISShortUrlTransaction(int type, String url, int length, boolean wantNurl, boolean wantOurl) {
        super(type);
        this.url = url;
        this.length = length;
        this.wantNurl = wantNurl;
        this.wantOurl = wantOurl;
    }

    public static PRISShortUrlTransaction createShortUrl(String url, int length, boolean wantNurl, boolean wantOurl) {
        return new PRISShortUrlTransaction(404, url, length, wantNurl, wantOurl);
    }

    public static PRISShortUrlTransaction createNurl(String url, int length, boolean wantNurl, boolean wantOurl) {
        return new PRISShortUrlTransaction(402, url, length, wantNurl, wantOurl);
    }

    public static PRISShortUrlTransaction createOurl(String url, int length, boolean wantNurl, boolean wantOurl) {
        return new PRISShortUrlTransaction(403, url, length, wantNurl, wantOurl);
    }

    public static PRISShortUrlTransaction createCombined(String url, int length, boolean wantNurl, boolean wantOurl) {
        return new PRISShortUrlTransaction(2321, url, length, wantNurl, wantOurl);
    }

    @Override
    public void execute() {
        THttpRequest request = null;
        // Any type outside the four cases leaves request null, which leads to the error and
        // release below.
        switch (getType()) {
        case 402:
            request = PRISProtocolAPI.createArticleShareRequest(url, length, wantNurl, wantOurl);
            break;
        case 403:
            request = PRISProtocolAPI.createUrlShareRequest(url, length, wantNurl, wantOurl);
            break;
        case 404:
            request = PRISProtocolAPI.createWeiboShareRequest(url, length, wantNurl, wantOurl);
            break;
        case 2321:
            request = PRISProtocolAPI.createBaoyueShareRequest(url, length, wantNurl, wantOurl);
            break;
        }
        if (request == null) {
            notifyError(0, null);
            release();
        } else {
            sendResult(request);
        }
    }

    @Override
    public NotifyTransaction createNotify(Object data, int dataType, int dataId) {
        // A plain NotifyTransaction replaces the base PRISNotifyTransaction, so no OPDS parsing or
        // document callbacks happen for this response.
        return new NotifyTransaction(this, data, dataType, dataId);
    }

    @Override
    protected void onComplete(int id, Object result) {
        if (result != null && result instanceof String) {
            if (wantNurl || wantOurl) {
                String nurl = null;
                String ourl = null;
                if (wantNurl) {
                    // Only the first match is used; whitespace around the value is trimmed and a
                    // value with inner whitespace does not match.
                    Pattern p = Pattern.compile("<nurl>\\s*(\\S+)\\s*</nurl>");
                    Matcher m = p.matcher((String) result);
                    if (m.find()) {
                        nurl = m.group(1);
                    }
                }
                if (wantOurl) {
                    Pattern p1 = Pattern.compile("<ourl>\\s*(\\S+)\\s*</ourl>");
                    Matcher m1 = p1.matcher((String) result);
                    if (m1.find()) {
                        ourl = m1.group(1);
                    }
                }
                // Either element may be null; for example, finding only nurl delivers {nurl,
                // null}.
                if (nurl != null || ourl != null)
                    notifyListener(id, new String[] { nurl, ourl });
                else
                    notifyError(0, null);
            } else {
                // Without either flag only the shortUrl tag is read; "<shortUrl> abc </shortUrl>"
                // delivers "abc".
                Pattern p = Pattern.compile("<shortUrl>\\s*(\\S+)\\s*</shortUrl>");
                Matcher m = p.matcher((String) result);
                if (m.find()) {
                    String shortUrl = m.group(1);
                    notifyListener(id, shortUrl);
                } else
                    notifyError(0, null);
            }
        } else {
            notifyError(0, null);
        }
    }
}
