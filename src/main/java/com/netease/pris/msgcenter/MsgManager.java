/*
 * Reads and writes message-center rows through the app's content provider, and every query and
 * update is keyed to the account id returned by PRISService. Most read paths, and markRead, pass
 * their filter through notifyTimeSelection, which adds notify_time=0. A row with a nonzero
 * notify_time therefore stays out of those results until resetNotifyTime sets it back to zero.
 * insertMessage (on success) and markRead end with sendUpdateBroadcast, which notifies receivers
 * in this app's package. queryTimeline alone skips the provider and queries the SQLite database
 * directly.
 */
package com.netease.pris.msgcenter;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.netease.activity.util.ContextUtil;
import com.netease.pal.cache.CacheConstants;
import com.netease.pris.activity.PullDataAlarmManager;
import com.netease.pris.atom.data.UIPushMessage;
import com.netease.pris.database.ManagerAccount;
import com.netease.pris.protocol.PRISProtocolAPI;
import com.netease.pris.provider.SQLiteOpenHelperEx;
import com.netease.pris.provider.TableClassColumns;
import com.netease.pris.social.SocialService;
import com.netease.pris.social.data.AppNewMessage;
import com.netease.service.pris.PRISService;

import java.util.ArrayList;
import java.util.List;

public class MsgManager
{    
    /**
     * Action of the broadcast sent by sendUpdateBroadcast, prefixed with
     * CacheConstants.packageName.
     */
    protected static final String ACTION_UPDATE_APPWIDGET = CacheConstants.packageName + ".appwidget.action.update";

    /*返回visible的消息*/
    public static Cursor queryVisibleMessages(Context context)
    {
    	if (context == null)
    		return null;

    	String currentAccount = PRISService.getInstance().getAccountId();
    	
    	StringBuilder selecting = new StringBuilder();
    	selecting.append("account").append(" = ? AND ");
    	selecting.append("hidden").append(" = ? ");
    	
        ContentResolver resolver = context.getContentResolver();
        // The first ? binds the account id and the second binds "0", so only this account's
        // non-hidden rows match. The sort string carries limit(20) after updated DESC to cap the
        // result at the 20 newest rows. The caller must close the returned cursor.
        Cursor cursor = resolver.query(TableClassColumns.MsgCenterColumns.msgCenterUri,
                UIPushMessage.MsgProject,
                notifyTimeSelection( selecting.toString()),
                new String[] { currentAccount, "0" }, "updated DESC limit(20)");
        return cursor;
    }
    
    /**
     * 查询可显示的消息
     */
    public static Cursor queryTimeline(Context context) 
    {
    	String currentAccount = PRISService.getInstance().getAccountId();
    	
    	// Unlike the other queries, this reads the database directly without a null check on
    	// context, and it does not filter on hidden.
    	SQLiteDatabase db = SQLiteOpenHelperEx.getInstance(context).getWritableDatabase();
        
        // Builds: select reserve, type, time, push from (select reserve as reserve, 'msg' as type,
        // updated as time, push as push from msgcenter where notify_time=0 AND (account=?)) order
        // by time desc. Every row carries the constant type 'msg'.
        StringBuffer sql = new StringBuffer();
        sql.append("select reserve, type, time, push ");
        sql.append(" from ( ");
        sql.append(" select ").append("reserve").append(" as reserve, ");
        sql.append(" 'msg' as type, ").append("updated").append(" as time, ");
        sql.append("push").append(" as push ");        
        sql.append(" from ").append("msgcenter").append(" where ");
        sql.append(notifyTimeSelection("account=?"));
        
        sql.append(" ) order by time desc");

        // String.valueOf turns a null account id into the text "null" rather than binding null.
        return db.rawQuery(sql.toString(), new String[] { String.valueOf(currentAccount) });
    }
    
