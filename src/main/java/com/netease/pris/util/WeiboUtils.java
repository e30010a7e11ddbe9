package com.netease.pris.util;

import com.netease.service.mblog.Qq.QqService;
import com.netease.service.mblog.sina.SinaService;

public class WeiboUtils {

	
	/**
	 * 分享到第三方平台，title和pageUrl为空
	 * @param platformType 分享到的平台类型
	 * @param content 分享内容
	 * @param iconUrl 分享的图片
	 * @param targetUrl 点击分享内容后访问的url
	 */
	public static void shareToPlatform(int platformType, String content, String iconUrl, String targetUrl) {
		// title and pageUrl are passed as null.
		shareToPlatformDetailed(platformType, content, null, null, iconUrl, targetUrl);
	}
	

	/**
	 * 分享到第三方平台
	 * @param platformType 分享到的平台类型
	 * @param summary 分享内容的简介
	 * @param title 分享内容的标题
	 * @param pageUrl 页面url
	 * @param imageUrl 分享的图片
	 * @param targetUrl 点击分享内容后访问的url
	 */
	public static void shareToPlatformDetailed(int platformType, String summary, String title,
			String pageUrl, String imageUrl, String targetUrl) {
		// Type 3 publishes through SinaService and type 2 through QqService. title and pageUrl
		// reach neither service, and any other type does nothing.
		switch (platformType) {
		case 3:
			SinaService.getInstance().publishBlogFull(summary, targetUrl, imageUrl, null, null, null);
			break;
		case 2:
			QqService.getInstance().postBlog(summary, targetUrl, imageUrl, null, null, null);
			break;
		default:
			break;
		}
	}
}
