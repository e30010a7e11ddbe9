/*
 * Rates the device 3, 1 or 2 from three MemoryCpuUtil readings.
 */
package com.netease.pris.util;

import android.content.Context;

public class DeviceLevelDef {
	
	public static int getDeviceLevel(Context context){
		
		long totalMemorySize =  MemoryCpuUtil.getTotalMemory();
		int maxMemorySize = MemoryCpuUtil.getMemoryClass(context);
		int perGuessSize =  MemoryCpuUtil.getMemoryToScreenRatio(context);
		
		// Level 3 needs all three at or above the upper limits, level 1 all three under the lower
		// ones, and anything mixed gives 2.
		return (totalMemorySize>=1.5*1024*1024 && maxMemorySize>=96 && perGuessSize>=24) ?3:
			(( totalMemorySize <0.5*1024*1024 && maxMemorySize < 48 && perGuessSize < 24) ?1:2);
	}

}
