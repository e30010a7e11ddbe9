/*
 * Models a highlight or note over a span of book text, placed by chapter, line and offset.
 * overlaps and contains order positions as (chapter, line, offset), most significant field first,
 * and count touching ends as overlapping. mergeNotes matches bookId and chapterId, then uses lines
 * and offsets only; it widens note1 in place and joins text and remarks through joinOverlapText
 * and joinRemarks. A note whose type is 1, which isDeleted tests, never overlaps, contains or
 * merges.
 */
package com.cydanex.commonreader.book.model;

import android.text.TextUtils;

public class BookNote {
    public String bookId;
	public String chapterId;
	
	public int startChapter;
	public int endChapter;
	
	public int startLine;
	public int endLine;
	
	public int startOffset;
	/**
	 * Starts at -1, like endRawOffset. mergeNotes copies each raw offset together with its offset,
	 * and PrisPageInfo compares raw offsets, not plain offsets, with line unit positions.
	 */
	public int startRawOffset=-1;
	public int endOffset;
	public int endRawOffset=-1;
	/** Chapter positions (units before the paragraph) of the start and end paragraphs. */
	public int startPosition;
	public int endPosition;

	/**
	 * 1 is what isDeleted tests and 0 what isPending tests; any other value passes every range
	 * test.
	 */
	public int type;
	public String text;
	public String remark;
	public String extraInfo;
	public String label;

	public Object tag;
	public float percent;
	
	public boolean overlaps(BookNote note){
		if(this.type == 1 || note.type == 1){
			return false;
		}
		return this.endChapter >= note.startChapter
				&& (this.endChapter != note.startChapter || this.endLine >= note.startLine)
				&& (this.endChapter != note.startChapter || this.endLine != note.startLine || this.endOffset >= note.startOffset)
				&& this.startChapter <= note.endChapter
				&& (this.startChapter != note.endChapter || this.startLine <= note.endLine)
				&& (this.startChapter != note.endChapter || this.startLine != note.endLine || this.startOffset <= note.endOffset);
	}
	
	/**
	 * Equal ranges contain each other, since both ends are compared inclusively in the same order
	 * as overlaps.
	 */
	public boolean contains(BookNote note){
		if(this.type == 1 || note.type == 1)
			return false;
		
		return note.startChapter >= this.startChapter
				&& (note.startChapter != this.startChapter || note.startLine >= this.startLine)
				&& (note.startChapter != this.startChapter || note.startLine != this.startLine || note.startOffset >= this.startOffset)
				&& note.endChapter <= this.endChapter
				&& (note.endChapter != this.endChapter || note.endLine <= this.endLine)
				&& (note.endChapter != this.endChapter || note.endLine != this.endLine || note.endOffset <= this.endOffset);
	}
	
	public boolean isDeleted(){
		return this.type == 1;
	}

	public boolean isPending(){
		return this.type == 0;
	}
	
	public boolean hasRemark(){
		return !TextUtils.isEmpty(this.remark);
	}
	
