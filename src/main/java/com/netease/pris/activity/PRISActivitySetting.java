/*
 * Runs the app's settings screen on top of the preference framework. onCreate inflates the
 * preference XML, and resolveComponentName wires click and change listeners to it, removing
 * entries that the debug switches or the login state hide. Background work uses AsyncTasks:
 * InitTask collects the mounted storage paths into sdcardPaths for the cache-root picker, and
 * ClearCacheTask clears one kind of cache behind a progress dialog. A shared SizeObserver on the
 * cache stores keeps the clear-cache title showing the current size. The logout dialog and the
 * social callback both end by sending the user back to the main screen. The many static helpers
 * read and write default SharedPreferences keys for other screens.
 */
package com.netease.pris.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.netease.Log.NTLog;
import com.netease.activity.setting.ISetting;
import com.netease.activity.util.ActivityUtil;
import com.netease.activity.util.ContextUtil;
import com.netease.activity.util.TimeUtil;
import com.netease.activity.util.ToastUtils;
import com.netease.audioplayer.AudioPlayer;
import com.netease.config.PrefConfig;
import com.netease.file.FileStoreFS;
import com.netease.file.SizeObserver;
import com.netease.file.StoreSizeResult;
import com.netease.framework.IResources;
import com.netease.framework.InternalSkinResources;
import com.netease.framework.PreferenceActivityEx;
import com.netease.framework.Skin;
import com.netease.framework.SkinManager;
import com.netease.fw.FloatWindowSDK;
import com.netease.http.cache.CacheManagerEx;
import com.netease.library.net.base.BaseCallBack;
import com.netease.library.net.base.BaseConverter;
import com.netease.library.net.request.PrisRequestGet;
import com.netease.library.net.request.PrisRequestPost;
import com.netease.library.ui.audioplayer.ManagerCatalog.ClearCatalogAsyncTask;
import com.netease.library.ui.base.FrameworkActivityManager;
import com.netease.library.ui.home.event.LoginAndOutEvent;
import com.netease.library.util.ConfigUtil;
import com.netease.netparse.entity.ResponseEntity;
import com.netease.network.base.GetBaseRequest;
import com.netease.network.base.PostBaseRequest;
import com.netease.network.model.ResponseError;
import com.netease.network.tool.HttpHelper;
import com.netease.pris.R;
import com.netease.pris.activity.dialog.CustomAlertDialog;
import com.netease.pris.activity.view.FlingRelativeLayout;
import com.netease.pris.activity.view.NeteaseBottonPreferenece;
import com.netease.pris.activity.view.NeteaseCheckBoxPreference;
import com.netease.pris.activity.view.NeteasePreference;
import com.netease.pris.app.PrisAppLike;
import com.netease.pris.database.ManagerAccount;
import com.netease.pris.database.ManagerWeiboAccount;
import com.netease.pris.msgcenter.MsgCenter;
import com.netease.pris.protocol.PRISProtocolAPI;
import com.netease.pris.social.SocialCallback;
import com.netease.pris.social.SocialService;
import com.netease.pris.social.data.AppUserInfo;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.statistic.PrisStatistic;
import com.netease.pris.template.TemplateCenter;
import com.netease.pris.util.AndroidUtil;
import com.netease.pris.util.FileUtils;
import com.netease.pris.util.IntentUtils;
import com.netease.pris.util.PhoneUtil;
import com.netease.pris.util.PreferenceUtils;
import com.netease.pris.util.Util;
import com.netease.pris.util.font.PrisFontManager;
import com.netease.push.core.UnityPush;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.pris.PRISService;
import com.netease.social.activity.TalkActivity;
import com.netease.update.CheckVersionService;
import com.netease.util.ImageUtilNew;
import com.qiyukf.unicorn.api.Unicorn;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

/**
 * Settings activity reached through the "/app/SettingActivity" route. It is the click and change
 * listener for its own preferences, so both callbacks dispatch on preference keys.
 */
@Route(path = "/app/SettingActivity")
public class PRISActivitySetting extends PreferenceActivityEx implements Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {

    private static final String TAG = PRISActivitySetting.class.getSimpleName();

    /**
     * Launch mode taken from the "mode" extra: 1 by default, and 2 when started through
     * createIntent. onNewIntent updates it, but only onCreate acts on it, by turning off the
     * finish animation.
     */
    private int mode = 1;
    // Handler used to update UI for cache size
    private Handler handler = null;
    /**
     * Progress dialog of the running clear; showClearingDialog sets it and dismissClearingDialog
     * nulls it, so only the most recent dialog is tracked.
     */
    private ProgressDialog progressDialog;
    /**
     * The one clear task slot; each start method cancels whatever task is here before replacing
     * it.
     */
    private ClearCacheTask clearCacheTask;
    /**
     * Personalized reading checkbox; its checked state is set only from code (default, server
     * value or toggle result), never by the framework directly.
     */
    private NeteaseCheckBoxPreference personalizedServicePref;
    private Preference clearCachePref;
    private Preference clearInvalidBookCachePref;
    private Preference clearAudioBookCachePref;
    private Preference updatePref;
    private Preference aboutPref;
    private Preference commentPref;
    private NeteasePreference fontSettingPref;
    private NeteaseBottonPreferenece switchOffAccountPref;
    private Preference newUserWelfarePref;//新用户礼券
    private Preference rechargeWelfarePref;//充值抵扣金
    private Preference resetUserRegisterPref;//重置用户注册状态
    private Preference showFloatWindowPref;//显示拖拽点
    private Preference closeFloatWindowPref;//关闭拖拽点

    /**
     * Storage mount paths. InitTask writes the field on a worker thread and the picker reads it on
     * the UI thread, hence volatile; it stays null until InitTask has run.
     */
    private volatile List<String> sdcardPaths;
    /**
     * Kept so a second tap on logout does not open another dialog while one is showing.
     */
    private CustomAlertDialog logoutDialog;

