/*
 * Contract for posting bytes with string metadata to a server URL, returning an integer-string
 * pair.
 */
package com.cydanex.mobidroid;

import android.util.Pair;

import java.util.Map;

public interface DAClient {
    Pair<Integer, String> post(String serverURL, Map<String, String> metaData, byte[] content);
}
