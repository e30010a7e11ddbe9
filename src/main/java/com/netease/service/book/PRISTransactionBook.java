/*
 * Runs book-related server operations as asynchronous transactions, and each instance is picked by
 * the numeric type that one of the static factories passes to the constructor. execute() first
 * checks that a books URL is configured. Without one, it hands itself to the service to fetch
 * service URLs. With one, it builds the protocol request for its type and sends it, or it does
 * local work through child transactions: importing a local file, or downloading a CSS bundle.
 * Responses come back through createNotify or createGroupNotify, which choose an inner notify
 * class by type, and that class parses the response in stringifyPayload() into a result payload.
 * The fields userId, bookId and data are shared between the outer transaction and its inner notify
 * classes.
 */
package com.netease.service.book;

import com.netease.pris.util.PhoneUtil;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import com.netease.Log.NTLog;
import com.netease.activity.util.ContextUtil;
import com.netease.bookparser.IParser;
import com.netease.bookparser.book.model.Book;
import com.netease.bookparser.book.model.MimeType;
import com.netease.config.PrefConfig;
import com.netease.framework.http.PrisHttpRequest;
import com.netease.framework.task.AsyncTransaction;
import com.netease.framework.task.NotifyTransaction;
import com.netease.http.cache.CacheManagerEx;
import com.netease.pris.atom.ATOMEntry;
import com.netease.pris.atom.data.Subscribe;
import com.netease.bookparser.parser.BookExtType;
import com.netease.pris.book.manager.BookUtil;
import com.netease.pris.book.manager.PDFCore;
import com.netease.pris.book.model.BookState;
import com.netease.pris.bookparser.ManagerBookParser;
import com.netease.pris.config.PRISConfig;
import com.netease.pris.database.ManagerBook;
import com.netease.pris.protocol.IDocumentReader;
import com.netease.pris.protocol.PRISOPDSReader;
import com.netease.pris.protocol.PRISProtocolAPI;
import com.netease.pris.statistic.PrisStatistic;
import com.netease.pris.util.AndroidUtil;
import com.netease.pris.util.Util;
import com.netease.pris.util.VersionUtils;
import com.netease.service.pris.PRISCacheResult;
import com.netease.service.pris.PRISParentTransaction;
import com.netease.service.pris.PRISService;
import com.netease.service.pris.PRISTransactionResource;
import com.netease.service.pris.PRISTransactionSubscribe;
import com.netease.util.ISO8601DateFormat;
import com.netease.xml.XMLTag;
import com.netease.zip.ZipUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One class serves every book operation, and getType() selects the branch in execute(),
 * onChildComplete(), createNotify() and createGroupNotify().
 */
public class PRISTransactionBook extends PRISParentTransaction {
	String userId;
	String bookName;
	String bookId;
	/**
	 * Holds the input for the type, and execute() casts it without checking: a String[] of book
	 * ids for 1601, 1610 and 1607, a PayBookRequest for the payment types, and a String for 1621,
	 * 1622 and 309.
	 */
	Object data;
	ATOMEntry entry;
	Subscribe subscribe;
	/**
	 * Read only in applyConfigJson, where it picks the statistics label "wifi" or "sdcard"; it
	 * defaults to false.
	 */
	boolean isWifi;
	boolean autoRun = true;

	/**
	 * The bookId comes from obj. An ATOMEntry or Subscribe gives its getId(), and a String is used
	 * directly; null or any other type leaves bookId null.
	 */
	protected PRISTransactionBook(String userId, String bookName, Object data, Object obj, int type) {
		super(type);
		this.userId = userId;
		this.bookName = bookName;
		this.data = data;

		if (obj != null) {
			if (obj instanceof ATOMEntry) {
				entry = (ATOMEntry) obj;
				this.bookId = entry.getId();
			} else if (obj instanceof String) {
				this.bookId = (String) obj;
			} else if (obj instanceof Subscribe) {
				subscribe = (Subscribe) obj;
				this.bookId = subscribe.getId();
			}
		}
	}

	/**
	 * The book id is passed as obj rather than data, so the constructor stores it in bookId for
	 * createBookInfoRequest.
	 */
	public static PRISTransactionBook createBookDetail(String userId,
			String bookName, String bookId) {
		return new PRISTransactionBook(userId, bookName, null, bookId,
				1600);
	}

	public static PRISTransactionBook createBookUpdate(String userId,
			String bookName, Object data) {
		return new PRISTransactionBook(userId, bookName, data, null,
				1601);
	}

	public static PRISTransactionBook createBookList(String userId,
			String bookName, Object data) {
		return new PRISTransactionBook(userId, bookName, data, null,
				1610);
	}

