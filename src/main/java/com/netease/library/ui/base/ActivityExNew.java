/*
 * Base activity group that wraps each screen's content in a shared layout with a header, back
 * button and divider. It also installs a LayoutInflater factory, so inflated framework views get
 * the app typeface and skin attributes. onCreate builds the base layout, optionally beneath a
 * full-screen overlay image, and setContentView then places subclass content inside it. Font and
 * skin change notifications only set flags, and onResume applies them to the window's views.
 * Lifecycle callbacks are forwarded to FrameworkActivityManager and the statistics classes, and
 * the dialog helpers keep at most one loading dialog and one progress dialog alive.
 */
package com.netease.library.ui.base;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.framework.ApkSkinResources;
import com.netease.framework.IResources;
import com.netease.framework.InternalSkinResources;
import com.netease.framework.SkinInterface;
import com.netease.framework.SkinManager;
import com.netease.library.util.ConfigUtil;
import com.netease.pris.activity.view.BookNameAndStateView;
import com.netease.pris.activity.view.statusbar.StatusBarUtil;
import com.netease.pris.base.R;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.statistic.PrisStatistic;
import com.netease.pris.util.SmartBarUtils;
import com.netease.pris.util.VersionUtils;
import com.netease.pris.util.font.PrisFontManager;
import com.netease.pris.util.font.PrisFonts;
import com.netease.service.pris.PRISService;

import java.lang.reflect.Field;

public class ActivityExNew extends ActivityGroup implements SkinInterface, PrisFonts.PrisFontChangeListener
{
    /**
     * Package prefixes tried, in this order, for tag names without a dot when the factory creates
     * views; the first one that yields a view wins.
     */
    private static final String[] CLASS_PREFIXES = {
		"android.widget.",
		"android.view.",
		"android.webkit."	
    };

    /**
     * Fetched once in onCreate and used by showSoftInput and hideSoftInput, which do nothing while
     * it is null.
     */
    private InputMethodManager inputMethodManager;

	private ProgressDialog progressDialog;
	/**
	 * Read by finish to decide whether to play the slide-out exit animation; subclasses turn it
	 * off through setAnimateExit.
	 */
	private boolean animateExit = true;
	/**
	 * The subclass view currently placed in the base content area, kept so that a later
	 * setContentView can remove it first.
	 */
	private View contentView = null;
	private ViewGroup baseContentFrame = null;
	private View headerView;
	private ImageView headImage = null;
	private TextView headTitle = null;
	private ImageView headButton = null;
	private ImageView backButton = null;
	private View emptyView = null;
	private ImageView overlayImage;
	protected Dialog loadingDialog;
	/**
	 * Read only during onCreate, so a subclass must call setUseBaseLayout before super.onCreate
	 * for the choice to count. When it is false, no header or base frame is built and
	 * setContentView falls through to the platform.
	 */
	private boolean useBaseLayout = true;
	private ViewFactory viewFactory;
	/**
	 * Set by onFontChanged and consumed in onResume, so a font change made while this activity is
	 * in the background is applied when it comes back.
	 */
	private boolean fontChangePending = false;
	/**
	 * Same deferral for skin changes: set by onSkinChanged and cleared at the end of the skin step
	 * in onResume.
	 */
	protected boolean skinChangePending = false;
	/**
	 * In this class it is only ever reset to false in onResume.
	 */
	protected boolean resumeFlag = false;
	/**
	 * Lazily created by hideSoftInputFromWindow, kept apart from inputMethodManager, and dropped
	 * in clearViewReferences.
	 */
	private InputMethodManager fallbackInputMethodManager;

	protected void setUseBaseLayout(boolean useBaseLayout) {
		this.useBaseLayout = useBaseLayout;
	}
	
	protected void setAnimateExit(boolean b) {
		this.animateExit = b;
	}

	/**
	 * Returning true makes onCreate stack a hidden full-screen ImageView over the base layout.
	 */
	protected boolean shouldUseOverlay() {
		return false;
	}
	
    /**
     * Passed to the view factory as its skin switch; returning false stops skin attributes being
     * applied to inflated views, while the typeface is still set.
     */
    protected boolean isSkinnable() {
    	return true;		
    }

