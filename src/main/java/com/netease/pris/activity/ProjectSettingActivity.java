/*
 * Shows developer options: two switches choose the test servers, one toggles a menu setting, and a
 * QR code row only shows a toast. Switch states come from PrefConfig, or from DebugConstant
 * defaults when no key has been saved. Changing either server switch saves the choice, calls
 * finishApp and kills the process 1500 ms later, so the choice applies on the next start. The main
 * test-server switch also logs out first.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.RelativeLayout;

import com.netease.activity.util.ContextUtil;
import com.netease.activity.util.ToastUtils;
import com.netease.audioplayer.AudioPlayer;
import com.netease.config.PrefConfig;
import com.netease.library.ui.base.ActivityExNew;
import com.netease.library.ui.home.event.LoginAndOutEvent;
import com.netease.network.tool.HttpHelper;
import com.netease.pris.DebugConstant;
import com.netease.pris.R;
import com.netease.pris.app.PrisAppLike;
import com.netease.pris.database.ManagerAccount;
import com.netease.service.pris.PRISService;
import com.netease.view.SwitchButton;
import com.qiyukf.unicorn.api.Unicorn;

import de.greenrobot.event.EventBus;

public class ProjectSettingActivity extends ActivityExNew implements View.OnClickListener {

    public static void launch(Context context) {
        Intent intent = new Intent(context, ProjectSettingActivity.class);
        context.startActivity(intent);
    }
    SwitchButton testServerSwitch;//测试环境开关
    SwitchButton daTestServerSwitch;
    RelativeLayout testServerLayout;
    RelativeLayout qrCodeLayout;
    SwitchButton menuSwitch;
    /**
     * Created on the main thread, so the delayed exit runs there.
     */
    Handler handler = new Handler();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle("开发者选项");
        setContentView(R.layout.activity_project_setting);
        testServerLayout = (RelativeLayout) findViewById(R.id.rl_test_server_switch);
        testServerLayout.setVisibility(View.VISIBLE);
        testServerSwitch = (SwitchButton) findViewById(R.id.tv_test_server_switch);
        testServerSwitch.setOnCheckedChangeListener(testServerListener);
        //当前版本未设置，则使用默认标识
        if (PrefConfig.hasTestServerKey()) {
            testServerSwitch.setChecked(PrefConfig.isTestServer());
        } else {
            testServerSwitch.setChecked(DebugConstant.isTestServerDefault());
        }

        daTestServerSwitch = (SwitchButton) findViewById(R.id.tv_da_test_server_switch);
        daTestServerSwitch.setOnCheckedChangeListener(daTestServerListener);
        if (PrefConfig.hasDaTestServerKey()) {
            daTestServerSwitch.setChecked(PrefConfig.isDaTestServer());
        } else {
            daTestServerSwitch.setChecked(DebugConstant.isDaTestServerDefault());
        }
        qrCodeLayout = (RelativeLayout) findViewById(R.id.rl_qr_code_layout);
        qrCodeLayout.setOnClickListener(this);

        menuSwitch = (SwitchButton) findViewById(R.id.tv_setting_caidan_switch);
        menuSwitch.setOnCheckedChangeListener(menuListener);
        // Unlike the server switches, this one has no default fallback; PrefConfig alone decides
        // its state.
        menuSwitch.setChecked(PrefConfig.isSettingCaidanOpen());
    }

    SwitchButton.OnCheckedChangeListener testServerListener = new SwitchButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(SwitchButton view, boolean isChecked) {
            //当前版本设为设置过
            PrefConfig.setTestServer(isChecked);

            // Session, cookies and account are cleared before the restart, so the next start
            // begins logged out against the chosen server.
            clearLoginState();
            //退出app
            PrisAppLike.Instance().finishApp();

            // The process kill runs 1500 ms after finishApp() returns.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitApp(ProjectSettingActivity.this);
                }
            }, 1500);

        }
    };

    /**
     * Unlike the test-server switch, this one keeps the login state and only restarts the app.
     */
    SwitchButton.OnCheckedChangeListener daTestServerListener = new SwitchButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(SwitchButton view, boolean isChecked) {
            //当前版本设为设置过
            PrefConfig.setDaTestServer(isChecked);
            //退出app
            PrisAppLike.Instance().finishApp();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitApp(ProjectSettingActivity.this);
                }
            }, 1500);

        }
    };
    SwitchButton.OnCheckedChangeListener menuListener = new SwitchButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(SwitchButton view, boolean isChecked) {
            // The choice is only stored; no restart follows.
            PrefConfig.setSettingCaidanOpen(isChecked);
        }
    };

    private void clearLoginState() {
        HttpHelper.clearSession();
        // createInstance must run before CookieSyncManager.getInstance(), which otherwise throws;
        // sync() then writes out the cookie removal.
        CookieSyncManager.createInstance(getApplicationContext());
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();
        Unicorn.logout();
        // Both branches run the same steps and differ only in the flag of LoginAndOutEvent, which
        // is the hasLocalAccount() result read before the logout.
        if (ManagerAccount.hasLocalAccount()) {
            PRISService.getInstance().logout();
            PRISAccountUIOperation.clearAccountData(this);
            AudioPlayer.stopPlaying();
            PRISService.getInstance().reset();
            EventBus.getDefault().post(new LoginAndOutEvent(true, -1));
        } else {
            PRISService.getInstance().logout();
            PRISAccountUIOperation.clearAccountData(this);
            AudioPlayer.stopPlaying();
            PRISService.getInstance().reset();
            EventBus.getDefault().post(new LoginAndOutEvent(false, -1));
        }

    }

    /**
     * Starting the home screen first leaves the user on the launcher when the process ends;
     * killProcess on its own pid and System.exit then end this process.
     */
    public static void exitApp(Context context) {
        Intent intentHome = new Intent(Intent.ACTION_MAIN);
        intentHome.addCategory(Intent.CATEGORY_HOME);
        intentHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intentHome);

        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // This row is the only view registered with this listener; it shows a not-supported
            // toast instead of opening anything.
            case R.id.rl_qr_code_layout://二维码
                ToastUtils.showText(ContextUtil.getContext(), "暂不支持二维码");
                break;
        }
    }
}
