/*
 * In-app browser for ad landing pages. A gray vertical layout holds an AdWebViewContent that takes
 * the height left over, above a footer table of four icon buttons: back, forward, reload and
 * close. The view registers itself as the content's page listener, so after each page finishes the
 * back and forward icons turn half transparent when that direction is unavailable. One listener
 * handles all button clicks by view ID, and close finishes the hosting Activity. The static
 * counter is reset both by loadUrl and by AdWebViewClient on every page start.
 */
package com.netease.yq.common.adsdk.ad.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import com.netease.yq.common.adsdk.ad.document.AdSize;
import com.netease.yq.common.adsdk.ad.document.ImageResource;
import com.netease.yq.common.adsdk.ad.tool.Tools;
import com.netease.yq.common.adsdk.ad.webkit.AdWebViewContent;

/**
 * Ad WebView
 *
 */
public class AdWebView extends LinearLayout implements AdWebViewContent.PageEventListener  {
	
	private AdWebViewContent webContent;
    TableLayout buttonTable;
	private View forwardButton;
	private View backButton;
	private View refreshButton;
	private View closeButton;
	
	/**
	 * Makes the button icon bitmaps; createIcons must run before the icon getters are used.
	 */
	ImageResource imageResource = new ImageResource();
	
	/**
	 * Shared by every AdWebView instance, and reset to zero both here and by the web view client
	 * at each page start.
	 */
	static int counter;
	
	private Activity activity;

	public AdWebView(Activity act) {
		super(act);
        activity = act;		
        LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		this.setLayoutParams(p);
		this.setBackgroundColor(Color.LTGRAY);
        this.setOrientation(VERTICAL);			
        
        LinearLayout webViewLayout = new LinearLayout(activity);
        
        // A weight of 1 lets the web content take all the height that remains once the button
        // table is measured.
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT
        		, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        webViewLayout.setLayoutParams(contentParams);
        
        // Passing this as the PageEventListener connects onPageFinished below to the client's
        // page-finished callback.
        webContent = new AdWebViewContent(act, this);
        webContent.setLayoutParams(p);
        webViewLayout.addView(webContent);
        
        buttonTable = new TableLayout(activity);
        p = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		buttonTable.setLayoutParams(p);
		
		// The buttons must exist before initButtonLayout places them in the footer row.
		initButtons();
		initButtonLayout();
		
	    addView(webViewLayout);
	    addView(buttonTable);
	    // A freshly built WebView has no history yet, so both icons normally start at half alpha
	    // (128); onPageFinished sets them again after each load.
	    if(webContent.canGoBack())
	    {
	    	backButton.getBackground().setAlpha(0);
	    }
	    else
	    {
	    	backButton.getBackground().setAlpha(128);
	    }
	    if(webContent.canGoForward())
	    {
	    	forwardButton.getBackground().setAlpha(0);
	    }
	    else
	    {
	    	forwardButton.getBackground().setAlpha(128);
	    }
	}
	
	private void initButtons()
	{
		WebButtonListener listener = new WebButtonListener();

  		// Buttons are 60% of AdSize.height and icons are drawn at four fifths of that; for example
  		// a height of 50 gives 30-pixel buttons and 24-pixel icons.
  		int height = (int)(AdSize.height*0.6);
  		imageResource.createIcons(height*4/5);
  		
		backButton = new View(activity.getApplicationContext());
		// IDs 100, 101, 102 and 104 are the keys WebButtonListener switches on; changing one means
		// changing the matching case.
		backButton.setId(100);
		backButton.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		backButton.setOnClickListener(listener);
		Bitmap tmpBitmap = imageResource.getBackIcon();
		BitmapDrawable backDrawable = new BitmapDrawable(tmpBitmap);
		backButton.setBackgroundDrawable(backDrawable);
		
		forwardButton = new View(activity.getApplicationContext());
		forwardButton.setId(101);
		forwardButton.setOnClickListener(listener);
		forwardButton.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		BitmapDrawable forwardDrawable = new BitmapDrawable(imageResource.getForwardIcon());
		forwardButton.setBackgroundDrawable(forwardDrawable);
		
		refreshButton = new View(activity.getApplicationContext());
		refreshButton.setId(102);
		refreshButton.setOnClickListener(listener);
		refreshButton.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		BitmapDrawable refreshDrawable = new BitmapDrawable(imageResource.getReloadIcon());
		refreshButton.setBackgroundDrawable(refreshDrawable);
		
		closeButton = new View(activity.getApplicationContext());
		closeButton.setId(104);
		closeButton.setOnClickListener(listener);
		closeButton.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		BitmapDrawable closeDrawable = new BitmapDrawable(imageResource.getSkipIcon());
		closeButton.setBackgroundDrawable(closeDrawable);
	}
	
