/*
 * Lists the questions a user has asked on a profile page, in a paged list. The factory's Bundle
 * gives the own-profile flag and the user id, which onCreate copies into controller fields.
 * onViewCreated captures the context, and each onResume rebuilds the adapter and reloads the list
 * through setYouAskedQuestionsListAPIData. The controller supplies the list state, the scroll
 * listener and the loading.
 */
package com.dallalin.app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.R;
import com.dallalin.app.controller.fragments.YouAskedFragmentController;
import com.dallalin.app.ui.adapter.YouAskedQuestionsListAdapter;

/**
 * Binds the profile question list to the data and loading state held by
 * YouAskedFragmentController.
 */
public class YouAskedFragment extends YouAskedFragmentController {

    public YouAskedFragment() {
    }

    /**
     * To receive the boolean data and to call the fragment.
     *
     * @return YouAskedFragment
     */
    public static YouAskedFragment newInstance(boolean isOwnProfile, int userId) {
        YouAskedFragment fragment = new YouAskedFragment();
        Bundle args = new Bundle();
        // These keys must match the ones onCreate reads, or the values fall back to the Bundle
        // defaults of false and 0.
        args.putBoolean("keyOwnProfile", isOwnProfile);
        args.putInt("userId", userId);
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, isMyOwnProfile and userId keep the controller's values.
        if (getArguments() != null) {
            isMyOwnProfile = getArguments().getBoolean("keyOwnProfile");
            userId = getArguments().getInt("userId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_you_asked, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView runs from onResume, after this method, and needs context to build the adapter.
        context = view.getContext();

    }

    /**
     * To initialize the components and load the questions from the server.
     */
    private void initView(View view) {
        rvQuestionsList = (RecyclerView) view.findViewById(R.id.rv_profile_you_asked);
        tvNoQuestions = view.findViewById(R.id.txt_profile_you_asked_no_recent);
        rvQuestionsList.setLayoutManager(youAskedProfileLayoutManager);
        rvQuestionsList.setItemAnimator(new DefaultItemAnimator());
        youAskedQuestionsListAdapter = new YouAskedQuestionsListAdapter(context, questionsList, YouAskedFragment.this);
        rvQuestionsList.setAdapter(youAskedQuestionsListAdapter);
        rvQuestionsList.addOnScrollListener(paginationScrollListener);
        // Each resume resets isPagination before the load, and the load starts from a newly
        // created adapter.
        isPagination = false;
        setYouAskedQuestionsListAPIData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each return to the screen, so the adapter is rebuilt and the questions are
        // fetched again.
        initView(getView());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
