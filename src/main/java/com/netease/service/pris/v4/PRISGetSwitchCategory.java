/*
 * Fetches /switchCategory.atom and passes the response to listeners as an AppSwitchCategory.
 * Because onEvent is overridden with an empty body, a null or non-JSON response produces no
 * notification.
 */
package com.netease.service.pris.v4;

import com.netease.framework.http.PrisHttpRequest;
import com.netease.pris.atom.data.AppSwitchCategory;
import com.netease.pris.social.trans.PSocialBaseTransaction;

import org.json.JSONObject;

public class PRISGetSwitchCategory extends PSocialBaseTransaction{

	protected PRISGetSwitchCategory() {
		super(71);
	}
	
	public static PRISGetSwitchCategory create(){
		return new PRISGetSwitchCategory();
	}
	
	@Override
	public void execute() {
		PrisHttpRequest request = new PrisHttpRequest("/switchCategory.atom");
		sendResult(request);
	}  

	@Override
	protected void onComplete(int id, Object object) {
		if(object != null && object instanceof JSONObject) {
			notifyListener(0, new AppSwitchCategory((JSONObject)object));
		} else {
			onEvent(0, null);
		}
	}
	
	@Override
	protected void onEvent(int id, Object error) {
	}

}
