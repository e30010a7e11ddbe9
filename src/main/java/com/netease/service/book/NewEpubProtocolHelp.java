/*
 * Translates reading positions between two forms for tags, bookmarks and reading state. The sync
 * protocol form is a chapter id plus unit offsets or a fraction of the chapter. The local form is
 * chapter, paragraph index and offset within that paragraph. The constructor picks a parser for
 * the book's MIME types, derives the book key from the stored state and opens the file. Each
 * conversion then resolves a chapter id to a nav point, loads and caches the chapter through
 * loadChapter, and walks its paragraphs. The seek helpers report through the shared paragraphIndex
 * and charOffset fields, and the raw variants copy fields across without touching the parser.
 */
package com.netease.service.book;

import android.content.Context;

import com.netease.activity.util.ContextUtil;
import com.netease.bookparser.IParser;
import com.netease.bookparser.book.model.MimeType;
import com.netease.bookparser.book.model.NavPoint;
import com.netease.bookparser.parser.PrisCMReadParser;
import com.cydanex.commonreader.book.util.CacheManager;
import com.netease.pris.book.manager.BookUtil;
import com.netease.pris.book.model.BookCatalog;
import com.netease.pris.book.model.BookMark;
import com.netease.pris.book.model.BookModel;
import com.netease.pris.book.model.BookState;
import com.netease.pris.book.model.BookTag;
import com.netease.pris.bookparser.ManagerBookParser;
import com.netease.pris.database.ManagerBook;
import com.netease.pris.plgin.cmcc.CmccPluginImpl;
import com.netease.service.pris.PRISService;
import com.cydanex.commonreader.book.model.PrisTextChapter;
import com.cydanex.commonreader.book.model.PrisTextParagraph;

public class NewEpubProtocolHelp implements IBookProtocolHelp {

	/**
	 * Null when no parser matches the MIME types and flag, and again after close; open() reports
	 * this.
	 */
	private IParser parser;

	String bookId;

	Context context;

	public NewEpubProtocolHelp(String bookId, String path, MimeType type,
			MimeType bodyType, String parserFlag) {
		parser = ManagerBookParser.findParser(type, bodyType, parserFlag);
		this.bookId = bookId;
		context = ContextUtil.getContext();
		BookState bookState = ManagerBook.getBookState(context, PRISService
				.getInstance().getAccountId(), this.bookId);
		// The book-level key is derived only when both cipher and nonce are stored;
		// otherwise the parser opens with a null key.
		String key = null;
		if (bookState != null && bookState.cipher != null
				&& bookState.nonce != null) {
			key = ManagerBook.decryptWithKey(bookState.cipher, bookId,
					bookState.nonce);
		}
		if (parser != null) {
			parser.open(path, key, this.bookId, false, false, false);
		}
		chapterCache = new CacheManager<String, PrisTextChapter>();
	}

	/**
	 * Chapters keyed by nav point id, so the conversions reuse a decrypted and parsed chapter
	 * instead of loading it again.
	 */
	private CacheManager<String, PrisTextChapter> chapterCache;

	/**
	 * Returns the cached chapter for the nav point or loads it; the chapter key comes from the
	 * catalog entry's cipher and nonce when both are stored, and otherwise stays null.
	 */
	private PrisTextChapter loadChapter(NavPoint str) {
		PrisTextChapter chapterModel = chapterCache.get(str.id);
		if (chapterModel == null) {
			String key = null;
			if (str != null) {
				BookCatalog catalog = ManagerBook.getCatalogByChapter(
						ContextUtil.getContext(), PRISService.getInstance()
								.getAccountId(), bookId, str.id);
				if (catalog != null && catalog.cipher != null
						&& catalog.nonce != null) {
					key = ManagerBook.decryptWithKey(catalog.cipher,
							bookId,
							catalog.nonce);
				}
			}
			// For this parser type the plugin's zip password replaces any key derived from the
			// catalog.
			if (str != null && parser instanceof PrisCMReadParser) {
				key = CmccPluginImpl.getInstance(context).getZipFilePassword(
						bookId, str.id);
			}
			chapterModel = parser.loadChapter(str, key, BookModel
					.getInstance().getTheme());
			// The title is set to the nav point id so callers can use getTitle as the local
			// chapter id; a null result is not cached, so a failed load is tried again on the next
			// call.
			if (chapterModel != null) {
				chapterModel.setTitle(str.id);
				chapterModel.setIndex(str.index);
				chapterCache.put(str.id, chapterModel);
			}
		}
		return chapterModel;
	}

