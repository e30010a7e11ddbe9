/*
 * Event holding a rank type; BookRankFragment logs a statistic when the type matches its own.
 */
package com.netease.library.ui.store.event;

public class RankSelectEvent {

    int rankType;

    public RankSelectEvent(int rankType) {
        this.rankType = rankType;
    }

    public int getRankType() {
        return rankType;
    }
}
