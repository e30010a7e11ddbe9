/*
 * Builds the HTTP requests the client sends to its book, subscription, blog, share, feedback and
 * log-upload endpoints. Each static factory picks a URL (from PRISConfig, UrlManager, the protocol
 * constants, a fixed path or the caller), chooses a method, adds headers and URL parameters, and
 * attaches a body. Bodies are mostly Atom XML or JSON bytes from ATOMXMLCreator; a few are
 * URL-encoded forms or a multipart zip file. The methods share no mutable state and can be called
 * in any order; the caller sends the returned request. Several factories return null when a
 * required input or configured URL is null, so callers must check before sending.
 */
package com.netease.pris.protocol;

import android.os.Build;
import android.text.TextUtils;

import com.netease.Log.NTLog;
import com.netease.activity.util.ContextUtil;
import com.netease.framework.http.PrisHttpRequest;
import com.netease.framework.http.THttpMethod;
import com.netease.framework.http.THttpRequest;
import com.netease.http.Entities.FilePart;
import com.netease.http.Entities.MultipartEntity;
import com.netease.http.Entities.Part;
import com.netease.pris.DebugConstant;
import com.netease.pris.atom.PRISATOMEntryStatus;
import com.netease.pris.atom.PRISMBlogReq;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.base.R;
import com.netease.pris.config.PRISConfig;
import com.netease.pris.provider.TableClassColumns;
import com.netease.pris.url.UrlManager;
import com.netease.pris.util.AndroidUtil;
import com.netease.pris.util.PhoneUtil;
import com.netease.pris.util.Util;
import com.netease.pris.util.VersionUtils;
import com.netease.service.book.PayBookRequest;
import com.netease.service.mblog.base.LoginResult;
import com.netease.xml.IXMLWriter;
import com.netease.xml.XMLTag;
import com.netease.xml.XMLWriteAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建具体Http请求及参数
 */
public class PRISProtocolAPI {
    public static String defaultUserName = "anonymous";
    public static String defaultUserAlias = "anonymous";
    public static String loginSessionIdKey = "android_pris_login_seesion_id";
            
    /**
     * 构造带mid参数的请求
     */
    public static PrisHttpRequest createMidRequest(final String username,
            final String userAlias) {
        String uri = PRISConfig.getMidUrl();
        PrisHttpRequest result = new PrisHttpRequest(uri);
        // The device id comes from PhoneUtil.getDeviceIdLower; the isEmpty check skips both null
        // and "" so the request never carries an empty "mid=" parameter.
        final String mid = PhoneUtil.getDeviceIdLower(ContextUtil.getContext());
        if (!TextUtils.isEmpty(mid)) {
            result.addUrlParam("mid", mid);
        }
        return result;
    }

    /**
     * 构造订阅、更新、删除阅读状态等请求的HTTPRequest
     * 
     * @param exData
     *            数据
     * @param tag
     *            xml头信息
     * @return
     */
    public static PrisHttpRequest createSubscribeRequest(final Subscribe exData,
            XMLTag tag, String username, String userAlias) {
        // A subscription's own href wins over the global subscribe URL; only null falls back, so
        // an empty href is used as is.
        String url = exData.getCustomization_SubHref();
        if (url == null) {
            url = PRISConfig.getSubscribeUrl();
        }
        PrisHttpRequest result = new PrisHttpRequest(url, THttpMethod.POST);
        result.addHeader("Content-Type", "application/atom+xml");

        // The Atom body carries the subscription's title, type string, id, the header tag, the
        // user name and the AR value, all read from exData.
        byte[] data = ATOMXMLCreator.buildSubscribeXml(exData, exData.getTitle(),
                exData.getCustomization_TypeString(), exData.getCustomization_Id(),
                tag, username, exData.getAR());
        // The XML bytes are wrapped unchanged as the POST body; the Content-Type header above
        // tells the server they are Atom XML.
        result.setEntity(new ByteArrayEntity(data));
        return result;
    }

    /**
     * 批量订阅
     */
    public static PrisHttpRequest createSubscribeListRequest(
            final List<Subscribe> exDatas, XMLTag tag, String username) {
        // Batch subscribe always posts to the global subscribe URL and ignores any per-item href,
        // unlike createSubscribeRequest.
        String url = PRISConfig.getSubscribeUrl();
        PrisHttpRequest result = new PrisHttpRequest(url, THttpMethod.POST);
        result.addHeader("Content-Type", "application/atom+xml");
        byte[] data = ATOMXMLCreator.buildSubscribeListXml(exDatas, tag, username);
        result.setEntity(new ByteArrayEntity(data));
        return result;
    }

    /**
     * Only the first subscription's AR is put into the URL; AR values on later items are not read
     * here. An empty list, or a first item with null or empty AR, leaves the URL unchanged.
     */
    public static PrisHttpRequest createSubscribeArRequest(
            final List<Subscribe> exDatas, XMLTag tag, String username,
            String userAlias) {
        String url = PRISConfig.getSubscribeArUrl();
        if (exDatas != null && exDatas.size() > 0) {
            Subscribe subscription = exDatas.get(0);
            String subscriptionAr = subscription.getAR();
            if (subscriptionAr != null && subscriptionAr.length() > 0) {
                StringBuilder urlBuilder = new StringBuilder(url);
                // The separator depends on whether the configured URL already has a query, e.g.
                // "/s.atom" becomes "/s.atom?ar=..." and "/s.atom?x=1" becomes
                // "/s.atom?x=1&ar=...".
                if (url.indexOf("?") != -1) {
                    urlBuilder.append("&");
                } else {
                    urlBuilder.append("?");
                }
                urlBuilder.append("ar=");
                // The one-argument URLEncoder.encode uses the platform default charset and turns
                // spaces into '+', so an AR of "a b" is sent as "ar=a+b".
                String urlParam = java.net.URLEncoder.encode(subscriptionAr);
                urlBuilder.append(urlParam);
                url = urlBuilder.toString();
            }
        }
        PrisHttpRequest result = new PrisHttpRequest(url, THttpMethod.POST);
        result.addHeader("Content-Type", "application/atom+xml");
        byte[] data = ATOMXMLCreator.buildSubListXml(exDatas, tag, username);
        result.setEntity(new ByteArrayEntity(data));
        return result;
    }