	/**
	 * Merges note2 into note1 when both belong to the same book and chapter and their ranges overlap.
	 * @param note1 note that receives the merged range, remark and text
	 * @param note2 note whose range is merged into note1
	 * @return true if the notes were merged
	 */
	public static boolean mergeNotes(BookNote note1, BookNote note2){
		// Every false return comes before note1 is written to, so note1 changes only when the
		// method returns true.
		if(note1.type == 1 || note2.type == 1)
			return false;
		// equals is called on note1's bookId and chapterId, so both must be non-null. startChapter
		// and endChapter are neither compared nor changed by a merge.
		if(!note1.bookId.equals(note2.bookId))
			return false;
		if(!note1.chapterId.equals(note2.chapterId))
			return false;
		// Line ranges that share no line cannot merge. The branches below cover four cases: note1
		// spans note2's lines, note2 spans note1's lines, or one note starts on an earlier line
		// and runs into the other. Offsets matter only on a line where both notes meet.
		if(note1.startLine > note2.endLine || note1.endLine < note2.startLine)
			return false;
		
		// note1 covers the lines of note2
		if(note1.startLine <= note2.startLine && note1.endLine >= note2.endLine){
			//	------------------------
			//      --------------
			if(note1.startLine < note2.startLine && note1.endLine > note2.endLine){
				note1.remark = joinRemarks(note1, note2);
				return true;
			}
			//	-------------------------
			//      -------------------
			if(note1.startLine < note2.startLine && note1.endLine == note2.endLine){
				// A single-line note2 on note1's last line may start after note1 ends there. For
				// example, note1 ending at offset 8 and note2 spanning 12..20 leave a gap and do
				// not merge. A multi-line note2 also covers earlier lines, so no gap is possible
				// in the else branch.
				if(note2.startLine == note2.endLine){
					if(note1.endOffset < note2.startOffset)
						return false;
					if(note1.endOffset < note2.endOffset){
						note1.endOffset = note2.endOffset;
						note1.endRawOffset = note2.endRawOffset;
						note1.remark = joinRemarks(note1, note2);
						note1.text = joinOverlapText(note1, note2);
						return true;
					}else{
						note1.remark = joinRemarks(note1, note2);
						return true;
					}
				}else{
					if(note1.endOffset < note2.endOffset){
						note1.endOffset = note2.endOffset;
						note1.endRawOffset = note2.endRawOffset;
						note1.remark = joinRemarks(note1, note2);
						note1.text = joinOverlapText(note1, note2);
						return true;
					}else{
						note1.remark = joinRemarks(note1, note2);
						return true;
					}
				}
			}
			//	-------------------------
			//	--------------------
			if(note1.startLine == note2.startLine && note1.endLine > note2.endLine){
				// This mirrors the case above on the shared first line. note1's start moves back
				// only when note2 starts earlier, and then note2's text goes in front.
				if(note2.startLine == note2.endLine){
					if(note1.startOffset > note2.endOffset)
						return false;
					if(note1.startOffset > note2.startOffset){
						note1.startOffset = note2.startOffset;
						note1.startRawOffset = note2.startRawOffset;
						note1.remark = joinRemarks(note1, note2);
						note1.text = joinOverlapText(note2, note1);
						return true;
					}else{
						note1.remark = joinRemarks(note1, note2);
						return true;
					}
				}else{
					if(note1.startOffset > note2.startOffset){
						note1.startOffset = note2.startOffset;
						note1.startRawOffset = note2.startRawOffset;
						note1.remark = joinRemarks(note1, note2);
						note1.text = joinOverlapText(note2, note1);
						return true;
					}else{
						note1.remark = joinRemarks(note1, note2);
						return true;
					}
				}
			}
			//	------------------------
			//	------------------------
			if(note1.startLine == note2.startLine && note1.endLine == note2.endLine){
				// Same single line: the tests below handle note1 covering note2, note1 covered by
				// note2, note1 first, and note2 first. If none holds, the offsets are apart. For
				// example, note1 0..3 and note2 5..8 match no test, and control falls through to
				// the final return false.
				if(note1.startLine == note1.endLine){
					//------------------------
					//-----------------
					if(note1.startOffset <= note2.startOffset && note1.endOffset >= note2.endOffset){
						note1.remark = joinRemarks(note1, note2);
						return true;
					}
					// ------------------------
					//-------------------------
					if(note1.startOffset >= note2.startOffset && note1.endOffset <= note2.endOffset){
						note1.startOffset = note2.startOffset;
						note1.startRawOffset = note2.startRawOffset;
						note1.endOffset = note2.endOffset;
						note1.endRawOffset = note2.endRawOffset;
						note1.remark = joinRemarks(note1, note2);
						note1.text = note2.text;
						return true;
					}
					// ------------------
					//	----------------
					if(note1.endOffset >= note2.startOffset && note1.startOffset < note2.startOffset){
						note1.endOffset = note2.endOffset;
						note1.endRawOffset = note2.endRawOffset;
						note1.remark = joinRemarks(note1, note2);
						note1.text = joinOverlapText(note1, note2);
						return true;
					}
					// ------------------
					//	----------------
					if(note2.endOffset >= note1.startOffset && note2.startOffset < note1.startOffset){
						note1.startOffset = note2.startOffset;
						note1.startRawOffset = note2.startRawOffset;
						note1.remark = joinRemarks(note1, note2);
						note1.text = joinOverlapText(note2, note1);
						return true;
					}
				}else{
					// ------------------
					// -------------------
					// -----------------
					int oldStartOffset = note1.startOffset;
					int oldEndOffset = note1.endOffset;
					if(note1.startOffset > note2.startOffset){
						note1.startOffset = note2.startOffset;
						note1.startRawOffset = note2.startRawOffset;
					}
					if(note1.endOffset < note2.endOffset){
						note1.endOffset = note2.endOffset;
						note1.endRawOffset = note2.endRawOffset;
					}
					note1.remark = joinRemarks(note1, note2);
					//下面是处理text文本
					if(oldStartOffset > note2.startOffset){
						if(oldEndOffset > note2.endOffset)
							note1.text = joinOverlapText(note2, note1);
						else
							note1.text = note2.text;
					}else if(oldStartOffset == note2.startOffset){
						if(oldEndOffset <= note2.endOffset)
							note1.text = note2.text;
					}else{
						if(oldEndOffset <= note2.endOffset)
							note1.text = joinOverlapText(note1, note2);
					}
					return true;
				}
			}
		// note2 covers the lines of note1
		}else if(note2.startLine <= note1.startLine && note2.endLine >= note1.endLine){
			//--------------
			// --------------------
			if(note2.startLine < note1.startLine && note2.endLine > note1.endLine){
				// note2 extends past note1 by whole lines on both sides, so note1 takes note2's
				// whole range and text, with note2's remark first.
				note1.startLine = note2.startLine;
				note1.startPosition = note2.startPosition;
				note1.endLine = note2.endLine;
				note1.endPosition = note2.endPosition;
				note1.startOffset = note2.startOffset;
				note1.startRawOffset = note2.startRawOffset;
				note1.endOffset = note2.endOffset;
				note1.endRawOffset = note2.endRawOffset;
				note1.remark = joinRemarks(note2, note1);
				note1.text = note2.text;
				return true;
			}
			// ----------------------
			// -------------------
			if(note2.startLine < note1.startLine && note2.endLine == note1.endLine){
				// A single-line note1 that starts after note2 ends on the shared line leaves a
				// gap. Otherwise note1 takes note2's start. If note2 also ends later, note2's text
				// replaces note1's; if not, the texts are joined with note2's first.
				if(note1.startLine == note1.endLine){
					if(note1.startOffset > note2.endOffset) 
						return false;
					if(note1.endOffset < note2.endOffset){
						note1.startLine = note2.startLine;
						note1.startPosition = note2.startPosition;
						note1.startOffset = note2.startOffset;
						note1.startRawOffset = note2.startRawOffset;
						note1.endOffset = note2.endOffset;
						note1.endRawOffset = note2.endRawOffset;
						note1.remark = joinRemarks(note2, note1);
						note1.text = note2.text;
						return true;
					}else{
						note1.startLine = note2.startLine;
						note1.startPosition = note2.startPosition;
						note1.startOffset = note2.startOffset;
						note1.startRawOffset = note2.startRawOffset;
						note1.remark = joinRemarks(note2, note1);
						note1.text = joinOverlapText(note2, note1);
						return true;
					}
				}else{
					if(note1.endOffset < note2.endOffset){
						note1.startLine = note2.startLine;
						note1.startPosition = note2.startPosition;
						note1.startOffset = note2.startOffset;
						note1.startRawOffset = note2.startRawOffset;
						note1.endOffset = note2.endOffset;
						note1.endRawOffset = note2.endRawOffset;
						note1.remark = joinRemarks(note2, note1);
						note1.text = note2.text;
						return true;
					}else{
						note1.startLine = note2.startLine;
						note1.startPosition = note2.startPosition;
						note1.startOffset = note2.startOffset;
						note1.startRawOffset = note2.startRawOffset;
						note1.remark = joinRemarks(note2, note1);
						note1.text = joinOverlapText(note2, note1);
						return true;
					}
				}
			}
			// ---------------
			// ---------------
			if(note2.startLine == note1.startLine && note2.endLine > note1.endLine){
				// A single-line note1 that ends before note2 starts on the shared line leaves a
				// gap. The end always becomes note2's. note1 keeps its own start only when it
				// begins earlier on that line.
				if(note1.startLine == note1.endLine){
					if(note1.endOffset < note2.startOffset)
						return false;
					if(note1.startOffset < note2.startOffset){
						note1.endLine = note2.endLine;
						note1.endPosition = note2.endPosition;
						note1.endOffset = note2.endOffset;
						note1.endRawOffset = note2.endRawOffset;
						note1.remark = joinRemarks(note2, note1);
						note1.text = joinOverlapText(note1, note2);
						return true;
					}else{
						note1.startOffset = note2.startOffset;
						note1.startRawOffset = note2.startRawOffset;
						note1.endLine = note2.endLine;
						note1.endPosition = note2.endPosition;
						note1.endOffset = note2.endOffset;
						note1.endRawOffset = note2.endRawOffset;
						note1.remark = joinRemarks(note2, note1);
						note1.text = note2.text;
						return true;
					}
				}else{
					if(note1.startOffset < note2.startOffset){
						note1.endLine = note2.endLine;
						note1.endPosition = note2.endPosition;
						note1.endOffset = note2.endOffset;
						note1.endRawOffset = note2.endRawOffset;
						note1.remark = joinRemarks(note2, note1);
						note1.text = joinOverlapText(note1, note2);
						return true;
					}else{
						note1.startOffset = note2.startOffset;
						note1.startRawOffset = note2.startRawOffset;
						note1.endLine = note2.endLine;
						note1.endPosition = note2.endPosition;
						note1.endOffset = note2.endOffset;
						note1.endRawOffset = note2.endRawOffset;
						note1.remark = joinRemarks(note2, note1);
						note1.text = note2.text;
						return true;
					}
				}
			}
		// note1 starts on an earlier line and reaches into note2
		}else if(note1.startLine < note2.startLine && note1.endLine >= note2.startLine){
			// ----------
			//         -----
			if(note1.endLine > note2.startLine){
				note1.endLine = note2.endLine;
				note1.endPosition = note2.endPosition;
				note1.endOffset = note2.endOffset;
				note1.endRawOffset = note2.endRawOffset;
				note1.remark = joinRemarks(note1, note2);
				note1.text = joinOverlapText(note1, note2);
				return true;
			}
			// ----------
			//          ----
			if(note1.endLine == note2.startLine){
				// For example, note1 ending at offset 5 and note2 starting at 6 do not merge, but
				// equal offsets do.
				if(note1.endOffset < note2.startOffset)
					return false;
				note1.endLine = note2.endLine;
				note1.endPosition = note2.endPosition;
				note1.endOffset = note2.endOffset;
				note1.endRawOffset = note2.endRawOffset;
				note1.remark = joinRemarks(note1, note2);
				note1.text = joinOverlapText(note1, note2);
				return true;
			}
		// note2 starts on an earlier line and reaches into note1
		}else if(note2.startLine < note1.startLine && note2.endLine >= note1.startLine){
			//          ----
			// ----------
			if(note2.endLine > note1.startLine){
				note1.startLine = note2.startLine;
				note1.startPosition = note2.startPosition;
				note1.startOffset = note2.startOffset;
				note1.startRawOffset = note2.startRawOffset;
				note1.remark = joinRemarks(note2, note1);
				note1.text = joinOverlapText(note2, note1);
				return true;
			}
			//      ----
			// ----------
			if(note2.endLine == note1.startLine){
				if(note2.endOffset < note1.startOffset)
					return false;
				note1.startLine = note2.startLine;
				note1.startPosition = note2.startPosition;
				note1.startOffset = note2.startOffset;
				note1.startRawOffset = note2.startRawOffset;
				note1.remark = joinRemarks(note2, note1);
				note1.text = joinOverlapText(note2, note1);
				return true;
			}
		}
		return false;
	}

