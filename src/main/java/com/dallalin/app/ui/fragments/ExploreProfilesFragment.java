/*
 * Profiles tab of the explore screen, listing all profiles or only favorites depending on a flag
 * passed in the arguments and toggled by a spinner. The views, adapter and scroll listener are
 * wired in initView on every onResume, which empties profilesList and requests data through
 * setGetProfilesAPIData. After wiring, the tab registers itself as the parent's static search
 * target, so searchProfile reloads with the typed text; the topic and answer callbacks do nothing
 * here.
 */
package com.dallalin.app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.R;
import com.dallalin.app.controller.fragments.ExploreFragmentController;
import com.dallalin.app.controller.fragments.ExploreProfilesFragmentController;
import com.dallalin.app.ui.adapter.ExploreProfilesListAdapter;

public class ExploreProfilesFragment extends ExploreProfilesFragmentController implements ExploreFragmentController.SearchInterface {

    public static ExploreProfilesFragment newInstance(boolean isFavorites) {
        ExploreProfilesFragment fragment = new ExploreProfilesFragment();
        Bundle args = new Bundle();
        args.putBoolean("isFavorite", isFavorites);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isFavorite = getArguments().getBoolean("isFavorite");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_explore_profiles, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void initView(View view) {
        rvProfiles = view.findViewById(R.id.rc_explore_profiles_list);
        tvNoProfiles = view.findViewById(R.id.txt_explore_profile_no_profiles);

        spType = view.findViewById(R.id.sp_explore_post_type);
        AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Position 1 selects favorites. When the position already matches isFavorite
                // nothing reloads, which also absorbs the spinner's own initial callback.
                if ((position == 1) == isFavorite) {
                    return;
                }
                if (position == 1) {
                    isFavorite = true;
                } else {
                    isFavorite = false;
                }
                isPagination = false;
                currentPage = 1;
                setGetProfilesAPIData("");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        };
        // The spinner is synced before the listener is attached, so this selection triggers no
        // reload by itself.
        if ((spType.getSelectedItemPosition() == 1) != isFavorite) {
            spType.setSelection(isFavorite ? 1 : 0, false);
        }
        spType.setOnItemSelectedListener(listener);

        // The list is emptied in place before the new adapter wraps it, so entries from the last
        // visit are dropped before reloading.
        if (profilesList != null) {
            profilesList.clear();
        }

        if(isFavorite){
            tvNoProfiles.setHint(getString(R.string.no_favorite_profiles));
        }else {
            tvNoProfiles.setHint(getString(R.string.no_explore_profiles));
        }

        // A new adapter is built over the same list object on every resume, replacing the previous
        // adapter on the RecyclerView.
        adapter = new ExploreProfilesListAdapter(context, profilesList, this);
        rvProfiles.setLayoutManager(profilesLayoutManager);
        rvProfiles.setAdapter(adapter);
        rvProfiles.addOnScrollListener(paginationScrollListener);
        // currentPage is not touched here; onPause sets it back to 1 when the tab is left.
        isPagination = false;
        setGetProfilesAPIData("");
    }

    @Override
    public void onResume() {
        super.onResume();
        initView(getView());
        // The static searchInterface assignment is what counts; the created ExploreFragment is
        // discarded, and the last tab to resume receives searches.
        ExploreFragment.newInstance(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        currentPage = 1;
    }

    @Override
    public void searchProfile(String searchText) {
        // As in the answers tab, the page and pagination flag are reset here.
        isPagination = false;
        currentPage = 1;
        setGetProfilesAPIData(searchText);
    }

    @Override
    public void searchTopic(String searchText) {

    }

    @Override
    public void searchAnswer(String searchText) {

    }
}
