/*
 * Parses EPUB books and loads their chapters and images. loadBook picks the path to open,
 * preferring an already extracted directory when one exists, and hands it to OEBReader, which
 * builds the Book; the navigation and spine queries then read from that Book. loadChapter finds a
 * chapter's XHTML, either as a plain file or inside a per-chapter container, and parses it with
 * PrisXHTMLReader. The bitmap loaders read a whole stream into memory, decode it, and store
 * full-size dimensions in imageSizes so that later bounds-only requests can skip decoding; release
 * clears that map and OEBReader's cache for filePath.
 */
package com.netease.bookparser.parser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.text.TextUtils;

import com.netease.bookparser.book.formats.oeb.OEBReader;
import com.netease.bookparser.book.formats.xhtml.PrisXHTMLReader;
import com.netease.bookparser.book.model.Book;
import com.netease.bookparser.book.model.MimeType;
import com.netease.bookparser.book.model.NavPoint;
import com.netease.bookparser.book.natives.NEFile;
import com.netease.bookparser.cache.SDKCacheManagerEx;
import com.netease.bookparser.log.NTLog;
import com.netease.bookparser.util.FileUtils;
import com.cydanex.commonreader.book.model.PrisTextChapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PrisEpubParser extends ParserBase {
	
	/**
	 * Maps an image's NEFile path to its unscaled width (x) and height (y). Entries are written
	 * only by decodeBitmap and read by applyCachedSize.
	 */
	private Map<String, Point> imageSizes = new HashMap<String, Point>();

	@Override
	public boolean canParse(MimeType fileFormat, MimeType type, String ext) {
		boolean ret = false;
		
		// Accepts a plain EPUB, or an archive whose inner type is an archived EPUB; both cases
		// also require the EPUB extension, compared case-insensitively.
		if ((fileFormat.equals(MimeType.EPUB) && ext.equalsIgnoreCase(BookExtType.EPUB))
				|| (fileFormat.equals(MimeType.ARCHIVE) 
						&& type.equals(MimeType.ARCHIVED_EPUB)
						&& ext.equalsIgnoreCase(BookExtType.EPUB))) {
			ret = true;
		}
		
		return ret;
	}

	@Override
	public void release() {
		if (null != filePath) {
			// filePath here is the path that loadBook resolved and passed to OEBReader, so the
			// cache entry keyed by it is the one that gets cleared.
			OEBReader.clearCache(filePath);
			filePath = null;
		}
		
		if (imageSizes != null) {
			imageSizes.clear();
		}
	}

	@Override
	public PrisTextChapter loadChapter(NavPoint point, String pwd, String chapterName) {
		PrisTextChapter chapter = null;
		if (point != null) {
			String url = point.href;
			String uid = book.getBasePath();
			String fileName = url;
			int pos = fileName.indexOf('#');		// 去掉#后的锚点, 自定义cache文件名时最好能避免'#'
			if (pos != -1) {
				fileName = fileName.substring(0, pos);
			}
			String pathStartRoot = null, path = null;
			// The cache path is used only when uid contains no ':' and bookId appears after its
			// first character. For example, uid "/sdcard/b/123/OEBPS/" with bookId "123" becomes
			// "./123/OEBPS/".
			if (uid.indexOf(":") < 0 && (pos = uid.indexOf(bookId)) > 0) {	// 1 需要cache
				uid = "." + uid.substring(pos);
				pathStartRoot = uid;
				path = SDKCacheManagerEx.getCachePath(pathStartRoot, fileName);		// reset path
			}
			NEFile fileRoot;
			if (path == null) {
				fileRoot = NEFile.createFileByPath(uid + fileName);
			} else {
				fileRoot = NEFile.createFileByPath(path);
			}
			boolean retChapter = false;
			if (fileRoot.exists()) {
				retChapter = true;
			} else {
				// When the chapter file is missing, looks for a container named after the nav
				// point id with the ".prisbookcontainer" suffix, in the same directory or cache
				// location.
				if (path == null)
					path = uid + point.id + ".prisbookcontainer";

				else
					path = SDKCacheManagerEx.getCachePath(pathStartRoot, point.id + ".prisbookcontainer");		// reset path

				fileRoot = NEFile.createFileByPath(path);

				if (fileRoot.exists()) {
					if(!TextUtils.isEmpty(pwd)) {
						fileRoot.setPassWord(pwd);
					}
					// Children are matched by the end of their long name, and the first match
					// becomes the file to parse.
					structure_Fetch_InnerChapter:
					for(NEFile f : fileRoot.children()) {
						if (f.getLongName().endsWith(fileName)) {
							retChapter = true;
							fileRoot = f;	// reset root
							break;
						}
					}
					// If nothing matched, a ".htm" name is retried as ".html", so "ch1.htm"
					// becomes "ch1.html".
					if (!retChapter) {
						if (fileName.endsWith(".htm")) {
							fileName += 'l';
						}

						structure_htm_Fetch_InnerChapter:
						for(NEFile f : fileRoot.children()) {
							if (f.getLongName().endsWith(fileName)) {
								retChapter = true;
								fileRoot = f;
								break structure_htm_Fetch_InnerChapter;
							}
						}

						// If there is still no match, a name ending in ".html" loses its last
						// character and is retried, so "ch1.html" is tried as "ch1.htm".
						if (!retChapter) {
							if (fileName.endsWith(".html")) {
								fileName = fileName.substring(0, fileName.length() - 1);	// 这里没区分大小写. 没考虑这种情况, 如果不同大小写存在一样名字的文件, 那么会出现问题.
							}
							structure_html_Fetch_InnerChapter:
							for(NEFile f : fileRoot.children()) {
								if (f.getLongName().endsWith(fileName)) {
									retChapter = true;
									fileRoot = f;
									break structure_html_Fetch_InnerChapter;
								}
							}
						}
					}
				}
			}
			
			// chapter stays null when no file or container entry matched.
			if (retChapter) {
				PrisXHTMLReader rd = new PrisXHTMLReader();
				chapter = rd.parseChapter(fileRoot);
			}
		}
		
		return chapter;
	}
	
	/**
	 * Returns true only when the cached size has both dimensions positive; only then does it copy
	 * them into opts.
	 */
	private boolean applyCachedSize(String bitmapPath, BitmapFactory.Options opts) {
		boolean fromCache = false;
		Point p;
		if (imageSizes != null && imageSizes.containsKey(bitmapPath) 
				&& (p = imageSizes.get(bitmapPath)) != null && p.x > 0 && p.y > 0) {
			fromCache = true;
			if (opts != null) {
				opts.outWidth = p.x;
				opts.outHeight = p.y;
			}
		}
		
		return fromCache;
	}

	private static final String TAG = "PrisEpubParser";
	@Override
	public Bitmap loadScaledBitmap(String bitmapPath, float width, float height, BitmapFactory.Options option) {
		Bitmap bitmap = null;
		int i = 0;
		// Allows up to three attempts. Only an OutOfMemoryError leads to another attempt, while
		// success or any other exception leaves the loop.
		while (i <= 2) {
			i++;
			try {
				NEFile inputFile = NEFile.createFileByPath(bitmapPath);
				
				// For a bounds-only request, the cached size is used if present; otherwise only
				// the bounds are decoded.
				if (option.inJustDecodeBounds) {			//仅仅读取尺寸
					if (!applyCachedSize(bitmapPath, option)) {
						decodeBitmap(inputFile, option);
					}
				} else {
					// 如果从cache中读取到尺寸, 则不再需要decode bound了.
					if (!applyCachedSize(bitmapPath, option)) {
						option.inJustDecodeBounds = true;	// 预先加载宽高

						decodeBitmap(inputFile, option);
					}
					// The sample size comes from the larger of the two ratios. Fitting 2000x1000
					// into 500x500 gives ratios 4 and 2, so inSampleSize is 4. A ratio below 0.5
					// rounds to 0 and is raised to 1.
					float scaleWidth = (float) option.outWidth / width;
					float scaleHeight = (float) option.outHeight / height;
					float scale = scaleWidth > scaleHeight ? scaleWidth : scaleHeight;
					option.inSampleSize = Math.round(scale);
					if (option.inSampleSize < 1) {
						option.inSampleSize = 1;
					}
					// Must be reset before the real decode; otherwise BitmapFactory returns only
					// bounds and no pixels.
					option.inJustDecodeBounds = false;

					bitmap = decodeBitmap(inputFile, option);
				}
				break;
			} catch (OutOfMemoryError outerr) {
				NTLog.error(TAG,"加载图片内存溢出");
                if (null != bitmap) {
                    bitmap.recycle();
                }

				// Resets mCancel after requesting cancellation so the next attempt's decode is not
				// treated as cancelled.
				option.requestCancelDecode();
				option.mCancel = false;
				bitmap = null;
                // Runs garbage collection and pauses 100 ms before the next attempt to give memory
                // a chance to be freed.
                System.gc();

                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                NTLog.error(TAG,"加载图片失败: " + e.getMessage());
				if (bitmap != null) {
					bitmap.recycle();
					bitmap = null;
				}
                break;
			}
		}
		return bitmap;
	}

	@Override
	public Book getBook() {
		return book;
	}

	@Override
	public List<NavPoint> getSpinePoints() {
		return book.getSpine();
	}

	@Override
	public List<NavPoint> getNavPoints() {
		return book.getNavPoints();
	}

	@Override
	protected boolean loadBook() {
		// Strips the extension (unless the path ends in '/') and asks FileUtils for the extracted
		// location. For example, "/books/a.epub" becomes "/books/a" before the lookup.
		String path2open = filePath;

		// 处理文件Path
		int pos0 = path2open.lastIndexOf('.');
		String noExtFileName = (pos0 != -1 && !path2open.endsWith("/")) ? path2open.substring(0, pos0) : path2open;
		String rndName = FileUtils.getExtractedPath(noExtFileName);
		File srcFile = new File(rndName);

		if (srcFile.exists()) {
			title = rndName;
			path2open = rndName;
		} else {
			path2open = filePath;
		}

		// Removes one trailing slash, so "/books/a/" becomes "/books/a".
		if(!TextUtils.isEmpty(path2open)) {
			int size = path2open.lastIndexOf("/");
			if (size != -1 && size == path2open.length() - 1) {
				path2open = path2open.substring(0, size);
			}
		}
		// Stores the resolved path so that release clears the same OEBReader cache key.
		filePath = path2open;

		OEBReader r = new OEBReader();
		book = r.readBook(path2open, fileFormat, cacheable, embedded);
		// Returns true whatever readBook produced.
		return true;
	}

	@Override
	public NavPoint getNavPoint(int index) {
		List<NavPoint> list = book.getNavPoints();
		if (list == null || index < 0 || index >= list.size()) {
			return null;
		}
		return list.get(index);
	}

	@Override
	public NavPoint findSpinePoint(String spineId) {
		// Searches the nav point list, not the spine, and compares ids without regard to case.
		List<NavPoint> list = book.getNavPoints();
		if (list != null) {
			for (NavPoint p : list) {
				if (p.id.equalsIgnoreCase(spineId)) {
					return p;
				}
			}
		}
		return null;
	}

	@Override
	public int getNavPointCount() {
		// Checks for a null book and a null list, returning 0 in either case.
		return book == null || book.getNavPoints() == null ? 0 : book.getNavPoints().size();
	}

	@Override
	public NavPoint resolvePoint(NavPoint parent, Object ... rest) {
		
		// Nav points need no resolution here, so the parent is returned unchanged.
		return parent;
	}

	@Override
	public NavPoint getParentPoint(NavPoint point) {
		return point;
	}

	@Override
	public Bitmap loadBitmap(String bitmapPath) {
		Bitmap bitmap = null;
		int i = 0;
		while (i <= 2) {
			i++;
			try {
				// Decodes at full size with null options, so no size is cached for these loads.
				NEFile file = NEFile.createFileByPath(bitmapPath);

				bitmap = decodeBitmap(file, null);
				break;
			} catch (OutOfMemoryError outerr) {
				NTLog.error(TAG,"获取原图内存溢出");
				if (null != bitmap) {
					bitmap.recycle();
				}
				bitmap = null;
				System.gc();

				try {
					Thread.sleep(100);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				NTLog.error(TAG,"获取原图失败" + e.getMessage());
                if (bitmap != null) {
                    bitmap.recycle();
                    bitmap = null;
                }
                break;
			}
		}
		return bitmap;
	}

	@Override
	public String convertPath(String spineId, String path) {		// 不用处理
		return path;
	}

	/**
	 * 直接从流读取bitmap, 并缓存图片尺寸.
	 */
	private Bitmap decodeBitmap(final NEFile inputFile, final BitmapFactory.Options options) {
		InputStream inputStream = null;
		
		Bitmap bitmap = null;
		byte[] bitmapBytes = null;
		try {
			inputStream = inputFile.getInputStream();
			bitmapBytes = readStreamBytes(inputStream);
			
			if (bitmapBytes == null) {
				return null;
			}
			// With inJustDecodeBounds set, this returns null and fills only outWidth and
			// outHeight.
			bitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length, options);
			// Sizes are stored under inputFile.getPath(), only without downsampling and when both are positive.
			if (options != null && options.outWidth > 0 && options.outHeight > 0
					&& (options.inJustDecodeBounds || options.inSampleSize <= 1) && imageSizes != null) {
				imageSizes.put(inputFile.getPath(), new Point(options.outWidth, options.outHeight));
			}
			
			return bitmap;
		} catch (Exception ex) {
			NTLog.error(TAG, "读取图片异常: 书籍id=" + bookId + "  异常信息:" +ex.getMessage());
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
				}
			}
		}
		return null;
	}
	
	private static byte[] readStreamBytes(InputStream in) {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		
		try {
			byte[] buffer = new byte[1024];
			int len = 0;
			// Reads 1 KB at a time until the stream reports -1. Any exception makes the method
			// return null, and decodeBitmap then returns null as well.
			while((len=in.read(buffer, 0, buffer.length)) >= 0){
			    data.write(buffer, 0, len);
			}
			
			return data.toByteArray();
		} catch (Exception ex) {
		} finally {
			try {
				if (data != null) {
					data.close();
				}
			} catch (Exception ee) {
			}
		}

		return null;
	}

}