	/**
	 * Inflates the shared base layout without a parent and expands its view stub at once, so views
	 * inside the stub can be found by the lookups that follow in onCreate.
	 */
	private View inflateBaseLayout(){
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.activity_base, null);

        ViewStub viewStub = (ViewStub) view.findViewById(R.id.activity_base_vh);
        viewStub.inflate();
	
		return view;
	}

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	// Listen to font change messages
    	PrisFontManager.getInstance().addFontChangeListener(this);

    	MAStatistic.updateUserForActivity(this);
    	
    	// Paired with unregisterActivity in onDestroy.
    	registerActivity(this);

    	// The factory has to be in place before anything is inflated, including the base layout
    	// below, and a LayoutInflater accepts only one factory, so it is set once here.
    	setupViewFactory(isSkinnable());
    	
    	if (useBaseLayout) {
            if (!SmartBarUtils.hasSmartBar()){
                // Window features must be requested before any content is set, which is why this
                // comes ahead of super.setContentView.
                getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            }
			View view = inflateBaseLayout();

		// Without an overlay the base layout is the content view. With one, the base layout and a
		// hidden full-screen ImageView share a FrameLayout, and the image is added last so it
		// draws on top.
		if (!shouldUseOverlay()) {
			super.setContentView(view);
		}
		else
		{
			FrameLayout overlayLayout = new FrameLayout(this);
			overlayLayout.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
			overlayLayout.addView(view);
			
			overlayImage = new ImageView(this);
			overlayImage.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
			overlayImage.setVisibility(View.GONE);
			overlayLayout.addView(overlayImage);
			
			super.setContentView(overlayLayout);
		}

		// These lookups depend on the base layout set just above; setContentView later adds
		// subclass content into the frame found here.
		baseContentFrame = (ViewGroup)findViewById(R.id.activity_base_framelayout);
		headerView = findViewById(R.id.base_header);
		headImage = (ImageView) findViewById(R.id.head_image);
		headTitle = (TextView) findViewById(R.id.head_title);
		headButton = (ImageView) findViewById(R.id.head_button);
		
		TextView numTv = (TextView) findViewById(R.id.head_text_num);
		numTv.setTextColor(SkinManager.getInstance(this).getColorStateList(R.color.head_text_colorlist_bg));

		
		dividerView = findViewById(R.id.v_divider);
        // The back button is optional in the layout; when present it routes through goBack, so
        // subclasses can change its action by overriding that method.
        backButton = (ImageView) findViewById(R.id.imageView1);
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
		}
		}
    	
		// Fetched even when the base layout is off, so the soft-input helpers work in both modes.
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		
		//统计数据
		PRISService.getInstance().sendLoginStat(true, false);
	}

    @Override
    public void finish() {
    	super.finish();
    	// The exit animation is requested right after super.finish, so it replaces the default
    	// transition for this close.
    	if (animateExit)
    		overridePendingTransition(-1, R.anim.base_slide_right_out);

    }

    protected void applyStatusBar(boolean translucent) {
        StatusBarUtil.setLightStatusBar(this, getWindow(), translucent);
	}
    
    /**
     * Takes its color from the current skin, so calling it again after a skin change picks up the
     * new color.
     */
    protected void applyDefaultStatusBar() {
        int color = SkinManager.getInstance(this).getColor(R.color.color_9f9f9f);

        StatusBarUtil.setStatusBarMode(this, getWindow(), color, true);
	}
    
    protected void setStatusBarColor(int color) {
        StatusBarUtil.setStatusBarMode(this, getWindow(), color, true);
    }
    
	protected void onBaseCreated() {
		
	}

	/**
	 * Default action of the header back button.
	 */
	protected void goBack() {
		finish();
	}

	protected boolean isActivityInStack(Class class1) {
		return FrameworkActivityManager.getInstance().hasActivity(class1);
	}
	
	/**
	 * Building the factory also switches SkinManager to the configured skin, so this must run
	 * before any view is inflated.
	 */
	private void setupViewFactory(boolean check) {
		viewFactory = new ViewFactory(this, check);
        this.getLayoutInflater().setFactory(viewFactory);    
	}
	
	/**
	 * Hides the keyboard for the window that holds v, so v must be non-null and attached for its
	 * window token to be useful.
	 */
	public void hideSoftInputFromWindow(View v){
		if (fallbackInputMethodManager == null) {
			fallbackInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		fallbackInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
    @Override
    protected void onStart() {
    	super.onStart();
    	onActivityStarted(this);
    }
    
    protected void onSkinApplied() {
    }
    
    protected boolean shouldDeferSkin() {
    	return false;
    }

    protected void onDeferredSkinApply() {	 	
    }
    
    @Override
    protected void onResume() 
    {    	
    	super.onResume();
    	
    	MAStatistic.onActivityResume();
    	
    	onActivityResumed(this);
    	
    	if (fontChangePending) {
    		fontChangePending = false;
    		// Reapplies the current typeface across the whole view tree, which also reaches views
    		// inflated before the font changed.
    		PrisFonts.applyTypeface(this.getWindow().getDecorView(), PrisFontManager.getInstance().getTypeface());
    	}

    	if (skinChangePending) {
    		// A subclass that defers the skin handles it in onDeferredSkinApply. Either way
    		// onSkinApplied runs and the flag clears, so each change is applied once.
    		if ( !shouldDeferSkin() ) {
    			SkinManager.getInstance(this).refreshViews(getWindow().getDecorView().getWindowToken());
    		}
    		else {
    			onDeferredSkinApply();
    		}
    		onSkinApplied();
    		skinChangePending = false;
    	}
    	
    	if (resumeFlag) {
    		resumeFlag = false;
    	}
    	// getLogName reads and caches the manifest log name on first use; the result is null when
    	// none is declared.
    	String logName = getLogName();
    	PrisStatistic.onPageResume(logName);
    	
    	// Paired with recordPageEnd in onPause; both report getStatisticPageName, which is null
    	// unless a subclass overrides it.
    	recordPageStart();
    }
    
    @Override
    protected void onPause()
    {
    	// Statistics and the activity manager are told before super.onPause runs.
    	MAStatistic.onActivityPause();
    	
    	onActivityPaused(this);
    	
    	recordPageEnd();
        super.onPause();
    }
    
    @Override
    protected void onStop() {
    	onActivityStopped(this);
    	
    	super.onStop();
    }
    
    /**
     * Any previous loading dialog is dismissed first, so at most one is shown. The new one is a
     * cancelable, titleless panel with a transparent background and no dimming, sized to its
     * progress layout and centered.
     */
    protected void showLoadingDialog() {
    	
    	dismissLoadingDialog();
    	
    	loadingDialog = new Dialog(this, android.R.style.Theme_Panel);
    	
    	loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
    	WindowManager.LayoutParams lp = loadingDialog.getWindow().getAttributes();
    	lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
    	lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
    	lp.gravity = Gravity.CENTER;
    	lp.dimAmount = 0f;
    	loadingDialog.getWindow().setAttributes(lp);
    	loadingDialog.getWindow().setAttributes(lp);

    	loadingDialog.setContentView(R.layout.base_activity_progressbar);
    	loadingDialog.setCancelable(true);
    	loadingDialog.show();
    }

    /**
     * Does nothing when no dialog is showing; nulling the field lets showLoadingDialog and
     * onDestroy see that it is gone.
     */
    protected void dismissLoadingDialog() {
    	if ( loadingDialog != null ) {
    		loadingDialog.dismiss();
    		loadingDialog = null;
    	}
    }
    
    /**
     * Runs after super.onDestroy to drop this activity's view and dialog references; the progress
     * dialog is dismissed and the view factory released before the fields are cleared.
     */
    private void clearViewReferences() {
    	contentView = null;
    	baseContentFrame = null;
    	headerView = null;
    	headImage = null;
    	headTitle = null;
    	headButton = null;
    	overlayImage = null;
    	fallbackInputMethodManager = null;
    	backButton = null;
        dividerView = null;
    	
    	if ( progressDialog != null ) {
    		progressDialog.dismiss();
    	}
    	progressDialog = null;
    	
    	if (viewFactory != null) 
    		viewFactory.release();
    	
    	viewFactory = null;
    }

    @Override
    protected void onDestroy()
    {
    	// The loading dialog is closed before the activity is torn down; the progress dialog is
    	// handled later in clearViewReferences.
    	if ( loadingDialog != null ) {
    		loadingDialog.dismiss();
    		loadingDialog = null;
    	}

    	// Stop listening to font change messages
    	PrisFontManager.getInstance().removeFontChangeListener(this);  
    	
    	unregisterActivity(this);
    	
        super.onDestroy();
        
        clearViewReferences();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, v, menuInfo);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	return super.onOptionsItemSelected(item);
    }
    
    @Override
    public boolean onPrepareOptionsMenu (Menu menu) {
    	return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onSkinChanged() {
    	// No views are touched here; even if the activity is already resumed, the refresh waits
    	// for the next onResume.
    	skinChangePending = true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}

	/**
	 * With the base layout, the resource is inflated with no parent and handed to
	 * setContentView(View), which gives it fill-parent params in the base content area. Otherwise
	 * the platform sets it as the whole window content.
	 */
	public void setContentView(int id)
    {
    	if ( useBaseLayout ) {
    		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		View root = inflater.inflate(id, null, false);
    		setContentView(root);
	    }
    	else {
		    super.setContentView(id);
	    }
    }
	
	/**
	 * A second call replaces the earlier content, because the stored contentView is removed before
	 * the new view is added. Before onCreate has built the base frame, or when the base layout is
	 * off, the view becomes the whole window content instead.
	 */
	public void setContentView(View view) {
		if ( baseContentFrame != null ) {
			LinearLayout base = (LinearLayout)baseContentFrame.findViewById(R.id.linearLayout_base_content);
			
			if ( contentView != null ) {
				base.removeView(contentView);
			}
			
			int w = LinearLayout.LayoutParams.FILL_PARENT;
			int h = LinearLayout.LayoutParams.FILL_PARENT; 
	    
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);

			view.setLayoutParams(lp);
			base.addView(view);

			contentView = view;
		}
		else {
			super.setContentView(view);
		}
	}
	
	protected View getContentView() {
		return contentView;
	}
	
	protected ViewGroup getBaseContentFrame() {
		return baseContentFrame;
	}
	
	/**
	 * Inflater factory that creates each view itself, then gives text views the app typeface and
	 * has SkinManager apply skin attributes taken from the XML.
	 */
	private class ViewFactory implements LayoutInflater.Factory
	{
	    private SkinManager skinManager;
	    private LayoutInflater inflater;

	    private boolean skinEnabled = true;
	    private Handler handler = null;
		private Context context;

		/**
		 * Loads the skin named in ConfigUtil into the SkinManager obtained from the application
		 * context, unless that name equals this app's package name.
		 */
		public ViewFactory(Context ctx)
	    {
			this.context = ctx;
			
            skinManager = SkinManager.getInstance(this.context.getApplicationContext());
            
			String skin = ConfigUtil.getSkin();
			if ( !this.context.getPackageName().equals(skin) ) {
				IResources resources = createSkinResources(skin);
				skinManager.setResources(resources);
			}
	    }
	    
	    public ViewFactory(Context ctx, boolean check) {
	    	this(ctx);
	    	// check becomes the skin switch; the one-argument constructor leaves it on.
	    	skinEnabled = check;
	    }

	    /**
	     * Drops this factory's references; the shared SkinManager itself stays as it is.
	     */
	    public void release() 
	    {
	        this.skinManager.getTrackedViewCount();
	        this.skinManager = null;
	        inflater = null;
	    }
	    
	    /**
	     * Names matching the APK skin pattern load resources through ApkSkinResources, and names
	     * matching the internal pattern use InternalSkinResources. An empty name, a name matching
	     * neither pattern, or a package that cannot be found gives null.
	     */
	    private IResources createSkinResources(String skinName) {
	    	IResources resources = null;
	    	
	        if (!TextUtils.isEmpty(skinName)) {
	            if (skinName.matches("pris\\.skin\\..*")) {
	                try {
	                    resources = new ApkSkinResources(context, skinName);
	                } catch (PackageManager.NameNotFoundException e) {
	                    e.printStackTrace();
	                }
	            } else if (skinName.matches("internal\\.skin\\..*")) {
	                resources = new InternalSkinResources(context);
	            }
	        }
	        
	        return resources;
	    }

		@Override
		public View onCreateView(final String name, Context context, AttributeSet attrs) 
		{
			
			View result = null;
			// The inflater comes from the context passed for this view, not from the activity, and
			// stays in a field until release.
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Prefixes are tried until one produces a view. A ClassNotFoundException or any other
			// non-inflation exception moves on to the next prefix, while an InflateException is
			// rethrown.
			for (String prefix : CLASS_PREFIXES) {
			    if (result == null) {
				try {
				    // names without a package are tried with each framework prefix
					if (VersionUtils.getSdkVersion() > 20) {
                        // temporarily swap the inflater's constructor context so the view gets this context
                        Field constructorArgsField = LayoutInflater.class.getDeclaredField("mConstructorArgs");
                        constructorArgsField.setAccessible(true);
                        Object[] constructorArgs = (Object[]) constructorArgsField.get(inflater);
                        // Saved so the inflater's own context can be put back.
                        Object lastContext = constructorArgs[0];
                        constructorArgs[0] = context;
                        try {
                            // A tag without a dot gets the prefix, so TextView becomes
                            // android.widget.TextView on the first pass; a dotted tag is taken as
                            // a full class name with no prefix.
                            if (-1 == name.indexOf('.')) {
                                result = inflater.createView(name, prefix, attrs);
                            } else {
                                result = inflater.createView(name, null, attrs);
                            }
                        }  finally {
                            // Restoring in finally means the inflater's constructor arguments are
                            // put back even when createView throws.
                            constructorArgs[0] = lastContext;
                        }
                    } else {
                        if (-1 == name.indexOf('.')) {
                            result = inflater.createView(name, prefix, attrs);
                        } else {
                            result = inflater.createView(name, null, attrs);
                        }
                    }

				}
					
					catch (InflateException e) {
						e.printStackTrace();
						throw e;
				} catch (ClassNotFoundException ex) {

				    // If the class being instantiated is not found using the
				    // current prefix e.g. android.widget. , try again.
				} catch (Exception ex) {
				}
			    }
			}

			// Returning null lets the inflater fall back to its own view creation for this tag.
			if ( result == null ) {
				return null;
			}
			
			// The app typeface replaces the family but keeps the view's existing style, so a bold
			// TextView stays bold in the new typeface.
			if ( result instanceof TextView ) {
				TextView tv = (TextView)result;
				Typeface typeFace = PrisFontManager.getInstance().getTypeface();
				Typeface currTypeface = tv.getTypeface();
				if ( currTypeface != null ) {
					tv.setTypeface(typeFace, currTypeface.getStyle());
				}
				else {
					tv.setTypeface(typeFace);
				}			
			}
			// BookNameAndStateView receives the same app typeface through its own setTypeface.
			if (result instanceof BookNameAndStateView) {
				((BookNameAndStateView)result).setTypeface(PrisFontManager.getInstance().getTypeface());
			}
			
			// Skin attributes are applied only while skinning is enabled and before release has
			// cleared skinManager.
			if ( skinEnabled && skinManager != null ) {
				skinManager.applySkinAttributes(result, attrs);
			}
			
			return result;
		}
	}

	/**
	 * The int goes straight into setBackgroundColor and the status bar, so it is a color value,
	 * not a resource ID. Nothing happens when the base layout was not built.
	 */
	public void setHeaderBackground(int res)
	{
	    if ( headerView != null ) {
	    	headerView.setBackgroundColor(res);

	    	setStatusBarColor(res);
	    }
	}

	@Override
	public void setTitle(CharSequence title) {
		// A null title is ignored. Neither overload calls the platform setTitle, so only the
		// header text changes.
		if (headTitle != null && title != null)
		{
			headTitle.setText(title);
		}
	}

	@Override
	public void setTitle(int titleId) {
		if (headTitle != null) {
			headTitle.setText(titleId);
		}
	}

	@Override
	public boolean onSearchRequested() {
		return false;
	}

	private View dividerView;
	public void showProgress(String message) {
		showProgress(null, message);
	}

	/**
	 * Replaces any progress dialog already shown with an indeterminate, cancelable one; the
	 * one-argument form passes a null title.
	 */
	public void showProgress(String title, String message) {

		if (progressDialog != null) {
			dismissProgress();
		}

		progressDialog = ProgressDialog.show(this, title, message, true, true);
	}

	public void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Each of these hooks forwards one lifecycle event to FrameworkActivityManager. The resumed
	 * hook calls releaseActivity, and the stopped hook calls onDestroyActivity.
	 */
	public void registerActivity(Activity activity) {
		FrameworkActivityManager.registerActivity(activity);
	}

	public void unregisterActivity(Activity activity) {
		FrameworkActivityManager.unregisterActivity(activity);
	}

	public void onActivityPaused(Activity activity) {
		FrameworkActivityManager.onPauseActivity(activity);
	}

	public void onActivityResumed(Activity activity) {
		FrameworkActivityManager.releaseActivity(activity);
	}
	
    public void onActivityStarted(Activity activity) {
    	FrameworkActivityManager.onStartActivity(activity);
    }
    
    public void onActivityStopped(Activity activity) {
    	FrameworkActivityManager.onDestroyActivity(activity);
    }
	
	public void hideHeader() {
		if (headerView != null) {
			headerView.setVisibility(View.GONE);
		}
	}
	
	public View getHeaderView() {
		return headerView;
	}
	
	public TextView getHeadTitle() {
		return headTitle;
	}
	
	public ImageView getBackButton() {
		return backButton;
	}
	
	public View getDividerView() {
	    return dividerView;
	}
	
	/**
	 * dividerView is set in onCreate only when the base layout is used, so call this after that.
	 */
	public void setDividerVisibility(int visibility) {
		dividerView.setVisibility(visibility);
	}
	
	public void setHeadButtonVisibility(int visibility) {
		if ( headButton != null ) {
			headButton.setVisibility(visibility);
		}
	}
	
	private String logName = null;
	private final String LOG_NAME_KEY = "logname";
	
	/**
	 * Reads the integer meta-data logname from this activity's manifest entry and resolves it as a
	 * string resource. A missing key reads as 0 and, like a failed lookup, gives null.
	 */
	private String readLogName() {
		ActivityInfo activityInfo = null;
		try {
			activityInfo = getPackageManager().getActivityInfo(getComponentNameOrDefault(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String logName =  null;
		if (activityInfo != null && activityInfo.metaData != null) {
			int name = activityInfo.metaData.getInt(LOG_NAME_KEY);
			if (name > 0) {
				try {
					logName = getResources().getString(name);
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
			}
			
		}
		return logName;
	}
	
	/**
	 * Falls back to a component built from this object's runtime class when getComponentName
	 * returns null.
	 */
	private ComponentName getComponentNameOrDefault() {
		ComponentName cn = getComponentName();
		if (cn == null) {
			cn = new ComponentName(this, getClass());
		}
		return cn;
	}
	
	/**
	 * Cached after the first non-null read; a null result is looked up again on every call.
	 */
	public String getLogName() {
		if (logName == null) {
			logName = readLogName();
		}
		return logName;
	}
	
	public String getStatisticPageName() {
		return null;
	}
	
	public void recordPageStart() {
    	PrisStatistic.onPageStart(getStatisticPageName());
    }

    public void recordPageEnd() {
    	PrisStatistic.onPageEnd(getStatisticPageName());
    }

	@Override
	public void onFontChanged(boolean changeDefault) {
		// Only flags the change; onResume reapplies the typeface whether changeDefault is true or
		// false.
		fontChangePending = true;
	}
	
	/**
	 * Both soft-input helpers ignore a null view and use the manager fetched in onCreate.
	 */
	public void showSoftInput(View v){

		if (inputMethodManager != null && v != null) {
			inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
		}

	}
	
	public void hideSoftInput(View v){
		if (inputMethodManager != null && v != null) {
			inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
}
