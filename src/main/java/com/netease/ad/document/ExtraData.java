package com.netease.ad.document;

/**
 * The ad's "extra_data": sponsor, tracking parameter, ad-flag and screen options.
 */
public class ExtraData {

    private String adformId;
    private String sponsorAdId;
    private String sponsorName;
    private String trackParamKey;
    private String trackParamValue;
    private int showAdFlag;
    private int nonFullScreen;
    private int exposureLimit;
    private int[] scaleLimit;
    private int boot_img_x_mode;
    private String ad_source_name;

    public String getAdformId() {
        return adformId;
    }

    public void setAdformId(String adformId) {
        this.adformId = adformId;
    }

    public String getSponsorAdId() {
        return sponsorAdId;
    }

    public void setSponsorAdId(String sponsorAdId) {
        this.sponsorAdId = sponsorAdId;
    }

    public String getSponsorName() {
        return sponsorName;
    }

    public void setSponsorName(String sponsorName) {
        this.sponsorName = sponsorName;
    }

    public String getTrackParamKey() {
        return trackParamKey;
    }

    public void setTrackParamKey(String trackParamKey) {
        this.trackParamKey = trackParamKey;
    }

    public String getTrackParamValue() {
        return trackParamValue;
    }

    public void setTrackParamValue(String trackParamValue) {
        this.trackParamValue = trackParamValue;
    }

    public int getShowAdFlag() {
        return showAdFlag;
    }

    public void setShowAdFlag(int showAdFlag) {
        this.showAdFlag = showAdFlag;
    }

    public int getNonFullScreen() {
        return nonFullScreen;
    }

    public void setNonFullScreen(int nonFullScreen) {
        this.nonFullScreen = nonFullScreen;
    }

    public int getExposureLimit() {
        return exposureLimit;
    }

    public void setExposureLimit(int exposureLimit) {
        this.exposureLimit = exposureLimit;
    }

    public int[] getScaleLimit() {
        return scaleLimit;
    }

    public void setScaleLimit(int[] scaleLimit) {
        this.scaleLimit = scaleLimit;
    }

    public int getBoot_img_x_mode() {
        return boot_img_x_mode;
    }

    public void setBoot_img_x_mode(int boot_img_x_mode) {
        this.boot_img_x_mode = boot_img_x_mode;
    }

    public String getAd_source_name() {
        return ad_source_name;
    }

    public void setAd_source_name(String ad_source_name) {
        this.ad_source_name = ad_source_name;
    }
}
