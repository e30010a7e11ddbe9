/*
 * Lets upload events raised on any thread reach a subclass on the thread that created the
 * listener. Each notify method posts a message with a fixed code and the UploadFile, and the
 * handler calls the matching abstract on-method. The codes are 1 started, 2 completed, 3 deleted,
 * 4 progress and 5 failed.
 */
package com.netease.httpd;

import android.os.Handler;
import android.os.Message;

/**
 * 文件上传监听
 */

public abstract class FileListener {
	
	/**
	 * Built with the no-argument Handler constructor, so it binds to the Looper of the
	 * constructing thread, which must have one. Messages with any other code are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				onStarted((PrisHTTPD.UploadFile) msg.obj);
				break;
			case 2:
				onCompleted((PrisHTTPD.UploadFile) msg.obj);
				break;
			case 3:
				onDeleted((PrisHTTPD.UploadFile) msg.obj);
				break;
			case 4:
				onProgress((PrisHTTPD.UploadFile) msg.obj);
				break;
			case 5:
				onFailed((PrisHTTPD.UploadFile) msg.obj);
				break;
			}
		}
	};
	
	public void notifyDeleted(PrisHTTPD.UploadFile file) {
		handler.obtainMessage(3, 0, 0, file).sendToTarget();
	}

	public void notifyStarted(PrisHTTPD.UploadFile file) {
		handler.obtainMessage(1, 0, 0, file).sendToTarget();
	}

	public void notifyCompleted(PrisHTTPD.UploadFile file) {
		handler.obtainMessage(2, 0, 0, file).sendToTarget();
	}

	public void notifyProgress(PrisHTTPD.UploadFile file) {
		handler.obtainMessage(4, 0, 0, file).sendToTarget();
	}
	
	public void notifyFailed(PrisHTTPD.UploadFile file) {
		handler.obtainMessage(5, 0, 0, file).sendToTarget();
	}
	
	public abstract void onStarted(PrisHTTPD.UploadFile uploadFile);
	public abstract void onCompleted(PrisHTTPD.UploadFile uploadFile);
	public abstract void onProgress(PrisHTTPD.UploadFile uploadFile);
	public abstract void onFailed(PrisHTTPD.UploadFile uploadFile);
	public abstract void onDeleted(PrisHTTPD.UploadFile uploadFile);
}
