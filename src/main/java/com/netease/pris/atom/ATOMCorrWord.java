/*
 * Collects a corrwords element. Every child is attached as usual, and each child named w is also
 * kept, in arrival order, in a lazily created words list.
 */
package com.netease.pris.atom;

import com.netease.xml.XMLTag;

import java.util.LinkedList;

public class ATOMCorrWord extends XMLTag {
    LinkedList<XMLTag> words;

    public ATOMCorrWord() {
        super("corrwords");
    }

    @Override
    public XMLTag addChild(String name, String value) {
        XMLTag child = new XMLTag(name, value);
        if (name != null) {
            if (name.equals("w")) {
                addWord(child);
            }
        }
        if (value != null) {
            child.setValue(value);
        }
        return addChild(child);
    }

    private void addWord(XMLTag tag) {
        // The list stays null until the first w child arrives.
        if (this.words == null) {
            this.words = new LinkedList<XMLTag>();
        }

        this.words.add(tag);
    }
}
