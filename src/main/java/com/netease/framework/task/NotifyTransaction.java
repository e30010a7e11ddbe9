/*
 * Delivers a payload to one AsyncTransaction or a list of them, as a transaction of its own, so
 * the callbacks run on an engine thread. execute first turns a byte array or stream payload into a
 * String. For each non-null target, it releases the target from its engine, then calls onComplete
 * in direct mode (0) or onEvent otherwise. A cancelled target gets onEvent with ERROR_CANCELED
 * instead. Delivery needs an engine to be set, and the payload and targets are cleared afterwards
 * either way.
 */
package com.netease.framework.task;

import com.netease.pris.util.AndroidUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class NotifyTransaction extends Transaction {
	Object payload;
	protected AsyncTransaction target;
	Vector<AsyncTransaction> targets;
	int mode;
	int code;

	public NotifyTransaction(Vector<AsyncTransaction> targets,
			Object payload, int mode, int code) {
		super(-1);
		// Priority 4 puts notifications ahead of default-priority (1) transactions in the engine's
		// queue.
		setPriority(4);
		this.targets = targets;
		this.payload = payload;
		this.mode = mode;
		this.code = code;
	}

	public NotifyTransaction(AsyncTransaction target,
			Object payload, int mode, int code) {
		super(-1);
		setPriority(4);
		this.target = target;
		this.payload = payload;
		this.mode = mode;
		this.code = code;
	}

	protected int getCode() {
		return code;
	}

	public boolean isDirect() {
		return mode == 0;
	}

	protected void setModeAndCode(int mode, int code) {
		this.mode = mode;
		this.code = code;
	}

	protected void setPayload(Object payload) {
		replacePayload(payload, true);
	}

	protected void replacePayload(Object payload, boolean oldIsStream) {
		// An InputStream payload is closed before being replaced only when oldIsStream is true;
		// close errors are ignored.
		if (oldIsStream) {
			if (this.payload != null && this.payload instanceof InputStream) {
				try {
					((InputStream)this.payload).close();
				} catch (IOException e) {
				}
			}
		}
		this.payload = null;
		this.payload = payload;
	}

	protected Object getPayload() {
		return payload;
	}

	public void stringifyPayload() {
		if (payload != null) {
			String value = null;
			if (payload instanceof byte[]) {
				// Bytes are decoded with the platform charset. A stream is read fully, and
				// setPayload then closes it.
				value = new String((byte[])payload);
			} else if (payload instanceof InputStream) {
				value = AndroidUtil.readStream((InputStream)payload);
			} else {
				return;
			}
			setPayload(value);
		}
	}

	@Override
	public void onError(int code, Exception e) {
	}

	@Override
	public void execute() {
		stringifyPayload();
		if (getEngine() != null) {
			if (targets == null) {
				if (this.target != null) {
					this.target.release();
					if (!target.isCancelled()) {
	 					try {
							if (mode == NOTIFY_MODE_DIRECT_CALL) {
								target.onComplete(code, payload);
							} else {
								target.onEvent(code, payload);
							}
						} catch (Exception e) {
							// A callback that throws is printed and skipped, so later targets in
							// the list are still notified.
							e.printStackTrace();
						}
					} else {
						target.onEvent(ERROR_CANCELED, payload);
					}
				}
			} else {
				for (int i = 0; i < targets.size(); i++) {
					AsyncTransaction trans = targets.elementAt(i);
					if (trans != null) {
						trans.release();
						if (!trans.isCancelled()) {
							try {
								if (mode == NOTIFY_MODE_DIRECT_CALL) {
									trans.onComplete(code, payload);
								} else {
									trans.onEvent(code, payload);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							trans.onEvent(ERROR_CANCELED, payload);
						}
					}
				}
			}
		}
		setPayload(null);
		targets = null;
		target = null;
	}
}
