package com.netease.pris.database;

import android.content.Context;

import com.netease.pris.atom.data.Subscribe;

import java.util.LinkedList;

/**
 * The account's subscriptions marked for offline download.
 */
public class SubscribeTable {

    /**
     * Null when the account has none. The simple projection: the table has no off_* columns.
     */
    public static LinkedList<Subscribe> getOfflineSubscribes(Context context, String account) {
        return ManagerTmpSubscribe.querySubscribes(context, account, Subscribe.SimpleSubscribeProjection,
                Subscribe.CURSOR_TYPE_SIMPLE_SUBSCRIBE, "offline=1");
    }
}
