/*
 * Runs an introduction of three slides in a ViewPager with dot indicators and Next, Previous and
 * Skip controls, then sends the user to sign-in or sign-up. getBundleData reads optional
 * invitation data from the launching intent. The page-change listener redraws the dots and toggles
 * the controls for each selected page. The click listener moves between slides or, on the last
 * slide or on Skip, records in Pref that the intro was shown and opens the next screen. The screen
 * chosen and the extras forwarded both depend on the invitation fields filled by getBundleData.
 */
package com.dallalin.app.controller.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dallalin.app.R;
import com.dallalin.app.ui.activity.BaseActivity;
import com.dallalin.app.ui.activity.SignInScreenActivity;
import com.dallalin.app.ui.activity.SignUpScreenActivity;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.commons.Navigator;

public class IntroScreenController extends BaseActivity {
    /**
     * The array length fixes the page count, the dot count and the index treated as the last
     * slide.
     */
    int[] layouts = {R.layout.intro_slide0, R.layout.intro_slide1, R.layout.intro_slide2};
    public IntroSliderPagerAdapter introSliderPagerAdapter;

    public ViewPager viewPager;
    public LinearLayout dotsLayout, llButtonNext, llButtonPrevious;
    public TextView tvSkipIntro;

    /**
     * Stays empty unless the launching intent carries an invitation. It is forwarded, with the
     * invited e-mail, only when non-empty; an invited new user then signs up, as the splash sends
     * one when the intro has been shown.
     */
    private String workSpaceId = "";
    private String invitedUserEmail = "";
    /**
     * Defaults to false, which sends an invited user to sign-up.
     */
    private boolean isInvitedUserExisting;

    public void getBundleData() {
        //get Bundle data from intent
        if (getIntent() != null) {
            Bundle bundle = getIntent().getBundleExtra("bundle_data");
            if (bundle != null) {
                // The e-mail and the existing-user flag are read only when a workspace id is
                // present; Bundle returns null and false for absent keys.
                if (bundle.containsKey("workSpaceId")) {
                    this.workSpaceId = bundle.getString("workSpaceId");
                    this.invitedUserEmail = bundle.getString("invitedUserEmail");
                    this.isInvitedUserExisting = bundle.getBoolean("isInvitedUserExisting");
                }
            }
        }
    }

    /**
     * Rebuilds every dot on each call rather than updating the existing ones.
     */
    public void addBottomDots(int currentPage) {
        ImageView[] dots = new ImageView[layouts.length];
        int[] colorsActive = getResources().getIntArray(R.array.array_dot_active);
        int[] colorsInactive = getResources().getIntArray(R.array.array_dot_inactive);
        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new ImageView(this);
            // The indicator drawable is looked up by name at runtime, and the same image is used
            // for every dot.
            int id = getResources().getIdentifier("@drawable/ic_intro_dot_indicator", null, getPackageName());
            dots[i].setImageDrawable(getResources().getDrawable(id));
            // Each dot first gets the inactive colour for the current page, then the dot at
            // currentPage is retinted with the active colour. For example, on page 1 all three
            // dots take colorsInactive[1] and dot 1 takes colorsActive[1]. Both colour arrays
            // therefore need an entry for every page index.
            dots[i].setColorFilter(colorsInactive[currentPage]);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // A 30-pixel right margin separates neighbouring dots.
            layoutParams.setMargins(0, 0, 30, 0);
            dots[i].setLayoutParams(layoutParams);
            dotsLayout.addView(dots[i]);
        }
        if (dots.length > 0)
            dots[currentPage].setColorFilter(colorsActive[currentPage]);
    }

    public ViewPager.OnPageChangeListener pagerChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            addBottomDots(position);
            // The first page hides Previous, and the last page makes Skip invisible while keeping
            // its space. A middle page shows Skip and Previous and leaves Next as it was.
            if (position == 0) {
                tvSkipIntro.setVisibility(View.VISIBLE);
                llButtonNext.setVisibility(View.VISIBLE);
                llButtonPrevious.setVisibility(View.GONE);

            } else if (position == layouts.length - 1) {
                tvSkipIntro.setVisibility(View.INVISIBLE);
                llButtonNext.setVisibility(View.VISIBLE);
                llButtonPrevious.setVisibility(View.VISIBLE);
            } else {
                tvSkipIntro.setVisibility(View.VISIBLE);
                llButtonPrevious.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.ll_btn_next:
                    //check if we are in last screen, then open sign in screen
                    int current = viewPager.getCurrentItem();
                    // Next moves forward until the last slide. On the last slide it marks the
                    // intro as shown and opens sign-in (sign-up for an invited new user) instead.
                    if (current < layouts.length - 1) {
                        viewPager.setCurrentItem(current + 1);
                    } else {
                        Pref.setValueboolean(context, "isIntroShown", true);
                        Bundle data = new Bundle();
                        // Invitation extras are forwarded only when a workspace id was received;
                        // without one the bundle stays empty.
                        if (!TextUtils.isEmpty(workSpaceId)) {
                            data.putString("workSpaceId", workSpaceId);
                            data.putString("invitedUserEmail", invitedUserEmail);
                        }
                        // Sign-in is chosen when there is no invitation or the invited user
                        // already exists, and sign-up otherwise. For example, a workSpaceId with
                        // isInvitedUserExisting false opens sign-up with the id and e-mail.
                        Navigator.startNewActivity(context, TextUtils.isEmpty(workSpaceId) || isInvitedUserExisting
                                ? new SignInScreenActivity() : new SignUpScreenActivity(), data, true, true);
                    }
                    break;

                case R.id.ll_btn_previous:
                    //For moving to previous pages
                    int current2 = viewPager.getCurrentItem();
                    // Previous does nothing on the first slide.
                    if (current2 > 0) {
                        viewPager.setCurrentItem(current2 - 1);
                    }
                    break;

                case R.id.txt_skip_intro:
                    //For skipping the intro slides.
                    Pref.setValueboolean(context, "isIntroShown", true);
                    // Skip does the same as Next on the last slide, but from any page.
                    Bundle data = new Bundle();
                    if (!TextUtils.isEmpty(workSpaceId)) {
                        data.putString("workSpaceId", workSpaceId);
                        data.putString("invitedUserEmail", invitedUserEmail);
                    }
                    Navigator.startNewActivity(context, TextUtils.isEmpty(workSpaceId) || isInvitedUserExisting
                            ? new SignInScreenActivity() : new SignUpScreenActivity(), data, true, true);
                    break;
            }
        }
    };

    public class IntroSliderPagerAdapter extends PagerAdapter {
        private LayoutInflater layoutInflater;

        public IntroSliderPagerAdapter() {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(layouts[position], container, false);
            // The view is attached to the container and also returned as the page key. That is why
            // isViewFromObject compares by identity and destroyItem casts the key back to a View.
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return layouts.length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
