package com.meizu.pay.wxh5_sdk_wrapper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches a page's HTML with the given headers.
 */
class HtmlFetcher {

  private final String url;
  private Map<String, String> headers = new HashMap<>();

  HtmlFetcher(String url) {
    this.url = url;
  }

  void setHeaders(Map<String, String> headers) {
    this.headers = headers;
  }

  String fetch() throws Exception {
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    connection.setConnectTimeout(10000);
    connection.setReadTimeout(10000);
    for (Map.Entry<String, String> header : headers.entrySet()) {
      connection.setRequestProperty(header.getKey(), header.getValue());
    }
    try {
      if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
        return null;
      }
      InputStream in = connection.getInputStream();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      int n;
      while ((n = in.read(buffer)) > 0) {
        out.write(buffer, 0, n);
      }
      in.close();
      return out.toString("UTF-8");
    } finally {
      connection.disconnect();
    }
  }
}
