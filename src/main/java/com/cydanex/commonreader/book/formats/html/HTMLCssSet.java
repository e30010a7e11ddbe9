/*
 * Parses CSS text into a map from selector to parsed style. addCss strips comments, walks the text
 * one brace block at a time, splits the selector list before each block on commas and parses the
 * declarations with CssStyle. Each selector gets that style, merged with any style already stored
 * under it by an earlier block or an earlier addCss call. getStyle reads the map, and clear drops
 * it so the next addCss starts from an empty map.
 */
package com.cydanex.commonreader.book.formats.html;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * CSS若干
 *
 */
public class HTMLCssSet {
    /**
     * Stays null until the first addCss with non-null text, and clear sets it back to null, so
     * getStyle returns null for every name in either state.
     */
    private Map<String, CssStyle> styles = null;

    public HTMLCssSet() {
    }

    public CssStyle getStyle(String styleName) {
        return styles != null && styles.containsKey(styleName) ? styles.get(styleName) : null;
    }

    /**
     * 解析CSS集（一个文件）
     *
     * @param csses css数据
     */
    public void addCss(String csses) {
        if (csses != null) {
            if (styles == null) {
                styles = new HashMap<String, CssStyle>(16);
            }

            // 解析CSS
            csses = csses.replaceAll("(?<!:)\\/\\/.*|\\/\\*[\\s\\S]*?\\*\\/", ""); //去除注释

            int light = 0;
            int length = csses.length();
            Vector<String> vector;
            CssStyle style;
            int itemsLen;

            int open = csses.indexOf('{', light);  //开始位置
            int close = csses.indexOf('}', light);  //结束位置

            // Stops when either brace is missing or a '}' comes before the next '{'; in "a{x}
            // }b{y}" the second search finds the stray '}' first, so block b is never read.
            while (open != -1 && close != -1 && open < close) {
                // The selector list is the text from the end of the previous block up to this
                // block's '{'.
                vector = CssStyle.splitCommas(csses, light, open);
                style = CssStyle.parse(csses, open + 1, close, (byte) 0);

                if (vector != null && style != null) {
                    itemsLen = vector.size();
                    for (int i = 0; i < itemsLen; i++) {
                        String selector = vector.elementAt(i);
                        if (selector != null) {
                            if (!styles.containsKey(selector)) {
                                styles.put(selector, style);
                            } else {
                                styles.put(selector, CssStyle.merge(style, styles.get(selector)));
                            }
                        }
                    }
                } else {
                    // One block that fails to parse ends the whole call; blocks stored before it
                    // stay in the map.
                    return;
                }

                // Searching resumes just past this block's '}'.
                light = close + 1;
                if (light < length) {
                    open = csses.indexOf('{', light);
                    close = csses.indexOf('}', light);
                } else {
                    break;
                }
            }
        }
    }

    public void clear() {
        if (styles != null) {
            styles.clear();
            styles = null;
        }
    }
}
