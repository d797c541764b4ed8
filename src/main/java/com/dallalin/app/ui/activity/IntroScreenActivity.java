/*
 * Binds the intro pager, its dots and the Next, Previous and Skip controls to fields the
 * controller declares, then wires them to the controller's adapter and listeners. One
 * clickListener serves all three controls, so the controller tells them apart.
 */
package com.dallalin.app.ui.activity;

import android.os.Bundle;

import com.dallalin.app.R;
import com.dallalin.app.controller.activity.IntroScreenController;

/**
 * Intro slides shown once before sign-in; the pager, dots and buttons are declared by the
 * controller and only bound and wired here. Next on the last slide, or Skip, opens sign-in.
 */
public class IntroScreenActivity extends IntroScreenController {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen(this);
        // initView looks up views in this layout, so the layout has to be set first.
        setContentView(R.layout.activity_intro_screen);
        initView();
    }

    private void initView() {
        viewPager = findViewById(R.id.vp_intro_slider);
        dotsLayout = findViewById(R.id.ll_intro_dots);
        llButtonNext = findViewById(R.id.ll_btn_next);
        llButtonPrevious = findViewById(R.id.ll_btn_previous);
        tvSkipIntro = findViewById(R.id.txt_skip_intro);

        // Keeps the workspace id of an invitation for the sign-in screen.
        getBundleData();

        // The first slide starts with its dot active; the layout already hides Previous there.
        addBottomDots(0);

        introSliderPagerAdapter = new IntroSliderPagerAdapter();
        viewPager.setAdapter(introSliderPagerAdapter);
        // Page changes go to the controller's pagerChangeListener.
        viewPager.addOnPageChangeListener(pagerChangeListener);

        llButtonNext.setOnClickListener(clickListener);
        llButtonPrevious.setOnClickListener(clickListener);
        tvSkipIntro.setOnClickListener(clickListener);
    }
}
