/*
 * Opens a book by id in one of two ways. In audio mode it goes through
 * CommonRouterUtil.openAudioBook. Otherwise it goes through the read-book service that
 * ModuleServiceManager supplies, using the stored context.
 */
package com.netease.pris.communication.openbook;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.netease.pris.communication.communication.ModuleServiceManager;
import com.netease.pris.communication.util.CommonRouterUtil;

/**
 * 打开书籍工具类
 */
public class OpenBookTools {

    private View view;
    private Context context;

    public OpenBookTools(Context context) {
        this.context = context;
    }

    public OpenBookTools(Context context, View view) {
        this.context = context;
        this.view = view;
    }

    /**
     * After this, context is null. A later openBook with isPlay false passes that null context to
     * ReadBookService.openBook.
     */
    public void release() {
        this.view = null;
        this.context = null;
    }

    /**
     * 打开书籍
     */
    public void openBook(String bookid, boolean isPlay, int mMode) {
        // Passes -1 as the start position.
        openBook(bookid, -1, isPlay, mMode);
    }

    /**
     * 打开书籍
     *
     * @param startposition 所指定开始阅读的书籍位置
     * @param isPlay        是否以语音模式打开书籍
     */
    public void openBook(String bookid, int startposition, boolean isPlay, int mMode) {
        // A null or empty book id makes the call do nothing.
        if (!TextUtils.isEmpty(bookid)) {
            int readbook = 2;
            if (isPlay) {
                // mMode is mapped to the audio read mode: 1 gives 1, 2 gives 2, and anything else
                // gives 0. For example, mMode 5 yields readbook 0. The default of 2 set above is
                // always overwritten in this branch.
                if (mMode == 1) {
                    readbook = 1;
                } else if (mMode == 2) {
                    readbook = 2;
                } else {
                    readbook = 0;
                }
                CommonRouterUtil.openAudioBook(bookid, false, readbook, true);
            } else {
                // The text path ignores mMode. The int startposition selects the openBook(Context,
                // String, int) overload, whose parameter is declared as bookState.
                ModuleServiceManager.getInstance().getReadBookService().openBook(context, bookid, startposition);
            }
        }
    }
}
