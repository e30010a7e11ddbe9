/*
 * Wraps a PopupWindow that shows a filter list of shelf tags. setTags rebuilds the shared display
 * list in place and refreshes the adapter. showAt places the popup under an anchor and dims the
 * host window's alpha from 1 to 0.7 over 300 ms. Nothing in this class undoes the dim on dismiss;
 * restoreWindowAlpha does that when called, for instance from a listener passed to
 * setOnDismissListener.
 */
package com.netease.pris.activity.view;

import com.netease.bookshelf.ui.view.LimitRoundCornerListView;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.netease.pris.R;
import com.netease.pris.activity.adapter.ShelfFilterAdapter;
import com.netease.pris.activity.view.anim.animation.ValueAnimator;
import com.netease.pris.atom.data.Book;
import com.netease.pris.fragments.widgets.HomeBookCellTag;
import com.netease.pris.util.CommonUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ShelfFilterPopWindow implements View.OnClickListener
{
	private PopupWindow popupWindow;
	private Window window;
	private Context context;
	private ShelfFilterAdapter adapter;
	private LimitRoundCornerListView listView;
	private LinearLayout listContainer;
	private ValueAnimator animator = null;
	
    private WindowManager.LayoutParams windowParams;
    private List<HomeBookCellTag> sourceTags;
    /**
     * The adapter is given this same list instance, so it is cleared and refilled, never replaced.
     */
    private List<HomeBookCellTag> visibleTags = new ArrayList<HomeBookCellTag>();
    /**
     * Fixed header tags that always lead the display list; the same two instances are reused on
     * every rebuild.
     */
    private HomeBookCellTag headerTagAll = new HomeBookCellTag(256);
    private HomeBookCellTag headerTagRecent = new HomeBookCellTag(257);
    	
	public ShelfFilterPopWindow(Context context)
	{
		this.context = context;
		View view = LayoutInflater.from(context).inflate(2131427823, null);
		// The context must be an Activity, otherwise this cast throws ClassCastException.
		window = ((Activity)context).getWindow();
		windowParams = window.getAttributes();
		
		// Width -1 is MATCH_PARENT and height -2 is WRAP_CONTENT.
		popupWindow = new PopupWindow(view, -1, -2);
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.color.transparent));
        popupWindow.setAnimationStyle(2131755200);
        view.findViewById(com.netease.category.R.id.root).setOnClickListener(this);
        listContainer = (LinearLayout)view.findViewById(R.id.list);
        adapter = new ShelfFilterAdapter(context, this, visibleTags);
        listView = (LimitRoundCornerListView)view.findViewById(R.id.filterListview);
        listView.setListViewHeight(600);
        listView.setAdapter(adapter);
	}
	
	@Override
	public void onClick(View v)
	{
		// Taps on the root area dismiss the popup, except when isFastDoubleClick reports a rapid
		// repeat.
		if(!CommonUtil.isFastDoubleClick(v))
		{
			dismissPopup();
		}
	}
	
	public void setTags(List<HomeBookCellTag> tags)
	{
		sourceTags = tags;
		visibleTags.clear();	
		visibleTags.addAll(buildDisplayList(tags));		
		this.adapter.notifyDataSetChanged();
	}
    
	public void setGroupDialog(BookGroupDialog dialog)
	{
		adapter.setGroupDialog(dialog);
	}
	
	/**
	 * The result is ordered: the two fixed headers, then the monthly books under a new 258 header,
	 * then the groups under a new 259 header; non-group tags that are not monthly are left out.
	 * Example: [group G1, monthly M1, other B1, group G2] becomes [256, 257, 258, M1, 259, G1,
	 * G2]. Passing a null list throws NullPointerException.
	 */
	private List<HomeBookCellTag> buildDisplayList(List<HomeBookCellTag> sourceTags)
	{
		List<HomeBookCellTag> displayTags = new LinkedList<HomeBookCellTag>();
		List<HomeBookCellTag> periodicalTags = new LinkedList<HomeBookCellTag>();
		List<HomeBookCellTag> bookTags = new LinkedList<HomeBookCellTag>();
		
		displayTags.add(headerTagAll);
		displayTags.add(headerTagRecent);
		for(HomeBookCellTag tag : sourceTags)
		{
		    if(tag.isGroup())
		    {
		        bookTags.add(tag);
		    }
		    else
		    {
                // Every non-group tag must carry a Book as its data, otherwise this cast throws.
                Book book = (Book)tag.getData();
                // Comparing from the literal keeps a null large type from throwing; such a book
                // simply lands in no section.
                if("monthly".equals(book.getBookLargeType()))
                {
                	periodicalTags.add(tag);
                }
		    }
		}
		
		// each non-empty section gets a header tag in front
		if(periodicalTags.size() > 0)
		{
			periodicalTags.add(0, new HomeBookCellTag(258));
			displayTags.addAll(periodicalTags);
		}
		if(bookTags.size() > 0)
		{
			bookTags.add(0, new HomeBookCellTag(259));
			displayTags.addAll(bookTags);
		}
		return displayTags;
	}
	
	/**
	 * Cancels a running dim so its next frame cannot write 0.7-range alpha back, then forces the
	 * window fully opaque.
	 */
	public void restoreWindowAlpha()
    {
        if (animator != null && animator.isRunning())
        {
            animator.cancel();
        }
        windowParams.alpha = 1f;
        window.setAttributes(windowParams);
    }
	
	
	
	/**
	 * Each animation frame writes the current value into the shared windowParams and reapplies
	 * them to the host window.
	 */
	public void startDimAnimation()
    {
        animator = ValueAnimator.ofFloat(1f, 0.7f);
        animator.setDuration(300L);
        animator.start();

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animator)
            {
                windowParams.alpha = (Float)animator.getAnimatedValue();
                window.setAttributes(windowParams);
            }
        });
    }		
	
	/**
	 * From API 24 on, the popup is placed in absolute window coordinates just under the anchor, so
	 * an anchor at y 200 with height 48 puts the popup top at 248; older versions use
	 * showAsDropDown with x offset 10 and a dimension-based y offset.
	 */
	public void showAt(View anchor, View parent)
	{
		if(Build.VERSION.SDK_INT >= 24)
		{
			int[] anchorLoc = new int[2];
			anchor.getLocationInWindow(anchorLoc);
			popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 
				0, anchorLoc[1] + anchor.getHeight());
		}
		else
		{
			int yoff = context.getResources().getDimensionPixelSize(com.netease.category.R.dimen.popmenu_yoff);
			popupWindow.showAsDropDown(anchor, 10, yoff);            
		}
		
		// These flags are set after showing, so update() is needed to apply them to the window
		// already on screen.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		startDimAnimation();
	}
	
	public void dismissPopup()
	{
	    popupWindow.dismiss();
	}
	
	public void setOnDismissListener(PopupWindow.OnDismissListener listener)
	{
	     popupWindow.setOnDismissListener(listener);
	}
	
	public boolean isShowing()
	{
		if(popupWindow != null)
		{
			return popupWindow.isShowing();
		}		
		return false;
	}
}
