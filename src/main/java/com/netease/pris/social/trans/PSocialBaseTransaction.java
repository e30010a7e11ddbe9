/*
 * Base for social transactions: it routes results through a JSON notify transaction, turns events
 * into error notifications and leaves result handling to subclasses. sendResult can serve a
 * bundled asset file in place of a network request.
 */
package com.netease.pris.social.trans;

import com.netease.activity.util.ContextUtil;
import com.netease.framework.task.AsyncTransaction;
import com.netease.framework.task.NotifyTransaction;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PSocialBaseTransaction extends AsyncTransaction {
    
    protected PSocialBaseTransaction(int type) {
        super(type);
    }
    
    @Override
    public NotifyTransaction createNotify(Object result, int id, int page) {
        return new PSocialJsonNotifyTransaction(this, result, id, page);
    }
    
    /**
     * org.json's put with a null value removes the key, so the object holds only resCode 0.
     */
    protected JSONObject createDefaultResponse() {
        JSONObject json = new JSONObject();
        try {
            json.put("resCode", 0);
            json.put("resDesc", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
    
    @Override
    protected void onEvent(int id, Object msg) {
        notifyError(id, msg);
    }

    @Override
    protected void onComplete(int httpRespCode, Object rst) {
        
    }
    
    @Override
    protected void sendResult(Object req) {
        if (useLocalAsset) {
            try {
                String path = "test/" + assetName;
                // The asset stream is handed to createNotify as the result, so it goes through the
                // same notify path as a network response.
                InputStream is = ContextUtil.getContext().getAssets().open(path);
                
                NotifyTransaction nt = createNotify(is, 0, 0);
                getEngine().submit(nt);
            } catch (Exception e) {
                // If the asset cannot be opened, the caller gets an error and the transaction is
                // released.
                notifyError(0, null);
                release();
            }
        } else {
            super.sendResult(req);
        }
    }
    
    /**
     * Returns null by default, so a transaction that does not override it adds nothing to a batch
     * body.
     */
    public String getBatchItem() {
        return null;
    }

    
    private boolean useLocalAsset;
    private String assetName;
}
