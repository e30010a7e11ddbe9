package com.netease.bookshelf.eventbus.EventBus;

/**
 * 书架排序规则变化通知
 */

public class ShelfOrderUpdateEventBus {
}
