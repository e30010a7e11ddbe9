/*
 * Computes a file's MD5 digest as a 32-character lowercase hex string and checks it against an
 * expected value. verify calls computeMd5 and compares the two strings without regard to case. It
 * logs each step directly through android.util.Log, so its output does not depend on DebugLog's
 * switch.
 */
package com.netease.mobidroid.log;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils
{
    private static final String ALGORITHM = "MD5";

    /**
     * Returns false when md5 is null or empty, when updateFile is null, or when no digest could be
     * computed; returns true only when the hex strings match.
     */
    public static boolean verify(String md5, File updateFile)
    {
        boolean matches = false;
        if (!TextUtils.isEmpty(md5) && null != updateFile)
        {
            final String calculatedDigest = computeMd5(updateFile);
            if (null == calculatedDigest)
            {
                Log.e(ALGORITHM, "calculatedDigest null");
            }
            else
            {
                Log.v(ALGORITHM, "Calculated digest: " + calculatedDigest);
                Log.v(ALGORITHM, "Provided digest: " + md5);

                // computeMd5 yields lowercase hex, so an expected digest in uppercase still
                // matches.
                matches = calculatedDigest.equalsIgnoreCase(md5);
            }
        }
        else
        {
            Log.e(ALGORITHM, "MD5 string empty or updateFile null");
        }

        return matches;
    }

    /**
     * Returns null if MD5 is unavailable or the file cannot be opened, but throws RuntimeException
     * if reading fails partway through.
     */
    public static String computeMd5(File file)
    {
        MessageDigest digest;
        try
        {
            digest = MessageDigest.getInstance(ALGORITHM);
        }
        catch (NoSuchAlgorithmException e)
        {
            Log.e(ALGORITHM, "Exception while getting digest", e);
            return null;
        }

        InputStream is;
        try
        {
            is = new FileInputStream(file);
        }
        catch (FileNotFoundException e)
        {
            Log.e(ALGORITHM, "Exception while getting FileInputStream", e);
            return null;
        }

        byte[] buffer = new byte[8192];
        int read;
        try
        {
            // read returns -1 at end of file, which ends the loop.
            while ((read = is.read(buffer)) > 0)
            {
                digest.update(buffer, 0, read);
            }

            byte[] md5sum = digest.digest();
            // Signum 1 makes the value non-negative, so a first byte of 0x80 or above does not
            // print a minus sign.
            BigInteger bigInt = new BigInteger(1, md5sum);
            String output = bigInt.toString(16);
            // toString drops leading zeros, so a digest starting with byte 0x00 gives 30 hex
            // characters; the format pads it on the left with two zeros to 32.
            output = String.format("%32s", output).replace(' ', '0');
            return output;
        }
        catch (IOException e)
        {
            throw new RuntimeException("Unable to process file for MD5", e);
        }
        finally
        {
            try
            {
                // Runs after the return or the exception, so the stream is closed on both paths.
                is.close();
            }
            catch (IOException e)
            {
                Log.e(ALGORITHM, "Exception on closing MD5 input stream", e);
            }
        }
    }
}
