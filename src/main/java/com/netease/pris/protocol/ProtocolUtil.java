/*
 * Builds request paths and page addresses for books, sources, sharing and configured web search,
 * and checks mime types against the platform module list, the preference-configured list and the
 * supported book types. Every method is static and keeps no state of its own; addresses come from
 * PRISProtocolconstant and configuration.
 */
package com.netease.pris.protocol;

import android.os.Build;

import com.netease.bookparser.book.model.MimeType;
import com.netease.config.PrefConfig;
import com.netease.pal.platform.PlatformConstants;
import com.netease.pris.atom.PRISBaoYue;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.config.PRISConfig;
import com.netease.pris.util.Util;
import com.netease.pris.util.VersionUtils;
import com.netease.util.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolUtil {

	public static String buildSearchUrl(Subscribe subscribe,String field,String query){
		// A path relative to the API server; the category value is already percent-encoded, so it
		// does not go through URLEncoder.
		StringBuilder builder = new StringBuilder("/searchbook.atom?category=book%2Bmag");
		builder.append("&query=").append(URLEncoder.encode(query));
		builder.append("&field=").append(URLEncoder.encode(field));
		builder.append("&fromId=").append(URLEncoder.encode(subscribe.getId()));
		return builder.toString();
	}
	
	public static String buildBaoyueUrl(PRISBaoYue baoyue){
		StringBuilder builder = new StringBuilder("https://m.site.example/baoyue/package.do");
		builder.append("?id=");
		builder.append(baoyue.getId());
		return builder.toString();
	}
	
	/**
	 * 构建书籍的来源Url
	 */
	public static String buildBookUrl(Subscribe subscribe){
		StringBuilder builder = new StringBuilder();
		// Local books have no source page, so they get only the site root.
		if(!subscribe.isLocalBook()){
			builder.append("http://site.example/source/").append(subscribe.getId());
		}else{
			builder.append("http://site.example");
		}
		return builder.toString();
	}

	public static String buildSourceUrl(String source){
		// E.g. sourceUrl ".../source/" and source "abc" give ".../source/abc".
		StringBuilder builder = new StringBuilder(PRISProtocolconstant.sourceUrl).append(source);
		return builder.toString();
	}
	
	/**
	 * 构建分享Url
	 */
	public static String buildShareUrl(Subscribe subscribe) {
		// Only a non-local book whose isBookStatus is true gets its share page; anything else
		// falls back to the site root.
		if (!subscribe.isLocalBook() && subscribe.isBookStatus()) {
			return String.format(PRISProtocolconstant.shareSourceUrl, subscribe.getId());
		} else {
			return "http://site.example";
		}
	}
	
	/**
	 * The page shared with a passage of a book: the book's page on the mobile site.
	 */
	public static String buildBookTextUrl(Subscribe subscribe) {
		return buildSourceUrl(subscribe.getId());
	}

	/**
	 * The page shared with what one reads: the book's share page.
	 */
	public static String buildBookReadUrl(Subscribe subscribe) {
		return buildShareUrl(subscribe);
	}

	/**
	 * An audio book is a source too (its sourceUuid): its page on the mobile site.
	 */
	public static String buildAudioUrl(String sourceId) {
		return buildSourceUrl(sourceId);
	}

	/**
	 * Ids 1 to 4 have names; any other id gives null.
	 */
	private static String engineName(int engineID){
		String engineName = null;
		switch (engineID) {
		case 1:
			engineName = "baidu";
			break;
		case 2:
			engineName = "wikipedia";
			break;
		case 3:
			engineName = "youdao";
			break;
		case 4:
			engineName = "baidubaike";
			break;
		default:
			break;
		}
		return engineName;
	}
	
	public static String buildConfiguredSearchUrl(String term, int engineID){
		String searchEngineUrl = PRISConfig.getSearchEngineUrl();
		if(searchEngineUrl != null && term != null){
			searchEngineUrl = searchEngineUrl.startsWith("/") ? 
					(PRISProtocolconstant.easyreadUrl + searchEngineUrl)
					: ((searchEngineUrl.startsWith("http://") || searchEngineUrl.startsWith("https://")) ? searchEngineUrl :
						("http://" + searchEngineUrl));
			// Every {searchTerms} is replaced by the UTF-8 encoded term.
			searchEngineUrl = searchEngineUrl.replace("{searchTerms}",
					URLEncoder.encode(term,"utf-8"));
			if(engineID > 0){
				String engineName = engineName(engineID);
				// Uses "&" if the address already has a query, else "?", e.g. id 3 on ".../q?k=x"
				// gives ".../q?k=x&from=youdao".
				searchEngineUrl = searchEngineUrl.indexOf('?') >= 0 ? (searchEngineUrl +"&") : (searchEngineUrl + "?");
				searchEngineUrl = searchEngineUrl + "from=" + engineName;
			}
		}
		
		// Null when no engine address is configured; a null term returns the configured address
		// untouched, even a relative one.
		return searchEngineUrl;
	}
	
	public static boolean isKnownModule(String mime,String submime){
		boolean found = false;
		// Found at the first module whose fromType text equals mime and whose toType is absent or
		// equals submime; a null mime never matches.
		for(int i=0;i<PlatformConstants.moduleInfos.size();i++){
			if(PlatformConstants.moduleInfos.get(i).fromType.toString().equals(mime)){
				if(PlatformConstants.moduleInfos.get(i).toType == null || PlatformConstants.moduleInfos.get(i).toType.toString().equals(submime)){
					found = true;
					break;
				}
			}
		}
		
		
		return found;
	}

    //判断文件是否为Preference配置过的文件
    public static boolean matchesPrefMime(String mime, String submime){
        // The preference is a JSON array of objects with "mime" and an optional "submime"; both
        // compare ignoring case, and a missing submime matches any submime.
        if (mime != null) {
            String str = PrefConfig.getBookCapability();
            if (str != null) {
                try {
                    JSONArray arr = new JSONArray(str);
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = arr.getJSONObject(i);
                        // A missing "mime" key yields an empty string here.
                        String m = obj.optString("mime");
                        // The null default keeps a missing "submime" distinct from an empty one.
                        String s = obj.optString("submime", null);
                        if (Util.equalsIgnoreCaseNullable(m, mime)) {
                            if (s == null)
                                return true;
                            if (Util.equalsIgnoreCaseNullable(s, submime)) {
                                return true;
                            }
                        }
                    }
                } catch (JSONException e) {
                }
            }
        }
        return false;
    }

    //判断文件是否属于程序支持的文件类型
    public static boolean hasSupportedMime(String mime){
        if (mime != null) {

            MimeType[] types = getMimeTypes();
            for(int i=0;i<types.length;i++){
                // A substring test, so a mime with extra text around a supported type still
                // matches.
                if(mime.indexOf(types[i].toString())!=-1){
                    return true;
                }
            }
        }
        return false;
    }

    public static MimeType[] getMimeTypes(){
        // Systems below FROYO get the readable types list instead of the book types.
        if((VersionUtils.getSdkVersion()) < Build.VERSION_CODES.FROYO){
            return PlatformConstants.readableMimeTypes;
        }else{
            return PlatformConstants.bookMimeTypes;
        }
    }

}