	private void initButtonLayout()
	{
 		int height = (int)(AdSize.height*0.6);
  		// Vertical gradient from dark gray at the top to black at the button height, clamped
  		// beyond that.
  		LinearGradient linearGradient = new LinearGradient(0, 0, 0, height,   
				 Color.DKGRAY, Color.BLACK, android.graphics.Shader.TileMode.CLAMP);
		ShapeDrawable mShapeDrawable = new ShapeDrawable(new RectShape());
		mShapeDrawable.getPaint().setShader(linearGradient);
		
 		this.buttonTable.setBackgroundDrawable(mShapeDrawable);
        // A 10 dp margin around each button cell, converted to pixels for this device.
        int margin = Tools.dipToPx(activity, 10);
        
		// Stretching all columns spreads the four cells evenly across the width.
		buttonTable.setStretchAllColumns(true);
		TableRow.LayoutParams backParams = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		backParams.column = 0;
		TableRow.LayoutParams forwardParams = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		forwardParams.column = 0;
		TableRow.LayoutParams refreshParams = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		refreshParams.column = 0;
		TableRow.LayoutParams closeParams = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		closeParams.column = 0;

		backParams.setMargins(margin, margin, margin, margin);
		forwardParams.setMargins(margin, margin, margin, margin);
		refreshParams.setMargins(margin, margin, margin, margin);
		closeParams.setMargins(margin, margin, margin, margin);
		
		TableRow footerRow = new TableRow(activity);
		
		RelativeLayout lp = new RelativeLayout(activity);
		// Each button is a fixed square, height by height, centered in its own RelativeLayout
		// cell, so the icons keep their size whatever the column width.
		RelativeLayout.LayoutParams buttonParam = new RelativeLayout.LayoutParams(height, height);
		buttonParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		lp.addView(backButton, buttonParam);
		footerRow.addView(lp, backParams);
		
		lp = new RelativeLayout(activity);
		buttonParam = new RelativeLayout.LayoutParams(height, height);
		buttonParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		lp.addView(forwardButton, buttonParam);
		footerRow.addView(lp, forwardParams);
		
		lp = new RelativeLayout(activity);
		buttonParam = new RelativeLayout.LayoutParams(height, height);
		buttonParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		lp.addView(this.refreshButton, buttonParam);
		footerRow.addView(lp, refreshParams);
		
		lp = new RelativeLayout(activity);
		buttonParam = new RelativeLayout.LayoutParams(height, height);
		buttonParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		lp.addView(this.closeButton, buttonParam);
		footerRow.addView(lp, closeParams);
		
		buttonParam = new RelativeLayout.LayoutParams(height, height);
		buttonParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		rowParams.gravity = Gravity.CENTER;
		buttonTable.addView(footerRow,rowParams);
	}

	public void loadUrl(final String url)
	{
		// Resets the shared counter, then queues the load with post so that it runs on the UI
		// thread through the content view's message handling.
		counter = 0;
		webContent.post(new Runnable(){
		     public void run() {
		    	 webContent.loadUrl(url);
		     }
		});
	}
	
	@Override
	public void onPageFinished()
	{
		// Full opacity marks a direction that can be used and half alpha (128) one that cannot;
		// invalidate then redraws the footer.
		if(webContent.canGoBack())
	    {
	    	backButton.getBackground().setAlpha(255);
	    }
	    else
	    {
	    	backButton.getBackground().setAlpha(128);
	    }
	    if(webContent.canGoForward())
	    {
	    	forwardButton.getBackground().setAlpha(255);
	    }
	    else
	    {
	    	forwardButton.getBackground().setAlpha(128);
	    }
	    buttonTable.invalidate();
	}

	private class WebButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Back or forward does nothing when that direction is unavailable; reload always runs;
			// 104 finishes the whole Activity rather than only this view.
			switch(v.getId()){
			case 100:
			    if(webContent.canGoBack())
			    {
			    	webContent.goBack();
			    	Toast.makeText(activity, "\u540e\u9000", 600).show();
			    }
			    break;
			case 101:
			    if(webContent.canGoForward())
			    {
			    	webContent.goForward();
			    	Toast.makeText(activity, "\u524d\u8fdb", 600).show();
			    }
			    break;
			case 102:
				webContent.reload();
		    	Toast.makeText(activity, "\u5237\u65b0", 600).show();
				break;
			case 104:
				activity.finish();
				break;
			}			
		}	
	}
	
	public static void resetCounter()
	{
		counter = 0;
	}
	
	/**
	 * Removes both the web layout and the button table; the web content itself is not destroyed
	 * here.
	 */
	public void clearViews(){
  		this.removeAllViews();
	}
	
	public View getView(){
		return this;
	}
 
}
