package com.netease.network.base.multiple;

import com.netease.network.base.GetBaseRequest;
import com.netease.network.model.IConverter;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * Two requests in a row: the first answer is converted (A to B), B makes the second request
 * (an answer C), and C is converted to the result S.
 */
public class MultiGetBaseRequest<A, B, C, S> extends GetBaseRequest<S> {
    private Observable<A> firstRequest;
    private IConverter<A, B> firstConverter;
    private IConverter<B, Observable<C>> secondRequest;

    public MultiGetBaseRequest<A, B, C, S> setFirstRequest(Observable<A> request) {
        firstRequest = request;
        return this;
    }

    public MultiGetBaseRequest<A, B, C, S> setFirstConverter(IConverter<A, B> converter) {
        firstConverter = converter;
        return this;
    }

    public MultiGetBaseRequest<A, B, C, S> setSecondRequest(IConverter<B, Observable<C>> request) {
        secondRequest = request;
        return this;
    }

    public MultiGetBaseRequest<A, B, C, S> setResultConverter(IConverter<C, S> converter) {
        setObservable(firstRequest.flatMap(new Function<A, ObservableSource<C>>() {
            @Override
            public ObservableSource<C> apply(A a) {
                return secondRequest.convert(firstConverter.convert(a));
            }
        }));
        setConverter(converter);
        return this;
    }
}
