/*
 * Serves EPUB entries from an NEFile root rather than a zip archive. getInputStream(String) trims
 * leading slashes and asks NEFile to resolve the name against mRootFile. getFileContents gathers
 * that stream into a byte array. Read and I/O failures are logged or printed and reported as null.
 */
package jp.co.welvimex.android.epubviewer.drm;

import com.netease.bookparser.book.natives.NEFile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.EpubSource;
import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;

public class PrisDrmDecoderDummy implements EpubSource {
	
	private static final String LOG_TAG = PrisDrmDecoderDummy.class.getSimpleName();
	    
	/**
	 * Root handed in at construction; every lookup resolves its name relative to it.
	 */
	NEFile mRootFile;

    public PrisDrmDecoderDummy(final NEFile rootFile) {
        mRootFile = rootFile;
    }

	@Override
    public byte[] getFileContents(final String filename)
    {
        final String strippedName = trimFilename(filename);
        InputStream is = null;
        try {
            LogUtil.v(LOG_TAG, String.format("get zip file content %s", strippedName));
            is = getInputStream(strippedName);
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buf = new byte[2048];
            int len = 0;
            // Copies in 2048-byte chunks until read returns -1, so no size is needed in advance.
            while ((len = is.read(buf)) != -1)
            {
                out.write(buf, 0, len);
            }
            // Closing a ByteArrayOutputStream has no effect, so toByteArray below still returns
            // the collected bytes.
            out.close();
            
            return (out.toByteArray());
        }
        catch (final Exception e)
        {
            LogUtil.dumpStackTrace(LOG_TAG, e);
        }
        finally
        {
            // The finally block closes the source stream on every path; a close error is only
            // logged.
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

	@Override
    public InputStream getInputStream(final String filename)
    {
	    final String strippedName = trimFilename(filename);
	    
	    // Each call creates a fresh NEFile for the trimmed name under the root; nothing is cached
	    // between calls.
	    final NEFile file = NEFile.createFile(mRootFile, strippedName);
        
        try {
            return file.getInputStream();
        } catch (final IOException e) {
            // An IOException from opening the stream is printed and the method returns null.
            e.printStackTrace();
        }
        
        return (null);
    }

	@Override
	public long getFileSize(final String filename)
    {
		return 0;
    }

	@Override
	public boolean hasFile(String filename) {
	    return false;
	}

	private static String trimFilename(String filename)
	{
        // Strips every leading slash, e.g. "//x.css" becomes "x.css", before the name is resolved
        // under the root.
        for (; filename.startsWith("/"); filename = filename.substring(1)) { }

        return (filename);
    }
    
}
