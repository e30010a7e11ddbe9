/* Stand-in for the Crashlytics crash reporter on Fabric (outside code, not served): crashes are only written to the log. */
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {
    protected abstract void onStart(Context context);
}
