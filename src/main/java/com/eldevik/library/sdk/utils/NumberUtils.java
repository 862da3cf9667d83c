/*
 * intToString writes a sign first, then splits at 万 by recursion on the quotient and the
 * remainder, and spells a number below 10000 digit by digit with 十, 百 or 千 after each non-zero
 * digit. isInteger checks that text is an optional minus followed by digits.
 */
package com.eldevik.library.sdk.utils;

/**
 * Numbers for the voice prompts, spelled in Chinese (105 -> 一百零五).
 */
public class NumberUtils {

    private static final String[] DIGITS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
    private static final String[] UNITS = {"", "十", "百", "千"};

    public static String intToString(int number) {
        if (number < 0) {
            return "负" + intToString(-number);
        }
        if (number >= 10000) {
            int rest = number % 10000;
            return intToString(number / 10000) + "万"
                    + (rest == 0 ? "" : (rest < 1000 ? "零" : "") + intToString(rest));
        }
        if (number < 10) {
            return DIGITS[number];
        }
        StringBuilder out = new StringBuilder();
        String digits = Integer.toString(number);
        // zero marks skipped zeros, and a single 零 is written only when a non-zero digit follows:
        // 105 gives 一百零五, 1001 gives 一千零一, and trailing zeros add nothing, so 100 gives 一百.
        boolean zero = false;
        for (int i = 0; i < digits.length(); i++) {
            int digit = digits.charAt(i) - '0';
            int unit = digits.length() - 1 - i;
            if (digit == 0) {
                zero = true;
                continue;
            }
            if (zero) {
                out.append(DIGITS[0]);
                zero = false;
            }
            // The leading 一 of 10 to 19 is dropped, so 15 gives 十五, while 115 keeps it as 一百一十五.
            if (!(digit == 1 && unit == 1 && i == 0)) {
                out.append(DIGITS[digit]);
            }
            out.append(UNITS[unit]);
        }
        return out.toString();
    }

    public static boolean isInteger(String text) {
        // An optional minus, then one or more digits; a number too large for an int still matches.
        return text != null && text.matches("-?\\d+");
    }
}
