package com.netease.httpd;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Properties;

import fi.iki.elonen.NanoHTTPD;

/**
 * NanoHTTPD with the serve(uri, method, header, parms, files) / Response("200 OK", ...) interface that
 * PrisHTTPD overrides. Multipart uploads are not buffered by NanoHTTPD: each file part streams through an
 * InputStreamSplit into saveFile, so a subclass can count progress and abort it by closing the split.
 * The server listens from construction on (IOException when the port is taken).
 */
public class ModifyNanoHTTPD extends NanoHTTPD {

    /** Extension (lower case) -> MIME type. */
    protected static final Map<String, String> mimeTypes = NanoHTTPD.mimeTypes();

    private static final byte[] CRLF = {'\r', '\n'};

    private final File rootDir;
    private final File tmpDir;

    public ModifyNanoHTTPD(int port, File wwwroot, File tmpDir) throws IOException {
        super(port);
        this.rootDir = wwwroot;
        this.tmpDir = tmpDir;
        start(SOCKET_READ_TIMEOUT, true);
    }

    public int getPort() {
        return getListeningPort();
    }

    /** Default: the file under the root dir. */
    public Response serve(String uri, String method, Properties header, Properties parms, Properties files) {
        return serveFile(uri, header, rootDir, true);
    }

    @Override
    public NanoHTTPD.Response serve(IHTTPSession session) {
        Properties header = new Properties();
        header.putAll(session.getHeaders());
        Properties parms = new Properties();
        Properties files = new Properties();
        Response response;
        try {
            String type = session.getHeaders().get("content-type");
            if (session.getMethod() == Method.POST && type != null && type.startsWith("multipart/form-data")) {
                parms.putAll(session.getParms());
                String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
                String len = session.getHeaders().get("content-length");
                decodeMultipart(new InputStreamSplit(session.getInputStream(), len != null ? Long.parseLong(len) : Long.MAX_VALUE),
                        boundary, parms, files);
            } else {
                if (session.getMethod() == Method.POST || session.getMethod() == Method.PUT) {
                    session.parseBody(new java.util.HashMap<String, String>());
                }
                parms.putAll(session.getParms());
            }
            response = serve(session.getUri(), session.getMethod().name(), header, parms, files);
        } catch (IOException | ResponseException | RuntimeException e) {
            NanoHTTPD.Response r = newFixedLengthResponse(NanoHTTPD.Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT,
                    "SERVER INTERNAL ERROR: " + e.getMessage());
            r.closeConnection(true);
            return r;
        }
        return response.toNano();
    }

    private void decodeMultipart(InputStreamSplit body, String boundary, Properties parms, Properties files) throws IOException {
        byte[] delimiter = ("\r\n--" + boundary).getBytes("UTF-8");
        body.setPosition(0);
        // preamble up to the first boundary (which has no CRLF before it)
        body.setKey(java.util.Arrays.copyOfRange(delimiter, 2, delimiter.length));
        readString(body);
        while (true) {
            String tail = readLine(body);
            if (tail.startsWith("--") || body.getPosition() >= body.length) {
                break;
            }
            if (!body.atKey) {
                throw new IOException("request body ends before its closing boundary");
            }
            String name = null;
            String fileName = null;
            String line;
            while ((line = readLine(body)).length() > 0) {
                if (line.toLowerCase().startsWith("content-disposition:")) {
                    name = dispositionValue(line, "name");
                    fileName = dispositionValue(line, "filename");
                }
            }
            if (fileName != null) {
                String tmp = saveFile(body, fileName, body.length - body.getPosition(), delimiter, new byte[0]);
                if (name != null) {
                    files.put(name, tmp);
                    parms.put(name, fileName);
                }
            } else {
                body.setKey(delimiter);
                String value = readString(body);
                if (name != null) {
                    parms.put(name, value);
                }
            }
        }
    }

