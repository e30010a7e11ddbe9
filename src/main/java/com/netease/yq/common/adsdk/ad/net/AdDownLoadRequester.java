/*
 * Downloads a file from one URL into temp.apk in the AdImgCache directory for index 2, returning a
 * DownLoadResponse with code 0 and the file, or code -1. Its doInBackground replaces the base
 * class's with a plain HttpURLConnection, so the base class's User-Agent, request options,
 * network-permission check and stream hooks do not apply. onPreExecute shows a notification with
 * id 999 and onPostExecute cancels it before the listener is called.
 */
package com.netease.yq.common.adsdk.ad.net;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.netease.yq.common.adsdk.ad.AdManager;
import com.netease.yq.common.adsdk.ad.comm.net.HttpRequestData;
import com.netease.yq.common.adsdk.ad.document.AdImgCache;
import com.netease.yq.common.adsdk.ad.reponse.AdResponse;
import com.netease.yq.common.adsdk.ad.reponse.DownLoadResponse;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载广告安装包
 */
public class AdDownLoadRequester extends AbstractAdRequester {

	String savePath = "";
	/**
	 * Set while parseResponse writes the file on this instance, and cleared at the end of every
	 * call.
	 */
	boolean downloading = false;

	private NotificationManager nManager;
	/**
	 * Read from AdManager when the object is built; the notification's tap intent targets this
	 * context's own class.
	 */
	private Context context = AdManager.getInstance().getContext();

	public AdDownLoadRequester(String url) {
		this(url, null, null, null, 0);
	}

	HttpRequestData requestData;

	/**
	 * Builds the request data once here, so every createRequestData call returns this same object.
	 */
	public AdDownLoadRequester(String url, String fileName, String adLabel, String imgPath, long adId) {
		requestData = new HttpRequestData();
		requestData.setUrl(url);
	}

	@Override
	protected AdResponse doInBackground(HttpRequestData... requestData) {
		// A bad URL, an IOException or a status other than 200 leaves result null, which becomes a
		// DownLoadResponse with code -1; only a null argument array returns null.
		AdResponse result = null;
		if (requestData != null) {
			// execute passes an empty slot, so the object built in the constructor is normally
			// used.
			HttpRequestData hd = requestData.length > 0 && requestData[0] != null ? requestData[0] : createRequestData();
			HttpURLConnection conn = null;
			try {
				URL url = new URL(hd.getUrl());
				conn = (HttpURLConnection) url.openConnection();
				conn.setDoInput(true);
				conn.connect();
				int responseCode = conn.getResponseCode();
				// Any other status, including other 2xx codes, leads to code -1.
				if (responseCode == 200) {
					InputStream is = conn.getInputStream();
					result = parseResponse(is);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (conn != null){
					// parseResponse has already read the whole body by the time this runs.
					conn.disconnect();
				}
			}
			if (result == null) {
				DownLoadResponse errorResponse = new DownLoadResponse();
				errorResponse.code = -1;
				result = errorResponse;
			}
		}
		return result;
	}

	/**
	 * Uses the older Notification constructor with a built-in star icon and the fixed id 999,
	 * which is the id onPostExecute cancels.
	 */
	private void showDownloadNotification() {
		nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(context, context.getClass());
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
		Notification notification = new Notification(android.R.drawable.btn_star, "正在下载", System.currentTimeMillis());
		notification.contentIntent = pendingIntent;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		nManager.notify(999, notification);
	}

	@Override
	protected void onPostExecute(AdResponse result) {
		// nManager is null when onPreExecute did not run, so nothing is cancelled then.
		if (nManager != null) {
			nManager.cancel(999);
		}
		super.onPostExecute(result);
	}

	/**
	 * Swallows close errors so the finally block can close both streams, even after the success
	 * path has closed them.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}

	@Override
	AdResponse parseResponse(InputStream is) {
		DownLoadResponse downLoadResponse = new DownLoadResponse();
		// While a download is in progress on this instance, returns a fresh response without
		// reading the stream or writing a file.
		if (!downloading) {
			downloading = true;
			InputStream inputStream = is;
			FileOutputStream fos = null;
			try {
				// The file name never changes, so each download replaces the previous temp.apk.
				String cacheDir = AdImgCache.getCacheDir(2);
				File file = new File(cacheDir + File.separator + "temp.apk");
				if (file.exists()) {
					file.delete();
				}

				file.createNewFile();

				fos = new FileOutputStream(file);

				int readSize = 0;
				byte[] updateBuff = new byte[1024];
				// Copies in 1 KB chunks until read reports no more bytes.
				while ((readSize = inputStream.read(updateBuff)) > 0) {
					fos.write(updateBuff, 0, readSize);
				}
				fos.flush();
				fos.close();
				inputStream.close();

				// Success is recorded only after the flush and both closes complete without an
				// exception.
				downLoadResponse.code = 0;
				downLoadResponse.file = file;

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				downLoadResponse.code = -1;
			} catch (IOException e) {
				e.printStackTrace();
				downLoadResponse.code = -1;
			} finally {
				closeQuietly(fos);
				closeQuietly(inputStream);
			}
		}
		downloading = false;
		return downLoadResponse;
	}

	@Override
	protected void onPreExecute() {
		// The notification is shown before the base class asks WebViewUtil for the user agent.
		showDownloadNotification();
		super.onPreExecute();
	}

    @Override
    HttpRequestData createRequestData() {
        return requestData;
    }
}
