/*
 * A FrameLayout subclass with the three usual View constructors, so it can be inflated from a
 * layout or made in code; it adds no behaviour of its own.
 */
package com.dallalin.app.utils.videoTrimmer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The view of the video trimming screen (VideoTrimmingController keeps a reference to it). It
 * holds no trimming controls: nothing in the app opens that screen.
 */
public class HgLVideoTrimmer extends FrameLayout {

    public HgLVideoTrimmer(Context context) {
        super(context);
    }

    public HgLVideoTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HgLVideoTrimmer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
