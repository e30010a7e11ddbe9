/*
 * Supplies RxJava transformers and a helper for network response streams. One transformer moves
 * upstream work onto the io scheduler and delivers results on the Android main thread. The other
 * turns each BaseData into an error unless it reports success. SchedulersUtil applies the first
 * through compose, and a failed stream's Throwable can be turned into a ResponseError through
 * toResponseError.
 */
package com.netease.util.schedulers;

import com.netease.library.net.base.BaseData;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.netease.network.model.ConvertException;
import com.netease.network.model.ResponseError;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class RxUtil {

    /**
     * Builds a new transformer on each call that moves subscription to the scheduler from
     * the io scheduler and delivery downstream to the main thread.
     */
    public static <T> ObservableTransformer<T, T> subscribeIoObserveMain() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                return upstream.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    /**
     * Passes each BaseData on unchanged when isSuccess is true. A null or unsuccessful item is
     * thrown as a ConvertException inside flatMap, which RxJava routes to the subscriber's onError
     * and which ends the stream.
     */
    public static ObservableTransformer<BaseData, BaseData> checkResponse() {
        return new ObservableTransformer<BaseData, BaseData>() {
            @Override
            public ObservableSource<BaseData> apply(Observable<BaseData> upstream) {
                return upstream.flatMap(new Function<BaseData, ObservableSource<BaseData>>() {
                    @Override
                    public ObservableSource<BaseData> apply(BaseData baseData) throws Exception {
                        if (baseData == null) {
                            throw ConvertException.of("ResponseEntity is null");
                        } else {
                            if (!baseData.isSuccess()) {
                                throw ConvertException.of(baseData);
                            }
                            return Observable.just(baseData);
                        }
                    }
                });
            }
        };
    }

    /**
     * Delegates entirely to ResponseError.fromThrowable, so any mapping of error types lives
     * there.
     */
    public static ResponseError toResponseError(Throwable throwable) {
        return ResponseError.fromThrowable(throwable);
    }
}
