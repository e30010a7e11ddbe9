package com.netease.android.patch.app.callback;

/**
 * An interface that declares no methods, so implementing it requires nothing.
 */
public interface PatchRequestCallback {
}
