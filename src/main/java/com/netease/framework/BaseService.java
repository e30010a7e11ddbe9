/*
 * Lazily created singleton that owns a transaction engine, wired to an HTTP engine through a data
 * channel, and feeds it cache-update and request-control transactions. release shuts both engines
 * down and drops the instance, so the next getInstance builds fresh engines.
 */
package com.netease.framework;

import com.netease.file.StoreFile;
import com.netease.framework.http.HttpDataChannel;
import com.netease.framework.http.HttpEngine;
import com.netease.framework.task.Transaction;
import com.netease.framework.task.TransactionEngine;
import com.netease.http.cache.CacheResultEx;
import com.netease.http.cache.trans.CacheUpdateTransaction;
import com.netease.service.pris.v4.PRISRequestReqControl;

public class BaseService {

    private static BaseService instance;

    TransactionEngine transactionEngine = new TransactionEngine(1, 2);
    HttpEngine httpEngine = new HttpEngine(1, 1);

    private BaseService() {
        // The channel links the transaction engine to the HTTP engine and is set before any
        // transaction can be submitted.
        transactionEngine.setChannel(new HttpDataChannel(transactionEngine, httpEngine));
    }

    public static BaseService getInstance() {
        if (instance == null) {
            instance = new BaseService();
        }

        return instance;
    }

    public static void release() {
        if (instance != null) {
            instance.releaseEngines();
            // Cleared after the shutdown so that later getInstance calls build a new service
            // instead of returning one whose engines are null.
            instance = null;
        }
    }

    public TransactionEngine getTransactionEngine(){
        return transactionEngine;
    }

    private void releaseEngines(){
        if (httpEngine != null) {
            httpEngine.shutdown2();
            httpEngine = null;
        }

        if (transactionEngine != null) {
            transactionEngine.shutdown();
            transactionEngine = null;
        }
    }

    protected void submit(Transaction transaction) {
        // If releaseEngines has already nulled the engine on an instance a caller still holds, the
        // transaction is dropped without error.
        if (transactionEngine != null) {
            transactionEngine.submit(transaction);
        }
    }


    public void updateCacheResult(String key, CacheResultEx result) {
        submit(CacheUpdateTransaction.create(key, result));
    }

    public void updateCacheFile(String key, StoreFile value) {
        submit(CacheUpdateTransaction.create(key, value));
    }

    public void sendReqControl() {
        submit(new PRISRequestReqControl());
    }

}
