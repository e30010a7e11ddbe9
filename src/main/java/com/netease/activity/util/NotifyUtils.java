/*
 * Posts, updates and clears the app's status-bar notifications, each method building its own
 * Intent, PendingIntent and notification and posting it under an id. Most ids are fixed, so a new
 * post replaces the old one under that id; for example 1027 is shared by sync progress, finish and
 * failure. New-book and main-grid notices draw fresh ids from a shared counter, so they stack. The
 * two progress notifications keep a static builder between calls, which showUpdateDownloaded or
 * cancelNotification drop, and the methods touching it are synchronized on the class. On Android O
 * and later every path creates the default channel before posting.
 */
package com.netease.activity.util;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.netease.library.util.NotificationHelper;
import com.netease.pris.R;
import com.netease.pris.activity.BrowserActivity;
import com.netease.pris.activity.FontManagerActivity;
import com.netease.pris.activity.LoginActivity;
import com.netease.pris.activity.MainGridActivity;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.pris.activity.PRISActivityUpdate;
import com.netease.pris.activity.SynchronizeLocalBookToCloudActivity;
import com.netease.pris.app.PrisAppLike;
import com.netease.pris.atom.data.BookChapterInfo;
import com.netease.pris.config.PRISConfig;
import com.netease.pris.msgcenter.PushMsgParse;
import com.netease.pris.push.PushMessageModel;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.util.FileUtils;
import com.netease.pris.util.VersionUtils;
import com.netease.social.activity.MessageActivity;
import com.netease.social.activity.UserHomePageActivity;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 与通知栏操作相关的工具方法都放到该类中
 */
public class NotifyUtils {
    /**
     * Counter for notifications that must not replace each other: incrementAndGet hands out 6001,
     * 6002 and so on. The static builders below live across progress calls so that only the bar
     * changes, and they are set back to null when their notification is finished or cancelled.
     */
    private static final AtomicInteger nextNotifyId = new AtomicInteger(6000);

    // 自动升级的通知对象
    static NotificationCompat.Builder updateBuilder = null;
    // 下载文件的通知对象
    static NotificationCompat.Builder downloadBuilder = null;

