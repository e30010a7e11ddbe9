/*
 * Serves app log files to other apps through a read-only ContentProvider. query returns a single
 * OpenableColumns row with a log file's display name and size, and openFile returns a read-only
 * descriptor for the same file. Both find the file the same way: the log directory string joined
 * with the URI's last path segment. Both refuse names that are null, contain a slash, or are "."
 * or "..". Insert, update and delete return 0 or null without touching anything, and getType
 * returns null.
 */
package com.netease.pris.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import com.netease.Log.NTLog;
import com.netease.pal.pris.provider.authority.AuthorityName;

import java.io.File;
import java.io.FileNotFoundException;

public class CustomContentProvider extends ContentProvider {
    static final String authority = AuthorityName.customAuthority;
    /**
     * These are base URIs only, and the matcher below needs one more segment. Callers therefore
     * append the file name, e.g. logFileUri plus "/app.log".
     */
    public static final Uri logFileUri = Uri.parse("content://" + authority + "/log_file");
    public static final Uri bitmapUri = Uri.parse("content://" + authority + "/bitmap");
    private static final String[] openableColumns = new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE };

    /**
     * The patterns match only a single segment after log_file or bitmap. Any other path, including
     * the bare base URIs above, yields NO_MATCH.
     */
    static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private final static int LOG_FILE = 0;
    private final static int BITMAP = 1;
    static {
        uriMatcher.addURI(authority, "log_file/*", LOG_FILE);
        uriMatcher.addURI(authority, "bitmap/*", BITMAP);
    }

    // Rejects names that would resolve outside the log directory
    private static boolean isPlainFileName(String name) {
        return name != null && !name.contains("/") && !name.equals(".") && !name.equals("..");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Returns null in three cases: an unmatched URI, a bitmap URI, and a log name that is
        // rejected or whose file does not exist.
        Cursor cursor = null;
        switch (uriMatcher.match(uri)) {
        case LOG_FILE: {
            String fileName = NTLog.getLogDir();
            String name = uri.getLastPathSegment();
            // The path is built by plain string concatenation, so the directory string must
            // already end in a separator. A null name becomes the text "null" here, but
            // isPlainFileName fails first, so exists() never runs on that path.
            File logFile = new File(fileName + name);
            if (isPlainFileName(name) && logFile.exists()) {
                MatrixCursor matrixCursor = new MatrixCursor(openableColumns);
                // Values follow the openableColumns order: the file name first, then its length in
                // bytes.
                matrixCursor.addRow(new Object[] { logFile.getName(), logFile.length() });
                cursor = matrixCursor;
            }
            break;
        }
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ParcelFileDescriptor pfd = null;
        switch (uriMatcher.match(uri)) {
        case LOG_FILE: {
            String fileName = NTLog.getLogDir();
            String name = uri.getLastPathSegment();
            File logFile = new File(fileName + name);
            if (isPlainFileName(name) && logFile.exists()) {
                // The requested mode is ignored, and the file is always opened read-only. If the
                // file is missing or the name is rejected, pfd stays null and null is returned.
                pfd = ParcelFileDescriptor.open(logFile, ParcelFileDescriptor.MODE_READ_ONLY);
            }
            break;
        }
        // Bitmap URIs and unmatched URIs alike fall through to ContentProvider.openFile, which by
        // default throws FileNotFoundException.
        default:
            pfd = super.openFile(uri, mode);
        }
        return pfd;
    }
}
