package com.netease.social.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.netease.pris.social.SocialService;

/**
 * Fired every 10 s by the alarm the chat screen sets while it is open: asks the server for new
 * messages, so replies show up during a conversation.
 */
public class TalkAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SocialService.syncNewMessages();
    }
}
