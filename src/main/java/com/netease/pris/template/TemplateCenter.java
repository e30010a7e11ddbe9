/*
 * Keeps static screen metrics, a shared map of HTML templates loaded from directories, and helpers
 * that turn image URLs into resized URLs and describe the device to web pages. initScreenMetrics
 * has to run first: the size fields it fills feed every image-size helper, the dp sizes in
 * buildScriptHeader and buildDeviceParams, and the cached script header. Before it runs they are
 * all zero, so the strict resize helpers return null. loadSingleTemplate parses a directory's
 * config.json and template.html into a Template and stores it under the directory name.
 * getTemplateCached reads that map back and evicts entries whose directory has gone or is empty.
 */
package com.netease.pris.template;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.netease.Log.NTLog;
import com.netease.activity.util.ContextUtil;
import com.netease.config.PrefConfig;
import com.netease.nosimage.NOSImageUrlUtil;
import com.netease.pris.Setting;
import com.netease.pris.atom.data.PrisFont;
import com.netease.pris.base.R;
import com.netease.pris.database.ManagerFonts;
import com.netease.pris.url.UrlManager;
import com.netease.pris.protocol.PRISProtocolconstant;
import com.netease.pris.util.AndroidUtil;
import com.netease.pris.util.EnctryUtil;
import com.netease.pris.util.MemoryCpuUtil;
import com.netease.pris.util.PhoneUtil;
import com.netease.pris.util.Util;
import com.netease.pris.util.VersionUtils;
import com.netease.pris.util.font.PrisFontManager;
import com.netease.pris.util.font.PrisFonts;
import com.netease.service.pris.PRISService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class TemplateCenter {
	
	/**
	 * One loaded template: its directory, its settings from config.json and its HTML, with offsets
	 * where content can be spliced in. Instances order newest first by load time.
	 */
	public static class Template implements Comparable {
		private String path;
		private String html;
		/**
		 * headStart is the index just past the opening head tag, headEnd is the index where the
		 * closing head tag starts, and holderIndex is where the holder div starts. parseHtml sets
		 * them.
		 */
		private int headStart;
		private int headEnd;
		private int holderIndex;
		private int imageScale;
		private int layout;
		private boolean hasHeadPic;
		private int headPicMinWidth;
		private int headPicMinHeight;
		
		/**
		 * 加载模板时的时间
		 */
		private long createdTime;
		
		private int version;
		
		/**
		 * A missing or non-positive "imageScale" becomes 100. The head picture minimums keep their
		 * zero defaults unless a "headPic" object is present.
		 */
		public Template(JSONObject config, String path) {
			this.path = path;
			this.imageScale = config.optInt("imageScale");
			if (imageScale <= 0) {
				imageScale = 100;
			}
			this.layout = config.optInt("layout");
			
			this.version = config.optInt("ver");
			
			this.createdTime = System.currentTimeMillis();
			
			JSONObject headPic = config.optJSONObject("headPic");
			if (headPic != null) {
				hasHeadPic = true;
				headPicMinWidth = headPic.optInt("minWidth");
				headPicMinHeight = headPic.optInt("minHeight");
			}
		}
		
		/**
		 * Fallback page with fixed offsets. 27 is the length of "<!DOCTYPE html><html><head>", and
		 * 192 is 179 plus the 13 characters of "</head><body>".
		 */
		private static final String defaultHtml = "<!DOCTYPE html><html><head>" 
			+ "\t<meta charset=\"utf-8\"/>"
			+ "  <link href=\"css/template.css\" rel=\"stylesheet\" type=\"text/css\"/>"
			+ "\t<script src=\"js/template.js\" type=\"text/javascript\"></script>"
			+ "</head><body><div id=\"holder\"></div></body></html>";
		private static final int defaultHeadStart = 27;
		private static final int defaultHeadEnd = 179;
		private static final int defaultHolderIndex = 192;
		
		/**
		 * Input that does not end with "</html>" is replaced by the default page. readStream drops
		 * line breaks, so a file whose last line is "</html>" passes this check.
		 */
		public void parseHtml(String html) throws Exception {
			
			// Interning makes any string equal to the default literal the same object as that
			// literal, so the identity check below catches it and skips the regex scan.
			html = html.intern();
			if (!html.endsWith("</html>")) {
				html = defaultHtml;
			}
			
			if (html.length() == defaultHtml.length() && html == defaultHtml) {
				this.html = defaultHtml;
				headStart = defaultHeadStart;
				headEnd = defaultHeadEnd;
				holderIndex = defaultHolderIndex;
				return;
			}
			
			this.html = html;
			// The head patterns are case-insensitive after "<", so "<HEAD lang=x>" also matches.
			// The first match of each pattern is used.
			Matcher matcher = headOpenPattern.matcher(html);
			if (matcher.find()) {
				headStart = matcher.end();
			}
			
			matcher = headClosePattern.matcher(html);
			if (matcher.find()) {
				headEnd = matcher.start();
			}
			
			// The holder must match this exact text, attributes and quoting included, or
			// holderIndex becomes -1 and the template is rejected.
			holderIndex = html.indexOf("<div id=\"holder\"></div>");
			
			if (headStart < 0 || headEnd < 0 || holderIndex < 0) {
				throw new Exception("illegal template");
			}
		}

		/**
		 * Delegates to compareCreatedTime, so sorting puts the newer template first: an older
		 * receiver returns 1.
		 */
		@Override
		public int compareTo(Object another) {
			return compareCreatedTime((Template) another);
		}
		
		/**
		 * 按创建时间倒序比较，较新的模板排在前面
		 */
		public int compareCreatedTime(Template another) {
			if (createdTime < another.createdTime) {
				return 1;
			} else if (createdTime > another.createdTime) {
				return -1;
			} else {
				return 0;
			}
		}
	}
	
	/**
	 * Pixel sizes derived from density in initScreenMetrics, for example thumbSize is 240 when
	 * density is 3.
	 */
	private static int normalSize;
	
	private static int largeSize;
	private static int mediumSize;
	private static int thumbSize;
	
	private static String deviceScriptHeader;
	
	private static float density;
	
	/**
	 * 图片最大缩放因子
	 */
	private static float maxImageScale;
	
	public static float getDensity() {
		return density;
	}
	
	public static float getImageScale() {
		return maxImageScale;
	}
	
	/**
	 * Evaluates to true, because both literals are equal, so the Android branches below are the
	 * ones taken.
	 */
	private static final boolean isAndroid = "android".equals("android");
	
	/**
	 * Keys are directory names. The wrapper's own lock is also what loadSingleTemplate
	 * synchronizes on, so its check, load and delete run as one step relative to other map calls.
	 */
	private static Map<String, Template> templateMap = Collections.synchronizedMap(new HashMap<String, Template>());
	
	private static Pattern headOpenPattern = Pattern.compile("<(?i)head[^>]*>");
	private static Pattern headClosePattern = Pattern.compile("<(?i)/head[^>]*>");
	
	public static boolean isPrisUrl(String url) {
		return url != null && url.startsWith(PRISProtocolconstant.easyreadUrl);
	}
	
	/**
	 * A URL counts as GIF if its query contains "file_ext=.gif" or its path ends in ".gif",
	 * ignoring case. A malformed URL prints its stack trace and counts as not GIF.
	 */
	private static boolean isGifUrl(String url) {
		boolean result = false;
		try {
			URL u = new URL(url);
			String query = u.getQuery();
			if (!TextUtils.isEmpty(query) && query.toLowerCase().indexOf("file_ext=.gif") != -1) {
				result = true;
			} else {
				String path = u.getPath();
				if (!TextUtils.isEmpty(path) && path.toLowerCase().endsWith(".gif")) {
					result = true;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return result;
	}
	
	private static boolean isNosImage(String url) {
		return NOSImageUrlUtil.isNosUrl(url);
	}
	
	private static boolean isImageServerUrl(String url) {
		return url != null && url.startsWith(UrlManager.getEasyReadHost());
	}
	
	/**
	 * On any formatting exception the URL comes back unchanged.
	 */
	private static String appendParam(String url, String format, int paramA, int paramB) {
		try {
			// The param is only added when none follows the last '?', so an explicit size already
			// in the URL wins. For example, "a?x=1" with square 100 and 80 becomes
			// "a?x=1&param=100s80&axis=2".
			int qp = url.lastIndexOf("?");
			if (qp < 0) {
				url += "?" + String.format("param=" + format, paramA, paramB);
			} else if (url.indexOf("param=", qp) < 0) {
				url += "&" + String.format("param=" + format, paramA, paramB);
			}
		} catch (Exception ex) {
			
		}
		
		return url;
	}
	
	/**
	 * With 100 and 80 this appends "param=100s80&axis=2".
	 */
	private static String appendSquareParams(String url, int width, int height) {
		return appendParam(url, "%ds%d&axis=2", width, height);
	}
	
	private static String appendWidthParam(String url, int width) {
		return appendParam(url, "%dx%d", width, 0);
	}
	
	/**
	 * Both sides positive asks for a square crop, width alone asks for "Wx0", height alone asks
	 * for "0xH". With neither positive the URL is returned unchanged.
	 */
	private static String appendFitParams(String url, int width, int height) {
		if (width > 0) {
			if (height > 0) {
				url = appendSquareParams(url, width, height);
			} else {
				url = appendWidthParam(url, width);
			}
		} else if (height > 0) {
			url = appendParam(url, "%dx%d", 0, height);
		}
		
		return url;
	}
	
	/**
	 * The static block picks a proxy node from the clock. (millis & 63) % 24 gives 0 to 23, which
	 * becomes a letter a to c and a digit 1 to 8. For example, 13 gives "b6".
	 */
	public static final String imageUrlPrefix;
	static {
		// 随机选择一个图片服务器节点
		int random = (int) (System.currentTimeMillis() & 63) % 24;
		
		StringBuffer buffer = new StringBuffer();
		buffer.append("http://oimage")
				.append((char) (random / 8 + 'a'))
				.append((char) ((random & 0x07) + '1'))
				.append(".ydstatic.com/image?url=");
		
		imageUrlPrefix = buffer.toString();
	}

	
	/**
	 * The original URL is encoded into the proxy query and cropped from the top center to exactly
	 * width by height. An exception leaves the URL unchanged.
	 */
	private static String buildCroppedImageUrl(String url, int width, int height) {
		try {
			url = imageUrlPrefix +
					String.format("%s&w=%d&h=%d&cw=%d&ch=%d&cgra=TOP_CENTER&sbc=0&fill=0&gif=1", URLEncoder.encode(url), width, height, width, height); 
		} catch (Exception ex) {
			
		}
		
		return url;
	}
	
	private static String buildGifWidthUrl(String url, int width) {
		return buildImageUrl(url, "gif=0&w=%d", width);
	}
	
	/**
	 * params must hold exactly one %d, which receives sizeParam. Example: "gif=0&w=%d" with 540
	 * appends "&gif=0&w=540".
	 */
	private static String buildImageUrl(String url, String params, int sizeParam) {
		return imageUrlPrefix + String.format("%s&" + params , URLEncoder.encode(url), sizeParam); 
	}
	
	/**
	 * Same shape as appendFitParams but through the proxy: both sides crop, one side scales. With
	 * neither side positive the URL is returned unchanged.
	 */
	private static String buildGifUrl(String url, int width, int height) {
		if (width > 0) {
			if (height > 0) {
				url = buildCroppedImageUrl(url, width, height);
			} else {
				url = buildImageUrl(url, "gif=0&w=%d", width);
			}
		} else if (height > 0) {
			url = buildImageUrl(url, "gif=0&h=%d", height);
		}
		
		return url;
	}
	
	/**
	 * URLs that are already app URLs, and GIFs, pass through untouched. Otherwise the route is
	 * chosen by host: NOS URLs use the NOS builder, URLs on the reader's image host get a "param="
	 * suffix, and all others go through the proxy.
	 */
	private static String resizeImageUrl(String url, int width, int height) {
		if (!isPrisUrl(url) && !isGifUrl(url)) {
			if (isNosImage(url)) {
				url = resizeNosImageUrl(url, width, height);
			} else if (isImageServerUrl(url)) {
				url = appendFitParams(url, width, height);
			} else {
				url = buildGifUrl(url, width, height);
			}
		}
		
		return url;
	}
	
	/**
	 * Needs both sides positive, otherwise it returns null even for URLs it would not rewrite.
	 * Example: when initScreenMetrics has not run, getIconUrl returns null for a non-empty URL.
	 */
	private static String resizeImageUrlStrict(String url, int width, int height) {
		if (width > 0 && height > 0) {
			if (!isPrisUrl(url) && !isGifUrl(url)) {
				if (isNosImage(url)) {
					url = resizeNosImageUrl(url, width, height);
				} else if (isImageServerUrl(url)) {
					url = appendSquareParams(url, width, height);
				} else {
					url = buildCroppedImageUrl(url, width, height);
				}
			}
		} else {
			url = null;
		}
		
		return url;
	}
	
	/**
	 * Scales by width only. NOS URLs get a height of 0, and other URLs go through the proxy with
	 * "gif=0&w=".
	 */
	private static String resizeImageUrlByWidth(String url, int width) {
		if (!isPrisUrl(url) && !isGifUrl(url)) {
			if (isNosImage(url)) {
				url = resizeNosImageUrl(url, width, 0);
			} else if (isImageServerUrl(url)) {
				url = appendWidthParam(url, width);
			} else {
				url = buildGifWidthUrl(url, width);
			}
		}
		
		return url;
	}
	
	/**
	 * GIF URLs are left as they are. The builder gets a thumbnail of both sides, or of the one
	 * side that is positive.
	 */
	private static String resizeNosImageUrl(String url, int width, int height) {
		if (!isGifUrl(url)) {
			NOSImageUrlUtil.Builder builder = NOSImageUrlUtil.builder(url);
			if (width > 0) {
				if (height > 0) {
					builder.thumbnail(width, height);
				} else {
					builder.thumbnailWidth(width);
				}
			} else if (height > 0) {
				builder.thumbnailHeight(height);
			}
			url = builder.build();
		}
		return url;
	}
	
	private static int iconSize;
	private static int screenWidth;
	public static int getScreenWidth() {
		return screenWidth;
	}
	private static int screenHeight;
	private static int halfScreenHeight;
	private static int halfScreenWidth;
	private static int thirdScreenHeight;
	private static int thirdScreenWidth;
	private static int quarterScreenHeight;
	private static int fifthScreenWidth;

	private static int maxThumbSize;
	private static int defaultImageSize;
	
	private static int columnCount;
	private static int gridSpan;
	
	/**
	 * On a 1080 by 1920 screen this asks for a 540 by 640 crop.
	 */
	protected static String getListImageUrl(String url) {
		if (isAndroid) {
			return resizeImageUrlStrict(url, halfScreenWidth, thirdScreenHeight);
		} else {
			return resizeImageUrlStrict(url, defaultImageSize, defaultImageSize);
		}
	}
	
	protected static String getThumbUrl(String url) {
		return resizeImageUrlByWidth(url, 200);
	}

	public static String getScaledImageUrl(String url) {
		return resizeImageUrlByWidth(url, halfScreenWidth);
	}
	
	protected static String getDetailImageUrl(String url) {
		
		if (isAndroid) {
			return resizeImageUrlStrict(url, halfScreenWidth, thirdScreenHeight);
		} else {
			return resizeImageUrlStrict(url, halfScreenWidth, screenWidth);
		}
	}
	
	protected static String getFullImageUrl(String url) {
		if (isAndroid) {
			return resizeImageUrlStrict(url, screenWidth, screenHeight);
		} else {
			return resizeImageUrlStrict(url, halfScreenWidth, screenWidth);
		}
	}
	
	protected static String getSquareImageUrl(String url) {
		return resizeImageUrlStrict(url, thumbSize, thumbSize);
	}
	
	protected static String getImageUrl(String url, int width, int height) {
		return resizeImageUrl(url, width, height);
	}
	
	/**
	 * Lines are joined with no separator, so line breaks vanish. The reader, and with it the
	 * stream, is closed only when reading ends without an exception.
	 */
	private static String readStream(InputStream is) throws IOException{
		BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8192);
		StringBuffer buffer = new StringBuffer();
		while (true) {
			String line = reader.readLine();
			if (line == null) {
				break;
			} else {
				buffer.append(line);
			}
		}
		reader.close();
		return buffer.toString();
	}

	/**
	 * Reads config JSON from the given stream and then template.html from dirPath. It stores the
	 * template only if both parse. Any failure is printed and leaves root unchanged, which the
	 * caller uses to detect a bad template.
	 */
	private static void loadTemplate(Map<String, Template> root, String key, InputStream inputStream, String dirPath) {
		try {
			String json = readStream(inputStream);
			JSONObject obj = new JSONObject(json);
			Template template = new Template(obj, dirPath);
			json = readStream(new FileInputStream(new File(dirPath, "template.html")));
			template.parseHtml(json);
			root.put(key, template);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	
	/**
	 * 初始化屏幕尺寸相关数据
	 * @param context
	 */
	public static void initScreenMetrics(Context context) {
		
		// A positive width means the metrics were already computed, so later calls with another
		// context change nothing.
		if (TemplateCenter.screenWidth > 0) {
			return;
		}
		
		Resources resources = context.getResources();
		
		iconSize = resources.getDimensionPixelSize(R.dimen.user_icon_size);
		
		if (!isAndroid) {
			int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
			
			// 设备尺寸大
			if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
				columnCount = 4;
				gridSpan = 2;
			} else if (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
				columnCount = 3;
				gridSpan = 2;
			} else if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL) {
				columnCount = 2;
				gridSpan = 2;
			} else {
				columnCount = 4;
				gridSpan = 3;
			}
		}

		WindowManager winManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = winManager.getDefaultDisplay();
		
		// If the SDK string does not parse, 5 is assumed, which skips the raw-size lookup.
		int sdkInt = 5;
		try {
			sdkInt = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
		}
		
		// Raw sizes come through reflection. Whichever side each call returns, the swap below puts
		// the shorter side in screenWidth. Any reflection failure falls through to DisplayMetrics.
		if (sdkInt >= 13) {
			try {
				Method m1 = Display.class.getMethod("getRawWidth");
				Method m2 = Display.class.getMethod("getRawHeight");
				
				screenWidth = (Integer) m2.invoke(display);
				screenHeight = (Integer) m1.invoke(display);
			} catch (Exception e) {
			}
		}
		
		// The fallback runs when reflection gave nothing. Only SDKs before ECLAIR divide by
		// density.
		if (screenWidth <= 0 || screenHeight <= 0) {
			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);
			
			if (VersionUtils.getSdkVersion() >= Build.VERSION_CODES.ECLAIR) {
				screenWidth = metrics.widthPixels;
				screenHeight = metrics.heightPixels;
			} else {
				screenWidth = (int) (metrics.widthPixels / metrics.density);
				screenHeight = (int) (metrics.heightPixels / metrics.density);
			}
		}
		
		// Forces portrait, so 1920 by 1080 becomes width 1080 and height 1920.
		if (screenWidth > screenHeight) {
			int tempInt = screenWidth;
			screenWidth = screenHeight;
			screenHeight = tempInt;
		}

		// For 1080 by 1920: half width 540, half height 960, third width 360, third height 640,
		// quarter height 480, fifth width 216.
		halfScreenHeight = screenHeight >> 1;
		halfScreenWidth = screenWidth >> 1;
		thirdScreenHeight = screenHeight / 3;
		thirdScreenWidth = screenWidth / 3;
		quarterScreenHeight = screenHeight >> 2;
		fifthScreenWidth = screenWidth / 5;

		// columnCount and gridSpan stay 0 on the Android path, so this picks third width and half
		// height. For 1080 by 1920, defaultImageSize is max(360, 960) = 960.
		int maxColumnWidth = gridSpan == 2 ? halfScreenWidth : thirdScreenWidth; 
		
		int spanHeight = columnCount > 2 ? (columnCount == 4 ? quarterScreenHeight : thirdScreenHeight) : halfScreenHeight;
		
		defaultImageSize = maxColumnWidth > spanHeight ? maxColumnWidth : spanHeight;
		
		density = PhoneUtil.getDensity(context);
		
		// A memory level under 20 allows scaling up to the density, capped at 2. Otherwise the
		// scale is 1.
		if (MemoryCpuUtil.getMemoryLevel(context) < 20) {
			if (density >= 2) {
				maxImageScale = 2;
			} else {
				maxImageScale = density;
			}
		} else {
			maxImageScale = 1;
		}
		
		// A third of the width, capped at 200: 1080 gives 200, and 480 gives 160.
		maxThumbSize = screenWidth / 3;
		if (maxThumbSize > 200) {
			maxThumbSize = 200;
		}
		
		largeSize = (int) (128 * density);
		mediumSize = (int) (98 * density);
		normalSize = (int) (110 * density);
		thumbSize = (int) (80 * density);
		
		// Built last because it reads screenWidth and screenHeight, which are set above.
		deviceScriptHeader = buildScriptHeader(context, density);
	}

	/**
	 * Fixed values go in now. Width and height are in dp, for example 1080 / 3 = 360. The rest is
	 * a format string with seventeen placeholders, filled in order by a later String.format:
	 * fullScreenWebview through isCommentNew.
	 */
	public static String buildScriptHeader(Context context,final float density) {
		StringBuilder builder = new StringBuilder(100);
		
		builder.append("<script type=\"text/javascript\">");
		builder.append("window.pris = {");
		
		builder.append("device:\"").append("android").append("\", ");
		builder.append("version:\"").append(AndroidUtil.getVersionName(context)).append("\",");
		builder.append("sdk_version: \"" + VersionUtils.getSdkVersion() + "\",");
		builder.append("lang: \"").append(PhoneUtil.getLocaleTag(context)).append("\",");
		builder.append("protocol: \"").append("1.4.1").append("\",");
		builder.append("density: \"").append(density).append("\",");
		builder.append("width: ").append((int) (screenWidth / density)).append(",");
		builder.append("height: ").append((int) (screenHeight / density)).append(",");
		builder.append("fullScreenWebview: %d,");
		builder.append("orientation: %d,");
		builder.append("webWidth: %d,");
		builder.append("webHeight: %d,");
		builder.append("mode: \"%s\",");
		builder.append("fontLevel: %d,");
		builder.append("nightMode: \"%s\",");
		builder.append("firstOrLastPage: %d,");
		builder.append("showImage: %d,");
		// This slot is inserted raw, with no key or comma of its own, so a value put here must
		// bring its own key and trailing comma.
		builder.append(" %s ");
		builder.append("sourceArticle: %d,");
		builder.append("offLine:\"%s\",");
		builder.append("picMode:\"%s\",");
		builder.append("network:\"%s\",");
		// config and isCommentNew are unquoted, so their values must already be valid JavaScript.
		builder.append("config:%s,");
		builder.append("userId:\"%s\",");
		builder.append("isCommentNew:%s");
		builder.append("};</script>");
		return builder.toString();
	}
	
	/**
	 * The map key is the directory's name, and config.json is read from inside it. A directory
	 * already in the map is skipped.
	 */
	public static void loadSingleTemplate(String absolutePath) {
		if (templateMap == null) {
			templateMap = new HashMap<String, Template>();
		}
		File dirFile = new File(absolutePath);
		if (!dirFile.exists()) {
			return;
		}
		// If loading left no entry, the template files are removed: a directory has its contents
		// deleted, and a plain file is deleted.
		synchronized (templateMap) {
			// 已加载过则跳过
			if (templateMap != null && templateMap.get(dirFile.getName()) != null)
				return;
			
			FileInputStream inputStream = null;
			try {
				File configFile = new File(absolutePath, "config.json");
				inputStream = new FileInputStream(configFile);
				loadTemplate(templateMap, dirFile.getName(), inputStream, configFile.getParent());
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
			//模板解析失败，需要清理模板文件
			if(templateMap.get(dirFile.getName()) == null) {
				if(dirFile.isDirectory()) {
					Util.deleteAllFiles(absolutePath);
				}else {
					if (!dirFile.delete()) {
						NTLog.debug("TemplateCenter", "delete file fail in loadSingleTemplate");
					}
				}
				
			}
		}
	}
	
	
	/**
	 * 构建设置参数
	 * @param context
	 */
	private static List<NameValuePair> buildDeviceParams(Context context, int screenWidth, int screenHeight) {
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("device", "android"));
		params.add(new BasicNameValuePair("deviceId", PhoneUtil.getDeviceId2(context)));
		params.add(new BasicNameValuePair("version", AndroidUtil.getVersionName(context)));
		params.add(new BasicNameValuePair("subver", String.valueOf(AndroidUtil.getBuildNumber(context))));
		params.add(new BasicNameValuePair("lang", PhoneUtil.getLocaleTag(context)));
		params.add(new BasicNameValuePair("protocol", "1.4.1"));
		params.add(new BasicNameValuePair("density", String.valueOf(density)));
		// Parameter names shadow the fields. width and height use the full screen from the fields,
		// and webWidth and webHeight use the arguments. All of them are float dp strings such as
		// "360.0".
		params.add(new BasicNameValuePair("width", String.valueOf(TemplateCenter.screenWidth / density)));
		params.add(new BasicNameValuePair("height", String.valueOf(TemplateCenter.screenHeight / density)));
		params.add(new BasicNameValuePair("webWidth", String.valueOf(screenWidth / density)));
		params.add(new BasicNameValuePair("webHeight", String.valueOf(screenHeight / density)));
		params.add(new BasicNameValuePair("mid", PhoneUtil.getDeviceIdLower(context)));
		params.add(new BasicNameValuePair("sdk_version", String.valueOf(Build.VERSION.SDK_INT)));
		params.add(new BasicNameValuePair("wx_install", String.valueOf(isWeixinInstalled()))); 
		return params;
	}
	
	/**
	 * 微信是否安装
	 */
	public static Boolean wxInstalled = null;
	/**
	 * Scans installed applications once and caches the result in wxInstalled. Later calls read the
	 * cache, so an install after the first call is not seen.
	 */
	public static boolean isWeixinInstalled(){
		if(wxInstalled==null){
			for (ApplicationInfo app : ContextUtil.getContext().getPackageManager()
					.getInstalledApplications(0)) {
				if (app.packageName.equals("com.tencent.mm")) {
					wxInstalled = true;
					return true;
				}
			}
			wxInstalled = false;
			return false;
		}else
			return wxInstalled.booleanValue();
	}
	
	/**
	 * Every value is sent as a string, including numbers. font_family is the only nested array.
	 */
	public static String getDeviceInfoJson(Context context, int screenWidth, int screenHeight) {
		List<NameValuePair> params = buildDeviceParams(context, screenWidth, screenHeight);
		params.add(new BasicNameValuePair("mode", "NORMAL"));
		
		params.add(new BasicNameValuePair("fontLevel", String.valueOf(Setting.toLevelIndex(Setting.loadTextSizeLevel(context)))));
		params.add(new BasicNameValuePair("nightMode", Setting.isLightSkin(context) ? "NIGHT" : "NORMAL"));
		params.add(new BasicNameValuePair("showImage", "1"));
		
		params.add(new BasicNameValuePair("userId", PRISService.getInstance().getUserId()));
		String networkType = "unknown";
		// Network types not listed here keep "unknown".
		switch (PhoneUtil.getNetType(context)) {
			case EWirelessNET:
			case EWirelessWAP:
				networkType = "3g";
				break;
			case EWirelessWIFI:
			case EWirelessWAPI:
				networkType = "wifi";
				break;
			case EWirelessUnknow:
				networkType = "no";
				break;
			}
		params.add(new BasicNameValuePair("network", networkType));
		params.add(new BasicNameValuePair("gender", String.valueOf(PrefConfig.getGender())));
		// An exception stops filling, and the JSON built so far is still returned.
		JSONObject json = new JSONObject(); 
		try {
			for (NameValuePair nameValuePair : params) {
				json.put(nameValuePair.getName(), nameValuePair.getValue());
			}
			json.put("font_family", getFontList());
		} catch (Exception e) {}
		NTLog.debug("TemplateCenter", "getJsonDeviceInfo result:" + json.toString());
		return json.toString();
	}
	
	/**
	 * Always checks that the template's directory still exists on disk.
	 */
	public static Template getTemplate(String mid) {
		return getTemplateCached(mid, true);
	}
	
	/**
	 * The lookup key is EnctryUtil.encrypt(mid), so it finds only entries whose directory name
	 * equals that value.
	 */
	public static Template getTemplateCached(String mid, boolean checkExist) {
		mid = EnctryUtil.encrypt(mid);
		
		Template t = null;
		if (templateMap != null) {
			t = templateMap.get(mid);
		}
		// When checkExist is set, an entry is evicted if its directory is gone, or if listing it
		// gives null or nothing.
		if (t != null && checkExist) {
			File root = new File(t.path);
			if (!root.exists()) {
				t = null;
				templateMap.remove(mid);
			} else {
				String[] files = root.list();
				// 文件夹是空的
				if (files == null || files.length == 0) {
					templateMap.remove(mid);
					t = null;
				}
			}
		}
		
		return t;
	}
	
	public static void clearTemplates() {
		if (templateMap != null) {
			templateMap.clear();
		}
	}
	
	public static String getIconUrl(String url) {
		return TextUtils.isEmpty(url) ? url : resizeImageUrlStrict(url, iconSize, iconSize);
	}
	
	public static String getFullWidthImageUrl(String url) {
		return resizeImageUrlByWidth(url, screenWidth);
	}
	
	/**
	 * Collects fonts that are downloaded and whose files exist, with the HYQH font first when it
	 * has been downloaded.
	 */
	public static JSONArray getFontList() {
		LinkedList<PrisFont> fontList = new LinkedList<PrisFont>();
		
		if (PrisFonts.isHyqhFontDownloaded()) {
			PrisFont fzlthFont = PrisFont.getFzlthFont(ContextUtil.getContext().getString(R.string.fzlth_default_font_text), "HYQH");
			if(fzlthFont.isFontExist()){
				fontList.add(fzlthFont);
			}
			
			List<PrisFont> ps = ManagerFonts.queryFontsExcluding(ContextUtil.getContext(), ContextUtil.getContext().getString(R.string.fzlth_default_font_text));
			if (ps != null) {
				for (int i = 0; i < ps.size(); i++) {
					PrisFont font = ps.get(i);
					if (font.isDownloaded()) {
						if(font.isFontExist()){
							fontList.add(font);
						}
					}
				}
			}
		} else {
			List<PrisFont> ps = ManagerFonts.queryFontsExcluding(ContextUtil.getContext(), null);
			if (ps != null) {
				for (int i=0; i<ps.size(); ++i) {
					PrisFont font = ps.get(i);
					if (font.isDownloaded()) {
						if(font.isFontExist()){
							fontList.add(font);
						}
					}
				}
			}
		}
		
		String setting = PrisFontManager.getInstance().getFontUrl();

		JSONArray array;
		try {
			// DEFAULT always comes first. An entry's "type" is 0 when it is the one selected:
			// DEFAULT when no font URL is set, a font when its file URL equals the setting.
			if (fontList!=null && fontList.size()!=0){
				array = new JSONArray();
				JSONObject defaultFont = new JSONObject();
				defaultFont.put("name", "DEFAULT");
				defaultFont.put("path", "");
				if (setting == null) {
					defaultFont.put("type", 0);
				} else {
					defaultFont.put("type", 1);
				}
				array.put(defaultFont);
				for (PrisFont font : fontList) {
					JSONObject item = new JSONObject();
					if (font.getName().equals(ContextUtil.getContext().getString(R.string.fzlth_default_font_text))) {
						item.put("name", "HY QiHei50");
					} else {
						item.put("name", font.getName());
					}
					String path = "file://" + PrisFonts.getFontPath(font.getPath());
					item.put("path", path);
					item.put("type", setting != null && setting.equals(path) ? 0 : 1);
					array.put(item);
				}
				// When a font URL is set, Lora is listed even if it is hidden.
				if (!AndroidUtil.isLoraFontHidden() || setting != null) {
					JSONObject lora = new JSONObject();
					lora.put("name", "Lora-Regular");
					lora.put("path", "file:///android_asset/fonts/Lora-Regular.ttf");
					lora.put("type", 1);
					array.put(lora);
				}
			}else{
				// With no extra fonts, DEFAULT is marked selected whatever the setting is.
				array = new JSONArray();
				JSONObject defaultFont = new JSONObject();
				defaultFont.put("name", "DEFAULT");
				defaultFont.put("path", "");
				defaultFont.put("type", 0);
				array.put(defaultFont);
				if (!AndroidUtil.isLoraFontHidden()) {
					JSONObject lora = new JSONObject();
					lora.put("name", "Lora-Regular");
					lora.put("path", "file:///android_asset/fonts/Lora-Regular.ttf");
					lora.put("type", 1);
					array.put(lora);
				}
			}
		} catch (Exception e) {
			// A JSON error returns null rather than a partial array.
			array = null;
		}
		
		return array;
	}
	
	static String bookClickTag = "web:getbooksubscriptionclick;sourceid=";
	
	static String sourceClickTag = "web:getsourcesubscriptionclick;sourceid=";
	
	/**
	 * Matches the tag followed by one or more word characters or hyphens, for example
	 * "sourceid=ab-12".
	 */
	private static Pattern bookClickPattern = Pattern.compile(
			bookClickTag + "(\\w|\\-)+"
	);
	
	private static Pattern sourceClickPattern = Pattern.compile(
			sourceClickTag + "(\\w|\\-)+"
	);
}
