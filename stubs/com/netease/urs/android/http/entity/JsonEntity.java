// Stand-in for the sign-in SDK's http layer: a JSON body made from a JsonBody's fields.
package com.netease.urs.android.http.entity;

import com.google.gson.Gson;
import com.netease.urs.android.http.JsonBody;

public class JsonEntity extends StringEntity {

    public JsonEntity(JsonBody body) {
        super(new Gson().toJson(body), "UTF-8", "application/json; charset=UTF-8");
    }
}
