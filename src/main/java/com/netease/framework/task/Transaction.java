/*
 * Base unit of work run by TransactionEngine. Each instance gets a wrapping id, a type, a priority
 * and a group, and it reports through an optional TransactionListener. run executes the work once
 * unless cancelled and turns a thrown exception into cancel plus onError. It always unregisters
 * from the engine at the end, so an engine must be set before run. compareTo orders instances for
 * a priority queue: higher priority first, then older first, with a tie rule for close creation
 * times.
 */
package com.netease.framework.task;

import com.netease.Log.NTLog;

public abstract class Transaction implements Comparable, Runnable {
    /**
     * Mask applied to priorities before comparing, so only the low 8 bits count; 256 compares like
     * 0.
     */
    public static final int MAX = 255;
    public static final int NOTIFY_MODE_DIRECT_CALL = 0;

    public static final int ERROR_RUNTIME = 10007;
    public static final int ERROR_CANCELED = 10005;

    private static int counter = 0;

    private boolean started;
    TransactionEngine engine;
    int priority;
    int group;
    int type;
    private int id;
    TransactionListener listener;
    private boolean cancelled;

    /**
     * Lets comparePriority run older work first among equal priorities.
     */
    long createdAt = System.currentTimeMillis();
    private int order;
    boolean ready;

    protected Transaction(int type) {
        this.type = type;
        id = nextId();
        priority = 1;
        ready = true;
    }

    public TransactionEngine getEngine() {
        return engine;
    }

    public void setEngine(TransactionEngine engine) {
        this.engine = engine;
    }

    public void setListener(TransactionListener listener) {
        this.listener = listener;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public int getGroup() {
        return group;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isStarted() {
        return started;
    }

    public void release() {
        if (engine != null) {
            engine.unregister(this);
        }
    }

    /**
     * transaction logic
     */
    public abstract void execute();

    @Override
    public void run() {
        try {
            if (!isCancelled()) {
                // started lets the engine's cancel methods tell queued work apart from running
                // work.
                started = true;
                execute();
            } else {
                notifyError(ERROR_CANCELED, null);
                release();
            }
        } catch (Exception e) {
            e.printStackTrace();
            cancel();
            onError(ERROR_RUNTIME, e);
        }
        engine.unregister(this);
    }

    public void notifyListener(int TID, Object o) {
        if (listener != null) {
            try {
                listener.onTransactionSuccess(TID, type, id, o);
            } catch (Exception e) {
                e.printStackTrace();
                // A listener that throws on success is told of an error instead, with the same
                // arguments.
                notifyErrorDetail(TID, type, id, o);
            }
        }
    }

    public void notifyError(int TID, Object error) {
        if (listener != null) {
            try {
                NTLog.d("notify err", "t-" + type + "c-" + TID);
            } catch (Exception e) {
                e.printStackTrace();
            }
            listener.onTransactionError(TID, type, id, error);
        }
    }

    public void onError(int code, Exception e) {
    }

    /**
     * Passes the given type and id to the listener, while the log line shows this transaction's
     * own type.
     */
    protected void notifyErrorDetail(int TID, int type, int id, Object error) {
        if (listener != null) {
            try {
                NTLog.d("notify err", "t-" + this.type + "c-" + TID);
            } catch (Exception e) {
                e.printStackTrace();
            }
            listener.onTransactionError(TID, type, id, error);
        }
    }

    private static synchronized int nextId() {
        if (counter >= 0x7FFF) {
            counter = 0;
        }
        return ++counter;
    }

    @Override
    public int compareTo(Object arg) {
        return comparePriority((Transaction) arg);
    }

    public int comparePriority(Transaction arg) {
        // Returns -1 when this transaction should come first. For example, priority 4 against 1
        // gives -1, so the higher priority is taken first from a queue whose head is the least
        // element.
        int pt = priority & MAX;
        int pa = arg.priority & MAX;
        int cmp = -1;

        if (pt < pa) {
            cmp = 1;
        } else if (pt == pa) {
            // Creation times more than 4 ms apart decide by age: 100 against 110 gives -1, while
            // 100 against 103 falls through to order.
            if (createdAt < arg.createdAt - 4) {
                cmp = -1;
            } else if (createdAt > arg.createdAt + 4) {
                cmp = 1;
            } else { // created within 4 ms of each other
                if (order < arg.order) {
                    cmp = -1;
                } else if (order > arg.order) {
                    cmp = 1;
                } else {
                    cmp = 0;
                }
            }
        }
        return cmp;
    }
}
