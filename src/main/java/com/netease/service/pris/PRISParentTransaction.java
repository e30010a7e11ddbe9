/*
 * Transaction that starts child transactions, listens to how each ends and releases itself once no
 * tracked child remains. addChild gives each child this transaction's group and priority, sets
 * this as its listener and records it in a list guarded by lock. Each success or error removes the
 * finished child by id and calls the abstract hook while holding the lock. In sequential mode the
 * hook runs only when a tracked child was removed, and category -1000 skips removal and always
 * runs the hook.
 */
package com.netease.service.pris;

import com.netease.framework.task.AsyncTransaction;
import com.netease.framework.task.TransactionListener;

import java.util.LinkedList;
import java.util.List;

public abstract class PRISParentTransaction extends PRISBaseTransaction implements TransactionListener {

    List<AsyncTransaction> children;
    /**
     * Zero-length array used only as the monitor for children.
     */
    Object[] lock = new Object[0];
    /**
     * Set by the first addChild and never reset.
     */
    boolean childStarted = false;
    boolean sequential = false;

    protected PRISParentTransaction(int type, boolean sequential) {
        super(type);
        this.sequential = sequential;
    }

    protected PRISParentTransaction(int type) {
        this(type, false);
    }

    protected void startChild(AsyncTransaction transaction) {
        addChild(transaction, true);
    }

    /**
     * With submit false the child is only tracked, and the caller must submit it.
     */
    protected void addChild(AsyncTransaction transaction, boolean submit) {
        childStarted = true;
        transaction.setGroup(getGroup());
        transaction.setPriority(getPriority());
        transaction.setListener(this);
        synchronized (lock) {
            if (children == null)
                children = new LinkedList<AsyncTransaction>();
            children.add(transaction);
        }
        if (submit)
            getEngine().submit(transaction);
    }

    protected boolean hasStartedChild() {
        return childStarted;
    }

    @Override
    public void cancel() {
        super.cancel();
        if (children != null) {
            // Children are cancelled from a snapshot, since their callbacks can remove entries
            // while the loop runs.
            List<AsyncTransaction> tmp = new LinkedList<AsyncTransaction>();
            synchronized (lock) {
                tmp.addAll(children);
            }
            for (AsyncTransaction t : tmp) {
                t.cancel();
            }
        }
    }

    /**
     * The caller must hold lock. The first child with a matching id is removed, and the result is
     * false when none matches or the list is null.
     */
    private boolean removeChildById(int id) {
        if (children != null) {
            AsyncTransaction target = null;
            for (AsyncTransaction t : children) {
                if (t.getId() == id) {
                    target = t;
                    break;
                }
            }
            if (target != null)
                return children.remove(target);
        }
        return false;
    }
    
    protected boolean isChildrenEmpty() {
        return children == null || children.size() == 0;
    }

    public abstract void onChildComplete(int eventCategory, int eventID, int id, Object data);

    public abstract void onChildFailed(int eventCategory, int eventID, int id, Object data);

    @Override
    public final void onTransactionSuccess(int eventCategory, int eventID, int id, Object data) {
        synchronized (lock) {
            boolean removed = true;
            // For example, in sequential mode an event whose id matches no tracked child skips
            // onChildComplete; otherwise the hook always runs.
            if (eventCategory != -1000)
                removed = removeChildById(id);
            if (removed || !sequential)
                onChildComplete(eventCategory, eventID, id, data);
        }
        // Release happens outside the lock and also when no child was ever added.
        if (isChildrenEmpty())
            release();
    }

    @Override
    public final void onTransactionError(int eventCategory, int eventID, int id, Object data) {
        synchronized (lock) {
            boolean removed = true;
            if (eventCategory != -1000)
                removed = removeChildById(id);
            if (removed || !sequential)
                onChildFailed(eventCategory, eventID, id, data);
        }
        if (isChildrenEmpty())
            release();
    }
}
