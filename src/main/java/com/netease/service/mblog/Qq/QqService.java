/*
 * Builds request URLs for the service's open API host, starts the login, post, follow and
 * friend-list transactions through the base class's execute, and turns the service's JSON error
 * replies into ErrDescrip objects. Errors pass through parseResponse or buildError. Both fill the
 * message from getErrorMessage and then call applyErrorPolicy, so token and appkey failures mark
 * the account invalid in the same step. Transactions call back into the lazily created shared
 * instance, so they all use the OAuth state set by initOAuth and setAccessToken on that one
 * object.
 */
package com.netease.service.mblog.Qq;

import com.netease.Log.NTLog;
import com.netease.pris.database.ManagerWeiboAccount;
import com.netease.service.mblog.base.BaseService;
import com.netease.service.mblog.base.BaseTransListener;
import com.netease.service.mblog.base.ErrDescrip;
import com.netease.service.mblog.base.MBlogToken;

import org.json.JSONException;
import org.json.JSONObject;

public class QqService extends BaseService {

	/**
	 * All four values are resolved once, at class load, from MBlogToken with the same argument.
	 * The current key and secret pair is what the constructor and login pass on.
	 */
	public static final String oldTokenKey = MBlogToken.getTokenKeyOld( 2 );
	public static final String oldTokenSecret = MBlogToken.getTokenSecretOld( 2 );
	public static final String tokenKey = MBlogToken.getTokenKey( 2 );
	public static final String tokenSecret = MBlogToken.getTokenSecret( 2 );

	private static QqService instance = null;

	/**
	 * Created on the first call and returned on every later call, so every caller of getInstance
	 * sees the same OAuth credentials.
	 */
	public static QqService getInstance() {
		if (null == instance) {
			instance = new QqService();
		}
		return instance;
	}

	public QqService() {
		super(tokenKey, tokenSecret);
	}

	/**
	 * Puts the https scheme and the service host in front of the given path, so the path must
	 * begin with a slash.
	 */
	public String buildUrl(String url) {
		StringBuilder sb = new StringBuilder();
		sb.append("https").append("://").append("open.t.qq.com").append(url);
		return sb.toString();
	}

	/**
	 * Same as the one-argument form, except that a false flag selects plain http.
	 */
	public String buildUrl(String url, boolean useHttps) {
		StringBuilder sb = new StringBuilder();
		if (useHttps)
			sb.append("https");
		else
			sb.append("http");
		sb.append("://").append("open.t.qq.com").append(url);
		return sb.toString();
	}

	/**
	 * A null reply gives an error with code -5, and the account policy is not checked. Otherwise
	 * httpCode is kept in err.code, and the reply must be JSON with integer ret and errcode
	 * fields. If the text is not JSON or either field is missing, a JSONException is thrown and
	 * the result becomes code -1 with the default message. Every non-null reply is logged at error
	 * level, including successful ones.
	 */
	public ErrDescrip parseResponse(int httpCode, String rsp) {
		ErrDescrip err = null;
		if (rsp == null) {
			err = new ErrDescrip(2, -5, null, null);
			return err;
		}else {
			NTLog.e("QqService", rsp);
		}

		err = new ErrDescrip(2);
		err.code = httpCode;

		int retCode;
		int detailCode;
		try {
			JSONObject obj = new JSONObject(rsp);
			retCode = obj.getInt("ret");
			detailCode = obj.getInt("errcode");
		} catch (JSONException e) {
			err.code = -1;
			err.message = ErrDescrip.getDefaultMessage(-1);
			e.printStackTrace();
			return err;
		}
		
		// Because desc is null here, a detail code that has no entry in the tables ends up with
		// the generic unknown-error text.
		err.errorCode = String.valueOf(detailCode);
		err.message = getErrorMessage(retCode, detailCode, null);
		
		// Only ret 3 with one of the listed detail codes changes anything: err is flagged and the
		// stored account is invalidated.
		applyErrorPolicy(err, retCode, detailCode);

		return err;
	}
	
	/**
	 * Only a ret value of 3 is checked. For example, ret 3 with errcode 37 flags err as
	 * account-invalid and calls ManagerWeiboAccount.invalidateAccount. Ret 3 with errcode 2, and
	 * any code under ret 4, leaves the account untouched.
	 */
	private static void applyErrorPolicy(ErrDescrip err, int code, int laiCode) {
		if (3 == code) {
			switch (laiCode) {
			case 1: // 无效TOKEN,被吊销
			case 3: // access_token不存在
			case 32: // appkey不存在
			case 33: // appkey非法
			case 34: // appkey和accesstoken不匹配
			case 35: // openid非法
			case 36: // accesstoken非法
			case 37: // accesstoken过期
			case 38: // accesstoken被废弃
			case 39: // 参数长度非法
			case 40: // accesstoken长度非法
			case 10036: // 缺少refresh_token
			case 10037: // refresh_token非法
			case 10038: // refresh_token过期
			case 10041: // refresh_token非法
			case 10042: // 获取refresh_token失败
				 err.setAccountInvalid(true);
				 ManagerWeiboAccount.invalidateAccount(2);
				 break;
			}
		}
			
	}
	
