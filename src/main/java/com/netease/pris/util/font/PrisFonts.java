/*
 * Unpacks the bundled font files from assets on first init and loads them as Typefaces. init joins
 * three asset parts into a temporary zip under the data root. It unzips that zip into the fonts
 * data directory and deletes it. It then refreshes PrisFontManager and marks fonts initialized,
 * which is what lets the manager load a non-default font. getFontPath maps a font name to a .ttf
 * file in that directory, and applyTypeface pushes a Typeface down a view tree.
 */
package com.netease.pris.util.font;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.Log.NTLog;
import com.netease.http.cache.CacheManagerEx;
import com.netease.pris.DebugConstant;
import com.netease.pris.activity.view.BookNameAndStateView;
import com.netease.pris.activity.view.PriceTextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class PrisFonts {

    /**
     * Callback registered through PrisFontManager.addFontChangeListener; setFont and
     * setFontIfChanged invoke it with true.
     */
    public interface PrisFontChangeListener {

        public void onFontChanged(boolean resetText);
    }

    public static boolean isHyqhFontDownloaded() {
        // The directory and file name are joined without inserting a separator.
        File f = new File(CacheManagerEx.getFontsDataDir() + "HYQH.ttf");
        return (null != f && f.exists());
    }

    /**
     * Extraction runs only when the debug skip flag is off and HYQH.ttf is absent. initialized is
     * set last, after the manager has reloaded the name and dropped its cached typeface, so the
     * next getTypeface call loads the real font.
     */
    public static void init(Context context) {
        if (!DebugConstant.skipFontExtraction) {
            if (!isFontExtracted()) {
                extractFonts(context);
            }
        }
        PrisFontManager.getInstance().refreshFontName();
        PrisFontManager.getInstance().clearTypeface();
        PrisFonts.initialized = true;
    }

    public static boolean isInitialized() {
        return PrisFonts.initialized;
    }

    /**
     * Only HYQH.ttf is looked for, so its presence alone counts as a finished extraction; a
     * missing or unlistable directory gives false.
     */
    private static boolean isFontExtracted() {
        File fontDir = new File(CacheManagerEx.getFontsDataDir());
        if (fontDir.exists() && fontDir.isDirectory()) {
            String[] files = fontDir.list();
            if (null == files) {
                return false;
            }
            for (String f : files) {
                if ("HYQH.ttf".equals(f)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * If copying throws, unzipping is skipped. The temporary zip is deleted in every case, and
     * failures are only printed, so init still marks fonts initialized afterwards.
     */
    private static void extractFonts(Context context) {
        String tmpZipPath = CacheManagerEx.getDataRoot() + zipFileName;
        try {
            copyAssetsToFile(context, CacheManagerEx.getDataRoot(),
                    zipFileName);
            unzipFile(CacheManagerEx.getFontsDataDir(), tmpZipPath);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            deleteFile(tmpZipPath);
        }
    }

    private static void deleteFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                if (!file.delete()) {
                    NTLog.log("PrisFonts", "delete file fail in deleteTmpZipFile");
                }
            }
        }
    }

    private static void copyAssetsToFile(Context context,
            String destinationDir, String destinationFileName)
            throws IOException {
        InputStream is = null;
        OutputStream os = null;
        File destination = new File(destinationDir);
        if (!destination.exists()) {
            destination.mkdirs();
        }
        try {
            os = new FileOutputStream(destinationDir + destinationFileName);
            // Concatenates the asset parts fonts/fonts.001, fonts.002 and fonts.003 in that order
            // into one file; i is formatted after "00", so i=2 opens "fonts/fonts.002".
            for (int i = 1; i <= 3; i++) {
                is = context.getAssets().open(String.format("fonts/fonts.00%s", i));
                byte[] buffer = new byte[1024];
                int length = 0;
                while ((length = is.read(buffer)) > 0) {
                    os.write(buffer, 0, length);
                }
                os.flush();
                // Each part stream is closed and cleared before the next opens, so the finally
                // block only closes one left open by a failed read or write.
                is.close();
                is = null;
            }
        } finally {
            if (null != os) {
                os.close();
            }
            if (is != null) {
                is.close();
            }
        }
    }

    /**
     * Entry names are appended directly to destinationDir. A file entry that already exists is
     * deleted and rewritten, and a new one gets its parent directories created first.
     */
    private static void unzipFile(String destinationDir, String zipFilePath) {
        InputStream is = null;
        ZipInputStream zis = null;
        try {
            File zipFile = new File(zipFilePath);
            is = new FileInputStream(zipFile);
            zis = new ZipInputStream(is);
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                String entryName = entry.getName();
                FileOutputStream fout = null;
                try {
                    if (entry.isDirectory()) {
                        File f = new File(destinationDir + entryName);
                        if (!f.exists()) {
                            f.mkdirs();
                        }
                        // continue still runs the inner finally, where fout is null, so nothing is
                        // closed there.
                        continue;
                    } else {
                        File destinationFilePath = new File(destinationDir
                                + entryName);
                        if (!destinationFilePath.exists()) {
                            File dirPath = destinationFilePath.getParentFile();
                            if (!dirPath.exists()) {
                                dirPath.mkdirs();
                            }
                            if (!destinationFilePath.createNewFile()) {
                                NTLog.log("PrisFonts", "create file fail in unzipFile");
                            }
                        } else {
                            if (!destinationFilePath.delete()) {
                                NTLog.log("PrisFonts", "delete file fail in unzipFile");
                            }
                        }
                        fout = new FileOutputStream(destinationFilePath);
                    }
                    byte[] buffer = new byte[4096];
                    int readBytes = 0;
                    // zis.read returns -1 at the end of the current entry, not of the whole
                    // archive, so this copies exactly one entry.
                    while ((readBytes = zis.read(buffer)) != -1) {
                        fout.write(buffer, 0, readBytes);
                    }
                } catch (Exception e) {
                    // an entry that fails to extract is removed and skipped
                    if (null != fout) {
                        try {
                            fout.close();
                        } catch (IOException ignored) {
                        }
                        // Nulled so the finally block does not close the same stream a second
                        // time.
                        fout = null;
                    }
                    if (!entry.isDirectory()) {
                        deleteFile(destinationDir + entryName);
                    }
                } finally {
                    if (null != fout) {
                        try {
                            fout.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        } catch (Exception e) {
            // An error reading the archive itself ends extraction; files already written stay in
            // place.
            e.printStackTrace();
        } finally {
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Names that start with the path separator are treated as full paths and returned unchanged.
     * Any other name becomes the fonts data directory plus the name plus ".ttf", e.g. "HYQH"
     * becomes that directory followed by "HYQH.ttf".
     */
    public static String getFontPath(String fontName) {
        if (!fontName.startsWith(File.separator)) {
            fontName = CacheManagerEx.getFontsDataDir() + fontName
                    + ".ttf";
        }
        return fontName;
    }

    /**
     * Returns null rather than throwing when the file is missing; PrisFontManager.getTypeface then
     * falls back to Typeface.DEFAULT.
     */
    public synchronized static Typeface loadTypeface(String fontName) {
        fontName = getFontPath(fontName);
        File file = new File(fontName);
        if (file.exists()) {
            return Typeface.createFromFile(fontName);
        }
        return null;
    }

    public static void applyTypeface(View rootView, Typeface typeface) {
        try {
            // Branches are tried in order, so a ViewGroup is only recursed into and a TextView
            // never reaches the later branches.
            if (rootView instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) rootView;
                for (int i = 0, l = g.getChildCount(); i < l; i++) {
                    applyTypeface(g.getChildAt(i), typeface);
                }
            } else if (rootView instanceof TextView) {
                // Compares by reference, so setTypeface is called only when a different Typeface
                // instance is given, e.g. a new one created after a font change.
                if (((TextView) rootView).getTypeface() != typeface) {
                    ((TextView) rootView).setTypeface(typeface);
                }
            } else if (rootView instanceof BookNameAndStateView) {
                if (((BookNameAndStateView) rootView).getTypeface() != typeface) {
                    ((BookNameAndStateView) rootView).setTypeface(typeface);
                }
            } else if (rootView instanceof PriceTextView) {
                if (((PriceTextView) rootView).getTypeface() != typeface) {
                    ((PriceTextView) rootView).setTypeface(typeface);
                }
            }
        } catch (Exception e) {
            // Each recursive call has its own try, so an exception on one child is printed and its
            // siblings are still processed.
            e.printStackTrace();
        }
    }

    /**
     * Name of the temporary zip written under the data root and deleted after extraction.
     */
    public static String zipFileName = "fonts.zip";

    /**
     * Set only by init and never cleared here; PrisFontManager.getTypeface returns
     * Typeface.DEFAULT while it is false.
     */
    private static boolean initialized = false;
}
