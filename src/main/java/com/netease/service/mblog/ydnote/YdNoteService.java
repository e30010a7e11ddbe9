/*
 * Service singleton for the note API. It holds the consumer key and secret, builds full endpoint
 * URLs, starts the login and note-saving transactions, and turns error bodies into ErrDescrip
 * objects. Transactions reach it through getInstance. The OAuth state it exposes through getOAuth
 * carries the current token pair, which LoginTransaction and NoteTransaction update before signing
 * requests.
 */
package com.netease.service.mblog.ydnote;

import com.netease.Log.NTLog;
import com.netease.framework.task.TransactionListener;
import com.netease.pris.util.Util;
import com.netease.service.mblog.base.BaseService;
import com.netease.service.mblog.base.ErrDescrip;
import com.netease.service.mblog.base.MBlogToken;

import org.json.JSONException;
import org.json.JSONObject;

public class YdNoteService extends BaseService {
    public static final String tokenKey = 
            MBlogToken.getTokenKey(-1);

    public static final String tokenSecret = 
            MBlogToken.getTokenSecret(-1);

    private static YdNoteService instance;

    public static YdNoteService getInstance() {
        // Created on first use and then shared, so the credentials stored by one transaction are
        // seen by the next.
        if (instance == null) {
            instance = new YdNoteService();
        } 
        return instance;
    }

    /**
     * 构造函数
     */
    public YdNoteService() {
        super(tokenKey, tokenSecret);
    }

    public String buildUrl(String base) {
        // Prefixes the service's HTTPS host to a path such as /oauth/request_token.
        return "https://note.youdao.com" + base;
    }
    
    /**
     * Never returns null. A null error gives a fixed description with -5. Otherwise code is the
     * task, errorCode comes from the "error" field ("" when absent) and message comes from the
     * table. A non-JSON body resets code to -1 with the default message.
     */
    public ErrDescrip parseError(int task, String error) {
        ErrDescrip ed = null;
        if (error == null) {
            ed = new ErrDescrip(
                    -1,
                    -5,
                    null,
                    null);
        } else {
            NTLog.e("YdNoteService", error);
            ed = new ErrDescrip(-1);
            ed.code = task;

            try {
                JSONObject obj = new JSONObject(error);
                ed.errorCode = obj.optString("error");
                // The server's own message serves only as the fallback for codes the table does
                // not know.
                ed.message = getErrorMessage(task, ed.errorCode, obj.optString("message"));
            } catch (JSONException e) {
                ed.code = -1;
                ed.message = ErrDescrip
                        .getDefaultMessage(-1);
                e.printStackTrace();
            }
        }

        return ed;
    }
    
    /**
     * 启动登录
     */
    public int startLogin(TransactionListener listener) {
        // Reinitialises the OAuth state with the consumer key and secret before the login
        // transaction starts using it.
        initOAuth(tokenKey, tokenSecret);

        LoginTransaction tx = new LoginTransaction();
        return execute(tx, listener);
    }
    
    /**
     * 发送笔记
     */
    public int sendNote(String token, String title, String content, String imgs,
            String source, boolean sync, TransactionListener listener) {
        // The note transaction loads its own stored credentials in execute, so no OAuth setup
        // happens here.
        return execute(NoteTransaction.create(token, title, content, imgs, source, sync),
                listener);
    }
    
    private String getErrorMessage(int task, String errCode, String defaultError) {        
        // falls back to the task code when errCode is not a number
        int errCodeIndex = task;
        try {
            errCodeIndex = Integer.valueOf(errCode);
        } catch (Exception e) {
            ;
        }
        switch (errCodeIndex) {
        case 206:
            return "错误的请求";
        case 207:
            return "用户认证错误";
        case 209:
            return "请求的笔记本或笔记不存在";
        case 210:
            return "空间已满";
        case 214:
            return "参数错误";
        case 220:
            return "用户不存在";
        case 221:
            return "用户已存在，不能重复注册";
        case 225:
            return "笔记本不存在，不能在该笔记本下创建笔记";
        case 231:
            return "该笔记或者附件已经存在，不能重复创建";
        case 304:
            return "笔记已经被删除";
        case 307:
            return "应用未经授权";
        case 1001:
            return "授权过期";
        case 1002:
            return "请求参数错误";
        case 1003:
            return "协议版本号过期";
        case 1004:
            return "手机时间与标准时间相差较大";
        case 1005:
            return "重复请求";
        case 1006:
            return "缺少必需参数";
        case 1007:
            return "签名出错";
        case 1008:
            return "签名方法拒绝";
        case 1009:
            return "获取授权状态混乱";
        case 1010:
            return "客户端key被拒绝";
        case 1011:
            return "协议数据转换失败";
        case 1012:
            return "客户端请求回调错误";
        case 1013:
            return "客户端请求回调错误";
        case 1014:
            return "验证不一致错误";
        case 1015:
            return "授权失败";
        default:
            // Unknown codes use the server's message, or a fixed unknown-error text when that
            // message is empty.
            return Util.isNullOrEmpty(defaultError) ? "未知错误" : defaultError;
        }        
    }
}
