package com.netease.android.patch.app.callback;

/**
 * Extends DefaultPatchRequestCallback without adding or overriding any members.
 */
public class TinkerServerPatchRequestCallback extends DefaultPatchRequestCallback {
}