    /**
     * Builds the launch intent used from elsewhere; the screen is also kept out of the
     * recent-tasks list.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, PRISActivitySetting.class);
        intent.putExtra("mode", 2);
        // Mode 2 tells onCreate to turn off the finish animation.
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        return intent;
    }

    @Override
    public void finish() {
        // When this is the last activity in the app stack, ActivityUtil handles that case before
        // the normal finish runs.
        if (ActivityUtil.getActivityCount() == 1) {
            ActivityUtil.handleLastActivityFinish(this, PRISActivitySetting.class);
        }
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Every exception in this block is swallowed, so the list styling and the rest of onCreate
        // still run even if the layout or preference inflation failed part way.
        try {
            // A window feature must be requested before any content view is set, so this comes
            // ahead of super.onCreate and setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            // Without the main grid activity underneath, finishing this screen plays no exit
            // animation.
            if (!ActivityUtil.hasActivity(MainGridActivity.class)) {
                setAnimateFinish(false);
            }

            // Registered here and removed in onDestroy; its callbacks finish this activity after a
            // login.
            SocialService.getInstance().addCallback(socialCallback);
            setContentView(R.layout.custom_setting_layout);
            applyStatusBar(true);
            // Preferences are added after the custom layout is set, so they fill the list view
            // that layout provides.
            addPreferencesFromResource(R.xml.setting);

            ((FlingRelativeLayout) findViewById(R.id.top_layout)).setRightDirectionListener(new FlingRelativeLayout.IRelativeRightDirectionListener() {
                @Override
                public void onRightDirection() {
                    finish();
                }
            });
        } catch (Exception e) {
        }

        // Restyles the preference list: no padding on its parent, a translucent selector, no
        // dividers, a zero cache color hint so scrolling does not paint a solid background, and a
        // skin-provided background colour.
        ListView lv = getListView();
        if (lv != null) {
            if (lv.getParent() != null) {
                ((View) lv.getParent()).setPadding(0, 0, 0, 0);
            }
            lv.setSelector(R.color.translucent);
            lv.setDivider(null);
            lv.setDividerHeight(0);
            lv.setCacheColorHint(0);
            SkinManager skinManager = SkinManager.getInstance(this);
            lv.setBackgroundColor(skinManager.getColor(R.color.color_ffffff));
        }
        // Must exist before resolveComponentName, because loadPrivacySwitch and requestWelfare
        // only store their requests when this list is non-null.
        pendingRequests = new ArrayList<>();
        try {
            // Any failure while finding views and preferences or reading the intent finishes the
            // activity instead of showing a half-wired screen.
            resolveComponentName();
            if (getIntent() != null) {
                mode = getIntent().getIntExtra("mode", 1);
            }
        } catch (Exception e) {
            finish();
        }

        if (mode == 2) {
            setAnimateFinish(false);
        }

        // Created on the UI thread, so cacheSizeObserver can post title updates back to it.
        handler = new Handler();
        // One observer is added to both the active and the offline store. onDestroy removes it
        // from whatever stores CacheManagerEx reports at that time, which is why changeCacheRoot
        // moves it when the root changes.
        primaryCacheStore = CacheManagerEx.getActiveStore();
        if (primaryCacheStore != null) {
            primaryCacheStore.addObserver(cacheSizeObserver);
        }
        secondaryCacheStore = CacheManagerEx.getOfflineStore();
        if (secondaryCacheStore != null) {
            secondaryCacheStore.addObserver(cacheSizeObserver);
        }
    }

    /**
     * Reapplies the status bar styling so it matches the newly selected skin.
     */
    @Override
    public void onSkinChanged() {
        applyStatusBar(true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // Only records the mode; the animation choice made in onCreate is not revisited.
            mode = intent.getIntExtra("mode", 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a font picked in FontManagerActivity shows in the description
        // when the user comes back.
        String fontDesc = PrisFontManager.getInstance().getFontDisplayName();
        fontSettingPref.setDesc(fontDesc);
    }

    @Override
    protected void onDestroy() {
        // Teardown: interrupts any clear task, detaches the size observer from both stores,
        // unregisters the social callback, cancels the init task and drops every request this
        // screen built.
        super.onDestroy();
        Util.cancelTask(clearCacheTask, true);
        FileStoreFS activeStore = CacheManagerEx.getActiveStore();
        if (activeStore != null) {
            activeStore.removeObserver(cacheSizeObserver);
        }
        FileStoreFS offlineStore = CacheManagerEx.getOfflineStore();
        if (offlineStore != null) {
            offlineStore.removeObserver(cacheSizeObserver);
        }
        SocialService.getInstance().removeCallback(socialCallback);

        if (initTask != null) {
            // Cancelling without interrupting lets the storage scan finish, but AsyncTask then
            // skips onPostExecute, so the destroyed screen's preference is not touched.
            initTask.cancel(false);
            initTask = null;
        }

        // Cancels each GET built by loadPrivacySwitch and requestWelfare, then empties the list.
        if (pendingRequests != null) {
            for (GetBaseRequest r : pendingRequests) {
                r.cancel();
            }
            pendingRequests.clear();
        }

        if (postRequest != null) {
            postRequest.cancel();
            postRequest = null;
        }
    }

    /**
     * Clears account data, stops audio playback and returns to the main screen;
     * returnToMainAfterLogout performs the same steps.
     */
    public static void returnToMainAfterLogin(Context context) {
        PRISAccountUIOperation.clearAccountData(context);
        AudioPlayer.stopPlayer();
        PRISService.getInstance().releaseAudio();
        MainGridActivity.backToMain(context);
    }

    public static void returnToMainAfterLogout(Context context) {
        PRISAccountUIOperation.clearAccountData(context);
        AudioPlayer.stopPlayer();
        PRISService.getInstance().releaseAudio();
        MainGridActivity.backToMain(context);
    }

    /**
     * listening to the setting item
     */
    void resolveComponentName() {
        // The title takes single taps for the build-info counter and long presses for the
        // passphrase dialog; the image at the left closes the screen.
        TextView title = (TextView) findViewById(R.id.head_title);
        title.setText(R.string.setting_activity_title_text);
        findViewById(R.id.head_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBuildInfoOnRapidTap();
            }
        });
        findViewById(R.id.head_title).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showProjectSettingDialog();
                return true;
            }
        });
        findViewById(R.id.imageView1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 退出登录
        switchOffAccountPref = (NeteaseBottonPreferenece) findPreference("setting_switch_off_account");
        // The logout entry is removed when nobody is logged in, and only gets a click listener
        // when someone is.
        if (!PRISService.getInstance().isLoggedIn()) {
            getPreferenceScreen().removePreference(switchOffAccountPref);
        } else {
            switchOffAccountPref.setOnPreferenceClickListener(this);
        }
        // 个性化阅读
        personalizedServicePref = (NeteaseCheckBoxPreference) findPreference("personalized_service_setting");
        // Shown as checked until the server value arrives. onPreferenceChange rejects changes for
        // this key, so clicks go through togglePrivacySwitch and only its success callback changes
        // the mark.
        personalizedServicePref.setChecked(true);
        personalizedServicePref.setOnPreferenceClickListener(this);
        personalizedServicePref.setOnPreferenceChangeListener(this);

        // 清缓存
        clearCachePref = findPreference("system_setting_clear_cache");
        // The size slot starts with placeholder text; cacheSizeObserver or a finished clear
        // replaces it with a real size.
        clearCachePref.setTitle(getString(R.string.pref_clear_cache_title,
                getString(R.string.clear_cache_before_clear_tip_text)));
        clearCachePref.setOnPreferenceClickListener(this);
        // 清理无效书籍缓存
        clearInvalidBookCachePref = findPreference("system_setting_clear_invalid_book_cache");
        clearInvalidBookCachePref.setOnPreferenceClickListener(this);
        // 清理有声音频缓存文件
        clearAudioBookCachePref = findPreference("system_setting_clear_audio_book_cache");
        clearAudioBookCachePref.setOnPreferenceClickListener(this);
        updatePref = findPreference("system_setting_update");
        updatePref.setOnPreferenceClickListener(this);
        // The update entry's title carries the installed version name.
        updatePref.setTitle(getString(R.string.pref_check_update_title, AndroidUtil.getVersionName(this)));

        commentPref = findPreference("system_setting_comment");
        commentPref.setOnPreferenceClickListener(this);

        // 关于
        aboutPref = findPreference("system_setting_about");
        aboutPref.setOnPreferenceClickListener(this);

        // 新用户礼券，充值无门槛抵扣金，重置用户注册状态
        newUserWelfarePref = findPreference("system_new_user_welfare");
        rechargeWelfarePref = findPreference("system_recharge_welfare");
        resetUserRegisterPref = findPreference("system_reset_user_register");
        // The three welfare test entries stay only when debug switch one or
        // PrefConfig.isSettingCaidanOpen is on; otherwise they are removed from the other-settings
        // group.
        if (!shouldShowWelfare()) {
            ((PreferenceGroup) findPreference("other_setting_category")).removePreference(newUserWelfarePref);
            ((PreferenceGroup) findPreference("other_setting_category")).removePreference(rechargeWelfarePref);
            ((PreferenceGroup) findPreference("other_setting_category")).removePreference(resetUserRegisterPref);
        } else {
            newUserWelfarePref.setOnPreferenceClickListener(this);
            rechargeWelfarePref.setOnPreferenceClickListener(this);
            resetUserRegisterPref.setOnPreferenceClickListener(this);
        }

        // 显示 关闭拖拽点 用于智能检测的校验
        showFloatWindowPref = findPreference("show_float_window_for_verifying_da");
        closeFloatWindowPref = findPreference("close_float_window_for_verifying_da");
        // The float-window entries stay only with debug switch two; otherwise they are removed
        // from the same group.
        if (Util.isDebugSwitchTwo()) {
            showFloatWindowPref.setOnPreferenceClickListener(this);
            closeFloatWindowPref.setOnPreferenceClickListener(this);
        } else {
            ((PreferenceGroup) findPreference("other_setting_category")).removePreference(showFloatWindowPref);
            ((PreferenceGroup) findPreference("other_setting_category")).removePreference(closeFloatWindowPref);
        }

        // These three keys go through onPreferenceChange, which can veto the new value before it
        // is stored.
        findPreference("wifi_auto_download_new_version").setOnPreferenceChangeListener(this);
        findPreference("system_setting_synchronous").setOnPreferenceChangeListener(this);
        findPreference("system_setting_columnkey").setOnPreferenceChangeListener(this);

        fontSettingPref = (NeteasePreference) findPreference("font_setting");
        fontSettingPref.setOnPreferenceClickListener(this);

        findPreference("plugin_manager").setOnPreferenceClickListener(this);
        ((NeteasePreference) findPreference("system_cache_root_set")).setOnPreferenceClickListener(this);

        // The storage scan runs in the background; until it ends, sdcardPaths is null and the
        // cache-root picker does nothing.
        initTask = new InitTask();
        initTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        loadPrivacySwitch();
    }

    /**
     * Cancelled in onDestroy without interruption.
     */
    private InitTask initTask;
    /**
     * Requests that onDestroy cancels in one pass.
     */
    private List<GetBaseRequest> pendingRequests;
    /**
     * The latest privacy-switch POST; togglePrivacySwitch cancels any earlier one, so at most one
     * is held.
     */
    private PostBaseRequest postRequest;

    private void loadPrivacySwitch() {
        // Builds a profile GET whose converter reduces the response to the privacySwitch flag and
        // whose success callback copies it onto the checkbox; the request is stored in
        // pendingRequests for cancellation.
        GetBaseRequest request = new PrisRequestGet<ResponseEntity>()
                .withProfile()
                .setConverter(new BaseConverter<ResponseEntity, Boolean>() {
                    @Override
                    public Boolean convert(ResponseEntity responseEntity) {
                        // A response such as {"data":{"privacySwitch":true}} yields true; a
                        // missing data object or missing flag yields false.
                        JSONObject jsonObject = responseEntity.getJsonObject().optJSONObject("data");
                        return jsonObject != null && jsonObject.optBoolean("privacySwitch");
                    }
                })
                .setCallBack(new BaseCallBack<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        personalizedServicePref.setChecked(result);
                    }

                    @Override
                    public void onError(ResponseError error) {
                        // A failed fetch only prints the stack trace, so the checkbox keeps its
                        // current mark.
                        error.throwable.printStackTrace();
                    }
                });

        if (pendingRequests != null) {
            pendingRequests.add(request);
        }
    }

    private void togglePrivacySwitch() {
        // Cancels a POST still in flight, so fast taps leave only the newest request.
        if (postRequest != null) {
            postRequest.cancel();
            postRequest = null;
        }

        // The target is the inverse of the current mark, captured as final so success sets that
        // exact value rather than toggling a second time.
        final boolean enabled = !personalizedServicePref.isChecked();

        postRequest = new PrisRequestPost<ResponseEntity>()
                .withPrivacySwitch(enabled)
                .setConverter(new BaseConverter<ResponseEntity, Boolean>() {
                    @Override
                    public Boolean convert(ResponseEntity responseEntity) {
                        // The body is ignored; any response that reaches the converter counts as
                        // success.
                        return true;
                    }
                })
                .setCallBack(new BaseCallBack<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        personalizedServicePref.setChecked(enabled);
                    }

                    @Override
                    public void onError(ResponseError error) {
                        // On error the checkbox keeps its old mark and the user sees a network
                        // toast.
                        ToastUtils.showToast(PRISActivitySetting.this, R.string.network_is_not_working_please_try_again_later);
                    }
                });
    }

    private boolean shouldShowWelfare() {
        // Either debug switch one or the PrefConfig flag is enough to show the welfare entries.
        return Util.isDebugSwitchOne() || PrefConfig.isSettingCaidanOpen();
    }

    private Intent createReportIntent() {
        return new Intent(this, PRISActivityReport.class);
    }

    /**
     * The message depends on the cache type: 0 online cache, 1 offline cache, 2 invalid books, 3
     * audio. Other values get no message. The dialog can be cancelled with back, but that does not
     * stop the task.
     */
    private void showClearingDialog(int cacheType) {
        progressDialog = new ProgressDialog(this);
        if (cacheType == 0) {
            progressDialog.setMessage(getString(R.string.cache_clearing_text));
        } else if (cacheType == 1) {
            progressDialog.setMessage(getString(R.string.offline_cache_clearing_text));
        } else if (cacheType == 2) {
            progressDialog.setMessage(getString(R.string.invalid_clearing_text));
        } else if (cacheType == 3) {
            progressDialog.setMessage(getString(R.string.audio_clearing_text));
        }
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    private void dismissClearingDialog() {
        // The null check makes a second call a no-op.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void startClearCache() {
        // Only one clear runs at a time: the previous task is cancelled with interruption before
        // type 0 (online cache) starts.
        Util.cancelTask(clearCacheTask, true);
        clearCacheTask = new ClearCacheTask(0);
        clearCacheTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void startClearInvalidCache() {
        // Type 2 clears invalid book data, with the same cancel-then-start order.
        Util.cancelTask(clearCacheTask, true);
        clearCacheTask = new ClearCacheTask(2);
        clearCacheTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void startClearAudioCache() {
        // Type 3 clears the audio book cache, with the same cancel-then-start order.
        Util.cancelTask(clearCacheTask, true);
        clearCacheTask = new ClearCacheTask(3);
        clearCacheTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void openAppMarket(Context context) {
        // Opens the store page for this package if some app can handle the market intent;
        // otherwise it falls back to opening a web address.
        Intent localIntent = IntentUtils.getMarketIntent(context.getPackageName());
        if(IntentUtils.isIntentAvailable(context, localIntent)){
            context.startActivity(localIntent);
        }else{
            IntentUtils.openUrl(context, "http://reader.example/goto?type=android_market");
        }
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        // A return value of true marks the click as handled. Keys that open another screen
        // (report, plugin manager, font) and unknown keys return false.
        boolean bRet = true;
        String action = preference.getKey();
        if (action.equals("system_setting_about")) {
            // The numeric codes and point names passed to the statistics calls are event ids; they
            // are passed through unchanged.
            PrisStatistic.logPageEvent( getLogName(), 665);
            BrowserActivity.startBrowser(this, "https://m.reader.example/help/about.do?internal=true", 0,
                    40);
            MAStatistic.trackPoint("d15-12");
        } else if (action.equals("system_setting_update")) {
            PrisStatistic.logPageEvent( getLogName(), 660);
            CheckVersionService.start(this, true);
        } else if (action.equals("system_setting_clear_cache")) {
            PrisStatistic.logPageEvent( getLogName(), 656);
            startClearCache();
            MAStatistic.trackPoint("d15-9");
        } else if (action.equals("system_setting_comment")) {
            PrisStatistic.logPageEvent( getLogName(), 664);
            openAppMarket(this);
            MAStatistic.trackPoint("d15-11");
        } else if (action.equals("system_setting_clear_invalid_book_cache")) {
            startClearInvalidCache();
        } else if (action.equals("system_setting_clear_audio_book_cache")) {
            startClearAudioCache();
        } else if (action.equals("system_setting_report")) {
            PrisStatistic.logPageEvent( getLogName(), 662);
            // Anonymous users get the report form; logged-in users get the official chat.
            if (!PRISService.getInstance().isLoggedIn()) {
                startActivity(createReportIntent());
            } else {
                TalkActivity.startOfficialChat(PRISActivitySetting.this);
            }
            bRet = false;
        } else if (action.equals("notification_option")) {
            // Copies the stored notification preference into PrefConfig, then releases the message
            // center.
            boolean enable = isNotificationEnabled(this);
            PrefConfig.setNotificationOn(enable);
            NTLog.e(TAG, "Notification option:" + enable);
            MsgCenter.getInstance().release();
        } else if (action.equals("plugin_manager")) {
            PluginManagerActivity.start(this);
            bRet = false;
        } else if (action.equals("font_setting")) {
            FontManagerActivity.start(this);
            MAStatistic.trackPoint("d15-6");
            bRet = false;
        } else if (action.equals("system_cache_root_set")) {
            // Opens the storage picker, which returns immediately until InitTask has filled
            // sdcardPaths.
            resolveLogName();
        } else if (action.equals("setting_switch_off_account")) {
            showLogoutConfirm();
            MAStatistic.trackPoint("d15-13");
        } else if (action.equals("system_new_user_welfare")) {
            // The welfare entries send event types "0", "1" and "2" to requestWelfare.
            requestWelfare("0");
        } else if (action.equals("system_recharge_welfare")) {
            requestWelfare("1");
        } else if (action.equals("system_reset_user_register")) {
            requestWelfare("2");
        } else if (action.equals("show_float_window_for_verifying_da")) {
            FloatWindowSDK.show();
        } else if (action.equals("close_float_window_for_verifying_da")) {
            FloatWindowSDK.close();
        } else if (action.equals("personalized_service_setting")) {
            togglePrivacySwitch();
        } else {
            bRet = false;
        }

        return bRet;
    }

    /* sdcard */
    private ListView buildSdcardList(final Dialog dialog) {
        // Builds a list with one row per mounted path, each showing a label, free and total space,
        // and a radio mark.
        ListView listView = new ListView(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        listView.setLayoutParams(params);
        Drawable drawable = getResources().getDrawable(R.drawable.book_payment_line_repeat);
        listView.setDivider(drawable);
        listView.setCacheColorHint(0);
        listView.setSelector(R.color.translucent);
        // The picker compares mount paths to the parent of the active cache root. If the active
        // root is "/a/b/cache", the row whose path is "/a/b" is marked selected.
        File currentRoot = new File(CacheManagerEx.getActiveRoot()).getParentFile();
        int count = sdcardPaths.size();
        List<SdcardItem> itemList = new ArrayList<>();
        getPackageName();
        for (int i = 0; i < count; i++) {
            String path = sdcardPaths.get(i);
            File file = new File(path);
            SdcardItem item = new SdcardItem();
            item.path = path;
            item.name = getSdcardLabel(file, true);
            // Free space goes in sizeText and "/" plus total space in pathText; the adapter joins
            // them through the setting_extra_sdcard_size string.
            item.sizeText = Util.formatFileSize(PhoneUtil.getAvailableBytes(path));
            item.pathText = "/" + Util.formatFileSize(PhoneUtil.getTotalBytes(path));
            if (file.getAbsolutePath().equals(currentRoot.getAbsolutePath())) {
                item.selected = true;
            }
            itemList.add(item);
        }
        SdcardAdapter adapter = new SdcardAdapter(itemList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SdcardItem item = (SdcardItem) parent.getItemAtPosition(position);
                // Tapping the row that is already selected only closes the dialog; any other row
                // moves the cache root and logs an event.
                if (!item.selected) {
                    changeCacheRoot(item.path);
                    PrisStatistic.logEvent(4161);
                }
                dialog.dismiss();
            }

        });
        return listView;
    }

    private String getSdcardLabel(File file, boolean addPath) {
        String pathText;
        // A null file, which InitTask returns when external storage is not mounted, always gets
        // label variant 1.
        if (file == null) {
            pathText = getString(R.string.setting_extra_sdcard, 1);
        } else {
            String cacheRoot = CacheManagerEx.getCacheRoot();
            // Variant 1 when the cache root string begins with this file's path, variant 2
            // otherwise. With addPath the path is appended through setting_extra_sdcard_path.
            if (!TextUtils.isEmpty(cacheRoot) && cacheRoot.startsWith(file.getPath())) {
                pathText = getString(R.string.setting_extra_sdcard, 1);
            } else {
                pathText = getString(R.string.setting_extra_sdcard, 2);
            }
            if (addPath) {
                pathText += getString(R.string.setting_extra_sdcard_path, file.getPath());
            }
        }
        return pathText;
    }

    private void changeCacheRoot(String cacheRoot) {
        // The observer leaves the old stores before setCustomRoot replaces them and joins the new
        // ones afterwards, so onDestroy's removal finds it where it was added.
        CacheManagerEx.getActiveStore().removeObserver(cacheSizeObserver);
        CacheManagerEx.getOfflineStore().removeObserver(cacheSizeObserver);
        File file = new File(cacheRoot);
        NeteasePreference pref = (NeteasePreference) findPreference("system_cache_root_set");
        pref.setDesc(getSdcardLabel(file, false));
        // The size is reset to the placeholder until the new store reports its size.
        clearCachePref.setTitle(getString(R.string.pref_clear_cache_title,
                getString(R.string.clear_cache_before_clear_tip_text)));
        CacheManagerEx.setCustomRoot(cacheRoot);
        // Saved with commit, so the chosen root survives a restart.
        setCacheRootPref(getApplicationContext(), cacheRoot);
        CacheManagerEx.getActiveStore().addObserver(cacheSizeObserver);
        CacheManagerEx.getOfflineStore().addObserver(cacheSizeObserver);
    }

    /* exit */
    private void showLogoutConfirm() {
        // A new dialog is built only when none is showing, so repeated taps do not stack dialogs.
        if (logoutDialog == null || !logoutDialog.isShowing()) {
            logoutDialog = CustomAlertDialog
                    .createDialog(this, -1, R.string.main_shortcut_title,
                            R.string.setting_page_exit_confirm_content, -1,
                            R.string.setting_page_exit_confirm_btn_exit,
                            R.string.setting_page_exit_confirm_btn_cancel, true,
                            new CustomAlertDialog.DialogListener() {
                                @Override
                                public void onResult(int result, int flag, boolean on) {
                                    // -1 means the exit button was pressed and -2 the cancel
                                    // button.
                                    if (result == -1) {
                                        // Logout order: unbind the push account, reset the HTTP
                                        // helper, drop WebView cookies, log out of the
                                        // customer-service SDK, then switch accounts or log out.
                                        com.netease.push.core.UnityPush.unsetUserAccount(PrefConfig.getPushBindId());
                                        HttpHelper.reset();
                                        // clear cookies
                                        CookieSyncManager.createInstance(getApplicationContext());
                                        CookieManager cookieManager = CookieManager.getInstance();
                                        cookieManager.removeAllCookie();
                                        CookieSyncManager.getInstance().sync();
                                        Unicorn.logout();//七鱼客服退出登录
                                        // If another local account exists, the app switches to it
                                        // and reports a login; otherwise it logs out fully and
                                        // reports a logout.
                                        if (ManagerAccount.hasLocalAccount()) {
                                            PRISService.getInstance().refreshAccount();
                                            PRISActivitySetting.returnToMainAfterLogin(PRISActivitySetting.this);
                                            EventBus.getDefault().post(new LoginAndOutEvent(true, -1));
                                        } else {
                                            PRISService.getInstance().logout();
                                            PRISActivitySetting.returnToMainAfterLogout(PRISActivitySetting.this);
                                            EventBus.getDefault().post(new LoginAndOutEvent(false, -1));
                                        }
                                        // Push is rebound to whichever account is now active, or
                                        // to the protocol's default user name when none resolves,
                                        // so the stored bind id is not left empty.
                                        String account = PRISService.getInstance().getResolvedAccount();
                                        if (TextUtils.isEmpty(account)) {
                                            account = PRISProtocolAPI.defaultUserName;
                                        }
                                        PrefConfig.setPushBindId(account);
                                        com.netease.push.core.UnityPush.setUserAccount(account);
                                        finish();
                                    } else if (result == -2) {
                                        // Clearing the field lets the next tap build a fresh
                                        // dialog; the confirm branch instead finishes the
                                        // activity.
                                        logoutDialog = null;
                                    }
                                }
                            });
            logoutDialog.show();
        }
    }

    public void resolveLogName() {
        // Returns silently while the scan has not finished or found no mounts.
        if (sdcardPaths == null || sdcardPaths.size() == 0) {
            return;
        }
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A fully transparent window background lets the custom_dlg layout draw its own frame; the
        // storage list goes into its content area.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x0));
        dialog.setContentView(R.layout.custom_dlg);
        TextView title = (TextView) dialog.findViewById(R.id.custom_dlg_title);
        title.setText(R.string.pref_cache_root_set);
        ViewGroup content = (ViewGroup) dialog.findViewById(R.id.custom_dlg_content);
        content.addView(buildSdcardList(dialog));
        dialog.show();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning true lets the framework store the new value, and false vetoes it. Column key,
        // sync and Wi-Fi download are accepted; unknown keys are vetoed.
        String tag = preference.getKey();
        boolean bRet = true;
        if (tag.equals("system_setting_columnkey")) {
            // Only logs which way the switch moved; the value itself is stored by the framework.
            boolean isEnable = (Boolean) newValue;
            if (isEnable) {
                PrisStatistic.logPageEvent( getLogName(), 640);
            } else {
                PrisStatistic.logPageEvent( getLogName(), 641);
            }
        } else if (tag.equals("system_setting_synchronous")) {

        } else if (tag.equals("key_youdao_note_share")) {
            // Sharing is vetoed and the binding screen opened when no login result exists for
            // account type -1.
            if (ManagerWeiboAccount.getLoginResult(-1) == null) {
                MBlogBindActivity.startBinding(this, -1);
                bRet = false;
            }
        } else if (tag.equals("wifi_auto_download_new_version")) {
            boolean isEnable = (Boolean) newValue;
            if (isEnable) {
                // The new Wi-Fi auto-download value is mirrored into PrefConfig, where other code
                // reads it.
                setWifiAutoDownload(this, true);
            } else {
                setWifiAutoDownload(this, false);
            }

        } else if (tag.equals("personalized_service_setting")) {
            // Always vetoed, so the checkbox changes only through togglePrivacySwitch.
            bRet = false;
        } else {
            bRet = false;
        }
        return bRet;
    }

    public static void applyNightMode(Context context, boolean isNightMode) {
        // Night mode installs the internal black skin and its resources and records
        // "internal.skin.black". Day mode clears both and records the package name. Both branches
        // set a name, then every view is refreshed and open activities are notified.
        String skinName = null;
        if (isNightMode) {
            skinName = "internal.skin.black";
            SkinManager.getInstance(context).setSkin(PrisAppLike.Instance().getInternalBlackSkin());
            InternalSkinResources blackSkinResources = new InternalSkinResources(context);
            SkinManager.getInstance(context).setResources(blackSkinResources);
        } else {
            skinName = context.getPackageName();
            SkinManager.getInstance(context).setSkin((Skin) null);
            SkinManager.getInstance(context).setResources((IResources) null);
        }

        if (skinName != null) {
            ConfigUtil.setSkin(skinName);
        }

        SkinManager.getInstance(context).refreshAllViews();
        FrameworkActivityManager.getInstance().notifySkinChanged();
    }

    public static void setWifiAutoDownload(Context context, boolean isAutoDownload) {
        // The context argument is not used; the value lives in PrefConfig.
        PrefConfig.setWifiAutoDownloadNewVersion(isAutoDownload);
    }

    public static boolean isColumnKeyEnabled(Context context) {
        // Reads the key the column key preference on this screen writes; true when it was never
        // set.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                "system_setting_columnkey", true);
    }

    public static boolean isNightModeEnabled(Context context) {
        // Uses "system_setting_night_mode2", a different key from the one isNightMode and
        // setNightMode use, so the two pairs do not share state.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                "system_setting_night_mode2", false);
    }

    public static void setNightModeEnabled(Context context, boolean bEnable) {
        PreferenceUtils.commitEditor(PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("system_setting_night_mode2", bEnable));
    }

    public static boolean isSyncEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                "system_setting_synchronous", true);
    }

    public static boolean isDefaultSkin(Context context) {
        // Returns true when SkinManager reports that a non-default skin is active. isNightSkin and
        // the Setting adapter rely on this.
        return !SkinManager.getInstance(context).isDefaultSkin();
    }

    public static boolean isAdClosed(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                "system_setting_ad_close", false);
    }

    public static void setAdCloseTime(Context context, long value) {
        // Paired with getLastAdTime, which reads 0 when nothing has been stored.
        PreferenceUtils.commitEditor(PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong("system_setting_ad_closetime", value));
    }

    public static boolean setYoudaoNoteShare(Context context, boolean bEnable) {
        // Returns whatever PreferenceUtils.commitEditor reports for the write.
        return PreferenceUtils.commitEditor(PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("key_youdao_note_share", bEnable));
    }

    public static boolean isNotificationEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                "notification_option", true);
    }

    public static boolean isReadingLightnessEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                "book_reading_lightness_key", true);
    }

    public static void setLastLocalBookImportPath(Context context, String path) {
        PreferenceUtils.commitEditor(PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("last_local_book_import_path", path));
    }

    public static String getLastLocalBookImportPath(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("last_local_book_import_path", null);
    }

    public static void setCacheRootPref(Context context, String path) {
        // Writes with a direct commit rather than PreferenceUtils; changeCacheRoot stores the
        // user's chosen root here.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("system_cache_root_set", path).commit();
    }

    public enum NetworkType {
        /**
         * Two network scopes: any network, or Wi-Fi only.
         */
        EAny, EWIFI
    }

    public static boolean isNightMode(Context context) {
        // Older night-mode key, kept apart from "system_setting_night_mode2".
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                "system_setting_night_mode", false);
    }

    public static void setNightMode(Context context, boolean bEnable) {
        PreferenceUtils.commitEditor(PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("system_setting_night_mode", bEnable));
    }

    public static boolean isNightSkin(Context context) {
        return isDefaultSkin(context);
    }

    public static boolean isSyncProgressEnabled(Context context) {
        return isSyncEnabled(context);
    }

    public static boolean isKeepScreenOn(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                "book_reading_keep_screen_on", false);
    }

    public static boolean isVolumeKeyTurnPage(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                "book_reading_volume_key_turn_page", true);
    }

    public static boolean isVolumeKeyPaging(Context context) {
        return isVolumeKeyTurnPage(context);
    }

    public static boolean isReadOptionEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                "book_reading_option", true);
    }

    public static long getLastAdTime(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(
                "system_setting_ad_closetime", 0);
    }

    // Picture mode of articles: 0 all pictures, 1 smart (pictures on Wi-Fi only), 2 no pictures.
    public static boolean isNoPicMode(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(
                "system_setting_pic_mode", 0) == 2;
    }

    public static boolean isNoImageMode(Context context) {
        return isNoPicMode(context);
    }

    public static boolean isSmartPicMode(Context context) {
        // A value of 1 means the smart mode.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(
                "system_setting_pic_mode", 0) == 1;
    }

    public static TextSize getTextSize(Context context) {
        // The stored int is a TextSize ordinal, TEXT_SIZE_LEVEL_2 by default. It must be a valid
        // index into TextSize.values(), or the array lookup throws.
        int level = PreferenceManager.getDefaultSharedPreferences(context).getInt(
                "system_setting_text_size", TextSize.TEXT_SIZE_LEVEL_2.ordinal());
        return TextSize.values()[level];
    }

    public static TextSize getFontSizeSetting(Context context) {
        return getTextSize(context);
    }

    public static int getTextSizeLevel(TextSize size) {
        // The level is just the ordinal, so it round-trips with getTextSize.
        return size.ordinal();
    }

    public static int toFontLevelIndex(TextSize size) {
        return getTextSizeLevel(size);
    }

    /**
     * ISetting adapter that answers only the night-mode and sync keys from app-wide state; every
     * other key gets the caller's default.
     */
    public static class Setting implements ISetting {
        @Override
        public boolean getBoolean(String key, boolean defaultValue) {
            boolean ret = defaultValue;
            if ("system_setting_night_mode".equals(key)) {
                ret = PRISActivitySetting.isDefaultSkin(PrisAppLike.getApp());
            } else if ("system_setting_synchronous".equals(key)) {
                ret = PRISActivitySetting.isSyncEnabled(PrisAppLike.getApp());
            }
            return ret;
        }
    }

    /*
     * 显示构建信息
     */
    private long[] clickTimestamps = new long[6];

    private void showBuildInfoOnRapidTap() {
        try {
            // 1.5 秒内连续点击 6 次才显示
            System.arraycopy(clickTimestamps, 1, clickTimestamps, 0, clickTimestamps.length - 1);
            clickTimestamps[clickTimestamps.length - 1] = SystemClock.uptimeMillis();
            if (clickTimestamps[0] >= SystemClock.uptimeMillis() - 1500) {
                Calendar timeStamp = Calendar.getInstance();
                // A fixed millisecond value is formatted as the build time shown in the toast.
                timeStamp.setTimeInMillis(1626405806190L);
                // The toast lists channel, server environment, first-release flag, build time, a
                // fixed false switch, version name and code, and debug switch two.
                ToastUtils.showText(
                        this,
                        String.format(
                                "[渠道号]: %s \n[服务器]: %s\n[首发内测标识]: %s \n[编译时间]: %s \n[Sentry开关]: %s \n[版本号]: %s \n[版本号code]: %s\n[使用测试的打点统计]: %s",
                                Util.getChannelName(getApplicationContext()),
                                (Util.isDebugSwitchOne() ? "测试" : "线上"),
                                TextUtils.isEmpty("") ? "无" : "",
                                TimeUtil.formatFullDateTime(this, timeStamp),
                                false,
                                "6.5.0", 138, Util.isDebugSwitchTwo()));
                // Zeroing the window means the next six fast taps are needed before the toast
                // shows again.
                for (int i = 0, n = clickTimestamps.length; i < n; i++) {
                    clickTimestamps[i] = 0;
                }
            }
        } catch (Exception e) {
        }
    }

    /*
     * 工程配置
     */
    private void showProjectSettingDialog() {
        // Passphrase dialog. Its layout is put on the window only after show(), once the
        // AlertDialog has built its own window content.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_project_setting, null);
        final EditText inputText = (EditText) view.findViewById(R.id.ed_input);
        TextView okView = (TextView) view.findViewById(R.id.tv_ok);
        TextView cancelView = (TextView) view.findViewById(R.id.tv_cancle);
        final Dialog dialog = builder.create();
        // AlertDialog windows can carry FLAG_ALT_FOCUSABLE_IM, which keeps the soft keyboard from
        // the EditText; clearing it here and on focus lets the input get a keyboard.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();
        dialog.getWindow().setContentView(view);
        inputText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                }
            }
        });

        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ss = inputText.getText().toString();

                // Empty input shows a toast and keeps the dialog open; any other input closes it.
                if (TextUtils.isEmpty(ss)) {
                    ToastUtils.showText(ContextUtil.getContext(), "请输入口令~");
                } else {
                    // The match ignores letter case. A match opens ProjectSettingActivity;
                    // anything else gets an error toast.
                    if (ss.toLowerCase().equals("pris")) {
                        ProjectSettingActivity.launch(PRISActivitySetting.this);
                    } else {
                        ToastUtils.showText(ContextUtil.getContext(), "口令错误~");
                    }
                    dialog.dismiss();
                }

            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /* cache management */
    private FileStoreFS primaryCacheStore;
    /**
     * Captured once in onCreate; changeCacheRoot and onDestroy ask CacheManagerEx again instead of
     * using these fields.
     */
    private FileStoreFS secondaryCacheStore;

    /**
     * Scans mounts on a worker thread, then on the UI thread labels the cache-root entry with
     * where the cache currently lives.
     */
    private class InitTask extends AsyncTask<Void, Void, File> {
        @Override
        protected File doInBackground(Void... params) {
            return loadSdcardPaths(params);
        }

        @Override
        protected void onPostExecute(File result) {
            applyCacheRootDesc(result);
        }

        protected File loadSdcardPaths(Void... params) {
            // Copying the set into a new list and assigning it in one step publishes a complete
            // list through the volatile field.
            HashSet<String> paths = PhoneUtil.getExternalMounts();
            sdcardPaths = new ArrayList<>(paths);
            File curr = null;
            // Without mounted external storage the result stays null, and the label falls back to
            // variant 1.
            if (PhoneUtil.isExternalStorageMounted()) {
                String currRoot = CacheManagerEx.getActiveRoot();
                curr = new File(currRoot).getParentFile();
            }

            return curr;
        }

        protected void applyCacheRootDesc(File result) {
            NeteasePreference pref = (NeteasePreference) findPreference("system_cache_root_set");
            pref.setDesc(getSdcardLabel(result, false));
        }
    }

    /**
     * Clears one kind of cache, chosen by cacheType with the same codes as showClearingDialog,
     * between a progress dialog and a result toast.
     */
    private class ClearCacheTask extends AsyncTask<Void, Void, Void> {
        private int cacheType = 0;

        public ClearCacheTask(int type) {
            cacheType = type;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the dialog is up before any deleting
            // starts.
            showClearingDialog(cacheType);
        }

        @Override
        protected Void doInBackground(Void... args) {
            // Type 0 clears the online HTTP cache and the image cache. Type 1 clears the offline
            // cache and templates, but no starter in this class uses it.
            if (cacheType == 0) {
                CacheManagerEx.clearOnlineCache();
                ImageUtilNew.clearImageCache(getBaseContext());
            } else if (cacheType == 1) {
                CacheManagerEx.clearOfflineCache();
                TemplateCenter.clearTemplates();
            } else if (cacheType == 2) {
                PRISService.getInstance().clearBooks();
                try {
                    // Holds the dialog up for at least a second; an interrupt from cancellation
                    // ends the wait early.
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
            } else if (cacheType == 3) {
                // The audio catalog clear runs as its own task; this task waits one second and
                // does not wait for that task to finish.
                ClearCatalogAsyncTask clearCatalogAsyncTask = new ClearCatalogAsyncTask(ContextUtil.getContext());
                clearCatalogAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            onClearFinished(result);
        }

        /**
         * AsyncTask skips this after cancellation, so a replaced or destroyed task leaves the
         * dialog to whoever owns progressDialog then.
         */
        protected void onClearFinished(Void result) {
            dismissClearingDialog();
            int textId = R.string.cache_already_cleared_toast_text;
            if (cacheType == 0) {
                // Only the online clear resets the size title, to "0B", without waiting for the
                // observer.
                clearCachePref.setTitle(getString(R.string.pref_clear_cache_title, "0B"));
            } else if (cacheType == 2) {
                textId = R.string.invalid_cache_already_cleared_toast_text;
            } else if (cacheType == 3) {
                textId = R.string.audio_cache_already_cleared_toast_text;
            }
            ToastUtils.showToast(PRISActivitySetting.this, textId);
        }
    }

    /**
     * Reports size results from both stores, but only those from stores other than the offline one
     * update the title. A total of 0 shows "0B"; anything else is formatted by FileUtils.
     */
    SizeObserver cacheSizeObserver = new SizeObserver() {
        @Override
        public void onSizeResult(final StoreSizeResult result) {
            final String sizeText = result.totalSize == 0 ? "0B" : FileUtils.getFormattedFileSize(
                    PRISActivitySetting.this, result.totalSize);
            // Posted to the UI-thread handler because preference views must be changed on that
            // thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (result.store != CacheManagerEx.getOfflineStore()) {
                        clearCachePref.setTitle(getString(R.string.pref_clear_cache_title,
                                sizeText));
                    }
                }
            });
        }
    };

    /**
     * Row data for the storage picker, filled by buildSdcardList. selected marks the mount holding
     * the current cache root.
     */
    static class SdcardItem {
        public boolean selected;
        public String path;
        public String name;
        public String sizeText;
        public String pathText;
    }

    /**
     * Adapter over the picker rows. It reuses convertView when given one and creates the inflater
     * lazily from the parent's context.
     */
    static class SdcardAdapter extends BaseAdapter {

        List<SdcardItem> items;
        LayoutInflater inflater;

        public SdcardAdapter(List<SdcardItem> _items) {
            items = _items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getSdcardItem(position);
        }

        public SdcardItem getSdcardItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are not used; every row reports 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Context context = parent.getContext();
            View v;
            if (convertView != null) {
                v = convertView;
            } else {
                if (inflater == null) {
                    inflater = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                }
                v = inflater.inflate(R.layout.sdcard_select_item, parent, false);
            }
            SdcardItem o = getSdcardItem(position);
            TextView name = (TextView) v.findViewById(R.id.sdcard_select_name);
            TextView sizeText = (TextView) v.findViewById(R.id.sdcard_select_size);
            ImageView button = (ImageView) v.findViewById(R.id.sdcard_select_btn);
            name.setText(o.name);
            sizeText.setText(context.getString(R.string.setting_extra_sdcard_size, o.sizeText,
                    o.pathText));
            // The radio image reflects the selected flag, so exactly the current root's row looks
            // checked when one matches.
            button.setImageResource(o.selected ? R.drawable.common_radio_btn_checked
                    : R.drawable.common_radio_btn_unchecked);
            return v;
        }

    }

    /**
     * Dialog button listener that does nothing when clicked.
     */
    DialogInterface.OnClickListener noOpClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

        }
    };

    private SocialCallback socialCallback = new SocialCallback() {
        @Override
        public void onLoginResult(int type, int userType, LoginResult loginResult, String error) {
            // Shows the anonymous-login failure toast whatever the arguments are.
            ToastUtils.showText(ContextUtil.getContext(), "匿名登录失败");
        }

        @Override
        public void onUserInfoLoaded(int type, AppUserInfo userInfo) {
            // Saves the account type when info arrived, then returns to main as after a login,
            // posts a login event and closes this screen.
            if (userInfo != null) {
                PrefConfig.setLastLoginAccountType(userInfo.getAccountType());
            }
            PRISActivitySetting.returnToMainAfterLogin(PRISActivitySetting.this);
            EventBus.getDefault().post(new LoginAndOutEvent(true, -1));
            finish();
        }
    };

    private void requestWelfare(String eventType) {
        // Only event type "2" carries an order id; "0" and "1" send null.
        String orderId = eventType.equals("2") ? "18" : null;
        GetBaseRequest request = new PrisRequestGet<ResponseEntity>()
                .withPair(eventType, orderId)
                .setConverter(new BaseConverter<ResponseEntity, String>() {
                    @Override
                    public String convert(ResponseEntity responseEntity) {
                        JSONObject jsonObject = responseEntity.getJsonObject();
                        // Returns the data object as text if present, otherwise the whole JSON, or
                        // null when the response has no JSON object.
                        return jsonObject != null ? jsonObject.optJSONObject("data") != null ?
                                jsonObject.optJSONObject("data").toString() : jsonObject.toString() : null;
                    }
                })
                .setCallBack(new BaseCallBack<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // Shows the raw JSON text from the converter as a toast.
                        ToastUtils.showText(PRISActivitySetting.this, result);
                    }

                    @Override
                    public void onError(ResponseError error) {
                        // Shows the failure's throwable message.
                        ToastUtils.showText(PRISActivitySetting.this, error.throwable.getMessage());
                    }
                });

        // Stored so onDestroy can cancel it along with the other GETs.
        if (pendingRequests != null) {
            pendingRequests.add(request);
        }
    }
}
