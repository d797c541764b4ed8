/*
 * Builds a bottom sheet in code, with no layout file. openImageSelectionBottomDialog stacks two
 * tappable text rows, each made by createOption, in a vertical LinearLayout. It shows the sheet at
 * once and hands it back, so the caller's listeners can dismiss it.
 */
package com.dallalin.app.utils.commons;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Bottom sheets shared by the screens.
 */
public class BottomSheets {

    /**
     * Shows a sheet with two choices, Camera and Gallery, for picking an image. The listeners run
     * on a tap; they close the sheet themselves with the returned dialog.
     */
    public BottomSheetDialog openImageSelectionBottomDialog(Context context, View.OnClickListener cameraClickListener,
                                                            View.OnClickListener galleryClickListener) {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
        LinearLayout sheetLayout = new LinearLayout(context);
        sheetLayout.setOrientation(LinearLayout.VERTICAL);
        // Rows appear in the order they are added, so Camera sits above Gallery; each listener is
        // attached to its own row only.
        sheetLayout.addView(createOption(context, "Camera", cameraClickListener));
        sheetLayout.addView(createOption(context, "Gallery", galleryClickListener));
        // The content is set before show, so the sheet opens with both rows already in place.
        bottomSheetDialog.setContentView(sheetLayout);
        bottomSheetDialog.show();
        return bottomSheetDialog;
    }

    private TextView createOption(Context context, String text, View.OnClickListener clickListener) {
        // 16 dp converted to pixels for the current screen; at density 3 this is 48 px, and the
        // int cast drops any fraction.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());
        TextView option = new TextView(context);
        option.setText(text);
        // Sized in sp, so the label follows the user's font-size setting.
        option.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        option.setPadding(padding, padding, padding, padding);
        option.setOnClickListener(clickListener);
        return option;
    }
}
