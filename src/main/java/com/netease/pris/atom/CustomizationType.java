/*
 * Lists subscription source kinds, each with a fixed integer, and maps most of them to a lowercase
 * key string through getKey.
 */
package com.netease.pris.atom;

public enum CustomizationType
{
    Normal(0),
    
	SinaMblog(1),
	NetEaseMblog(2),
	TencentMblog(3),
	RSS(4),                     // rss订阅
	QQZone(5),
	GoogleReader(6),	        // google reader订阅
	YoudaoReader(7),	        // 有道云阅读订阅
	YoudaoNote(8),	            // 有道云笔记订阅
	BaiduWenku(9),              // 百度文库订阅
	SinaIAsk(10),               // 新浪爱问订阅
	WeiXinPublic(11),           // 微信公众平台订阅
	
	Unknown(-1);

	/**
	 * The integer given to each constant, 0 for Normal through 11 for WeiXinPublic, and -1 for
	 * Unknown.
	 */
	private final int value;
	
    CustomizationType(int v)
    {
        value = v;
    }
    
	/**
	 * Normal and Unknown have no case, so they fall to default and return null; callers must check
	 * for null.
	 */
	public String getKey() {
		String key;
		switch (this) {
		case GoogleReader:
			key = "googlereader";
			break;
		case NetEaseMblog:
			key = "neteasemblog";
			break;
		case QQZone:
			key = "qqzone";
			break;
		case RSS:
			key = "rss";
			break;
		case SinaIAsk:
			key = "sinaiask";
			break;
		case SinaMblog:
			key = "sinamblog";
			break;
		case TencentMblog:
			key = "baiduwenku";
			break;
		case YoudaoNote:
			key = "youdaonote";
			break;
		case YoudaoReader:
			key = "youdaoreader";
			break;
		case BaiduWenku:
		    key = "baiduwenku";
		    break;
		case WeiXinPublic:
		    key = "weixinpublic";
		    break;
		default:
			key = null;
			break;
		}
		
		return key;
	}
	

}
