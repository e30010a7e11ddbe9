/*
 * Adapts the shared blog-service base to the Weibo HTTP API. It supplies the API base address,
 * turns failed response bodies into ErrDescrip objects, and offers one-call entry points for
 * login, user lookup, following, friend lists and sharing. Each entry point builds a transaction
 * through a static factory on LoginTransaction2, UserTransaction or BlogTransaction, then passes
 * it with the listener to the inherited execute and returns the int that execute gives back. Error
 * handling runs parseError, which splits the server's error text, then getErrorMessage, which
 * replaces that text with fixed Chinese wording by code, then handleErrorCode, which marks the
 * stored account invalid for authorization codes. One lazily created instance is shared through
 * getInstance.
 */
package com.netease.service.mblog.sina;

import com.netease.Log.NTLog;
import com.netease.framework.task.TransactionListener;
import com.netease.pris.database.ManagerWeiboAccount;
import com.netease.pris.util.Util;
import com.netease.service.mblog.base.BaseService;
import com.netease.service.mblog.base.BaseTransListener;
import com.netease.service.mblog.base.ErrDescrip;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.mblog.base.MBlogToken;

import org.json.JSONException;
import org.json.JSONObject;

public class SinaService extends BaseService
{
    /**
     * Holds the shared instance; it is set on the first getInstance call and never cleared in this
     * class.
     */
    private static SinaService instance;

    public static final String TOKEN_KEY_OLD = MBlogToken.getTokenKeyOld(3);
    public static final String TOKEN_SECRET_OLD =MBlogToken.getTokenSecretOld(3);
    
    /**
     * This pair goes to the base constructor and again to initOAuth on every login; static
     * initialization fills it before any instance can be built.
     */
    public static final String TOKEN_KEY = MBlogToken.getTokenKey(3);
    public static final String TOKEN_SECRET =MBlogToken.getTokenSecret(3);
    
    /**
     * Creates the instance on the first call and returns that same object on later calls; the
     * public constructor still lets callers build separate instances.
     */
    public static SinaService getInstance()
    {
        if (instance == null)
        {
            instance = new SinaService();
        }
        return instance;
    }
    
    public SinaService()
    {
    	super(TOKEN_KEY, TOKEN_SECRET);
    }
    
    public String buildUrl(String method)
    {
        return (Util.isDebugSwitchOne() ? Util.testServerUrl("https://api.weibo.com") : "https://api.weibo.com") + method;
    }
    
    /**
     * Builds an ErrDescrip from a failed call: code is kept as the descriptor's code, and error is
     * the raw response body, expected to be JSON.
     */
    public ErrDescrip parseError(int code, String error)
    {
        ErrDescrip e = null;
        // A missing body yields a fixed descriptor with code -5 and no error code or message,
        // skipping parsing and account handling.
        if (null == error)
        {
            e = new ErrDescrip(3, -5, null, null);
        }
        else
        {
        	NTLog.e("SinaService", error);
        	
            // The code is set before parsing so that it survives unless the body turns out not to
            // be JSON.
            e = new ErrDescrip(3);
            e.code = code;
            
            try
            {
                JSONObject errObj = new JSONObject(error);
                
                // the "error" field may carry the code and the message separated by colons
                String ecode = errObj.optString("error");
                // optString returns an empty string for a missing field, and splitting that gives
                // one element, so the lookup falls to the else branch.
                String[] codes = ecode.split(":");
                // Example: "21327:expired_token:token expired" splits into three parts, giving
                // errorCode "21327" and message "token expired"; the middle part is dropped, and
                // two or four parts also fall to the else branch.
                if (codes.length == 3)
                {
                    e.errorCode = codes[0];
                    e.message = codes[2];
                }
                else
                {
                    // In the plain form the numeric code sits in "error_code" and the text in
                    // "error"; either may come back as an empty string.
                    e.errorCode = errObj.optString("error_code");
                    e.message = errObj.optString("error");
                }
                
                // Known codes replace the server text with fixed wording; the server text survives
                // only for unknown codes when it is non-empty.
                e.message = getErrorMessage(code, e.errorCode, e.message);
                
                // Runs after the message is set and changes e in place, so its return value is not
                // needed here.
                handleErrorCode(e);
            }
            catch (JSONException e1)
            {
                // Malformed JSON overrides the passed-in code with -1 and uses ErrDescrip's
                // default message for -1; errorCode stays unset, so no account is invalidated.
                e.code = -1;
                e.message = ErrDescrip.getDefaultMessage(-1);
                e1.printStackTrace();
            }
        }
        return e;
    }
    
