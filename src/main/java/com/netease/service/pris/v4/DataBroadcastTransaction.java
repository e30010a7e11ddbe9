package com.netease.service.pris.v4;

import com.netease.framework.task.Transaction;

/**
 * Hands a BroadcastData to the listener as the result of transaction type 1626.
 */
public class DataBroadcastTransaction extends Transaction {

	public static final int TYPE = 1626;

	private final BroadcastData data;

	public DataBroadcastTransaction(BroadcastData data) {
		super(TYPE);
		this.data = data;
	}

	@Override
	public void execute() {
		notifyListener(0, data);
	}
}
