package com.netease.ad;

/**
 * The controller of the app's spot (interstitial) ad, one per process.
 */
public class SpotAdController extends AdController {

    private static SpotAdController instance;

    public static synchronized SpotAdController getInstance() {
        if (instance == null) {
            instance = new SpotAdController();
        }
        return instance;
    }
}
