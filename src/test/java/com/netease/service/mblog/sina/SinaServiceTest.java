package com.netease.service.mblog.sina;

import com.netease.service.mblog.base.BaseTransListener;
import com.netease.service.mblog.base.ErrDescrip;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.mblog.base.SendBlogResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import host.Screen;
import host.StandIn;
import host.StandInRule;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The Weibo service: binding an account through the authorize page's code, then posting a status with it. */
@RunWith(RobolectricTestRunner.class)
public class SinaServiceTest {
    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    private final List<Object> results = new ArrayList<>();
    private final BaseTransListener listener = new BaseTransListener() {
        @Override
        public void onResult(int tid, int action, Object result) {
            results.add(result);
        }

        @Override
        public void onErrorResult(int tid, int action, ErrDescrip error) {
            results.add(error);
        }
    };

    private Object await(int count) {
        assertTrue(server.requests().toString(), Screen.waitFor(() -> results.size() == count));
        return results.get(count - 1);
    }

    @Test
    public void boundAccountPostsTheStatus() {
        assertTrue(StandIn.signIn());
        SinaService.getInstance().login(true, listener);
        LoginResult authorize = (LoginResult) await(1);
        assertTrue(authorize.getAuthenticate().loginUrl.startsWith(server.url() + "/oauth2/authorize?"));
        // the authorize page hands back the code of the user who signed in there (weibo.json)
        authorize.getAuthenticate().onAuthenticated(null, "wb-auth-0001", null);
        LoginResult account = (LoginResult) await(2);
        assertEquals("5001001", account.getUserName());
        assertEquals("江边读书", account.getTokenSecret());

        SinaService.getInstance().publishBlogFull(null, "读完了《江上春行》", null, null, null, listener);
        SendBlogResult sent = (SendBlogResult) await(3);
        assertEquals(Collections.singletonList("读完了《江上春行》"), server.catalogue().weiboStatuses("5001001"));
        assertEquals("4000000001", sent.getMessage());
    }
}
