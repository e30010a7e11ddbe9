/*
 * Holds the click id that ConvertController stores per ad and puts into conversion URLs.
 */
package com.netease.ad.convert;

public class MonitorConvertParam {

    private String clickid;

    public MonitorConvertParam(String clickid) {
        this.clickid = clickid;
    }

    public String getClickid() {
        return clickid;
    }

    public void setClickid(String clickid) {
        this.clickid = clickid;
    }
}
