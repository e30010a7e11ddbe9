/*
 * Base activity for the app's screens: it wraps each subclass layout in a shared
 * header-and-content frame and installs a layout-inflater factory that gives every inflated view
 * the app typeface and skin attributes. Lifecycle callbacks forward to FrameworkActivityManager
 * and to page statistics. Skin and font changes arrive through the SkinInterface and
 * PrisFontChangeListener callbacks, which only set flags; onResume applies them to the view tree.
 * Subclasses must call the protected setters such as setUseBaseLayout before this class's onCreate
 * runs, and their setContentView calls land inside the base frame rather than replacing it.
 */
package com.netease.pris.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.activity.util.DialogUtils;
import com.netease.config.PrefConfig;
import com.netease.framework.ApkSkinResources;
import com.netease.framework.HomeKeyReceiver;
import com.netease.framework.IResources;
import com.netease.framework.InternalSkinResources;
import com.netease.framework.SkinInterface;
import com.netease.framework.SkinManager;
import com.netease.library.ui.base.FrameworkActivityManager;
import com.netease.library.util.ConfigUtil;
import com.netease.pris.R;
import com.netease.pris.activity.MainGridActivity;
import com.netease.pris.activity.view.BookNameAndStateView;
import com.netease.pris.activity.view.statusbar.StatusBarUtil;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.statistic.PrisStatistic;
import com.netease.pris.task.MainGridUtil;
import com.netease.pris.util.SmartBarUtils;
import com.netease.pris.util.font.PrisFontManager;
import com.netease.pris.util.font.PrisFonts;
import com.netease.service.pris.PRISService;

import java.lang.reflect.Field;

/**
 * 基础Activity
 * 
 */
public class BaseFragmentActivity extends FragmentActivity implements SkinInterface, PrisFonts.PrisFontChangeListener {

    /**
     * Panel-style progress dialog shown by showProgressDialog; it is dismissed and nulled before a
     * new one is made and again in onDestroy, so at most one is referenced.
     */
    protected Dialog panelDialog;

    /**
     * Set by onSkinChanged and cleared in onResume after the visible views are refreshed, so a
     * skin change made while this screen is hidden is applied when it returns.
     */
    private boolean skinPending = false;
    /**
     * Subclass view currently placed in the base content area; it is kept so a later
     * setContentView call can remove it before adding the new one.
     */
    private View baseContentView = null;

    private ViewGroup frameLayout = null;
    private ImageView headImage = null;
    private TextView headTitle = null;
    private ImageView headButton = null;

    private ImageView contentHeaderView;
    private View placeholderView = null;

    /**
     * Read once in onCreate, so changing it afterwards has no effect on the layout already built.
     */
    private boolean useBaseLayout = true;
    private View headerView;

    private boolean isSubsourceHeader = false;
    /**
     * Set by onFontChanged and consumed in onResume, which re-applies the typeface to the whole
     * decor view once.
     */
    private boolean fontsNeedRefresh = false;

    private InputMethodManager inputManager;

    /**
     * When true, finish plays the slide-right exit animation.
     */
    private boolean slideOutEnabled = true;
    private HomeKeyReceiver homeKeyReceiver;

    private HomeKeyReceiver.OnHomeKeyListener homeKeyListener = new HomeKeyReceiver.OnHomeKeyListener() {
        @Override
        public void onHomePressed() {
            // Home press only shows the network-flow dialog when MainGridUtil reports pending
            // work; otherwise the broadcast is ignored.
            if (MainGridUtil.hasPendingWork()) {
                DialogUtils.showNetworkFlowDialog();
            }
        }

        @Override
        public void onRecentPressed() {

        }
    };

    protected void setSlideOutEnabled(boolean slideOutEnabled) {
        this.slideOutEnabled = slideOutEnabled;
    }

    protected void setUseBaseLayout(boolean useBaseLayout) {
        this.useBaseLayout = useBaseLayout;
    }

    protected boolean isSkinnable() {
        return true;
    }

    /**
     * Inflates the shared base layout and expands exactly one of its two header stubs, chosen by
     * isSubsourceHeader, so only one header variant exists in the tree.
     */
    private View createBaseView() {
        View view = getLayoutInflater().inflate(R.layout.activity_base, null);
        if (isSubsourceHeader) {
            ((ViewStub) view.findViewById(R.id.subsource_header_vh)).inflate();
        } else {
            ((ViewStub) view.findViewById(R.id.activity_base_vh)).inflate();
        }
        return view;
    }

