/*
 * Runs caller-supplied work off the main thread and hands the outcome back on it. executeWork runs
 * doWork on the io scheduler and, once that returns, calls updateUi on the main thread when the
 * work also implements UpdateAllThenui. executeCallBackWork emits getResult on the io scheduler.
 * Then, on the main thread, it routes an upload result model to the upload success or error
 * callbacks and passes the value to onResult. Both subscribe at once and keep no Disposable.
 */
package com.netease.util.schedulers;

import com.netease.util.schedulers.concereinteeface.IoworkCallBackInterface;
import com.netease.util.schedulers.concereinteeface.IoworkInterface;
import com.netease.util.schedulers.concereinteeface.UpdateAllThenui;
import com.netease.util.schedulers.concereinteeface.UploadLocalBookImp;
import com.netease.util.schedulers.concereinteeface.UploadLocalBookInterface;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class SchedulersUtil {

    /**
     * With a null work nothing is emitted and neither doWork nor updateUi is called.
     */
    public static <T extends IoworkInterface> void executeWork(final T work) {
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> e) throws Exception {
                if (work != null) {
                    work.doWork();
                    // Completion is signalled only after doWork returns. An exception from doWork
                    // goes to the empty onError instead, so updateUi is skipped.
                    e.onComplete();
                }
            }
        }).compose(RxUtil.subscribeIoObserveMain())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {

                    }

                    @Override
                    public void onComplete() {
                        // Runs on the main thread because of the observeOn in
                        // subscribeIoObserveMain, so UI changes are allowed here.
                        if (work != null && work instanceof UpdateAllThenui) {
                            ((UpdateAllThenui) work).updateUi();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });

    }

    public static <T extends IoworkCallBackInterface>void executeCallBackWork(final T work) {
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> e) throws Exception {
                if (work != null) {
                    // getResult runs on the io thread and its value is delivered once to onNext on
                    // the main thread.
                    e.onNext(work.getResult());
                }
            }
        }).compose(RxUtil.subscribeIoObserveMain())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {
                        // An upload work's result is cast to UploadResultModel. A false success
                        // flag is reported as error code 0 with the model's message, which failed
                        // imports build as "md5,path".
                        if (o != null && work instanceof UploadLocalBookInterface) {
                            UploadLocalBookImp.UploadResultModel modle = (UploadLocalBookImp.UploadResultModel) o;
                            if (modle.success) {
                                ((UploadLocalBookInterface) work).onUploadSuccess(modle.message, modle.subscribe);
                            } else {
                                ((UploadLocalBookInterface) work).onUploadError(0, modle.message);
                            }

                        }
                        // onResult is called for every non-null work after the upload callbacks,
                        // including UploadLocalBookImp, whose onResult does nothing.
                        if (work != null && work instanceof IoworkCallBackInterface) {
                            work.onResult(o);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
