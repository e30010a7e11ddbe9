package com.netease.pris.activity.view;

import android.net.Uri;

/** One ad image file of AdView's rotation and how long it stays before the next flip. */
class AdItem {
    Uri uri;
    long delay;
}
