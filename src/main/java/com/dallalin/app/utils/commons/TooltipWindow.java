/*
 * Builds a rounded, padded TextView in code and shows it in a PopupWindow dropped just below an
 * anchor view. Each instance keeps only the last window it showed, so every showToolTip call first
 * closes that one and then builds a new one. All sizes are given in dp and turned into pixels for
 * the current display through dpToPx.
 */
package com.dallalin.app.utils.commons;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A small help bubble shown under a view. A tap outside it, or showing another tip, closes it.
 */
public class TooltipWindow {

    private final Context context;

    /**
     * The last tip shown, or null before the first call; it is replaced on every call and only
     * ever dismissed here.
     */
    private PopupWindow tipWindow;

    public TooltipWindow(Context context) {
        this.context = context;
    }

    /**
     * Shows text in a bubble just below anchor.
     */
    public void showToolTip(View anchor, String text) {
        // Only the previous tip of this instance is closed; a tip shown by another TooltipWindow
        // instance stays up.
        if (tipWindow != null && tipWindow.isShowing()) {
            tipWindow.dismiss();
        }
        int padding = dpToPx(8);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#DD333333"));
        background.setCornerRadius(dpToPx(4));

        TextView tipView = new TextView(context);
        tipView.setText(text);
        tipView.setTextColor(Color.WHITE);
        tipView.setPadding(padding, padding, padding, padding);
        tipView.setMaxWidth(dpToPx(280));
        tipView.setBackground(background);

        // The last argument false makes the window not focusable, so the screen under the tip
        // keeps getting key events.
        tipWindow = new PopupWindow(tipView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // The window needs a background for outside touches to reach it.
        tipWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        tipWindow.setOutsideTouchable(true);
        tipWindow.showAsDropDown(anchor);
    }

    /**
     * The int cast rounds down: at density 2.625, dpToPx(8) is 21 (21.0) and dpToPx(4) is 10
     * (10.5).
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
