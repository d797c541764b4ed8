/*
 * Tests the intro slides. Tapping Next through every slide, or tapping Skip, must start the
 * sign-in screen and set Pref's isIntroShown flag to true. The flag is checked right after the
 * start, so it must already be set when sign-in begins.
 */
package com.dallalin.app.ui;

import static com.dallalin.app.AppTestSupport.context;
import static com.dallalin.app.AppTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dallalin.app.R;
import com.dallalin.app.ui.activity.IntroScreenActivity;
import com.dallalin.app.ui.activity.SignInScreenActivity;
import com.dallalin.app.utils.Pref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J2: the intro slides end on sign-in, and the intro is not shown again. */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    @Test
    public void nextThroughTheSlidesEndsOnSignIn() throws Exception {
        IntroScreenActivity intro = Robolectric.buildActivity(IntroScreenActivity.class).setup().get();
        // The first two Next taps only move between slides. nextStarted returns null after waiting
        // 300 ms, proving nothing was started.
        for (int slide = 0; slide < 2; slide++) {
            intro.findViewById(R.id.ll_btn_next).performClick();
            assertNull("still on the slides", nextStarted(intro, 300));
        }
        // The third tap, on the last slide, is the one expected to start sign-in.
        intro.findViewById(R.id.ll_btn_next).performClick();
        Intent signIn = nextStarted(intro, 2000);
        assertEquals(SignInScreenActivity.class.getName(), signIn.getComponent().getClassName());
        assertTrue(Pref.getValueboolean(context(), "isIntroShown", false));
    }

    @Test
    public void skipGoesStraightToSignIn() throws Exception {
        IntroScreenActivity intro = Robolectric.buildActivity(IntroScreenActivity.class).setup().get();
        // Skip must start sign-in from the first slide, without stepping through the slides.
        intro.findViewById(R.id.txt_skip_intro).performClick();
        assertEquals(SignInScreenActivity.class.getName(), nextStarted(intro, 2000).getComponent().getClassName());
        assertTrue(Pref.getValueboolean(context(), "isIntroShown", false));
    }
}
