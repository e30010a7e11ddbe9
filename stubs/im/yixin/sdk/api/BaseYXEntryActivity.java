/* Stand-in for the Yixin open SDK (outside code, not served; its names are the obfuscated ones the app calls). */
package im.yixin.sdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** The screen the Yixin app answers a share to: the answer arrives in the intent's extras. */
public abstract class BaseYXEntryActivity extends Activity {
    protected abstract IYXAPI a();

    public abstract void a(BaseReq req);

    public abstract void a(BaseResp resp);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        if (intent == null || !intent.hasExtra("_yxapi_resp_transaction")) {
            finish();
            return;
        }
        SendMessageToYX.Resp resp = new SendMessageToYX.Resp();
        resp.a = intent.getIntExtra("_yxapi_resp_errcode", -1);
        resp.b = intent.getStringExtra("_yxapi_resp_errstr");
        resp.c = intent.getStringExtra("_yxapi_resp_transaction");
        a(resp);
    }
}
