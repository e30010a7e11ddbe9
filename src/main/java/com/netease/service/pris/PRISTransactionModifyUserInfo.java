/*
 * Updates the user's profile in one or two HTTP steps run by the same transaction object. With an
 * avatar bitmap, the first step uploads it as a JPEG multipart body. Its completion takes the
 * returned `url` as the profile avatar, switches to the info step and resubmits this transaction
 * to its engine. The info step posts the profile as JSON; its completion writes the profile into
 * the cached user info and the account table, then notifies listeners with any prompt info.
 * Results are wrapped in `PSocialJsonNotifyTransaction`.
 */
package com.netease.service.pris;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.netease.activity.util.ContextUtil;
import com.netease.framework.http.PrisHttpRequest;
import com.netease.framework.http.THttpMethod;
import com.netease.framework.http.THttpRequest;
import com.netease.framework.task.NotifyTransaction;
import com.netease.http.Entities.ByteArrayPartSource;
import com.netease.http.Entities.FilePart;
import com.netease.http.Entities.MultipartEntity;
import com.netease.http.Entities.Part;
import com.netease.http.Entities.StringPart;
import com.netease.pris.config.PRISConfig;
import com.netease.pris.database.ManagerAccount;
import com.netease.pris.social.data.AppPromptInfo;
import com.netease.pris.social.data.AppUserInfo;
import com.netease.pris.social.data.AppUserProfileInfo;
import com.netease.pris.social.trans.PSocialJsonNotifyTransaction;

import java.io.ByteArrayOutputStream;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class PRISTransactionModifyUserInfo extends PRISBaseTransaction {

    public final int STEP_UPLOAD_AVATAR = 1;
    public final int STEP_UPDATE_INFO = 2;
    
    THttpRequest request;
    /**
     * Current step, chosen from avatar presence; it only ever moves from upload to update.
     */
    int requestStep;
    Bitmap avatar;
    String avatarPath;
    String location;
    AppUserProfileInfo  profile;
    String signature;
    
    protected PRISTransactionModifyUserInfo(AppUserProfileInfo profile, Bitmap avatar, String avatarPath, String location, String signature, int type) {
        super(type);
        this.request = null;
        this.avatar = null;
        this.avatarPath = null;
        this.avatar = avatar;
        this.avatarPath = avatarPath;
        this.profile = profile;
        this.location = location;
        this.signature = signature;
        // A null avatar skips the upload and goes straight to the profile update.
        if (this.avatar == null) {
            this.requestStep = STEP_UPDATE_INFO;
        } else {
            this.requestStep = STEP_UPLOAD_AVATAR;
        }
    }
    
    public static PRISTransactionModifyUserInfo createUserInfoUpdate(AppUserProfileInfo profile, Bitmap avatar, String avatarPath, String location, String signature) {
        return new PRISTransactionModifyUserInfo(profile, avatar, avatarPath, location, signature, 601);
    }
    
    THttpRequest buildAvatarRequest() {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        // The bitmap is encoded as JPEG at quality 80 into memory.
        avatar.compress(Bitmap.CompressFormat.JPEG, 80, byteStream);
        THttpRequest  request = new PrisHttpRequest("/sns/info/upload.atom", THttpMethod.POST);
        
        final byte [] byt = byteStream.toByteArray();
        // The image bytes go in a single file part beside two fixed string fields.
        Part[] parts = new  Part[]{  
                 new StringPart("name", "test"),  
                 new StringPart("type", "1"),  
                 new FilePart("test.jpg", new ByteArrayPartSource("test.jpg", byt),"image/jpg", null)
            };
        
        MultipartEntity multPartEntry = new MultipartEntity(parts);
        request.setEntity(multPartEntry);
        
        return request;
    }
    
    THttpRequest buildInfoRequest() {
        THttpRequest request = new PrisHttpRequest("/sns/user/updateInfo.atom",THttpMethod.POST);
        JSONObject root = new JSONObject();
        try {
            // If `toJson` fails, the exception is printed and the body is sent as an empty JSON
            // object.
            root.put("userProfileInfo", profile.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        // `getBytes()` encodes with the platform default charset.
        ByteArrayEntity bodyEntity = new ByteArrayEntity(root.toString().getBytes());
        
        request.setEntity(bodyEntity);
        return request;
    }
    
    @Override
    public void execute() {
        // If config cannot be loaded from the database, the transaction is resubmitted to
        // `PRISService` and nothing is sent this time; this repeats until loading succeeds.
        if (!PRISConfig.loadConfigFromDb()) {
            PRISService.getInstance().submit(this);
            return ;
        }
        THttpRequest request = null;
        switch (requestStep) {
        case STEP_UPLOAD_AVATAR:
            request = buildAvatarRequest();
            break;
        // The info step falls into `default`, which only breaks, so the built request is kept.
        case STEP_UPDATE_INFO:
            request = buildInfoRequest();
        default:
            break;
        }
        // The request is null only when `requestStep` matches neither step.
        if (request == null) {
            release();
        } else {
            this.request = request;
            sendResult(this.request);
        }
    }
    
    @Override
    protected void onComplete(int notifyEvent, Object payload) {
        if (requestStep == STEP_UPLOAD_AVATAR) {
            // The step is switched before resubmitting, so the next `execute` builds the info
            // request. An upload reply without a `url` keeps the profile's existing avatar.
            requestStep = STEP_UPDATE_INFO;
            if (payload != null && payload instanceof JSONObject) {
                String iconUrl = ((JSONObject)payload).optString("url");
                if (!TextUtils.isEmpty(iconUrl)) {
                    profile.setAvatar(iconUrl);
                }
            }
            // Listeners are not notified after the upload; only the second step's completion
            // notifies them.
            getEngine().submit(this);
            return;
        }
        // The cached user info object is updated in place with the new profile, then saved for the
        // current account id.
        String accountId = PRISService.getInstance().getAccountId();
        AppUserInfo userInfo = PRISService.getInstance().getUserInfo();
        userInfo.setProfileInfo(profile);
        ManagerAccount.updateAccountUserInfo(ContextUtil.getContext(), accountId, userInfo);
        AppPromptInfo promptInfo = null;
        // Prompt info is optional and stays null when the reply has no `prompt` object.
        if (payload != null && payload instanceof JSONObject) {
            JSONObject jsonObject = ((JSONObject)payload).optJSONObject("prompt");
            if (jsonObject != null) {
                promptInfo = new AppPromptInfo(jsonObject);
            }
        }
        notifyListener(notifyEvent, promptInfo);
    }
    
    @Override
    public NotifyTransaction createNotify(Object result, int mode, int notifyEvent) {
        return new PSocialJsonNotifyTransaction(this, result, mode, notifyEvent);
    }
    
    
}
