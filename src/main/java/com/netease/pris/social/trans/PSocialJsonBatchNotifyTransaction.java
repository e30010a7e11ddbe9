package com.netease.pris.social.trans;

import com.netease.framework.task.AsyncTransaction;

import org.json.JSONArray;

/**
 * Notify of a /batch.json reply: the body is one JSON array with a {status, body} entry per batch
 * item, passed on whole (the parent splits it).
 */
public class PSocialJsonBatchNotifyTransaction extends PSocialJsonNotifyTransaction {

    public PSocialJsonBatchNotifyTransaction(AsyncTransaction target, Object payload, int mode, int code) {
        super(target, payload, mode, code);
    }

    @Override
    protected boolean isReply(Object value) {
        return value instanceof JSONArray;
    }
}
