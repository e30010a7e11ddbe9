/*
 * Base for push clients that supplies default behavior for the optional parts of IPushClient.
 * initContext saves the Application, and the other hooks do nothing or return fixed answers: no
 * param getter, no report-info support, no app-start handling, and register support reported as
 * true. Core operations such as register, aliases, tags, accounts and removeCallback are left to
 * subclasses. isMainProcess is a helper that subclasses can use to act only in the app's main
 * process.
 */
package com.netease.push.core.base;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.netease.push.core.entity.UnityPushMsg;

import java.util.List;
import java.util.Map;

/**
 * 抽象推送实现类，提供默认实现。
 */
public abstract class AbsPushClient implements IPushClient {

    /**
     * Null until initContext runs, and destroyContext does not clear it.
     */
    protected Context mContext;

    @Override
    public void initContext(Application context) {
        mContext = context;
    }

    @Override
    public void destroyContext(Application context) {
        // nothing
    }

    @Override
    public void setPushParamGetter(BasePushParamGetter basePushParamGetter) {

    }

    @Override
    public BasePushParamGetter getPushParamGetter() {
        return null;
    }

    @Override
    public void reportInfo(Map<String, String> extraInfoMap) {

    }

    @Override
    public boolean isSupportPushParams() {
        return false;
    }

    @Override
    public boolean isSupportReportInfo() {
        return false;
    }

    @Override
    public boolean shouldHandleAppStart() {
        return false;
    }

    @Override
    public void handleAppStart() {

    }

    @Override
    public void startPushService() {

    }

    @Override
    public void trackMsgClicked(Context context, UnityPushMsg unityPushMsg) {

    }

    @Override
    public void flushLog() {

    }

    @Override
    public boolean isSupportRegister() {
        return true;
    }

    /**
     * True only when a running process has this process's pid and a name equal to the package
     * name. A secondary process named "pkg:remote" fails the equals check and gives false. The
     * parameter hides the field of the same name.
     */
    protected boolean isMainProcess(Context mContext) {
        // 获取activity管理对象
        ActivityManager mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // 获取运行的进程
        List<ActivityManager.RunningAppProcessInfo> mRunningProcess = mActivityManager.getRunningAppProcesses();
        // 包名
        String pkgName = mContext.getPackageName();
        int pid = android.os.Process.myPid();
        // 循环判断进程
        for (ActivityManager.RunningAppProcessInfo amProcess : mRunningProcess) {
            // Null entries are skipped, and both pid and name must match so that another process
            // with the same name does not count.
            if (amProcess != null && amProcess.pid == pid && pkgName.equals(amProcess.processName)) {
                return true;
            }
        }
        return false;
    }
}
