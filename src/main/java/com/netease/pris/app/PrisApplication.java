/*
 * Boots the app through Tinker's loader, handing application logic to the named delegate class.
 */
package com.netease.pris.app;

import com.tencent.tinker.loader.app.TinkerApplication;

public class PrisApplication extends TinkerApplication {

	public PrisApplication() {
		super(7,"com.netease.pris.app.PrisAppLike", "com.tencent.tinker.loader.TinkerLoader", false);
	}
}
