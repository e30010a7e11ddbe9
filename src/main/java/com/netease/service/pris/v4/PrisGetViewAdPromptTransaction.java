/*
 * Asks the server for the prompt tied to a viewed ad. execute() wraps the ad id in JSON, encrypts
 * it with a key derived from a fresh random nonce, and POSTs {nonce, info} to
 * getViewAdPrompt.atom. onComplete() turns the reply's "prompt" object into an AppPromptInfo, or
 * reports failure through onEvent(0, null).
 */
package com.netease.service.pris.v4;

import com.netease.framework.http.PrisHttpRequest;
import com.netease.framework.http.THttpMethod;
import com.netease.framework.http.THttpRequest;
import com.netease.pris.social.data.AppPromptInfo;
import com.netease.pris.social.trans.PSocialBaseTransaction;
import com.netease.pris.util.EnctryUtil;
import com.netease.util.Base64;

import java.security.SecureRandom;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class PrisGetViewAdPromptTransaction extends PSocialBaseTransaction {
	
	private String adId;
	
	protected PrisGetViewAdPromptTransaction(int type) {
		super(type);
	}
	
	public static PrisGetViewAdPromptTransaction create(String adId) {
		PrisGetViewAdPromptTransaction transaction = new PrisGetViewAdPromptTransaction(
				2351);
		transaction.adId = adId;
		return transaction;
	}

	@Override
	public void execute() {
		THttpRequest invoker = null;
		switch (getType()) {

		case 2351: {
			invoker = new PrisHttpRequest("/getViewAdPrompt.atom", THttpMethod.POST);
			// A new 15-letter nonce is made for each request and is sent in clear next to the
			// ciphertext.
			String nonce = randomNonce(15);
			JSONObject jsonObjectBody = new JSONObject();
			JSONObject jsonObjectIn = new JSONObject();
			try {
				jsonObjectIn.put("id", adId);
				jsonObjectBody.put("nonce", nonce);
				// encryptInfo returns null on any failure, and that null is passed to put as the
				// info value.
				jsonObjectBody.put("info", encryptInfo(nonce, jsonObjectIn.toString()));
				ByteArrayEntity entity = new ByteArrayEntity(
						jsonObjectBody.toString().getBytes());
				invoker.setEntity(entity);
			} catch (JSONException e) {
				e.printStackTrace();
				// A JSON failure drops the request, so the error branch below reports 0 and
				// releases.
				invoker = null;
			}
			break;
		}
		default:
			break;
		}
		if (invoker != null) {
			sendResult(invoker);
		} else {
			notifyError(0, null);
			release();
		}
	}

	@Override
	protected void onComplete(int code, Object obj) {
		if (obj instanceof JSONObject) {
			JSONObject resp = (JSONObject) obj;
			JSONObject jsonPrompt = resp.optJSONObject("prompt");
			AppPromptInfo prompt = null;
			if (jsonPrompt != null) {
				prompt = new AppPromptInfo(jsonPrompt);
			}
			// A reply without "prompt" is treated the same as a non-JSON reply.
			if (prompt != null) {
				notifyListener(0, prompt);
			} else {
				onEvent(0, null);
			}
		} else {
			onEvent(0, null);
		}
	}
	
	/**
	 * 52 ASCII letters, so a nonce drawn from it never contains digits or symbols.
	 */
	private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
	
	private String randomNonce(int length) {
		// nextInt picks each index in 0..51 uniformly.
		SecureRandom rand = new SecureRandom();
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(ALPHABET.charAt(rand.nextInt(ALPHABET.length())));
		}
		return sb.toString();
	}
	
	// The key is the tail of the upper-cased hash of the nonce
	private String encryptInfo(String nonce, String info) {
		String nocenDngPlain = null;
		try {
			String nocenPlain = EnctryUtil.encrypt(nonce).toUpperCase();
			// Everything after the first 16 characters of the upper-cased hash is used. The hash
			// must therefore be at least 16 characters long, or substring throws and null is
			// returned.
			nocenDngPlain = nocenPlain.substring(16);
			byte[] in = EnctryUtil.encryptAes(nocenDngPlain, info);
			// The AES output is Base64-encoded and turned into a UTF-8 string so it can sit in the
			// JSON body.
			return new String(Base64.encode(in), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
