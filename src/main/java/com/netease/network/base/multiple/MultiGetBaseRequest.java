package com.netease.network.base.multiple;

import com.netease.network.base.GetBaseRequest;
import com.netease.network.model.IConverter;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * Two calls in a row: the first answer F is turned into M, M makes the second call, and its answer N
 * is turned into the result R.
 */
public class MultiGetBaseRequest<F, M, N, R> extends GetBaseRequest<R> {

    private Observable<F> firstRequest;
    private IConverter<F, M> firstConverter;
    private IConverter<M, Observable<N>> secondRequest;
    private IConverter<N, R> resultConverter;

    public MultiGetBaseRequest<F, M, N, R> setFirstRequest(Observable<F> firstRequest) {
        this.firstRequest = firstRequest;
        return this;
    }

    public MultiGetBaseRequest<F, M, N, R> setFirstConverter(IConverter<F, M> firstConverter) {
        this.firstConverter = firstConverter;
        return this;
    }

    public MultiGetBaseRequest<F, M, N, R> setSecondRequest(IConverter<M, Observable<N>> secondRequest) {
        this.secondRequest = secondRequest;
        return this;
    }

    public MultiGetBaseRequest<F, M, N, R> setResultConverter(IConverter<N, R> resultConverter) {
        this.resultConverter = resultConverter;
        return this;
    }

    @Override
    protected Observable<?> source() {
        if (firstRequest == null) return null;
        return firstRequest.flatMap(new Function<F, ObservableSource<N>>() {
            @Override
            public ObservableSource<N> apply(F f) throws Exception {
                return secondRequest.convert(firstConverter.convert(f));
            }
        });
    }

    @Override
    protected R convert(Object answer) {
        return resultConverter.convert((N) answer);
    }
}
