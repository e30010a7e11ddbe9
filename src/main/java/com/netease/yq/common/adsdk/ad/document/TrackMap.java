/*
 * Holds, for one ad, the tracking URL lists to request on each event: loading, view creation,
 * rendering, exposure, visibility, clicks and closing, video playback marks, player actions,
 * download, landing and deep-link opening, verification and errors, and a further group of
 * deep-link, download, install, form, call, bid and end events. Each list is only stored and
 * handed back: setters keep the caller's list object as is, with no copy, no null check and no
 * merging, and a getter returns null until something assigns its field. Eight lists are
 * package-private and can be assigned directly by code in this package without going through a
 * setter. getViewUrls reads the impression field, so it has no state of its own.
 */
package com.netease.yq.common.adsdk.ad.document;

import java.util.List;

/**
 * 监控信息类，保存各类监控事件的URL列表
 */
public class TrackMap{
	/**
	 * Package-private, like viewCreateUrls, renderUrls, completeUrls, progressUrls,
	 * thirdQuartileUrls, midpointUrls and verifyUrls; the rest are private and change only through
	 * their setters.
	 */
	List<String> adLoadUrls;		//准备加载
	List<String> viewCreateUrls;		//view创建
	List<String> renderUrls;	//渲染显示到屏幕上
	private List<String> impressionUrls;	//曝光
	private List<String> viewableUrls;		//真实可见曝光
	private List<String> clickUrls;		//广告被点击
	private List<String> closeUrls;		//广告被关闭
	List<String> completeUrls;	//看完广告

	/**
	 * Video playback lists; progressUrls, midpointUrls and thirdQuartileUrls are three independent
	 * fields, so filling one never fills another.
	 */
	private List<String> startUrls;
	List<String> progressUrls;
	List<String> thirdQuartileUrls;
	List<String> midpointUrls;
	private List<String> pauseUrls;
	private List<String> resumeUrls;
	private List<String> muteUrls;
	private List<String> unmuteUrls;
	private List<String> fullscreenUrls;
	private List<String> exitFullscreenUrls;
	private List<String> skipUrls;
	private List<String> replayUrls;

	/**
	 * Lists for the steps after a click that lead the user out of the ad.
	 */
	private List<String> downloadUrls;
	private List<String> landingUrls;
	private List<String> deeplinkUrls;

	List<String> verifyUrls;	//验证第三方点击链接
	private List<String> errorUrls;	//错误曝光链接

	/**
	 * Every getter in this class returns the stored reference itself, so a caller that adds to or
	 * clears the list changes this map for everyone holding it.
	 */
	public List<String> getViewableUrls() {
		return viewableUrls;
	}

	public List<String> getDeeplinkUrls() {
		return deeplinkUrls;
	}

	public List<String> getLandingUrls() {
		return landingUrls;
	}
	public List<String> getDownloadUrls() {
		return downloadUrls;
	}
	public List<String> getReplayUrls() {
		return replayUrls;
	}
	/**
	 * The field is package-private, so this may return a list assigned directly in the package
	 * rather than one passed to setCompleteUrls.
	 */
	public List<String> getCompleteUrls() {
		return completeUrls;
	}
	public List<String> getStartUrls() {
		return startUrls;
	}
	/**
	 * Backed by its own field here, whereas VideoTrackMap.getMuteUrls always returns null.
	 */
	public List<String> getMuteUrls() {
		return muteUrls;
	}
	public List<String> getResumeUrls() {
		return resumeUrls;
	}
	public List<String> getUnmuteUrls() {
		return unmuteUrls;
	}
	public List<String> getPauseUrls() {
		return pauseUrls;
	}
	public List<String> getSkipUrls() {
		return skipUrls;
	}
	public List<String> getClickUrls() {
		return clickUrls;
	}
	public List<String> getErrorUrls() {
		return errorUrls;
	}

	public List<String> getImpressionUrls() {
		return impressionUrls;
	}

	public List<String> getCloseUrls() {
		return closeUrls;
	}
	public List<String> getViewCreateUrls() {
		return viewCreateUrls;
	}

	/**
	 * Reads progressUrls only; VideoTrackMap.getProgressUrls returns its midpoint list instead, so
	 * the two classes answer this differently.
	 */
	public List<String> getProgressUrls() {
		return progressUrls;
	}
	public List<String> getExitFullscreenUrls() {
		return exitFullscreenUrls;
	}
	public List<String> getFullscreenUrls() {
		return fullscreenUrls;
	}
	
