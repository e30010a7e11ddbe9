package com.netease.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates of the Atom feeds in ISO 8601: "2012-03-05T08:30:00Z", "2012-03-05T08:30:00+08:00", with
 * or without fractions of a second, or a plain "2012-03-05". Formats in UTC with a "Z".
 */
public class ISO8601DateFormat {

    private static final ISO8601DateFormat instance = new ISO8601DateFormat();

    public static ISO8601DateFormat sharedInstance() {
        return instance;
    }

    public synchronized Date parse(String text) throws ParseException {
        if (text == null) {
            throw new ParseException("null date", 0);
        }
        String s = text.trim();
        if (s.length() == 10) {
            return pattern("yyyy-MM-dd").parse(s);
        }
        if (s.endsWith("Z") || s.endsWith("z")) {
            s = s.substring(0, s.length() - 1) + "+0000";
        } else if (s.length() > 6 && (s.charAt(s.length() - 6) == '+' || s.charAt(s.length() - 6) == '-')
                && s.charAt(s.length() - 3) == ':') {
            s = s.substring(0, s.length() - 3) + s.substring(s.length() - 2);
        }
        int dot = s.indexOf('.');
        if (dot > 0) {
            int end = dot + 1;
            while (end < s.length() && Character.isDigit(s.charAt(end))) {
                end++;
            }
            s = s.substring(0, dot) + s.substring(end);
        }
        return pattern("yyyy-MM-dd'T'HH:mm:ssZ").parse(s);
    }

    public synchronized String format(Date date) {
        SimpleDateFormat f = pattern("yyyy-MM-dd'T'HH:mm:ss'Z'");
        return f.format(date);
    }

    private static SimpleDateFormat pattern(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }
}
