// Stand-in for the MSA device-id SDK's native loader (com.bun.miitmdid): there is no native library to load here.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {

    public static void InitEntry(Context context) {
    }
}
