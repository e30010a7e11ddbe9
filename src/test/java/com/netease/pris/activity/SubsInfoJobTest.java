package com.netease.pris.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;

import com.netease.pris.R;
import com.netease.pris.atom.data.Subscribe;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import host.Screen;
import host.StandIn;
import host.StandInRule;
import server.StandInServer;

/** A source's page (SubsInfoActivity): its subscribe button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SubsInfoJobTest {
    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    @Test
    public void aWenkuSourceSubscribedFromItsPageIsAskedForAndItsButtonComesBack() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(StandIn.signIn());
        Subscribe wenku = new Subscribe("wenku01", "百度文库");
        wenku.setBaiduWenKuBook();
        wenku.setSubscribeable(true);
        // as SubsInfoActivity.launch opens it
        Intent intent = new Intent(app, SubsInfoActivity.class).putExtra("extra_subscribe", wenku);
        SubsInfoActivity page = Robolectric.buildActivity(SubsInfoActivity.class, intent).setup().get();
        Button subscribe = page.findViewById(R.id.info_bt_subordownload);
        subscribe.performClick();
        assertFalse(subscribe.isEnabled());
        // the page asks for the content, and the reply (here a failure) gives the button back
        assertTrue(server.requests().toString(), Screen.waitFor(subscribe::isEnabled));
    }
}
