/*
 * Static checks on the text of EditText fields for form validation. Most read the text through
 * getEditTextValue, so leading and trailing spaces are ignored, and then test it against a length,
 * a regular expression or one of Android's Patterns. None of them changes the field or shows an
 * error; they only return true or false.
 */
package com.dallalin.app.utils.commons;

import android.text.TextUtils;
import android.util.Patterns;
import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * Checks on the text of input fields. Emptiness is checked by the callers first; the format
 * checks only look at the format.
 */
public class ValidationManager {

    /** Shortest password accepted. */
    private static final int MIN_PASSWORD_LENGTH = 6;

    /** Letters, digits, dots and underscores. */
    private static final Pattern USER_NAME_PATTERN = Pattern.compile("^[A-Za-z0-9._]+$");

    /** Ten digits, once the "(", ")", "-" and " " added by PhoneNumberFormatter are removed. */
    private static final Pattern MOBILE_PATTERN = Pattern.compile("^[0-9]{10}$");

    /**
     * The field's text without leading and trailing spaces.
     */
    public static String getEditTextValue(EditText editText) {
        // toString() copies the editable's current content, so later typing in the field does not
        // change the returned string.
        return editText.getText().toString().trim();
    }

    /**
     * True when the field holds something other than spaces.
     */
    public static boolean isEditTextValid(EditText editText) {
        return !TextUtils.isEmpty(getEditTextValue(editText));
    }

    /**
     * True when the field holds any text, spaces included.
     */
    public static boolean isEditTextValidWithoutTrim(EditText editText) {
        // Unlike isEditTextValid, a field holding only spaces counts as filled here.
        return editText.getText().length() > 0;
    }

    public static boolean isValidEmail(EditText editText) {
        return Patterns.EMAIL_ADDRESS.matcher(getEditTextValue(editText)).matches();
    }

    /**
     * True for a password of at least six characters.
     */
    public static boolean isValidPassWord(EditText editText) {
        // Counts the characters as typed, without trimming; an empty field gives false.
        return editText.getText().length() >= MIN_PASSWORD_LENGTH;
    }

    /**
     * True for a user name made only of letters, digits, dots and underscores.
     */
    public static boolean isValidUserName(EditText editText) {
        // The text is not trimmed and the whole of it must match, so a space anywhere gives false,
        // and so does an empty field, since + needs at least one character.
        return USER_NAME_PATTERN.matcher(editText.getText().toString()).matches();
    }

    /**
     * True for a ten-digit number, typed plain or as "(555) 123-4567".
     */
    public static boolean isValidMobile(EditText editText) {
        // Each replace removes every occurrence: "(555) 123-4567" becomes "5551234567", ten
        // digits, and matches; "+1 555 123 4567" keeps the "+" and eleven digits, and fails.
        String digits = getEditTextValue(editText)
                .replace("(", "").replace(")", "").replace("-", "").replace(" ", "");
        return MOBILE_PATTERN.matcher(digits).matches();
    }

    /**
     * True for a domain name such as "example.com".
     */
    public static boolean isValidDomain(EditText editText) {
        // The value is trimmed first; the check is on the format only, with nothing looked up.
        return Patterns.DOMAIN_NAME.matcher(getEditTextValue(editText)).matches();
    }

    /**
     * True for a web address, with or without "http(s)://".
     */
    public static boolean isValidWebsite(EditText editText) {
        return Patterns.WEB_URL.matcher(getEditTextValue(editText)).matches();
    }

    /**
     * True when both fields hold exactly the same text.
     */
    public static boolean isMatchPassword(EditText passwordEditText, EditText confirmPasswordEditText) {
        // Compares the untrimmed texts with equals, so case and spaces count; two empty fields are
        // a match.
        return passwordEditText.getText().toString().equals(confirmPasswordEditText.getText().toString());
    }
}
