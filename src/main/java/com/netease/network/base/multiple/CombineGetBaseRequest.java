package com.netease.network.base.multiple;

import com.netease.network.base.GetBaseRequest;
import com.netease.network.model.multiple.IConverter2;

import io.reactivex.Observable;
import io.reactivex.functions.BiFunction;

/** Two requests at once; their answers together make the result. */
public class CombineGetBaseRequest<A, B, S> extends GetBaseRequest<S> {
    private Observable<A> first;
    private Observable<B> second;

    public CombineGetBaseRequest<A, B, S> setObservables(Observable<A> first, Observable<B> second) {
        this.first = first;
        this.second = second;
        return this;
    }

    public CombineGetBaseRequest<A, B, S> setConverter(final IConverter2<A, B, S> converter2) {
        setObservable(Observable.zip(first, second, new BiFunction<A, B, S>() {
            @Override
            public S apply(A a, B b) {
                return converter2.convert(a, b);
            }
        }));
        return this;
    }
}
