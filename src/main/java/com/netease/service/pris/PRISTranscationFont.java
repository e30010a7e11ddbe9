/*
 * Runs one of two font jobs, chosen by type: 400 fetches the server's font list and merges it into
 * the font database, and 401 downloads queued fonts one at a time through child resource
 * transactions. The download queue, the running flag, the name-to-child-id map and the listeners
 * are static, so every 401 instance shares them. A 401 started while another is running only
 * releases itself and leaves its fonts queued for the active one. Each child reports bytes to
 * onTransfer and ends in onChildComplete or onChildFailed, which save or reset the font and call
 * downloadNext until finishDownloads or cancelDownloads resets the shared state.
 */
package com.netease.service.pris;

import android.content.Context;
import android.text.TextUtils;

import com.netease.Log.NTLog;
import com.netease.activity.util.ContextUtil;
import com.netease.file.StoreFile;
import com.netease.framework.http.PrisHttpRequest;
import com.netease.framework.http.THttpRequest;
import com.netease.framework.task.AsyncTransaction;
import com.netease.framework.task.NotifyTransaction;
import com.netease.framework.task.TransactionEngine;
import com.netease.http.cache.CacheManagerEx;
import com.netease.nio.NioListener;
import com.netease.pris.GlobalValueManager;
import com.netease.pris.atom.data.PrisFont;
import com.netease.pris.config.PRISConfig;
import com.netease.pris.database.ManagerFonts;
import com.netease.pris.notification.eventbus.CancelNotificationEvent;
import com.netease.pris.notification.eventbus.ShowDownloadFontNotificationEvent;
import com.netease.pris.offline.ProcessListener;
import com.netease.pris.protocol.IDocumentReader;
import com.netease.pris.protocol.PRISOPDSReader;
import com.netease.pris.util.Util;
import com.netease.xml.XMLParseException;
import com.netease.xml.XMLTag;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PRISTranscationFont extends PRISParentTransaction implements
		NioListener{

	/**
	 * Set when a 401 instance starts working through the queue and cleared only in finishDownloads
	 * or cancelDownloads; while it is set, later 401 instances step aside.
	 */
	static boolean running = false;
	static List<PrisFont> pendingFonts = new LinkedList<PrisFont>();
	/**
	 * Maps a font name to the id of its child resource transaction so cancelDownload can cancel it
	 * by name; a second font with the same name overwrites the entry.
	 */
	static Map<String,Integer> resourceTaskIds = new ConcurrentHashMap<String, Integer>();
	static List<ProcessListener> listeners = new LinkedList<ProcessListener>();
	
	/**
	 * The font whose child download is in flight; saveFontFile checks its MD5, and onTransfer
	 * reports its percent.
	 */
	PrisFont currentFont;
	/**
	 * Created when the first download starts and reused by downloadNext for each later font.
	 */
	ProcessData progress = null;

	protected PRISTranscationFont(int type) {
		super(type, true);
	}

	/**
	 * 获取字体列表
	 */
	public static PRISTranscationFont createFontList() {
		return new PRISTranscationFont(400);
	}
	
	/**
	 * 下载字体
	 */
	public static PRISTranscationFont downloadFont(PrisFont font) {
		PRISTranscationFont trans = new PRISTranscationFont(401);
		// The font is marked before queueing because downloadNext only picks fonts still marked
		// downloading, which lets an already running 401 transaction take it.
		font.setDownloading();
		pendingFonts.add(font);
		return trans;
	}
	
	/**
	 * 下载字体
	 */
	public static PRISTranscationFont downloadFonts(List<PrisFont> fonts) {
		PRISTranscationFont trans = new PRISTranscationFont(401);
		// The caller's own list becomes the shared queue, so the clear() in finishDownloads or
		// cancelDownloads empties that list too; fonts queued earlier are dropped.
		pendingFonts = fonts != null ? fonts : new LinkedList<PrisFont>();
		if (pendingFonts != null) {
			for (PrisFont pf : pendingFonts) {
				pf.setDownloading();
			}
		}
		return trans;
	}
	
	public static void addListener(ProcessListener listener) {
		listeners.add(listener);
	}
	
	public static void removeListener(ProcessListener listener) {
		listeners.remove(listener);
	}
	
	public static List<PrisFont> getPendingFonts() {
		return pendingFonts;
	}
	
	public static void cancelDownload(TransactionEngine engine, PrisFont font) {
		if (pendingFonts != null && font != null) {
			// The font leaves the queue and is reset, then its child is cancelled through the
			// engine if an id was recorded; the running transaction handles the child's end in
			// onChildComplete or onChildFailed.
			pendingFonts.remove(font);
			font.setInitStatus();
			if (resourceTaskIds != null && font.getName() != null) {
				Integer id = resourceTaskIds.get(font.getName());
				if (id != null) {
					engine.cancelTransaction(id.intValue());
				}
			}
		}
	}
	
	public static boolean isRunning() {
		return running;
	}
	
	@Override
	public void execute() {
		THttpRequest rq = null;
		switch (this.getType()) {
		case 400:
			// Without config loaded from the database, the transaction is handed to the service to
			// fetch service URLs and goes no further here.
			if (!PRISConfig.loadConfigFromDb()) {
				PRISService.getInstance().submitAsyncServiceUrl(this);
				return;
			} 
			rq = new PrisHttpRequest(PRISConfig.getFontUrl());
			rq.addUrlParam("type", "2");
			break;
		case 401:
			if (running) {
				release();
				return;
			}
			running = true;
			if (pendingFonts != null && pendingFonts.size() > 0) {
				// The first queued font starts the chain; later fonts are picked by downloadNext
				// after each child ends.
				currentFont = pendingFonts.get(0);
				progress = new ProcessData();
				PRISTransactionResource transaction = PRISTransactionResource.createCustom(
						currentFont.getURL(), false, false, false);
				resourceTaskIds.put(currentFont.getName(),transaction.getId());
				// Registering as NioListener routes the child's byte counts to onTransfer.
				transaction.setListener((NioListener) this);
				startChild(transaction);
				return;
			} else {
				//若无需要下载的，则结束
				finishDownloads();
				return;
			}
		}
		// rq can only be null here for types other than 400 and 401, which end with an error.
		if (rq == null) {
			notifyError(0, null);
			release();
		} else {
			sendResult(rq);
		}
	}

	@Override
	protected void onComplete(int mode, Object result) {
		switch(this.getType()) {
		case 400:
			if (result != null && result instanceof XMLTag) {
				// Example merge: server lists A and B; the database holds A (downloaded, file
				// present, other MD5) and C (used, file present). A keeps its local path and state
				// and is marked updated, B is new, C is appended, and the database is replaced
				// with A, B, C.
				List<XMLTag> fonts = ((XMLTag) result).findChildren("font");
				if (fonts != null) {
					List<PrisFont> fontList = new LinkedList<PrisFont>();
					for (XMLTag tag : fonts) {
						fontList.add(new PrisFont(tag));
					}
					Context context = ContextUtil.getContext();
					List<PrisFont> dbFonts = ManagerFonts.queryFontsExcluding(context, null);
					// 更新数据库
					if (dbFonts != null
							&& dbFonts.size() != 0) {
						HashMap<String, PrisFont> m = new HashMap<String, PrisFont>();
						for (PrisFont font : dbFonts) {
							// Only local fonts whose file still exists are kept, so no state is
							// carried over for deleted files.
							if (font.isDownloaded() || font.isUseed()) {
								String path = font.getPath();
								if (!TextUtils.isEmpty(path)) {
									File f = new File(path);
									if (f.exists()) {
										m.put(font.getName(), font);
									}
								} 
							}
						}
						for (int i=0; i< fontList.size(); i++) {
							PrisFont pf = fontList.get(i);
							PrisFont tmp = m.remove(pf.getName());
							if (tmp != null) {
								pf.setPath(tmp.getPath());
								pf.setState(tmp.getState());
								if (!pf.getMD5().equals(tmp.getMD5())) {
									pf.setUpdated();
								}
							}
						}
						if (m.size() > 0) {
							fontList.addAll(m.values());
						}
						ManagerFonts.replaceFonts(context, fontList);		
					} else {
					// 重新写到数据库
						ManagerFonts.addFonts(context, fontList);
					}
					notifyListener(mode, fontList);
				} else {
					notifyListener(mode, null);
					}
			} else {
				notifyListener(mode, null);
				}
			break;
		default:
			notifyListener(mode, null);
			break;
		}
	}

	@Override
	public NotifyTransaction createNotify(Object result, int mode, int outmode) {
		// Only a mode-0 result of a type-400 transaction gets the XML-parsing
		// FontNotifyTransaction; every other case falls through to the parent's notify.
		switch (mode) {
		case 0:
			switch (getType()) {
			case 400:
				return new FontNotifyTransaction(
						this, result, mode, outmode);
			}
		}
		return super.createNotify(result, mode, outmode);
	}

	/**
	 * Returns true only when the child's cached file passes the MD5 check for currentFont and is
	 * renamed to its name plus .ttf in the fonts cache directory; on a failed check the cache file
	 * is deleted and the font's task id stays in resourceTaskIds.
	 */
	private boolean saveFontFile(Object result) {
		boolean res = false;
		if (result != null && (result instanceof PRISCacheResult)) {
			PRISCacheResult cacheResult = (PRISCacheResult) result;
			//文件形式
			if (cacheResult.file != null) {
				File root = new File(CacheManagerEx.getFontsCacheDir());
				if (!root.exists()) {
					root.mkdirs();
				}
				InputStream is = null;
				StoreFile sf = cacheResult.file;
				sf.refresh();
				try {
					is = cacheResult.file.openInputStream();
				} catch (IOException e) {
					e.printStackTrace();					
				}
				if (is == null || !Util.checkMd5(is, currentFont.getMD5())) {
					sf.delete();
					return res;
				}
				resourceTaskIds.remove(currentFont.getName());
				File saveFile = new File(root,sf.getName()+".ttf");
				// Any older copy is deleted before the rename; a failed delete is only logged and
				// the rename is still attempted.
				if (saveFile!= null && saveFile.exists()) {
					if(!saveFile.delete()) {
						//LOG:失败
						NTLog.error("PRISTranscationFont", "delete file fail in doSaveFile");
					}
				}
				// Only after a successful rename is the font marked downloaded, persisted and
				// reported; a failed rename leaves the font as it was and returns false.
				if (sf.renameTo(saveFile)) {
					sf.release();
					currentFont.setPath(saveFile.getPath());
					currentFont.removeUpdated();
					currentFont.setDownloaded();
					ManagerFonts.updateFontState(ContextUtil.getContext(),currentFont);
					notifyListeners(currentFont);
					res = true;
				} else {
					NTLog.debug("pris font", "rename failed");
				}
			}
		}
		return res;
	}
	
	@Override
	public void onChildComplete(int mode, int code, int headcode, Object result) {
		switch(getType()) {
		case 401:
		{
			boolean saved = saveFontFile(result);
			// A cancelled transaction whose file was not saved abandons the whole queue; otherwise
			// a failed save only resets this font and the queue moves on. A saved font is marked
			// downloaded, so downloadNext will not pick it again.
			if (isCancelled() && !saved) {
				cancelDownloads();
			} else {
				if (!saved) {
					currentFont.setInitStatus();
					notifyListeners(currentFont);
				}
				downloadNext();
			}
		}
			break;
		default:
			notifyListener(mode, null);
			break;
		}
	}

	@Override
	public void onChildFailed(int code, int headcode, int mode, Object result) {
		switch(getType()) {
		case 401:
			currentFont.setInitStatus();
			notifyListeners(currentFont);
			// Error code 10005 skips to the next font; any other code cancels every queued
			// download.
			if (code == 10005) {
				//下一个
				downloadNext();
			} else {
				//取消
				cancelDownloads();
			}
			break;
		default:
			notifyError(code, result);
			break;
		}
	}
	
	private void finishDownloads() {
		// Example: queue [A, B] builds "A、B、" and deleteCharAt drops the trailing separator; an
		// empty queue cancels notification 264 instead.
		StringBuilder sb = new StringBuilder();
		for (PrisFont font : pendingFonts) {
			sb.append(font.getName());
			sb.append("、");
		}
		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length()-1);
			EventBus.getDefault().post(new ShowDownloadFontNotificationEvent(sb.toString(),
					-1L, 100));
		} else {
			EventBus.getDefault().post(new CancelNotificationEvent(264)); 
		}
		pendingFonts.clear();
		resourceTaskIds.clear();
		running = false;
		// If any featured font in the database is not downloaded, the global ready flag is
		// cleared; nothing here sets it back to true.
		List<PrisFont> dbList = ManagerFonts.queryFeaturedFonts(ContextUtil.getContext());
		for (PrisFont pf : dbList == null ? new LinkedList<PrisFont>() : dbList) {
			if (!pf.isDownloaded()) {
				GlobalValueManager.getInstance().ready = false;
				break;
			}
		}

		notifyListener(0, null);
	}

	private void cancelDownloads() {
		StringBuilder sb = new StringBuilder();
		for (PrisFont font : pendingFonts) {
			sb.append(font.getName());
			sb.append("、");
			// Only fonts still downloading are reset and reported; fonts saved earlier keep their
			// downloaded state.
			if (font.isDownloading()) {
				font.setInitStatus();
				notifyListeners(font);
			}
		}
		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length()-1);
			EventBus.getDefault().post(new ShowDownloadFontNotificationEvent(sb.toString(),
					-1L, -1));
		} else {
			EventBus.getDefault().post(new CancelNotificationEvent(264)); 
		}
		
		pendingFonts.clear();
		resourceTaskIds.clear();
		running = false;
		
		// Cancellation is reported to the transaction's listener as an error.
		notifyError(0, null);
	}
	
	/**
	 * Resets the per-font progress and picks the next font still waiting to download. The loop
	 * has no break, so the last such font in the list is chosen.
	 */
	private void downloadNext() {
		// Per-font counters restart at zero for the next file, while lastTotalLength and
		// lastPercent carry over and keep throttling the overall notification.
		progress.downloadedBytes = 0;
		progress.maxPercent = 0;
		currentFont = null;
		for (PrisFont font : pendingFonts) {
			if (font.isDownloading() && !font.isDownloaded()) {
				currentFont = font;
			}
		}
		if (currentFont != null) {
			PRISTransactionResource transaction = PRISTransactionResource
					.createCustom(currentFont.getURL(), false, false, false);
			resourceTaskIds.put(currentFont.getName(),transaction.getId());
			transaction.setListener((NioListener) this);
			startChild(transaction);
		} else {
			//没有需要下载的字体了
			finishDownloads();
		}
	}

	@Override
	public void onProgress(byte nioType, long totalSize, long beginPos) {
		
	}

	@Override
	public void onTransfer(byte nioType, int bytes) {
		// Example: queue lengths 100 and 300, the first downloaded and 150 bytes of the second
		// received, gives currentLength 100+150=250 of 400 and percent 62; the notification is
		// posted only when the total changes or the percent rises.
		if (currentFont != null 
				&& pendingFonts != null 
				&& pendingFonts.size() != 0) {
			StringBuilder sb = new StringBuilder();
			long totalLength = 0;
			long currentLength = 0;
			
			for (int i=0, size=pendingFonts.size(); i<size; i++) {
				PrisFont font = pendingFonts.get(i);
				sb.append(font.getName());
				if (i != size-1) {
					sb.append("、");
				}
				totalLength += font.getLength();
				if (font.isDownloaded()) {
					currentLength += font.getLength();
				}
			}
			progress.downloadedBytes += bytes;
			currentLength += progress.downloadedBytes;
			int percent = 0;
			// A zero total leaves the percent at 0 rather than dividing by zero.
			if (0L != totalLength) {
				percent = (int) ((float)currentLength/totalLength*100);
			}
			if (totalLength != progress.lastTotalLength
					|| percent > progress.lastPercent) {
				EventBus.getDefault().post(new ShowDownloadFontNotificationEvent(sb.toString(),
						totalLength, percent));
				progress.lastPercent = percent;
				progress.lastTotalLength = totalLength;
			}
			
			// Per-font percent is bytes so far over this font's length, e.g. 150 of 300 gives 50;
			// listeners hear of it only when it rises.
			int curPercent = (int) (((float)progress.downloadedBytes/currentFont.getLength())*100);
			if (curPercent > progress.maxPercent) {
				progress.maxPercent = curPercent;
				currentFont.setDownloading();
				currentFont.setPercent(curPercent);
				notifyListeners(currentFont);
			}
		}
	}
	
	private void notifyListeners(PrisFont unit) {
		if (listeners != null) {
			for ( int i=0; i<listeners.size(); i++) {
				// Every registered listener receives process code 1 with the font whose state
				// changed.
				listeners.get(i).onProcess(1, unit);
			}
		}
	}
	
	/**
	 * downloadedBytes and maxPercent belong to the current font; lastTotalLength and lastPercent
	 * throttle the overall notification across the queue.
	 */
	private class ProcessData {
		public long downloadedBytes;
		public float maxPercent;
		public long lastTotalLength;
		public long lastPercent;
	}
	
	/**
	 * Turns a byte array or stream payload into the parsed root XMLTag that onComplete expects for
	 * type 400.
	 */
	static class FontNotifyTransaction extends NotifyTransaction {
		Object result = null;
		public FontNotifyTransaction(AsyncTransaction trans, Object result,
				int mode, int outmode) {
			super(trans, result, mode, outmode);
		}

		@Override
		public void stringifyPayload() {
			if (this.getPayload() != null) {
				InputStream input = null;
				if (getPayload() instanceof byte[]) {
					input = new ByteArrayInputStream((byte[]) getPayload());
				} else if (getPayload() instanceof InputStream) {
					input = (InputStream) getPayload();
				}
				if (input != null) {
					// Parsing runs only for direct results or code 400; after a parse error, a
					// direct result switches to mode 1 with code 10012.
					if (isDirect() || getCode() == 400) {
						try {
							new PRISOPDSReader(new IDocumentReader() {

								@Override
								public boolean onTopTagStart(XMLTag depth) {
									return false;
								}

								@Override
								public boolean onTopTagEnd(XMLTag root) {
									result = root;
									return false;
								}

								@Override
								public boolean onChildTagStart(XMLTag depth1, XMLTag depth2,
										int level) {
									return false;
								}

								@Override
								public boolean onChildTagEnd(XMLTag depth1, XMLTag depth2,
										int level) {
									return false;
								}

								@Override
								public XMLTag createTag(XMLTag parent, String name,
										int level) {
									// Only a parentless tag at level 0 becomes the root; other
									// parentless tags are dropped, and all others are attached
									// under their parent so findChildren can reach them.
									if (parent == null && level == 0) {
										return new XMLTag(name);
									} else if (parent == null){
										return null;
									} else {
										return parent.addChild(name);
									}
								}
							}).parse(input);
						} catch (IOException e1) {
							e1.printStackTrace();
							setPayload(null);
							if (isDirect()) {
								setModeAndCode(1, 10012);
							}
						} catch (XMLParseException e1) {
							e1.printStackTrace();
							setPayload(null);
							if (isDirect()) {
								setModeAndCode(1, 10012);
							}
						}
						// The captured root becomes the payload after the try block; result stays
						// null if no top tag ever closed.
						setPayload(result);
					}
				}
			}
		}
	}
}
