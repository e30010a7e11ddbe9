package com.netease.exposurestatis.detector;

/**
 * A view's position in its container and its status: 1 shown enough, 0 partly shown, -1 outside.
 */
public class ExposureInfo {

    private int position;
    private int status;

    public ExposureInfo(int position, int status) {
        this.position = position;
        this.status = status;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
