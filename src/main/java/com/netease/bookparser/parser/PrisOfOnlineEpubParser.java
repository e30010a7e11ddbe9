/*
 * Reads EPUB books whose chapter files either sit under the book's base path or are packed into
 * per-chapter archives named after the spine id plus ".prisbookcontainer". loadBook settles the
 * book folder, then builds the Book from the static NCX reader when one is set, or else with
 * OEBReader. loadChapter locates the chapter file and hands it to PrisXHTMLReader. Images are read
 * fully into memory by decodeBitmap, which records their sizes in imageSizes so later bounds
 * requests can skip decoding. Broken chapter containers are removed only when deleteInvalidFiles
 * is set, and release clears OEBReader's cache for filePath along with the size map.
 */
package com.netease.bookparser.parser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.text.TextUtils;

import com.netease.bookparser.IMyNCXReader;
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

public class PrisOfOnlineEpubParser extends ParserBase {
	/**
	 * Shared by every instance; when non-null, loadBook takes the whole Book from it by bookId and
	 * skips parsing the files.
	 */
	private static IMyNCXReader ncxReader;
	/**
	 * Decoded image sizes keyed by NEFile.getPath(); filled only in decodeBitmap and read by
	 * applyCachedSize.
	 */
	private Map<String, Point> imageSizes = new HashMap<String, Point>();
	/**
	 * 章节文件无效时是否删除该文件
	 */
	private boolean deleteInvalidFiles;

	/**
	 * 所给的format是否是parser能够解析的
	 */
	@Override
	public boolean canParse(MimeType targetType, MimeType fileType, String format) {
		// Both conditions must hold and fileType is ignored, so only an EPUB target with this
		// exact format (case-insensitive) is accepted.
		return targetType.equals(MimeType.EPUB) && format.equalsIgnoreCase(BookExtType.ONLINE_EPUB);
	}

	/**
	 * 释放书籍
	 */
	@Override
	public void release() {
		if (filePath != null) {
			OEBReader.clearCache(filePath);
			filePath = null;
		}

		if (imageSizes != null) {
			imageSizes.clear();
		}
	}

