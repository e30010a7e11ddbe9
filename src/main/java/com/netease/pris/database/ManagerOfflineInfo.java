/*
 * Keeps a set of deleted item ids for each account in the "sub_del_items" shared preferences,
 * stored as a JSON array string under the account name. Reading parses that string into a set.
 * Removing ids rewrites the string, or drops the key once the set is empty.
 */
package com.netease.pris.database;

import android.content.Context;
import android.text.TextUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class ManagerOfflineInfo
{
    //删除项目
    public static Set<String> getDeletedItems(Context context, String account){
    	
    	// With nothing stored, this stays Collections.emptySet(), which is immutable, so callers
    	// must not add to the result.
    	Set<String> ret = Collections.emptySet();
        String total = context.getSharedPreferences("sub_del_items", Context.MODE_PRIVATE).getString(account, null);
        if(!TextUtils.isEmpty(total)) {
        	ret = new HashSet<String>();
        	try {
        		JSONArray array = new JSONArray(total);
        		int length = array.length();
        		for (int i = 0; i < length; i++){
        			ret.add(array.optString(i));
        		}
        	} catch (JSONException e) {
        		// malformed data: keep what has been read so far
        	}
        }
    	return ret;
    }
    
    /** Stores the account's set of deleted ids (replacing what was stored). */
    public static void saveDeletedItems(Context context, String account, Collection<String> items) {
        JSONArray array = new JSONArray();
        for (String value : items) {
            array.put(value);
        }
        // commit writes synchronously and overwrites any earlier value for the account.
        context.getSharedPreferences("sub_del_items", Context.MODE_PRIVATE).edit()
                .putString(account, array.toString()).commit();
    }

    /**
     * Removes the given ids from the account's stored set. For example, stored ["a","b"] minus
     * {"a"} stores ["b"], and minus {"a","b"} deletes the key. A null or empty collection changes
     * nothing.
     */
    public static void removeDeletedItems(Context context, String account, Collection<String> added){
    	if (added!=null && added.size()>0)
    	{
    		Set<String> exist = getDeletedItems(context, account);
    		if (!exist.isEmpty())
    		{
    			exist.removeAll(added);
    		}
    		// An emptied set removes the key rather than storing "[]".
    		if (exist.isEmpty())
    		{
    			context.getSharedPreferences("sub_del_items", Context.MODE_PRIVATE).edit()
                .remove(account).commit();
    		}
    		else
    		{    		
	    		JSONArray array = new JSONArray();
	    		for (String value : exist){
	    			array.put(value);
	    		}    		
        		context.getSharedPreferences("sub_del_items", Context.MODE_PRIVATE).edit()
	                .putString(account, array.toString()).commit();
    		}
    	}
    }
}
