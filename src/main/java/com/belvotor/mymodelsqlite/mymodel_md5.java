/*
 * Computes MD5 hex digests. StrToMd5 hashes a string and returns an empty string on null input or
 * failure. calculateMD5 streams a file through the digest and returns null if the digest or file
 * cannot be opened. checkMD5 compares a file's digest with an expected hex string.
 */
package com.belvotor.mymodelsqlite;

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

public class mymodel_md5 {
    private static final String TAG = "MD5";
    public static String StrToMd5(String md5) {
        // Null input gives an empty string rather than a digest.
        if(md5==null){
            return "";
        }
        try {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
            // Uses the platform default charset, so non-ASCII text can hash differently across
            // charsets.
            md.update(md5.getBytes());
            byte[] array = md.digest();
            StringBuilder sb = new StringBuilder();
            for (byte anArray : array) {
                String s = Integer.toHexString(anArray & 0xFF);
                // Each byte becomes two hex digits, so the byte 0x0a is written as "0a", not "a".
                // The result is always 32 characters.
                while (s.length() < 2) {
                    s = "0" + s;
                }
                sb.append(s);
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static boolean checkMD5(String md5, File updateFile) {
        if (TextUtils.isEmpty(md5) || updateFile == null) {
            Log.e(TAG, "MD5 string empty or updateFile null");
            return false;
        }
        String calculatedDigest = calculateMD5(updateFile);
        if (calculatedDigest == null) {
            Log.e(TAG, "calculatedDigest null");
            return false;
        }
        Log.v(TAG, "Calculated digest: " + calculatedDigest);
        Log.v(TAG, "Provided digest: " + md5);
        // The comparison ignores case, so upper-case and lower-case hex strings both match.
        return calculatedDigest.equalsIgnoreCase(md5);
    }
    public static String calculateMD5(File updateFile) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "Exception while getting digest", e);
            return null;
        }

        InputStream is;
        try {
            is = new FileInputStream(updateFile);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Exception while getting FileInputStream", e);
            return null;
        }

        String md5 = null;
        // Reads in 8 KB chunks, so large files are never held in memory whole.
        byte[] buffer = new byte[8192];
        int read;
        try {
            while ((read = is.read(buffer)) > 0) {
                digest.update(buffer, 0, read);

            }
            // BigInteger drops leading zero digits. The %32s format pads on the left with spaces,
            // which are then turned into zeros, giving a fixed 32-character result.
            md5 = String.format("%32s", new BigInteger(1, digest.digest()).toString(16)).replace(' ', '0');
        } catch (IOException e) {
            // A read error is rethrown unchecked instead of returning null. The finally block
            // still closes the stream.
            throw new RuntimeException("Unable to process file for MD5", e);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                Log.e(TAG, "Exception on closing MD5 input stream", e);
            }
        }

        return md5;
    }
}
