/*
 * Sends a praise for one comment as a request to praiseOnComment built only from URL parameters.
 * If the JSON reply carries a "prompt" object, it is passed to the listener as an AppPromptInfo.
 */
package com.netease.pris.social.trans;

import com.netease.framework.http.PrisHttpRequest;
import com.netease.pris.social.SocialNotify;
import com.netease.pris.social.data.AppPromptInfo;

import org.json.JSONObject;

public class PSocialPraiseCommentTransaction extends PSocialBaseTransaction {

	/**
	 * Chooses the name of the target parameter: 0 gives articleId, 1 sourceId and 2 bookId.
	 */
	private int idType;
	private String targetId;
	private String commentId;
	private String topicId;

	protected PSocialPraiseCommentTransaction(int type) {
		super(type);
	}

	/**
	 * The only factory here; it fixes type 130.
	 */
	public static PSocialPraiseCommentTransaction createPraise(int idType,
			String id, String commentId, String topicId) {
		PSocialPraiseCommentTransaction trans = new PSocialPraiseCommentTransaction(
				130);
		trans.idType = idType;
		trans.targetId = id;
		trans.commentId = commentId;
		trans.topicId = topicId;
		return trans;
	}

	@Override
	public void execute() {
		String idName = null;
		// For example, idType 2 with id "b1" adds bookId=b1 next to cid.
		switch (idType) {
		case 0:
			idName = "articleId";
			break;
		case 1:
			idName = "sourceId";
			break;
		case 2:
			idName = "bookId";
			break;
		default:
			break;
		}
		PrisHttpRequest request = new PrisHttpRequest(
				"/sns/info/praiseOnComment.atom");
		request.addUrlParam(idName, targetId);
		request.addUrlParam("cid", commentId);
		// cTopicId is sent only when a topic id was given.
		if (topicId != null) {
			request.addUrlParam("cTopicId", topicId);
		}
		sendResult(request);

	}

	@Override
	protected void onComplete(int httpCode, Object result) {
		if (result != null && result instanceof JSONObject) {
			JSONObject object = (JSONObject) result;
			switch (getType()) {
			case 130:
				// Success is reported whether or not "prompt" is present; without it the listener
				// receives null.
				JSONObject promteObject = object.optJSONObject("prompt");
				if (promteObject != null) {
					AppPromptInfo info = new AppPromptInfo(promteObject);
					notifyListener(0, info);
				} else {
					notifyListener(0, null);
				}
				break;
			// Type 131 reports the raw reply text as the sender and the comment id as the title.
			case 131:
				SocialNotify notify = new SocialNotify();
				notify.setTitle(commentId);
				notify.setSender((Object) object.toString());
				notifyListener(0, notify);
				break;
			default:
				break;
			}
		} else {
			notifyError(0, null);
		}
	}

}
