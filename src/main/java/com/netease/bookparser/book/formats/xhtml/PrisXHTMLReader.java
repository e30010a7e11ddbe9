package com.netease.bookparser.book.formats.xhtml;

import com.netease.bookparser.BookParser;
import com.netease.bookparser.book.core.xml.NEStringMap;
import com.netease.bookparser.book.core.xml.NEXMLReaderAdapter;
import com.netease.bookparser.book.formats.html.TagStyleEntry;
import com.netease.bookparser.book.formats.util.MiscUtil;
import com.netease.bookparser.book.natives.NEFile;
import com.netease.bookparser.cache.SDKCacheManagerEx;
import com.netease.bookparser.util.ContextUtil;
import com.cydanex.commonreader.book.formats.html.CssStyle;
import com.cydanex.commonreader.book.model.PrisTextChapter;
import com.cydanex.commonreader.book.model.PrisTextParagraph;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

/**
 * XHTML文件书本内容解析器 
 * 
 */
public class PrisXHTMLReader extends NEXMLReaderAdapter {
	private static ArrayList<String> ignoredTags = new ArrayList<String>();
	private final HashMap<String, PrisXHTMLTagAction> tagActions = new HashMap<String, PrisXHTMLTagAction>();
	String baseDirectory;
	boolean inBody;//是否处于body中

	boolean preformatted;//是否采用预格式化文本输出
	boolean hidden;//是否采用隐藏文本输出

	final Stack<TagStyleEntry> styleStack = new Stack<TagStyleEntry>();

	boolean pending;
	String pendingText;
	
	public PrisXHTMLReader() {
	}
	/**
	 * @param isOldBook 是否加载缓存样式
	 */
	public PrisXHTMLReader(String url, boolean isOldBook) {
		cacheKey = url;
		useCache = isOldBook;
	}

	/**
	 * 注册指定标签的动作
	 * @param aTag 标签名称
	 * @param aAction 动作实例
	 * @return 此前为该标签注册的动作
	 */
	public PrisXHTMLTagAction registerTagAction(String aTag, PrisXHTMLTagAction aAction) {
		PrisXHTMLTagAction tmp = tagActions.get(aTag);
		tagActions.put(aTag, aAction);
		return tmp;
	}
	
	/**
	 * 注册所有标签动作
	 */
	public void registerTagActions() {
		if (tagActions.isEmpty() == false) {
			return;
		}

		// Tags with action
		registerTagAction("body", new PrisXHTMLTagBodyAction());
		registerTagAction("script", new PrisXHTMLTagScriptAction());
		registerTagAction("style", new PrisXHTMLTAGCssAction());
		registerTagAction("p", new PrisXHTMLTagParagraphAction());
		registerTagAction("h1", new PrisXHTMLTagParagraphWithControlAction((byte) 31));
		registerTagAction("h2", new PrisXHTMLTagParagraphWithControlAction((byte) 32));
		registerTagAction("h3", new PrisXHTMLTagParagraphWithControlAction((byte) 33));
		registerTagAction("h4", new PrisXHTMLTagParagraphWithControlAction((byte) 34));
		registerTagAction("h5", new PrisXHTMLTagParagraphWithControlAction((byte) 35));
		registerTagAction("h6", new PrisXHTMLTagParagraphWithControlAction((byte) 36));
		registerTagAction("li", new PrisXHTMLTagItemAction());
		registerTagAction("a", new PrisXHTMLTagHyperlinkAction());
		// 添加图片
		registerTagAction("img", new PrisXHTMLTagImageAction(null, "src"));
		// svg
		registerTagAction("image", new PrisXHTMLTagImageAction("http://www.w3.org/1999/xlink", "href"));
		registerTagAction("object", new PrisXHTMLTagImageAction(null, "data"));
		registerTagAction("br", new PrisXHTMLTagBrAction());
		registerTagAction("dt", new PrisXHTMLTagParagraphAction());
		
		registerTagAction("hr", new PrisXHTMLTagHrAction());
		registerTagAction("link", new PrisXHTMLTagLinkAction());
		registerTagAction("td", new PrisXHTMLTagParagraphAction());
		registerTagAction("th", new PrisXHTMLTagParagraphAction());
		registerTagAction("span", new PrisXHTMLTagSpanAction());

		// Inline tags
		final PrisXHTMLTagSimpleInlineAction inline = new PrisXHTMLTagSimpleInlineAction();
		registerTagAction("b", inline);
		registerTagAction("i", inline);
		registerTagAction("sub", inline);
		registerTagAction("sup", inline);
	}
	
	
	
	/**
	 * 加载样式
	 */
	private void loadStyles() {
		if (loadCachedStyles()) {
			return;
		}
		if (loadCssFromCacheFiles()) {
			return;
		}
		if (loadAssetCss()) {
			return;
		}
		chapter.getSecondaryCss().clear();
	}

