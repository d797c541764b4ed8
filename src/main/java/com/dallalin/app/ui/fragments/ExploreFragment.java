/*
 * Explore screen's header and tab host. It shows the workspace logo, notification badge, profile
 * and enterprise buttons, switches the header between a normal mode and a search mode, and sets up
 * the tabs and pager. initView runs on every onResume, rebinding views and listeners and returning
 * the header to normal mode. Child tabs register through the second newInstance, which stores the
 * given tab in the static searchInterface field. Preferences supply the workspace image,
 * enterprise id and role, notification count and user id read here.
 */
package com.dallalin.app.ui.fragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.dallalin.app.R;
import com.dallalin.app.controller.fragments.ExploreFragmentController;
import com.dallalin.app.ui.activity.NotificationsScreenActivity;
import com.dallalin.app.ui.activity.WorkSpaceMenuScreenActivity;
import com.dallalin.app.ui.adapter.CustomViewPager;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.commons.ImageUtils;
import com.dallalin.app.utils.commons.Navigator;

public class ExploreFragment extends ExploreFragmentController implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ExploreFragment.
     */
    public static ExploreFragment newInstance(String param1, String param2) {
        // Both strings are packed into the arguments bundle, which onCreate reads back into
        // mParam1 and mParam2; arguments kept this way survive the system recreating the fragment.
        ExploreFragment fragment = new ExploreFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public static ExploreFragment newInstance(SearchInterface searchInterface) {
        ExploreFragment fragment = new ExploreFragment();
        // This assigns a static field, so the value is shared by every ExploreFragment and
        // outlives this instance; each later call replaces the tab registered before.
        ExploreFragment.searchInterface = searchInterface;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_explore, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        initView(getView());
    }

    private void initView(View view) {
        ivWorkSpaceLogo = view.findViewById(R.id.img_explore_frag_work_space_logo);
        ivSearchButton = view.findViewById(R.id.img_explore_frag_search_button);
        llFavorites = view.findViewById(R.id.ll_explore_frag_favorites_button);
        tabLayout = view.findViewById(R.id.tab_explore_fragment_tabs);
        customViewPager = view.findViewById(R.id.cvp_explore_fragment_pager_container);
        etSearchText = view.findViewById(R.id.edt_explore_frag_search_text);
        llSearchBox = view.findViewById(R.id.ll_explore_frag_search_box);
        tvClear = view.findViewById(R.id.txt_explore_frag_clear);
        ivNotificationsButton = view.findViewById(R.id.img_home_frag_notifications_button);
        ivProfile = view.findViewById(R.id.img_home_profile);
        tvNotificationCount = view.findViewById(R.id.txt_home_frag_notification_count);
        ivEnterprise = view.findViewById(R.id.img_home_frag_enterprise_button);

        // The enterprise button shows only when an enterprise id is stored and the role equals the
        // owner or admin string. For example, a stored id with the owner role gives VISIBLE, while
        // no stored id gives GONE whatever the role.
        if (!Pref.getValue(context, "enterprise_id", "").equals("")) {
            if (!Pref.getValue(context, "enterprise_role", "").equals(getString(R.string.enterprise_owner)) && !Pref.getValue(context, "enterprise_role", "").equals(getString(R.string.enterprise_admin)))
                ivEnterprise.setVisibility(View.GONE);
            else
                ivEnterprise.setVisibility(View.VISIBLE);

        } else {
            ivEnterprise.setVisibility(View.GONE);
        }

        ivEnterprise.setOnClickListener(this);


        // Each resume returns the header to normal mode: the search box and Clear are hidden, the
        // profile and search buttons are shown, and favorites is hidden.
        llSearchBox.setVisibility(View.GONE);
        tvClear.setVisibility(View.GONE);
        ivProfile.setVisibility(View.VISIBLE);
        ivSearchButton.setVisibility(View.VISIBLE);
        llFavorites.setVisibility(View.GONE);

        customViewPager.setOffscreenPageLimit(0);
        // With saving disabled, the pager does not restore its own state after recreation.
        customViewPager.setSaveEnabled(false);
        customViewPager.setOnPageChangeListener(new CustomViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // This keeps the tab strip in step with swipes by selecting the tab at the new
                // page index.
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                tab.select();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        String imageUri = Pref.getValue(context, "workSpaceImage", "");
        // Without a stored workspace image, a placeholder drawable is shown instead. It is tinted
        // with the thin text color through SRC_IN, so only its shape takes the color.
        if (!TextUtils.isEmpty(imageUri)) {
            Glide.with(context)
                    .asBitmap()
                    .centerCrop()
                    .load(imageUri)
                    .into(ImageUtils.getRoundedImageTarget(context,ivWorkSpaceLogo, 10));
        }else {
            ivWorkSpaceLogo.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.bg_rounded_corner_color_divider_with_border));
            ivWorkSpaceLogo.setColorFilter(ContextCompat.getColor(context, R.color.colorTextThin), PorterDuff.Mode.SRC_IN);
        }
        setupTabs();
        etSearchText.addTextChangedListener(searchTextListener);
        // The stored count is a string parsed with Integer.parseInt and defaults to 0 when absent.
        // For example, "3" shows a badge reading 3, while 0 hides it; a non-numeric stored value
        // throws NumberFormatException.
        int count = Integer.parseInt(Pref.getValue(context, "notificationCount", "0"));
        Log.d("NotificationCount T: ", String.valueOf(count));
        if (count > 0) {
            tvNotificationCount.setVisibility(View.VISIBLE);
            tvNotificationCount.setText(String.valueOf(count));
        } else {
            tvNotificationCount.setVisibility(View.GONE);
        }
        ivNotificationsButton.setVisibility(View.VISIBLE);
        ivWorkSpaceLogo.setOnClickListener(this);
        ivSearchButton.setOnClickListener(this);
        tvClear.setOnClickListener(this);
        ivProfile.setOnClickListener(this);
        ivNotificationsButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_explore_frag_work_space_logo:
                Navigator.startNewActivity(context, new WorkSpaceMenuScreenActivity(), null, false, false);
                break;
            case R.id.txt_explore_frag_clear:
                // Clear leaves search mode and restores the header buttons that the search button
                // hid.
                llSearchBox.setVisibility(View.GONE);
                tvClear.setVisibility(View.GONE);
                ivSearchButton.setVisibility(View.VISIBLE);
                llFavorites.setVisibility(View.GONE);
                // Shows the enterprise button only under the same conditions as initView.
                if (!Pref.getValue(context, "enterprise_id", "").equals("") && (Pref.getValue(context, "enterprise_role", "").equals(getString(R.string.enterprise_owner)) || Pref.getValue(context, "enterprise_role", "").equals(getString(R.string.enterprise_admin))))
                    ivEnterprise.setVisibility(View.VISIBLE);
                // Emptying the text also fires the search text watcher added in initView.
                etSearchText.setText("");
                ivNotificationsButton.setVisibility(View.VISIBLE);
                ivProfile.setVisibility(View.VISIBLE);
                // The badge is only re-shown here, never hidden, since search mode already hid it;
                // a zero count leaves it hidden.
                if (Integer.parseInt(Pref.getValue(context, "notificationCount", "0")) > 0) {
                    tvNotificationCount.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.img_explore_frag_search_button:
                // Search mode shows the box and Clear and hides every other header item, including
                // the badge and the enterprise button.
                llSearchBox.setVisibility(View.VISIBLE);
                tvClear.setVisibility(View.VISIBLE);
                ivSearchButton.setVisibility(View.GONE);
                llFavorites.setVisibility(View.GONE);
                ivNotificationsButton.setVisibility(View.GONE);
                tvNotificationCount.setVisibility(View.GONE);
                ivProfile.setVisibility(View.GONE);
                ivEnterprise.setVisibility(View.GONE);
                break;
            // The braces scope this case's fragment variable so it does not clash with the one
            // declared in the enterprise case below. user_id must be stored as a number, since
            // parseInt throws on an empty or non-numeric value.
            case R.id.img_home_profile: {
                Fragment fragment = YouFragment.newInstance(true, false, Integer.parseInt(Pref.getValue(context, "user_id", "")));
                loadFragment(fragment);
            }
            break;

            case R.id.img_home_frag_notifications_button:
                Navigator.startNewActivity(context, new NotificationsScreenActivity(), null, false, false);
                break;

            case R.id.img_home_frag_enterprise_button:
                // Like the profile screen, this is pushed onto the home container through
                // loadFragment.
                Fragment fragment = new EnterpriseFragment();
                loadFragment(fragment);
                break;
        }
    }
}
