/*
 * Declares the HTTP endpoints the app calls through Retrofit, with one interface method per server
 * call. Each method returns an RxJava Observable that emits a parsed response envelope: BaseData
 * for most paths and BaseDataV2 for the /v2 shelf, search, transfer, book-info and batch calls.
 * Retrofit builds the implementation and resolves each relative path against the base URL of the
 * Retrofit instance that creates it. No request is sent until a caller subscribes to the returned
 * Observable.
 */
package com.netease.library.net.service.protocol;

import com.netease.library.net.base.BaseData;
import com.netease.library.net.base.BaseDataV2;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface IProtocolService {

    @GET
    Observable<BaseData> getUrl(@Url String url);

    @GET
    Observable<BaseData> getUrlData(@Url String url);

    /**
     * The String body is sent with a JSON content type, so the caller must pass text that is
     * already serialized JSON.
     */
    @Headers("Content-type: application/json")
    @POST("/v2/user/saveConfig.json")
    Observable<BaseData> saveUserConfig(@Body String config);

    @GET("/app/key.json")
    Observable<BaseData> getAppKey();

    /**
     * This call returns BaseDataV2 rather than BaseData, so subscribers must read the V2 envelope.
     * The int is sent as-is, for example anonymousRecommend=1.
     */
    @GET("/v2/shelf/info.json")
    Observable<BaseDataV2> getShelfInfo(@Query("anonymousRecommend") int anonymousRecommend);

    @GET
    Observable<BaseData> getUrlPage(@Url String url);

    @GET("/book/present/fans.json")
    Observable<BaseData> getPresentFans(@Query("id") String id, @Query("rankType") int rankType);

    /**
     * requestId travels as the "key" query parameter while the gift content goes in the request
     * body.
     */
    @POST("/book/present/give.json")
    Observable<BaseData> sendBookPresent(@Query("key") String requestId, @Body String content);

    /**
     * The ids and the times each go into a single query parameter; the caller builds their format.
     */
    @GET("/book/update.atom")
    Observable<BaseData> getBookUpdate(@Query("id") String ids, @Query("t") String times, @Query("s") int sort);

    /**
     * The gender and categoryOnly query parameters are appended to the caller's URL. Retrofit
     * leaves out any query parameter whose value is null.
     */
    @GET
    Observable<BaseData> getUrlByGender(@Url String url, @Query("gender") String gender, @Query("categoryOnly") String categoryOnly);

    @POST("/app/init.json")
    Observable<BaseData> initApp();

    @GET("/comment/getComments.json")
    Observable<BaseData> getComments(@Query("bookId") String bookId);

    @GET("/iap/balance.json")
    Observable<BaseData> getBalance(@Query("bid") String bid, @Query("scene") int scene);

    @GET("/getBonus.atom")
    Observable<BaseData> getBonus(@Query("bonuscode") String bonuscode, @Query("bonustype") String bonustype);

    @GET("/shelf/popUpRec.json")
    Observable<BaseData> getPopUpRecommend();

    @GET("/book/present/simple.json")
    Observable<BaseData> getPresentSimple(@Query("id") String id);

    @POST("/wapChannel.atom")
    Observable<BaseData> postChannelAction(@Query("action") String action, @Body String content);

    @GET("/dailySign/init.json")
    Observable<BaseData> getDailySignInit();

    @GET("/book/present/page.json")
    Observable<BaseData> getPresentPage(@Query("id") String id);

    @GET("/share/free.json")
    Observable<BaseData> getFreeShare(@Query("uuid") String uuid, @Query("bought") String isBought);

    @GET("/cart/totalNum.json")
    Observable<BaseData> getCartTotalNum();

    @GET("/book/qrCode.json")
    Observable<BaseData> getQrCode(@Query("sourceUuid") String sourceUuid);


    @GET("/welfare/novice/reset.json")
    Observable<BaseData> resetNoviceWelfare(@Query("type") String type, @Query("days") String days);

    @GET("/cart/list.json")
    Observable<BaseData> getCartList();

    @POST("/persona/gender/set.json")
    Observable<BaseData> setPersonaGender(@Query("gender") String gender);

    @GET("/welfare/novice/query.json")
    Observable<BaseData> queryNoviceWelfare(@Query("location") String location, @Query("sourceUuid") String sourceUuid);

    @GET("/user/attribute.json")
    Observable<BaseData> getUserAttribute();

    @Headers("Content-type: application/json")
    @POST("/source.json")
    Observable<BaseData> postSource(@Body String content);


    /**
     * The page number goes in the query string and the search criteria go in the JSON body; the
     * response is a V2 envelope.
     */
    @Headers("Content-Type: application/json")
    @POST("/v2/search/book.json")
    Observable<BaseDataV2> searchBooks(@Query("page") String page, @Body String content);


    @GET(" /user/attribute/readingTask.json")
    Observable<BaseData> getReadingTask();

    @GET("/source/catalog.json")
    Observable<BaseData> getSourceCatalog(@Query("sourceUuid") String sourceUuid);

    @GET("/store/node.json")
    Observable<BaseData> getStoreNode(@Query("gender") String gender, @Query("categoryOnly") String categoryOnly);

    @GET("/v2/shelf/banner.json")
    Observable<BaseDataV2> getShelfBanner();

    @GET("/activity/fixed/buy.json")
    Observable<BaseData> getFixedBuyActivity(@Query("sourceUuid") String sourceUuid);


    @Headers("Content-Type:application/json")
    @POST()
    Observable<BaseData> postUrl(@Url String url, @Body String content);

    /**
     * A POST that declares no body parameter and returns a V2 envelope.
     */
    @Headers("Content-Type: application/json")
    @POST("/v2/transfer/doTransfer.json")
    Observable<BaseDataV2> doTransfer();

    @Headers("Content-type: application/json")
    @POST("/cart/addToCart.json")
    Observable<BaseData> addToCart(@Body String content);

    @GET("/v2/shelf/closeBanner.json")
    Observable<BaseData> closeShelfBanner();

    @Headers("Content-type: application/json")
    @POST("/cart/delFromCart.json")
    Observable<BaseData> delFromCart(@Body String content);

    @GET("/v2/user/queryConfig.json")
    Observable<BaseData> queryUserConfig();


    @GET("/activity/packageDetail.json")
    Observable<BaseData> getPackageDetail(@Query("pid") String pid);

    @POST("/activity/buyPackage.json")
    Observable<BaseData> buyPackage(@Query("pid") String pid);


    @GET("/source/v2/recommend/hot.json")
    Observable<BaseData> getHotRecommend(@Query("type")String type);

    @Headers("Content-Type: application/json")
    @POST("/welfare/novice/fetch.json")
    Observable<BaseData> fetchNoviceWelfare(@Body String content);

    @Headers("Content-Type: application/json")
    @POST("/subscribe/order.json")
    Observable<BaseData> orderSubscribe(@Body String content);

    @Headers("Content-Type: application/json")
    @POST("/subscribe/unsubscribe.json")
    Observable<BaseData> unsubscribe(@Body String content);

    @Headers("Content-Type: application/json")
    @POST("/read/duration.json")
    Observable<BaseData> reportReadDuration(@Body String content);
    /*分组书架接口*/

    @Headers("Content-Type: application/json")
    @POST("/v2/shelf/detail.json")
    Observable<BaseDataV2> getShelfDetail(@Body String content);

    @Headers("Content-Type: application/json")
    @POST("/v2/shelf/saveGroup.json")
    Observable<BaseDataV2> saveShelfGroup(@Body String content);

    @Headers("Content-Type: application/json")
    @POST("/v2/shelf/del.json")
    Observable<BaseDataV2> deleteShelf(@Body String content);

    @Headers("Content-Type: application/json")
    @POST("/v2/shelf/add.json")
    Observable<BaseDataV2> addShelf(@Body String content);

    @GET("/v2/book/info.json")
    Observable<BaseDataV2> getBookInfo(@Query("sourceUuid") String sourceUuid);

    @GET("/book/simpleInfo.atom")
    Observable<BaseData> getBookSimpleInfo(@Query("id") String id);

    /**
     * The failOnError=true query string is fixed in the path, and Retrofit keeps it when it
     * resolves the URL.
     */
    @Headers("Content-Type: application/json")
    @POST("/v2/batch.json?failOnError=true")
    Observable<BaseDataV2> batchRequest(@Body String content);

    @Headers("Content-Type:application/json")
    @POST("/app/report.json")
    Observable<BaseData> reportApp(@Body String content);

    @GET
    Observable<BaseData> requestJson(@Url String url);

    @GET
    Observable<BaseData> requestList(@Url String url);

    /**
     * This matches postUrl except for the spacing in the Content-Type header.
     */
    @Headers("Content-Type: application/json")
    @POST
    Observable<BaseData> postJson(@Url String url, @Body String content);

    /**
     * Performs a GET on the daily sign-in path and passes the token as a query parameter.
     */
    @GET("/dailySign/signin.json")
    Observable<BaseData> requestWithToken(@Query("token") String token);

}
