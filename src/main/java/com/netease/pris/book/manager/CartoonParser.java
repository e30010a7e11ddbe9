/*
 * ParserBase implementation for books made of page files. onOpen reads the book through OEBReader.
 * getChapter turns a nav point into a one-paragraph chapter whose anchor holds the page file's
 * path, taken either from disk or from an encrypted per-chapter container. loadBitmap decodes a
 * file at a given path, and the nav-point methods index into the Book's nav list.
 */
package com.netease.pris.book.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.netease.Log.NTLog;
import com.netease.activity.util.ContextUtil;
import com.netease.bookparser.book.model.Book;
import com.netease.bookparser.book.model.NavPoint;
import com.netease.http.cache.CacheManagerEx;
import com.netease.bookparser.book.formats.oeb.OEBReader;
import com.netease.pris.book.model.BookCatalog;
import com.netease.pris.book.model.TextChapter;
import com.netease.pris.book.model.TextParagraph;
import com.netease.bookparser.book.natives.NEFile;
import com.netease.pris.database.ManagerBook;
import com.netease.pris.util.FileUtils;
import com.netease.service.pris.PRISService;

import java.io.File;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

public class CartoonParser extends ParserBase {

	public CartoonParser() {
	}



	@Override
	public void release() {
		// bookPath is nulled so that a second release call does nothing.
		if (bookPath != null) {
			OEBReader.clearCache(bookPath);
			bookPath = null;
		}
	}

	@Override
	public TextChapter getChapter(NavPoint navPoint) {
		TextChapter chapter = null;
		try {
			boolean get = false;
			String file = navPoint.href;
			// A fragment is dropped, so "p1.html#top" becomes "p1.html".
			int index = file.indexOf('#');
			if (index != -1) {
				file = file.substring(0, index);
			}
			String str1 = book.getBasePath();
			String key = null;
			// A base path with no colon that contains resultPath after its first char is cut to
			// "." plus the rest and resolved through the cache manager. Otherwise base path and
			// file are simply joined.
			if (str1.indexOf(":") < 0) {
				int index1 = str1.indexOf(resultPath);
				if (index1 > 0) {
					str1 = "." + str1.substring(index1);
					key = CacheManagerEx.resolveBookFile(str1, file);
				}
			}
			NEFile xx = NEFile.createFileByPath(key != null ? key : (str1 + file));
			if (!xx.exists()) {
				// the page may be packed inside an encrypted chapter container
				NEFile zFile = NEFile.createFileByPath(key != null ? CacheManagerEx.resolveBookFile(str1, navPoint.id + ".prisbookcontainer") : (str1 + navPoint.id + ".prisbookcontainer"));
				if (zFile.exists()) {
					BookCatalog catalog = ManagerBook.getCatalogByChapter(ContextUtil.getContext(), PRISService.getInstance().getAccountId(), resultPath, navPoint.id);
					String keyB = (catalog != null && catalog.cipher != null && catalog.nonce != null) ? ManagerBook.decryptWithKey(catalog.cipher, resultPath, catalog.nonce) : null;
					zFile.setPassWord(keyB);
					for (NEFile e : zFile.children()) {
						// The first entry whose long name ends with the page file name is used.
						if (e.getLongName().endsWith(file)) {
							xx = e;
							get = true;
							break;
						}
					}
				}
			} else {
				get = true;
			}

			// The chapter stays null when the page is not found or any step throws.
			if (get) {
				chapter = new TextChapter();
				TextParagraph textParagraph = new TextParagraph(null);
				textParagraph.setAnchor(xx.getPath());// 将此内容的文件路径用anchor
														// 保存
				chapter.addParagraph(textParagraph);
			}
		} catch (Exception e) {
			NTLog.d("CartoonParser", "getChapter error : " + e.getMessage());
		}
		return chapter;
	}