	@Override
	public BookTag parseTag(ProtocolBookTag tag) {
		// Builds a local tag from a protocol tag; returns null when the chapter can't be found or
		// loaded, when either position falls outside the chapter, or when the start paragraph lies
		// after the end paragraph.
		BookTag bookTag = new BookTag();
		bookTag.bookId = tag.bookId;
		bookTag.selectText = tag.selected;
		bookTag.markText = tag.remark;
		// desc carries the modification time as text, the same value buildProtocolTag writes into
		// it; text that doesn't parse gives 0 for both times.
		bookTag.createTime = BookUtil.parseLongOrZero(tag.desc);
		bookTag.modificationTime = BookUtil.parseLongOrZero(tag.desc);
		bookTag.updateTime = tag.updateTime;
		bookTag.ratio = tag.percent / parser.getNavPointCount();
		bookTag.action = tag.action;
		bookTag.type = tag.color;
		bookTag.serviceId = tag.serviceId;
		NavPoint point = findNavPoint(tag.chapterId);
		if (point == null) {
			return null;
		}
		PrisTextChapter chapter = loadChapter(point);
		if (chapter == null) {
			return null;
		}
		bookTag.beginChapterId = chapter.getTitle();
		bookTag.endChapterId = chapter.getTitle();
		bookTag.beginChapterIndex = chapter.getIndex();
		bookTag.endChapterIndex = chapter.getIndex();

		// startPos and endPos are unit offsets from the chapter start; each seek overwrites
		// paragraphIndex and charOffset, so the begin values are copied out before the second
		// seek.
		if (!seekParagraph(chapter, tag.startPos)) {
			return null;
		}
		bookTag.beginParagraph = paragraphIndex;
		bookTag.beginWord = charOffset;
		if (!seekParagraph(chapter, tag.endPos)) {
			return null;
		}
		bookTag.endParagraph = paragraphIndex;
		bookTag.endWord = charOffset;
		if (bookTag.beginParagraph > bookTag.endParagraph) {
			return null;
		}
		return bookTag;
	}

	@Override
	public ProtocolBookTag buildProtocolTag(BookTag tag) {
		// Inverse of parseTag, turning paragraph plus offset back into offsets from the chapter
		// start; if the chapter can't be found or loaded, the tag goes out with only the copied
		// fields and no positions.
		ProtocolBookTag protocolTag = new ProtocolBookTag();
		protocolTag.serviceId = tag.serviceId;
		protocolTag.selected = tag.selectText;
		protocolTag.bookId = tag.bookId;
		protocolTag.chapterId = tag.beginChapterId;
		protocolTag.remark = tag.markText;
		protocolTag.updateTime = tag.updateTime;
		protocolTag.action = tag.action;
		protocolTag.color = tag.type;
		protocolTag.desc = String.valueOf(tag.modificationTime);
		protocolTag.platform = 0;
		NavPoint point = parser.findSpinePoint(tag.beginChapterId);
		if (point == null) {
			return protocolTag;
		}
		PrisTextChapter chapter = loadChapter(point);
		if (chapter == null) {
			return protocolTag;
		}
		// The outgoing chapter id is the resolved point's id when resolvePoint finds one;
		// otherwise the local beginChapterId stays.
		NavPoint point2 = parser.resolvePoint(point, new Object[] {});
		if (point2 != null) {
			protocolTag.chapterId = point2.id;
		}

		// Sums the word counts of every paragraph before beginParagraph, then adds beginWord; e.g.
		// counts 5 and 3 with beginParagraph 2 and beginWord 4 give startPos 12.
		int words = 0;
		for (int i = 0; i < tag.beginParagraph; i++) {
			words += chapter.getParagraphWordCount(i);
		}
		protocolTag.startPos = words + tag.beginWord;
		// Adding 1 makes the position one-based so the first unit yields a nonzero fraction; e.g.
		// startPos 12 in a 100-word chapter gives 0.13.
		protocolTag.percent = (protocolTag.startPos + 1)
				/ (float) chapter.getWordCount();

		words = 0;
		for (int i = 0; i < tag.endParagraph; i++) {
			words += chapter.getParagraphWordCount(i);
		}
		protocolTag.endPos = words + tag.endWord;
		return protocolTag;
	}

