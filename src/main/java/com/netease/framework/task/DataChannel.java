package com.netease.framework.task;

/**
 * Carries the requests of asynchronous transactions (HttpDataChannel sends them over HTTP) and
 * hands their answers back to the transaction engine as notify transactions.
 */
public abstract class DataChannel {
    protected TransactionEngine transactionEngine;

    public DataChannel(TransactionEngine transactionEngine) {
        this.transactionEngine = transactionEngine;
    }

    public abstract void sendRequest(Object request, AsyncTransaction transaction);

    public abstract void cancelTransaction(AsyncTransaction transaction);

    public abstract void cancelRequests(Class clazz);

    /** A transaction's request goes out; its answer comes back to the transaction. */
    public void sendResult(Object request, AsyncTransaction transaction) {
        sendRequest(request, transaction);
    }

    /** Drops every pending request of this class. */
    public void dispatchClass(Class clazz) {
        cancelRequests(clazz);
    }

    public void removeTransaction(AsyncTransaction transaction) {
        cancelTransaction(transaction);
    }
}
