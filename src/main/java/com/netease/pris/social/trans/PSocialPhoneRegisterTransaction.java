/*
 * Sends phone-account requests to the secure endpoint: checking a verification code, registering
 * by mobile, resetting a password with a code and binding an account to a mobile. Each static
 * factory fixes the type code and fills only the fields that type reads. execute turns those
 * fields into a JSON POST body, and onComplete turns the JSON reply into a listener notification.
 * Registration and password updates also log the user in and store the account through
 * PRISService, ManagerAccount and PrefConfig. Binding saves a LoginResult under the current
 * account id and submits it as a login request.
 */
package com.netease.pris.social.trans;

import com.netease.activity.util.ContextUtil;
import com.netease.config.PrefConfig;
import com.netease.framework.http.PrisHttpRequest;
import com.netease.framework.http.THttpMethod;
import com.netease.framework.http.THttpRequest;
import com.netease.pris.DebugConstant;
import com.netease.pris.PRISAPI;
import com.netease.pris.database.ManagerAccount;
import com.netease.pris.database.ManagerWeiboAccount;
import com.netease.pris.protocol.PRISProtocolconstant;
import com.netease.pris.social.SocialNotify;
import com.netease.pris.social.SocialService;
import com.netease.pris.social.data.AppUserInfo;
import com.netease.pris.util.EnctryUtil;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.pris.PRISService;
import com.netease.util.FileUtil;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One class serves several phone-account requests. The type code given to the constructor selects
 * the endpoint in execute and the result handling in onComplete.
 */
public class PSocialPhoneRegisterTransaction extends PSocialBaseTransaction {

	/**
	 * Holds the mobile number for registration and code checks, and the account name for password
	 * update and bind; onComplete also uses it as the LoginResult user name and token.
	 */
	private String username;
	private String password;
	private String nickname;
	private String code;
	/**
	 * Only newMobileRegister sets gender; every other type leaves it at 0, and only the
	 * registration body sends it.
	 */
	private int gender = 0;
	/**
	 * Only newVerifyCode sets codeType; the verification bodies send it unchanged as the "type"
	 * field.
	 */
	private int codeType;

	protected PSocialPhoneRegisterTransaction(int type, String username) {
		super(type);
		this.username = username;
	}

	/**
	 * Type 3 checks a code the user entered; the type argument is passed through as codeType.
	 */
	public static PSocialBaseTransaction newVerifyCode(String mobile,
			String code, int type) {
		PSocialPhoneRegisterTransaction trans = new PSocialPhoneRegisterTransaction(
				3, mobile);
		trans.code = code;
		trans.codeType = type;
		return trans;
	}

	/**
	 * Type 19 keeps the raw password; execute encrypts it into "auth", and onComplete stores it
	 * with LoginResult.setAccount after success.
	 */
	public static PSocialBaseTransaction newMobileRegister(String mobile,
			String password, String nickname, String code, int gender) {
		PSocialPhoneRegisterTransaction trans = new PSocialPhoneRegisterTransaction(
				19, mobile);
		trans.code = code;
		trans.nickname = nickname;
		trans.password = password;
		trans.gender = gender;
		return trans;
	}

	/**
	 * Type 20 needs the account name, the new password and the verification code.
	 */
	public static PSocialBaseTransaction newUpdatePassword(String username,
			String password, String code) {
		PSocialPhoneRegisterTransaction trans = new PSocialPhoneRegisterTransaction(
				20, username);
		trans.code = code;
		trans.password = password;
		return trans;
	}

	/**
	 * Type 21 needs only the account name and the code.
	 */
	public static PSocialBaseTransaction newBindMobile(String username,
			String code) {
		PSocialPhoneRegisterTransaction trans = new PSocialPhoneRegisterTransaction(
				21, username);
		trans.code = code;
		return trans;
	}