	/**
	 * 从按cacheKey缓存的Css文件加载样式
	 * @return 是否加载成功
	 */
	private boolean loadCachedStyles() {
		FileInputStream is = null;
		File cssFile = SDKCacheManagerEx.getCssCacheFile(cacheKey);
		if (cssFile != null) {
			try {
				is = new FileInputStream(cssFile);
				String css = readAll(is).trim();
				chapter.getSecondaryCss().addCss(css);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return false;
	}

	/**
	 * 从缓存的两个Css文件加载样式
	 */
	private boolean loadCssFromCacheFiles() {
		FileInputStream is = null;
		File[] cssFiles = SDKCacheManagerEx.getCssCacheFiles();
		if (cssFiles != null && cssFiles.length >= 2 && cssFiles[0] != null && cssFiles[1] != null) {
			try {
				is = new FileInputStream(cssFiles[0]);
				String css = readAll(is).trim();
				chapter.getSecondaryCss().addCss(css);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			try {
				is = new FileInputStream(cssFiles[1]);
				String css = readAll(is).trim();
				chapter.getSecondaryCss().addCss(css);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			return true;
		}

		return false;
	}

	/**
	 * 加载Asset下面的Css文件
	 * @return 第二个Css文件是否加载成功
	 */
	private boolean loadAssetCss() {
		InputStream is = null;
		try {
			is = ContextUtil.getContext().getResources().getAssets().open(BookParser.getCssAssetName());
			String css = readAll(is).trim();
			chapter.getSecondaryCss().addCss(css);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		try {
			is = ContextUtil.getContext().getResources().getAssets().open("phone-jb-iphone5.css");
			String css = readAll(is).trim();
			chapter.getSecondaryCss().addCss(css);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return false;
	}

	public String readAll(InputStream is) throws IOException {
		// 先收集全部字节再解码，避免多字节字符在缓冲区边界处被截断
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int length = -1;
		byte[] buff = new byte[4096];
		while ((length = is.read(buff)) != -1) {
			out.write(buff, 0, length);
		}
		return new String(out.toByteArray());
	}

	boolean useCache;
	PrisTextChapter chapter;
	PrisTextParagraph paragraph;
	// this is temp object used during parsing
	StringBuilder textBuffer;
	String cacheKey;
	CssStyle styles[];
	public PrisTextChapter parseChapter(NEFile file) {
		registerTagActions();
		inBody = true;
		preformatted = false;

		if (styleStack != null) {
			styleStack.clear();
		}

		textBuffer = new StringBuilder();
		chapter = new PrisTextChapter();
		paragraph = null;

		if (useCache) {
			loadStyles();
		}

		baseDirectory = MiscUtil.getDirectoryPath(file);
		boolean result = readDocument(file);
		if (result) {
			return chapter;
		} else {
			return null;
		}
	}

	@Override
	public boolean startElementHandler(String tagName, NEStringMap attributes) {
		final String id = attributes.getValue("id");
		if (id != null && paragraph != null) {
			paragraph.setAnchor(id);
		}

		final PrisXHTMLTagAction action = tagActions.get(tagName.toLowerCase());
		if (action != null) {
			action.handleStartTag(this, attributes, tagName);
			pushStyle(action.getStyleEntry());
		}
		return false;
	}

	@Override
	public boolean endElementHandler(String tagName) {
		final PrisXHTMLTagAction action = tagActions.get(tagName.toLowerCase());
		if (action != null) {
			action.handleEndTag(this);
			popStyle();
		}
		return false;
	}

	@Override
	public void characterDataHandler(char[] ch, int start, int length, boolean preformatted) {
		int skip = 0;
		final boolean isTitle = paragraph != null && paragraph.getKind() == 21;

		if (inBody && preformatted) {
			// 跳过左边无用的字符 
			while (skip < length) {
				boolean isSkip = false;
				final char sym = ch[start + skip];
				if (isTitle) {
					switch (sym) {
					case '\b':
					case '\t':
					case '\u000b':
					case '\f':
					case '\r':
						isSkip = true;
						break;
					}
				} else {
					switch (sym) {
					case '\b':
					case '\t':
					case '\n':
					case '\u000b':
					case '\f':
					case '\r':
					case ' ':
					case '\u3000':			// 跳过全角空格 Ideographic Space(U+3000)
						isSkip = true;
						break;
					}
				}

				if (isSkip == true) {
					skip += 1;
				} else {
					break;
				}
			}
			start += skip;
			length -= skip;
		}

		if (length > 0) {
			if (this.preformatted && !this.hidden) {
				this.hidden = true;
			}
			if (this.hidden) {
				this.textBuffer.append(ch, start, length);
			}
		}
	}

	public static List<String> emptyStringList() {
		return Collections.emptyList();
	}

	@Override
	public List<String> getExternalDtds() {
		return emptyStringList();
	}

	@Override
	public boolean processNamespaces() {
		return true;
	}

	@Override
	public boolean keepAttributeValues() {
		return true;
	}

	public TagStyleEntry peekStyle() {
		return styleStack.isEmpty() ? null : styleStack.peek();
	}

	public void pushStyle(TagStyleEntry entry) {
		styleStack.push(entry);
	}

	public TagStyleEntry popStyle() {
		if (!styleStack.isEmpty()) {
			final TagStyleEntry entry = styleStack.pop();
			final TagStyleEntry current = peekStyle();
			if (current != null) {
				hidden = current.isEnabled();
			}
			return entry;
		} else {
			return null;
		}
	}
}
