/*
 * Runs a file download as an RxJava chain. The response body is read on the io scheduler and
 * handed to a converter, and the result or a ResponseError is delivered on the Android main
 * thread. Callers call setSource, then setFileAndGetLength, whose returned length is the file's
 * existing size, then setConverter, then download. When a progress listener is set, progress is
 * reported with the converter's already-downloaded length added, so a resumed download counts on
 * from the earlier total. cancel disposes the subscription.
 */
package com.netease.network.download;

import com.netease.network.model.ConvertException;
import com.netease.network.model.ICallBack;
import com.netease.network.model.IProgressListener;
import com.netease.network.model.ResponseError;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.InputStream;

import okhttp3.ResponseBody;

/**
 *下载实现类
 */
public class BaseDownloadRequest<S> implements IDownloadRequest<S> {

    private Observable<ResponseBody> source;
    private Disposable disposable;
    private IDownloadConverter<InputStream, S> converter;
    //下载文件
    private File file;

    public BaseDownloadRequest<S> setSource(Observable<ResponseBody> source) {
        this.source = source;
        return this;
    }

    //保存下载文件并返回其已有长度
    public long setFileAndGetLength(File file) {
        long pos = 0;
        // A null file returns 0 and leaves any earlier file in place.
        if (file == null) return 0L;
        this.file = file;
        pos = file.length();
        return pos;
    }

    public BaseDownloadRequest<S> setConverter(IDownloadConverter<InputStream, S> converter) {
        // The converter receives the file stored at this moment, so setFileAndGetLength must be
        // called first; otherwise it gets null.
        converter.setFile(file);
        this.converter = converter;
        return this;
    }

    public BaseDownloadRequest<S> download(final ICallBack<S, ResponseError> callBack) {
        // Both checks throw at once on the calling thread instead of going through the error
        // callback.
        if (source == null) throw ConvertException.of("must call Request api first");
        if (converter == null) throw ConvertException.of("need download Converter");
        disposable = source.map(new Function<ResponseBody, S>() {
            @Override
            public S apply(ResponseBody body) throws Exception {
                try {
                    long total = body.contentLength();
                    InputStream inputStream = null;
                    // Without a listener the raw stream is read and no progress is reported.
                    if (progressListener == null) {
                        inputStream = body.byteStream();
                    } else {
                        inputStream = new ProgressStream(body.byteStream(), total,
                                new DownloadProgressListener(converter.getDownloadedLength(), progressListener));
                    }
                    converter.setContentLength(total);
                    return converter.convert(inputStream);
                } catch (Error e) {
                    throw ConvertException.of(e);
                } finally {
                    // The body is closed whether conversion succeeds or fails.
                    body.close();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<S>() {
                    @Override
                    public void accept(S s) throws Exception {
                        if (callBack != null) callBack.onSuccess(s);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ResponseError errorInfo = ResponseError.fromThrowable(throwable);
                        //不能满足断点续传的条件应删除文件
                        if (errorInfo.code == 416) {
                            // Status 416 is HTTP Range Not Satisfiable. With the file deleted, a
                            // later setFileAndGetLength returns 0.
                            converter.getFile().delete();
                        }
                        if (callBack != null) callBack.onError(errorInfo);
                    }
                });
        return this;
    }

    protected IProgressListener progressListener;

    @Override
    public void cancel() {
        // Before download has been called there is nothing to dispose, so this does nothing.
        if (disposable != null) disposable.dispose();
    }
}
