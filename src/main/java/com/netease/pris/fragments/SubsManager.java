/*
 * Submits a BroadcastData of type 24 through PRISAPI whenever broadcastSubsUpdate is called.
 */
package com.netease.pris.fragments;

import com.netease.pris.PRISAPI;
import com.netease.service.pris.v4.BroadcastData;

public class SubsManager {
    public static void broadcastSubsUpdate() {
        BroadcastData broadcast = new BroadcastData();
        broadcast.type = 24;
        PRISAPI.getInstance().submitBroadcast(broadcast);
    }
}