	@Override
	public Bitmap loadBitmap(String fullPath, float maxWidth, float maxHeight, BitmapFactory.Options options) {
		// Up to three attempts are made. Only OutOfMemoryError leads to a retry, after cancelling
		// the decode, running gc and sleeping 100 ms; any other exception ends the loop. In
		// bounds-only mode the result is null and only options are filled.
		int retry = 0;
		int MAX_TRY = 3;
		Bitmap born = null;
		InputStream in = null;
		while (retry < MAX_TRY) {
			retry++;
			try {
				NEFile file = NEFile.createFileByPath(fullPath);
				if (options.inJustDecodeBounds) {
					in = file.getInputStream();
					BitmapFactory.decodeStream(in, null, options);
				} else {
					in = file.getInputStream();
					born = BitmapFactory.decodeStream(in, null, options);
				}
				break;
			} catch (OutOfMemoryError e) {
				NTLog.d("CartoonParser",
						"loadBitmap load bitmap oom error = " + e.getMessage());
				if (born != null) {
					born.recycle();
				}
				options.requestCancelDecode();
				// requestCancelDecode sets the cancel flag, so it is reset here or the next
				// attempt would be cancelled too.
				options.mCancel = false;
				System.gc();
				try {
					Thread.sleep(100);
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			} catch (Exception e) {
				NTLog.d("CartoonParser",
						"loadBitmap load bitmap error = " + e.getMessage());
				if (born != null) {
					born.recycle();
				}
				break;
			} finally {
				// The stream opened in each attempt is closed before the next one opens.
				if (in != null) {
					try {
						in.close();
						in = null;
					} catch (Exception e2) {
						
					}
				}
			}
		}
		return born;
	}

	@Override
	public Book getBook() {
		return book;
	}

	@Override
	protected boolean onOpen() {
		// "/x/book.epub" is reduced to "/x/book" and mapped through hideDirectory. If that
		// directory exists it becomes both path and title; otherwise the original path is kept.
		String strFilePah = this.bookPath;
		int index = strFilePah.lastIndexOf('.');
		if (index != -1) {
			strFilePah = strFilePah.substring(0, index);
		}
		strFilePah = FileUtils.hideDirectory(strFilePah);
		if (!new File(strFilePah).exists()) {
			strFilePah = this.bookPath;
		} else {
		     this.title = strFilePah;
		}
		this.bookPath = strFilePah;
		OEBReader reader = new OEBReader();
		// Returns true whether or not reading produced content.
		book = reader.readBook(this.bookPath, this.key, this.fullParse, this.cacheEnabled);
		return true;
	}



	@Override
	public NavPoint getNavPoint(int index) {
		List<NavPoint> navList = book.getNavPoints();
		NavPoint ret = null;
		if (navList != null && index >= 0 && index < navList.size()) {
			ret = navList.get(index);
		} 
		return ret;
	}
	
	@Override
	public NavPoint findNavPoint(String id) {
		List<NavPoint> navList = book.getNavPoints();
		if (navList != null) {
			Iterator<NavPoint> itr = navList.iterator();
			while (itr.hasNext()) {
				NavPoint point = itr.next();
				// The match is case-insensitive, and the first match wins.
				if (point.id.equalsIgnoreCase(id)) {
					return point;
				}
			}
		}
		return null;
	}

	@Override
	public NavPoint getPrevNavPoint(int currIndex) {
		List<NavPoint> navList = book.getNavPoints();
		NavPoint ret = null;
		// Returns null for the first index or out-of-range indexes.
		if (navList != null && currIndex > 0 && currIndex < navList.size()) {
			ret = navList.get(currIndex - 1);
		} 
		return ret;
	}

	@Override
	public NavPoint getNextNavPoint(int currIndex) {
		List<NavPoint> navList = book.getNavPoints();
		NavPoint ret = null;
		// Returns null at the last index, so callers can stop paging there.
		if (navList != null && currIndex >= 0
				&& currIndex < navList.size() - 1) {
			ret = navList.get(currIndex + 1);
		} 
		return ret;
	}

	@Override
	public int getNavPointCount() {
		if (this.book != null && this.book.getNavPoints() != null) {
			return this.book.getNavPoints().size();
		}
		return 0;
	}

	@Override
	public NavPoint loadNavPoint(NavPoint point, Object... params) {
		// Nav points need no extra loading here and are returned unchanged.
		return point;
	}

	@Override
	public NavPoint loadContent(NavPoint point) {
		return point;
	}



	

	@Override
	public String mapResource(String content, String entryPath) {
		// The content argument is ignored, and the entry path is used as the resource path.
		return entryPath;
	}
}
