/*
 * Contract for reporting one conversion event of an ad under a monitor.
 */
package com.netease.ad.convert;

import com.netease.ad.AdInfo;

public interface IConvertFactory {

    boolean convert(AdInfo adInfo, ConvertType convertType, String monitorName);
}
