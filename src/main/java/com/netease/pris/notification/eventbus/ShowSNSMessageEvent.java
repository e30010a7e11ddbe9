package com.netease.pris.notification.eventbus;

import com.netease.pris.msgcenter.PushMsgParse;

public class ShowSNSMessageEvent {
    public PushMsgParse message;
    public int totalUnread;
    public ShowSNSMessageEvent(PushMsgParse message, int totalUnread) {
         this.message = message;
         this.totalUnread = totalUnread;
    }
}
