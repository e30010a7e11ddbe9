package com.netease.bookshelf.eventbus.Event;

/**
 * 书架需要刷新的通知
 */

public class ShelfUpdateEvent {
}
