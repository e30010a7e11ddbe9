/*
 * Base for transactions that report back through a DataChannel. The engine hands over its channel
 * on submit, and results, class dispatches and removal all go through that channel. Each of these
 * does nothing while no channel is set. run executes the work unless the transaction is already
 * cancelled. On a cancelled start or a thrown exception, run releases the transaction from its
 * engine itself.
 */
package com.netease.framework.task;

import java.util.Vector;

public abstract class AsyncTransaction extends Transaction {
	DataChannel channel;

	protected AsyncTransaction(int type) {
		super(type);
	}

	public void setChannel(DataChannel channel) {
		this.channel = channel;
	}

	protected void sendResult(Object object) {
		if (channel != null)
			channel.sendResult(object, this);
	}

	/**
	 * Requests travel the same path as results.
	 */
	protected void sendRequest(Object request) {
		sendResult(request);
	}

	protected void sendResultTo(Object object, AsyncTransaction target) {
		if (channel != null)
			channel.sendResult(object, target);
	}

	protected void dispatchClass(Class clazz) {
		if (channel != null)
			channel.dispatchClass(clazz);
	}

	protected void removeFromChannel() {
		if (channel != null)
			channel.removeTransaction(this);
	}

	protected abstract void onComplete(int code, Object object);

	protected abstract void onEvent(int code, Object object);

	@Override
	public void cancel() {
		// Marks the transaction cancelled first, so any isCancelled check sees it, and then drops
		// it from the channel.
		super.cancel();
		removeFromChannel();
	}

	@Override
	public void onError(int code, Exception e) {
	}

	@Override
	public void run() {
		try {
			if (!isCancelled()) {
				execute();
			} else {
				onEvent(ERROR_CANCELED, null);
				release();
			}
		} catch (Exception e) {
			e.printStackTrace();
			cancel();
			onError(ERROR_RUNTIME, e);
			release();
		}
	}

	/**
	 * 创建通知任务
	 * @param data 事件返回数据
	 * @param type 1-回调，0-直接通知
	 * @param key 事件类型
	 * @return  通知任务
	 */
	public NotifyTransaction createNotify(Object data, int type, int key) {
		return new NotifyTransaction(this, data, type, key);
	}
	
	/**
	 * 创建事件通知任务
	 * @param targets 任务接受者队列
	 * @param data 事件返回数据
	 * @param type 1-回调，0-直接通知
	 * @param key 事件类型
	 * @return 通知任务
	 */
	public NotifyTransaction createGroupNotify(Vector<AsyncTransaction> targets, Object data, int type, int key) {
		return new NotifyTransaction(targets, data, type, key);
	}
}
