/*
 * Builds the main list screen on top of DallalinFragmentController, whose shared fields it fills
 * and reads: Next, selectedTab, isPublished, isPagination, searchText, data and the header views.
 * Each onResume rebuilds the view wiring through initView and reloads the list for the stored
 * selectedTab, so returning to the screen shows fresh data on the same tab. Spinner tab changes,
 * swipe-to-refresh and end-of-list scrolling all go to the same three loaders: setDallaLinAPIData,
 * setArchivedListAPIData and setFavoriteListAPIData. Next is passed in empty for a first page, or
 * holding the cursor for a follow-on page. One onClick handles the header buttons; it either opens
 * another screen or toggles between the normal header and the search box.
 */
package com.dallalin.app.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.dallalin.app.R;
import com.dallalin.app.controller.fragments.DallalinFragmentController;
import com.dallalin.app.ui.activity.CreateDallalinActivity;
import com.dallalin.app.ui.activity.EndlessRecyclerViewScrollListener;
import com.dallalin.app.ui.activity.NotificationsScreenActivity;
import com.dallalin.app.ui.activity.SettingsScreenActivity;
import com.dallalin.app.ui.activity.WorkSpaceMenuScreenActivity;
import com.dallalin.app.ui.adapter.DallalinListAdapter;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.commons.ImageUtils;
import com.dallalin.app.utils.commons.Navigator;

public class DallalinFragment extends DallalinFragmentController implements View.OnClickListener {

    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Counts spinner selection callbacks so the listener can skip the first one; the
     * workspace-manager branch of initView resets it to 0 just before setting the spinner adapter.
     */
    int check = 0;

    public DallalinFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment DallalinFragment.
     */
    public static DallalinFragment newInstance(String param1, String param2) {
        // Arguments go through a Bundle so the system can restore them when it recreates the
        // fragment.
        DallalinFragment fragment = new DallalinFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment made with the no-arg constructor has no arguments, which leaves both fields
        // null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_dallalin, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // initView runs on every resume rather than once in onCreateView, so adapter, listeners
        // and the first list request are set up again each time the fragment becomes visible;
        // getView() is available because onCreateView has already returned.
        initView(getView());
    }

    private void initView(View view) {
        // With Next empty, onLoadMore does nothing until a loader stores a new cursor, so a scroll
        // during setup cannot request a page with the previous visit's cursor.
        Next = "";
        // The previous listener is removed before a new one is built; otherwise each resume would
        // stack another listener on the list, and one scroll would request the same page several
        // times.
        if (rc_dallalin != null && scrollListener != null) {
            rc_dallalin.removeOnScrollListener(scrollListener);
        }
        // Pages are fetched through the cursor in Next, not through the page number the listener
        // passes in. A search is sent without a cursor, so its results are not paged.
        scrollListener = new EndlessRecyclerViewScrollListener(dallaLinListLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // A page is fetched only when a cursor exists and the search text is empty.
                // selectedTab picks the loader, and isPublished tells the shared loader whether it
                // is loading published items (tab 0) or drafts (tab 3). isPagination is set true
                // to mark the request as a follow-on page.
                if (!Next.equals("") && searchText.equals("")) {
                    isPagination = true;
                    if (selectedTab == 3) {
                        isPublished = false;
                        setDallaLinAPIData("", Next);
                    } else if (selectedTab == 0) {
                        isPublished = true;
                        setDallaLinAPIData("", Next);
                    } else if (selectedTab == 2) {
                        setArchivedListAPIData("", Next);
                    } else if (selectedTab == 1) {
                        setFavoriteListAPIData("", Next);
                    }
                }
            }
        };
        ll_lm_post_type = view.findViewById(R.id.ll_lm_post_type);
        spTypes = view.findViewById(R.id.sp_dallalin_type);
        ivCreateLM = view.findViewById(R.id.img_create_button);
        ivWorkSpaceLogo = view.findViewById(R.id.img_home_frag_work_space_logo);
        ivSearchButton = view.findViewById(R.id.img_home_frag_search_button);
        ivNotificationsButton = view.findViewById(R.id.img_home_frag_notifications_button);
        etSearchText = view.findViewById(R.id.edt_explore_frag_search_text);
        llSearchBox = view.findViewById(R.id.ll_explore_frag_search_box);
        tvClear = view.findViewById(R.id.txt_explore_frag_clear);
        tvNotificationCount = view.findViewById(R.id.txt_home_frag_notification_count);
        tvNoData = view.findViewById(R.id.txt_todo_no_data);
        ivProfile = view.findViewById(R.id.img_home_profile);

