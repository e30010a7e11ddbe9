/*
 * Decides whether a tracking Message is handed to another process. When the condition holds, a
 * lazily created MultiProcessClient forwards the message and the method returns true to report
 * that it did. Otherwise it returns false. The main process is the one whose name equals the
 * package name, found by matching this pid against the running app processes.
 */
package com.cydanex.mobidroid.multiprocess;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Message;

import com.cydanex.mobidroid.DAConfig;

public class MultiProcessManager {

    private MultiProcessClient client;

    private static class SingletonHolder {
        private static MultiProcessManager instance = new MultiProcessManager();
    }

    public static MultiProcessManager getInstance() {
        return SingletonHolder.instance;
    }

    public boolean sendIfSubProcess(Context context, Message message) {
        // Forwarding happens only when isOptOut() returns true and this is not the main process.
        if (DAConfig.getInstance().isOptOut() && !isMainProcess(context)){
            // The client is built once, with the first caller's context, and reused for every
            // later message.
            if (client == null) {
                client = new MultiProcessClient(context);
            }
            client.sendMessage(message);
            return true;
        }

        return false;
    }

    public boolean isMainProcess(Context context) {
        String mainProcessName = context.getPackageName();
        String currentProcessName = getProcessName(context);
        // If no running process matches this pid, the name is null and this returns false.
        return mainProcessName.equals(currentProcessName);
    }

    private String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : activityManager
                .getRunningAppProcesses()) {
            if (runningAppProcessInfo.pid == pid) {
                return runningAppProcessInfo.processName;
            }
        }
        return null;
    }
}
