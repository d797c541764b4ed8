/*
 * Shows a paged list of workspace topics, either all of them or only favorites, with an optional
 * search term, and opens a topic's detail fragment when a topic is selected. setGetTopicsAPIData
 * builds the request from the Pref ids and the current page and remembers the term. The reply
 * handler then replaces or appends to topicsList and toggles the empty-state text. Scrolling
 * raises currentPage and sends the remembered term again, and any failed reply while loading
 * lowers the page again.
 */
package com.dallalin.app.controller.fragments;

import android.text.TextUtils;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.R;
import com.dallalin.app.network.api.APICalls;
import com.dallalin.app.network.api.ResponseCallBack;
import com.dallalin.app.network.model.ExploreRequestModel;
import com.dallalin.app.network.responseModel.TopicsListResponseModel;
import com.dallalin.app.ui.adapter.ExploreTopicsListAdapter;
import com.dallalin.app.ui.fragments.BaseFragment;
import com.dallalin.app.ui.fragments.TopicsDetailFragment;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.commons.AlertUtils;
import com.dallalin.app.utils.commons.PaginationScrollListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class ExploreTopicsFragmentController extends BaseFragment implements ExploreTopicsListAdapter.TopicSelectionInterface {

    public static final String ARG_PARAM_IS_FAV = "isFavorite";

    public TextView tvNoTopics;
    public RecyclerView rvTopicsList;
    public ExploreTopicsListAdapter adapter;
    public Spinner spType;
    /**
     * Sent as the request flag and passed on to the detail fragment.
     */
    public boolean isFavorite = false;
    public List<TopicsListResponseModel.DataEntity.TopicsEntity> topicsList = new ArrayList<>();
    public int currentPage = 1, totalPages = 1;
    private boolean isLoading = false;
    private boolean isLastPage = false;
    /**
     * The last term sent; paging sends it again so later pages keep the same filter.
     */
    private String searchTerm = "";
    public LinearLayoutManager topicsLayoutManager = new LinearLayoutManager(context);
    /**
     * Nothing here clears isPagination once scrolling has set it, so isSearching is what makes a
     * new search replace the list while paging is on.
     */
    public boolean isPagination = false, isSearching = false;

    // Requests the next page when the list is scrolled to its end
    public PaginationScrollListener paginationScrollListener = new PaginationScrollListener(topicsLayoutManager) {
        @Override
        protected void loadMoreItems() {
            ExploreTopicsFragmentController.this.isPagination = true;
            // Set before the request so its reply appends and a failed page can be given back.
            ExploreTopicsFragmentController.this.isLoading = true;
            ExploreTopicsFragmentController.this.currentPage++;
            setGetTopicsAPIData(ExploreTopicsFragmentController.this.searchTerm);
            // setGetTopicsAPIData sets isSearching for any non-empty term, so it is cleared here
            // to keep a page of search results from being treated as a fresh search.
            ExploreTopicsFragmentController.this.isSearching = false;
        }

        @Override
        public int getTotalPageCount() {
            return ExploreTopicsFragmentController.this.totalPages;
        }

        @Override
        public boolean isLastPage() {
            return ExploreTopicsFragmentController.this.isLastPage;
        }

        @Override
        public boolean isLoading() {
            return ExploreTopicsFragmentController.this.isLoading;
        }
    };

    public void setGetTopicsAPIData(String search_cont) {
        ExploreRequestModel requestModel = new ExploreRequestModel();
        requestModel.workspace_id = Pref.getValue(context, "workSpaceId", "");
        requestModel.enterprise_id = Pref.getValue(context, "enterprise_id", "");
        requestModel.flag = isFavorite;
        requestModel.page = currentPage;
        // An empty term clears searchTerm but does not reset isSearching or the page; the page
        // sent is whatever currentPage holds.
        searchTerm = search_cont;
        if (!TextUtils.isEmpty(search_cont)) {
            requestModel.search_cont = search_cont;
            isSearching = true;
        }
        callGetTopicsAPI(requestModel);
    }

    public void callGetTopicsAPI(ExploreRequestModel request) {
        APICalls apiCall = new APICalls(context);
        apiCall.callWorkSpaceTopicsAPI(context,request, new ResponseCallBack() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResponse(Object response) {
                setGetTopicsAPIResponseData((Response<TopicsListResponseModel>) response);
            }
        });
    }

    private void setGetTopicsAPIResponseData(Response<TopicsListResponseModel> resultResModel) {
        // Unlike the profiles list, every failure while loading gives the page back, 401 included.
        // Example: loading page 4 gets a null body, so currentPage goes back to 3.
        if (isLoading && (resultResModel.body() == null || resultResModel.body().getStatus() != 200)) {
            // A page that did not load is given back so scrolling can request it again.
            isLoading = false;
            currentPage--;
        }
        if (resultResModel.body() != null) {
            if (resultResModel.body().getStatus() == 200) {
                // The list is replaced when not paging or when a search was just sent; for
                // example, after scrolling, typing java sets isSearching, so its reply clears the
                // old pages first.
                if (!isPagination) {
                    topicsList.clear();
                } else {
                    if (isSearching) {
                        topicsList.clear();
                    }
                }
                isLoading = false;
                topicsList.addAll(resultResModel.body().getData().getTopics());
                totalPages = resultResModel.body().getData().getTotal_pages();
                currentPage = resultResModel.body().getData().getCurrent_page();
                // The server's page numbers override the local counter, and isLastPage stops
                // scroll loads on the final page.
                isLastPage = currentPage >= totalPages;
                if (topicsList.size() > 0) {
                    adapter.notifyDataSetChanged();
                    tvNoTopics.setVisibility(View.GONE);
                    rvTopicsList.setVisibility(View.VISIBLE);
                } else {
                    tvNoTopics.setVisibility(View.VISIBLE);
                    rvTopicsList.setVisibility(View.GONE);
                }
            } else {
                if (resultResModel.errorBody() != null) {
                    try {
                        JSONObject jObjError = new JSONObject(resultResModel.errorBody().string());
                        String message = jObjError.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", message);
                    } catch (IOException | JSONException e) {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            }
        } else {
            // A reply without a body always shows the empty state as well as an alert.
            if (resultResModel.code() == 400) {
                if (resultResModel.errorBody() != null) {
                    try {
                        JSONObject jObjError = new JSONObject(resultResModel.errorBody().string());
                        String message = jObjError.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", message);
                        tvNoTopics.setVisibility(View.VISIBLE);
                        rvTopicsList.setVisibility(View.GONE);
                    } catch (IOException | JSONException e) {
                        tvNoTopics.setVisibility(View.VISIBLE);
                        rvTopicsList.setVisibility(View.GONE);
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                } else {
                    tvNoTopics.setVisibility(View.VISIBLE);
                    rvTopicsList.setVisibility(View.GONE);
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            } else {
                tvNoTopics.setVisibility(View.VISIBLE);
                rvTopicsList.setVisibility(View.GONE);
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        }
    }

    @Override
    public void questionTopicSelected(String questionId, String topicId, String topicName) {
        // Only the topic name and isFavorite reach the detail fragment.
        if (isFavorite) {
            loadFragment(R.id.frame_home_screen_holder, TopicsDetailFragment.newInstance(topicName,true));
        } else {
            loadFragment(R.id.frame_home_screen_holder, TopicsDetailFragment.newInstance(topicName,false));
        }
    }

    /**
     * context must be an AppCompatActivity or the cast throws; add, unlike replace, keeps the list
     * underneath, and the back-stack entry lets Back return to it. A null fragment is ignored.
     */
    public void loadFragment(int id, Fragment fragment) {
        if (fragment != null) {
            ((AppCompatActivity) context).getSupportFragmentManager().
                    beginTransaction()
                    .add(id, fragment)
                    .addToBackStack(fragment.getTag())
                    .commit();
        }

    }
}