    /**
     * Returns the same descriptor it receives, possibly changed; a null descriptor or a null
     * errorCode passes through untouched.
     */
    public ErrDescrip handleErrorCode(ErrDescrip error)
    {
        if (error != null && error.errorCode != null)
        {
            try
            {
                // Empty or non-numeric codes throw here, and the empty catch below returns the
                // descriptor unchanged.
                int errocode = Integer.parseInt(error.errorCode);
                switch (errocode)
                {
                    // authorization problems: mark the stored account as invalid
                    case 10006:
                    case 21314:
                    case 21315:
                    case 21316:
                    case 21317:
                    case 21332:
                    case 21327:
                        // Sets the flag on the descriptor and invalidates the stored account
                        // through ManagerWeiboAccount; for example errorCode "21315" triggers
                        // both, while "21302" triggers neither.
                        error.setAccountInvalid(true);
                        ManagerWeiboAccount.invalidateAccount(3);
                        break;
                    default:
                        break;
                }
            }
            catch (Exception e)
            {}
        }
        return error;
    }
    
    /**
     * Re-applies the token pair to the OAuth setup before each login, then runs a
     * LoginTransaction2 flagged with isRegister.
     */
    public int login(boolean isRegister, BaseTransListener listener)
    {
    	initOAuth(TOKEN_KEY, TOKEN_SECRET);
    	
    	return execute(new LoginTransaction2(isRegister), listener);
    }    
        
    /**
     * Passes name and the me flag straight to UserTransaction.newUserInfo; the result is execute's
     * return value.
     */
    public int fetchUserByNameFlag(String name, boolean me, BaseTransListener listener)
    {
        UserTransaction dTransaction = UserTransaction.newUserInfo(name, me);
        return execute(dTransaction, listener);
    }

	/**
	 * Unlike the other entry points, this takes a plain TransactionListener and starts a login
	 * from an already obtained LoginResult without calling initOAuth first.
	 */
	public int loginWithResult(LoginResult result, TransactionListener listener) {
		LoginTransaction2 dTransaction = LoginTransaction2.newFromResult(result);
		return execute(dTransaction, listener);
	}

	/**
	 * Starts a follow transaction for the given screen name.
	 */
	public int addFriend(String screenName, BaseTransListener listener) {
		UserTransaction transaction = UserTransaction.newFollow(screenName);
		return execute(transaction, listener);
	}

	/**
	 * This starts a friend-list transaction built from totalCount and forceNetwork.
	 */
	public int getFriends(int totalCount, boolean forceNetwork, BaseTransListener listener) {
		UserTransaction transaction = UserTransaction.newFriendList(totalCount, forceNetwork);
		return execute(transaction, listener);
	}

	/**
	 * This starts a follow-check transaction between sourceId and targetId.
	 */
	public int checkFollow(String sourceId, String targetId,BaseTransListener listener) {
		UserTransaction transaction = UserTransaction.newFollowCheck(sourceId, targetId);
		return execute(transaction, listener);
	}

	/**
	 * Shares full content together with a thumbnail and an image URL; publishBlog below shares a
	 * link instead, through newUrlShare.
	 */
	public int publishBlogFull(String title, String summary, String thumbUrl, String content, String imgUrl, BaseTransListener listener) {
		BlogTransaction bTransaction = BlogTransaction.newShare(title, summary, thumbUrl, content, imgUrl);
		return execute(bTransaction, listener);
	}

	
	public int publishBlog(String title, String summary, String url, String imgUrl,
			BaseTransListener listener) {
		BlogTransaction bTransaction = BlogTransaction.newUrlShare(title, summary, url, imgUrl);
		return execute(bTransaction, listener);
	}
	
