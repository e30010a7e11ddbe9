/*
 * Shows a picture chosen by the caller and, when the header button is tapped, uploads it and
 * returns a short URL to the caller as the activity result. The upload is two chained requests:
 * SocialService.uploadPicture, whose reply in socialCallback is passed to
 * PRISAPI.submitReverseRequest, whose reply in prisCallback carries the URL. Each step stores its
 * request id and ignores replies with other ids. A non-cancelable progress dialog stays up until
 * the chain ends in a toast, and only success sets RESULT_OK with the "pictureShortUrl" extra and
 * finishes.
 */
package com.netease.social.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.netease.activity.util.ToastUtils;
import com.netease.framework.ActivityEx;
import com.netease.library.util.BitmapUtil;
import com.netease.pris.PRISAPI;
import com.netease.pris.PRISCallback;
import com.netease.pris.R;
import com.netease.pris.activity.dialog.CustomProgressDialog;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.social.SocialCallback;
import com.netease.pris.social.SocialService;

public class TalkPicturePreviewActivity extends ActivityEx implements View.OnClickListener{
	
    UrlImageView imageView;
    Bitmap bitmap;
    TextView sendButton;
    CustomProgressDialog sendingDialog;
    
    /**
     * Id of the pending uploadPicture request, then of the reverse request below; -1 when that
     * step is idle.
     */
    int sendRequestId = -1;
    int uploadRequestId = -1;
    
    /**
     * The context is cast to Activity, so it must be one; the caller gets the URL in
     * onActivityResult with this requestCode.
     */
    public static void launch(Context context, String picturePath, int requestCode){
        Intent intent = new Intent(context, TalkPicturePreviewActivity.class);
        intent.putExtra("picturePath", picturePath);
        ((Activity)context).startActivityForResult(intent, requestCode);
    }
    
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        
        setTitleBarEnabled(true);
        
        String picturePath = null;
        
        try{
            picturePath = getIntent().getStringExtra("picturePath");
        }catch(Exception e){
            e.printStackTrace();
        }
        
        //如果没有通过intent传入图片地址，则不进入预览页面
        if(picturePath == null){
            finish();
            return;
        }
        
        setContentView(R.layout.talk_picture_preview);
        
        setBackEnabled(false);
        
        int padding = getResources().getDimensionPixelSize(R.dimen.book_topic_right_padding);
        
        sendButton = (TextView) findViewById(R.id.head_text_num);
        sendButton.setText(R.string.talk_picture_preview_send);
        sendButton.setVisibility(View.VISIBLE);
        sendButton.setPadding(padding, 0, padding, 0);
        sendButton.setOnClickListener(this);
        
        imageView = (UrlImageView)findViewById(R.id.imageView_picture);

        setTitle("");
        
        bitmap = BitmapUtil.loadBitmap(picturePath);
        
        // The loaded bitmap is rotated according to the file's EXIF orientation before display and
        // upload.
        bitmap = BitmapUtil.rotateByExif(picturePath, bitmap);
        
        // A failed load closes the screen after a toast, before the callbacks are registered.
        if(bitmap == null){
            ToastUtils.showToast(this, R.string.talk_picture_preview_select_picture_fail);
            finish();
            return;
        }
        
        imageView.setImageBitmap(bitmap);
        
        SocialService.getInstance().addCallback(socialCallback);
        
        PRISAPI.getInstance().addCallback(prisCallback);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
        
        case R.id.head_text_num:
            // Each tap starts a new upload and overwrites the id, so only the latest upload's
            // reply is handled.
            sendRequestId = SocialService.uploadPicture(bitmap);
            
            // A new dialog is created only when none is showing; it cannot be cancelled, so only a
            // reply closes it.
            if(sendingDialog == null || !sendingDialog.isShowing()){
                sendingDialog= CustomProgressDialog.createDialog(this);
                sendingDialog.setMessage(getString(R.string.talk_picture_preview_sending));
                sendingDialog.setCancelable(false);
                sendingDialog.show();
            }
            
            break;
            
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SocialService.getInstance().removeCallback(socialCallback);
        PRISAPI.getInstance().removeCallback(prisCallback);
        bitmap = null;
    }

    SocialCallback socialCallback = new SocialCallback() {
        
        @Override
        public void onMessageTextLoaded(int id, String result) {
            if(sendRequestId == id){
                sendRequestId = -1;
                // The upload result starts the second request; the dialog stays open until its
                // reply.
                uploadRequestId = PRISAPI.getInstance().submitReverseRequest(result);
            }
        }
        
        @Override
        public void onMessageTextFailed(int id,int errorCode, String message) {
            // A failed upload ends the chain here with a failure toast and no result.
            if(sendRequestId == id){
                sendRequestId = -1;
                if (sendingDialog != null) {
                    sendingDialog.dismiss();
                }
                ToastUtils.showToast(TalkPicturePreviewActivity.this, R.string.talk_picture_preview_send_fail);
            }
        }
    };
    
    PRISCallback prisCallback = new PRISCallback() {
        
        @Override
        public void onTextPairUpdated(int id, String url, String result, boolean hintBind) {
            if(uploadRequestId == id){
                uploadRequestId = -1;
                
                if (sendingDialog != null) {
                    sendingDialog.dismiss();
                }
                
                // A reply with hintBind set or an empty result counts as failure and leaves the
                // screen open.
                if(hintBind || TextUtils.isEmpty(result)){
                    ToastUtils.showToast(TalkPicturePreviewActivity.this, R.string.talk_picture_preview_send_fail);
                }else{
                    ToastUtils.showToast(TalkPicturePreviewActivity.this, R.string.talk_picture_preview_send_success);
                    Intent intent = new Intent();
                    // Newlines and tabs are stripped from the URL before it is returned.
                    intent.putExtra("pictureShortUrl", result.replaceAll("(\n|\t)", ""));
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        }
    };
}