	public static PRISTransactionBook createCapability(String userId, String bookName) {
		return new PRISTransactionBook(userId, bookName, null, null,
				1619);
	}

	public static PRISTransactionBook createBookCss(String userId, String bookName) {
		return new PRISTransactionBook(userId, bookName, null, null,
				1620);
	}

	/**
	 * Here the id goes in as data, not obj, so bookId stays null and execute() casts data to
	 * String for createBonusRequest.
	 */
	public static PRISTransactionBook createBonus(String userId, String bookName, String bookId) {
		return new PRISTransactionBook(userId, bookName, bookId, null,
				1621);
	}

	/**
	 * The Subscribe supplies bookId, which parseResult later stores as the PayResult message.
	 */
	public static PRISTransactionBook createBuyBook(String userId, String bookName,
			PayBookRequest data, Subscribe entry) {
		return new PRISTransactionBook(userId, bookName, data, entry,
				1609);
	}

	/**
	 * Builds the same buy request as createBuyBook; only 1609 updates the local catalog pay status
	 * after the response.
	 */
	public static PRISTransactionBook createPayBook(String userId, String bookName,
			PayBookRequest data, Subscribe entry) {
		return new PRISTransactionBook(userId, bookName, data, entry,
				4017);
	}
	
	/**
	 * Without a Subscribe, bookId is null; the notify class attaches the request's book ids to the
	 * result as items instead.
	 */
	public static PRISTransactionBook createPayChapter(String userId, String bookName,
			PayBookRequest data){
		return new PRISTransactionBook(userId, bookName, data, null,
				4015);
	}


	@Override
	public void execute() {
		Object request = null;
		// No request can be built without the books URL, so the transaction is submitted for
		// service URL retrieval and nothing is sent from this call.
		if (PRISConfig.getBooksUrl() == null) {
			PRISService.getInstance().submitAsyncServiceUrl(this);
		} else {
			switch (getType()) {
			case 1600:
				request = PRISProtocolAPI.createBookInfoRequest(bookId);
				break;
			case 1601:
				// When data is non-null it must be a String[]; any other type throws
				// ClassCastException here.
				String books[] = null;
				if (data != null)
					books = (String[]) data;
				request = PRISProtocolAPI.createBookUpdatedRequest(books);
				break;
			case 1610:
				String[] browseBooks = null;
				if (data != null)
					browseBooks = (String[]) data;
				request = PRISProtocolAPI.createCanBuyStatusRequest(browseBooks);
				break;
			case 1607:
				String[] bookIds = null;
				if (data != null)
					bookIds = (String[]) data;
				request = PRISProtocolAPI.createBookArrayRequest(bookId, bookIds);
				break;
			// Types 1609 and 4017 build the identical buy request; they differ only in how
			// BookChapterNotifyTransaction handles the response.
			case 1609:
			case 4017:
				PayBookRequest buyBookRequest = null;
				if (data != null)
					buyBookRequest = (PayBookRequest) data;
				request = PRISProtocolAPI.createBuyBookRequest(buyBookRequest);
				break;
			case 4015:
				PayBookRequest payChpaterBookRequest = null;
				if (data != null)
					payChpaterBookRequest = (PayBookRequest) data;
				request = PRISProtocolAPI
						.createBuyBookTokenRequest(payChpaterBookRequest);
				break;
			case 1608:
				PayBookRequest dpcPayBookRequest = null;
				if (data != null)
					dpcPayBookRequest = (PayBookRequest) data;
				request = PRISProtocolAPI.createDpcRequest(dpcPayBookRequest);
				break;
			case 1619:
				request = PRISProtocolAPI.createConfigUrlRequest(userId, bookName);
				break;
			// The download runs as a child transaction, so this branch returns early and skips the
			// null-request check below.
			case 1620:
				fetchBookCss();
				return;
			case 1621:
				request = PRISProtocolAPI.createBonusRequest((String)data);
				break;
			case 1622:
				request = new PrisHttpRequest((String)data);
				break;
			// Type 309 imports the local file whose path is in data; success or failure is
			// reported later from the child callbacks.
			case 309:
				applyConfigJson((String)data);
				return;
			}

			// A type with no case, or a builder that returns null, ends with error 10006 and
			// release(); sendResult is reached only with a request.
			if (request == null) {
				NTLog.error("PRISTransactionBook", "onTransact():request is null");
				notifyError(10006, bookId);
				release();
			} else
				sendResult(request);
		}

	}

