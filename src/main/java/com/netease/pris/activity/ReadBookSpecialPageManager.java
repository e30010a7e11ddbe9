/*
 * Draws the reader's special pages by an integer type and turns taps on their buttons into
 * ReadBookActivity callbacks. Button rects are passed to DrawSpecialPageHelp when drawing and
 * hit-tested when touched, each with a pressed flag that the drawing reads and touches set. A
 * press starts on ACTION_DOWN inside a rect, is held through ACTION_MOVE, and fires only if
 * ACTION_UP lands inside the same rect. Any consumed event makes the ReadBookView redraw. Pay-page
 * content and pageFlag come in through putPageContent and setPageFlag.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.netease.library.ui.readbook.model.BookPageContent;
import com.netease.pris.R;
import com.netease.pris.book.model.BookModel;
import com.netease.pris.newbook.manager.DrawSpecialPageHelp;
import com.cydanex.commonreader.IBookReadHelp;
import com.cydanex.commonreader.view.ReadBookView;

import java.util.HashMap;

public class ReadBookSpecialPageManager {
	
	private ReadBookActivity activity;
	private Context context;
	private IBookReadHelp readHelp;
	private ReadBookView readBookView;
	
	private RectF firstRect;
	private RectF secondRect;
	private RectF thirdRect;
	private RectF fourthRect;
	private boolean firstPressed;
	private boolean secondPressed;
	private boolean thirdPressed;
	private boolean fourthPressed;
	private RectF fifthRect;
	private boolean fifthPressed;
	private RectF sixthRect;
	private boolean sixthPressed;
	private RectF seventhRect;
	private boolean seventhPressed;
	
	/**
	 * One rect and one flag serve types 1005, 1006 and 1008.
	 */
	private RectF errorRect;
	private boolean errorPressed;
	
	/**
	 * Passed both to the full pay page drawing and to the first and third pay button callbacks, so
	 * a click reports the same flag the page was drawn with.
	 */
	private boolean pageFlag;
	
	public ReadBookSpecialPageManager(ReadBookActivity activity,IBookReadHelp readHelp,ReadBookView readBookView) {
		this.activity = activity;
		this.context = this.activity;
		this.readHelp = readHelp;
		this.readBookView = readBookView;
		
		// All rects start empty (0,0,0,0), and RectF.contains is false for an empty rect, so no
		// tap hits a button until that rect has bounds.
		firstRect = new RectF();
		secondRect = new RectF();
		thirdRect = new RectF();
		fourthRect = new RectF();
		fifthRect = new RectF();
		sixthRect = new RectF();
		seventhRect = new RectF();
		errorRect = new RectF();
	}
	
	public void drawSpecialPage(Canvas canvas, int x ,int y, String chapterId, int type){
		switch (type) {
		case 1000:
			String subscribeTry = readHelp.getResString(chapterId, new Object[0]);
			// null when no content has been put for this chapter.
			BookPageContent contentTry = contentCache.get(chapterId);
			// Pay type 2 or whole-book pay uses the simple layout; otherwise the fuller layout
			// with more buttons and pageFlag is drawn.
			if(BookModel.getInstance().getPayType() == 2 || BookModel.getInstance().isWholeBookPay()){
				DrawSpecialPageHelp.drawPayPageSimple(context, canvas, subscribeTry, x, y, firstPressed, firstRect, contentTry);
			} else {
				DrawSpecialPageHelp.drawPayPage(context, canvas, subscribeTry,x, y, firstPressed, firstRect, secondPressed, secondRect, pageFlag, thirdRect,contentTry);
			}
			break;
		case 1001:
			String subscribe = readHelp.getResString(chapterId, new Object[0]);
			DrawSpecialPageHelp.drawChapterPage(context, canvas, subscribe, chapterId, x, y, activity.getBookInfo());
			break;
		case 1002:
			String readNotify = readHelp.getResString(chapterId, new Object[0]);
			DrawSpecialPageHelp.drawActionPage(context, canvas, readNotify, x, y, fifthPressed, fifthRect);
			break;
		case 1003:
			String nomore = readHelp.getResString(chapterId, new Object[0]);
			DrawSpecialPageHelp.drawNoNextChapterPage(context, canvas, nomore, x, y, sixthPressed, sixthRect);
			break;
		case 1004:
			String before = readHelp.getResString(chapterId, new Object[0]);
			DrawSpecialPageHelp.drawNoPreviousChapterPage(context, canvas, before, x, y, seventhPressed, seventhRect);
			break;
		case 1005:
			String no_data = readHelp.getResString(chapterId, new Object[0]);
			// Types 1005, 1006 and 1008 all use drawErrorPage and errorRect; only the second
			// message string differs.
			DrawSpecialPageHelp.drawErrorPage(context, canvas, no_data,context.getString(R.string.net_connect_time_out_subscribe_book_fail), x, y, errorPressed, errorRect);
			break;
		case 1006:
			String no_data_two = readHelp.getResString(chapterId, new Object[0]);
			DrawSpecialPageHelp.drawErrorPage(context, canvas, no_data_two,context.getString(R.string.subscribe_book_fail_try_again), x, y, errorPressed, errorRect);
			break;
		case 1007:
			DrawSpecialPageHelp.drawLoadingPage(context, canvas, x, y);
			break;
		case 1008:
			String no_data_three = readHelp.getResString(chapterId, new Object[0]);
			DrawSpecialPageHelp.drawErrorPage(context, canvas, no_data_three,context.getString(R.string.str_error_have_exception), x, y, errorPressed, errorRect);
			break;
		}
	}
	
	public boolean handleTouchEvent(MotionEvent event, String chapterId ,int type){
		boolean result = false;
		switch (type) {
		case 1000:
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				// Because of the else-if chain, a touch inside overlapping rects goes to the first
				// rect listed.
				if(firstRect.contains(event.getX(), event.getY())){
					firstPressed = true;
					result = true;
				} else if(secondRect.contains(event.getX(), event.getY())){
					secondPressed = true;
					result = true;
				} else if(thirdRect.contains(event.getX(), event.getY())){
					thirdPressed = true;
					result = true;
				} else if(fourthRect.contains(event.getX(), event.getY())){
					fourthPressed = true;
					result = true;
				}
			}else if(event.getAction() == MotionEvent.ACTION_MOVE){
				if(firstPressed){
					result = true;
				} else if(secondPressed){
					result = true;
				} else if(thirdPressed){
					result = true;
				} else if(fourthPressed){
					result = true;
				}
			} else if(event.getAction() == MotionEvent.ACTION_UP){
				
				// Example: DOWN inside firstRect, then UP inside it, calls
				// onPayFirstButtonClick(pageFlag, chapterId) and returns true. An UP outside the
				// rect returns false and runs no callback.
				boolean inRect = false;
				if(firstPressed){
					if(firstRect.contains(event.getX(), event.getY())){
						activity.onPayFirstButtonClick(pageFlag,chapterId);
						inRect = true;
					}
				} else if(secondPressed){
					if(secondRect.contains(event.getX(), event.getY())){
						activity.onPaySecondButtonClick(chapterId);
						inRect = true;
					}
				} else if(thirdPressed){
					if(thirdRect.contains(event.getX(), event.getY())){
						activity.onPayThirdButtonClick(pageFlag,chapterId);
						inRect = true;
					}
				} else if(fourthPressed){
					if(fourthRect.contains(event.getX(), event.getY())){
						activity.onPayFourthButtonClick();
						inRect = true;
					}
				}
				
				// Every UP clears all four flags, whether or not a button fired.
				firstPressed = false;
				secondPressed = false;
				thirdPressed = false;
				fourthPressed = false;
				
				result = inRect;
			}
			break;
		case 1002:
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				if(fifthRect.contains(event.getX(), event.getY())){
					fifthPressed = true;
					result = true;
				}
			}else if(event.getAction() == MotionEvent.ACTION_MOVE){
				if(fifthPressed){
					result = true;
				}
			} else if(event.getAction() == MotionEvent.ACTION_UP){
				boolean inRect = false;
				if(fifthPressed){
					if(fifthRect.contains(event.getX(), event.getY())){
						activity.onActionPageClick();
						inRect = true;
					}
				}
				fifthPressed = false;
				result = inRect;
			}
			break;
		case 1003:
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				if(sixthRect.contains(event.getX(), event.getY())){
					sixthPressed = true;
					result = true;
				}
			}else if(event.getAction() == MotionEvent.ACTION_MOVE){
				if(sixthPressed){
					result = true;
				}
			} else if(event.getAction() == MotionEvent.ACTION_UP){
				boolean inRect = false;
				if(sixthPressed){
					if(sixthRect.contains(event.getX(), event.getY())){
						activity.onNoNextChapterClick(chapterId);
						inRect = true;
					}
				}
				sixthPressed = false;
				result = inRect;
			}
			break;
		case 1004:
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				if(seventhRect.contains(event.getX(), event.getY())){
					seventhPressed = true;
					result = true;
				}
			}else if(event.getAction() == MotionEvent.ACTION_MOVE){
				if(seventhPressed){
					result = true;
				}
			} else if(event.getAction() == MotionEvent.ACTION_UP){
				boolean inRect = false;
				if(seventhPressed){
					if(seventhRect.contains(event.getX(), event.getY())){
						activity.onNoPreviousChapterClick(chapterId);
						inRect = true;
					}
				}
				seventhPressed = false;
				result = inRect;
			}
			break;
		case 1005:
		case 1006:
		case 1008:
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				if(errorRect.contains(event.getX(), event.getY())){
					errorPressed = true;
					result = true;
				}
			}else if(event.getAction() == MotionEvent.ACTION_MOVE){
				if(errorPressed){
					result = true;
				}
			} else if(event.getAction() == MotionEvent.ACTION_UP){
				boolean inRect = false;
				if(errorPressed){
					if(errorRect.contains(event.getX(), event.getY())){
						activity.onErrorPageRetry(chapterId);
						inRect = true;
					}
				}
				errorPressed = false;
				result = inRect;
			}
			break;
		// Types 1001 and 1007 have no buttons here, so their touches return false.
		default:
			break;
		}
		// The refresh redraws the page, so the changed pressed flags show in drawSpecialPage.
		if(result){
			readBookView.refreshPage();
		}
		return result;
	}
	
	public void setPageFlag(boolean pageFlag) {
		this.pageFlag = pageFlag;
	}
	
	/**
	 * putPageContent adds or replaces entries, and drawSpecialPage reads them only for type 1000;
	 * 6 is just the initial capacity.
	 */
	HashMap<String,BookPageContent> contentCache = new HashMap<String,BookPageContent>(6);

	public void putPageContent(String chapterId, BookPageContent content) {
		contentCache.put(chapterId, content);
	}

}
