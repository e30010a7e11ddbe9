/*
 * Keeps one shared RollsItem per key1/key2 pair. obtain returns the matching item, or creates and
 * registers one under the list's lock. remove resets an item, which persists its plan, before
 * dropping it.
 */
package com.netease.yq.common.adsdk.ad.util;

import java.util.ArrayList;
import java.util.List;

public class AdRollsCtrl {
	protected static List<RollsItem> rollsItems = new ArrayList<RollsItem>();	
	
	public static RollsItem obtain(String key1, String key2) {
		
		synchronized(rollsItems){	
		for(RollsItem item : rollsItems){
			if(item.matches(key1,key2)){
				return item;
			}
		}
		
		RollsItem item = new RollsItem(key1,key2);
		rollsItems.add(item);
		return item;
	   }
	}
	
	public static void remove(RollsItem item){
		item.reset();
	    synchronized(rollsItems){
	    	rollsItems.remove(item);
	    }
	}
}
