// Stand-in for the OPPO push SDK's subscription entry (an alias or tag now set).
package com.coloros.mcssdk.mode;

public class SubscribeResult {

    private final String content;

    public SubscribeResult(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
