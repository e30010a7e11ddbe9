package com.netease.pris.social.trans;

import com.netease.framework.task.AsyncTransaction;
import com.netease.framework.task.TransactionListener;

import java.util.LinkedList;
import java.util.List;

/**
 * Runs child transactions and is released once no registered child remains.
 */
public abstract class PSocialParentTransaction extends PSocialBaseTransaction implements
        TransactionListener {

    List<AsyncTransaction> childTransactions;

    /**
     * An empty array used only as the monitor guarding childTransactions.
     */
    Object[] lock = new Object[] {};

    boolean childStarted = false;

    protected PSocialParentTransaction(int type) {
        super(type);
    }

    protected void startChild(AsyncTransaction transaction) {
        addChild(transaction, true);
    }

    /**
     * Children take this transaction's group and priority and report back to it as listener. They
     * are registered before being started, so a result cannot arrive for an unknown child.
     */
    protected void addChild(AsyncTransaction transaction, boolean start) {
        childStarted = true;
        transaction.setGroup(getGroup());
        transaction.setPriority(getPriority());
        transaction.setListener(this);
        synchronized (lock) {
            if (null == childTransactions)
                childTransactions = new LinkedList<AsyncTransaction>();
            childTransactions.add(transaction);
        }
        if (start)
            getEngine().submit(transaction);
    }

    @Override
    public void cancel() {
        super.cancel();
        if (null != childTransactions) {
            List<AsyncTransaction> transactions = new LinkedList<AsyncTransaction>();
            // Cancels from a copy, so the loop is unaffected if childTransactions changes while
            // children are cancelled.
            synchronized (lock) {
                transactions.addAll(childTransactions);
            }
            for (AsyncTransaction transaction : transactions) {
                transaction.cancel();
            }
        }
    }

    /**
     * Matches by getId(). Callers hold lock.
     */
    private void removeChild(int childTransactionId) {
        if (null != childTransactions) {
            AsyncTransaction transaction = null;
            for (AsyncTransaction item : childTransactions) {
                if (item.getId() == childTransactionId) {
                    transaction = item;
                    break;
                }
            }
            if (null != transaction)
                childTransactions.remove(transaction);
        }
    }

    /**
     * Also true when no child was ever added.
     */
    protected boolean isIdle() {
        return (null == childTransactions || 0 == childTransactions.size());
    }

    @Override
    public final void onTransactionError(int group, int code, int childTransactionId,
            Object response) {
        synchronized (lock) {
            // A child reporting group -1000 stays registered, so this transaction is not released
            // for it.
            if (-1000 != group) {
                removeChild(childTransactionId);
            }
            handleFailure(group, code, childTransactionId, response);
        }
        if (isIdle())
            release();
    }

    @Override
    public final void onTransactionSuccess(int group, int code, int childTransactionId,
            Object response) {
        synchronized (lock) {
            if (-1000 != group) {
                removeChild(childTransactionId);
            }
            handleSuccess(group, code, childTransactionId, response);
        }
        if (isIdle())
            release();
    }

    public abstract void handleFailure(int group, int code, int childTransactionId,
            Object response);

    public abstract void handleSuccess(int group, int code, int childTransactionId,
            Object response);

}
