package com.netease.activity.setting;

/**
 * The app's settings as the service layer reads them, by setting key (PRISService.getSettings).
 */
public interface ISetting {
    boolean getBoolean(String key, boolean defaultValue);
}