        rc_dallalin = (RecyclerView) view.findViewById(R.id.rc_dallalin);
        rc_dallalin.setLayoutManager(dallaLinListLayoutManager);
        // A new adapter over the controller's shared data list is built on each resume, with this
        // fragment passed as its third argument.
        dallalinListAdapter = new DallalinListAdapter(context, data,
                this);
        rc_dallalin.setAdapter(dallalinListAdapter);
        rc_dallalin.addOnScrollListener(scrollListener);
        // The header always starts in its normal state, with the search box and Clear hidden and
        // the profile, search and notification buttons shown; the account-type branch further down
        // may hide some of them again.
        llSearchBox.setVisibility(View.GONE);
        tvClear.setVisibility(View.GONE);
        ivProfile.setVisibility(View.VISIBLE);
        ivSearchButton.setVisibility(View.VISIBLE);
        ivNotificationsButton.setVisibility(View.VISIBLE);
        ivEnterprise = view.findViewById(R.id.img_enterprise);
        // The enterprise button is shown only when an enterprise_id is stored and enterprise_role
        // matches the owner or admin string. For example, role admin with a stored id gives
        // VISIBLE, while the same role with an empty id gives GONE.
        if (!Pref.getValue(context, "enterprise_id", "").equals("")) {
            if (!Pref.getValue(context, "enterprise_role", "").equals(getString(R.string.enterprise_owner))
                    && !Pref.getValue(context, "enterprise_role", "").equals(getString(R.string.enterprise_admin))) {
                ivEnterprise.setVisibility(View.GONE);
            } else {
                ivEnterprise.setVisibility(View.VISIBLE);
            }
        } else {
            ivEnterprise.setVisibility(View.GONE);
        }
        ivEnterprise.setOnClickListener(this);

