package com.cydanex.commonreader;

import android.graphics.Typeface;

/** The host's fonts; any method may return null for the platform default. */
public interface ITypefaceHelp {
    Typeface getTypeface(String fontFamily);

    Typeface getTitleTypeface();

    Typeface getDefaultTypeface();

    Typeface getBoldTypeface();
}
