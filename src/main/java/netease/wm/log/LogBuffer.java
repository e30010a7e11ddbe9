/*
 * Wraps a native log buffer. The static block loads wmlog-lib, the constructor asks native code
 * for a handle, and write, flushAsync and release pass that handle to native calls. A zero handle
 * means init failed or release already ran, and each public method then does nothing. Native
 * errors are logged here and never thrown to the caller.
 */
package netease.wm.log;

import android.util.Log;

import com.getkeepsafe.relinker.ReLinker;

public class LogBuffer {
    static {
        try {
            System.loadLibrary("wmlog-lib");
        } catch (UnsatisfiedLinkError t) {
            Log.e("LogBuffer", "legacy load wmlog-lib: " + t);
            // If the plain load fails, ReLinker retries it, which needs the Application stored by
            // WMLog.init; without it, no retry is made.
            if (WMLog.getHostApp() != null) {
                ReLinker.loadLibrary(WMLog.getHostApp(), "wmlog-lib", new ReLinker.LoadListener() {
                    @Override
                    public void success() {
                        Log.i("LogBuffer", "relinker load wmlog-lib success");
                        // After a late successful load, WMLog.init runs again with the same host
                        // app, so the logger is rebuilt once the library is available.
                        WMLog.init(WMLog.getHostApp());
                    }

                    @Override
                    public void failure(Throwable t) {
                        Log.e("LogBuffer", "relinker load wmlog-lib fail");
                    }
                });
            }
        }
    }

    /**
     * Zero means no native instance, and write, flushAsync and release check it before any native
     * call.
     */
    private long nativeHandle = 0;
    private String cachePath;
    private int maxFileSize;
    private int bufferSize;
    private String namePrefix;

    public LogBuffer(String cachePath, int bufferSize, int maxFileSize, String namePrefix) {
        this.cachePath = cachePath;
        this.maxFileSize = maxFileSize;
        this.bufferSize = bufferSize;
        this.namePrefix = namePrefix;
        try {
            nativeHandle = initNative(cachePath, bufferSize, maxFileSize, namePrefix);
        } catch (Exception e) {
            Log.e("LogBuffer", "initNative exception: " + e);
        } catch (UnsatisfiedLinkError t) {
            Log.e("LogBuffer", "initNative load so error: " + t);
        }
    }

    public void write(String data) {
        if (nativeHandle != 0) {
            try {
                writeNative(nativeHandle, data);
            } catch (Exception e) {
                Log.e("LogBuffer", "write exception: " + e);
            } catch (UnsatisfiedLinkError t) {
                Log.e("LogBuffer", "write load so error: " + t);
            }
        }
    }

    public void flushAsync() {
        if (nativeHandle != 0) {
            try {
                flushAsyncNative(nativeHandle);
            } catch (Exception e) {
                Log.e("LogBuffer", "flushAsync exception: " + e);
            } catch (UnsatisfiedLinkError t) {
                Log.e("LogBuffer", "flushAsync load so error: " + t);
            }
        }
    }

    public void release() {
        if (nativeHandle != 0) {
            try {
                releaseNative(nativeHandle);
            } catch (Exception e) {
                Log.e("LogBuffer", "release exception: " + e);
            } catch (UnsatisfiedLinkError t) {
                Log.e("LogBuffer", "release load so error: " + t);
            }
            // Cleared even if the native release threw, so a repeated release or a later write is
            // skipped.
            nativeHandle = 0;
        }
    }

    private static native long initNative(String cacheDir, int bufferSize, int maxFileSize, String namePrefix);

    private native void writeNative(long nativeInstance, String data);

    private native void flushAsyncNative(long nativeInstance);

    private native void releaseNative(long nativeInstance);
}