	public List<String> getThirdQuartileUrls() {
		return thirdQuartileUrls;
	}
	public List<String> getVerifyUrls() {
		return verifyUrls;
	}
	public List<String> getRenderUrls() {
		return renderUrls;
	}
	/**
	 * Package-private field, so the value can come from a direct assignment rather than
	 * setAdLoadUrls.
	 */
	public List<String> getAdLoadUrls() {
		return adLoadUrls;
	}

	/**
	 * Independent of getProgressUrls: setting midpoint URLs here leaves the progress list null.
	 */
	public List<String> getMidpointUrls() {
		return midpointUrls;
	}

	/**
	 * Every setter stores the given reference unchanged; passing null clears that event's URLs,
	 * and the getter then returns null.
	 */
	public void setViewableUrls(List<String> viewableUrls) {
		this.viewableUrls = viewableUrls;
	}
	public void setDeeplinkUrls(List<String> deeplinkUrls) {
		this.deeplinkUrls = deeplinkUrls;
	}
	public void setLandingUrls(List<String> landingUrls) {
		this.landingUrls = landingUrls;
	}
	public void setDownloadUrls(List<String> downloadUrls) {
		this.downloadUrls = downloadUrls;
	}
	public void setReplayUrls(List<String> replayUrls) {
		this.replayUrls = replayUrls;
	}
	public void setCompleteUrls(List<String> completeUrls) {
		this.completeUrls = completeUrls;
	}
	public void setStartUrls(List<String> startUrls) {
		this.startUrls = startUrls;
	}
	public void setMuteUrls(List<String> muteUrls) {
		this.muteUrls = muteUrls;
	}
	public void setResumeUrls(List<String> resumeUrls) {
		this.resumeUrls = resumeUrls;
	}
	public void setUnmuteUrls(List<String> unmuteUrls) {
		this.unmuteUrls = unmuteUrls;
	}
	public void setPauseUrls(List<String> pauseUrls) {
		this.pauseUrls = pauseUrls;
	}
	public void setSkipUrls(List<String> skipUrls) {
		this.skipUrls = skipUrls;
	}
	public void setClickUrls(List<String> clickUrls) {
		this.clickUrls = clickUrls;
	}
	public void setErrorUrls(List<String> errorUrls) {
		this.errorUrls = errorUrls;
	}

	/**
	 * Also changes what getViewUrls returns, since both read impressionUrls.
	 */
	public void setImpressionUrls(List<String> impressionUrls) {
		this.impressionUrls = impressionUrls;
	}



	public void setCloseUrls(List<String> closeUrls) {
		this.closeUrls = closeUrls;
	}
	public void setViewCreateUrls(List<String> viewCreateUrls) {
		this.viewCreateUrls = viewCreateUrls;
	}
	public void setProgressUrls(List<String> progressUrls) {
		this.progressUrls = progressUrls;
	}
	public void setExitFullscreenUrls(List<String> exitFullscreenUrls) {
		this.exitFullscreenUrls = exitFullscreenUrls;
	}
	public void setFullscreenUrls(List<String> fullscreenUrls) {
		this.fullscreenUrls = fullscreenUrls;
	}
	public void setThirdQuartileUrls(List<String> thirdQuartileUrls) {
		this.thirdQuartileUrls = thirdQuartileUrls;
	}
	public void setVerifyUrls(List<String> verifyUrls) {
		this.verifyUrls = verifyUrls;
	}
	public void setRenderUrls(List<String> renderUrls) {
		this.renderUrls = renderUrls;
	}

	public void setAdLoadUrls(List<String> adLoadUrls) {
		this.adLoadUrls = adLoadUrls;
	}

	public void setMidpointUrls(List<String> midpointUrls) {
		this.midpointUrls = midpointUrls;
	}


	// The lists of the conversion, deep link, bidding and video events, as the ad server names them.
	private List<String> dptrackersTryUrls;
	/**
	 * Like the lists above, each field from here on stays null until its setter runs and is
	 * returned by reference.
	 */
	private List<String> dptrackersUrls;
	private List<String> dptrackersNgUrls;
	private List<String> dptrackersCheckInstalledUrls;
	private List<String> dptrackersOpenFallbackUrls;
	private List<String> conversionUrls;
	private List<String> downStartUrls;
	private List<String> downFinishUrls;
	private List<String> downAppExistsUrls;
	private List<String> downOpenUrls;
	private List<String> installStartUrls;
	private List<String> installFinishUrls;
	private List<String> clickFormUrls;
	private List<String> callAppUrls;
	private List<String> bidWinUrls;
	private List<String> bidLossUrls;
	/**
	 * Separate from completeUrls above; setting one leaves the other untouched.
	 */
	private List<String> endUrls;
	/**
	 * Separate from thirdQuartileUrls and midpointUrls; no quartile list is derived from another.
	 */
	private List<String> firstQuartileUrls;

