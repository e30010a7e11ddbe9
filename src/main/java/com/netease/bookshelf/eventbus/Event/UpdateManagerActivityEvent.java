package com.netease.bookshelf.eventbus.Event;

/**
 * 通知书架详情页
 */

public class UpdateManagerActivityEvent {
}
