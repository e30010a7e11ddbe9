package com.netease.yq.common.adsdk.model;

/**
 * The ad server's permission settings as stored (the SDK reads none of its fields yet).
 */
public class PermissionConfig {
}
