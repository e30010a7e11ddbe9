package com.netease.pris.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.netease.pris.activity.MainGridActivity;
import com.netease.pris.atom.data.BookChapterInfo;
import com.netease.pris.notification.eventbus.ShowBookNewEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Core app job 63: the new-chapter check's event reaches the Application's NotificationEventReceiver, which puts one
 * status-bar notice per book (title and newest chapter from the event; the count when more than one) whose tap opens
 * the home on that book's shelf.
 */
@RunWith(RobolectricTestRunner.class)
public class NewChapterNotificationTest {

    @Test
    public void eachUpdatedBookGetsItsOwnNoticeOpeningTheShelf() {
        Application app = RuntimeEnvironment.getApplication();
        EventBus.getDefault().post(new ShowBookNewEvent(chapters("epub01", "山城夜话", "第二章 雨夜", 1)));
        EventBus.getDefault().post(new ShowBookNewEvent(chapters("txt01", "江边客", "第九章 归舟", 3)));

        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(2, shown.size());
        Notification first = shown.get(0), second = shown.get(1);
        assertEquals("《山城夜话》更新了", shadowOf(first).getContentTitle().toString());
        assertEquals("第二章 雨夜", shadowOf(first).getContentText().toString());
        assertEquals("《江边客》更新了", shadowOf(second).getContentTitle().toString());
        assertEquals("更新了3章，最新：第九章 归舟", shadowOf(second).getContentText().toString());

        Intent tap = shadowOf(second.contentIntent).getSavedIntent();
        assertEquals(MainGridActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("txt01", tap.getStringExtra("extra_book_id"));
    }

    private static BookChapterInfo chapters(String id, String title, String chapter, int count) {
        BookChapterInfo info = new BookChapterInfo();
        info.setBookId(id);
        info.setBookTitle(title);
        info.setChapter(chapter);
        info.setNewCount(count);
        return info;
    }
}