	@Override
	public BookMark parseMark(ProtocolBookMark mark) {
		// Places a protocol bookmark inside its chapter from the fraction mark.percent; returns
		// null when the chapter is missing or the computed position lies past the chapter's end.
		BookMark bookMark = new BookMark();
		bookMark.bookId = mark.bookId;
		bookMark.note = mark.action;
		bookMark.percent = mark.percent / parser.getNavPointCount();
		bookMark.extra = mark.updateTime;
		bookMark.remark = mark.serviceId;
		bookMark.modificationTime = BookUtil.parseLongOrZero(mark.desc);
		bookMark.createTime = BookUtil.parseLongOrZero(mark.desc);
		NavPoint point = findNavPoint(mark.chapterId);
		if (point == null) {
			return null;
		}
		PrisTextChapter chapter = loadChapter(point);
		if (chapter == null) {
			return null;
		}
		bookMark.chapterId = chapter.getTitle();
		bookMark.chapterIndex = chapter.getIndex();
		// Counts units with each empty paragraph as one, matching seekParagraphByCount and
		// buildProtocolMark.
		int total = 0;
		for (int i = 0; i < chapter.getParagraphCount(); i++) {
			PrisTextParagraph paragraph = chapter.getParagraph(i);
			if (paragraph.getUnitCount() == 0) {
				total++;
			} else {
				total += paragraph.getUnitCount();
			}
		}
		// Rounds to the nearest unit and steps back one to undo the +1 in buildProtocolMark; e.g.
		// paragraph counts 5, 0, 3 give total 9, percent 8/9 gives word 8, and the seek to 7 lands
		// in paragraph 2 at offset 1.
		int word = (int) ((float) total * mark.percent + 0.5f);
		if (!seekParagraphByCount(chapter, word > 0 ? word - 1 : word)) {
			return null;
		}
		// The nav point title is kept as the text when the paragraph is missing or has no unit at
		// the offset.
		bookMark.markText = point.title;
		bookMark.paragraph = paragraphIndex;
		bookMark.word = charOffset;
		PrisTextParagraph para = chapter.getParagraph(bookMark.paragraph);
		if (para != null) {
			int unitCount = para.getUnitCount();
			final int PLAINTEXT_LENGTH = 15;
			// Takes up to 15 characters from the offset: with 20 units, offset 3 gives characters
			// 3 to 17, and offset 10 gives characters 10 to 19.
			if (unitCount > bookMark.word) {
				if (bookMark.word + PLAINTEXT_LENGTH - 1 < unitCount) {
					bookMark.markText = para.getPlainText().substring(
							bookMark.word,
							bookMark.word + PLAINTEXT_LENGTH);
				} else {
					bookMark.markText = para.getPlainText().substring(
							bookMark.word, unitCount);
				}
			}
		}
		return bookMark;
	}

