package com.meizu.pay.wxh5_sdk_wrapper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * The WeChat H5 pay page is loaded with the merchant's Referer and ends in a weixin:// link that
 * WeChat itself opens.
 */
class WxPayHelper {

  static Map<String, String> buildHeaders(String referer) {
    Map<String, String> headers = new HashMap<>();
    headers.put("Referer", referer);
    return headers;
  }

  static boolean isWxPayUrl(String url) {
    return url != null && url.startsWith("weixin://");
  }

  /**
   * False when no app on the device opens the link.
   */
  static boolean startWxPay(Activity activity, String url) {
    try {
      activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
      return true;
    } catch (Exception e) {
      return false;
    }
  }
}
