/* Stand-in for the Crashlytics crash reporter on Fabric (outside code, not served): crashes are only written to the log. */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Fabric {
    private static final List<Kit> kits = new ArrayList<Kit>();

    public static synchronized void with(Context context, Kit... started) {
        for (Kit kit : started) {
            if (!kits.contains(kit)) {
                kits.add(kit);
                kit.onStart(context);
            }
        }
    }
}