	/**
	 * first must be the note whose text comes earlier in the book. If either text is empty the
	 * other is returned unchanged, and two empty texts give "".
	 */
	private static String joinOverlapText(BookNote first, BookNote last){
		String text = "";
		if(TextUtils.isEmpty(first.text) && TextUtils.isEmpty(last.text))
			return text;
		if(!TextUtils.isEmpty(first.text) && TextUtils.isEmpty(last.text))
			return first.text;
		if(TextUtils.isEmpty(first.text) && !TextUtils.isEmpty(last.text))
			return last.text;

		int l1 = first.text.length();
		int l2 = last.text.length();
		// The loop stops at the longest suffix/prefix match. For example, "aa"
		// and "aab" match at i=2 and give "aab". With no match at all, last's text is dropped.
		for (int i = Math.min(l2, l1); i >= 1; i--) {
			if(first.text.substring(l1-i, l1).equals(last.text.substring(0, i))){
				StringBuffer sbf = new StringBuffer();
				sbf.append(first.text).append(last.text.substring(i, l2));
				text = sbf.toString();
				return text;
			}
		}
		text = first.text;
		return text;
	}

	/**
	 * Both remarks are trimmed and joined with a comma, first before second. Repeats are kept, so
	 * "a" and "a" give "a,a".
	 */
	private static String joinRemarks(BookNote first, BookNote second){
		String remark = "";
		if(TextUtils.isEmpty(first.remark) && TextUtils.isEmpty(second.remark))
			return remark;
		if(!TextUtils.isEmpty(first.remark) && TextUtils.isEmpty(second.remark))
			return first.remark.trim();
		if(TextUtils.isEmpty(first.remark) && !TextUtils.isEmpty(second.remark))
			return second.remark.trim();
		StringBuffer sb = new StringBuffer();
		sb.append(first.remark.trim()).append(",").append(second.remark.trim());
		remark = sb.toString();
		return remark;
	}
}
