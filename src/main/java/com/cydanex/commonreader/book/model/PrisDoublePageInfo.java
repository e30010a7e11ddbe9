/*
 * Pairs the left and right pages of a two-page spread. Chapter queries read only the left page's
 * first or last chapter, and return -1 or null when the left page has no lines. Two spreads are
 * equal when both sides are equal under PrisPageInfo.equals.
 */
package com.cydanex.commonreader.book.model;

public class PrisDoublePageInfo {
	/**
	 * Both pages are created once and reused; clear resets them rather than replacing them.
	 */
	public PrisPageInfo leftPage = new PrisPageInfo(), rightPage = new PrisPageInfo();
	
	public boolean isLeftEndMarked(){
		return leftPage.hasLines() ? leftPage.endsWithMarker() : false;
	}
	
	public String getChapterName(){
		return leftPage.hasLines() ? leftPage.getFirstChapter().getTitle() : null;
	}
	
	public int getChapterIndex(){
		return leftPage.hasLines() ? leftPage.getFirstChapter().getIndex() : -1;
	}
	
	public int getChapterLength(){
		return leftPage.hasLines() ? leftPage.getFirstChapter().getCursor() : -1;
	}
	
	public int getChapterOffset(){
		return leftPage.hasLines() ? leftPage.getFirstChapter().getPrevIndex() : -1;
	}
	
	public int getLastChapterEnd(){
		return leftPage.hasLines() ? leftPage.getLastChapter().getNextIndex() : -1;
	}
	
	@Override
	public boolean equals(Object o){
		if(o == null || !(o instanceof PrisDoublePageInfo))
			return false;
		PrisDoublePageInfo page = (PrisDoublePageInfo)o;
		if(this == page)
			return true;
		return leftPage.equals(page.leftPage) && rightPage.equals(page.rightPage);
	}
	
	public void clear(){
		leftPage.reset();
		rightPage.reset();
	}
	
	public boolean hasLeft(){
		return leftPage.hasLines();
	}
	
	@Override
	public String toString(){
		String l = leftPage.hasLines() ? "Left: " + leftPage.toString() : "Left pageinfo is empty !";
		String r = rightPage.hasLines() ? "Right: " + rightPage.toString() : "Right pageinfo is empty !";
		return l + "\n" + r; 
	}
}
