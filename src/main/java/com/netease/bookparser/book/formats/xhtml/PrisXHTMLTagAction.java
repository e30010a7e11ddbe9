/*
 * Base for the per-tag handlers that the reader looks up by lower-cased tag name. On a start tag
 * the reader calls handleStartTag and then pushes whatever getStyleEntry returns; on the end tag
 * it calls handleEndTag and pops. A subclass that wants a style must call computeStyleEntry inside
 * handleStartTag, which builds a day CssStyle and a night CssStyle from the attributes and the
 * chapter's two style sheets.
 */
package com.netease.bookparser.book.formats.xhtml;

import com.netease.bookparser.book.core.xml.NEStringMap;
import com.netease.bookparser.book.formats.html.TagStyleEntry;
import com.cydanex.commonreader.book.formats.html.CssStyle;
import com.cydanex.commonreader.book.formats.html.HtmlTag;

public abstract class PrisXHTMLTagAction {
	/**
	 * Holds the last entry this instance computed. One instance can serve several tags (b, i, sub
	 * and sup share one), and the field stays null if no entry was ever computed.
	 */
	private TagStyleEntry styleEntry; // remember Xhtml file style entry

	protected abstract void handleStartTag(PrisXHTMLReader reader,
			NEStringMap attributes, String tag);

	protected abstract void handleEndTag(PrisXHTMLReader reader);

	public TagStyleEntry computeStyleEntry(PrisXHTMLReader reader,
			NEStringMap attributes, String tag) {
		CssStyle normalStyles = buildStyle(false, reader, attributes, tag);
		CssStyle nightModeStyles = buildStyle(true, reader, attributes, tag);
		CssStyle[] styles = new CssStyle[] { normalStyles, nightModeStyles };

		// peekStyle returns the enclosing tag's entry, or null at the top level, so each entry is
		// combined with its parent's entry.
		styleEntry = TagStyleEntry.merge(reader.peekStyle(), styles);
		return styleEntry;
	}

	/**
	 * 构建可在Chapter中使用的CssStyle。
	 * 
	 * @param isNightMode 指定是否夜晚模式。
	 */
	public CssStyle buildStyle(boolean isNightMode, PrisXHTMLReader reader,
			NEStringMap attributes, String tag) {
		// Styles are merged in this order: the inline style attribute, then the #id rule, then
		// each class, then the bare tag rule. At each step the primary sheet comes before the
		// secondary one.
		final byte tagId = HtmlTag.getTagId(tag);
		CssStyle tmpStyle = null;

		// this style is from inline 
		String inlineCss = attributes.getValue("style");
		if (inlineCss != null) {
			tmpStyle = CssStyle.parse(inlineCss, tagId);
		}

		if (tmpStyle == null) {
			tmpStyle = new CssStyle(tagId);
		}

		// id style from css
		String idClass = attributes.getValue("id");
		if (idClass != null) {
			idClass = "#" + idClass;
			final CssStyle idPrimaryCssStyle = reader.chapter.getCss().getStyle(
					idClass);
			if (idPrimaryCssStyle != null) {
				tmpStyle = CssStyle.merge(tmpStyle, idPrimaryCssStyle);
			}
			final CssStyle idStyle = reader.chapter.getSecondaryCss().getStyle(
					idClass);
			if (idStyle != null) {
				tmpStyle = CssStyle.merge(tmpStyle, idStyle);
			}
		}

		// get class from attributes
		String[] tempClasses = null;
		String tempClass = attributes.getValue("class");
		if (tempClass != null && tempClass.trim().length() > 0) {
			// Splitting on single spaces leaves empty pieces where spaces repeat: "a  b" gives a,
			// "", b. The loop skips the empty pieces and applies b before a.
			tempClasses = tempClass.split(" ");
		}

		if (tempClasses != null) {
			for (int i = tempClasses.length - 1; i >= 0; i--) {
				if (tempClasses[i].trim().length() == 0) {
					continue;
				}
				tmpStyle = applyClassStyle(isNightMode, reader, tmpStyle,
						tempClasses[i], tag);
			}
		}

		final CssStyle tagPrimaryCssStyle = reader.chapter.getCss().getStyle(tag);
		if (tagPrimaryCssStyle != null) {
			tmpStyle = CssStyle.merge(tmpStyle, tagPrimaryCssStyle);
		}

		final CssStyle tagStyle = reader.chapter.getSecondaryCss().getStyle(tag);
		if (tagStyle != null) {
			tmpStyle = CssStyle.merge(tmpStyle, tagStyle);
		}

		return tmpStyle;
	}

	/**
	 * 应用标签类型选择符样式。
	 * 
	 * @return 应用了标签类型选择符样式的样式对象。
	 */
	private CssStyle applyClassStyle(boolean isNightMode,
			PrisXHTMLReader reader, CssStyle originStyle, String tempClass,
			String tag) {
		CssStyle tmpStyle = originStyle;
		CssStyle tempStyle;
		// if it's color style, use .nightMode prefix in night mode
		final String nightModeClassPrefix = (tempClass.indexOf("color") != -1 && isNightMode) ? ".nightMode " : "";
		String classSelector;

		classSelector = nightModeClassPrefix + tag + "." + tempClass;
		tempStyle = reader.chapter.getCss().getStyle(classSelector);
		if (tempStyle != null) {
			tmpStyle = CssStyle.merge(tmpStyle, tempStyle);
		}
		tempStyle = reader.chapter.getSecondaryCss().getStyle(classSelector);
		if (tempStyle != null) {
			tmpStyle = CssStyle.merge(tmpStyle, tempStyle);
		}

		classSelector = nightModeClassPrefix + "." + tempClass;
		tempStyle = reader.chapter.getCss().getStyle(classSelector);
		if (tempStyle != null) {
			tmpStyle = CssStyle.merge(tmpStyle, tempStyle);
		}
		tempStyle = reader.chapter.getSecondaryCss().getStyle(classSelector);
		if (tempStyle != null) {
			// .yd-copyright 以相反的顺序合并
			if (classSelector.equals(".yd-copyright")) {
				tmpStyle = CssStyle.merge(tempStyle, tmpStyle);
			} else {
				tmpStyle = CssStyle.merge(tmpStyle, tempStyle);
			}
		}

		return tmpStyle;
	}

	public boolean hasClass(String clsAttr, String cls) {
		if (clsAttr == null || clsAttr.trim().length() == 0) {
			return false;
		}

		// Matches whole tokens exactly, so "note big" contains "big" but not "bi".
		String[] clses = clsAttr.split(" ");
		for (int i = 0; i < clses.length; i++) {
			if (clses[i].equals(cls)) {
				return true;
			}
		}

		return false;
	}

	public TagStyleEntry getStyleEntry() {
		return styleEntry;
	}

}
