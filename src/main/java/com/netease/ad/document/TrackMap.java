package com.netease.ad.document;

import java.util.List;

/**
 * The URLs an event track calls at each step: deep link tries, downloads, installs, conversions,
 * close.
 */
public class TrackMap {

    private List<String> dptrackers;
    private List<String> dptrackers_try;
    private List<String> dptrackers_ng;
    private List<String> downstart;
    private List<String> downfinish;
    private List<String> installstart;
    private List<String> installfinish;
    private List<String> downappexists;
    private List<String> conversion;
    private List<String> close;

    public List<String> getDptrackers() {
        return dptrackers;
    }

    public void setDptrackers(List<String> dptrackers) {
        this.dptrackers = dptrackers;
    }

    public List<String> getDptrackers_try() {
        return dptrackers_try;
    }

    public List<String> getDptrackers_ng() {
        return dptrackers_ng;
    }

    public List<String> getDownstart() {
        return downstart;
    }

    public List<String> getDownfinish() {
        return downfinish;
    }

    public List<String> getInstallstart() {
        return installstart;
    }

    public List<String> getInstallfinish() {
        return installfinish;
    }

    public List<String> getDownappexists() {
        return downappexists;
    }

    public List<String> getConversion() {
        return conversion;
    }

    public void setConversion(List<String> conversion) {
        this.conversion = conversion;
    }

    public List<String> getClose() {
        return close;
    }
}
