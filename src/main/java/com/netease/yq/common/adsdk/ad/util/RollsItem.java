/*
 * Plans which ad each request gets for one key1/key2 slot and keeps that plan in preferences
 * across restarts. initRolls splits the ads into loop items (positive loop time) and random items,
 * then builds and saves rollList, a sequence of loop-item UIDs. getLoopItem walks one position per
 * call, switches to a rate-weighted random pick when the list runs out, and wraps after rollCount
 * calls. Only UIDs, index and hash are stored, so initRolls must run before getLoopItem can find
 * ads.
 */
package com.netease.yq.common.adsdk.ad.util;

import com.netease.yq.common.adsdk.ad.document.AdConfig;
import com.netease.yq.common.adsdk.ad.document.AdItem;
import com.netease.yq.common.adsdk.ad.tool.AppLog;
import com.netease.yq.common.adsdk.ad.tool.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class RollsItem {
	private String rollListKey = "rollList";
	private String loopIndexKey = "loop_index";
	private String adHashKey = "ad_hash";
	private List<AdItem> loopCache = new ArrayList<AdItem>();
	private List<AdItem> randomCache = new ArrayList<AdItem>();
	private List<String> rollList = new ArrayList<String>();
	private Random random = new Random();

	private String prefsName = "";
	protected int rollCount = 0;//one loop count
	private String key1;
	private String key2;
	private String adHash = "";
	private int loopIndex = 0;
	
	/**
	 * rateSum totals the loop items' rates, so random items get 100 - rateSum as their weight
	 * base. loopTimeSum totals their loop times and sets rollList's length.
	 */
	protected int rateSum = 0;
	protected int loopTimeSum = 0;
	
	public RollsItem(String key1, String key2){
		this.key1 = key1;
		this.key2 = key2;
		
		String key3 = Tools.md5(key1 + key2);

		prefsName = "rolls_items_ad_" + Tools.md5(AdConfig.getApp());
		rollListKey = "rollList_" + key3;
		loopIndexKey = "loop_index_" + key3;
		adHashKey = "ad_hash_" + key3;
		
		load();

	}
	

	/**
	 * Saves only if a plan exists, then empties the lists. loopIndex, adHash and rollCount are
	 * left as they are.
	 */
	public void reset(){
		if(rollList.size() > 0){
		  save();
		  saveLoopIndex();
		}

		this.loopCache.clear();
		this.rollList.clear();
		this.randomCache.clear();
	}

	protected void advanceLoopIndex(int op) {

		switch (op) {
		case 0:
			this.loopIndex = 0;
			break;
		case 1:
			this.loopIndex++;
			break;
		default:
			break;
		}
		saveLoopIndex();
		
	}
	
	protected AdItem findItemByUID(String uid) {
		for(AdItem item : loopCache){
			if(item.equal(uid)){
				return item;
			}
		}
		return null;
	}
	
	public AdItem getLoopItem(){
		AdItem ret = null;	
		String iid;
		AdItem item;
		int size = rollList.size();
		
		AppLog.debug("getLoopItem loopidx:" + loopIndex + ".rollsize:" + size + ".rollcnt:" + rollCount);
		
		// Example with rollCount 5 and three listed UIDs: calls 1 to 3 serve listed items, and
		// calls 4 and 5 use the random pick. Call 6 finds index 5 and restarts at 0.
		if(loopIndex == rollCount){
			AppLog.debug("one time loop over.");
			advanceLoopIndex(0);
		}

		if(loopIndex >= size){
			AppLog.debug("use cpm loop_index=" + loopIndex + ".loop_ration_sum=" + rateSum);
			advanceLoopIndex(1);
			return getRandItem(randomCache, 100 - rateSum);
		}

		iid = rollList.get(loopIndex);
		item = findItemByUID(iid);
		// The index advances and is saved even when no ad matches, so that slot yields null.
		advanceLoopIndex(1);
		
		if (item != null) {
			if (item.getStyle() == AdItem.STYLE_EMPTY_AD) {
				AppLog.warn("loop item is empty style. titile:" + item.getMainTitle());
				return null;
			}
			AppLog.debug("getloop ad title:" + item.getMainTitle() + ".loop_time=" + item.getLoopTime());
			return item;
		}
		
		AppLog.warn("getItemByUID:" + iid + " return null!!!");

		return ret;
	}
	
	/**
	 * Draws p in 0..99 and subtracts each item's share of rate_sum as a percentage, truncated to
	 * int. With rate_sum 60 and two items of rate 30, p = 70 falls to 20, then -30, so the second
	 * item is chosen.
	 */
	protected AdItem getRandItem(List<AdItem> rlist, int rate_sum){
	      int size = rlist.size();
	      int p = random.nextInt(100);
	         
	      for(int x = 0; x < size; ++x){
	    	   AdItem item = rlist.get(x);
	    	   p -= (item.getRate()/(float)rate_sum) * 100;
	    	   if(p <= 0){
	    		   AppLog.debug("getRandItem ad title:" + item.getMainTitle() + ".rate=" + item.getRate());
	    		   return item;
	    	   }
	      }
	      AppLog.debug("getRandItem null");
	      return null;
	}
	
	/**
	 * A new hash discards the plan and index. An emptied loopCache is refilled, so after a restart
	 * the stored rollList and loopIndex are kept.
	 */
	public void initRolls(List<AdItem> list, String hash, int rn){

		if(list.size() == 0 || rn <= 0){
			AppLog.debug("RollsItem init do nothing rn:" + rn + ".cachesize:" + list.size());
		    return;
		}
		
		AppLog.debug("RollsItem init hash:" + hash + " .rollCnt:" + rn);
		boolean rerolls = false;
		rollCount = rn;
		
		if(!this.adHash.equals(hash)){
			AppLog.debug("need to rearrange rolls.");
		    rerolls = true;
		    adHash = hash;
		    this.loopCache.clear();
		    this.randomCache.clear();
		    this.rollList.clear();
		    loopIndex = 0;
		    rateSum = 0;
		    loopTimeSum = 0;
		}

		if (loopCache.size() == 0) {
			AppLog.debug("loopCache is empty!");
			randomCache.clear();
			rateSum = 0;
			loopTimeSum = 0;
			for(AdItem ad : list){
		        if(ad.getLoopTime() <= 0 ){
		           randomCache.add(ad);
		        }else{
		           loopCache.add(ad);
		           rateSum += ad.getRate();
		           loopTimeSum += ad.getLoopTime();
		        }
		     }
		}


		if (rerolls || this.rollList.size() == 0) {
			initLoopItems();
		    save();
		    saveLoopIndex();
		}
	}
	
	
	/**
	 * Starts at a random item and cycles round-robin, adding a UID each time that item's lp_back
	 * is positive. The loop stops only after loopTimeSum UIDs. Example: A (lp_back 2) and B
	 * (lp_back 1) starting at B give B, A, A.
	 */
	protected void initLoopItems() {

	      int size = loopCache.size();
	      if(size <= 0){
	    	  return;
	      }
	      rollList.clear();
	      
	      AppLog.debug("initLoopItem rolls_cnt:" + rollCount);
	      int idx = random.nextInt(size);
	      
	      for(int n = 0; n < loopTimeSum;){
	    	  AdItem item = loopCache.get(idx);
	    	  if(item.lp_back > 0){
	    		  rollList.add(item.toUID());	    		 
	    		  item.lp_back--;
	    		  n++;
	    	  }
	    	  idx++;
	    	  idx %= size;
	      }

	}
	
	/**
	 * If the stored index fails to parse, the hash is never read and adHash stays "".
	 */
	protected void load(){
        try{
     	   String roll = Tools.getPref(this.prefsName, rollListKey);
     	   if(!Tools.isEmpty(roll)){
     		   AppLog.debug("Rolls load [" + key1 + "] [" + key2 + "] = " + roll);
     		   String[] ids = roll.split(" ");
     		   for(String iid : ids){
     			   rollList.add(iid);
     		   }
     	   }
     	   String ld = Tools.getPref(this.prefsName, loopIndexKey);
     	   if(!Tools.isEmpty(ld)){
     		  loopIndex = Integer.parseInt(ld);
     	   }
     	   adHash = Tools.getPref(prefsName, adHashKey);
     	   AppLog.debug("Rolls load adhash:" + adHash + " loopindex:" + loopIndex);


         }catch(Exception e){
      	  AppLog.error("RollsItem excep.", e);
         }
	}
	
	/**
	 * UIDs are joined with single spaces to match load's split, so a UID must not contain a space.
	 */
	protected void save(){
		StringBuffer str = new StringBuffer();
		for(String iid : rollList){
  		   str.append(iid).append(" ");
  	    }
  	    Tools.putPref(this.prefsName, this.rollListKey, str.toString().trim());
		Tools.putPref(this.prefsName, this.adHashKey, this.adHash);
	}
	
	protected void saveLoopIndex(){
    	Tools.putIntPref(this.prefsName, this.loopIndexKey, loopIndex);
	}
	
	public boolean matches(String key1, String key2){
		return (this.key1.equals(key1) && this.key2.equals(key2));
	}
}
