package com.netease.bookshelf.eventbus.EventBus;

/**
 * 书架状态变化通知
 */

public class ShelfUpdateFromServiceEventBus {
}