	@Override
	public ProtocolBookMark buildProtocolMark(BookMark mark) {
		// Inverse of parseMark; when the chapter can't be found or loaded, percent is 0 and the
		// local chapter id is sent.
		ProtocolBookMark protocolBookMark = new ProtocolBookMark();
		protocolBookMark.action = mark.note;
		protocolBookMark.bookId = mark.bookId;
		protocolBookMark.chapterId = mark.chapterId;
		protocolBookMark.desc = String.valueOf(mark.modificationTime);
		protocolBookMark.platform = 0;
		protocolBookMark.serviceId = mark.remark;
		protocolBookMark.updateTime = mark.extra;
		NavPoint point = parser.findSpinePoint(mark.chapterId);
		if (point == null) {
			protocolBookMark.percent = 0;
			return protocolBookMark;
		}
		PrisTextChapter chapter = loadChapter(point);
		if (chapter == null) {
			protocolBookMark.percent = 0;
			return protocolBookMark;
		}
		NavPoint point2 = parser.resolvePoint(point, new Object[] {});
		if (point2 != null) {
			protocolBookMark.chapterId = point2.id;
		}
		int total = 0;
		int current = 0;
		// current counts units before the mark's paragraph, then adds the offset within it; total
		// ends as the units of the whole chapter, empties counting one. With counts 5, 0, 3,
		// paragraph 2 and word 1, current is 7 and total 9, giving percent 8/9.
		for (int i = 0; i < mark.paragraph; i++) {
			PrisTextParagraph paragraph = chapter.getParagraph(i);
			if (paragraph.getUnitCount() == 0) {
				total++;
				current++;
			} else {
				total += paragraph.getUnitCount();
				current += paragraph.getUnitCount();
			}
		}
		current = current + mark.word;
		for (int i = mark.paragraph; i < chapter.getParagraphCount(); i++) {
			PrisTextParagraph paragraph = chapter.getParagraph(i);
			if (paragraph.getUnitCount() == 0) {
				total++;
			} else {
				total += paragraph.getUnitCount();
			}
		}
		// A chapter with no paragraphs gives 0 instead of a division by zero.
		if (total > 0) {
			protocolBookMark.percent = (current + 1) / (float) total;
		} else {
			protocolBookMark.percent = 0;
		}
		return protocolBookMark;
	}

	@Override
	public ProtocolBookState buildProtocolState(BookState state) {
		// Same computation as buildProtocolMark, applied to the saved reading position; updateTime
		// is stamped with the current time rather than copied, and totalPercent carries the
		// whole-book fraction.
		ProtocolBookState protocolBookState = new ProtocolBookState();
		protocolBookState.bookId = state.bookId;
		protocolBookState.chapterId = state.chapterId;
		protocolBookState.updateTime = System.currentTimeMillis();
		protocolBookState.totalPercent = state.readPercent;
		NavPoint point = parser.findSpinePoint(state.chapterId);
		if (point == null) {
			protocolBookState.percent = 0;
			return protocolBookState;
		}
		PrisTextChapter chapter = loadChapter(point);
		if (chapter == null) {
			protocolBookState.percent = 0;
			return protocolBookState;
		}
		NavPoint point2 = parser.resolvePoint(point, new Object[] {});
		if (point2 != null) {
			protocolBookState.chapterId = point2.id;
		}
		int total = 0;
		int current = 0;
		for (int i = 0; i < state.paragraph; i++) {
			PrisTextParagraph paragraph = chapter.getParagraph(i);
			if (paragraph.getUnitCount() == 0) {
				total++;
				current++;
			} else {
				total += paragraph.getUnitCount();
				current += paragraph.getUnitCount();
			}
		}
		current = current + state.word;
		for (int i = state.paragraph; i < chapter.getParagraphCount(); i++) {
			PrisTextParagraph paragraph = chapter.getParagraph(i);
			if (paragraph.getUnitCount() == 0) {
				total++;
			} else {
				total += paragraph.getUnitCount();
			}
		}
		if (total > 0) {
			protocolBookState.percent = (current + 1) / (float) total;
		} else {
			protocolBookState.percent = 0;
		}
		return protocolBookState;
	}

