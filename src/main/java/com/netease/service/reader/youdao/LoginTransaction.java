/*
 * Logs in to a reader service with a token pair and records the result as a stored account.
 * execute builds an XML body holding the token and the processed secret, then posts it to the
 * configured auth URL through sendResult. Replies are handled by the two overrides. A PRISDocument
 * reply becomes a LoginResult, which is saved through ManagerWeiboAccount, submitted to PRISAPI
 * and passed to listeners. Any other reply is reported through notifyError with the code -3. If
 * the configuration cannot be loaded yet, the transaction resubmits itself to PRISService instead
 * of sending.
 */
package com.netease.service.reader.youdao;

import com.netease.activity.util.ContextUtil;
import com.netease.framework.http.PrisHttpRequest;
import com.netease.framework.http.THttpMethod;
import com.netease.framework.http.THttpRequest;
import com.netease.pris.PRISAPI;
import com.netease.pris.atom.ATOMError;
import com.netease.pris.config.PRISConfig;
import com.netease.pris.database.ManagerWeiboAccount;
import com.netease.pris.protocol.PRISDocument;
import com.netease.pris.util.EnctryUtil;
import com.netease.service.mblog.base.ErrDescrip;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.pris.PRISBaseTransaction;
import com.netease.service.pris.PRISService;
import com.netease.xml.XMLTag;
import com.netease.xml.XMLWriteAdapter;

import java.io.ByteArrayOutputStream;

import org.apache.http.entity.ByteArrayEntity;

public class LoginTransaction extends PRISBaseTransaction {

    /**
     * Both token fields are set once by the constructor and read by the request body and by
     * onComplete.
     */
    private String token;

    private String tokenSecret;

    protected LoginTransaction(String token, String tokenSecret) {
        super(4096);
        this.token = token;
        this.tokenSecret = tokenSecret;
    }

    @Override
    public void execute() {

        // When the configuration is not yet loaded, this pass only queues the same transaction on
        // PRISService to run again. Nothing is built or sent.
        if (PRISConfig.loadConfigFromDb() == false) {
            PRISService.getInstance().submit(this);
        } else {
            String loginUrl = PRISConfig.getYoudaoReaderAuthUrl();
            // With no auth URL configured, the error path runs with event id 0 and the transaction
            // is released. The return keeps a request from being built with a null URL.
            if (loginUrl == null) {
                this.onEvent(0, null);
                this.release();
                return;
            }

            // 组织xml串
            XMLTag root = new XMLTag("feed");
            root.addAttribute("xmlns:pris", "http ://ns.reader.example/pris/1.0");
            XMLTag req = root.addChild("pris:youdaoreaderReq");
            XMLTag auth = req.addChild("auth");
            auth.addChild("token", token);
            // Only the secret passes through EnctryUtil.encrypt, and its output is lowercased
            // here. The token is sent unchanged.
            auth.addChild("token_secret",
                    EnctryUtil.encrypt(tokenSecret).toLowerCase());

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            XMLWriteAdapter xml = new XMLWriteAdapter(out);
            xml.write(root);
            // Flushing before toByteArray makes sure any output the adapter still buffers reaches
            // the byte array.
            xml.flush();
            byte[] data = out.toByteArray();

            // 发起请求
            THttpRequest httpReq = new PrisHttpRequest(loginUrl,
                    THttpMethod.POST);
            httpReq.addHeader("Content-Type", "application/atom+xml");
            httpReq.setEntity(new ByteArrayEntity(data));
            // The serialized XML goes out as the POST body, and sendResult hands the request to
            // the base transaction.
            sendResult(httpReq);
        }
    }

    @Override
    protected void onEvent(int eventID, Object event) {
        // An ATOMError supplies its own reason code and description, and event id 0 is used. Any
        // other event reuses eventID as both the id and the reason code, with a fixed message.
        if (event != null && event instanceof ATOMError) {
            ATOMError error = (ATOMError) event;
            notifyError(0,
                    new ErrDescrip(-3, error.getReasonCode(), null, error.getDesc()));
        } else {
            notifyError(eventID,
                    new ErrDescrip(-3, eventID, null, "登录出错"));
        }
    }

    @Override
    protected void onComplete(int eventID, Object event) {
        // Any reply that is not a PRISDocument, null included, is turned into an error through
        // onEvent with id 0.
        if (event == null || !(event instanceof PRISDocument)) {
            onEvent(0, event);
        } else {
            String newToken = token;
            String newTokenSecret = EnctryUtil.encrypt(tokenSecret);

            // The -3 here is the same value used in every ErrDescrip this class builds. The
            // encrypted secret is stored as the alias, and the login time is the current
            // wall-clock millis.
            final LoginResult loginResult = new LoginResult(-3);
            loginResult.setStatus(5);
            loginResult.setToken(token);
            loginResult.setTokenSecret(token);
            loginResult.setAccount(token);
            loginResult.setAlias(newTokenSecret);
            loginResult.setLoginTime(System.currentTimeMillis());
            // The account is saved first, and the next call then reads a login result back by this
            // result's type, so the two steps must stay in this order.
            ManagerWeiboAccount.saveAccount(ContextUtil.getContext(), PRISService
                    .getInstance().getAccountId(), loginResult);
            PRISAPI.getInstance().submitLoginRequest(
                    ManagerWeiboAccount.getLoginResult(loginResult.getType()));
            // 发送完成
            this.notifyListener(0, loginResult);
        }
    }
}
