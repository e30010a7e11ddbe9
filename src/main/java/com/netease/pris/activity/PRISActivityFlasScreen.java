/*
 * Runs the full-screen launch screen, which holds back entry to the app until the user agrees to
 * the app protocol, grants runtime permissions and, if needed, finishes an anonymous login; it
 * then routes to the next screen and finishes. onCreate either shows the agreement dialog or calls
 * init directly, and onAgree runs SDK setup before calling init. init registers socialCallback and
 * checks permissions, and a grant leads to checkLoginAndProceed. An anonymous login reports back
 * through socialCallback, matched by pendingLoginId: success calls proceedToNextScreen, and
 * failure shows a retry view that calls startLogin again.
 */
package com.netease.pris.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.netease.Log.NTLog;
import com.netease.activity.util.ContextUtil;
import com.netease.config.PrefConfig;
import com.netease.framework.http.PrisHttpRequest;
import com.netease.library.net.config.RequestConfig;
import com.netease.library.ui.qiyukf.QiYuServiceActivity;
import com.netease.library.ui.qiyukf.QiyuUtil;
import com.netease.library.util.PrisPermissionHelper;
import com.netease.permission.OKPermission;
import com.netease.permission.control.Rationale;
import com.netease.permission.control.SettingService;
import com.netease.permission.help.PermissionHelper;
import com.netease.pris.GlobalValueManager;
import com.netease.pris.PRISAPI;
import com.netease.pris.R;
import com.netease.pris.activity.dialog.AppProtocolDialog;
import com.netease.pris.ad.PrisAdManager;
import com.netease.pris.app.PrisAppLike;
import com.netease.pris.database.ManagerAccount;
import com.netease.pris.protocol.PRISProtocolAPI;
import com.netease.pris.social.SocialCallback;
import com.netease.pris.social.SocialService;
import com.netease.pris.social.data.AppUserInfo;
import com.netease.pris.statistic.DAManager;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.util.AndroidUtil;
import com.netease.pris.util.PhoneUtil;
import com.netease.push.core.UnityPush;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.pris.PRISService;
import com.netease.social.utils.SocialLoginUtils;

public class PRISActivityFlasScreen extends Activity implements AppProtocolDialog.AppProtocolDialogListener{
    private Handler handler = new Handler();
    private View flashScreenView;
    private PrisPermissionHelper permissionHelper;
    private final String[] permissions = PrisPermissionHelper.permissions;
    private View networkErrorView;
    /**
     * Holds the task id returned by SocialService.login, or -1 when no login is in flight. It
     * filters social callbacks down to this screen's login and stops a second login from starting
     * while one is pending.
     */
    private int pendingLoginId = -1;

