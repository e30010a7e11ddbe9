/*
 * Exposes entries of a plain zip archive through the EpubSource lookups, reading straight from the
 * file with no decoding step. Every public lookup first passes its name through trimFilename, so
 * "/OEBPS/a.xhtml" and "OEBPS/a.xhtml" reach the same entry. getFileContents drains the stream
 * from getInputStream(String) into memory. Errors are logged rather than thrown, so callers see
 * null or 0 instead of an exception.
 */
package jp.co.welvimex.android.epubviewer.drm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.EpubSource;
import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;

public class DrmDecoderDummy extends ZipFile implements EpubSource {

    private static final String LOG_TAG = DrmDecoderDummy.class.getSimpleName();

    /**
     * Opens the archive here, so ZipException or IOException escape from construction, unlike the
     * lookup methods, which swallow failures.
     */
    public DrmDecoderDummy(final File file) throws ZipException, IOException {
        super(file);
    }

    public boolean hasFile(final String filename)
    {
        return getEntry(trimFilename(filename)) != null;
    }

    public byte[] getFileContents(final String filename)
    {
        final String strippedName = trimFilename(filename);
        InputStream is = null;
        try {
            LogUtil.v(LOG_TAG, String.format("get zip file content %s", strippedName));
            is = getInputStream(strippedName);
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies in 2048-byte chunks until read returns -1, so an entry of any length is
            // gathered without knowing its size first.
            final byte[] buf = new byte[2048];
            int len = 0;
            while ((len = is.read(buf)) != -1)
            {
                out.write(buf, 0, len);
            }
            
            return (out.toByteArray());
        }
        catch (final Exception e)
        {
            // Any exception while opening or reading is logged and falls through to the null
            // return below.
            LogUtil.dumpStackTrace(LOG_TAG, e);
        }
        finally
        {
            // Closing happens in finally so the entry stream is released on both the success and
            // the failure path; a close error is only logged.
            if (is != null) {
                try {
                    is.close();
                } catch (final IOException e) {
                    LogUtil.dumpStackTrace(LOG_TAG, e);
                }
            }
        }
        
        return (null);
    }

    public InputStream getInputStream(final String filename)
    {
        final String strippedName = trimFilename(filename);
        try {
            final ZipEntry entry = getEntry(strippedName);
            LogUtil.v(LOG_TAG, String.format("get zip file inputstream %s entry=%s", strippedName, entry));
            // getInputStream(entry) is the inherited ZipFile overload taking a ZipEntry, not a
            // recursive call to this String version.
            return (entry == null) ? null : getInputStream(entry);
        }
        catch (final Exception e)
        {
            LogUtil.dumpStackTrace(LOG_TAG, e);
        }
        
        return (null);
    }

    public long getFileSize(final String filename)
    {
        final String strippedName = trimFilename(filename);
        try {
            LogUtil.v(LOG_TAG, String.format("get zip file size %s", strippedName));
            final ZipEntry e = getEntry(strippedName);
            // A name with no entry reports 0; for a known entry java.util.zip returns -1 when the
            // uncompressed size is not recorded.
            return (e != null) ? e.getSize() : 0;
        }
        catch (final Exception e)
        {
            LogUtil.dumpStackTrace(LOG_TAG, e);
        }
        return (0);
    }

    private static String trimFilename(String filename)
    {
        // Strips every leading slash, not just one: "//a/b.css" becomes "a/b.css", matching entry
        // names stored without a leading slash.
        for (; filename.startsWith("/"); filename = filename.substring(1)) { }

        return (filename);
    }
    
}
