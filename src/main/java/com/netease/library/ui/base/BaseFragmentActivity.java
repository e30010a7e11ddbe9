/*
 * Base screen for presenter-driven activities. onCreate installs a LayoutInflater factory that
 * gives every inflated view the app font and skin attributes. It then inflates a shell layout with
 * a header, a content area and a loading-state container, creates the subclass's presenter,
 * attaches this activity as its view and calls loadData(true). Layouts passed to setContentView go
 * into the content area and do not replace the shell. Font and skin change callbacks only set
 * flags, and onResume reapplies the changes to the whole window, while the lifecycle hooks keep
 * FrameworkActivityManager's stack and the page statistics up to date.
 */
package com.netease.library.ui.base;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.framework.ApkSkinResources;
import com.netease.framework.IResources;
import com.netease.framework.InternalSkinResources;
import com.netease.framework.SkinInterface;
import com.netease.framework.SkinManager;
import com.netease.library.ui.base.view.LoadingStateContainer;
import com.netease.library.util.ConfigUtil;
import com.netease.network.model.ResponseError;
import com.netease.pris.activity.view.BookNameAndStateView;
import com.netease.pris.activity.view.statusbar.StatusBarUtil;
import com.netease.pris.base.R;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.statistic.PrisStatistic;
import com.netease.pris.util.SmartBarUtils;
import com.netease.pris.util.font.PrisFontManager;
import com.netease.pris.util.font.PrisFonts;
import com.netease.service.pris.PRISService;

import java.lang.reflect.Field;

public abstract class BaseFragmentActivity<P extends BasePresenter> extends FragmentActivity implements SkinInterface, BaseView, PrisFonts.PrisFontChangeListener {

    /**
     * Created in onCreate and installed on this activity's LayoutInflater; released and nulled in
     * onDestroy.
     */
    private ViewFactory viewFactory;

    /**
     * Prefixes are tried in this order for unqualified tag names, so "WebView" fails as
     * android.widget and android.view and is then found as android.webkit.WebView.
     */
    private static final String[] VIEW_PACKAGE_PREFIXES = {"android.widget.", "android.view.", "android.webkit."};

    /**
     * These flags are set by onFontChanged and onSkinChanged, possibly while the activity is in
     * the background, and cleared in onResume once the change has been applied.
     */
    private boolean fontChanged = false;
    private boolean skinChanged = false;
    private TextView headerTitle;

    private LoadingStateContainer loadingContainer;
    private View headerLayout;
    private RelativeLayout contentLayout;
    private P presenter;

    /**
     * Both retry paths go back into the loading state; the subclass's loadData(true) is expected
     * to restart the request.
     */
    private LoadingStateContainer.LoadStateListener loadStateListener = new LoadingStateContainer.LoadStateListener() {

        @Override
        public void onRetry() {
            loadData(true);
            showLoading();
        }

        @Override
        public void onNoNetworkRetry() {
            loadData(true);
            showLoading();
        }
    };

    /**
     * Subclasses return false to build views without skin attributes; fonts are still applied,
     * because the factory checks this only for skinning.
     */
    protected boolean isSkinEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is set, so this step comes first;
        // it is skipped when SmartBarUtils reports a smart bar.
        if (!SmartBarUtils.hasSmartBar()) {
            this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        StatusBarUtil.setLightStatusBar(this, this.getWindow(), true);
        // The factory must be on the inflater before the shell layout is inflated below, or the
        // shell's views would miss the font and skin handling.
        setupViewFactory(isSkinEnabled());
        PrisFontManager.getInstance().addFontChangeListener(this);
        MAStatistic.updateUserForActivity(this);
        onCreateActivity(this);
        // This calls the superclass directly because this class's setContentView overrides put
        // views into contentLayout, which does not exist until initViews runs.
        super.setContentView(this.getLayoutInflater().inflate(R.layout.activity_base_layout, null));
        initViews();
        PRISService.getInstance().sendLoginStat(true, false);
        // createPresenter may return null; the null checks here and in onDestroy let a screen run
        // without a presenter.
        presenter = createPresenter();
        if (getPresenter() != null) {
            getPresenter().attachView(this);
        }
        // The presenter is already attached here, so the subclass's loadData may use it.
        loadData(true);
    }

