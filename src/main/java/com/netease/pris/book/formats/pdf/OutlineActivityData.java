package com.netease.pris.book.formats.pdf;

/** The outline of the open PDF, handed from the reader to the outline screen. */
public class OutlineActivityData {
    public OutlineItem[] outlineItems;
    private static OutlineActivityData instance;

    public static void set(OutlineActivityData data) {
        instance = data;
    }

    public static OutlineActivityData getInstance() {
        if (instance == null) {
            instance = new OutlineActivityData();
        }
        return instance;
    }
}
