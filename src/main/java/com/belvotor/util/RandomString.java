package com.belvotor.util;

import java.security.SecureRandom;

/**
 * Random string of letters and digits, drawn once in the constructor; toString() returns it.
 */
public class RandomString {

    private static final String SYMBOLS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final String value;

    public RandomString(int length) {
        if (length < 1) {
            throw new IllegalArgumentException("length < 1: " + length);
        }
        char[] buf = new char[length];
        for (int i = 0; i < length; i++) {
            buf[i] = SYMBOLS.charAt(RANDOM.nextInt(SYMBOLS.length()));
        }
        value = new String(buf);
    }

    @Override
    public String toString() {
        return value;
    }
}