        AdapterView.OnItemSelectedListener clickListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // With check starting at 0, the first callback only raises it to 1 and is ignored;
                // from the second callback on, the chosen tab is loaded.
                check++;
                if (check > 1) {
                    // For workspace managers only positions 0 and 1 are acted on. Other accounts
                    // map 0 to published, 1 to favourite, 2 to archived and 3 to draft. Every
                    // branch clears Next and isPagination so the chosen tab loads from its first
                    // page.
                    if (Pref.getValue(context, "account_type", "").equals(getString(R.string.workspace_manager))) {
                        if (position == 0) {
                            /*PUBLISH TAB*/
                            isPublished = true;
                            isPagination = false;
                            Next = "";
                            selectedTab = 0;
                            setDallaLinAPIData("", Next);
                        } else if (position == 1) {
                            /*FAVOURITE TAB*/
                            isPagination = false;
                            Next = "";
                            selectedTab = 1;
                            setFavoriteListAPIData("", Next);
                        }
                    } else {
                        if (position == 3) {
                            /*DRAFT TAB*/
                            isPublished = false;
                            isPagination = false;
                            Next = "";
                            selectedTab = 3;
                            setDallaLinAPIData("", Next);
                        } else if (position == 0) {
                            /*PUBLISH TAB*/
                            isPublished = true;
                            isPagination = false;
                            Next = "";
                            selectedTab = 0;
                            setDallaLinAPIData("", Next);
                        } else if (position == 2) {
                            /*ARCHIVED TAB*/
                            isPagination = false;
                            Next = "";
                            selectedTab = 2;
                            setArchivedListAPIData("", Next);
                        } else if (position == 1) {
                            /*FAVOURITE TAB*/
                            isPagination = false;
                            Next = "";
                            selectedTab = 1;
                            setFavoriteListAPIData("", Next);
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        };
        swl_dallalin = (SwipeRefreshLayout) view.findViewById(R.id.swl_dallalin);
        swl_dallalin.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh indicator is stopped at once rather than after the request, and the
                // current tab reloads from its first page; a selectedTab outside 0–3 loads
                // nothing.
                swl_dallalin.setRefreshing(false);
                if (selectedTab == 3) {
                    isPublished = false;
                    isPagination = false;
                    Next = "";
                    setDallaLinAPIData("", Next);
                } else if (selectedTab == 0) {
                    isPublished = true;
                    isPagination = false;
                    Next = "";
                    setDallaLinAPIData("", Next);
                } else if (selectedTab == 2) {
                    isPagination = false;
                    Next = "";
                    setArchivedListAPIData("", Next);
                } else if (selectedTab == 1) {
                    isPagination = false;
                    Next = "";
                    setFavoriteListAPIData("", Next);
                }
            }
        });
        // Search text changes are handled by the controller's searchTextListener, whose non-empty
        // text also stops onLoadMore from paging.
        spTypes.setOnItemSelectedListener(clickListener);
        etSearchText.addTextChangedListener(searchTextListener);

        ivWorkSpaceLogo.setOnClickListener(this);
        ivSearchButton.setOnClickListener(this);
        ivNotificationsButton.setOnClickListener(this);
        tvClear.setOnClickListener(this);
        ivProfile.setOnClickListener(this);
        ivCreateLM.setOnClickListener(this);

        // For workspace managers, the create and notification controls are INVISIBLE rather than
        // GONE, so they keep their space in the header. The manager spinner is filled here, and
        // setSelection restores selectedTab. Resetting check first makes the callback that follows
        // setting the adapter the one that gets skipped.
        if (Pref.getValue(context, "account_type", "").equals(getString(R.string.workspace_manager))) {
            ivCreateLM.setVisibility(View.INVISIBLE);
            ivNotificationsButton.setVisibility(View.INVISIBLE);
            tvNotificationCount.setVisibility(View.INVISIBLE);
            ArrayAdapter<String> spAdapter = new ArrayAdapter<>(getContext(),
                    android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.wm_spinnerItems));
            spAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            check = 0;
            spTypes.setAdapter(spAdapter);
            spTypes.setSelection(selectedTab);
        } else {
            ivCreateLM.setVisibility(View.VISIBLE);
            ivNotificationsButton.setVisibility(View.VISIBLE);
            tvNotificationCount.setVisibility(View.VISIBLE);
        }
        // The count is stored as a string, and parseInt throws NumberFormatException if it is not
        // a whole number; the default "0" hides the badge.
        int notificationCount = Integer.parseInt(Pref.getValue(context, "notificationCount", "0"));
        Log.d("NotificationCount T: ", String.valueOf(notificationCount));
        if (notificationCount > 0) {
            tvNotificationCount.setVisibility(View.VISIBLE);
            tvNotificationCount.setText(String.valueOf(notificationCount));
        } else {
            tvNotificationCount.setVisibility(View.GONE);
        }
        String workSpaceImageUrl = Pref.getValue(context, "workSpaceImage", "");
        // First-page load for the remembered tab on every resume, using the same mapping as
        // refresh: 3 draft, 0 published, 2 archived, 1 favourite.
        if (selectedTab == 3) {
            /*DRAFT TAB*/
            isPublished = false;
            isPagination = false;
            Next = "";
            setDallaLinAPIData("", Next);
        } else if (selectedTab == 0) {
            /*PUBLISH TAB*/
            isPublished = true;
            isPagination = false;
            Next = "";
            setDallaLinAPIData("", Next);
        } else if (selectedTab == 2) {
            /*ARCHIVED TAB*/
            isPagination = false;
            Next = "";
            setArchivedListAPIData("", Next);
        } else if (selectedTab == 1) {
            /*FAVOURITE TAB*/
            isPagination = false;
            Next = "";
            setFavoriteListAPIData("", Next);
        }
        // A stored workspace image is loaded as a bitmap, center-cropped and handed to
        // ImageUtils.getRoundedImageTarget with 10; without one, a bordered placeholder drawable
        // is shown, tinted with colorTextThin through SRC_IN.
        if (!TextUtils.isEmpty(workSpaceImageUrl)) {
            Glide.with(context)
                    .asBitmap()
                    .centerCrop()
                    .load(workSpaceImageUrl)
                    .into(ImageUtils.getRoundedImageTarget(context, ivWorkSpaceLogo, 10));
        } else {
            ivWorkSpaceLogo.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.bg_rounded_corner_color_divider_with_border));
            ivWorkSpaceLogo.setColorFilter(ContextCompat.getColor(context, R.color.colorTextThin), android.graphics.PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Each case opens an activity through Navigator,
        // loads a fragment through the controller's loadFragment, or swaps which header controls
        // are visible.
        switch (v.getId()) {
            case R.id.img_home_frag_work_space_logo:
                Navigator.startNewActivity(context, new WorkSpaceMenuScreenActivity(), null, false, false);
                break;
            case R.id.img_home_profile:
                // Workspace managers and learners open the settings screen. Other accounts open
                // their own YouFragment profile, with the id parsed from the stored user_id; an
                // empty or non-numeric value throws NumberFormatException here.
                if (Pref.getValue(context, "account_type", "").equals(getString(R.string.workspace_manager))
                        || Pref.getValue(context, "account_type", "").equals(getString(R.string.learner))) {
                    Navigator.startNewActivity(context, new SettingsScreenActivity(), null, false, false);
                } else {
                    loadFragment(YouFragment.newInstance(true, false,
                            Integer.parseInt(Pref.getValue(context, "user_id", ""))));
                }
                break;
            case R.id.img_home_frag_search_button:
                // In search mode, the search box and Clear replace every other header control,
                // including the enterprise button and the notification badge.
                llSearchBox.setVisibility(View.VISIBLE);
                tvClear.setVisibility(View.VISIBLE);
                ivSearchButton.setVisibility(View.GONE);
                ivNotificationsButton.setVisibility(View.GONE);
                ivEnterprise.setVisibility(View.GONE);
                tvNotificationCount.setVisibility(View.GONE);
                ivProfile.setVisibility(View.GONE);
                break;
            case R.id.img_home_frag_notifications_button:
                Navigator.startNewActivity(context, new NotificationsScreenActivity(), null, false, false);
                break;
            case R.id.img_create_button:
                Navigator.startNewActivity(context, new CreateDallalinActivity(), null, false, false);
                break;
            case R.id.txt_explore_frag_clear:
                // Clear reverses search mode and restores controls by the same rules as initView.
                // The notification button comes back only for accounts other than workspace
                // manager, and its badge only when the stored count is above 0.
                llSearchBox.setVisibility(View.GONE);
                tvClear.setVisibility(View.GONE);
                ivSearchButton.setVisibility(View.VISIBLE);
                ivProfile.setVisibility(View.VISIBLE);
                // Enterprise button is only shown to enterprise owners and admins
                if (!Pref.getValue(context, "enterprise_id", "").equals("")
                        && (Pref.getValue(context, "enterprise_role", "").equals(getString(R.string.enterprise_owner))
                        || Pref.getValue(context, "enterprise_role", "").equals(getString(R.string.enterprise_admin)))) {
                    ivEnterprise.setVisibility(View.VISIBLE);
                }
                int notificationCount = Integer.parseInt(Pref.getValue(context, "notificationCount", "0"));
                if (!Pref.getValue(context, "account_type", "").equals(getString(R.string.workspace_manager))) {
                    ivNotificationsButton.setVisibility(View.VISIBLE);
                    if (notificationCount > 0) {
                        tvNotificationCount.setVisibility(View.VISIBLE);
                    }
                }
                // setText("") notifies searchTextListener synchronously, so currentPage and
                // isPagination are already reset when that listener runs; Next is cleared only
                // after it returns.
                currentPage = 1;
                isPagination = false;
                etSearchText.setText("");
                Next = "";
                break;
            case R.id.img_enterprise :
                // Opens the enterprise screen inside the app through the controller's
                // loadFragment, the same route used for the profile fragment.
                loadFragment(new EnterpriseFragment());
                break;
            default:
                break;
        }
    }
}
