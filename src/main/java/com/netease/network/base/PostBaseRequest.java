package com.netease.network.base;

import com.netease.netparse.entity.ResponseEntity;
import com.netease.network.model.ICallBack;
import com.netease.network.model.IConverter;
import com.netease.network.model.ResponseError;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * Post 请求: the same run as GetBaseRequest; each chained call answers a PostBaseRequest.
 */
public class PostBaseRequest<S> extends GetBaseRequest<S> {

    @Override
    public PostBaseRequest<S> setObservable(Observable<? extends ResponseEntity> observable) {
        super.setObservable(observable);
        return this;
    }

    /**
     * The service call is made from input by the converter when the request runs (on the io thread).
     */
    public <T> PostBaseRequest<S> request(T input, final IConverter<T, ? extends Observable<? extends ResponseEntity>> converter) {
        return setObservable(Observable.just(input).flatMap(new Function<T, ObservableSource<ResponseEntity>>() {
            @Override
            public ObservableSource<ResponseEntity> apply(T t) throws Exception {
                return (ObservableSource<ResponseEntity>) converter.convert(t);
            }
        }));
    }

    @Override
    public <T> PostBaseRequest<T> setConverter(IConverter<ResponseEntity, T> converter) {
        return (PostBaseRequest<T>) super.setConverter(converter);
    }

    @Override
    public <T> PostBaseRequest<T> withConverter(IConverter<ResponseEntity, T> converter) {
        return setConverter(converter);
    }

    @Override
    public <T> PostBaseRequest<T> converter(IConverter<ResponseEntity, T> converter) {
        return setConverter(converter);
    }

    @Override
    public <T> PostBaseRequest<T> setResponseConverter(IConverter<ResponseEntity, T> converter) {
        return setConverter(converter);
    }

    @Override
    public PostBaseRequest<S> execute(ICallBack<S, ResponseError> callBack) {
        super.execute(callBack);
        return this;
    }

    @Override
    public PostBaseRequest<S> enqueue(ICallBack<S, ResponseError> callBack) {
        return execute(callBack);
    }

    @Override
    public PostBaseRequest<S> request(ICallBack<S, ResponseError> callBack) {
        return execute(callBack);
    }

    @Override
    public PostBaseRequest<S> setCallBack(ICallBack<S, ResponseError> callBack) {
        return execute(callBack);
    }

    @Override
    public PostBaseRequest<S> withCallback(ICallBack<S, ResponseError> callBack) {
        return execute(callBack);
    }

    @Override
    public PostBaseRequest<S> withCallBack(ICallBack<S, ResponseError> callBack) {
        return execute(callBack);
    }
}
