/*
 * Runs one HTTP request off the calling thread and reports its outcome to the callbacks held by
 * the builder. get, post and request record the method, turn the path into a full URL through the
 * builder's URL builder, and start the task on the shared pool or through plain execute. The
 * background step runs the builder's pre-tasks, then hands method, URL and parameter to the
 * synchronous comms, returning either the result or a URSException as a plain object.
 * onPostExecute tells the two apart by type, so a failure goes to onError and anything else to
 * onSuccess, with the progress listener told it is done either way.
 */
package com.netease.loginapi.http.impl;

import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.http.AsyncHttpComms;
import com.netease.loginapi.http.HttpComms;
import com.netease.loginapi.http.PreTask;
import com.netease.loginapi.http.TaskResultReceiver;
import com.netease.loginapi.http.URLBuilder;
import com.netease.loginapi.http.URSHttp;
import com.netease.loginapi.util.BackgroundTask;
import com.netease.urs.android.http.HttpMethod;
import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.utils.parameter.library.Parameterizable;

import java.util.List;

/**
 * 异步http实现
 */
public class AsyncHttpCommsTask extends BackgroundTask<Object, Integer, Object> implements AsyncHttpComms {

    /**
     * Used when the builder supplies no URL builder of its own; one instance is shared by every
     * task.
     */
    private static URLBuilder DEFAULT_URL_BUILDER = new DefaultURLBuilder();

    private HttpComms comms;
    private URSHttp.AsyncCommsBuilder builder;
    /**
     * Set by request before the task starts, then read on the background thread in doInBackground.
     */
    private HttpMethod method;

    public AsyncHttpCommsTask(HttpComms comms, URSHttp.AsyncCommsBuilder builder) {
        this.comms = comms;
        this.builder = builder;
    }

    private String buildUrl(String url) {
        URLBuilder urlBuilder;
        if (builder.getURLBuilder() == null) {
            urlBuilder = DEFAULT_URL_BUILDER;
        } else {
            urlBuilder = builder.getURLBuilder();
        }
        // Only the exact string "http" selects the plain URL; null or any other protocol value
        // gets the HTTPS form.
        return "http".equals(builder.getHttpProtocal()) ? urlBuilder.getURL(url) : urlBuilder.getHttpsURL(url);
    }

    /**
     * 发生网络请求的线程
     *
     * @param params 其中元素：第一个为请求URL，第二个为请求参数
     * @see #get(String, Parameterizable)
     * @see #post(String, Object)
     */
    @Override
    protected Object doInBackground(Object... params) {
        long start = System.currentTimeMillis();
        final Object taskResult;
        try {
            try {
                Object ret = null;
                // params[0] is the URL and params[1] the optional parameter, matching the two
                // values request passes to execute.
                Object param = (params.length > 1) ? params[1] : null;
                for (PreTask task : builder.getPretasks()) {
                    Object preTaskResult = task.execute();
                    // Each pre-task runs in order, and when the parameter can accept results, that
                    // task's result is applied to it under the task's API before the main request
                    // is sent.
                    if (param instanceof TaskResultReceiver) {
                        ((TaskResultReceiver) param).applyTaskResult(task.getAPI(), preTaskResult);
                    }
                }
                String url = (String) params[0];
                ret = comms.read(method, url, param);
                taskResult = ret;
            } catch (URSException e) {
                // Failures are returned, not thrown, so onPostExecute can route them to onError by
                // their type.
                return e;
            } catch (Exception t) {
                return URSException.from(t);
            }
        } finally {
            // Runs on success and failure alike, so every outcome takes at least the builder's
            // minimum interval: with a 500 ms minimum and a 120 ms request, the thread sleeps 380
            // ms; an interrupt only ends the wait early.
            long took = System.currentTimeMillis() - start;
            if (took < builder.getMinInterval()) {
                long sleep = builder.getMinInterval() - took;
                try {
                    Thread.sleep(sleep);
                } catch (InterruptedException ignore) {
                }
            }
        }
        return taskResult;
    }

    @Override
    public void get(String url, Parameterizable param) {
        this.request(HttpMethod.GET, buildUrl(url), param);
    }

    @Override
    public void get(String url, List<NameValuePair> param) {
        this.request(HttpMethod.GET, buildUrl(url), param);
    }

    @Override
    protected void onCancelled() {
        // Cancellation is reported through the same error path as a failed request.
        this.onPostExecute(new URSException(536870912,
                2015,
                "The request task is cancelled"));
    }

    @Override
    protected void onPostExecute(Object object) {
        // Any result that is not an exception, null included, counts as success.
        if (object instanceof URSException) {
            if (builder != null) {
                if (builder.getProgress() != null) {
                    builder.getProgress().onDone(false);
                }
                if (builder.getCallback() != null) {
                    builder.getCallback().onError((URSException) object, builder, builder.getFrom(), builder.getTag());
                }
            }
        } else {
            if (builder != null) {
                if (builder.getProgress() != null) {
                    builder.getProgress().onDone(true);
                }
                if (builder.getCallback() != null) {
                    builder.getCallback().onSuccess(object, builder, builder.getFrom(), builder.getTag());
                }
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (builder != null && builder.getProgress() != null) {
            builder.getProgress().onProgress();
        }
    }

    @Override
    public void post(String url, Object param) {
        this.request(HttpMethod.POST, buildUrl(url), param);
    }

    @Override
    public void request(HttpMethod method, String url, Object param) {
        if (method == null) {
            throw new UnsupportedOperationException("HttpMethod not declared");
        }
        this.method = method;
        // Parallel tasks go to the shared thread pool; otherwise the plain execute path is used.
        if (builder.isParallel()) {
            this.executeOnExecutor(THREAD_POOL_EXECUTOR, url, param);
        } else {
            this.execute(url, param);
        }
    }


}
