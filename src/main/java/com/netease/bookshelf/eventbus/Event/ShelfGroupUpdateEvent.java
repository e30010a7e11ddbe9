package com.netease.bookshelf.eventbus.Event;

/**
 * 分组状态变化
 */

public class ShelfGroupUpdateEvent {
}