	/**
	 * Each getter and setter pair below works like those above, with no copy and no null handling.
	 */
	public List<String> getDptrackersTryUrls() {
		return dptrackersTryUrls;
	}

	public void setDptrackersTryUrls(List<String> dptrackersTryUrls) {
		this.dptrackersTryUrls = dptrackersTryUrls;
	}

	public List<String> getDptrackersUrls() {
		return dptrackersUrls;
	}

	public void setDptrackersUrls(List<String> dptrackersUrls) {
		this.dptrackersUrls = dptrackersUrls;
	}

	public List<String> getDptrackersNgUrls() {
		return dptrackersNgUrls;
	}

	public void setDptrackersNgUrls(List<String> dptrackersNgUrls) {
		this.dptrackersNgUrls = dptrackersNgUrls;
	}

	public List<String> getDptrackersCheckInstalledUrls() {
		return dptrackersCheckInstalledUrls;
	}

	public void setDptrackersCheckInstalledUrls(List<String> dptrackersCheckInstalledUrls) {
		this.dptrackersCheckInstalledUrls = dptrackersCheckInstalledUrls;
	}

	public List<String> getDptrackersOpenFallbackUrls() {
		return dptrackersOpenFallbackUrls;
	}

	public void setDptrackersOpenFallbackUrls(List<String> dptrackersOpenFallbackUrls) {
		this.dptrackersOpenFallbackUrls = dptrackersOpenFallbackUrls;
	}

	public List<String> getConversionUrls() {
		return conversionUrls;
	}

	public void setConversionUrls(List<String> conversionUrls) {
		this.conversionUrls = conversionUrls;
	}

	public List<String> getDownStartUrls() {
		return downStartUrls;
	}

	public void setDownStartUrls(List<String> downStartUrls) {
		this.downStartUrls = downStartUrls;
	}

	public List<String> getDownFinishUrls() {
		return downFinishUrls;
	}

	public void setDownFinishUrls(List<String> downFinishUrls) {
		this.downFinishUrls = downFinishUrls;
	}

	public List<String> getDownAppExistsUrls() {
		return downAppExistsUrls;
	}

	public void setDownAppExistsUrls(List<String> downAppExistsUrls) {
		this.downAppExistsUrls = downAppExistsUrls;
	}

	public List<String> getDownOpenUrls() {
		return downOpenUrls;
	}

	public void setDownOpenUrls(List<String> downOpenUrls) {
		this.downOpenUrls = downOpenUrls;
	}

	public List<String> getInstallStartUrls() {
		return installStartUrls;
	}

	public void setInstallStartUrls(List<String> installStartUrls) {
		this.installStartUrls = installStartUrls;
	}

	public List<String> getInstallFinishUrls() {
		return installFinishUrls;
	}

	public void setInstallFinishUrls(List<String> installFinishUrls) {
		this.installFinishUrls = installFinishUrls;
	}

	public List<String> getClickFormUrls() {
		return clickFormUrls;
	}

	public void setClickFormUrls(List<String> clickFormUrls) {
		this.clickFormUrls = clickFormUrls;
	}

	public List<String> getCallAppUrls() {
		return callAppUrls;
	}

	public void setCallAppUrls(List<String> callAppUrls) {
		this.callAppUrls = callAppUrls;
	}

	public List<String> getBidWinUrls() {
		return bidWinUrls;
	}

	public void setBidWinUrls(List<String> bidWinUrls) {
		this.bidWinUrls = bidWinUrls;
	}

	public List<String> getBidLossUrls() {
		return bidLossUrls;
	}

	public void setBidLossUrls(List<String> bidLossUrls) {
		this.bidLossUrls = bidLossUrls;
	}

	public List<String> getEndUrls() {
		return endUrls;
	}

	public void setEndUrls(List<String> endUrls) {
		this.endUrls = endUrls;
	}

	public List<String> getFirstQuartileUrls() {
		return firstQuartileUrls;
	}

	public void setFirstQuartileUrls(List<String> firstQuartileUrls) {
		this.firstQuartileUrls = firstQuartileUrls;
	}

	/** The view (impression) urls. */
	public List<String> getViewUrls() {
		// Returns the impressionUrls field itself, so setImpressionUrls controls this value and
		// there is no setter of its own.
		return impressionUrls;
	}

}
