// Stand-in for the sign-in SDK's http layer: a parameter object sent as a JSON body (its fields).
package com.netease.urs.android.http;

public interface JsonBody {
}
