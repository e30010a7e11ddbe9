/*
 * Builds and sends account-related requests: email-based login, cart, mobile pay, token and the
 * duiba login. It also turns each reply into a notification payload. Static factories choose a
 * numeric type id and fill only the fields that type uses. execute switches on that id to build a
 * PrisHttpRequest and sends it with sendResult, or submits the transaction to PRISService again
 * while configuration cannot be loaded from the database. When a result arrives, createNotify or
 * createGroupNotify picks a NotifyTransaction subclass by the same id, and its stringifyPayload
 * parses the raw XML or JSON body into a PayResult, a URL string or a token string.
 */
package com.netease.service.pris;

import android.text.TextUtils;

import com.netease.activity.util.ContextUtil;
import com.netease.framework.http.PrisHttpRequest;
import com.netease.framework.http.THttpMethod;
import com.netease.framework.http.THttpRequest;
import com.netease.framework.task.AsyncTransaction;
import com.netease.framework.task.NotifyTransaction;
import com.netease.pris.config.PRISConfig;
import com.netease.pris.protocol.IDocumentReader;
import com.netease.pris.protocol.PRISDocument;
import com.netease.pris.protocol.PRISOPDSReader;
import com.netease.pris.protocol.PRISProtocolAPI;
import com.netease.pris.util.AndroidUtil;
import com.netease.pris.util.Util;
import com.netease.service.book.PayResult;
import com.netease.xml.XMLTag;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Account related transactions.
 */
public class PRISTransactionUser extends PRISBaseTransaction {

    /**
     * Holds the request built by execute; it is assigned only when a request was actually built
     * and sent.
     */
    THttpRequest request;
    String email = null;
    String account = null;
    String password = null;
    /**
     * Read only for type 604, where both cart request builders receive it unchanged.
     */
    int type8 = 1;
    /**
     * Extra cart query, sent only by the non-book cart request, that is, when bookId is null or
     * empty.
     */
    String query = null;
    /**
     * For 604 a non-empty value switches execute to the map-based cart request; for 609 it becomes
     * the URL-encoded bid parameter.
     */
    String bookId = null;
    String sectionId = null;
    /**
     * Used by 608, which passes it to createTokenRequest, and by 610, which appends it to the
     * login path as given.
     */
    String redirect;

    private PRISTransactionUser(int typeid) {
        super(typeid);
    }

    public static PRISTransactionUser newLoginByEmail(String account, String password, String email) {
        PRISTransactionUser trans = new PRISTransactionUser(600);
        trans.account = account;
        trans.password = password;
        if (email != null && email.indexOf('@') < 0) {
            email += "@163.com";
        }
        trans.email = email;
        return trans;
    }

    /**
     * Type 604 without a book: execute finds bookId empty and sends createCartRequest with
     * account, password, type8 and query.
     */
    public static PRISTransactionUser newGetCart(String account, String pwd, int type8, String query) {
        PRISTransactionUser trans = new PRISTransactionUser(604);
        trans.account = account;
        trans.password = pwd;
        trans.type8 = type8;
        trans.query = query;
        return trans;
    }

    /**
     * Same type 604 as newGetCart but tied to a book, so execute sends createCartMapRequest with
     * bookId and, when non-empty, sectionId in the extra map; query stays null.
     */
    public static PRISTransactionUser newGetCartForBook(String account, String pwd, int type8, String bookid,
                                                        String sectionid) {
        PRISTransactionUser trans = new PRISTransactionUser(604);
        trans.account = account;
        trans.password = pwd;
        trans.type8 = type8;
        trans.bookId = bookid;
        trans.sectionId = sectionid;
        return trans;
    }

    /**
     * Type 609. execute builds the pay path itself from bookId and sectionId, and that request
     * does not carry the stored account or pwd.
     */
    public static PRISTransactionUser newMobilePay(String account, String pwd, String bookid, String sectionid) {
        PRISTransactionUser trans = new PRISTransactionUser(
            609);
        trans.account = account;
        trans.password = pwd;
        trans.bookId = bookid;
        trans.sectionId = sectionid;
        return trans;
    }

