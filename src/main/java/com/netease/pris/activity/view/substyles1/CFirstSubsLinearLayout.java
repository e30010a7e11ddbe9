/*
 * Stacks four row views, each showing a fixed number of articles, and binds consecutive slices of
 * one article list to them. onFinishInflate collects the rows in top-to-bottom order into
 * subLayouts. bindData must run before bindItems, because it stores the article list and hands the
 * click listener to every row. bindItems then walks the rows and moves the start index forward by
 * each row's capacity.
 */
package com.netease.pris.activity.view.substyles1;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.netease.pris.activity.adapter.ArticleList;
import com.netease.pris.activity.view.ItemClickListener;

import java.util.ArrayList;

/**
 * Column subs view on the first.
 * 
 *
 */
public class CFirstSubsLinearLayout extends LinearLayout implements SubsContainer {
  
   private COneLayoutView oneLayout;
   
   private CFourLayoutView fourLayout;
   
   private CThreeHorLayoutView threeHorLayout;
   
   private CTwoHorizontalView twoHorLayout;
   
   /**
    * The order of this list decides which articles each row gets, because bindItems walks it front
    * to back.
    */
   private ArrayList<ArticleRowItem> subLayouts = new ArrayList<ArticleRowItem>();
   
   private ItemClickListener    listener;
   
   private ArticleList         articles;
    
	/**
	* Constructor
	* @param context
	* @param attrs
	*/
	public CFirstSubsLinearLayout(Context context, AttributeSet attrs) {
	   super(context, attrs);
	}

	/**
	* Constructor
	* @param context
	*/
	public CFirstSubsLinearLayout(Context context) {
	   super(context);
	}
	
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		oneLayout = (COneLayoutView)findViewById(2131298642);
		fourLayout = (CFourLayoutView)findViewById(2131298643);
		threeHorLayout = (CThreeHorLayoutView)findViewById(2131298644);
		twoHorLayout = (CTwoHorizontalView)findViewById(2131298645);
		subLayouts.add(oneLayout);
		subLayouts.add(fourLayout);
		subLayouts.add(threeHorLayout);
		subLayouts.add(twoHorLayout);
		
	}
	
	@Override
    public void bindData(ArticleList articles, ItemClickListener listener)
	{
	   this.articles = articles;
	   this.listener = listener;
	   // The listener is passed on to every row; rows keep no link back to this container.
	   final int subSize = subLayouts.size();
	   for (int i=0;i<subSize;i++)
	   {
	       subLayouts.get(i).setItemClickListener(this.listener);
	   }
	}
	
	@Override
	public void bindItems(int startIndex)
	{
	    final int subSize = subLayouts.size();
	    for (int i=0;i<subSize;i++)
	    {
	        subLayouts.get(i).bindData(startIndex, articles);
	        // Starting at 0, the first row (capacity 1) gets index 0, and the second (capacity 4)
	        // starts at 1 and covers 1 to 4. The next row then starts at 5.
	        startIndex += subLayouts.get(i).getDataCapacity();
	    }
	}
	
   @Override
   public void setFirstItemPadding(int paddingTop)
   {
       // Only the top padding comes from the caller. The bottom padding is forced to 0 here and in
       // setCenterItemPadding, while setItemPadding sets both.
       setPadding(getPaddingLeft(), paddingTop, getPaddingRight(), 0);
   }
   
   @Override
   public void setCenterItemPadding(int paddingTop)
   {
       setPadding(getPaddingLeft(), paddingTop, getPaddingRight(), 0);
   }
   
   @Override
   public void setItemPadding(int paddingTop,int paddingBottom)
   {
       setPadding(getPaddingLeft(), paddingTop, getPaddingRight(), paddingBottom);
   }
}
