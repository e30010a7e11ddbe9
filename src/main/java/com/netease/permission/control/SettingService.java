package com.netease.permission.control;

/**
 * 打开应用设置页，让用户手动开启被永久拒绝的权限
 */
public interface SettingService {

    void execute();
}
