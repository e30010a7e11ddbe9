package com.netease.bookshelf.eventbus.EventBus;

/**
 * 书架需要刷新的通知
 */

public class ShelfUpdateEventBus {
}