    /**
     * 多贝登录
     * @param redirect 登录成功之后要跳转到的页面地址（需要urlEncode）
     */
    public static PRISTransactionUser newDuibaLogin(String account, String password, String redirect) {
        PRISTransactionUser trans = new PRISTransactionUser(610);
        trans.account = account;
        trans.password = password;
        trans.redirect = redirect;
        return trans;
    }

    /**
     * Type 608. All three values go to createTokenRequest, and GetTokenNotifyTransaction parses
     * the reply.
     */
    public static PRISTransactionUser newGetToken(String account, String password, String redirect) {
        PRISTransactionUser trans = new PRISTransactionUser(608);
        trans.account = account;
        trans.password = password;
        trans.redirect = redirect;
        return trans;
    }

    /**
     * No type does extra work when the document ends; the 602 case and the default both do
     * nothing.
     */
    @Override
    public void onDocumentEnd(PRISDocument doc) {
        switch (this.getType()) {
            case 602:
                break;
            default:
        }
    }

    /**
     * Chooses the reply parser by type id: 604 yields the cart URL, 603 a PayResult, 609 and 610 a
     * URL read from JSON, and 608 a token. 600, 602 and any other id get the base class
     * notification.
     */
    @Override
    public NotifyTransaction createNotify(Object data, int mode, int code) {
        NotifyTransaction notify = null;
        switch (this.getType()) {
            case 600:
            case 602:
                break;
            case 604:
                notify = new GetCartNotifyTransaction(this, data, mode, code);
                break;
            case 603:
                notify = new BalanceNotifyTransaction(this, data, mode, code);
                break;
            case 609:
                notify = new MobilePayNotifyTransaction(this, data, mode, code);
                break;
            case 610:
                notify = new MobilePayNotifyTransaction(this, data, mode, code);//多贝登陆返回的跟手机支付一样，都是url
                break;
            case 608:
                notify = new GetTokenNotifyTransaction(this, data, mode, code);
                break;
        }
        if (notify == null) {
            notify = super.createNotify(data, mode, code);
        }
        return notify;
    }

    /**
     * Mirrors createNotify for a chain of transactions; keep both switches in step when adding a
     * type, or grouped and single runs will parse the same reply differently.
     */
    @Override
    public NotifyTransaction createGroupNotify(Vector<AsyncTransaction> chain, Object data, int mode, int code) {
        NotifyTransaction notify = null;
        switch (this.getType()) {
            case 600:
            case 602:
                break;
            case 604:
                notify = new GetCartNotifyTransaction(chain, data, mode, code);
                break;
            case 603:
                notify = new BalanceNotifyTransaction(chain, data, mode, code);
                break;
            case 609:
                notify = new MobilePayNotifyTransaction(chain, data, mode, code);
                break;
            case 610:
                notify = new MobilePayNotifyTransaction(chain, data, mode, code);
                break;
            case 608:
                notify = new GetTokenNotifyTransaction(chain, data, mode, code);
                break;
        }
        if (notify == null) {
            notify = super.createGroupNotify(chain, data, mode, code);
        }
        return notify;
    }

