// Stand-in for the NOS upload SDK: the target of an upload.
package com.netease.cloud.nos.android.core;

public class WanNOSObject {
    String contentType;
    String token;
    String bucket;
    String key;

    // content type
    public void a(String contentType) {
        this.contentType = contentType;
    }

    // upload token
    public void b(String token) {
        this.token = token;
    }

    // bucket
    public void c(String bucket) {
        this.bucket = bucket;
    }

    // object key
    public void d(String key) {
        this.key = key;
    }
}
