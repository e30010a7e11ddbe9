/*
 * A ListView that keeps an inflated header row at position 0, normally scrolled out of sight, and
 * lets the user drag it down to start a refresh. Touches drive a small state machine in
 * refreshState (normal, pull, release, refreshing). ACTION_DOWN records the start Y. Each
 * ACTION_MOVE first updates the state, text and arrow in handleMove, then stretches the header
 * padding. ACTION_UP either enters the refreshing state and calls the refresh listener, or resets
 * and hides the header. The owner ends a refresh with completeRefresh or finishRefreshing, which
 * restore the normal state and scroll back to position 1.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.pris.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NPullToRefreshListView extends ListView implements
        AbsListView.OnScrollListener {

    private static final String TAG = "PullToRefreshListView";

    private final static int STATE_NORMAL = 1;
    private final static int STATE_PULL = 2;
    private final static int STATE_RELEASE = 3;
    private final static int STATE_REFRESHING = 4;

    /**
     * Default extra distance, in pixels, that the header's bottom must pass beyond its own height
     * before a drag counts as release-to-refresh; copied into pullOffset and replaceable through
     * setPullOffset.
     */
    private final int initialOffset=20;

    /**
     * Last scroll state reported to onScrollStateChanged; handleMove and onScroll read it to tell
     * a finger drag from a fling.
     */
    private int scrollState = SCROLL_STATE_IDLE;
    /**
     * One of the STATE_ constants: NORMAL at start, PULL or RELEASE during a drag, REFRESHING
     * until a refresh is finished or cancelled.
     */
    int refreshState;

    private ImageView arrowImage;
    private ProgressBar progressBar;
    private TextView updatedAtText;
    private TextView tipText;
    
    /**
     * Y of the last ACTION_DOWN, the origin from which applyHeaderPadding measures how far the
     * finger has pulled.
     */
    private int touchStartY;
    /**
     * Measured header height, taken in onMeasure once it is positive; zero until then.
     */
    private int headerHeight;

    LinearLayout headerView;
    private LayoutInflater inflater;

    private RotateAnimation flipUpAnimation;
    private RotateAnimation flipDownAnimation;

    private ScrollTracker scrollTracker;
    private OnScrollListener scrollListener;

    OnRefreshListener refreshListener;

    /**
     * Top padding the inflated header came with, restored whenever the header stops being
     * stretched.
     */
    private int initialPaddingTop;
    
    private int pullOffset;
    
    /**
     * While true, touches are consumed without scrolling and handleMove does nothing.
     */
    boolean locked;
    
    public NPullToRefreshListView(Context context) {
        super(context);
        initView(context);
    }

    public NPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NPullToRefreshListView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Shared by all three constructors: builds the arrow animations, inflates the header, installs
     * this view as the superclass scroll listener and selects position 1 so the header starts
     * hidden.
     */
    private void initView(Context context) {
        scrollTracker = new ScrollTracker(this);

        // Both rotations pivot on the arrow's centre and keep their end angle (fillAfter), so
        // flipping up and then down returns the arrow to its first orientation.
        flipUpAnimation = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipUpAnimation.setInterpolator(new LinearInterpolator());
        flipUpAnimation.setDuration(250);
        flipUpAnimation.setFillAfter(true);

        flipDownAnimation = new RotateAnimation(-180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);

        flipDownAnimation.setInterpolator(new LinearInterpolator());
        flipDownAnimation.setDuration(250);
        flipDownAnimation.setFillAfter(true);

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        headerView = (LinearLayout) inflater.inflate(
                R.layout.pull_to_refresh_header, null);
        tipText = (TextView) headerView
                .findViewById(R.id.pull_to_refresh_text);
        arrowImage = (ImageView) headerView
                .findViewById(R.id.pull_to_refresh_image);
        progressBar = (ProgressBar) headerView
                .findViewById(R.id.pull_to_refresh_progress);
        updatedAtText = (TextView) headerView
                .findViewById(R.id.pull_to_refresh_updated_at);

        arrowImage.setMinimumHeight(50);
        headerView.setOnClickListener(new HeaderClickListener(this));
        initialPaddingTop = headerView.getPaddingTop();

        refreshState = STATE_NORMAL;

        addHeaderView(headerView);
        // Goes straight to the superclass because the setOnScrollListener override only stores an
        // outside listener; this keeps the pull logic receiving scroll callbacks.
        super.setOnScrollListener(this);
        pullOffset=initialOffset;
        setSelection(1);
    }

    /**
     * Runs only during a finger drag while no refresh is running. With headerHeight 60 and
     * pullOffset 20, a header bottom of 80 or more, or a header top at or below the list top,
     * flips the arrow up and shows the release text; a bottom under 80 shows the pull text.
     */
    private void handleMove(MotionEvent ev) {
    	if(locked){
    		return;
    	}
        int firstVisibleItem = getFirstVisiblePosition();
        Log.v("handleMove", "mCurrentScrollState == "+scrollState+ " mRefreshState== "+refreshState+" firstVisibleItem: "+firstVisibleItem);
        if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
        		&&refreshState!=STATE_REFRESHING
                ) {
            if (firstVisibleItem == 0) { // headerView visible
                arrowImage.setVisibility(View.VISIBLE);
                if ((headerView.getBottom() >= (headerHeight+pullOffset) || headerView.getTop() >= 0)
                        && refreshState != STATE_RELEASE) {
                    // 显示"松开刷新"
                    tipText.setText(R.string.release_to_fresh_text);
                    arrowImage.clearAnimation();
                    arrowImage.startAnimation(flipUpAnimation);
                    refreshState = STATE_RELEASE;
                }else if(headerView.getBottom() < (headerHeight+pullOffset) && refreshState != STATE_PULL){
                    // 显示"刷新"
                    tipText.setText(R.string.pull_to_fresh_text);
                    // States reaching here are NORMAL or RELEASE, so the arrow flips back down
                    // only when the user drags back out of RELEASE.
                    if (refreshState != STATE_NORMAL) {
                        arrowImage.clearAnimation();
                        arrowImage.startAnimation(flipDownAnimation);
                    }
                    refreshState = STATE_PULL;
                }
            } else {
                // The header row has scrolled out of view, so any pull in progress is dropped.
                arrowImage.setVisibility(View.GONE);
                resetRefreshState();
            }
        }
    }

    /**
     * Stretches the header only in STATE_RELEASE, replaying each historical sample of the move so
     * the last one sets the final padding. For example, touchStartY 100, a sample at 300 and
     * headerHeight 60 give (300 - 100 - 60) / 1.7, truncated to 82 pixels of top padding.
     */
    private void applyHeaderPadding(MotionEvent ev) {
        int historySize = ev.getHistorySize();

        Log.d(TAG,String.format("[applyHeaderPadding]currState=%d, refreshState=%d",scrollState, refreshState));

        // Pointer count and per-pointer history are read by reflection; when MotionEvent has no
        // getPointerCount the loop treats the event as single-pointer.
        int pointerCount = 1;
        try {
            Method method = MotionEvent.class.getMethod("getPointerCount");
            pointerCount = (Integer) method.invoke(ev);
        } catch (NoSuchMethodException e) {
            pointerCount = 1;
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (IllegalAccessException e) {
            System.err.println("unexpected " + e);
        } catch (InvocationTargetException e) {
            System.err.println("unexpected " + e);
        }


        for (int h = 0; h < historySize; h++) {
            for (int p = 0; p < pointerCount; p++) {
                if (refreshState == STATE_RELEASE) { // release state
                    if (isVerticalFadingEdgeEnabled()) {
                        // Turned back on at ACTION_UP in onTouchEvent.
                        setVerticalScrollBarEnabled(false);
                    }
                    int historicalY = 0;
                    try {
                        Method method = MotionEvent.class.getMethod("getHistoricalY", int.class, int.class);
                        historicalY = ((Float)method.invoke(ev, p, h)).intValue();
                    } catch (NoSuchMethodException e) {
                        // Without the two-argument getHistoricalY, falls back to the first
                        // pointer's history at index h.
                        historicalY = (int) ev.getHistoricalY(h);
                    } catch (IllegalArgumentException e) {
                        throw e;
                    } catch (IllegalAccessException e) {
                        System.err.println("unexpected " + e);
                        historicalY = 0;
                    } catch (InvocationTargetException e) {
                        System.err.println("unexpected " + e);
                        historicalY = 0;
                    }

                    /**
                     * The real padding of header, which value is
                     * (historicalY - touchStartY - headerHeight), is divided
                     * with a ratio of 1.7.It will make a drag feeling.
                     */
                    int topPadding = (int) ((historicalY - touchStartY - headerHeight) / 1.7);
                    headerView.setPadding(headerView.getPaddingLeft(),
                            topPadding, headerView.getPaddingRight(),
                            headerView.getPaddingBottom());
                }
            }
        }
    }

    private void resetHeaderPadding() {
        Log.d(TAG,String.format("[resetHeaderPadding]currState=%d, refreshState=%d",scrollState, refreshState));
        headerView.setPadding(headerView.getPaddingLeft(), initialPaddingTop,
                headerView.getPaddingRight(), headerView.getPaddingBottom());
    }
    
    /**
     * Does nothing when already normal; otherwise restores the header padding, the tap label and
     * the refresh icon (left hidden), and hides the progress bar.
     */
    private void resetRefreshState() {
        if (refreshState != STATE_NORMAL) {
            refreshState = STATE_NORMAL;
            resetHeaderPadding();
            tipText.setText(R.string.pull_refresh_tap_label);
            tipText.setVisibility(View.VISIBLE);
            arrowImage.setImageResource(R.drawable.refresh_icon);
            arrowImage.clearAnimation();
            arrowImage.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the header row, the header dividers and all list dividers.
     */
    public void hideHeader(){
    	this.setHeaderDividersEnabled(false);
    	headerView.setVisibility(View.GONE);
    	this.setDivider(null);	
    }

    /**
     * Changes the distance beyond headerHeight that handleMove and ACTION_UP use as the release
     * threshold.
     */
    public void setPullOffset(int offset){
    	pullOffset=offset;
    }
    
    public void setRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }
    
    /**
     * A null title hides the timestamp with INVISIBLE, so it keeps its space in the header layout.
     */
    public void setUpdatedText(String title){
    	if(title != null){
	    	updatedAtText.setVisibility(View.VISIBLE);
	        updatedAtText.setText(title);
    	}else{
    		updatedAtText.setVisibility(View.INVISIBLE);
    	}
    }
    
    public void showHeader(){
    	headerView.setVisibility(View.VISIBLE);
    	this.setHeaderDividersEnabled(true);
    }
    
    /**
     * Called by the refresh owner when loading ends: updates the timestamp text, then returns to
     * the normal state.
     */
    public void completeRefresh(String title){
    	setUpdatedText(title);
    	finishRefreshing();
    }
    
    public void startRefresh(){
    	// Scrolls the header into view, shows the busy state, then calls the listener.
    	this.setSelection(0);
    	setRefreshingState();
        notifyRefresh();
        
    }
    
    /**
     * Gives the header its busy look: normal padding, no arrow, visible progress bar, refreshing
     * text and hidden timestamp. The REFRESHING state stops handleMove and ACTION_UP from reacting
     * to later drags.
     */
    public void setRefreshingState(){
    	resetHeaderPadding();
        arrowImage.setVisibility(View.GONE);
        arrowImage.setImageDrawable(null);
        progressBar.setVisibility(View.VISIBLE);

        // 正在刷新...
        tipText.setText(R.string.list_refreshing_text);

        updatedAtText.setVisibility(View.INVISIBLE);
        refreshState = STATE_REFRESHING;
    }
    

    public void notifyRefresh(){
        // Does nothing when no listener has been set.
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }
    
    /**
     * After resetting, scrolls back to position 1 only when the header's bottom is not above the
     * list's top edge.
     */
    public void finishRefreshing() {
        resetRefreshState();
        if (headerView.getBottom() >= 0) {
            invalidateViews();
            setSelection(1);
        }
    }

    /**
     * Drops the refresh state and busy look but, unlike finishRefreshing, leaves the scroll
     * position as it is.
     */
    public void cancelRefresh() {
        resetRefreshState();
    }

    public int getSolidColor() {
        return super.getSolidColor();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.v("onAttachedTowindow", "onAttachedWindow is: running");
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        Log.v("onLayout", "onLayout is ");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Set from the first measure pass that yields a positive height and not updated later.
        if (headerHeight <= 0)
            headerHeight = headerView.getMeasuredHeight();
    }

    /**
     * A fling that reaches the header row jumps back to position 1, so only a finger drag can
     * reveal it; the outside listener still receives every callback.
     */
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        if (scrollState == OnScrollListener.SCROLL_STATE_FLING
                && firstVisibleItem == 0 && refreshState != STATE_REFRESHING) {
            setSelection(1);
        }
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount);
        }
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Stored for handleMove and onScroll before the outside listener is told.
        this.scrollState = scrollState;
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
    	// Consumes all touches while locked. Otherwise the pull logic runs first and the event is
    	// then passed on to ListView so normal scrolling continues.
    	if(locked){
    		return true;
    	}
        
    	Log.v("ONTOUCHEVNET", "event.getAction() : "+ev.getAction());
    	
       
        int y = (int) ev.getY();

        // Masking with ACTION_MASK strips the pointer index so multi-touch events still match the
        // plain action codes.
        switch (ev.getAction()&MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            touchStartY = y;
            break;
        case MotionEvent.ACTION_MOVE:
        	handleMove(ev);
            applyHeaderPadding(ev);
            break;
        case MotionEvent.ACTION_UP:
            if (!isVerticalScrollBarEnabled()) {
                setVerticalScrollBarEnabled(true);
            }
            // Acts only when the header row is the first visible item and no refresh is running.
            if (getFirstVisiblePosition() == 0&&refreshState!=STATE_REFRESHING) {
                if (( headerView.getBottom() >= (headerHeight+pullOffset) || headerView.getTop() >= 0) 
                        && refreshState == STATE_RELEASE) {
                    refreshState = STATE_REFRESHING;
                    setRefreshingState();/* start refresh animation */
                    notifyRefresh();
                } else if (headerView.getBottom() < (headerHeight+pullOffset)|| headerView.getTop() <= 0) {
                    // header hidden
                    resetRefreshState();
                    setSelection(1);
                }
            }
            break;
        }
        return super.onTouchEvent(ev);
    }

    /** {@inheritDoc} */
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Position 1 is the first adapter row, since the header holds position 0; selecting it
        // hides the header after each new adapter.
        setSelection(1);
    }

    /** {@inheritDoc} */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Keeps only the outside listener; the ListView's own slot stays with this view, which
        // forwards each callback to it.
        scrollListener = l;
    }

    @Override
	public void setSelection(int position) {
    	super.setSelection(position);
    	Log.v("NPULLTOREFRESHLISTVIEW", "slection: position "+position);
    }
}
