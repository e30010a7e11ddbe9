package com.netease.pris.social.data;

/**
 * The author block of an author page reply. The callbacks only pass it on; no member is read.
 */
public class AppAuthorInfo {
}
