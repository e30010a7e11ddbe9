/*
 * Central service for the remote API: a lazily created shared instance holds the OAuth state that
 * both transactions read and write, builds endpoint URLs, and turns error replies into ErrDescrip
 * objects. login must run first, since it loads the app id and secret into the OAuth object before
 * the token request reads them. fetchUserInfo relies on the token and openid that the login reply
 * writes there. parseError is the common error path for both transactions: it reads the error
 * text, swaps in a fixed message for known codes, and flags expired credentials.
 */
package com.netease.service.mblog.weixin;

import com.netease.Log.NTLog;
import com.netease.pris.database.ManagerWeiboAccount;
import com.netease.pris.util.Util;
import com.netease.service.mblog.base.BaseService;
import com.netease.service.mblog.base.BaseTransListener;
import com.netease.service.mblog.base.ErrDescrip;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信服务
 *
 */
public class WeiXinService extends BaseService {
    private static final String TAG = WeiXinService.class.getName();
	private static WeiXinService instance;
	/**
	 * Created on first call and reused afterwards, so every transaction shares the same OAuth
	 * fields through it.
	 */
	public static WeiXinService getInstance(){
		if(instance == null){
			instance = new WeiXinService();
		}
		return instance;
	}
	
	public WeiXinService(){
		super("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
	}
	/**
	 * path => url
	 * @param path
	 * @return
	 */
	public String buildUrl(String path){
		// With the debug switch on, the base host is passed through Util.testServerUrl. The path
		// is appended directly, so it must start with a slash, e.g. "/sns/userinfo".
		StringBuffer url = new StringBuffer(Util.isDebugSwitchOne() ? Util.testServerUrl("https://api.weixin.qq.com") : "https://api.weixin.qq.com");
		url.append(path);
		return url.toString();
	}

	/**
	 * if error occurred
	 * @param type
	 * @param content
	 * @return
	 */
	public ErrDescrip parseError(int type, String content) {
		ErrDescrip error = null;
		// A null body yields code -5 with no message.
		if(content == null){
			error = new ErrDescrip(15, -5, null, null);
		}
		else{
            NTLog.e(TAG, content);
			error = new ErrDescrip(15);
			// The error keeps the type passed in as its code; only the errorCode string and the
			// message come from the body.
			error.code = type;
			try{
				JSONObject json = new JSONObject(content);
				String message = json.optString("error");
				// An error field of exactly three colon-separated parts, e.g. "40029:x:bad code",
				// gives errorCode "40029" and message "bad code". Any other shape, including a
				// missing field that splits to one empty part, falls back to the error_code and
				// error fields.
				String[] splitValues = message.split(":");
				if(splitValues.length == 3)
				{
					error.errorCode = splitValues[0];
					error.message = splitValues[2];
				}
				else
				{
					error.errorCode = json.optString("error_code");
					error.message = json.optString("error");
				}
				// The fixed message replaces the server text only for known codes;
				// checkTokenExpired then reads the same errorCode to detect expired credentials.
				error.message = lookupErrorMessage(type, error.errorCode, error.message);
				checkTokenExpired(error);
			}
			catch(JSONException e){
				// A body that is not JSON overrides the code with -1 and its default message.
				error.code = -1;
				error.message = ErrDescrip.getDefaultMessage(-1);
				e.printStackTrace();
			}
		}
		return error;
	}
	/**
	 * 错误码对应的错误描述，无法解析错误码时使用http code
	 * @param httpCode
	 * @param weiboErrCode
	 * @param weiboErrMsg
	 * @return
	 */
	private String lookupErrorMessage(int httpCode, String weiboErrCode, String weiboErrMsg){
		// For codes not in the switch, the caller's weiboErrMsg is returned unchanged.
		String msg = weiboErrMsg;
		int errorCode = httpCode;
        try{
            // A null or non-numeric code throws and is ignored, so errorCode stays httpCode and
            // the switch matches against that instead. For example, code "42001" maps to
            // "access_token超时".
            errorCode = Integer.valueOf(weiboErrCode);
        }
        catch(Exception e){}
		switch(errorCode){
		case 40001:
            msg = "不合法的调用凭证";
			break;
		case 40002:
            msg = "不合法的grant_type";
			break;
		case 40003:
            msg = "不合法的OpenID";
			break;
		case 40004:
            msg = "不合法的媒体文件类型";
			break;
		case 40007:
            msg = "不合法的media_id";
			break;
		case 40008:
            msg = "不合法的message_type";
			break;
		case 40009:
            msg = "不合法的图片大小";
			break;
		case 40010:
            msg = "不合法的语音大小";
			break;
		case 40011:
            msg = "不合法的视频大小";
			break;
		case 40012:
            msg = "不合法的缩略图大小";
			break;
		case 40013:
            msg = "不合法的AppID";
			break;
		case 40014:
            msg = "不合法的access_token";
			break;
		case 40015:
            msg = "不合法的菜单类型";
			break;
		case 40016:
            msg = "不合法的菜单按钮个数";
			break;
		case 40017:
            msg = "不合法的按钮类型";
			break;
		case 40018:
            msg = "不合法的按钮名称长度";
			break;
		case 40019:
            msg = "不合法的按钮KEY长度";
			break;
		case 40020:
            msg = "不合法的url长度";
			break;
		case 40023:
            msg = "不合法的子菜单按钮个数";
			break;
		case 40024:
            msg = "不合法的子菜单类型";
			break;
		case 40025:
            msg = "不合法的子菜单按钮名称长度";
			break;
		case 40026:
            msg = "不合法的子菜单按钮KEY长度";
			break;
		case 40027:
            msg = "不合法的子菜单按钮url长度";
			break;
		case 40029:
            msg = "不合法或已过期的code";
			break;
		case 40030:
            msg = "不合法的refresh_token";
			break;
		case 40036:
            msg = "不合法的template_id长度";
			break;
		case 40037:
            msg = "不合法的template_id";
			break;
		case 40039:
            msg = "不合法的url长度";
			break;
		case 40048:
            msg = "不合法的url域名";
			break;
		case 40054:
            msg = "不合法的子菜单按钮url域名";
			break;
		case 40055:
            msg = "不合法的菜单按钮url域名";
			break;
		case 40066:
            msg = "不合法的url";
			break;
		case 41001:
            msg = "缺失access_token参数";
			break;
		case 41002:
            msg = "缺失appid参数";
			break;
		case 41003:
            msg = "缺失refresh_token参数";
			break;
		case 41004:
            msg = "缺失secret参数";
			break;
		case 41005:
            msg = "缺失二进制媒体文件";
			break;
		case 41006:
            msg = "缺失media_id参数";
			break;
		case 41007:
            msg = "缺失子菜单数据";
			break;
		case 41008:
            msg = "缺失code参数";
			break;
		case 41009:
            msg = "缺失openid参数";
			break;
		case 41010:
            msg = "缺失url参数";
			break;
		case 42001:
            msg = "access_token超时";
			break;
		case 42002:
            msg = "refresh_token超时";
			break;
		case 42003:
            msg = "code超时";
			break;
		case 43001:
            msg = "需要使用GET方法请求";
			break;
		case 43002:
            msg = "需要使用POST方法请求";
			break;
		case 43003:
            msg = "需要使用HTTPS";
			break;
		case 43004:
            msg = "需要订阅关系";
			break;
		case 44001:
            msg = "空白的二进制数据";
			break;
		case 44002:
            msg = "空白的POST数据";
			break;
		case 44003:
            msg = "空白的news数据";
			break;
		case 44004:
            msg = "空白的内容";
			break;
		case 44005:
            msg = "空白的列表";
			break;
		case 45001:
            msg = "二进制文件超过限制";
			break;
		case 45002:
            msg = "content参数超过限制";
			break;
		case 45003:
            msg = "title参数超过限制";
			break;
		case 45004:
            msg = "description参数超过限制";
			break;
		case 45005:
            msg = "url参数长度超过限制";
			break;
		case 45006:
            msg = "picurl参数超过限制";
			break;
		case 45007:
            msg = "播放时间超过限制（语音为60s最大）";
			break;
		case 45008:
            msg = "article参数超过限制";
			break;
		case 45009:
            msg = "接口调动频率超过限制";
			break;
		case 45010:
            msg = "建立菜单被限制";
			break;
		case 45011:
            msg = "频率限制";
			break;
		case 45012:
            msg = "模板大小超过限制";
			break;
		case 45016:
            msg = "不能修改默认组";
			break;
		case 45017:
            msg = "修改组名过长";
			break;
		case 45018:
            msg = "组数量过多";
			break;
		case 50001:
            msg = "接口未授权";
			break;
		}
		return msg;
	}
	/**
	 * 帐号是否过期
	 * @param error
	 * @return
	 */
	public ErrDescrip checkTokenExpired(ErrDescrip error)
	{
		try{
			// Codes 42001, 42002 and 42003 mark the error as account-invalid and invalidate the
			// stored account of type 15. A non-numeric code throws inside the try and is
			// swallowed, leaving the error unchanged.
			if(error != null && error.errorCode != null){
				int errorCode = Integer.parseInt(error.errorCode);
				switch(errorCode)
				{
				case 42001:
				case 42002:
				case 42003:
					error.setAccountInvalid(true);
					ManagerWeiboAccount.invalidateAccount(15);
					break;
				}
			}
		}
		catch(Exception e){
	
		}
		// The same object that was passed in is returned, so callers such as parseError may ignore
		// the result.
		return error;
	}
	// =========================== Service ================================//
	
    /**
     * 授权码登录
     * @param persistResult
     * @param authCode
     * @param listener
     * @return
     */
	public int login(boolean persistResult, String authCode, BaseTransListener listener){
		//先初始化APP信息
		initOAuth("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
		// Built after initOAuth, so that buildTokenRequest finds the app id and secret in the
		// OAuth object when the transaction executes.
		LoginTransaction transaction = new LoginTransaction(persistResult,authCode);
		return execute(transaction, listener);
	}

	/**
	 * 获取用户信息
	 * @param persistResult
	 * @param listener
	 * @return
	 */
	public int fetchUserInfo(boolean persistResult, BaseTransListener listener){
		// persistResult reaches the transaction through create, since the constructor does not
		// take it.
		return execute(UserTransaction.create(persistResult), listener);
	}
	
	
}
