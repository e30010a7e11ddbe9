/*
 * Groups several social transactions into one POST to /batch.json whose body is a JSON array of
 * each member's batch item. The reply is forwarded to the listener and handed to a batch notify
 * transaction for parsing, and the listener can optionally be copied to every member.
 */
package com.netease.pris.social.trans;

import com.netease.framework.http.PrisHttpRequest;
import com.netease.framework.http.THttpMethod;
import com.netease.framework.task.NotifyTransaction;
import com.netease.framework.task.TransactionListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.ByteArrayEntity;

public class PSocialBatchTransaction extends PSocialBaseTransaction {
    private List<PSocialBaseTransaction> transactions = null;
    /**
     * When true, setListener also gives the batch's listener to each member already added; members
     * added later do not get it.
     */
    private boolean propagateListener = false;
    
    protected PSocialBatchTransaction(int type) {
        super(type);
    }
    
    public static PSocialBatchTransaction createBatch(int id, boolean propagateListener, PSocialBaseTransaction... trans) {
        PSocialBatchTransaction ret = new PSocialBatchTransaction(id);
        ret.propagateListener = propagateListener;
        ret.transactions = new ArrayList<PSocialBaseTransaction>();
        if (trans != null && trans.length > 0) {
            for (PSocialBaseTransaction t : trans) {
                ret.transactions.add(t);
            }
        }
        return ret;
    }
    
    public void add(PSocialBaseTransaction trans) {
        if (transactions == null) {
            transactions = new ArrayList<PSocialBaseTransaction>();
        }
        transactions.add(trans);
    }
    
    @Override
    public void setListener(TransactionListener listener) {
        super.setListener(listener);
        if (propagateListener && transactions != null && !transactions.isEmpty()) {
            for (PSocialBaseTransaction t : transactions) {
                t.setListener(listener);
            }
        }
    }
    
    @Override
    public void execute() {
        if (transactions != null && !transactions.isEmpty()) {
            // Items that return null are skipped without a stray comma: items a, null and b give
            // the body "[ a, b ]".
            String body = "[ ";
            boolean first = true;
            for (PSocialBaseTransaction trans : transactions) {
                String temp = trans.getBatchItem();
                if (temp != null) {
                    if (first) {
                        first = false;
                    } else {
                        body += ", ";
                    }
                    
                    body += temp;
                }
            }
            body += " ]";
            PrisHttpRequest req = new PrisHttpRequest("/batch.json", THttpMethod.POST);
            // getBytes uses the platform default charset.
            req.setEntity(new ByteArrayEntity(body.getBytes()));
            
            sendResult(req);
        } else {
            // An empty or missing member list finishes at once with a null result and sends no
            // request.
            notifyListener(0, null);
        }
    }
    
    @Override
    public void onComplete(int httpRespCode, Object rst) {      
        // The raw response is forwarded to the listener unchanged with id 0.
        notifyListener(0, rst);
    }
    
    @Override
    public NotifyTransaction createNotify(Object result, int id, int page) {
        return new PSocialJsonBatchNotifyTransaction(this, result, id, page);
    }
}
