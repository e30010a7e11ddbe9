/*
 * Parses EPUB books, or ZIP archives whose subtype is EPUB or an OEB package, for the reader.
 * loadBook builds the Book through OEBReader from the inherited filePath and flags. The chapter,
 * navigation and spine lookups then resolve hrefs against the book's base path. Chapters are read
 * by stripping any '#' anchor and passing the file to PrisXHTMLReader. Images are decoded from
 * NEFile streams in up to three attempts, with a retry after OutOfMemoryError. release clears
 * OEBReader's cache for the path, and loadChapter, resolvePoint and getParentPoint dereference
 * book, so they need loadBook to have run first.
 */
package com.netease.bookparser.parser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.netease.bookparser.book.formats.oeb.OEBReader;
import com.netease.bookparser.book.formats.xhtml.PrisXHTMLReader;
import com.netease.bookparser.book.model.Book;
import com.netease.bookparser.book.model.MimeType;
import com.netease.bookparser.book.model.NavPoint;
import com.netease.bookparser.book.natives.NEFile;
import com.netease.bookparser.log.NTLog;
import com.netease.bookparser.util.BookUtil;
import com.cydanex.commonreader.book.model.PrisTextChapter;

import java.io.InputStream;
import java.util.List;

/**
 * @ClassName: EpubParser
 * @Description: Epub解析器
 * 
 */
public class EpubParser extends ParserBase {

	@Override
	public boolean canParse(MimeType mediaType, MimeType appSubType,
			String extension) {
		// Accepts two cases: a real EPUB with the EPUB extension, or a ZIP container whose subtype
		// is EPUB or OEB package and whose extension is the ZIP one. Extensions are compared
		// case-insensitively, and every other combination returns false.
		return (mediaType.equals(MimeType.EPUB) && extension
				.equalsIgnoreCase(BookExtType.EPUB))
				|| (mediaType.equals(MimeType.ZIP)
						&& (appSubType.equals(MimeType.EPUB) || appSubType
								.equals(MimeType.OEB_PACKAGE)) && extension
						.equalsIgnoreCase(BookExtType.ZIP));
	}

	@Override
	public void release() {
		// The cache is cleared only when a path was set, and filePath is then nulled, so a second
		// call does nothing.
		if (filePath != null) {
			/* 清理全局缓存 */
			OEBReader.clearCache(filePath);
		}
		filePath = null;
	}

	@Override
	public PrisTextChapter loadChapter(NavPoint point, String fileEncoding,
			String imageDirSrc) {

		if (point == null) {
			return null;
		}

		String href = point.href;
		String fileName = null;

		// 去掉锚点部分，得到章节文件名
		int sharpIndex = href.indexOf('#');
		// Drops the fragment, so "text/ch1.xhtml#sec2" becomes "text/ch1.xhtml".
		if (sharpIndex != -1) {
			fileName = href.substring(0, sharpIndex);
		} else {
			fileName = href;
		}

		// No separator is inserted here, so the base path is used as a plain prefix.
		NEFile file = NEFile.createFileByPath(this.book.getBasePath() + fileName);

		return new PrisXHTMLReader().parseChapter(file);
	}

	@Override
	public Book getBook() {
		return book;
	}

	@Override
	public List<NavPoint> getNavPoints() {
		return book == null ? null : book.getNavPoints();
	}

	@Override
	public List<NavPoint> getSpinePoints() {
		return book == null ? null : book.getSpine();
	}

	@Override
	protected boolean loadBook() {
		// Reads using the filePath, fileFormat, cacheable and embedded fields inherited from
		// ParserBase.
		this.book = new OEBReader().readBook(filePath, fileFormat, cacheable,
				embedded);

		return true;
	}

