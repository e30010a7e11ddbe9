/*
 * Supplies the "UnityPush" tag that UnityLog's Default module logs under.
 */
package com.netease.push.core.log;

public class DefaultLogImpl extends AbsLog {

    @Override
    protected String getTag() {
        return "UnityPush";
    }
}
