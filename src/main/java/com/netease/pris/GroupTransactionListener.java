/*
 * Collects results from background transactions and replays them on the main thread to every
 * registered PRISCallback. A success becomes a primary message and an error becomes a secondary
 * message on a handler bound to the main looper. The handler unpacks each message and calls
 * postTypedEvent or postStringEvent on a snapshot of the callbacks. Callbacks are held as weak
 * keys, so a callback that nothing else references can drop out without removeCallback.
 */
package com.netease.pris;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.netease.framework.task.TransactionListener;
import com.netease.pris.protocol.PRISDocument;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.WeakHashMap;

public class GroupTransactionListener implements TransactionListener
{
    @Override
    public synchronized void onTransactionSuccess(final int transactionType, final int protocolTransactionType, final int result, final Object resultObject){
        Looper.getMainLooper();
        // The protocol type goes into arg1 and the result into arg2, and ResultInfo carries the
        // transaction type with the payload, so its resultCode field holds transactionType rather
        // than a result code.
        Message msg = handler.obtainMessage(MESSAGE_ONCALLBACK_PRIMARY,
                protocolTransactionType, result,
                new ResultInfo(transactionType, resultObject));
        // Results of type 309 are held back until 200 ms after the document's timestamp
        if (protocolTransactionType == 309) {
            if (null != resultObject && resultObject instanceof PRISDocument) {
                PRISDocument doc = (PRISDocument)resultObject;
                // delay is how long ago the document was stamped. A document stamped 50 ms ago
                // gives a delay of 50, so the message waits another 150 ms. A stamp 250 ms old, or
                // one in the future (delay of 0 or less), is sent at once.
                long delay = System.currentTimeMillis() - doc.getTimestamp();
                if (delay < 200 && delay > 0) {
                    handler.sendMessageDelayed(msg, 200 - delay);
                } else {
                    msg.sendToTarget();
                }
            } else {
                msg.sendToTarget();
            }
        } else {
            msg.sendToTarget();
        }
    }

    @Override
    public synchronized void onTransactionError(final int transactionType, final int protocolTransactionType, final int result, final Object resultObject){
        handler.obtainMessage(MESSAGE_ONCALLBACK_SECONDARY,
                protocolTransactionType, result,
                new ResultInfo(transactionType, resultObject)).sendToTarget();
    }

    /**
     * Weak keys with Void values act as a set. Adding a callback twice keeps one entry, and a
     * garbage-collected callback disappears from dispatch.
     */
    WeakHashMap<PRISCallback, Void> callbacks = new WeakHashMap<PRISCallback, Void>();
    /**
     * The handler is bound to the main looper, so every callback runs on the UI thread no matter
     * which thread reported the result.
     */
    final Handler handler = new InternalHandler(Looper.getMainLooper());
    private final static int MESSAGE_ONCALLBACK_PRIMARY = 2;
    private final static int MESSAGE_ONCALLBACK_SECONDARY = 1;

    public void addCallback(PRISCallback c) {
        if (c != null) {
            callbacks.put(c, null);
        }
    }

    public void removeCallback(PRISCallback c) {
        if (c != null) {
            callbacks.remove(c);
        }
    }

    private void invokeCallbacksSecondary(int type, int protocolTransationType,
            int result, Object data) {
        // The keys are copied first, so a callback that adds or removes callbacks during dispatch
        // does not disturb this loop. Each callback's exception is caught and printed, so the
        // remaining callbacks still get the event.
        List<PRISCallback> invokingCallbacks = new LinkedList<PRISCallback>();
        invokingCallbacks.addAll(callbacks.keySet());
        if (invokingCallbacks.size() > 0) {
            Iterator<PRISCallback> it = invokingCallbacks.iterator();
            while (it.hasNext()) {
                try {
                    PRISCallback c = it.next();
                    c.postStringEvent(type, protocolTransationType, result, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void invokeCallbacksPrimary(int tag, int type,
            int result, Object data) {
        List<PRISCallback> invokingCallbacks = new LinkedList<PRISCallback>();
        invokingCallbacks.addAll(callbacks.keySet());
        if (invokingCallbacks.size() > 0) {
            Iterator<PRISCallback> it = invokingCallbacks.iterator();
            while (it.hasNext()) {
                try {
                    PRISCallback c = it.next();
                    // Following the packing in onTransactionSuccess, tag receives
                    // protocolTransactionType, type receives the result and result receives the
                    // transaction type.
                    c.postTypedEvent(tag, type, result, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class InternalHandler extends Handler {
        public InternalHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Message codes other than the two constants fall through the switch and are ignored.
            // The catch keeps a failure while unpacking from escaping handleMessage.
            try {
                switch (msg.what) {
                case MESSAGE_ONCALLBACK_PRIMARY:
                    invokeCallbacksPrimary(msg.arg1, msg.arg2,
                            ((ResultInfo)msg.obj).resultCode,
                            ((ResultInfo)msg.obj).data);
                    break;
                case MESSAGE_ONCALLBACK_SECONDARY:
                    invokeCallbacksSecondary(msg.arg1, msg.arg2,
                            ((ResultInfo)msg.obj).resultCode,
                            ((ResultInfo)msg.obj).data);
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    static class ResultInfo {
        public int resultCode = -1;
        public Object data = null;
        public ResultInfo(int resultCode, Object data) {
            this.resultCode = resultCode;
            this.data = data;
        }
    }
}
