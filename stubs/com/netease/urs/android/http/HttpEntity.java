// Stand-in for the sign-in SDK's http layer: a request body.
package com.netease.urs.android.http;

import java.io.IOException;

public interface HttpEntity {

    String getContentType();

    byte[] getContent() throws IOException;
}