    /*返回最新一条未读消息*/
    public static Cursor queryLatestUnread(Context context)
    {
    	if (context == null)
    		return null;

    	String currentAccount = PRISService.getInstance().getAccountId();
    	
    	StringBuilder selecting = new StringBuilder();
    	selecting.append("account").append(" = ? AND ");
    	selecting.append("read").append(" = ? AND ");
    	selecting.append("hidden").append(" = ? ");
	
        ContentResolver resolver = context.getContentResolver();
        // Same filter as queryVisibleMessages plus read = 0, with limit(1) in the sort string, so
        // the result is at most one row: the newest unread visible message.
        Cursor cursor = resolver.query(TableClassColumns.MsgCenterColumns.msgCenterUri,
                UIPushMessage.MsgProject,
                notifyTimeSelection(selecting.toString()),
                new String[] { currentAccount, "0", "0" }, "updated DESC limit(1)");
        return cursor;
    }
    
    /**
     * Wraps queryLatestUnread and returns its single row as a UIPushMessage. It returns null when
     * context is null, the cursor is null or no row matches, and it closes the cursor after
     * reading.
     */
    public static UIPushMessage getLatestUnread(Context context)
    {
    	UIPushMessage pushMessage = null;
    	Cursor cursor = queryLatestUnread(context);
    	if (cursor != null)
    	{
    		int count = cursor.getCount();
    		if (count > 0)
    		{
    			cursor.moveToNext();
    			pushMessage = new UIPushMessage(cursor);
    		}    		
        	cursor.close();

    	}
		return pushMessage;
    }
    
