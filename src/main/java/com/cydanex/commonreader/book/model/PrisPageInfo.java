/*
 * Holds the lines of one laid-out page in reading order. It reports where the page sits in its
 * chapter, which notes, name indexes and search hits fall on it, and how it compares with another
 * page. Notes are kept on each PrisTextChapter, so the note methods walk the lines, visit each
 * chapter once per run of consecutive lines, and read from or forward to that chapter.
 */
package com.cydanex.commonreader.book.model;

import com.cydanex.commonreader.view.ViewHolder;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PrisPageInfo {
	public int pageIndex;
	/**
	 * Adding to this public list directly skips the charCount update that addLine makes.
	 */
	public LinkedList<PrisTextLine> lines = new LinkedList<PrisTextLine>();
	private ViewHolder holder;
	/**
	 * Integer.MIN_VALUE means unset; hasRange needs both ends set, and reset or resetRange unsets
	 * them.
	 */
	private int startLine = Integer.MIN_VALUE;
	private int endLine = Integer.MIN_VALUE;
	private int startCount;
	private int charCount;
	private int endPosition;
	private boolean flagged;
	private int startOffset = -1;
	private String title = "";
	
	@Override
	public boolean equals(Object o) {
		if(o == null || !(o instanceof PrisPageInfo))
			return false;
		PrisPageInfo page = (PrisPageInfo)o;
		if(this == page)
			return true;
		if(lines.size() == 0 && page.lines.size() == 0)
			return true;
		return lines.size()> 0 && page.lines.size() > 0
				&& lines.getFirst() == page.lines.getFirst() && lines.getLast() == page.lines.getLast();
	}

	/**
	 * Requires the same line count and matching chapterStart, lineIndex and chapter title, index
	 * and cursor on the first line, and also on the last line when there is more than one. This
	 * works for pages built from different line objects. Chapter titles must be non-null.
	 */
	public boolean isSameRange(PrisPageInfo page){
		if(page == null)
			return false;
		if(this == page)
			return true;
		int pageLineCounts = page.lines.size();
		int selfLineCounts = lines.size();
		if(selfLineCounts == 0 && pageLineCounts == 0)
			return true;
		if(selfLineCounts == 0 || selfLineCounts != pageLineCounts)
			return false;
		PrisTextLine selfTextLine = lines.getFirst();
		PrisTextLine pageTextLine = page.lines.getFirst();
		if(!(selfTextLine.chapterStart == pageTextLine.chapterStart && selfTextLine.lineIndex == pageTextLine.lineIndex
				&& selfTextLine.chapter.getTitle().equals(pageTextLine.chapter.getTitle()) && selfTextLine.chapter.getIndex() == pageTextLine.chapter.getIndex() &&
				selfTextLine.chapter.getCursor() == pageTextLine.chapter.getCursor()))
			return false;
		if(selfLineCounts == 1)
			return true;
		selfTextLine = lines.getLast();
		pageTextLine = page.lines.getLast();
		return (selfTextLine.chapterStart == pageTextLine.chapterStart && selfTextLine.lineIndex == pageTextLine.lineIndex
				&& selfTextLine.chapter.getTitle().equals(pageTextLine.chapter.getTitle()) && selfTextLine.chapter.getIndex() == pageTextLine.chapter.getIndex() &&
						selfTextLine.chapter.getCursor() == pageTextLine.chapter.getCursor());
	}
	
	/**
	 * Shares pageInfo's line objects instead of copying them. holder, title, startLine and endLine
	 * are left as they were. A null argument changes nothing and returns false.
	 */
	public boolean copyFrom(PrisPageInfo pageInfo){
		if(pageInfo != null){
			startCount = 0;
			lines.clear();
			lines.addAll(pageInfo.lines);
			pageIndex = pageInfo.pageIndex;
			charCount = pageInfo.charCount;
			startCount = pageInfo.getStartCount();
			endPosition = pageInfo.getEndPosition();
			flagged = pageInfo.flagged;
			startOffset = pageInfo.startOffset;
			return true;
		}
		return false;
	}
	
	public boolean isFlagged(){
		return flagged;
	}
	
	public void setFlagged(boolean flagged){
		this.flagged = flagged;
	}
	
	public ViewHolder getHolder(){
		return this.holder;
	}
	
	public void setHolder(ViewHolder holder){
		this.holder = holder;
	}
	
	public String getTitle(){
		return this.title;
	}
	
	public PrisPageInfo setTitle(String title){
		this.title = title;
		return this;
	}
	
	/**
	 * charCount, pageIndex, endPosition and holder keep their values.
	 */
	public void reset(){
		lines.clear();
		startCount = 0;
		startLine = Integer.MIN_VALUE;
		endLine = Integer.MIN_VALUE;
		flagged = false;
		startOffset = -1;
		title = "";
	}
	
	public void resetRange(){
		startLine = Integer.MIN_VALUE;
		endLine = Integer.MIN_VALUE;
	}
	
	public int getStartLine(){
		return startLine;
	}
	
	public void setStartLine(int startLine){
		this.startLine = startLine;
	}

	public int getEndLine(){
		return endLine;
	}
	
	public void setEndLine(int endLine){
		this.endLine = endLine;
	}
	
	public int getStartCount() {
		return startCount;
	}

	public PrisPageInfo setStartCount(int startCount) {
		this.startCount = startCount;
		return this;
	}
	
	public boolean hasRange(){
		return endLine != Integer.MIN_VALUE && startLine != Integer.MIN_VALUE;
	}
	
	public int getEndPosition() {
		return endPosition;
	}

	public void setEndPosition(int endPosition) {
		this.endPosition = endPosition;
	}

	public boolean hasLines(){
		return lines.size() > 0;
	}
	
	/**
	 * An empty page returns -1004, so isCoverPage, isFirstPage and isLastPage are false for it,
	 * even though startsAtOrigin and endsAtChapterEnd return true.
	 */
	public int getFirstChapterKind() {
		if(this.lines.isEmpty())
			return -1004;
		return this.lines.getFirst().chapter.getState();
	}

	public void addLine(PrisTextLine line) {
		lines.addLast(line);
		// Adds the line's unit span from paragraphIndex to startUnit inclusive. For example,
		// paragraphIndex 5 and startUnit 14 add 10.
		charCount += line.startUnit - line.paragraphIndex + 1;
	}

	/**
	 * On an empty page LinkedList throws NoSuchElementException here and in getLastLine.
	 */
	public PrisTextLine getFirstLine() {
		return lines.getFirst();
	}

	public PrisTextLine getLastLine() {
		return lines.getLast();
	}

	public PrisTextChapter getFirstChapter() {
		PrisTextChapter chapter = null;
		if(!lines.isEmpty()){
			try {
				chapter = lines.getFirst().chapter;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return chapter;
	}

	/**
	 * There is no emptiness test here; the exception from an empty list is caught and null is
	 * returned instead.
	 */
	public PrisTextChapter getLastChapter() {
		PrisTextChapter chapter = null;
		try {
			chapter = lines.getLast().chapter;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return chapter;
	}
	
	public boolean startsAtOrigin(){
		if(lines.size() == 0)
			return true;
		return lines.getFirst().chapterStart == 0 && lines.getFirst().lineIndex == 0;
	}
	
	/**
	 * For a chapter of 12 paragraphs whose last paragraph has 40 units, this is true only when the
	 * last line has chapterStart 11 and startUnit 39.
	 */
	public boolean endsAtChapterEnd(){
		if(lines.size() == 0)
			return true;
		int lastTextLineIndex = lines.getLast().chapter.getParagraphCount() - 1;
		int lastOffset = lines.getLast().chapter.getParagraph(lastTextLineIndex).getUnitTotal() - 1;
		return lines.getLast().chapterStart == lastTextLineIndex && lines.getLast().startUnit == lastOffset;
	}
	
	public boolean isCoverPage(){
		return getFirstChapterKind() == -1000;
	}
	
	public boolean isFirstPage(){
		int firstKind = this.getFirstChapterKind();
		return firstKind == -1000 && this.startsAtOrigin();
	}

	public boolean isLastPage(){
		int firstKind = this.getFirstChapterKind();
		return firstKind == -1000 && this.endsAtChapterEnd();
	}
	
	public List<PrisTextLine> getLines(){
		return this.lines;
	}
	
	public PrisTextLine getLine(int index){
		return this.lines.get(index);
	}
	
	public float getFirstLineY(){
		if(lines.size() == 0)
			return 0f;
		PrisTextLine line = lines.getFirst();
		return line.chapter.getProgress(line.chapterStart, line.paragraphIndex);
	}
	
	/**
	 * Uses the chapter of the first line whose chapter index equals note.startChapter. Returns 0
	 * when that chapter is not on the page.
	 */
	public float getNoteOffsetY(BookNote note){
		if(lines.size() == 0)
			return 0f;
		PrisTextChapter chapter = null;
		for (PrisTextLine textLine : lines) {
			if(textLine.chapter.getIndex() == note.startChapter){
				chapter = textLine.chapter;
				break;
			}
		}
		return chapter != null ? chapter.getProgress(note.startLine, note.startRawOffset) : 0f;
	}
	
	public List<BookNote> getNotes(){
		return collectNotes(false);
	}
	
	public List<BookNote> collectNotes(boolean deleted){
		if(lines.size() == 0)
			return null;
		List<BookNote> notes = null;
		PrisTextChapter tempChapter = null;
		notes = new ArrayList<BookNote>();
		PrisTextLine firstLine = lines.getFirst();
		PrisTextLine lastLine = lines.getLast();
		for (PrisTextLine line : lines) {
			if(tempChapter != line.chapter){
				tempChapter = line.chapter;
				List<BookNote> list = tempChapter.getNotes();
				for (BookNote note : list) {
					if(tempChapter == firstLine.chapter && note.endChapter == tempChapter.getIndex() && (note.endLine < firstLine.chapterStart || (note.endLine == firstLine.chapterStart && note.endRawOffset < firstLine.paragraphIndex)))
						continue;
					if(tempChapter == lastLine.chapter && note.startChapter == tempChapter.getIndex() && (note.startLine > lastLine.chapterStart || (note.startLine == lastLine.chapterStart && note.startRawOffset > lastLine.startUnit)))
						continue;
					// addNote gives a note to every chapter of the page within its range, so the
					// same object can appear in more than one list. contains here relies on
					// BookNote's inherited identity equals.
					if(notes.contains(note))
						continue;
					if(deleted && !note.isDeleted())
						continue;
					notes.add(note);
				}
			}
		}
		return notes;
	}
	
	/**
	 * Keeps lines of paragraph index.paragraph whose span from paragraphIndex to startUnit meets
	 * index.startOffset..endOffset inclusive.
	 */
	public List<PrisTextLine> getLinesForIndex(BookNameIndex index){
		if(lines.size() == 0)
			return null;
		List<PrisTextLine> lineList = new ArrayList<PrisTextLine>();
		for (PrisTextLine textLine : lines) {
			if(textLine.chapterStart != index.paragraph)
				continue;
			if(textLine.startUnit < index.startOffset || textLine.paragraphIndex > index.endOffset)
				continue;
			lineList.add(textLine);
		}
		return lineList;
	}
	
	/**
	 * A line is kept when it lies between the note's start and end, checked by chapter index, then
	 * paragraph, then unit. On the start paragraph its startUnit must reach startRawOffset; on the
	 * end paragraph its paragraphIndex must not pass endRawOffset.
	 */
	public List<PrisTextLine> getLinesInNote(BookNote note){
		if(lines.size() == 0)
			return null;
		List<PrisTextLine> lineList = new ArrayList<PrisTextLine>();
		for (PrisTextLine textLine : lines) {
			if(textLine.chapter.getIndex() < note.startChapter)
				continue;
			if(textLine.chapter.getIndex() == note.startChapter && textLine.chapterStart < note.startLine)
				continue;
			if(textLine.chapter.getIndex() == note.startChapter && textLine.chapterStart == note.startLine && textLine.startUnit < note.startRawOffset)
				continue;
			if(textLine.chapter.getIndex() > note.endChapter)
				continue;
			if(textLine.chapter.getIndex() == note.endChapter && textLine.chapterStart > note.endLine)
				continue;
			if(textLine.chapter.getIndex() == note.endChapter && textLine.chapterStart == note.endLine && textLine.paragraphIndex > note.endRawOffset)
				continue;
			lineList.add(textLine);
		}
		return lineList;
	}
	
	/**
	 * Returns the first note in collectNotes order that contains note. The page must have lines,
	 * because getNotes returns null for an empty page.
	 */
	public BookNote findNoteContaining(BookNote note){
		List<BookNote> list = this.getNotes();
		for (BookNote bookNote : list) {
			if(bookNote.contains(note))
				return bookNote;
		}
		return null;
	}
	
	/**
	 * Only chapters on this page whose index lies within startChapter..endChapter are told;
	 * addNote does the same.
	 */
	public void removeNote(BookNote note) {
		if(lines.size() == 0)
			return;
		PrisTextChapter tempChapter = null;
		for (PrisTextLine line : lines) {
			if (tempChapter != line.chapter) {
				tempChapter = line.chapter;
				if(tempChapter.getIndex() < note.startChapter || tempChapter.getIndex() > note.endChapter)
					continue;
				tempChapter.removeNote(note);
			}
		}
	}
	
	public void addNote(BookNote note){
		if(this.lines.size() == 0)
			return;
		PrisTextChapter tempChapter = null;
		for (PrisTextLine line : lines) {
			if (tempChapter != line.chapter) {
				tempChapter = line.chapter;
				if(tempChapter.getIndex() < note.startChapter || tempChapter.getIndex() > note.endChapter)
					continue;
				tempChapter.addNote(note);
			}
		}
	}
	
	/**
	 * Like getLinesForIndex, but the line's chapter index must also equal searchInfo.chapterIndex.
	 */
	public List<PrisTextLine> getLinesForSearch(TextSearchInfo searchInfo){
		if(lines.size() == 0)
			return null;
		List<PrisTextLine> searchInPage = new ArrayList<PrisTextLine>();
		for (PrisTextLine line : lines) {
			if(line.chapter.getIndex() != searchInfo.chapterIndex)
				continue;
			if(line.chapterStart != searchInfo.paragraph)
				continue;
			if(line.startUnit < searchInfo.startOffset)
				continue;
			if(line.paragraphIndex > searchInfo.endOffset)
				continue;
			searchInPage.add(line);
		}
		return searchInPage;
	}

	public int getCharCount() {
		return charCount;
	}
	
	/**
	 * Filters like collectNotes, but by paragraph and start and end offsets only; duplicates are
	 * skipped through BookNameIndex's equals.
	 */
	public List<BookNameIndex> getNameIndexes(){
		if(lines.size() == 0)
			return null;
		List<BookNameIndex> indexes = null;
		PrisTextChapter tempChapter = null;
		indexes = new ArrayList<BookNameIndex>();
		PrisTextLine firstLine = lines.getFirst();
		PrisTextLine lastLine = lines.getLast();
		for (PrisTextLine line : lines) {
			if(tempChapter != line.chapter){
				tempChapter = line.chapter;
				List<BookNameIndex> list = tempChapter.getNameIndexes();
				for (BookNameIndex nameIndex : list) {
					if(tempChapter == firstLine.chapter && (nameIndex.paragraph < firstLine.chapterStart || (nameIndex.paragraph == firstLine.chapterStart && nameIndex.endOffset < firstLine.paragraphIndex)))
						continue;
					if(tempChapter == lastLine.chapter && (nameIndex.paragraph > lastLine.chapterStart || (nameIndex.paragraph == lastLine.chapterStart && nameIndex.startOffset > lastLine.startUnit)))
						continue;
					if(indexes.contains(nameIndex))
						continue;
					indexes.add(nameIndex);
				}
			}
		}
		return indexes;
	}
	
	/**
	 * A page holding a full-page image, whose paragraph breaks the page after it.
	 */
	public boolean isFullPage() {
		if (lines.isEmpty())
			return false;
		PrisTextLine line = lines.getFirst();
		// Only the first line's paragraph is checked, and a null paragraph gives false.
		PrisTextParagraph paragraph = line.chapter.getParagraph(line.chapterStart);
		return paragraph != null && paragraph.getKind() == 10 && paragraph.isPageBreakAfter();
	}

	public boolean endsWithMarker() {
		if(!lines.isEmpty()) {
			// Tests the last line's styleKind against 43 as it stands.
			return (getLastLine().styleKind == 43);
		}
		return false;
	}
}