	/**
	 * 按照显示尺寸加载图片，可兼顾内存占用和显示质量，显示尺寸以屏幕可显示的宽高，比原图小为宜。
	 * 
	 * @param path
	 *            本地路径
	 * @param width
	 *            显示区域宽度，单位：像素
	 * @param height
	 *            显示区域高度，单位：像素
	 * @param options
	 *            解码参数；若已设置inJustDecodeBounds，则只解析宽高
	 * @return bitmap
	 */
	@Override
	public Bitmap loadScaledBitmap(String path, float width, float height,
			BitmapFactory.Options options) {
		Bitmap bitmap = null;
		NEFile file = null;
		InputStream inputStream = null;
		// Allows at most three passes. Only OutOfMemoryError leads to another pass, while success
		// or any other exception breaks out of the loop.
		int count = 3;
		float scaleSize = 1;
		int retryScale = 1;
		while (count-- > 0) {
			try {
				file = NEFile.createFileByPath(path);
				// When the caller already asked for bounds only, just outWidth and outHeight are
				// filled in and the method returns a null bitmap.
				if (options.inJustDecodeBounds) {
					// 只解析宽高，不分配内存
					inputStream = file.getInputStream();
					BitmapFactory.decodeStream(inputStream, null, options);

					try {
						inputStream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				} else {
					// 只解析宽高，不分配内存
					options.inJustDecodeBounds = true;
					inputStream = file.getInputStream();
					BitmapFactory.decodeStream(inputStream, null, options);
				}

				try {
					inputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The larger ratio is used so that both sides fit. For example, a 2000x1200 image
				// in an 800x600 area gives 2.5 and 2.0, so scaleSize is 2.5, which rounds to 3.
				float scaleW = options.outWidth / width;
				float scaleH = options.outHeight / height;
				scaleSize = scaleW > scaleH ? scaleW : scaleH;
				// 按照尺寸加载图片
				options.inSampleSize = Math.round(scaleSize);
				// An image smaller than the area gives a ratio below 0.5, which rounds to 0, so it
				// is clamped to 1 and no upsampling is requested.
				if (options.inSampleSize < 1) {
					options.inSampleSize = 1;
				}
				// After each OOM the sample size grows. In the example above it goes from 3 to 6
				// to 12.
				options.inSampleSize *= retryScale;
				// 解码图片像素
				options.inJustDecodeBounds = false;

				inputStream = file.getInputStream();
				bitmap = BitmapFactory.decodeStream(inputStream, null, options);

				try {
					inputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			} catch (OutOfMemoryError e) {
				NTLog.error("EpubParser", "loadBitmap load bitmap oom error = "
						+ e.getMessage());
				if (bitmap != null) {
					bitmap.recycle();
					bitmap = null;
				}
				// requestCancelDecode sets mCancel on the shared options, so it is reset here.
				// Without the reset, the retry's decode with the same options would be cancelled.
				options.requestCancelDecode();
				options.mCancel = false;
				retryScale *= 2;
				System.gc();
				try {
					Thread.sleep(100);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			} catch (Exception e) {
				NTLog.error("EpubParser",
						"loadBitmap load bitmap error = " + e.getMessage());
				if (bitmap != null) {
					bitmap.recycle();
					bitmap = null;
				}
				break;
			} finally {
				// Also closes the stream when an exception skipped the inner close.
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (Exception e) {
					}
				}
			}
		}

		return bitmap;
	}

	/**
	 * 根据链接和段落位置查找对应的节点
	 * 
	 * @param point
	 *            链接节点
	 * @param objs
	 *            可选：章节内容（PrisTextChapter）、段落序号（Integer）
	 * @return 匹配的节点，找不到时为null
	 */
	@Override
	public NavPoint resolvePoint(NavPoint point, Object... objs) {
		// objs is optional: index 0 is the chapter and index 1 is the paragraph index. If they are
		// missing, no anchor search is done and paragraph 0 is assumed.
		PrisTextChapter chapter = null;
		if (objs.length > 0) {
			chapter = (PrisTextChapter) objs[0];
		}
		int paragraphIndex = 0;
		if (objs.length > 1) {
			paragraphIndex = (Integer) objs[1];
		}

		// point.href keeps any anchor, so only an anchor-free href can equal a spine entry's file
		// part.
		String pointHref = book.getBasePath() + point.href;
		int pointParagraphIndex = 0;

		NavPoint parentPoint = null;

		List<NavPoint> spinePoints = book.getSpine();
		if (spinePoints != null) {
			String refHref = null;
			String anchorStr = null;
			for (NavPoint spinePoint : spinePoints) {
				refHref = book.getBasePath() + spinePoint.href;
				anchorStr = null;
				int sharpIndex = refHref.indexOf('#');
				if (sharpIndex != -1) {
					anchorStr = refHref.substring(sharpIndex + 1);
					refHref = refHref.substring(0, sharpIndex);
				}
				// The whole spine is scanned and later matches overwrite earlier ones. For
				// example, with spine ch1#a at paragraph 0 and ch1#b at paragraph 5, a
				// paragraphIndex of 7 yields ch1#b.
				if (pointHref.equalsIgnoreCase(refHref)) {
					if (anchorStr != null && chapter != null) {
						// The search resumes from the last index found, so anchors are expected in
						// spine order. A missing anchor leaves the previous index in place.
						for (int s = pointParagraphIndex; s < chapter.getParagraphCount(); s++) {
							if (anchorStr.equalsIgnoreCase(chapter
									.getParagraph(s).getAnchor())) {
								pointParagraphIndex = s;
								break;
							}
						}
					}

					if (paragraphIndex >= pointParagraphIndex) {
						parentPoint = spinePoint;
					}
				}
			}
		}

		return parentPoint;
	}

	@Override
	public NavPoint getParentPoint(NavPoint point) {
		// Only the point's anchor is removed. TOC hrefs are compared whole, so a TOC entry
		// carrying an anchor never matches, and the first equal entry wins.
		String pointHref = book.getBasePath() + point.href;
		String refHref = pointHref;

		int sharpIndex = pointHref.indexOf('#');
		if (sharpIndex != -1) {
			refHref = pointHref.substring(0, sharpIndex);
		}

		List<NavPoint> tocPoints = book.getNavPoints();
		if (tocPoints != null) {
			for (NavPoint tocPoint : tocPoints) {
				String refHref2 = book.getBasePath() + tocPoint.href;
				if (refHref.equalsIgnoreCase(refHref2)) {
					return tocPoint;
				}
			}
		}
		return null;
	}

	@Override
	public Bitmap loadBitmap(String path) {
		Bitmap bitmap = null;
		NEFile file = null;
		InputStream inputStream = null;
		int count = 3;
		// Decodes at full size. Retries keep the same parameters and rely only on the memory freed
		// by gc and the pause.
		while (count-- > 0) {
			try {
				file = NEFile.createFileByPath(path);
				inputStream = file.getInputStream();
				bitmap = BitmapFactory.decodeStream(inputStream, null, null);

				try {
					inputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			} catch (OutOfMemoryError e) {
				NTLog.error("EpubParser", "get original bitmap error = "
						+ e.getMessage());
				if (bitmap != null) {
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
				NTLog.error("EpubParser",
						"get original bitmap error = " + e.getMessage());
				if (bitmap != null) {
					bitmap.recycle();
					bitmap = null;
				}
				break;
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (Exception e) {
					}
				}
			}
		}

		return bitmap;
	}

	@Override
	public String convertPath(String str, String encoding) {
		String result = null;
		// The encoding argument is not used, and the result is just the cache key for str.
		result = BookUtil.fileCacheKey(str);

		return result;
	}

}
