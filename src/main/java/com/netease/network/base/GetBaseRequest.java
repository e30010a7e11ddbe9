package com.netease.network.base;

import android.os.Handler;
import android.os.Looper;

import com.netease.network.model.ConvertException;
import com.netease.network.model.ICallBack;
import com.netease.network.model.IConverter;
import com.netease.network.model.IRequest;
import com.netease.network.model.ResponseError;

import java.util.concurrent.Executor;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * One request: the service call (setObservable) and the converter of its answer (setConverter).
 * enqueue runs it on the io threads and answers on the main thread; execute runs it on the calling
 * thread. cancel drops a running enqueue.
 */
public class GetBaseRequest<S> implements IRequest {

    public static final Scheduler MAIN_THREAD = Schedulers.from(new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    });

    protected Observable<?> observable;

    protected IConverter converter;

    protected Disposable disposable;

    public GetBaseRequest<S> setObservable(Observable<?> observable) {
        this.observable = observable;
        return this;
    }

    public GetBaseRequest<S> setConverter(IConverter<?, S> converter) {
        this.converter = converter;
        return this;
    }

    public GetBaseRequest<S> withConverter(IConverter<?, S> converter) {
        return setConverter(converter);
    }

    /** The answer as S: the converter's result, or the answer itself without a converter. */
    protected Observable<S> build() {
        if (observable == null) throw ConvertException.of("must call Request api first");
        return ((Observable<Object>) observable).map(new Function<Object, S>() {
            @Override
            public S apply(Object o) throws Exception {
                try {
                    S result = converter != null ? (S) converter.convert(o) : (S) o;
                    if (result == null) throw ConvertException.of("convert result is null");
                    return result;
                } catch (Error e) {
                    throw ConvertException.of(e);
                }
            }
        });
    }

    public IRequest enqueue(final ICallBack callBack) {
        disposable = build().subscribeOn(Schedulers.io()).observeOn(MAIN_THREAD)
                .subscribe(new Consumer<S>() {
                    @Override
                    public void accept(S s) throws Exception {
                        if (callBack != null) callBack.onSuccess(s);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (callBack != null) callBack.onError(ResponseError.fromThrowable(throwable));
                    }
                });
        return this;
    }

    public IRequest request(ICallBack callBack) {
        return enqueue(callBack);
    }

    public IRequest setCallBack(ICallBack callBack) {
        return enqueue(callBack);
    }

    /** Runs the request on this thread and answers before returning. */
    public IRequest execute(ICallBack callBack) {
        S result;
        try {
            result = build().blockingFirst();
        } catch (Throwable t) {
            if (callBack != null) callBack.onError(ResponseError.fromThrowable(unwrap(t)));
            return this;
        }
        if (callBack != null) callBack.onSuccess(result);
        return this;
    }

    private static Throwable unwrap(Throwable t) {
        return t instanceof RuntimeException && t.getCause() != null
                && !(t instanceof ConvertException) ? t.getCause() : t;
    }

    @Override
    public void cancel() {
        if (disposable != null) disposable.dispose();
    }
}
