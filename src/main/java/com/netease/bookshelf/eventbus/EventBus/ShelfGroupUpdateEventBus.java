package com.netease.bookshelf.eventbus.EventBus;

/**
 * 分组状态变化
 */

public class ShelfGroupUpdateEventBus {
}
