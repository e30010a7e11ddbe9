package com.netease.ad.document;

/**
 * One third-party monitor of an ad: its kind and the URLs called on show and on click.
 */
public class Monitor {

    public String monitor;
    public String monitorShowUrl;
    public String monitorClickUrl;
}