	@Override
	public BookState parseState(ProtocolBookState state) {
		// Restores a reading position from a protocol state; returns null when the chapter is
		// missing or the position lies past its end.
		BookState bookState = new BookState();
		NavPoint point = findNavPoint(state.chapterId);
		if (point == null) {
			return null;
		}
		PrisTextChapter chapter = loadChapter(point);
		if (chapter == null) {
			return null;
		}
		bookState.bookId = state.bookId;
		bookState.chapterId = chapter.getTitle();
		bookState.chapterIndex = chapter.getIndex();
		// readPercentage keeps the fraction within the chapter; readPercent spreads it over the
		// book by nav point count, e.g. chapter index 3 of 10 at 0.5 gives 0.35.
		bookState.readPercentage = state.percent;
		bookState.readPercent = bookState.readPercentage / parser.getNavPointCount()
				+ (float) chapter.getIndex() / parser.getNavPointCount();
		bookState.readTime = state.updateTime;
		int total = 0;
		for (int i = 0; i < chapter.getParagraphCount(); i++) {
			PrisTextParagraph paragraph = chapter.getParagraph(i);
			if (paragraph.getUnitCount() == 0) {
				total++;
			} else {
				total += paragraph.getUnitCount();
			}
		}
		// Same rounding and step back of one as in parseMark.
		int word = (int) ((float) total * state.percent + 0.5f);
		boolean flag = seekParagraphByCount(chapter, word > 0 ? word - 1 : word);
		if (!flag) {
			return null;
		}
		bookState.paragraph = paragraphIndex;
		bookState.word = charOffset;
		return bookState;
	}

	// Result of the last seekParagraph / seekParagraphByCount call.
	int paragraphIndex;

	/**
	 * Unit offset within paragraphIndex; it is 0 whenever a position falls exactly on a
	 * paragraph's end.
	 */
	int charOffset;

	// Finds the paragraph and offset of a unit position; empty paragraphs
	// count as zero units.
	private boolean seekParagraph(PrisTextChapter listPara, int pos) {
		// A position exactly at a paragraph's end moves to offset 0 of the next non-empty
		// paragraph and fails if none follows. E.g. counts 5, 0, 3 with pos 5 give paragraph 2 at
		// offset 0, pos 6 gives paragraph 2 at offset 1, and pos 8 or more fails.
		int total = 0;
		int sz = listPara.getParagraphCount();
		for (int i = 0; i < sz; i++) {
			PrisTextParagraph paragraph = listPara.getParagraph(i);
			if (paragraph.getUnitCount() + total == pos) {
				int count = 0;
				while (count == 0) {
					i++;
					if (i >= sz) {
						break;
					}
					paragraph = listPara.getParagraph(i);
					count = paragraph.getUnitCount();
				}
				if (count > 0) {
					paragraphIndex = i;
					charOffset = 0;
					return true;
				} else {
					return false;
				}
			}
			if (paragraph.getUnitCount() + total > pos) {
				paragraphIndex = i;
				charOffset = pos - total;
				return true;
			}
			total += paragraph.getUnitCount();
		}
		return false;
	}

	// Like seekParagraph, but empty paragraphs count as one unit.
	private boolean seekParagraphByCount(PrisTextChapter listPara, int pos) {
		// Because every paragraph counts at least one unit, a position at a paragraph's end moves
		// to the very next paragraph, empty or not. With counts 5, 0, 3, pos 5 gives paragraph 1
		// and pos 6 gives paragraph 2, both at offset 0; the last paragraph's end or beyond fails.
		int total = 0;
		int sz = listPara.getParagraphCount();
		for (int i = 0; i < sz; i++) {
			PrisTextParagraph paragraph = listPara.getParagraph(i);
			int count = paragraph.getUnitCount() == 0 ? 1 : paragraph
					.getUnitCount();
			if (total + count == pos) {
				int pcount = 0;
				while (pcount == 0) {
					i++;
					if (i >= sz) {
						break;
					}
					paragraph = listPara.getParagraph(i);
					pcount = paragraph.getUnitCount() == 0 ? 1 : paragraph
							.getUnitCount();
				}
				if (pcount > 0) {
					paragraphIndex = i;
					charOffset = 0;
					return true;
				} else {
					return false;
				}
			}
			if (total + count > pos) {
				paragraphIndex = i;
				charOffset = pos - total;
				return true;
			}
			total += count;
		}
		return false;
	}

	@Override
	public void close() {
		// Releasing and nulling the parser makes open() return false afterwards; the chapter cache
		// is cleared and dropped too.
		if (parser != null) {
			parser.release();
			parser = null;
		}
		chapterCache.clear();
		chapterCache = null;
	}

