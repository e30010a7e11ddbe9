/*
 * Builds CSJ AdSlot.Builder objects preset for different ad shapes. Each builder starts from the
 * given slot id and then adds an image size, an express view size, an ad count or a load type, as
 * that shape needs. Callers finish it with build() and pass it to a TTAdNative load call, as both
 * draw tasks do with createScreenSizeSlot. Screen sizes are read from AndroidHelper on each call
 * and are never stored.
 */
package com.netease.yq.common.adsdk.feeds.framework.csj

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdLoadType
import com.netease.yq.common.adsdk.tools.AndroidHelper
import com.netease.yq.common.adsdk.tools.ContextHelper

object CsjAdSlotFactory {
    /**
     * Asks for one ad with images sized to the whole screen in dp. toInt truncates the Float dp
     * values, so a 411.43 dp width becomes 411.
     */
    fun createScreenSizeSlot(slotId: String?): AdSlot.Builder {
        return AdSlot.Builder()
            .setCodeId(slotId)
            .setImageAcceptedSize(
                AndroidHelper.getScreenWidthDp().toInt(),
                AndroidHelper.getScreenHeightDp().toInt()
            )
            .setAdCount(1)
    }

    @Suppress("unused")
    fun createPortraitFeedSlot(slotId: String?): AdSlot.Builder {
        return AdSlot.Builder()
            .setCodeId(slotId)
            .setImageAcceptedSize(388, 690)
            .setAdCount(1)
    }

    /**
     * Uses a fixed 388 by 690 image size and a count of one, the same settings as
     * createPortraitFeedSlot.
     */
    fun createPortraitSlot(slotId: String?): AdSlot.Builder {
        return AdSlot.Builder()
            .setCodeId(slotId)
            .setImageAcceptedSize(388, 690)
            .setAdCount(1)
    }

    @Suppress("unused")
    fun createPreloadSlot(slotId: String?): AdSlot.Builder {
        // Sets only the id and the PRELOAD load type, leaving image size and ad count unset on the
        // builder.
        return AdSlot.Builder()
            .setCodeId(slotId)
            .setAdLoadType(TTAdLoadType.PRELOAD)
    }

    @Suppress("unused")
    fun createBannerSlot(slotId: String?): AdSlot.Builder {
        return AdSlot.Builder()
            .setCodeId(slotId)
            .setImageAcceptedSize(530, 255)
            .setAdCount(1)
    }

    @Suppress("unused")
    fun createFullScreenSlot(slotId: String?): AdSlot.Builder {
        return AdSlot.Builder()
            .setCodeId(slotId)
            .setImageAcceptedSize(
                AndroidHelper.getScreenWidthDp().toInt(),
                AndroidHelper.getScreenHeightDp().toInt()
            )
            .setAdCount(1)
    }

    /**
     * The express view size is in dp: the width comes straight from the screen and the height is
     * converted from pixels. For example, 2340 px plus an 80 px status bar at density 3.0 gives
     * 2420 / 3 + 0.5 = 807.17 dp. The image size keeps the raw pixel width and the same summed
     * pixel height.
     */
    fun createExpressSlot(slotId: String?): AdSlot.Builder {
        // full screen height in pixels, including the status bar
        val screenHeight =
            AndroidHelper.getScreenHeightPx() + AndroidHelper.getStatusBarHeight(ContextHelper.getApplicationContext())
        return AdSlot.Builder()
            .setCodeId(slotId)
            .setExpressViewAcceptedSize(
                AndroidHelper.getScreenWidthDp(),
                screenHeight / ContextHelper.getApplication().resources.displayMetrics.density + 0.5f
            )
            .setImageAcceptedSize(AndroidHelper.getScreenWidthPx(), screenHeight)
    }

    fun createLoadSlot(slotId: String?): AdSlot.Builder {
        // Like createPreloadSlot, but with LOAD as the load type and no size or count set.
        return AdSlot.Builder()
            .setCodeId(slotId)
            .setAdLoadType(TTAdLoadType.LOAD)
    }
}