    /**
     * Builds the URL exactly as createSubscribeArRequest does; only the body builder and its last
     * argument differ.
     */
    public static PrisHttpRequest createSubscribeArBatchRequest(
            final List<Subscribe> exDatas, XMLTag tag, String username,
            String userAlias) {
        String url = PRISConfig.getSubscribeArUrl();
        if (exDatas != null && exDatas.size() > 0) {
            Subscribe subscription = exDatas.get(0);
            String subscriptionAr = subscription.getAR();
            if (subscriptionAr != null && subscriptionAr.length() > 0) {
                StringBuilder urlBuilder = new StringBuilder(url);
                if (url.indexOf("?") != -1) {
                    urlBuilder.append("&");
                } else {
                    urlBuilder.append("?");
                }
                urlBuilder.append("ar=");
                String urlParam = java.net.URLEncoder.encode(subscriptionAr);
                urlBuilder.append(urlParam);
                url = urlBuilder.toString();
            }
        }
        PrisHttpRequest result = new PrisHttpRequest(url, THttpMethod.POST);
        result.addHeader("Content-Type", "application/atom+xml");
        // The last flag is true only for two or more subscriptions: null or one item gives false,
        // three items give true.
        byte[] data = ATOMXMLCreator.buildSubListXmlWithUpdated(exDatas, tag, username,
                exDatas != null && exDatas.size() > 1);
        result.setEntity(new ByteArrayEntity(data));
        return result;
    }

    /**
     * 构造订阅获取、更新、删除特定标签源的HTTPRequest
     * 
     * @param url
     *            请求地址
     * @param tag
     *            xml头信息，为null时发GET请求
     * @return
     */
    public static PrisHttpRequest createTagRequest(String url, XMLTag tag,
            String username, String userAlias) {
        PrisHttpRequest result;
        // A non-null tag turns the call into a POST whose body is the tag's metadata XML; a null
        // tag gives a bodiless request with no Content-Type.
        if (tag != null) {
            result = new PrisHttpRequest(url, THttpMethod.POST);
            result.addHeader("Content-Type", "application/atom+xml");
            byte[] data = ATOMXMLCreator.buildMetadataXml(tag);
            result.setEntity(new ByteArrayEntity(data));
        } else {
            result = new PrisHttpRequest(url);
        }
        return result;
    }

    /**
     * Appends an imgcount parameter chosen by entry type and returns the new URL; url must be
     * non-null because indexOf is called on it.
     */
    private static String appendImageCountParam(String url,
            PRISATOMEntryStatus.EntryStatusType sourceType) {
        StringBuilder sb = new StringBuilder(url);
        // A '?' already present means a query exists, so '&' is used: "/x.atom?a=1" with type
        // EAlbum becomes "/x.atom?a=1&imgcount=5".
        if (url.indexOf("?") >= 0) {
            sb.append("&");
        } else {
            sb.append("?");
        }
        if (sourceType != null) {
            // EIStyle, EAlbum and EOicture ask for 5 images; every other type, and a null type,
            // asks for 3.
            switch (sourceType) {
                case EIStyle:
                case EAlbum:
                case EOicture:
                    sb.append("imgcount=5");
                    break;
                default:
                    sb.append("imgcount=3");
                    break;
            }
        } else {
            sb.append("imgcount=3");
        }
        return sb.toString();
    }
    
    /**
     * 
     * 构造视频/新闻源请求
     * 
     * @param subscription
     *            订阅源
     * @param url
     *            请求地址
     * @param mblog
     *            请求体，为null时发GET请求
     * @param username
     *            用户名
     * @return
     */
    public static PrisHttpRequest createSourceRequest(
            Subscribe subscription, String url, PRISMBlogReq mblog, String username,
            String userAlias) {
        String finalUrl;
        // String.replace swaps every occurrence of the news path; a URL without that path passes
        // through unchanged, and url must be non-null.
        if (subscription != null
                && subscription.getEntryStatus_Type() == PRISATOMEntryStatus.EntryStatusType.EVideo) {
            // 视频
            finalUrl = url.replace("/news/source/index.atom", "/video/source/index.atom");
        } else {
            // 新闻
            finalUrl = url.replace("/news/source/index.atom", "/news/source/index2.atom");
        }

        // Both branches go through appendImageCountParam, so every source URL gets an imgcount
        // parameter; a null subscription gets imgcount=3.
        if (subscription != null) {
            finalUrl = appendImageCountParam(finalUrl,
                    subscription.getEntryStatus_Type());
        } else {
            finalUrl = appendImageCountParam(finalUrl,
                    (PRISATOMEntryStatus.EntryStatusType)null);
        }

        PrisHttpRequest result;
        // With an mblog the request becomes a POST carrying its metadata XML; without one it is a
        // bodiless request to the rewritten URL.
        if (mblog != null) {
            result = new PrisHttpRequest(finalUrl, THttpMethod.POST);
            result.addHeader("Content-Type", "application/atom+xml");
            byte[] data = ATOMXMLCreator.buildMetadataXml(mblog);
            result.setEntity(new ByteArrayEntity(data));
        } else {
            result = new PrisHttpRequest(finalUrl);
        }
        return result;
    }

    /**
     * 构建订阅源获取请求(通用)
     */
    public static PrisHttpRequest createAtomRequest(String url,
            String username, String userAlias) {
        // Sets an Atom Content-Type on a request that has no body; createSimpleAtomRequest and
        // createRawRequest build the same shape.
        PrisHttpRequest result = new PrisHttpRequest(url);
        result.addHeader("Content-Type", "application/atom+xml");
        return result;
    }