    @Override
    public void execute() {
        // The field of the same name is set from this only once it is non-null.
        PrisHttpRequest request = null;
        // While configuration cannot be loaded from the database, no request is built; the
        // transaction is submitted to PRISService again instead.
        if (!PRISConfig.loadConfigFromDb()) {
            PRISService.getInstance().submit(this);
        } else {
            switch (this.getType()) {
                case 603:
                    request = PRISProtocolAPI.createRdpcRequest();
                    break;
                case 602:
                    request = PRISProtocolAPI.createMobileRequest(account, password);
                    break;
                case 600:
                    request = PRISProtocolAPI.createUsernameRequest(email);
                    break;
                case 604:
                    // An empty bookId counts the same as null and selects the plain cart request.
                    if (bookId != null && bookId.length() > 0) {
                        HashMap<String, String> appendInfo = new HashMap<String, String>();
                        appendInfo.put("bookId", bookId);
                        if (sectionId != null && sectionId.length() > 0) {
                            appendInfo.put("sectionId", sectionId);
                        }
                        request = PRISProtocolAPI.createCartMapRequest(account, password, type8,
                            appendInfo);
                    } else {
                        request = PRISProtocolAPI.createCartRequest(account, password, type8, query);
                    }
                    break;
                case 609:
                    // Example: bookId "a b" and sectionId "7" give
                    // "/mobile/pay.atom?bid=a+b&cid=7", because URLEncoder turns a space into '+'.
                    // A null or empty sectionId leaves out cid.
                    StringBuffer pathBuffer = new StringBuffer();
                    pathBuffer.append("/mobile/pay.atom");
                    pathBuffer.append("?bid=").append(URLEncoder.encode(bookId));
                    if (sectionId != null && sectionId.length() > 0) {
                        pathBuffer.append("&cid=").append(URLEncoder.encode(sectionId));
                    }

                    //移动支付新增参数：nosmsflag
                    if (AndroidUtil.getOperatorType(ContextUtil.getContext()) == 1) {
                        // Reached only when getOperatorType returns 1 for the app context; for any
                        // other value the parameter is left out.
                        pathBuffer.append("&nosmsflag=0");
                    }
                    String path = pathBuffer.toString();
                    request = new PrisHttpRequest(path, THttpMethod.GET);
                    break;
                case 608:
                    request = PRISProtocolAPI.createTokenRequest(account, password, redirect);
                    break;
                case 610:
                    // Sends "/duiba/login.atom" alone when redirect is null or empty; otherwise it
                    // appends "?redirect=" followed by the redirect text unchanged.
                    StringBuilder duiBaPathBuilder = new StringBuilder();
                    duiBaPathBuilder.append("/duiba/login.atom");
                    if (!TextUtils.isEmpty(redirect)){
                        duiBaPathBuilder.append("?redirect=").append(redirect);
                    }
                    String dbPath = duiBaPathBuilder.toString();
                    request = new PrisHttpRequest(dbPath, THttpMethod.GET);
                    break;
            }
            // A type id with no case above, or a builder that returned null, leads to an error
            // notification with code 0 and the transaction is released without sending anything.
            if (request == null) {
                this.notifyError(0, null);
                this.release();
            } else {
                this.request = request;
                sendResult(this.request);
            }
        }
    }

    /**
     * 余额通知
     */
    protected class BalanceNotifyTransaction extends NotifyTransaction {

        /**
         * Created by the visitor when the top tag closes and then set as the payload; it stays
         * null if the parser never reports a top tag end.
         */
        private PayResult payResult = null;

        public BalanceNotifyTransaction(AsyncTransaction task, Object data, int type, int code) {
            super(task, data, type, code);
        }

        public BalanceNotifyTransaction(Vector<AsyncTransaction> chain, Object data, int type,
                                        int code) {
            super(chain, data, type, code);
        }

