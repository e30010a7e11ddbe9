/*
 * Posts a status update, with or without a picture, to /2/statuses/share.json as an asynchronous
 * transaction. The factory methods fix the type and the payload. When the stored account's state
 * is below 2, execute first runs a LoginTransaction2 with this object as listener, and a
 * successful login resubmits this transaction. Otherwise the account's token and alias become the
 * OAuth credentials, and buildShareRequest makes a multipart or form POST. The reply reaches
 * onResult, where the returned id becomes a SendBlogResult, or onError.
 */
package com.netease.service.mblog.sina;

import com.netease.Log.NTLog;
import com.netease.activity.util.ContextUtil;
import com.netease.framework.http.THttpMethod;
import com.netease.framework.http.THttpRequest;
import com.netease.framework.task.AsyncTransaction;
import com.netease.framework.task.TransactionListener;
import com.netease.http.Entities.FilePart;
import com.netease.http.Entities.MultipartEntity;
import com.netease.http.Entities.Part;
import com.netease.http.Entities.ResFilePartSource;
import com.netease.http.Entities.StringPart;
import com.netease.pris.database.ManagerWeiboAccount;
import com.netease.pris.util.Util;
import com.netease.service.mblog.base.BaseTransaction;
import com.netease.service.mblog.base.ErrDescrip;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.mblog.base.SendBlogResult;
import com.netease.util.BaseUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BlogTransaction  extends BaseTransaction implements TransactionListener{

    private String picturePath;
    private String content;
    private String latitude;
    private String longitude;
    @SuppressWarnings("unused")
    private String title;
    private boolean shareByUrl=false;
    private THttpRequest request;
    private LoginResult account;
    
    protected BlogTransaction(int type) {
        super(type);
    }

    // type 4097: text only, 4098: with picture
    public static BlogTransaction newShare(String title,String content, String picturePath ,String latitude,String longitude)
    {
       // The type depends only on whether a path is given: "/sdcard/a.jpg" gives 4098 and "" gives
       // 4097.
       int type=Util.isNullOrEmpty(picturePath)?4097:4098;
       BlogTransaction mTransaction=new BlogTransaction(type);
       mTransaction.picturePath=picturePath;
       mTransaction.content=content;
       mTransaction.latitude=latitude;
       mTransaction.longitude=longitude;
       mTransaction.shareByUrl=false;
       mTransaction.title=title;
       return mTransaction;
    }
    public static BlogTransaction newUrlShare(String content, String picturePath ,String latitude,String longitude)
    {
       // Here a picture counts only when the path starts with "http", so a local path gives 4097.
       // buildShareRequest still branches on whether the path is non-empty, not on the type.
       int type=!Util.isNullOrEmpty(picturePath)&&picturePath.startsWith("http")?4098:4097;
       BlogTransaction mTransaction=new BlogTransaction(type);
       mTransaction.picturePath=picturePath;
       mTransaction.content=content;
       mTransaction.latitude=latitude;
       mTransaction.longitude=longitude;
       mTransaction.shareByUrl=true;
       return mTransaction;
    }
    /**
     * The consumer key pair is chosen by mode: below 1 gives the old pair, anything else the
     * current one. initOAuth runs before updateCredentials so the new token and secret apply to
     * the chosen pair.
     */
    private void saveAccount(String token,String secret,int mode)
    {
        if(mode<1)
        {
            SinaService.getInstance().initOAuth(SinaService.TOKEN_KEY_OLD, SinaService.TOKEN_SECRET_OLD);
        }else{
            SinaService.getInstance().initOAuth(SinaService.TOKEN_KEY, SinaService.TOKEN_SECRET);
        }
        SinaService.getInstance().updateCredentials(token, secret);
    }
    /**
     * Returns false, and leaves the credentials unchanged, for a null result or one with an empty
     * account.
     */
    private boolean saveLoginResult(LoginResult result)
    {
        boolean ret=false;
        if(result!=null&&!Util.isNullOrEmpty(result.getAccount()))
        {
            saveAccount(result.getAccount(),result.getAlias(),result.getMode());
            ret=true;
        }
        return ret;
    }

    @Override
    public void execute() {
        // The account is read on every run, so a run resubmitted after login sees the account as
        // it is stored at that point.
        account = ManagerWeiboAccount.getLoginResult(3);
        // A state below 2 means login comes first. This run ends here and continues in
        // onTransactionSuccess or onTransactionError.
        if(account!=null&&account.getState()<2)
        {
            saveAccount(account.getAccount(),account.getAlias(),account.getMode());
            LoginTransaction2 t=LoginTransaction2.create();
            t.setListener((TransactionListener)this); 
            getEngine().submit(t);
            return;
        }else
        {
            // A null account, or one with no token, ends the transaction with -2.
            if(!saveLoginResult(account))
            {
                notifyError(-2, null);
                NTLog.d("***********", "Error  withou token & secret to send blog");
                release();
                return;
            }
            // With no user name yet, loginWithResult is called on this account before posting.
            if(account.getUserName()==null)SinaService.getInstance().loginWithResult(account,null);
        }
        switch (getType()) {
            case 4097:
            case 4098:
                request=buildShareRequest(content,latitude,longitude,picturePath); 
                break;
        }
        // A null request comes from a FileNotFoundException while building. Either that or a
        // cancelled transaction ends with -4.
        if(request!=null&&!isCancelled())
        {
            sendRequest(request);
        }else
        {
            notifyError(-4, null);
            release();
        }

    }

    @Override
    public void onResult(String jsonRet) {
        Object result=null;
        switch (getType()) {
            case 4097:
            case 4098:
                result=parseSendResult(jsonRet);

                break;
        }
        // A cancelled transaction gets no callback. A reply that cannot be parsed, or has no id,
        // is reported as -1.
        if(!isCancelled())
        {
        if(result!=null)
        {
            notifyListener(0, result);
        }else
        {
            notifyError(-1, null);
        }
        }

    }


    @Override
    public void onError(int errCode, String errMsg) {
        // The stored account's name is attached to the parsed error when an account was loaded.
        ErrDescrip d=SinaService.getInstance().parseError(errCode, errMsg);
        if(account!=null)d.setAccountName(account.getUserName());
        notifyError(d.code, d);
    }
    /**
     * Keeps the reply's "id" as the message. Malformed JSON or an empty id gives null.
     */
    private SendBlogResult parseSendResult(String jsonRet)
    {
        SendBlogResult ret=new SendBlogResult(3);
        try {
            JSONObject jsonObj=new JSONObject(jsonRet);
            ret.setMessage(BaseUtil.normalize(jsonObj.optString("id")));
        } catch (JSONException e) {
            e.printStackTrace();
            ret=null;
        }
        if(ret!=null&&Util.isNullOrEmpty(ret.getMessage()))
        {
            ret=null;
        }
        return ret;
    }
    private THttpRequest buildShareRequest(String content,String lat,String lon,String picPath)
    {
        THttpRequest request=null;
        // Both branches POST to the same endpoint with the OAuth token as access_token: a
        // multipart body when a picture path is given, a URL-encoded form otherwise.
        if(!Util.isNullOrEmpty(picPath))
        {
            StringBuffer url=new StringBuffer(SinaService.getInstance().buildUrl("/2/statuses/share.json"));
            List<Part> parts=new ArrayList<Part>();
            try {
                parts.add(new StringPart("access_token",SinaService.getInstance().getOAuth().token,"utf-8"));
                parts.add(new StringPart("status", content,"utf-8"));
                // lat and long are sent only when they are non-empty.
                if(!BaseUtil.isEmpty(lat))parts.add(new StringPart("lat", lat,"utf-8"));
                if(!BaseUtil.isEmpty(lon))parts.add(new StringPart("long",lon,"utf-8"));

                if(picPath.startsWith("android_res://"))  //判断从asset读取
                {
                    parts.add(new FilePart("pic", new ResFilePartSource(ContextUtil.getContext(),picPath)));
                }  
                else if(new File(picPath).exists())parts.add(new FilePart("pic", new File(picPath)));
               Part[] partArray=new Part[parts.size()];
               parts.toArray(partArray);
                MultipartEntity mpEntity = new MultipartEntity(partArray);
                request=new THttpRequest(url.toString(), THttpMethod.POST);
                request.setEntity(mpEntity);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

        }else
        {
            String url=SinaService.getInstance().buildUrl("/2/statuses/share.json");
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(new BasicNameValuePair("access_token",SinaService.getInstance().getOAuth().token));
            list.add(new BasicNameValuePair("status",content));
            if(!BaseUtil.isEmpty(lat))list.add(new BasicNameValuePair("lat", lat));
            if(!BaseUtil.isEmpty(lon))list.add(new BasicNameValuePair("long",lon));
            UrlEncodedFormEntity formEntity=null; 
            try {
                formEntity = new UrlEncodedFormEntity(list, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // On an encoding failure the POST is still made, but with no body.
                formEntity=null;
            }
            request=new THttpRequest(url.toString(), THttpMethod.POST);
            if(formEntity!=null)request.setEntity(formEntity);
        }
        return request;
    }
    @Override
    public void onTransactionSuccess(int arg0, int arg1, int arg2, Object arg3) {
        // Called when LoginTransaction2 succeeds. The whole run repeats, starting again from
        // loading the account.
        getEngine().submit(this);
        // Reexecute
    }
    @Override
    public void onTransactionError(int arg0, int arg1, int arg2, Object arg3) {
        Object result=arg3;
        // An ErrDescrip from the login goes through handleErrorCode and is passed on with the
        // login's code, and then this transaction is released.
        if(result!=null&&result instanceof ErrDescrip)
        {
            result=SinaService.getInstance().handleErrorCode((ErrDescrip)result);
        }
        notifyError(arg0, result);
        release();

    }

}