	/**
	 * Chooses the code to switch on: ecode parsed as an integer when possible, otherwise the
	 * errorCode argument, which parseError fills with its own code.
	 */
	private String getErrorMessage(int errorCode,String ecode,String error)
	{
		try
		{
			// Example: ecode "" or "abc" throws, so errorCode keeps the passed-in value; a
			// passed-in 10001 still maps to the system-error text, while ecode "20003" overrides
			// the argument and yields the user-not-found text.
			errorCode = Integer.valueOf(ecode);
		} catch (Exception e){}
		// Each listed code replaces the incoming text outright, so the server's own wording is
		// discarded for every known code.
		switch(errorCode)
		{
		case 10001:
			error="系统错误";
			break;
		case 10002:
			error="服务端资源不可用";
			break;
		case 10003:
			error="远程服务出错";
			break;
		case 10005:
			error="该资源需要appkey拥有更高级的授权";
			break;
		case 10006:
			error="缺少 source参数(appkey)";
			break;
		case 10007:
			error="不支持的 MediaType (%s)";
			break;
		case 10008:
			error="错误:参数错误，请参考API文档";
			break;
		case 10009:
			error="任务过多，系统繁忙";
			break;
		case 10010:
			error="任务超时";
			break;
		case 10011:
			error="RPC错误";
			break;
		case 10012:
			error="非法请求";
			break;
		case 10013:
			error="不合法的微博用户";
			break;
		case 10014:
			error="第三方应用访问api接口权限受限制";
			break;
		case 10016:
			error="错误:缺失必选参数:%s，请参考API文档";
			break;
		case 10017:
			error="错误:参数值非法,希望得到 (%s),实际得到 (%s)，请参考API文档";
			break;
		case 10018:
			error="请求长度超过限制";
			break;
		case 10020:
			error="接口不存在";
			break;
		case 10021:
			error="请求的HTTP METHOD不支持";
			break;
		case 10022:
			error="IP请求超过上限";
			break;
		case 10023:
			error="用户请求超过上限";
			break;
		case 10024:
			error="用户请求接口%s超过上限";
			break;
		case 10025:
			error="内部接口参数错误";
			break;
		case 20001:
			error="IDS参数为空";
			break;
		case 20002:
			error="uid参数为空";
			break;
		case 20003:
			error="用户不存在";
			break;
		case 20005:
			error="不支持的图片类型,仅仅支持JPG,GIF,PNG";
			break;
		case 20006:
			error="图片太大";
			break;
		case 20007:
			error="请确保使用multpart上传了图片";
			break;
		case 20008:
			error="内容为空";
			break;
		case 20009:
			error="id列表太长了";
			break;
		case 20012:
			error="输入文字太长，请确认不超过140个字符";
			break;
		case 20013:
			error="输入文字太长，请确认不超过300个字符";
			break;
		case 20014:
			error="传入参数有误，请再调用一次";
			break;
		case 20016:
			error="发微博太多啦，休息一会儿吧";
			break;
		case 20017:
			error="你刚刚已经发送过相似内容了哦，先休息一会吧";
			break;
		case 20019:
			error="不要太贪心哦，发一次就够啦";
			break;
		case 20023:
			error="很抱歉，此功能暂时无法使用，如需帮助请联系@微博客服 或者致电客服电话400 690 0000";
			break;
		case 20031:
			error="需要弹出验证码";
			break;
		case 20032:
			error="微博发布成功。目前服务器数据同步可能会有延迟，请耐心等待1-2分钟。谢谢";
			break;
		case 20033:
			error="登录状态异常";
			break;
		case 20101:
			error="不存在的微博";
			break;
		case 20102:
			error="不是你发布的微博";
			break;
		case 20103:
			error="不能转发自己的微博";
			break;
		case 20109:
			error="微博 id为空";
			break;
		case 20111:
			error="不能发布相同的微博";
			break;
		case 20112:
			error="由于作者隐私设置，你没有权限查看此微博";
			break;
		case 20114:
			error="标签名太长";
			break;
		case 20115:
			error="标签不存在";
			break;
		case 20116:
			error="标签已存在";
			break;
		case 20117:
			error="最多200个标签";
			break;
		case 20118:
			error="最多5个标签";
			break;
		case 20119:
			error="标签搜索失败";
			break;
		case 20120:
			error="由于作者设置了可见性，你没有权限转发此微博";
			break;
		case 20121:
			error="visible参数非法";
			break;
		case 20122:
			error="应用不存在";
			break;
		case 20123:
			error="最多屏蔽200个应用";
			break;
		case 20124:
			error="最多屏蔽500条微博";
			break;
		case 20125:
			error="没有屏蔽过此应用";
			break;
		case 20126:
			error="不能屏蔽新浪应用";
			break;
		case 20127:
			error="已添加了此屏蔽";
			break;
		case 20128:
			error="删除屏蔽失败";
			break;
		case 20129:
			error="没有屏蔽任何应用";
			break;
		case 20201:
			error="不存在的微博评论";
			break;
		case 20203:
			error="不是你发布的评论";
			break;
		case 20204:
			error="评论ID为空";
			break;
		case 20206:
			error="作者只允许关注用户评论";
			break;
		case 20207:
			error="作者只允许可信用户评论";
			break;
		case 20401:
			error="域名不存在";
			break;
		case 20402:
			error="verifier错误";
			break;
		case 20403:
			error="屏蔽用户列表中存在此uid";
			break;
		case 20404:
			error="屏蔽用户列表中不存在此uid";
			break;
		case 20405:
			error="uid对应用户不是登录用户的好友";
			break;
		case 20406:
			error="屏蔽用户个数超出上限";
			break;
		case 20407:
			error="没有合适的uid";
			break;
		case 20408:
			error="从feed屏蔽列表中，处理用户失败";
			break;
		case 20501:
			error="错误:source_user 或者target_user用户不存在";
			break;
		case 20502:
			error="必须输入目标用户id或者 screen_name";
			break;
		case 20503:
			error="关系错误，user_id必须是你关注的用户";
			break;
		case 20504:
			error="你不能关注自己";
			break;
		case 20505:
			error="加关注请求超过上限";
			break;
		case 20506:
			error="已经关注此用户";
			break;
		case 20507:
			error="需要输入验证码";
			break;
		case 20508:
			error="根据对方的设置，你不能进行此操作";
			break;
		case 20509:
			error="悄悄关注个数到达上限";
			break;
		case 20510:
			error="不是悄悄关注人";
			break;
		case 20511:
			error="已经悄悄关注此用户";
			break;
		case 20512:
			error="你已经把此用户加入黑名单，加关注前请先解除";
			break;
		case 20513:
			error="你的关注人数已达上限";
			break;
		case 20522:
			error="还未关注此用户";
			break;
		case 20523:
			error="还不是粉丝";
			break;
		case 20601:
			error="列表名太长，请确保输入的文本不超过10个字符";
			break;
		case 20602:
			error="列表描叙太长，请确保输入的文本不超过70个字符";
			break;
		case 20603:
			error="列表不存在";
			break;
		case 20604:
			error="不是对象所属者";
			break;
		case 20605:
			error="列表名或描叙不合法";
			break;
		case 20606:
			error="记录已存在";
			break;
		case 20607:
			error="错误:数据库错误，请联系系统管理员";
			break;
		case 20608:
			error="列表名冲突";
			break;
		case 20610:
			error="目前不支持私有分组";
			break;
		case 20611:
			error="创建list失败";
			break;
		case 20612:
			error="目前只支持私有分组";
			break;
		case 20613:
			error="错误:不能创建更多的列表";
			break;
		case 20614:
			error="已拥有列表上下，请参考API文档";
			break;
		case 20615:
			error="成员上线，请参考API文档";
			break;
		case 20616:
			error="不支持的分组类型";
			break;
		case 20617:
			error="最大返回300条";
			break;
		case 20618:
			error="uid 不在列表中";
			break;
		case 20701:
			error="不能提交相同的标签";
			break;
		case 20702:
			error="最多两个标签";
			break;
		case 20704:
			error="您已经收藏了此微博";
			break;
		case 20705:
			error="此微博不是您的收藏";
			break;
		case 20706:
			error="操作失败";
			break;
		case 20801:
			error="trend_name是空值";
			break;
		case 20802:
			error="trend_id是空值";
			break;
		case 21001:
			error="标签参数为空";
			break;
		case 21002:
			error="标签名太长，请确保每个标签名不超过14个字符";
			break;
		case 21103:
			error="该用户已经绑定手机";
			break;
		case 21104:
			error="verifier错误";
			break;
		case 21105:
			error="你的手机号近期频繁绑定过多个帐号，如果想要继续绑定此帐号，请拨打客服电话400 690 0000申请绑定";
			break;
		case 21108:
			error="原始密码错误";
			break;
		case 21109:
			error="新密码错误";
			break;
		case 21110:
			error="此用户暂时没有绑定手机";
			break;
		case 21113:
			error="教育信息不存在";
			break;
		case 21115:
			error="职业信息不存在";
			break;
		case 21117:
			error="此用户没有qq信息";
			break;
		case 21120:
			error="此用户没有微号信息";
			break;
		case 21121:
			error="此微号已经存在";
			break;
		case 21301:
			error="认证失败";
			break;
		case 21302:
			error="用户名或密码不正确";
			break;
		case 21303:
			error="用户名密码认证超过请求限制";
			break;
		case 21304:
			error="版本号错误";
			break;
		case 21305:
			error="缺少必要的参数";
			break;
		case 21306:
			error="Oauth参数被拒绝";
			break;
		case 21307:
			error="时间戳不正确";
			break;
		case 21308:
			error="nonce参数已经被使用";
			break;
		case 21309:
			error="签名算法不支持";
			break;
		case 21310:
			error="签名值不合法";
			break;
		case 21311:
			error="consumer_key不存在";
			break;
		case 21312:
			error="consumer_key不合法";
			break;
		case 21313:
			error="consumer_key缺失";
			break;
		case 21314:
			error="授权已被使用";
			break;
		case 21315:
			error="授权已过期";
			break;
		case 21316:
			error="授权不合法";
			break;
		case 21317:
			error="授权不合法";
			break;
		case 21318:
			error="Pin码认证失败";
			break;
		case 21319:
			error="授权关系已经被解除";
			break;
		case 21320:
			error="不支持的协议";
			break;
		case 21321:
			error="未审核的应用使用人数超过限制";
			break;
		case 21322:
			error="重定向地址不匹配";
			break;
		case 21323:
			error="请求不合法";
			break;
		case 21324:
			error="client_id或client_secret参数无效";
			break;
		case 21325:
			error="提供的Access Grant是无效的、过期的或已撤销的";
			break;
		case 21326:
			error="客户端没有权限";
			break;
		case 21327:
			error="授权失效";
			break;
		case 21328:
			error="不支持的 GrantType";
			break;
		case 21329:
			error="不支持的 ResponseType";
			break;
		case 21330:
			error="用户或授权服务器拒绝授予数据访问权限";
			break;
		case 21331:
			error="服务暂时无法访问";
			break;
		case 21332:
			error="授权无效";
			break;
		case 21333:
			error="禁止使用此认证方式";
			break;
		default :
			// Unknown codes keep the incoming text; only a null or empty text becomes the fixed
			// unknown-error wording.
			if(Util.isNullOrEmpty(error))
			{
				error = "未知错误";
			}
			break;
		}
		return error;
	}
}
