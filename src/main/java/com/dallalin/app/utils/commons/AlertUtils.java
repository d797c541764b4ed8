/*
 * Builds every dialog through the private showAlert; the public variants differ only in
 * cancelability, button texts and listeners. Buttons are created with null listeners and wired
 * after show, because AlertDialog creates its Button views only once it is shown. setButtonAction
 * then makes each button close the dialog before running its listener. showErrorMessage first
 * turns a server error body into a message.
 */
package com.dallalin.app.utils.commons;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.dallalin.app.R;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message dialogs shared by all screens. An empty title shows the message alone. A button that
 * has an action closes the dialog first and then runs the action, with the pressed button as the
 * view; dialogs that carry an action can only be closed through their buttons.
 */
public class AlertUtils {

    /**
     * A message with an OK button that closes it.
     */
    public static void showSimpleAlert(Context context, String title, String message) {
        // Defaults to cancelable, so Back or an outside tap also closes a plain message.
        showSimpleAlert(context, true, title, message);
    }

    /**
     * A message with an OK button that closes it; isCancelable says whether Back or a tap outside
     * closes it as well.
     */
    public static void showSimpleAlert(Context context, boolean isCancelable, String title, String message) {
        showAlert(context, isCancelable, title, message,
                context.getString(android.R.string.ok), null, null, null);
    }

    /**
     * A message whose OK button runs okClickListener.
     */
    public static Dialog showSimpleAlert(Context context, String title, String message,
                                         View.OnClickListener okClickListener) {
        // Not cancelable and returned, so the caller holds the dialog and the user can leave it
        // only through OK.
        return showAlert(context, false, title, message,
                context.getString(android.R.string.ok), okClickListener, null, null);
    }

    /**
     * A message with two buttons: positiveButtonText runs positiveClickListener, Cancel runs
     * cancelClickListener.
     */
    public static Dialog showSimpleAlert(Context context, String title, String message, String positiveButtonText,
                                         View.OnClickListener positiveClickListener,
                                         View.OnClickListener cancelClickListener) {
        // The negative button uses the platform's Cancel text.
        return showAlert(context, false, title, message, positiveButtonText, positiveClickListener,
                context.getString(android.R.string.cancel), cancelClickListener);
    }

    /**
     * Shows the "message" of a JSON error body, or the generic error when there is none or it
     * cannot be read.
     */
    public static void showErrorMessage(Context context, ResponseBody errorBody) {
        if (errorBody != null) {
            try {
                // For example, a body of {"message":"Invalid code"} shows "Invalid code". A body
                // without "message", or one that is not JSON, throws JSONException and falls to
                // the generic text.
                String message = new JSONObject(errorBody.string()).get("message").toString();
                showSimpleAlert(context, "", message);
            } catch (IOException | JSONException e) {
                showSimpleAlert(context, "", context.getString(R.string.response_error));
                e.printStackTrace();
            }
        } else {
            showSimpleAlert(context, "", context.getString(R.string.response_error));
        }
    }

    /**
     * A message whose only button, OK, runs okClickListener; used when the user must act on it
     * (an expired session).
     */
    public static void showAlertWithAction(Context context, String message, View.OnClickListener okClickListener) {
        // Not cancelable, so Back and outside taps cannot skip okClickListener.
        showAlert(context, false, "", message,
                context.getString(android.R.string.ok), okClickListener, null, null);
    }

    /**
     * A confirmation (sign out, delete, archive ...): actionButtonText runs actionClickListener,
     * Cancel only closes the dialog.
     */
    public static Dialog showLogoutFromAPI(Context context, String message, String actionButtonText,
                                           View.OnClickListener actionClickListener) {
        // Cancelable: Back or an outside tap closes it without the action, just like Cancel.
        return showAlert(context, true, "", message, actionButtonText, actionClickListener,
                context.getString(android.R.string.cancel), null);
    }

    /**
     * Explains what a workspace is.
     */
    public static void showWorkSpaceHelpInfo(Context context) {
        showSimpleAlert(context, "What is a workspace?",
                "A workspace is the shared space of a team or an organisation. Its members ask and "
                        + "answer questions and follow learning maps together.");
    }

    /**
     * Builds and shows the dialog. A null listener means the button only closes the dialog; a
     * null negativeButtonText means there is no second button. A dialog that cannot be shown (its
     * screen is closing) is returned unshown.
     */
    private static Dialog showAlert(Context context, boolean isCancelable, String title, String message,
                                    String positiveButtonText, final View.OnClickListener positiveClickListener,
                                    String negativeButtonText, final View.OnClickListener negativeClickListener) {
        // The positive listener is null here because the real handler is attached after show, so
        // listeners receive the pressed Button as a View rather than a DialogInterface.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(isCancelable)
                .setPositiveButton(positiveButtonText, null);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        // A null negativeButtonText gives a one-button dialog; the same check below skips wiring a
        // button that does not exist.
        if (negativeButtonText != null) {
            builder.setNegativeButton(negativeButtonText, null);
        }
        final AlertDialog dialog = builder.create();
        // Ties outside taps to the same flag as Back.
        dialog.setCanceledOnTouchOutside(isCancelable);
        try {
            // show must come first, since getButton returns the buttons only once the dialog has
            // been shown.
            dialog.show();
            setButtonAction(dialog, dialog.getButton(DialogInterface.BUTTON_POSITIVE), positiveClickListener);
            if (negativeButtonText != null) {
                setButtonAction(dialog, dialog.getButton(DialogInterface.BUTTON_NEGATIVE), negativeClickListener);
            }
        } catch (Exception e) {
            // If show throws, the buttons are left unwired and the dialog is still returned.
            e.printStackTrace();
        }
        return dialog;
    }

    private static void setButtonAction(final Dialog dialog, Button button, final View.OnClickListener clickListener) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing first means a listener that opens another dialog or closes the screen
                // acts after this dialog is gone.
                dialog.dismiss();
                if (clickListener != null) {
                    clickListener.onClick(view);
                }
            }
        });
    }
}