	@Override
	public PrisTextChapter loadChapter(NavPoint spine, String bookSpecialDir, String bookChapterUri) {
		PrisTextChapter chapter = null;
		if (spine == null) {
			return chapter;
		}
		// The fragment is dropped because only the file is looked up, e.g. "text/ch1.html#p3"
		// becomes "text/ch1.html".
		String href = spine.href;
		int index = href.indexOf('#');
		if (index != -1) {
			href = href.substring(0, index);
		}

		String basePath = this.book.getBasePath();
		if (basePath == null) {
			basePath = bookId;
		}
		// A base path without ':' is cut so it starts at bookId, with "." in front, e.g.
		// "/sdcard/books/123/" with bookId "123" becomes "./123/"; a path that already starts with
		// bookId (index 0) is left as is.
		if (basePath.indexOf(":") < 0) {
			int pathIndex = basePath.indexOf(bookId);
			if (pathIndex > 0) {
				basePath = "." + basePath.substring(pathIndex);
			}
		}
		boolean hasFile = false;
		// 首先尝试根据href读取文件
		String cacheKey = SDKCacheManagerEx.getCachePath(basePath, href);
		// Without a cache path, base and href are joined with no separator added.
		NEFile cacheFile = NEFile.createFileByPath(cacheKey == null ? basePath + href : cacheKey);
		// 如果href读取失败，则尝试遍历zip读取
		String invFilePath = null;
		if (!cacheFile.exists()) {
			// Fallback: the chapter may be packed in an archive named "<spine
			// id>.prisbookcontainer" under the same base.
			invFilePath = cacheKey != null ? SDKCacheManagerEx.getCachePath(basePath, spine.id + ".prisbookcontainer") : basePath
					+ spine.id + ".prisbookcontainer";
			NEFile nefile = NEFile.createFileByPath(invFilePath);
			if (nefile.exists()) {
				// A non-empty bookSpecialDir is used as the archive password.
				if (!TextUtils.isEmpty(bookSpecialDir)) {
					nefile.setPassWord(bookSpecialDir);
				}
				boolean findFile = false;
				// A container that is not an archive, cannot be read or has no entries is handed
				// to deleteInvalidFile, and null is returned before the chapter-error log below.
				boolean isZipInvalid = !nefile.isArchive() || !nefile.isReadable();
				if (!isZipInvalid) {
					isZipInvalid = nefile.children() == null || nefile.children().size() == 0;
				}
				if (isZipInvalid) {
					NTLog.warn("PrisEpubParser", "zip文件无效");
					// 执行文件的自动修复
					deleteInvalidFile(spine, invFilePath);
					return null;
				} else {
					NEFile rootDir = nefile;
					Iterator<NEFile> iterator = nefile.children().iterator();
					while (iterator.hasNext()) {
						NEFile file = iterator.next();
						// First pass: an entry whose long name ends with href; on a match rootDir
						// becomes that entry.
						if (file.getLongName().endsWith(href)) {
							rootDir = file;
							findFile = true;
							break;
						}
					}

					// Second pass, still over the container's entries: ".htm" is widened to
					// ".html".
					if (!findFile) {
						if (href.endsWith(".htm")) {
							href = href + "l";
						}

						iterator = rootDir.children().iterator();
						while (iterator.hasNext()) {
							NEFile file = iterator.next();
							if (file.getLongName().endsWith(href)) {
								rootDir = file;
								findFile = true;
								break;
							}
						}
					}

					// Third pass: ".html" is cut to ".htm", so "x.htm" goes back to its first form
					// after the second pass and "x.html" is retried as "x.htm". If nothing
					// matches, cacheFile holds the last entry seen, but hasFile stays false.
					if (!findFile) {
						if (href.endsWith(".html")) {
							href = href.substring(0, href.length() - 1);
						}

						iterator = rootDir.children().iterator();
						while (iterator.hasNext()) {
							cacheFile = iterator.next();
							if (cacheFile.getLongName().endsWith(href)) {
								findFile = true;
								break;
							}

						}
					} else {
						// A match in the first or second pass.
						cacheFile = rootDir;
					}
				}

				hasFile = findFile;
			}
		} else {
			hasFile = true;
		}

		// True when the plain cache file exists or any pass over the container matched.
		if (hasFile) {
			// cacheFile就是目标文件
			PrisXHTMLReader reader = new PrisXHTMLReader(bookChapterUri, autoDetect);
			chapter = reader.parseChapter(cacheFile);
		} else {
			NTLog.warn("PrisEpubParser", "zip包中未发现html文件");
		}

		// 解析错误执行文件修复
		if (chapter == null) {
			StringBuilder sb = new StringBuilder();
			sb.append("章节解析错误, 章节id=").append(spine.id);
			if (spine.title != null) {
				sb.append(" 名称=").append(spine.title);
			}
			NTLog.warn("PrisEpubParser", sb.toString());
			// 执行文件的自动修复
			deleteInvalidFile(spine, invFilePath);
		}

		return chapter;
	}

	/**
	 * 删除无效的章节文件
	 * 
	 * @param spine
	 * @param invFilePath
	 *            需要删除的文件全路径
	 */
	private void deleteInvalidFile(NavPoint spine, String invFilePath) {
		// 执行删除操作
		try {
			// Does nothing unless deleteInvalidFiles is set. The spine point is marked
			// unavailable, and the file is renamed to "<path>_tmp" before deletion. If the rename
			// fails, the original path is deleted instead, and any exception is logged.
			if (deleteInvalidFiles) {
				spine.available = false;
				File file = new File(invFilePath);
				if (file.exists() && file.isFile()) {
					File tmpFile = new File(file.getPath() + "_tmp");
					File targetFile = file;
					if (file.renameTo(tmpFile)) {
						targetFile = tmpFile;
					}
					targetFile.delete();
				}
			}
		} catch (Exception e) {
			NTLog.error("PrisEpubParser", "删除无效文件错误");
		}
	}

