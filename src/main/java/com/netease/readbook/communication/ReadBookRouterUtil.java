/*
 * Opens app screens by ARouter path and packs each argument into the route as a named extra, which
 * the target screen must read under the same key. The three reader launchers (book, cartoon, PDF)
 * first close any open reader through registerReadActivities and reset the shared BookModel
 * singleton, and only then navigate. The plugin download and activity report launchers do neither.
 * The class keeps no state of its own.
 */
package com.netease.readbook.communication;

import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.netease.bookparser.book.model.MimeType;
import com.netease.library.ui.base.FrameworkActivityManager;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.model.BookModel;
import com.netease.pris.communication.model.bookShelf.BookStartPosition;
import com.netease.readbook.model.BookEntity;

import java.util.HashSet;

public class ReadBookRouterUtil {
    /**
     * openCartoon sends these same keys to its own path, and openPdf sends them without
     * start_position. A key renamed here must be renamed in all three launchers and in each target
     * screen.
     */
    public static void openReadBook(Context context, String fileId, BookEntity book, MimeType mime, MimeType subMime, String packageName, BookStartPosition position, boolean isPush) {
        // These two steps come before navigation, so an open reader is closed and the new one
        // finds a freshly reset BookModel.
        registerReadActivities();
        BookModel.getInstance().reset();
        ARouter.getInstance().build("/app/ReadBookNewActivity")
                .withString("book_id", fileId)
                .withParcelable("book_entity", book)
                .withParcelable("mime_type", mime)
                .withParcelable("sub_mime_type", subMime)
                .withString("ext_type", packageName)
                .withParcelable("start_position", position)
                .withBoolean("is_push", isPush)
                .navigation(context);
    }

    public static void openCartoon(Context context, String fileId, BookEntity book, MimeType mime, MimeType subMime, String packageName, BookStartPosition position, boolean isPush) {
        registerReadActivities();
        BookModel.getInstance().reset();
        ARouter.getInstance().build("/app/ReadCartoonActivity")
                .withString("book_id", fileId)
                .withParcelable("book_entity", book)
                .withParcelable("mime_type", mime)
                .withParcelable("sub_mime_type", subMime)
                .withString("ext_type", packageName)
                .withParcelable("start_position", position)
                .withBoolean("is_push", isPush)
                .navigation(context);
    }

    /**
     * No start position is sent, so the PDF screen gets none from this launcher.
     */
    public static void openPdf(Context context, String fileId, BookEntity book, MimeType mime, MimeType subMime, String packageName, boolean isPush) {
        registerReadActivities();
        BookModel.getInstance().reset();
        ARouter.getInstance().build("/app/PDFActivity")
                .withString("book_id", fileId)
                .withParcelable("book_entity", book)
                .withParcelable("mime_type", mime)
                .withParcelable("sub_mime_type", subMime)
                .withString("ext_type", packageName)
                .withBoolean("is_push", isPush)
                .navigation(context);
    }

    /**
     * The keys differ from the reader routes (mimetype, submimetype and exttype have no
     * underscores), and the boolean b travels as uninstall. No reader is closed and BookModel is
     * not reset before this route.
     */
    public static void openPluginDownload(Context context, Subscribe subscribe, MimeType mime, MimeType subMime, String formatType, String tag, boolean b) {
        ARouter.getInstance().build("/app/PlugDownloadActivity")
                .withBoolean("uninstall", b)
                .withParcelable("subscribe", subscribe)
                .withParcelable("mimetype", mime)
                .withParcelable("submimetype", subMime)
                .withString("exttype", formatType)
                .withString("plugin_id", tag)
                .navigation(context);
    }

    /**
     * This route carries no extras, and nothing is reset before it.
     */
    public static void openActivityReport(Context context) {
        ARouter.getInstance().build("/app/PRISActivityReport").navigation(context);
    }

    /**
     * Each name must match the activity behind one of the three reader routes above; an open
     * reader of any kind is closed before the next opens.
     */
    private static void registerReadActivities() {
        // A new set is built on each call, so nothing is cached between launches, and a name added
        // twice would count once.
        HashSet<String> activityNames = new HashSet<>();
        String name = "com.netease.pris.activity.ReadBookActivity";
        activityNames.add(name);
        name = "com.netease.pris.activity.ReadCartoonActivity";
        activityNames.add(name);
        name = "com.netease.pris.activity.PDFActivity";
        activityNames.add(name);
        FrameworkActivityManager.getInstance().finishActivitiesByName(activityNames);
    }
}
