package com.netease.pris.notification.eventbus;

public class ShowWelfareReadTimeEvent {
    public String readTime;
    public ShowWelfareReadTimeEvent(String readTime) {
         this.readTime = readTime;
    }
}