	/**
	 * Builds an error without a reply body. err.code is forced to -1, while httpCode serves as the
	 * ret value for both the message lookup and applyErrorPolicy. desc becomes the message only
	 * when the code pair has no table entry and ret is not 1 or 2.
	 */
	public ErrDescrip buildError(int httpCode, int detailCode, String desc) {
		NTLog.e("QqService", desc);
		ErrDescrip err = new ErrDescrip(2);
		err.code = -1;

		err.errorCode = String.valueOf(detailCode);
		err.message = getErrorMessage(httpCode, detailCode, desc);
		
		applyErrorPolicy(err, httpCode, detailCode);

		return err;
	}

	public int login(boolean force, BaseTransListener listener) {
		// OAuth is re-initialised with the current key and secret before each login transaction
		// runs. force is passed through to LoginTransaction.
		initOAuth(QqService.tokenKey, QqService.tokenSecret);
		return execute(new LoginTransaction(force), listener);
	}

	/** Keeps the OAuth 2 access token and open id that the authorize page returned. */
	public void setAccessToken(String token, String openId) {
		getOAuth().accessToken = token;
		getOAuth().openId = openId;
	}

	/**
	 * Like addFriend and getFriends, this wraps a prebuilt transaction, hands it and the listener
	 * to the base class's execute, and returns its result.
	 */
	public int postBlog(String body, String latitude, String longtitude,
			String file, String syncBits, BaseTransListener result) {

		return execute(BlogTransaction.newPostBlog(
				body, latitude, longtitude, file, syncBits), result);
	}

	public int addFriend(String userId, BaseTransListener listener) {
		return execute(UserTransaction.newAddFriend(userId), listener);
	}

	public int getFriends(int count, boolean force, BaseTransListener listener) {
		return execute(UserTransaction.newFriendList(count, force), listener);
	}
	
