package com.netease.bookshelf.eventbus;

import com.netease.bookshelf.eventbus.Event.OpenBookItemEvent;
import com.netease.bookshelf.eventbus.Event.ShelfGroupUpdateEvent;
import com.netease.bookshelf.eventbus.Event.ShelfUpdateDelayEvent;
import com.netease.bookshelf.eventbus.Event.ShelfUpdateEvent;
import com.netease.bookshelf.eventbus.Event.ShelfUpdateFromServiceEvent;
import com.netease.bookshelf.eventbus.Event.UpdateManagerActivityEvent;

import de.greenrobot.event.EventBus;

/**
 * 书架数据变化的通知, posted on the default EventBus.
 */
public class ManagerShelfEventBus {

    //书架需要刷新
    public static void notifyShelfChanged() {
        EventBus.getDefault().post(new ShelfUpdateEvent());
    }

    //通知书架详情页
    public static void notifyShelfEdited() {
        EventBus.getDefault().post(new UpdateManagerActivityEvent());
    }

    //分组状态变化
    public static void notifyGroupChanged() {
        EventBus.getDefault().post(new ShelfGroupUpdateEvent());
    }

    //打开的书移到了最前
    public static void notifyBookMoved() {
        EventBus.getDefault().post(new OpenBookItemEvent());
    }

    //阅读进度变化, 书架延时刷新
    public static void notifyProgressChanged() {
        EventBus.getDefault().post(new ShelfUpdateDelayEvent());
    }

    //书架状态从服务器更新
    public static void postUpdateShelf() {
        EventBus.getDefault().post(new ShelfUpdateFromServiceEvent());
    }
}
