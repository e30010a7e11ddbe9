// Stand-in for the OPPO push SDK's CommandMessage, a message the push service hands to the app.
package com.coloros.mcssdk.mode;

public class CommandMessage {

    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
