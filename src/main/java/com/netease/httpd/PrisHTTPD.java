/*
 * Extends the embedded ModifyNanoHTTPD server into a file-upload and book-listing service. The
 * bundled web page comes from the app's webroot assets, uploads stream into uploadDir, and JSON
 * endpoints list files, delete them and report upload progress. An upload with an iv passes
 * through saveFile, which registers an UploadFile in uploadFiles and wraps the stream in a
 * counting split kept in activeSplits while it reads. A later POST to /files renames the finished
 * temp file and sends the completed event. The /out endpoints close those splits, which makes the
 * pending read fail and the upload be marked failed.
 */
package com.netease.httpd;

import android.content.Context;

import com.netease.Log.NTLog;
import com.netease.pris.PRISAPI;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.database.ManagerTmpSubscribe;
import com.netease.pris.util.Util;
import com.netease.util.Base64;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class PrisHTTPD extends ModifyNanoHTTPD {

	private Context context;

    /**
     * Tracked uploads keyed by the path saveFile receives, mostly guarded by synchronizing on the
     * map itself. Failed uploads stay in it so /progress can report them.
     */
    private HashMap<String, UploadFile> uploadFiles;
    private File uploadDir;
    private String mediaRoot;
    private String pathPrefix;
    private FileListener listener;
    /**
     * Splits that saveFile is reading right now, keyed by filePath. The map is synchronized
     * because /out requests close these splits from other request threads.
     */
    private Map<String, UploadFileInputStreamSplit> activeSplits;

    public PrisHTTPD(int port, File uploadDir, Context context) throws IOException {
		// The base server gets uploadDir/.tmp, and that same directory is emptied here so
		// leftovers from an earlier run do not remain.
		super(port, new File("/"), new File(uploadDir, ".tmp"));
		this.context = context;
		this.uploadDir = uploadDir;
		this.uploadFiles = new HashMap<String, UploadFile>();
        activeSplits = Collections.synchronizedMap(new HashMap<String, UploadFileInputStreamSplit>());
    	File fTmp = new File(uploadDir, ".tmp");
    	if (fTmp.exists()) {
    		Util.deleteAllFiles(fTmp.getPath());
    	}
	}

    public void setListener(FileListener listener) {
    	this.listener = listener;
    }
    
	public void setMediaRoot(String mediaRoot) {
		this.mediaRoot = mediaRoot;
	}

	public String getMediaRoot() {
		return mediaRoot;
	}

	public void setPathPrefix(String pathPrefix) {
		this.pathPrefix = pathPrefix;
	}
	
	public String getPathPrefix() {
		return pathPrefix;
	}

    private void closeAllSplits() {
        // The values are copied into a list first so closing never iterates the live map while
        // saveFile removes entries on other threads. A failed close is ignored so the remaining
        // splits still get closed.
        List<InputStreamSplit> splits = new LinkedList<InputStreamSplit>();
        splits.addAll(activeSplits.values());
        if (splits.size() > 0) {
            for (InputStreamSplit split : splits) {
                try {
                    split.close();
                } catch (IOException e) {
                }
            }
        }
    }

    @Override
    public void stop() {
        // Clearing the listener first means that uploads failing because their split was just
        // closed send no callbacks.
        listener = null;
    	closeAllSplits();
    	super.stop();
    }

    @Override
	protected String saveFile(ModifyNanoHTTPD.InputStreamSplit split, String filePath, long pos, byte[] key, byte[] iv) throws IOException {		
		// Only uploads with an iv are tracked; without one the call goes straight to the base
		// class with no progress or events.
		if (iv != null) {
			UploadFile uFile = new UploadFile(filePath, pos);
			if (listener != null) {
				listener.notifyStarted(uFile);
			}

			// 包装 Split
			split = new UploadFileInputStreamSplit(split, uFile);
			synchronized (uploadFiles) {
				uploadFiles.put(filePath, uFile);
			}

            // Registered before reading starts, so /out can find it by filePath during the read.
            activeSplits.put(filePath, (UploadFileInputStreamSplit)split);

		    String path;
		    try {
		    	path = super.saveFile(split, filePath, pos, key, iv);
		    } catch (IOException e) {
		    	// On failure the UploadFile stays in uploadFiles marked failed, the split is
		    	// unregistered, and the exception is rethrown.
		    	uFile.markFailed();
				if (listener != null) {
					listener.notifyFailed(uFile);
				}

                activeSplits.remove(filePath);
		    	throw e;
		    }

            activeSplits.remove(filePath);
			// This only marks the upload finished; the completed event is sent later, when the
			// POST to /files renames the file.
			uFile.markFinished();
		    return path;
		}
		return super.saveFile(split, filePath, pos, key, iv);
	}

    @Override
	public Response serveFile(String uri, Properties header, File homeDir, boolean lock) {
		Response response = null;
		// homeDir = null => use "/" as homeDir
		if (homeDir == null) {
			homeDir = new File("/");
			
    	} else if (homeDir.getPath().length() == 1) {   // checking for root dir
			// Directory URIs other than the root itself are refused, and "/" maps to
			// "/index.html".
			if (uri.length() > 1 && uri.endsWith("/")) {
				response = new Response("403 Forbidden", "text/plain",
						"restrict");
			} else {
				if (uri.equals("/"))
					uri += "index.html";

				try {
					InputStream mbuffer = context.getAssets().open("webroot"
							+ uri);
					if (null == mbuffer) {
						response = new Response("404 Not Found", "text/plain",
								"Not found.");
					} else {
						String mime = null;
						int dot = uri.lastIndexOf('.');
						// The MIME type comes from the lower-cased text after the last dot, looked
						// up in the inherited mimeTypes table; for example, "/app.JS" looks up
						// "js". An unknown or missing extension falls back to
						// application/octet-stream with no charset.
						if (dot >= 0) {
							mime = mimeTypes.get(uri.substring(dot + 1)
									.toLowerCase());
						}
						String mimeString = null;
						if (mime == null) {
							mimeString = "application/octet-stream";
						} else {
							mimeString = mime + "; charset=utf-8";
						}

						response = new Response("200 OK", mimeString, mbuffer);
					}
				} catch (IOException ioe) {
					// AssetManager.open throws for a missing asset, so such a request gets this
					// 403.
					response = new Response("403 Forbidden", "text/plain",
							"FORBIDDEN: Reading file failed.");
				}
			}
		}	    	
		if (response == null) {
			// Reached for a null or longer homeDir. lock is passed as false whatever the caller
			// gave.
			response = super.serveFile(uri, header, homeDir, false);
		}
		return response;
	}

    @Override
    public Response serve(String uri, String method, Properties header,
			Properties parms, Properties files) {
		if (uri.startsWith("/files")) {

            // This is the length of "/files". A URI of exactly this length is the collection path,
            // and for item paths the character at this index separates the id.
            int filesLength = 6;
            if(uri.length() == filesLength) {
                // The upload completion form. Each parameter value is the target file name, and
                // files maps the same key to the temp file that the base server wrote.
                if ("POST".equals(method)) {
                    Set<Map.Entry<Object, Object>> entries = parms.entrySet();
                    if (entries != null) {
                        for (Map.Entry<Object, Object> entry : entries) {
                            Object entryKey = entry.getKey();
                            String realFileName = (String) entry.getValue();

                            String tmpFileName = (String) files.get(entryKey);
                            if (tmpFileName != null) {
                                File realFile = new File(uploadDir, realFileName);
                                // The canonical containment check keeps names like "../x" from
                                // placing the file outside uploadDir. Such entries are skipped
                                // silently.
                                if (!isInUploadDir(realFile)) {
                                    continue;
                                }
                                if (uploadDir.exists() == false) {
                                    uploadDir.mkdirs();
                                }

                                UploadFile uf = uploadFiles.get(realFileName);
                                FileListener l = listener;
                                // The temp file is moved only when a listener is set and the
                                // tracked upload is finished. Otherwise it stays where it is, and
                                // the response is still 200.
                                if (l != null && uf != null && uf.isFinished()) {
                                    if (!new File(tmpFileName).renameTo(realFile)) {
                                        NTLog.error("PrisHTTPD",
                                                "rename file fail in serve");
                                    }
                                    l.notifyCompleted(uf);
                                }
                            }
                        }
                    }

                    return new Response("200 OK", null, "");
                }

                StringBuilder result = new StringBuilder();
                result.append('[');

                HashSet<String> set = new HashSet<String>();

                List<UploadFile> list = new LinkedList<UploadFile>();

                LinkedList<Subscribe> subscribes = ManagerTmpSubscribe.loadAllBooks();
                if (subscribes != null) {
                    for (Subscribe sub : subscribes) {
                        String path = sub.getBookPath();
                        File file = new File(path);
                        // Book entries use the book title as their name and are kept only while
                        // the file exists. A path shared by several books is listed once.
                        if(set.contains(path) == false && file.exists()) {
                            list.add(new UploadFile(path, file.lastModified(), sub.getTitle()));
                            set.add(path);
                        }
                    }
                }

                synchronized (uploadFiles) {
                    for (UploadFile uf : uploadFiles.values()) {
                        if (uf.isFinished()) {
                            // Finished uploads resolve under uploadDir and are skipped when a book
                            // already lists the same path. Unfinished or failed uploads are left
                            // out.
                            File file = new File(uploadDir, uf.getPath());
                            String fp = file.getPath();
                            if(set.contains(fp) == false && file.exists()) {
                                list.add(new UploadFile(fp, file.lastModified()));
                            }
                        }
                    }
                }
                if (list.size() > 0) {
                    // Both loops stored lastModified in the size field, so the descending
                    // compareBySize order puts the most recently modified file first.
                    Collections.sort(list);
                    for (UploadFile uf : list) {
                        appendFileJson(result, uf);
                    }
                    // Each entry ends with a comma, and the last one is removed here. An empty
                    // list stays "[]".
                    result.deleteCharAt(result.length() - 1);
                }
                result.append(']');
                return new Response("200 OK",
                        "application/json; charset=utf-8", result.toString());
            }

            if (uri.charAt(filesLength) == '/')  {
                if ("POST".equals(method) ) {
                    // Deletes are POSTs carrying _method=delete; any other POST to an item path
                    // falls through to the base server.
                    if ("delete".equals(parms.get("_method"))) {
                        uri = uri.substring(filesLength + 1);
                        // The segment after "/files/" is an id made by encodePath, turned back
                        // into a file path here. That path must lie in uploadDir or exactly match
                        // a book path.
                        final String path = decodePath(uri);
                        if (!isServedPath(path)) {
                            return new Response("403 Forbidden", "text/plain", "restrict");
                        }
                        File file = new File(path);
                        if (file.exists() && !file.isDirectory()) {
                            if (!file.delete()) {
                                NTLog.error("PrisHTTPD", "delete file fail in serve");
                            }
                        }

                        // Runs whether or not a file was deleted, and the reply is "{}" either
                        // way.
                        PRISAPI.getInstance().submitSignalRequest(path);

                        UploadFile uf;
                        synchronized (uploadFiles) {
                            // The tracked upload is removed by the bare file name, not the full
                            // path.
                            uf = uploadFiles.remove(file.getName());
                        }
                        FileListener l = listener;
                        if (uf != null && l != null) {
                            l.notifyDeleted(uf);
                        }
                        return new Response("200 OK", "application/json; charset=utf-8", "{}");
                    }
                } else if ("GET".equals(method)) {
                    // Item downloads look like /files/<id>/<name>. Only the id between the slash
                    // after "files" and the last slash is used; it is URL-decoded and then passed
                    // through decodePath, and the trailing name is ignored. "/files/<id>" with no
                    // further slash falls through to the base server.
                    int index = uri.lastIndexOf('/');
                    if (index > filesLength) {
                        String localPath = URLDecoder.decode(uri.substring(filesLength + 1, index));
                        String filePath = decodePath(localPath);
                        if (!isServedPath(filePath)) {
                            return new Response("403 Forbidden", "text/plain", "restrict");
                        }
                        return serveFile(filePath, header, null, false);
                    }
                }
            }
		} else if (uri.startsWith("/progress/")) {
            // The key is the raw rest of the URI. It is matched first against tracked uploads,
            // then as a file path on disk.
            String key = uri.substring("/progress/".length());
            UploadFile file = uploadFiles.get(key);
            StringBuilder sb = new StringBuilder();
            if (file != null) {
                // A failed upload reports result 404 inside the JSON, while the HTTP status stays
                // 200.
                appendProgressJson(sb, key, file.getSize(), file.getProgress(), file.isFailed() ? 404 : 200);
            } else {
                File diskFile = new File(key);
                if (diskFile.exists()) {
                    // An untracked file that exists is reported as complete, with progress 1.0.
                    appendProgressJson(sb, diskFile.getName(), diskFile.length(), 1.0f, 200);
                }
            }

            if (sb.length() > 0) {
                return new Response("200 OK", "application/json; charset=utf-8", sb.toString());
            } else {
                return new Response("404 Not Found", "text/plain", sb.toString());
            }
        } else if (uri.startsWith("/out/")) {
            String key = uri.substring("/out/".length());
            // Closing the split makes saveFile's next read throw, which marks that upload failed.
            // An unknown key still gets 200.
            UploadFileInputStreamSplit split = activeSplits.get(key);
            if (split != null) {
                try {
                    split.close();
                } catch (IOException e) {
                }
            }
            return new Response("200 OK", null, "");
        } else if (uri.equals("/out")) {
            closeAllSplits();
            return new Response("200 OK", null, "");
        }
		return super.serve(uri, method, header, parms, files);
	}

    private boolean isInUploadDir(File file) {
        try {
            // Canonical paths resolve ".." and symbolic links. The appended separator stops a
            // sibling directory whose name merely starts with uploadDir's from matching the
            // prefix. A path that cannot be resolved counts as outside.
            String base = uploadDir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private boolean isServedPath(String path) {
        if (isInUploadDir(new File(path))) {
            return true;
        }
        // Otherwise the path must equal a book path exactly as stored, with no canonicalisation.
        LinkedList<Subscribe> subscribes = ManagerTmpSubscribe.loadAllBooks();
        if (subscribes != null) {
            for (Subscribe sub : subscribes) {
                if (path.equals(sub.getBookPath())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String encodePath(String path) {
    	// Base64 with '+' turned into '_' and '/' into '-', so the id fits in one URL path
    	// segment; decodePath reverses both swaps before decoding. Both methods use the platform
    	// default charset.
    	return new String(Base64.encode(path.getBytes())).replace('+', '_').replace('/', '-');
    }

    private static String decodePath(String path) {
    	path = path.replace('_', '+').replace('-', '/');
    	return new String(Base64.decode(path.getBytes()));
    }

    private static void appendFileJson(StringBuilder sb, UploadFile uf) {
		// size shows the file's current length on disk, not the UploadFile size field. The entry
		// ends with a comma, which serve trims after the last entry.
		File f = new File(uf.getPath());
		final String key = encodePath(f.getPath());
		sb.append("{\"id\":\"");
        appendJsonEscaped(sb, key);
        sb.append("\",\"name\":\"");
        appendJsonEscaped(sb, f.getName());
        sb.append("\",\"bookName\":\"");
        appendJsonEscaped(sb, uf.getName2());
        sb.append("\",\"size\":\"");
        appendSize(sb, f.length());
        sb.append("\"},");
	}

    private static void appendProgressJson(StringBuilder sb, String key, long size, float progress, int result) {
        // Every value, including progress and result, is written as a quoted JSON string.
        sb.append("{\"fileName\":\"");
        appendJsonEscaped(sb, key);
        sb.append("\",\"size\":\"");
        appendSize(sb, size);
        sb.append("\",\"progress\":\"");
        appendJsonEscaped(sb, String.valueOf(progress));
        sb.append("\",\"result\":\"");
        appendJsonEscaped(sb, String.valueOf(result));
        sb.append("\"}");
    }

    public static void appendSize(StringBuilder sb, long size) {
        // Uses binary units with one truncated decimal: the five bits below the unit give 32nds,
        // which are scaled to tenths. For example, 1536 bytes gives 1536 >> 10 = 1 and (1536 >> 5)
        // & 0x1f = 16, then 16 * 10 / 32 = 5, so "1.5 K". 1024 gives a tenth of 0 and prints "1
        // K".
        if (size < 1024) {
            sb.append(size).append(" B");         // size/1
        } else if (size < 1024*1024) {
            // Casting to int before shifting keeps the value because size is below 2^20 here; in
            // the M branch it stays below 2^30.
            int intPart=(int)size >> 10;          // size/1024
            int tenthPart = (int)(size >> 5 & 0x1f) * 10/ 32;
            if (tenthPart > 0) {
                sb.append(intPart).append('.').append(tenthPart).append(" K");
            } else {
                sb.append(intPart).append(" K");
            }
        } else if (size < 1024*1024*1024) {
            int intPart = (int)size >> 20;            // size/(1024*1024)
            int tenthPart = (int)(size >> 15 & 0x1f) * 10 / 32;
            if (tenthPart > 0) {
                sb.append(intPart).append('.').append(tenthPart).append(" M");
            } else {
                sb.append(intPart).append(" M");
            }
        } else {
            // Sizes of 1 GiB or more may not fit in an int, so this branch shifts the long before
            // casting.
            int intPart = (int)(size >> 30);          // size/(1024*1024*1024)
            int tenthPart =(int)(size >> 25 & 0x1f) * 10 / 32;
            if (tenthPart > 0) {
                sb.append(intPart).append('.').append(tenthPart).append(" G");
            } else {
                sb.append(intPart).append(" G");
            }
        }
    }

    public static void appendJsonEscaped(StringBuilder sb, String s) {
        // A null string appends nothing, which leaves an empty JSON value. '/' is escaped too, and
        // every other character is copied unchanged.
        if (s != null) {
            for (int i = 0; i < s.length(); ++i) {
                char ch = s.charAt(i);
                switch (ch) {
                    case '"':
                        sb.append("\\\"");
                        break;
                    case '\\':
                        sb.append("\\\\");
                        break;
                    case '/':
                        sb.append("\\/");
                        break;
                    case '\b':
                        sb.append("\\b");
                        break;
                    case '\f':
                        sb.append("\\f");
                        break;
                    case '\n':
                        sb.append("\\n");
                        break;
                    case '\r':
                        sb.append("\\r");
                        break;
                    case '\t':
                        sb.append("\\t");
                        break;
                    default:
                        sb.append(ch);
                        break;
                }
            }
        }
    }
    
    /**
     * An inner class rather than a static one, so addBytes can read the server's current listener.
     * size holds whatever the creator passes: saveFile passes pos, and the file list passes a
     * modification time.
     */
    public class UploadFile implements Comparable {
    	String path;
    	long size;
    	long bytesRead;
    	boolean finished;
    	boolean failed;
        long lastNotifiedBytes;
        float lastNotifiedProgress;
        String name;
        //列表是否已经显示
        boolean listed;

        Subscribe subscribe;

        @Override
        public int compareTo(Object o) {
            return compareBySize((UploadFile) o);
        }
        
        public boolean getListed() {
        	return listed;
        }
        
        public void setListed(boolean listed) { 
        	this.listed = listed; 
        }        
        
    	public UploadFile(String path, long size) {
    		this.path = path;
    		this.size = size;
            name = (new File(path)).getName();
    	}

        public UploadFile(String path, long size, String name) {
            this.path = path;
            this.size = size;
            this.name = name;
        }
    	
    	public String getPath() {
    		return path;
    	}

        public String getName2() {
            return name;
        }

        public void setSubscribe(Subscribe sub) {
            subscribe = sub;
        }

        public Subscribe getSubscribe() {
            return subscribe;
        }
    	
    	public long getSize() {
    		return size;
    	}

        public void addBytes(int bytes) {
            this.bytesRead += bytes;

            FileListener l = listener;
            if (l != null) {
                float progress = getProgress();
                // Throttles progress events. The first read always notifies; after that, the byte
                // test fires once 512000 more bytes have arrived. For example, a first read of
                // 8192 bytes notifies, and the byte test next passes when bytesRead reaches
                // 520192.
                if (lastNotifiedBytes == 0
                        || bytesRead >= lastNotifiedBytes + 512000
                        || progress >= lastNotifiedProgress + 3) {
                    lastNotifiedBytes = bytesRead;
                    lastNotifiedProgress = progress;
                    l.notifyProgress(this);
                }
            }
        }

        public float getProgress() {
            // A fraction from 0 to 1 while reading and exactly 1.0 once finished. With size 0 the
            // float division yields NaN or Infinity instead of throwing.
            return !finished ? (1.0f * bytesRead / size) : 1.0f;
        }

        public void markFinished() {
            finished = true;
        }
        
        public void markFailed() {
            failed = true;
        }

        public boolean isFinished() {
            return finished;
        }
        
        public boolean isFailed() {
            return failed;
        }
        
        public int compareBySize(UploadFile uploadFile) {
            // Reversed order, so the larger size sorts first.
            return size < uploadFile.size ? 1 : size > uploadFile.size ?
            		-1 : 0;
        }
    }

    /**
     * A delegating wrapper. Key, position and reads all go to source, so the wrapped split keeps
     * its own state; this layer only counts bytes and refuses reads after close().
     */
    public static class UploadFileInputStreamSplit extends InputStreamSplit {
        InputStreamSplit source;
        UploadFile uploadFile;
        boolean closed;

        public UploadFileInputStreamSplit(InputStreamSplit source, UploadFile uf) {
            super(source);
            this.source = source;
            this.uploadFile = uf;
            closed = false;
        }

        @Override
        public void setKey(byte[] key) {
        	this.source.setKey(key);
        }

        @Override
        public void setPosition(long pos) {
        	this.source.setPosition(pos);
        }
        
        @Override
        public long getPosition() {
        	return this.source.getPosition();
        }

        @Override
        public int read(byte buffer[]) throws IOException {
            return read(buffer, 0, buffer.length);
        }

        @Override
        public int read(byte buffer[], int off, int len) throws IOException {
            ensureOpen();
            int count = source.read(buffer, off, len);
            // Only positive counts are added, so the -1 returned at end of stream leaves bytesRead
            // unchanged.
            if (count > 0) {
                this.uploadFile.addBytes(count);
            }
            return count;
        }

        @Override
        public void close() throws IOException {
            // The flag is set first, so later reads fail at ensureOpen even if super.close()
            // throws.
            closed = true;
            super.close();
        }

        public void ensureOpen() throws IOException {
            if (closed) {
                throw new IOException("close");
            }
        }
    }
}
