// Stand-in for the sign-in SDK's http entry: builders that gather a request's settings (reader,
// wanted type, headers, callback...) and then make the comms object that sends it.
package com.netease.loginapi.http;

import com.netease.loginapi.http.impl.AsyncHttpCommsTask;
import com.netease.loginapi.http.impl.HttpCommsImpl;
import com.netease.urs.android.http.Header;

import java.util.ArrayList;
import java.util.List;

public class URSHttp {

    public static AsyncCommsBuilder async(AsyncHttpComms.AsyncCommsCallback<?> callback) {
        return new AsyncCommsBuilder(callback);
    }

    public static SyncCommsBuilder sync() {
        return new SyncCommsBuilder();
    }

    @SuppressWarnings("unchecked")
    public abstract static class HttpCommsBuilder<T, B extends HttpCommsBuilder<T, B>> {
        private ResponseReader reader;
        private Class<?> want;
        private final List<Header> headers = new ArrayList<Header>();
        private String compress;
        private int from;
        private boolean verify = true;

        public ResponseReader getReader() {
            return reader;
        }

        public B setResponseReader(ResponseReader reader) {
            this.reader = reader;
            return (B) this;
        }

        public Class<?> getWant() {
            return want;
        }

        public B addHeader(String name, String value) {
            headers.add(new Header(name, value));
            return (B) this;
        }

        public List<Header> getHeaders() {
            return headers;
        }

        public String getCompress() {
            return compress;
        }

        public B setCompress(String compress) {
            this.compress = compress;
            return (B) this;
        }

        public int getFrom() {
            return from;
        }

        public B setFrom(int from) {
            this.from = from;
            return (B) this;
        }

        /** Drops the checks on the result (Verifiable), for replies from other services. */
        public B clearConditions() {
            verify = false;
            return (B) this;
        }

        public boolean isVerify() {
            return verify;
        }

        public T want(Class<?> type) {
            this.want = type;
            return build();
        }

        public T wantString() {
            return want(String.class);
        }

        protected abstract T build();
    }

    public static class SyncCommsBuilder extends HttpCommsBuilder<HttpComms, SyncCommsBuilder> {
        @Override
        protected HttpComms build() {
            return new HttpCommsImpl(this);
        }
    }

    public static class AsyncCommsBuilder extends HttpCommsBuilder<AsyncHttpComms, AsyncCommsBuilder> {
        private final AsyncHttpComms.AsyncCommsCallback callback;
        private AsyncHttpComms.Progress progress;
        private URLBuilder urlBuilder;
        private String httpProtocal;
        private final List<PreTask> pretasks = new ArrayList<PreTask>();
        private long minInterval;
        private Object tag;
        private boolean parallel;

        AsyncCommsBuilder(AsyncHttpComms.AsyncCommsCallback<?> callback) {
            this.callback = callback;
        }

        public AsyncHttpComms.AsyncCommsCallback getCallback() {
            return callback;
        }

        public AsyncHttpComms.Progress getProgress() {
            return progress;
        }

        public AsyncCommsBuilder setProgress(AsyncHttpComms.Progress progress) {
            this.progress = progress;
            return this;
        }

        public URLBuilder getURLBuilder() {
            return urlBuilder;
        }

        public String getHttpProtocal() {
            return httpProtocal;
        }

        public List<PreTask> getPretasks() {
            return pretasks;
        }

        public long getMinInterval() {
            return minInterval;
        }

        public Object getTag() {
            return tag;
        }

        public AsyncCommsBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public boolean isParallel() {
            return parallel;
        }

        public AsyncCommsBuilder parallel() {
            parallel = true;
            return this;
        }

        @Override
        protected AsyncHttpComms build() {
            return new AsyncHttpCommsTask(new HttpCommsImpl(this), this);
        }
    }
}
