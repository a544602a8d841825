package com.calbenex.lib.util;

import java.util.regex.Pattern;

/**
 * Checks the form of phone numbers and email addresses.
 */
public class PhoneValidator {
    /**
     * A number without country code: 6 to 15 digits (domestic mobile numbers have 11).
     */
    private static final Pattern PHONE = Pattern.compile("^\\d{6,15}$");
    private static final Pattern EMAIL = Pattern.compile(
            "^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    public static boolean isValid(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }
}
