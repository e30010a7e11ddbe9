/*
 * Opens other app screens through ARouter paths, passing arguments as named extras. openSearch
 * starts search with a fixed mode, a channel, a category code and a source tag. openBookOrAudio
 * sends a book id either to the audio player or to the book-info screen, depending on a flag.
 */
package com.netease.category.communication;

import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.netease.category.R;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.atom.data.DataChannel;
import com.netease.pris.atom.data.Subscribe;

public class ModuleCategoryRouter {

    public static void openSearch(Context context, DataChannel channel, DataCategory category, String from) {
        ARouter.getInstance().build("/app/SearchActivity")
                .withInt("current_mode", 1)
                .withString("current_channel", channel.toString())
                .withInt("current_category", category.value())
                .withString("extra_from_stat", from)
                .navigation(context);
    }

    /**
     * A true isBigBook opens the player with playback off and a slide transition. Otherwise the id
     * is wrapped in a Subscribe parcelable for the book-info screen.
     */
    public static void openBookOrAudio(Context context, String bookId, boolean isBigBook){
        if (isBigBook) {
            ARouter.getInstance().build("/app/AudioPlayerActivity").withString("extra_id", bookId)
                    .withBoolean("extra_is_play", false)
                    .withTransition(R.anim.activity_open_left_in, R.anim.activity_close_right_out)
                    .withInt("extra_from", 9)
                    .navigation();
        } else {
            Subscribe mBook = new Subscribe(bookId, null, 8);
            ARouter.getInstance().build("/app/BookInfoActivity")
                    .withParcelable("extra_subscribe", mBook)
                    .navigation();
        }
    }
}
