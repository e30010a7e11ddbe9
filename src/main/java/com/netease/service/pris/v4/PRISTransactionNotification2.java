/*
 * Shows one push message, fetching its image first when it can. execute asks for a square
 * thumbnail of the message image. It downloads that image through a resource transaction only if
 * the URL is non-empty, the network is connected and image download is allowed. Otherwise it posts
 * the message at once with no bitmap. The download's success and error callbacks, and onEvent, all
 * end in showPushMessage. That method posts a ShowPushMessageEvent on the default EventBus and
 * then releases this transaction.
 */
package com.netease.service.pris.v4;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.netease.activity.util.ContextUtil;
import com.netease.config.PrefConfig;
import com.netease.framework.task.TransactionListener;
import com.netease.pris.atom.data.UIPushMessage;
import com.netease.pris.notification.eventbus.ShowPushMessageEvent;
import com.netease.pris.template.TemplateCenter;
import com.netease.pris.template.TemplateImage;
import com.netease.pris.util.PhoneUtil;
import com.netease.service.pris.PRISBaseTransaction;
import com.netease.service.pris.PRISCacheResult;
import com.netease.service.pris.PRISTransactionResource;

import de.greenrobot.event.EventBus;

public class PRISTransactionNotification2 extends PRISBaseTransaction implements TransactionListener{

    /**
     * Set once by the constructor and read by showPushMessage; execute reads it too, so a null
     * message fails there.
     */
    UIPushMessage pushMessage= null;
    public PRISTransactionNotification2(UIPushMessage message) {
        super(5);
        pushMessage = message;
    }

    @Override
    public void execute() {
        String imageUrl = pushMessage.getImage();
        if(!TextUtils.isEmpty(imageUrl)){
            // Side length is 72 scaled by screen density and truncated to int, e.g. density 1.5
            // gives 108 and density 1.33 gives 95 (95.76 truncated); width equals height, so the
            // thumbnail is square.
            int height = (int) (72* TemplateCenter.getDensity());
            int width = height;
            imageUrl= TemplateImage.toSizedImagePath(imageUrl, width, height);
        }
        Context context = ContextUtil.getContext();
        if(!TextUtils.isEmpty(imageUrl) && PhoneUtil.isNetConnected(context) && PhoneUtil.allowsImageDownload(context)){
            PRISTransactionResource tr = PRISTransactionResource.createCustom(imageUrl, true, true, true);
            // Registering this object routes the download's success or error back to the callbacks
            // below, and each of them finishes with showPushMessage.
            tr.setListener((TransactionListener)this);
            getEngine().submit(tr);
        }else{
            showPushMessage(null);
        }
    }

    @Override
    protected void onEvent(int arg0, Object arg1) {
        showPushMessage(null);
    }

    @Override
    public void onTransactionSuccess(int fromIndex, int toIndex, int totalCount, Object result) {
        Bitmap icoBitmap=null;
        // A result that is not a PRISCacheResult is treated like a missing image, so the message
        // is still shown without an icon.
        if(result!=null && result instanceof PRISCacheResult){
            PRISCacheResult cacheResult = (PRISCacheResult)result;
            icoBitmap = cacheResult.bitmap;
        }
        showPushMessage(icoBitmap);
    }

    @Override
    public void onTransactionError(int fromIndex, int toIndex, int index, Object result) {
        showPushMessage(null);
    }

    /**
     * Every path ends here, posting exactly one event with the layout style read from preferences
     * at posting time; release comes after the post, so the message is never dropped.
     */
    private void showPushMessage(Bitmap icoBitmap){
        int layout = PrefConfig.getPushMessageStyle();
        ShowPushMessageEvent messageEvent = new ShowPushMessageEvent(pushMessage,layout,false,icoBitmap);
        EventBus.getDefault().post(messageEvent);
        release();
    }
}
