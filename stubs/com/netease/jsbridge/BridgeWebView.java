// Stand-in for the JS-bridge SDK's BridgeWebView: a WebView whose pages call named native handlers
// (through BridgeClient's bridge URLs) and receive calls from native code (callHandler).
package com.netease.jsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {
    private final Map<String, NEJBHandler> handlers = new HashMap<String, NEJBHandler>();

    public BridgeWebView(Context context) {
        super(context);
        setBridgeClient(new BridgeClient());
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBridgeClient(new BridgeClient());
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBridgeClient(new BridgeClient());
    }

    public void registerHandler(String name, NEJBHandler handler) {
        if (name != null) {
            handlers.put(name, handler);
        }
    }

    public void setBridgeClient(BridgeClient client) {
        client.webView = this;
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(client);
    }

    /** Calls the page's JS handler of that name with the data (a JSON text). */
    public void callHandler(String name, String data) {
        runJs("window." + BridgeClient.JS_NAME + "&&" + BridgeClient.JS_NAME + "._fromNative("
                + JSONObject.quote(name) + "," + JSONObject.quote(data == null ? "" : data) + ")");
    }

    /** A call from the page: the handler's answer goes back to the page's callback id. */
    void dispatch(String name, String data, final String callbackId) {
        NEJBHandler handler = handlers.get(name);
        if (handler == null) {
            return;
        }
        handler.handle(data, new CallBackFunction() {
            @Override
            public void onCallBack(String result) {
                if (callbackId != null && callbackId.length() > 0) {
                    runJs(BridgeClient.JS_NAME + "._callback(" + JSONObject.quote(callbackId) + ","
                            + JSONObject.quote(result == null ? "" : result) + ")");
                }
            }
        });
    }

    private void runJs(final String js) {
        post(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(js, null);
            }
        });
    }
}
