/*
 * Builds a reward-sending request as one RxJava chain. It first produces a 16-character random
 * string and uses it as the key for AesUtil.encrypt on a JSON body of id and money. The key and
 * the encrypted body are then both passed to sendBookPresent. In the error handler, an HTTP 461
 * response has its error body parsed and is emitted as an ordinary BaseData result. Every other
 * error reaches the subscriber as a BaseException.
 */
package com.netease.library.net.request.custom;

import com.netease.library.net.base.BaseData;
import com.netease.library.net.base.BaseException;
import com.netease.library.net.parser.NormalJsonRequestBodyConverter;
import com.netease.library.net.service.protocol.JsonService;
import com.netease.library.util.AesUtil;
import com.netease.network.base.PostBaseRequest;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.io.IOException;
import java.security.SecureRandom;

import org.json.JSONObject;

import retrofit2.HttpException;

public class FetchBookRewardGiveRequest<S> extends PostBaseRequest<S> {

    public FetchBookRewardGiveRequest<S> giveBookReward(final String oid, final long amount) {
        // The "" item only starts the chain and is ignored by map. Because the random string is
        // generated when the chain runs, each subscription gets a fresh key.
        Observable<String> aesKeyObservable = Observable.just("")
                .map(new Function<Object, String>() {
                    @Override
                    public String apply(Object t) throws Exception {
                        return createNonce(t);
                    }

                    public String createNonce(Object t) {
                        return generateRandomString();
                    }
                });

        Observable<BaseData> returnObservable = aesKeyObservable
                .flatMap(new Function<String, Observable<BaseData>>() {
                    @Override
                    public Observable<BaseData> apply(String aesKey) {
                        // Any failure while building the JSON, encrypting or calling the service
                        // is rethrown as BaseException(99999). RxJava turns that into an error
                        // signal. Since it is not an HttpException, onErrorResumeNext then wraps
                        // it in another BaseException.
                        try {
                            JSONObject params = new JSONObject();
                            params.put("id", oid);
                            params.put("money", amount);
                            String encryptedBody = AesUtil.encrypt(params.toString(), aesKey);
                            return JsonService.getInstance().getService().sendBookPresent(aesKey, encryptedBody);
                        } catch (Exception e) {
                            throw new BaseException(99999);
                        }
                    }
                });

        Observable resultObservable = returnObservable
                .onErrorResumeNext(new Function<Throwable, Observable<BaseData>>() {
                    public Observable<BaseData> apply(Throwable throwable) {
                        if (throwable instanceof HttpException) {
                            HttpException e = (HttpException) throwable;

                            // For status 461 the error body is parsed with
                            // NormalJsonRequestBodyConverter into a JSONObject and returned as a
                            // successful BaseData. An IOException from parsing is wrapped in a
                            // BaseException, while a BaseException from parsing is passed through
                            // unchanged.
                            if (e.code() == 461) {
                                try {
                                    JSONObject content = new NormalJsonRequestBodyConverter(JSONObject.class).parseBody(e.response().errorBody());
                                    BaseData data = new BaseData();
                                    data.setJson(content);
                                    return Observable.just(data);
                                } catch (IOException ex) {
                                    return Observable.error(new BaseException(throwable));
                                } catch (BaseException ex) {
                                    return Observable.error(ex);
                                }
                            }
                        }
                        return Observable.error(new BaseException(throwable));
                    }
                });

        setObservable(resultObservable);
        return this;
    }

    /**
     * Draws each of 16 characters from a 62-symbol set of upper- and lower-case letters and
     * digits, using a new SecureRandom on every call.
     */
    private String generateRandomString() {
        char[] CHARSET_AZ_AZ_09 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".toCharArray();

        StringBuilder sb = new StringBuilder();
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < 16; i++) {
            char c = CHARSET_AZ_AZ_09[random.nextInt(CHARSET_AZ_AZ_09.length)];
            sb.append(c);
        }
        return sb.toString();
    }
}
