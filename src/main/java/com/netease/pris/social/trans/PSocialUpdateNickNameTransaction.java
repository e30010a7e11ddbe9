/*
 * Changes the user's nickname and gender with one type 17 request to updateInfoByParam. On any
 * JSON reply, the nickname is stored in ManagerAccount, a user-info fetch is started and the
 * listener receives the new nickname; any other reply is reported as an error.
 */
package com.netease.pris.social.trans;

import com.netease.framework.http.PrisHttpRequest;
import com.netease.pris.DebugConstant;
import com.netease.pris.database.ManagerAccount;
import com.netease.pris.social.SocialService;
import com.netease.util.FileUtil;

import org.json.JSONObject;

public class PSocialUpdateNickNameTransaction extends PSocialBaseTransaction {

	private String nickname;
	private int gender;

	protected PSocialUpdateNickNameTransaction(String nickname, int gender) {
		super(17);
		this.nickname = nickname;
		this.gender = gender;
	}

	public static PSocialBaseTransaction create(String nickname, int gender) {
		PSocialUpdateNickNameTransaction trans = new PSocialUpdateNickNameTransaction(
				nickname, gender);
		return trans;
	}

	@Override
	public void execute() {
		if (DebugConstant.USE_LOCAL_DATA) {
			JSONObject object = createDefaultResponse();
			FileUtil.saveFile("/sdcard/pris/modify_nickname.json", false,
					object.toString().getBytes());
			notifyListener(0, nickname);
			release();
			return;
		}
		PrisHttpRequest request = new PrisHttpRequest(
				"/sns/user/updateInfoByParam.atom");
		request.addUrlParam("nickname", nickname);
		// Gender is sent as a decimal string, for example 1 becomes "1".
		request.addUrlParam("gender", String.valueOf(gender));
		sendResult(request);

	}

	@Override
	protected void onComplete(int httpCode, Object result) {
		if (result != null && result instanceof JSONObject) {
			// The reply's content is not read, so any JSON object counts as success. The stored
			// nickname changes before the user info is refetched and before the listener hears.
			ManagerAccount.setNickname(nickname);
			SocialService.fetchUserInfo((String) null);
			notifyListener(0, nickname);
		} else {
			notifyError(0, null);
		}

	}

}
