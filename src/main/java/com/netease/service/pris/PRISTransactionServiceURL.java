/*
 * Fetches the service-URL feed and applies the server settings it carries to global and preference
 * state. Once that is done, it resubmits the transaction that was waiting on it. execute sends a
 * signed request, and applyServerConfig, reached through onDocumentEnd, reads the feed metadata:
 * the base URL, links, statistics control bits, crash and feature flags, texts and an account-page
 * ad. A prefetch instance first tries the secure absolute URL and falls back once to the relative
 * path. On final failure, onEvent notifies and releases the waiting parent instead of resubmitting
 * it.
 */
package com.netease.service.pris;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.netease.activity.util.ContextUtil;
import com.netease.config.PrefConfig;
import com.netease.framework.http.PrisHttpRequest;
import com.netease.framework.http.THttpRequest;
import com.netease.framework.task.AsyncTransaction;
import com.netease.pris.atom.data.SelfTrumpetADInfo;
import com.netease.pris.base.R;
import com.netease.pris.config.PRISConfig;
import com.netease.pris.protocol.PRISDocument;
import com.netease.pris.protocol.PRISProtocolconstant;
import com.netease.pris.statistic.PrisStatistic;
import com.netease.xml.XMLTag;

import java.util.List;

public class PRISTransactionServiceURL extends PRISBaseTransaction {
	/**
	 * 2 means prefetch through the secure URL. onEvent sets 1 after the secure attempt fails. 0 is
	 * the default from create. Only 2 changes the request URL.
	 */
	int mode;
	THttpRequest request;
	AsyncTransaction parentTransaction;

	public static PRISTransactionServiceURL createPrefetch() {
		PRISTransactionServiceURL t = new PRISTransactionServiceURL(
				0, null);
		// A prefetch has no parent, so completion or failure submits nothing else.
		t.mode = 2;
		return t;
	}

	/**
	 * The parent is resubmitted after this fetch succeeds, or it gets an error notify if the fetch
	 * fails.
	 */
	public static PRISTransactionServiceURL create(AsyncTransaction trs) {
		return new PRISTransactionServiceURL(
				0, trs);
	}

	protected PRISTransactionServiceURL(int id, AsyncTransaction parent) {
		super(id);
		this.parentTransaction = parent;
	}

	@Override
	public void onDocumentEnd(PRISDocument document) {
		applyServerConfig(document);
		if (document.feedMetadata != null) {

		}
	}

	@Override
	public void execute() {
		PrisHttpRequest request = null;
		switch (getType()) {
		case 0:
			// Modes 0 and 1 both use the relative path.
			if(mode == 2){
				request = new PrisHttpRequest(
						PRISProtocolconstant.easyreadSecureUrl+"/getServiceUrl.atom");
			}else{
				request = new PrisHttpRequest(
						"/getServiceUrl.atom");
			}
			break;
		}
		if (request == null) {
			release();
		} else {
			this.request = request;
			this.request.setVerbose(true);
			this.request.setSigned(true);
			sendResult(this.request);
		}
	}

