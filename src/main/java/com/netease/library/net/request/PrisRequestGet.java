/*
 * Wraps the GET calls of the shared protocol service as a chainable request builder. The
 * constructor takes the service from the JsonService singleton. Each with-method calls one service
 * method with its arguments, sometimes adding fixed values. It then hands the resulting observable
 * to the inherited setObservable and returns this, so a caller can create the request, call one
 * with-method and go on with the base request's own API.
 */
package com.netease.library.net.request;

import com.netease.library.net.service.protocol.IProtocolService;
import com.netease.library.net.service.protocol.JsonService;
import com.netease.network.base.GetBaseRequest;

import retrofit2.http.Url;

/**
 * 专门针对IProtocolService中的get接口做的封装
 */

public class PrisRequestGet<S> extends GetBaseRequest<S> {

    /**
     * Set once in the constructor. Every with-method reaches the server only through this
     * instance, and getProtocolService exposes the same one.
     */
    private IProtocolService protocolService;

    public PrisRequestGet(){
        protocolService = JsonService.getInstance().getService();
    }

    public IProtocolService getProtocolService(){
        return this.protocolService;
    }

    public PrisRequestGet<S> withAll() {
        setObservable(protocolService.getAppKey());
        return this;
    }

    public PrisRequestGet<S> withDefault() {
        setObservable(protocolService.getPopUpRecommend());
        return this;
    }

    public PrisRequestGet<S> withBookId(String bookId) {
        setObservable(protocolService.getComments(bookId));
        return this;
    }

    public PrisRequestGet<S> withUrl(@Url String url) {
        setObservable(protocolService.getUrlPage(url));
        return this;
    }

    public PrisRequestGet<S> withUrlAlt(@Url String url) {
        setObservable(protocolService.getUrlPage(url));
        return this;
    }

    public PrisRequestGet<S> withSign(String sign) {
        setObservable(protocolService.getPresentSimple(sign));
        return this;
    }

    /**
     * The second argument to getPresentFans is fixed at 0; withFlagOne below differs only by
     * passing 1.
     */
    public PrisRequestGet<S> withFlagZero(String url) {
        setObservable(protocolService.getPresentFans(url, 0));
        return this;
    }

    public PrisRequestGet<S> withFlagOne(String url) {
        setObservable(protocolService.getPresentFans(url, 1));
        return this;
    }

    public PrisRequestGet<S> withUrlThird(@Url String iconUrl) {
        setObservable(protocolService.getUrlPage(iconUrl));
        return this;
    }

    public PrisRequestGet<S> withToken(String tokenId) {
        setObservable(protocolService.getPresentPage(tokenId));
        return this;
    }

    /**
     * The second argument is always the literal "hongbao", so callers supply only the book id.
     */
    public PrisRequestGet<S> withHongbao(String bookUuid) {
        setObservable(protocolService.getBonus(bookUuid, "hongbao"));
        return this;
    }

    public PrisRequestGet<S> withDefaultSecond(String packageId) {
        setObservable(protocolService.getDailySignInit());
        return this;
    }

    /**
     * The boolean goes to the service as the text "true" or "false". For example, unsub = false
     * sends "false".
     */
    public PrisRequestGet<S> withBooleanFlag(String packageId, boolean unsub) {
        setObservable(protocolService.getFreeShare(packageId, unsub?"true":"false"));
        return this;
    }

    public PrisRequestGet<S> withKey(String queryKey) {
        setObservable(protocolService.getQrCode(queryKey));
        return this;
    }

    public PrisRequestGet<S> withHeader(String header) {
        setObservable(protocolService.getSourceCatalog(header));
        return this;
    }

    public PrisRequestGet<S> withName(String activityName) {
        setObservable(protocolService.getFixedBuyActivity(activityName));
        return this;
    }

    public PrisRequestGet<S> withEmpty() {
        setObservable(protocolService.getCartTotalNum());
        return this;
    }

    /**
     * The count goes to getBalance as an int, unchanged.
     */
    public PrisRequestGet<S> withIntParam(String query, int count) {
        setObservable(protocolService.getBalance(query, count));
        return this;
    }

    /**
     * Shortcut for withIntParam with a count of 0. For example, withZeroParam("x") builds the same
     * call as withIntParam("x", 0).
     */
    public PrisRequestGet<S> withZeroParam(String id) {
        return withIntParam(id,0);
    }

    public PrisRequestGet<S> withUrlFourth(@Url String fullUrl) {
        setObservable(protocolService.getUrlPage(fullUrl));
        return this;
    }

    public PrisRequestGet<S> withSecret(String type) {
        setObservable(protocolService.getHotRecommend(type));
        return this;
    }

    public PrisRequestGet<S> withPath(String id) {
        setObservable(protocolService.getUrlPage(id));
        return this;
    }

    public PrisRequestGet<S> withQuery(String id) {
        setObservable(protocolService.getUrlPage(id));
        return this;
    }

    public PrisRequestGet<S> withFilter(String tag) {
        setObservable(protocolService.getUrlPage(tag));
        return this;
    }

    public PrisRequestGet<S> withSort(String sort) {
        setObservable(protocolService.getUrlPage(sort));
        return this;
    }

    public PrisRequestGet<S> withPair(String label, String source) {
        setObservable(protocolService.resetNoviceWelfare(label, source));
        return this;
    }

    /**
     * Delegates to withNamedPair with a null second argument, so queryNoviceWelfare receives
     * gender = null.
     */
    public PrisRequestGet<S> withNullValue(String title) {
        return withNamedPair(title,null);
    }

    public PrisRequestGet<S> withNamedPair(String type, String gender) {
        setObservable(protocolService.queryNoviceWelfare(type, gender));
        return this;
    }

    public PrisRequestGet<S> withRefresh() {
        setObservable(protocolService.getUserAttribute());
        return this;
    }

    public PrisRequestGet<S> withLatest() {
        setObservable(protocolService.getReadingTask());
        return this;
    }

    /**
     * The int is forwarded as is to getShelfInfo.
     */
    public PrisRequestGet<S> withCode(int code) {
        setObservable(protocolService.getShelfInfo(code));
        return this;
    }

    public PrisRequestGet<S> withWrapped(String oid) {
        setObservable(protocolService.getBookInfo(oid));
        return this;
    }

    public PrisRequestGet<S> withHome() {
        setObservable(protocolService.getShelfBanner());
        return this;
    }

    public PrisRequestGet<S> withExtra(String oid) {
        setObservable(protocolService.getBookSimpleInfo(oid));
        return this;
    }

    /**
     * Calls getBookUpdate with the fixed type "auto" and the flag encoded as 1 for true and 0 for
     * false. withFollowFlag below does the same with "follow".
     */
    public PrisRequestGet<S> withAutoFlag(String packageId, boolean autoUnsub) {
        setObservable(protocolService.getBookUpdate(packageId,"auto",autoUnsub?1:0));
        return this;
    }

    public PrisRequestGet<S> withFollowFlag(String packageId, boolean autoFollow) {
        setObservable(protocolService.getBookUpdate(packageId,"follow",autoFollow?1:0));
        return this;
    }

    public PrisRequestGet<S> withHeaderPair(String header, String type) {
        setObservable(protocolService.getStoreNode(header, type));
        return this;
    }

    /**
     * The three strings go to getUrlByGender in the same order they arrive.
     */
    public PrisRequestGet<S> withTriple(String url, String key, String account) {
        setObservable(protocolService.getUrlByGender(url,key,account));
        return this;
    }

    public PrisRequestGet<S> withProfile() {
        setObservable(protocolService.queryUserConfig());
        return this;
    }

}
