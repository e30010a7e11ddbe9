package com.netease.commonupgrade;

/**
 * 一次升级检查的结果：HTTP 码、业务码与原因，以及新版本信息（可为 null）
 */
public class CommonUpgradeResponse {

    private final int httpCode;
    private int resCode;
    private String resReason;
    private boolean forceUpdate;
    private boolean newVersion;
    private CommonUpgradeInfo info;

    public CommonUpgradeResponse(int httpCode) {
        this.httpCode = httpCode;
    }

    public void setResCode(int resCode) {
        this.resCode = resCode;
    }

    public void setResReason(String resReason) {
        this.resReason = resReason;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public void setNewVersion(boolean newVersion) {
        this.newVersion = newVersion;
    }

    public CommonUpgradeInfo getInfo() {
        return info;
    }

    public void setUpgradeInfo(CommonUpgradeInfo info) {
        this.info = info;
    }
}
