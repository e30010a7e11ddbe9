/*
 * Drives book downloads as a tree of transactions of this one class, each running the step chosen
 * by its numeric type. execute() switches on that type and either sends a protocol request, whose
 * response is parsed by the notify subclass that createNotify picks, or starts child transactions
 * whose results come back through onChildComplete and onChildFailed. Several chapter loops advance
 * a shared mIndex cursor, keeping a few children running and finishing when the last one reports.
 * Children share their parent's ProcessData, so byte and file counts from onProgress and
 * onTransfer feed one throttled percentage sent to the ProcessListener list.
 */
package com.netease.service.book;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.netease.Log.NTLog;
import com.netease.activity.util.ContextUtil;
import com.netease.bookparser.book.formats.oeb.NCXReader;
import com.netease.bookparser.book.model.MimeType;
import com.netease.bookparser.book.model.NavPoint;
import com.netease.file.StoreFile;
import com.netease.framework.task.AsyncTransaction;
import com.netease.framework.task.NotifyTransaction;
import com.netease.http.cache.CacheManagerEx;
import com.netease.loginapi.NEConfig;
import com.netease.nio.NioListener;
import com.netease.pris.atom.ATOMEntry;
import com.netease.pris.atom.ATOMFeedMetadata;
import com.netease.pris.atom.ATOMLink;
import com.netease.pris.atom.ATOMSinaBaidu;
import com.netease.pris.atom.CustomizationType;
import com.netease.pris.atom.PRISATOMError;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.formats.json.CatalogReader;
import com.netease.pris.book.formats.json.InfoJsonReader;
import com.netease.pris.book.formats.json.SectionCatalogReader;
import com.netease.bookparser.parser.BookExtType;
import com.netease.pris.book.model.BookCatalog;
import com.netease.pris.book.model.BookMark;
import com.netease.pris.book.model.BookModel;
import com.netease.pris.book.model.BookSection;
import com.netease.pris.book.model.BookState;
import com.netease.pris.book.model.BookTag;
import com.netease.pris.book.model.SectionPoint;
import com.netease.pris.database.ManagerBook;
import com.netease.pris.database.ManagerTmpSubscribe;
import com.netease.pris.database.ManagerWeiboAccount;
import com.netease.pris.offline.ProcessListener;
import com.netease.pris.plgin.cmcc.CmccPluginImpl;
import com.netease.pris.protocol.IDocumentReader;
import com.netease.pris.protocol.PRISDocument;
import com.netease.pris.protocol.PRISOPDSReader;
import com.netease.pris.protocol.PRISProtocolAPI;
import com.netease.pris.util.EnctryUtil;
import com.netease.pris.util.FileUtils;
import com.netease.pris.util.Util;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.mblog.base.MBlogToken;
import com.netease.service.pris.PRISBaseTransaction;
import com.netease.service.pris.PRISCacheResult;
import com.netease.service.pris.PRISParentTransaction;
import com.netease.service.pris.PRISService;
import com.netease.service.pris.PRISTransactionResource;
import com.netease.service.pris.PRISTransactionSubscribe;
import com.netease.util.FileUtil;
import com.netease.xml.XMLTag;
import com.netease.zip.ZipUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import org.apache.http.HttpException;
import org.apache.http.HttpMessage;
import org.apache.http.io.HttpMessageWriter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PRISTransactionDownloadBook extends PRISParentTransaction implements
		NioListener {

	/**
	 * Turns the customization sub-request response into either a PRISATOMError or an ATOMSinaBaidu
	 * descriptor; sinaError and sinaAtom collect what the XML callbacks found during one parse.
	 */
	protected class SinaBaiduNotifyTransaction extends NotifyTransaction {

		PRISATOMError sinaError = null;
		ATOMSinaBaidu sinaAtom = null;

		public SinaBaiduNotifyTransaction(AsyncTransaction from, Object message, int tid, int id) {
			super(from, message, tid, id);
		}

		public SinaBaiduNotifyTransaction(Vector<AsyncTransaction> from, Object message, int tid, int id) {
			super(from, message, tid, id);
		}

		@Override
		public void stringifyPayload() {
			InputStream in = null;
			Object payload = getPayload();

			// Only a direct response or one with code 400 is parsed; anything else keeps its
			// payload and mode untouched, unlike the other notify classes here, which fail with
			// code 0.
			if (payload != null && (isDirect() || getCode() == 400)) {
				if (payload instanceof InputStream) {
					in = (InputStream) payload;
				} else if(payload instanceof byte[]) {
					in = new ByteArrayInputStream((byte[])payload);
				}

				if(in != null) {
					try {
						// onTopTagEnd passes each finished top-level tag to parseSinaBaiduXml, so
						// both result fields are filled while parse runs and can be read right
						// after it returns.
						PRISOPDSReader atomReader = new PRISOPDSReader(
								new IDocumentReader() {

									@Override
									public XMLTag createTag(XMLTag parent, String name, int startIndex) {
										return parent == null ? new XMLTag(name)
												: parent.addChild(name);
									}

									@Override
									public boolean onTopTagEnd(XMLTag tag) {
										parseSinaBaiduXml(tag);
										return false;
									}

									@Override
									public boolean onTopTagStart(XMLTag tag) {
										return false;
									}

									@Override
									public boolean onChildTagEnd(XMLTag parent, XMLTag child, int index) {
										return false;
									}

									@Override
									public boolean onChildTagStart(XMLTag parent, XMLTag child, int index) {
										return false;
									}

								});
						atomReader.parse(in);
						// An error element wins over content. A BaiduWenku document whose money
						// value parses to more than zero becomes the payload with mode 1 and code
						// 503; onEvent passes an ATOMSinaBaidu result on through notifyError.
						// Otherwise the descriptor, possibly null, becomes the payload.
						if(sinaError != null) {
							setPayload(sinaError);
							setModeAndCode(1, getCode());
						} else if(sinaAtom != null && mSubscribe.getCustomizationType() == CustomizationType.BaiduWenku && Util.toIntOrZero(sinaAtom.getMoney()) > 0) {
							// 百度文库需付费
							setPayload(sinaAtom);
							setModeAndCode(1, 503);
						} else {
							setPayload(sinaAtom);
						}
					} catch (Exception e) {
						// Any parse failure clears the payload and sets mode 1 with code 0; the
						// finally block closes the stream on both paths.
						e.printStackTrace();
						setPayload(null);
						setModeAndCode(1, 0);
					} finally {
						try {
							in.close();
						} catch (IOException e) {
						}
					}
				}
			}
		}

		/**
		 * A pris:error element becomes sinaError. Otherwise the first child's first child holds
		 * url, fname, ftype, money and size, which are copied with the book id into a fresh
		 * ATOMSinaBaidu. Missing elements give null values through textOf, and a tag without that
		 * nesting leaves sinaAtom unchanged.
		 */
		private void parseSinaBaiduXml(XMLTag tag) {
			if(tag == null) {
				return;
			}
			String name = tag.getName();
			if(name.equalsIgnoreCase("pris:error")) {
				//解析错误的
				sinaError = parsePrisError(tag);
			} else {
				List<XMLTag> children = tag.getChildren();
				if(children != null && children.size() > 0) {
					XMLTag child = children.get(0);
					List<XMLTag> contentInfo = child.getChildren();
					if(contentInfo != null && contentInfo.size() > 0) {
						XMLTag info = contentInfo.get(0);
						sinaAtom = new ATOMSinaBaidu();
						sinaAtom.addChild("pris:id", mBookId);
						sinaAtom.addChild("url", textOf(info.findChild("url")));
						sinaAtom.addChild("fname", textOf(info.findChild("fname")));
						sinaAtom.addChild("ftype", textOf(info.findChild("ftype")));
						sinaAtom.addChild("money", textOf(info.findChild("money")));
						sinaAtom.addChild("size", textOf(info.findChild("size")));
					}
				}
			}
		}

		/**
		 * Null-tolerant read, so an absent element yields a null value instead of throwing.
		 */
		private String textOf(XMLTag tag) {
			return tag != null ? tag.getValue() : null;
		}

	}

	/**
	 * Parses the download-address response for type 1633 into a list of BookCatalog entries that
	 * onChildCatalogResult merges with the local chapters.
	 */
	protected class BatchAddressNotifyTransaction extends NotifyTransaction {

		public BatchAddressNotifyTransaction(AsyncTransaction from, Object message, int tid, int id) {
			super(from, message, tid, id);
		}

		public BatchAddressNotifyTransaction(Vector<AsyncTransaction> from, Object message, int tid, int id) {
			super(from, message, tid, id);
		}

		@Override
		public void stringifyPayload() {
			InputStream in = null;
			Object payload = getPayload();

			if (payload != null && (isDirect() || getCode() == 400)) {
				if (payload instanceof InputStream) {
					in = (InputStream) payload;
				}else if(payload instanceof byte[]) {
					in = new ByteArrayInputStream((byte[])payload);
				}

				if(in != null) {
					try
					{
						// Lines are concatenated without separators and then parsed as one JSON
						// object.
						BufferedReader reader = new BufferedReader(new InputStreamReader(in));
						StringBuilder builder = new StringBuilder();
						String line;
						while((line = reader.readLine()) != null) {
							builder.append(line);
						}

						JSONObject jsonObj = new JSONObject(builder.toString());
						int code = jsonObj.optInt("resCode");
						// A non-zero resCode is passed on as the failure code with no payload; a
						// missing resCode reads as 0 through optInt and counts as success.
						if(code != 0) {
							//错误返回时报错
							setPayload(null);
							setModeAndCode(1, code);
							return;
						}

						// getJSONArray throws when links is absent, which lands in the catch and
						// reports mode 1 with code 0.
						JSONArray links = jsonObj.getJSONArray("links");
						ArrayList<BookCatalog> catalogs = new ArrayList<BookCatalog>();
						if(links != null && links.length() > 0) {
							for(int i = 0; i < links.length(); i++) {
								JSONObject link = links.getJSONObject(i);
								BookCatalog catalog = new BookCatalog();
								catalog.linkType = link.optInt("type");
								catalog.link = link.optString("link");
								// A batch link stands for one archive holding several chapters:
								// each item becomes a child catalog with its own sectionId, cipher
								// and nonce, while the parent keeps the archive link. A non-batch
								// link carries the chapter fields itself. Example: a batch link
								// with two items yields one catalog with two children.
								if(catalog.isBatch()) {
									JSONArray items = link.getJSONArray("items");
									if(items != null && items.length() > 0) {
										catalog.children = new BookCatalog[items.length()];
										for(int j = 0; j < items.length(); j++) {
											JSONObject item = items.getJSONObject(j);
											catalog.children[j] = new BookCatalog();
											catalog.children[j].id = item.optString("sectionId");
											catalog.children[j].cipher = item.optString("cipher");
											catalog.children[j].nonce = item.optString("nonce");
										}
									}
									catalogs.add(catalog);
								} else {
									catalog.id = link.optString("sectionId");
									catalog.cipher = link.optString("cipher");
									catalog.nonce = link.optString("nonce");
									catalogs.add(catalog);
								}
							}
						}
						// An empty links array still succeeds, with an empty list as payload.
						setPayload(catalogs);
					} catch (Exception e) {
						e.printStackTrace();
						try {
							in.close();
						} catch (IOException e2) {
						}
						setPayload(null);
						setModeAndCode(1, 0);
					} finally {
						try {
							in.close();
						} catch (IOException e2) {
						}
					}
				} else {
					// A payload that is neither a stream nor a byte array fails with code 0; the
					// outer else does the same for an indirect response that is not code 400.
					setModeAndCode(1, 0);
				}
			} else {
				setModeAndCode(1, 0);
			}
		}
	}

	/**
	 * Stores the catalog (ncx) response of type 1603 as a local file and reports the book id as
	 * its payload.
	 */
	protected class NcxNotifyTransaction extends NotifyTransaction {

		public NcxNotifyTransaction(AsyncTransaction from, Object message, int tid, int id) {
			super(from, message, tid, id);
		}

		public NcxNotifyTransaction(Vector<AsyncTransaction> from, Object message, int tid, int id) {
			super(from, message, tid, id);
		}

		@Override
		public void stringifyPayload() {
			InputStream in = null;
			Object payload = getPayload();

			if (payload != null && (isDirect() || getCode() == 400)) {
				if (payload instanceof InputStream) {
					in = (InputStream) payload;
				}else if(payload instanceof byte[]) {
					in = new ByteArrayInputStream((byte[])payload);
				}
				if(in != null) {
					OutputStream out = null;
					try {
						// Books that are neither subscribed nor UMD are extracted first, so the
						// ncx location below can be resolved inside the extracted folder.
						if(!mEntry.isSubscribed() && !mEntry.isUmdType()) {
							doUnZip();
						}

						// The target is chosen in three steps: with the extracted hidden folder
						// present, the ncx path BookModel resolves there, falling back to toc.ncx
						// in it; with no folder but a downloaded book archive, <bookId>.ncx in the
						// user book folder; otherwise toc.ncx in the hidden folder, created below.
						String f = CacheManagerEx.getHiddenUserDir(mBookId);
						if (new File(f).exists()) {
							f = BookModel.getInstance().resolvePath(mBookId, f);
							if (f == null || f.length() == 0) {
								f = CacheManagerEx.getHiddenUserDir(mBookId) + "toc.ncx";
							}
						} else {
							ATOMLink link = mEntry.getOriginalLink();
							String bookFile = CacheManagerEx.resolveBookFileAlt(
									mEntry.getId(),
									MimeType.getExtension(link.getMime()));
							if(new File(bookFile).exists()) {
								f = CacheManagerEx.getUserBookDir() + mBookId + ".ncx";
							} else {
								f = CacheManagerEx.getHiddenUserDir(mBookId) + "toc.ncx";
							}
						}
						// An old file is deleted so the new bytes replace it, otherwise missing
						// parent folders are created. A failed delete is only logged; the
						// FileOutputStream then truncates the file anyway.
						File out2 = new File(f);
						if (out2.exists()) {
							if (!out2.delete()) {
								NTLog.error("PRISTransactionDownloadBook","delete file fail in doBeforeTransact of NcxNotifyTransaction");
							}
						} else {
							File dir = out2.getParentFile();
							if (!dir.exists()) {
								dir.mkdirs();
							}
						}

						// Copies in 1024-byte chunks; in and out are nulled after closing so the
						// catch does not close them again.
						out = new FileOutputStream(out2);
						byte[] buf = new byte[1024];
						int len = -1;
						while ((len = in.read(buf)) != -1) {
							out.write(buf, 0, len);
						}
						in.close();
						in = null;
						out.flush();
						out.close();
						out = null;
						setPayload(mBookId);
					} catch (IOException e) {
						// Only IOException is caught; both streams are closed and the notify fails
						// with mode 1, code 0.
						e.printStackTrace();
						if (in != null) {
							try {
								in.close();
							} catch (IOException e2) {
							}
						}
						if (out != null) {
							try {
								out.close();
							} catch (IOException e2) {
							}
						}
						setPayload(null);
						setModeAndCode(1, 0);
					}
				} else {
					setModeAndCode(1, 0);
				}
			}else {
				setModeAndCode(1, 0);
			}
		}
	}

	/**
	 * Saves a downloaded catalog file directly under the subscription's book path; type 1604 keeps
	 * the default toc.json and type 1627 switches to toc.ncx through setFileName.
	 */
	protected class NcxBookLiveNotifyTransaction extends NotifyTransaction {

		String fileName = "toc.json";

		public NcxBookLiveNotifyTransaction(AsyncTransaction from, Object message, int tid, int id) {
			super(from, message, tid, id);
		}

		public NcxBookLiveNotifyTransaction(Vector<AsyncTransaction> from, Object message, int tid, int id) {
			super(from, message, tid, id);
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
		}

		@Override
		public void stringifyPayload() {
			InputStream in = null;
			Object payload = getPayload();

			if (payload != null && (isDirect() || getCode() == 400)) {
				if (payload instanceof InputStream) {
					in = (InputStream) payload;
				} else if(payload instanceof byte[]) {
					in = new ByteArrayInputStream((byte[])payload);
				}
				if(in != null) {
					OutputStream out = null;
					try {
						// getBookPath is used as a folder prefix ending in a separator, as
						// everywhere else in this class.
						File out2 = new File(mSubscribe.getBookPath() + fileName);
						if(out2.exists()) {
							if (!out2.delete()) {
								NTLog.error("PRISTransactionDownloadBook","delete file fail in doBeforeTransact of NcxBookLiveNotifyTransaction");
							}
						} else {
							File dir = out2.getParentFile();
							if(!dir.exists()) {
								dir.mkdirs();
							}
						}
						out = new FileOutputStream(out2);
						byte[] buf = new byte[1024];
						int len = -1;
						while ((len = in.read(buf)) != -1) {
							out.write(buf, 0, len);
						}
						in.close();
						in = null;
						out.flush();
						out.close();
						out = null;
						setPayload(mBookId);
					} catch (IOException e) {
						e.printStackTrace();
						if (in != null) {
							try {
								in.close();
							} catch (IOException e2) {
							}
						}
						if (out != null) {
							try {
								out.close();
							} catch (IOException e2) {
							}
						}
						setPayload(null);
						setModeAndCode(1, 0);
					}
				} else {
					setModeAndCode(1, 0);
				}
			} else {
				setModeAndCode(1, 0);
			}
		}
	}

	/**
	 * Saves a BookLive chapter's section catalog (type 1636) as <book path><chapter id>/toc.json
	 * using the owning transaction's mCurrentCatalog. This class has no setter, so the name stays
	 * toc.json.
	 */
	protected class NcxBookLiveSectionNotifyTransaction extends NotifyTransaction {

		String fileName = "toc.json";

		public NcxBookLiveSectionNotifyTransaction(AsyncTransaction from, Object message, int tid, int id) {
			super(from, message, tid, id);
		}

		public NcxBookLiveSectionNotifyTransaction(Vector<AsyncTransaction> from, Object message, int tid, int id) {
			super(from, message, tid, id);
		}

		@Override
		public void stringifyPayload() {
			InputStream in = null;
			Object payload = getPayload();

			if (payload != null && (isDirect() || getCode() == 400)) {
				if (payload instanceof InputStream) {
					in = (InputStream) payload;
				} else if(payload instanceof byte[]) {
					in = new ByteArrayInputStream((byte[])payload);
				}
				if(in != null) {
					OutputStream out = null;
					try {
						StringBuilder f = new StringBuilder();
						f.append(mSubscribe.getBookPath()).append(mCurrentCatalog.id).append("/").append(fileName);
						File out2 = new File(f.toString());
						if(out2.exists()) {
							if (!out2.delete()) {
								NTLog.error("PRISTransactionDownloadBook","delete file fail in doBeforeTransact of NcxBookLiveSectionNotifyTransaction");
							}
						} else {
							File dir = out2.getParentFile();
							if(!dir.exists()) {
								dir.mkdirs();
							}
						}
						out = new FileOutputStream(out2);
						byte[] buf = new byte[1024];
						int len = -1;
						while ((len = in.read(buf)) != -1) {
							out.write(buf, 0, len);
						}
						in.close();
						in = null;
						out.flush();
						out.close();
						out = null;
						setPayload(mBookId);
					} catch (IOException e) {
						e.printStackTrace();
						if (in != null) {
							try {
								in.close();
							} catch (IOException e2) {
							}
						}
						if (out != null) {
							try {
								out.close();
							} catch (IOException e2) {
							}
						}
						setPayload(null);
						setModeAndCode(1, 0);
					}
				} else {
					setModeAndCode(1, 0);
				}
			} else {
				setModeAndCode(1, 0);
			}
		}
	}

	/**
	 * Collects per-chapter pay information (types 1605, 1606 and 1628) into a map from chapter id
	 * to the integer s attribute.
	 */
	protected class PayInfoNotifyTransaction extends NotifyTransaction {

		HashMap<String, Integer> payInfoMap = new HashMap<String, Integer>();

		public PayInfoNotifyTransaction(AsyncTransaction from, Object message, int tid, int id) {
			super(from, message, tid, id);
		}

		public PayInfoNotifyTransaction(Vector<AsyncTransaction> from, Object message, int tid, int id) {
			super(from, message, tid, id);
		}

		@Override
		public void stringifyPayload() {
			InputStream in = null;
			Object payload = getPayload();

			if (payload != null && (isDirect() || getCode() == 400)) {
				if (payload instanceof InputStream) {
					in = (InputStream) payload;
				} else if(payload instanceof byte[]) {
					in = new ByteArrayInputStream((byte[])payload);
				}
				if(in != null) {
					try {
						PRISOPDSReader atomReader = new PRISOPDSReader(
								new IDocumentReader() {
									@Override
									public XMLTag createTag(XMLTag parent, String name, int startindex) {
										return parent == null ? new XMLTag(name)
												: parent.addChild(name);
									}

									@Override
									public boolean onTopTagEnd(XMLTag tag) {
										collectPayInfo(tag);
										return false;
									}

									@Override
									public boolean onTopTagStart(XMLTag tag) {
										return false;
									}

									@Override
									public boolean onChildTagEnd(XMLTag parent, XMLTag child, int index) {
										return false;
									}

									@Override
									public boolean onChildTagStart(XMLTag parent, XMLTag child, int index) {
										return false;
									}
								});

						// Parsing is synchronous, so payInfoMap is complete when parse returns; it
						// becomes the payload, empty if no children were found.
						atomReader.parse(in);
						in.close();
						in = null;
						setPayload(payInfoMap);
					} catch (Exception e) {
						e.printStackTrace();
						if (in != null) {
							try {
								in.close();
							} catch (IOException e2) {
							}
							in = null;
						}
						setPayload(null);
						setModeAndCode(1, 0);
					}
				} else {
					setModeAndCode(1, 0);
				}
			} else {
				setModeAndCode(1, 0);
			}
		}

		/**
		 * Each child of a top-level tag adds one entry: attribute id, or the empty string when
		 * absent, maps to attribute s, or 0 when absent. A repeated id keeps the last value. The
		 * doSync methods use these values as NavPoint.allowPreview and give chapters missing from
		 * the map 1.
		 */
		private void collectPayInfo(XMLTag payMode) {
			if(payMode == null) {
				return;
			}
			List<XMLTag> children = payMode.getChildren();
			if(children != null && children.size() > 0) {
				for(XMLTag child : children) {
					payInfoMap.put(child.getAttributeValue("id", ""), child.getAttributeInt("s", 0));
				}
			}
		}
	}

	/**
	 * Progress counters shared by reference between a parent and every child started through
	 * startSubTransaction, so byte counts from parallel downloads add up in one object. The counts
	 * drive computeProgressPercent, and the lastReported fields throttle shouldReport.
	 */
	private class ProcessData {
	    // The total count of progresses
	    public int totalCount;
	    // The current progress index
	    public int currentIndex;
	    // The progresses per batch
	    public int batchSize;
	    // The total size of progresses
	    public long totalBytes;
	    // The size of downloaded bytes
	    public long downloadedBytes;
	    // The size of downloaded bytes last time reported
	    public long lastReportedBytes;
	    // The latest reported percent
	    public float lastReportedPercent = 0;

	}

	// Download modes
	boolean batchDownload = false;
	/**
	 * Mode flags are set by the factories and copied to children, except batchDownload, which
	 * children leave false. reportProgress makes onTransfer store chapter-level percentages and is
	 * appended to every progress string. autoDownload makes catalog syncs fetch a first chapter.
	 * wholeBook drops the chapter id from progress strings and uses only the 3-point throttle.
	 * fullBookMode is read by doSyncBookOnlineCatalog and onTransfer.
	 */
	boolean reportProgress = false;
	boolean autoDownload = false;
	boolean wholeBook = false;
	boolean fullBookMode = false;
	/**
	 * Null until a step that counts progress creates it or a parent hands its own over through
	 * setProgress; onTransfer and onProgress do nothing while it is null.
	 */
	ProcessData mProcess;

	/**
	 * Cursor into mCatalogList or mSectionList for the batch loops. It counts started children
	 * and, once all are started, keeps counting completions, so the finish test can tell when the
	 * last running child has reported.
	 */
	int mIndex = 0;
	/**
	 * Taken from the entry, the subscription or a String passed to the constructor; it keys
	 * database rows, file names and notifications.
	 */
	String mBookId;
	String mLoginId;
	String mAppId;
	Subscribe mSubscribe;
	/**
	 * Chapters handled by the current batch; buildCatalogMap reports their ids to listeners on
	 * completion or failure.
	 */
	ArrayList<BookCatalog> mCatalogList;
	List<ProcessListener> mListener;
	/**
	 * The chapter this transaction works on; in a batch parent it is overwritten with each chapter
	 * as that chapter is started.
	 */
	BookCatalog mCurrentCatalog;
	ATOMEntry mEntry;
	/**
	 * Sections whose pictures are downloaded by the 1637 loop; buildSectionIdList lists them when
	 * the loop finishes.
	 */
	ArrayList<BookSection> mSectionList;
	BookSection mSection;

	/**
	 * Type-specific argument: a URL string, an ATOMLink, a catalog or id list, a BookSection or an
	 * ATOMSinaBaidu, depending on getType().
	 */
	Object mUserObj;

	/**
	 * obj is recognised as an ATOMEntry, a String or a Subscribe. An entry also supplies
	 * mSubscribe and mBookId. A Subscribe leaves mEntry null, which several steps handle by first
	 * fetching the entry with PRISTransactionSubscribe.newUpdate.
	 */
	protected PRISTransactionDownloadBook(List<ProcessListener> l,
			String loginId, String appId, Object userObj,
			BookCatalog currentCatalog, Object obj, int id) {
		super(id);

		mListener = l;
		mLoginId = loginId;
		mAppId = appId;
		mUserObj = userObj;
		mCurrentCatalog = currentCatalog;

		if(obj != null) {
			if (obj instanceof ATOMEntry) {
				mEntry = (ATOMEntry)obj;
				mSubscribe = mEntry.getSubscribeOrDefault();
				mBookId = mEntry.getId();
			} else if (obj instanceof String) {
				mBookId = (String) obj;
			} else if (obj instanceof Subscribe) {
				mSubscribe = ((Subscribe) obj);
				mBookId = mSubscribe.getId();
			}
		}
	}

	/**
	 * Type 1602 starts the catalog step chosen by the entry's format; see execute.
	 */
	public static PRISTransactionDownloadBook createFromEntry(List<ProcessListener> l,
			String loginId,
			String appId,
			ATOMEntry entry) {
		return new PRISTransactionDownloadBook(l, loginId, appId, null, null, entry, 1602);
	}

	/**
	 * Same step as createFromEntry, but from a subscription, so execute first fetches the entry.
	 */
	public static PRISTransactionDownloadBook createFromSubscribe(List<ProcessListener> l,
			String loginId,
			String appId,
			Subscribe subscribe) {
		return new PRISTransactionDownloadBook(l, loginId, appId, null, null, subscribe, 1602);
	}

	/**
	 * Type 1611 downloads the chapters listed in userObj with progress reporting; payMode turns on
	 * filterDownloadable for books that are not BookLive.
	 */
	public static PRISTransactionDownloadBook createBatchDownload(List<ProcessListener> l,
			String loginId,
			String appId,
			Object userObj,
			Subscribe subscribe,
			boolean payMode) {
		PRISTransactionDownloadBook trans = new PRISTransactionDownloadBook(l, loginId, appId, userObj, null,
				subscribe, 1611);
		trans.reportProgress = true;
		trans.batchDownload = payMode;
		return trans;
	}

	/**
	 * Type 1632 downloads every chapter the database still lists as pending, with whole-book
	 * progress.
	 */
	public static PRISTransactionDownloadBook createSubscribeUpdate(List<ProcessListener> l,
			String loginId,
			String appId,
			Subscribe subscribe) {
		PRISTransactionDownloadBook trans = new PRISTransactionDownloadBook(l, loginId, appId, null, null, subscribe,
				1632);
		trans.reportProgress = true;
		trans.wholeBook = true;
		return trans;
	}

	/**
	 * Type 1615 routes through onTransactBuySellDownload, which picks a next-section download, the
	 * catalog step or a single-file download from the book kind.
	 */
	public static PRISTransactionDownloadBook createEntryAutoDownload(List<ProcessListener> l,
			String loginId,
			String appId,
			ATOMEntry entry) {
		PRISTransactionDownloadBook trans = new PRISTransactionDownloadBook(l, loginId, appId, null, null,
				entry, 1615);
		trans.autoDownload = true;
		return trans;
	}

	/**
	 * Same as createEntryAutoDownload, starting from a subscription.
	 */
	public static PRISTransactionDownloadBook createSubscribeAutoDownload(
			List<ProcessListener> l,
			String loginId,
			String appId,
			Subscribe subscribe) {
		PRISTransactionDownloadBook trans = new PRISTransactionDownloadBook(l, loginId, appId, null, null,
				subscribe, 1615);
		trans.autoDownload = true;
		return trans;
	}

	/**
	 * Type 1639 runs a full sync: the catalog step first, then the pending chapters for chaptered
	 * books, or a single-file download for magazines, PDFs and uploads.
	 */
	public static PRISTransactionDownloadBook createFullBookSync(List<ProcessListener> l,
            String loginId,
            String appId,
            Subscribe subscribe) {
		PRISTransactionDownloadBook trans = new PRISTransactionDownloadBook(l, loginId, appId, null, null,
				subscribe, 1639);
		trans.reportProgress = true;
		trans.wholeBook = true;
		trans.fullBookMode = true;
		return trans;
	}

	/**
	 * Type 1640 fetches the chapter after linkHref, carried in mUserObj, or restarts from the
	 * first chapter when linkHref is null.
	 */
	public static PRISTransactionDownloadBook createWithExtra(List<ProcessListener> l,
	                     String loginId,
	                     String appId,
	                     Subscribe subscribe,
	                     String linkHref) {
		return new PRISTransactionDownloadBook(l, loginId, appId, linkHref, null,
		        subscribe, 1640);
	}

	/**
	 * Type 1616 first requests the customization descriptor (1617) and then downloads its content
	 * (1618).
	 */
	public static PRISTransactionDownloadBook createCustomization(List<ProcessListener> l,
	                                                            String loginId,
	                                                            String appId,
	                                                            Subscribe subscribe) {
		return new PRISTransactionDownloadBook(l, loginId, appId, null, null,
				subscribe, 1616);
	}

	/**
	 * Type 1618 downloads the content described by the ATOMSinaBaidu passed as userObj.
	 */
	public static PRISTransactionDownloadBook createSinaBaiduContent(List<ProcessListener> l,
			String loginId,
			String appId,
			Object userObj,
			Subscribe subscribe) {
		return new PRISTransactionDownloadBook(l, loginId, appId, userObj, null,
				subscribe, 1618);
	}

	/**
	 * Children share mListener, the credentials and the mProcess object, and copy every mode flag
	 * except batchDownload. The handlers below read the finished child's type as srcType in
	 * onChildComplete.
	 */
	private void startSubTransaction(Object userObj, BookCatalog catalog, Object obj,
				int tid) {
		PRISTransactionDownloadBook trans = new PRISTransactionDownloadBook(mListener, mLoginId,
				mAppId, userObj, catalog, obj, tid);
		trans.setProgress(mProcess);
		trans.reportProgress = reportProgress;
		trans.autoDownload = autoDownload;
		trans.wholeBook = wholeBook;
		trans.fullBookMode = fullBookMode;
		startChild(trans);
	}

	@Override
	public void execute() {
		String feed = null;
		Object obj = null;
		// Each case sends the request built in obj, starts children and returns, or ends the
		// transaction; cases that break with obj set reach sendResult at the end.
		switch (getType()) {
			case 1602:
				// Without an entry the subscription is refreshed first; the 304 branch of
				// onChildStateResult stores the first returned entry and runs execute again.
				if(mEntry == null && mSubscribe != null) {
					startChild(PRISTransactionSubscribe.newUpdate(mLoginId, mAppId, mSubscribe));
					return;
				}
				// TXT books use the BookLive JSON catalog (1604), UMD books the ncx saved under
				// the book path (1627), and everything else the ncx handled by
				// NcxNotifyTransaction (1603).
				if(mEntry.isTxtType()) {
					startSubTransaction(null, null, mEntry, 1604);
					return;
				}
				if(mEntry.isUmdType()) {
					startSubTransaction(null, null, mEntry, 1627);
					return;
				}
				startSubTransaction(null, null, mEntry, 1603);
				return;
			case 1603:
			case 1627:
				// UMD books have no extracted package, so only other formats seed the catalog rows
				// from the local ncx before asking the server.
				if(!mEntry.isUmdType()) {
					doInitCatalog();
				}
				obj = PRISProtocolAPI.createCatalogRequest(mEntry.getId());
				break;
			case 1604:
				obj = PRISProtocolAPI.createBookliveCatalogRequest(mBookId, mLoginId, mAppId);
				break;
			// Pay-info requests: mUserObj is the href of the entry's EBookPayInfo link. A null
			// href leaves obj null and ends with error 10006 below.
			case 1605:
			case 1606:
			case 1628:
				//内容信息
				if (mUserObj != null) {
					obj = PRISProtocolAPI.createRawRequest((String) mUserObj);
				}
				break;
			case 1611:
				// A mUserObj that is not a list leaves mCatalogList unchanged.
				if (mUserObj != null && mUserObj instanceof ArrayList) {
					mCatalogList = (ArrayList<BookCatalog>) mUserObj;
				}
				// Only paid batches of non-BookLive books are filtered. When nothing is left the
				// transaction completes at once; with an empty list removeChildById reports the
				// bare book id.
				if(batchDownload && !mSubscribe.isBookLive()) {
					//将不能下载的章节过滤掉
					mCatalogList = filterDownloadable(mCatalogList);
					if(mCatalogList.size() == 0) {
						removeChildById(0);
						release();
						return;
					}
				}
				// CMRead books go one chapter at a time through the plugin, custom BookLive books
				// fetch section catalogs first, and the rest download four chapters at a time.
				if(mSubscribe.isBookCMRead()) {
					downloadCmReadCatalogs();
					return;
				}
				if(mSubscribe.isBookLive() && mSubscribe.isCustomBookLive()) {
					downloadBookLiveCatalogs();
					return;
				}
				downloadCatalogBatch();
				return;
			case 1612:
				// An empty or missing content URL means there is nothing to fetch, so the step
				// reports completion without a request.
				if(mUserObj != null && !"".equals(mUserObj)) {
					startSubTransaction(mUserObj, mCurrentCatalog, mEntry, 1613);
					return;
				}
				removeChildById(0);
				release();
				return;
			case 1613:
				obj = PRISProtocolAPI.createEpubRequest((String) mUserObj, mLoginId, mAppId);
				break;
			case 1614:
				// The URL comes from an ATOMLink (from onChildPayResult) or a String (the batch
				// loops). This object registers as the NioListener, so the resource download
				// drives onProgress and onTransfer. An empty string or any other object completes
				// without downloading.
				if(mUserObj instanceof ATOMLink) {
					feed = ((ATOMLink) mUserObj).getHref();
					obj = feed;
				} else if(mUserObj instanceof String) {
					feed = (String) mUserObj;
					obj = feed;
				}
				if(obj != null && feed.length() > 0) {
					PRISBaseTransaction resource = PRISTransactionResource.createProtocol(feed);
					resource.setListener((NioListener) this);
					startChild(resource);
					return;
				}
				removeChildById(0);
				return;
			case 1615:
				onTransactBuySellDownload();
				return;
			case 1616:
				if (mProcess == null) {
					mProcess = new ProcessData();
				}
				startSubTransaction(null, null, mSubscribe, 1617);
				return;
			case 1617: {
				// The request form depends on the customization type. BaiduWenku posts with the
				// account stored under login result -4 and fails with 502 when none is stored.
				// Other types leave obj null and end with 10006.
				String url = mSubscribe.getCustomization_SubHref();
				CustomizationType t = mSubscribe.getCustomizationType();
				switch (t) {
					case SinaIAsk:
						obj = PRISProtocolAPI.createBookPostRequest(url, "");
						break;
					case BaiduWenku: {
						LoginResult login = ManagerWeiboAccount.getLoginResult(-4);
						if(login != null && login.getAccount() != null) {
							obj = PRISProtocolAPI.createPostRequestD(url, login.getAccount());
							break;
						}
						NTLog.error("PRISTransactionDownloadBook", "onTransact():BAIDUWENKU Token invalid");
						notifyError(502, mBookId);
						release();
						return;
					}
					default:
						break;
				}
				break;
			}
			case 1618:
				downloadSinaBaiduContent();
				return;
			case 1623: {
				if (mProcess == null) {
					mProcess = new ProcessData();
				}
				// Whole-file download of an original book; mUserObj is the link href.
				PRISBaseTransaction resource = PRISTransactionResource.createProtocol((String) mUserObj);
				resource.setListener((NioListener) this);
				startChild(resource);
				return;
			}
			case 1629:
				requestCmReadChapter();
				return;
			case 1632:
				downloadUndownloadedCatalogs();
				return;
			case 1633: {
				//批量获取下载地址
				String productId;
				// The product id sent with the address request: for an entry, getUBookIdChecked,
				// falling back to getBookIdChecked when the entry has no v-book id; for a
				// subscription, the BaoYueFree id, falling back to the BaoYue id unless the book
				// is free-read. mUserObj is the block of up to 60 chapter ids from
				// requestBatchAddresses.
				if (mEntry != null) {
					productId = mEntry.getUBookIdChecked();
					if (TextUtils.isEmpty(productId) && !mEntry.hasVBookId()) {
						productId = mEntry.getBookIdChecked();
					}
				} else if (mSubscribe != null) {
					productId = mSubscribe.getBookBaoYueFreeId();
					if (TextUtils.isEmpty(productId) && !mSubscribe.isBookFreeRead()) {
						productId = mSubscribe.getBookBaoYueId();
					}
				} else {
					productId = null;
				}
				obj = PRISProtocolAPI.createDownloadAddressRequest(mBookId, (ArrayList<String>) mUserObj, productId);
				break;
			}
			case 1634:
				downloadBatchContents();
				return;
			case 1636:
				obj = PRISProtocolAPI.createSectionCatalogRequest(mBookId, mCurrentCatalog.id);
				break;
			case 1637:
				if (mUserObj != null && mUserObj instanceof ArrayList) {
					mSectionList = (ArrayList<BookSection>) mUserObj;
				}
				downloadSectionPics();
				return;
			case 1638: {
				// The picture URL combines the book, the chapter in mCurrentCatalog and the
				// section id; mSection is read unconditionally, so mUserObj has to be the
				// BookSection.
				if(mUserObj != null && mUserObj instanceof BookSection) {
					mSection = (BookSection) mUserObj;
				}

				StringBuilder sb = new StringBuilder();
				sb.append("/book/booklive/downloadPic.atom").append("?bookId=").append(mSubscribe.getId())
						.append("&sectionId=").append(mCurrentCatalog.id).append("&picId=").append(mSection.sectionId);

				PRISBaseTransaction resourceContent = PRISTransactionResource
						.createProtocol(sb.toString());
				resourceContent.setListener((NioListener) this);
				startChild(resourceContent);
				return;
			}
			case 1639:
				onTransactFullDownload();
				return;
			case 1640:
				// CMRead books fetch through the plugin synchronously; other books request the
				// next section over the protocol.
				if(mSubscribe.isBookCMRead()) {
					requestCmReadNextChapter();
					return;
				}
				requestNextSection();
				return;
			default:
				break;
		}

		// A step that breaks without a request fails with 10006 and releases. Otherwise the
		// request is sent, and its response becomes a payload through the notify class from
		// createNotify.
		if (obj == null) {
			NTLog.error("PRISTransactionDownloadBook", "onTransact():request is null");
			notifyError(10006, mBookId);
			release();
		} else {
			sendResult(obj);
		}
	}

	/**
	 * Decides how a 1615 download proceeds. Chaptered books (not magazine, PDF or upload) go
	 * section by section through 1640; TXT and UMD entries go through the catalog step 1602; the
	 * rest download one file, with the link chosen by subscription state.
	 */
	private void onTransactBuySellDownload() {
		if(mEntry == null && mSubscribe != null) {
			startChild(PRISTransactionSubscribe.newUpdate(mLoginId, mAppId, mSubscribe));
		} else if(!mEntry.isTxtType() && !mEntry.isUmdType()) {
			if(mProcess == null) {
				mProcess = new ProcessData();
			}
			if(!mSubscribe.isMagazine() && !mSubscribe.isBookPdf() && !mSubscribe.isBookUpload()) {
				startSubTransaction(null, null, mEntry, 1640);
			} else {
				BookState bookState = ManagerBook.getBookState(ContextUtil.getContext(), PRISService.getInstance().getAccountId(), mBookId);
				ATOMLink link;
				if(mEntry.isSubscribed() && !mEntry.isBookMode3OrType1()) {
					// A subscribed entry whose stored update time is newer than the entry's max
					// time and still before the original deadline uses the EBookOriginal link.
					// Other subscribed entries and fixed EPUBs use the original link; everything
					// else tries the preview link and falls back to the original one.
					if(bookState != null && bookState.bookUpdatedTime > mEntry.getBookMaxTime() && mEntry.isBeforeOriginalDeadline(bookState.bookUpdatedTime)) {
						link = mEntry.getLink(ATOMLink.ATOMLinkType.EBookOriginal);
					} else {
						link = mEntry.getOriginalLink();
					}
				} else if(mEntry.isFixedEpub()) {
					link = mEntry.getOriginalLink();
				} else {
					//请求epub_preview
					link = mEntry.getLink(ATOMLink.ATOMLinkType.EBookPreview);
					if(link == null) {
						link = mEntry.getOriginalLink();
					}
				}
				// Original books download the file directly through 1623; others go through 1612,
				// which fetches pay data (1613) and then the content (1614).
				if(mEntry.isBookOriginal()) {
					startSubTransaction(link.getHref(), null, mEntry, 1623);
				} else {
					Subscribe subscribe = new Subscribe(mEntry);
					// A catalog-only book that is partly downloaded (folder present, more than 5
					// and under 100 percent) resumes through the catalog step instead of
					// downloading the file again. totalBytes is set to the bytes already counted,
					// so the byte base starts from them.
					if(new File(subscribe.getBookPath()).exists() && mEntry.isSubscribed() && bookState != null
							&& bookState.downloadPercentage > 5.0F && bookState.downloadPercentage < 100.0F
							&& mEntry.isBookCatalogOnly()) {
						mProcess.totalBytes = mProcess.downloadedBytes;
						startSubTransaction(null, null, mEntry, 1602);
					} else if (link != null && link.getHref() != null && link.getHref().length() > 0) {
						// A cached copy is dropped before downloading when the stored update time
						// is before the original deadline, or when the book was stored as payment
						// 0 but the entry now reports payment 1 with VIP level 2.
						if(bookState != null &&
								(mEntry.isBeforeOriginalDeadline(bookState.bookUpdatedTime)
										|| bookState.payment == 0 && mEntry.getBookPayment() == 1
												 && mEntry.getBookVip() == 2)) {
							//已缓存的旧文件先删除
							StoreFile reCached = CacheManagerEx.findCachedFile(link.getHref(), false, true);
							if(reCached != null && reCached.exists()) {
								reCached.getFile().delete();
							}
						}
						startSubTransaction(link.getHref(), null, mEntry, 1612);
					} else {
						NTLog.error("PRISTransactionDownloadBook", "onTransact():download link is null");
						notifyError(0, mBookId);
						release();
					}
				}
			}
		} else {
			startSubTransaction(null, null, mEntry, 1602);
		}
	}

	private void requestNextSection() {
		// Without a current id the book's stored catalogs are deleted first, so the chapter list
		// is rebuilt from the first section the server returns. Example: mUserObj "c12" requests
		// /bookdownload/getNextSection.atom?bookId=<id>&currId=c12.
		StringBuilder sb = new StringBuilder();
		sb.append("/bookdownload/getNextSection.atom?bookId=");
		sb.append(mSubscribe.getId());
		if(mUserObj != null && mUserObj instanceof String) {
			sb.append("&currId=");
			sb.append(mUserObj.toString());
		} else {
			ManagerBook.deleteCatalogsByBook(ContextUtil.getContext(), mLoginId, mSubscribe.getId());
		}
		PRISBaseTransaction resourceContent = PRISTransactionResource
			.createProtocol(sb.toString());
		resourceContent.setListener((NioListener) this);
		startChild(resourceContent);
	}

	private synchronized void requestCmReadNextChapter() {
		// The plugin call blocks and reports transfer headers to this writer; its Bundle carries
		// code, chapterId and content.
		HttpMessageWriter writer =  new HttpMessageWriter() {

			// Content-Length adds to the expected total through onProgress, Increase-Size adds to
			// the downloaded bytes through onTransfer, and Current-Percent is sent as is when
			// per-chapter progress is wanted. Unparsable values become 0 and are ignored.
			@Override
			public void write(HttpMessage header) throws IOException, HttpException {
				if(header != null) {
					if(header.containsHeader("Content-Length")) {
						long value = 0;
						try {
							value = Long.parseLong(header.getLastHeader("Content-Length").getValue());
						} catch(NumberFormatException e) {
						}
						if(value > 0) {
							onProgress((byte) 5, 0, value);
						}
					}

					if(header.containsHeader("Increase-Size")) {
						int value = 0;
						try {
							value = Integer.parseInt(header.getLastHeader("Increase-Size").getValue());
						} catch(NumberFormatException e) {
						}
						if(value > 0) {
							onTransfer((byte) 5, value);
						}
					}

					if(!wholeBook && reportProgress && header.containsHeader("Current-Percent")) {
						int value = 0;
						try {
							value = Integer.parseInt(header.getLastHeader("Current-Percent").getValue());
						} catch(NumberFormatException e) {
						}
						if(value > 0) {
							reportPercent(value);
						}
					}
				}
			}
		};
		Context context = ContextUtil.getContext();
		String bookPath = mSubscribe.getBookPath();
		String userId = PRISService.getInstance().getDisplayName();
		int loginType = PRISService.getInstance().getLoginType();
		// loginType 0 sends NEConfig's id instead of the display name.
		if(loginType == 0) {
			userId = NEConfig.getId();
		}
		String currId = null;
		if(mUserObj != null && mUserObj instanceof String) {
			currId = (String) mUserObj;
		} else {
			ManagerBook.deleteCatalogsByBook(context, mLoginId, mSubscribe.getId());
		}

		Bundle b = CmccPluginImpl.getInstance(context).requestDownloadNextChapter(writer, userId, mAppId, loginType, mSubscribe.getId(), currId, bookPath);
		// A 10086004 code is retried once with the same arguments.
		if(b != null && b.containsKey("code") && b.getInt("code") == 10086004) {
			//返回10086004时再试一次
			b = CmccPluginImpl.getInstance(context).requestDownloadNextChapter(writer, userId, mAppId, loginType, mSubscribe.getId(), currId, bookPath);
		}
		// On 200 the chapter is marked complete with source 1. An unknown chapter gets an ncx
		// entry before its row is inserted, because writeNcxEntry deletes the book's catalog rows
		// when it creates a new ncx; a known chapter keeps its stored payStatus and type.
		if(b != null && b.containsKey("code") && b.getInt("code") == 200) {
			String nextId = b.getString("chapterId");
			BookCatalog catalog = new BookCatalog();
			catalog.progress = 100;
			catalog.bookId = mSubscribe.getId();
			catalog.id = nextId;
			catalog.source = 1;
			BookCatalog cat = ManagerBook.getCatalogByChapter(context, mLoginId, mBookId, nextId);
			if(cat != null) {
				catalog.payStatus = cat.payStatus;
				catalog.type = cat.type;
				ManagerBook.updateCatalog(context, mLoginId, mBookId, catalog);
			} else {
				writeNcxEntry(bookPath + "toc.ncx", nextId, nextId + ".htm");
				ManagerBook.insertCatalog(context, mLoginId, mBookId, catalog);
			}
			notifyListener(0, mBookId);
		} else {
			// Failures use the bundle's code, or 0 without one, and report the content text when
			// there is one; one fixed server message is replaced with a different user-facing
			// string.
			int code;
			if(b != null && b.containsKey("code")) {
				code = b.getInt("code");
			} else {
				code = 0;
			}
			if(b != null && b.containsKey("content")) {
				String content = b.getString("content");
				notifyError(code, "发生未知错误，请稍后重试".equals(content) ? "暂不支持咪咕书籍" : content);
			} else {
				notifyError(code, mBookId);
			}
		}

	}

	/**
	 * Downloads mCurrentCatalog through the plugin for a 1629 child. Without a subscription or a
	 * chapter it returns without notifying.
	 */
	private void requestCmReadChapter() {
		if(mSubscribe == null || mCurrentCatalog == null) {
			return;
		}
		HttpMessageWriter writer =  new HttpMessageWriter() {

			@Override
			public void write(HttpMessage header) throws IOException, HttpException {
				if(header != null) {
					if(header.containsHeader("Content-Length")) {
						long value = 0;
						try {
							value = Long.parseLong(header.getLastHeader("Content-Length").getValue());
						} catch(NumberFormatException e) {
						}
						if(value > 0) {
							onProgress((byte) 5, 0, value);
						}
					}

					if(header.containsHeader("Increase-Size")) {
						int value = 0;
						try {
							value = Integer.parseInt(header.getLastHeader("Increase-Size").getValue());
						} catch(NumberFormatException e) {
						}
						if(value > 0) {
							onTransfer((byte) 5, value);
						}
					}

					if(!wholeBook && reportProgress && header.containsHeader("Current-Percent")) {
						int value = 0;
						try {
							value = Integer.parseInt(header.getLastHeader("Current-Percent").getValue());
						} catch(NumberFormatException e) {
						}
						if(value > 0) {
							reportPercent(value);
						}
					}
				}
			}
		};
		Context context = ContextUtil.getContext();
		String bookPath = mSubscribe.getBookPath();
		String userId = PRISService.getInstance().getDisplayName();
		int loginType = PRISService.getInstance().getLoginType();
		if(loginType == 0) {
			userId = NEConfig.getId();
		}
		Bundle b = CmccPluginImpl.getInstance(context).requestDownloadChapter(writer, userId, mAppId, loginType, mSubscribe.getId(), mCurrentCatalog.id, bookPath, mCurrentCatalog.fileName);
		if(b != null && b.containsKey("code") && b.getInt("code") == 10086004) {
			//返回10086004时再试一次
			b = CmccPluginImpl.getInstance(context).requestDownloadChapter(writer, userId, mAppId, loginType, mSubscribe.getId(), mCurrentCatalog.id, bookPath, mCurrentCatalog.fileName);
		}
		// Success marks the chapter complete, keeping any stored payStatus and type; the failure
		// branches report code 0.
		if(b != null && b.containsKey("code") && b.getInt("code") == 200) {
			mCurrentCatalog.progress = 100;
			BookCatalog cat = ManagerBook.getCatalogByChapter(context, mLoginId, mBookId, mCurrentCatalog.id);
			if(cat != null) {
				mCurrentCatalog.payStatus = cat.payStatus;
				mCurrentCatalog.type = cat.type;
				ManagerBook.updateCatalog(context, mLoginId, mBookId, mCurrentCatalog);
			} else {
				ManagerBook.insertCatalog(context, mLoginId, mBookId, mCurrentCatalog);
			}
			notifyListener(0, mBookId);
		} else if(b != null && b.containsKey("content")) {
			String content = b.getString("content");
			notifyError(0, "发生未知错误，请稍后重试".equals(content) ? "暂不支持咪咕书籍" : content);
		} else {
			notifyError(0, null);
		}
	}

	/**
	 * Downloads chapters four at a time. The first call starts up to four 1614 children; each
	 * later call, made when a child finishes, starts the next chapter or, once all are started,
	 * counts finished ones. The limit is reached on the size-th completion: with 10 chapters the
	 * first call leaves mIndex 4, six completions start chapters 4 to 9, and the limit 10+4-1 = 13
	 * is hit on the tenth; with 3 chapters the limit is 2*3-1 = 5.
	 */
	private void downloadCatalogBatch() {
		if(isCancelled()) {
			notifyError(ERROR_CANCELED, mBookId);
			release();
		} else if(mIndex <= 0) {
			if(mProcess == null) {
				mProcess = new ProcessData();
			}
			mProcess.totalCount = mCatalogList.size();
			// batchSize is the share of chapters in flight that computeProgressPercent scales by;
			// currentIndex is not advanced by this loop.
			mProcess.batchSize = Math.min(4, mCatalogList.size() - mProcess.currentIndex);
			for (int i=0; i<4 && i<mCatalogList.size(); i++) {
				BookCatalog c = mCatalogList.get(i);
				String url = PRISProtocolAPI.createDownloadUrl(mSubscribe.getId(), c.id);
				startSubTransaction(appendPayParam(mSubscribe, url), c, mSubscribe, 1614);
				mIndex++;
			}
		} else {
			int size = mCatalogList.size();
			if(mIndex < size) {
				BookCatalog c = mCatalogList.get(mIndex);
				String url = PRISProtocolAPI.createDownloadUrl(mSubscribe.getId(), c.id);
				startSubTransaction(appendPayParam(mSubscribe, url), c, mSubscribe, 1614);
			} else {
				if(size <= 4) {
					size *= 2;
				} else {
					size += 4;
				}
				if(mIndex >= --size) {
					removeChildById(0);
				}
			}
			mIndex++;
		}
	}

	/**
	 * Same four-at-a-time loop for custom BookLive chapters, starting a 1636 section-catalog child
	 * per chapter; saveSectionCatalog calls back in here as each one is stored.
	 */
	private void downloadBookLiveCatalogs() {
		if(mIndex <= 0) {
			for (int i=0; i<4 && i<mCatalogList.size(); i++) {
				mCurrentCatalog = mCatalogList.get(i);
				startSubTransaction(null, mCurrentCatalog, mSubscribe, 1636);
				mIndex++;
			}
		} else {
			int size = mCatalogList.size();
			if(mIndex < size) {
				mCurrentCatalog = mCatalogList.get(mIndex);
				startSubTransaction(null, mCurrentCatalog, mSubscribe, 1636);
			} else {
				if(size <= 4) {
					size *= 2;
				} else {
					size += 4;
				}
				if(mIndex >= --size) {
					removeChildById(0);
				}
			}
			mIndex++;
		}
	}

	/**
	 * Downloads the section pictures of mCurrentCatalog four at a time through 1638 children.
	 * Without a given list, the chapter's sections below 100 percent are read from the database,
	 * and an empty result reports "bookId,chapterId" at once. When the last child finishes,
	 * listeners get buildSectionIdList.
	 */
	private void downloadSectionPics() {
		if(mIndex <= 0) {
			if(mSectionList == null || mSectionList.size() == 0) {
				BookSection[] sectionArray = ManagerBook.getSections(ContextUtil.getContext(), PRISService.getInstance().getAccountId(), mSubscribe.getId(), mCurrentCatalog.id);
				mSectionList = new ArrayList<BookSection>();
				for(BookSection section : sectionArray) {
					if(section.downloadPercentage != 100) {
						mSectionList.add(section);
					}
				}
			}

			if(mSectionList.size() == 0) {
				StringBuilder sb = new StringBuilder();
				sb.append(mSubscribe.getId()).append(",").append(mCurrentCatalog.id);
				notifyListener(0, sb.toString());
				release();
			} else {
				if(mProcess == null) {
					mProcess = new ProcessData();
					mProcess.totalCount = mSectionList.size();
					mProcess.batchSize = Math.min(1, mSectionList.size() - mProcess.currentIndex);
				}
				for(int i = 0; i < 4 && i < mSectionList.size(); i++) {
					startSubTransaction(mSectionList.get(i), mCurrentCatalog, mSubscribe, 1638);
					mIndex++;
				}
			}
		} else {
			int size = mSectionList.size();
			if(mIndex < size) {
				// Later calls move the progress window to the next section and reset the byte
				// counters, so bytes count toward the current window.
				if(mProcess != null) {
					mProcess.currentIndex = mIndex;
					if(mSectionList.size() - mProcess.currentIndex > 0) {
						mProcess.batchSize = Math.min(60, mSectionList.size() - mProcess.currentIndex);
					}
					mProcess.downloadedBytes = 0;
					mProcess.totalBytes = 0;
				}
				startSubTransaction(mSectionList.get(mIndex), mCurrentCatalog, mSubscribe, 1638);
			} else {
				if(size <= 4) {
					size *= 2;
				} else {
					size += 4;
				}
				if(mIndex >= --size) {
					notifyListener(0, buildSectionIdList());
				}
			}
			mIndex++;
		}
	}

	private void downloadUndownloadedCatalogs() {
		// Type 1632 collects the chapters the database lists as pending for the book's BaoYue,
		// BaoYueFree and FreeRead ids, pairs them with navPoints from the extracted ncx to get
		// their folder and link, and downloads them. With no pending chapters the book is marked
		// synced and reported complete.
		Context context = ContextUtil.getContext();
		BookCatalog[] catalogs = ManagerBook.getPendingCatalogs(context, mLoginId, mBookId, mSubscribe.getBookBaoYueId(), mSubscribe.getBookBaoYueFreeId(), mSubscribe.getBookFreeReadId());
		if(catalogs == null || catalogs.length == 0) {
    		NTLog.error("PRISTransactionDownloadBook", "onTransactioDownlaodUnDownloadCatalog():catalogs==null");
    		BookState state = ManagerBook.getBookState(context, mLoginId, mBookId);
    		if(state != null) {
    			state.synced = 1;
    			ManagerBook.saveBookState(context, mLoginId, mBookId, state);
    		}
    		notifyListener(0, mBookId);
    		release();
    		return;
    	}
		if(isCancelled()) {
			notifyError(ERROR_CANCELED, mBookId);
			release();
		} else if(mEntry == null && mSubscribe != null) {
			startChild(PRISTransactionSubscribe.newUpdate(mLoginId, mAppId, mSubscribe));
		} else {
			String f = CacheManagerEx.getHiddenUserDir(mBookId);
			// A missing extracted folder or an empty ncx reports error 0.
			if (!new File(f).exists()) {
				NTLog.error("PRISTransactionDownloadBook", "onTransactioDownlaodUnDownloadCatalog():not find directory:" + f);
				notifyError(0, mBookId);
				return;
			}
			String ncx = BookModel.getInstance().resolvePath(mBookId, f);
			NCXReader reader = new NCXReader();
			reader.load(ncx);
			ArrayList<NavPoint> pointList = reader.getNavPoints();
			if(pointList == null || pointList.size() == 0) {
				NTLog.error("PRISTransactionDownloadBook", "onTransactioDownlaodUnDownloadCatalog():pointList==null");
				notifyError(0, mBookId);
				return;
			}

			if(isCancelled()) {
				notifyError(ERROR_CANCELED, mBookId);
				release();
				return;
			}
			// tmp is the ncx folder including its trailing slash; matched chapters store it as
			// dir, so their containers land beside the ncx. Pending chapters without a matching
			// navPoint are dropped.
			String tmp = ncx.substring(0, ncx.lastIndexOf("/") + 1);
			mCatalogList = new ArrayList<BookCatalog>();

			for(int i = 0; i < catalogs.length; i++) {
				for(NavPoint point :pointList) {
					if(point.id != null && point.id.equals(catalogs[i].id)) {
						catalogs[i].dir = tmp;
						catalogs[i].link = point.link;
						mCatalogList.add(catalogs[i]);
						break;
					}
				}
			}

			if(isCancelled()) {
				notifyError(ERROR_CANCELED, mBookId);
				release();
			} else if(mCatalogList.size() == 0) {
	    		NTLog.error("PRISTransactionDownloadBook", "onTransactioDownlaodUnDownloadCatalog():mCatalogList==null");
	    		notifyListener(0, mBookId);
	    		release();
			} else if (mEntry.isPdfType()) {
				downloadCmReadCatalogs();
			} else {
				requestBatchAddresses();
			}
		}
	}

	private void onTransactFullDownload() {
		if(mEntry == null && mSubscribe != null) {
			startChild(PRISTransactionSubscribe.newUpdate(mLoginId, mAppId, mSubscribe));
		} else if(!mSubscribe.isMagazine() && !mSubscribe.isBookPdf() && !mSubscribe.isBookUpload()) {
			// Chaptered books that have stored catalogs and an extracted folder go straight to the
			// pending-chapter step. Otherwise the folder is removed and the catalog step 1602 runs
			// first, after which onFullBookResult starts 1632.
			if(ManagerBook.hasCatalogs(ContextUtil.getContext(), PRISService.getInstance().getAccountId(), mSubscribe.getId())) {
				String dir = CacheManagerEx.getHiddenUserDir(mBookId);
				if(new File(dir).exists()) {
					startSubTransaction(null, null, mEntry, 1632);
				} else {
					startSubTransaction(null, null, mEntry, 1602);
				}
			} else {
				String dir = CacheManagerEx.getHiddenUserDir(mBookId);
				File file = new File(dir);
				if(file.exists()) {
					FileUtils.renameAndDelete(file);
				}
				startSubTransaction(null, null, mEntry, 1602);
			}
		} else {
			// Single-file books use a simpler link choice than onTransactBuySellDownload, with no
			// subscription check or preview link. A resumed catalog-only book seeds both byte
			// counters with the saved size, so the percentage continues from there.
			if(mProcess == null) {
				mProcess = new ProcessData();
			}
			BookState bookState = ManagerBook.getBookState(ContextUtil.getContext(), PRISService.getInstance().getAccountId(), mBookId);
			ATOMLink link;
			if(bookState != null && bookState.bookUpdatedTime > mEntry.getBookMaxTime() && mEntry.isBeforeOriginalDeadline(bookState.bookUpdatedTime)) {
				link = mEntry.getLink(ATOMLink.ATOMLinkType.EBookOriginal);
			} else {
				link = mEntry.getOriginalLink();
			}
			if(mEntry.isBookOriginal()) {
				startSubTransaction(link.getHref(), null, mEntry, 1623);
			} else {
				Subscribe subscribe = new Subscribe(mEntry);
				if(new File(subscribe.getBookPath()).exists() && mEntry.isSubscribed() && bookState != null
						&& bookState.downloadPercentage > 5.0F && bookState.downloadPercentage < 100.0F
						&& mEntry.isBookCatalogOnly()) {
					mProcess.downloadedBytes = bookState.savedSize;
					mProcess.totalBytes = mProcess.downloadedBytes;
					startSubTransaction(null, null, mEntry, 1602);
				} else if (link != null && link.getHref() != null && link.getHref().length() > 0) {
					if(bookState != null &&
							(mEntry.isBeforeOriginalDeadline(bookState.bookUpdatedTime)
							|| bookState.payment == 0 && mEntry.getBookPayment() == 1
									 && mEntry.getBookVip() == 2)) {
						//已缓存的旧文件先删除
						StoreFile reCached = CacheManagerEx.findCachedFile(link.getHref(), false, true);
						if(reCached != null && reCached.exists()) {
							reCached.getFile().delete();
						}
					}
					startSubTransaction(link.getHref(), null, mEntry, 1612);
				} else {
					NTLog.error("PRISTransactionDownloadBook", "onTransact():download link is null");
					notifyError(0, mBookId);
					release();
				}
			}
		}
	}

	private void requestBatchAddresses() {
		// Walks mCatalogList in blocks of 60: each call sends the next block of ids to a 1633
		// child and moves mIndex past it, and the 1634 child that downloads that block calls back
		// here through onChildCatalogResult. Example: 130 chapters go out as 0–59, 60–119 and
		// 120–129, leaving mIndex 60, 120 and 130; the fourth call finds no ids and completes.
		if(isCancelled()) {
			notifyError(ERROR_CANCELED, mBookId);
			release();
		} else {
			if(mIndex <= 0) {
				if (mUserObj != null && mUserObj instanceof ArrayList) {
					mCatalogList = (ArrayList<BookCatalog>) mUserObj;
				}
				if(mProcess == null) {
					mProcess = new ProcessData();
				}
				mProcess.totalCount = mCatalogList.size();
				// The progress window spans the block being downloaded: currentIndex is where it
				// starts, batchSize its length, and the byte counters restart for each block.
				mProcess.batchSize = Math.min(60, mCatalogList.size() - mProcess.currentIndex);
			} else if(mProcess != null) {
				mProcess.currentIndex = mIndex;
				if(mCatalogList.size() - mProcess.currentIndex > 0) {
					mProcess.batchSize = Math.min(60, mCatalogList.size() - mProcess.currentIndex);
				}
				mProcess.downloadedBytes = 0;
				mProcess.totalBytes = 0;
			}
			ArrayList<String> sList = new ArrayList<String>();
			for(int i = mIndex; i < mIndex + 60 && i < mCatalogList.size(); i++) {
				sList.add(mCatalogList.get(i).id);
			}
			if(sList.size() > 0) {
				mIndex += 60;
				if(mIndex > mCatalogList.size()) {
					mIndex = mCatalogList.size();
				}
				startSubTransaction(sList, null, mEntry, 1633);
			} else {
				// Only the pending-chapter step marks the book synced, with chapter progress 100,
				// once every block is done.
				if(getType() == 1632) {
					Context context = ContextUtil.getContext();
			    	BookState state = ManagerBook.getBookState(context, mLoginId, mBookId);
		    		if(state != null) {
		    			state.synced = 1;
		    			state.chapterDownloadPercentage = 100.0F;
		    			ManagerBook.saveBookState(context, mLoginId, mBookId, state);
		    		}
				}
				removeChildById(0);
			}
		}
	}

	/**
	 * A 1634 child downloads the chapters of one address block four at a time through 1614
	 * children, and onChildComplete calls back here as each finishes. A batch entry fetches its
	 * archive link, a single chapter its download URL.
	 */
	private void downloadBatchContents() {
		if(isCancelled()) {
			notifyError(ERROR_CANCELED, mBookId);
			release();
		} else if(mIndex <= 0) {
			if (mUserObj != null && mUserObj instanceof ArrayList) {
				mCatalogList = (ArrayList<BookCatalog>) mUserObj;
			}
			if(mCatalogList != null && mCatalogList.size() != 0) {
				for(int i = 0; i < 4 && i < mCatalogList.size(); i++) {
					mCurrentCatalog = mCatalogList.get(i);
					String url = mCurrentCatalog.isBatch() ? mCurrentCatalog.link : PRISProtocolAPI.createDownloadUrl(mSubscribe.getId(), mCurrentCatalog.id);
					startSubTransaction(appendPayParam(mSubscribe, url), mCurrentCatalog, mSubscribe, 1614);
					mIndex++;
				}
			} else {
				removeChildById(0);
			}
		} else {
			int size = mCatalogList.size();
			if(mIndex < size) {
				mCurrentCatalog = mCatalogList.get(mIndex);
				// From the fifth chapter on, a chapter whose container already exists is recorded
				// as downloaded without a request. The extra mIndex++ before recursing stands in
				// for the completion that chapter never sends: with 5 chapters where the fifth
				// exists, the first completion skips it and the limit 5+4-1 = 8 is still reached
				// on the fourth completion.
				String path = mCurrentCatalog.dir + mCurrentCatalog.id + ".prisbookcontainer";
				if(new File(path).exists()) {
					//已存在的章节直接标记为已下载
					mCurrentCatalog.progress = 100;
					BookCatalog cat = ManagerBook.getCatalogByChapter(ContextUtil.getContext(), mLoginId, mBookId, mCurrentCatalog.id);
					if(cat != null) {
						mCurrentCatalog.payStatus = cat.payStatus;
						mCurrentCatalog.type = cat.type;
						ManagerBook.updateCatalog(ContextUtil.getContext(), mLoginId, mBookId, mCurrentCatalog);
					} else {
						ManagerBook.insertCatalog(ContextUtil.getContext(), mLoginId, mBookId, mCurrentCatalog);
					}
					mIndex++;
					downloadBatchContents();
					return;
				}
				String url = mCurrentCatalog.isBatch() ? mCurrentCatalog.link : PRISProtocolAPI.createDownloadUrl(mSubscribe.getId(), mCurrentCatalog.id);
				startSubTransaction(appendPayParam(mSubscribe, url), mCurrentCatalog, mSubscribe, 1614);
			} else {
				if(size <= 4) {
					size *= 2;
				} else {
					size += 4;
				}
				if(mIndex >= --size) {
					removeChildById(0);
				}
			}
			mIndex++;
		}
	}

	private String appendPayParam(Subscribe subscribe, String url) {
		// Adds the product id as p: the BaoYueFree id, or else the BaoYue id unless the book is
		// free-read; with neither id and no free-read flag the URL is returned unchanged. "/x?a=1"
		// becomes "/x?a=1&p=ID" and "/x" becomes "/x?p=ID". A null subscription leaves the URL as
		// it is.
		if(url == null) {
			return null;
		}
		if(subscribe != null) {
			String p = subscribe.getBookBaoYueFreeId();
			if(TextUtils.isEmpty(p) && !subscribe.isBookFreeRead()) {
				p = subscribe.getBookBaoYueId();
				if(TextUtils.isEmpty(p)) {
					return url;
				}
			}
			url = url.indexOf('?') > 0 ? url + "&p=" + p : url + "?p=" + p;
		}
		return url;
	}

	private void downloadCmReadCatalogs() {
		// One-at-a-time loop over 1629 children. The limit doubles the size when it is at most 1,
		// otherwise adds one, then subtracts one: with 3 chapters the first call leaves mIndex 1,
		// two completions start chapters 1 and 2, and the third finds mIndex 3 >= 3, marks the
		// book synced and reports. An empty list reports completion at once.
		if(isCancelled()) {
			notifyError(ERROR_CANCELED, mBookId);
			release();
		} else if(mIndex <= 0) {
			if(mCatalogList != null && mCatalogList.size() != 0) {
				if(mProcess == null) {
					mProcess = new ProcessData();
					mProcess.totalCount = mCatalogList.size();
					mProcess.batchSize = Math.min(1, mCatalogList.size() - mProcess.currentIndex);
				}
				for (int i=0; i<1 && i<mCatalogList.size(); i++) {
					mCurrentCatalog = mCatalogList.get(i);
					startSubTransaction(null, mCurrentCatalog, mSubscribe, 1629);
					mIndex++;
				}
			} else {
				notifyListener(0, mBookId);
				release();
			}
		} else {
			int size = mCatalogList.size();
			if(mIndex < size) {
				if(mProcess != null) {
					mProcess.currentIndex = mIndex;
					if(mCatalogList.size() - mProcess.currentIndex > 0) {
						mProcess.batchSize = Math.min(1, mCatalogList.size() - mProcess.currentIndex);
					}
					mProcess.downloadedBytes = 0;
					mProcess.totalBytes = 0;
				}
				mCurrentCatalog = mCatalogList.get(mIndex);
				startSubTransaction(null, mCurrentCatalog, mSubscribe, 1629);
			} else {
				if(size <= 1) {
					size *= 2;
				} else {
					size++;
				}
				if(mIndex >= --size) {
					Context context = ContextUtil.getContext();
			    	BookState state = ManagerBook.getBookState(context, mLoginId, mBookId);
		    		if(state != null) {
		    			state.synced = 1;
		    			ManagerBook.saveBookState(context, mLoginId, mBookId, state);
		    		}
					notifyListener(0, mBookId);
				}
			}
			mIndex++;
		}
	}

	private void downloadSinaBaiduContent() {
		// Type 1618: mUserObj is the ATOMSinaBaidu from the 1617 step. Its URL is fetched with the
		// stored account token for BaiduWenku and with no token otherwise; this object listens, so
		// bytes reach onProgress and onTransfer.
		if(mProcess == null) {
			mProcess = new ProcessData();
		}
		String tokenString;
		if(mSubscribe.getCustomizationType() == CustomizationType.BaiduWenku) {
			LoginResult token = ManagerWeiboAccount.getLoginResult(-4);
			if(token == null || token.getAccount() == null) {
				NTLog.error("PRISTransactionDownloadBook", "onTransact():BAIDUWENKU Token invalid");
				notifyError(502, mBookId);
				release();
				return;
			}
			tokenString = token.getAccount();
		} else {
			tokenString = null;
		}

		PRISBaseTransaction resourceContent = PRISTransactionResource.createWithExtra(((ATOMSinaBaidu) mUserObj).getUrl(), tokenString);
		resourceContent.setListener((NioListener) this);
		startChild(resourceContent);
	}

	private ArrayList<BookCatalog> filterDownloadable(ArrayList<BookCatalog> catalogList) {
		// Keeps the chapters a paid batch can still fetch. expired is true only when every
		// subscription the book belongs to is exhausted, checked as BaoYueFree (not for CMRead
		// books), then FreeRead, then BaoYue. Each chapter first takes type, payStatus and
		// progress from its stored row.
		ArrayList<BookCatalog> list = new ArrayList<BookCatalog>();
		if(catalogList == null || catalogList.size() == 0) {
			return list;
		}

		Context context = ContextUtil.getContext();
		Subscribe subscribe = mSubscribe;

		//判断包月是否过期
		boolean monthExpired = true;
		if(subscribe.isBookBaoYueFree() && !subscribe.isBookCMRead()) {
			monthExpired = ManagerBook.getBaoYue(context, mLoginId, subscribe.getBookBaoYueFreeId()).isExhausted();
		}
		if(monthExpired && subscribe.isBookFreeRead()) {
			monthExpired = ManagerBook.getBaoYue(context, mLoginId, subscribe.getBookFreeReadId()).isExhausted();
		}
		boolean expired = monthExpired && subscribe.isBookBaoYue()
				? ManagerBook.getBaoYue(context, mLoginId, subscribe.getBookBaoYueId()).isExhausted()
				: monthExpired;

		for(BookCatalog catalog : catalogList) {
			BookCatalog cat = ManagerBook.getCatalogByChapter(context, mLoginId, subscribe.getId(), catalog.id);
			if(cat != null) {
				catalog.type = cat.type;
				catalog.payStatus = cat.payStatus;
				catalog.progress = cat.progress;
			}

			// A chapter is skipped when the book is VIP, the chapter is neither free nor paid, the
			// book is not a paid VIP-2 book, and no subscription covers it.
			if(subscribe.getBookVip() != 0 && !catalog.isFree() && !catalog.isPaid()
					&& (subscribe.getBookVip() != 2 || !subscribe.isPayment())
					&& expired) {
				//试读图书的章节不下载
				continue;
			}
			// Unfinished chapters are kept; finished ones are kept only when neither the chapter
			// file nor its container exists any more.
			if(catalog.progress != 100) {
				list.add(catalog);
				continue;
			}
			if(!new File(catalog.dir + catalog.fileName).exists()
					&& !new File(catalog.dir + catalog.id + ".prisbookcontainer").exists()) {
				list.add(catalog);
			}
		}
		return list;
	}

	@Override
	public void onDocumentEnd(PRISDocument document) {
		// The feed URL of parsed documents is set to the book id before the base class handles
		// them.
		document.setFeedUrl(mBookId);
		super.onDocumentEnd(document);
	}

	@Override
	public void onChildComplete(int srcId, int srcType, int state, Object obj) {
		// Routes a child's result by this transaction's own type; each handler then looks at
		// srcType, the finished child's type.
		switch (getType()) {
			case 1602:
				onChildStateResult(srcId, srcType, obj);
				break;
			case 1611:
			case 1632:
				onChildCatalogResult(srcId, srcType, obj);
				break;
			case 1612:
				onChildPayResult(srcId, srcType, obj);
				break;
			case 1614:
				onBookContentResult(srcId, srcType, obj);
				break;
			case 1615:
				onBuySellResult(srcId, srcType, obj);
				break;
			case 1616:
				// The descriptor returned by 1617 becomes mUserObj of the 1618 content download;
				// when that finishes, the temporary subscription's state is updated and listeners
				// are told.
				if(srcType == 1617) {
					startSubTransaction(obj, null, mSubscribe, 1618);
					break;
				}
				if(srcType == 1618) {
					ManagerTmpSubscribe.updateBookState(ContextUtil.getContext(), mLoginId, mSubscribe);
					notifyListener(srcId, mBookId);
				}
				break;
			case 1618:
				onSinaBaiduResult(srcId, srcType, obj);
				break;
			case 1623:
				onUploadResult(srcId, srcType, obj);
				break;
			case 1629:
				onCmReadResult(srcId, srcType, obj);
				break;
			case 1634:
				downloadBatchContents();
				break;
			case 1637:
				downloadSectionPics();
				break;
			case 1638:
				onBookSectionResult(srcId, srcType, obj);
				break;
			case 1639:
				onFullBookResult(srcId, srcType, obj);
				break;
			case 1640:
				onNextChapterResult(srcId, srcType, obj);
				break;
			default:
				break;
		}
	}

	private void onBookSectionResult(int srcId, int srcType, Object obj) {
		// Stores one section picture: the cache file is moved to tmp_<section>.prisbookcontainer,
		// copied without its header to <section>.prisbookcontainer, and the header JSON supplies
		// id, nonce and cipher for the section row. The key "bookId,chapterId,sectionId" names the
		// section to listeners; a section missing from the database is reported as an error.
		if(obj != null && obj instanceof PRISCacheResult) {
			PRISCacheResult result = (PRISCacheResult) obj;
			if(result.file != null && result.file.isValid()) {
				StringBuilder sb = new StringBuilder();
				sb.append(mSubscribe.getId()).append(",");
				sb.append(mCurrentCatalog.id).append(",");
				sb.append(mSection.sectionId);
				String key = sb.toString();
				Context context = ContextUtil.getContext();
				String folderPath = CacheManagerEx.resolveBookFile(
						mSubscribe.getId(),
						mCurrentCatalog.id + "/tmp_" + mSection.sectionId + ".prisbookcontainer");
				File file = new File(folderPath);
				if(!result.file.isValid()) {
					removeChildById(srcId);
					return;
				}
				if(!result.file.renameTo(file)) {
					NTLog.error("PRISTransactionDownloadBook",
							"onChildMessage():renameTo is false");
					notifyError(0, key);
					return;
				}
				File target = new File(CacheManagerEx.resolveBookFile(
						mSubscribe.getId(),
						mCurrentCatalog.id + "/" + mSection.sectionId + ".prisbookcontainer"));

				if(!FileUtil.copyFileStrippingHeader(file, target)) {
					NTLog.error("PRISTransactionDownloadBook","onChildMessage():doCopyFileZipContent is false");
					notifyError(0, key);
					return;
				}

				String nonceContent = FileUtil.readHeaderFromFile(file);
				String id;
				String nonce;
				String cipher;
				try {
					JSONObject json = (JSONObject) new JSONTokener(nonceContent).nextValue();
					id = json.optString("id");
					nonce = json.optString("nonce");
					cipher = json.optString("cipher");
				} catch (JSONException e) {
					e.printStackTrace();
					NTLog.error("PRISTransactionDownloadBook", "onChildMessage():getFileNonceContent error:" + e.getMessage() + ",json=" + nonceContent);
					if (!file.delete()) {
						NTLog.error("PRISTransactionDownloadBook", "delete file1 fail in onChildMessageDownloadBookSection");
					}
					notifyError(0, key);
					return;
				}
				// The temporary copy is removed only after its header has been read.
				if (!file.delete()) {
					NTLog.error("PRISTransactionDownloadBook", "delete file2 fail in onChildMessageDownloadBookSection");
				}
				BookSection section = ManagerBook.getSection(context, mLoginId, mBookId, mCurrentCatalog.id, id);
				if(section != null) {
					section.cp = cipher;
					section.nn = nonce;
					section.downloadPercentage = 100;
					ManagerBook.updateSection(context, mLoginId, mBookId, mCurrentCatalog.id, section);
					notifyListener(srcId, key);
					return;
				}
				notifyError(srcId, key);
				return;
			}
		}
		removeChildById(srcId);
	}

	private void onChildCatalogResult(int srcId, int srcType, Object obj) {
		// Result handler for batch parents (1611 and 1632); a cancelled transaction stops here
		// before any further child is started.
		if(isCancelled()) {
			notifyError(ERROR_CANCELED, mBookId);
			release();
			return;
		}

		switch(srcType) {
			case 304:
				if(obj != null && obj instanceof PRISDocument) {
					PRISDocument doc = ((PRISDocument) obj);
					if (doc.entries.size() > 0) {
						mEntry = doc.entries.getFirst();
						if(!isCancelled()) {
							execute();
						}
					}
				}
				break;
			case 1612: {
				// Sequential handler for 1612 children: each completion advances mIndex and starts
				// the next chapter's pay request, and completion is reported once mIndex reaches
				// the limit of 2*size for up to four chapters or size+3 above that.
				mIndex++;
				if(mIndex < mCatalogList.size()) {
					mCurrentCatalog = mCatalogList.get(mIndex);
					startSubTransaction(mCurrentCatalog.link, mCurrentCatalog, mEntry, 1612);
					break;
				}
				int size = mCatalogList.size();
				int limit;
				if(size <= 4) {
					limit = size * 2;
				} else {
					size--;
					limit = size + 4;
				}
				if(mIndex >= limit) {
					removeChildById(0);
				}
				break;
			}
			case 1614:
				downloadCatalogBatch();
				break;
			case 1629:
				downloadCmReadCatalogs();
				break;
			case 1633:
				// Merges the server's address list into local chapters by id. Single chapters get
				// cipher, nonce and link copied onto the local object; a batch has each known
				// child replaced by the local chapter carrying the server fields and takes its
				// first child's folder as dir. Chapters the server did not return are not
				// downloaded. The merged list goes to a 1634 child; a missing list reports
				// completion.
				if (obj != null && obj instanceof ArrayList) {
					ArrayList<BookCatalog> filteredList = new ArrayList<BookCatalog>();
					for(BookCatalog successedCatalog : (ArrayList<BookCatalog>) obj) {
						if(successedCatalog.isBatch()) {
							//压缩包,去找子章节
							for(int index = 0; index < successedCatalog.children.length; index++) {
								for(BookCatalog catalog : mCatalogList) {
									if(!catalog.id.equals(successedCatalog.children[index].id)) {
										continue;
									}
									catalog.cipher = successedCatalog.children[index].cipher;
									catalog.nonce = successedCatalog.children[index].nonce;
									catalog.link = successedCatalog.children[index].link;
									// Using the local object gives onBookContentResult a child
									// whose id, dir and fileName are already set.
									successedCatalog.children[index] = catalog;
									break;
								}
							}

							if(successedCatalog.children.length > 0) {
								//将第一篇的存储路径保存到压缩包内
								successedCatalog.dir = successedCatalog.children[0].dir;
								filteredList.add(successedCatalog);
							}
							continue;
						}
						for(BookCatalog catalog : mCatalogList) {
							if(catalog.id.equals(successedCatalog.id)) {
								catalog.cipher = successedCatalog.cipher;
								catalog.nonce = successedCatalog.nonce;
								catalog.link = successedCatalog.link;
								filteredList.add(catalog);
								break;
							}
						}
					}

					startSubTransaction(filteredList, null, mEntry, 1634);
					break;
				}
				removeChildById(srcId);
				break;
			case 1634:
				requestBatchAddresses();
				break;
			case 1636:
				saveSectionCatalog();
				break;
			case 1637:
				removeChildById(0);
				break;
			default:
				// Any other child type fails the whole transaction.
				failTransaction(0);
				release();
				break;
		}
	}

	private void saveSectionCatalog() {
		// Rebuilds the section rows of mCurrentCatalog from its saved section catalog and marks
		// the chapter done. Rows are deleted before reinsertion, so repeated syncs do not
		// duplicate them. autoDownload then fetches the first section's picture; otherwise the
		// BookLive chapter loop continues.
		Context context = ContextUtil.getContext();
		String userId = PRISService.getInstance().getAccountId();
		String bookId = mSubscribe.getId();
		String catalogId = mCurrentCatalog.id;
		//先删除,然后保存数据库
		ManagerBook.deleteSections(context, userId, bookId, catalogId);
		ArrayList<SectionPoint> list = new SectionCatalogReader(mSubscribe, mCurrentCatalog).getPoints();
		List<BookSection> sectionList = new ArrayList<BookSection>();
		for(SectionPoint point : list) {
			BookSection section = new BookSection();
			section.bookId = bookId;
			section.chapterId = catalogId;
			section.sectionId = point.getId();
			sectionList.add(section);
		}
		if(sectionList.size() > 0) {
			ManagerBook.insertSections(context, userId, sectionList);
		}
		BookCatalog catalog = ManagerBook.getCatalogByChapter(context, mLoginId, mBookId, catalogId);
		if(catalog != null) {
			catalog.progress = 100;
			ManagerBook.updateCatalog(context, mLoginId, mBookId, catalog);
		}

		if(autoDownload && sectionList.size() > 0) {
			List<BookSection> section = new ArrayList<BookSection>();
			section.add(sectionList.get(0));
			startSubTransaction(section, catalog, mSubscribe, 1637);
		} else {
			downloadBookLiveCatalogs();
		}
	}

	private void onChildStateResult(int srcId, int srcType, Object obj) {
		// Results of the catalog step 1602. After the catalog file arrives, pay info is fetched
		// when the entry has an EBookPayInfo link and a user is logged in, and that map, or null,
		// feeds the matching sync method.
		switch (srcType) {
			case 304:
				if(obj != null && obj instanceof PRISDocument) {
					PRISDocument doc = ((PRISDocument) obj);
					if (doc.entries.size() > 0) {
						mEntry = doc.entries.getFirst();
						if(!isCancelled()) {
							execute();
							break;
						}
					}
				}
				notifyError(0, mBookId);
				release();
				break;
			case 1603: {
				ATOMLink link = mEntry.getLink(ATOMLink.ATOMLinkType.EBookPayInfo);
				if (link != null && PRISService.getInstance().isLoggedIn()) {
					startSubTransaction(link.getHref(), null, mEntry, 1605);
					break;
				}
				doSyncCatalog(null);
				break;
			}
			case 1604: {
				ATOMLink link = mEntry.getLink(ATOMLink.ATOMLinkType.EBookPayInfo);
				if (link != null && PRISService.getInstance().isLoggedIn()) {
					startSubTransaction(link.getHref(), null, mEntry, 1606);
					break;
				}
				doSyncBookLiveCatalog(null);
				break;
			}
			case 1605:
				// Only a map result starts the sync.
				if(obj instanceof HashMap) {
					doSyncCatalog((HashMap<String, Integer>) obj);
				}
				break;
			case 1606:
				doSyncBookLiveCatalog((HashMap<String, Integer>) obj);
				break;
			case 1611:
			case 1632:
				removeChildById(srcId);
				break;
			case 1627: {
				ATOMLink link = mEntry.getLink(ATOMLink.ATOMLinkType.EBookPayInfo);
				if (link != null && PRISService.getInstance().isLoggedIn()) {
					startSubTransaction(link.getHref(), null, mEntry, 1628);
					break;
				}
				doSyncBookOnlineCatalog(null);
				break;
			}
			case 1628:
				doSyncBookOnlineCatalog((HashMap<String, Integer>) obj);
				break;
			default:
				break;
		}
	}

	private void onBookContentResult(int srcId, int srcType, Object obj) {
		// Places a finished 1614 download. A whole book (no chapter) replaces the file at the book
		// path and clears the catalog rows; a BookLive chapter and a plain chapter go through a
		// _tmp file whose header is stripped into the final container; a batch archive is unzipped
		// into the chapter folder.
		if(obj != null && obj instanceof PRISCacheResult) {
			PRISCacheResult result = (PRISCacheResult) obj;
			if(result.file != null) {
				Context context = ContextUtil.getContext();
				String fileName;
				String folderPath;
				// The extracted folder is removed before the new whole-book file lands, so stale
				// extracted content is not reused.
				if(mCurrentCatalog == null) {
					File dir = new File(CacheManagerEx.getHiddenUserDir(mBookId));
					if(dir.exists()) {
						FileUtils.renameAndDelete(dir);
					}
					fileName = mSubscribe.getBookPath();
					folderPath = null;
				} else if(mSubscribe.isBookLive()) {
					fileName = CacheManagerEx.resolveBookFile(
							mSubscribe.getId(),
							mCurrentCatalog.id + "_tmp.prisbookcontainer");
					folderPath = CacheManagerEx.resolveBookFile(
							mSubscribe.getId(),
							mCurrentCatalog.id + ".prisbookcontainer");
				} else if(mCurrentCatalog.isBatch()) {
					// The archive is named by the encrypted link, so different archive links do
					// not collide in one folder.
					fileName = mCurrentCatalog.dir + EnctryUtil.encrypt(mCurrentCatalog.link) + "_batchzip.prisbookcontainer";
					folderPath = null;
				} else {
					//章节
					fileName = mCurrentCatalog.dir + mCurrentCatalog.id + "_tmp.prisbookcontainer";
					folderPath = mCurrentCatalog.dir + mCurrentCatalog.id + ".prisbookcontainer";
				}

				File file = new File(fileName);

				if(result.file.renameTo(file)) {
					if(mCurrentCatalog == null) {
						ManagerBook.deleteCatalogsByBook(context, mLoginId, mBookId);
					} else {
						// Every child row is set complete with the new cipher and nonce, and the
						// stored md5 is copied onto the in-memory child for the comparison below.
						if(mCurrentCatalog.isBatch()) {
							try {
								if(mCurrentCatalog.children != null && mCurrentCatalog.children.length > 0) {
									for(int i = 0; i < mCurrentCatalog.children.length; i++) {
										BookCatalog catalog = ManagerBook.getCatalogByChapter(context, mLoginId, mBookId, mCurrentCatalog.children[i].id);
										if(catalog != null) {
											mCurrentCatalog.children[i].md5 = catalog.md5;
											catalog.cipher = mCurrentCatalog.children[i].cipher;
											catalog.nonce = mCurrentCatalog.children[i].nonce;
											catalog.progress = 100;
											ManagerBook.updateCatalog(context, mLoginId, mBookId, catalog);
										} else {
											mCurrentCatalog.children[i].progress = 100;
											ManagerBook.insertCatalog(context, mLoginId, mBookId, mCurrentCatalog.children[i]);
										}
									}
								}

								File file2 = new File(mCurrentCatalog.dir);
								ZipUtil.unzip(file, file2);
								if(mCurrentCatalog.children != null && mCurrentCatalog.children.length > 0) {
									for(int i = 0; i < mCurrentCatalog.children.length; i++) {
										syncTagsAndMarks(mCurrentCatalog.children[i].id);
									}
								}

								// After unzipping, info.json lists the server md5 of each chapter;
								// children whose stored md5 differs are downloaded again through a
								// 1611 child.
								ArrayList<BookCatalog> serverList = new InfoJsonReader(file2.getPath() + "/info.json").getCatalogs();
								//对比md5是否变化,变化的章节重新下载
								if(mCurrentCatalog.children != null && mCurrentCatalog.children.length > 0 && serverList != null && serverList.size() > 0) {
									ArrayList<BookCatalog> updateList = new ArrayList<BookCatalog>();
									for(int i = 0; i < mCurrentCatalog.children.length; i++) {
										BookCatalog catalog = mCurrentCatalog.children[i];
										for(int j = 0; j < serverList.size(); j++) {
											BookCatalog server = serverList.get(j);
											if(catalog.id.equals(server.id)) {
												if(!catalog.md5.equals(server.md5)) {
													updateList.add(catalog);
												}
												break;
											}
										}
									}
									if(updateList.size() > 0) {
										startSubTransaction(updateList, null, mSubscribe, 1611);
									}
								}
							} catch (IOException e) {
								e.printStackTrace();
								NTLog.error("PRISTransactionDownloadBook", "onChildMessage():IOException" + e.toString());
								failTransaction(0);
							}
						} else {
							// The container header holds a JSON object with nonce and cipher; it
							// has to parse before the body is copied, and a parse failure ends the
							// transaction.
							String nonceContent = FileUtil.readHeaderFromFile(file);
							String nonce;
							String cipher;
							try {
								JSONObject json = (JSONObject) new JSONTokener(nonceContent).nextValue();
								nonce = json.optString("nonce");
								cipher = json.optString("cipher");
							} catch (JSONException e) {
								e.printStackTrace();
								NTLog.error("PRISTransactionDownloadBook", "onChildMessage():getFileNonceContent error:" + e.getMessage());
								failTransaction(0);
								return;
							}

							if(!FileUtil.copyFileStrippingHeader(file, new File(folderPath))) {
								NTLog.error("PRISTransactionDownloadBook","onChildMessage():doCopyFileZipContent is false");
								failTransaction(0);
								return;
							}

							if (!file.delete()) {
								NTLog.error(
										"PRISTransactionDownloadBook",
										"delete file fail in onChildMessageBookDownloadContent");
							}

							mCurrentCatalog.nonce = nonce;
							mCurrentCatalog.cipher = cipher;
							mCurrentCatalog.progress = 100;

							BookCatalog catalog = ManagerBook.getCatalogByChapter(context, mLoginId, mBookId,
									mCurrentCatalog.id);
							if (catalog != null) {
								mCurrentCatalog.payStatus = catalog.payStatus;
								mCurrentCatalog.type = catalog.type;
								ManagerBook.updateCatalog(context, mLoginId, mBookId,
										mCurrentCatalog);
							} else {
								ManagerBook.insertCatalog(context, mLoginId, mBookId,
										mCurrentCatalog);
							}

							syncTagsAndMarks(mCurrentCatalog.id);
						}

						// For VIP-2 books, once no chapter is pending for any of the book's
						// subscription ids, the book is marked synced.
						if(mSubscribe.getBookVip() == 2 && !ManagerBook.hasPendingCatalogDownloads(context, mLoginId, mBookId, mSubscribe.getBookBaoYueId(), mSubscribe.getBookBaoYueFreeId(), mSubscribe.getBookFreeReadId())) {
				    		BookState state = ManagerBook.getBookState(context, mLoginId, mBookId);
				    		if(state != null) {
				    			state.synced = 1;
				    			ManagerBook.saveBookState(context, mLoginId, mBookId, state);
				    		}
						}
					}
					removeChildById(srcId);
					return;
				}

				NTLog.error("PRISTransactionDownloadBook",
						"onChildMessage():renameTo is false");
				// A batch archive whose target already exists counts as done when the rename
				// fails; any other rename failure fails the transaction.
				if (mCurrentCatalog != null && mCurrentCatalog.isBatch() && file.exists()) {
					removeChildById(srcId);
					return;
				}
				failTransaction(0);
				return;
			}
		}
		removeChildById(srcId);
	}

	private void onChildPayResult(int srcId, int srcType, Object obj) {
		// After a 1613 pay request, cipher and nonce from the feed metadata go to the book state
		// (no chapter) or to the chapter row, which is reset to progress 0 until its content
		// arrives. The EBookContent link then starts a 1614 download; a failed database write or a
		// missing link reports 10007.
		if(srcType == 1613) {
			if (obj != null && obj instanceof PRISDocument) {
				ATOMFeedMetadata metaData = ((PRISDocument) obj).feedMetadata;
				if(metaData != null) {
					boolean updateResult;
					Context context = ContextUtil.getContext();
					if (mCurrentCatalog == null) {
						BookState state = ManagerBook.getBookState(context, mLoginId, mBookId);
						boolean isInsert = false;
						if(state == null) {
							isInsert = true;
							state = new BookState();
						}
						state.cipher = metaData.getCipher();
						state.nonce = metaData.getNonce();
						if(isInsert) {
							updateResult = ManagerBook.insertBookState(context, mLoginId, mBookId, state);
						} else {
							updateResult = ManagerBook.saveBookState(context, mLoginId, mBookId, state);
						}
					} else {
						mCurrentCatalog.cipher = metaData.getCipher();
						mCurrentCatalog.nonce = metaData.getNonce();
						mCurrentCatalog.progress = 0;

						BookCatalog catalog = ManagerBook.getCatalogByChapter(context, mLoginId, mBookId, mCurrentCatalog.id);
						if(catalog == null) {
							updateResult = ManagerBook.insertCatalog(context, mLoginId, mBookId, mCurrentCatalog);
						} else {
							mCurrentCatalog.payStatus = catalog.payStatus;
							mCurrentCatalog.type = catalog.type;
							updateResult = ManagerBook.updateCatalog(context, mLoginId, mBookId, mCurrentCatalog);
						}
					}

					if(!updateResult) {
						NTLog.error("PRISTransactionDownloadBook", "onChildMessage():update bookCatalog database false");
						notifyError(10007, mBookId);
					} else {
						ATOMLink link = metaData.findLink(ATOMLink.ATOMLinkType.EBookContent);
						if(link != null) {
							startSubTransaction(link, mCurrentCatalog, mEntry, 1614);
						} else {
							NTLog.error("PRISTransactionDownloadBook", "onChildMessage():BookContent link is null");
							notifyError(10007, mBookId);
						}
					}
				}
			}
		} else if(srcType == 1614) {
			removeChildById(srcId);
		}
	}

	private void onBuySellResult(int srcId, int srcType, Object obj) {
		// Completion of a 1615 download. Catalog, content, original and next-section results save
		// the book state; the variants below decide whether it is saved as synced.
		switch (srcType) {
			case 304:
				if(obj != null && obj instanceof PRISDocument) {
					PRISDocument doc = ((PRISDocument) obj);
					if (doc.entries.size() > 0) {
						mEntry = doc.entries.getFirst();
						if(!isCancelled()) {
							execute();
							break;
						}
					}
				}
				notifyError(0, mBookId);
				release();
				break;
			case 1602:
			case 1614:
			case 1623:
				saveBookState(true);
				break;
			case 1612:
				// A catalog-only book that is subscribed or UMD runs the catalog step next. Fixed
				// EPUBs are unpacked first, and only magazines, fixed EPUBs and original books are
				// then saved as synced.
				if(mEntry.isBookCatalogOnly() && (mEntry.isSubscribed() || mEntry.isUmdType())) {
					startSubTransaction(null, null, mEntry, 1602);
					break;
				}
				if(mEntry.isFixedEpub()) {
					unzipPdf();
				}
				if(!mEntry.isMagazineStatus() && !mEntry.isFixedEpub() && !mEntry.isBookOriginal()) {
					saveBookState(false);
					break;
				}
				saveBookState(true);
				break;
			case 1640:
				saveBookState(false);
				break;
			default:
				break;
		}
	}

	private void onFullBookResult(int srcId, int srcType, Object obj) {
        // Completion of the 1639 full sync. After the catalog step, chaptered books start the
        // pending-chapter step 1632, whose completion saves the state as synced. Other single
        // files (not magazine, fixed EPUB or original) seed their catalog rows through
        // doInitCatalog and are saved unsynced.
        switch (srcType) {
            case 304:
				if(obj != null && obj instanceof PRISDocument) {
					PRISDocument doc = ((PRISDocument) obj);
					if (doc.entries.size() > 0) {
						mEntry = doc.entries.getFirst();
						if(!isCancelled()) {
							execute();
							break;
						}
					}
				}
				notifyError(0, mBookId);
				release();
				break;
        	case 1602:
        		if(!mSubscribe.isMagazine() && !mSubscribe.isBookPdf() && !mSubscribe.isBookUpload()) {
        			startSubTransaction(null, null, mSubscribe, 1632);
        			break;
        		}
        		saveBookState(true);
		        break;
            case 1612:
            	if(mEntry.isBookCatalogOnly()) {
            		startSubTransaction(null, null, mEntry, 1602);
            		break;
            	}
        		if(mEntry.isFixedEpub()) {
        			unzipPdf();
        		}
            	if(!mEntry.isMagazineStatus() && !mEntry.isFixedEpub() && !mEntry.isBookOriginal()) {
            		doInitCatalog();
            		saveBookState(false);
            		break;
            	}
            	saveBookState(true);
                break;
            case 1614:
            case 1623:
            case 1632:
            	saveBookState(true);
                break;
            default:
                break;
        }
	}

	private void onSinaBaiduResult(int srcId, int srcType, Object obj) {
		// Moves the downloaded file to the book file named with the descriptor's ftype extension,
		// replacing any older copy, and marks the book 100 percent downloaded. A cache result
		// without a file is ignored; a result of another kind is an error.
		if(obj != null && obj instanceof PRISCacheResult) {
			PRISCacheResult result = (PRISCacheResult) obj;
			if(result.file != null) {
				ATOMSinaBaidu sinaAtom = (ATOMSinaBaidu) mUserObj;
				String fileName = CacheManagerEx.resolveBookFileAlt(mBookId, "." + sinaAtom.getFileType());
				File file = new File(fileName);
				if(file.exists() && !file.delete()) {
					NTLog.error("PRISTransactionDownloadBook", "delete file fail in onChildMessageDownloadSinaBaiduContent");
				}
				if(result.file.renameTo(file)) {
					markBookDownloaded();
					notifyListener(srcId, mBookId);
				} else {
					NTLog.error("PRISTransactionDownloadBook",
							"onChildMessage():renameTo is false");
					notifyError(srcId, mBookId);
				}
			}
		} else {
			notifyError(srcId, mBookId);
		}
	}

	private void onUploadResult(int srcId, int srcType, Object obj) {
		// Moves an original book's download to the book path, replacing any old file, and saves
		// the state as synced.
		if(obj != null && obj instanceof PRISCacheResult) {
			PRISCacheResult result = (PRISCacheResult) obj;
			if(result.file != null) {
				String fileName = new Subscribe(mEntry).getBookPath();
				File file = new File(fileName);
				if(file.exists() && !file.delete()) {
					NTLog.error("PRISTransactionDownloadBook", "delete file fail in onChildMessageDownloadUploadContent");
				}
				if(result.file.renameTo(file)) {
					saveBookState(true);
				} else {
					NTLog.error("PRISTransactionDownloadBook",
							"onChildMessage():renameTo is false");
					notifyError(srcId, mBookId);
				}
			}
		} else {
			notifyError(srcId, mBookId);
		}
	}

	private void onCmReadResult(int srcId, int srcType, Object obj) {
		// Stores one chapter from a 1629 child: the page is renamed to <chapter>.html in the book
		// folder and zipped into <chapter>.prisbookcontainer. The zip password is the chapter id
		// DES-encrypted with MBlogToken's key and Base64-encoded with flags 0. The chapter row is
		// then marked complete.
		switch(srcType) {
			case 1629: {
				if(obj == null || !(obj instanceof PRISCacheResult)) {
					NTLog.error("PRISTransactionDownloadBook",
							"onChildMessage():arg3 is null");
					notifyError(srcId, mBookId);
					break;
				}
				PRISCacheResult res = (PRISCacheResult) obj;
				if(res.file == null) {
					NTLog.error("PRISTransactionDownloadBook",
							"onChildMessage():mLocalStoreFile is null");
					notifyError(srcId, mBookId);
					break;
				}
				String fileName = mSubscribe.getBookPath() + mCurrentCatalog.id + ".html";
				File file =  new File(fileName);
				if (file.exists() && !file.delete()) {
					NTLog.error("PRISTransactionDownloadBook",
							"delete file1 fail in onChildMessageCMReadDownloadContent");
				}
				if(!res.file.renameTo(file)) {
					NTLog.error("PRISTransactionDownloadBook",
							"onChildMessage():renameTo is false");
					notifyError(srcId, mBookId);
					break;
				}
				String containerName = fileName.substring(0, fileName.lastIndexOf(".")) + ".prisbookcontainer";

				File container = new File(containerName);
				if (container.exists() && !container.delete()) {
					NTLog.error("PRISTransactionDownloadBook",
							"delete file2 fail in onChildMessageCMReadDownloadContent");
				}
				// The html is deleted only when zipping succeeded, so a failed zip keeps the plain
				// file.
				String key = MBlogToken.getDesEncryptKey();
				//以章节id加密压缩
				if(ZipUtil.zipWithPassword(file, container,
						Base64.encodeToString(EnctryUtil.encryptDes(mCurrentCatalog.id, "UTF-8", key), 0))
						&& !file.delete()) {
					NTLog.error("PRISTransactionDownloadBook",
							"delete file3 fail in onChildMessageCMReadDownloadContent");
				}
				mCurrentCatalog.progress = 100;
				BookCatalog cat = ManagerBook.getCatalogByChapter(ContextUtil.getContext(), mLoginId, mBookId, mCurrentCatalog.id);
				if(cat != null) {
					mCurrentCatalog.payStatus = cat.payStatus;
					mCurrentCatalog.type = cat.type;
					ManagerBook.updateCatalog(ContextUtil.getContext(), mLoginId, mBookId, mCurrentCatalog);
				} else {
					ManagerBook.insertCatalog(ContextUtil.getContext(), mLoginId, mBookId, mCurrentCatalog);
				}
				notifyListener(srcId, mBookId);
				break;
			}
			default:
				break;
		}
	}

	private void onNextChapterResult(int srcId, int srcType, Object result) {
		// Stores one chapter from the next-section download. The file lands under a time-stamped
		// name until its header JSON gives the chapter id, nonce, cipher and optional md5; the
		// body without the header becomes <id>.prisbookcontainer in the hidden folder.
		if(result != null && result instanceof PRISCacheResult) {
			PRISCacheResult res = (PRISCacheResult) result;
			if(res.file != null) {
				Context context = ContextUtil.getContext();
				String dir = CacheManagerEx.getHiddenUserDir(mBookId);
				File f = new File(dir + System.currentTimeMillis() + ".prisbookcontainer");
				File parentFile = f.getParentFile();
				if(!parentFile.exists()) {
					parentFile.mkdirs();
				}
				if(!res.file.renameTo(f)) {
					NTLog.error("PRISTransactionDownloadBook",
							"onChildMessage():renameTo is false");
					failTransaction(0);
					return;
				}
				String nonceContent = FileUtil.readHeaderFromFile(f);
				String id;
				String nonce;
				String cipher;
				String md5;
				try {
					JSONObject json = (JSONObject) new JSONTokener(nonceContent).nextValue();
					id = json.optString("id");
					nonce = json.optString("nonce");
					cipher = json.optString("cipher");
					md5 = json.optString("md5", "");
				} catch (JSONException e) {
					e.printStackTrace();
					NTLog.error("PRISTransactionDownloadBook", "onChildMessage():getFileNonceContent error:" + e.getMessage());
					failTransaction(0);
					return;
				}

				File file = new File(dir + id + ".prisbookcontainer");
				// The id comes from the downloaded header, so an id whose path would resolve
				// outside the hidden folder, for instance through .. segments, is refused.
				if(!isInsideDir(file, dir)) {
					NTLog.error("PRISTransactionDownloadBook", "onChildMessage():invalid chapter id:" + id);
					failTransaction(0);
					return;
				}
				if(!FileUtil.copyFileStrippingHeader(f, file)) {
					NTLog.error("PRISTransactionDownloadBook","onChildMessage():doCopyFileZipContent is false");
					failTransaction(0);
					return;
				}

				if (!f.delete()) {
					NTLog.error(
							"PRISTransactionDownloadBook",
							"delete file fail in onChildMessageDownloadBookNextChapter");
				}

				//获取解压密码,找出章节主体文件
				String password = ManagerBook.decryptWithKey(cipher, mBookId, nonce);
				// The first archive entry whose name contains .htm or .xhtm is the chapter body;
				// .xhtm is tested separately because ".xhtml" does not contain ".htm". An
				// unreadable archive leaves no name, and the transaction fails.
				String sectionFileName = null;
				try {
					ZipFile zipFile = new ZipFile(file.getPath());
					if(!TextUtils.isEmpty(password)) {
						zipFile.setPassword(password.toCharArray());
					}
					for(FileHeader header : zipFile.getFileHeaders()) {
						if(header.getFileName().contains(".htm") || header.getFileName().contains(".xhtm")) {
							sectionFileName = header.getFileName();
							break;
						}
					}
				} catch (ZipException e) {
					e.printStackTrace();
				}
				if(sectionFileName == null) {
					failTransaction(0);
					return;
				}
				//刷新toc.ncx文件,若不存在则新建,然后插入目录
				String ncx = dir + "toc.ncx";
				// A known chapter gets its new keys and md5. A new chapter is added to the ncx
				// before its row is inserted, since creating a new ncx clears the book's rows.
				BookCatalog cat = ManagerBook.getCatalogByChapter(context, mLoginId, mBookId, id);
				if(cat != null) {
					cat.cipher = cipher;
					cat.nonce = nonce;
					cat.md5 = md5;
					cat.progress = 100;
					cat.source = 1;
					ManagerBook.updateCatalog(context, mLoginId, mBookId, cat);
				} else {
					writeNcxEntry(ncx, id, sectionFileName);
					BookCatalog catalog = new BookCatalog();
					catalog.userId = mLoginId;
					catalog.bookId = mBookId;
					catalog.cipher = cipher;
					catalog.nonce = nonce;
					catalog.md5 = md5;
					catalog.id = id;
					catalog.type = 0;
					catalog.dir = file.getParent();
					catalog.fileName = sectionFileName;
					catalog.progress = 100;
					catalog.source = 1;
					ManagerBook.insertCatalog(context, mLoginId, mBookId, catalog);
				}
				removeChildById(srcId);
				return;
			}
		}
		removeChildById(srcId);
	}

	private void writeNcxEntry(String ncxPath, String reference, String url) {
		// Appends a chapter to an ncx this class built, marked by xml fake="true" in its
		// declaration; an ncx without the marker is left untouched. The new navPoint gets play
		// order n, one more than the number of closing navPoint tags, so an ncx with three entries
		// gives n = 4. A missing ncx is created with this chapter as entry 1, content.opf is
		// created beside it, and the book's catalog rows are deleted.
		File f = new File(ncxPath);
		int n = 1;
		if(f.exists()) {
			String content = new String(FileUtil.readFileBytesByPath(ncxPath));
			int index = content.indexOf("xml fake=\"true\"");
			if(index != -1) {
				//伪造过的ncx,追加章节
				int start = 0;
				do {
					start++;
					start = content.indexOf("</navPoint>", start);
					if(start > 0) {
						n++;
					}
				} while(start > 0);

				StringBuilder plus = new StringBuilder();
				plus.append("<navPoint");
				plus.append(" id=\"").append(reference).append("\"");
				plus.append(" playOrder=\"").append(n).append("\">");
				plus.append("<navLabel>");
				plus.append("<text>").append("第").append(n).append("章").append("</text>");
				plus.append("</navLabel>");
				plus.append("<content src=\"").append(url).append("\"/></navPoint>");

				index = content.lastIndexOf("</navMap>");
				// The new entry goes right before the last </navMap>.
				content = content.substring(0, index) + plus.toString() + content.substring(index);
				FileUtil.saveFile(ncxPath, false, content.getBytes());
			}
		} else {
			//伪造ncx
			StringBuilder sb = new StringBuilder();
			sb.append("<?xml fake=\"true\" version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\" ?>");
			sb.append("<ncx>").append("<head>").append("</head>");
			sb.append("<docTitle>").append("<text>").append("</text>").append("</docTitle>");
			sb.append("<navMap>");
			sb.append("<navPoint").append(" id=\"").append(reference).append("\"");
			sb.append(" playOrder=\"").append(n).append("\">");
			sb.append("<navLabel>");
			sb.append("<text>").append("第").append(n).append("章").append("</text>");
			sb.append("</navLabel>");
			sb.append("<content src=\"").append(url).append("\"/></navPoint>");
			sb.append("</navMap>").append("</ncx>");
			FileUtil.saveFile(ncxPath, false, sb.toString().getBytes());
			//第一次创建,需要生成content.opf
			applyConfigJson(ncxPath);
			ManagerBook.deleteCatalogsByBook(ContextUtil.getContext(), mLoginId, mSubscribe.getId());
		}
	}

	// 通知监听者完成
	private void removeChildById(int srcId) {
		// Despite the name, reports successful completion: listeners get a map from the book id to
		// every id in mCatalogList, or the bare book id when the list is empty.
		HashMap<String, String[]> items = buildCatalogMap();
		if (items != null)
			notifyListener(srcId, items);
		else
			notifyListener(srcId, mBookId);
	}

	private void failTransaction(int srcId) {
		// Error counterpart of removeChildById, with the same choice between the chapter map and
		// the bare book id.
		HashMap<String, String[]> items = buildCatalogMap();
		if (items != null)
			notifyError(srcId, items);
		else
			notifyError(srcId, mBookId);
	}

	@Override
	protected void onEvent(int event, Object result) {
		// The customization steps (1616 to 1618) translate failures themselves: a PRISATOMError
		// becomes its reason code, an ATOMSinaBaidu from the paid-document case is passed to
		// listeners with the event code, and anything else fails with the chapter map or book id.
		int type = getType();
		if(type != 1617 && type != 1618 && type != 1616) {
			super.onEvent(event, result);
		} else if (result != null && result instanceof PRISATOMError) {
			notifyError(((PRISATOMError) result).getReasonCode(), mBookId);
		} else if (result instanceof ATOMSinaBaidu) {
			notifyError(event, result);
		} else {
			failTransaction(event);
		}
	}

	/**
	 * 解析ncx文件，然后放到数据库当中去
	 */
	private void doInitCatalog() {
		// Runs only while the book has no catalog rows. The ncx is looked up in the extracted
		// folder, or in the book archive when that folder is missing; if it is not found, the
		// archive is unpacked and the lookup repeated. Each navPoint becomes a row with progress
		// 0, payStatus 1, a null dir, and hasExpire 1 when it has an expiry.
		Context context = ContextUtil.getContext();
		String userId = PRISService.getInstance().getAccountId();
		String bookId = mBookId;
		if (ManagerBook.getCatalogs(context, userId, bookId) != null) {
			return;
		}
		// The archive password is derived from the stored cipher and nonce; without both it stays
		// empty.
		String password = "";
		BookState state = ManagerBook.getBookState(context, userId, bookId);
		if (state != null && state.cipher != null && state.cipher.length() > 0
				&& state.nonce != null && state.nonce.length() > 0) {
			password = ManagerBook.decryptWithKey(state.cipher, bookId, state.nonce);
		}
		String userBookDir = CacheManagerEx.getHiddenUserDir(bookId);
		if (!new File(userBookDir).exists()) {
			ATOMLink link = mEntry.getOriginalLink();
			userBookDir = CacheManagerEx.resolveBookFileAlt(mEntry.getId(), MimeType.getExtension(link.getMime()));
		}
		String ncxName = BookModel.getInstance().resolvePathWithFallback(bookId, userBookDir, password);
		if(ncxName == null) {
			doUnZip();
			ncxName = BookModel.getInstance().resolvePathWithFallback(bookId, userBookDir, password);
			if(ncxName == null) {
				NTLog.error("PRISTransactionDownloadBook","doInitCatalog():ncxName==null;file=" + userBookDir);
				return;
			}
		}
		NCXReader reader = new NCXReader();
		reader.loadWithPassword(ncxName, password);
		ArrayList<NavPoint> pointList = reader.getNavPoints();
		if (pointList != null && pointList.size() > 0) {
			List<BookCatalog> list = new ArrayList<BookCatalog>();
			for (NavPoint point : pointList) {
				BookCatalog catalog = toCatalog(point, (String) null);
				catalog.progress = 0;
				catalog.payStatus = 1;
				catalog.expireTime = point.expireTime;
				if (catalog.expireTime > 0) {
					catalog.hasExpire = 1;
				}
				list.add(catalog);
			}
			ManagerBook.insertCatalogs(context, userId, list);
		}
	}

	private void doSyncCatalog(HashMap<String, Integer> map) {
		// Reconciles stored catalog rows with the ncx. allowPreview comes from the pay map, and
		// chapters it omits get 1. Rows are sorted into delete, update (content changed), reload
		// (access changed) and time lists, while points that match no row stay in pointList as new
		// chapters.
		ArrayList<BookCatalog> deleteList = new ArrayList<BookCatalog>();
		ArrayList<NavPoint> reloadList = new ArrayList<NavPoint>();
		ArrayList<NavPoint> updateList = new ArrayList<NavPoint>();
		ArrayList<NavPoint> timeList = new ArrayList<NavPoint>();
		String bookId = mBookId;
		Context context = ContextUtil.getContext();
		String dir = CacheManagerEx.getHiddenUserDir(bookId);
		boolean unzipped;
		String ncx;
		// Without an extracted folder the standalone <bookId>.ncx in the user book folder is read;
		// with one, content.opf is ensured (except for magazines) and the extracted ncx is read.
		if (!new File(dir).exists()) {
			ncx = CacheManagerEx.getUserBookDir() + bookId + ".ncx";
			unzipped = false;
		} else {
			if (!mSubscribe.isMagazine()) {
				applyConfigJson(dir);
			}
			ncx = BookModel.getInstance().resolvePath(bookId, dir);
			unzipped = true;
		}
		NCXReader reader = new NCXReader();
		reader.load(ncx);
		ArrayList<NavPoint> pointList = reader.getNavPoints();
		if (pointList == null || pointList.size() == 0) {
			NTLog.error("PRISTransactionDownloadBook", "doSyncCatalog():pointList==null");
			notifyError(0, mBookId);
			return;
		}
		String tmp = ncx.substring(0, ncx.lastIndexOf("/") + 1);
		if (map != null) {
			for (NavPoint point : pointList) {
				Integer auth = map.get(point.id);
				if (auth != null) {
					point.allowPreview = auth;
					continue;
				}
				point.allowPreview = 1;
			}
		}
		String userId = PRISService.getInstance().getAccountId();
		BookCatalog[] catalogs = ManagerBook.getCatalogs(context, userId, bookId);
		if (catalogs != null) {
			for (int i = 0; i < catalogs.length; i++) {
				boolean delete = true;
				for (NavPoint point : pointList) {
					if (!catalogs[i].id.equals(point.id)) {
						continue;
					}
					// Update when the stored md5 is non-empty and differs and the point is not
					// preview-only. Otherwise reload when a VIP row that was not payStatus 2 now
					// has allowPreview 2, or a VIP row's point has vip 0. An expiry change is
					// recorded in both cases.
					if (!TextUtils.isEmpty(catalogs[i].md5) && !catalogs[i].md5.equals(point.md5) && !isPreviewOnly(point)) {
						updateList.add(point);
					} else if (catalogs[i].type == 1 && catalogs[i].payStatus != 2 && point.allowPreview == 2
							|| catalogs[i].type == 1 && point.vip == 0) {
						reloadList.add(point);
					}
					if (catalogs[i].expireTime != point.expireTime) {
						timeList.add(point);
					}
					// A matched row is deleted when it was stored as type 0 and the point now has
					// vip 1; rows that match no point are deleted as well.
					if (catalogs[i].type != 0 || point.vip != 1) {
						delete = false;
					}
					// The removal inside the for-each is followed at once by break, so the
					// iterator is not used after the change.
					pointList.remove(point);
					break;
				}
				if (delete) {
					deleteList.add(catalogs[i]);
				}
			}
		}
		// With no changes, a standalone ncx that was read is deleted. Otherwise the archive is
		// unpacked if needed and tmp moves to the extracted ncx folder, so the file deletions
		// below hit extracted files.
		if (deleteList.size() <= 0 && reloadList.size() <= 0 && updateList.size() <= 0 && pointList.size() <= 0) {
			if (!unzipped) {
				File file = new File(ncx);
				if (file.exists() && !file.delete()) {
					NTLog.error("PRISTransactionDownloadBook", "delete file1 fail in doSyncCatalog");
				}
			}
		} else {
			if (!unzipped && !doUnZip()) {
				NTLog.error("PRISTransactionDownloadBook", "doSyncCatalog():doUnZip false");
				notifyError(0, mBookId);
				return;
			}
			String newNcx = BookModel.getInstance().resolvePath(bookId, dir);
			tmp = newNcx.substring(0, newNcx.lastIndexOf("/") + 1);
		}
		// A deleted chapter loses its file, container, _aw file, tags, bookmarks and row.
		for (BookCatalog catalog : deleteList) {
			File file = new File(tmp + catalog.fileName);
			if (file.exists() && !file.delete()) {
				NTLog.error("PRISTransactionDownloadBook", "delete file2 fail in doSyncCatalog");
			}
			File file1 = new File(tmp + catalog.id + ".prisbookcontainer");
			if (file1.exists() && !file1.delete()) {
				NTLog.error("PRISTransactionDownloadBook", "delete file3 fail in doSyncCatalog");
			}
			File file2 = new File(tmp + catalog.id + "_aw");
			if (file2.exists() && !file2.delete()) {
				NTLog.error("PRISTransactionDownloadBook", "delete file4 fail in doSyncCatalog");
			}
			ManagerBook.deleteTagsForChapter(context, userId, bookId, catalog.id);
			ManagerBook.deleteBookmarksInChapter(context, userId, bookId, catalog.id);
			ManagerBook.deleteCatalog(context, userId, bookId, catalog.dbId);
		}
		// An expiry change drops the _aw file and stores the new time, flagged 1 for a positive
		// expiry and stored as 0L with flag 0 otherwise.
		for (NavPoint point : timeList) {
			BookCatalog catalog = toCatalog(point, tmp);
			File file = new File(tmp + catalog.id + "_aw");
			if (file.exists() && !file.delete()) {
				NTLog.error("PRISTransactionDownloadBook", "delete file5 fail in doSyncCatalog");
			}
			if (point.expireTime <= 0) {
				ManagerBook.updateCatalogTime(context, mLoginId, mBookId, catalog, 0L, 0);
				continue;
			}
			ManagerBook.updateCatalogTime(context, mLoginId, mBookId, catalog, point.expireTime, 1);
		}
		// Changed content loses file, container, tags and bookmarks and goes back to progress 0;
		// the reload list below keeps tags and bookmarks.
		for (NavPoint point : updateList) {
			BookCatalog catalog = toCatalog(point, tmp);
			File file = new File(tmp + catalog.fileName);
			if (file.exists() && !file.delete()) {
				NTLog.error("PRISTransactionDownloadBook", "delete file6 fail in doSyncCatalog");
			}
			File file1 = new File(tmp + catalog.id + ".prisbookcontainer");
			if (file1.exists() && !file1.delete()) {
				NTLog.error("PRISTransactionDownloadBook", "delete file7 fail in doSyncCatalog");
			}
			ManagerBook.deleteTagsForChapter(context, userId, bookId, catalog.id);
			ManagerBook.deleteBookmarksInChapter(context, userId, bookId, catalog.id);
			catalog.progress = 0;
			ManagerBook.updateCatalog(context, mLoginId, mBookId, catalog);
		}
		for (NavPoint point : reloadList) {
			BookCatalog catalog = toCatalog(point, tmp);
			File file = new File(tmp + catalog.fileName);
			if (file.exists() && !file.delete()) {
				NTLog.error("PRISTransactionDownloadBook", "delete file8 fail in doSyncCatalog");
			}
			File file1 = new File(tmp + catalog.id + ".prisbookcontainer");
			if (file1.exists() && !file1.delete()) {
				NTLog.error("PRISTransactionDownloadBook", "delete file9 fail in doSyncCatalog");
			}
			catalog.progress = 0;
			ManagerBook.updateCatalog(context, mLoginId, mBookId, catalog);
		}
		if (pointList.size() > 0) {
			List<BookCatalog> list = new ArrayList<BookCatalog>();
			for (NavPoint point : pointList) {
				BookCatalog catalog = toCatalog(point, tmp);
				catalog.expireTime = point.expireTime;
				if (catalog.expireTime > 0) {
					catalog.hasExpire = 1;
				}
				list.add(catalog);
			}
			if (list.size() > 0) {
				ManagerBook.insertCatalogs(context, userId, list);
			}
		}
		// The state is saved unsynced, which also reports completion through removeChildById.
		saveBookState(false);
	}

	private void doSyncBookLiveCatalog(HashMap<String, Integer> map) {
		// Reconciles rows with the BookLive JSON catalog read by CatalogReader. Points start in
		// addList and leave it as rows match, and what remains is inserted. Rows with no point are
		// deleted with their container and annotations.
		ArrayList<BookCatalog> deleteList = new ArrayList<BookCatalog>();
		ArrayList<BookCatalog> updateList = new ArrayList<BookCatalog>();
		ArrayList<NavPoint> addList = new ArrayList<NavPoint>();
		String bookId = mBookId;
		Context context = ContextUtil.getContext();
		Subscribe subscribe = new Subscribe(mEntry);
		CatalogReader catalogReader = new CatalogReader(subscribe);
		ArrayList<NavPoint> pointList = catalogReader.getPoints();
		if(pointList == null || pointList.size() == 0) {
    		NTLog.error("PRISTransactionDownloadBook", "doSyncBookLiveCatalog():pointList==null");
    		notifyError(0, mBookId);
    		return;
    	}
		if(isCancelled()) {
			notifyError(ERROR_CANCELED, mBookId);
			release();
			return;
	    }
    	for (NavPoint point : pointList) {
			if(map != null) {
				Integer auth = map.get(point.id);
				if(auth != null) {
					point.allowPreview = auth;
				} else {
					point.allowPreview = 1;
				}
			}
			addList.add(point);
		}

    	String tmp = subscribe.getBookPath();
		String userId = PRISService.getInstance().getAccountId();
		BookCatalog[] catalogs = ManagerBook.getCatalogs(context, userId, bookId);
		if(catalogs != null) {
			for(int i = 0; i < catalogs.length; i++) {
				boolean delete = true;
				for(NavPoint point : addList) {
					if(!catalogs[i].id.equals(point.id)) {
						continue;
					}
					// A matched row loses container and annotations when its md5 differs and the
					// point is not vip 1 or 2 or has allowPreview 2, or when a type 0 row's point
					// is now VIP. Its metadata is refreshed when a VIP row's payStatus differs
					// from allowPreview or its type differs from the point's vip.
					if(!catalogs[i].md5.equals(point.md5) && (point.vip != 1 && point.vip != 2 || point.allowPreview == 2)
							|| catalogs[i].type == 0 && point.vip != 0) {
						deleteList.add(catalogs[i]);
					}

					if(catalogs[i].type == 1 && catalogs[i].payStatus != point.allowPreview
							|| catalogs[i].type != point.vip) {
						catalogs[i] = fillCatalog(catalogs[i], point, tmp);
						updateList.add(catalogs[i]);
					}
					addList.remove(point);
					delete = false;
					break;
				}
				if(delete) {
					//内容已经不存在,需要删除
					deleteList.add(catalogs[i]);
				}
			}
		}
		if(isCancelled()) {
			notifyError(ERROR_CANCELED, mBookId);
			release();
			return;
		}
		for(BookCatalog catalog : deleteList) {
			File f = new File(tmp + catalog.id + ".prisbookcontainer");
			if (f.exists() && !f.delete()) {
				NTLog.error("PRISTransactionDownloadBook", "delete file1 fail in doSyncBookLiveCatalog");
			}
			ManagerBook.deleteTagsForChapter(context, userId, bookId, catalog.id);
			ManagerBook.deleteBookmarksInChapter(context, userId, bookId, catalog.id);
			ManagerBook.deleteCatalog(context, userId, bookId, catalog.dbId);
		}

		for(BookCatalog catalog : updateList) {
			ManagerBook.updateCatalog(context, mLoginId, mBookId, catalog);
		}

		if(addList.size() > 0) {
			List<BookCatalog> catalogList = new ArrayList<BookCatalog>();
			for(NavPoint point : addList) {
				BookCatalog catalog = toCatalog(point, tmp);
				catalogList.add(catalog);
				File f = new File(tmp + catalog.id + ".prisbookcontainer");
				if (f.exists() && !f.delete()) {
					NTLog.error("PRISTransactionDownloadBook", "delete file2 fail in doSyncBookLiveCatalog");
				}
			}
			if(catalogList.size() > 0) {
				ManagerBook.insertCatalogs(context, userId, catalogList);
			}
		}

		if(isCancelled()) {
			notifyError(ERROR_CANCELED, mBookId);
			release();
			return;
		}
		ArrayList<BookCatalog> bookLiveList = new ArrayList<BookCatalog>();
		// The reader's default point is fetched when its container is missing or the book had no
		// rows. Without a default point, an autoDownload sync removes the book folder and fails
		// with 10015.
		NavPoint point = catalogReader.getDefaultPoint();
		if(point != null) {
			File f = new File(tmp + point.id + ".prisbookcontainer");
			if(!f.exists() || catalogs == null) {
				bookLiveList.add(toCatalog(point, tmp));
			}
		} else if (autoDownload) {
			//没有默认章节,则提示下载失败
			File bookPath = new File(subscribe.getBookPath());
			if(bookPath.exists()) {
				FileUtils.renameAndDelete(bookPath);
			}
			notifyError(10015, mBookId);
			release();
			return;
		}

		// autoDownload hands the default chapter to a 1611 child; otherwise the state is saved and
		// completion reported.
		if(autoDownload && bookLiveList.size() > 0) {
			startSubTransaction(bookLiveList, null, mSubscribe, 1611);
		} else {
			saveBookState(false);
		}
	}

	private void doSyncBookOnlineCatalog(HashMap<String, Integer> map) {
		// Reconciles rows with toc.ncx under the book path (the 1627 catalog) and picks one
		// chapter to fetch right away: without a pay map the first point with vip 0, with one the
		// first point with vip 0 or allowPreview 1 or 2.
		if(!mSubscribe.isSubscribed() && mSubscribe.isBookCMRead()) {
			// Unsubscribed CMRead books get a 50 percent progress report up front.
			reportPercent(50);
		}
		ArrayList<BookCatalog> deleteList = new ArrayList<BookCatalog>();
		ArrayList<NavPoint> reloadList = new ArrayList<NavPoint>();
		ArrayList<NavPoint> updateList = new ArrayList<NavPoint>();
		String bookId = mBookId;
		Context context = ContextUtil.getContext();
		Subscribe subscribe = new Subscribe(mEntry);
		String tmp = subscribe.getBookPath();
		applyConfigJson(tmp);
		NCXReader reader = new NCXReader();
		reader.load(tmp + "toc.ncx");
		ArrayList<NavPoint> pointList = reader.getNavPoints();
		if(pointList == null || pointList.size() == 0) {
    		NTLog.error("PRISTransactionDownloadBook", "doSyncBookOnlineCatalog():pointList==null");
    		notifyError(0, mBookId);
    		return;
    	}
		if(isCancelled()) {
			notifyError(ERROR_CANCELED, mBookId);
			release();
			return;
	    }
    	//可试读或可读的章节
    	ArrayList<NavPoint> trialOrReachablePoints = new ArrayList<NavPoint>();
    	if(map == null) {
    		int tryCount = 0;
    		// Example: vip values 1, 0, 0 pick the second point, and the loop breaks on the third.
    		for (NavPoint point : pointList) {
				if(point.vip == 0 && tryCount < 1) {
					tryCount++;
					trialOrReachablePoints.add(point);
				} else if(tryCount >= 1) {
					break;
				}
			}
    	} else {
    		int tryCount = 0;
    		for (NavPoint point : pointList) {
	    		Integer auth = map.get(point.id);
				if(auth != null) {
					point.allowPreview = auth;
				} else {
					point.allowPreview = 1;
				}

				if(tryCount < 1 && (point.vip == 0 || point.allowPreview == 1 || point.allowPreview == 2)) {
					tryCount++;
					trialOrReachablePoints.add(point);
				}
			}
    	}

    	// When nothing was picked and a user is logged in, the first point is taken if any
    	// subscription of the book is still active, checked in the same BaoYueFree, FreeRead,
    	// BaoYue order as filterDownloadable.
    	if(trialOrReachablePoints.size() == 0 && PRISService.getInstance().isLoggedIn()) {
    		boolean monthExpired = true;
    		String uid = PRISService.getInstance().getAccountId();
    		if(subscribe.isBookBaoYueFree() && !subscribe.isBookCMRead()) {
    			monthExpired = ManagerBook.getBaoYue(context, uid, subscribe.getBookBaoYueFreeId()).isExhausted();
    		}
    		if(monthExpired && subscribe.isBookFreeRead()) {
    			monthExpired = ManagerBook.getBaoYue(context, uid, subscribe.getBookFreeReadId()).isExhausted();
    		}
    		if((monthExpired && subscribe.isBookBaoYue()
    				? !ManagerBook.getBaoYue(context, uid, subscribe.getBookBaoYueId()).isExhausted()
    				: !monthExpired) && pointList.size() > 0) {
    			trialOrReachablePoints.add(pointList.get(0));
    		}
    	}

		String userId = PRISService.getInstance().getAccountId();
		BookCatalog[] catalogs = ManagerBook.getCatalogs(context, userId, bookId);
		if(catalogs != null) {
			for(int i = 0; i < catalogs.length; i++) {
				boolean delete = true;
				for(NavPoint point : pointList) {
					if(!catalogs[i].id.equals(point.id)) {
						continue;
					}

					// Same update, reload and delete rules as doSyncCatalog, without the empty-md5
					// guard or expiry tracking.
					if(!catalogs[i].md5.equals(point.md5) && !isPreviewOnly(point)) {
						updateList.add(point);
					} else if(catalogs[i].type == 1 && catalogs[i].payStatus != 2 && point.allowPreview == 2
								|| catalogs[i].type == 1 && point.vip == 0) {
						reloadList.add(point);
					}

					if(catalogs[i].type != 0 || point.vip != 1) {
						delete = false;
					}
					pointList.remove(point);
					break;
				}
				if(delete) {
					deleteList.add(catalogs[i]);
				}
			}
		}
		if(isCancelled()) {
			notifyError(ERROR_CANCELED, mBookId);
			release();
			return;
		}
		for(BookCatalog cat : deleteList) {
			File f = new File(tmp + cat.id + ".prisbookcontainer");
			if (f.exists() && !f.delete()) {
				NTLog.error("PRISTransactionDownloadBook", "delete file1 fail in doSyncBookOnlineCatalog");
			}
			ManagerBook.deleteTagsForChapter(context, userId, bookId, cat.id);
			ManagerBook.deleteBookmarksInChapter(context, userId, bookId, cat.id);
			ManagerBook.deleteCatalog(context, userId, bookId, cat.dbId);
		}

		for(NavPoint point : updateList) {
			BookCatalog cat = toCatalog(point, tmp);
			File f = new File(tmp + cat.id + ".prisbookcontainer");
			if (f.exists() && !f.delete()) {
				NTLog.error("PRISTransactionDownloadBook", "delete file2 fail in doSyncBookOnlineCatalog");
			}
			ManagerBook.deleteTagsForChapter(context, userId, bookId, cat.id);
			ManagerBook.deleteBookmarksInChapter(context, userId, bookId, cat.id);
			cat.progress = 0;
			ManagerBook.updateCatalog(context, mLoginId, mBookId, cat);
		}

		for(NavPoint point : reloadList) {
			BookCatalog cat = toCatalog(point, tmp);
			File f = new File(tmp + cat.id + ".prisbookcontainer");
			if (f.exists() && !f.delete()) {
				NTLog.error("PRISTransactionDownloadBook", "delete file3 fail in doSyncBookOnlineCatalog");
			}
			cat.progress = 0;
			ManagerBook.updateCatalog(context, mLoginId, mBookId, cat);
		}

		if(pointList.size() > 0) {
			List<BookCatalog> list = new ArrayList<BookCatalog>();
			for(NavPoint point : pointList) {
				list.add(toCatalog(point, tmp));
			}
			if(list.size() > 0) {
				ManagerBook.insertCatalogs(context, userId, list);
			}
		}

		if(isCancelled()) {
			notifyError(ERROR_CANCELED, mBookId);
			release();
			return;
		}
		ArrayList<BookCatalog> bookLiveList = new ArrayList<BookCatalog>();
		if(trialOrReachablePoints.size() > 0) {
			for(NavPoint point : trialOrReachablePoints) {
				// A picked chapter is skipped when its container exists and the book already had
				// rows.
				if(new File(tmp + point.id + ".prisbookcontainer").exists() && catalogs != null) {
					continue;
				}
				bookLiveList.add(toCatalog(point, tmp));
			}
		} else if (autoDownload) {
			File bookPath = new File(subscribe.getBookPath());
			if(bookPath.exists()) {
				FileUtils.renameAndDelete(bookPath);
			}
			notifyError(10015, mBookId);
			release();
			return;
		}

		// fullBookMode only saves the state; otherwise the picked chapters go to a 1611 child.
		if(!fullBookMode && bookLiveList.size() > 0) {
			startSubTransaction(bookLiveList, null, mSubscribe, 1611);
		} else {
			saveBookState(false);
		}
	}

	private void applyConfigJson(String ncx) {
		// Creates a minimal content.opf next to the given path when none exists. The path is cut
		// after its last '/', so "/b/1/toc.ncx" and "/b/1/" both give "/b/1/content.opf". The
		// package lists only toc.ncx, and write errors are ignored.
		ncx = ncx.substring(0, ncx.lastIndexOf("/") + 1);
		ncx += "content.opf";
		File opf = new File(ncx);
		if(!opf.exists())  {
			StringBuilder content = new StringBuilder();
			content.append("<?xml version='1.0' encoding='UTF-8' standalone='no' ?>");
			content.append("<package>");
			content.append("<manifest>");
			content.append("<item id=\"ncx\" href=\"toc.ncx\"/>");
			content.append("</manifest>");
			content.append("<spine toc=\"ncx\"></spine>");
			content.append("</package>");

			PrintWriter print = null;
			try {
				print = new PrintWriter(ncx);
				print.print(content.toString());
			} catch(Exception e) {
			} finally {
				if(print != null) {
					print.close();
					print = null;
				}
			}
		}
	}

	private boolean doUnZip() {
		// Unpacks the downloaded book archive into the hidden folder, replacing any old folder,
		// with the stored password when there is one. Standalone <bookId>.opf and .ncx files from
		// the user book folder are then moved to the paths BookModel resolves in the extracted
		// folder. Returns false only when unzipping throws; a missing archive still returns true.
		Context context = ContextUtil.getContext();
		String bookId = mBookId;
		String userId = PRISService.getInstance().getAccountId();

		String dir = CacheManagerEx.getHiddenUserDir(bookId);
		ATOMLink link = mEntry.getOriginalLink();
		File file = new File(CacheManagerEx.resolveBookFileAlt(mEntry.getId(), MimeType.getExtension(link.getMime())));
		if(file.exists()) {
			File folder = new File(dir);
			if(folder.exists()) {
				FileUtils.renameAndDelete(folder);
			}
			String password = "";
			BookState state = ManagerBook.getBookState(context, userId, bookId);
			if(state != null && state.cipher != null && state.cipher.length() > 0
					&& state.nonce != null && state.nonce.length() > 0) {
				password = ManagerBook.decryptWithKey(state.cipher, bookId, state.nonce);
			}
			try {
				if(password != null && password.length() != 0) {
					ZipUtil.unzipAll(file, folder, password);
				} else {
					ZipUtil.unzip(file, folder);
				}
			} catch(IOException e) {
				e.printStackTrace();
				return false;
			}
		}

		String opf = BookModel.getInstance().resolveText(bookId, dir);
		String ncx = BookModel.getInstance().resolvePath(bookId, dir);
		String base = CacheManagerEx.getUserBookDir() + bookId;
		File f = new File(base + ".opf");
		if(f.exists() && !f.renameTo(new File(opf))) {
			NTLog.error("PRISTransactionDownloadBook", "rename file1 fail in doUnZip");
		}

		f = new File(base + ".ncx");
		if(f.exists() && ncx != null && ncx.length() > 0 && !f.renameTo(new File(ncx))) {
			NTLog.error("PRISTransactionDownloadBook", "rename file2 fail in doUnZip");
		}
		return true;
	}

	private boolean unzipPdf() {
		// Unpacks a fixed-EPUB archive only while the hidden folder is missing. With
		// container.json present, the first file listed in files under folder replaces the archive
		// at its original path when it exists, and the extracted folder is removed; without
		// container.json the folder is removed too. Any exception returns false.
		String bookId = mBookId;
		String dir = CacheManagerEx.getHiddenUserDir(bookId);
		File outFile = new File(dir);
		if (!outFile.exists()) {
			BookState state = ManagerBook.getBookState(ContextUtil.getContext(), PRISService.getInstance().getAccountId(), bookId);
			String password = state != null && state.cipher != null && state.cipher.length() > 0
					&& state.nonce != null && state.nonce.length() > 0
					? ManagerBook.decryptWithKey(state.cipher, bookId, state.nonce) : "";
			try {
				ATOMLink link = mEntry.getOriginalLink();
				File f = new File(CacheManagerEx.resolveBookFileAlt(mEntry.getId(), MimeType.getExtension(link.getMime())));
				ZipUtil.unzipAll(f, outFile, password);

				File json = new File(outFile.getPath() + "/container.json");
				if(json.exists()) {
					String content = new String(FileUtil.readFileBytes(json));
					JSONObject object = new JSONObject(content);
					String old = outFile.getPath() + "/" + object.getString("folder");
					JSONArray array = object.getJSONArray("files");
					//取第一个文件
					String files = array != null && array.length() > 0 ? old + "/" + array.getString(0) : old;
					File file = new File(files);
					if(file.exists()) {
						//删除原有的文件,用解压出的文件替换
						if(!f.delete()) {
							NTLog.error("PRISTransactionDownloadBook", "delete file1 fail in doUnZipPdf");
						}
						if(!file.renameTo(f) && FileUtils.copyFile(f, file) && !file.delete()) {
							NTLog.error("PRISTransactionDownloadBook", "delete file2 fail in doUnZipPdf");
						}
						FileUtils.renameAndDelete(outFile);
					}
				} else {
					FileUtils.renameAndDelete(outFile);
				}

			} catch(Exception e) {
				e.printStackTrace();
				return false;
			}

		}
		return true;
	}

	private void saveBookState(boolean isBookDownloadFinish) {

        // Records a finished download in the book state and reports completion. A new state starts
        // from the entry's max time. downloadPercentage is set to 100 and savedSize to 0, while
        // synced is set only when the whole book is done. The update time moves up to the entry's
        // max time except during the 1639 full sync. mEntry has to be set.
        Context context = ContextUtil.getContext();

        BookState state = ManagerBook.getBookState(context, mLoginId, mBookId);

        boolean isInsert;

        if (state == null) {
    		state = new BookState();
    		state.bookUpdatedTime = mEntry.getBookMaxTime();
    		isInsert = true;
        } else {
        	isInsert = false;
        }

        if(isBookDownloadFinish) {
        	//下载完毕
        	state.synced = 1;
        }

        state.downloadPercentage = 100.0F;
        state.savedSize = 0;

        if(getType() != 1639 && mEntry.getBookMaxTime() > state.bookUpdatedTime) {
        	state.bookUpdatedTime = mEntry.getBookMaxTime();
        }
        state.vip = mEntry.getBookVip();
        state.payment = mEntry.getBookPayment();
        state.integrity = mEntry.getBookIntegrity();

        if (isInsert) {
            ManagerBook.insertBookState(context, mLoginId, mBookId, state);
        } else {
            // Existing rows go through saveBookStateReset with true; new rows are inserted.
            ManagerBook.saveBookStateReset(context, mLoginId, mBookId, state, true);
        }

        if(mSubscribe != null) {
			mSubscribe.setBookState(Subscribe.parseBookState(mEntry));
		}
        ManagerTmpSubscribe.updateBookStateFromEntry(context, mLoginId, mEntry);
        removeChildById(0);
	}

	private HashMap<String, String[]> buildCatalogMap() {
		// Example: book B with chapters c1 and c2 gives {B: [c1, c2]}; no list or an empty one
		// gives null.
		HashMap<String, String[]> items = null;
		if (mCatalogList != null && mCatalogList.size() > 0) {
			String[] list = new String[mCatalogList.size()];
			int i = 0;
			for (BookCatalog catalog : mCatalogList) {
				list[i] = catalog.id;
				i++;
			}
			items = new HashMap<String, String[]>();
			items.put(mBookId, list);
		}
		return items;
	}

	private String buildSectionIdList() {
		// Builds "bookId,chapterId,s1|s2", cutting the last character, which is a trailing '|' or
		// ','. Book B, chapter C and sections 1 and 2 give "B,C,1|2"; with no sections the result
		// is "B,C".
		StringBuilder sb = new StringBuilder();
		sb.append(mSubscribe.getId()).append(",");
		if(mCurrentCatalog != null) {
			sb.append(mCurrentCatalog.id).append(",");
		}
		if(mSectionList != null) {
            for(BookSection section : mSectionList) {
                sb.append(section.sectionId).append("|");
            }
		}
		String str = sb.toString();
		return str.substring(0, str.length() - 1);
	}

	private void markBookDownloaded() {
        // Sets only downloadPercentage to 100, leaving synced and the other fields as stored.
        Context context = ContextUtil.getContext();

        boolean isInsert = false;
        BookState state = ManagerBook.getBookState(context, mLoginId, mBookId);

        if(state == null) {
            isInsert = true;
            state = new BookState();
            state.bookId = mBookId;
        }

        state.downloadPercentage = 100.0F;

        if (isInsert) {
            ManagerBook.insertBookState(context, mLoginId, mBookId, state);
        } else {
            ManagerBook.saveBookState(context, mLoginId, mBookId, state);
        }
	}

	//批量处理tag及mark
	private void syncTagsAndMarks(String sectionId) {
		// Re-anchors the stored tags and bookmarks of one chapter now that its content exists.
		// Entries flagged "unprocessed" are rebuilt through the book helper, the chapter's entries
		// are merged, and merge casualties with a non-zero updateTime (tags) or extra (marks) are
		// kept before the chapter's rows are replaced. Nothing is rewritten when no entry was
		// unprocessed, and every exception is swallowed.
		try {
			if (null != mSubscribe) {
				String bookId = mSubscribe.getId();
				String bookPath = mSubscribe.getBookPath();
				MimeType bookMime = MimeType.parse(mSubscribe.getBookMime());
				MimeType bookSubMime = MimeType.parse(mSubscribe.getBookSubMime());
				String bookType = BookExtType.ONLINE;

				if (mSubscribe.isMagazine()) {
					bookMime = MimeType.MAGAZINE;
				}

				if (mSubscribe.isLocalBook()) {
					bookType = BookExtType.LOCAL;
					bookMime = MimeType.parse(mSubscribe.getBookMime());
					bookSubMime = MimeType.parse(mSubscribe.getBookSubMime());
				}

				IBookProtocolHelp help = BookProtocolHelpFactory.createHelper(bookId, bookPath,
						mSubscribe.isBookPerfect(), bookMime, bookSubMime, bookType);

				// A helper that fails to open is closed and the chapter's annotations are left as
				// they are.
				if (!help.open()) {
					help.close();
				} else {
					// 处理tag
					BookTag[] tags = ManagerBook.getTagsForChapter(ContextUtil.getContext(), PRISService.getInstance().getAccountId(), bookId, sectionId);
					if (null != tags) {
						List<BookTag> unprocessedTags = new ArrayList<BookTag>();
						List<BookTag> processedTags = new ArrayList<BookTag>();

						for (int index = 0, length = tags.length; index < length; ++index) {
							if (tags[index].action.equals("unprocessed")) {
								// placed again now that the chapter is here; kept raw if it still cannot be
								BookTag tag = help.parseTag(help.buildRawProtocolTag(tags[index]));
								if (tag == null) {
									tag = tags[index];
								} else {
									tag.action = "";
								}
								unprocessedTags.add(tag);
							} else {
								// Tags already placed are flagged isLast before being merged with
								// the re-placed ones.
								tags[index].isLast = true;
								processedTags.add(tags[index]);
							}
						}

						if (0 != unprocessedTags.size()) {
							unprocessedTags.addAll(processedTags);

							List<BookTag> delTags = new ArrayList<BookTag>();
							List<BookTag> mergedTags = BookTag.mergeTags(unprocessedTags, delTags);

							for (int index = 0, length = delTags.size(); index < length; ++index) {
								BookTag tag = delTags.get(index);
								// Merge casualties with a non-zero updateTime are kept in the
								// replacement set rather than dropped.
								if (tag.updateTime != 0) {
									mergedTags.add(tag);
								}
							}

							delTags.clear();

							ManagerBook.deleteTagsForChapter(ContextUtil.getContext(), PRISService.getInstance().getAccountId(), bookId, sectionId);
							ManagerBook.replaceTags(ContextUtil.getContext(), PRISService.getInstance().getAccountId(), bookId, mergedTags);
						}
					}

					// 处理mark
					BookMark[] marks = ManagerBook.getChapterBookmarks(ContextUtil.getContext(), PRISService.getInstance().getAccountId(), bookId, sectionId);
					if (null != marks) {
						List<BookMark> unprocessedMarks = new ArrayList<BookMark>();
						List<BookMark> processedMarks = new ArrayList<BookMark>();

						for (int index = 0, length = marks.length; index < length; ++index) {
							if (marks[index].note.equals("unprocessed")) {
								BookMark mark = help.parseMark(help.buildRawProtocolMark(marks[index]));
								if (mark == null) {
									mark = marks[index];
								} else {
									mark.note = "";
								}
								unprocessedMarks.add(mark);
							} else {
								processedMarks.add(marks[index]);
							}
						}

						if (0 != unprocessedMarks.size()) {
							unprocessedMarks.addAll(processedMarks);

							List<BookMark> delMarks = new ArrayList<BookMark>();
							List<BookMark> mergedMarks = BookMark.mergeDuplicates(unprocessedMarks, delMarks);

							for (int index = 0, length = delMarks.size(); index < length; ++index) {
								BookMark mark = delMarks.get(index);
								if (mark.extra != 0) {
									mergedMarks.add(mark);
								}
							}

							ManagerBook.deleteBookmarksInChapter(ContextUtil.getContext(), PRISService.getInstance().getAccountId(), bookId, sectionId);
							ManagerBook.replaceBookmarks(ContextUtil.getContext(), PRISService.getInstance().getAccountId(), bookId, mergedMarks);
						}
					}
					help.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private BookCatalog toCatalog(NavPoint point, String urlFile) {
		// New row filled from a navPoint; see fillCatalog.
		return fillCatalog(new BookCatalog(), point, urlFile);
	}

	private BookCatalog fillCatalog(BookCatalog catalog, NavPoint point, String urlFile) {
		// Copies navPoint fields into a row: vip becomes type, allowPreview becomes payStatus,
		// href the file name, and urlFile the folder (null from doInitCatalog). Progress and the
		// other fields keep their values.
		catalog.bookId = mBookId;
		catalog.id = point.id;
		catalog.dir = urlFile;
		catalog.fileName = point.href;
		catalog.md5 = point.md5;
		catalog.link = point.link;
		catalog.type = point.vip;
		catalog.payStatus = point.allowPreview;
		return catalog;
	}

	private boolean isPreviewOnly(NavPoint point) {
		// A vip 1 point without allowPreview 2; an md5 change on such a chapter does not trigger a
		// re-download.
		return point.vip == 1 && point.allowPreview != 2;
	}

	private static boolean isInsideDir(File file, String dir) {
		// Compares canonical paths, so .. segments and links are resolved first; the trailing
		// separator keeps "/a/bc/x" from passing as inside "/a/b". An IOException counts as
		// outside.
		try {
			String base = new File(dir).getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	private PRISATOMError parsePrisError(XMLTag root) {
		// Copies the pris:id, pris:reason and pris:desc values into a PRISATOMError when present.
		if(root == null) {
			return null;
		}
		PRISATOMError error = new PRISATOMError();
		XMLTag idTag = root.findChild("pris:id");
		if(idTag != null) {
			error.addChild("pris:id", idTag.getValue());
		}
		XMLTag reasonTag = root.findChild("pris:reason");
		if(reasonTag != null) {
			error.addChild("pris:reason", reasonTag.getValue());
		}
		XMLTag descTag = root.findChild("pris:desc");
		if(descTag != null) {
			error.addChild("pris:desc", descTag.getValue());
		}
		return error;
	}

	@Override
	public void notifyError(int id, Object result) {
		// A cancellation without a result still reports the book id.
		if(id == ERROR_CANCELED && result == null) {
			super.notifyError(id, mBookId);
		} else {
			super.notifyError(id, result);
		}
	}

	@Override
	public NotifyTransaction createNotify(Object userObj, int srcType,
	        int vt) {
	    // Chooses how the response to this transaction's own request is parsed; types without a
	    // case use the base class.
	    switch (getType()) {
	        case 1603:
	        	return new NcxNotifyTransaction(this, userObj, srcType, vt);
	        case 1604:
	        	return new NcxBookLiveNotifyTransaction(this, userObj, srcType, vt);
	        case 1605:
	        case 1606:
	        case 1628:
	            return new PayInfoNotifyTransaction(this, userObj, srcType, vt);
	        case 1617:
				return new SinaBaiduNotifyTransaction(this, userObj, srcType, vt);
	        case 1627: {
	        	// 1627 reuses the BookLive writer but stores toc.ncx, which
	        	// doSyncBookOnlineCatalog reads.
	        	NcxBookLiveNotifyTransaction ncxNotifyTransaction = new NcxBookLiveNotifyTransaction(this, userObj, srcType, vt);
	        	ncxNotifyTransaction.setFileName("toc.ncx");
	        	return ncxNotifyTransaction;
	        }
	        case 1633:
	        	return new BatchAddressNotifyTransaction(this, userObj, srcType, vt);
	        case 1636:
	        	return new NcxBookLiveSectionNotifyTransaction(this, userObj, srcType, vt);
	        default:
	            break;
	    }
	    return super.createNotify(userObj, srcType, vt);
	}

	@Override
	public NotifyTransaction createGroupNotify(
			Vector<AsyncTransaction> fromList, Object userObj, int srcType,
			int vt) {
		// Same mapping for a notification sent to several transactions at once.
		switch (getType()) {
	        case 1603:
	        	return new NcxNotifyTransaction(fromList, userObj, srcType, vt);
	        case 1604:
	        	return new NcxBookLiveNotifyTransaction(fromList, userObj, srcType, vt);
	        case 1605:
	        case 1606:
	        case 1628:
	            return new PayInfoNotifyTransaction(fromList, userObj, srcType, vt);
	        case 1617:
				return new SinaBaiduNotifyTransaction(fromList, userObj, srcType, vt);
	        case 1627: {
	        	NcxBookLiveNotifyTransaction ncxNotifyTransaction = new NcxBookLiveNotifyTransaction(fromList, userObj, srcType, vt);
	        	ncxNotifyTransaction.setFileName("toc.ncx");
	        	return ncxNotifyTransaction;
	        }
	        case 1633:
	        	return new BatchAddressNotifyTransaction(fromList, userObj, srcType, vt);
	        case 1636:
	        	return new NcxBookLiveSectionNotifyTransaction(fromList, userObj, srcType, vt);
	        default:
	        	break;
		}
		return super.createGroupNotify(fromList, userObj, srcType, vt);
	}

	@Override
	public void onChildFailed(int srcId, int srcType, int state, Object result) {
		// A 1617 failure passes its result through; a 1629 failure becomes a CMReadErrorResult
		// with the child id as code, the book id and the result as message when it is a String; a
		// 1638 failure reports the section id list; the rest fail with the chapter map or book id.
		if(srcType == 1617) {
			notifyError(srcId, result);
		} else if(srcType == 1629) {
			CMReadErrorResult errorReason = new CMReadErrorResult();
	   	 	errorReason.setCode(srcId);
	   	 	errorReason.setBookId(mBookId);
	   	 	if(result instanceof String) {
	   	 		errorReason.setMessage((String) result);
	   	 	}
	   	 	notifyError(srcId, errorReason);
		} else if(srcType == 1638) {
			notifyError(srcId, buildSectionIdList());
		} else {
			failTransaction(srcId);
		}
	}

	@Override
	public void onTransfer(byte page, int value) {
		// Counts bytes from the resource download and sends a throttled progress report. Only the
		// content types 1614, 1618, 1623, 1629, 1638 and 1640 report, and only page 5 adds to
		// downloadedBytes.
		int percent = 100;
		if(mProcess == null || mListener == null || isCancelled()) {
			return;
		}
		int type = getType();
		if(type != 1614 && type != 1618 && type != 1623 && type != 1629 && type != 1640 && type != 1638) {
			return;
		}

		if(page == 5) {
			mProcess.downloadedBytes += value;
		}

		int computed = computeProgressPercent();
		// A computed value above 100 keeps the default of 100.
		if(computed <= 100) {
			percent = computed;
		}
		if(!shouldReport(percent)) {
			return;
		}

		mProcess.lastReportedPercent = percent;
		mProcess.lastReportedBytes = mProcess.downloadedBytes;

		// With reportProgress the book-level percentage is left alone, and only full or whole-book
		// syncs of non-BookLive books store chapterDownloadPercentage; otherwise
		// downloadPercentage and savedSize store the resumable position.
		BookState state = ManagerBook.getBookState(ContextUtil.getContext(), PRISService.getInstance().getAccountId(), mBookId);
		if(state != null) {
			if(reportProgress) {
				if((fullBookMode || wholeBook) && mSubscribe != null && !mSubscribe.isBookLive()) {
					state.chapterDownloadPercentage = percent;
				}
			} else {
				state.downloadPercentage = percent;
				state.savedSize = mProcess.downloadedBytes;
			}
			ManagerBook.saveBookState(ContextUtil.getContext(), PRISService.getInstance().getAccountId(), mBookId, state);
		}

		// Listeners get "bookId|percent|bytes|reportProgress", plus "|chapterId" when a chapter is
		// set and wholeBook is off, for example "B|42|10240|true|c7".
		StringBuffer sb = new StringBuffer();
		sb.append(mBookId).append("|");
		sb.append(percent).append("|");
		sb.append(mProcess.downloadedBytes).append("|");
		sb.append(reportProgress);
		if(mCurrentCatalog != null && !wholeBook) {
			sb.append("|");
			sb.append(mCurrentCatalog.id);
		}
		String progress = sb.toString();
		for(int i = 0; i < mListener.size(); i++) {
			mListener.get(i).onProcess(1, progress);
		}
	}

	@Override
	public void onProgress(byte page, long received_bytes,
			long total_bytes) {
		// Adds received and expected bytes for the same content types as onTransfer; the plugin
		// header writer calls it with 0 received and the Content-Length as total.
		if(mProcess != null) {
			int type = getType();
			if(type == 1614 || type == 1618 || type == 1623 || type == 1629 || type == 1640 || type == 1638) {
				mProcess.downloadedBytes += received_bytes;
				mProcess.totalBytes += total_bytes;
			}
		}
	}

	private void reportPercent(int percent) {
		// Sends a percentage taken from a response header in the onTransfer format, with 0 in the
		// bytes field.
		StringBuffer sb = new StringBuffer();
		sb.append(mBookId);
		sb.append("|").append(percent);
		sb.append("|0|");
		sb.append(reportProgress);
		if(mCurrentCatalog != null && !wholeBook) {
			sb.append("|");
			sb.append(mCurrentCatalog.id);
		}
		String progress = sb.toString();
		for(int i = 0; i < mListener.size(); i++) {
			mListener.get(i).onProcess(1, progress);
		}
	}

	/**
	 * Compute the current progress percent. The progress percent based on the file count and file size,
	 * or just one condition.
	 *
	 * @return the calculated progress percent
	 */
	private int computeProgressPercent() {
		// With a file count, the finished share currentIndex/totalCount is added to the byte share
		// of the batch in flight scaled by batchSize/totalCount: 10 chapters, currentIndex 4,
		// batchSize 4 and 500 of 1000 bytes give 40 + 0.4*50 = 60. Without a count only bytes are
		// used, giving 0 until a total is known.
		int percent;
		if (mProcess.totalCount > 0) {
			float byFileCount = mProcess.currentIndex * 100f / mProcess.totalCount;
			if (mProcess.totalBytes > 0) {
				float byFileSize = mProcess.downloadedBytes * 100f / mProcess.totalBytes;
				percent = (int) (byFileCount + ((float) mProcess.batchSize / mProcess.totalCount) * byFileSize);
			} else {
				percent = (int) byFileCount;
			}
		} else {
			percent = mProcess.totalBytes > 0 ? (int) Math.floor(mProcess.downloadedBytes * 100L / mProcess.totalBytes) : 0;
		}
		return percent;
	}

	// 进度变化至少3%或已下载至少512000字节时才上报
	private boolean shouldReport(int percent) {
		// Whole-book mode reports only on steps of 3 points; in other modes the first report, made
		// before any bytes were recorded, always goes out.
		boolean report = true;
		if (wholeBook) {
			if (!(percent >= mProcess.lastReportedPercent + 3.0F)) {
				report = false;
			}
		} else if (mProcess.lastReportedBytes != 0
				&& mProcess.downloadedBytes < mProcess.lastReportedBytes + 512000L
				&& !(percent >= mProcess.lastReportedPercent + 3.0F)) {
			report = false;
		}
		return report;
	}

	public void setProgress(ProcessData progress) {
		// The object is shared, not copied, so a child's counts add to the parent's; a null
		// argument leaves the child without progress until a step creates its own.
		mProcess = progress;
	}

}
