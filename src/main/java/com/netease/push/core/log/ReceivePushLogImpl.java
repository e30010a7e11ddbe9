/*
 * Supplies the tag UnityLog's ReceivePush module logs under.
 */
package com.netease.push.core.log;

public class ReceivePushLogImpl extends AbsLog {

    @Override
    protected String getTag() {
        return "UnityPush[ReceivePush]";
    }
}
