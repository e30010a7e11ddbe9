package com.netease.network.base;

import android.os.Handler;
import android.os.Looper;

import com.netease.netparse.entity.ResponseEntity;
import com.netease.network.model.ConvertException;
import com.netease.network.model.ICallBack;
import com.netease.network.model.IConverter;
import com.netease.network.model.IRequest;
import com.netease.network.model.ResponseError;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 请求实现类: runs one service call on the io scheduler, turns its answer into S with the converter
 * (without a converter the answer itself is the result, its text for a callback that takes a String) and calls back on
 * the main thread.
 */
public class GetBaseRequest<S> implements IRequest {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private Observable<?> observable;
    private IConverter converter;
    private Disposable disposable;
    private volatile boolean canceled;

    public GetBaseRequest<S> setObservable(Observable<? extends ResponseEntity> observable) {
        this.observable = observable;
        return this;
    }

    public <T> GetBaseRequest<T> setConverter(IConverter<ResponseEntity, T> converter) {
        this.converter = converter;
        return (GetBaseRequest<T>) this;
    }

    public <T> GetBaseRequest<T> withConverter(IConverter<ResponseEntity, T> converter) {
        return setConverter(converter);
    }

    public <T> GetBaseRequest<T> converter(IConverter<ResponseEntity, T> converter) {
        return setConverter(converter);
    }

    public <T> GetBaseRequest<T> setResponseConverter(IConverter<ResponseEntity, T> converter) {
        return setConverter(converter);
    }

    //请求的数据源, 子类可组合多个请求
    protected Observable<?> source() {
        return observable;
    }

    //数据转化, 在io线程执行
    protected S convert(Object answer) {
        return converter == null ? (S) answer : (S) converter.convert(answer);
    }

    //回调的泛型类型: 直接实现的ICallBack接口, 否则为父类
    private static Type callBackType(Object callBack) {
        if (callBack == null) return null;
        for (Type t : callBack.getClass().getGenericInterfaces()) {
            if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == ICallBack.class) return t;
        }
        return callBack.getClass().getGenericSuperclass();
    }

    public GetBaseRequest<S> execute(final ICallBack<S, ResponseError> callBack) {
        Observable<?> source = source();
        if (source == null) throw ConvertException.of("must call Request api first");
        canceled = false;
        disposable = source.subscribeOn(Schedulers.io()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object answer) throws Exception {
                // a callback typed String with no converter (ShelfPresenter's batch) gets the answer's text
                Type type = callBackType(callBack);
                final S result = converter == null && answer instanceof ResponseEntity && type instanceof ParameterizedType
                        && ((ParameterizedType) type).getActualTypeArguments()[0] == String.class
                        ? (S) ((ResponseEntity) answer).getContent() : convert(answer);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!canceled && callBack != null) callBack.onSuccess(result);
                    }
                });
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                final ResponseError error = ResponseError.fromThrowable(throwable);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!canceled && callBack != null) callBack.onError(error);
                    }
                });
            }
        });
        return this;
    }

    public GetBaseRequest<S> enqueue(ICallBack<S, ResponseError> callBack) {
        return execute(callBack);
    }

    public GetBaseRequest<S> request(ICallBack<S, ResponseError> callBack) {
        return execute(callBack);
    }

    public GetBaseRequest<S> setCallBack(ICallBack<S, ResponseError> callBack) {
        return execute(callBack);
    }

    public GetBaseRequest<S> withCallback(ICallBack<S, ResponseError> callBack) {
        return execute(callBack);
    }

    public GetBaseRequest<S> withCallBack(ICallBack<S, ResponseError> callBack) {
        return execute(callBack);
    }

    public boolean isCanceled() {
        return canceled;
    }

    /** Answered, failed or cancelled: the subscription has ended. */
    public boolean isFinished() {
        return disposable != null && disposable.isDisposed();
    }

    @Override
    public void cancel() {
        canceled = true;
        if (disposable != null) disposable.dispose();
    }
}