    private static String dispositionValue(String line, String key) {
        for (String item : line.split(";")) {
            String s = item.trim();
            if (s.startsWith(key + "=")) {
                return s.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static String readLine(InputStreamSplit in) throws IOException {
        in.setKey(CRLF);
        return readString(in);
    }

    private static String readString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[512];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    /**
     * Writes an uploaded file part to a new file in the temp dir and returns its path. The part ends at
     * key (the multipart delimiter); iv holds part bytes already read ahead, written first; pos is the
     * most bytes the part can hold (what is left of the request body).
     */
    protected String saveFile(InputStreamSplit split, String filePath, long pos, byte[] key, byte[] iv) throws IOException {
        split.setKey(key);
        tmpDir.mkdirs();
        File tmp = File.createTempFile("upload", ".tmp", tmpDir);
        OutputStream out = new FileOutputStream(tmp);
        try {
            if (iv != null) {
                out.write(iv);
            }
            byte[] buf = new byte[8192];
            int n;
            while ((n = split.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            out.close();
            tmp.delete();
            throw e;
        }
        out.close();
        return tmp.getPath();
    }

    /** Serves uri as a file under homeDir (index.html for a directory, else a listing if allowed). */
    public Response serveFile(String uri, Properties header, File homeDir, boolean allowDirectoryListing) {
        if (uri.startsWith("..") || uri.endsWith("..") || uri.contains("../")) {
            return new Response("403 Forbidden", MIME_PLAINTEXT, "FORBIDDEN: Won't serve ../ for security reasons.");
        }
        File f = new File(homeDir, uri);
        if (!f.exists()) {
            return new Response("404 Not Found", MIME_PLAINTEXT, "Error 404, file not found.");
        }
        if (f.isDirectory()) {
            File index = new File(f, "index.html");
            if (index.exists()) {
                f = index;
            } else if (allowDirectoryListing) {
                StringBuilder sb = new StringBuilder("<html><body>");
                String[] names = f.list();
                for (int i = 0; names != null && i < names.length; i++) {
                    sb.append("<a href=\"").append(uri.endsWith("/") ? uri : uri + "/").append(names[i]).append("\">")
                            .append(names[i]).append("</a><br/>");
                }
                return new Response("200 OK", MIME_HTML, sb.append("</body></html>").toString());
            } else {
                return new Response("403 Forbidden", MIME_PLAINTEXT, "FORBIDDEN: No directory listing.");
            }
        }
        String mime = null;
        int dot = f.getName().lastIndexOf('.');
        if (dot >= 0) {
            mime = mimeTypes.get(f.getName().substring(dot + 1).toLowerCase());
        }
        try {
            Response r = new Response("200 OK", mime != null ? mime : "application/octet-stream", new FileInputStream(f));
            r.length = f.length();
            return r;
        } catch (IOException e) {
            return new Response("403 Forbidden", MIME_PLAINTEXT, "FORBIDDEN: Reading file failed.");
        }
    }

    /** A reply: status line text ("200 OK"), MIME type (may be null), body and extra headers. */
    public static class Response {
        public String status;
        public String mimeType;
        public InputStream data;
        public Properties header = new Properties();
        long length = -1;

        public Response(String status, String mimeType, InputStream data) {
            this.status = status;
            this.mimeType = mimeType;
            this.data = data;
        }

        public Response(String status, String mimeType, String txt) {
            this.status = status;
            this.mimeType = mimeType;
            byte[] bytes = txt.getBytes(java.nio.charset.Charset.forName("UTF-8"));
            this.data = new ByteArrayInputStream(bytes);
            this.length = bytes.length;
        }

        public void addHeader(String name, String value) {
            header.put(name, value);
        }

        NanoHTTPD.Response toNano() {
            final int code = Integer.parseInt(status.trim().split(" ")[0]);
            NanoHTTPD.Response.IStatus s = new NanoHTTPD.Response.IStatus() {
                public String getDescription() {
                    return status;
                }

                public int getRequestStatus() {
                    return code;
                }
            };
            NanoHTTPD.Response r = length >= 0 ? newFixedLengthResponse(s, mimeType, data, length)
                    : newChunkedResponse(s, mimeType, data);
            for (String name : header.stringPropertyNames()) {
                r.addHeader(name, header.getProperty(name));
            }
            return r;
        }
    }

    /**
     * The request body, read up to a key (delimiter): read() gives -1 at the key, which is passed over;
     * setKey starts the next segment. The position counts the body bytes passed. close() closes the
     * connection's stream, so a running upload fails.
     */
    public static class InputStreamSplit extends InputStream {
        private final InputStream in;
        final long length;
        private long taken;
        private long position;
        private byte[] key;
        private boolean atKey;
        private final byte[] ahead = new byte[256];
        private int aheadStart;
        private int aheadCount;

        public InputStreamSplit(InputStream in, long length) {
            this.in = in;
            this.length = length;
        }

        public InputStreamSplit(InputStreamSplit source) {
            this(source.in, source.length);
        }

        public void setKey(byte[] key) {
            this.key = key;
            atKey = false;
        }

        public void setPosition(long pos) {
            position = pos;
        }

        public long getPosition() {
            return position;
        }

        private void fill(int n) throws IOException {
            while (aheadCount < n && taken < length) {
                int c = in.read();
                if (c < 0) {
                    break;
                }
                taken++;
                ahead[(aheadStart + aheadCount++) % ahead.length] = (byte) c;
            }
        }

        private boolean atKeyBytes() {
            for (int i = 0; i < key.length; i++) {
                if (ahead[(aheadStart + i) % ahead.length] != key[i]) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public int read() throws IOException {
            if (atKey) {
                return -1;
            }
            int n = key == null ? 1 : key.length;
            fill(n);
            if (aheadCount == 0) {
                return -1;
            }
            if (key != null && aheadCount >= n && atKeyBytes()) {
                aheadStart = (aheadStart + n) % ahead.length;
                aheadCount -= n;
                position += n;
                atKey = true;
                return -1;
            }
            int c = ahead[aheadStart] & 0xff;
            aheadStart = (aheadStart + 1) % ahead.length;
            aheadCount--;
            position++;
            return c;
        }

        @Override
        public int read(byte[] buffer, int off, int len) throws IOException {
            int count = 0;
            while (count < len) {
                int c = read();
                if (c < 0) {
                    break;
                }
                buffer[off + count++] = (byte) c;
            }
            return count == 0 && len > 0 ? -1 : count;
        }

        @Override
        public void close() throws IOException {
            in.close();
        }
    }
}
