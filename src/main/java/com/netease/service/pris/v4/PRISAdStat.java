/*
 * A type-0 transaction that only releases itself when executed. Its callbacks are empty, and
 * nothing in this class reads or writes the static times, flag or event map.
 */
package com.netease.service.pris.v4;

import com.netease.ad.document.AdCounter.AdEvent;
import com.netease.framework.task.AsyncTransaction;

import java.util.HashMap;
import java.util.Map;

public class PRISAdStat extends AsyncTransaction {
    private static long firstTime = 0;
    private static long lastTime = 0;
    private static boolean enabled = false;
    private static Map<String, AdEvent> adEvents = new HashMap<>();
    public static void resetStats() {

    }

    protected PRISAdStat() {
        super(0);
    }

    @Override
    protected void onEvent(int event, Object data) {
    }

    @Override
    protected void onComplete(int id, Object result) {
    }

    @Override
    public void execute() {
        // Releasing at once ends the transaction, since no request is ever sent.
        release();
    }
}