    private ViewFactory viewFactory;
    private InputMethodManager inputMethodManager;

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void setWindowUiOptions() {
        getWindow().setUiOptions(android.content.pm.ActivityInfo.UIOPTION_SPLIT_ACTION_BAR_WHEN_NARROW);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The factory is installed before super.onCreate so every later inflation of this
        // activity, including any during super.onCreate, passes through it and gets font and skin
        // treatment.
        initViewFactory(isSkinnable());
        super.onCreate(savedInstanceState);
        PrisFontManager.getInstance().addFontChangeListener(this);
        MAStatistic.updateUserForActivity(this);
        notifyActivityCreated(this);
        if (useBaseLayout) {
            // requestFeature must happen before any content view is set, which is why it comes
            // before super.setContentView below.
            if (!SmartBarUtils.hasSmartBar()) {
                getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            }
            // Calls the superclass setContentView directly because this class's own override would
            // try to nest the view inside frameLayout, which is not yet assigned.
            super.setContentView(createBaseView());
            frameLayout = (ViewGroup) findViewById(R.id.activity_base_framelayout);
            headerView = findViewById(R.id.base_header);
            headImage = (ImageView) findViewById(R.id.head_image);
            headTitle = (TextView) findViewById(R.id.head_title);
            headButton = (ImageView) findViewById(R.id.head_button);
            TextView notifyText = (TextView) findViewById(R.id.head_text_num);
            // The notification count text takes its colours from the current skin rather than the
            // layout.
            notifyText.setTextColor(SkinManager.getInstance(this).getColorStateList(R.color.head_text_colorlist_bg));
            ImageView backHeader = (ImageView) findViewById(R.id.imageView1);
            if (backHeader != null) {
                backHeader.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        goBack();
                    }
                });
            }
        }
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Runs on every activity creation, not just the first screen.
        PRISService.getInstance().sendLoginStat(true, false);
    }

    /**
     * 设置状态栏深色模式
     *
     * @param dark true表示黑色字体，否则是白色
     */
    protected void setStatusBarLightMode(boolean dark) {
        StatusBarUtil.setLightStatusBar(this, getWindow(), dark);
    }

    protected void setStatusBarColor() {
        int colorResId = SkinManager.getInstance(this).getColor(R.color.color_9f9f9f);
        StatusBarUtil.setStatusBarMode(this, getWindow(), colorResId, true);
    }

    @Override
    public void finish() {
        // The transition override comes after super.finish so it replaces the default exit
        // animation for this finish.
        super.finish();
        if (slideOutEnabled)
            overridePendingTransition(-1, R.anim.base_slide_right_out);
    }

    protected void goBack() {
        finish();
    }

    /**
     * The factory gets the application context, so it does not hold this activity; skinning is
     * switched by isSkinnable, which subclasses can override.
     */
    private void initViewFactory(boolean enableSkin) {
        viewFactory = new ViewFactory(getApplicationContext(), enableSkin);
        getLayoutInflater().setFactory(viewFactory);
    }

    /**
     * Inflater factory that builds framework views itself, then applies the app typeface to text
     * views and asks SkinManager to track skinnable attributes; returning null lets the inflater
     * fall back to its normal creation.
     */
    private static class ViewFactory implements LayoutInflater.Factory {

        private Context context;
        private LayoutInflater inflater;
        private SkinManager skinManager;

        private boolean enableSkin = true;
        private Handler handler = null;

        /**
         * When the configured skin package is not the app's own package, a matching resource
         * source is installed into the shared SkinManager before any view is inflated.
         */
        public ViewFactory(Context context) {
            this.context = context;
            skinManager = SkinManager.getInstance(this.context.getApplicationContext());
            String skinPackageName = ConfigUtil.getSkin();
            if (!this.context.getPackageName().equals(skinPackageName)) {
                IResources resources = createSkinResources(skinPackageName);
                skinManager.setResources(resources);
            }
        }

        public ViewFactory(Context context, boolean enableSkin) {
            this(context);
            this.enableSkin = enableSkin;
        }

        public void release() {
            skinManager.getTrackedViewCount();
            skinManager = null;
            inflater = null;
        }

        /**
         * Maps a skin package name to a resource source by prefix: a name like "pris.skin.blue"
         * loads resources from an installed skin APK, "internal.skin.blue" uses built-in skin
         * resources, and an empty name, any other name or an uninstalled APK gives null.
         */
        private IResources createSkinResources(String skinPackageName) {
            IResources resources = null;
            if (!TextUtils.isEmpty(skinPackageName)) {
                if (skinPackageName.matches("pris\\.skin\\..*")) {
                    try {
                        resources = new ApkSkinResources(context, skinPackageName);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if (skinPackageName.matches("internal\\.skin\\..*")) {
                    resources = new InternalSkinResources(context);
                }
            }
            return resources;
        }

        /**
         * Creates the view with the given context, then applies the app font and skin attributes.
         */
        @Override
        public View onCreateView(String name, Context context, AttributeSet attrs) {
            // The inflater is taken from the context passed in, which may be a themed wrapper
            // rather than the application context held by the factory.
            inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            View view = null;
            // Short names such as "TextView" are tried with each framework package prefix in turn
            // until one resolves; names containing a dot are full class names and are created
            // without a prefix.
            for (String prefix : VIEW_PACKAGE_PREFIXES) {
                if (view != null) {
                    break;
                }
                try {
                    // The inflater's private constructor-argument array is patched through
                    // reflection so the view is built with the inflating context instead of
                    // whatever context the inflater last used; the finally block restores the old
                    // entry even when creation fails.
                    Field field = LayoutInflater.class.getDeclaredField("mConstructorArgs");
                    field.setAccessible(true);
                    Object[] mConstructorArgs = (Object[]) field.get(inflater);
                    Object lastContext = mConstructorArgs[0];
                    mConstructorArgs[0] = context;
                    try {
                        if (-1 == name.indexOf('.')) {
                            view = inflater.createView(name, prefix, attrs);
                        } else {
                            view = inflater.createView(name, null, attrs);
                        }
                    } finally {
                        mConstructorArgs[0] = lastContext;
                    }
                } catch (InflateException e) {
                    e.printStackTrace();
                    // Inflate errors are rethrown so a broken layout fails loudly, while class
                    // lookup failures just move on to the next prefix.
                    throw e;
                } catch (ClassNotFoundException e) {
                    // try the next prefix
                } catch (Exception e) {
                    // try the next prefix
                }
            }
            if (view == null) {
                return null;
            }
            // Menu item views get their children only after creation, so the typeface is applied
            // in a posted task once children exist, and skin handling is skipped for them.
            if (name.equalsIgnoreCase("com.android.internal.view.menu.ListMenuItemView")
                    || name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")) {

                if (view instanceof ViewGroup) {
                    final ViewGroup group = (ViewGroup) view;
                    if (handler == null) {
                        handler = new Handler();
                    }
                    handler.post(new Runnable() {
                        public void run() {
                            if (group.getChildCount() > 0)
                                PrisFonts.applyTypeface(group, PrisFontManager.getInstance().getTypeface());
                        }
                    });
                }
                return view;
            }

            // Keeps the style the layout gave the text: a bold TextView receives the app typeface
            // with the bold style rather than plain.
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                Typeface typeface = PrisFontManager.getInstance().getTypeface();
                Typeface old = textView.getTypeface();
                if (old != null) {
                    textView.setTypeface(typeface, old.getStyle());
                } else {
                    textView.setTypeface(typeface);
                }
            }

            if (view instanceof BookNameAndStateView) {
                BookNameAndStateView bookNameTextView = (BookNameAndStateView) view;
                bookNameTextView.setTypeface(PrisFontManager.getInstance().getTypeface());
            }

            // Only views whose attributes SkinManager tracks are checked for a MainFragmentType
            // attribute; a value other than the default -1 is stored in the fragment_type_tag tag.
            if (enableSkin) {
                boolean tracked = false;
                if (skinManager != null) {
                    tracked = skinManager.applySkinAttributes(view, attrs);
                }
                if (tracked && attrs != null) {
                    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MainFragmentType, 0, 0);
                    int type = a.getInt(0, -1);
                    if (type != -1) {
                        view.setTag(R.id.fragment_type_tag, type);
                    }
                    // TypedArray must be recycled after reading to return it to the framework's
                    // pool.
                    a.recycle();
                }
            }
            return view;
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        MAStatistic.noOp();
        // The home-key receiver is only needed until the network-flow tip has been shown; onPause
        // unregisters and nulls it, so registrations stay paired with resumes.
        if (!PrefConfig.isNetworkFlowTipShown()) {
            if (homeKeyReceiver == null) {
                homeKeyReceiver = new HomeKeyReceiver(homeKeyListener);
            }
            IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            registerReceiver(homeKeyReceiver, filter);
        }

        notifyActivityResumed(this);
        if (fontsNeedRefresh) {
            fontsNeedRefresh = false;
            PrisFonts.applyTypeface(getWindow().getDecorView(), PrisFontManager.getInstance().getTypeface());
        }
        // MainGridActivity is excluded from the refresh here, so its skinPending flag is left set.
        if (getClass() != MainGridActivity.class) {
            if (skinPending) {
                // Refreshes skin on the views attached under this window's token, then lets the
                // subclass react through onSkinApplied before the flag is cleared.
                SkinManager.getInstance(this).refreshViews(getWindow().getDecorView().getWindowToken());
                this.onSkinApplied();
                skinPending = false;
            }
        }
        PrisStatistic.recordPageView(getLogName());
        startPageStatistic();
    }

    @Override
    protected void onPause() {
        MAStatistic.uploadStatis();
        // Unregistering on every pause matches the registration done in onResume; nulling the
        // field lets the next resume create a fresh receiver.
        if (homeKeyReceiver != null) {
            unregisterReceiver(homeKeyReceiver);
            homeKeyReceiver = null;
        }
        notifyActivityPaused(this);
        // Page statistics end before super.onPause, mirroring startPageStatistic at the end of
        // onResume.
        endPageStatistic();
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        notifyActivityStarted(this);
    }

    @Override
    protected void onStop() {
        notifyActivityStopped(this);
        super.onStop();
    }

    /**
     * Hook called after a pending skin change has been applied in onResume; the default does
     * nothing.
     */
    protected void onSkinApplied() {

    }

    // 显示进度条
    protected void showProgressDialog() {
        dismissProgressDialog();
        panelDialog = new Dialog(this, android.R.style.Theme_Panel);
        panelDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A fully transparent background and zero dim amount make only the progress layout
        // visible, centred and sized to its content over the screen.
        panelDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x0000));

        WindowManager.LayoutParams params = panelDialog.getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        params.dimAmount = 0f;

        panelDialog.getWindow().setAttributes(params);
        panelDialog.setContentView(R.layout.base_activity_progressbar);
        panelDialog.setCancelable(true);
        panelDialog.show();
    }

    // 隐藏进度条
    protected void dismissProgressDialog() {
        if (panelDialog != null) {
            panelDialog.dismiss();
            panelDialog = null;
        }
    }

    /**
     * Drops view and dialog references and releases the inflater factory so nothing from this
     * activity stays reachable after destroy.
     */
    private void releaseResources() {
        baseContentView = null;
        frameLayout = null;
        headerView = null;
        headImage = null;
        headTitle = null;
        headButton = null;
        contentHeaderView = null;
        inputManager = null;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
        if (viewFactory != null)
            viewFactory.release();
        viewFactory = null;
    }

    @Override
    protected void onDestroy() {
        if (panelDialog != null) {
            panelDialog.dismiss();
            panelDialog = null;
        }
        PrisFontManager.getInstance().removeFontChangeListener(this);
        notifyActivityDestroyed(this);
        super.onDestroy();
        // Runs after super.onDestroy so subclass and framework teardown can still reach the views
        // before their references are cleared.
        releaseResources();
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
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onSkinChanged() {
        // Only records the change; the actual view refresh is deferred to the next onResume.
        skinPending = true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void setContentView(int layoutResID) {
        // With the base layout the resource is inflated without a parent and routed to
        // setContentView(View), which places it in the content area under the header.
        if (useBaseLayout) {
            LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflate.inflate(layoutResID, null, false);
            setContentView(view);
        } else {
            super.setContentView(layoutResID);
        }
    }

    @Override
    public void setContentView(View view) {
        // frameLayout is only set when onCreate built the base layout, so otherwise the view
        // replaces the whole window content as usual.
        if (frameLayout != null) {
            LinearLayout linearLayout = (LinearLayout) frameLayout.findViewById(R.id.linearLayout_base_content);
            if (baseContentView != null) {
                linearLayout.removeView(baseContentView);
            }
            // The content fills the remaining space of the base vertical LinearLayout below the
            // header.
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            linearLayout.addView(view);
            baseContentView = view;
        } else {
            super.setContentView(view);
        }
    }

    @Override
    public boolean onSearchRequested() {
        // Returning false turns off the system search request for all subclasses.
        return false;
    }

    private ProgressDialog loadingDialog;

    public void showLoadingMessage(String message) {
        showLoadingDialog(null, message);
    }

    /**
     * Any earlier loading dialog is dismissed first, so repeated calls leave only the newest one;
     * the new dialog is indeterminate and cancelable.
     */
    public void showLoadingDialog(String title, String messsage) {
        if (loadingDialog != null) {
            dismissLoadingDialog();
        }
        loadingDialog = ProgressDialog.show(this, title, messsage, true, true);
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Each notify method forwards one lifecycle event for this activity to
     * FrameworkActivityManager; they are called from onCreate, onDestroy, onPause, onResume,
     * onStart and onStop respectively.
     */
    public void notifyActivityCreated(Activity activity) {
        FrameworkActivityManager.registerActivity(activity);
    }

    public void notifyActivityDestroyed(Activity activity) {
        FrameworkActivityManager.unregisterActivity(activity);
    }

    public void notifyActivityPaused(Activity activity) {
        FrameworkActivityManager.onPauseActivity(activity);
    }

    public void notifyActivityResumed(Activity activity) {
        FrameworkActivityManager.releaseActivity(activity);
    }

    public void notifyActivityStarted(Activity activity) {
        FrameworkActivityManager.onStartActivity(activity);
    }

    public void notifyActivityStopped(Activity activity) {
        FrameworkActivityManager.onDestroyActivity(activity);
    }

    public void hideHeader() {
        if (headerView != null) {
            headerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // The title goes to the header text view of the base layout, not to the window's own
        // title.
        headTitle.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        headTitle.setText(titleId);
    }

    private final String logNameKey = "logname";
    private static String sStaticText = null;
    private static String sStaticSubText = null;
    /**
     * Prefixes tried in order by ViewFactory for unqualified view tag names.
     */
    private static final String[] VIEW_PACKAGE_PREFIXES = new String[] { "android.widget.", "android.view.",
            "android.webkit." };

    private String cachedLogName = null;

    /**
     * Reads the integer under the "logname" meta-data key of this activity's manifest entry and
     * treats it as a string resource id; a missing entry, an id of zero or less or an unknown
     * resource gives null.
     */
    private String loadLogName() {
        String logName = null;
        ActivityInfo info = null;
        try {
            // GET_META_DATA is required, or ActivityInfo.metaData would be null.
            info = getPackageManager().getActivityInfo(getActivityComponent(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (info != null && info.metaData != null) {
            int id = info.metaData.getInt(logNameKey);
            if (id > 0) {
                try {
                    logName = getResources().getString(id);
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return logName;
    }

    private ComponentName getActivityComponent() {
        ComponentName cn = getComponentName();
        // Falls back to a component built from the runtime class when the framework returns no
        // component name.
        if (cn == null) {
            cn = new ComponentName(this, this.getClass());
        }
        return cn;
    }

    public String getLogName() {
        // A null result is not cached, so activities without the meta-data repeat the package
        // manager lookup on every call, which happens on each resume.
        if (cachedLogName == null) {
            cachedLogName = loadLogName();
        }
        return cachedLogName;
    }

    public String getStatisticName() {
        // Subclasses override this to name the page for pageStart and pageEnd; the default gives
        // null.
        return null;
    }

    public void startPageStatistic() {
        PrisStatistic.pageStart(getStatisticName());
    }

    public void endPageStatistic() {
        PrisStatistic.pageEnd(getStatisticName());
    }

    @Override
    public void onFontChanged(boolean removed) {
        // Only flags the change; onResume re-applies the typeface across the window.
        fontsNeedRefresh = true;
    }

    public void showSoftInput(View v) {
        // Both calls do nothing when the service was not obtained or the view is null.
        if (inputMethodManager != null && v != null) {
            inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void hideSoftInput(View v) {
        if (inputMethodManager != null && v != null) {
            // Hiding uses the view's window token, so the view must be attached for the keyboard
            // to close.
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
}
