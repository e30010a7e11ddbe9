/*
 * Sends a conversion report only when jsonExtra, used as the ad-source key, maps the event type to
 * a positive action code. Each conversion URL of the ad then goes to
 * ConvertController.reportConvert with that code.
 */
package com.netease.yq.common.adsdk.ad.convert.gdt;

import android.text.TextUtils;

import com.netease.yq.common.adsdk.ad.AdInfo;
import com.netease.yq.common.adsdk.ad.convert.BaseConvertFactory;
import com.netease.yq.common.adsdk.ad.convert.ConvertData;
import com.netease.yq.common.adsdk.ad.convert.ConvertType;
import com.netease.yq.common.adsdk.ad.tool.AdOlderLog;

import java.util.List;

@Deprecated
public class GDTConvertFactory extends BaseConvertFactory {

    @Override
    public boolean convert(AdInfo adInfo, ConvertType convertType, ConvertData convertData,String jsonExtra) {
        // An empty jsonExtra cannot name a source, so the call stops here.
        if (adInfo == null || convertType == null || TextUtils.isEmpty(jsonExtra)) {
            AdOlderLog.log("GDTConvertFactory", "param invalid");
            return false;
        }
        // With jsonExtra "gdt", DOWNLOAD_END gives 7. Any other source string gives 0 and the
        // method returns false.
        int type = ConvertController.getConvertCode(jsonExtra, convertType);
        if (type <=0) {
            return false;
        }
        List<String> urls = collectConversionUrls(adInfo, jsonExtra);
        if (urls != null && urls.size() > 0) {
            for (String url : urls) {
                ConvertController.reportConvert(url, convertType, type, jsonExtra, adInfo);
            }
        }
        // Returns true once the code is valid, even when the ad has no conversion URLs and nothing
        // is sent.
        return true;
    }
}
