/*
 * Base class for transactions that send HTTP requests and turn each outcome into a listener
 * notification. sendResult hands each outgoing THttpRequest the listener and three of this
 * transaction's own values, and keeps the request so that cancel and server-error reporting can
 * reach it later. Results come back through onComplete. Failures come through onEvent, which may
 * first send an error report and then maps the status to a notifyError code. Notifications are
 * wrapped in PRISNotifyTransaction with this object as document listener. Static helpers map a
 * customization type to a microblog request, and applyConfig writes two notification flags from
 * JSON into preferences.
 */
package com.netease.service.pris;

import android.text.TextUtils;

import com.netease.config.PrefConfig;
import com.netease.framework.http.PrisHttpRequest;
import com.netease.framework.http.THttpRequest;
import com.netease.framework.task.AsyncTransaction;
import com.netease.framework.task.NotifyTransaction;
import com.netease.nio.NioListener;
import com.netease.pris.DebugConstant;
import com.netease.pris.atom.ATOMEntry;
import com.netease.pris.atom.ATOMError;
import com.netease.pris.atom.CustomizationType;
import com.netease.pris.atom.PRISATOMError;
import com.netease.pris.atom.PRISMBlogReq;
import com.netease.pris.database.ManagerWeiboAccount;
import com.netease.pris.protocol.IPRISDocumentListener;
import com.netease.pris.protocol.PRISDocument;
import com.netease.pris.protocol.PRISProtocolAPI;
import com.netease.pris.util.AndroidUtil;
import com.netease.service.book.PayResult;
import com.netease.service.mblog.base.LoginResult;

import java.io.InputStream;
import java.util.Vector;

import org.json.JSONObject;

public abstract class PRISBaseTransaction extends AsyncTransaction implements IPRISDocumentListener {
    /**
     * Set through setListener and passed to every THttpRequest that goes through sendResult.
     */
    NioListener nioListener;
    /**
     * The last request sent. It stays null until sendResult gets a THttpRequest, and while null
     * both cancel and handleServerError skip their request work.
     */
    THttpRequest httpRequest;
    int requestType;
    
    protected PRISBaseTransaction(int type) {
        super(type);
    }
    
    public void setListener(NioListener listener) {
        this.nioListener = listener;
    }
    
    /**
     * Returns true only for SinaMblog, NetEaseMblog and YoudaoNote; null and every other type give
     * false.
     */
    protected static boolean isMblogType(CustomizationType t) {
        boolean result = false;
        if (t != null) {
            switch (t) {
            case SinaMblog:
            case NetEaseMblog:
            case YoudaoNote:
                result = true;
                break;
            default:
                break;
            }
        }
        return result;
    }

    /**
     * Maps the type to an account code (SinaMblog 3, NetEaseMblog 1, YoudaoNote -1) and builds a
     * request from the stored login for that code. Any other non-null type returns null before the
     * lookup, while a null type still looks up with -255. The result is null when no login is
     * stored.
     */
    protected static PRISMBlogReq createMblogReq(CustomizationType t) {
        PRISMBlogReq result = null;
        int type = -255;
        if (t != null) {
            switch (t) {
            case SinaMblog:
                type = 3;
                break;
            case NetEaseMblog:
                type = 1;
                break;
            case YoudaoNote:
                type = -1;
                break;
            default:
                return result;
            }
        }
        LoginResult loginResult = ManagerWeiboAccount.getLoginResult(type);
        if (loginResult != null) {
            result = new PRISMBlogReq(loginResult);
        }
        return result;
    }
    
    /**
     * Only THttpRequest results are configured and remembered; every result, of any type, is still
     * forwarded to super.
     */
    @Override
    protected void sendResult(Object result) {
        if (result != null && (result instanceof THttpRequest)) {
            THttpRequest request = (THttpRequest) result;
            request.setConnectTimeout(requestType);
            request.setNioListener(nioListener);
            request.setReadTimeout(getPriority());
            request.setRetryLimit(getGroup());
            this.httpRequest = request;
        }
        super.sendResult(result);
    }

    /**
     * The exception's toString() becomes the message, so e must not be null.
     */
    @Override
    public void onError(int code, Exception e) {
        notifyError(code, e.toString());
    }
    
    /**
     * The remembered request, if any, is marked persistent after the framework cancel and before
     * this transaction releases itself.
     */
    @Override
    public void cancel() {
        super.cancel();
        if (httpRequest != null) {
            httpRequest.setPersistent();
        }
		release();
    }

    /**
     * This object is registered as the document listener, so parse callbacks reach the hooks below
     * and any subclass overrides of them.
     */
    @Override
    public NotifyTransaction createNotify(Object data, int dataType, int dataId) {
        PRISNotifyTransaction p = new PRISNotifyTransaction(this, data, dataType, dataId);
        p.setListener(this);
        return p;
    }

    @Override
    public NotifyTransaction createGroupNotify(Vector<AsyncTransaction> notifiers, Object data, int dataType,
            int dataId) {
        PRISNotifyTransaction group = new PRISNotifyTransaction(notifiers, data, dataType, dataId);
        group.setListener(this);
        return group;
    }

