package com.cydanex.commonreader;

import android.content.Context;

import com.cydanex.commonreader.book.util.ContextUtil;

/** Entry of the reader engine: the host calls init once at start. */
public final class ReaderSdk {
    private ReaderSdk() {
    }

    public static void init(Context context) {
        Context app = context.getApplicationContext();
        ContextUtil.setContext(app != null ? app : context);
    }
}