    /**
     * 在通知栏上显示自动更新的进度
     * 
     * @param progress 下载进度
     */
    public static synchronized void updateDownloadProgress(int progress) {
        // Progress is shown only while the app reports a new-version download in progress;
        // otherwise the call does nothing, even on a first call.
        if (!PrisAppLike.Instance().isNowDownloadNewVersion()) {
            return;
        }
        Context ctx = PrisAppLike.getApp();
        String contentTitle = ctx.getString(R.string.update_being_loading_text, ctx.getText(com.netease.ad.R.string.app_name));
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // The builder is made once per download: title, icon and the empty click action are set
        // only here. Later calls reuse it and change only the progress, until showUpdateDownloaded
        // or cancelNotification(ctx, 273) resets it.
        if (updateBuilder == null) {
            updateBuilder = new NotificationCompat.Builder(ctx);
            // On Android O and later a notification posted without an existing channel is not
            // shown, so the default channel is created before its id is set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationHelper.create(nm).createDefaultChannel();
                updateBuilder.setChannelId(NotificationHelper.getDefaultChannelId());
            }
            updateBuilder.setContentTitle(contentTitle)
                         .setContentText("")
                         .setSmallIcon(android.R.drawable.stat_sys_download)
                         .setPriority(NotificationCompat.PRIORITY_MAX)
                         .setContentIntent((PendingIntent) null);
        }
        // Max is fixed at 100, so progress is read as a percentage: 37 fills the bar to 37%.
        // Posting under the fixed id 273 replaces the previous frame instead of stacking a new
        // entry.
        updateBuilder.setProgress(100, progress, false);
        nm.notify(273, updateBuilder.build());
    }

    /**
     * The update's download ended: the prompt opens again on the downloaded package, which it installs, and the
     * download's notification, cleared by a tap, opens that prompt too.
     */
    public static synchronized void showUpdateDownloaded(Bundle update) {
        Context ctx = PrisAppLike.getApp();
        // The update Bundle travels as extras to the update prompt; FLAG_ACTIVITY_NEW_TASK is
        // required because the activity is started from the application context, not from an
        // activity.
        Intent prompt = new Intent(ctx, PRISActivityUpdate.class).putExtras(update).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If a progress notification was shown, it is reposted under the same id 273 with a click
        // action and auto-cancel, so the progress entry becomes a tappable result. The builder is
        // then cleared so the next download starts a fresh one. The prompt is started whether or
        // not a builder existed.
        if (updateBuilder != null) {
            updateBuilder.setAutoCancel(true).setContentIntent(PendingIntent.getActivity(ctx, 0, prompt, PendingIntent.FLAG_UPDATE_CURRENT));
            ((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).notify(273, updateBuilder.build());
            updateBuilder = null;
        }
        ctx.startActivity(prompt);
    }

    /**
     * 在通知栏上显示下载进度
     * 
     * @param content
     *            通知栏显示的信息
     * @param pBar
     *            百分比进度条的进度
     */
    public static synchronized void showDownloadNotification(int pBar, String content, Bitmap icon) {
        Context ctx = PrisAppLike.getApp();
        String contentTitle = ctx.getString(R.string.update_being_loading_text, content);
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // The title is formatted from content only when the builder is first made. A later call
        // with different content or icon keeps the first title and icon until
        // cancelNotification(ctx, 275) clears the builder.
        if (downloadBuilder == null) {
            downloadBuilder = new NotificationCompat.Builder(ctx);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationHelper.create(nm).createDefaultChannel();
                downloadBuilder.setChannelId(NotificationHelper.getDefaultChannelId());
            }
            downloadBuilder.setContentTitle(contentTitle)
                           .setContentText("")
                           .setSmallIcon(android.R.drawable.stat_sys_download)
                           .setLargeIcon(icon)
                           .setPriority(NotificationCompat.PRIORITY_MAX)
                           .setContentIntent((PendingIntent) null);
        }
        downloadBuilder.setProgress(100, pBar, false);
        // The fixed id 275 makes each call update the same download entry; pBar is read against a
        // max of 100.
        nm.notify(275, downloadBuilder.build());
    }

    /**
     * 在通知栏显示主通知，点击进入登录页
     */
    public static void showMainNotification(Context context, int notificationId) {
        String text = context.getResources().getString(R.string.main_notification);
        // Tapping opens the login screen with action "user" and the extra from = 6; CLEAR_TOP
        // reuses an existing login activity instead of stacking another one.
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setAction("user");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("from", 6);

        NotificationManager nm =
                (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // Request code 0 with FLAG_UPDATE_CURRENT means a matching pending intent is reused and
        // its extras replaced, rather than a second one being made.
        PendingIntent pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder b = new NotificationCompat.Builder(context)
            .setSmallIcon(getNotificationIcon(1))
            .setContentTitle(context.getResources().getString(com.netease.ad.R.string.app_name))
            .setContentText(text)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setWhen(System.currentTimeMillis())
            .setContentIntent(pending);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper.create(nm).createDefaultChannel();
            b.setChannelId(NotificationHelper.getDefaultChannelId());
        }

        Notification notification = b.build();
        // These fields are assigned, not or-ed, so they replace whatever flags and defaults the
        // builder set: the post vibrates and is removed when tapped.
        notification.defaults = Notification.DEFAULT_VIBRATE;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        nm.notify(notificationId, notification);
    }
    
    /**
     * 发送下载字体通知
     * @param fontname 字体名称
     * @param fontId id
     * @param downLoadType 下载状态
     */
    public static void showFontDownloadResult(String fontname, long fontId, int downLoadType) {
        Context cxt = ContextUtil.getContext();
        Intent intent = new Intent(cxt, FontManagerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // The action "264" matches the notification id posted below. Because the action takes part
        // in pending-intent matching, it keeps this one apart from other pending intents that
        // share request code 0.
        intent.setAction(String.valueOf(264));

        String message = null;
        // Only two states produce a notification: 100 posts the finished text and -1 the error
        // text. Any other value, such as an in-progress percentage, returns before anything is
        // posted.
        if (downLoadType == 100) {
            message = cxt.getString(R.string.notify_download_font_finish);
        } else if (downLoadType == -1) {
            message = cxt.getString(R.string.notify_download_font_error);
        } else {
            return;
        }

        PendingIntent pendingIntent = PendingIntent.getActivity(cxt,
                0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager nm = (NotificationManager) PrisAppLike.getApp().getSystemService(
                android.content.Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder b = new NotificationCompat.Builder(cxt)
            .setSmallIcon(getNotificationIcon(1))
            .setContentTitle(fontname)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setContentText(message)
            .setContentIntent(pendingIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper.create(nm).createDefaultChannel();
            b.setChannelId(NotificationHelper.getDefaultChannelId());
        }

        Notification n = b.build();

        // Auto-cancel is or-ed onto the builder's flags, while defaults is overwritten, so only
        // the light default applies.
        n.flags |= Notification.FLAG_AUTO_CANCEL;
        n.defaults = Notification.DEFAULT_LIGHTS;

        nm.notify(264, n);
    }

    /**
     * 在系统状态栏上显示新书上架信息
     */
    public static void showNewBookNotification(Context context, BookChapterInfo book) {
        if (context == null || book == null) {
            return;
        }

        Intent intent = new Intent(context, MainGridActivity.class);
        intent.putExtra("extra_book_id", book.getBookId());
        intent.putExtra("notify_book_count", 1);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Each new-book notice takes a fresh counter value and uses it as both request code and
        // notification id. Several books therefore stay listed separately, and each click carries
        // its own book id instead of the one posted last.
        int notifyId = nextNotifyId.incrementAndGet();
        PendingIntent pIntent = PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String text = book.getChapter();
        // With more than one new chapter, the text becomes the multi format filled with the count
        // and the chapter: getNewCount() 3 gives that text with 3. A count of 0 or 1 shows the
        // chapter alone.
        if (book.getNewCount() > 1) {
            text =
                    context.getString(R.string.notify_book_new_book_desp_multi, book.getNewCount(),
                            book.getChapter());
        }

        NotificationManager nm =
                (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder b = new NotificationCompat.Builder(context)
            .setSmallIcon(getNotificationIcon(1))
            .setContentTitle(context.getString(R.string.notify_book_new_book_title, book.getBookTitle()))
            .setContentText(text)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setContentIntent(pIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper.create(nm).createDefaultChannel();
            b.setChannelId(NotificationHelper.getDefaultChannelId());
        }

        Notification n = b.build();
        // Flags are replaced, not or-ed: the notice auto-cancels on tap and shows lights.
        n.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
        n.defaults = Notification.DEFAULT_LIGHTS;
        nm.notify(notifyId, n);
    }

    /**
     * 清除应用程序的所有通知
     */
    public static void cancelNotifications(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (null != nm) {
            // Only the fixed ids listed here are removed. Counter-based ids and ids such as 263,
            // 264, 273, 275, 1024 and 1027 are left in place.
            nm.cancel(256);
            nm.cancel(259);
            nm.cancel(260);
            nm.cancel(261);
            nm.cancel(262);
            nm.cancel(265);
        }
    }

    /**
     * 取消指定ID的通知
     */
    public static synchronized void cancelNotification(Context context, int notificationId) {
        if (context != null) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (null != nm) {
                nm.cancel(notificationId);
            }
        }

        // The static builders are reset even when context is null and nothing was cancelled, so
        // the next progress call rebuilds its notification with the current title and icon.
        if (notificationId == 273) {
            // 通知被取消后，将对象设置为空
            updateBuilder = null;
        }

        if (notificationId == 275) {
            // 通知被取消后，将对象设置为空
            downloadBuilder = null;
        }
    }

    /**
     * 在系统的狀態欄顯示消息通知
     */
    public static void showMessageNotification(Context context, PushMsgParse message, int totalUnread) {
        if (message == null) {
            return;
        }

        String appName = context.getResources().getString(com.netease.ad.R.string.app_name);
        int tipsId = -1;
        Intent intent = null;
        int token = -1;
        // message.type picks the text, the destination and the id: 3 is private messages under
        // 261, 4 is comments under 262 and 5 is follows under 263. Any other type returns without
        // posting.
        switch (message.type) {
            case 3:
                tipsId = R.string.notify_you_have_xx_msg;
                intent = MessageActivity.createPrivateMessageIntent(context);
                token = 261;
                break;
            case 4:
                tipsId = R.string.notify_you_have_xx_cmt;
                intent = MessageActivity.createCommentIntent(context);
                token = 262;
                break;
            case 5:
                tipsId = R.string.notify_you_have_xx_flw;
                intent = UserHomePageActivity.makeSelfLaunchIntent(context);
                token = 263;
                break;
            default:
                return;
        }

        // A positive unread total shows the counted text, for example 4 filled into the chosen
        // string; zero or a negative total falls back to the message's own text.
        String text = totalUnread > 0 ? context.getResources().getString(tipsId, totalUnread) : message.msg;
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // The id is also written as the action, so the three kinds get distinct pending intents
        // despite sharing request code 0. Each kind replaces only its own earlier notice.
        intent.setAction(String.valueOf(token));
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager nm = (NotificationManager) PrisAppLike.getApp().getSystemService(
                android.content.Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder b = new NotificationCompat.Builder(context)
            .setSmallIcon(getNotificationIcon(1))
            .setContentTitle(appName)
            .setContentText(text)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setContentIntent(pendingIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper.create(nm).createDefaultChannel();
            b.setChannelId(NotificationHelper.getDefaultChannelId());
        }

        Notification n = b.build();

        n.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
        n.defaults = Notification.DEFAULT_LIGHTS;

        nm.notify(token, n);
    }

    public static void showLowSpaceNotification() {
        NotificationManager nm = (NotificationManager) PrisAppLike.getApp().getSystemService(
                android.content.Context.NOTIFICATION_SERVICE);
        Intent intent = PRISActivitySetting.createIntent(PrisAppLike.getApp());
        // Flags 0 means an existing matching pending intent is reused as is, without updating its
        // extras; a tap opens the settings screen.
        PendingIntent pendingIntent = PendingIntent.getActivity(PrisAppLike.getApp(), 0, intent, 0);

        // The content text is filled with the byte count 3145728 (3 × 1024 × 1024) formatted by
        // FileUtils, and the notice is posted under the fixed id 1024.
        NotificationCompat.Builder b = new NotificationCompat.Builder(PrisAppLike.getApp())
            .setSmallIcon(getNotificationIcon(1))
            .setContentTitle(ResUtil.getString2(R.string.error_notify_space_low))
            .setContentText(ResUtil.getFormattedString(R.string.error_notify_space_low_text,
                                          FileUtils.getFormattedFileSize(PrisAppLike.getApp(),
                                                      3145728L)))
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setContentIntent(pendingIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper.create(nm).createDefaultChannel();
            b.setChannelId(NotificationHelper.getDefaultChannelId());
        }

        Notification n = b.build();
        n.flags = Notification.FLAG_AUTO_CANCEL;
        nm.notify(1024, n);
    }

    public static void showSyncProgressNotification(int progress) {
        // Built by hand rather than through a builder so that a custom RemoteViews layout can be
        // attached; the ongoing flag keeps the user from swiping it away during the sync.
        Notification notification = new Notification();
        notification.icon = getNotificationIcon(3);
        notification.flags |= Notification.FLAG_ONGOING_EVENT;

        // Devices reporting SDK 11 or later get the layout ending in _v9; older ones get the plain
        // layout.
        int layout = VersionUtils.getSdkVersion() >= 11
            ? R.layout.status_bar_synchronize_book_event_progress_bar_v9
            : R.layout.status_bar_synchronize_book_event_progress_bar;
        notification.contentView = new RemoteViews(PrisAppLike.getApp().getPackageName(), layout);

        notification.contentView.setImageViewResource(R.id.appIcon, R.drawable.ic_stat_upload);
        notification.contentIntent =
                PendingIntent.getActivity(PrisAppLike.getApp(),
                                          0,
                                          SynchronizeLocalBookToCloudActivity.createNewTaskIntent(PrisAppLike.getApp()),
                                          PendingIntent.FLAG_UPDATE_CURRENT);

        // The title is the sync text followed by the percentage, so progress 42 gives that text
        // and then "42%...". The bar uses a max of 100.
        notification.contentView.setTextViewText(androidx.core.R.id.title,
                                                 ResUtil.getString2(R.string.message_synchronizing_book) + progress
                                                         + "%...");
        notification.contentView.setProgressBar(R.id.progress_bar, 100, progress, false);

        NotificationManager nm = (NotificationManager) PrisAppLike.getApp().getSystemService(
                android.content.Context.NOTIFICATION_SERVICE);

        // On O and later a channel can only be set through a builder, so the hand-made
        // notification is turned back into a Notification.Builder with recoverBuilder, given the
        // default channel and rebuilt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper.create(nm).createDefaultChannel();
            notification = Notification.Builder.recoverBuilder(PrisAppLike.getApp(), notification)
                    .setChannelId(NotificationHelper.getDefaultChannelId())
                    .build();
        }

        // Id 1027 is shared with the finish and failure notices, so any of them replaces this
        // progress entry.
        nm.notify(1027, notification);
    }

    public static void showSyncFinishNotification(int uploadBookCount) {
        PendingIntent pendingIntent = PendingIntent.getActivity(PrisAppLike.getApp(),
                0,
                SynchronizeLocalBookToCloudActivity.createSuccessIntent(PrisAppLike.getApp(), uploadBookCount),
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder b = new NotificationCompat.Builder(PrisAppLike.getApp())
            .setSmallIcon(getNotificationIcon(3))
            .setContentTitle(ResUtil.getString2(R.string.message_synchronize_finish))
            .setContentText(ResUtil.getFormattedString(R.string.message_synchronize_book_success, uploadBookCount))
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setContentIntent(pendingIntent);

        NotificationManager nm =
                (NotificationManager) PrisAppLike.getApp().getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper.create(nm).createDefaultChannel();
            b.setChannelId(NotificationHelper.getDefaultChannelId());
        }

        // Or-ing auto-cancel keeps the builder's own flags; posting under 1027 replaces the
        // progress notice.
        Notification n = b.build();
        n.flags |= Notification.FLAG_AUTO_CANCEL;
        nm.notify(1027, n);
    }

    public static void showSyncFailedNotification(String[] bookNames) {
        String message = null;
        // The text depends on how many names failed. None gives an empty text, and one or two
        // names are each passed on. Three or more pass only the first two into the "more" string:
        // {"A","B","C"} gives the two_more text with A and B.
        if (bookNames.length == 0) {
            message = "";
        } else if (bookNames.length == 1) {
            message = ResUtil.getFormattedString(R.string.message_synchronize_fail_some_book_one, bookNames[0]);
        } else if (bookNames.length == 2) {
            message =
                    ResUtil.getFormattedString(R.string.message_synchronize_fail_some_book_two,
                                               new Object[] { bookNames[0], bookNames[1] });
        } else {
            message =
                    ResUtil.getFormattedString(R.string.message_synchronize_fail_some_book_two_more,
                                               new Object[] { bookNames[0], bookNames[1] });
        }

        showSyncNotification(ResUtil.getString2(R.string.message_synchronize_book_fail), message);
    }

    public static void showSyncNetErrorNotification() {
        showSyncNotification(ResUtil.getString2(R.string.message_synchronize_book_net_error),
                             ResUtil.getString2(R.string.message_please_try_later));
    }

    public static void showSyncSpaceFailNotification(int successUpload, int failUpload) {
        showSyncNotification(ResUtil.getString2(R.string.message_synchronize_book_space_fail),
                             ResUtil.getFormattedString(R.string.message_synchronize_book_success_and_fail,
                                                        String.valueOf(successUpload),
                                                        String.valueOf(failUpload)));
    }

    private static void showSyncNotification(String title, String content) {
        // Shared body of the sync failure notices. No click action is set, and posting under 1027
        // replaces any progress or finish entry.
        NotificationCompat.Builder b = new NotificationCompat.Builder(PrisAppLike.getApp())
            .setSmallIcon(getNotificationIcon(3))
            .setContentTitle(title)
            .setContentText(content)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setContentIntent((PendingIntent) null);

        NotificationManager nm =
                (NotificationManager) PrisAppLike.getApp().getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper.create(nm).createDefaultChannel();
            b.setChannelId(NotificationHelper.getDefaultChannelId());
        }

        Notification n = b.build();
        n.flags |= Notification.FLAG_AUTO_CANCEL;
        nm.notify(1027, n);
    }

    public static void showBrowserNotification(String title, String content) {
        // A null or empty title skips everything, the statistics point included.
        if (!TextUtils.isEmpty(title)){
            MAStatistic.trackPoint("z-16",
                                    new String[] { "1", title });

            Application app = PrisAppLike.getApp();
            // Tapping opens the browser on the configured check-in URL. Flags 0 reuses a matching
            // pending intent unchanged, and the fixed id 274 makes a new notice replace the
            // previous one.
            PendingIntent pendingIntent = PendingIntent.getActivity(app, 0,
                                                                     BrowserActivity.createBrowserIntent(app,
                                                                                                         PRISConfig.getCheckinUrl(),
                                                                                                         0,
                                                                                                         34),
                                                                     0);

            NotificationCompat.Builder b = new NotificationCompat.Builder(PrisAppLike.getApp())
                .setSmallIcon(getNotificationIcon(1))
                .setContentTitle(title)
                .setContentText(content)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(pendingIntent);

            NotificationManager nm = (NotificationManager) PrisAppLike.getApp()
                                                                      .getSystemService(Context.NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationHelper.create(nm).createDefaultChannel();
                b.setChannelId(NotificationHelper.getDefaultChannelId());
            }

            Notification n = b.build();
            n.flags |= Notification.FLAG_AUTO_CANCEL;
            nm.notify(274, n);
        }
    }

    private static int getNotificationIcon(int type) {
        int iconRes;
        // From Lollipop on, one icon is used whatever the type. Only older versions pick by type:
        // 2 is download, 3 is upload, and anything else, including 1, gets the general icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            iconRes = R.drawable.ic_stat_tishi_21;
        } else {
            switch (type) {
                case 2:
                    iconRes = R.drawable.ic_stat_download;
                    break;
                case 3:
                    iconRes = R.drawable.ic_stat_upload;
                    break;
                default:
                    iconRes = R.drawable.ic_stat_tishi;
                    break;
            }
        }
        return iconRes;
    }

    /**
     * 通过通知栏提示消息，点击之后跳转到MainGridActivity
     * 
     * @param message
     *            通知栏提示消息
     */
    public static void showMainGridNotification(Context context, String message) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, MainGridActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT lets all these notices share one pending intent;
        // the intent carries no extras, so every click leads to the same screen.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager nm =
                (NotificationManager) PrisAppLike.getApp()
                                                 .getSystemService(android.content.Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder b = new NotificationCompat.Builder(context)
            .setSmallIcon(getNotificationIcon(1))
            .setContentTitle(context.getString(com.netease.ad.R.string.app_name))
            .setContentText(message)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setContentIntent(pIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper.create(nm).createDefaultChannel();
            b.setChannelId(NotificationHelper.getDefaultChannelId());
        }

        Notification n = b.build();
        n.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
        n.defaults = Notification.DEFAULT_LIGHTS;
        // A fresh counter id on each call makes these notices stack instead of replacing each
        // other.
        nm.notify(nextNotifyId.incrementAndGet(), n);
    }

    /**
     * 显示更新版本的通知
     */
    public static void showUpdateNotification(Context context, Bundle versionInfo) {
        NotificationManager nm =
                (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);

        Intent versionUpdate = new Intent();
        versionUpdate.setClass(context, PRISActivityUpdate.class);
        // The version bundle becomes the extras read by the update prompt.
        versionUpdate.putExtras(versionInfo);
        versionUpdate.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, versionUpdate, PendingIntent.FLAG_UPDATE_CURRENT);

        // Same icon choice as getNotificationIcon(1), written inline.
        int iconRes;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            iconRes = R.drawable.ic_stat_tishi_21;
        } else {
            iconRes = R.drawable.ic_stat_tishi;
        }
        long when = System.currentTimeMillis();
        // Uses the platform Notification.Builder rather than the compat one. getNotification()
        // builds the result below, and the ticker is set both here and again on the built
        // notification.
        Notification.Builder b = new Notification.Builder(context)
            .setContentTitle(context.getText(com.netease.ad.R.string.app_name))
            .setContentText(context.getText(R.string.new_version_available))
            .setSmallIcon(iconRes)
            .setContentIntent(pendingIntent)
            .setWhen(when)
            .setTicker(context.getResources().getString(R.string.new_version_available));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper.create(nm).createDefaultChannel();
            b.setChannelId(NotificationHelper.getDefaultChannelId());
        }

        Notification n = b.getNotification();
        n.flags |= Notification.FLAG_AUTO_CANCEL;
        n.tickerText = context.getResources().getString(R.string.new_version_available);
        // Fixed id 101, so a later version notice replaces this one.
        nm.notify(101, n);
    }

    /**
     * 显示推送消息通知
     * @param model 推送消息
     */
    public static void showPushNotification(PushMessageModel model) {
        if (model == null) {
            return;
        }

        // Title and text come straight from the model, and the intent carries the message id to
        // the main grid.
        Context cxt = ContextUtil.getContext();
        String notifyTitle = model.getTitle();
        String notifyContext = model.getContent();
        Intent intent = MainGridActivity.createPushMessageIntent(cxt, model.getMessageId());
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        PendingIntent pendingIntent = PendingIntent.getActivity(cxt,
                0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager nm = (NotificationManager) PrisAppLike.getApp()
                                                                  .getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder b = new NotificationCompat.Builder(cxt)
            .setSmallIcon(getNotificationIcon(1))
            .setContentTitle(notifyTitle)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setContentText(notifyContext)
            .setContentIntent(pendingIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper.create(nm).createDefaultChannel();
            b.setChannelId(NotificationHelper.getDefaultChannelId());
        }

        Notification n = b.build();

        n.flags |= Notification.FLAG_AUTO_CANCEL;
        n.defaults = Notification.DEFAULT_LIGHTS;

        // Fixed id 259: each push replaces the previous one, and cancelNotifications removes it.
        nm.notify(259, n);
    }
}
