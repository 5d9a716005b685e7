/*
 * Validates input strings with precompiled regular expressions; null never matches.
 */
package com.tt.travelandxiongan.Util;

import java.util.regex.Pattern;

/**
 * Checks on user input.
 */
public class StringUtil {

    private static final Pattern NUMERIC = Pattern.compile("[0-9]+");
    private static final Pattern EMAIL = Pattern.compile(
            "^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    /**
     * 是否全为数字（空串不算）
     */
    public static boolean isNumeric(String str) {
        return str != null && NUMERIC.matcher(str).matches();
    }

    /**
     * 是否为合法的邮箱地址
     */
    public static boolean isEmailtrue(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }
}
