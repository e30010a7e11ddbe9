/*
 * Preference-screen activity base that installs its own LayoutInflater factory, so each view it
 * inflates gets the app typeface and skin attributes. It reports each lifecycle step to
 * FrameworkActivityManager and reapplies the typeface on resume after a font change. It also logs
 * page resumes under a name read from manifest meta-data and, like ActivityEx, watches for Home
 * presses while the network-flow tip has not been shown.
 */
package com.netease.framework;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.netease.activity.util.DialogUtils;
import com.netease.config.PrefConfig;
import com.netease.library.ui.base.FrameworkActivityManager;
import com.netease.library.util.ConfigUtil;
import com.netease.pris.R;
import com.netease.pris.activity.view.statusbar.StatusBarUtil;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.statistic.PrisStatistic;
import com.netease.pris.task.MainGridUtil;
import com.netease.pris.util.VersionUtils;
import com.netease.pris.util.font.PrisFontManager;
import com.netease.pris.util.font.PrisFonts;

import java.lang.reflect.Field;

public class PreferenceActivityEx extends PreferenceActivity
        implements SkinInterface,
        PrisFonts.PrisFontChangeListener {

    /**
     * Prefixes tried in order for tag names that contain no dot, so "TextView" is tried first as
     * android.widget.TextView.
     */
    private final static String[] VIEW_PACKAGES = {"android.widget.",
            "android.view.", "android.webkit."};

    /**
     * Cached by getLogName, which tries to resolve it again on each call while it is still null.
     */
    private String logName = null;

    private ViewFactory viewFactory;

    /**
     * Set by onFontChanged and consumed in onResume, so a font change made while this screen is
     * hidden is applied when it comes back.
     */
    private boolean fontChanged = false;

    /**
     * When true, finish plays the slide-right-out exit animation.
     */
    private boolean animateFinish = true;

    private HomeKeyReceiver homeKeyReceiver;
    private HomeKeyReceiver.OnHomeKeyListener homeKeyListener = new HomeKeyReceiver.OnHomeKeyListener() {

        @Override
        public void onHomePressed() {
            if (MainGridUtil.hasPendingWork()) {
                DialogUtils.showNetworkFlowDialog();
            }

        }

        @Override
        public void onRecentPressed() {

        }

    };

    private final String logNameKey = "logname";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The factory is installed before super.onCreate so that views inflated during creation
        // already go through it; LayoutInflater takes only one factory and throws
        // IllegalStateException on a second setFactory.
        initViewFactory(true);
        super.onCreate(savedInstanceState);
        onCreateActivity(this);
        // Removed again in onDestroy so the font manager stops notifying this activity once it is
        // destroyed.
        PrisFontManager.getInstance().addFontChangeListener(this);
        MAStatistic.updateUserForActivity(this);
    }

    protected void applyStatusBar(boolean isBlack) {
        StatusBarUtil.setLightStatusBar(this, getWindow(), isBlack);
    }

    @Override
    public void finish() {
        super.finish();
        if (animateFinish){
            // Called after super.finish; setAnimateFinish(false) skips it.
            overridePendingTransition(-1, R.anim.base_slide_right_out);
        }
    }

    protected void setAnimateFinish(boolean flag){
        this.animateFinish = flag;
    }

    /**
     * applyTypeface switches both the typeface and the skin handling inside the factory.
     */
    private void initViewFactory(boolean applyTypeface) {
        viewFactory = new ViewFactory(getApplicationContext(), applyTypeface);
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

        // The receiver is registered here only while the network-flow tip has not been shown, and
        // onPause unregisters it.
        if(!PrefConfig.isNetworkFlowTipShown()){
            if( homeKeyReceiver == null ){
                homeKeyReceiver = new HomeKeyReceiver(homeKeyListener) ;
            }
            registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
        onResumeActivity(this);

        if (fontChanged) {
            fontChanged = false;
            // Applies the current typeface to the whole decor view tree; the flag is cleared
            // first, so this runs once per change.
            PrisFonts.applyTypeface(getWindow().getDecorView(), PrisFontManager.getInstance().getTypeface());
        }
        // The log name is null when the activity's manifest entry has no usable "logname"
        // meta-data.
        PrisStatistic.logPageResume(getLogName());
        MAStatistic.noOp();
    }

    @Override
    protected void onPause() {
        super.onPause();

        MAStatistic.uploadStatis();
        if(null != homeKeyReceiver){
            // Nulled so that onResume registers a fresh receiver next time.
            unregisterReceiver(homeKeyReceiver);
            homeKeyReceiver = null;
        }
        onPauseActivity(this);

    }

    @Override
    protected void onStop() {
        super.onStop();

        onStopActivity(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        onDestroyActivity(this);
        PrisFontManager.getInstance().removeFontChangeListener(this);

    }

    public void onCreateActivity(Activity activity) {
        FrameworkActivityManager.registerActivity(activity);
    }

    public void onDestroyActivity(Activity activity) {
        FrameworkActivityManager.unregisterActivity(activity);
    }

    public void onPauseActivity(Activity activity) {
        FrameworkActivityManager.onPauseActivity(activity);
    }

    public void onResumeActivity(Activity activity) {
        FrameworkActivityManager.releaseActivity(activity);
    }

    public void onStartActivity(Activity activity) {
        FrameworkActivityManager.onStartActivity(activity);
    }

    public void onStopActivity(Activity activity) {
        FrameworkActivityManager.onDestroyActivity(activity);
    }

    @Override
    public void onSkinChanged() {
    }

    private ComponentName resolveComponentName() {
        ComponentName componentName = getComponentName();

        if (componentName == null) {
            // getComponentName can return null, so a name built from the runtime class is used
            // instead.
            componentName = new ComponentName(this, getClass());
        }

        return componentName;
    }

    private String resolveLogName() {
        String logName = null;

        ActivityInfo activityInfo = null;

        try {
            // GET_META_DATA is needed here, otherwise metaData would be null.
            activityInfo = getPackageManager().getActivityInfo(
                    resolveComponentName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            activityInfo = null;
        }

        if (activityInfo != null && activityInfo.metaData != null) {
            // getInt returns 0 when the key is absent, which the check below treats as no name; a
            // positive value is read as a string resource id, and that string's text becomes the
            // log name.
            int resId = activityInfo.metaData.getInt(logNameKey);
            if (resId > 0) {
                try {
                    logName = getResources().getString(resId);
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        return logName;
    }

    public String getLogName() {
        if (logName == null) {
            logName = resolveLogName();
        }
        return logName;
    }

    /**
     * Factory that builds each view itself, then applies the app typeface to TextViews and passes
     * the view and its attributes to SkinManager.
     */
    private static class ViewFactory implements android.view.LayoutInflater.Factory {

        private LayoutInflater inflater;
        private Context context;
        private boolean applyTypeface;
        private SkinManager skinManager;

        public ViewFactory(Context aContext, boolean applyTypeface) {
            context = aContext;
            this.applyTypeface = applyTypeface;
            skinManager = SkinManager.getInstance(context.getApplicationContext());
            String skin = ConfigUtil.getSkin();
            // When the configured skin is this app's own package name, no skin resources are set
            // and the default look is kept.
            if (!context.getPackageName().equals(skin)) {
                skinManager.setResources(createResources(skin));
            }
        }

        private IResources createResources(String skin) {// 根据皮肤包名生成对应的资源对象
            IResources res = null;
            // An empty skin name, a name matching neither prefix, or a skin package that is not
            // installed all give null.
            if (!TextUtils.isEmpty(skin)) {
                // Names starting with "pris.skin." are separate installed packages; names starting
                // with "internal.skin." use this app's "_black" resources.
                if(skin.matches("pris\\.skin\\..*")){
                    try {
                        res = new ApkSkinResources(context, skin);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        res = null;
                    }
                }else if(skin.matches("internal\\.skin\\..*")){
                    res = new InternalSkinResources(context);
                }
            }
            return res;
        }

        public View onCreateView(String name, Context context, AttributeSet attrs) {
            View view = null;
            // Taken from the context passed to this call, not from the one given to the
            // constructor.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            int count = VIEW_PACKAGES.length;
            // Stops at the first prefix that produces a view; a dotted name is fully qualified, so
            // the prefix is ignored.
            for (int i = 0; view == null && i < count; ++i) {
                try {
                    /* Android 5.0 以上创建时临时替换 mConstructorArgs 中的 context */
                    if(VersionUtils.getSdkVersion() > 20){
                        // Reads the inflater's private constructor-argument array by reflection;
                        // if that fails, the generic catch below leaves view null for this prefix.
                        Field field = LayoutInflater.class.getDeclaredField("mConstructorArgs");
                        field.setAccessible(true);
                        Object[] mConstructorArgs = (Object[]) field.get(inflater);
                        Object lastContext = mConstructorArgs[0];
                        mConstructorArgs[0] = context;
                        try {
                            if (-1 == name.indexOf('.')) {
                                view = inflater.createView(name, VIEW_PACKAGES[i], attrs);
                            } else {
                                view = inflater.createView(name, null, attrs);
                            }
                        } finally {
                            // Restored in finally so the inflater's shared array does not keep
                            // this call's context after either success or failure.
                            mConstructorArgs[0] = lastContext;
                        }
                    }else{
                        if (-1 == name.indexOf('.')) {
                            view = inflater.createView(name, VIEW_PACKAGES[i], attrs);
                        } else {
                            view = inflater.createView(name, null, attrs);
                        }
                    }//end android5
                } catch (InflateException ie) {
                    // An InflateException is printed and rethrown, failing the inflation;
                    // ClassNotFoundException and other exceptions only move on to the next prefix.
                    ie.printStackTrace();
                    throw ie;
                } catch (ClassNotFoundException e) {
                    view = null;
                } catch (Exception e) {
                    view = null;
                }
            }
            // Returning null makes LayoutInflater create the view by its default path, without the
            // typeface or skin handling.
            if (null == view) {
                view = null;
            } else {
                // initViewFactory is called with true in onCreate, so this branch runs for the
                // views this factory creates.
                if (applyTypeface) {
                    if (view instanceof TextView) {
                        ((TextView) view).setTypeface(PrisFontManager.getInstance().getTypeface());
                    }

                    if (skinManager != null) {
                        skinManager.applySkinAttributes(view, attrs);
                    }
                }
            }

            return view;
        }
    }

    @Override
    public void onFontChanged(boolean isBig) {
        // Only marks the change; isBig is unused here, and the typeface itself is read from
        // PrisFontManager on resume.
        fontChanged = true;
    }
}
