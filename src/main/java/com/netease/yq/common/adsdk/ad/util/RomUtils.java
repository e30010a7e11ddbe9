/*
 * Detects two vendor ROMs by reading their version properties with getprop and caches each answer
 * for the process. Each getter queries its property once under the class lock. isOppoRom and
 * isVivoRom call the matching getter and report whether it returned a non-empty value.
 */
package com.netease.yq.common.adsdk.ad.util;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class RomUtils {
	private static boolean vivoLoaded = false;
	private static boolean opporomLoaded = false;
	private static String opporomVersion = null;
	private static String vivoOsVersion = null;
	
public  static synchronized String getOppoRomVersion() {
    	
    	if (!opporomLoaded) {
    		opporomVersion = getProp("ro.build.version.opporom");
    		opporomLoaded = true;
    	}
    	
    	return opporomVersion;
    }
    
	/**
	 * Yields the command's first output line, or "unknown" when running or reading it throws. If
	 * nothing is printed, readLine gives null.
	 */
	private static String getProp(String name) {
		String line  = "unknown";
		BufferedReader input = null;
		java.lang.Process p = null;
		try {
			p = Runtime.getRuntime().exec("getprop " + name);
			input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
			line = input.readLine();
			input.close();
		} catch (Exception ex) {
			line = "unknown";
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (Exception e) {
				}
			}
			if (p != null) {
				p.destroy();
			}
		}
		return line;
	}
	
	
	    public  static synchronized String getVivoOsVersion() {
        
    	if (!vivoLoaded) {
    		vivoOsVersion = getProp("ro.vivo.os.version");
    		vivoLoaded = true;
    	}
    	
    	return vivoOsVersion;
    }
    
    public static synchronized boolean isOppoRom() {
    	getOppoRomVersion();
    	
    	return !TextUtils.isEmpty(opporomVersion);
    }
    
    public static synchronized boolean isVivoRom() {
    	getVivoOsVersion();
    	
    	return !TextUtils.isEmpty(vivoOsVersion);
    	
    }
}
