/*
 * Shows ad images read from an "ad/" folder under the cache root in a two-child ViewFlipper,
 * flipping on a Handler timer whose delay comes from each item. Flipping runs only while the
 * window is visible, ads are loaded and the screen is unlocked; updateRunning recomputes this and
 * arms or cancels the single flip message. The flip position is saved in the "ad_pref" preferences
 * so that restoreState resumes from it. When the last ad load is under five minutes old,
 * scheduleAd arms an AdBroadcast alarm for the remainder, and that alarm's LoadTask then calls
 * restoreState.
 */
package com.netease.pris.activity.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.netease.image.DisplayUtils;
import com.netease.log.AppLog;
import com.netease.pris.R;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.http.cache.CacheManagerEx;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AdView extends FrameLayout {

    /**
     * Five minutes in milliseconds: 1000 * 60 * 5 = 300000.
     */
    public static final long REFRESH_INTERVAL = 1000L*60*5;
    
    private static final String LOG_TAG = "AdViewFlipper";
    
    /**
     * loadAds always builds this many image views per flipper, showing consecutive images.
     */
    private static final int CHILD_COUNT = 2;
    private static final float IMAGE_HEIGHT_DP = 40.0f;
    
    /**
     * Groups of ads built by loadAdFiles; listIndex picks a group and imageIndex an item in it.
     */
    List<List<AdItem>> adList;
    
    Context context;
    ViewFlipper flipper;
    ImageView imageView;
    
    /**
     * The what-code of every flip message, so removeMessages(mode) cancels whichever flip is
     * pending.
     */
    private final int mode = 1;
    private final Handler handler = new AdHandler(this);
    
    private boolean loaded = false;
    /**
     * Mirrors the last result of updateRunning; it is compared with the new result to decide
     * whether to post or remove the flip message.
     */
    boolean running = false;
    private boolean windowVisible = false;
    
    private boolean ready = false;
    /**
     * Cleared by ScreenReceiver on screen off and set again on user unlock.
     */
    boolean enabled = true;
    
    int listIndex = 0;
    /**
     * Index of the image now shown in displayList; it can reach displayList.size(), which makes
     * updateRunning move on to the next group.
     */
    int imageIndex = 0;
    
    private AdBroadcast broadcast;
    /**
     * The group the flipper currently shows; null after reset, which makes updateRunning take the
     * stop branch.
     */
    private List<AdItem> displayList = null;
    
    //屏幕状态改变 关闭或打开
    private final BroadcastReceiver screenReceiver = new ScreenReceiver(this);
    
    /**
     * BitmapFactory.decodeFile returns null when the file cannot be decoded, which leaves the view
     * empty.
     */
    private Bitmap decodeBitmap(Uri uri){
    	return BitmapFactory.decodeFile(uri.getPath());
    }
    
    /**
     * Arms the shared heartbeat alarm so that restoreState runs after delay milliseconds.
     */
    private void scheduleLoad(long delay){
    	
        AdRefreshListener task = new LoadTask(this);

    	this.registerHeartbeat(task, delay);
    }
    

    private void init(Context context) {
    	this.context = context;
    	flipper = new ViewFlipper(context);
    	flipper.setVisibility(View.GONE);
    	addView(flipper, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
    			FrameLayout.LayoutParams.WRAP_CONTENT));
    	// A close button pinned top-right; like the flipper, it stays hidden until restoreState
    	// has images to show.
    	imageView = new ImageView(context);
    	imageView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
    	imageView.setVisibility(View.GONE);
    	addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
    			FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP));
    }

    private void setDisplayList(List<AdItem> list) {
    	displayList = list;
    }
    
     /*default*/final void showImage(List<AdItem>list,ImageView v,int newIndex){
    	 // An empty or null list leaves the view untouched; otherwise the index wraps, e.g. size 3
    	 // with index 4 shows item 1, and the AdItem is kept as the view's tag.
    	 if(list==null||list.size()==0){
    		 return;
    	 }
    	 if(newIndex>=list.size()){
    		 newIndex = newIndex % list.size();
    	 }
    	 
    	 Bitmap bmp = decodeBitmap(list.get(newIndex).uri);
    	 v.setImageBitmap(bmp);
    	 v.setTag(list.get(newIndex));
    	 
     }
     
     private void bindClickListener() {
    	 imageView.setOnClickListener(new AdClickListener(this));
     }
     
     /*default*/final void restoreState(){
    	// Runs only when nothing is loaded and at least one group was found; the saved group and
    	// image positions default to 0.
    	if(!isLoaded() && loadAdFiles() > 0){
    		SharedPreferences pref = context.getSharedPreferences("ad_pref", Context.MODE_PRIVATE);
    		listIndex = pref.getInt("key_curpos", 0);
    		imageIndex = pref.getInt("key_curindex", 0);
    		
    		loadAds(adList.get(listIndex), imageIndex);
    		flipper.setVisibility(View.VISIBLE);
    		imageView.setVisibility(View.VISIBLE);
    	}
     }
     
     /*default*/final List<AdItem> getDisplayList ( ){
     	return displayList;
     }
          
    /*default*/final void updateRunning(){
    	
    	// The flip runs only when all three conditions hold; any change re-posts or cancels the
    	// single pending message.
    	boolean newRun = windowVisible && ready;
    	newRun = newRun && enabled;
    	if(newRun != running){
    		List<AdItem> list = getDisplayList();
    		if(newRun && list!=null &&  list.size()>0 ){
    			Message msg = handler.obtainMessage(mode);
    			// The current list is used up, so this moves to the next list, wrapping at the
    			// end, and reloads from image 0. loadAds calls updateRunning again, which posts
    			// the message, so running is left unchanged here.
    			if(imageIndex >= list.size()){
    				
    				if(adList!=null&&adList.size()>0){
    					listIndex++;
    					if(listIndex >= adList.size()){
    						listIndex = listIndex % adList.size();
    					}
        				loadAds(adList.get(listIndex),0);
        				AppLog.debug(LOG_TAG, "updateRunning:onLoad(mAdList.get("+listIndex+"), 0)");
    				}
    				return ;
    			}else{
    				
    				// Waits the current item's delay before AdHandler flips to the next image.
    				handler.sendMessageDelayed(msg, list.get(imageIndex).delay);
    			}
    		}else{
    			// Also reached when a list is missing or empty, so no flip stays queued.
    			handler.removeMessages(mode);
    		}
    		
    		running = newRun;
    		
    	}
    }
    
    public void scheduleAd(){
       	long lastUpdateTime = PRISActivitySetting.getLastAdTime(context);
    	// Milliseconds since PRISActivitySetting.getLastAdTime; e.g. 2 minutes ago gives t =
    	// 120000, so the load is scheduled 180000 ms later.
    	long t = System.currentTimeMillis()-lastUpdateTime;
		if(t>=REFRESH_INTERVAL){
			restoreState();
		}else{
			scheduleLoad(REFRESH_INTERVAL - t);
		}
    }
    
    public void registerHeartbeat(AdRefreshListener listener, long time) {
        // Created lazily and reused; start cancels the previous alarm and replaces the listener,
        // so only one heartbeat is pending.
        if (broadcast == null) {
            broadcast = new AdBroadcast(context);
        }
        broadcast.start(listener, time);
    }
    

	/**
	 * loadAds loads the images into the AdView and control them state
	 */
	public void loadAds(List<AdItem>list,int newIndex){
		
		AppLog.debug(LOG_TAG, "onLoad:list.size()="+(list==null?"null":list.size())+" firstIndex="+newIndex);
		
		// The index is clamped into range, e.g. size 3 with index 5 becomes 2; a negative index
		// becomes 0.
		if(list== null || list.size()==0){
			return ;
		}
		
		if(newIndex<0){
			newIndex = 0;
		}
		if(newIndex >= list.size()){
			newIndex = list.size() -1 ;
		}
		
		
	  	FrameLayout.LayoutParams flp;
    	flipper.removeAllViews();

    	for(int child = 0; child < CHILD_COUNT; ++child){
    		final ImageView v = new ImageView(this.context);
    		v.setScaleType(ImageView.ScaleType.CENTER_CROP);
       		flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, DisplayUtils.dipToPx(context, IMAGE_HEIGHT_DP));
   			flipper.addView(v, child, flp);
			
   			// Child 0 gets the image at newIndex and child 1 the next one, wrapped by showImage.
   			showImage(list, v, newIndex+child);
    		
    		v.setOnClickListener(new AdItemClickListener(this));
    	}
    	Animation rai = null;
     	rai = AnimationUtils.loadAnimation(context, R.anim.transition_in);
    	rai.setAnimationListener(new AdAnimationListener(this)); 
    	flipper.setInAnimation(rai);
    	Animation rao =AnimationUtils.loadAnimation(context, R.anim.transition_out);
    	flipper.setOutAnimation(rao);

   		loaded = true;
    	ready = true;
    	// Forcing running to false makes updateRunning see a change and post the first flip when
    	// the view is visible and enabled.
    	running = false;
    	setDisplayList(list);
    	this.imageIndex = newIndex;
    	updateRunning();
    	
	}
	
	public void release() {
		// A null context makes AdHandler and LoadTask ignore callbacks that arrive later.
		context = null;
		if (broadcast != null) {
			broadcast.unregister();
			broadcast = null;
		}
		reset();
	}
    
    public void reset(){
    	// With ready false, updateRunning removes any pending flip before the flipper's children
    	// are cleared.
    	ready = false;
    	loaded = false;
    	ready = false;
    	updateRunning();
    	if(flipper!=null){
    		flipper.clearAnimation();
    		flipper.removeAllViews();
    	}
    	if(adList != null)
    		for(List<AdItem> list:adList){
    			// Empties each group in place, so adList keeps its size but every group is empty
    			// until loadAdFiles rebuilds it.
    			list.clear();
    		}
    	displayList = null;
    }
    
    public boolean isLoaded(){
    	return loaded;
    }

    public AdView(Context context) {
        super(context);
        init(context);
    }


    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public synchronized void stopBroadcast() {
		if (broadcast != null) {
			// Keeps the AdBroadcast object, so a later registerHeartbeat reuses it.
			broadcast.unregister();
		}
    }
    
   public int  loadAdFiles(){

    	if(adList==null){
    		adList = new ArrayList<List<AdItem>>();
    	}


    	adList.clear();

		// Builds up to ten groups, each from a listing of the same folder; a missing or empty
		// folder adds none.
		for ( int count = 0; count < 10; count++ ) {
			File adSavePath = new File(CacheManagerEx.getPreferredRoot() + "ad/");
			if ( ! adSavePath.exists() )
				continue;

			File[]list = adSavePath.listFiles();
			if ( list==null || list.length==0 )
				continue;

			List<AdItem> adListItem = new ArrayList<AdItem>();
			adListItem.clear();

			int index = 0;
			for ( File f : list ) {
				AdItem item = new AdItem();
				item.uri = Uri.fromFile(f);
				// Later groups and later files wait longer, e.g. group 2, file 0 gets 500*2 +
				// 1*2000 = 3000 ms.
				item.delay = 500 * count + (index+1) * 2000;

				adListItem.add(item);

				index++;
			}

			adList.add(adListItem);
		}

    	return adList.size();
   }
	

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		context = getContext();
		
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);

        // Screen off stops the flipping and user unlock restarts it, through ScreenReceiver.
        getContext().registerReceiver(screenReceiver, filter);
        
        bindClickListener();
   		scheduleAd();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		//当view 被detach 时也就是被隐藏时，停止
		this.windowVisible = false;
        getContext().unregisterReceiver(screenReceiver);
		updateRunning( );
		release();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// Any state other than VISIBLE stops the flipping.
		this.windowVisible = visibility == View.VISIBLE?true:false;
		updateRunning( ) ;
	}
	
	
	/** Flips to the next image, saves the position restoreState resumes from, and arms the next flip. */
	static class AdHandler extends Handler {
		private final AdView view;

		AdHandler(AdView view) {
			this.view = view;
		}

		@Override
		public void handleMessage(Message msg) {
			// Drops flips that arrive after the flipping stopped or after release.
			if (!view.running || view.context == null) {
				return;
			}
			view.imageIndex++;
			view.flipper.showNext();
			view.context.getSharedPreferences("ad_pref", Context.MODE_PRIVATE).edit()
					.putInt("key_curpos", view.listIndex).putInt("key_curindex", view.imageIndex).apply();
			// Resetting running lets updateRunning post the next flip, or move to the next group
			// once imageIndex reaches the list size.
			view.running = false;
			view.updateRunning();
		}
	}

	/** Once a flip has come in, the hidden child gets the image after the one shown. */
	static class AdAnimationListener implements Animation.AnimationListener {
		private final AdView view;

		AdAnimationListener(AdView view) {
			this.view = view;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			int count = view.flipper.getChildCount();
			if (count > 1) {
				// With two children, the hidden one is (displayed + 1) % 2; showImage wraps
				// imageIndex + 1.
				View hidden = view.flipper.getChildAt((view.flipper.getDisplayedChild() + 1) % count);
				view.showImage(view.getDisplayList(), (ImageView) hidden, view.imageIndex + 1);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	/** The screen going off stops the flipping; the user unlocking it starts it again. */
	static class ScreenReceiver extends BroadcastReceiver {
		private final AdView view;

		ScreenReceiver(AdView view) {
			this.view = view;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Every action other than user unlock, here screen off, disables the flipping.
			view.enabled = Intent.ACTION_USER_PRESENT.equals(intent.getAction());
			view.updateRunning();
		}
	}

	/** The refresh alarm loads the saved ad files. */
	static class LoadTask implements AdRefreshListener {
		private final AdView view;

		LoadTask(AdView view) {
			this.view = view;
		}

		@Override
		public void onRefresh() {
			if (view.context != null) {
				view.restoreState();
			}
		}
	}

	/** The close button hides the ads and stops the flipping. */
	static class AdClickListener implements View.OnClickListener {
		private final AdView view;

		AdClickListener(AdView view) {
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			view.flipper.setVisibility(View.GONE);
			view.imageView.setVisibility(View.GONE);
			// Hidden views stay hidden until restoreState shows them again.
			view.reset();
		}
	}

	/** A tap on an ad image flips to the next one at once. */
	static class AdItemClickListener implements View.OnClickListener {
		private final AdView view;

		AdItemClickListener(AdView view) {
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			// Cancels the timed flip and flips now; AdHandler still skips it unless running is
			// set.
			view.handler.removeMessages(view.mode);
			view.handler.sendEmptyMessage(view.mode);
		}
	}
}