	void applyServerConfig(PRISDocument document) {
		if (document != null && document.feedMetadata != null) {
			// The server URL changes only when the base attribute is a non-empty network URL.
			// Other values leave the current one in place.
			String serviceUrl = document.feedMetadata.getAttribute("base");
			if (!TextUtils.isEmpty(serviceUrl)) {
				if (URLUtil.isNetworkUrl(serviceUrl)) {
					PRISProtocolconstant.setServerUrl(serviceUrl);
				}
			}
			
			PRISConfig.saveServiceUrls(ContextUtil.getContext(),
					document.feedMetadata.getLinks(), null);

			PrefConfig.setServiceUrlUpdated(System.currentTimeMillis());

			// Each c child with v "1" sets a bit chosen by its k. For example, k=1 and k=3 plus
			// wifionly "1" give 1|4|0x100 = 0x105. A v other than "1", or a k outside 1 to 5, adds
			// nothing. With no statcontrol element, 0 is stored.
			int stat = 0;
			{
				XMLTag tmp = document.feedMetadata.getChild("pris:statcontrol");
				if (tmp != null) {
					List<XMLTag> subs = tmp.findChildren("c");
					if (subs != null) {
						for (XMLTag t : subs) {
							int key = t.getInt("k", 0);
							String sval = t.getAttribute("v");
							if("1".equals(sval)){
								switch(key){
								case 1:
									stat |= 1;
									break;
								case 2:
									stat |= 2;
									break;
								case 3:
									stat |= 4;
									break;
								case 4:
									stat |= 8;
									break;
								case 5:
									stat |= 0x10;
									break;
								default:
									break;
								}
							}
						}
					}
					String sval = tmp.getAttribute("wifionly");
					if("1".equals(sval)){
						stat |= 0x100;
					}
				}
			}

			XMLTag tmp = document.feedMetadata.getChild("pris:crash");
			if (tmp != null) {
				CrashFeedBackTransaction.setControl(tmp.getInt("v", 0) == 1);
			}

			tmp = document.feedMetadata.getChild("pris:othercontrol");
			if (tmp != null) {
				PrefConfig.setVideoRate1(tmp.getFloat("vrate1", 0f));
				PrefConfig.setVideoRate2(tmp.getFloat("vrate2", 0f));
				PrefConfig.setVideoBigRate1(tmp.getFloat("vbigrate1", 0f));
				PrefConfig.setVideoBigRate2(tmp.getFloat("vbigrate2", 0f));
				// Several flags are inverted: an attribute value of 0 enables them. So when
				// vqiandao, vr, vc or vbookmarkAd is absent, the default of 0 turns it on.
				// vweibodisable and vAutoUpgrade default to 1, and readerAdInterval defaults to
				// -1.
				PrefConfig.setSignInEnabled(tmp.getInt("vqiandao", 0) == 0);
				PrefConfig.setVWeiboDisable(tmp.getInt("vweibodisable", 1) != 0);
				PrefConfig.setVideoR(tmp.getInt("vr", 0) == 0);
				PrefConfig.setVideoC(tmp.getInt("vc", 0) == 0);
				PrefConfig.setVideoYd(tmp.getInt("vyoudaonote", 0) != 0);
				PrefConfig.setReadBookTimes(tmp.getInt("vreadtimes", 0));
				PrefConfig.setBrowseNewsCount(tmp.getInt("vviewnews", 0));
				PrefConfig.setV3Net(tmp.getInt("v3net", 0) != 0);
				PrefConfig.setBookmarkAd(tmp.getInt("vbookmarkAd", 0) == 0);
				PrefConfig.setAutoUpgrade(tmp.getInt("vAutoUpgrade", 1) == 1);
				String freeGOUrl = tmp.getString("freeGoUrl",null);
				PrefConfig.setFreeGoUrl(freeGOUrl);
				String comicUrl = tmp.getString("comicUrl",null);
				PrefConfig.setComicUrl(comicUrl);
				String comicDesc = tmp.getString("comicDesc",null);
				PrefConfig.setComicDesc(comicDesc);
				int interval = tmp.getInt("readerAdInterval", -1);
				PrefConfig.setShowAdPeriod(interval);
				String agreementTime = tmp.getString("agreementTime", null);
				// A server agreementTime that differs from the stored one clears the agreed flag
				// and stores the new time. A matching or empty value leaves the agreement as it
				// is.
				if(!TextUtils.isEmpty(agreementTime)){
					 String ti =  PrefConfig.getAgreementTime();
					 if(ti == null || !ti.equals(agreementTime)){
						 PrefConfig.setAgreeAppProtocol(false);
						 PrefConfig.setAgreementTime(agreementTime);
					 }
				}
			}
			tmp = document.feedMetadata.getChild("pris:featurecontrol");
			if (tmp != null) {
				XMLTag tempXmlTag = tmp.getChild("adIntervalOnAwaken");
				if (tempXmlTag!=null){
					String str = tempXmlTag.getText();
					PrefConfig.setCoverAdShowInterval(Integer.parseInt(str));
				}
			}
			// The bitmask is both saved and applied right away to the statistics module.
			PrefConfig.setStatControl(stat);
			PrisStatistic.applyStatControl(stat);

			tmp = document.feedMetadata.getChild("pris:text");
			if (tmp != null) {
				XMLTag easyEye = tmp.getChild("protect_eye");
				if(easyEye!=null){
					// When the server sends no label or desc, the local string resources supply
					// them.
					String label = easyEye.getString("label", ContextUtil.getContext().getString(R.string.easyeye));
					String descs = easyEye.getString("desc", ContextUtil.getContext().getString(R.string.look_tired_and_try_easyeye));
					PrefConfig.setEasyEyeText(label);
					PrefConfig.setEasyEyeTip(descs);
				}
			}
			
			tmp = document.feedMetadata.getChild("pris:accountPageAd");
			if(tmp != null){
				// Empty child texts are skipped and their fields stay unset. A non-numeric
				// p_action is caught and leaves the action unset.
				SelfTrumpetADInfo info = new SelfTrumpetADInfo();
				XMLTag itemTemp = tmp.getChild("p_action");
				if(itemTemp !=null){
					try{
						int action = Integer.parseInt(itemTemp.getText());
						info.setAction(action);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				
				itemTemp = tmp.getChild("p_id");
				if(itemTemp!=null){
					String id = itemTemp.getText();
					if(!android.text.TextUtils.isEmpty(id)){
						info.setPId(id);
					}
				}
				
				itemTemp = tmp.getChild("url");
				if(itemTemp!=null){
					String url = itemTemp.getText();
					if(!android.text.TextUtils.isEmpty(url)){
						info.setUrl(url);
					}
				}
				
				itemTemp = tmp.getChild("template");
				if(itemTemp!=null){
					String temp = itemTemp.getText();
					if(!android.text.TextUtils.isEmpty(temp)){
						info.setTemplate(temp);
					}
				}
				
				itemTemp = tmp.getChild("id");
				if(itemTemp!=null){
					String id = itemTemp.getText();
					if(!android.text.TextUtils.isEmpty(id)){
						info.setId(id);
					}
				}
				
				itemTemp = tmp.getChild("text");
				if(itemTemp!=null){
					String text = itemTemp.getText();
					if(!android.text.TextUtils.isEmpty(text)){
						info.setText(text);
					}
				}
				
				itemTemp = tmp.getChild("bgPic");
				if(itemTemp!=null){
					String picUrl = itemTemp.getText();
					if(!android.text.TextUtils.isEmpty(picUrl)){
						info.setBgPicUrl(picUrl);
					}
				}
				
				itemTemp = tmp.getChild("nbgPic");
				if(itemTemp!=null){
					String picUrl = itemTemp.getText();
					if(!android.text.TextUtils.isEmpty(picUrl)){
						info.setNightBgPicUrl(picUrl);
					}
				}
				
				itemTemp = tmp.getChild("tag");
				if(itemTemp!=null){
					String tag = itemTemp.getText();
					if(!android.text.TextUtils.isEmpty(tag)){
						info.setTag(tag);
					}
				}
				
				// The ad is stored as JSON whenever the accountPageAd element exists, even if none
				// of its children were present.
				PrefConfig.setSelfTrumpetAdContent(info.getJSONObject().toString());
			}
		}
	}

	@Override
	protected void onComplete(int id, Object expando) {
		super.onComplete(id, expando);
		// The parent is resubmitted to its own engine once the service URLs are in place. A
		// cancelled parent, or one with no engine, is skipped.
		if (parentTransaction != null && !parentTransaction.isCancelled()) {
			if (parentTransaction.getEngine() != null) {
				parentTransaction.getEngine().submit(parentTransaction);
			}
		}
	}

	@Override
	protected void onEvent(int id, Object expando) {
		// Retry once with the plain base URL before reporting the failure
		if (this.mode == 2) {
			// Mode is set to 1 before running again, so a second failure takes the else branch
			// rather than looping.
			this.mode = 1;
			this.execute();
		} else {
			super.onEvent(id, expando);
			if (parentTransaction != null && !parentTransaction.isCancelled()) {
				// The parent gets a notify built with category 1 and tips id 10001, and is then
				// released, so it does not run.
				getEngine().submit(parentTransaction.createNotify(null, 1, 10001));
				parentTransaction.release();
			}
		}
	}
}