    /**
     * Looks up the shell's views. The header back button routes to onBackClicked, which finishes
     * by default, and the loading container's retries go to loadStateListener.
     */
    private void initViews() {
        headerLayout = findViewById(R.id.layout_header);
        contentLayout = (RelativeLayout) findViewById(R.id.layout_content);
        findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackClicked();
            }
        });
        headerTitle = (TextView) findViewById(R.id.header_title);
        loadingContainer = (LoadingStateContainer) findViewById(R.id.loading_state_container);
        loadingContainer.setLoadStateListener(loadStateListener);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflates with no parent, so the view gets its layout params only from the overload
        // below.
        setContentView(View.inflate(this, layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        // Fills the content area; calling this before onCreate has run initViews fails, because
        // contentLayout is still null.
        view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        contentLayout.addView(view);
    }

    public void hideHeader() {
        if (headerLayout != null) {
            headerLayout.setVisibility(View.GONE);
        }
    }

    public P getPresenter() {
        return presenter;
    }

    public void showLoading() {
        loadingContainer.showLoading();
    }

    public void hideContent() {
        loadingContainer.hideContent();
    }

    public void showError(ResponseError error) {
        // Error code -200 shows the no-network view, whose retry goes to onNoNetworkRetry; every
        // other code shows the generic load-error view.
        if (error.code == -200) {
            loadingContainer.showNoNetwork();
        } else {
            loadingContainer.showLoadError();
        }
    }

    protected void onBackClicked() {
        finish();
    }

    private void setupViewFactory(boolean applySkin) {
        viewFactory = new ViewFactory(getApplicationContext(), applySkin);
        // LayoutInflater accepts a factory only once, so this must run before anything else sets
        // one on the same inflater.
        getLayoutInflater().setFactory(viewFactory);
    }

    @Override
    protected void onStart() {
        super.onStart();
        onStartActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MAStatistic.noOp();
        onResumeActivity(this);
        // Reapplies the current typeface to every view under the decor view, which covers views
        // inflated before the font changed.
        if (fontChanged) {
            fontChanged = false;
            PrisFonts.applyTypeface(this.getWindow().getDecorView(), PrisFontManager.getInstance().getTypeface());
        }
        // Restores the light status bar and asks SkinManager to refresh the views tied to this
        // window's token.
        if (skinChanged) {
            StatusBarUtil.setLightStatusBar(this, getWindow(), true);
            SkinManager.getInstance(this).refreshViews(this.getWindow().getDecorView().getWindowToken());
            skinChanged = false;
        }
        // getLogName may be null when the manifest entry carries no logname meta-data.
        PrisStatistic.trackPageStart(getLogName());
        trackResumePage();
    }

    @Override
    protected void onPause() {
        MAStatistic.uploadStatis();
        onPauseActivity(this);
        trackPausePage();
        super.onPause();
    }

    @Override
    protected void onStop() {
        onStopActivity(this);
        super.onStop();
    }

    private void releaseViewFactory() {
        headerTitle = null;
        if (viewFactory != null) {
            viewFactory.release();
        }
        viewFactory = null;
    }

    @Override
    protected void onDestroy() {
        // Cancels every request the presenter registered through addRequest before the activity
        // goes away.
        if (getPresenter() != null) {
            getPresenter().cancelRequests();
        }
        // Pairs with addFontChangeListener in onCreate, so font changes stop reaching a destroyed
        // activity.
        PrisFontManager.getInstance().removeFontChangeListener(this);
        onDestroyActivity(this);
        super.onDestroy();
        // Runs after super.onDestroy. headerTitle is nulled here too, so setTitle must not be
        // called after destruction.
        releaseViewFactory();
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the slide-right exit animation on every finish, including the header back button
        // path.
        this.overridePendingTransition(-1, R.anim.base_slide_right_out);
    }

    @Override
    public void onSkinChanged() {
        skinChanged = true;
    }

    @Override
    public boolean onSearchRequested() {
        return false;
    }

    /**
     * Each on*Activity hook forwards to FrameworkActivityManager; an override that skips the call
     * leaves the shared activity stack out of step with this activity.
     */
    public void onCreateActivity(Activity activity) {
        FrameworkActivityManager.registerActivity(activity);
    }

    public void onDestroyActivity(Activity activity) {
        FrameworkActivityManager.unregisterActivity(activity);
    }

    public void onPauseActivity(Activity activity) {
        FrameworkActivityManager.onPauseActivity(activity);
    }

    /**
     * On resume, releaseActivity drops the stack's top entry when that entry is not this activity.
     */
    public void onResumeActivity(Activity activity) {
        FrameworkActivityManager.releaseActivity(activity);
    }

    public void onStartActivity(Activity activity) {
        FrameworkActivityManager.onStartActivity(activity);
    }

    /**
     * Forwards to a FrameworkActivityManager method with an empty body, so stopping leaves the
     * stack untouched.
     */
    public void onStopActivity(Activity activity) {
        FrameworkActivityManager.onDestroyActivity(activity);
    }

    @Override
    public void setTitle(CharSequence title) {
        // headerTitle is set in initViews and nulled in onDestroy, so titles can be set only
        // between the two.
        headerTitle.setText(title);
    }

    @Override
    public void setTitle(int title) {
        headerTitle.setText(title);
    }

    /**
     * Reads the logname meta-data of this activity's manifest entry as a string resource id and
     * resolves it. Returns null when the entry or meta-data is missing, when the id is not
     * positive (Bundle.getInt gives 0 for an absent key), or when the resource is not found.
     */
    private String readLogName() {
        String logName = null;
        int nameId = -1;
        PackageManager m = this.getPackageManager();
        ActivityInfo info = null;
        try {
            info = m.getActivityInfo(this.getLogComponent(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (info != null && info.metaData != null) {
            nameId = info.metaData.getInt(LOGNAME_KEY);
            if (nameId > 0) {
                try {
                    logName = this.getResources().getString(nameId);
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return logName;
    }

    /**
     * Falls back to a component built from this class when getComponentName returns null.
     */
    private ComponentName getLogComponent() {
        ComponentName name = this.getComponentName();
        if (name == null) {
            name = new ComponentName(this, this.getClass());
        }
        return name;
    }

    private final String logNameKey = LOGNAME_KEY;
    private String cachedLogName = null;

    /**
     * Only a non-null name is cached, so an activity without one repeats the PackageManager lookup
     * on every resume.
     */
    public String getLogName() {
        if (cachedLogName == null) {
            cachedLogName = readLogName();
        }
        return cachedLogName;
    }

    /**
     * The default page name is null, which trackResumePage and trackPausePage pass on unchanged;
     * subclasses override it to name the page.
     */
    public String getPageName() {
        return null;
    }

    public void trackResumePage() {
        PrisStatistic.trackPageResume(getPageName());
    }

    public void trackPausePage() {
        PrisStatistic.trackPagePause(getPageName());
    }

    public abstract P createPresenter();

    /**
     * Inflater factory that creates framework widgets itself, so it can give each new view the
     * current app typeface and, when enabled, skin attributes. Returning null hands the tag back
     * to the inflater's default creation.
     */
    private static class ViewFactory implements LayoutInflater.Factory {
        private SkinManager skinManager;
        private LayoutInflater inflater;
        private boolean applySkin = true;
        private Handler workHandler = null;
        private Context context;

        /**
         * Looks up the skin package chosen in ConfigUtil. When it differs from the app's own
         * package name, the result of createResources is handed to SkinManager, and that result is
         * null when no skin matches.
         */
        public ViewFactory(Context context) {
            this.context = context;
            skinManager = SkinManager.getInstance(this.context.getApplicationContext());
            String packageName = ConfigUtil.getSkin();
            if (!this.context.getPackageName().equals(packageName)) {
                IResources resources = createResources(packageName);
                skinManager.setResources(resources);
            }
        }

        public ViewFactory(Context context, boolean applySkin) {
            this(context);
            // Set after the one-argument constructor runs, so skin resources are prepared even
            // when applySkin is false.
            this.applySkin = applySkin;
        }

        public void release() {
            skinManager.getTrackedViewCount();
            skinManager = null;
            inflater = null;
        }

        /**
         * Names starting with pris.skin. load an installed skin package and give null if it is not
         * found; names starting with internal.skin. use the built-in skin; empty or other names
         * give null.
         */
        private IResources createResources(String packageName) {
            IResources iResources = null;
            if (!TextUtils.isEmpty(packageName)) {
                if (packageName.matches("pris\\.skin\\..*")) {
                    try {
                        iResources = new ApkSkinResources(context, packageName);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        iResources = null;
                    }
                } else if (packageName.matches("internal\\.skin\\..*")) {
                    iResources = new InternalSkinResources(context);
                }
            }
            return iResources;
        }

        @Override
        public View onCreateView(String name, Context context, AttributeSet attrs) {

            // Create the view with the system inflater, trying each package prefix for unqualified names
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = null;
            String[] tries = VIEW_PACKAGE_PREFIXES;
            int N = tries.length;
            for (int i = 0; view == null && i < N; i++) {
                try {
                    // Swaps the inflater's first constructor argument to the context passed in, so
                    // the view is built with that context; the finally block restores the old
                    // value even when creation throws.
                    Field field = LayoutInflater.class.getDeclaredField("mConstructorArgs");
                    field.setAccessible(true);
                    Object lastContext = ((Object[]) field.get(inflater))[0];
                    ((Object[]) field.get(inflater))[0] = context;
                    try {
                        // Unqualified names get the current prefix; names with a dot are already
                        // full class names and are created as given.
                        if (-1 == name.indexOf('.')) {
                            view = inflater.createView(name, tries[i], attrs);
                        } else {
                            view = inflater.createView(name, null, attrs);
                        }
                    } finally {
                        ((Object[]) field.get(inflater))[0] = lastContext;
                    }
                } catch (InflateException e) {
                    // InflateException is rethrown so layout errors surface, while a
                    // ClassNotFoundException or any other failure moves on to the next prefix.
                    e.printStackTrace();
                    throw e;
                } catch (ClassNotFoundException e) {
                } catch (Exception e) {
                    //some other kind of exception
                }
            }

            // When no prefix matched, the inflater creates the view by its usual path, without the
            // font and skin handling below.
            if (view == null) {
                return null;
            }

            // These menu item views return right after scheduling the font, so they never get skin
            // attributes.
            if (name.equalsIgnoreCase("com.android.internal.view.menu.ListMenuItemView")
                    || name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")) {
                // children are added later, so the font is applied once they exist
                if (view instanceof ViewGroup) {
                    final ViewGroup vg = (ViewGroup) view;
                    // The Handler is created lazily on the inflating thread's looper and reused
                    // for later menu items.
                    if (workHandler == null) {
                        workHandler = new Handler();
                    }
                    workHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (vg.getChildCount() > 0) {
                                PrisFonts.applyTypeface(vg, PrisFontManager.getInstance().getTypeface());
                            }
                        }
                    });
                }
                return view;
            }

            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                Typeface customTypeface = PrisFontManager.getInstance().getTypeface();
                Typeface textTypeface = textView.getTypeface();
                // Keeps the view's declared style while swapping the family: a bold TextView gets
                // the app typeface with Typeface.BOLD.
                if (textTypeface != null) {
                    textView.setTypeface(customTypeface, textTypeface.getStyle());
                } else {
                    textView.setTypeface(customTypeface);
                }
            }

            if (view instanceof BookNameAndStateView) {
                BookNameAndStateView bookNameAndStateView = (BookNameAndStateView) view;
                bookNameAndStateView.setTypeface(PrisFontManager.getInstance().getTypeface());
            }

            boolean applied = false;
            // Skin attributes are applied only when skinning is enabled and SkinManager is still
            // held, since release nulls it.
            if (applySkin && (skinManager != null ? skinManager.applySkinAttributes(view, attrs) : false)) {
                applied = true;
            }

            // Views that took skin attributes also get their main_fragment_type value as a tag,
            // unless the attribute is absent and reads -1. The TypedArray is recycled so the
            // framework can reuse it.
            if (applied && attrs != null) {
                TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MainFragmentType, 0, 0);
                int type = a.getInt(R.styleable.MainFragmentType_main_fragment_type, -1);
                if (type != -1) {
                    view.setTag(R.id.fragment_type_tag, type);
                }
                a.recycle();
            }

            return view;
        }
    }

    /**
     * The before argument is ignored; the font is reapplied on the next onResume.
     */
    @Override
    public void onFontChanged(boolean before) {
        fontChanged = true;
    }

    private static final String LOGNAME_KEY = "logname";
}
