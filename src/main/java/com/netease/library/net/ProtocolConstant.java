/*
 * Server base URL and package name, each chosen once, when the interface is initialized, between a
 * test value and a release value by Util.isDebugSwitchOne.
 */
package com.netease.library.net;

import com.netease.pris.util.Util;

/**
 * 网络常量配置
 * 
 * 
 */
public interface ProtocolConstant {

	public static final String baseUrl = Util.isDebugSwitchOne() ? Util.testServerUrl("http://test.books.example")
			: "http://books.example";
	public static final String packageName =  Util.isDebugSwitchOne()
			? "com.netease.pris.android.demo.test" : "com.netease.android.Pris";
}