	@Override
	public void execute() {
		THttpRequest request = null;
		// In local-data mode each type answers from a canned object and writes that response to a
		// file under /sdcard/pris. It then releases and returns, so sendResult is never reached.
		if (DebugConstant.USE_LOCAL_DATA) {
			JSONObject object = createDefaultResponse();
			try {
				switch (getType()) {
				case 2:
					// In local mode, type 2 notifies the listener with the same SocialNotify shape
					// as the online reply: the code as title and 600 as count.
					String code = EnctryUtil.encrypt("4321");
					object.put("code", code);
					object.put("validity", 600);
					SocialNotify notify = new SocialNotify(username, null);
					notify.setTitle(code);
					notify.setCount(600);
					notifyListener(0, notify);
					FileUtil.saveFile("/sdcard/pris/getVerificationCode.json",
							false, object.toString().getBytes());
					break;
				case 19:
					AppUserInfo userInfo = new AppUserInfo();
					object.put("userInfo", userInfo.toJson());
					notifyListener(0, userInfo);
					FileUtil.saveFile("/sdcard/pris/mobile.json", false,
							object.toString().getBytes());
					break;
				case 20:
					userInfo = new AppUserInfo();
					object.put("userInfo", userInfo.toJson());
					notifyListener(0, userInfo);
					FileUtil.saveFile(
							"/sdcard/pris/mobile_modify_passwd.json", false,
							object.toString().getBytes());
					break;
				case 21:
					notifyListener(0, null);
					FileUtil.saveFile("/sdcard/pris/bindToMobile.json", false,
							object.toString().getBytes());
					break;
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			release();
			return;
		} else {
			switch (getType()) {
			case 2:
				request = new PrisHttpRequest(
						PRISProtocolconstant.easyreadSecureUrl
								+ "/sns/auth/getVerificationCode.atom",
						THttpMethod.POST);
				try {
					JSONObject object = new JSONObject();
					object.put("type", codeType);
					object.put("username", username);

					String post = object.toString();
					request.setEntity(new ByteArrayEntity(post.getBytes()));
				} catch (JSONException e) {
				}

				break;
			case 3:
				request = new PrisHttpRequest(
						PRISProtocolconstant.easyreadSecureUrl
								+ "/sns/auth/verifyCode.atom",
						THttpMethod.POST);
				try {
					JSONObject object = new JSONObject();
					object.put("type", codeType);
					object.put("username", username);
					object.put("code", code);
					String post = object.toString();
					request.setEntity(new ByteArrayEntity(post.getBytes()));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 19:
				request = new PrisHttpRequest(
						PRISProtocolconstant.easyreadSecureUrl
								+ "/sns/register/mobile.atom", THttpMethod.POST);
				try {
					JSONObject object = new JSONObject();
					// Registration and bind both send accountType 1 unchanged.
					object.put("accountType", 1);
					object.put("username", username);
					// The password is encrypted with EnctryUtil before it goes into "auth"; the
					// verification code travels as "vcode", not "code" as in type 3.
					object.put("auth", EnctryUtil.encrypt(password));
					object.put("vcode", code);
					object.put("nickname", nickname);
					object.put("gender", gender);

					String post = object.toString();
					request.setEntity(new ByteArrayEntity(post.getBytes()));
				} catch (JSONException e) {
				}

				break;
			case 20:
				request = new PrisHttpRequest(
						PRISProtocolconstant.easyreadSecureUrl
								+ "/sns/auth/updateMobilePwd.atom",
						THttpMethod.POST);
				try {
					JSONObject object = new JSONObject();
					object.put("username", username);
					object.put("auth", EnctryUtil.encrypt(password));
					object.put("vcode", code);
					String post = object.toString();
					request.setEntity(new ByteArrayEntity(post.getBytes()));
				} catch (JSONException e) {
				}
				break;
			case 21:
				request = new PrisHttpRequest(
						PRISProtocolconstant.easyreadSecureUrl
								+ "/sns/auth/bindToMobile.atom",
						THttpMethod.POST);
				try {
					JSONObject object = new JSONObject();
					object.put("accountType", 1);
					object.put("username", username);
					object.put("vcode", code);
					String post = object.toString();
					request.setEntity(new ByteArrayEntity(post.getBytes()));
				} catch (JSONException e) {
				}
				break;
			default:
				break;
			}
		}
		// The base class sends the request, and the reply comes back through onComplete.
		sendResult(request);
	}

	@Override
	protected void onComplete(int httpCode, Object result) {
		// A reply that is not a JSONObject, and a type 19 or 20 reply without "userInfo", both
		// reach notifyError(0, null) at the end.
		if (result != null && result instanceof JSONObject) {
			JSONObject object = (JSONObject) result;
			switch (getType()) {
			case 2:
				// optString and optInt give "" and 0 when a field is missing, so the listener
				// still receives a notification.
				String code = object.optString("code");
				int validity = object.optInt("validity");
				SocialNotify notify = new SocialNotify(username, null);
				notify.setTitle(code);
				notify.setCount(validity);
				notifyListener(0, notify);
				return;
			case 3:
				// The verify outcome travels in count and the server's description in title; for
				// example {"verifyResult":1,"verifyDesc":"ok"} gives count 1 and title "ok".
				int verifyResult = object.optInt("verifyResult");
				String tip = object.optString("verifyDesc");
				notify = new SocialNotify(username, null);
				notify.setCount(verifyResult);
				notify.setTitle(tip);
				notifyListener(0, notify);
				return;
			case 19:
			case 20:
				JSONObject userObject = object.optJSONObject("userInfo");
				if (userObject != null) {
					AppUserInfo userInfo = new AppUserInfo(userObject);
					// Only a new registration marks the user info flag true; a password update
					// leaves it as parsed.
					if (getType() == 19) {
						userInfo.setFlag(true);
					}
					// The login result uses code -5 and puts the username in both the user name
					// and the token. It is applied to PRISService before settings are fetched and
					// before ManagerAccount stores it, and the listener hears only after all of
					// these.
					LoginResult loginResult = new LoginResult(-5);
					loginResult.setUserName(username);
					loginResult.setToken(username);
					loginResult.setAccount(password);
					PRISService.getInstance().applyLogin(userInfo.getUserId(),
							loginResult);
					SocialService.fetchSettings();
					ManagerAccount.addAccount(ContextUtil.getContext(),
							userInfo.getUserId(), loginResult, userInfo);
					PrefConfig.setLatestLoginAccount(username);
					notifyListener(0, userInfo);
					return;
				}
				break;
			case 21:
				// The bind result is saved under PRISService's current account id and then
				// submitted as a login request; on success the listener gets null.
				LoginResult loginResult = new LoginResult(-5);
				loginResult.setUserName(username);
				loginResult.setToken(username);
				ManagerWeiboAccount.saveAccount(ContextUtil.getContext(),
						PRISService.getInstance().getAccountId(), loginResult);
				PRISAPI.getInstance().submitLoginRequest(loginResult);
				notifyListener(0, null);
				return;
			default:
				break;
			}
		}
		notifyError(0, null);
	}

}
