/*
 * Empty abstract root type shared by the ad-view controllers, with no members of its own.
 */
package com.netease.yq.common.adsdk.controller;

public abstract class AdvViewController {
}
