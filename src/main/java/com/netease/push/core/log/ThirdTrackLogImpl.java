/*
 * Supplies the tag UnityLog's ThirdTrack module logs under.
 */
package com.netease.push.core.log;

public class ThirdTrackLogImpl extends AbsLog {

    @Override
    protected String getTag() {
        return "UnityPush[ThirdTrack]";
    }
}
