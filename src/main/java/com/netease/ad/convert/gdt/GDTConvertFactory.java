/*
 * Reports a conversion by passing each conversion URL of the ad's matching event track item to
 * ConvertController, along with the action code for the type.
 */
package com.netease.ad.convert.gdt;

import android.text.TextUtils;

import com.netease.ad.AdInfo;
import com.netease.ad.convert.BaseConvertFactory;
import com.netease.ad.convert.ConvertType;
import com.netease.ad.tool.AdLog;

import java.util.List;

public class GDTConvertFactory extends BaseConvertFactory {
    @Override
    public boolean convert(AdInfo adInfo, ConvertType convertType, String monitorName) {
        boolean convert = false;
        if (adInfo == null || convertType == null || TextUtils.isEmpty(monitorName)) {
            AdLog.log("GDTConvertFactory", "param invalid");
            return convert;
        }
        int convertTypeNum = ConvertController.getConvertTypeNum(monitorName, convertType);
        // A type with no code under this monitor returns false without making any request.
        if (convertTypeNum <= 0) {
            return convert;
        }
        List<String> conversionUrlList = getConversionUrls(adInfo, monitorName);
        if (conversionUrlList != null && conversionUrlList.size() > 0) {
            for (String convertUrl : conversionUrlList) {
                ConvertController.doConvertReporting(convertUrl, convertType, convertTypeNum, monitorName, adInfo);
            }
        }
        // True once a code exists, even when the ad has no conversion URLs and nothing was sent.
        convert = true;
        return convert;
    }
}
