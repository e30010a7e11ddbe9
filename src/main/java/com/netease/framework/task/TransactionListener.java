package com.netease.framework.task;

/**
 * Hears a transaction's results: the message code, the transaction type, its id and the payload
 * (or the error).
 */
public interface TransactionListener {
    void onTransactionSuccess(int code, int type, int id, Object data);

    void onTransactionError(int code, int type, int id, Object error);
}
