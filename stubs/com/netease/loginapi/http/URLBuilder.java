// Stand-in for the sign-in SDK's url builder (a path to a full http or https url).
package com.netease.loginapi.http;

public interface URLBuilder {

    String getURL(String path);

    String getHttpsURL(String path);
}
