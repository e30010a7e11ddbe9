package com.netease.android.patch.app.callback;

/**
 * Implements PatchRequestCallback while declaring no members of its own.
 */
public class DefaultPatchRequestCallback implements PatchRequestCallback {

}
