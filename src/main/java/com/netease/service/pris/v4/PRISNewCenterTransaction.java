/*
 * Builds and parses book-store requests. Each static factory picks a numeric type and a request
 * path. execute() turns them into a PrisHttpRequest salted with the app version, and onComplete()
 * switches on the same type to turn the JSON reply into a SocialNotify for the listener. Because
 * the type ties a factory to its branch in both methods, a new factory needs a matching case in
 * each. Replies that are not a JSONObject go to onEvent(0, null) instead of a listener
 * notification.
 */
package com.netease.service.pris.v4;

import android.text.TextUtils;

import com.netease.activity.util.ContextUtil;
import com.netease.config.PrefConfig;
import com.netease.framework.http.PrisHttpRequest;
import com.netease.pris.atom.data.CenterMore;
import com.netease.pris.atom.data.CenterNode;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.database.ManagerTmpSubscribe;
import com.netease.pris.social.SocialNotify;
import com.netease.pris.social.trans.PSocialBaseTransaction;
import com.tencent.open.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PRISNewCenterTransaction extends PSocialBaseTransaction {

	/**
	 * Request path handed to PrisHttpRequest. createAllBooks fills it with its data argument, so
	 * for type 3003 it is whatever string the caller supplies.
	 */
	private final String path;
	private CenterNode centerNode = null;
	/**
	 * Set only by createNodeBooks. When true, a 3001 request is sent without the verbose and
	 * signed options.
	 */
	private boolean flag = false;
	/**
	 * Adds categoryOnly=1 to the URL when it equals 1; any other value sends no such parameter.
	 */
	private int categoryOnly = 0;

	/**
	 * Used only by type 3003, which copies it unchanged into the notify through setCount.
	 */
	private int count;

    private PRISNewCenterTransaction(int type, String path){
		super(type);
		this.path=path;
	}
	
	public static PRISNewCenterTransaction createCenter(){
		return new PRISNewCenterTransaction(3000, "/store/navi.json");
	}
	/**
	 * A null centerNode leaves the field at its null default. isGender decides whether the request
	 * is signed (see execute).
	 */
	public static PRISNewCenterTransaction createNodeBooks(CenterNode centerNode, String path, boolean isGender) {
		PRISNewCenterTransaction transaction = new PRISNewCenterTransaction(3001, path);
		if (centerNode != null) {
			transaction.centerNode = centerNode;
		}
		transaction.flag = isGender;
		return transaction;
	}
	
	public static PRISNewCenterTransaction createMoreBooks(CenterNode centerNode, String path){
		PRISNewCenterTransaction transaction = new PRISNewCenterTransaction(3002, path);
		transaction.centerNode = centerNode;
		return transaction;
	}
	
	public static PRISNewCenterTransaction createAllBooks(String data, int count){
		PRISNewCenterTransaction transaction = new PRISNewCenterTransaction(3003, data);
		transaction.count = count;
		return transaction;
	}
	
	public static PRISNewCenterTransaction createMore(String path){
		return new PRISNewCenterTransaction(3004, path);
	}
	
	public static PRISNewCenterTransaction createNewBook(String path){
		return new PRISNewCenterTransaction(3005, path);
	}
	
	public static PRISNewCenterTransaction createNewRank(String path){
		return new PRISNewCenterTransaction(3006, path);
	}
	
	public static PRISNewCenterTransaction createPaidRank(String path){
		return new PRISNewCenterTransaction(3007, path);
	}
	
	public static PRISNewCenterTransaction createActivityExpired(String path){
		return new PRISNewCenterTransaction(4010, path);
	}
	
	public static PRISNewCenterTransaction createActivity(String path){
		return new PRISNewCenterTransaction(4011, path);
	}
	
	public static PRISNewCenterTransaction createShareBookList(){
		return new PRISNewCenterTransaction(1651, "/content/share_book_list.atom");
	}

	@Override
	public void execute() {
		
		PrisHttpRequest request = new PrisHttpRequest(path);
	    request.setSalt(Util.getAppVersion(ContextUtil.getContext()));
	    // Within execute, only navigation (3000) and non-gender node lists (3001 with flag false)
	    // are marked verbose and signed.
	    if((getType()==3000) ||
	    		((getType()==3001) && !flag)){
	    	request.setVerbose(true);
	    	request.setSigned(true);
	    }

	    if(getType()==3000){
	       	// A stored gender choice is forwarded as the gender parameter. An empty or null result
	       	// adds nothing to the URL.
	       	String genderCenter = PrefConfig.getGenderSelectResult();
        	if(!TextUtils.isEmpty(genderCenter)){
        		request.addUrlParam("gender", genderCenter);
        	}
		}
	    if (categoryOnly == 1) {
	    	request.addUrlParam("categoryOnly", "1");
	    }

		sendResult(request);
	}

	@Override
	protected void onComplete(int code, Object obj) {
		// The instanceof test already rejects null. Anything that is not a JSONObject falls to
		// onEvent(0, null) at the end.
		if (obj !=null && obj instanceof JSONObject){
			JSONObject jsonObject = (JSONObject)obj;
			switch(getType()){
			case 120:{
				JSONArray itemArry = jsonObject.optJSONArray("list");
				List<Object> list = new ArrayList<Object>();
				if (itemArry != null){
					for (int i = 0; i < itemArry.length(); i++){
						list.add(itemArry.optJSONObject(i));
					}
				}
				SocialNotify notify = new SocialNotify(list,null);
				notifyListener(code, notify);
			}
				break;
			case 3001:
			case 3002:{
				// When "list" is missing, both the list and "more" are read from "data"
				JSONObject listObject = jsonObject;
				JSONArray bookArry = listObject.optJSONArray("list");
				if (bookArry == null){
					listObject = jsonObject.optJSONObject("data");
					if (listObject != null){
						bookArry = listObject.optJSONArray("list");
					}
				}
				List<Object> list = new ArrayList<Object>();
				if (bookArry != null){
					for (int i = 0; i < bookArry.length(); i++){
						list.add(bookArry.optJSONObject(i));
					}
				}
				// If neither the top level nor "data" holds a "list", listObject is null. The
				// listener then still gets an empty list and a null CenterMore as extra1.
				JSONObject moreJsonObject = null;
				if (listObject != null){
					moreJsonObject = listObject.optJSONObject("more");
				}
				CenterMore centerMore = null;
				if (moreJsonObject != null){
					centerMore = new CenterMore(moreJsonObject);
				}
				SocialNotify notify = new SocialNotify(list,null);
				notify.setExtra1(centerMore);
				notifyListener(code, notify);
			}
				break;
			case 3000:{
				// A top-level "books" array takes precedence; otherwise the array is data.navi.
				// Each CenterNode gets its position, so for three entries the indices are 0, 1 and
				// 2.
				JSONArray centerArry = jsonObject.optJSONArray("books");
				if (centerArry == null){
					JSONObject dataObject = jsonObject.optJSONObject("data");
					if (dataObject != null){
						centerArry = dataObject.optJSONArray("navi");
					}
				}
				List<Object> list = new ArrayList<Object>();
				if (centerArry != null){
					for (int i = 0; i < centerArry.length(); i++){
						list.add(new CenterNode(centerArry.optJSONObject(i), i));
					}
				}
				SocialNotify notify = new SocialNotify(list,null);
				notifyListener(code, notify);
			}
				break;
			case 3003:{
				// The raw reply is passed through untouched, with the factory's count attached.
				SocialNotify notify = new SocialNotify(jsonObject,null);
				notify.setCount(count);
				notifyListener(code, notify);
			}
				break;
			case 3004:
			case 3005:{
				JSONArray bookArry = jsonObject.optJSONArray("list");
				List<Object> list = new ArrayList<Object>();
				// An absent or empty list returns here without notifying the listener, unlike
				// 3006/3007, which still send an empty list.
				if (bookArry != null && bookArry.length() > 0){
					for (int i = 0; i < bookArry.length(); i++){
						list.add(bookArry.optJSONObject(i));
					}
				}else {
					return;
				}
				JSONObject moreJsonObject = jsonObject.optJSONObject("more");
				String next = null;
				if (moreJsonObject != null){
					// optString gives an empty string, not null, when "url" is missing, so next is
					// null only when "more" itself is absent.
					next = moreJsonObject.optString("url");
				}
				SocialNotify notify = new SocialNotify(list,next);
				notifyListener(code, notify);
			}		
				break;
			case 3006:
			case 3007:{
				JSONArray activityArry = jsonObject.optJSONArray("list");
				List<Object> list = new ArrayList<Object>();
				if (activityArry != null){
					for (int i = 0; i < activityArry.length(); i++){
						// Each entry becomes a Subscribe built with the constant 2, the same as in
						// 4010/4011 and 1651.
						list.add(new Subscribe(activityArry.optJSONObject(i),2));
					}
				}
				
				JSONObject moreJsonObject = jsonObject.optJSONObject("more");
				String next = null;
				if (moreJsonObject != null){
					next = moreJsonObject.optString("url");
				}
				SocialNotify notify = new SocialNotify(list,next);
				notifyListener(code, notify);
			}		
				break;
			case 4010:
			case 4011:{
				JSONObject jsonActivityObject = jsonObject.optJSONObject("activity");
				// Without an "activity" object, the reply's resCode goes to onEvent; optInt turns
				// a missing resCode into 0.
				if (jsonActivityObject == null){
					onEvent(jsonObject.optInt("resCode"), null);
					break;
				}
				JSONArray activityArry = jsonActivityObject.optJSONArray("list");
				List<Object> list = new ArrayList<Object>();
				if (activityArry != null){
					for (int i = 0; i < activityArry.length(); i++){
						list.add(new Subscribe(activityArry.optJSONObject(i),2));
					}
				}
				
				// Missing keys fall back to org.json defaults: "" for next and top_title, and 0
				// for type and reduce_end.
				String next = jsonActivityObject.optString("next");
				int type = jsonActivityObject.optInt("type");
				Long bookId = jsonActivityObject.optLong("reduce_end");
				String text = jsonActivityObject.optString("top_title");
				SocialNotify notify = new SocialNotify(list,next);
				// The listener reads reduce_end from extra1, type from extra2 and top_title from
				// extra3.
				notify.setExtra1(bookId);
				notify.setExtra2(type);
				notify.setExtra3(text);
				notifyListener(code, notify);
			}		
				break;
				
			case 1651:{
				JSONObject headerJsonObject = jsonObject.optJSONObject("header");
				JSONArray contentArry = jsonObject.optJSONArray("list");
				List<Subscribe> list = new ArrayList<Subscribe>();
				if (contentArry != null){
					for (int i = 0; i < contentArry.length(); i++){
						list.add(new Subscribe(contentArry.optJSONObject(i),2));
					}
				}
				
				// Only a non-empty list is written to the temporary subscribe store, and that
				// write happens before the listener is notified.
				if(list.size()>0){
            		ManagerTmpSubscribe.insertSubscribes(ContextUtil.getContext(), null, list, false);
            	}
				
				SocialNotify notify = new SocialNotify(list,null);
				// The raw "header" object, possibly null, is passed along as extra1.
				notify.setExtra1(headerJsonObject);
				notifyListener(code, notify);
			}		
			break; 	
			
			default:
				break;
			}
		} else {
			onEvent(0, null);
		}
	}
}
