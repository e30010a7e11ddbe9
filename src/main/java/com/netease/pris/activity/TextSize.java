package com.netease.pris.activity;

/**
 * Article text sizes, smallest first; the ordinal is the level that settings store.
 */
public enum TextSize {
    TEXT_SIZE_LEVEL_0, TEXT_SIZE_LEVEL_1, TEXT_SIZE_LEVEL_2, TEXT_SIZE_LEVEL_3
}
