/*
 * A full-screen popup listing operations for a single bookshelf cell. The constructor inflates the
 * content, makes the backdrop dismiss on tap and creates the list adapter. bindBookTag and
 * setOperateListener then pass the cell tag and listener on to that adapter. showWithAnchor shows
 * the popup at the bottom centre and, when anchored, submits broadcast type 80 on show and 81 on
 * dismiss through PRISAPI.
 */
package com.netease.pris.activity.view;

import com.netease.bookshelf.ui.view.LimitRoundCornerListView;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.netease.pris.PRISAPI;
import com.netease.pris.R;
import com.netease.pris.activity.adapter.BookOperateAdapter;
import com.netease.pris.activity.view.anim.animation.ValueAnimator;
import com.netease.pris.book.model.BookOperateItem;
import com.netease.pris.fragments.widgets.HomeBookCellTag;
import com.netease.service.pris.v4.BroadcastData;

public class BookOperatePopWindow extends PopupWindow implements View.OnClickListener
{
    protected View anchorView;
    private Context context;
    private Window window;
    private View contentView;
    private boolean anchored;
    private OnBookOperateListener operateListener;
    private BookOperateAdapter adapter;
    private WindowManager.LayoutParams windowParams;
    private HomeBookCellTag bookTag;
    private ValueAnimator animator = null;
    
    public interface OnBookOperateListener
    {
        public void onOperate(BookOperateItem item, HomeBookCellTag tag);
    }
    
    public BookOperatePopWindow(View anchorView, Window window)
    {        
        context = anchorView.getContext();
        this.window = window;
        windowParams = window.getAttributes();        
        this.anchorView = anchorView;
       
        // -1 is MATCH_PARENT, so the popup covers the whole screen and its own backdrop view
        // receives the taps outside the list.
        setWidth(-1);  
        setHeight(-1);        
        setBackgroundDrawable(context.getResources().getDrawable(R.color.transparent));        
        setFocusable(true);                
        setOutsideTouchable(false);                        
        
        setAnimationStyle(2131755017);
        contentView = createContentView();
        setContentView(contentView);                
        // Tapping the full-screen backdrop goes through onClick and dismisses the popup.
        contentView.findViewById(com.netease.category.R.id.window_layout).setOnClickListener(this);        
        setInputMethodMode(INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        update();
        // Must run after setContentView, because it looks up the list inside contentView and
        // creates the adapter that bindBookTag and setOperateListener depend on.
        initListView();
    }
    
    private void initListView()
    {
    	LimitRoundCornerListView lv = (LimitRoundCornerListView)contentView.findViewById(R.id.listview);
    	lv.setListViewHeight(1200);
    	adapter = new BookOperateAdapter(context, this);
        lv.setAdapter(adapter);
        contentView.findViewById(com.netease.category.R.id.view_content).setOnClickListener(null);//防止穿透
    }
    
    /**
     * The adapter always exists once the constructor returns, so the tag goes straight to it and
     * the list redraws for the new book.
     */
    public void bindBookTag(HomeBookCellTag tag)
    {
    	bookTag = tag;
    	adapter.setCellTag(tag);
    	adapter.notifyDataSetChanged();
    }

    protected View createContentView()
    {
        View contentView =  LayoutInflater.from(context).inflate(2131427958, null);
        return contentView;
    }

    /**
     * The close icon and the backdrop both dismiss the popup; clicks with any other id are
     * ignored.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case com.netease.category.R.id.iv_close:
            dismiss();
            break;   
            
        case com.netease.category.R.id.window_layout:
            dismiss();
            break;
        default:
            break;
        }

    }
    
    @Override
    public void dismiss()
    {     
        super.dismiss();
    }
    
    /**
     * The anchored flag only decides whether the show and dismiss broadcasts are sent; the
     * position is always bottom, centred horizontally.
     */
    public void showWithAnchor(boolean anchor)
    {
        this.anchored = anchor;
        try {
			showAtLocation(anchorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);      
			if(anchor)
	        {            
	        	setOnDismissListener(new OnDismissListener(){
	        		
					@Override
					public void onDismiss()
					{						
						sendBroadcast(81);
					}});
	        	
	            new View(context).setOnClickListener(new View.OnClickListener()
	            {                
	                @Override
	                public void onClick(View v)
	                {
	                    dismiss();
	                }
	            });    
	            sendBroadcast(80);    
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}             
    }
    
    /**
     * Wraps the numeric type in a BroadcastData and submits it through the PRISAPI singleton.
     */
    private void sendBroadcast(int what)
    {        
        BroadcastData data = new BroadcastData();
        data.type = what;
        PRISAPI.getInstance().submitBroadcast(data);
    }
    
    /**
     * The adapter is created in the constructor, so after construction the listener is always
     * forwarded to it as well as stored.
     */
    public void setOperateListener(OnBookOperateListener operateListener)
    {
        this.operateListener = operateListener;
        if(adapter != null)
        {
        	adapter.setOperateListener(operateListener);
        }
    }
}
