package com.netease.yq.common.adsdk.ad.convert;

import com.netease.yq.common.adsdk.ad.AdInfo;

/**
 * Sends the conversion urls of one medium for an ad's event.
 */
public interface IConvertFactory {
    boolean convert(AdInfo adInfo, ConvertType convertType, ConvertData convertData, String extra);
}
