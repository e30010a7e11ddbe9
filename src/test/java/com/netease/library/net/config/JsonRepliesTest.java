package com.netease.library.net.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.netease.library.net.base.BaseData;
import com.netease.library.net.request.PrisRequestGet;
import com.netease.netparse.entity.ResponseEntity;
import com.netease.network.model.ICallBack;
import com.netease.network.model.ResponseError;
import com.netease.library.net.service.protocol.JsonService;
import com.netease.pris.R;
import com.netease.pris.activity.LoginActivity;
import com.netease.service.pris.PRISService;
import com.netease.social.utils.SocialLoginUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

import host.Screen;
import host.StandIn;
import server.StandInServer;

/** The JSON client's answers to a 401 digest challenge (BaseAuthenticator) and to a reply that isn't JSON. */
@RunWith(RobolectricTestRunner.class)
public class JsonRepliesTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer();
        server.start();
        StandIn.pointAppAt(server.url());
    }

    @After
    public void tearDown() {
        PRISService.getInstance().logoutAccount(); // the service outlives the test; the next starts signed out
        server.shutdown();
    }

    @Test
    public void challengeIsAnsweredWithTheSignedInAccountsDigest() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.ui_login_name)).setText("reader@mail.example");
        ((EditText) login.findViewById(R.id.ui_login_password)).setText("reading123");
        login.findViewById(R.id.ui_login_button_login).performClick();
        assertTrue(Screen.waitFor(login::isFinishing));

        BaseData balance = JsonService.getInstance().getService().getBalance("", 0).blockingFirst();
        assertEquals(0, balance.getCode());
        assertEquals(0, balance.getJson().optInt("virtualMoney", -1));
        List<String> asked = server.requests().stream().filter(r -> r.contains("/iap/balance.json")).collect(Collectors.toList());
        assertEquals(2, asked.size());
        assertTrue(asked.get(0).endsWith("-> 401"));
        assertTrue(asked.get(1).endsWith("-> 200"));

        // a session whose token the sign-in service never issued: each answer is challenged again
        PRISService.getInstance().applyLogin("10001", SocialLoginUtils.buildUrsLoginParams("reader@mail.example", "forged"));
        assertThrows(RuntimeException.class, () -> JsonService.getInstance().getService().getBalance("", 0).blockingFirst());
        List<String> again = server.requests().stream().filter(r -> r.contains("/iap/balance.json")).collect(Collectors.toList());
        assertTrue(again.size() > 3);
        assertTrue(again.stream().skip(2).allMatch(r -> r.endsWith("-> 401")));
    }

    @Test
    public void replyThatIsNotJsonEndsInTheErrorCallback() {
        ResponseError[] error = {null};
        boolean[] result = {false};
        // a page address the server hands out (as BundleSaleActivity loads one) that answers a picture
        new PrisRequestGet<ResponseEntity>().withUrlFourth(server.url() + "/cover/epub01.png").execute(new ICallBack<ResponseEntity, ResponseError>() {
            @Override
            public void onSuccess(ResponseEntity data) {
                result[0] = true;
            }

            @Override
            public void onError(ResponseError e) {
                error[0] = e;
            }
        });
        assertTrue(Screen.waitFor(() -> error[0] != null));
        assertEquals(-100, error[0].code);
        assertEquals("not a JSON answer", error[0].data);
        assertFalse(result[0]);
        assertTrue(server.requests().contains("GET /cover/epub01.png -> 200"));
    }
}
