package com.netease.pris.communication.util;

import android.content.Intent;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.netease.pris.communication.router.RouterExtraConstants;
import com.netease.pris.communication.router.RouterPathConstants;

/**
 * Routes shared by the modules.
 */
public class CommonRouterUtil {

    /**
     * Opens the audio player on bookId; from tells where it was opened from, play starts playing.
     */
    public static void openAudioBook(String bookId, boolean clearTop, int from, boolean play) {
        Postcard postcard = ARouter.getInstance().build(RouterPathConstants.APP_AUDIOPLAYERACTIVITY)
                .withString(RouterExtraConstants.EXTRA_ID, bookId)
                .withInt(RouterExtraConstants.EXTRA_FROM, from)
                .withBoolean(RouterExtraConstants.EXTRA_IS_PLAY, play);
        if (clearTop) {
            postcard.withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        postcard.navigation();
    }
}
