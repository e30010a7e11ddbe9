package com.netease.pris.social.db;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.netease.activity.util.ContextUtil;
import com.netease.pris.provider.tmp.TmpSQLiteTables.TableTmpSocialItem;
import com.netease.pris.social.data.AppActionInfo;
import com.netease.service.pris.PRISService;

import java.util.List;

/**
 * Local copy of the signed-in user's timeline in tmp_social_item: one row per action, keyed by
 * action id and account, with the action kept as JSON.
 */
public class ManagerSocialTimeline {

    public static void insert(List<AppActionInfo> actions) {
        String account = PRISService.getInstance().getAccountId();
        if (actions == null || account == null) {
            return;
        }
        ContentResolver resolver = ContextUtil.getContext().getContentResolver();
        for (AppActionInfo action : actions) {
            if (action == null || action.getActionId() == null) {
                continue;
            }
            ContentValues v = new ContentValues();
            v.put("uid", action.getActionId());
            v.put("userid", account);
            v.put("type", action.getActionType());
            v.put("content", action.toJson().toString());
            v.put("di1", Long.valueOf(action.getUpdateTime()));
            resolver.insert(TableTmpSocialItem.contentUri, v);
        }
    }

    /** Removes the stored timeline of the signed-in user. */
    public static void clear() {
        String account = PRISService.getInstance().getAccountId();
        if (account == null) {
            return;
        }
        ContextUtil.getContext().getContentResolver().delete(TableTmpSocialItem.contentUri,
                "userid=?", new String[] { account });
    }
}
