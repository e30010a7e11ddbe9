package com.netease.bookshelf.eventbus.Event;

/**
 * 书架更新状态延时通知
 */

public class ShelfUpdateDelayEvent {
}
