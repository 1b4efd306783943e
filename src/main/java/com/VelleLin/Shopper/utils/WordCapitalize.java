/*
 * Title-cases a string word by word, splitting on single spaces, uppercasing each word's first
 * character and lowercasing the rest: "hELLO wORLD" becomes "Hello World", and null returns "".
 */
package com.VelleLin.Shopper.utils;

public class WordCapitalize {
    public static String capitalizeFirstLetters(String val) {
        if (val == null) {
            return "";
        }
        String[] words = val.split(" ");
        StringBuilder sb = new StringBuilder();
        // An empty first word, as from a leading space, leaves the result empty, and trailing
        // spaces are lost because split discards trailing empty strings.
        if (words.length > 0 && words[0].length() > 0) {
            sb.append(Character.toUpperCase(words[0].charAt(0)) + words[0].subSequence(1, words[0].length()).toString().toLowerCase());
            for (int i = 1; i < words.length; i++) {
                sb.append(" ");
                // consecutive spaces produce empty words
                if (words[i].length() > 0) {
                    sb.append(Character.toUpperCase(words[i].charAt(0)) + words[i].subSequence(1, words[i].length()).toString().toLowerCase());
                }
            }
        }
        return sb.toString();
    }
}
