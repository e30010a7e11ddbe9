package com.netease.ad.convert;

/**
 * convert分类
 */
public enum ConvertType {
    /**
     * Only some of these types have numeric action codes for a monitor (see ConvertController).
     * The others are never reported there.
     */
    DOWNLOAD_START("download_start"),//应用下载开始
    DOWNLOAD_END("download_end"),    //应用下载完成
    INSTALL_END("install_end"),      //应用下载完成并安装
    DEEPLINK_OPEN_START("deeplink_open_start"), //deeplink 尝试唤起应用
    DEEPLINK_OPEN_END("deeplink_open_end"),     //deeplink 完成唤起应用
    DEEPLINK_OPEN_SUCCESS("deeplink_open_success"), // deeplink 唤起成功
    DEEPLINK_OPEN_FAIL("deeplink_open_fail"),  //deeplink 唤起失败
    INSTALL_START("install_start"),           //开始安装
    CLOSE_AD("close_ad"),                     //关闭广告
    DOWNLOAD_APP_EXIST("download_app_exist"); //应用已经存在

    private String type;

    ConvertType(String type) {
        this.type = type;
    }
}
