/*
 * Stores statistics events, uploads batches of them, and fetches the log-server address, with the
 * transaction's type code choosing what execute and onComplete do. A record transaction (65539)
 * adds the event to StatManager. When the network allows it and enough has built up, it submits an
 * upload transaction (65538) for the oldest file. Each upload gzips the file's entries, posts
 * them, and on success deletes the file and chains an upload of the next oldest file. A config
 * fetch (65537) asks for the log server, stores it with setStatKey and starts an upload.
 * StatManager's suspend and resume calls act as a lock held across transactions, so only one
 * upload runs at a time.
 */
package com.netease.stat.trans;

import android.text.TextUtils;

import com.netease.activity.util.ContextUtil;
import com.netease.framework.http.THttpMethod;
import com.netease.framework.http.THttpRequest;
import com.netease.framework.task.AsyncTransaction;
import com.netease.http.cache.CacheManagerEx;
import com.netease.pal.cache.CacheConstants;
import com.netease.pris.url.UrlManager;
import com.netease.pris.util.PhoneUtil;
import com.netease.pris.util.Util;
import com.netease.stat.StatisticService;
import com.netease.stat.files.StatFile;
import com.netease.stat.files.StatManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticNewTransaction extends AsyncTransaction {
	
	/**
	 * Which fields are set depends on the type: logFile only for uploads, record only for event
	 * records, and createReset leaves user null.
	 */
	StatisticService.StatisticUser user;
	StatFile logFile;
	JSONObject record;
	boolean immediate;
	boolean sendEnabled;
	
	/**
	 * Static, so it is shared by every instance. It starts at 0, so the first non-immediate record
	 * in a process passes the elapsed-time check. Only non-immediate records update it.
	 */
	private static long lastUploadTime = 0;
	
	private StatisticNewTransaction(int type, StatisticService.StatisticUser user, boolean sendEnabled) {
		super(type);
		this.user = user;
		this.sendEnabled = sendEnabled;
	}
	
	/**
	 * An immediate transaction always gets sendEnabled false, and that value is what later reaches
	 * canReportOnNetwork.
	 */
	private StatisticNewTransaction(StatisticService.StatisticUser user, StatFile logFile, boolean immediate, boolean sendEnabled) {
		super(65538);
		this.logFile = logFile;
		this.user = user;
		this.immediate = immediate;
		this.sendEnabled = sendEnabled;
		if (immediate) {
			this.sendEnabled = false;
		}
	}
	
	private StatisticNewTransaction(StatisticService.StatisticUser user, JSONObject record, boolean immediate, boolean sendEnabled) {
		super(65539);
		this.record = record;
		this.user = user;
		this.immediate = immediate;
		this.sendEnabled = sendEnabled;
		if (immediate) {
			this.sendEnabled = false;
		}
	}
	
	public static StatisticNewTransaction createReset() {
		return new StatisticNewTransaction(65540, null, false);
	}
	
	public static StatisticNewTransaction createRecord(StatisticService.StatisticUser user, JSONObject record, boolean sendEnabled) {
		return new StatisticNewTransaction(user, record, false, sendEnabled);
	}
	
	public static StatisticNewTransaction createImmediateRecord(StatisticService.StatisticUser user, JSONObject record, boolean sendEnabled) {
		return new StatisticNewTransaction(user, record, true, sendEnabled);
	}
	
	public static StatisticNewTransaction createConfigFetch(StatisticService.StatisticUser user, boolean sendEnabled) {
		return new StatisticNewTransaction(65537, user, sendEnabled);
	}
	
	@Override
	protected void onEvent(int event, Object data) {
		// A failed upload gives up the suspension taken in uploadLogs and saves the file again, so
		// its entries stay queued for a later attempt.
		if (getType() == 65538) {
			StatManager.resume();
			logFile.save();
		}
		notifyError(event, data);
	}
	
	@Override
	protected void onComplete(int event, Object data) {
		switch (getType()) {
		case 65537:
			JSONObject cfg;
			String logServer;
			StatFile file;
			StatisticNewTransaction task;
			// Only a String reply is parsed; anything else, or JSON that fails to parse, leaves
			// the stat key unchanged.
			if (data == null || !(data instanceof String)) {
				break;
			}
			try {
				cfg = new JSONObject((String) data);
				if (200 == cfg.optInt("code")) {
					logServer = cfg.optString("logserver");
					if (logServer == null || logServer.length() <= 0) {
						break;
					}
					if (!logServer.startsWith("http://") && !logServer.startsWith("https://")) {
						logServer = "http://" + logServer;
					}
					if (!logServer.endsWith("/")) {
						logServer = logServer + "/";
					}
					logServer += "log";
					StatisticService.setStatKey(logServer);
					// The first upload after a config fetch always takes the non-immediate queue.
					file = StatManager.getOldestFile(false);
					if (file != null) {
						task = new StatisticNewTransaction(user, file, false, sendEnabled);
						getEngine().submit(task);
					}
				}
			} catch (JSONException e) {
			}
			break;
		// After a successful upload the file is deleted and the next oldest file of the same kind
		// is sent. StatManager is resumed so the next upload can take the suspension again.
		case 65538:
			logFile.deleteFile();
			StatManager.resume();
			file = StatManager.getOldestFile(immediate);
			if (file != null) {
				task = new StatisticNewTransaction(user, file, immediate, sendEnabled);
				getEngine().submit(task);
			}
			break;
		}
		notifyListener(event, null);
	}
	
	// Separator written between log entries inside the gzip stream
	private static byte[] boundary = "-------848c2a30-8ff6-4e4a-8e77-a2e8a99d3ce2-dfc1a2a6-d7f4-41a4-aec5-e7ec4fc37508".getBytes();
	
	private void uploadLogs(String server, StatFile logFile) {
		// If another upload still holds the suspension, this one ends at once and leaves the file
		// in place.
		if (logFile == null || StatManager.isSuspended()) {
			release();
			return;
		}
		// This suspension is released by onComplete, onEvent, or one of the early exits below.
		StatManager.suspend();
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			GZIPOutputStream gos = new GZIPOutputStream(bos);
			String nullContent = "st_log_" + System.currentTimeMillis() + ".txt";
			String content = nullContent;
			boolean isContentNotNull = false;
			// Empty entries are skipped, and the boundary goes only between non-empty ones, so
			// entries "a", "", "b" are written as a, boundary, b.
			while (logFile.hasNext()) {
				content = logFile.next();
				if (TextUtils.isEmpty(content)) {
					continue;
				}
				if (!isContentNotNull) {
					isContentNotNull = true;
				} else {
					gos.write(boundary);
				}
				gos.write(content.getBytes());
			}
			gos.close();
			bos.close();
			byte[] postBody = bos.toByteArray();
			// Even an empty gzip stream has a header, so the usual no-content case reaches the
			// isContentNotNull check. There the file is deleted without sending anything.
			if (postBody == null || postBody.length == 0) {
				logFile.deleteFile();
				StatManager.resume();
				release();
			} else {
				xorEncode(postBody);
				if (isContentNotNull) {
					THttpRequest req = new THttpRequest(server, THttpMethod.POST);
					req.setEntity(new ByteArrayEntity(postBody));
					sendRequest(req);
				} else {
					logFile.deleteFile();
					StatManager.resume();
					release();
				}
			}
		} catch (Exception e) {
			// On an I/O failure the lock is released but the file is kept, so it can be retried
			// later.
			StatManager.resume();
			release();
		}
	}
	
	@Override
	public void execute() {
		byte[] postBody = null;
		String server = null;
		switch (getType()) {
		case 65540:
			// A reset flushes both the non-immediate (false) and immediate (true) event buffers
			// and sends nothing.
			StatManager.flushEvents(false);
			StatManager.flushEvents(true);
			release();
			return;
		case 65537:
			// Two older cache locations are removed before the config request is built.
			String oldCachePathString = String.format("/data/data/%s/stfiles", CacheConstants.packageName);
    		File oldCachePath = new File(oldCachePathString);
    		if (oldCachePath.exists()) {
    			Util.deleteAllFiles(oldCachePathString);
    		}
    		String oldSendFileCachePathString = CacheManagerEx.getExternalRoot() + ".db_sf";
    		File oldSendFileCachePath = new File(oldSendFileCachePathString);
    		if (oldSendFileCachePath.exists()) {
    			Util.deleteAllFiles(oldSendFileCachePathString);
    		}
			
			String reqText = StatisticService.getInstance().buildBaseJson(user, false).toString();
			// If gzipping fails this is null, and the check after the switch reports error 0
			// instead of posting.
			byte[] gzipContent = gzipString(reqText);
			postBody = gzipContent;
			server = UrlManager.getAnalyticsUrl() + "/locate";
			break;
		case 65538:
			// Uploading needs a connection, permission from canReportOnNetwork, and a log server
			// already fetched into the stat key.
			if (PhoneUtil.isNetConnected(ContextUtil.getContext()) && StatisticService.canReportOnNetwork(sendEnabled) && StatisticService.getStatKey() != null) {
				uploadLogs(StatisticService.getStatKey(), logFile);
				return;
			} else {
				// With no way to upload, events are flushed to storage when the file is
				// file-backed; otherwise the in-memory file is saved.
				if (logFile.isFileMode()) {
					StatManager.flushEvents(false);
					StatManager.flushEvents(true);
				} else {
					logFile.save();
				}
				release();
				return;
			}
		case 65539:
			// With no record, count stays at 32767, so the count checks below (> 16 online, > 3
			// offline) both pass.
			int count = 32767;
			if (record != null) {
				try {
					// If the record has no "record" object, the exception is ignored and the event
					// is still stored without netStatus.
					PhoneUtil.TWirelessNetType type = PhoneUtil.getNetType(ContextUtil.getContext());
					String netStatus = (type == PhoneUtil.TWirelessNetType.EWirelessWIFI ? "wifi" : "non-wifi");
					JSONObject attrObject = record.getJSONObject("record");
					attrObject.put("netStatus", netStatus);
				} catch (Exception e) {}
				count = StatManager.addEvent(user, record.toString(), immediate);
			}
			if (PhoneUtil.isNetConnected(ContextUtil.getContext()) && StatisticService.canReportOnNetwork(sendEnabled) && StatisticService.getStatKey() != null) {
				// An upload starts when none is running and the record is immediate, more than 16
				// events are pending, or more than 108,000,000 ms (30 hours) have passed since
				// lastUploadTime.
				if (!StatManager.isSuspended() 
						&& (immediate || count > 16 || (System.currentTimeMillis() - lastUploadTime) > (5 * 24 * 60 * 60 * 1000 / 4))) {
					if (!immediate) {
						lastUploadTime = System.currentTimeMillis();
					}
					StatFile file = StatManager.getOldestFile(immediate);
					if (file != null) {
						StatisticNewTransaction task = new StatisticNewTransaction(user, file, immediate, sendEnabled);
						getEngine().submit(task);
					}
				}
			} else {
				// Offline, once more than 3 events are pending, the pending file is saved so the
				// events are kept.
				if (count > 3 && !StatManager.isSuspended()) {
					StatFile file = StatManager.getPendingFile(immediate);
					if (file != null) {
						file.save();
					}
				}
				release();
				return;
			}
			release();
			return;
		}
		// Only the config-fetch branch reaches this point, since every other branch returns above.
		if (postBody == null || server == null) {
			notifyError(0, null);
			release();
		} else {
			THttpRequest req = new THttpRequest(server, THttpMethod.POST);
			req.setEntity(new ByteArrayEntity(postBody));
			sendRequest(req);
		}
	}
	
	/**
	 * Produces the same gzip-then-XOR format as uploadLogs, but for one string; it returns null if
	 * gzip throws.
	 */
	private static byte[] gzipString(String content) {
		ByteArrayOutputStream bos = null;
		try {
			bos = new ByteArrayOutputStream();
			GZIPOutputStream gos = new GZIPOutputStream(bos);
			gos.write(content.getBytes());
			gos.close();
			bos.close();
			byte[] ret = bos.toByteArray();
			xorEncode(ret);
			return ret;
		} catch (IOException e) {
		}
		return null;
	}

	// XORs at most the first 30 bytes of the buffer in place
	private static void xorEncode(byte[] src) {
		if (src == null) {
			return;
		}
		// For example, a 10-byte buffer is changed in full, while a 100-byte buffer has only bytes
		// 0 to 29 changed. Running it twice restores the bytes.
		int length = src.length > 30 ? 30 : src.length;
		for (int i = 0; i < length; i++) {
			src[i] ^= 210;
		}
	}
}
