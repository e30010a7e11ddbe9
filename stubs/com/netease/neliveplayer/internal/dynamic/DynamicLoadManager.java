// Stand-in for the live player SDK's download of its native libraries: the stand-in player needs
// none, so it is always ready.
package com.netease.neliveplayer.internal.dynamic;

public class DynamicLoadManager {
    private static final DynamicLoadManager instance = new DynamicLoadManager();

    public static DynamicLoadManager getInstance() {
        return instance;
    }

    public boolean isLoadReady() {
        return true;
    }
}
