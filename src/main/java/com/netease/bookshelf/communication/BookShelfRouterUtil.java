/*
 * Static helpers that open app screens through ARouter by path string, each packing its arguments
 * into named extras on the route before navigating. Some also add fixed values or flags, and none
 * keep any state between calls.
 */
package com.netease.bookshelf.communication;

import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.netease.bookshelf.manager.data.ShelfManager;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.atom.data.DataChannel;
import com.netease.pris.atom.data.Subscribe;

public class BookShelfRouterUtil {

    public static void openSearch(Context context, DataChannel channel, DataCategory category, String extraFromStat) {
        // The channel is sent as its toString text and the category as its int value(), so both
        // must be non-null; the mode is fixed at 1.
        ARouter.getInstance().build("/app/SearchActivity")
                .withInt("current_mode", 1)
                .withString("current_channel", channel.toString())
                .withInt("current_category", category.value())
                .withString("extra_from_stat", extraFromStat)
                .navigation(context);
    }

    public static void openReaderHistory(Context context) {
        ARouter.getInstance().build("/app/ReaderHistoryActivity")
                .navigation(context);
    }

    public static void openLocalBookImport(Context context) {
        ARouter.getInstance().build("/app/LocalBookImportActivity")
                .navigation(context);
    }

    /**
     * 打开主页面
     *
     * @param context 上下文
     * @param defItem 要显示的页面
     */
    public static void openMainGrid(Context context, int defItem) {
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing main screen to the front and clears the
        // activities above it. The chosen tab goes in extra_tab_type and goback_tab_index is fixed
        // at 0.
        ARouter.getInstance().build("/app/MainGridActivity")
                .withInt("extra_tab_type", defItem)
                .withInt("goback_tab_index", 0)
                .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .navigation(context);
    }

    public static void openBaoyuePackageDetail(Context context, String packageId) {
        ARouter.getInstance().build("/app/BaoyuePackageDetailActivity")
                .withString("baoyue_package_id", packageId)
                .navigation(context);
        ShelfManager.getInstance().removeBook(packageId);
    }

    public static void openBookInfo(Context context, String ssid, boolean isLocalBook) {
        // Only the ssid is filled in, and a local book is marked before the object is passed as a
        // Parcelable extra.
        Subscribe subscribe = new Subscribe(ssid, null, 8);
        if (isLocalBook) {
            subscribe.setLocalBook();
        }
        // navigation() is called without the context argument, so ARouter starts the screen from
        // its own context rather than the one passed in.
        ARouter.getInstance().build("/app/BookInfoActivity")
                .withParcelable("extra_subscribe", subscribe)
                .navigation();
    }

    public static void openNewWifiTransfer(Context context) {
        ARouter.getInstance().build("/app/NewWifiTransferBookActivity")
                .navigation(context);
    }

}
