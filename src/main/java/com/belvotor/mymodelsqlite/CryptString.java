/*
 * Turns a string into its MD5 digest written as lowercase hexadecimal, and returns "" if the
 * platform has no MD5 provider.
 */
package com.belvotor.mymodelsqlite;

import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CryptString {

    private static String TAG = "CryptString";

    public final static String md5(final String s) {

        try {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so the same text can hash differently
            // if that charset differs.
            md.update(s.getBytes());
            byte[] digest = md.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                String h = Integer.toHexString(0xFF & digest[i]);
                // Pads each byte to two hex digits, for example 0x0A becomes "0a", so a digest is
                // always 32 characters.
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            Log.d(TAG, e.toString());
        }
        return "";
    }

}