        /**
         * Works only for direct notifications whose payload is an InputStream or byte[]; any other
         * payload is left as it is. The body is parsed as XML through PRISOPDSReader, and any
         * exception clears the payload and sets mode 1, code 0.
         */
        @Override
        public void stringifyPayload() {
            Object src = this.getPayload();
            if (!this.isDirect()) {
                return;
            }
            if (null == src) {
                return;
            }
            InputStream stream = null;
            if (src instanceof InputStream) {
                stream = (InputStream) src;
            } else if (src instanceof byte[]) {
                stream = new ByteArrayInputStream((byte[]) src);
            }
            if (null == stream) {
                return;
            }
            try {
                IDocumentReader visitor = new IDocumentReader() {

                    @Override
                    public boolean onChildTagStart(XMLTag node, XMLTag child, int depth) {
                        return false;
                    }

                    @Override
                    public boolean onChildTagEnd(XMLTag node, XMLTag child, int depth) {
                        return false;
                    }

                    @Override
                    public XMLTag createTag(XMLTag parent, String path, int depth) {
                        // With no parent the tag becomes the root; otherwise it is attached to its
                        // parent, so the whole document is kept as a tree for onTopTagEnd to
                        // search.
                        if (null == parent) {
                            return new XMLTag(path);
                        }
                        return parent.addChild(path);
                    }

                    @Override
                    public boolean onTopTagStart(XMLTag node) {
                        return false;
                    }

                    @Override
                    public boolean onTopTagEnd(XMLTag node) {

                        // Example: children r "12", hongbao count="3" total="50" and youhuiquan
                        // count="2" give amount 12, points 3, balance 50 and bonus 2. A missing
                        // attribute reads as 0, and a missing element leaves its field unset.
                        payResult = new PayResult();

                        if (node != null) {
                            if (node.findChild("r") != null) {
                                payResult.setAmount(Util.toIntOrZero(node.findChild("r").getValue()));
                            }

                            if (node.findChild("hongbao") != null) {
                                payResult.setPoints(node.findChild("hongbao").getAttributeInt("count", 0));
                                payResult.setBalance(node.findChild("hongbao").getAttributeInt("total", 0));
                            }

                            if (node.findChild("youhuiquan") != null) {
                                payResult.setBonus(node.findChild("youhuiquan").getAttributeInt("count", 0));
                            }
                        }

                        return false;
                    }
                };
                new PRISOPDSReader(visitor).parse(stream);
                this.setPayload(payResult);
            } catch (Exception e) {
                e.printStackTrace();
                this.setPayload(null);
                this.setModeAndCode(1, 0);
            }
        }
    }

    /**
     * 购物车通知
     */
    protected class GetCartNotifyTransaction extends NotifyTransaction {

        /**
         * Starts empty, so a reply without a url child yields "" rather than null.
         */
        private String url;

        public GetCartNotifyTransaction(AsyncTransaction task, Object data, int type, int code) {
            super(task, data, type, code);
            url = "";
        }

        public GetCartNotifyTransaction(Vector<AsyncTransaction> chain, Object data, int type,
                                        int code) {
            super(chain, data, type, code);
            url = "";
        }

        /**
         * Uses the same payload checks and XML parsing as BalanceNotifyTransaction; the result is
         * the text of the top tag's url child.
         */
        @Override
        public void stringifyPayload() {
            Object src = this.getPayload();
            if (!this.isDirect()) {
                return;
            }
            if (null == src) {
                return;
            }
            InputStream stream = null;
            if (src instanceof InputStream) {
                stream = (InputStream) src;
            } else if (src instanceof byte[]) {
                stream = new ByteArrayInputStream((byte[]) src);
            }
            if (null == stream) {
                return;
            }
            try {
                IDocumentReader visitor = new IDocumentReader() {

                    @Override
                    public boolean onChildTagStart(XMLTag node, XMLTag child, int depth) {
                        return false;
                    }

                    @Override
                    public boolean onChildTagEnd(XMLTag node, XMLTag child, int depth) {
                        return false;
                    }

                    @Override
                    public XMLTag createTag(XMLTag parent, String path, int depth) {
                        if (null == parent) {
                            return new XMLTag(path);
                        }
                        return parent.addChild(path);
                    }

                    @Override
                    public boolean onTopTagStart(XMLTag node) {
                        return false;
                    }

                    @Override
                    public boolean onTopTagEnd(XMLTag node) {
                        if (node != null) {
                            XMLTag urlNode = node.findChild("url");
                            if (urlNode != null) {
                                url = urlNode.getValue();
                            }
                        }
                        return false;
                    }
                };
                new PRISOPDSReader(visitor).parse(stream);
                this.setPayload(url);
            } catch (Exception e) {
                e.printStackTrace();
                this.setPayload(null);
                this.setModeAndCode(1, 0);
            }
        }
    }

    /**
     * Token 通知
     */
    protected class GetTokenNotifyTransaction extends NotifyTransaction {

        /**
         * Starts empty, so a reply without a token child still yields "" as the payload.
         */
        private String token;

