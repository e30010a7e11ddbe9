package com.netease.permission.control;

/**
 * 权限说明弹框后继续申请
 */
public interface Rationale {

    void resume();
}
