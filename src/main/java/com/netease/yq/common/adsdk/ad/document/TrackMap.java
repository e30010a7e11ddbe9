package com.netease.yq.common.adsdk.ad.document;

import java.util.List;

/**
 * 监控信息类，保存各类监控事件的URL列表
 */
public class TrackMap{
	List<String> adLoadUrls;		//准备加载
	List<String> viewCreateUrls;		//view创建
	List<String> renderUrls;	//渲染显示到屏幕上
	private List<String> impressionUrls;	//曝光
	private List<String> viewableUrls;		//真实可见曝光
	private List<String> clickUrls;		//广告被点击
	private List<String> closeUrls;		//广告被关闭
	List<String> completeUrls;	//看完广告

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

	private List<String> downloadUrls;
	private List<String> landingUrls;
	private List<String> deeplinkUrls;

	List<String> verifyUrls;	//验证第三方点击链接
	private List<String> errorUrls;	//错误曝光链接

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
	public List<String> getCompleteUrls() {
		return completeUrls;
	}
	public List<String> getStartUrls() {
		return startUrls;
	}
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
	public List<String> getAdLoadUrls() {
		return adLoadUrls;
	}

	public List<String> getMidpointUrls() {
		return midpointUrls;
	}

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

}
