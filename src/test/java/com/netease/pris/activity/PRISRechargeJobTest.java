package com.netease.pris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.netease.pris.R;

import host.StandInRule;
import server.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Core app job 42: the legacy recharge page shows the recharge address it is given, in a web view that names the app. */
@RunWith(RobolectricTestRunner.class)
public class PRISRechargeJobTest {

    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    @Test
    public void loadsTheGivenRechargePage() {
        String page = server.url() + "/recharge/no_login_client_channel.do?sum=6";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PRISRecharge.class).putExtra("extra_url", page);
        PRISRecharge recharge = Robolectric.buildActivity(PRISRecharge.class, intent).setup().get();
        WebView web = (WebView) ((ViewGroup) recharge.findViewById(R.id.prisrecharge_layout)).getChildAt(0);
        assertEquals(page, Shadows.shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getUserAgentString(), web.getSettings().getUserAgentString().contains(" PRIS/"));
        assertEquals(recharge.getString(R.string.recharge), ((TextView) recharge.findViewById(R.id.head_title)).getText().toString());
    }
}
