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
	boolean downloading = false;

	private NotificationManager nManager;
	private Context context = AdManager.getInstance().getContext();

	public AdDownLoadRequester(String url) {
		this(url, null, null, null, 0);
	}

	HttpRequestData requestData;

	public AdDownLoadRequester(String url, String fileName, String adLabel, String imgPath, long adId) {
		requestData = new HttpRequestData();
		requestData.setUrl(url);
	}

	@Override
	protected AdResponse doInBackground(HttpRequestData... requestData) {
		AdResponse result = null;
		if (requestData != null) {
			HttpRequestData hd = requestData[0];
			HttpURLConnection conn = null;
			try {
				URL url = new URL(hd.getUrl());
				conn = (HttpURLConnection) url.openConnection();
				conn.setDoInput(true);
				conn.connect();
				int responseCode = conn.getResponseCode();
				if (responseCode == 200) {
					InputStream is = conn.getInputStream();
					result = parseResponse(is);
				}
			} catch (IOException e) {
			} finally {
				if (conn != null){
					conn.disconnect();
				}
			}
		}
		return result;
	}

	private void showDownloadNotification() {
		nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(context, context.getClass());
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent.getActivity(context, 0, intent, 0);
		Notification notification = new Notification(android.R.drawable.btn_star, "正在下载", System.currentTimeMillis());
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		nManager.notify(999, notification);
	}

	@Override
	protected void onPostExecute(AdResponse result) {
		super.onPostExecute(result);
	}

	@Override
	AdResponse parseResponse(InputStream is) {
		DownLoadResponse downLoadResponse = new DownLoadResponse();
		if (!downloading) {
			downloading = true;
			InputStream inputStream = is;
			try {
				String cacheDir = AdImgCache.getCacheDir(2);
				File file = new File(cacheDir + File.separator + "temp.apk");
				if (file.exists()) {
					file.delete();
				}

				file.createNewFile();

				FileOutputStream fos = new FileOutputStream(file);

				int readSize = 0;
				byte[] updateBuff = new byte[1024];
				while ((readSize = inputStream.read(updateBuff)) > 0) {
					fos.write(updateBuff, 0, readSize);
				}
				fos.flush();
				fos.close();
				inputStream.close();

				downLoadResponse.code = 0;
				downLoadResponse.file = file;

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				downLoadResponse.code = -1;
			} catch (IOException e) {
				e.printStackTrace();
				downLoadResponse.code = -1;
			}
		}
		downloading = false;
		return downLoadResponse;
	}

	@Override
	protected void onPreExecute() {
		showDownloadNotification();
		super.onPreExecute();
	}

    @Override
    HttpRequestData createRequestData() {
        return requestData;
    }
}
