/*
 * Stores, reads and deletes locally kept private messages through the app's content provider.
 * Every row is keyed by the current account id and the other user, so each account sees only its
 * own conversations, and the message time doubles as the row's identity for deletion.
 */
package com.netease.pris.social.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.netease.activity.util.ContextUtil;
import com.netease.pris.provider.TableClassColumns.SocialLocalMessage;
import com.netease.pris.social.data.PrivateMessageInfo;
import com.netease.service.pris.PRISService;

import java.util.LinkedList;
import java.util.List;

public class ManagerSocialMessage {
    
    public static void insertMessage(String touser, PrivateMessageInfo info) {
        if (touser == null || info == null) {
            return;
        }
        
        // Without a logged-in account nothing is stored, since every query filters on account.
        String account = PRISService.getInstance().getAccountId();
        if (account == null) {
            return;
        }
        
        ContentValues v = new ContentValues();
        v.put("account", account);
        v.put("touser", touser);
        v.put("c_time", Long.valueOf(info.getTime()));
        v.put("content", info.getContent());
        // The time column drives queries and sorting; the full message is also kept as JSON.
        v.put("json", info.toJson().toString());

        ContentResolver resolver = ContextUtil.getContext().getContentResolver();
        resolver.insert(SocialLocalMessage.socialLocalMessageUri, v);
    }
    
    public static List<PrivateMessageInfo> queryMessages(String touser, long from, long to) {
        String account = PRISService.getInstance().getAccountId();
        String sel = "account=? AND touser=?";
        // Bounds are optional, exclusive below and inclusive above; from=100 and to=200 give the
        // selection c_time<=200 AND c_time>100 AND account=? AND touser=?.
        if (from > 0) {
            sel = "c_time>" + from + " AND " + sel;
        }
        
        if (to > 0) {
            sel = "c_time<=" + to + " AND " + sel;
        }
        
        ContentResolver resolver = ContextUtil.getContext().getContentResolver();
        Cursor cursor = resolver.query(SocialLocalMessage.socialLocalMessageUri
                    , PrivateMessageInfo.PROJECTION
                    , sel
                    , new String[]{account, touser}
                    , "c_time ASC");
        // Stays null, not an empty list, when the cursor is null or has no rows, so callers must
        // check for null.
        List<PrivateMessageInfo> list = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                list = new LinkedList<PrivateMessageInfo>();
                do {
                    list.add(new PrivateMessageInfo(cursor));
                } while(cursor.moveToNext());
            }
            cursor.close();
        }
        
        return list;
    }
    
    public static void deleteMessage(String touser, PrivateMessageInfo info) {
        if (touser == null || info == null) {
            return;
        }
        
        String account = PRISService.getInstance().getAccountId();
        // Rows are matched by timestamp only, so every stored message to this user with the same
        // time is removed.
        String sel = "c_time=" + info.getTime() + " AND account=? AND touser=?";
        ContentResolver resolver = ContextUtil.getContext().getContentResolver();
        resolver.delete(SocialLocalMessage.socialLocalMessageUri, sel, new String[]{account, touser});
    }
    
    public static void deleteAllMessages(String touser) {
        if (touser == null) {
            return;
        }
        
        // Removes the whole conversation with this user for the current account.
        String account = PRISService.getInstance().getAccountId();
        String sel = "account=? AND touser=?";
        ContentResolver resolver = ContextUtil.getContext().getContentResolver();
        resolver.delete(SocialLocalMessage.socialLocalMessageUri, sel, new String[]{account, touser});
    }
}
