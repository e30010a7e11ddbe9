/*
 * Maps a monitor name to one shared factory instance registered in the static block. Unknown
 * names, null included, give null.
 */
package com.netease.ad.convert;

import com.netease.ad.convert.gdt.GDTConvertFactory;
import com.netease.ad.convert.wangmai.WangMaiConvertFactory;

import java.util.HashMap;
import java.util.Map;

public class ConvertFactoryProducer {

    private static Map<String, IConvertFactory> convertFactoryMap = new HashMap<>();

    static {
        convertFactoryMap.put("gdt", new GDTConvertFactory());
        convertFactoryMap.put("wangmai", new WangMaiConvertFactory());
    }

    public static IConvertFactory getConvertFactoryByMonitor(String monitor) {
        return convertFactoryMap.get(monitor);
    }
}
