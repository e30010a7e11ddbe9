/*
 * Hosts a credit web page that starts either with a ready URL or with a currentUrl that must first
 * be resolved through PRISAPI. When no "url" extra is present, onCreate, reloadData and a
 * successful login (request 101) submit a request for currentUrl, and urlCallback loads the URL
 * that comes back. pendingRequestId ties each submitted request to its answer and is reset to -1
 * once the answer is handled. The static creditsListener set here sends page logins to the login
 * screen. A token fetched through updateRequestId is pushed into the page's tokenCallBack script.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.netease.Log.NTLog;
import com.netease.activity.util.ToastUtils;
import com.netease.pris.PRISAPI;
import com.netease.pris.PRISCallback;
import com.netease.pris.R;
import com.netease.pris.app.PrisAppLike;
import com.netease.service.pris.PRISService;

import org.json.JSONException;
import org.json.JSONObject;

public class DuibaActivity extends DuibaCreditActivity {

    /**
     * Opens the page directly: the base onCreate turns the "url" extra into initialUrl and loads
     * it at once.
     */
    public static void startWithUrl(Context activity, String url) {
        Intent mIntent = new Intent();
        mIntent.putExtra("url", url);
        mIntent.setClass(activity, DuibaActivity.class);
        activity.startActivity(mIntent);
    }
    /**
     * Passes only "currentUrl" and leaves initialUrl empty, so onCreate submits a request whose
     * answer supplies the page URL.
     */
    public static void startWithCurrentUrl(Context activity, String url) {
        Intent mIntent = new Intent();
        mIntent.putExtra("currentUrl", url);
        mIntent.setClass(activity, DuibaActivity.class);
        activity.startActivity(mIntent);
    }
    /**
     * Reuses the title bar's head_text_num view as a close button; goBack hides it once the web
     * history runs out.
     */
    private TextView closeView;

    private String currentUrl = null;

    /**
     * Id of the last request sent through PRISAPI; urlCallback ignores answers with any other id,
     * and -1 marks the request as consumed.
     */
    private int pendingRequestId;

    private JSONObject tokenJson = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarEnabled(true);
        int paddingLR = getResources().getDimensionPixelSize(R.dimen.head_right_btn_paddingrightleft);
        closeView = (TextView) findViewById(R.id.head_text_num);
        closeView.setPadding(paddingLR,0,paddingLR,0);
        closeView.setText(R.string.menu_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        PRISAPI.getInstance().addCallback(urlCallback);
        currentUrl = getIntent().getStringExtra("currentUrl");
        // Assigned to the static field, so it replaces the listener for every base-class instance
        // on the stack.
        creditsListener = new CreditsListener() {
            @Override
            public void onShare(WebView view, String title, String shareDesc, String shareUrl, String shareImage) {
            }
            @Override
            public void onLogin(WebView view, String url) {
                currentUrl = url;
                // Request code 101 brings control back to onActivityResult, which resubmits
                // currentUrl after a successful login.
                LoginCollectionActivity.startForResult(DuibaActivity.this, 23, 101);
            }
        };
        // The base onCreate has already loaded initialUrl when one is present; only an empty one
        // needs to be resolved first.
        if(TextUtils.isEmpty(initialUrl))
        {
            pendingRequestId = PRISAPI.getInstance().submitDeleteRequest(currentUrl);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 101 and 102 are handled here and never reach the base class; other codes and
        // non-OK results fall through to it.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 101:
                    pendingRequestId = PRISAPI.getInstance().submitDeleteRequest(currentUrl);
                    return;
                case 102:
                    updateRequestId();
                    return;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void goBack() {
        if (webView != null && webView.canGoBack()) {
            // Back steps through page history only for initial URLs containing "portal.example";
            // the close button stays visible while more history remains.
            if(initialUrl != null && initialUrl.toLowerCase().indexOf("portal.example") != -1) {
                webView.goBack();
                if(closeView != null) {
                    closeView.setVisibility(webView.canGoBack() ? View.VISIBLE : View.GONE);
                }
            }
            else {
                // closeWithResult sets result 99 and removes this activity from the shared stack
                // before finishing it.
                closeWithResult();
            }
        }
        else {
            closeWithResult();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consume = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            if(initialUrl != null && initialUrl.toLowerCase().indexOf("portal.example") != -1) {
                webView.goBack();
                if(closeView != null) {
                    closeView.setVisibility(webView.canGoBack() ? View.VISIBLE : View.GONE);
                }
            }
            else {
                // The base onKeyDown turns the back key into closeWithResult, so back closes the
                // activity rather than stepping through page history.
                consume = super.onKeyDown(keyCode, event);
            }
        }
        else {
            consume = super.onKeyDown(keyCode, event);
        }
        return consume;
    }

    @Override
    public void onPause() {
        try {
            // Calls WebView.onPause by reflection; any exception is ignored so the activity still
            // pauses.
            Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(webView, (Object[]) null);
        } catch (Exception e) {
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        try {
            if(webView != null) {
                Class.forName("android.webkit.WebView").getMethod("onResume", (Class[]) null).invoke(webView, (Object[]) null);
            }
        } catch (Exception e) {
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Unregisters first so that no callback can reach the WebView after it is destroyed below.
        PRISAPI.getInstance().removeCallback(urlCallback);
        if(webView != null) {
            if(webViewContainer != null) {
                webViewContainer.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
            // Nulling the field makes the base onDestroy skip its own destroy call.
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    protected boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Empty URLs are consumed here, so the base check url.equals(initialUrl) never sees them;
        // PrisAppLike can also claim a URL before the base rules run.
        if (TextUtils.isEmpty(url) || PrisAppLike.shouldUrlOverLoading(this, view, url)) {
            return true;
        }

        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void reloadData() {
        super.reloadData();
        // Retry from the fail view: a page with no initial URL needs its currentUrl resolved
        // again.
        if(TextUtils.isEmpty(initialUrl))
        {
            pendingRequestId = PRISAPI.getInstance().submitDeleteRequest(currentUrl);
            NTLog.debug("DuibaActivity","DuibaActivity onReloadData mCurrentUrl : " + currentUrl);
        }
    }
    private PRISCallback urlCallback = new PRISCallback() {
        @Override
        public void onStringSynced(int callbackId, String url) {
            if (pendingRequestId == callbackId && !TextUtils.isEmpty(url)) {
                pendingRequestId = -1;
                // Storing the URL in the intent lets the base onResume reload it from the "url"
                // extra when needReloadInitialUrl is set. Example: an activity started with only
                // currentUrl loads the returned URL into this same WebView.
                if(TextUtils.isEmpty(initialUrl)){
                    DuibaActivity.this.getIntent().putExtra("url",url);
                    DuibaActivity.this.webView.loadUrl(url);
                }
                else {
                    // A page that already had a URL opens the result in a new instance, flags
                    // every other stacked instance to refresh on resume, and then closes itself.
                    DuibaActivity.startWithUrl(DuibaActivity.this, url);
                    markOthersForReload();
                    finish();
                }

            }
        }

        @Override
        public void onStringLoaded(int callbackId, String text) {
            if (callbackId == pendingRequestId) {
                try {
                    // Builds the token from the loaded text plus the account id and login type,
                    // then passes it as a quoted JSON string to the page's active.tokenCallBack
                    // function.
                    JSONObject json = new JSONObject();
                    json.put("keys", text);
                    json.put("userName", PRISService.getInstance().getAccountId());
                    json.put("atype", PRISService.getInstance().getLoginType());
                    tokenJson = json;
                    String duibaLoginMethod = "javascript:active.tokenCallBack('" + tokenJson + "')";
                    webView.loadUrl(duibaLoginMethod);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onTextLinked(int callbackId, int status, String feedbackId) {
            if (callbackId == pendingRequestId) {
                DuibaActivity.this.dismissLoadingDialog();
                ToastUtils.showToast(DuibaActivity.this, R.string.subs_not_items);
            }
        }

        @Override
        public void onTextUploaded(int callbackId, int status, String mFeedbackId) {
            if (pendingRequestId == callbackId) {
                pendingRequestId = -1;
                switch (status) {
                    // These two status codes show a network-failure toast and the retry view,
                    // whose click calls reloadData.
                    case 10002:
                    case 10003:
                        ToastUtils.showToast(DuibaActivity.this,
                                R.string.net_connect_fail_and_try_to_click_screen);
                        showFailView();
                        break;
                    default:
                        break;
                }
            }
        }
    };
    /**
     * Requests a string for the page now shown; the answer reaches urlCallback.onStringLoaded
     * under this id.
     */
    private void updateRequestId() {
        String url = webView!=null ? webView.getUrl():null;
        pendingRequestId = PRISAPI.getInstance().submitStringRequest(url);
    }


}