	/**
	 * Imports a local book file. It derives a key from the path, reads metadata with a matching
	 * parser, builds a Subscribe carrying a JSON detail and a saved cover, and then starts a child
	 * subscribe-add transaction.
	 */
	private void applyConfigJson(String localPath) {
		bookId = BookUtil.buildFileKey(localPath);

		// 从路径中解析文件名和扩展名
		int index = localPath.lastIndexOf("/");
		// For example, /sdcard/a/story.txt gives name story.txt, keyName story and ext txt. A
		// trailing dot, as in story., leaves ext null and keyName story.; a path with no slash
		// gives index -1, so name is the whole path.
		String name = null;
		String ext = null;
		String keyName = null;
		if (index < localPath.length()) {
			name = localPath.substring(index + 1);
			index = name.lastIndexOf(".");
			if (index >= 0 && index < name.length() - 1) {
				keyName = name.substring(0, index);
				ext = name.substring(index + 1);
			} else {
				keyName = name;
			}
		}

		MimeType type = MimeType.fromFileName(name);
		Book book = null;
		// If a parser is found but yields no Book, an error carrying "bookId,localPath" is sent
		// and nothing is subscribed. If no parser is found, the import continues without metadata.
		IParser parser = ManagerBookParser.findParser(type, MimeType.DEFAULT, BookExtType.LOCAL);
		if (parser != null) {
			try {
				parser.open(localPath, null, bookId, true, true, false);

				book = parser.getBook();
			} catch (Exception ex) {
				ex.printStackTrace();
				NTLog.error("PRISTransactionBook",
						"doAddLocalBook(), Exception:" + ex.getMessage());
			} finally {
				// Releasing in finally frees the parser even when open() throws, before the
				// null-book check runs.
				if (parser != null) {
					parser.release();
				}
			}
			if (book == null) {
				notifyError(0, bookId + "," + localPath);
				return;
			}
		}

		// For a PDF with at least one page, a new Book holding only a 200x200 render of page 0
		// replaces the parsed one. The JSON detail then lacks title and author. If rendering
		// throws first, the earlier book is kept.
		if (type.equals(MimeType.PDF)) {
			try {
				PDFCore core = new PDFCore(localPath);
				int pageNum = core.countPages();
				if (pageNum > 0) {
					Bitmap bmp = Bitmap.createBitmap(200, 200,
							Bitmap.Config.ARGB_8888);
					core.drawPage(0, bmp, 200, 200, 0, 0, 200, 200);
					book = new Book();
					book.setCover(bmp);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		if (ext != null)
			ext = ext.toLowerCase();
		Subscribe subscribe = new Subscribe(bookId, localPath, ext, keyName,
				null);
		// Authors are joined with single spaces, so [A, B] becomes "A B". The value also goes to
		// the statistics event, and it stays empty when there is no book or no author list.
		String subscribeName = "";
		if (book != null) {
			JSONObject json = new JSONObject();
			try {
				if (book.getTitle() != null && book.getTitle().length() > 0) {
					book.getTitle();
					json.put("title", book.getTitle());
				}
				if (book.getSubject() != null && book.getSubject().length() > 0) {
					json.put("subject", book.getSubject());
				}
				if (book.getPublisher() != null && book.getPublisher().length() > 0) {
					json.put("publisher", book.getPublisher());
				}
				if (book.getAuthors() != null) {
					List<String> authors = book.getAuthors();
					for (int i = 0; i < authors.size(); i++) {
						if (i == 0) {
							subscribeName = authors.get(i);
						} else {
							subscribeName += " " + authors.get(i);
						}
					}
					json.put("author", subscribeName);
				}
				if (book.getSummary() != null && book.getSummary().length() > 0) {
					json.put("summary", book.getSummary());
				}

				File bookFile = new File(localPath);
				// The size is stored as a decimal string of the file length in bytes.
				json.put("size", String.valueOf(bookFile.length()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			subscribe.setLocalBookDetail(json.toString());
			// 处理封面图
			if (book.getCover() != null) {
				String coverDir = CacheManagerEx.getCoverDir();
				File coverDirFile = new File(coverDir);
				if (!coverDirFile.exists()) {
					coverDirFile.mkdirs();
				}
				// The cover path is the cover directory string concatenated with bookId. Any
				// existing file is deleted first; a failed delete is only logged, and the stream
				// below still writes to the path.
				String filepath = coverDir + bookId;
				File file = new File(filepath);
				if (file.exists()) {
					boolean del = file.delete();
					if (!del) {
						NTLog.error("PRISTransactionBook",
								"delete file fail in doAddLocalBook");
					}
				}
				Bitmap bmp = book.getCover();
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(filepath);
					// PNG is lossless, so Android ignores the quality value 90; a compress failure
					// is only printed and the import goes on.
					bmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if(fos!=null){
							fos.close();
						}						
					} catch (Exception e) {
					}
				}
				// The bitmap is recycled after writing to free its pixel memory, so the Book's
				// cover must not be drawn after this point.
				if (bmp != null) {
					bmp.recycle();
				}
			}
		}
		String cardType = isWifi ? "wifi" : "sdcard";
		PrisStatistic.onEvent(4108,
				subscribe.getTitle(), subscribe.getBookPublisher(), cardType, subscribeName);

		// The subscribe-add child reports through onChildComplete or onChildFailed with operation
		// 309, which completes this transaction.
		startChild(PRISTransactionSubscribe.newSubscribeAdd(userId, bookName,
				subscribe));
	}

	/**
	 * Requests getBookCSS.atom with URL-encoded UTF-8 query parameters for platform, SDK version,
	 * app version, device id, model and screen resolution. A child resource transaction downloads
	 * the file, and onChildComplete unzips it.
	 */
	private void fetchBookCss() {
		StringBuilder builder = new StringBuilder();
		builder.append(PRISConfig.getBooksUrl()).append("/getBookCSS.atom");
		Context context = ContextUtil.getContext();
		List<NameValuePair> paramList = new LinkedList<NameValuePair>();
		paramList.add(new BasicNameValuePair("_pf", "android"));
		paramList.add(new BasicNameValuePair("_sdk", String.valueOf(VersionUtils
				.getSdkVersion())));
		paramList
				.add(new BasicNameValuePair("_pv", VersionUtils.getVersionName(context)));
		paramList.add(new BasicNameValuePair("_mid", PhoneUtil.getDeviceIdLower(context)));
		paramList.add(new BasicNameValuePair("_model", Build.MODEL));
		paramList.add(new BasicNameValuePair("_res", PhoneUtil
				.getScreenResolution(context)));
		String makeUrl = builder.toString() + "?"
				+ URLEncodedUtils.format(paramList, "utf-8");

		PRISTransactionResource trans = PRISTransactionResource
				.createListProtocol(makeUrl);
		startChild(trans);
	}

	@Override
	public void onChildComplete(int id, int operation, int mode, Object payload) {
		switch (getType()) {
		// Only a child that reports operation 309 produces a success notification, and it forwards
		// that child's payload; other child completions are ignored.
		case 309:
			if (operation == 309) {
				notifyListener(0, payload);
			}
			break;
		case 1620:
			// The downloaded archive is unzipped into the CSS directory, which is created if
			// absent. An IOException is only printed, and this branch sends no notification either
			// way.
			if (payload != null && payload instanceof PRISCacheResult) {
				PRISCacheResult cacheResult = (PRISCacheResult) payload;
				if (cacheResult.file != null && cacheResult.file.getPath() != null) {
					String filePath = cacheResult.file.getPath();
					try {
						File cssDirFile = new File(CacheManagerEx.getCssDir());
						if (!cssDirFile.exists()) {
							cssDirFile.mkdirs();
						}

						File zipFile = new File(filePath);
						ZipUtil.unzip(zipFile, cssDirFile);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onChildFailed(int id, int operation, int mode, Object payload) {
		// For a 309 import the error carries code 0 and "bookId,path". Otherwise the child's id is
		// passed as the first argument, which other calls use for the error code.
		if (operation == 309) {
			notifyError(0, bookId + "," + (String)data);
		} else {
			notifyError(id, bookId);
		}
	}

	@Override
	public NotifyTransaction createNotify(Object payload, int state,
			int errorCode) {
		NotifyTransaction trans = null;
		// The payment and purchase types share BookChapterNotifyTransaction. Types without a case,
		// such as 1600 and 309, fall back to the parent's notify.
		switch (getType()) {
		case 1610:
		case 1607:
		case 1609:
		case 4015:
		case 1608:
		case 4017:
			trans = new BookChapterNotifyTransaction(this, payload, state, errorCode);
			break;
		case 1601:
			trans = new BookUpdatedNotifyTransaction(this, payload, state, errorCode);
			break;
		case 1619:
			trans = new CapabilityNotifyTransaction(this, payload, state, errorCode);
			break;
		case 1621:
		case 1622:
			trans = new BonusNotifyTransaction(this, payload, state, errorCode);
			break;
		default:
			trans = super.createNotify(payload, state, errorCode);
			break;
		}
		return trans;
	}

	@Override
	public NotifyTransaction createGroupNotify(Vector<AsyncTransaction> trans,
			Object payload, int state, int errorCode) {
		NotifyTransaction notify = null;
		// Mirrors createNotify case for case for a batch of transactions; both switches must list
		// the same types so single and grouped results parse alike.
		switch (getType()) {
		case 1610:
		case 1607:
		case 1609:
		case 4015:
		case 1608:
		case 4017:
			notify = new BookChapterNotifyTransaction(trans, payload, state, errorCode);
			break;
		case 1601:
			notify = new BookUpdatedNotifyTransaction(trans, payload, state, errorCode);
			break;
		case 1619:
			notify = new CapabilityNotifyTransaction(trans, payload, state, errorCode);
			break;
		case 1621:
		case 1622:
			notify = new BonusNotifyTransaction(trans, payload, state, errorCode);
			break;
		default:
			notify = super.createGroupNotify(trans, payload, state, errorCode);
			break;
		}
		return notify;
	}

	/**
	 * Turns an update-check response into a Boolean payload that is true when any listed book
	 * carries a server time newer than its stored local time.
	 */
	protected class BookUpdatedNotifyTransaction extends NotifyTransaction {
		/**
		 * This flag is only ever set to true during parsing, so a single newer book is enough.
		 */
		boolean updated = false;

		public BookUpdatedNotifyTransaction(AsyncTransaction trans,
				Object payload, int state, int errorCode) {
			super(trans, payload, state, errorCode);
		}

		public BookUpdatedNotifyTransaction(Vector<AsyncTransaction> trans,
				Object payload, int state, int errorCode) {
			super(trans, payload, state, errorCode);
		}

		@Override
		public void stringifyPayload() {
			Object payload = getPayload();
			if (payload == null)
				return;
			// Only a direct result or code 400 is parsed. Other results, and payloads that are
			// neither InputStream nor byte[], keep their original payload.
			if (isDirect() || (getCode() == 400)) {
				InputStream ins = null;
				if (payload instanceof InputStream) {
					ins = (InputStream) payload;
				} else if (payload instanceof byte[]) {
					ins = new ByteArrayInputStream((byte[]) payload);
				}
				if (ins != null) {
					try {
						PRISOPDSReader reader = new PRISOPDSReader(
								new IDocumentReader() {

									@Override
									public boolean onTopTagEnd(XMLTag t) {
										checkUpdated(t);
										return false;
									}

									@Override
									public boolean onTopTagStart(XMLTag t) {
										return false;
									}

									@Override
									public boolean onChildTagStart(XMLTag t, XMLTag c, int depth) {
										return false;
									}

									@Override
									public boolean onChildTagEnd(XMLTag t, XMLTag c, int depth) {
										return false;
									}

									@Override
									public XMLTag createTag(XMLTag p, String tag, int depth) {
										return p == null ? new XMLTag(tag) : p.addChild(tag);
									}
								});
						reader.parse(ins);
						setPayload(updated);
					} catch (Exception ex) {
						ex.printStackTrace();
						setPayload(null);
						setModeAndCode(1, 0);
					}
				}
			}
		}

		/**
		 * For each book child, the later of entry "updated" and payinfo "updated" is compared with
		 * the stored bookUpdatedTime. For example, stored 1000, entry 900 and payinfo 1200 gives
		 * 1200 > 1000, so updated is true. Books with no local state are skipped.
		 */
		private void checkUpdated(XMLTag t) {
			if (t == null)
				return;
			List<XMLTag> children = t.getChildren();
			if (children != null && children.size() > 0) {
				for (XMLTag book : children) {
					if (book.getName().equalsIgnoreCase("book")) {
						String entryId = book
								.getAttributeValue("id");
						long curEntryEndTime = 0;
						XMLTag entry = book.findChild("entry");
						if (entry != null) {
							curEntryEndTime = parseDate(entry
									.getAttributeValue("updated"));
						}
						XMLTag payinfo = book.findChild("payinfo");
						if (payinfo != null) {
							String payinfoTimeStr = payinfo
									.getAttributeValue("updated");
							long payinfoTimeLong = parseDate(payinfoTimeStr);
							if (payinfoTimeLong > curEntryEndTime) {
								curEntryEndTime = payinfoTimeLong;
							}
						}

						BookState bookVersion = ManagerBook.getBookState(
								ContextUtil.getContext(), userId, entryId);
						if (bookVersion != null
								&& bookVersion.bookUpdatedTime < curEntryEndTime) {
							updated = true;
						}
					}
				}
			}
		}

		/**
		 * An unparsable or missing date returns 0, so it never counts as newer than a stored time
		 * of 0 or more.
		 */
		private long parseDate(String dateString) {
			try {
				Date date = ISO8601DateFormat.sharedInstance().parse(
						dateString);
				if (date != null) {
					return date.getTime();
				}
			} catch (Exception ex) {

			}
			return 0;
		}

	}

	/**
	 * Stores the server's supported mime list in preferences. On success the payload is left as it
	 * arrived.
	 */
	protected class CapabilityNotifyTransaction extends NotifyTransaction {

		public CapabilityNotifyTransaction(AsyncTransaction trans,
				Object payload, int state, int errorCode) {
			super(trans, payload, state, errorCode);
		}

		public CapabilityNotifyTransaction(Vector<AsyncTransaction> trans,
				Object payload, int state, int errorCode) {
			super(trans, payload, state, errorCode);
		}

		@Override
		public void stringifyPayload() {
			Object payload = getPayload();
			if (payload == null)
				return;
			if (isDirect() || (getCode() == 400)) {
				InputStream ins = null;
				if (payload instanceof InputStream) {
					ins = (InputStream) payload;
				} else if (payload instanceof byte[]) {
					ins = new ByteArrayInputStream((byte[]) payload);
				}
				if (ins != null) {
					try {
						PRISOPDSReader reader = new PRISOPDSReader(
								new IDocumentReader() {

									@Override
									public boolean onTopTagEnd(XMLTag t) {
										parseCapabilities(t);
										return false;
									}

									@Override
									public boolean onTopTagStart(XMLTag t) {
										return false;
									}

									@Override
									public boolean onChildTagStart(XMLTag t, XMLTag c, int depth) {
										return false;
									}

									@Override
									public boolean onChildTagEnd(XMLTag t, XMLTag c, int depth) {
										return false;
									}

									@Override
									public XMLTag createTag(XMLTag p, String tag, int depth) {
										return p == null ? new XMLTag(tag) : p.addChild(tag);
									}
								});
						reader.parse(ins);
					} catch (Exception ex) {
						ex.printStackTrace();
						setPayload(null);
						setModeAndCode(1, 0);
					}
				}
			}
		}

		/**
		 * Each child becomes an object with trimmed mime and submime, and an absent attribute is
		 * omitted, so a child with neither gives {}. A top tag with no children leaves the stored
		 * preference unchanged.
		 */
		private void parseCapabilities(XMLTag t) {
			if (t == null)
				return;
			try {
				List<XMLTag> children = t.getChildren();
				if (children != null && children.size() > 0) {
					JSONArray capabilities = new JSONArray();
					for (XMLTag child : children) {
						String mime = child
								.getAttributeValue("mime");
						String submime = child
								.getAttributeValue("submime");
						JSONObject item = new JSONObject();
						if (mime != null) {
							item.put("mime", mime.trim());
						}
						if (submime != null) {
							item.put("submime", submime.trim());
						}
						capabilities.put(item);
					}
					PrefConfig.setBookCapability(capabilities.toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	protected class BookChapterNotifyTransaction extends NotifyTransaction {
		/**
		 * Created by parseResult only when the top tag has children; it stays null when the
		 * response has none.
		 */
		PayResult payResult;

		public BookChapterNotifyTransaction(AsyncTransaction trans,
				Object payload, int state, int errorCode) {
			super(trans, payload, state, errorCode);
		}

		public BookChapterNotifyTransaction(Vector<AsyncTransaction> trans,
				Object payload, int state, int errorCode) {
			super(trans, payload, state, errorCode);
		}

		@Override
		public void stringifyPayload() {
			Object payload = getPayload();
			if (payload == null)
				return;
			int resultCode = getCode();
			// Code 461 is parsed here as well, unlike the other notify classes, so a payment
			// response with that code still yields a PayResult.
			if (isDirect() || (resultCode == 400)
					|| (resultCode == 461)) {
				InputStream ins = null;
				if (payload instanceof InputStream) {
					ins = (InputStream) payload;
				} else if (payload instanceof byte[]) {
					ins = new ByteArrayInputStream((byte[]) payload);
				}
				if (ins != null) {
					try {
						PRISOPDSReader reader = new PRISOPDSReader(
								new IDocumentReader() {

									@Override
									public boolean onTopTagEnd(XMLTag t) {
										parseResult(t);
										return false;
									}

									@Override
									public boolean onTopTagStart(XMLTag t) {
										return false;
									}

									@Override
									public boolean onChildTagStart(XMLTag t, XMLTag c, int depth) {
										return false;
									}

									@Override
									public boolean onChildTagEnd(XMLTag t, XMLTag c, int depth) {
										return false;
									}

									@Override
									public XMLTag createTag(XMLTag p, String tag, int depth) {
										return p == null ? new XMLTag(tag) : p.addChild(tag);
									}
								});
						reader.parse(ins);

						// When a PayResult was parsed and hasPaid() is false, the response code
						// overwrites any parsed result code and the result is delivered with mode
						// 0.
						if (payResult != null && !payResult.hasPaid()) {
							payResult.setResultCode(resultCode);
							if (data != null && data instanceof PayBookRequest) {
								PayBookRequest request = (PayBookRequest) data;
								// For 1609 with a gift or plain request, the local catalog pay
								// status is updated for the request's id and ids. For 4015, the
								// requested book ids are attached as items.
								if (PRISTransactionBook.this.getType() == 1609) {
									if (request.isGiftType()
											|| request.isPlainType()) {
										ManagerBook.updateCatalogPayStatus(
												ContextUtil.getContext(),
												userId, request.getId(),
												request.getIds());
									}
								} else if (PRISTransactionBook.this.getType() == 4015) {
									payResult.setItems(request.getBookIds());
								}
								
							}
							setPayload(payResult);
							setModeAndCode(0, resultCode);
						} else {
							if (payResult != null
									&& payResult.getResultCode() != 696
									&& payResult.getIntResult(bookId) == 696) {
							}
							// Reached when hasPaid() is true or nothing was parsed. Mode 1 with
							// code 0 is set either way, and a null payResult is delivered as a
							// null payload.
							if (payResult != null && data != null
									&& data instanceof PayBookRequest) {
								PayBookRequest request = (PayBookRequest) data;
								payResult.setItems(request.getBookIds());
							}
							setPayload(payResult);
							setModeAndCode(1, 0);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						setPayload(null);
						setModeAndCode(1, 0);
					}
				}
			}
		}

		/**
		 * Handles four kinds of top-level child: dp carries amounts and counts, book gives per-id
		 * results, bonus gives balances and coupons, and result gives the overall code and
		 * description.
		 */
		private void parseResult(XMLTag t) {
			if (t == null)
				return;
			List<XMLTag> children = t.getChildren();
			if (children != null && children.size() > 0) {
				payResult = new PayResult();
				// The outer transaction's bookId is stored as the message; it is null for chapter
				// payments, which have no Subscribe.
				payResult.setMessage(bookId);
				for (XMLTag child : children) {
					if ("dp".equalsIgnoreCase(child.getName())) {
						XMLTag r = child.findChild("r");
						if (r != null) {
							int amount = Util.toIntOrZero(r.getValue());
							payResult.setAmount(amount);
						}

						XMLTag c = child.findChild("c");
						if (c != null) {
							int discount = Util.toIntOrZero(c.getValue());
							payResult.setDiscount(discount);
						}

						// The hongbao text sets the balance first; a total attribute on the same
						// element, handled below, then replaces it when present.
						XMLTag des = child.findChild("hongbao");
						if (des != null) {
							int fee = Util.toIntOrZero(des.getValue());
							payResult.setBalance(fee);
						}

						XMLTag quan = child.findChild("quan");
						if (quan != null) {
							int bookcode = Util.toIntOrZero(quan.getValue());
							payResult.setFee(bookcode);
						}
						XMLTag bonus = child.findChild("hongbao");
						if (bonus != null) {
							if (bonus.findAttribute("count") != null) {
								payResult.setPoints(bonus.getAttributeInt(
										"count", 0));
							}
							if (bonus.findAttribute("total") != null) {
								payResult.setBalance(bonus.getAttributeInt(
										"total", 0));
							}
						}
						// 添加优惠券个数
						XMLTag youhuiquan = child.findChild("youhuiquan");
						if (youhuiquan != null) {
							payResult.setBonus(youhuiquan.getAttributeInt(
									"count", 0));
						}
					} else if ("book".equalsIgnoreCase(child.getName())) {
						// The book tag and each of its direct children are parsed, so nested items
						// get their own per-id results.
						parseBook(child);
						List<XMLTag> grandChildren = child.getChildren();
						if (grandChildren != null && grandChildren.size() > 0) {
							for (XMLTag grandson : grandChildren) {
								parseBook(grandson);
							}
						}
					} else if ("bonus".equalsIgnoreCase(child.getName())) {
						// On bonus, the attributes map as follows: hongbao goes to balance,
						// needpay to total, and balance to amount. Each defaults to 0 when absent.
						payResult.setBalance(child.getAttributeInt(
								"hongbao", 0));
						payResult.setTotal(child
								.getAttributeInt("needpay", 0));
						payResult.setAmount(child.getAttributeInt(
								"balance", 0));
						List<XMLTag> grandChildren = child.getChildren();
						if (grandChildren != null && grandChildren.size() > 0) {
							for (XMLTag grandson : grandChildren) {
								if ("quan".equalsIgnoreCase(grandson.getName())) {
									parseCoupon(grandson);
								}
							}
						}
					} else if ("result".equalsIgnoreCase(child.getName())) {
						// The result code parsed here is later overwritten by the response code
						// when hasPaid() is false.
						String r = child.getAttributeValue("r");
						if (r != null) {
							payResult.setResultCode(Util.toIntOrZero(r));
						}
						String desc = child
								.getAttributeValue("desc");
						if (desc != null) {
							payResult.setDesc(desc);
						}
					}
				}
			}
		}

		/**
		 * The r code and desc are stored per id only when r is present, and desc only alongside r.
		 * The extra fields are read only when r converts to 0.
		 */
		private void parseBook(XMLTag t) {
			String bookId = t.getAttributeValue("id");
			if (bookId != null) {
				String r = t.getAttributeValue("r");
				String desc = t.getAttributeValue("desc");

				if (r != null) {
					payResult.putIntResult(bookId, Util.toIntOrZero(r));
					if (desc != null) {
						payResult.putStringResult(bookId, desc);
					}
				}
				if (Util.toIntOrZero(r) == 0) {
					String uo = t.getAttributeValue("uo");
					String un = t.getAttributeValue("un");
					// uo and un take priority over o and n. For example, uo=5 with o=3 stores 5
					// and ignores o entirely, even when only one of uo or un is present.
					if ((uo != null) || (un != null)) {
						if (uo != null) {
							payResult.putExtraInt(bookId, Util.toIntOrZero(uo));
						}
						if (un != null) {
							payResult.putOtherInt(bookId, Util.toIntOrZero(un));
						}
					} else {
						String o = t.getAttributeValue("o");
						if (o != null) {
							payResult.putExtraInt(bookId, Util.toIntOrZero(o));
						}

						String n = t.getAttributeValue("n");
						if (n != null) {
							payResult.putOtherInt(bookId, Util.toIntOrZero(n));
						}
					}
					// 处理标志位
					String s = t.getAttributeValue("s");
					// An s value of 1 sets the flag true and any other value sets it false; a
					// missing s leaves no flag for the id.
					if (s != null) {
						if (Util.toIntOrZero(s) == 1) {
							payResult.putFlag(bookId, true);
						} else {
							payResult.putFlag(bookId, false);
						}
					}
				}
			}
		}

		/**
		 * A t value of exactly "0" marks the coupon available and any other text marks it
		 * unavailable; a missing t leaves the coupon's default.
		 */
		private void parseCoupon(XMLTag t) {
			Coupon coupon = new Coupon();
			if (t.findChild("code") != null) {
				coupon.setCode(t.findChild("code").getValue());
			}
			if (t.findChild("name") != null) {
				coupon.setName(t.findChild("name").getValue());

			}
			if (t.findChild("t") != null) {
				if (t.findChild("t").getValue().equals("0")) {
					coupon.setAvailable(true);
				} else {
					coupon.setAvailable(false);
				}
			}
			if (t.findChild("qn") != null) {
				coupon.setNumber(Util.toIntOrZero(t.findChild("qn").getValue()));
			}
			payResult.addCoupon(coupon);
		}
	}

	/**
	 * Reads the response body as JSON text and reduces it to a success marker or an error code.
	 */
	protected class BonusNotifyTransaction extends NotifyTransaction {

		public BonusNotifyTransaction(AsyncTransaction trans,
				Object payload, int state, int errorCode) {
			super(trans, payload, state, errorCode);
		}

		public BonusNotifyTransaction(Vector<AsyncTransaction> trans,
				Object payload, int state, int errorCode) {
			super(trans, payload, state, errorCode);
		}

		@Override
		public void stringifyPayload() {
			Object payload = getPayload();
			if (payload == null)
				return;
			if (isDirect() || (getCode() == 400)) {
				InputStream ins = null;
				if (payload instanceof InputStream) {
					ins = (InputStream) payload;
				} else if (payload instanceof byte[]) {
					ins = new ByteArrayInputStream((byte[]) payload);
				}
				if (ins != null) {

					StringBuilder builder = new StringBuilder();
					BufferedReader reader = null;
					try {
						reader = new BufferedReader(new InputStreamReader(ins),
								8 * 1024);
						String line = null;
						// Lines are joined without separators, which is harmless for JSON but
						// would merge words split across lines in a string.
						while ((line = reader.readLine()) != null) {
							builder.append(line);
						}
						// An empty body leaves the original payload in place. resCode 0 becomes
						// payload 0; any other code, or 9999 when resCode is missing, clears the
						// payload and sets mode 1 with that code.
						if (builder.length() > 0) {
							JSONObject result = new JSONObject(
									builder.toString());
							int code = result.optInt("resCode", 9999);
							if (code == 0) {
								// success
								setPayload(0);
							} else {
								setPayload(null);
								setModeAndCode(1,
										code);
							}
						}
					} catch (Exception ex) {
						// A read or JSON error is only printed, so the payload and mode stay as
						// they were before parsing.
						ex.printStackTrace();
					} finally {
						try {
							if (reader != null) {
								reader.close();
							}
						} catch (IOException ex) {
							ex.printStackTrace();
						}
					}

				}
			}
		}

	}
}
