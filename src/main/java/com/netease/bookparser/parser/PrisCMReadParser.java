/*
 * Reads a CMREAD-extension EPUB with XHTML content, giving the EPUB parser its own chapter lookup
 * and image decoding. A chapter is found either as a loose file under the book's base path or
 * inside a per-chapter container file, then parsed by PrisXHTMLReader. Images are read fully into
 * memory before decoding, and their measured sizes are kept per path so later scaled loads can
 * skip the bounds pass. Out-of-memory failures get up to three attempts.
 */
package com.netease.bookparser.parser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.text.TextUtils;

import com.netease.bookparser.book.formats.xhtml.PrisXHTMLReader;
import com.netease.bookparser.book.model.MimeType;
import com.netease.bookparser.book.model.NavPoint;
import com.netease.bookparser.book.natives.NEFile;
import com.netease.bookparser.cache.SDKCacheManagerEx;
import com.netease.bookparser.log.NTLog;
import com.cydanex.commonreader.book.model.PrisTextChapter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class PrisCMReadParser extends PrisEpubParser {

    // image path -> decoded width/height
    private Map<String, Point> imageSizeCache = new HashMap<String, Point>();

    @Override
    public boolean canParse(MimeType format, MimeType subformat, String ext) {
        // The extension comparison ignores case; format and ext must be non-null.
        if (format.equals(MimeType.EPUB)
                && MimeType.XHTML.equals(subformat)
                && ext.equalsIgnoreCase(BookExtType.CMREAD)) {
            return true;
        }
        return false;
    }

    @Override
    public PrisTextChapter loadChapter(NavPoint point, String password, String encoding) {
        PrisTextChapter result = null;
        if (point != null) {
            String spinePath = point.href;
            // Drops a fragment: "ch1.xhtml#p2" becomes "ch1.xhtml".
            int posJ = spinePath.indexOf('#');
            if (posJ != -1) {
                spinePath = spinePath.substring(0, posJ);
            }

            NEFile file = null;

            String basePath = null;
            String cachePath = book.getBasePath();
            // With no colon in the base path and bookId found after its first character, the path
            // is cut to start at bookId, prefixed with "." and resolved by SDKCacheManagerEx: base
            // "/data/books/B1/OEBPS/" with bookId "B1" becomes "./B1/OEBPS/". Otherwise the spine
            // path is simply appended to the base path.
            if (cachePath.indexOf(":")<0) {
                int index = cachePath.indexOf(bookId);
                if (index > 0) {
                    cachePath = "."+cachePath.substring(index);
                    basePath = SDKCacheManagerEx.getCacheFilePath(cachePath, spinePath);
                }
            }
            if (basePath != null) {
                file = NEFile.createFileByPath(basePath);
            } else {
                file = NEFile.createFileByPath(cachePath+spinePath);
            }
            boolean canRead = file.exists();

            // fall back to the chapter's container file
            if (!canRead) {
                // The container is named after the point's id plus ".prisbookcontainer" and is
                // located the same way as the chapter file.
                String containerPath = null;
                if (basePath != null) {
                    containerPath = SDKCacheManagerEx.getCacheFilePath(cachePath, point.id
                            + ".prisbookcontainer");
                } else {
                    containerPath = cachePath + point.id
                            + ".prisbookcontainer";
                }
                file = NEFile.createFileByPath(containerPath);
                if (file.exists()) {
                    // The password is set before the children are listed, and the first entry
                    // whose long name ends with the spine path is used.
                    if (!TextUtils.isEmpty(password)) {
                        file.setPassWord(password);
                    }

                    for (NEFile subFile : file.children()) {
                        if (subFile.getLongName().endsWith(spinePath)) {
                            file = subFile;
                            canRead = true;
                            break;
                        }
                    }
                }
            }
            // If neither the loose file nor a matching container entry exists, null is returned.
            if (canRead) {
                PrisXHTMLReader reader = new PrisXHTMLReader();
                result = reader.parseChapter(file);
            }
        }
        return result;
    }

    private boolean applyCachedSize(String url, BitmapFactory.Options options) {
        // True only for an entry with positive width and height, which is copied into options when
        // options is non-null; otherwise the caller must decode.
        if (imageSizeCache != null && imageSizeCache.containsKey(url)) {
            final Point size = imageSizeCache.get(url);
            if (size != null && size.x > 0 && size.y > 0) {
                if (options != null) {
                    options.outWidth = size.x;
                    options.outHeight = size.y;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public Bitmap loadScaledBitmap(String accessPath, float idealWidth, float idealHeight,
                             BitmapFactory.Options options) {
        Bitmap result = null;
        int count = 0;
        while (count < 3) {
            count++;
            try {
                NEFile file = NEFile.createFileByPath(accessPath);
                // A bounds-only request with a cached size touches no file; otherwise decodeBitmap
                // measures the image and caches its size.
                if (options.inJustDecodeBounds) {
                    if (!applyCachedSize(accessPath, options)) {
                        decodeBitmap(file, options);
                    }
                } else {
                    // A cached size replaces the bounds pass, so the file is read only once.
                    if (!applyCachedSize(accessPath, options)) {
                        options.inJustDecodeBounds = true;
                        decodeBitmap(file, options);
                    }

                    // 1200x800 with ideal 300x400 gives max(4.0, 2.0), so inSampleSize is 4;
                    // anything rounding below 1 becomes 1.
                    final float ratio = Math.max((float)options.outWidth/idealWidth,(float)options.outHeight/idealHeight);
                    options.inSampleSize = Math.round(ratio);
                    if (options.inSampleSize < 1) {
                        options.inSampleSize = 1;
                    }
                    options.inJustDecodeBounds = false;
                    result = decodeBitmap(file, options);
                }

            } catch (OutOfMemoryError e) {
                // decodeBitmap does not catch OutOfMemoryError, so it arrives here; after
                // recycling, cancelling, requesting collection and pausing 100 ms the loop
                // retries, at most three attempts in all.
                NTLog.error("PrisCMReadParser", "加载图片内存溢出");
                if (result != null) {
                    result.recycle();
                    result = null;
                }
                options.requestCancelDecode();
                options.mCancel = false;
                System.gc();
                try {
                    Thread.sleep(100);
                } catch (Exception e0) {
                    e0.printStackTrace();
                }
                continue;
            } catch (Exception e) {
                // Other exceptions fall through to the break and return null.
                NTLog.error("PrisCMReadParser", "加载图片失败: " + e.getMessage());
                if (result != null) {
                    result.recycle();
                    result = null;
                }
            }
            break;
        }
        return result;
    }

    @Override
    public Bitmap loadBitmap(String url) {
        Bitmap result = null;
        int count = 0;
        while (count < 3) {
            count++;
            try {
                NEFile file = NEFile.createFileByPath(url);
                // Null options decode at full size and cache nothing.
                result = decodeBitmap(file, null);
            } catch (OutOfMemoryError e) {
                NTLog.error("PrisCMReadParser", "获取原图内存溢出");
                if (result != null) {
                    result.recycle();
                    result = null;
                }
                System.gc();
                try {
                    Thread.sleep(100);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                continue;
            } catch (Exception e) {
                NTLog.error("PrisCMReadParser", "获取原图失败" + e.getMessage());
                if (result != null) {
                    result.recycle();
                    result = null;
                }
            }
            break;
        }
        return result;
    }

    private Bitmap decodeBitmap(NEFile file, BitmapFactory.Options options) {
        InputStream in = null;
        Bitmap result = null;
        try {
            in = file.getInputStream();
            byte[] buf = readStreamBytes(in);
            // The whole image is buffered before decoding, so a read failure in readStreamBytes
            // gives null rather than a partial decode.
            if (buf != null) {
                result = BitmapFactory.decodeByteArray(buf, 0, buf.length, options);
                // Any decode reporting positive dimensions, a bounds-only one included, records
                // them under the file's path.
                if (options!=null && options.outWidth>0 && options.outHeight>0 && imageSizeCache!=null) {
                    imageSizeCache.put(file.getPath(), new Point(options.outWidth,options.outHeight));
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            NTLog.error("PrisCMReadParser",
                    "读取图片异常: 书籍id=" + bookId + "  异常信息:" + e.getMessage());
            result = null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {

                }
            }
        }
        return result;
    }

    /**
     * Reads 1024 bytes at a time until read returns a negative count; an exception during reading
     * discards the data and returns null.
     */
    private static byte[] readStreamBytes(InputStream in) {
        byte[] res = null;
        ByteArrayOutputStream outtemp = new ByteArrayOutputStream();
        byte[] temp = new byte[1024];
        int size;
        try {
            while ((size = in.read(temp, 0, 1024)) >= 0) {
                outtemp.write(temp, 0, size);
            }
            res = outtemp.toByteArray();
        } catch (Exception e1) {
            res = null;
        } finally {
            try {
                outtemp.close();
            } catch (Exception e) {
            }
        }
        return res;
    }

}
