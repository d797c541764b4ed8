// Stand-in for com.devs.readmoreoption.ReadMoreOption (ReadMoreOption library), which is not
// served here. Not the real library: a small working replacement that shortens a TextView's text
// behind a clickable "more" label and shows it whole with a "less" label.
package com.devs.readmoreoption;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.transition.TransitionManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shortens texts to a set length. Build one with {@link Builder}, then call addReadMoreTo for
 * each TextView.
 */
public class ReadMoreOption {

    /** textLength type that counts characters; any other type counts lines. */
    private static final int TYPE_CHARACTER = 2;
    private static final String ELLIPSIS = "... ";

    private final int textLength;
    private final int textLengthType;
    private final String moreLabel;
    private final String lessLabel;
    private final int moreLabelColor;
    private final int lessLabelColor;
    private final boolean labelUnderLine;
    private final boolean expandAnimation;

    private ReadMoreOption(Builder builder) {
        this.textLength = builder.textLength;
        this.textLengthType = builder.textLengthType;
        this.moreLabel = builder.moreLabel;
        this.lessLabel = builder.lessLabel;
        this.moreLabelColor = builder.moreLabelColor;
        this.lessLabelColor = builder.lessLabelColor;
        this.labelUnderLine = builder.labelUnderLine;
        this.expandAnimation = builder.expandAnimation;
    }

    /**
     * Shows {@code text} in {@code textView}: whole when it fits the length, otherwise cut to
     * the length and followed by "... " and the more label. Tapping the more label shows the
     * whole text followed by the less label, which shortens it again.
     */
    public void addReadMoreTo(final TextView textView, final CharSequence text) {
        if (textLengthType == TYPE_CHARACTER) {
            if (text.length() <= textLength) {
                textView.setText(text);
            } else {
                showShort(textView, text, textLength);
            }
            return;
        }
        // Lines: the cut point is known once the text is laid out at the view's width.
        textView.setText(text);
        textView.post(new Runnable() {
            @Override
            public void run() {
                Layout layout = textView.getLayout();
                // Skipped when the view shows other text by now (a recycled list row).
                if (textView.getText() != text && !textView.getText().toString().equals(text.toString())) {
                    return;
                }
                if (layout != null && layout.getLineCount() > textLength && textLength > 0) {
                    int end = layout.getLineEnd(textLength - 1) - (ELLIPSIS.length() + moreLabel.length() + 1);
                    showShort(textView, text, Math.max(0, end));
                }
            }
        });
    }

    private void showShort(final TextView textView, final CharSequence text, final int end) {
        SpannableStringBuilder shortText = new SpannableStringBuilder(text, 0, end).append(ELLIPSIS);
        appendLabel(shortText, moreLabel, moreLabelColor, new Runnable() {
            @Override
            public void run() {
                showLong(textView, text, end);
            }
        });
        change(textView, shortText);
    }

    private void showLong(final TextView textView, final CharSequence text, final int shortEnd) {
        SpannableStringBuilder longText = new SpannableStringBuilder(text).append(" ");
        appendLabel(longText, lessLabel, lessLabelColor, new Runnable() {
            @Override
            public void run() {
                showShort(textView, text, shortEnd);
            }
        });
        change(textView, longText);
    }

    private void appendLabel(SpannableStringBuilder builder, String label, final int color, final Runnable onClick) {
        int start = builder.length();
        builder.append(label);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                onClick.run();
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                paint.setColor(color);
                paint.setUnderlineText(labelUnderLine);
            }
        }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void change(TextView textView, CharSequence text) {
        if (expandAnimation && textView.getParent() instanceof ViewGroup) {
            TransitionManager.beginDelayedTransition((ViewGroup) textView.getParent());
        }
        textView.setText(text, TextView.BufferType.SPANNABLE);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Collects a ReadMoreOption's settings.
     */
    public static class Builder {

        private int textLength = 100;
        private int textLengthType = TYPE_CHARACTER;
        private String moreLabel = "read more";
        private String lessLabel = "read less";
        private int moreLabelColor = 0xFF0000FF;
        private int lessLabelColor = 0xFF0000FF;
        private boolean labelUnderLine;
        private boolean expandAnimation;

        public Builder(Context context) {
        }

        /**
         * Sets how much text shows when shortened.
         *
         * @param length         the number of characters or lines kept
         * @param textLengthType 2 to count characters; any other value counts lines
         */
        public Builder textLength(int length, int textLengthType) {
            this.textLength = length;
            this.textLengthType = textLengthType;
            return this;
        }

        public Builder moreLabel(String moreLabel) {
            this.moreLabel = moreLabel;
            return this;
        }

        public Builder lessLabel(String lessLabel) {
            this.lessLabel = lessLabel;
            return this;
        }

        public Builder moreLabelColor(int moreLabelColor) {
            this.moreLabelColor = moreLabelColor;
            return this;
        }

        public Builder lessLabelColor(int lessLabelColor) {
            this.lessLabelColor = lessLabelColor;
            return this;
        }

        /** Whether the labels are underlined. */
        public Builder labelUnderLine(boolean labelUnderLine) {
            this.labelUnderLine = labelUnderLine;
            return this;
        }

        /** Whether switching between short and whole text is animated. */
        public Builder expandAnimation(boolean expandAnimation) {
            this.expandAnimation = expandAnimation;
            return this;
        }

        public ReadMoreOption build() {
            return new ReadMoreOption(this);
        }
    }
}
