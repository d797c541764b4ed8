/*
 * Supplies the web-content step editor's layout and rejects text that is not a web address before
 * HtmlEditorActivity saves it.
 */
package com.dallalin.app.ui.activity;

import android.util.Patterns;

import com.dallalin.app.R;
import com.dallalin.app.utils.commons.AlertUtils;

/**
 * Editor for one web-content step of a dallalin: the address of the page the step shows. It is
 * HtmlEditorActivity with its own layout and a link check; the link is saved as the step's
 * content. StepsActivity opens this screen without a request code, so a save only updates the
 * item and closes the screen.
 */
public class WebContentActivity extends HtmlEditorActivity {

    @Override
    int getLayoutId() {
        return R.layout.activity_web_content;
    }

    @Override
    boolean isContentValid(String link) {
        // matches() needs the whole text to be an address, so "example.com" passes while "see
        // example.com" or an empty field fails and shows the alert.
        if (!Patterns.WEB_URL.matcher(link).matches()) {
            AlertUtils.showSimpleAlert(context, "", "Please enter a valid link");
            return false;
        }
        return true;
    }
}
