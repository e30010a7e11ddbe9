/*
 * Fetches server messages and push-message details, then hands the parsed result to the message
 * center, the message's own XHTML or the app preferences. Each factory builds a type 5 transaction
 * and sets one of three inputs: fetch-all, a message id, or a push id with a local-only flag.
 * execute waits until config is loaded from the database, skips push messages that need no network
 * or are already stored, then sends either an app-recommend request or a message request.
 * onComplete sends push results to one message, and sends other results to the whole message list
 * plus the stored config, fetch time and feature switches.
 */
package com.netease.service.pris;

import android.content.Context;
import android.text.TextUtils;

import com.netease.activity.setting.ISetting;
import com.netease.activity.util.ContextUtil;
import com.netease.config.PrefConfig;
import com.netease.framework.http.THttpRequest;
import com.netease.pris.atom.PRISNotification;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.atom.data.UIPushMessage;
import com.netease.pris.config.PRISConfig;
import com.netease.pris.database.ManagerTmpSubscribe;
import com.netease.pris.msgcenter.MsgCenter;
import com.netease.pris.msgcenter.MsgManager;
import com.netease.pris.protocol.PRISDocument;
import com.netease.pris.protocol.PRISProtocolAPI;
import com.netease.pris.util.Util;
import com.netease.pris.util.font.PrisFontManager;
import com.netease.social.utils.DateUtils;
import com.netease.xml.XMLTag;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PRISTransactionNotification extends PRISBaseTransaction {
	
	/**
	 * Set only by newFetchAll; when true, execute sends the app-recommend request and ignores
	 * messageId and the time parameter.
	 */
	private boolean fetchAll = false;
	private String messageId;
	private UIPushMessage pushMessage;
	private boolean localOnly;
	/**
	 * Group 2 matches "s" and group 3 holds a source id; group 4 matches "b" and group 5 holds a
	 * book id. For example "web:getsourcesubscriptionclick;sourceid=ab_1" gives group 2 "s" and
	 * group 3 "ab_1", with groups 4 and 5 null.
	 */
	private static Pattern subscriptionClickPattern = Pattern.compile("(web:get(s)ourcesubscriptionclick;sourceid=([A-Za-z0-9_-]+)|web:get(b)ooksubscriptionclick;sourceid=([A-Za-z0-9_-]+))");
	
	protected PRISTransactionNotification(int type) {
		super(type);
	}

	public static PRISBaseTransaction newFetchAll(boolean isFuture) {
		PRISTransactionNotification trans = new PRISTransactionNotification(5);
		trans.fetchAll = isFuture;
		return trans;
	}
	
	/**
	 * The message id becomes the request id only when there is no push message; an empty id is
	 * sent as null.
	 */
	public static PRISBaseTransaction applyConfigJson(String messageId) {
		PRISTransactionNotification trans = new PRISTransactionNotification(5);
		trans.messageId = messageId;
		return trans;
	}

	/**
	 * An empty push id leaves pushMessage null, so the transaction runs as an ordinary incremental
	 * message fetch that sends the stored time.
	 */
	public static PRISBaseTransaction newForPush(String pushId,boolean localOnly) {
		PRISTransactionNotification trans = new PRISTransactionNotification(5);
        if (!TextUtils.isEmpty(pushId)) {
            UIPushMessage message = new UIPushMessage();
            message.setId(pushId);
            trans.pushMessage = message;
        }
        trans.localOnly = localOnly;
        return trans;
	}

	@Override
	public void execute() {
		// Until config has been loaded, the transaction resubmits itself and returns; each retry
		// enters execute again from the top.
		if (!PRISConfig.loadConfigFromDb())
		{
			PRISService.getInstance().submit(this);
			return ;
		} 
		
		if (this.pushMessage != null) {
			// A negative notify time is delivered at once with no request, and the transaction
			// ends here.
			if (this.pushMessage.getNotifyTime() < 0) {
				MsgCenter.getInstance().notifyMessage(this.pushMessage, this.pushMessage.getPushMsgId());
				release();
				return ;
			}
			if (!this.localOnly) {
				// A stored message that already has content or an action needs no fetch.
				// Local-only runs skip this check because they must always rebuild the injected
				// XHTML.
				UIPushMessage msg = MsgManager.getMessageByPushId(this.pushMessage.getId());
				if (msg != null && (!TextUtils.isEmpty(msg.getContent()) || !TextUtils.isEmpty(msg.getAction()))) {
					release();
					return;
				}
			}
		}
		THttpRequest request = null;
		if (fetchAll) {
			request = PRISProtocolAPI.createAppRecommendRequest();
		}  else {
			// The id is chosen in order: push id, then a non-empty messageId, then null.
			request = PRISProtocolAPI.createMessageRequest(
					(this.pushMessage != null) ? this.pushMessage.getId() : 
						(TextUtils.isEmpty(this.messageId) ? null : this.messageId));
			if (this.pushMessage == null){
				// Makes the fetch incremental; onComplete stores the server's new "time" attribute
				// for the next call.
				request.addUrlParam("time", PrefConfig.getLastGetMessagesTime());
			}
		}

		// A request that cannot be built is reported as error 0 with the push id, and the
		// transaction is released.
		if (request == null) {
			notifyError(0, this.getPushId());
			release();
		} else {
			request.setVerbose(true);
			request.setSigned(true);
			sendResult(request);
		}
	}
	
	private String getPushId() {
		return (this.pushMessage != null) ? this.pushMessage.getId() : null;
	}

	@Override
	protected void onComplete(int code, Object data) {
		if (data != null && data instanceof PRISDocument) {
			PRISDocument doc = (PRISDocument) data;
			// A code of -1 leaves the document's flag bit unset; every other code sets it.
			if(code!=-1){
				doc.setFlagBit(true);
			}
			// For non-push fetches this sets the feed URL to null.
			doc.setFeedUrl(this.getPushId());
			if (this.getPushId() != null)
			{
				PRISNotification notification = doc.feedMetadata.getNotification();
				if (notification != null)
				{
					List<PRISNotification.PrisMessage> messages = notification.getMessages();
					if (messages != null && messages.size() > 0)
					{
                        // Only the first message of the response is used for a push id; any
                        // further messages are ignored.
                        MsgManager.fillMessageDetails(this.getPushId(), new UIPushMessage(messages.get(0).getTag()));
                        PRISNotification.PrisMessage message = messages.get(0);
                        if (localOnly) {
                            injectScript(message);
                        } else {
                            addMessage(message);
                        }
					}
				}
			}
			else if (getType() == 5)
			{
				// Every factory here creates type 5, so any non-push document goes through this
				// branch.
				this.addMessages(this.getId(), doc);
				
				PRISNotification notification = doc.feedMetadata.getNotification();
				if (notification != null) {
					XMLTag btg = notification.findChild("pris:btag");
					if(btg!=null) {
						// Config is applied from the btag value when the tag exists; otherwise
						// applyConfig is called with null and false.
						applyConfig(btg.getValue(), true);
					}else{
						applyConfig(null, false);
					}
					PrefConfig.setLastGetMessagesTime(notification.getAttributeValue("time"));

					//设置功能开关
					XMLTag control = notification.findChild("pris:control");
					if(control!=null){
						// Each switch is on only when its attribute equals 1; a missing attribute
						// reads as 0 and turns it off. A missing tab time becomes the current
						// time.
						PrefConfig.setShowBookPrice(control.getAttributeInt("book_price",0)==1);
						PrefConfig.setInformationFlowOpen(control.getAttributeInt("new_sub", 0) == 1);
						PrefConfig.setDefaultDiscoverPage(control.getAttributeInt("center",0)==1);
						PrefConfig.setDotHomeBookUpdateTime(control.getAttributeLong("bookTabTime", DateUtils.getCurrentTime()));
						PrefConfig.setDotHomeUpdateTime(control.getAttributeLong("infoTabTime", DateUtils.getCurrentTime()));
                        PrefConfig.setBookCarnivalShow(control.getAttributeInt("book_carnival", 0) == 1);
                        PrefConfig.setFlowAllTabOpen(control.getAttributeInt("openflowall",0)==1);

					}
				}
			} 
		}
		// Runs on every path, including data that is not a PRISDocument.
		super.onComplete(code, data);
	}

	/**
	 * Finds every subscription-click link in the message XHTML and gives each id a status. Status
	 * 0 means not found locally, 1 means available, and 2 means a book was found in some other
	 * state. The status map, font and night mode go into a window.pris script placed at the start
	 * of the head. Repeated ids collapse into one map entry.
	 */
	private void injectScript(PRISNotification.PrisMessage message) {
		String content = message.getXhtmlContent();
		if (!TextUtils.isEmpty(content)) {
			Map<String, Subscribe> sources = new HashMap<String, Subscribe>();
			Map<String, Subscribe> books = new HashMap<String, Subscribe>();
			Map<String, Integer> status = new HashMap<String, Integer>();
			Matcher matcher = subscriptionClickPattern.matcher(content);
			while (matcher.find()) {
				if (matcher.group(2) != null) {
					String id = matcher.group(3);
					sources.put(id, null);
					status.put(id, 0);
				} else if (matcher.group(4) != null) {
					String id = matcher.group(5);
					books.put(id, null);
					status.put(id, 0);
				}
			}
			Context context = ContextUtil.getContext();
			String aid = PRISService.getInstance().getAccountId();
			if (sources.size() > 0) {
				// Only ids found among the local temporary subscriptions get status 1 and a
				// Subscribe value; the rest keep status 0 and a null value.
				HashSet<Subscribe> subs = ManagerTmpSubscribe.loadByIds(context, aid, sources.keySet(), false);
				if (subs.size() > 0) {
					for (Subscribe sub : subs) {
						sources.put(sub.getId(), sub);
						status.put(sub.getId(), 1);
					}
				}
			}
			if (books.size() > 0) {
				HashSet<Subscribe> subs = ManagerTmpSubscribe.loadByIds(context, aid, books.keySet(), true);
				if (subs.size() > 0) {
					for (Subscribe sub : subs) {
						// Book states 1 and 2 count as available. Any other state gets status 2,
						// and its map value stays null.
						switch (sub.getBookStatusAndCheckBookFile()) {
							case 1:
							case 2:
								books.put(sub.getId(), sub);
								status.put(sub.getId(), 1);
								break;
							default:
								status.put(sub.getId(), 2);
						}
					}
				}
			}
			JSONObject json = new JSONObject();
			// A JSON failure is ignored, which can leave a partial status object in the script.
			try {
				if (status.size() > 0) {
					for (Map.Entry<String, Integer> entry : status.entrySet()) {
						json.put(entry.getKey(), entry.getValue());
					}
				}
			} catch (JSONException e) {
				//ignore
			}
			StringBuffer head = new StringBuffer();
			// This builds, for example, <head><script>window.pris =
			// {device:"android",version:"x",status:{"id1":1},mode:"NIGHT"}</script>. Because this
			// text replaces the opening tag, the original head content follows the script.
			head.append("<head>").append("<script>").append("window.pris = {").append("device:").append('\"').append("android").append('\"').append(',')
					.append("version:").append('\"').append(Util.getVersionName(context)).append('\"').append(',')
					.append("status:").append(json.toString());
			String path = PrisFontManager.getInstance().getFontUrl();
			if (!TextUtils.isEmpty(path)) {
				head.append(',').append("font_family:{name:\"msgfont\",path:\"").append(path).append("\"}");
			}
			ISetting setting = PRISService.getSettings();
			if (setting != null && setting.getBoolean("system_setting_night_mode", false)) {
				head.append(',').append("mode:\"NIGHT\"");
			}
			head.append('}').append("</script>");
			message.setSubscribes(sources);
			message.setOtherSubscribes(books);
			// XHTML without a "<head>" tag stays unchanged, but the subscription maps are still
			// stored on the message.
			message.setXhtmlContent(content.replaceFirst("<head>", head.toString()));
		}
	}

	@Override
	protected void onEvent(int code, Object data)
    {
    	// Every event of a push transaction is reported as an error carrying the push id; other
    	// transactions keep the default handling.
    	if (this.getPushId() != null)
    		notifyError(code, this.getPushId());
    	else
    		super.onEvent(code, data);
    }
	
	/**
	 * Does nothing when there is no push message, because the push message id is needed for the
	 * notification.
	 */
	public void addMessage(final PRISNotification.PrisMessage message) {
		if (pushMessage != null) {
			MsgCenter.getInstance().notifyPrisMessage(message, this.pushMessage.getPushMsgId());
		}
	}

	/**
	 * Passes the full message list, which may be null, to the message center in a single call.
	 */
	public void addMessages(final int transType, final PRISDocument doc)
	{
		if (doc.feedMetadata != null)
		{
			PRISNotification notification = doc.feedMetadata.getNotification();
			if (notification != null) {
				List<PRISNotification.PrisMessage> messages = notification.getMessages();
				MsgCenter.getInstance().notifyPrisMessages(messages);
			}
		}
	}
	
}
