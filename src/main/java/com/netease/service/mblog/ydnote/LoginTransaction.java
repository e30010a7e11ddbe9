/*
 * Runs a four-step OAuth 1.0 login against the note service as a state machine that resubmits
 * itself. The step field picks which request execute builds, onResult parses each reply and
 * advances step, and onComplete submits the same transaction again until step reaches 5. Steps 1
 * and 3 fetch a request token and then an access token, storing each pair in the shared
 * YdNoteService OAuth state. Step 2 hands an authorization URL to the listener and waits for
 * onAuthenticated, and step 4 fetches the user and saves the account. Each request step first
 * reports its step number to the listener as a progress status.
 */
package com.netease.service.mblog.ydnote;

import android.text.TextUtils;

import com.netease.Log.NTLog;
import com.netease.framework.http.THttpMethod;
import com.netease.framework.http.THttpRequest;
import com.netease.service.mblog.base.BaseTransaction;
import com.netease.service.mblog.base.ErrDescrip;
import com.netease.service.mblog.base.LoginResult;
import com.netease.util.BaseUtil;

import java.util.Hashtable;

import org.json.JSONObject;

public class LoginTransaction extends BaseTransaction {
    /**
     * Current stage: 1 through 4 for the requests and 5 once finished or failed. Several methods
     * compare it, so each transition must move it forward exactly once.
     */
    int step = 1;
    
    /**
     * Verifier delivered by the authorization callback in step 2 and sent with the access-token
     * request in step 3.
     */
    String verifier;

    public LoginTransaction() {
        super(4096);
    }
    
    @Override
    protected void onComplete(int cgiID, Object arg) {
        super.onComplete(cgiID, arg);
        // Step 5 marks the end, whether after the user-info reply or after a parse failure, so the
        // transaction is released instead of being run again.
        if (step != 5) {
            getEngine().submit(this);
        }
        else {
            release();
        }
    }

    @Override
    public void onError(int query, String error) {
        ErrDescrip errDescrip = YdNoteService.getInstance().parseError(
                query, error);
        notifyError(errDescrip.code, errDescrip);
    }

    @Override
    public void onResult(String result) {
        switch (step) {
            case 1:
            case 3:
                // Advances before parsing so that a failed parse below can still override step
                // with 5.
                step ++;
                // response body: oauth_token_secret=<secret>&oauth_token=<token>
                String oauth_token = null;
                String oauth_token_secret = null;
    
                try {
                    // Example: the reply oauth_token_secret=abc&oauth_token=xyz gives secret abc
                    // and token xyz; the token test requires the '=' so the secret field never
                    // matches it.
                    String[] fv = BaseUtil.split(result, "&").toArray(new String[0]);
                    for (int i = 0; i < fv.length; i++) {
                        String f = fv[i];
                        if (f.startsWith("oauth_token_secret")) {
                            oauth_token_secret = f
                                    .substring("oauth_token_secret".length() + 1);
                        } else if (f.startsWith("oauth_token=")) { 
                            oauth_token = f
                                    .substring("oauth_token".length() + 1);
                        }
                    }
                    // A missing field leaves its value null and it is passed on as is; the stored
                    // pair is what the next signed request uses.
                    YdNoteService.getInstance().updateCredentials(oauth_token, oauth_token_secret);
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyError(-1, new ErrDescrip(-1, -1, null, ""));
                    step = 5;
                }
                break;
            case 4:
                step ++;
                try {
                    JSONObject re = new JSONObject(result);
                    // optString gives an empty string when user is absent, which selects the fixed
                    // fallback name.
                    String user = re.optString("user");
                    if (TextUtils.isEmpty(user)) {
                        user = "有道云笔记";
                    }
                    // The user name fills both token and token secret, while the OAuth access
                    // token and secret go into account and alias, which NoteTransaction later
                    // reads back as its credentials.
                    LoginResult res = new LoginResult(-1);
                    res.setToken(user);
                    res.setRefreshToken("");
                    res.setDisplayName("");
                    res.setTokenSecret(user);
                    res.setAccount(YdNoteService.getInstance().getOAuth().token);
                    res.setAlias(YdNoteService.getInstance().getOAuth().tokenSecret);
                    
                    saveAccount(res);
                    
                    notifyListener(0, res);
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyError(-1, new ErrDescrip(-1, -1, null, ""));
                    step = 5;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void execute() {
        NTLog.e("LoginTransaction", ""+step);
        THttpRequest request = null;

        switch (step) {
            case 1:
                request = createRequestTokenRequest();
                break;
            case 2:
                request = createAuthorizeRequest();
                break;
            case 3:
                request = createAccessTokenRequest(verifier);
                break;
            case 4:
                request = createUserInfoRequest();
                break;
        }
        
        // Step 2 yields no request by design, so it stays silent and waits for onAuthenticated;
        // any other null request, or a cancellation, reports an error and releases.
        if (!isCancelled() && request != null) {
            sendRequest(request);
        } else {
            if (step != 2) {
                notifyError(0, "");
                release();
            }
        }
    }
    
    private THttpRequest createRequestTokenRequest() {
        LoginResult res = new LoginResult(-1);
        res.setStatus(1);
        notifyListener(0, res);
        
        Hashtable<String, String> params = new Hashtable<String, String>();
        String url = YdNoteService.getInstance().buildUrl(
                "/oauth/request_token");
        // This callback value must match the one given to the Authenticate object in step 2.
        params.put("oauth_callback", "http://pris.example");

        return YdNoteService.getInstance().getOAuth().createRequest(THttpMethod.GET, url, params);
    }

    private THttpRequest createAuthorizeRequest() {
        String url = YdNoteService.getInstance().buildUrl(
                "/oauth/authorize");
        StringBuffer buff = new StringBuffer(url);
        // Builds the authorize page URL from the request token obtained in step 1 plus the mobile
        // display flag.
        buff.append("?").append("oauth_token").append("=")
                .append(YdNoteService.getInstance().getOAuth().token)
                .append("&display=mobile");

        LoginResult res = new LoginResult(-1);
        res.setAuthenticate(res.new Authenticate(buff.toString(),
                "http://pris.example") {
            @Override
            public void onAuthenticated(String oauth, String oauth_verifier, String callback) {
                // A callback arriving after step has moved on from 2 only releases the
                // transaction; otherwise it records the verifier, moves to step 3 and resubmits.
                if (step != 2) {
                    release();
                } else {
                    step ++;
                    verifier = oauth_verifier;
                    getEngine().submit(LoginTransaction.this);
                }
            }
        });
        res.setStatus(2);
        notifyListener(0, res);
        
        // Null tells execute to send nothing while the listener drives the authorization page.
        return null;
    }

    private THttpRequest createAccessTokenRequest(String verifier) {
        LoginResult res = new LoginResult(-1);
        res.setStatus(3);
        notifyListener(0, res);
        
        Hashtable<String, String> params = new Hashtable<String, String>();
        // Without a verifier the access-token request is still sent, only without that parameter.
        if (verifier != null) {
            params.put("oauth_verifier", verifier);
        }

        String url = YdNoteService.getInstance().buildUrl(
                "/oauth/access_token");
        return YdNoteService.getInstance().getOAuth().createRequest(THttpMethod.GET, url, params);
    }
    
    private THttpRequest createUserInfoRequest() {
        LoginResult res = new LoginResult(-1);
        res.setStatus(4);
        notifyListener(0, res);
        
        String url = YdNoteService.getInstance().buildUrl(
                "/yws/open/user/get.json");
        return YdNoteService.getInstance().getOAuth().createRequest(THttpMethod.GET, url, null);
    }
    
}
