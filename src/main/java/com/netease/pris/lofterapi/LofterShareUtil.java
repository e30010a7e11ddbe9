/*
 * Creates a Lofter API client keyed with APP_KEY and sends an image share built from a file path,
 * a description and tags. The request's transaction id is returned so a caller can match it with a
 * later response.
 */
package com.netease.pris.lofterapi;

import android.content.Context;

import com.lofter.sdk.openapi.ILofterAPI;
import com.lofter.sdk.openapi.LofterAPIFactory;
import com.lofter.sdk.openapi.LofterImageObject;
import com.lofter.sdk.openapi.LofterMediaMessage;
import com.lofter.sdk.openapi.SendMessageToLofter;

public class LofterShareUtil {
	/**
	 * App key for the Lofter open API
	 */
	public static final String APP_KEY = "YOUR_LOFTER_APP_KEY";

	public static ILofterAPI createApi(Context c) {
		return LofterAPIFactory.createLofterAPI(c, APP_KEY);
	}

	/**
	 * @return the transaction id for the shared content
	 */
	public static String shareImage(ILofterAPI iLofterAPI, String description,
			String imagePath, String[] tags) {
		LofterImageObject imgObj = new LofterImageObject(imagePath);

		LofterMediaMessage msg = new LofterMediaMessage();
		msg.mediaObject = imgObj;
		msg.description = description;
		msg.tags = tags;

		SendMessageToLofter.Req req = new SendMessageToLofter.Req();
		req.transaction = generateTransactionId("img");
		req.message = msg;
		iLofterAPI.sendRequest(req);

		return req.transaction;
	}

	/**
	 * The id is the type followed by the current time in milliseconds, so two calls in the same
	 * millisecond produce the same id.
	 */
	private static String generateTransactionId(String type) {
		if (type == null) {
			return String.valueOf(System.currentTimeMillis());
		}

		return type + System.currentTimeMillis();
	}

}
