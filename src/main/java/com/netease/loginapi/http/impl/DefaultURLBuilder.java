package com.netease.loginapi.http.impl;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.http.URLBuilder;

/**
 * 相对路径接到 NEConfig 的主机上；完整的 URL 原样使用
 */
public class DefaultURLBuilder implements URLBuilder {

    @Override
    public String getURL(String path) {
        return path.startsWith("http") ? path : NEConfig.HOST + path;
    }

    @Override
    public String getHttpsURL(String path) {
        return path.startsWith("http") ? path : NEConfig.HTTPS_HOST + path;
    }
}
