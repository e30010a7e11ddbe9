/* Stand-in for the Yixin open SDK (outside code, not served; its names are the obfuscated ones the app calls). */
package im.yixin.sdk.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import im.yixin.sdk.channel.YXMessageProtocol;

/** Receives the Yixin app's start broadcast; the app answers by registering its id again. */
public abstract class YXAPIBaseBroadcastReceiver extends BroadcastReceiver {
    protected abstract String a();

    protected YXMessageProtocol lastProtocol;

    protected void a(YXMessageProtocol protocol) {
        lastProtocol = protocol;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        a(new YXMessageProtocol(intent == null ? null : intent.getAction(), a()));
    }
}
