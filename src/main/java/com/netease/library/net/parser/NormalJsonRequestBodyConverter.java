/*
 * Retrofit converter that reads a response body fully as UTF-8 JSON and returns the parsed object,
 * raising a BaseException with resDesc for a non-zero resCode and an IOException for malformed
 * JSON; the body is closed in every case.
 */
package com.netease.library.net.parser;

import com.netease.library.net.base.BaseException;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import okio.Okio;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;

public class NormalJsonRequestBodyConverter implements Converter<ResponseBody, JSONObject> {

  private final Type type;

  public NormalJsonRequestBodyConverter(Type type) {
    this.type = type;
  }

  @Override
  public JSONObject convert(ResponseBody responseBody) throws IOException {
    return parseBody(responseBody);
  }

  public JSONObject parseBody(ResponseBody responseBody) throws IOException {
    try {
      String json = Okio.buffer(responseBody.source()).readUtf8();
      final JSONObject baseJson = new JSONObject(json);
      // A missing resCode reads as 0 through optInt, so such a body passes as a success.
      int resCode = baseJson.optInt("resCode");
      if (resCode != 0) {
        throw new BaseException(resCode, baseJson.optString("resDesc"));
      }
      return baseJson;
    } catch (JSONException e) {
      e.printStackTrace();
      throw new IOException(e);
    } finally {
      responseBody.close();
    }
  }
}
