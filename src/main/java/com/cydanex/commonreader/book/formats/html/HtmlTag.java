package com.cydanex.commonreader.book.formats.html;

import java.util.HashMap;

/**
 * Ids of the HTML tags that readers and styles act on; 0 for any other tag. An id is also the
 * type of the tag's CssStyle, whose presets it picks: 6 to 11 headings, 13 bold, 14 italic, 27
 * subscript, 28 superscript.
 */
public final class HtmlTag {
    private static final HashMap<String, Byte> IDS = new HashMap<>();

    static {
        String[][] tags = {
                {"html"}, {"head"}, {"body"}, {"title"}, {"p"}, {"h1"}, {"h2"}, {"h3"}, {"h4"}, {"h5"}, {"h6"},
                {"ul"}, {"b", "strong"}, {"i", "em"}, {"ol"}, {"li"}, {"dl"}, {"style"}, {"dd"}, {"dt"}, {"a"},
                {"script"}, {"pre"}, {"code"}, {"select"}, {"img"}, {"sub"}, {"sup"}, {"div"}, {"span"}, {"br"},
                {"hr"}, {"table"}, {"td"}, {"th"}, {"tr"}};
        for (int i = 0; i < tags.length; i++) {
            for (String tag : tags[i]) {
                IDS.put(tag, (byte) (i + 1));
            }
        }
    }

    private HtmlTag() {
    }

    public static byte getTagId(String tag) {
        if (tag == null) {
            return 0;
        }
        Byte id = IDS.get(tag.toLowerCase());
        return id != null ? id : 0;
    }
}
