/*
 * Splits plain-text files into chapters and builds a table of contents from headings in them.
 * loadBook picks a TxtReader subclass from the file's first bytes, then fills the spine and TOC
 * lists. Each list is taken first from memory, then from BookUtil's store for bookId, and only
 * when both are absent is it built and saved. The TOC is built by loading each spine chapter and
 * turning paragraphs that match chapterPattern into entries whose href is "<chapter
 * href>#<paragraph index>". resolvePoint and getParentPoint rely on that href form, and the bitmap
 * loaders return null.
 */
package com.netease.bookparser.parser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.netease.bookparser.book.model.Book;
import com.netease.bookparser.book.model.MimeType;
import com.netease.bookparser.book.model.NavPoint;
import com.netease.bookparser.util.BookUtil;
import com.cydanex.commonreader.book.model.PrisTextChapter;
import com.cydanex.commonreader.book.model.PrisTextParagraph;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TxtParser extends ParserBase {
	private TxtReader txtReader;
	private List<NavPoint> chapterList;
	/**
	 * Matches a heading: "第", a run of digits or listed numeral characters, one unit character
	 * from the set, then up to 60 more characters on the same line.
	 */
	private static String chapterRegex = "\\b第([\\d零一二三四五六七八九十百壹贰叁肆伍陆柒捌玖拾]+)[部集卷章节回].{0,60}";
	private static Pattern chapterPattern = Pattern.compile(chapterRegex);
	private List<NavPoint> navPointList;

	@Override
	public boolean canParse(MimeType targetType, MimeType fileType, String format) {
		return targetType.equals(MimeType.TEXT) || fileType.equals(MimeType.TEXT);
	}

	@Override
	protected boolean loadBook() {
		// Fails when the path or id is missing, the path is not a regular file, or no reader could
		// be created.
		if (null == this.filePath || null == this.bookId) {
			return false;
		}
		File file = new File(this.filePath);
		if (!file.exists() || !file.isFile()) {
			return false;
		}
		this.initReader();
		if (this.txtReader == null) {
			return false;
		}
		// Called for their caching side effects; the spine must come first because the TOC is
		// built from it.
		this.getSpinePoints();
		this.getNavPoints();
		return true;
	}

	@Override
	public void release() {
		// Drops every reference, so a loaded book must be loaded again before use.
		book = null;
		filePath = null;
		bookId = null;
		txtReader = null;
		book = null;
		if (null != chapterList) {
			chapterList = null;
		}

		if (navPointList != null) {
			navPointList = null;
		}

		System.gc();
	}

	@Override
	public PrisTextChapter loadChapter(NavPoint spine, String bookSpecialDir, String bookChapterUri) {
		if (null == spine || null == txtReader) {
			return null;
		}
		return txtReader.loadChapter(spine);
	}

	@Override
	public Bitmap loadScaledBitmap(String name, float width, float height, BitmapFactory.Options factoryOptions) {
		return null;
	}

	@Override
	public Book getBook() {
		// Creates a Book on first use and copies the current spine and TOC lists into it on every
		// call.
		if (this.book == null) {
			this.book = new Book();
		}
		this.book.setSpine(this.chapterList);
		this.book.setNavPoints(this.navPointList);
		return this.book;
	}

	@Override
	public List<NavPoint> getSpinePoints() {
		if (this.chapterList != null) {
			return this.chapterList;
		}
		// Order: the list in memory, then the list saved for bookId, and only then a scan of the
		// text, whose result is saved.
		this.chapterList = BookUtil.loadSpn(this.bookId);
		if (this.chapterList != null) {
			return this.chapterList;
		}
		if (this.txtReader == null) {
			return null;
		}
		this.chapterList = this.txtReader.scanChapterPoints();
		BookUtil.saveSpn(this.bookId, this.chapterList);
		return this.chapterList;
	}

	/**
	 * This parser always cuts a text into chapters itself (byte spans ended at a line break, see
	 * TxtReader.scanChapterPoints); asking for that is answered as it is, asking for no split is refused.
	 */
	public void setAutoSplitChapter(boolean autoSplit) {
		if (!autoSplit) {
			throw new UnsupportedOperationException("a text is always split into chapters");
		}
	}

	public void setCacheMode(boolean isCache) {
		if (this.txtReader != null) {
			this.txtReader.setFlagParagraph(isCache);
		}
	}

	@Override
	public List<NavPoint> getNavPoints() {
		if (this.navPointList != null) {
			return this.navPointList;
		}
		this.navPointList = BookUtil.loadToc(this.bookId);
		if (this.navPointList != null) {
			return this.navPointList;
		}
		// Paragraph flagging is on only while the TOC is built from the chapters.
		this.setCacheMode(true);
		this.navPointList = this.buildChapterNavPoints();
		this.setCacheMode(false);
		BookUtil.saveToc(this.bookId, this.navPointList);
		return this.navPointList;
	}

	private List<NavPoint> buildChapterNavPoints() {
		ArrayList<NavPoint> dstNavPoints = new ArrayList<NavPoint>();
		List<NavPoint> srcNavPoints = this.getSpinePoints();
		if (srcNavPoints != null) {
			int navSize = srcNavPoints.size();
			PrisTextChapter chapter = null;
			for (int i = 0; i < navSize; ++i) {
				Matcher matcher;
				int start;
				int end;
				// The previous chapter's content is cleared before the next one is loaded.
				if (chapter != null) {
					chapter.clear();
				}
				NavPoint navPoint = srcNavPoints.get(i);
				chapter = this.loadChapter(navPoint, null, null);
				if (chapter == null) {
					continue;
				}
				for (int j = 0; j < chapter.getParagraphCount(); ++j) {
					PrisTextParagraph paragraph = chapter.getParagraph(j);
					// Skips empty paragraphs and those without a heading match; only the first
					// match in each paragraph becomes a TOC entry.
					if (paragraph == null || paragraph.getPlainText() == null || paragraph.getPlainText().length() <= 0
							|| !(matcher = chapterPattern.matcher(paragraph.getPlainText())).find() || (start = matcher.start()) >= (end = matcher.end())) {
						continue;
					}
					this.addNavPoint(dstNavPoints, navPoint, j, new StringBuilder(paragraph.getPlainText().substring(start, end)).toString());
				}
			}
		}
		return dstNavPoints;
	}

	private void addNavPoint(List<NavPoint> dstNavPoints, NavPoint navPoint, int paraId, String descStr) {
		// The index is the list's current size, so entries are numbered 0, 1, 2 in order, and id
		// is that number as text. The href points at the paragraph, e.g. spine href "c5" and
		// paragraph 12 give "c5#12".
		NavPoint addNavPoint = new NavPoint(dstNavPoints.size(), navPoint.level);
		addNavPoint.spineIndex = navPoint.spineIndex;
		addNavPoint.id = "" + addNavPoint.index;
		addNavPoint.href = navPoint.href + "#" + String.valueOf(paraId);
		addNavPoint.title = descStr;
		dstNavPoints.add(addNavPoint);
	}

	private void initReader() {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(this.filePath);
			byte[] bs = new byte[1024];
			int len = fis.read(bs);
			// Byte-order marks: FE FF is UTF-16BE, FF FE is UTF-16LE, EF BB BF is UTF-8. The
			// second argument is the number of mark bytes to skip, and only the first 1024 bytes
			// are examined.
			if (len >= 2 && bs[0] == -2 && bs[1] == -1) {
				this.txtReader = new Utf16BeReader(this.filePath, 2);
			} else if (len >= 2 && bs[0] == -1 && bs[1] == -2) {
				this.txtReader = new Utf16LeReader(this.filePath, 2);
			} else if (len >= 3 && bs[0] == -17 && bs[1] == -69 && bs[2] == -65) {
				this.txtReader = new utf8Reader(this.filePath, 3);
			} else if (this.isUtf8(bs, len)) {
				this.txtReader = new utf8Reader(this.filePath, 0);
			} else {
				this.txtReader = new AscIITxtReader(this.filePath, 0);
			}
		} catch (FileNotFoundException error) {
			error.printStackTrace();
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException error2) {
					error2.printStackTrace();
				}
			}
		} catch (IOException error3) {
			error3.printStackTrace();
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException error4) {
					error4.printStackTrace();
				}
			}
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException error5) {
					error5.printStackTrace();
				}
			}
		}
	}

	private int toUnsigned(byte b) {
		return b & 255;
	}

	/**
	 * Scans up to len - 3 so the two lookahead bytes stay inside the data read. It accepts ASCII,
	 * 2-byte and 3-byte sequences and rejects anything else. If every scanned byte is ASCII, count
	 * reaches n + 1 and false is returned, so pure ASCII goes to AscIITxtReader. Example: "ab", C3
	 * A9, "cd" has len 6 and n 3, ends with count 2, not 4, and so is UTF-8.
	 */
	private boolean isUtf8(byte[] bs, int len) {
		boolean isUtf8 = true;
		int count = 0;
		int n = len - 3;
		int i = 0;
		while (i <= n) {
			if (this.toUnsigned(bs[i]) < 128) {
				++i;
				++count;
				continue;
			}
			if ((bs[i] & 224) == 192 && (bs[i + 1] & 192) == 128) {
				i += 2;
				continue;
			}
			if ((bs[i] & 240) == 224 && (bs[i + 1] & 192) == 128 && (bs[i + 2] & 192) == 128) {
				i += 3;
				continue;
			}
			isUtf8 = false;
			break;
		}
		if (count == n + 1) {
			isUtf8 = false;
		}
		return isUtf8;
	}

	@Override
	public NavPoint resolvePoint(NavPoint srcPoint, Object... obj) {
		// pos is read from obj[1] when at least two arguments are given, otherwise it is 0. The
		// last TOC entry with the same base href and a paragraph index at or below pos wins, e.g.
		// c1#0, c1#5, c1#9 with pos 7 give c1#5. An href without '#' counts as 0, and null is
		// returned when nothing qualifies.
		int pos = obj.length > 1 ? (Integer) obj[1] : 0;
		NavPoint dstPoint = null;
		String href = srcPoint.href;
		List<NavPoint> list = book.getNavPoints();
		NavPoint spinePoint;
		if (list != null) {
			spinePoint = null;
			for (NavPoint point : list) {
				String srcHref = point.href;
				int index = srcHref.indexOf('#');
				String location = null;
				if (index != -1) {
					location = srcHref.substring(index + 1);
					srcHref = srcHref.substring(0, index);
				}

				if (href.equalsIgnoreCase(srcHref)) {
					int pos2 = location != null ? Integer.parseInt(location) : 0;
					if (pos >= pos2) {
						spinePoint = point;
					}
				}
			}
		} else {
			spinePoint = dstPoint;
		}

		return spinePoint;

	}

	@Override
	public NavPoint getParentPoint(NavPoint srcPoint) {
		// Drops the fragment and returns the first spine point with the same href, ignoring case,
		// or null.
		String href = srcPoint.href;
		int index = href.indexOf('#');
		if (index != -1) {
			href = href.substring(0, index);
		}

		List<NavPoint> list = book.getSpine();
		if (list != null) {
			for (NavPoint spinePoint : list) {
				if (href.equalsIgnoreCase(spinePoint.href)) {
					return spinePoint;
				}
			}
		}

		return null;
	}

	@Override
	public String convertPath(String base, String relativePath) {
		// Returns BookUtil's cache key for base, and relativePath is ignored.
		return BookUtil.fileCacheKey(base);
	}

	@Override
	public Bitmap loadBitmap(String absolutePath) {
		return null;
	}

}
