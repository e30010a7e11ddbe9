package com.netease.library.ui.store.event;

/**
 * The sub rank picked at selectedIndex in the rank of rankType.
 */
public class RankTypeChanged {
    private int rankType;
    private int selectedIndex;

    public RankTypeChanged(int rankType, int selectedIndex) {
        this.rankType = rankType;
        this.selectedIndex = selectedIndex;
    }

    public int getRankType() {
        return rankType;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }
}
