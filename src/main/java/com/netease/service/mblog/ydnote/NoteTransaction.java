/*
 * Saves one note to the note service, optionally uploading an image first, as a resubmitted state
 * machine driven by step. Step 0 uploads the image at localPath; its reply supplies imageUrl and
 * the image path, and the transaction submits itself again so execute builds the create-note
 * request at step 2, which embeds an img tag in the content. Each execute first loads the stored
 * access token and secret from the account database into the shared YdNoteService OAuth state, so
 * requests are signed with them. A non-null reply at step 2 is reported as success, and failures
 * go through notifyError.
 */
package com.netease.service.mblog.ydnote;

import android.text.TextUtils;

import com.netease.Log.NTLog;
import com.netease.activity.util.ContextUtil;
import com.netease.framework.http.THttpMethod;
import com.netease.framework.http.THttpRequest;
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
import com.netease.util.oauth.OAuthHttpRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoteTransaction extends BaseTransaction {
    private String source;
    private String title;
    private String content;
    private String localPath;
    /**
     * Remote URL of the uploaded image, read from the upload reply; when empty, no img tag is
     * added to the content.
     */
    private String imageUrl;
    /**
     * Notebook path, sent with the create request only when non-empty.
     */
    private String notebook;

    private String token;

    private boolean sync;
    /**
     * 0 means upload the image first, 1 means go straight to creating the note, and 2 means the
     * create request has been built; create() starts at 1 when no image path is given.
     */
    private byte step = 0;

    protected NoteTransaction(int requestId) {
        super(requestId);
    }

    public static NoteTransaction create(String token, String title,
            String content, String imgs, String source, boolean sync) {
        NoteTransaction tx = new NoteTransaction(
                4097);
        tx.token = token;
        tx.title = title;
        tx.content = content;
        tx.localPath = imgs;
        tx.source = source;
        tx.sync = sync;

        if (Util.isNullOrEmpty(imgs)) {
            tx.step = 1;
        }

        return tx;
    }

    @Override
    public void onResult(String result) {
        try {
            if (result != null) {
                // An upload reply gives the image's url and src; the step moves to 1 and the
                // resubmitted execute turns that into the create-note request.
                if (step == 0) {
                    JSONObject res = new JSONObject(result);
                    imageUrl = res.optString("url");
                    localPath = res.optString("src");
                    step ++;
                    getEngine().submit(this);
                    return;
                }
                
                // Past step 0 and not at step 1, this reply answers the create request, so the
                // note is reported as saved.
                if (step != 1) {
                    notifyListener(0, new SendBlogResult(
                            -1));
                    return;
                }
                
                JSONObject jstr = new JSONArray(result).optJSONObject(0);
                notebook = jstr.optString("path");
                if (!TextUtils.isEmpty(notebook)) {
                    step ++;
                    getEngine().submit(this);
                    return;    
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached for a null reply, a parse exception, or an empty notebook path.
        fail(0, "有道笔记保存失败");
    }

    @Override
    public void onError(int code, String error) {
        // With no error body there is nothing to parse, so the fixed save-failed message is used.
        if (error == null) {
            fail(0, "有道笔记保存失败");
        } else {
            ErrDescrip err = YdNoteService.getInstance().parseError(code, error);
            // parseError sets errorCode to an empty string when the body has no error field;
            // parseInt then throws, and the empty catch skips the invalidation.
            if (err != null && err.errorCode != null) {
                try {
                    int errCode = Integer.parseInt(err.errorCode);
                    switch (errCode) {
                        case 220: // 用户不存在
                        case 207: // 用户认证错误
                        case 1001: // 授权过期
                        case 1015: // 授权失败
                        case 307: // 应用未经授权
                            // These codes mean the stored authorization no longer works, so the
                            // saved account is marked invalid; the fall-through into default only
                            // ends the switch.
                            ManagerWeiboAccount.invalidateAccount(-1);
                        default:
                            break;
                    }
                } catch (Exception e) {
                }
            }

            notifyError(0, err);
        }
    }

    /**
     * 失败
     */
    private void fail(int errCode, String errCause) {
        notifyError(errCode, new ErrDescrip(-1, errCode, null, errCause));
    }

    /**
     * 设置Token内容
     */
    private void storeToken(String token, String tokenSecret, int tokenMode) {
        YdNoteService.getInstance().updateCredentials(token, tokenSecret);
    }

    /**
     * 从帐户数据库中，取出Token相关内容
     * 
     * @return 是否取出成功
     */
    private boolean loadAccountToken() {
        boolean succ = false;
        LoginResult res = ManagerWeiboAccount
                .getLoginResult(-1);
        // Both account and alias must be present; LoginTransaction fills them with the access
        // token and secret.
        if (res != null && !Util.isNullOrEmpty(res.getAccount())
                && !Util.isNullOrEmpty(res.getAlias())) {
            // accessToken secret
            storeToken(res.getAccount(), res.getAlias(), res.getMode());
            succ = true;
        }
        return succ;
    }

    private THttpRequest createUploadRequest() {
        OAuthHttpRequest request = null;
        String url = YdNoteService.getInstance().buildUrl("/yws/open/resource/upload.json");
        try {
            ArrayList<Part> parts = new ArrayList<Part>();
            String path = localPath;
            // An empty path leaves request null, which execute reports as a failure.
            if (!BaseUtil.isEmpty(localPath)) {
                // Paths with this prefix name an app resource rather than a file on disk.
                if (path.startsWith("android_res://")) {
                    parts.add(new FilePart("file", new ResFilePartSource(ContextUtil.getContext(), path)));
                } else {
                    File img = new File(path);
                    if (img.exists()) {
                        parts.add(new FilePart("file", img));
                    } else {
                        // No image file to upload, so the note is created without it.
                        localPath = null;
                        // Jumping straight to step 2 makes the reply to this request count as the
                        // create-note result.
                        step = 2;
                        return createNoteRequest();
                    }
                }
                Part[] ps = new Part[parts.size()];
                parts.toArray(ps);

                MultipartEntity entity;
                entity = new MultipartEntity(ps);
                request = YdNoteService.getInstance().getOAuth().createRequest(THttpMethod.POST, url, null, entity);
            }
        } catch (FileNotFoundException e) {
            // If a part cannot open its source, request stays null and execute reports the
            // failure.
            localPath = null;
        }

        return request;
    }
    
    private THttpRequest createNoteRequest() {
        String url = YdNoteService.getInstance().buildUrl("/yws/open/note/create.json");

        ArrayList<Part> parts = new ArrayList<Part>();
        if (!TextUtils.isEmpty(this.title)) {
            parts.add(new StringPart("title", this.title, "utf-8"));
        }
        if (!TextUtils.isEmpty(this.source)) {
            parts.add(new StringPart("source", this.source, "utf-8"));
        }
        
        String imgTag = "";
        if (!TextUtils.isEmpty(imageUrl)) {
            // Example: localPath a.jpg and imageUrl u give <img path="a.jpg" src="u">; with
            // localPath null the path attribute is left out.
            imgTag = (localPath != null ? "<img path=\"" + localPath + "\" " : "<img ")
                    + "src=\"" + imageUrl + "\">";
        }
        
        // Only the first marker is replaced by the tag; with no marker the tag is appended.
        // content must be non-null here, and the field itself is rewritten.
        int refs = content.indexOf("!<---- img replace ---->!");
        if (refs > -1) {
            this.content = this.content.substring(0, refs) + imgTag
                    + this.content.substring(refs + "!<---- img replace ---->!".length());
        } else {
            this.content += imgTag;
        }
        
        parts.add(new StringPart("content", this.content, "utf-8"));
        
        if (!TextUtils.isEmpty(notebook)) {
            parts.add(new StringPart("notebook", notebook, "utf-8"));
        }

        Part[] ps = new Part[parts.size()];
        parts.toArray(ps);

        MultipartEntity entity;
        entity = new MultipartEntity(ps);
        return YdNoteService.getInstance().getOAuth().createRequest(THttpMethod.POST, url, null, entity);
    }
    
    @Override
    public void execute() {
        THttpRequest request = null;

        // Credentials are reloaded into the shared service on every run, before any request is
        // built; without a stored pair the transaction ends with code -2.
        if (!loadAccountToken()) {
            notifyError(-2, null);
            NTLog.d("***********", "Error  withou token & secret to send blog");
            release();
            return;
        }

        switch (step) {
            case 0:
                request = createUploadRequest();
                break;
            case 1:
                // Falls through to step 2 so that the reply to this request is recognised as the
                // create result.
                step ++;
            case 2:
                request = createNoteRequest();
                break;
        }

        if (request != null) {
            sendRequest(request);
        } else {
            fail(0, "有道笔记保存失败");
            release();
        }
    }
}
