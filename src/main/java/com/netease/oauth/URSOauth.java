package com.netease.oauth;

import com.netease.oauth.expose.AuthConfig;

import java.util.EnumMap;
import java.util.Map;

/**
 * 各渠道的授权器；微信授权器在配置了微信 AppID 后按需创建
 */
public class URSOauth {

    private static final URSOauth INSTANCE = new URSOauth();

    private final Map<AuthConfig.AuthChannel, Object> authorizers =
            new EnumMap<AuthConfig.AuthChannel, Object>(AuthConfig.AuthChannel.class);

    public static URSOauth obtain() {
        return INSTANCE;
    }

    /**
     * @return 该渠道的授权器，未配置时为 null
     */
    public synchronized Object getAuthorizer(AuthConfig.AuthChannel channel) {
        Object authorizer = authorizers.get(channel);
        if (authorizer == null && channel == AuthConfig.AuthChannel.WEIXIN && OauthConfig.isWechatEnabled()
                && NEOauth.getInstance() != null) {
            authorizer = new WXAuthorizer(NEOauth.getInstance().getWechatInstance());
            authorizers.put(channel, authorizer);
        }
        return authorizer;
    }
}
