/*
 * Fans each transaction result out to every registered SocialCallback on the Android main thread.
 * Registrations are held weakly, so a callback that nothing else references drops out without a
 * removeCallback call. On each success or error, the listener copies the current keys while
 * holding the object lock. It then posts a runnable that dispatches to that copy, so callbacks
 * added or removed after the post don't change that delivery.
 */
package com.netease.pris.social;

import android.os.Handler;
import android.os.Looper;

import com.netease.framework.task.TransactionListener;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public class SocialGroupCallback implements TransactionListener {

	Handler handler;
	
	/**
	 * Used as a weak set: the Void values are always null, and only the keys matter.
	 */
	WeakHashMap<SocialCallback, Void> callbacks;
	
	public SocialGroupCallback() {
		callbacks = new WeakHashMap<SocialCallback, Void>();
		// Bound to the main looper, so dispatch runs on the UI thread whichever thread reports the
		// result.
		handler = new Handler(Looper.getMainLooper());
	}
	
	public synchronized void addCallback(SocialCallback cb) {
		if (null != cb) {
			callbacks.put(cb, null);
		}
	}
	
	public synchronized void removeCallback(SocialCallback cb) {
		if (null != cb) {
			callbacks.remove(cb);
		}
	}
	
	@Override
	public synchronized void onTransactionSuccess(int eventId, int subId, int iResult, Object result) {

		Set<SocialCallback> keys = callbacks.keySet();
		// The copy is needed because the weak map can change or lose entries before the posted
		// runnable runs.
		List<SocialCallback> copyCbs = new LinkedList<SocialCallback>();
		copyCbs.addAll(keys);
		
		handler.post(new SocialCallbackRunnable(true, copyCbs, eventId, subId, iResult, result));
	}

	@Override
	public synchronized void onTransactionError(int eventId, int subId, int iError, Object obj) {
		
		Set<SocialCallback> keys = callbacks.keySet();
		List<SocialCallback> copyCbs = new LinkedList<SocialCallback>();
		copyCbs.addAll(keys);
		
		handler.post(new SocialCallbackRunnable(false, copyCbs, eventId, subId, iError, obj));
	}
	
	public class SocialCallbackRunnable implements Runnable {
		
		/**
		 * True selects dispatchSuccess and false selects dispatchError, using the same code,
		 * argument and data values.
		 */
		boolean add;
		
		List<SocialCallback> callbacks;
		
		int code;
		
		int arg1;
		int arg2;
		
		Object data;
		
		public SocialCallbackRunnable(boolean add, List<SocialCallback> callbacks, int code, int arg1, int arg2, Object data) {
			this.callbacks = callbacks;
			this.add = add;
			
			this.code = code;
			this.arg1 = arg1;
			this.arg2 = arg2;
			
			this.data = data;
		}

		@Override
		public void run() {
			
			if (callbacks != null) {
				
				// An exception thrown by one callback ends the loop, so callbacks later in the
				// list don't receive this event.
				try {
					if (this.add) {
						for (SocialCallback cb : callbacks) {
							cb.dispatchSuccess(code, arg1, arg2, data);
						}					
					} else {
						for (SocialCallback cb : callbacks) {
							cb.dispatchError(code, arg1, arg2, data);
						}							
					}
				} catch (Exception e) {
					e.printStackTrace();
				}				
			}
		}
		
	}

}