    public static void start(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, PRISActivityFlasScreen.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window settings come before setContentView, because window features cannot be
        // requested once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // An inflation failure here is only logged, not rethrown.
        try {
            setContentView(R.layout.welcome);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.networkErrorView = findViewById(R.id.ll_network_connection_failed);
        Button retryButton = findViewById(R.id.btn_retry);
        // Retry goes through startLogin, so a tap while a login is still pending does nothing.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLogin();
            }
        });
        // Until the protocol is agreed, init is deferred to onAgree, so no callback registration,
        // permission check or login happens before acceptance.
        if (!PrefConfig.isAgreeAppProtocol()) {
            AppProtocolDialog appProtocolDialog = new AppProtocolDialog(this);
            appProtocolDialog.setListener(this);
            appProtocolDialog.show();
            MAStatistic.trackPoint("z-73", new String[0]);
        } else {
            init();
        }
    }

    private void init() {
        // Registered before any login can start so its result callbacks are not missed; onDestroy
        // removes it.
        SocialService.getInstance().addCallback(this.socialCallback);
        adjustForPad();
        flashScreenView = findViewById(R.id.main_flasscreen);
        PrisAppLike.Instance().startCoverTask();
        // The helper must exist before checkPermissions, because the rationale popup and
        // permissionCallback both use it.
        permissionHelper = new PrisPermissionHelper(permissionCallback);
        checkPermissions();
        MAStatistic.updateUserForActivity(this);
    }

    private void handleUnicornIntent(){
        // Acts only when the launch intent carries this notification extra. It opens the
        // customer-service screen with the feedback title, then swaps in an empty intent so the
        // extra is not acted on again.
        boolean isUnicornMsg = this.getIntent().hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT.UNICORN");
        if (!isUnicornMsg) {
            return;
        } else {
            QiYuServiceActivity.start(ContextUtil.getContext(), getResources().getString(R.string.main_bt_feedback), QiyuUtil.createConsultSource());
            setIntent(new Intent());
        }
    }

    private void startLogin() {
        // A value of -1 means idle; any other value means a login is already running and the call
        // is ignored.
        if (pendingLoginId == -1) {
            pendingLoginId = SocialService.login(SocialLoginUtils.createAnonymousResult());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MAStatistic.noOp();
        MAStatistic.trackPoint("x-33", new String[] {});
        MAStatistic.trackPoint("z-72", new String[] { "1-app_start" });
    }

    @Override
    protected void onPause() {
        super.onPause();
        MAStatistic.uploadStatis();
    }

    public void adjustForPad() {
        // Masking keeps only the size bits, and any size other than SMALL or NORMAL, for example
        // LARGE or XLARGE, marks the app as running on a pad.
        int screenLayout = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if ((screenLayout != Configuration.SCREENLAYOUT_SIZE_SMALL && screenLayout != Configuration.SCREENLAYOUT_SIZE_NORMAL)) {
            PrisAppLike.Instance().setIsPad(true);
        } else {
            PrisAppLike.Instance().setIsPad(false);
        }
    }

    private void checkPermissions() {
        boolean hasPermissions = OKPermission.hasPermissions(this.getApplicationContext(), permissions);
        if (hasPermissions) {
            checkLoginAndProceed();
        } else {
            // The popup is posted to the view's queue so it shows once the anchor view is attached
            // and laid out.
            flashScreenView.post(new Runnable() {
                @Override
                public void run() {
                    permissionHelper.showRationalePopup(PRISActivityFlasScreen.this, flashScreenView, null);
                }
            });
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After request code 1000, the screen proceeds directly if every permission is now held.
        // Every other path re-runs checkPermissions, which also proceeds when the permissions are
        // held and otherwise shows the rationale again.
        if (requestCode == 1000) {
            if (OKPermission.hasPermissions(this.getApplicationContext(), permissions)) {
                checkLoginAndProceed();
            } else {
                checkPermissions();
            }
        } else {
            checkPermissions();
        }
    }

    private void checkLoginAndProceed() {
        // An anonymous login starts only when the login type is -1 and the account id equals the
        // protocol's default name. Otherwise the existing session is kept and the next screen
        // opens after a 300 ms delay.
        if (PRISService.getInstance().getLoginType() == -1 &&  PRISService.getInstance().getAccountId().equals(PRISProtocolAPI.defaultUserName)) {
            NTLog.i("PRISActivityFlasScreen", "do login for anonymous");
            startLogin();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    proceedToNextScreen();
                }
            }, 300);
        }
    }

    public void proceedToNextScreen() {
        // The comparison is exact equality, so an intent with any additional flag falls through to
        // the normal routing below.
        if (getIntent().getFlags() == 0x30020000) {//FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_SINGLE_TOP | FLAG_ACTIVITY_REORDER_TO_FRONT
            NTLog.i("PRISActivityFlasScreen", "getIntent().getFlags() == 0x30020000 finish spalshActivity ~");
            MainGridActivity.start((Context) this);
            finish();
        } else {
            String currentVersion = AndroidUtil.getVersionName(PrisAppLike.getApp());
            // On a new version, the update-feedback state is reset to 0.
            if (PrefConfig.isNewVersion(currentVersion)) {
                PrefConfig.setUpdateFeedbackState(0);
            }
            if (PrefConfig.isFirstLogin()) {
                // The first-login flag is cleared only when a stored account exists; the subscribe
                // flag is turned off either way.
                if (ManagerAccount.getAccountCount() > 0) {
                    PrefConfig.setFirstLogin(false);
                    PrefConfig.setSoftwareVersion(currentVersion);
                }
                PrefConfig.setShowSubscribe(false);
            }

            // This rereads the flag after the possible clearing above. For example, a first launch
            // with one stored account skips the splash here and is routed by the version and
            // gender checks instead.
            if (PrefConfig.isFirstLogin()) {
                PRISAPI.getInstance().submitAvailabilityRequest();
                PrisStartActivity.startSplash(PRISActivityFlasScreen.this, true, false);
            } else if (PrefConfig.isNewVersion(currentVersion)) {
                PRISAPI.getInstance().submitAvailabilityRequest();
                PrisStartActivity.startSplash(PRISActivityFlasScreen.this, true, false);
            } else {
                String genderResult = PrefConfig.getGenderSelectResult();
                // An empty stored gender result opens the main grid directly, while a non-empty
                // one goes through the start activity for a result.
                if (TextUtils.isEmpty(genderResult)) {
                    MainGridActivity.startWithoutGender((Context) this);
                } else {
                    PrisStartActivity.startSplashForResult(PRISActivityFlasScreen.this, true, false);
                }
            }

            // This runs after the routing screen has been started and before finish, so the
            // customer-service screen is launched last.
            handleUnicornIntent();
            finish();
        }
    }

    private void resetNetworkState() {
        // Clears the cached request pid and the device id so that later requests derive them again
        // now that permissions have been granted.
        RequestConfig.resetPid();
        PrisHttpRequest.clearPidCache();
        PhoneUtil.setDeviceId(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addCallback in init; when the agreement was rejected, init never ran.
        SocialService.getInstance().removeCallback(this.socialCallback);
    }


    /**
     * A grant resets network state and continues. A denial shows the rationale popup again, so the
     * user cannot pass this screen without granting.
     */
    private PermissionHelper.Callback permissionCallback = new PermissionHelper.Callback() {
        @Override
        public void onGranted() {
            resetNetworkState();
            checkLoginAndProceed();
        }

        @Override
        public void onDenied() {
            if (permissionHelper != null) {
                permissionHelper.showRationalePopup(PRISActivityFlasScreen.this, flashScreenView, null);
            }
        }

        @Override
        public void onRationale(Rationale rationale) {
            if (permissionHelper != null) {
                // When toggleGranting returns true, the pending request resumes at once; otherwise
                // the popup is shown with the rationale so the user can resume it from there.
                if (permissionHelper.toggleGranting()) {
                    rationale.resume();
                } else {
                    permissionHelper.showRationalePopup(PRISActivityFlasScreen.this, flashScreenView, rationale);
                }
            }
        }

        @Override
        public void onSettingRequired(SettingService service) {
            if (permissionHelper != null) {
                permissionHelper.showSettingDialog(PRISActivityFlasScreen.this, service);
            }
        }
    };

    private SocialCallback socialCallback = new SocialCallback() {
        @Override
        public void onLoginResult(int taskId, int result, LoginResult loginResult, String extra) {
            // Results for other task ids are ignored. Every matching result here is handled as a
            // failure: the pending id is cleared so Retry can start a new login, and the error
            // view is shown.
            if (taskId == pendingLoginId) {
                NTLog.i("PRISActivityFlasScreen", "login fail, code:" + result + " connected:" + PhoneUtil.isNetConnected(ContextUtil.getContext()));
                pendingLoginId = -1;
                networkErrorView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onUserInfoLoaded(int taskId, AppUserInfo userInfo) {
            // This is the success path. It binds the resolved account for push, records the
            // account type when user info is present, clears the pending id and then routes
            // onward.
            if (taskId == pendingLoginId) {
                String account = PRISService.getInstance().getResolvedAccount();
                PrefConfig.setPushBindId(account);
                UnityPush.setUserAccount(account);
                NTLog.i("PRISActivityFlasScreen", "login success");
                pendingLoginId = -1;
                if (userInfo != null) {
                    PrefConfig.setLastLoginAccountType(userInfo.getAccountType());
                }
                proceedToNextScreen();
            }
        }
    };

    @Override
    public void onReject() {
        // Rejecting finishes the screen without calling init, so nothing past the dialog runs.
        MAStatistic.trackPoint("z-75", new String[0]);
        finish();
    }

    @Override
    public void onAgree() {
        MAStatistic.trackPoint("z-74", new String[0]);
        // The agreement is saved first so the next launch skips the dialog. SDK setup follows,
        // with the ad and statistics work moved to the thread pool, and init runs last.
        PrefConfig.setAgreeAppProtocol(true);
        PrisAppLike.initTinker();
        DAManager.init(PrisAppLike.getApp());
        PrisAppLike.initPush();
        new InitADSDKTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        PrisAppLike.initFirebaseCrashlytics(getApplication());
        PrisAppLike.initQiyu();
        init();
    }

    @Override
    public void finish() {
        // The fade transition applies to every finish, including the one after a rejected
        // agreement.
        overridePendingTransition(R.anim.welcome_fade_in_anim, R.anim.welcome_fade_out_anim);
        super.finish();
    }

    /**
     * Being static, the task keeps no reference to the activity. It initialises ads and
     * statistics, reports the open login and submits the count request, all off the main thread.
     */
    public static class InitADSDKTask extends AsyncTask<Void, Void, Void>{
        @Override
        protected Void doInBackground(Void... voids) {
            PrisAdManager.init(ContextUtil.getContext());
            PrisAppLike.initPrisStatistic(PrisAppLike.getApp());
            PRISService.getInstance().sendOpenLogin(GlobalValueManager.getInstance().getApk());
            PRISAPI.getInstance().submitCountRequest();
            return null;
        }
    }
}
