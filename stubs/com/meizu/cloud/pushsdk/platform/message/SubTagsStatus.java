// Stand-in for the Flyme push SDK's tag result: the tags now set.
package com.meizu.cloud.pushsdk.platform.message;

public class SubTagsStatus extends BasicPushStatus {

    private final String tags;

    public SubTagsStatus(String code, String message, String tags) {
        super(code, message);
        this.tags = tags;
    }

    public String getTags() {
        return tags;
    }
}
