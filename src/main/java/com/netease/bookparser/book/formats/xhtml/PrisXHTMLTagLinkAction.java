/*
 * Loads linked CSS stylesheets into the current chapter's CSS while the reader parses a document.
 * Only a link with type text/css, rel stylesheet and a non-blank href is followed, and nothing is
 * read while the reader's useCache flag is set. The href is URL-decoded, joined to the base
 * directory, normalized, read whole through readStream, trimmed and passed to addCss.
 */
package com.netease.bookparser.book.formats.xhtml;

import com.netease.bookparser.book.core.filesystem.NEArchiveEntryFile;
import com.netease.bookparser.book.core.xml.NEStringMap;
import com.netease.bookparser.book.formats.util.MiscUtil;
import com.netease.bookparser.book.natives.NEFile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PrisXHTMLTagLinkAction extends PrisXHTMLTagAction {
    @Override
    protected void handleStartTag(PrisXHTMLReader reader, NEStringMap attributes, String tag) {
        if (!reader.useCache) {
            String type = attributes.getValue("type");
            // Both attribute matches are exact and case-sensitive, so type="TEXT/CSS" or
            // rel="Stylesheet" is not loaded.
            if (type != null && type.equals("text/css")) {
                String rel = attributes.getValue("rel");
                if (rel != null && rel.equals("stylesheet")) {
                    String href = attributes.getValue("href");
                    if (href != null && href.trim().length() != 0) {
                        InputStream in = null;
                        // Any Exception while opening or reading is printed and swallowed, so a
                        // missing stylesheet leaves the chapter CSS unchanged and parsing
                        // continues.
                        try {
                            href = MiscUtil.urlDecode(href);
                            in = NEFile.createFileByPath(NEArchiveEntryFile.normalizePath(reader.baseDirectory + href)).getInputStream();
                            String data = readStream(in).trim();
                            reader.chapter.getCss().addCss(data);
                            if (in != null) {
                                try {
                                    in.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                            if (in != null) {
                                try {
                                    in.close();
                                } catch (IOException e3) {
                                    e3.printStackTrace();
                                }
                            }
                        } catch (Throwable th) {
                            // Errors that are not Exceptions still close the stream before being
                            // rethrown.
                            if (in != null) {
                                try {
                                    in.close();
                                } catch (IOException e4) {
                                    e4.printStackTrace();
                                }
                            }
                            throw th;
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void handleEndTag(PrisXHTMLReader reader) {
    }

    /**
     * Reads the whole stream in 4096-byte chunks. The collected bytes are decoded once with the
     * platform default charset.
     */
    public String readStream(InputStream is) throws IOException {
        ByteArrayOutputStream sb = new ByteArrayOutputStream();
        byte[] readBuf = new byte[4096];
        while (true) {
            // read may return fewer bytes than the buffer holds, and only the reported count is
            // copied; for example a 5000-byte file can arrive as 4096 and then 904.
            int red = is.read(readBuf);
            if (red == -1) {
                return sb.toString();
            }
            sb.write(readBuf, 0, red);
        }
    }
}