        public GetTokenNotifyTransaction(AsyncTransaction task, Object data, int type, int code) {
            super(task, data, type, code);
            token = "";
        }

        public GetTokenNotifyTransaction(Vector<AsyncTransaction> chain, Object data, int type,
                                         int code) {
            super(chain, data, type, code);
            token = "";
        }

        /**
         * Uses the same payload checks and XML parsing as the other XML notifications; only the
         * top tag's token child is read.
         */
        @Override
        public void stringifyPayload() {
            Object src = this.getPayload();
            if (!this.isDirect()) {
                return;
            }
            if (null == src) {
                return;
            }
            InputStream stream = null;
            if (src instanceof InputStream) {
                stream = (InputStream) src;
            } else if (src instanceof byte[]) {
                stream = new ByteArrayInputStream((byte[]) src);
            }
            if (null == stream) {
                return;
            }
            try {
                IDocumentReader visitor = new IDocumentReader() {

                    @Override
                    public boolean onChildTagStart(XMLTag node, XMLTag child, int depth) {
                        return false;
                    }

                    @Override
                    public boolean onChildTagEnd(XMLTag node, XMLTag child, int depth) {
                        return false;
                    }

                    @Override
                    public XMLTag createTag(XMLTag parent, String path, int depth) {
                        if (null == parent) {
                            return new XMLTag(path);
                        }
                        return parent.addChild(path);
                    }

                    @Override
                    public boolean onTopTagStart(XMLTag node) {
                        return false;
                    }

                    @Override
                    public boolean onTopTagEnd(XMLTag node) {
                        XMLTag urlNode = node.findChild("token");
                        if (urlNode != null) {
                            token = urlNode.getValue();
                        }
                        return false;
                    }
                };
                new PRISOPDSReader(visitor).parse(stream);
                this.setPayload(token);
            } catch (Exception e) {
                e.printStackTrace();
                this.setPayload(null);
                this.setModeAndCode(1, 0);
            }
        }
    }

    /**
     * 手机支付通知
     */
    protected class MobilePayNotifyTransaction extends NotifyTransaction {

        public MobilePayNotifyTransaction(AsyncTransaction task, Object data, int type, int code) {
            super(task, data, type, code);
        }

        public MobilePayNotifyTransaction(Vector<AsyncTransaction> chain, Object data, int type,
                                          int code) {
            super(chain, data, type, code);
        }

        /**
         * Serves both 609 and 610. Unlike the other notifications, the body is read as text and
         * parsed as JSON.
         */
        @Override
        public void stringifyPayload() {
            Object src = this.getPayload();
            if (!this.isDirect()) {
                return;
            }
            if (null == src) {
                return;
            }
            InputStream stream = null;
            if (src instanceof InputStream) {
                stream = (InputStream) src;
            } else if (src instanceof byte[]) {
                stream = new ByteArrayInputStream((byte[]) src);
            }
            if (null == stream) {
                return;
            }
            try {
                InputStreamReader isReader = new InputStreamReader(stream);
                BufferedReader reader = new BufferedReader(isReader);
                // Lines are joined without line breaks, which JSON parsing does not need.
                StringBuilder builder = new StringBuilder();
                String tmp;
                while ((tmp = reader.readLine()) != null) {
                    builder.append(tmp);
                }
                JSONObject p = new JSONObject(builder.toString());
                // optInt gives 0 when resCode is missing or not numeric, so such a reply counts as
                // success. Example: {"resCode":0,"url":"u"} gives payload "u", while {"resCode":5}
                // gives a null payload with mode 1 and code 5. A parse exception gives mode 1 and
                // code 0 instead.
                int resCode = p.optInt("resCode");
                if (resCode == 0) {
                    // optString gives "" when url is absent.
                    String url = p.optString("url");
                    this.setPayload(url);
                } else {
                    //通过错误码来区分不同的错误场景
                    this.setPayload(null);
                    this.setModeAndCode(1, resCode);
                }
            } catch (Exception e) {
                e.printStackTrace();
                this.setPayload(null);
                this.setModeAndCode(1, 0);
            }
        }

    }

}
