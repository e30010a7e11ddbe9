package com.netease.yq.common.adsdk.ad.convert;

import java.util.List;

import com.netease.yq.common.adsdk.ad.AdInfo;

/**
 * Sends the conversion urls of one medium for an ad's event.
 */
public interface IConvertFactory {
    boolean convert(AdInfo adInfo, ConvertType convertType, ConvertData convertData, String extra);

    // What the ad's track items hold for an event key: the reward info, the reward's start and
    // duration seconds, the impression urls and the delay of the delayed exposure.
    String getTrackObjectString(AdInfo adInfo, String eventKey);

    int getTrackObjectStatus(AdInfo adInfo, String eventKey);

    int getTrackObjectLevel(AdInfo adInfo, String eventKey);

    List<String> getTrackObjectUrls(AdInfo adInfo, String eventKey);

    int getTrackObjectFlags(AdInfo adInfo, String eventKey);
}
