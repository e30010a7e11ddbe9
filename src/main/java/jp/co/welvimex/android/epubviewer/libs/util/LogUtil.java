package jp.co.welvimex.android.epubviewer.libs.util;

import com.netease.Log.LogWriter;

/**
 * v, i and d do nothing, and only w and e reach LogWriter, so anything logged through v, i or d is
 * discarded.
 */
public final class LogUtil {

	/**
	 * Shows stacktrace or logs if exception occured. 
	 * @param tag log tag
	 * @param throwable exception information
	 */
	public static final void dumpStackTrace(final String tag, final Throwable throwable) {
		// Every frame is logged as its own error line, and causes are logged after their frames,
		// so a chain prints outermost first.
		if (throwable != null) {
			e(tag, throwable.toString());
			StackTraceElement[] elements = throwable.getStackTrace();
			for (StackTraceElement elm : elements) {
				e(tag, elm.toString());
			}
			Throwable cause = throwable.getCause();
			if (cause != null) {
				dumpStackTrace(tag, cause);
			}

		} else {
			e(tag, "dumpStacktrace exception object is null");
		}
	}

	
	public static final void showMemoryUsage(String tag) {
	    Runtime runtime = Runtime.getRuntime();
	    // maxMemory holds totalMemory(), the heap the runtime holds now. The KB figures divide by
	    // 1000, and the line is written through v, which does nothing.
	    long maxMemory = runtime.totalMemory();
	    long allocatedMemory = maxMemory - runtime.freeMemory();

	    v(tag, String.format("Memory usage = %dKB / %dKB (%d / %d)", allocatedMemory/1000, maxMemory/1000,
	                    allocatedMemory, maxMemory));
	}
	
	
	   /**
     * @breif Show mark on LogCat if the code passes that point
     */
    public static final void mark(){
        // Frame 0 is mark() itself and frame 1 is its caller. Only the simple class name after the
        // last dot is logged.
        StackTraceElement[] elements = (new Exception()).getStackTrace();
        if(null != elements && elements.length > 1){
            StackTraceElement element = elements[1];
            String className = "Unknown";
            String[] classNames = element.getClassName().split("\\.");
            if(classNames.length > 0){
                className = classNames[classNames.length - 1];
            }
            LogUtil.v("Guardian", String.format("##Called## %s#%s", className, element.getMethodName()));
        }else{
            LogUtil.v("Guardian", "Could not get stacktrace.");            
        }
        
    }
    
    
    /**
     * Verbose log output (disabled)
     * @param tag log tag
     * @param message log message
     */
    public static final void v(final String tag, final String message) {
	}

	/**
	 * Info log output (disabled)
	 * @param tag log tag
	 * @param message log message
	 */
	public static final void i(final String tag, final String message) {
	}

	/**
	 * Debug log output (disabled)
	 * @param tag log tag
	 * @param message log message
	 */
	public static final void d(final String tag, final String message) {
	}
	/**
	 * Shows warn message on log
	 * @param tag log tag
	 * @param message log message
	 */
	public static final void w(final String tag, final String message) {
		LogWriter.warn(tag, message);
	}
	/**
	 * Shows error message on log
	 * @param tag log tag
	 * @param message log message
	 */
	public static final void e(final String tag, final String message) {
		LogWriter.error(tag, message);
	}
}
