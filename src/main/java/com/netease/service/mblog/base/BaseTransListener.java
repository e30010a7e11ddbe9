/*
 * Moves transaction callbacks onto the handler's thread, then fans them out. Subclasses get
 * onResult or onErrorResult first, and every observer registered with ResultObserver is called
 * after them.
 */
package com.netease.service.mblog.base;

import android.os.Handler;
import android.os.Message;

import com.netease.framework.task.TransactionListener;

public abstract class BaseTransListener implements TransactionListener {

	Handler handler;

	private class InternalHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				onResult(msg.arg1, msg.arg2, msg.obj);
				ResultObserver.getInstance().dispatch(msg.arg1, msg.arg2,
						msg.obj);
				break;
			case 1:
				onErrorResult(msg.arg1, msg.arg2, (ErrDescrip) msg.obj);
				ResultObserver.getInstance().dispatchError(msg.arg1, msg.arg2,
						(ErrDescrip) msg.obj);
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Handler() binds to the calling thread's Looper, so construct this on a thread that has one;
	 * callbacks run there.
	 */
	public BaseTransListener() {
		handler = new InternalHandler();
	}

	@Override
	public void onTransactionSuccess(int type, int what, int arg1, Object obj) {
		// Message what 2 marks success. arg1 becomes the type and what stays the what seen by
		// onResult, while the incoming type is dropped.
		handler.obtainMessage(2, arg1, what, obj)
				.sendToTarget();
	}

	@Override
	public void onTransactionError(int type, int reason, int error, Object arg) {
		// Message what 1 marks an error; onErrorResult receives the error code as type and the
		// reason as what.
		handler.obtainMessage(1, error, reason, arg)
				.sendToTarget();
	}

	public abstract void onResult(int type, int what, Object obj);

	public abstract void onErrorResult(int type, int what, ErrDescrip error);
}
