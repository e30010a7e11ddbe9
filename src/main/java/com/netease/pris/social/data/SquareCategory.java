package com.netease.pris.social.data;

/**
 * A category of the social square. The callbacks only pass lists of it on; no member is read.
 */
public class SquareCategory {
}