    /*返回可以展示的列表*/
    public static List<UIPushMessage> getPopupMessages(Context context)
    {
    	if (context == null)
    		return null;

    	String currentAccount = PRISService.getInstance().getAccountId();
    	
    	// Selects this account's unread rows flagged popup = 1, newest first, with no hidden
    	// filter.
    	StringBuilder selecting = new StringBuilder();
    	selecting.append("account").append(" = ? AND ");
    	selecting.append("read").append(" = ? AND ");
    	selecting.append("popup").append(" = ? ");
	
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(TableClassColumns.MsgCenterColumns.msgCenterUri,
                UIPushMessage.MsgProject,
                notifyTimeSelection(selecting.toString()),
                new String[] { currentAccount, "0", "1" }, "updated DESC" );
        
        List<UIPushMessage> popupMessages = new ArrayList<UIPushMessage>();
        
        Cursor tmp = null;

        try
        {
            if (cursor != null)
            {
                int length = cursor.getCount();
                if (length > 0)
                {
                    while(cursor.moveToNext())
                    {
                        UIPushMessage message = new UIPushMessage(cursor);
                        popupMessages.add(message);
                        // getCurrentAccount gives the local account name, or
                        // PRISProtocolAPI.defaultUserName when there is none. When that equals the
                        // current account id, the cross-account check below is skipped.
                        String last = getCurrentAccount();
                        if(last.equals(currentAccount))
                            continue;

                        // Reuses the builder to look up the same pushid under the other account.
                        // Example: current id "a", local name "b", message X. If row (b, X) is
                        // read, X is marked read for "a" and dropped from the list, so a message
                        // read under one account is not returned again under the other.
                        selecting.setLength(0);
                        selecting.append("account")
                                .append(" = ? AND ");
                        selecting.append("pushid").append(" = ? ");
                        tmp = resolver.query(TableClassColumns.MsgCenterColumns.msgCenterUri,
                                UIPushMessage.MsgProject, notifyTimeSelection(selecting.toString()),
                                new String[] {
                                        last , message.getId()
                                }, "updated DESC");
                        if (tmp != null)
                        {
                            if (tmp.getCount() > 0 && tmp.moveToNext())
                            {
                                UIPushMessage tmpMsg = new UIPushMessage(tmp);
                                if (tmpMsg.isRead())
                                {
                                    // markRead also adjusts the new-message count and sends an
                                    // update broadcast, once for each message dropped here.
                                    MsgManager.markRead(context, message.getId());
                                    // Removes the instance added just above.
                                    popupMessages.remove(message);
                                }
                            }

                            tmp.close();
                            // Cleared so the finally block does not close it a second time.
                            tmp = null;
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
           // On any exception, the messages gathered so far are still returned.
           e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
            if (tmp != null)
            {
                tmp.close();
            }
        }
		return popupMessages;
    }
    
    /**
     * Returns the newest unread, visible message of this account whose aid is set, at most one
     * row. The caller closes the cursor.
     */
    public static Cursor queryBonusMessage(Context context)
    {
    	if (context == null)
    		return null;

    	String currentAccount = PRISService.getInstance().getAccountId();
    	
    	StringBuilder selecting = new StringBuilder();
    	selecting.append("account").append(" = ? AND ");
    	selecting.append("read").append(" = ? AND ");
    	selecting.append("hidden").append(" = ? AND ");
    	selecting.append("aid").append(" IS NOT NULL ");
	        	
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(TableClassColumns.MsgCenterColumns.msgCenterUri,
                UIPushMessage.MsgProject,
                notifyTimeSelection(selecting.toString()),
                new String[] { currentAccount, "0", "0" }, "updated DESC limit(1)");
        return cursor;
    }
    /**
     * Sets popup to 1 or 0 on this account's row with the message's pushid. The filter skips
     * notifyTimeSelection, so rows with a nonzero notify_time change too, and no broadcast is
     * sent.
     */
    public static void updatePopup(UIPushMessage message,boolean popup)
    {
        final Context context = ContextUtil.getContext();
        String currentAccount = PRISService.getInstance().getAccountId();
        
        ContentValues values = new ContentValues();
        values.put("popup",
                popup ? 1 : 0);
        StringBuilder where = new StringBuilder();
        where.append("account")
                .append(" = ? AND ");
        where.append("pushid")
                .append(" = ? ");
        context.getContentResolver().update(
                TableClassColumns.MsgCenterColumns.msgCenterUri, values,
                where.toString(), new String[] {
                        currentAccount ,message.getId()
                });
    }
	/**
	 * Copies the message's details into rows whose pushid is id, but only while reserve is still
	 * null or empty. Once reserve holds a non-empty value, later calls leave that row alone. The
	 * where clause has no account term, so matching rows of every account are updated.
	 */
	public static void fillMessageDetails(String id,UIPushMessage message)
	{
		final Context context = ContextUtil.getContext();
		ContentValues values = new ContentValues();
		values.put("reserve", message.toJSONString());
		values.put("bonuscode",
				message.getBonusCode());
		values.put("bonustype",
				message.getBonusType());
		
		values.put("aid", message.getAid());
		values.put("popup", message.getPopup());
		values.put("hidden", message.getHidden());
		
		// updated is overwritten only when the message time is positive.
		if(message.getTime()>0)
		{
			values.put("updated",
					message.getTime());
		}
		
		context.getContentResolver().update(
				TableClassColumns.MsgCenterColumns.msgCenterUri,
				values,
				"pushid=? AND (reserve IS NULL OR reserve = '')",
				new String[] { id });
	}	
	
	/**
	 * Inserts one row for the current account, storing flags as 1 or 0 and the whole message as
	 * JSON in reserve. It returns false for a null message or when the provider returns no uri.
	 * context must be non-null.
	 */
	public static boolean insertMessage(Context context, UIPushMessage message)
	{
		if (message == null)
    		return false;
 
    	String currentAccount = PRISService.getInstance().getAccountId();

        ContentValues values = new ContentValues();
        values.put("account", currentAccount);
    	values.put("msgid", message.getPushMsgId());
    	values.put("pushid", message.getId());
    	values.put("push", message.getPush());
        values.put("updated", message.getTime());
        values.put("reserve", message.toJSONString());
		values.put("bonuscode",
				message.getBonusCode());
		values.put("bonustype",
				message.getBonusType());
		values.put("aid",
				message.getAid());
		values.put("popup",
                message.isPopup() ? 1 : 0);
		values.put("hidden",
                message.isHidden() ? 1 : 0);
		values.put("read", 
                message.isRead() ? 1 : 0);
		// A nonzero notify_time keeps the new row out of notifyTimeSelection-filtered queries
		// until resetNotifyTime clears it.
		values.put("notify_time", 
                message.getNotifyTime());
		values.put("c_action", 
                message.getAction());

		Uri uri = context.getContentResolver().insert(TableClassColumns.MsgCenterColumns.msgCenterUri, values);
		if(uri != null)
		{
			sendUpdateBroadcast(context);
			return true;
		}
		return false;
	}

	/**
	 * Marks one message (by pushid), or every message of the current account when msgId is null,
	 * as read. It then keeps the new-message notification count in step.
	 */
	public static void markRead(Context context, String msgId)
	{
		if (context == null)
		{
			return;
		}
    	ContentValues values = new ContentValues();
        values.put("read", "1");
        
        String currentAccount = PRISService.getInstance().getAccountId();
    	String selecting;
    	String[] paramsSelect;
        // With an id, read = 0 in the filter makes a repeat call match nothing. updated is then 0,
        // so the count below is not decremented twice.
        if (msgId != null)
    	{
    		selecting = "account" + " = ? AND ";
    		selecting += "read" + " = 0 AND ";
    		selecting += "pushid" + " = ? ";
    		
    		paramsSelect = new String[2];
    		paramsSelect[0] = currentAccount;
    		paramsSelect[1] = msgId;
       	}
    	else
    	{
    		// Because this goes through notifyTimeSelection, the mark-all path still leaves rows
    		// with a nonzero notify_time unread.
    		selecting = "account" + " = ? ";
    		
    		paramsSelect = new String[1];
    		paramsSelect[0] = currentAccount;
    	}
        int updated = context.getContentResolver().update(TableClassColumns.MsgCenterColumns.msgCenterUri,
                		values,
                		notifyTimeSelection( selecting),
                		paramsSelect);
        
        AppNewMessage appNewMessage = PullDataAlarmManager.getInstance().getNewMessage();
        if(appNewMessage != null)
        {
        	if( msgId == null)
        	{        		
        		appNewMessage.setNotificationCount(0);
        	}
        	else if (updated > 0)
        	{
        		// Example: a count of 3 with one row updated gives 2, and a count of 0 stays 0
        		// because of Math.max.
        		int count = 0;
        		count = appNewMessage.getNotificationCount();
        		appNewMessage.setNotificationCount(Math.max(count-1, 0));
        	}
            // The adjusted count is persisted through SocialService. The broadcast below is sent
            // even when no row was updated.
            SocialService.saveNewMessage(appNewMessage);
        }
		
		sendUpdateBroadcast(context);
	}
	
	public static void sendUpdateBroadcast(Context context)
	{
		Intent intent = new Intent();
		intent.setAction(ACTION_UPDATE_APPWIDGET);
		// setPackage limits delivery to receivers in this app's own package.
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	/**
	 * Returns the largest msgid of the current account, compared as integers, with no notify_time
	 * filter. The cast gives SQLite integer affinity, so "10" beats "9".
	 */
	public static String getLastMsgId(Context context)
	{
		String currentAccount = PRISService.getInstance().getAccountId();
        String[] maxCol = new String[] {
            "MAX(cast (msgid as int64)) AS maxid"
        };
        Cursor cursor = context.getContentResolver().query(TableClassColumns.MsgCenterColumns.msgCenterUri,
        		maxCol,
        		"account"
						+ " = ? ",
				new String[] { currentAccount }, null);
        
        // Stays "" when the cursor is null or has no row. MAX over no matching rows yields one
        // NULL row, so an account with no messages gets null instead.
        String maxid = "";
        if(cursor != null)
        {
        	if(cursor.moveToFirst())
        	{
        		maxid = cursor.getString(0);
        	}
        	cursor.close();
        }
        
        return maxid;
	}

	/**
	 * Name of the locally stored account, falling back to PRISProtocolAPI.defaultUserName when
	 * there is none or the name is empty. Only getPopupMessages uses it.
	 */
	private static String getCurrentAccount()
    {
        ManagerAccount.Account account = ManagerAccount.getLocalAccount();
        if(account != null)
        {
            String name = account.getName();
            if(!TextUtils.isEmpty(name))
            {
                return name;
            }
        }
        return PRISProtocolAPI.defaultUserName;
    }
    /**
     * Prefixes a selection with notify_time=0. Example: "account=?" becomes "notify_time=0  AND
     * (account=?)", and an empty or null select gives just "notify_time=0 ". The parentheses keep
     * an OR inside select from escaping the notify_time term.
     */
    private static String notifyTimeSelection(String select)
	{
		long now = System.currentTimeMillis();
		String append = "notify_time=0 ";
        if (!TextUtils.isEmpty(select))
        {
            append = append + " AND (" + select + ")";
        }
        return append;
	}

    /**
     * Looks up this account's row by pushid without the notify_time filter, so it also finds rows
     * hidden from the other queries. It returns the first match, or null when none exists.
     */
    public static UIPushMessage getMessageByPushId(String pushId)
    {
        UIPushMessage message = null;
        final Context context = ContextUtil.getContext();
        String currentAccount = PRISService.getInstance().getAccountId();
        String[] params = new String[] {
                currentAccount, pushId
        };
        Cursor cursor = context.getContentResolver().query(
                TableClassColumns.MsgCenterColumns.msgCenterUri,
                UIPushMessage.MsgProject,
                "account=? AND pushid=? ", params, null);

        if (cursor != null)
        {
            if (cursor.moveToFirst())
                message = new UIPushMessage(cursor);
            cursor.close();
        }
        return message;
    }

	/**
	 * Sets notify_time to 0 on this account's row with that pushid, but only if the value is
	 * currently positive. True means a row changed, and that row now passes notifyTimeSelection.
	 */
	public static boolean resetNotifyTime(String id)
	{
    	ContentValues values = new ContentValues();
        values.put("notify_time", 0);
        Context context = ContextUtil.getContext();
        boolean ret = false;

        String currentAccount = PRISService.getInstance().getAccountId();
        ret = context.getContentResolver().update(
                        TableClassColumns.MsgCenterColumns.msgCenterUri,
                        values,
                        "notify_time>0 AND account=? AND pushid=? ",
                        new String[] {
                                currentAccount, id 
                        }) > 0;
        return ret;
	}
	
	/**
	 * Writes the message's notify time only when it is negative, and only over a stored value that
	 * is positive. A row already at 0 or below is left alone. Returns true when a row was updated.
	 */
	public static boolean saveNotifyTime(UIPushMessage message)
	{
	    boolean ret = false;
    	if (message.getNotifyTime() < 0)
    	{
    		ContentValues values = new ContentValues();
            values.put("notify_time", message.getNotifyTime());
            Context context = ContextUtil.getContext();
            String currentAccount = PRISService.getInstance().getAccountId();
            int update = context.getContentResolver().update(
                            TableClassColumns.MsgCenterColumns.msgCenterUri,
                            values,
                            "notify_time>0 AND account=? AND pushid=? ",
                            new String[] {
                                    currentAccount, message.getId()
                            });
            if (update > 0)
                ret = true;
    	}
	    return ret;
	}

	/** Deletes the current account's messages; a null selection deletes all of them. */
	public static int deleteMessages(Context context, String selection)
	{
		// selection is appended as raw SQL inside parentheses and only the account is bound, so
		// selection must not hold ? placeholders of its own. An empty string behaves like null.
		String where = "account=?";
		if (!TextUtils.isEmpty(selection))
		{
			where += " AND (" + selection + ")";
		}
		return context.getContentResolver().delete(TableClassColumns.MsgCenterColumns.msgCenterUri,
				where, new String[] { PRISService.getInstance().getAccountId() });
	}

	/**
	 * Deletes this account's rows with the given pushid and returns true when at least one was
	 * removed. Unlike insertMessage and markRead, it sends no update broadcast.
	 */
	public static boolean deleteMessage(String pushId)
	{
		Context context = ContextUtil.getContext();
		String currentAccount = PRISService.getInstance().getAccountId();
		
	    int count = context.getContentResolver().delete(
	            TableClassColumns.MsgCenterColumns.msgCenterUri, 
	            "account=? AND pushid=?",
	            new String[] {
	                    currentAccount, pushId
	            });
	    return count > 0;
	}
}
