package com.netease.bookshelf.eventbus.EventBus;

/**
 * 通知书架详情页
 */

public class UpdateManagerActivityEventBus {
}
