package com.cydanex.commonreader.book.util;

import android.content.Context;

/** The application context of the reader engine, set by ReaderSdk.init. */
public final class ContextUtil {
    private static Context context;

    private ContextUtil() {
    }

    public static void setContext(Context context) {
        ContextUtil.context = context;
    }

    public static Context getContext() {
        return context;
    }
}
