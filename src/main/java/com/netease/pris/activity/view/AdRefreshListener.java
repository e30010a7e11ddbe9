package com.netease.pris.activity.view;

/** Called back by AdBroadcast when the ad refresh alarm fires. */
public interface AdRefreshListener {
    void onRefresh();
}
