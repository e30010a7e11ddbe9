/*
 * Collects stateless helpers: hex digests, URL extension parsing, number grouping, binomial
 * coefficients, dp and sp to pixel conversion, stream reading, string splitting, date parsing,
 * random selection and string preferences. The preference methods take the Context from
 * AdManager's singleton. When it is unavailable they do nothing or return an empty string.
 * getPreferenceInt builds on getPreference. The digest methods share toHexString and return their
 * input unchanged when hashing fails.
 */
package com.netease.ad.tool;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.ad.AdManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;
import java.util.Vector;

public class Tools {
	public static final String TAG = Tools.class.getName();

	/**
	 * Hashes the platform-default-charset bytes of str. A null str throws inside the try, so null
	 * is returned.
	 */
	public static String getMD5(String str) {
		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			messageDigest.update(str.getBytes());
			str = toHexString(messageDigest.digest());
		} catch (Exception noSuchAlgorithmException) {

		}
		return str;
	}

	public static String getSHA1(String str) {
		MessageDigest messageDigest = null;

		try {
			messageDigest = MessageDigest.getInstance("sha1");
			messageDigest.reset();
			messageDigest.update(str.getBytes());

			str = toHexString(messageDigest.digest());
		} catch (Exception noSuchAlgorithmException) {

		}
		return str;
	}

	/**
	 * Hashes the given string exactly as getMD5 does; no file is opened.
	 */
	public static String getMD5File(String str) {
		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			messageDigest.update(str.getBytes());
			str = toHexString(messageDigest.digest());
		} catch (Exception noSuchAlgorithmException) {

		}
		return str;
	}

	public static String getExt(String url) {
		if (url == null) {
			return "";
		}
		String[] tokens = url.split("\\.");
		if (tokens != null && tokens.length > 0) {
			String ext = tokens[tokens.length - 1];
			int posQuest = ext.indexOf("?");
			if (posQuest != -1) {
				ext = ext.substring(0, posQuest);
			}
			if (ext.length() < 10 && ext.length() >= 1) {
				return ext;
			} else {
				AppLog.w("getExt error:" + url);
				return "";
			}
		}
		return "";
	}

	public static String splitNumber(String text) {
		String ret = text;
		if (!isEmpty(text)) {
			// Groups the integer part in threes from the right and keeps one fractional part, so
			// "1234567.89" becomes "1,234,567.89". Text after a second dot is dropped, and "."
			// alone gives "".
			String[] strs = text.split("\\.");
			ret = "";
			if (strs.length > 0) {
				int len = strs[0].length();

				for (int i = 0; i < len; i++) {
					if (i != 0 && i % 3 == 0) {
						ret = "," + ret;
					}
					ret = strs[0].charAt(len - 1 - i) + ret;
				}
			}
			if (strs.length > 1) {
				ret += "." + strs[1];
			}
		}
		return ret;
	}

	private static String toHexString(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte element : b) {
			// Masking with 0xFF maps negative bytes into 0-255, and padding keeps two digits per
			// byte, so 0x0A becomes "0a" and -1 becomes "ff".
			String hex = Integer.toHexString(element & 0XFF);
			while (hex.length() < 2) {
				hex = "0" + hex;
			}
			sb.append(hex);
		}
		return sb.toString();
	}

	/**
	 * Computes C(N, M) as the product from N down to max+1, divided by min!. For M=2, N=5: min=2,
	 * max=3, a=5*4=20, b=2, so the result is 10. Returns 0 when N < M.
	 */
	public static long getCombination(int M, int N) {
		long a = 1;// 分子
		long b = 1;// 分母
		int i = 0;
		if (N < M) {
			return 0;
		}
		int min = 0;// 小数
		int max = 0;
		if (M > N - M) {
			min = N - M;
			max = M;
		} else {
			min = M;
			max = N - M;
		}
		for (i = N; i > max; i--) {
			a = a * i;
		}
		b = getFactorial(min);
		a = a / b;
		return a;
	}

	public static int getPixelByDip(Context context, int dip) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive results to the nearest pixel: 3 dip at
		// density 1.5 gives 4.5+0.5, which is 5 pixels.
		return (int) (dip * scale + 0.5f);
	}

	public static int getPixelBySp(Context ctx, int sp) {
		final float scale = ctx.getResources().getDisplayMetrics().scaledDensity;
		// Multiplies by scaledDensity and truncates. 15 at 2.0 gives 30.
		return (int) (sp * scale);
	}

	/**
	 * 求阶乘
	 */
	public static long getFactorial(int n) {
		// Returns 1 for n equal to 0 or 1 and for any negative n.
		if (n <= 1) {
			return 1;
		} else {
			long num = 1;
			for (int i = 1; i <= n; i++) {
				num = num * i;
			}
			return num;
		}
	}

	public static byte[] inputStreamToBytes(InputStream is) {
		byte[] buf = null;
		if (is != null) {
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			try {
				byte[] tmpByte = new byte[512];
				int length = 0;
				// Reads 512-byte chunks until read returns 0 or -1 and does not close the stream.
				// An IOException or OutOfMemoryError discards the partial data and returns null,
				// as does a null stream.
				while ((length = is.read(tmpByte, 0, tmpByte.length)) > 0) {
					bao.write(tmpByte, 0, length);
				}
			} catch (IOException e) {
				return null;
			} catch (OutOfMemoryError e) {
				return null;
			}
			buf = bao.toByteArray();
		}
		return buf;
	}

	public static boolean isEmpty(CharSequence str) {
		if (str == null || str.length() == 0) {
			return true;
		}
		return false;
	}

	public static String getString(String in) {
		// Maps "" to null and passes other strings through, so callers see one value for both null
		// and empty input.
		return (in == null || in.length() == 0) ? null : in;
	}

	public static String getStackTrace(Throwable exection) {
		String ret = null;
		// Returns null for a null throwable. Otherwise it returns one frame per line, each ending
		// in "\n", without the exception's own message.
		if (exection != null && exection.getStackTrace() != null) {
			ret = "";
			for (StackTraceElement element : exection.getStackTrace()) {
				ret += (element.toString());
				ret += "\n";
			}
		}
		return ret;
	}

	/*
	 * 转换时间格式
	 */
	public static Date GetDate(String sDate) {
		// Reads fixed character positions matching yyyy-MM-dd HH:mm:ss. Shorter input throws
		// StringIndexOutOfBoundsException and non-digits throw NumberFormatException. Milliseconds
		// are never set, so they keep the current time's value.
		int iYear = Integer.parseInt(sDate.substring(0, 4));
		int iMonth = Integer.parseInt(sDate.substring(5, 7));
		int iDay = Integer.parseInt(sDate.substring(8, 10));
		int iHour = Integer.parseInt(sDate.substring(11, 13));
		int iMinute = Integer.parseInt(sDate.substring(14, 16));
		int iSecond = Integer.parseInt(sDate.substring(17, 19));
		// 按中国时间 (GMT+8) 解析
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		cal.set(Calendar.YEAR, iYear);
		cal.set(Calendar.MONTH, iMonth - 1);
		cal.set(Calendar.DAY_OF_MONTH, iDay);
		cal.set(Calendar.HOUR_OF_DAY, iHour);
		cal.set(Calendar.MINUTE, iMinute);
		cal.set(Calendar.SECOND, iSecond);
		return cal.getTime();
	}

	/**
	 * 
	 * 描述：自己定义字符串处理。
	 * 
	 * @param str
	 *            为字符串，
	 * @param Key
	 *            为分隔符ASCII码
	 * @return 返回一个字符串数组
	 */
	public static String[] Split(String str, int Key) {
		String nextStr = str;
		int position = 0;
		Vector<String> desArray = new Vector<String>();
		// indexOf(int) treats Key as a character code, and each separator ends one piece. With ','
		// the string "a,,b," yields "a", "", "b" and a final "". Input without the separator
		// yields a one-element array.
		while ((position = nextStr.indexOf(Key)) >= 0) {
			desArray.addElement(nextStr.substring(0, position));
			nextStr = nextStr.substring(position + 1);
		}
		desArray.addElement(nextStr);
		String[] strReturn = new String[desArray.size()];
		desArray.copyInto(strReturn);
		return strReturn;
	}

	/**
	 * 在一个ArrayList<Integer>中, 随机取出指定数目个元素。 如果指定数目大于原arraylist的元素个数，则返回原arraylist。
	 * 
	 * @param src
	 *            原来的list
	 * @param count
	 *            希望取出的元素个数
	 */
	public static ArrayList<Integer> randomPick(ArrayList<Integer> src, int count) {
		if (src == null) {
			return new ArrayList<Integer>();
		}
		// When count exceeds the size, the same list object is returned rather than a copy; a
		// negative count yields an empty list.
		if (count > src.size()) {
			return src;
		}
		Integer[] array = new Integer[src.size()];
		for (int i = 0; i < array.length; i++) {
			array[i] = i;
		}
		// 洗牌
		final int end = array.length;
		// 标准算法：将source里的每一个元素随机放到后面,保证每个数的概率均等
		Random r = new Random();
		// Shuffles positions, not values: step i swaps slot i with a random slot from i to end-1.
		// The first count slots are therefore a uniform random set of distinct indexes into src.
		for (int i = 0; i < end; i++) {
			final int pickIndex = r.nextInt(end - i);
			int temp = array[pickIndex + i];
			array[pickIndex + i] = array[i];
			array[i] = temp;
		}
		// 排序
		ArrayList<Integer> dest = new ArrayList<Integer>();
		for (int i = 0; i < count; i++) {
			dest.add(src.get(array[i]));
		}
		// The picked values come back in ascending order, not in the random order in which they
		// were picked.
		Collections.sort(dest, new Comparator<Object>() {
			@Override
			public int compare(Object o1, Object o2) {
				return compareValues((Integer) o1, (Integer) o2);
			}

			public int compareValues(Integer i1, Integer i2) {
				int val1 = i1.intValue();
				int val2 = i2.intValue();
				return (val1 < val2 ? -1 : (i1.equals(i2) ? 0 : 1));
			}
		});
		return dest;
	}

	public static void setPreference(String key, String name, int value) {
		try {
			// Stores the int as its decimal string, which getPreferenceInt parses back.
			setPreference(key, name, Integer.toString(value));
		} catch (Exception e) {
		}
	}

	public static void setPreference(String key, String name, String value) {
		if (AdManager.getInstance() == null || AdManager.getInstance().getContent() == null) {
			return;
		}
		// Each call opens the named preferences file and commits synchronously.
		SharedPreferences preferences = AdManager.getInstance().getContent()
				.getSharedPreferences(key, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(name, value);
		editor.commit();
	}

	public static String getPreference(String key, String value) {
		if (AdManager.getInstance() == null || AdManager.getInstance().getContent() == null) {
			return "";
		}
		SharedPreferences adPreference = AdManager.getInstance().getContent()
				.getSharedPreferences(key, Context.MODE_PRIVATE);
		// Returns "" when the name is not stored, and getPreferenceInt turns that into 0.
		return adPreference.getString(value, "");
	}

	public static int getPreferenceInt(String key, String value) {
		String str = getPreference(key, value);
		int ret = 0;
		try {
			// Empty or non-numeric stored text returns 0 and logs the exception through AppLog.
			ret = Integer.parseInt(str.trim());
		} catch (NumberFormatException excep) {
			ret = 0;
			AppLog.e("NumberFormatException excep", excep);
		}
		return ret;
	}

	/**
	 * Returns false only when the timestamp lies more than 3 hours in the past, measured in whole
	 * seconds. A delta of 3h 0m 1s gives false, while 2h 59m 59s, exactly 3:00:00 and any future
	 * timestamp give true.
	 */
	public static boolean isWithin3DaysUntilNow(long timeStamp) {
		boolean isWithin3Days = true;
		long now = System.currentTimeMillis();
		if (now > timeStamp) {
			long delta = now - timeStamp;
			int hour = (int) (delta / 1000 / 60 / 60);
			int minute = (int) (delta / 1000 / 60 % 60);
			int sec = (int) (delta / 1000 % 60);
			if (hour >= 3 && !(hour == 3 && minute == 0 && sec == 0)) {
				isWithin3Days = false;
			}
		}
		return isWithin3Days;
	}

}
