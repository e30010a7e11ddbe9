package com.netease.bookshelf.eventbus.Event;

/**
 * 打开一本书
 */

public class OpenBookItemEvent {
}
