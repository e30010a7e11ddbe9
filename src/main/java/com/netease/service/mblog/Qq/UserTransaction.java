/*
 * Runs the follow and friend-list requests for the account whose login result is read at
 * construction, as one transaction type switched on its signal: 4100 adds a friend, 4102 loads the
 * friend list. execute builds and sends the request, and the reply comes back through onResult, or
 * through onError, which reuses QqService.parseResponse. The list is fetched page by page into the
 * friends field. parseFriends calls execute again until hasnext is non-zero or maxCount is
 * reached, then sorts the list, writes it to a per-user cache file and delivers it. Without the
 * force flag, a usable cache file skips the network.
 */
package com.netease.service.mblog.Qq;

import com.netease.Log.NTLog;
import com.netease.activity.util.ContextUtil;
import com.netease.framework.http.THttpMethod;
import com.netease.framework.http.THttpRequest;
import com.netease.framework.task.AsyncTransaction;
import com.netease.http.Entities.MultipartEntity;
import com.netease.http.Entities.Part;
import com.netease.http.Entities.StringPart;
import com.netease.http.cache.CacheManagerEx;
import com.netease.pris.database.ManagerWeiboAccount;
import com.netease.pris.social.data.AppUserFriends;
import com.netease.pris.util.FileUtils;
import com.netease.service.mblog.base.BaseTransaction;
import com.netease.service.mblog.base.ErrDescrip;
import com.netease.service.mblog.base.LoginResult;
import com.netease.social.utils.ChinesePinyinUtils;
import com.netease.social.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserTransaction extends BaseTransaction {

	LoginResult account;
	String friendName;
	int maxCount;
	boolean refresh;
	/**
	 * Accumulates across pages. Its size is the next startindex, so it only grows within one
	 * transaction.
	 */
	List<AppUserFriends> friends = new ArrayList<AppUserFriends>();

	/**
	 * Reads the stored login result once. Its user name also names the cache file.
	 */
	public UserTransaction(int signal) {
		super(signal);
		account = ManagerWeiboAccount.getLoginResult(2);
	}

	public static AsyncTransaction newAddFriend(String userId) {
		UserTransaction trans = new UserTransaction(4100);
		trans.friendName = userId;
		return trans;
	}

	public static AsyncTransaction newFriendList(int count, boolean force) {
		UserTransaction trans = new UserTransaction(
				4102);
		trans.maxCount = count;
		trans.refresh = force;
		return trans;
	}

	@Override
	public void onError(int errCode, String desc) {
		// err.code is the passed errCode, unless desc is null (-5) or not JSON with ret and
		// errcode (-1).
		ErrDescrip err = QqService.getInstance().parseResponse(errCode, desc);
		notifyError(err.code, err);
	}

	@Override
	public void onResult(String result) {
		int signal = getType();
		switch (signal) {
		case 4100:
			// Add-friend success carries no data, and the reply body is not parsed.
			notifyListener(0, null);
			break;
		case 4102:
			parseFriends(result);
			break;
		}
	}

	@Override
	public void execute() {
		int signal = getType();
		THttpRequest request = null;
		switch (signal) {
		case 4100:
			request = buildAddFriendRequest();
			break;
		case 4102:
			// The cache is consulted only without force. On a hit, the cached list is delivered,
			// the transaction is released, and it returns before any request is built.
			if (!refresh) {
				List<AppUserFriends> cachedFriends = loadCache();
				if (null != cachedFriends) {
					notifyListener(0, cachedFriends);
					release();
					return;
				}
			}
			request = buildFriendListRequest();
			break;
		}
		// Nothing is sent once the transaction is cancelled, or when the signal matches neither
		// case.
		if (!isCancelled() && null != request) {
			sendResult(request);
		}
	}

	/**
	 * Removes the whole cache directory before writing, so only the file just written remains.
	 * That file is named by the account's user name.
	 */
	private void saveCache(List<AppUserFriends> friends) {
		String path = CacheManagerEx.getWeiboCacheDir() + "tencent/";
		File dir = new File(path);
		if (dir.exists()) {
			FileUtils.renameAndDelete(dir);
		}
		dir.mkdirs();

		Utils.saveObjectToFile(friends, path + account.getUserName());
	}

	/**
	 * Returns null, meaning fetch from the network, when the file is missing, holds something
	 * other than a List, or has a first entry with an empty or null getUserId2. An empty list
	 * counts as a hit.
	 */
	private List<AppUserFriends> loadCache() {
		List<AppUserFriends> friends = null;
		String path = CacheManagerEx.getWeiboCacheDir() + "tencent/"
				+ account.getUserName();
		File file = new File(path);
		if (file.exists()) {
			Object o = Utils.readObjectFromFile(path);
			if (o instanceof List<?>) {
				friends = (List<AppUserFriends>) o;
			}
			if (null != friends && friends.size() > 0) {
				AppUserFriends f = friends.get(0);
				if (null == f.getUserId2() || f.getUserId2().length() == 0) {
					NTLog.debug("Tencent.UserTransaction", "cache user uid is NULL");
					friends = null;
				}
			}
		}
		return friends;
	}

	private void sortByPinyin(List<AppUserFriends> friends) {
		// The names are passed as (second, first), so the resulting order is the reverse of
		// comparePinyin's order.
		Collections.sort(friends, new Comparator<AppUserFriends>() {

			public int compare(AppUserFriends arg0, AppUserFriends arg1) {
				return ChinesePinyinUtils.comparePinyin(
						ContextUtil.getContext(), arg1.getScreenName(),
						arg0.getScreenName());
			}
		});
	}

	/**
	 * Handles one page of the list reply and decides whether to fetch another. Any exception,
	 * including a missing ret or data field, ends with error -1.
	 */
	private void parseFriends(String result) {
		try {
			JSONObject root = new JSONObject(result);
			int ret = root.getInt("ret");
			if (ret != 0) {
				// parseResponse receives ret as its code, so err.code here equals ret. Ret 5 with
				// errcode 80039 is treated as success and delivers the pages already collected,
				// which may be none.
				ErrDescrip err = QqService.getInstance().parseResponse(ret, result);
				if (ret == 5 && "80039".equals(err.errorCode)) {
					notifyListener(0, friends);
					saveCache(friends);
				} else {
					notifyError(err.code, err);
				}
				return;
			}

			JSONObject data = new JSONObject(root.getString("data"));
			// A page without an info array ends the fetch with the collected friends, cached and
			// delivered unsorted.
			if (null == data || null == data.optJSONArray("info")) {
				// NULL list
				saveCache(friends);
				notifyListener(0, friends);
				return;
			}
			JSONArray infos = data.optJSONArray("info");
			int hasNext = data.optInt("hasnext");
			for (int i = 0; i < infos.length(); i++) {
				JSONObject info = infos.getJSONObject(i);
				String name = info.optString("nick");
				AppUserFriends friend = new AppUserFriends();
				friend.setAccountType(3);
				friend.setUserId(info.optString("openid"));
				friend.setScreenName(name);
				friend.setGroupName(ChinesePinyinUtils.toPinyinInitial(ContextUtil.getContext(),
						name));
				friend.setNote(ChinesePinyinUtils.toPinyin(ContextUtil.getContext(), name));
				String avatar = info.optString("head");
				if (avatar != null) {
					avatar += "/50";
					friend.setAvatar(avatar);
				}
				// swap the service's sex codes 0 and 2
				int gender = info.optInt("sex");
				// Sex 1 and any other value pass through unchanged. optInt gives 0 for a missing
				// field, and that 0 becomes 2.
				if (gender == 2)
					gender = 0;
				else if (gender == 0)
					gender = 2;

				friend.setGenderCode(gender);

				friends.add(friend);
			}
			// fetch the next page until the requested count is reached
			if (hasNext == 0 && friends.size() < maxCount) {
				// Example with maxCount 500: the pages request 200 from index 0, 200 from 200,
				// then 100 from 400, because each execute rebuilds the request from
				// friends.size().
				execute();
			} else {
				sortByPinyin(friends);
				saveCache(friends);
				notifyListener(0, friends);
			}

		} catch (Exception e) {
			e.printStackTrace();
			notifyError(-1, new ErrDescrip(
					3,
					-1, null, null));
			return;
		}
	}

	/**
	 * Sends the credentials held in QqService's OAuth object, which setAccessToken fills, as
	 * multipart form fields in a POST created by that OAuth object.
	 */
	private THttpRequest buildAddFriendRequest() {
		String url = QqService.getInstance().buildUrl("/api/friends/add");
		List<Part> params = new ArrayList<Part>();
		params.add(new StringPart("oauth_consumer_key",
				QqService.getInstance().getOAuth().consumerKey));
		params.add(new StringPart("access_token",
				QqService.getInstance().getOAuth().accessToken));
		params.add(new StringPart("openid", QqService.getInstance().getOAuth().openId));
		params.add(new StringPart("oauth_version", "2.a"));
		params.add(new StringPart("scope", "all"));
		params.add(new StringPart("format", "json"));
		params.add(new StringPart("name", friendName));
		Part[] arrayParts = new Part[params.size()];
		params.toArray(arrayParts);
		MultipartEntity entity = new MultipartEntity(arrayParts);

		THttpRequest request = QqService.getInstance().getOAuth().createRequest(THttpMethod.POST,
				url, null, entity);
		return request;
	}

	/**
	 * Unlike the add request, the credentials come from the stored login result: its account value
	 * is sent as access_token and its user name as openid. This local account hides the field and
	 * is read again for each page.
	 */
	private THttpRequest buildFriendListRequest() {
		LoginResult account = ManagerWeiboAccount.getLoginResult(2);
		String url = QqService.getInstance().buildUrl("/api/friends/idollist_s");
		THttpRequest request = new THttpRequest(url);
		request.addUrlParam("oauth_consumer_key", QqService.tokenKey);
		request.addUrlParam("access_token", account.getAccount());
		request.addUrlParam("openid", account.getUserName());
		request.addUrlParam("oauth_version", "2.a");
		request.addUrlParam("scope", "all");
		request.addUrlParam("format", "json");
		int count = friends.size();
		// Requests at most 200 per page and never more than the count still missing. startindex
		// continues after the friends already collected.
		request.addUrlParam("reqnum", String.valueOf(Math.min(maxCount - count, 200)));
		request.addUrlParam("startindex", String.valueOf(count));
		return request;
	}

}
