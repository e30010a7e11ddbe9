package com.netease.service.mblog.Qq;

import com.netease.framework.http.THttpMethod;
import com.netease.framework.http.THttpRequest;
import com.netease.http.Entities.FilePart;
import com.netease.http.Entities.MultipartEntity;
import com.netease.http.Entities.Part;
import com.netease.http.Entities.StringPart;
import com.netease.pris.util.Util;
import com.netease.service.mblog.base.BaseTransaction;
import com.netease.service.mblog.base.ErrDescrip;
import com.netease.service.mblog.base.SendBlogResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a status to open.t.qq.com: /api/t/add for text, /api/t/add_pic when a picture file
 * exists. The reply's data.id becomes the result's message.
 */
public class BlogTransaction extends BaseTransaction {

	String body;
	String latitude;
	String longitude;
	String file;
	String syncBits;

	public BlogTransaction(int type) {
		super(type);
	}

	public static BlogTransaction newPostBlog(String body, String latitude, String longitude,
			String file, String syncBits) {
		BlogTransaction trans = new BlogTransaction(4097);
		trans.body = body;
		trans.latitude = latitude;
		trans.longitude = longitude;
		trans.file = file;
		trans.syncBits = syncBits;
		return trans;
	}

	@Override
	public void execute() {
		THttpRequest request = buildPostRequest();
		if (!isCancelled() && request != null) {
			sendRequest(request);
		} else {
			notifyError(-4, null);
			release();
		}
	}

	@Override
	public void onResult(String result) {
		try {
			JSONObject obj = new JSONObject(result);
			int ret = obj.optInt("ret", -1);
			if (ret != 0) {
				ErrDescrip error = QqService.getInstance().buildError(ret, obj.optInt("errcode"), obj.optString("msg"));
				notifyError(error.code, error);
			} else {
				SendBlogResult blog = new SendBlogResult(2);
				JSONObject data = obj.optJSONObject("data");
				blog.setMessage(data != null ? data.optString("id") : null);
				notifyListener(0, blog);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			notifyError(-1, new ErrDescrip(2, -1, null, null));
		}
		release();
	}

	@Override
	public void onError(int errCode, String desc) {
		ErrDescrip err = QqService.getInstance().parseResponse(errCode, desc);
		notifyError(err.code, err);
		release();
	}

	private THttpRequest buildPostRequest() {
		boolean withPic = !Util.isNullOrEmpty(file) && new File(file).exists();
		String url = QqService.getInstance().buildUrl(withPic ? "/api/t/add_pic" : "/api/t/add");
		List<Part> params = new ArrayList<Part>();
		params.add(new StringPart("oauth_consumer_key", QqService.getInstance().getOAuth().consumerKey));
		params.add(new StringPart("access_token", QqService.getInstance().getOAuth().accessToken));
		params.add(new StringPart("openid", QqService.getInstance().getOAuth().openId));
		params.add(new StringPart("oauth_version", "2.a"));
		params.add(new StringPart("scope", "all"));
		params.add(new StringPart("format", "json"));
		params.add(new StringPart("content", body, "utf-8"));
		if (!Util.isNullOrEmpty(latitude)) {
			params.add(new StringPart("latitude", latitude));
		}
		if (!Util.isNullOrEmpty(longitude)) {
			params.add(new StringPart("longitude", longitude));
		}
		if (!Util.isNullOrEmpty(syncBits)) {
			params.add(new StringPart("syncflag", syncBits));
		}
		try {
			if (withPic) {
				params.add(new FilePart("pic", new File(file)));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		Part[] arrayParts = new Part[params.size()];
		params.toArray(arrayParts);
		return QqService.getInstance().getOAuth().createRequest(THttpMethod.POST, url, null,
				new MultipartEntity(arrayParts));
	}
}