	@Override
	public boolean open() {
		return parser != null;
	}

	@Override
	public BookTag parseRawTag(ProtocolBookTag tag) {
		// Copies the protocol tag as is without loading the chapter: percent stays unscaled,
		// startPos and endPos go into the word fields, and the chapter index is set only when the
		// chapter id resolves.
		BookTag bookTag = new BookTag();
		bookTag.bookId = tag.bookId;
		bookTag.selectText = tag.selected;
		bookTag.markText = tag.remark;
		bookTag.createTime = BookUtil.parseLongOrZero(tag.desc);
		bookTag.modificationTime = BookUtil.parseLongOrZero(tag.desc);
		bookTag.updateTime = tag.updateTime;
		bookTag.ratio = tag.percent;
		bookTag.action = tag.action;
		bookTag.type = tag.color;
		bookTag.serviceId = tag.serviceId;
		bookTag.beginChapterId = tag.chapterId;
		bookTag.beginWord = tag.startPos;
		bookTag.endWord = tag.endPos;
		bookTag.endChapterId = "";
		NavPoint point = findNavPoint(tag.chapterId);
		if (point != null)
			bookTag.beginChapterIndex = point.index;
		return bookTag;
	}

	@Override
	public BookMark parseRawMark(ProtocolBookMark mark) {
		// Copies fields with no parser work; chapterIndex is -1 and markText empty because no
		// chapter is loaded to compute them.
		BookMark bookMark = new BookMark();
		bookMark.bookId = mark.bookId;
		bookMark.note = mark.action;
		bookMark.percent = mark.percent;
		bookMark.extra = mark.updateTime;
		bookMark.remark = mark.serviceId;
		bookMark.markText = "";
		bookMark.chapterId = mark.chapterId;
		bookMark.chapterIndex = -1;
		bookMark.createTime = BookUtil.parseLongOrZero(mark.desc);
		bookMark.modificationTime = BookUtil.parseLongOrZero(mark.desc);
		return bookMark;
	}

	@Override
	public ProtocolBookTag buildRawProtocolTag(BookTag tag) {
		// Mirror of parseRawTag: the ratio and the word positions go back unchanged.
		ProtocolBookTag protocolTag = new ProtocolBookTag();
		protocolTag.bookId = tag.bookId;
		protocolTag.selected = tag.selectText;
		protocolTag.remark = tag.markText;
		protocolTag.updateTime = tag.updateTime;
		protocolTag.percent = tag.ratio;
		protocolTag.action = tag.action;
		protocolTag.color = tag.type;
		protocolTag.serviceId = tag.serviceId;
		protocolTag.chapterId = tag.beginChapterId;
		protocolTag.startPos = tag.beginWord;
		protocolTag.endPos = tag.endWord;
		protocolTag.desc = String.valueOf(tag.modificationTime);
		return protocolTag;
	}

	@Override
	public ProtocolBookMark buildRawProtocolMark(BookMark mark) {
		// Mirror of parseRawMark, copying fields back with no position conversion.
		ProtocolBookMark protocolMark = new ProtocolBookMark();
		protocolMark.bookId = mark.bookId;
		protocolMark.action = mark.note;
		protocolMark.percent = mark.percent;
		protocolMark.updateTime = mark.extra;
		protocolMark.serviceId = mark.remark;
		protocolMark.chapterId = mark.chapterId;
		protocolMark.desc = String.valueOf(mark.modificationTime);
		return protocolMark;
	}

	// Maps a protocol chapter id to the local nav point, falling back to a
	// direct lookup by id.
	private NavPoint findNavPoint(String chapterId) {
		// A TOC hit is replaced by its parent point, and the TOC entry's title is written onto
		// that parent object so callers such as parseMark still see the TOC title; without a TOC
		// hit, the id is looked up in the spine.
		NavPoint point = parser.findTocPoint(chapterId);
		if (point == null) {
			point = parser.findSpinePoint(chapterId);
		} else {
			NavPoint tmp = parser.getParentPoint(point);
			tmp.title = point.title;
			point = tmp;
		}
		return point;
	}
}
