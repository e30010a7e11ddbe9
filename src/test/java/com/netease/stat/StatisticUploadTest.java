package com.netease.stat;

import static org.junit.Assert.assertTrue;

import com.netease.pris.app.PrisAppLike;
import com.netease.pris.statistic.PrisStatistic;
import com.netease.service.pris.PRISService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Screen;
import host.StandInRule;
import server.StandInServer;

/**
 * Ad+analytics job 12: the app's own statistics, started as the start routine does after consent, ask the
 * stand-in where to send, keep an event the app logs in the account's event file and upload it there.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticUploadTest {
    private final StandInServer server = new StandInServer();
    @Rule public final StandInRule standIn = new StandInRule(server);

    @Test
    public void loggedEventIsUploadedToTheLogServer() {
        PrisAppLike.initPrisStatistic(RuntimeEnvironment.getApplication());
        assertTrue(Screen.waitFor(() -> (server.url() + "/analytics/log").equals(StatisticService.getStatKey())));

        PrisStatistic.logEvent(4130, "20002"); // as PrivateMessageView does when a user's messages open
        assertTrue(Screen.waitFor(() -> !server.catalogue().statLog().isEmpty()));
        String sent = String.join("\n", server.catalogue().statLog());
        String account = PRISService.getInstance().getStatisticUser().getEventAccount();
        assertTrue(sent, sent.contains("\"firstEventAccount\":\"" + account + "\"")
                && sent.contains("{\"method\":\"event\"") && sent.contains("\"params\":[\"4130\",\"20002\"]"));
    }
}
