// Stand-in for okhttp3.apache.OkApacheClient (the OkHttp 2/3 "okhttp-apache" adapter, not served
// for OkHttp 4): an Apache HttpClient whose requests run on an OkHttpClient.
package okhttp3.apache;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ClientConnectionRequest;
import org.apache.http.conn.ManagedClientConnection;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.conn.SchemeRegistryFactory;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class OkApacheClient extends CloseableHttpClient {

    private final OkHttpClient client;

    private final HttpParams params = new BasicHttpParams();

    public OkApacheClient(OkHttpClient client) {
        this.client = client;
    }

    @Override
    protected CloseableHttpResponse doExecute(HttpHost target, HttpRequest request, HttpContext context)
            throws IOException {
        String uri = request.getRequestLine().getUri();
        String url = uri.startsWith("http") || target == null ? uri : target.toURI() + uri;
        Request.Builder builder = new Request.Builder().url(url);
        String contentType = null;
        for (Header h : request.getAllHeaders()) {
            if ("Content-Type".equalsIgnoreCase(h.getName())) {
                contentType = h.getValue();
            } else if (!"Content-Length".equalsIgnoreCase(h.getName())) {
                builder.addHeader(h.getName(), h.getValue());
            }
        }
        RequestBody body = null;
        if (request instanceof HttpEntityEnclosingRequest) {
            HttpEntity entity = ((HttpEntityEnclosingRequest) request).getEntity();
            if (entity != null) {
                if (contentType == null && entity.getContentType() != null) {
                    contentType = entity.getContentType().getValue();
                }
                body = RequestBody.create(EntityUtils.toByteArray(entity),
                        contentType != null ? MediaType.parse(contentType) : null);
            }
        }
        String method = request.getRequestLine().getMethod();
        if (body == null && ("POST".equals(method) || "PUT".equals(method))) {
            body = RequestBody.create(new byte[0], null);
        }
        builder.method(method, body);

        HttpParams p = request.getParams();
        OkHttpClient c = client;
        int connect = p != null ? HttpConnectionParams.getConnectionTimeout(p) : 0;
        int read = p != null ? HttpConnectionParams.getSoTimeout(p) : 0;
        if (connect > 0 || read > 0) {
            OkHttpClient.Builder b = client.newBuilder();
            if (connect > 0) b.connectTimeout(connect, TimeUnit.MILLISECONDS);
            if (read > 0) b.readTimeout(read, TimeUnit.MILLISECONDS);
            c = b.build();
        }
        Response response = c.newCall(builder.build()).execute();
        return new OkResponse(response);
    }

    /** The OkHttp response as an Apache one; closing it closes the body. */
    static class OkResponse extends BasicHttpResponse implements CloseableHttpResponse {
        private final Response response;

        OkResponse(Response response) {
            super(HttpVersion.HTTP_1_1, response.code(), response.message());
            this.response = response;
            for (String name : response.headers().names()) {
                for (String value : response.headers(name)) {
                    addHeader(name, value);
                }
            }
            ResponseBody body = response.body();
            if (body != null) {
                InputStreamEntity entity = new InputStreamEntity(body.byteStream(), body.contentLength());
                String type = response.header("Content-Type");
                if (type != null) entity.setContentType(type);
                String encoding = response.header("Content-Encoding");
                if (encoding != null) entity.setContentEncoding(encoding);
                setEntity(entity);
            }
        }

        @Override
        public void close() {
            response.close();
        }
    }

    @Override
    public void close() {
        client.connectionPool().evictAll();
    }

    @Override
    public HttpParams getParams() {
        return params;
    }

    /** Connections are OkHttp's: shutting down or closing idle ones empties its pool. */
    @Override
    public ClientConnectionManager getConnectionManager() {
        return new ClientConnectionManager() {
            @Override
            public SchemeRegistry getSchemeRegistry() {
                return SchemeRegistryFactory.createDefault();
            }

            @Override
            public ClientConnectionRequest requestConnection(HttpRoute route, Object state) {
                throw new UnsupportedOperationException("connections are held by OkHttp");
            }

            @Override
            public void releaseConnection(ManagedClientConnection conn, long validDuration, TimeUnit timeUnit) {
            }

            @Override
            public void closeIdleConnections(long idletime, TimeUnit tunit) {
                client.connectionPool().evictAll();
            }

            @Override
            public void closeExpiredConnections() {
                client.connectionPool().evictAll();
            }

            @Override
            public void shutdown() {
                client.connectionPool().evictAll();
            }
        };
    }
}
