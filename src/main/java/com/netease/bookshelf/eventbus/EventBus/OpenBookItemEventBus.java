package com.netease.bookshelf.eventbus.EventBus;

/**
 * 打开一本书
 */

public class OpenBookItemEventBus {
}
