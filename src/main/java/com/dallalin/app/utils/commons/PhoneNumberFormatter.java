/*
 * Rewrites the field's text after each edit into the bracketed phone layout. afterTextChanged
 * passes the whole text through format, which keeps the first ten digits and rebuilds the
 * brackets, space and dash. It then swaps the result in and puts the cursor at the end.
 */
package com.dallalin.app.utils.commons;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Formats a mobile number while it is typed: the digits (at most ten) are shown as
 * "(555) 123-4567". Other characters are dropped. The screens remove "(", ")", "-" and " " again
 * before sending the number.
 */
public class PhoneNumberFormatter implements TextWatcher {

    private static final int MAX_DIGITS = 10;

    private final EditText editText;

    /** Set while this watcher rewrites the text, so the rewrite is not formatted again. */
    private boolean isFormatting;

    /**
     * The watcher has to be added to this same EditText, since it moves that field's cursor.
     */
    public PhoneNumberFormatter(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (isFormatting) {
            return;
        }
        String formatted = format(s.toString());
        // Text already in format is left as it is, which also keeps the cursor where the user put
        // it.
        if (formatted.equals(s.toString())) {
            return;
        }
        isFormatting = true;
        s.replace(0, s.length(), formatted);
        // After a rewrite the cursor always goes to the end, so an edit in the middle of the
        // number moves the cursor there.
        editText.setSelection(s.length());
        isFormatting = false;
    }

    /**
     * "5" becomes "(5", "5551" becomes "(555) 1", "5551234" becomes "(555) 123-4". The closing
     * bracket appears only with the fourth digit, so deleting back over it works.
     */
    private static String format(String text) {
        StringBuilder digits = new StringBuilder();
        // Digits past the tenth are dropped: pasting "+1 555-123-45678" keeps 1555123456, which
        // becomes "(155) 512-3456".
        for (int i = 0; i < text.length() && digits.length() < MAX_DIGITS; i++) {
            char c = text.charAt(i);
            if (c >= '0' && c <= '9') {
                digits.append(c);
            }
        }
        int length = digits.length();
        if (length == 0) {
            // Text with no digits, including text holding only a bracket, clears the field.
            return "";
        }
        StringBuilder formatted = new StringBuilder("(");
        formatted.append(digits, 0, Math.min(length, 3));
        // With three digits or fewer, no ") " is added: backspace on "(555) 1" leaves "(555) ",
        // which formats to "(555".
        if (length > 3) {
            formatted.append(") ").append(digits, 3, Math.min(length, 6));
        }
        if (length > 6) {
            formatted.append('-').append(digits, 6, length);
        }
        return formatted.toString();
    }
}