	/**
	 * Starts from desc and resolves a message from the ret and detail codes. Ret 1 and 2 have
	 * fixed texts. Ret 3 returns at once on a listed detail code. Ret 5 keeps desc. Any result
	 * still null becomes the unknown-error text.
	 */
	private String getErrorMessage(int httpCode, int detailCode, String desc) {
		String errMsg = desc;
		switch (httpCode) {
		case 1:
			errMsg = "参数错误";
			break;
		case 2:
			errMsg = "频率受限";
			break;
		case 3:
			switch (detailCode) {
			case 1:
				errMsg = "无效TOKEN,被吊销";
				return errMsg;
			case 2:
				errMsg = "请求重放";
				return errMsg;
			case 3:
				errMsg = "access_token不存在";
				return errMsg;
			case 4:
				errMsg = "access_token超时";
				return errMsg;
			case 5:
				errMsg = "oauth 版本不对";
				return errMsg;
			case 6:
				errMsg = "oauth 签名方法不对";
				return errMsg;
			case 7:
				errMsg = "参数错";
				return errMsg;
			case 9:
				errMsg = "验证签名失败";
				return errMsg;
			case 10:
				errMsg = "网络错误";
				return errMsg;
			case 11:
				errMsg = "参数长度不对";
				return errMsg;
			case 12:	
			case 13:
			case 14:
			case 15:
				errMsg = "处理失败";
				return errMsg;
			case 30:
				errMsg = "请求非https";
				return errMsg;
			case 31:
				errMsg = "版本错误";
				return errMsg;
			case 32:
				errMsg = "appkey不存在";
				return errMsg;
			case 33:
				errMsg = "appkey非法";
				return errMsg;
			case 34:
				errMsg = "appkey和accesstoken不匹配";
				return errMsg;
			case 35:
				errMsg = "openid非法";
				return errMsg;
			case 36:
				errMsg = "accesstoken非法";
				return errMsg;
			case 37:
				errMsg = "accesstoken过期";
				return errMsg;
			case 38:
				errMsg = "accesstoken被废弃";
				return errMsg;
			case 39:
				errMsg = "参数长度非法";
				return errMsg;
			case 40:
				errMsg = "accesstoken长度非法";
				return errMsg;
			case 41:
				errMsg = "未知的鉴权错误";
				return errMsg;
			case 10001:
				errMsg = "缺少参数client_id";
				return errMsg;
			case 10002:
				errMsg = "缺少参数client_secret";
				return errMsg;
			case 10003:
				errMsg = "缺少参数response_type";
				return errMsg;
			case 10004:
				errMsg = "缺少参数grant_type";
				return errMsg;
			case 10005:
				errMsg = "缺少参数redirect_uri";
				return errMsg;
			case 10006:
				errMsg = "缺少参数code";
				return errMsg;
			case 10007:
				errMsg = "client_id非法";
				return errMsg;
			case 10008:
				errMsg = "client_id不存在";
				return errMsg;
			case 10009:
				errMsg = "client_secret长度非法";
				return errMsg;
			case 10010:
				errMsg = "client_secret非法";
				return errMsg;
			case 10011:
				errMsg = "response_type非法";
				return errMsg;
			case 10012:
				errMsg = "grant_type非法";
				return errMsg;
			case 10013:
				errMsg = "redirect_uri非法";
				return errMsg;
			case 10014:
				errMsg = "redirect_uri与请求code时的redirect_uri不匹配";
				return errMsg;
			case 10015:
				errMsg = "redirect_uri与应用注册的redirect_uri不一致";
				return errMsg;
			case 10016:
				errMsg = "app状态不可用";
				return errMsg;
			case 10017:
				errMsg = "code已经被使用";
				return errMsg;
			case 10018:
				errMsg = "code非法";
				return errMsg;
			case 10019:
				errMsg = "code过期";
				return errMsg;
			case 10020:
				errMsg = "获取code不成功";
				return errMsg;
			case 10021:
				errMsg = "获取accesstoken不成功";
				return errMsg;
			case 10022:
				errMsg = "系统内部错误";
				return errMsg;
			case 10036:
				errMsg = "缺少refresh_token";
				return errMsg;
			case 10037:
				errMsg = "refresh_token非法";
				return errMsg;
			case 10038:
				errMsg = "refresh_token过期";
				return errMsg;
			case 10039:
				errMsg = "refresh_token被废弃";
				return errMsg;
			case 10040:
				errMsg = "刷新token次数达到上限";
				return errMsg;
			case 10041:
				errMsg = "refresh_token非法";
				return errMsg;
			case 10042:
				errMsg = "获取refresh_token失败";
				return errMsg;
			case 10043:
				errMsg = "此appid授权操作受限";
				return errMsg;
			}
			// codes not listed above are looked up in the next table
		case 4:
			switch (detailCode) {
			case 4:
				errMsg = "脏话太多";
				break;
			case 5:
				errMsg = "禁止访问";
				break;
			case 6:
				errMsg = "该记录不存在";
				break;			
			case 8:
				errMsg = "内容超过最大长度";
				break;
			case 9:
				errMsg = "包含垃圾信息";
				break;
			case 10:
				errMsg = "发表太快，被频率限制";
				break;
			case 11:
				errMsg = "源消息已删除";
				break;
			case 12:
				errMsg = "源消息审核中";
				break;
			case 13:
				errMsg = "重复发表";
				break;
			case 14:
				errMsg = "未实名认证";
				break;
			case 400002:
				errMsg = "获取用户信息失败";
				break;
			case 400015:
				errMsg = "获取互听好友总数失败";
				break;
			case 400016:
				errMsg = "获取用户收藏数失败";
				break;
			case 400018:
				errMsg = "获取用户信息失败，请求失败";
				break;
			case 400019:
				errMsg = "获取用户信息失败，底层超时";
				break;
			case 400020:
				errMsg = "获取用户信息失败，底层回包长度超限";
				break;
			case 400021:
				errMsg = "获取用户收藏数失败，请求失败";
				break;
			case 400022:
				errMsg = "获取用户收藏数失败，包体格式错误";
				break;
			case 400023:
				errMsg = "获取用户收藏数失败，请你求包触发雪球限制";
				break;
			case 400024:
				errMsg = "获取用户收藏数失败，底层超时";
				break;
			case 400025:
				errMsg = "获取互听好友总数失败，数据层超时";
				break;
			case 400026:
				errMsg = "获取互听好友总数失败，底层循环次数超限";
				break;
			case 400027:
				errMsg = "获取互听好友总数失败，数据层返回错误";
				break;
			case 400028:
				errMsg = "获取互听好友总数失败，serviceType错误";
				break;
			case 400029:
				errMsg = "获取互听好友总数失败，底层请求包体错误";
				break;
			case 400030:
				errMsg = "获取最近发表的原创微博ID失败";
				break;
			case 400031:
				errMsg = "获取最近发表的原创微博ID失败,底层超时";
				break;
			case 400032:
				errMsg = "获取最近发表的原创微博消息失败";
				break;
			case 400033:
				errMsg = "获取最近发表的原创微博消息失败，底层超时";
				break;
			}
		// A match in the ret 4 table breaks only the inner switch, then falls through to this
		// case, which ends the outer switch.
		case 5:
			break;
		}
		// Example: parseResponse passes a null desc, so ret 4 with detail 7 ends here with the
		// unknown-error text.
		if (null == errMsg)
			errMsg = "未知错误";
		return errMsg;
	}

}
