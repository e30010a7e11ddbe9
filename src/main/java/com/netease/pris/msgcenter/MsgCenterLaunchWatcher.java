/*
 * Sends explicit broadcasts addressed to this same receiver class, with one action string for
 * startWatcher and another for stopWatcher, each through Context.sendBroadcast. onReceive has an
 * empty body, so neither action leads to any work inside this class.
 */
package com.netease.pris.msgcenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MsgCenterLaunchWatcher extends BroadcastReceiver 
{
    public static void startWatcher(Context context)
    {
        Intent intent = new Intent();
        intent.setClass(context, MsgCenterLaunchWatcher.class);
        intent.setAction(" com.netease.pris.MSGCENTERWATCHER");
        context.sendBroadcast(intent);
    }
    
    private static final String TAG = MsgCenterLaunchWatcher.class.getName();
    public static void stopWatcher(Context context)
    {
        Intent intent = new Intent();
        intent.setClass(context, MsgCenterLaunchWatcher.class);
        intent.setAction(" com.netease.pris.STOP_PUSH_MSGCENTERWATCHER");
        context.sendBroadcast(intent);
    }
    
    @Override
    public void onReceive(Context context, Intent intent) 
    {
    }
}
