/* Stand-in for the Alipay share SDK (outside code, not served): only what the app calls. */
package com.alipay.share.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class APAPIFactory {
    private static final String ZFB_PACKAGE = "com.eg.android.AlipayGphone";

    public static IAPApi createZFBApi(final Context context, final String appId, boolean checkSignature) {
        return new IAPApi() {
            private String registered;

            @Override
            public boolean registerApp(String id) {
                registered = id;
                return isZFBAppInstalled();
            }

            /**
             * Without the Alipay app a request cannot be sent; with it, the request goes to the Alipay app (its
             * transaction, and a shared page's title and address).
             */
            @Override
            public boolean sendReq(BaseReq req) {
                if (registered == null || !isZFBAppInstalled() || req == null) {
                    return false;
                }
                Intent send = new Intent(Intent.ACTION_SEND).setPackage(ZFB_PACKAGE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("_alipay_req_transaction", req.transaction);
                if (req instanceof SendMessageToZFB.Req && ((SendMessageToZFB.Req) req).message != null) {
                    APMediaMessage message = ((SendMessageToZFB.Req) req).message;
                    send.putExtra("_alipay_req_title", message.title);
                    if (message.mediaObject instanceof APWebPageObject) {
                        send.putExtra("_alipay_req_url", ((APWebPageObject) message.mediaObject).webpageUrl);
                    }
                }
                context.startActivity(send);
                return true;
            }

            /** An answer from the Alipay app carries its error code and transaction. */
            @Override
            public boolean handleIntent(Intent intent, IAPAPIEventHandler handler) {
                if (intent == null || handler == null || !intent.hasExtra("_alipay_resp_transaction")) {
                    return false;
                }
                BaseResp resp = new SendMessageToZFB.Resp();
                resp.errCode = intent.getIntExtra("_alipay_resp_errcode", -1);
                resp.errStr = intent.getStringExtra("_alipay_resp_errstr");
                resp.transaction = intent.getStringExtra("_alipay_resp_transaction");
                handler.onResp(resp);
                return true;
            }

            @Override
            public boolean isZFBAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(ZFB_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean isZFBSupportAPI() {
                return isZFBAppInstalled();
            }
        };
    }
}
