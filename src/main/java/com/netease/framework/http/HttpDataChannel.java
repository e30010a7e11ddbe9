/*
 * Connects the transaction layer to the HTTP engine. A request sent with a transaction registers
 * this channel as its callback and is recorded in two maps. When the engine reports success or
 * failure, the matching transaction is removed and its notify is submitted to the transaction
 * engine. A request without a transaction is submitted with no callback. Cancelling a transaction
 * unregisters it and marks its request persistent, which the engine treats as aborted.
 */
package com.netease.framework.http;

import com.netease.framework.task.AsyncTransaction;
import com.netease.framework.task.DataChannel;
import com.netease.framework.task.NotifyTransaction;
import com.netease.framework.task.TransactionEngine;

import java.util.Hashtable;
import java.util.Vector;

public class HttpDataChannel extends DataChannel implements HttpCallBack {

	/**
	 * Keyed by request id, while pendingRequests is keyed by transaction id. Both maps change only
	 * under the pendingTransactions lock, so each entry stays paired with its counterpart.
	 */
	Hashtable<Integer, AsyncTransaction> pendingTransactions;
	Hashtable<Integer, THttpRequest> pendingRequests;
	HttpEngine engine;

	public HttpDataChannel(TransactionEngine transEngine, HttpEngine httpEngine) {
		super(transEngine);
		pendingTransactions = new Hashtable<Integer, AsyncTransaction>();
		pendingRequests = new Hashtable<Integer, THttpRequest>();
		engine = httpEngine;
	}

	@Override
	public void cancelRequests(Class clazz) {
		if (clazz != null) {
			engine.cancelRequestsOf(clazz);
		}
	}

	@Override
	public void sendRequest(Object req, AsyncTransaction transaction) {
		if (req != null && req instanceof THttpRequest) {
			THttpRequest request = (THttpRequest) req;
			if (transaction == null) {
				// No callback is set, so the engine's outcome is not reported anywhere. Priority
				// and read timeout are both 0.
				request.setReadTimeout(0);
				engine.submit(request, 0);
			} else {
				Integer trId = new Integer(request.getRequestId());
				Integer reqId = new Integer(transaction.getId());
				request.setCallBack(this);
				// Stores the low byte of the priority as the read timeout; the engine's
				// resubmitGroup re-queues grouped requests using this value as their priority.
				request.setReadTimeout(transaction.getPriority() & 0xff);
				synchronized (pendingTransactions) {
					pendingTransactions.put(trId, transaction);
					pendingRequests.put(reqId, request);
				}
				engine.submit(request, transaction.getPriority());
			}
		}
	}

	@Override
	public void onRequestFailed(THttpRequest request, int code, Object resp) {
		this.completeTransaction(request, resp, 1, code);
	}

	@Override
	public void onRequestSucceeded(THttpRequest request, int code, Object resp) {
		this.completeTransaction(request, resp, 0, code);
	}

	@Override
	public void cancelTransaction(AsyncTransaction ht) {
		Integer reqId = new Integer(ht.getId());
		synchronized (pendingTransactions) {
			THttpRequest request = pendingRequests.remove(reqId);
			if (request != null) {
				Integer trId = new Integer(request.getRequestId());
				// Persistent makes the engine's shouldAbort true, so the request ends with failure
				// 10005. completeTransaction then finds no entry and sends nothing.
				request.setPersistent();
				pendingTransactions.remove(trId);
			}
		}
	}

	@Override
	public void onRequestFailed(Vector<THttpRequest> requests, int code, Object resp) {
		this.completeTransactions(requests, resp, 1, code);
	}

	@Override
	public void onRequestSucceeded(Vector<THttpRequest> requests, int code, Object resp) {
		this.completeTransactions(requests, resp, 0, code);
	}

	private void completeTransaction(THttpRequest request, Object response, int result, int statusCodes) {
		NotifyTransaction nt;
		AsyncTransaction ht;
		Integer trId = new Integer(request.getRequestId());
		// The maps are updated under the lock, but the notify is submitted after the lock is
		// released. A transaction already cancelled or completed yields no notify.
		synchronized (pendingTransactions) {
			ht = pendingTransactions.remove(trId);
			if (ht != null) {
				Integer reqId = new Integer(ht.getId());
				pendingRequests.remove(reqId);
			}
		}
		if (ht != null) {
			nt = ht.createNotify(response, result, statusCodes);
			transactionEngine.submit(nt);
		}
	}

	private void completeTransactions(Vector<THttpRequest> requests, Object response, int result,
			int statusCodes) {
		THttpRequest request;
		NotifyTransaction nt;
		AsyncTransaction ht;
		Vector<AsyncTransaction> transactions = new Vector<AsyncTransaction>();
		// Only requests still pending contribute. One group notify, built from the first
		// transaction found, carries the whole list; none is sent if no request was pending.
		synchronized (pendingTransactions) {
			for (int i = 0; i < requests.size(); i++) {
				request = requests.elementAt(i);
				Integer trId = new Integer(request.getRequestId());
				ht = pendingTransactions.remove(trId);
				if (ht != null) {
					Integer reqId = new Integer(ht.getId());
					pendingRequests.remove(reqId);
					transactions.add(ht);
				}
			}
		}
		if (transactions.size() > 0) {
			ht = transactions.elementAt(0);
			nt = ht.createGroupNotify(transactions, response, result, statusCodes);
			transactionEngine.submit(nt);
		}
	}
}