    /**
     * The four document callbacks do nothing here; a subclass overrides the ones it needs.
     */
    @Override
    public void onDocumentStart(PRISDocument document) {
    }

    @Override
    public void onDocumentEnd(PRISDocument document) {
    }

    @Override
    public void onEntry(ATOMEntry entry) {
    }

    @Override
    public void onAtomError(ATOMError error) {
    }

    /**
     * A null result with id 0 is replaced by an empty PRISDocument, so id-0 listeners never
     * receive null.
     */
    @Override
	protected void onComplete(int id, Object result) {
    	if (id == 0 && result == null) {
			notifyListener(id, new PRISDocument());
		}
		else {
			notifyListener(id, result);
		}
	}
	
    @Override
	protected void onEvent(int event, Object data) {
		// This runs before the mapping, so a 503, for example, first sends an error report and
		// then notifies 10002.
		handleServerError(event, data);
		switch (event) {
		case -1:
			notifyError(10003, null);
			break;
		// These statuses all collapse to the generic code 10002, whatever data comes with them.
		case 202:
		case 203:
		case 204:
		case 205:
		case 206:
		case 300:
		case 301:
		case 302:
		case 303:
		case 401:
		case 402:
		case 404:
		case 405:
		case 406:
		case 500:
		case 501:
		case 502:
		case 503:
			notifyError(10002, null);
			break;
		// A 400 carries a parsed error body. Its reason code and description are used, a null body
		// gives 10002 and any other data type gives 400 itself.
		case 400:
			if (data == null) {
				notifyError(10002, null);
			} else {
				if (data instanceof ATOMError) {
					ATOMError atomError = (ATOMError) data;
					notifyError(atomError.getReasonCode(), atomError.getDesc());
				} else if (data instanceof PRISATOMError) {
					PRISATOMError prisAtomError = (PRISATOMError) data;
					notifyError(prisAtomError.getReasonCode(), prisAtomError.getDesc());
				} else {
					notifyError(event, null);
				}
			}
			break;
		case 403:
			// The dispatch on the PrisHttpRequest class happens before the 20403 notification.
			dispatchClass(PrisHttpRequest.class);
			notifyError(20403, null);
			break;
		default:
			// Here an ATOMError gives its reason code and a PayResult is passed whole as the
			// second argument. The returns keep these cases from also reaching the raw-code notify
			// below.
			if (data != null) {
				if (data instanceof ATOMError) {
					ATOMError error = (ATOMError) data;
					notifyError(error.getReasonCode(), error.getDesc());
					return;
				} else if (data instanceof PayResult) {
					PayResult payResult = (PayResult) data;
					notifyError(payResult.getResultCode(), payResult);
					return;
				}
			}
			notifyError(event, null);
			break;
		}
	}
    
	/**
	 * Works only when a request was sent and the status is 404 or between 500 and 599. A String or
	 * InputStream body becomes the report text; any other data leaves it null.
	 */
	protected void handleServerError(int statusCode, Object data) {
		if (httpRequest != null
				&& ((statusCode >= 500 && statusCode < 600) || statusCode == 404)) {
			String ErrorInfo = null;
			if (data != null) {
				if (data instanceof String)
					ErrorInfo = ((String) data);
				else if (data instanceof InputStream) {
					ErrorInfo = AndroidUtil.readStream((InputStream) data);
				}
			}
			THttpRequest errorReport = PRISProtocolAPI.createErrorReportRequest(statusCode, httpRequest.getFullUrl(), ErrorInfo);
			super.sendResultTo(errorReport, null);
		}
	}
	
	/**
	 * An empty config with error set becomes "{}", so both flags fall back to their defaults. An
	 * empty config without error leaves preferences untouched. Parse failures are swallowed.
	 */
	protected void applyConfig(String strConfig, boolean error) {
        if (TextUtils.isEmpty(strConfig) && error) {
            strConfig = "{}";
        }
        if (!TextUtils.isEmpty(strConfig)) {
            try {
                applyConfigJson(strConfig);
            } catch (Exception e) {
            }
        }
	}
	
	/**
	 * For key "a", any non-zero value turns the B notification on, and a missing or JSON-null key
	 * uses the debug default. Key "b" sets the book notification the same way. A non-numeric value
	 * reads as 0 through optInt, so it gives false.
	 */
	private void applyConfigJson(String strConfig) throws Exception {
        JSONObject json = new JSONObject(strConfig);
        if (!json.isNull("a")) {
        	Integer i = Integer.valueOf(json.optInt("a"));
        	PrefConfig.setBNotificationOpen(i.intValue() != 0);
        }
        else
        	PrefConfig.setBNotificationOpen(DebugConstant.DEFAULT_BU_FLAG);
        if (!json.isNull("b")) {
        	Integer i = Integer.valueOf(json.optInt("b"));
        	PrefConfig.setBookNotificationOpen(i.intValue() != 0);
        }
        else
        	PrefConfig.setBookNotificationOpen(DebugConstant.DEFAULT_BBRT_FLAG);
	}
}
