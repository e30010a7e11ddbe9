package com.netease.bookshelf.eventbus;

/**
 * 书架更新状态延时通知
 */

public class ShelfUpdateDelayEventBus {
}
