package com.netease.bookshelf.eventbus.Event;

/**
 * 书架排序规则变化通知
 */

public class ShelfOrderUpdateEvent {
}
