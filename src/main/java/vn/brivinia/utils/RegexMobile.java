package vn.brivinia.utils;

import java.util.regex.Pattern;

/**
 * Vietnamese mobile number: 0 or 84, then 9 digits starting with 3, 5, 7, 8 or 9.
 */
public final class RegexMobile {

    private static final Pattern MOBILE = Pattern.compile("^(0|84)[35789][0-9]{8}$");

    private RegexMobile() {
    }

    public static boolean isValid(String number) {
        return number != null && MOBILE.matcher(number).matches();
    }
}
