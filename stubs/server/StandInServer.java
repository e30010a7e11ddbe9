// Stand-in for the app's own back end, whose hosts the code names only as placeholders (the Atom/XML
// API on PRISProtocolconstant.easyreadUrl, the JSON API on ProtocolConstant.baseUrl, the sign-in
// service on NEConfig's host, the update and recharge hosts). It listens on a loopback port and
// answers the requests of the app's jobs from the catalogue under stubs/server/catalogue (AtomApi,
// JsonApi, LoginApi, SocialApi); any other request gets 404. Start with start(), point the app's
// settings at url(), stop with shutdown(). main() runs it alone: java server.StandInServer [catalogue
// dir] [port].
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

    /** One answer to one request. */
    interface Handler {
        Res handle(Req req) throws Exception;
    }

    private final Catalogue catalogue;
    private final Map<String, Handler> routes = new HashMap<String, Handler>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private static int lastPort;
    private HttpServer server;
    private ExecutorService executor;

    public StandInServer() {
        this(new File("stubs/server/catalogue"));
    }

    public StandInServer(File catalogueDir) {
        catalogue = new Catalogue(catalogueDir);
        new AtomApi(catalogue).register(routes);
        new JsonApi(catalogue).register(routes);
        new LoginApi(catalogue).register(routes);
        new SocialApi(catalogue).register(routes);
        new SubscribeApi(catalogue).register(routes);
        new SearchApi(catalogue).register(routes);
        new FeedbackApi(catalogue).register(routes);
        new StoreApi(catalogue).register(routes);
        new AdApi(catalogue).register(routes);
        new ShelfApi(catalogue).register(routes);
        new ProfileApi(catalogue).register(routes);
        new InterestApi(catalogue).register(routes);
        new ShareApi(catalogue).register(routes);
        new FontApi(catalogue).register(routes);
        new StatApi(catalogue).register(routes);
        new PushApi(catalogue).register(routes);
        new RewardApi(catalogue).register(routes);
        new SaleApi(catalogue).register(routes);
        new RechargeApi(catalogue).register(routes);
        new PublicBookApi(catalogue).register(routes);
        new WeiXinApi(catalogue).register(routes);
        new WeiboApi(catalogue).register(routes);
        new BaoyueApi(catalogue).register(routes);
        new RecommendApi(catalogue).register(routes);
        new MyBookApi(catalogue).register(routes);
        new BookUploadApi().register(routes);
        new TopicApi(catalogue).register(routes);
        new NoteApi(catalogue).register(routes);
        new BookUpdateApi(catalogue).register(routes);
        new AccountSyncApi(catalogue).register(routes);
        new DuibaApi(catalogue).register(routes);
        routes.put("/v2/batch.json", this::batch);
    }

    /**
     * Takes the port that the last stand-in of this JVM had, as a back end keeps its address over a
     * restart (the app keeps the service URLs that it was given); a free port the first time.
     */
    public void start() throws IOException {
        try {
            start(lastPort);
        } catch (java.net.BindException e) {
            start(0);
        }
        lastPort = server.getAddress().getPort();
    }

    /** The address that start() takes next, known before it starts: a free port chosen the first time in this JVM. */
    public static synchronized String nextUrl() throws IOException {
        if (lastPort == 0) {
            try (java.net.ServerSocket free = new java.net.ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
                lastPort = free.getLocalPort();
            }
        }
        return "http://127.0.0.1:" + lastPort;
    }

    /** Listens on the loopback address only; port 0 takes a free port. */
    public synchronized void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        server.start();
        catalogue.base = url();
    }

    /** The base URL, e.g. http://127.0.0.1:40123 (no trailing slash). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized void shutdown() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** "METHOD /path?query -> status" of every request answered so far, in order. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    public Catalogue catalogue() {
        return catalogue;
    }

    private void serve(HttpExchange ex) throws IOException {
        Res res;
        String target = ex.getRequestURI().getRawPath();
        try {
            // A request sent here as to a proxy (CONNECT, or an absolute URI naming another host)
            // is for a host the code names: it is refused, never passed on.
            String host = ex.getRequestURI().getHost();
            if ("CONNECT".equals(ex.getRequestMethod()) || host != null && !host.equals("127.0.0.1") && !host.equals("localhost")) {
                throw new ForeignHost();
            }
            res = answer(new Req(ex)).range(ex.getRequestHeaders().getFirst("Range"));
        } catch (ForeignHost e) {
            res = Res.text(404, "text/plain", "not a host of this stand-in: " + ex.getRequestURI());
        } catch (Exception e) {
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            res = new Res(500, "text/plain; charset=utf-8", trace.toString().getBytes(StandardCharsets.UTF_8));
        }
        String query = ex.getRequestURI().getRawQuery();
        requests.add(ex.getRequestMethod() + " " + target + (query == null ? "" : "?" + query) + " -> " + res.status);
        for (Map.Entry<String, String> h : res.headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        ex.getResponseHeaders().set("Content-Type", res.type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(res.status, head ? -1 : res.body.length);
        if (!head) {
            OutputStream out = ex.getResponseBody();
            out.write(res.body);
            out.close();
        }
        ex.close();
    }

    /** The answer of the handler that the request's path routes to; 404 where none routes or it answers nothing. */
    private Res answer(Req req) throws Exception {
        Handler handler = route(req.path);
        Res res = handler == null ? null : handler.handle(req);
        return res == null ? Res.notFound(req.path) : res;
    }

    /** An exact path, else the longest registered prefix ending in "/" (file downloads). */
    private Handler route(String path) {
        Handler handler = routes.get(path);
        String best = null;
        if (handler == null) {
            for (String key : routes.keySet()) {
                if (key.endsWith("/") && path.startsWith(key) && (best == null || key.length() > best.length())) {
                    best = key;
                }
            }
            handler = best == null ? null : routes.get(best);
        }
        return handler;
    }

    /**
     * /v2/batch.json (ShelfPresenter.uploadLocalShelf: the shelf's add and saveGroup): a JSON array of requests
     * {"url","method","contentType","body"}, each answered in turn by the handler its url names;
     * {"resCode":0,"data":[{"status","body"}...]}. With failOnError=true the first that fails (not 200, or a resCode
     * other than 0) is the answer.
     */
    private Res batch(Req q) throws Exception {
        JsonArray answers = new JsonArray();
        for (JsonElement e : JsonParser.parseString(q.text()).getAsJsonArray()) {
            Res res = answer(new Req(e.getAsJsonObject()));
            JsonObject answer = new JsonObject();
            answer.addProperty("status", res.status);
            answer.add("body", res.status == 200 ? JsonParser.parseString(new String(res.body, StandardCharsets.UTF_8)) : null);
            if ("true".equals(q.param("failOnError")) && (res.status != 200 || Catalogue.n(answer.getAsJsonObject("body"), "resCode") != 0)) {
                return res;
            }
            answers.add(answer);
        }
        return Res.json(JsonApi.ok("data", answers));
    }

    private static class ForeignHost extends Exception {
    }

    /** A request: method, path, decoded query parameters, body. */
    static class Req {
        final String method;
        final String path;
        final Map<String, String> query = new LinkedHashMap<String, String>();
        final byte[] body;
        final com.sun.net.httpserver.Headers headers;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            headers = ex.getRequestHeaders();
            path = ex.getRequestURI().getPath();
            parseForm(ex.getRequestURI().getRawQuery(), query);
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            body = buf.toByteArray();
        }

        /** A request of a batch: {"url","method","contentType","body"}. */
        Req(JsonObject in) {
            method = Catalogue.s(in, "method");
            java.net.URI url = java.net.URI.create(Catalogue.s(in, "url"));
            path = url.getPath();
            parseForm(url.getRawQuery(), query);
            body = Catalogue.s(in, "body").getBytes(StandardCharsets.UTF_8);
            headers = new com.sun.net.httpserver.Headers();
            headers.add("Content-Type", Catalogue.s(in, "contentType"));
        }

        String param(String name) {
            String v = query.get(name);
            return v == null ? "" : v;
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body read as an URL-encoded form, or as multipart/form-data (each part's bytes as UTF-8 text). */
        Map<String, String> form() {
            Map<String, String> form = new LinkedHashMap<String, String>();
            for (Map.Entry<String, byte[]> part : parts().entrySet()) {
                form.put(part.getKey(), new String(part.getValue(), StandardCharsets.UTF_8));
            }
            if (form.isEmpty()) {
                parseForm(text(), form);
            }
            return form;
        }

        /** The parts of a multipart/form-data body: name -> bytes (empty for any other body). */
        Map<String, byte[]> parts() {
            Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
            String type = headers.getFirst("Content-Type");
            int b = type == null || !type.startsWith("multipart/form-data") ? -1 : type.indexOf("boundary=");
            if (b < 0) {
                return parts;
            }
            // ISO-8859-1 keeps each byte as one char, so a picture's bytes come back as they were sent
            String latin = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : latin.split(Pattern.quote("--" + type.substring(b + 9)))) {
                int head = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(part);
                if (head > 0 && name.find() && name.start() < head && part.endsWith("\r\n")) {
                    parts.put(name.group(1), part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
                }
            }
            return parts;
        }

        static void parseForm(String raw, Map<String, String> into) {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                try {
                    into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
                } catch (Exception e) {
                    into.put(k, v);
                }
            }
        }
    }

    /** An answer: status, content type, body, extra headers. */
    static class Res {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<String, String>();

        Res(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Res text(int status, String type, String text) {
            return new Res(status, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Res json(Object json) {
            return text(200, "application/json", Catalogue.GSON.toJson(json));
        }

        static Res atom(int status, String xml) {
            return text(status, "application/atom+xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + xml);
        }

        static Res notFound(String path) {
            return text(404, "text/plain", "no such resource: " + path);
        }

        /** A "Range: bytes=from-[to]" request on a whole answer gets that part with 206. */
        Res range(String range) {
            if (range == null || status != 200 || !range.startsWith("bytes=") || range.contains(",")) {
                return this;
            }
            String[] ends = range.substring(6).split("-", -1);
            try {
                int from = Integer.parseInt(ends[0].trim());
                int to = ends[1].trim().isEmpty() ? body.length - 1 : Math.min(Integer.parseInt(ends[1].trim()), body.length - 1);
                if (from > to) {
                    Res none = new Res(416, type, new byte[0]);
                    none.headers.put("Content-Range", "bytes */" + body.length);
                    return none;
                }
                byte[] part = new byte[to - from + 1];
                System.arraycopy(body, from, part, 0, part.length);
                Res res = new Res(206, type, part);
                res.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
                return res;
            } catch (NumberFormatException e) {
                return this;
            }
        }
    }

    public static void main(String[] args) throws Exception {
        StandInServer s = new StandInServer(new File(args.length > 0 ? args[0] : "stubs/server/catalogue"));
        s.start(args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println(s.url());
    }
}
