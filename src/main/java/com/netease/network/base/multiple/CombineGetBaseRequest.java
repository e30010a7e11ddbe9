package com.netease.network.base.multiple;

import com.netease.network.base.GetBaseRequest;
import com.netease.network.model.multiple.IConverter2;

import io.reactivex.Observable;
import io.reactivex.functions.BiFunction;

/**
 * Runs two calls side by side; when both have answered, the converter joins the two answers into R.
 */
public class CombineGetBaseRequest<A, B, R> extends GetBaseRequest<R> {

    private Observable<A> first;
    private Observable<B> second;
    private IConverter2<A, B, R> converter2;

    public CombineGetBaseRequest<A, B, R> setObservables(Observable<A> first, Observable<B> second) {
        this.first = first;
        this.second = second;
        return this;
    }

    public CombineGetBaseRequest<A, B, R> setConverter(IConverter2<A, B, R> converter) {
        this.converter2 = converter;
        return this;
    }

    @Override
    protected Observable<?> source() {
        if (first == null || second == null) return null;
        return Observable.zip(first, second, new BiFunction<A, B, Object[]>() {
            @Override
            public Object[] apply(A a, B b) throws Exception {
                return new Object[]{a, b};
            }
        });
    }

    @Override
    protected R convert(Object answer) {
        Object[] pair = (Object[]) answer;
        return converter2.convert((A) pair[0], (B) pair[1]);
    }
}
