package com.netease.pris.social.trans;

import android.graphics.Bitmap;

import com.netease.framework.http.PrisHttpRequest;
import com.netease.framework.http.THttpMethod;
import com.netease.service.pris.PRISService;

import java.io.ByteArrayOutputStream;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

/**
 * Uploads a picture for a private message (type 192) as JPEG and answers with its URL.
 */
public class PSocialUploadPictureTransaction extends PSocialBaseTransaction {

    private Bitmap picture;

    protected PSocialUploadPictureTransaction(int type) {
        super(type);
    }

    public static PSocialUploadPictureTransaction create(Bitmap picture) {
        PSocialUploadPictureTransaction trans = new PSocialUploadPictureTransaction(192);
        trans.picture = picture;
        return trans;
    }

    @Override
    public void execute() {
        if (picture == null) {
            notifyError(0, null);
            release();
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        PrisHttpRequest request = new PrisHttpRequest("/sns/info/upload.atom", THttpMethod.POST);
        ByteArrayEntity entity = new ByteArrayEntity(out.toByteArray());
        entity.setContentType("image/jpeg");
        request.setEntity(entity);
        request.setSigned(true);
        request.setSalt(PRISService.getInstance().getAccountId());
        sendResult(request);
    }

    @Override
    protected void onComplete(int code, Object result) {
        String url = result instanceof JSONObject ? ((JSONObject) result).optString("url") : null;
        if (url == null || url.length() == 0) {
            notifyError(0, null);
        } else {
            notifyListener(0, url);
        }
    }
}
