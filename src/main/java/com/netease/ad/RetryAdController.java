package com.netease.ad;

import android.content.Context;

import com.netease.ad.db.RetryAd;
import com.netease.ad.db.RetryAdDao;
import com.netease.ad.document.MMATracking;

/**
 * Sends the stored failed monitor reports again (AdManager.startRetry); a report leaves the store
 * once it got through.
 */
public class RetryAdController {

    private final RetryAdDao dao;

    public RetryAdController(Context context) {
        dao = new RetryAdDao(context.getApplicationContext());
    }

    public RetryAdDao getDao() {
        return dao;
    }

    public void startRetry() {
        for (RetryAd item : dao.getItems()) {
            MMATracking.uploadRetryAds(item);
        }
    }

    public void close() {
        dao.close();
    }
}
