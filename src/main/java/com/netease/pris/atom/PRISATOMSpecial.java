/*
 * Models a pris:special node in which each child named special, in any letter case, becomes an
 * ATOMEntry. Each such entry is kept both as a child and in the entries list, in arrival order;
 * other children stay plain tags.
 */
package com.netease.pris.atom;

import android.text.TextUtils;

import com.netease.xml.XMLTag;

import java.util.LinkedList;
import java.util.List;

/**
 * pris:special 节点，收集其中的 special 条目
 */
public class PRISATOMSpecial extends XMLTag {

    LinkedList<ATOMEntry> entries;

    public PRISATOMSpecial() {
        super("pris:special");
    }

    @Override
    public XMLTag addChild(String tag, String value) {
        String tagStr = tag.toLowerCase();
        XMLTag child = new XMLTag(tagStr, value);
        if (!TextUtils.isEmpty(tagStr)) {
            switch (tagStr.charAt(0)) {
                case 's':
                    if (tagStr.equals("special")) {
                        // A special child becomes a new, empty ATOMEntry, so the value passed in
                        // is not set on it.
                        ATOMEntry entry = new ATOMEntry();
                        child = entry;
                        addEntry(entry);
                    }
                    break;
                default:
                    break;
            }
        }
        return addChild(child);
    }

    private void addEntry(ATOMEntry entry) {
        if (entries == null) {
            entries = new LinkedList<ATOMEntry>();
        }
        entries.add(entry);
    }

    /**
     * Returns the list itself, which is null until the first special child arrives.
     */
    public List<ATOMEntry> getEntries() {
        return entries;
    }

}
