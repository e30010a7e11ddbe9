/*
 * Offers the same EpubSource lookups as the java.util.zip-based reader, but over the project's own
 * ZipFile, built on a RandomAccessFile opened read-only. Names are trimmed of leading slashes
 * before lookup, and getFileContents reads through getInputStream(String). Failures are logged and
 * turned into null or 0.
 */
package jp.co.welvimex.android.epubviewer.drm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.zip.ZipException;

import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.EpubSource;
import jp.co.welvimex.android.epubviewer.libs.epubengine.zip.ZipEntry;
import jp.co.welvimex.android.epubviewer.libs.epubengine.zip.ZipFile;
import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;

public class DrmDecoderDummyRAF extends ZipFile implements EpubSource {
	
	private static final String LOG_TAG = DrmDecoderDummyRAF.class.getSimpleName();
	    
	public DrmDecoderDummyRAF(File file) throws ZipException, IOException {
		// Mode "r" opens the file read-only; a missing file or an unreadable archive surfaces as
		// an exception from this constructor.
		super(new RandomAccessFile(file, "r"));
	}

	@Override
	public boolean hasFile(String filename) {
	    return getEntry(trimFilename(filename)) != null;
	}

	@Override
    public byte[] getFileContents(final String filename)
    {
        final String strippedName = trimFilename(filename);
        try {
            LogUtil.v(LOG_TAG, String.format("get zip file content %s", strippedName));
            // Routes through the String overload below, which trims again; this is harmless
            // because a trimmed name has no leading slash.
            final InputStream is = getInputStream(strippedName);
            // The inner try/finally closes the entry stream even when reading fails, before the
            // outer catch logs the error and returns null.
            try {
                final ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Reads 2048 bytes at a time until read returns -1, growing the output buffer as
                // needed.
                final byte[] buf = new byte[2048];
                int len = 0;
                while ((len = is.read(buf)) != -1)
                {
                    out.write(buf, 0, len);
                }
                
                return (out.toByteArray());
            } finally {
                if (is != null) {
                    is.close();
                }
            }
        }
        catch (final Exception e)
        {
            LogUtil.dumpStackTrace(LOG_TAG, e);
        }
        
        return (null);
    }

	@Override
    public InputStream getInputStream(final String filename)
    {
        final String strippedName = trimFilename(filename);
        try {
            final ZipEntry entry = getEntry(strippedName);
            LogUtil.v(LOG_TAG, String.format("get zip file inputstream %s entry=%s", strippedName, entry));
            // Null signals a missing entry; getInputStream(entry) is the parent ZipFile overload
            // for an entry object.
            return (entry == null) ? null : getInputStream(entry);
        }
        catch (final Exception e)
        {
            LogUtil.dumpStackTrace(LOG_TAG, e);
        }
        
        return (null);
    }

	@Override
	public long getFileSize(final String filename)
    {
        final String strippedName = trimFilename(filename);
        try {
            LogUtil.v(LOG_TAG, String.format("get zip file size %s", strippedName));
            final ZipEntry e = getEntry(strippedName);
            // A name with no entry reports size 0, the same value returned when the lookup throws.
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
        // Removes all leading slashes, so "/OEBPS/c.xhtml" and "OEBPS/c.xhtml" look up the same
        // entry.
        for (; filename.startsWith("/"); filename = filename.substring(1)) { }

        return (filename);
    }
    
}