    /**
     * 获取用户订阅摘要 (usrsubsummary); the caller adds the range.
     */
    public static PrisHttpRequest createSummaryRequest(String username, String userAlias) {
        // Delegates to createSimpleAtomRequest, so the result has no range parameters until the
        // caller adds them.
        return createSimpleAtomRequest(PRISConfig.getSubSummaryUrl(), username, userAlias);
    }

    /**
     * 删除订阅: the ids of doc's entries posted to the user's list with op=del; the answer names
     * each id in an entry, ok or error.
     */
    public static PrisHttpRequest createDeleteRequest(PRISDocument doc, XMLTag tag,
            String username, String userAlias) {
        // Posts to the same mid URL as createMidRequest, but adds op=del and no mid parameter; the
        // ids go in the body from buildDeleteXml.
        PrisHttpRequest result = new PrisHttpRequest(PRISConfig.getMidUrl(), THttpMethod.POST);
        result.addHeader("Content-Type", "application/atom+xml");
        result.addUrlParam("op", "del");
        result.setEntity(new ByteArrayEntity(ATOMXMLCreator.buildDeleteXml(doc, tag, username)));
        return result;
    }

    /**
     * 手机帐号: account and password posted as a form to /user/mobile.atom.
     */
    public static PrisHttpRequest createMobileRequest(String account, String password) {
        // The path is relative, so it is resolved against whatever host PrisHttpRequest uses.
        PrisHttpRequest result = new PrisHttpRequest("/user/mobile.atom", THttpMethod.POST);
        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("account", account));
        params.add(new BasicNameValuePair("password", password));
        try {
            // UTF-8 is a charset every Java platform must support, so the catch is not expected to
            // run; if it did, the request would be returned without a body.
            result.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Operation: post<br>
     * 发表<br>
     * 
     * @param url
     *            请求地址
     * @return result
     */
    public static PrisHttpRequest createEntryPostRequest(String url,
            String username, String userAlias, String feedId, String content) {

        PrisHttpRequest result = new PrisHttpRequest(url, THttpMethod.POST);
        // The type=entry suffix marks the body as a single Atom entry rather than a feed.
        result.addHeader("Content-Type", "application/atom+xml;type=entry");
        // The entry body is built from userAlias, feedId and content.
        byte[] data = ATOMXMLCreator.buildAtomContentXml(userAlias, feedId, content);
        result.setEntity(new ByteArrayEntity(data));
        return result;
    }

    /**
     * Operation: edit<br>
     * 编辑(修改)<br>
     * 
     * @param url
     *            请求地址
     * @return result
     */
    public static PrisHttpRequest createEntryEditRequest(String url,
            String entryId, String feedId, String content, String userAlias) {

        // Edit is a PUT with op=edit in the query; the body is built from entryId, feedId and
        // userAlias.
        PrisHttpRequest result = new PrisHttpRequest(url, THttpMethod.PUT);
        result.addHeader("Content-Type", "application/atom+xml;type=entry");
        byte[] data = ATOMXMLCreator.buildAtomContentXmlCopy(entryId, feedId, userAlias);
        result.setEntity(new ByteArrayEntity(data));
        result.addUrlParam("op", "edit");
        return result;
    }

    /**
     * Operation: del<br>
     * 删除<br>
     * 
     * @param url
     *            请求地址
     * @return result
     */
    public static PrisHttpRequest createEntryDeleteRequest(String url,
            String entryId, String username, String userAlias) {

        // Deletion carries everything in the query (id and op=del) and sends no body or
        // Content-Type.
        PrisHttpRequest result = new PrisHttpRequest(url, THttpMethod.POST);
        result.addUrlParam("id", entryId);
        result.addUrlParam("op", "del");
        return result;
    }

    /**
     * 发布微博<br>
     * 
     * @param url
     * @param mblog
     * @return result
     */
    public static PrisHttpRequest createBlogPostRequest(String url,
            PRISMBlogReq mblog, String username, String userAlias) {

        PrisHttpRequest result = new PrisHttpRequest(url, THttpMethod.POST);
        result.addHeader("Content-Type", "application/atom+xml");
        // The body is the blog request XML from buildBlogReqXml; createBlogDeleteRequest reuses
        // the same builder.
        byte[] data = ATOMXMLCreator.buildBlogReqXml(mblog);
        result.setEntity(new ByteArrayEntity(data));
        return result;
    }

    /**
     * 用帐户申请微博<br>
     * 
     * @return result
     */
    public static PrisHttpRequest createBlogEntryRequest(String url,
            String account, String password, PRISMBlogReq mblog,
            String location, String username, String userAlias) {

        PrisHttpRequest result = new PrisHttpRequest(url, THttpMethod.POST);
        result.addHeader("Content-Type", "application/atom+xml;type=entry");
        // buildBlogContentXml takes password first, then username, account and location, which
        // differs from this method's parameter order; keep the order when changing either side.
        byte[] data = ATOMXMLCreator.buildBlogContentXml(password, username, account, location, mblog);
        result.setEntity(new ByteArrayEntity(data));
        return result;
    }

    /**
     * 提交更新记录到后台<br>
     * 
     * @return result
     */

    public static PrisHttpRequest createBlogUpdateRequest(String url, String sessionId,
            PRISMBlogReq mblog, String username, String userAlias, String
            accountSessionKey) {
        PrisHttpRequest result = new PrisHttpRequest(url, THttpMethod.POST);
        result.addHeader("Content-Type", "application/atom+xml");
        // The session id travels inside the XML body together with username, alias and the mblog
        // data, not in a header or URL parameter.
        byte[] data = ATOMXMLCreator.buildCommentXml(sessionId, username, userAlias, mblog);
        result.setEntity(new ByteArrayEntity(data));
        return result;
    }

    /**
     * Operation: del<br>
     * 注销blog<br>
     * 
     * @param url
     *            请求地址
     * @return result
     */
    public static PrisHttpRequest createBlogDeleteRequest(String url,
            String id, PRISMBlogReq mblog, String username, String userAlias) {
        // Unlike createEntryDeleteRequest, this delete sends both query parameters (id, op=del)
        // and an XML body built from mblog.
        PrisHttpRequest result = new PrisHttpRequest(url, THttpMethod.POST);
        result.addUrlParam("id", id);
        result.addUrlParam("op", "del");
        byte[] data = ATOMXMLCreator.buildBlogReqXml(mblog);
        result.setEntity(new ByteArrayEntity(data));
        return result;
    }

    /**
     * Http请求 用户名查询接口
     * 
     * @param account
     *            用户名
     * @return GET请求，请求体为空
     */
    public static PrisHttpRequest createUsernameRequest(final String account) {
        String uri = PRISConfig.getUsernameUrl();
        PrisHttpRequest result = new PrisHttpRequest(uri);
        result.addHeader("Accept", "*/*");
        result.addHeader("Cache-Control", "no-cache");
        result.addUrlParam("username", account);
        return result;

    }

    public static PrisHttpRequest createRdpcRequest() {
        // The path is appended straight onto the book base URL, so the base must not end with a
        // slash that would double up.
        String uri = PRISConfig.getBookBaseUrl() + "/getRDPC.atom";
        PrisHttpRequest result = new PrisHttpRequest(uri);
        result.addHeader("Accept", "*/*");
        result.addHeader("Cache-Control", "no-cache");
        return result;
    }

    /**
     * 创建购买购物车请求
     * 
     * @param bookId
     * @param username
     * @param action
     *            请求类型
     * @param sections
     * @return
     */
    public static PrisHttpRequest createCartRequest(final String bookId,
            final String username, final int action, final String sections) {
        // The URL always starts with the action as type, e.g. action 2 gives
        // ".../getCart.atom?type=2".
        String url = PRISConfig.getBookBaseUrl() + "/getCart.atom?type=" + action;
        String finalUrl;

        // With sections present, action 1 appends them raw (sections "&ids=3" gives
        // "...?type=1&ids=3"), action 6 uses sections as the entire URL, and other actions ignore
        // them; null sections always give the base URL.
        if (sections != null) {
            if (action == 1) {
                finalUrl = url + sections;
            } else if (action != 6) {
                finalUrl = url;
            } else {
                // 类型6直接使用传入的地址
                finalUrl = sections;
            }
        } else {
            finalUrl = url;
        }

        PrisHttpRequest result = new PrisHttpRequest(finalUrl,
                THttpMethod.POST);
        result.addHeader("Content-Type", "application/atom+xml");
        result.addHeader("Cache-Control", "no-cache");
        // The body is digest-auth XML for "getCart" with book id and user; token and the section
        // map are passed as null here.
        byte[] data = ATOMXMLCreator.buildDigestAuthXml("getCart", bookId, username,
                null, null);
        result.setEntity(new ByteArrayEntity(data));
        return result;
    }

    public static PrisHttpRequest createCartMapRequest(final String bookId,
            final String username, final int action,
            final HashMap<String, String> sections) {
        // Here sections never touch the URL; the map goes into the digest-auth XML body through
        // its last argument.
        String finalUrl = PRISConfig.getBookBaseUrl() + "/getCart.atom?type=" + action;

        PrisHttpRequest result = new PrisHttpRequest(finalUrl,
                THttpMethod.POST);
        result.addHeader("Content-Type", "application/atom+xml");
        result.addHeader("Cache-Control", "no-cache");
        byte[] data = ATOMXMLCreator.buildDigestAuthXml("getCart", bookId,
                username, null, sections);
        result.setEntity(new ByteArrayEntity(data));
        return result;
    }

    /**
     * The host is the protocol constants' server (chosen by the test-server switch), not
     * PRISConfig's book base URL.
     */
    public static PrisHttpRequest createTokenRequest(final String bookId,
            final String username, final String token) {
        String url = PRISProtocolconstant.SERVER_URL;

        String finalUrl = url + "/getToken.atom";

        PrisHttpRequest result = new PrisHttpRequest(finalUrl,
                THttpMethod.POST);
        result.addHeader("Content-Type", "application/atom+xml");
        result.addHeader("Cache-Control", "no-cache");
        // The token is carried in the digest-auth XML body for "getToken"; the section map is
        // null.
        byte[] data = ATOMXMLCreator.buildDigestAuthXml("getToken", bookId,
                username, token, null);
        result.setEntity(new ByteArrayEntity(data));
        return result;
    }

    /**
     * 创建获取随机数对象
     */
    public static PrisHttpRequest createRandomRequest(String username,
            String userAlias) {
        String uri = PRISConfig.getRandomUrl();
        PrisHttpRequest result = new PrisHttpRequest(uri);
        // no-cache keeps a stored answer from being reused for a fresh random value.
        result.addHeader("Cache-Control", "no-cache");

        StringBuffer randomBuffer = new StringBuffer();
        SecureRandom random = new SecureRandom();
        long currentMillis = System.currentTimeMillis();

        // 生成随机数
        String rand = String.valueOf(randomBuffer.append(currentMillis)
                .append(random.nextInt()).toString());
        result.addUrlParam("rand", rand);
        return result;
    }

    public static THttpRequest createMessageRequest(String oldVersion) {
        // A null oldVersion sends no msgid, so the server gets no previous message id to compare
        // against.
        PrisHttpRequest request = new PrisHttpRequest("/getMessage2.atom");
        if (oldVersion != null) {
            request.addUrlParam("msgid", oldVersion);
        }
        return request;
    }

    public static THttpRequest createAppRecommendRequest() {
        PrisHttpRequest request = new PrisHttpRequest("/getAppRecomm.atom");
        // Both ids are added only when non-null; unlike createMidRequest this check does not skip
        // an empty string, so "" yields an empty parameter.
        String id = PhoneUtil.getDeviceId2(ContextUtil.getContext());
        if (id != null) {
            request.addUrlParam("id", id);
        }
        final String mid = PhoneUtil.getDeviceIdLower(ContextUtil.getContext());
        if (mid != null) {
            request.addUrlParam("mid", mid);
        }
        return request;
    }

    /**
     * Returns null when no share URL is configured or url is null, so callers must check before
     * sending.
     */
    public static THttpRequest createWeiboShareRequest(String url,
            int weiboType, boolean needShortUrl, boolean needSourceUrl) {
        PrisHttpRequest request = null;
        String base = PRISConfig.getShareUrl();
        if (base != null && url != null) {
            request = new PrisHttpRequest(base);
            request.addUrlParam("sourceid", url);
            // utm_source is the short name of the weibo account type, and utm_medium is fixed to
            // "social".
            request.addUrlParam("utm_source",
                    TableClassColumns.WeiboAccountColumn.shortNameForType(weiboType));
            request.addUrlParam("utm_medium", "social");
            // The nurl and ourl flags are sent only as "1" when requested; false leaves them out
            // entirely.
            if (needShortUrl) {
                request.addUrlParam("nurl", "1");
            }
            if (needSourceUrl) {
                request.addUrlParam("ourl", "1");
            }
        }
        return request;
    }

    /**
     * Same shape as createWeiboShareRequest, keyed by articleid instead of sourceid; null share
     * URL or article id gives null.
     */
    public static THttpRequest createArticleShareRequest(String articleId,
            int weiboType, boolean needShortUrl, boolean needSourceUrl) {
        PrisHttpRequest request = null;
        String base = PRISConfig.getShareUrl();
        if (base != null && articleId != null) {
            request = new PrisHttpRequest(base);
            request.addUrlParam("articleid", articleId);
            request.addUrlParam("utm_source",
                    TableClassColumns.WeiboAccountColumn.shortNameForType(weiboType));
            request.addUrlParam("utm_medium", "social");
            if (needShortUrl) {
                request.addUrlParam("nurl", "1");
            }
            if (needSourceUrl) {
                request.addUrlParam("ourl", "1");
            }
        }
        return request;
    }

    /**
     * Same shape again with a baoyueId parameter; null share URL or id gives null.
     */
    public static THttpRequest createBaoyueShareRequest(String baoyueId,
            int weiboType, boolean needShortUrl, boolean needSourceUrl) {
        PrisHttpRequest request = null;
        String base = PRISConfig.getShareUrl();
        if (base != null && baoyueId != null) {
            request = new PrisHttpRequest(base);
            request.addUrlParam("baoyueId", baoyueId);
            request.addUrlParam("utm_source",
                    TableClassColumns.WeiboAccountColumn.shortNameForType(weiboType));
            request.addUrlParam("utm_medium", "social");
            if (needShortUrl) {
                request.addUrlParam("nurl", "1");
            }
            if (needSourceUrl) {
                request.addUrlParam("ourl", "1");
            }
        }
        return request;
    }

    /**
     * Same shape with the raw url as the parameter; null share URL or url gives null.
     */
    public static THttpRequest createUrlShareRequest(String url,
            int weiboType, boolean needShortUrl, boolean needSourceUrl) {
        PrisHttpRequest request = null;
        String base = PRISConfig.getShareUrl();
        if (base != null && url != null) {
            request = new PrisHttpRequest(base);
            request.addUrlParam("url", url);
            request.addUrlParam("utm_source",
                    TableClassColumns.WeiboAccountColumn.shortNameForType(weiboType));
            request.addUrlParam("utm_medium", "social");
            if (needShortUrl) {
                request.addUrlParam("nurl", "1");
            }
            if (needSourceUrl) {
                request.addUrlParam("ourl", "1");
            }
        }
        return request;
    }

    public static THttpRequest createErrorReportRequest(int httpResult,
            String url, String reason) {
        PrisHttpRequest request = null;
        String base = PRISConfig.getErrorReportUrl();
        // No configured report URL means no request; the method returns null.
        if (base != null) {
            request = new PrisHttpRequest(base, THttpMethod.POST);
            request.addHeader("Content-Type", "application/atom+xml");
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            IXMLWriter writer = new XMLWriteAdapter(stream);
            // The body is <errors><http code=".." href="..">reason</http></errors>, with the HTTP
            // status as text in the code attribute.
            XMLTag errors = writer.createRootTag("errors", null);
            XMLTag http = errors.addChild("http");
            http.addAttribute("code", String.valueOf(httpResult));
            http.addAttribute("href", url);
            http.setText(reason);

            // The stream is copied only after finish(), so the body holds the document as the
            // writer completed it.
            writer.finish();
            byte[] data = stream.toByteArray();
            request.setEntity(new ByteArrayEntity(data));
        }
        return request;
    }

    public static THttpRequest createFeedbackRequest(long feedbackMode,
            long productId, String account, String title, String content,
            String fileId) {
        // This builds a plain THttpRequest on the feedback host rather than a PrisHttpRequest.
        String base = UrlManager.getFeedbackHost() + "/ft/commentInner.fb";
        THttpRequest request = new THttpRequest(base, THttpMethod.POST);

        request.addHeader("Content-Type",
                "application/x-www-form-urlencoded");
        // X-User-Agent carries the device model from Build.MODEL.
        request.addHeader("X-User-Agent", Build.MODEL);

        String resolution = PhoneUtil.getScreenResolution(ContextUtil.getContext());
        String os = "android/" + Build.VERSION.RELEASE;
        String version = AndroidUtil.getVersionName(ContextUtil.getContext());

        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("feedbackId", String
                .valueOf(feedbackMode)));
        params.add(new BasicNameValuePair("productId", String
                .valueOf(productId)));
        // The resolution field packs three values with ';': screen resolution R, OS release V and
        // app version N give "R;android/V;PRIS/N".
        params.add(new BasicNameValuePair("resolution", resolution + ";"
                + os + ";PRIS/" + version));
        params.add(new BasicNameValuePair("userName", account));
        // A non-null title gets the version info and any debug suffix in parentheses, e.g. "Crash"
        // becomes "Crash(INFO)" or "Crash(INFOsuffix)"; a null title sends no title field.
        if (title != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(title);
            sb.append("(");
            sb.append(VersionUtils.getVersionInfo(ContextUtil.getContext()));
            if (!TextUtils.isEmpty(DebugConstant.VERSION_SUFFIX)) {
                sb.append(DebugConstant.VERSION_SUFFIX);
            }
            sb.append(")");
            params.add(new BasicNameValuePair("title", sb.toString()));
        }
        
        String realContent = content;
        // The contact text is formatted with the account name and appended after a space; a null
        // content becomes the text "null" by Java string concatenation.
        realContent += " "
            + ContextUtil.getContext().getString(
                    R.string.report_contact_people_format_text, account);
        
        // A CRLF line with the device id is always added at the end of the content.
        realContent += "\r\nManuID: " + PhoneUtil.getDeviceIdLower(ContextUtil.getContext());
        
        params.add(new BasicNameValuePair("content",
                realContent));

        // fileId refers to a log already uploaded; the file name is fixed to the same
        // "pris_log.zip" that createLogUploadRequest sends.
        if (fileId != null) {
            params.add(new BasicNameValuePair("fileId", fileId));
            params.add(new BasicNameValuePair("fileName", "pris_log.zip"));
        }
        try {
            // The form is encoded as GB2312; if the platform lacks that charset the trace is
            // printed and the request goes out with no body.
            request.setEntity(new UrlEncodedFormEntity(params, "GB2312"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return request;
    }

    public static THttpRequest createLogUploadRequest() {
        // op=up in the query selects upload on the feedback host's file endpoint.
        String base = UrlManager.getFeedbackHost() + "/ft/file.fb?op=up";
        PrisHttpRequest request = new PrisHttpRequest(base, THttpMethod.POST);

        File upload = null;
        // The logs are zipped first; if zipping fails, upload stays null and the POST is returned
        // without a body.
        if (NTLog.zipLog("pris_log.zip")) {
            upload = NTLog.getLogFile("pris_log.zip");
            NTLog.log("createPostLogReqeust upload=", upload.toString());
        } else {
            NTLog.log("createPostLogReqeust()", "zip fail");
        }

        FilePart fp = null;
        try {
            if (upload != null) {
                // The part name is "Filedata" with zip type; a FileNotFoundException leaves fp
                // null, which again yields a request without a body.
                fp = new FilePart("Filedata", "pris_log.zip",
                        upload, "application/zip", null);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (fp != null) {
            // The multipart entity holds exactly one part, the zipped log.
            MultipartEntity postLogEntity = new MultipartEntity(
                    new Part[] { fp });

            request.setEntity(postLogEntity);
        }

        return request;
    }

    public static PrisHttpRequest createBookInfoRequest(String bookId) {
        // bookId is concatenated without URL encoding, so it must already be safe for a query
        // string.
        String uri = "/book/info.atom" + "?id=" + bookId;
        PrisHttpRequest result = new PrisHttpRequest(uri);
        result.addHeader("Content-Type", "application/atom+xml");
        return result;
    }

    public static PrisHttpRequest createCatalogRequest(String urlString) {
        // The caller's string becomes the tocId value as is, without encoding.
        String uri = "/book/catalog.atom?tocId=" + urlString;
        PrisHttpRequest result = new PrisHttpRequest(uri);
        result.addHeader("Content-Type", "application/atom+xml");
        return result;
    }

    public static PrisHttpRequest createBookliveCatalogRequest(
            String book_Id, String username, String type) {
        String uri = "/book/booklive/getCatalog.atom";
        PrisHttpRequest result = new PrisHttpRequest(uri, THttpMethod.POST);
        // The body is a JSON object built from the book id, matching the application/json
        // Content-Type set below.
        byte[] data = ATOMXMLCreator.buildIdJson(book_Id);
        result.setEntity(new ByteArrayEntity(data));
        result.addHeader("Content-Type", "application/json");
        return result;
    }

    public static PrisHttpRequest createSectionCatalogRequest(String bookId,
            String token) {
        // bookId goes in the query unencoded while the token is sent in the JSON body.
        String uri = "/book/booklive/getSectionCatalog.atom" + "?bookId=" + bookId;
        PrisHttpRequest result = new PrisHttpRequest(uri, THttpMethod.POST);
        byte[] data = ATOMXMLCreator.buildTokenJson(token);
        result.setEntity(new ByteArrayEntity(data));
        result.addHeader("Content-Type", "application/json");
        return result;
    }

    /**
     * 
     * @param url
     * @return
     */
    public static PrisHttpRequest createRawRequest(String url) {
        // Makes a bodiless request to the exact URL given, with an Atom Content-Type.
        PrisHttpRequest result = new PrisHttpRequest(url);
        result.addHeader("Content-Type", "application/atom+xml");
        return result;
    }

    public static PrisHttpRequest createConfigUrlRequest(
            String username, String userAlias) {
        // Only the configured URL and the Atom header are used.
        String uri = PRISConfig.getConfigUrl();
        PrisHttpRequest result = new PrisHttpRequest(uri);
        result.addHeader("Content-Type", "application/atom+xml");
        return result;
    }

    public static PrisHttpRequest createBookUpdatedRequest(String[] ids) {
        PrisHttpRequest request = null;
        // Null ids give a null request; an empty array still produces a POST.
        if (ids != null) {
            String url = PRISConfig.getBookBaseUrl() + "/getBookUpdated.atom";
            request = new PrisHttpRequest(url, THttpMethod.POST);
            request.addHeader("Content-Type", "application/atom+xml");
            // The body lists the ids through buildBooksXml; createCanBuyStatusRequest sends the
            // same body to a different path.
            byte[] data = ATOMXMLCreator.buildBooksXml(ids);
            request.setEntity(new ByteArrayEntity(data));
        }
        return request;
    }

    public static PrisHttpRequest createCanBuyStatusRequest(String[] ids) {
        // 根据id获取书具体的购买信息
        PrisHttpRequest request = null;
        if (ids != null) {
            // Identical to createBookUpdatedRequest except for the path, so both return null for
            // null ids.
            String url = PRISConfig.getBookBaseUrl() + "/getCanBuyStatus.atom";
            request = new PrisHttpRequest(url, THttpMethod.POST);
            request.addHeader("Content-Type", "application/atom+xml");
            byte[] data = ATOMXMLCreator.buildBooksXml(ids);
            request.setEntity(new ByteArrayEntity(data));
        }
        return request;
    }

    public static PrisHttpRequest createBonusRequest(String query) {
        // 查询红包余额
        StringBuffer buffer = new StringBuffer("/getBonus.atom");
        // query is appended raw after '?', so it must already be an encoded key=value string; a
        // null query gives "?null".
        buffer.append("?").append(query);
        return new PrisHttpRequest(buffer.toString(),
                THttpMethod.GET);
    }

    public static PrisHttpRequest createBookArrayRequest(String date, String[] products) {
        // 根据时间获取书的具体信息
        PrisHttpRequest request = null;
        // A null date gives a null request; products may be anything buildBookXml accepts.
        if (date != null) {
            String url = PRISConfig.getBookArrayUrl();
            request = new PrisHttpRequest(url, THttpMethod.POST);
            request.addHeader("Content-Type", "application/atom+xml");
            byte[] data = ATOMXMLCreator.buildBookXml(date, products);
            request.setEntity(new ByteArrayEntity(data));
        }
        return request;
    }

    public static PrisHttpRequest createBuyBookRequest(PayBookRequest payRequest) {
        PrisHttpRequest request = null;
        // 购买书
        if (payRequest != null) {
            String url = PRISConfig.getBookBaseUrl() + "/buyBook.atom";
            StringBuffer buffer = new StringBuffer(url);
            // time is the current milliseconds, so each call yields a different URL.
            buffer.append("?time=").append(System.currentTimeMillis());
            // type and hongbao are sent only when positive, quan only when non-null (URL-encoded),
            // and from always; type 2, hongbao 0, quan null, from "x" give
            // "?time=T&type=2&from=x".
            if (payRequest.getType() > 0) {
                buffer.append("&type=").append(payRequest.getType());
            }

            if (payRequest.getHongbao() > 0) {
                buffer.append("&hongbao=").append(payRequest.getHongbao());
            }
            if (payRequest.getQuan() != null) {
                buffer.append("&quan=").append(
                        java.net.URLEncoder.encode(payRequest.getQuan()));
            }
            buffer.append("&from=").append(payRequest.getFrom());
            request = new PrisHttpRequest(buffer.toString(), THttpMethod.POST);
            request.addHeader("Content-Type", "application/atom+xml");
            // The body reuses buildBookXml with the request's id in the first argument and the id
            // list in the second.
            byte[] data = ATOMXMLCreator.buildBookXml(payRequest.getId(),
                    payRequest.getIds());
            request.setEntity(new ByteArrayEntity(data));
        }
        return request;
    }

    public static PrisHttpRequest createBuyBookTokenRequest(PayBookRequest payRequest) {
        PrisHttpRequest request = null;
        // 购买书
        if (payRequest != null) {
            // Builds the query exactly as createBuyBookRequest does; only the body differs.
            String url = PRISConfig.getBookBaseUrl() + "/buyBook.atom";
            StringBuffer buffer = new StringBuffer(url);
            buffer.append("?time=").append(System.currentTimeMillis());
            if (payRequest.getType() > 0) {
                buffer.append("&type=").append(payRequest.getType());
            }

            if (payRequest.getHongbao() > 0) {
                buffer.append("&hongbao=").append(payRequest.getHongbao());
            }
            if (payRequest.getQuan() != null) {
                buffer.append("&quan=").append(
                        java.net.URLEncoder.encode(payRequest.getQuan()));
            }
            buffer.append("&from=").append(payRequest.getFrom());
            request = new PrisHttpRequest(buffer.toString(), THttpMethod.POST);
            request.addHeader("Content-Type", "application/atom+xml");
            // The body is the token JSON from buildTokenJson instead of the book XML.
            byte[] data = ATOMXMLCreator.buildTokenJson(payRequest.getToken());
            request.setEntity(new ByteArrayEntity(data));
        }
        return request;
    }

    public static PrisHttpRequest createDpcRequest(
            PayBookRequest payRequest) {
        PrisHttpRequest request = null;
        if (payRequest != null) {
            String url = PRISConfig.getBookBaseUrl() + "/getDPC.atom";
            request = new PrisHttpRequest(url, THttpMethod.POST);
            request.addHeader("Content-Type", "application/atom+xml");
            // The body carries the book id, id list and coupon value through buildBookQuanXml.
            byte[] data = ATOMXMLCreator.buildBookQuanXml(payRequest.getId(), payRequest.getIds(),
                    payRequest.getQuan());
            request.setEntity(new ByteArrayEntity(data));
        }
        return request;
    }

    public static PrisHttpRequest createSimpleAtomRequest(String url, String username,
            String userAlias) {
        // Same as createAtomRequest; createSummaryRequest relies on this method.
        PrisHttpRequest result = new PrisHttpRequest(url);
        result.addHeader("Content-Type", "application/atom+xml");
        return result;
    }

    /**
     * 获取下载地址
     * 
     * @param bookId
     * @param sectionIds
     * @param p
     *                p值.
     * @return PrisHttpRequest
     */
    public static PrisHttpRequest createDownloadAddressRequest(final String bookId,
            final ArrayList<String> sectionIds, final String p) {
        String reqUrl = null;
        PrisHttpRequest request = null;
        
        // Null sectionIds, or a null or empty bookId, return null at once; an empty list is
        // allowed and sends {"sectionIds":[]}.
        if(sectionIds == null || bookId == null || bookId.length() == 0){
            return request;
        }
        
        try {
            JSONArray jsonArray = new JSONArray();
            for(String sectionId : sectionIds) {
                jsonArray.put(sectionId);
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("sectionIds", jsonArray);
            StringBuilder sb = new StringBuilder("/book/downloadAddress2.atom");
            // bookId is URL-encoded but p is appended raw and only when non-empty: book "b 1", p
            // "7" give "?book=b+1&p=7".
            sb.append("?book=").append(URLEncoder.encode(bookId));
            if(!TextUtils.isEmpty(p)){
                sb.append("&p=").append(p);
            }
            reqUrl = sb.toString();
            request = new PrisHttpRequest(reqUrl, THttpMethod.POST);
            // The JSON is sent in the platform default charset, e.g. {"sectionIds":["s1","s2"]}; a
            // JSONException leaves request null.
            request.setEntity(new ByteArrayEntity(jsonObject.toString().getBytes()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return request;
    }

    /**
     * 创建下载Epub书的请求
     * 
     * @param urlString
     *            下载地址
     * @return 请求
     */
    public static PrisHttpRequest createEpubRequest(String urlString, String username,
            String useralias) {
        // The three-argument constructor with false is the same form used by the zip and wenku
        // download requests.
        PrisHttpRequest result = new PrisHttpRequest(urlString,THttpMethod.GET,false);
        result.addHeader("Content-Type", "application/epub+zip");
        // Only deflate is offered, so the server is not asked for gzip on this download.
        result.addHeader("Accept-Encoding", "deflate");
        return result;
    }

    /**
     * 创建下载Epub书的url
     * 
     * @param bookId
     *            书id
     * @return 请求url
     */
    public static String createDownloadUrl(String bookId, String pris_uid) {

        // Returns a URL string, not a request; bookId and pris_uid are added unencoded.
        StringBuilder url = new StringBuilder();
        url.append("/book/download2.atom");
        url.append("?id=").append(bookId);
        url.append("&aid=").append(pris_uid);
        // t is the current milliseconds, so each generated URL is different.
        url.append("&t=").append(System.currentTimeMillis());
        return url.toString();
    }

    /**
     * 创建从百度文库下载pdf书的请求 需要设置accept-encoding=gzip
     * 
     * @param urlString
     * @param cookie
     * @return
     */
    public static PrisHttpRequest createWenkuRequest(final String urlString,
            final String cookie, String username, String userAlias) {
        // urlString must be non-null because indexOf is called on it.
        PrisHttpRequest result = new PrisHttpRequest(urlString,THttpMethod.GET,false);
        result.addHeader("Accept-Encoding", "gzip,deflate");
        result.addHeader("Accept", "*/*");
        // Referer and cookie are added only when "baidu.com" appears after the first character; a
        // null cookie skips just the Cookie header.
        if(urlString.indexOf("baidu.com") > 0){
            result.addHeader("referer", "http://wenku.baidu.com/1.html");
            if(cookie != null){
                result.addHeader("Cookie", cookie);
            }
        }
        return result;
    }

    /**
     * 
     * @param urlString
     * @param ids
     * @return
     */
    public static PrisHttpRequest createBookPostRequest(String urlString,
            String ids) {
        PrisHttpRequest result = new PrisHttpRequest(urlString, THttpMethod.POST);
        result.addHeader("Content-Type", "application/atom+xml");
        // The ids string goes into a JSON body through buildIdsJson.
        byte[] data = ATOMXMLCreator.buildIdsJson(ids);
        result.setEntity(new ByteArrayEntity(data));
        return result;
    }

    public static PrisHttpRequest createPostRequestD(String urlString, String ds) {
        PrisHttpRequest result = new PrisHttpRequest(urlString,
                THttpMethod.POST);
        result.addHeader("Content-Type", "application/atom+xml");
        // Builds the same request as createBookPostRequest from ds.
        byte[] data = ATOMXMLCreator.buildIdsJson(ds);
        result.setEntity(new ByteArrayEntity(data));
        return result;
    }

    /**
     * 创建下载zip的请求
     * 
     * @param urlString
     *            下载地址
     * @return 请求
     */
    public static PrisHttpRequest createZipRequest(String urlString, String username,
            String useralias) {
        PrisHttpRequest result = new PrisHttpRequest(urlString,THttpMethod.GET,false);
        // Zip downloads mirror createEpubRequest, differing only in Content-Type.
        result.addHeader("Content-Type", "application/zip");
        result.addHeader("Accept-Encoding", "deflate");
        return result;
    }

    public static PrisHttpRequest createConfigRequest() {
        // Fetches from the login-sync URL as a bodiless request; createLoginSyncRequest posts to
        // the same URL.
        PrisHttpRequest result = new PrisHttpRequest(PRISConfig.getLoginSyncUrl());
        result.addHeader("Content-Type", "application/atom+xml");
        return result;
    }
    
    /**
     * 
     * 构建登录自动同步请求
     * 
     * @param loginArray
     * @return PrisHttpRequest
     */
    public static PrisHttpRequest createLoginSyncRequest(List<LoginResult> loginArray) {
        PrisHttpRequest result = new PrisHttpRequest(PRISConfig.getLoginSyncUrl(), THttpMethod.POST);
        // The body lists each login result as XML through buildAccountsXml.
        byte[] data = ATOMXMLCreator.buildAccountsXml(loginArray);
        result.setEntity(new ByteArrayEntity(data));
        result.addHeader("Content-Type", "application/atom+xml");

        return result;
    }
}