	@Override
	public Bitmap loadScaledBitmap(String name, float width, float height, BitmapFactory.Options factoryOptions) {
		Bitmap bitmap = null;
		int tryCount = 0;
		NEFile file = null;

		while (true) {
			try {
				// The count is checked before it is incremented, so attempts 0, 1 and 2 run and a
				// fourth entry returns null.
				if (tryCount++ >= 3) {
					bitmap = null;
					break;
				}

				file = NEFile.createFileByPath(name);
				// Bounds-only request: outWidth and outHeight come from the size cache or from a
				// bounds decode, and no bitmap is returned.
				if (factoryOptions.inJustDecodeBounds) {
					boolean needDecode = !applyCachedSize(name, factoryOptions);
					if (needDecode) {
						decodeBitmap(file, factoryOptions);
					}
				} else {
					boolean needDecode = !applyCachedSize(name, factoryOptions);
					if (needDecode) {
						factoryOptions.inJustDecodeBounds = true;
						decodeBitmap(file, factoryOptions);
					}

					// The larger ratio wins, so the image fits both limits, e.g. 1200x800 into
					// 300x300 gives 4.0 and 2.67, so inSampleSize is 4. Math.round means 2.4
					// becomes 2, and ratios under 0.5 round to 0, which the clamp lifts to 1.
					float scaleX = (float) factoryOptions.outWidth / width;
					float scaleY = (float) factoryOptions.outHeight / height;
					float scale = scaleX > scaleY ? scaleX : scaleY;
					factoryOptions.inSampleSize = Math.round(scale);
					if (factoryOptions.inSampleSize < 1) {
						factoryOptions.inSampleSize = 1;
					}
					// The caller's options are changed in place: inJustDecodeBounds ends false and
					// inSampleSize stays set.
					factoryOptions.inJustDecodeBounds = false;
					bitmap = decodeBitmap(file, factoryOptions);
				}
				break;
			} catch (OutOfMemoryError e) {
				NTLog.error("PrisEpubParser", "加载图片内存溢出");
				if (null != bitmap) {
					bitmap.recycle();
					bitmap = null;
				}
				// mCancel is reset after the cancel so the retry's decode is not cancelled as
				// well.
				factoryOptions.requestCancelDecode();
				factoryOptions.mCancel = false;
				System.gc();
				try {
					Thread.sleep(100);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			} catch (Exception e) {
				NTLog.error("PrisEpubParser", "加载图片失败: " + e.getMessage());
				if (null != bitmap) {
					bitmap.recycle();
					bitmap = null;
				}

				break;
			}
		}

		return bitmap;
	}

	/**
	 * 根据图像文件路径，从缓存的图片尺寸中加载
	 * 
	 * @param name
	 * @param factoryOptions
	 *            返回的宽高值
	 * @return 是否成功
	 */
	private boolean applyCachedSize(String name, BitmapFactory.Options factoryOptions) {
		// Returns true only for a cached size with both sides positive; the size is copied into
		// the options when they are non-null.
		if (imageSizes != null && imageSizes.containsKey(name)) {
			Point bitmapSize = imageSizes.get(name);
			if (bitmapSize != null && bitmapSize.x > 0 && bitmapSize.y > 0) {
				if (factoryOptions != null) {
					factoryOptions.outWidth = bitmapSize.x;
					factoryOptions.outHeight = bitmapSize.y;
				}

				return true;
			}
		}
		return false;
	}

	@Override
	public Bitmap loadBitmap(String name) {
		Bitmap bitmap = null;
		int retryCount = 0;
		NEFile file = null;

		while (true) {
			try {
				if (retryCount++ >= 3) {
					bitmap = null;
					break;
				}

				file = NEFile.createFileByPath(name);
				bitmap = decodeBitmap(file, null);
				break;
			} catch (OutOfMemoryError e) {
				NTLog.error("PrisEpubParser", "获取原图内存溢出");
				if (null != bitmap) {
					bitmap.recycle();
					bitmap = null;
				}
				System.gc();
				try {
					Thread.sleep(100);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			} catch (Exception e) {
				NTLog.error("PrisEpubParser", "获取原图失败" + e.getMessage());
				if (null != bitmap) {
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
		return this.book;
	}

	@Override
	public String convertPath(String base, String relativePath) {
		// The relative path is returned unchanged and base is ignored.
		return relativePath;
	}

	private Bitmap decodeBitmap(NEFile image, BitmapFactory.Options factoryOptions) {
		InputStream in = null;
		Bitmap bitmap = null;
		try {
			in = image.getInputStream();
			// The whole image is held in memory before decoding, and a failed read gives a null
			// bitmap.
			byte[] bytes = readStreamBytes(in);
			if (bytes == null) {
				return bitmap;
			}
			bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, factoryOptions);
			// Sizes are recorded only when options were passed, no downsampling was applied, and
			// positive dimensions are reported.
			if (factoryOptions != null && factoryOptions.outWidth > 0 && factoryOptions.outHeight > 0
					&& (factoryOptions.inJustDecodeBounds || factoryOptions.inSampleSize <= 1)
					&& imageSizes != null) {
				// The key is image.getPath(), while applyCachedSize looks up the name passed to
				// NEFile.createFileByPath, so cache hits need the two to agree.
				imageSizes.put(image.getPath(), new Point(factoryOptions.outWidth, factoryOptions.outHeight));
			}
		} catch (Exception e) {
			NTLog.error("PrisEpubParser", "读取图片异常: 书籍id=" + bookId + "  异常信息:" + e.getMessage());
			bitmap = null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e2) {
				}
			}
		}
		return bitmap;
	}

	private static byte[] readStreamBytes(InputStream in) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			byte[] buff = new byte[1024];
			int count = 0;
			// Reads until read returns -1, so a zero-length read writes nothing and loops again.
			// Any exception gives null, which decodeBitmap treats as no image.
			while ((count = in.read(buff, 0, 1024)) >= 0) {
				baos.write(buff, 0, count);
			}
			return baos.toByteArray();
		} catch (Exception ex) {
			return null;
		} finally {
			try {
				baos.close();
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected boolean loadBook() {
		String filename = filePath;
		String bookName;

		// The extension is stripped and the rest turned into a folder path. If that folder exists
		// it becomes both the book path and title, otherwise filePath is kept.
		int index = filename.lastIndexOf('.');
		if (index != -1) {
			bookName = filename.substring(0, index);
		} else {
			bookName = filename;
		}
		bookName = FileUtils.toFolderPath(bookName);

		// 如果有同名的文件夹，则以该文件夹作为书籍路径
		if (new File(bookName).exists()) {
			title = bookName;
		} else {
			bookName = filePath;
		}

		// 删除结尾的“/”
		if (!TextUtils.isEmpty(bookName)) {
			index = bookName.lastIndexOf("/");
			if (index != -1 && index == bookName.length() - 1) {
				bookName = bookName.substring(0, index);
			}
		}

		// filePath is rewritten here, and release later clears OEBReader's cache under this value.
		this.filePath = bookName;

		if (ncxReader != null) {
			book = ncxReader.readBook(bookId);
		} else {
			OEBReader oebReader = new OEBReader();
			book = oebReader.readBook(this.filePath, this.fileFormat, cacheable, embedded);
		}
		// Always reports success, whatever the readers return.
		return true;
	}

	@Override
	public List<NavPoint> getNavPoints() {
		// Assumes loadBook has set book; unlike getNavPointCount, there is no null check.
		return book.getNavPoints();
	}

	@Override
	public List<NavPoint> getSpinePoints() {
		return book.getSpine();
	}

	@Override
	public int getNavPointCount() {
		// Returns 0 when the book or its nav list is absent.
		int count = 0;
		if (book != null && book.getNavPoints() != null) {
			count = book.getNavPoints().size();
		}

		return count;
	}

	@Override
	public NavPoint getNavPoint(int pos) {
		List<NavPoint> list = book.getNavPoints();
		if (list != null && pos >= 0 && pos < list.size()) {
			return list.get(pos);
		}

		return null;
	}

	@Override
	public NavPoint resolvePoint(NavPoint srcPoint, Object... obj) {
		// Points are returned unchanged; no resolution happens here.
		return srcPoint;
	}

	@Override
	public NavPoint findSpinePoint(String id) {
		// Searches the nav points, not the spine, and returns the first id equal to the argument,
		// ignoring case.
		List<NavPoint> list = book.getNavPoints();
		if (list != null) {
			for (NavPoint navPoint : list) {
				if (navPoint.id.equalsIgnoreCase(id)) {
					return navPoint;
				}
			}
		}
		return null;
	}

	@Override
	public NavPoint getParentPoint(NavPoint srcPoint) {
		// The point is returned as its own parent.
		return srcPoint;
	}
}
