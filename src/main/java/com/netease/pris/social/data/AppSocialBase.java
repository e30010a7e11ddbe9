/*
 * Gives each data object key-value settings storage by forwarding saveSetting and loadSetting to
 * SocialService's alias methods.
 */
package com.netease.pris.social.data;

import com.netease.pris.social.SocialService;

public abstract class AppSocialBase {

    public void saveSetting(String key, String value) {
        SocialService.setAlias(key, value);
    }

    public String loadSetting(String key) {
        return SocialService.getAlias(key);
    }
}
