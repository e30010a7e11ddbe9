/*
 * Routes SDK log messages to Android's Log and to an appended text file, with each step gated by
 * its own level threshold. log_level decides whether a call logs at all. write_log_level decides
 * whether the line also reaches the file and the optional LogListener. Both thresholds start at
 * -1, so nothing is logged until a caller raises them. Each file write first trims an oversized
 * file to about its latter half, then appends a timestamped line. Calling init moves the file from
 * the external storage root to a path built from the ad image cache directory.
 */
package com.netease.ad.tool;

import android.os.Environment;
import android.util.Log;

import com.netease.ad.document.AdImgCache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppLog {

	public interface LogListener {
		void getLog(String log);
	}

	public final static String TAG = "AD_SDK";
	public static final int LEVEL_ERROR = 0;
	public static final int LEVEL_WARN = 1;
	public static final int LEVEL_INFO = 2;
	public static final int LEVEL_DEBUG = 3;
	public static final int LEVEL_VERBOSE = 4;
	private final static long LOG_MAXSIZE = 256 * 1024;
	/**
	 * Level checks use >=, so a value of 2 (LEVEL_INFO) lets error, warn and info through and
	 * blocks debug and verbose; -1 blocks every level.
	 */
	public static int log_level = -1;
	/**
	 * Checked inside wrtieToFile against each message's level, apart from log_level; a message
	 * reaches the file only if it has also passed log_level.
	 */
	public static int write_log_level = -1;
	public static String log_file_path = Environment.getExternalStorageDirectory().getPath() + File.separator
			+ "ntes_ad_log.txt";
	/**
	 * Receives the same timestamped line that goes to the file, just before the write, and only
	 * for lines that passed both thresholds.
	 */
	static LogListener listener = null;

	static public void init() {
		log_file_path = AdImgCache.getDirPath(0) + "_ad_log.txt";
		// The blank separator passes the same write_log_level check, so it is only written when
		// write_log_level is at least 1.
		wrtieToFile("\r\n\r\n", LEVEL_WARN);
		i("log file path:" + log_file_path);
	}

	static public void setLogListener(LogListener view) {
		listener = view;
	}

	static public void error(String tag, String content) {
		if (log_level >= LEVEL_ERROR) {
			Log.e(tag, content);
			wrtieToFile("e :" + content, LEVEL_ERROR);
		}
	}

	static public void warn(String tag, String content) {
		if (log_level >= LEVEL_WARN) {
			Log.w(tag, content);
			wrtieToFile("w :" + content, LEVEL_WARN);
		}
	}

	static public void info(String tag, String content) {
		if (log_level >= LEVEL_INFO) {
			Log.i(tag, content);
			wrtieToFile("i :" + content, LEVEL_INFO);
		}
	}

	static public void debug(String tag, String content) {
		if (log_level >= LEVEL_DEBUG) {
			Log.d(tag, content);
			wrtieToFile("d :" + content, LEVEL_DEBUG);
		}
	}

	static public void verbose(String tag, String content) {
		if (log_level >= LEVEL_VERBOSE) {
			Log.v(tag, content);
			wrtieToFile("v :" + content, LEVEL_VERBOSE);
		}
	}

	static public void i(String content) {
		info(TAG, content);
	}

	static public void w(String content) {
		warn(TAG, content);
	}

	static public void e(String content) {
		error(TAG, content);
	}

	static public void e(String text, Throwable tr) {
		if (log_level >= LEVEL_ERROR) {
			Log.e(TAG, text, tr);
			// Builds one multi-line entry: the text, then the throwable's toString, then each
			// stack frame on its own tab-indented line, each line ending in CRLF.
			StackTraceElement[] eles = tr.getStackTrace();
			String content = text + Enter;
			content += (Tab3 + tr.toString()) + Enter;
			for (StackTraceElement e : eles) {
				content += (Tab3 + e.toString()) + Enter;
			}
			wrtieToFile("e :" + content, LEVEL_ERROR);
		}
	}

	static public void d(String content) {
		debug(TAG, content);
	}

	public static final String Enter = "\r\n";
	public static final String Tab3 = "\t\t\t";

	private static void checklogFileSize() {
		try {
			File file = new File(log_file_path);
			if (!file.exists()) {
				return;
			}
			long length = file.length();
			if (length < LOG_MAXSIZE) {
				return;
			}
			RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
			// Keeps roughly the second half of the file. For a 262144-byte file, offset becomes
			// 131056 and the buffer holds 131120 bytes. That is enough for the 131088 bytes left
			// to the end, which then overwrite the file from its start.
			int offset = (int) (length / 2);
			offset = offset - 16;
			randomAccessFile.seek(offset);
			byte[] buff = new byte[offset + 64];
			int len = randomAccessFile.read(buff);
			randomAccessFile.close();
			FileOutputStream out = new FileOutputStream(file);
			out.write(buff, 0, len);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized so that one call's size check, truncation and append do not interleave with
	 * another thread's write.
	 */
	private synchronized static void wrtieToFile(String content, int level) {
		if (write_log_level < level) {
			return;
		}
		// Trimming runs before the append, so the file can exceed LOG_MAXSIZE by one entry until
		// the next write trims it.
		checklogFileSize();
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
		if (listener != null) {
			listener.getLog(time + " " + content);
		}
		FileOutputStream out = null;
		try {
			// Opens in append mode and closes after each line, so every call reopens the file.
			out = new FileOutputStream(log_file_path, true);
			out.write((time + " " + content + Enter).getBytes("utf-8"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception excep) {

				}
			}
		}
	}

}
