/*
 * Topics tab of the explore screen, listing all topics or favorites according to a flag from the
 * arguments that a spinner can toggle. initView runs on every onResume: it rebuilds the adapter,
 * reattaches the layout manager and scroll listener, resets page, pagination and search state, and
 * loads the first page through setGetTopicsAPIData. On resume the tab also registers itself with
 * ExploreFragment as the search target, so searchTopic reloads with the typed text. It also
 * registers with TopicsDetailFragment as its TopicActions, whose refreshList reloads the first
 * page without search text.
 */
package com.dallalin.app.ui.fragments;

import android.os.Bundle;
import android.util.Log;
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
import com.dallalin.app.controller.fragments.ExploreTopicsFragmentController;
import com.dallalin.app.ui.adapter.ExploreTopicsListAdapter;

public class ExploreTopicsFragment extends ExploreTopicsFragmentController implements ExploreFragmentController.SearchInterface, TopicsDetailFragment.TopicActions {

    public static ExploreTopicsFragment newInstance(boolean isFavorites) {
        ExploreTopicsFragment fragment = new ExploreTopicsFragment();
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
        View view = inflater.inflate(R.layout.fragment_explore_topics, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void initView(View view) {
        rvTopicsList = view.findViewById(R.id.rc_explore_topics_list);
        tvNoTopics = view.findViewById(R.id.txt_explore_topics_no_topics);

        spType = view.findViewById(R.id.sp_explore_post_type);
        AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Position 1 means favorites. A position equal to the current flag returns early,
                // so neither the initial callback nor a repeated choice causes a reload.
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
                setGetTopicsAPIData("");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        };
        // This is done before the listener is set, so this setSelection causes no reload.
        if ((spType.getSelectedItemPosition() == 1) != isFavorite) {
            spType.setSelection(isFavorite ? 1 : 0, false);
        }
        spType.setOnItemSelectedListener(listener);

        if (isFavorite) {
            tvNoTopics.setHint(getString(R.string.no_favorite_topics));
        } else {
            tvNoTopics.setHint(getString(R.string.no_explore_topics));
        }

        adapter = new ExploreTopicsListAdapter(context, topicsList, this);
        // The current layout manager is cleared first, so the view detaches it before
        // topicsLayoutManager is attached.
        if (rvTopicsList.getLayoutManager() != null) {
            rvTopicsList.setLayoutManager(null);
        }
        rvTopicsList.setLayoutManager(topicsLayoutManager);
        rvTopicsList.setAdapter(adapter);
        rvTopicsList.addOnScrollListener(paginationScrollListener);
        isPagination = false;
        currentPage = 1;
        // Clearing isSearching along with the page and pagination state means each resume loads
        // the full first page rather than search results.
        isSearching = false;
        setGetTopicsAPIData("");
    }

    @Override
    public void onResume() {
        super.onResume();
        initView(getView());
        ExploreFragment.newInstance(this);
        // This passes the tab as the TopicActions for TopicsDetailFragment.newInstance; the
        // instance that call returns is discarded.
        TopicsDetailFragment.newInstance(this);
    }

    @Override
    public void searchProfile(String searchText) {

    }

    @Override
    public void searchTopic(String searchText) {
        // A new term restarts at page 1 with pagination off.
        isPagination = false;
        currentPage = 1;
        setGetTopicsAPIData(searchText);
    }

    @Override
    public void searchAnswer(String searchText) {

    }

    @Override
    public void refreshList() {
        Log.d("refreshList: ", "refreshList");
        // Reloads the first page with no search text, dropping any active filter.
        isPagination = false;
        currentPage = 1;
        setGetTopicsAPIData("");
    }
}
