package com.netease.framework;

import com.netease.pris.R;

/** Constants that several screens share. */
public class AppConstants {
    /** The badges of the reader master levels 1 to 10, at index level - 1. */
    public static final int[] MASTER_LEVEL_ICONS = {
            R.drawable.master_level_1, R.drawable.master_level_2, R.drawable.master_level_3,
            R.drawable.master_level_4, R.drawable.master_level_5, R.drawable.master_level_6,
            R.drawable.master_level_7, R.drawable.master_level_8, R.drawable.master_level_9,
            R.drawable.master_level_10};
}
