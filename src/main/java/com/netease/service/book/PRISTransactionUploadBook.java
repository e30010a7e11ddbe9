/*
 * Uploads locally stored books to the server as a chain of child transactions, all instances of
 * this class told apart by a type code. A preparation step (81) records the books of a run and
 * their total size, then a check step (80) takes the next pending book from the database. For each
 * book an init step (82) hashes the file and every 2 MB block and posts those hashes, block steps
 * (83) send the blocks the server lists, a cover step (85) uploads the cover image and an info
 * step (84) registers metadata and moves local records to the server's book id. Results arrive in
 * handleSuccess and handleFailure, which start the next child, while the static uploading and
 * cancelled2 flags and one ProcessData object passed from parent to child are shared across the
 * whole run.
 */
package com.netease.service.book;

import android.content.Context;

import com.netease.Log.NTLog;
import com.netease.activity.util.ContextUtil;
import com.netease.bookparser.book.model.MimeType;
import com.netease.framework.http.PrisHttpRequest;
import com.netease.framework.http.THttpMethod;
import com.netease.framework.http.THttpRequest;
import com.netease.http.Entities.FilePart;
import com.netease.http.Entities.MultipartEntity;
import com.netease.http.Entities.NioInputStreamEntity;
import com.netease.http.Entities.Part;
import com.netease.http.Entities.StringPart;
import com.netease.http.cache.CacheManagerEx;
import com.netease.nio.NioListener;
import com.netease.pris.book.model.BookState;
import com.netease.pris.book.model.BookUpload;
import com.netease.pris.database.ManagerBook;
import com.netease.pris.database.ManagerNewBookTable;
import com.netease.pris.notification.eventbus.NotifiProcessForSynchronizeBookEvent;
import com.netease.pris.notification.eventbus.NotifiSuccessForSynchronizeBookEvent;
import com.netease.pris.notification.eventbus.NotifyNetErrorForSynchronizeBookEvent;
import com.netease.pris.notification.eventbus.NotifySomeFailForSynchronizeBookEvent;
import com.netease.pris.notification.eventbus.NotifySpaceLackForSynchronizeBookEvent;
import com.netease.pris.offline.ProcessListener;
import com.netease.pris.social.data.LBookInfo;
import com.netease.pris.social.trans.PSocialParentTransaction;
import com.netease.pris.protocol.PRISProtocolconstant;
import com.netease.pris.util.FileUtils;
import com.netease.service.pris.PRISService;
import com.twmacinta.util.MD5;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PRISTransactionUploadBook extends PSocialParentTransaction implements NioListener {

	/**
	 * Progress callbacks, copied to each child by dispatchChild; when null the notify helpers skip
	 * them.
	 */
	private List<ProcessListener>	listeners;
	/**
	 * Books passed to newUploadList; only read by prepareUploads, and ignored when uploadAll is
	 * set.
	 */
	private List<BookUpload>		uploadList;
	/**
	 * The book a step works on, set by the step factories or by uploadNextBook on the instance
	 * that runs the per-book loop.
	 */
	private BookUpload				currentUpload;
	/**
	 * Progress counters shared by reference between a parent and every child it dispatches;
	 * created in prepareUploads.
	 */
	private ProcessData				processData;
	/**
	 * When true, prepareUploads reloads every stored upload and resets the ones in an error state
	 * instead of using uploadList.
	 */
	private boolean					uploadAll	= false;

	/**
	 * Position in currentUpload.keywords of the block being sent; it lives on the dispatching
	 * instance and advances in onChildBlock.
	 */
	private int						blockIndex	= 0;
	/**
	 * Hash of the one block a type-83 transaction sends, used as the key into
	 * currentUpload.timestamps and counts.
	 */
	private String					blockMd5;

	/**
	 * The type is one of the codes handled in execute, 80 to 85.
	 */
	public PRISTransactionUploadBook(int type) {
		super(type);
	}

	/**
	 * Type 81 runs prepareUploads on the given books, then starts the check step.
	 */
	public static PRISTransactionUploadBook newUploadList(
			List<ProcessListener> listeners, List<BookUpload> uploadList) {
		PRISTransactionUploadBook tran = new PRISTransactionUploadBook(81);
		tran.uploadList = uploadList;
		tran.listeners = listeners;
		return tran;
	}

	/**
	 * Retries every stored upload that is in an error state.
	 */
	public static PRISTransactionUploadBook newUploadAll(
			List<ProcessListener> listeners) {
		PRISTransactionUploadBook tran = new PRISTransactionUploadBook(81);
		tran.listeners = listeners;
		tran.uploadAll = true;
		return tran;
	}

	/**
	 * Type 80 makes execute call uploadNextBook, which starts the per-book loop.
	 */
	public static PRISTransactionUploadBook newCheckTransaction() {
		return new PRISTransactionUploadBook(80);
	}

	/**
	 * Hashes the file and asks the server which blocks it still needs.
	 */
	private static PRISTransactionUploadBook newInitTransaction(
			BookUpload upload) {
		PRISTransactionUploadBook tran = new PRISTransactionUploadBook(82);
		tran.currentUpload = upload;
		return tran;
	}

	/**
	 * Sends the single block whose hash is given.
	 */
	private static PRISTransactionUploadBook newBlockTransaction(
			BookUpload upload, String md5) {
		PRISTransactionUploadBook tran = new PRISTransactionUploadBook(83);
		tran.currentUpload = upload;
		tran.blockMd5 = md5;
		return tran;
	}

	/**
	 * Sends title, format, privacy and cover URL once the file content is on the server.
	 */
	private static PRISTransactionUploadBook newUpdateInfoTransaction(
			BookUpload upload) {
		PRISTransactionUploadBook tran = new PRISTransactionUploadBook(84);
		tran.currentUpload = upload;
		return tran;
	}

	/**
	 * Uploads the cover image file.
	 */
	private static PRISTransactionUploadBook newResourceTransaction(
			BookUpload upload) {
		PRISTransactionUploadBook tran = new PRISTransactionUploadBook(85);
		tran.currentUpload = upload;
		return tran;
	}

	/**
	 * Children share the parent's listeners and ProcessData object so that progress for all books
	 * accumulates in one place; a child started without this would have a null processData, and
	 * the first progress update would throw.
	 */
	private void dispatchChild(PRISTransactionUploadBook tran) {
		tran.listeners = this.listeners;
		tran.processData = this.processData;
		this.startChild(tran);
	}

	@Override
	public void execute() {
		// Cancellation covers the static cancelled2 flag as well, so a cancelUpload stops any step
		// before it does work.
		if (isCancelled()) {
			notifyError(ERROR_CANCELED, null);
			this.release();
			return;
		}

		// Types 80 and 81 do their work directly and build no request; for 82 to 85 a null result
		// means an error or cancellation was already reported and nothing is sent.
		THttpRequest request = null;
		switch (this.getType()) {
		case 80:
			uploadNextBook();
			break;
		case 81:
			prepareUploads();
			break;
		case 82:
			request = buildInitRequest();
			break;
		case 83:
			request = buildBlockRequest();
			break;
		case 84:
			request = buildInfoRequest();
			break;
		case 85:
			request = buildResourceRequest();
			break;
		}

		if (request != null) {
			sendResult(request);
		}
	}

	/**
	 * Static state shared by every instance: uploading is set while a book is being processed and
	 * cleared at the end of a run or on fatal failures, and cancelled2 records a cancelUpload
	 * request.
	 */
	static boolean	uploading		= false;
	static boolean	cancelled2		= false;
	/**
	 * Also sets the block count and the block offsets in buildInitRequest.
	 */
	static int		blockSize		= 2097152; // 2 MB per block

	/**
	 * 检查是否有同步书籍的操作
	 * @return true 如果有,false 如果没有
	 */
	public static boolean isUploading() {
		return uploading;
	}

	@Override
	public boolean isCancelled() {
		return super.isCancelled() || cancelled2;
	}

	/**
	 * Sets flags only; running transactions notice at their next isCancelled check and report
	 * ERROR_CANCELED.
	 */
	public static void cancelUpload() {
		cancelled2 = true;
		uploading = false;
	}

	// --------------------------< transact action>----------------------------
	private void prepareUploads() {
		// Adds the size of each book of the run to processData.totalSize, later the divisor of the
		// run percent. With uploadAll only errored uploads are reset to status 0 and counted;
		// otherwise the given list is sized and replaces the stored uploads of this account. A
		// missing size is read from the file, and File.length gives 0 for a file that does not
		// exist.
		Context x = ContextUtil.getContext();
		String accountId = PRISService.getInstance().getAccountId();
		List<BookUpload> uploads = null;

		if (uploadAll) {
			uploads = ManagerBook.getUploads();
			if (processData == null) {
				processData = new ProcessData();
			}
			for (BookUpload upload : uploads) {
				if (upload.isError()) {
					upload.status = 0;
					if (upload.bookSize <= 0) {
						upload.bookSize = new File(upload.bookPath).length();
					}
					ManagerBook.updateUpload(upload);
					processData.totalSize += upload.bookSize;
				}
			}
		} else if (uploadList != null && uploadList.size() > 0) {
			uploads = uploadList;
			if (processData == null) {
				processData = new ProcessData();
			}
			for (BookUpload upload : uploads) {
				if (upload.bookSize <= 0) {
					upload.bookSize = new File(upload.bookPath).length();
				}
				processData.totalSize += upload.bookSize;
			}

			ManagerBook.replaceUploads(x, accountId, uploadList);
		}
		if (isCancelled()) {
			notifyError(ERROR_CANCELED, null);
			this.release();
			return;
		}

		// A run started after a cancellation begins with cancelled2 cleared; while a book is
		// already in progress no second check step starts, since the running chain asks
		// ManagerBook for the next pending upload after each book.
		cancelled2 = false;
		if (!uploading) {
			dispatchChild(PRISTransactionUploadBook.newCheckTransaction());
		}
	}

	/**
	 * finishBlock and markFailed both call back here, so books are processed one at a time until
	 * getPendingUpload returns null.
	 */
	private void uploadNextBook() {
		BookUpload upload = ManagerBook.getPendingUpload();
		// End of the run: flags are cleared, each stored upload is counted as done or not, and
		// either a partial-failure event with the unfinished titles or a success event with the
		// count is posted; listeners then get "succ|err", e.g. "3|1" for three done and one not.
		if (upload == null) {
			uploading = false;
			cancelled2 = false;
			NTLog.log(PRISTransactionUploadBook.class.getSimpleName(),
					"onTransactUpload():have no next book need upload");
			// seems all uploads done
			List<BookUpload> list = ManagerBook.getUploads();
			int err = 0;
			int succ = 0;
			if (null != list) {
				List<String> tmp = new ArrayList<String>();
				for (BookUpload item : list) {
					if (item.isDone()) {
						succ++;
					} else {
						tmp.add(item.title);
						err++;
					}
				}
				if (err > 0) {
					String[] temp = new String[tmp.size()];
					tmp.toArray(temp);
					EventBus.getDefault().post(
							new NotifySomeFailForSynchronizeBookEvent(temp));
				} else {
					EventBus.getDefault().post(new NotifiSuccessForSynchronizeBookEvent(
							succ));
				}
			}
			notifyListener(0, succ + "|" + err);
			return;
		}
		currentUpload = upload;
		// A book with no recorded size is marked failed without contacting the server, and
		// markFailed moves on to the next book.
		if (upload.bookSize <= 0) {
			markFailed();
		} else {
			uploading = true;
			dispatchChild(newInitTransaction(currentUpload));
		}
	}

	private THttpRequest buildInitRequest() {

		// Re-reads the size from disk, resets the per-book byte counters and marks the book as
		// processing; step 1 then runs 0 to 50 for the whole-file MD5 and 50 to 100 across the
		// block hashes.
		BookUpload upload = currentUpload;

		File file = new File(upload.bookPath);
		upload.bookSize = file.length();
		processData.totalBytes = upload.bookSize;
		processData.uploadedBytes = 0;
		processData.setStepProgress(1, 0);
		markProcessing();

		try {
			// The whole-file hash is kept in sourceUrl and is sent as filemd5 or fileMD5 in every
			// later step.
			upload.sourceUrl = MD5.asHex(MD5.getHash(file)); // file MD5
			processData.setStepProgress(1, 50);
			notifyProgress();
			if (isCancelled()) {
				notifyError(ERROR_CANCELED, null);
				this.release();
				return null;
			}

			/* 分块计算 */
			String blockMD5;
			// Rounds up: a 5242880-byte file over 2097152-byte blocks gives 2 with a remainder of
			// 1048576, so 3 blocks.
			int blockCount = (int) upload.bookSize / blockSize;
			if (upload.bookSize % blockSize != 0) {
				blockCount++;
			}

			String[] blocks = new String[blockCount];
			// Identical blocks share one hash and so one map entry, the later offset replacing the
			// earlier.
			HashMap<String, Long> timestamps = new HashMap<String, Long>(); // Block md5, Block offset
			HashMap<String, Integer> counts = new HashMap<String, Integer>(); // Block md5, Block size
			long offset = 0;
			int length, index = 0;
			long last = upload.bookSize;

			// For the 3-block example offsets are 0, 2097152 and 4194304 with lengths 2097152,
			// 2097152 and 1048576; last goes to zero or below after the final block and ends the
			// loop.
			while (last > 0) {
				offset = blockSize * index;
				length = last < blockSize ? (int) last : blockSize;

				blockMD5 = MD5.asHex(MD5.getHash(file, offset, length));

				blocks[index] = blockMD5;
				timestamps.put(blockMD5, offset);
				counts.put(blockMD5, length);

				last = last - blockSize;
				index++;

				// After block 2 of 3 this is 50 + 2 * 50 / 3 = 83.
				processData.setStepProgress(
						1, 50 + index
								* 50 / blockCount);
				notifyProgress();
				if (isCancelled()) {
					notifyError(ERROR_CANCELED, null);
					this.release();
					return null;
				}
			}

			// Kept on the upload so a block step can look up a block's offset and length from its
			// hash alone.
			upload.keywords = blocks; // blocks md5
			upload.timestamps = timestamps; // blocks offset
			upload.counts = counts; // block byte count
		} catch (Exception ex) {
			NTLog.log(PRISTransactionUploadBook.class.getSimpleName(),
					"onTransactUploadInit():get MD5 IOException:" + ex.toString());
			ex.printStackTrace();
			notifyError(
					0,
					null);
			return null;
		}

		String url = PRISProtocolconstant.easyreadUrl + "/book/uploadInit.atom";
		THttpRequest request = new PrisHttpRequest(url, THttpMethod.POST);

		// The body holds file name, size, whole-file hash and the ordered block hashes; the reply
		// is read in onChildInit.
		JSONObject jobj = new JSONObject();
		JSONArray array;
		try {
			jobj.put("filename", upload.title);
			jobj.put("filesize", upload.bookSize);
			jobj.put("filemd5", upload.sourceUrl);

			array = new JSONArray();
			for (int i = 0; i < upload.keywords.length; ++i) {
				array.put(upload.keywords[i]);
			}
			jobj.put("blocks", array);

			request.setEntity(new ByteArrayEntity(jobj.toString().getBytes()));
			return request;
		} catch (JSONException e) {
			e.printStackTrace();
			notifyError(0,
					null);
			return null;
		}
	}

	/**
	 * Streams one block straight from the file: the stream skips to the block's offset and the
	 * entity is limited to the block length, with this transaction as listener so onTransfer
	 * counts the bytes sent. The query string names the file hash, the block hash and the length.
	 */
	private THttpRequest buildBlockRequest() {
		THttpRequest request;
		BookUpload upload = currentUpload;
		FileInputStream bis = null;

		try {
			long offset = upload.timestamps.get(blockMd5);
			int length = upload.counts.get(blockMd5);
			StringBuffer buffer = new StringBuffer();
			buffer.append(PRISProtocolconstant.easyreadUrl).append("/book/upload.atom");
			buffer.append("?fileMD5=").append(upload.sourceUrl)
					.append("&blockMD5=").append(blockMd5)
					.append("&blockLength=").append(length);

			File file = new File(upload.bookPath);
			bis = new FileInputStream(file);
			bis.skip(offset);

			NioInputStreamEntity entity = new NioInputStreamEntity(bis, length);
			entity.setListener(this);

			request = new PrisHttpRequest(buffer.toString(),
					THttpMethod.POST);
			request.setEntity(entity);

			return request;
		} catch (IOException ex) {
			NTLog.log(PRISTransactionUploadBook.class.getSimpleName(),
					"onTransactUploadData():split block IOException: "
							+ ex.toString());
			ex.printStackTrace();
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
				}
			}
			notifyError(
					0,
					null);
			return null;
		}
	}

	private THttpRequest buildResourceRequest() {
		THttpRequest request = null;
		String filePath = currentUpload.coverImage;

		// A missing cover is reported to listeners with code 0 and no request is built.
		if (filePath == null || filePath.length() == 0) {
			NTLog.log(PRISTransactionUploadBook.class.getSimpleName(),
					"onTransactUploadResource(): filePath is null");
			notifyListener(0, null);
			return null;
		}

		File file = new File(filePath);
		if (!file.exists()) {
			NTLog.log(PRISTransactionUploadBook.class.getSimpleName(),
					"onTransactUploadResource(): file not exists, filePath:"
							+ filePath);
			notifyListener(0, null);
			return null;
		}

		try {
			// Multipart body with two text fields and the cover file; onChildResource takes the
			// url field of the reply as the cover URL.
			request = new PrisHttpRequest("/sns/info/upload.atom",
					THttpMethod.POST);

			StringPart p1 = new StringPart("name", "test");
			StringPart p2 = new StringPart("type", "1");

			FilePart p3 = new FilePart("test.jpg", file);

			Part[] parts = new Part[3];

			parts[0] = p1;
			parts[1] = p2;
			parts[2] = p3;

			MultipartEntity entity = new MultipartEntity(parts);
			request.setEntity(entity);

			return request;
		} catch (Exception ex) {
			NTLog.log(PRISTransactionUploadBook.class.getSimpleName(),
					"onTransactUploadResource():IOException: " + ex.toString());
			notifyListener(
					0,
					null);
			return null;
		}
	}

	private THttpRequest buildInfoRequest() {
		// The title fills filename, title and desc alike; the cover goes in only when it is
		// already an http URL, such as the one set by onChildResource, so a local path is left
		// out.
		BookUpload upload = currentUpload;

		String url = PRISProtocolconstant.easyreadUrl + "/book/updateInfo.atom";
		THttpRequest request = new PrisHttpRequest(url, THttpMethod.POST);
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("filemd5", upload.sourceUrl);
			jobj.put("filename", upload.title);
			jobj.put("title", upload.title);
			jobj.put("desc", upload.title);
			jobj.put("mime", upload.formatName);
			jobj.put("submime", upload.bookMime);
			jobj.put("privacy", upload.enabled);
			jobj.put("setPrivacy", upload.checked);
			jobj.put("newPoints", upload.progress);
			if (null != upload.coverImage
					&& upload.coverImage.startsWith("http://")) {
				jobj.put("cover", upload.coverImage);
			}
			request.setEntity(new ByteArrayEntity(jobj.toString().getBytes()));
			return request;
		} catch (JSONException e) {
			e.printStackTrace();
			notifyError(0,
					null);
			return null;
		}
	}

	// --------------------------< cancel and error >----------------------------

	/**
	 * 异常时或结束时 抛出消息
	 */
	@Override
	protected void onComplete(int msg, Object rtmsg) {
		notifyListener(msg, rtmsg);
	}

	/**
	 * Clears the run flags and posts a partial-failure event listing every upload in an error
	 * state, which may be an empty list, before the base handling.
	 */
	@Override
	protected void onEvent(int what, Object obj) {
		uploading = false;
		cancelled2 = false;
		List<BookUpload> list = ManagerBook.getUploads();
		if (null != list) {
			List<String> tmp = new ArrayList<String>();
			for (BookUpload item : list) {
				if (item.isError()) {
					tmp.add(item.title);
				}
			}
			String[] temp = new String[tmp.size()];
			tmp.toArray(temp);
			EventBus.getDefault().post(new NotifySomeFailForSynchronizeBookEvent(temp));
		}
		super.onEvent(what, obj);
	}

	@Override
	public void handleSuccess(int msgId, int key, int subKey, Object subObj) {
		if (isCancelled()) {
			notifyError(ERROR_CANCELED, null);
			this.release();
			return;
		}
		// The key is matched against the same type codes as execute; each handler starts the next
		// step, so success runs init, blocks, cover, info, then the next book.
		int type = key;
		switch (type) {
		case 80:
			onChildNextBook(msgId, key, subKey, subObj);
			break;
		case 82:
			onChildInit(msgId, key, subKey, subObj);
			break;
		case 83:
			onChildBlock(msgId, key, subKey, subObj);
			break;
		case 84:
			onChildInfo(msgId, key, subKey, subObj);
			break;
		case 85:
			onChildResource(msgId, key, subKey, subObj);
			break;
		}
	}

	private void onChildNextBook(int msgId, int key, int subKey, Object subObj) {
		uploadNextBook();
	}

	/**
	 * The reply must repeat the file hash. fileStatus 0 or an empty block list means the content
	 * is already on the server: the byte counters jump to the full size and the chain goes
	 * straight to the cover step. Otherwise the returned hashes replace keywords, so only the
	 * blocks the server lists are sent, in its order.
	 */
	private void onChildInit(int msgId, int key, int subKey, Object subObj) {
		String subscribeId = currentUpload.subscribeId;
		if (!(subObj instanceof JSONObject)) {
			NTLog.log(PRISTransactionUploadBook.class.getSimpleName(),
					"onChildMessageBookUploadInit(): Object is not JSONObject, code=" + msgId + ";");
			notifyError(0,
					null);
			return;
		}
		JSONObject sub = (JSONObject) subObj;
		try {
			String fileMd5 = sub.getString("filemd5");
			// A reply for a different MD5 is logged and the current book is marked failed.
			if (!currentUpload.sourceUrl.equals(fileMd5)) {
				NTLog.log(PRISTransactionUploadBook.class.getSimpleName(),
						"onChildMessageBookUploadInit(): file md5 not equals");
				markFailed();
				return;
			}

			int fileStatus = sub.getInt("fileStatus");
			JSONArray blocks = sub.getJSONArray("blocks");
			if (fileStatus == 0 || blocks == null || blocks.length() == 0) {
				NTLog.log(PRISTransactionUploadBook.class.getSimpleName(),
						"onChildMessageBookUploadInit():file is exists on server.");
				processData.uploadedBytes = currentUpload.bookSize;
				processData.totalBytes = currentUpload.bookSize;
				processData.cumulativeBytes += currentUpload.bookSize;
				processData.setStepProgress(2, 100);
				currentUpload.needsRetry = true;
				notifyProgress();
				// file is exist an file content is ok
				dispatchChild(newResourceTransaction(currentUpload));
				return;
			}
			String[] its = null;
			if (blocks != null) {
				its = new String[blocks.length()];
				for (int i = 0; i < blocks.length(); ++i) {
					its[i] = blocks.getString(i);
				}
			}
			currentUpload.keywords = its;
			// The cursor lives on this instance, which handles replies for every book, so it
			// starts from zero for each one.
			blockIndex = 0;
			String blockMd5 = its[blockIndex]; // 分块md5
			dispatchChild(newBlockTransaction(currentUpload, blockMd5));
		} catch (JSONException ex) {
			ex.printStackTrace();
			NTLog.log(PRISTransactionUploadBook.class.getSimpleName(),
					"onChildMessageBookUploadInit():JSONException:" + ex.toString());
			notifyError(
					0,
					null);
		}
	}

	/**
	 * After each block the next listed hash is sent; once the list is used up the cover step
	 * follows.
	 */
	private void onChildBlock(int msgId, int key, int subKey, Object subObj) {
		blockIndex++;
		if (blockIndex < currentUpload.keywords.length) {
			String blockMd5 = currentUpload.keywords[blockIndex]; // 分块md5
			dispatchChild(newBlockTransaction(currentUpload, blockMd5));
		} else if (blockIndex >= currentUpload.keywords.length - 1) {
			dispatchChild(newResourceTransaction(currentUpload));
		}
	}

	/**
	 * A JSON reply with a url replaces the local cover path by the server URL; any other reply
	 * just moves on. Either way step 3 stands at 30 before the info step.
	 */
	private void onChildResource(int msgId, int key, int subKey, Object subObj) {
		if (subObj instanceof JSONObject) {
			JSONObject sub = (JSONObject) subObj;
			try {
				currentUpload.coverImage = sub.getString("url");
			} catch (JSONException ex) {
				ex.printStackTrace();
				NTLog.log(PRISTransactionUploadBook.class.getSimpleName(),
						"onChildMessageBookUploadData():JSONException:" + ex.toString());
				notifyError(0,
						null);
				return;
			}
		}
		processData.setStepProgress(3, 30);
		notifyProgress();
		dispatchChild(newUpdateInfoTransaction(currentUpload));
	}

	/**
	 * The reply's info object gives the server's book id. FileUtils.copyFile is called with the
	 * cache path for that id and the local book path, book state and content are stored under the
	 * new id, and rows under the old subscribeId are deleted, so the book switches to the server
	 * id locally.
	 */
	private void onChildInfo(int msgId, int key, int subKey, Object subObj) {
		if (!(subObj instanceof JSONObject)) {
			notifyError(0,
					null);
			return;
		}
		JSONObject sub = (JSONObject) subObj;
		try {
			JSONObject jinfo = sub.getJSONObject("info");

			LBookInfo info = new LBookInfo(jinfo);
			processData.points += info.getPoints();
			processData.setStepProgress(3, 60);
			notifyProgress();

			String path = CacheManagerEx.resolveBookFileAlt(info.getBookId(),
					MimeType.getExtension(info.getMime()));
			File downFile = new File(path);
			File toFile = new File(currentUpload.bookPath);
			FileUtils.copyFile(downFile, toFile);

			Context x = ContextUtil.getContext();
			String accountId = PRISService.getInstance().getAccountId();
			BookState state = ManagerBook.getBookState(x, accountId,
					currentUpload.subscribeId);
			if (state == null) {
				state = new BookState();
			}

			// The new state counts as fully downloaded and synced.
			state.bookId = info.getBookId();
			state.downloadPercentage = 100.f;
			state.synced = 1;
			// insert new book state
			ManagerBook.insertBookState(x, accountId, info.getBookId(), state);
			ManagerBook.copyBookContent(x, accountId, currentUpload.subscribeId,
					info.getBookId());

			// One id wrapped in single quotes, the form passed to each delete helper below.
			String ids = "'" + currentUpload.subscribeId + "'";
			ManagerBook.deleteCatalogs(x, accountId, ids);
			ManagerBook.deleteSectionsForBooks(x, accountId, ids);
			ManagerBook.deleteTags(x, accountId, ids);
			ManagerBook.deleteBookmarks(x, accountId, ids);
			ManagerBook.deletePageCounts(x, ids);
			ManagerBook.deleteBlocks(x, accountId, ids);

			ManagerNewBookTable.insertBookInfo(x, accountId, info.getBookId(),
					currentUpload.title, info.getAuthor(), info.getMime(), info.getCover());
			ManagerNewBookTable.deleteBookInfo(x, accountId,
					currentUpload.subscribeId);

			processData.setStepProgress(3, 90);
			// finishBlock reports the new book id to listeners and starts the next book.
			finishBlock(info.getBookId());
		} catch (JSONException ex) {
			ex.printStackTrace();
			NTLog.log(PRISTransactionUploadBook.class.getSimpleName(),
					"onChildMessageBookUploadData():JSONException:" + ex.toString());
			notifyError(
					0,
					null);
		}
	}

	// ---------< 转发上传异常code给同步服务>---------
	@Override
	public void handleFailure(int msgId, int key, int subKey, Object subObj) {
		NTLog.log(PRISTransactionUploadBook.class.getSimpleName(),
				"onChildError():errCode=" + msgId + ";type=" + key);
		// Code 1101 ends the run; when the failing key is 80 the done and unfinished uploads are
		// counted and sent in a space-lack event, otherwise the failure is passed on.
		switch (msgId) {
		case 1101:
			uploading = false;
			cancelled2 = false;
			int success = 0;
			int err = 0;
			if (key == 80) {
				List<BookUpload> list = ManagerBook.getUploads();
				if (null != list) {
					for (BookUpload item : list) {
						if (item.isDone()) {
							success++;
						} else {
							err++;
						}
					}
					notifyError(msgId, err);
					EventBus.getDefault().post(
							new NotifySpaceLackForSynchronizeBookEvent(success, err));
				}
			} else {
				notifyError(msgId, subObj);
			}
			break;
		// These three codes are all reported as 10002; for key 80 a net-error event is posted and
		// every unfinished upload is stored with status -1.
		case 10002:
		case 10003:
		case 10009:
			uploading = false;
			cancelled2 = false;
			notifyError(10002, subObj);
			if (key == 80) {
				EventBus.getDefault().post(new NotifyNetErrorForSynchronizeBookEvent());
				List<BookUpload> list = ManagerBook.getUploads();
				if (null != list) {
					for (BookUpload item : list) {
						if (!item.isDone()) {
							item.status = -1;
							ManagerBook.updateUpload(item);
						}
					}
				}
			}
			break;
		default:
			// A failed init, block or info step fails only that book and the loop goes on; a
			// failed cover step is not fatal and the info step runs without a cover; any other key
			// ends the run and lists errored and pending titles.
			switch (key) {
			case 82:
			case 83:
			case 84:
				markFailed();
				break;
			case 85:
				//缺封面图就转入下一步
				processData.setStepProgress(3, 30);
				notifyProgress();
				dispatchChild(newUpdateInfoTransaction(currentUpload));
				break;
			default:
				uploading = false;
				cancelled2 = false;
				notifyError(msgId, subObj);
				List<BookUpload> list = ManagerBook.getUploads();
				if (null != list) {
					List<String> tmp = new ArrayList<String>();
					for (BookUpload item : list) {
						if (item.isError() || item.isPending()) {
							tmp.add(item.title);
						}
					}
					String[] temp = new String[tmp.size()];
					tmp.toArray(temp);
					EventBus.getDefault().post(new NotifySomeFailForSynchronizeBookEvent(temp));
				}
				break;
			}
		}
	}

	@Override
	public void onProgress(byte type, long curSize, long totalSize) {
	}

	/**
	 * Per-book bytes drive step 2; the percent divides by totalBytes, set in buildInitRequest.
	 */
	@Override
	public void onTransfer(byte type, int size) {
		// type 6: bytes of the block were sent
		if (type == 6) {
			processData.uploadedBytes += size;
			processData.cumulativeBytes += size;
		}

		// 1048576 of 4194304 bytes gives 25, so the step value is 10 + 25 * 80 / 100 = 30.
		int percent = (int) Math.floor(processData.uploadedBytes * 100
				/ processData.totalBytes);
		processData.setStepProgress(2, percent);

		boolean notify = processData.uploadedBytes == 0;
		if (!notify) {
			notify = processData.uploadedBytes >= (processData.uploadedBytes + 500 * 1024);
			if (!notify) {
				// Limits listener updates to the first call and to rises of at least 3 percent
				// since the last one reported.
				notify = percent >= (processData.lastProgress + 3); // or if
																	// percent
																	// grow 3%
			}
		}
		if (notify) {
			processData.lastProgress = percent;
			notifyProgress();
		}
	}

	/**
	 * Stores status 1 and reports code 9 to listeners.
	 */
	private void markProcessing() {
		currentUpload.status = 1;
		ManagerBook.updateUpload(currentUpload);
		if (listeners != null) {
			String message = buildProgressMessage((String) null);
			for (int i = 0; i < listeners.size(); ++i) {
				listeners.get(i).onProcess(
						9, message);
			}
		}
	}

	/**
	 * Silent while uploading is false, so updates after a run ended or was cancelled are dropped.
	 */
	private void notifyProgress() {
		if (listeners == null || !uploading) {
			return;
		}

		String message = buildProgressMessage((String) null);
		for (int i = 0; i < listeners.size(); ++i) {
			listeners.get(i).onProcess(
					1, message);
		}
	}

	/**
	 * Success path for a book: the status is reset and stored, listeners get code 7 with the new
	 * book id as the last field, then either the cancellation is reported or the next book starts.
	 */
	private void finishBlock(String secPath) {
		currentUpload.resetStatus();
		ManagerBook.updateUpload(currentUpload);

		if (listeners != null) {
			String message = buildProgressMessage(secPath);
			for (int i = 0; i < listeners.size(); ++i) {
				listeners.get(i).onProcess(7,
						message);
			}
		}

		if (isCancelled()) {
			notifyError(ERROR_CANCELED, currentUpload.subscribeId);
			this.release();
		} else {
			uploadNextBook();
		}
	}

	/**
	 * Stores status -1 and reports code 2; unless cancelled the loop continues, so one failed book
	 * does not stop the others.
	 */
	private void markFailed() {
		currentUpload.status = -1;
		ManagerBook.updateUpload(currentUpload);

		if (listeners != null) {
			String message = buildProgressMessage((String) null);
			for (int i = 0; i < listeners.size(); ++i) {
				listeners.get(i)
						.onProcess(2, message);
			}
		}

		if (isCancelled()) {
			notifyError(ERROR_CANCELED, currentUpload.subscribeId);
			this.release();
		} else {
			uploadNextBook();
		}
	}

	/**
	 * Builds "subscribeId|step|uploadedBytes|overall|secPath"; a null secPath is appended as the
	 * text null. As side effects it posts an overall-progress event and stores the step value in
	 * errorCode.
	 */
	private String buildProgressMessage(String secPath) {
		StringBuffer message = new StringBuffer();
		message.append(currentUpload.subscribeId);

		int step = processData.getStepProgress();
		// The run percent comes from bytes, e.g. 3145728 of 10485760 gives 30.
		int progress = processData.totalSize > 0 ? (int) Math
				.floor(processData.cumulativeBytes * 100 / processData.totalSize)
				: 0;
		processData.percent = progress;

		message.append("|").append(step)
				.append("|").append(processData.uploadedBytes)
				.append("|").append(processData.getOverallProgress())
				.append("|").append(secPath);

		EventBus.getDefault().post(
				new NotifiProcessForSynchronizeBookEvent(processData
						.getOverallProgress()));

		currentUpload.errorCode = processData.getStepProgress();
		ManagerBook.updateUpload(currentUpload);

		return message.toString();
	}

	/**
	 * totalBytes and uploadedBytes count the current book, totalSize and cumulativeBytes the whole
	 * run; points sums the points of each info reply.
	 */
	private class ProcessData {

		public long	totalBytes		= 0;
		public long	uploadedBytes	= 0;

		public long	totalSize		= 0;
		public long	cumulativeBytes	= 0;

		private int	stepProgress	= 0;
		public int	lastProgress	= 0;
		public int	percent			= 0;

		public int	points			= 0;

		/**
		 * Step 1 (hashing) maps to 0–10, step 2 (block transfer) to 10–90, step 3 (cover and info)
		 * to 90–100; e.g. (3, 60) gives 96, and an unknown step leaves the value unchanged.
		 */
		public void setStepProgress(int type, int progress) {
			switch (type) {
			case 1:
				stepProgress = progress * 10 / 100;
				break;
			case 2:
				stepProgress = 10 + progress * 80 / 100;
				break;
			case 3:
				stepProgress = 90 + progress * 10 / 100;
				break;
			}
		}

		public int getStepProgress() {
			return stepProgress;
		}

		/**
		 * When the current book's size equals the run total, as in a one-book run, the step scale
		 * is shown; otherwise the byte-based run percent last stored by buildProgressMessage.
		 */
		public int getOverallProgress() {
			return totalBytes == totalSize ? stepProgress : percent;
		}
	}
}
