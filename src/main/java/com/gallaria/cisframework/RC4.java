/*
 * Runs the key schedule and then the keystream over a fresh 256-entry state on every call, so
 * calls share no state and each one starts the keystream over.
 */
package com.gallaria.cisframework;

/**
 * RC4 over the characters of a text. Each character's low byte is XORed with the key stream, so
 * applying it twice with the same key gives the text back.
 */
public class RC4 {
    public static String Encrypt(String text, String key) {
        int[] s = new int[256];
        for (int i = 0; i < 256; ++i) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; ++i) {
            // Only the low byte of each key character counts, and the key repeats cyclically
            // across the 256 schedule steps.
            j = (j + s[i] + (key.charAt(i % key.length()) & 0xFF)) & 0xFF;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }

        StringBuilder out = new StringBuilder(text.length());
        for (int n = 0, i = 0, j = 0; n < text.length(); ++n) {
            i = (i + 1) & 0xFF;
            j = (j + s[i]) & 0xFF;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            // The keystream byte is below 256, so only each character's low 8 bits change; higher
            // bits pass through, and the output has the same length as the input.
            out.append((char) (text.charAt(n) ^ s[(s[i] + s[j]) & 0xFF]));
        }
        return out.toString();
    }
}
