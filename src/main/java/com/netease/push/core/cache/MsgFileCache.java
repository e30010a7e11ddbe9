/*
 * Filters repeated push messages by keeping a rolling list of recently seen messages, stored as
 * Gson JSON in preferences. isDuplicateMsg loads the list, compares the incoming message with each
 * entry through compareFilterKey, and on no match appends it, trims the oldest entry when over the
 * limit and writes the list back. clearCache empties the stored string so the next check starts
 * with no history.
 */
package com.netease.push.core.cache;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.netease.push.core.PushConfig;
import com.netease.push.core.entity.UnityPushMsg;
import com.netease.push.core.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存上次最大缓存条数条消息，如果当前消息在缓存中存在，就忽略当前消息。
 */
public class MsgFileCache {

    public static final String TAG = MsgFileCache.class.getSimpleName();

    // 最大缓存条数，超过后移除第一个元素
    public static int maxCacheSize = 60;

    /**
     * 检查消息是否重复，
     * @param context 上下文
     * @param pushMsg 当前消息内容
     * @return true 消息重复，false 第一次收到
     */
    public static boolean isDuplicateMsg(Context context, UnityPushMsg pushMsg) {
        // With filtering off every message counts as new and nothing is cached.
        if(!PushConfig.isFilterEnabled()) {
            return false;
        }
        // A missing context, message or id is reported as a duplicate, so such messages are
        // treated as already handled.
        if (context == null || pushMsg == null || TextUtils.isEmpty(pushMsg.getUnityPushId())) {
            return true;
        }
        boolean isHandled = false;
        // Null when nothing is stored or the JSON fails to parse; a fresh list then replaces the
        // old history on save.
        List<UnityPushMsg> cachedMsgs = loadCachedMsgs(context);
        if (cachedMsgs != null && cachedMsgs.size() > 0) {
            for (UnityPushMsg msg : cachedMsgs) {
                if (msg.compareFilterKey(pushMsg)) {
                    isHandled = true;
                    break;
                }
            }
        }
        if (!isHandled) {
            if (cachedMsgs == null) {
                cachedMsgs = new ArrayList<>();
            }
            cachedMsgs.add(pushMsg);
            // Example: with 60 entries and the default limit, adding one makes 61 > 60, so index
            // 0, the oldest, is removed; only one entry goes per call.
            if (cachedMsgs.size() > maxCacheSize) {
                cachedMsgs.remove(0);
            }
            saveCachedMsgs(context, cachedMsgs);
        }
        return isHandled;
    }

    private static List<UnityPushMsg> loadCachedMsgs(Context context) {
        if (context == null) {
            return null;
        }
        String json = PreferenceUtil.getString(context, "com.netease.push.cache_msg_queue", "");
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            List<UnityPushMsg> cachedMsgs = null;
            try {
                cachedMsgs = gson.fromJson(
                        json, new TypeToken<ArrayList<UnityPushMsg>>() {
                        }.getType());
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            return cachedMsgs;
        }
        return null;
    }

    private static boolean saveCachedMsgs(Context context, List<UnityPushMsg> msgs) {
        // An empty list is never written, so clearing must go through clearCache.
        if (context == null || msgs == null || msgs.size() == 0) {
            return false;
        }
        Gson gson = new Gson();
        String json = gson.toJson(msgs);
        if (!TextUtils.isEmpty(json)) {
            PreferenceUtil.putString(context, "com.netease.push.cache_msg_queue", json);
            return true;
        }
        return false;
    }

    public static void clearCache(Context context) {
        PreferenceUtil.putString(context, "com.netease.push.cache_msg_queue", "");
    }
}
