package com.netease.oauth;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.netease.oauth.expose.AuthConfig;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Map;

import host.Screen;
import host.StandInRule;
import server.StandInServer;

/** The WeChat sign-in: its result screen hands each answer the WeChat app delivers to the WeChat API; a failed token request is shown. */
@RunWith(RobolectricTestRunner.class)
public class WXAuthHandleActivityTest {
    @Rule
    public final StandInRule standIn = new StandInRule(new StandInServer());

    @Test
    @SuppressWarnings("unchecked")
    public void aSecondAnswerToTheRunningScreenIsHandled() throws Exception {
        final Intent[] handled = new Intent[1];
        IWXAPI api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("handleIntent")) {
                        handled[0] = (Intent) args[0];
                    }
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                });
        Field authorizers = URSOauth.class.getDeclaredField("authorizers");
        authorizers.setAccessible(true);
        Map<AuthConfig.AuthChannel, Object> map = (Map<AuthConfig.AuthChannel, Object>) authorizers.get(URSOauth.obtain());
        map.put(AuthConfig.AuthChannel.WEIXIN, new WXAuthorizer(api));
        try {
            ActivityController<WXAuthHandleActivity> screen = Robolectric.buildActivity(WXAuthHandleActivity.class,
                    new Intent().putExtra("_wxapi_command_type", 1)).create();
            Intent answer = new Intent().putExtra("_wxapi_command_type", 1).putExtra("_wxapi_sendauth_resp_token", "code-2");
            screen.newIntent(answer);
            assertSame(answer, handled[0]);
        } finally {
            map.remove(AuthConfig.AuthChannel.WEIXIN);
        }
    }

    @Test
    public void aFailedWechatTokenRequestIsShown() throws Exception {
        NEOauth.createInstance(RuntimeEnvironment.getApplication(), new JSONObject().put("target", 13));
        NEOauth.getInstance().requestOauthLogin(13, null, "code-1"); // WeChat's host is not the stand-in: refused
        assertTrue(Screen.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
    }
}
