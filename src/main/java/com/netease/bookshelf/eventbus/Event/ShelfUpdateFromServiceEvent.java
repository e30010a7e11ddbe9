package com.netease.bookshelf.eventbus.Event;

/**
 * 书架状态变化通知
 */

public class ShelfUpdateFromServiceEvent {
}
