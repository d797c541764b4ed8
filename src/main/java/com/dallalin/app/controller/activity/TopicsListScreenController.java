/*
 * Lets the user search a workspace's topics in a debounced, paged list, pick topics as tags, and
 * create a topic whose name is not in the loaded list. A change in the search text resets to page
 * 1 and schedules a fetch one second later. A scroll near the end asks for the next page, and the
 * response handler either replaces or appends to topicsList and updates the page counters that the
 * scroll listener reads. Chosen topics are held as display names in etTags and as ids in tagIds,
 * while disableTopics holds names that may not be added again. A successful create clears the
 * search and reloads page 1.
 */
package com.dallalin.app.controller.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.R;
import com.dallalin.app.network.api.APICalls;
import com.dallalin.app.network.api.ResponseCallBack;
import com.dallalin.app.network.model.ExploreRequestModel;
import com.dallalin.app.network.responseModel.CreateTopicResponseModel;
import com.dallalin.app.network.responseModel.TopicsListResponseModel;
import com.dallalin.app.ui.activity.BaseActivity;
import com.dallalin.app.ui.adapter.ExploreTopicsListAdapter;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.commons.AlertUtils;
import com.dallalin.app.utils.commons.PaginationScrollListener;
import com.dallalin.app.utils.commons.ValidationManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import mabbas007.tagsedittext.TagsEditText;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class TopicsListScreenController extends BaseActivity {

    public TextView tvDoneButton, tvInstruction, tvNoTopics;
    public TagsEditText etTags,etDisabledTags;
    public EditText etTopicSearch;
    /**
     * Backs the adapter, which is refreshed with notifyDataSetChanged after a successful load, so
     * the same list instance must be kept.
     */
    public List<TopicsListResponseModel.DataEntity.TopicsEntity> topicsList = new ArrayList<>();
    public ExploreTopicsListAdapter adapter;
    public RecyclerView rcTopicsList;
    public ImageView ivBack, ivTopicAdd;
    /**
     * Ids are added separately from the names in etTags, and a duplicate id is never added twice.
     */
    public List<String> tagIds = new ArrayList<>();
    /**
     * Names already attached elsewhere. They are shown read-only in etDisabledTags and addTag
     * refuses them.
     */
    public List<String> disableTopics = new ArrayList<>();

    /**
     * The page to request next. After each successful response it is overwritten with the server's
     * current_page.
     */
    public int currentPage = 1;
    public int totalPages = 1;
    private boolean isLoading = false;
    private boolean isLastPage = false;
    /**
     * Field initializers run in textual order, so this must stay above paginationScrollListener,
     * which receives it at construction.
     */
    public LinearLayoutManager topicsLayoutManager = new LinearLayoutManager(context);
    /**
     * True only after a scroll-triggered load; a text change or a successful create sets it back
     * to false.
     */
    public boolean isPagination = false;
    public boolean isSearching = false;
    public String searchText = "";
    final Handler handler = new Handler();
    /**
     * Reads searchText when it runs rather than when it is posted, so a delayed fetch always uses
     * the latest text.
     */
    Runnable runnable = () -> {
        setGetTopicsAPIData(searchText);
    };


    /**
     * Expects "bundle_data" with TOPICS as comma-joined names, DISABLE_TOPICS as a string list
     * (required whenever TOPICS is present, since its size is read) and an optional TOPIC_IDS
     * array. Example: TOPICS "Design,Hiring" becomes two tags and etTags is shown. A missing
     * intent, bundle, TOPICS key or empty TOPICS value hides etTags.
     */
    public void getBundleData() {
        if (getIntent() != null) {
            Bundle bundle = getIntent().getBundleExtra("bundle_data");
            if (bundle != null) {
                if (bundle.containsKey("TOPICS")) {
                    String tagNames = bundle.getString("TOPICS");
                    disableTopics = bundle.getStringArrayList("DISABLE_TOPICS");
                    String[] disabledTags = new String[disableTopics.size()];
                    for(int i=0;i<disableTopics.size();i++){
                        disabledTags[i]=disableTopics.get(i);
                    }
                    etDisabledTags.setTags(disabledTags,false);
                    // Ids are appended to any already in tagIds and are not checked for duplicates
                    // here.
                    String[] tagIdsArray = bundle.getStringArray("TOPIC_IDS");
                    if (tagIdsArray != null) {
                        tagIds.addAll(Arrays.asList(tagIdsArray));
                    }

                    if (tagNames != null && !TextUtils.isEmpty(tagNames)) {
                        String[] tagNamesArray = tagNames.split(",");

                        etTags.setTags(tagNamesArray,false);
                        etTags.setVisibility(View.VISIBLE);
                    } else {
                        etTags.setVisibility(View.GONE);
                    }
                } else {
                    etTags.setVisibility(View.GONE);
                }
            } else {
                etTags.setVisibility(View.GONE);
            }
        } else {
            etTags.setVisibility(View.GONE);
        }
    }

    /**
     * Accepts a non-empty name shorter than 30 characters, so at most 29. It compares names
     * case-insensitively against the topics loaded so far only. For example, "design" matches a
     * loaded "Design" and no create request is sent.
     */
    public void validateData() {
        if (ValidationManager.isEditTextValid(etTopicSearch) && etTopicSearch.length() < 30) {
            String editTextValue = ValidationManager.getEditTextValue(etTopicSearch);

            boolean isTopicAvailable = false;
            for (TopicsListResponseModel.DataEntity.TopicsEntity tModel : topicsList) {
                if (tModel.getName().equalsIgnoreCase(editTextValue)) {
                    isTopicAvailable = true;
                    break;
                }
            }
            if (!isTopicAvailable) {
                setCreateTopicsApiData(editTextValue);
            } else {
                Toast.makeText(context, "Topic already associated with this question.", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, "Please enter a valid topic name between 0-30 characters", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * isLoading is set when a page is requested and cleared only by a successful response, so the
     * listener does not ask for the same page again while one is in flight.
     */
    public PaginationScrollListener paginationScrollListener = new PaginationScrollListener(topicsLayoutManager) {
        @Override
        protected void loadMoreItems() {
            // A scroll page resets isSearching; setGetTopicsAPIData sets it again for a non-empty
            // search, and the response appends to the list.
            isPagination = true;
            isSearching = false;
            isLoading = true;
            // Incremented before the request so the request asks for the following page. Example:
            // after page 1 of 3, this asks for page 2.
            currentPage += 1;
            setGetTopicsAPIData(searchText);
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

    public TextWatcher searchTopicTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The add icon becomes INVISIBLE rather than GONE, so it keeps its layout space.
            if (s.toString().trim().length() > 0) {
                ivTopicAdd.setVisibility(View.VISIBLE);
            } else {
                ivTopicAdd.setVisibility(View.INVISIBLE);
            }
            searchText = s.toString().trim();
            // Removing the pending runnable debounces typing. Typing "abc" quickly cancels the
            // first two fetches, and one fetch for "abc" runs a second after the last keystroke.
            // Clearing the text also schedules a fetch, with no search term.
            handler.removeCallbacks(runnable);
            // A new search starts again from page 1 and replaces the list.
            currentPage = 1;
            isPagination = false;
            handler.postDelayed(runnable, 1000);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    public TextWatcher tagsTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // The Done button is only enabled and fully opaque while the tag field holds non-blank
        // text. Otherwise it is dimmed to half alpha, made unclickable, and etTags is hidden.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.toString().trim().length() > 0) {
                tvDoneButton.setAlpha(1.0f);
                tvDoneButton.setClickable(true);
                tvDoneButton.setFocusable(false);
                etTags.setVisibility(View.VISIBLE);
            } else {
                tvDoneButton.setAlpha(0.5f);
                tvDoneButton.setClickable(false);
                tvDoneButton.setFocusable(false);
                etTags.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * The topic is created in the workspace whose id is stored under "workSpaceId".
     */
    private void setCreateTopicsApiData(String name) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        hashMap.put("name", name);
        callCreateTopicsAPI(hashMap);
    }

    /**
     * The page sent comes from currentPage, so callers set it first. search_cont is only set for
     * non-empty text, and an empty search asks for the unfiltered list. isSearching is only set
     * here, never cleared; loadMoreItems and the create response reset it.
     */
    public void setGetTopicsAPIData(String search_cont) {
        ExploreRequestModel topicsListRequest = new ExploreRequestModel();
        topicsListRequest.workspace_id = Pref.getValue(context, "workSpaceId", "");
        topicsListRequest.enterprise_id = Pref.getValue(context, "enterprise_id", "");
        topicsListRequest.flag = false;
        topicsListRequest.page = currentPage;
        if (!TextUtils.isEmpty(search_cont)) {
            topicsListRequest.search_cont = search_cont;
            isSearching = true;
        }
        callGetTopicsAPI(topicsListRequest);
    }

    public void callCreateTopicsAPI(HashMap<String, String> hashMap) {
        APICalls apiCalls = new APICalls(context);
        apiCalls.callCreateTopicAPI(context, hashMap, new ResponseCallBack() {
            @Override
            public void onResponse(Object data) {
                setCreateTopicsAPIResponseData((Response<CreateTopicResponseModel>) data);
            }
        });
    }

    public void callGetTopicsAPI(ExploreRequestModel topicsListRequestModel) {
        APICalls apiCalls = new APICalls(context);
        apiCalls.callWorkSpaceTopicsAPI(context, topicsListRequestModel, new ResponseCallBack() {
            @Override
            public void onResponse(Object data) {
                setGetTopicsAPIResponseData((Response<TopicsListResponseModel>) data);
            }
        });
    }

    /**
     * Success is judged by the status field inside the body, not the HTTP code. A body with any
     * other status shows the error-body message, or the generic error if it cannot be read. No
     * body with HTTP 400 shows the parsed message, and any other failure shows the generic error.
     * Both of those paths also switch to the empty state.
     */
    private void setGetTopicsAPIResponseData(Response<TopicsListResponseModel> response) {
        if (response.body() != null) {
            if (response.body().getStatus() == 200) {
                isLoading = false;
                // A first load or a new search replaces the list; scroll pages append to it.
                if (!isPagination) {
                    topicsList.clear();
                } else if (isSearching && currentPage <= 1) {
                    topicsList.clear();
                }
                topicsList.addAll(response.body().getData().getTopics());
                totalPages = response.body().getData().getTotal_pages();
                currentPage = response.body().getData().getCurrent_page();
                // Example: current_page 3 of total_pages 3 marks the last page, and the scroll
                // listener stops loading. total_pages 0 with current_page 1 also counts as last.
                isLastPage = currentPage >= totalPages;

                // If the list is empty after the update, the "no topics" label replaces the list.
                if (topicsList != null && topicsList.size() > 0) {
                    adapter.notifyDataSetChanged();
                    tvNoTopics.setVisibility(View.GONE);
                    rcTopicsList.setVisibility(View.VISIBLE);
                } else {
                    tvNoTopics.setVisibility(View.VISIBLE);
                    rcTopicsList.setVisibility(View.GONE);
                }
            } else {
                if (response.errorBody() != null) {
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String responseMessage = jObjError.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", responseMessage);
                    } catch (IOException | JSONException e) {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }

            }
        } else if (response.code() == 400) {
            if (response.errorBody() != null) {
                try {
                    JSONObject jObjError = new JSONObject(response.errorBody().string());
                    String responseMessage = jObjError.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", responseMessage);
                    tvNoTopics.setVisibility(View.VISIBLE);
                    rcTopicsList.setVisibility(View.GONE);
                } catch (IOException | JSONException e) {
                    tvNoTopics.setVisibility(View.VISIBLE);
                    rcTopicsList.setVisibility(View.GONE);
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                tvNoTopics.setVisibility(View.VISIBLE);
                rcTopicsList.setVisibility(View.GONE);
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        } else {
            tvNoTopics.setVisibility(View.VISIBLE);
            rcTopicsList.setVisibility(View.GONE);
            AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
        }

    }

    /**
     * The duplicate check trims the name and compares it against both the chosen tags and
     * disableTopics. Tags are rebuilt as one comma-joined string and split again. Example:
     * existing tags A and B plus name C give "A,B,C", which becomes three tags.
     */
    public void addTag(String name, String id) {
        List<String> tags = etTags.getTags();
        if (tags.contains(name.trim()) || disableTopics.contains(name.trim())) {
            Toast.makeText(context, "Topic already associated with this question.", Toast.LENGTH_SHORT).show();
        } else {
            // The id is recorded only when the name passes the duplicate check.
            if (!tagIds.contains(id)) {
                tagIds.add(id);
            }
            String tag = "";
            for (int a = 0; a < tags.size(); a++) {
                tag = tag.concat(tags.get(a) + ",");
            }

            tag = tag.concat(name);
            if (!TextUtils.isEmpty(tag)) {
                String[] tagNames = tag.split(",");
                etTags.setTags(tagNames,false);
            }
            etTags.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A 200 response with a body resets the search state to page 1, clears the field and reloads,
     * so the new topic shows in the list. Clearing the field also fires searchTopicTextWatcher
     * when it is attached, which schedules one more unfiltered fetch a second later. 410 shows the
     * server message with a button that calls logOut(null). Other failures show the message from
     * the error body or the generic error.
     */
    private void setCreateTopicsAPIResponseData(Response<CreateTopicResponseModel> response) {
        if (response.code() == 200) {
            progressUtils.dismissProgressDialog();
            if (response.body() != null) {
                isPagination = false;
                currentPage = 1;
                isSearching = false;
                searchText = "";
                etTopicSearch.setText("");
                setGetTopicsAPIData(searchText);
            } else {
                if (response.errorBody() != null) {
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String responseMessage = jObjError.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", responseMessage);
                    } catch (IOException | JSONException e) {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            }
        } else if (response.code() == 410) {
            progressUtils.dismissProgressDialog();
            if (response.errorBody() != null) {
                try {
                    JSONObject jObjError = new JSONObject(response.errorBody().string());
                    String responseMessage = jObjError.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", responseMessage, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            logOut(null);
                        }
                    });
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        } else {
            progressUtils.dismissProgressDialog();
            if (response.errorBody() != null) {
                try {
                    JSONObject jObjError = new JSONObject(response.errorBody().string());
                    String responseMessage = jObjError.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", responseMessage);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        }
    }

}
