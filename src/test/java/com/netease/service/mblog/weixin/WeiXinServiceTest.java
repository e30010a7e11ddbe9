package com.netease.service.mblog.weixin;

import com.netease.service.mblog.base.BaseTransListener;
import com.netease.service.mblog.base.ErrDescrip;
import com.netease.service.mblog.base.LoginResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import host.Screen;
import host.StandInRule;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The WeChat login service: the auth code the WeChat app hands over is exchanged for a token, then the user's info. */
@RunWith(RobolectricTestRunner.class)
public class WeiXinServiceTest {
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
    public void authCodeGivesTheTokenThenTheUsersInfo() {
        WeiXinService.getInstance().login(false, "wx-auth-0001", listener);
        LoginResult token = (LoginResult) await(1);
        assertEquals("oWx1001", token.getAlias()); // the user wechat.json hands this code for
        assertTrue(token.getAccount().length() > 0);

        WeiXinService.getInstance().fetchUserInfo(false, listener);
        LoginResult user = (LoginResult) await(2);
        assertEquals("uWx1001", user.getUserName());
        assertEquals("微信读者", user.getTokenSecret());
        assertEquals(1, user.getPlatform()); // sex 1
        assertEquals(token.getAccount(), user.getAccount());

        // a code is good once
        WeiXinService.getInstance().login(false, "wx-auth-0001", listener);
        assertEquals(40029, ((ErrDescrip) await(3)).code);
    }
}
