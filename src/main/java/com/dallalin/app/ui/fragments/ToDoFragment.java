package com.dallalin.app.ui.fragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.dallalin.app.R;
import com.dallalin.app.network.responseModel.ToDoResponseModel;
import com.dallalin.app.ui.activity.NotificationsScreenActivity;
import com.dallalin.app.ui.activity.SettingsScreenActivity;
import com.dallalin.app.ui.activity.WorkSpaceMenuScreenActivity;
import com.dallalin.app.ui.adapter.CustomViewPager;
import com.dallalin.app.ui.adapter.ToDoAdapter;
import com.dallalin.app.ui.adapter.ToDoTabsViewPagerAdapter;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.commons.ImageUtils;
import com.dallalin.app.utils.commons.Navigator;
import com.dallalin.app.utils.commons.PaginationScrollListener;

import java.util.ArrayList;
import java.util.List;

public class ToDoFragment extends BaseFragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    ImageView ivWorkSpaceLogo, ivProfile, ivNotificationsButton, ivClose, ivUserImage, ivEnterprise, ivSearchButton;
    EditText etSearchText;
    LinearLayout llSearchBox;
    TextView tvClear, tvNoData, tvNotificationCount;
    RecyclerView rc_todo_list;
    ToDoAdapter toDoAdapter;
    TabLayout tabToDo;
    CustomViewPager customViewPager;
    public boolean isPagination = false;
    public int currentPage = 1, totalPages = 1;
    private boolean isLoading = false;
    private boolean isLastPage = false;
    public List<ToDoResponseModel.DataEditAnswerResponseModel.QuestionsEditAnswerResponseModel>
            notificationsList = new ArrayList<>();
    public LinearLayoutManager notificationSomeOneAskedLayoutManager = new LinearLayoutManager(context);
    String searchText = "";
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, and
     * the runnable below is posted to it.
     */
    final Handler handler = new Handler();
    /**
     * Runs once typing pauses. It reads the pager position when it runs, not when the key was
     * pressed, so the tab showing at the end of the delay picks the target. Position 0 goes to
     * searchQuestion, positions 1 to 3 go to searchChecklist, and any other position is ignored.
     */
    Runnable runnable = new Runnable() {
        public void run() {
            int currentPosition = customViewPager.getCurrentItem();
            switch (currentPosition) {
                case 0:
                    searchInterface.searchQuestion(searchText);
                    break;
                case 1:
                case 2:
                case 3:
                    searchInterface.searchChecklist(searchText);
                    break;
            }
        }
    };
    /**
     * Here loadMoreItems only sets the loading flags and advances currentPage; it sends no
     * request. The listener is built over notificationSomeOneAskedLayoutManager, so that field
     * must be initialised above it.
     */
    public PaginationScrollListener paginationScrollListener = new PaginationScrollListener(notificationSomeOneAskedLayoutManager) {

        @Override
        protected void loadMoreItems() {
            isPagination = true;
            isLoading = true;
            currentPage += 1;
        }

        @Override
        public int getTotalPageCount() {
            return totalPages;
        }

        @Override
        public boolean isLastPage() {
            return isLastPage;
        }

        @Override
        public boolean isLoading() {
            return isLoading;
        }
    };
    public ToDoTabsViewPagerAdapter viewPagerAdapter;
    private String mParam1;
    private String mParam2;
    public static SearchInterface searchInterface;

    public ToDoFragment() {
        // Required empty public constructor
    }

    /**
     * Argument-bundle factory; the two strings are read back into mParam1 and mParam2 in onCreate.
     */
    public static ToDoFragment newInstance(String param1, String param2) {
        ToDoFragment fragment = new ToDoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public static ToDoFragment newInstance(SearchInterface searchInterface1) {
        ToDoFragment fragment = new ToDoFragment();
        searchInterface = searchInterface1;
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_todo, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        ivWorkSpaceLogo = view.findViewById(R.id.img_home_frag_work_space_logo);
        ivSearchButton = view.findViewById(R.id.img_home_frag_search_button);
        ivNotificationsButton = view.findViewById(R.id.img_home_frag_notifications_button);
        etSearchText = view.findViewById(R.id.edt_explore_frag_search_text);
        llSearchBox = view.findViewById(R.id.ll_explore_frag_search_box);
        tvClear = view.findViewById(R.id.txt_explore_frag_clear);
        tvNotificationCount = view.findViewById(R.id.txt_home_frag_notification_count);
        ivProfile = view.findViewById(R.id.img_home_profile);
        tabToDo = view.findViewById(R.id.tab_todo_tabs);
        customViewPager = view.findViewById(R.id.cvp_todo_pager_container);
        // The watcher is attached before any text is set, so later programmatic setText calls,
        // such as the clear button's, also schedule a search.
        etSearchText.addTextChangedListener(searchTextListener);

        ivEnterprise= view.findViewById(R.id.img_home_enterprise);
        // GONE frees the button's space; onClick applies the same rule again when search is
        // closed.
        if (!isEnterpriseManager()) {
            ivEnterprise.setVisibility(View.GONE);
        }
        ivEnterprise.setOnClickListener(this);

        ivWorkSpaceLogo.setOnClickListener(this);
        ivSearchButton.setOnClickListener(this);
        ivNotificationsButton.setOnClickListener(this);
        tvClear.setOnClickListener(this);
        ivProfile.setOnClickListener(this);

        customViewPager.setOffscreenPageLimit(0);
        // The pager saves no instance state of its own, so a recreated fragment starts from a
        // fresh adapter rather than a restored page.
        customViewPager.setSaveEnabled(false);

        customViewPager.setOnPageChangeListener(new CustomViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab strip in step when the page is changed by swiping.
                tabToDo.getTabAt(position).select();
            }
        });
        // The count is stored as text. The default "0" keeps the badge hidden when nothing is
        // stored: "3" shows the badge reading 3, while "0" hides it. A stored value that is not a
        // decimal integer makes parseInt throw.
        String mNotificationCount = Pref.getValue(context, "notificationCount", "0");
        int notificationCount = Integer.parseInt(mNotificationCount);
        Log.d("NotificationCount T: ", String.valueOf(notificationCount));
        if (notificationCount > 0) {
            tvNotificationCount.setVisibility(View.VISIBLE);
            tvNotificationCount.setText(String.valueOf(notificationCount));
        } else {
            tvNotificationCount.setVisibility(View.GONE);
        }
        // Learner accounts never see the bell or the badge; INVISIBLE keeps their space so the
        // header layout does not shift.
        if (Pref.getValue(context, "account_type", "").equals(getString(R.string.learner))) {
            ivNotificationsButton.setVisibility(View.INVISIBLE);
            tvNotificationCount.setVisibility(View.INVISIBLE);
        }
        String workSpaceImageUrl = Pref.getValue(context, "workSpaceImage", "");
        // A stored URL is centre-cropped and loaded as a bitmap into the target from
        // ImageUtils.getRoundedImageTarget. With no URL, a bordered placeholder drawable is tinted
        // with colorTextThin.
        if (!TextUtils.isEmpty(workSpaceImageUrl)) {
            Glide.with(context).asBitmap().centerCrop().load(workSpaceImageUrl).into(ImageUtils.getRoundedImageTarget(context, ivWorkSpaceLogo, 10));
        } else {
            ivWorkSpaceLogo.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.bg_rounded_corner_color_divider_with_border));
            ivWorkSpaceLogo.setColorFilter(ContextCompat.getColor(context, R.color.colorTextThin), PorterDuff.Mode.SRC_IN);
        }
        setupTabs();
    }

    // Only enterprise owners and admins get the enterprise button
    private boolean isEnterpriseManager() {
        // With no stored enterprise_id the result is false, whatever role is stored.
        if (Pref.getValue(context, "enterprise_id", "").equals("")) {
            return false;
        }
        return Pref.getValue(context, "enterprise_role", "").equals(getString(R.string.enterprise_owner)) ||
                Pref.getValue(context, "enterprise_role", "").equals(getString(R.string.enterprise_admin));
    }

    public void setupTabs() {
        tabToDo.setSelectedTabIndicatorColor(ResourcesCompat.getColor(getResources(),
                R.color.colorPrimary, context.getTheme()));
        viewPagerAdapter = new ToDoTabsViewPagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, context);
        customViewPager.setAdapter(viewPagerAdapter);
        // setupWithViewPager builds the tabs from the adapter's page titles and links tab taps to
        // page changes.
        tabToDo.setupWithViewPager(customViewPager);
    }

    public TextWatcher searchTextListener = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // The latest text is kept in a field because the runnable reads it when it fires, not
            // when it was posted.
            searchText = s.toString();
            // Removing the pending run before reposting debounces typing. Typing "abc" quickly
            // posts three times, but only one search runs: for "abc", 1500 ms after the last
            // keystroke.
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 1500);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opening search hides every other header button so the search box has the row to
            // itself.
            case R.id.img_home_frag_search_button:
                llSearchBox.setVisibility(View.VISIBLE);
                tvClear.setVisibility(View.VISIBLE);
                ivSearchButton.setVisibility(View.GONE);
                ivNotificationsButton.setVisibility(View.GONE);
                tvNotificationCount.setVisibility(View.GONE);
                ivProfile.setVisibility(View.GONE);
                ivEnterprise.setVisibility(View.GONE);
                break;
            // Closing search restores the header with the same Pref checks as initView. The badge
            // comes back only for non-learners whose stored count is above 0.
            case R.id.txt_explore_frag_clear:
                llSearchBox.setVisibility(View.GONE);
                tvClear.setVisibility(View.GONE);
                ivSearchButton.setVisibility(View.VISIBLE);
                ivProfile.setVisibility(View.VISIBLE);
                if (isEnterpriseManager()) {
                    ivEnterprise.setVisibility(View.VISIBLE);
                }
                String mNotificationCount = Pref.getValue(context, "notificationCount", "0");
                int notificationCount = Integer.parseInt(mNotificationCount);
                if (!Pref.getValue(context, "account_type", "").equals(getString(R.string.learner))) {
                    ivNotificationsButton.setVisibility(View.VISIBLE);
                    if (notificationCount > 0) {
                        tvNotificationCount.setVisibility(View.VISIBLE);
                    }
                }
                // Paging is reset before the text is cleared because setText("") fires
                // searchTextListener. After 1500 ms that sends an empty search, and on the
                // questions page searchQuestion("") reloads page 1 unfiltered.
                currentPage = 1;
                isPagination = false;
                etSearchText.setText("");
                break;
            case R.id.img_home_frag_work_space_logo:
                Navigator.startNewActivity(context, new WorkSpaceMenuScreenActivity(), null, false, false);
                break;
            case R.id.img_home_frag_notifications_button:
                Navigator.startNewActivity(context, new NotificationsScreenActivity(), null, false, false);
                break;
            case R.id.img_home_profile:
                // Workspace managers and learners go to the settings screen. Every other account
                // type opens YouFragment for its own user, which needs user_id stored as a decimal
                // integer.
                if (Pref.getValue(context, "account_type", "").equals(getString(R.string.workspace_manager))
                        || Pref.getValue(context, "account_type", "").equals(getString(R.string.learner))) {
                    Navigator.startNewActivity(context, new SettingsScreenActivity(), null, false, false);
                } else {
                    loadFragment(YouFragment.newInstance(true, false, Integer.parseInt(Pref.getValue(context, "user_id", ""))));
                }
                break;
            case R.id.img_home_enterprise:
                // The enterprise button is made visible only when isEnterpriseManager() is true,
                // so only owners and admins can reach this branch.
                loadFragment(new EnterpriseFragment());
                break;
        }
    }

    public interface SearchInterface {
        void searchQuestion(String searchText);

        void searchChecklist(String searchText);
    }
}
