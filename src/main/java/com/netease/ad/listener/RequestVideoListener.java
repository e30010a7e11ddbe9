package com.netease.ad.listener;

/**
 * Receives an ad video (or its first frame) once loaded.
 */
public interface RequestVideoListener extends RequestImageListener {
}
