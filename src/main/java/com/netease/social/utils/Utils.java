package com.netease.social.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import com.netease.pris.R;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Small helpers of the social screens: input checks, counts for badges, and objects cached in
 * files.
 */
public class Utils {

    /** Longest comment or reply the server takes. */
    public static final int MAX_COMMENT_LENGTH = 500;

    /**
     * True when the comment fits; otherwise tells the user and returns false.
     */
    public static boolean checkCommentLength(Context context, String content) {
        if (content != null && content.length() > MAX_COMMENT_LENGTH) {
            Toast.makeText(context, context.getString(R.string.social_comment_too_long, MAX_COMMENT_LENGTH),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Counts of ten thousand and more are shown in units of 万 with one decimal, e.g. 12345 gives
     * "1.2万".
     */
    public static String formatCount(int count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        return String.format("%.1f万", count / 10000f);
    }

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean isValidPhoneNumber(String number) {
        return number != null && number.matches("1\\d{10}");
    }

    /** A login name is a mail address or a mobile number. */
    public static boolean isValidLoginName(String name) {
        return !TextUtils.isEmpty(name)
                && (Patterns.EMAIL_ADDRESS.matcher(name).matches() || isValidPhoneNumber(name));
    }

    /**
     * Null when the file is missing or does not hold a serialized object.
     */
    public static Object readObjectFromFile(String path) {
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(path));
            return in.readObject();
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }

    public static boolean saveObjectToFile(Object object, String path) {
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(path));
            out.writeObject((Serializable) object);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
