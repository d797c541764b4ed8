/*
 * Lets the user pick topics from a workspace's published list shown in a RecyclerView, and
 * collects each pick as a removable chip. onCreate builds the views, restores earlier picks from
 * the launching intent's bundle, and loads the first page. Typing in the search box sends a
 * debounced request through handler and runnable, and scrolling near the end requests the next
 * cursor page. Every feed response goes through setLearnmapsAPIResponseData, which replaces or
 * appends rows depending on isPagination and stores the next cursor in Next; a 401 with an error
 * body refreshes the token and repeats the request. Done returns the chosen names and ids to the
 * caller as a result bundle.
 */
package com.dallalin.app.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.gson.Gson;
import com.dallalin.app.R;
import com.dallalin.app.network.api.APICalls;
import com.dallalin.app.network.api.ResponseCallBack;
import com.dallalin.app.network.responseModel.DallaLinListResponseModel;
import com.dallalin.app.network.responseModel.DallalinDataModel;
import com.dallalin.app.network.responseModel.ResetTokenAPIResponse;
import com.dallalin.app.ui.adapter.DallalinTagsAdapter;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.commons.AlertUtils;
import com.dallalin.app.utils.commons.Navigator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import mabbas007.tagsedittext.TagsEditText;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Implements the adapter's DallaLinLinkInterface, so a tapped row comes back to this screen
 * through dallaLinSelected.
 */
public class DallalinListScreenActivity extends BaseActivity implements View.OnClickListener, DallalinTagsAdapter.DallaLinLinkInterface {

    //region Variable Declaration
    ChipGroup chipGroup;
    public ImageView ivBack;
    public TextView tvDoneButton,tvClear, tvInstruction,tvNoTopics,tvNoData;
    RecyclerView rvLearnmaps;
    public TagsEditText etTags;
    public EditText etTopicSearch,etSearchText;
    public ImageView ivTopicAdd;
    /**
     * Cursor for the next page as returned by the server; an empty value means there is no further
     * page, which stops onLoadMore from requesting more.
     */
    public String Next = "";
    private boolean isLoading = false;
    /**
     * Latest text of the search box, written by searchTextListener and read by runnable and
     * onLoadMore; while it is non-empty, scrolling to the end loads nothing.
     */
    String searchText = "";
    //to start search process only after 1.5 sec of writing search text
    final Handler handler = new Handler();
    /**
     * This is a debounced search. It resets isPagination so the response replaces the list instead
     * of appending to it. It sends no cursor, so both a search and a cleared search start from the
     * first page.
     */
    Runnable runnable = () -> {
        isPagination = false;
        setDallaLinAPIData(searchText, "");
    };
    /**
     * Shared by the RecyclerView and the scroll listener, which is given it in its constructor.
     */
    public LinearLayoutManager dallaLinListLayoutManager = new LinearLayoutManager(context);
    DallalinTagsAdapter adapter;
    /**
     * tagIds and tagNames are meant to run in parallel, one entry per chip. Removing a chip
     * removes the entry at the same position from both lists.
     */
    public ArrayList<String> tagIds = new ArrayList<>();
    public ArrayList<String> tagNames = new ArrayList<>();
    public EndlessRecyclerViewScrollListener scrollListener;
    LinearLayout llSearchBox;
    /**
     * Rows shown by the adapter, which is handed this list; responses change it in place and then
     * notify the adapter.
     */
    List<DallaLinListResponseModel.DataEditAnswerResponseModel.CollectionsEditAnswerResponseModel> data = new ArrayList<>();

    /**
     * Chooses append (true) or replace (false) for the next feed response; it is set just before
     * each request is sent.
     */
    public boolean isPagination = false;
    public int currentPage = 1;
    public int totalPages = 1;
    public String flag = "";
    //endregion

    //region Life Cycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullScreen(this, ContextCompat.getColor(this, R.color.colorPrimaryLight));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dallalin_list_screen);
        initView();
    }
    //endregion

    //region Utility
    private void initView() {
        // It only paginates the unfiltered feed while a cursor exists. A search is sent without a
        // cursor, so its results are not paged.
        scrollListener = new EndlessRecyclerViewScrollListener(dallaLinListLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Triggered only when new data needs to be appended to the list
                // Add whatever code is needed to append new items to the bottom of the list
                if (!Next.equals("") && searchText.equals("")) {
                    isPagination = true;
                    setDallaLinAPIData("", Next);
                }
            }
        };

        chipGroup = findViewById(R.id.chipGroup);

        tvNoData = findViewById(R.id.txt_choose_topic_no_topics);
        ivBack = findViewById(R.id.img_choose_topic_back);
        tvDoneButton = findViewById(R.id.txt_choose_topic_done);
        rvLearnmaps = findViewById(R.id.rv_choose_dallalin_list);
        etTags = findViewById(R.id.edt_choose_lm_tag);
        etSearchText = findViewById(R.id.edt_choose_topic_search);
        llSearchBox = findViewById(R.id.ll_explore_frag_search_box);
        tvClear = findViewById(R.id.txt_explore_frag_clear);

        etSearchText.addTextChangedListener(searchTextListener);
        // The tag field starts hidden; tagsTextWatcher shows it only once it holds non-blank text.
        etTags.setVisibility(View.GONE);

        rvLearnmaps.setLayoutManager(dallaLinListLayoutManager);
        adapter = new DallalinTagsAdapter(context, data, this);
        rvLearnmaps.setAdapter(adapter);
        rvLearnmaps.addOnScrollListener(scrollListener);
        etTags.addTextChangedListener(tagsTextWatcher);
        etTags.setTagsListener(new TagsEditText.TagsEditListener() {
            @Override
            public void onTagsChanged(Collection<String> tags) {
            }

            @Override
            public void onEditingFinished() {
            }

            @Override
            public void onTagDeleted(String tagName) {
                Log.d("onTagDeleted: ", "onTagDeleted");
                // Only rows currently in data can match the deleted name, ignoring case, so a tag
                // whose row was replaced by a search, or not yet paged in, removes no id.
                for (int i = 0; i < data.size(); i++) {
                    DallaLinListResponseModel.DataEditAnswerResponseModel.CollectionsEditAnswerResponseModel collection = data.get(i);
                    if (collection.getName().equalsIgnoreCase(tagName)) {
                        tagIds.remove(collection.getId());
                    }
                }
            }
        });

        tvClear.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        tvDoneButton.setOnClickListener(this);
        // Earlier picks are restored before the first load, which is then sent with no search term
        // and no cursor, replacing the list.
        getBundleData();
        isPagination = false;
        Next = "";
        setDallaLinAPIData("", "");

    }

    /**
     * Rebuilds the earlier selection from the launching intent: TOPIC_IDS fills tagIds, and the
     * comma-joined TOPICS string is split into names, each becoming a removable chip. Chips are
     * built only when at least one id came in. Example: TOPICS "a,b," splits to ["a", "b"],
     * because String.split drops trailing empty strings, which matches the trailing comma written
     * by onClick.
     */
    public void getBundleData() {
        if (getIntent() != null) {
            Bundle bundleData = getIntent().getBundleExtra("bundle_data");
            if (bundleData != null) {
                if (bundleData.containsKey("TOPICS")) {
                    String topicsTag = bundleData.getString("TOPICS");
                    String[] topicIds = bundleData.getStringArray("TOPIC_IDS");
                    if (topicIds != null) {
                        tagIds.addAll(Arrays.asList(topicIds));
                    }
                    if (tagIds.size() != 0) {
                        String[] topicsName = topicsTag.split(",");
                        for (int i = 0; i < topicsName.length; i++) {
                            tagNames.add(topicsName[i]);
                            // Inflated with no parent; addView below attaches it to the chip
                            // group.
                            Chip mChip = (Chip) getLayoutInflater().inflate(R.layout.item_chip_category, null, false);
                            mChip.setChipBackgroundColorResource(R.color.leranmap_bg);
                            mChip.setChipCornerRadius(8);
                            mChip.setText(topicsName[i]);
                            chipGroup.addView(mChip);
                            mChip.setOnCloseIconClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Matching is by name against tagNames, and the id at the
                                    // same position is removed with it.
                                    int index = tagNames.indexOf(mChip.getText().toString());
                                    if (index >= 0) {
                                        tagNames.remove(index);
                                        if (index < tagIds.size()) {
                                            tagIds.remove(index);
                                        }
                                    }
                                    chipGroup.removeView(v);
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the tag field from its current tags plus tagName by joining them with commas and
     * splitting again. Example: tags [x, y] and tagName "z" give "x,y,z", so the field is set to
     * three tags; a tagName that itself contains commas becomes several tags.
     */
    public void addTag(String tagName) {
        String tags = "";
        List<String> list = etTags.getTags();
        for (int i = 0; i < list.size(); i++) {
            String topicName = list.get(i);
            tags = tags.concat(topicName + ",");
        }
        tags = tags.concat(tagName);
        if (!TextUtils.isEmpty(tags)) {
            String[] keywords = tags.split(",");
            etTags.setTags(keywords, false);
        }

        etTags.setVisibility(View.VISIBLE);
    }

    public TextWatcher searchTextListener = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
            searchText = s.toString();
            // Cancelling before posting keeps at most one search pending: typing "abc" quickly
            // posts and cancels twice and sends a single request for "abc".
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 1500);
            // Shown after any change, including one that empties the box; the clear click hides it
            // again.
            tvClear.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Dims and disables Done and hides the tag field while that field is blank, and restores both
     * once it has text.
     */
    public TextWatcher tagsTextWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.toString().trim().length() > 0) {
                tvDoneButton.setAlpha(1.0F);
                tvDoneButton.setClickable(true);
                tvDoneButton.setFocusable(false);
                etTags.setVisibility(View.VISIBLE);
            } else {
                tvDoneButton.setAlpha(0.5F);
                tvDoneButton.setClickable(false);
                tvDoneButton.setFocusable(false);
                etTags.setVisibility(View.GONE);
            }

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
        }
    };
    //endregion

    //region Button Clicks
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_choose_topic_back:
                finish();
                break;
            case R.id.txt_explore_frag_clear:
                // Emptying the box fires searchTextListener, which queues a reload of the first
                // unfiltered page and shows tvClear, so hiding tvClear must come after this line.
                etSearchText.setText("");
                tvClear.setVisibility(View.GONE);
                break;
            case R.id.txt_choose_topic_done:
                // Two result paths: when the tag field has text, TOPICS is built from its tags and
                // the same tags are added as a JSON array under topic_json; otherwise TOPICS comes
                // from the chip names. Both join with a trailing comma, so names a and b give
                // "a,b,", and both send tagIds as TOPIC_IDS.
                if (!TextUtils.isEmpty(etTags.getText().toString().trim())) {
                    String tags = "";
                    List<String> list = etTags.getTags();
                    for (int i = 0; i < list.size(); i++) {
                        String topicName = list.get(i);
                        tags = tags.concat(topicName + ",");
                    }
                    String[] topicIds = new String[tagIds.size()];
                    topicIds = tagIds.toArray(topicIds);
                    Bundle mBundle = new Bundle();
                    mBundle.putString("TOPICS", tags);
                    mBundle.putStringArray("TOPIC_IDS", topicIds);
                    mBundle.putString("topic_json", new Gson().toJson(list));
                    Navigator.setIntentResult(context, mBundle);
                } else {
                    String tags = "";
                    for (int i = 0; i < tagNames.size(); i++) {
                        String topicName = tagNames.get(i);
                        tags = tags.concat(topicName + ",");
                    }
                    Log.d("tagIds: ", tagIds.toString());
                    String[] topicIds = new String[tagIds.size()];
                    topicIds = tagIds.toArray(topicIds);
                    Bundle mBundle = new Bundle();
                    mBundle.putString("TOPICS", tags);
                    mBundle.putStringArray("TOPIC_IDS", topicIds);
                    Navigator.setIntentResult(context, mBundle);
                }
                break;
        }
    }
    //endregion

    //region API Calling
    public void setDallaLinAPIData(String search, String next) {
        DallalinDataModel dallalinDataModel = new DallalinDataModel();
        if (!search.equals("")) {
            dallalinDataModel.setSearch(search);
        }
        if (search.equals("")) {
            dallalinDataModel.setNext(next);
        }
        dallalinDataModel.setPublished(true);
        callDallaLinFeedAPI(dallalinDataModel);

    }

    public void callDallaLinFeedAPI(DallalinDataModel dallalinDataModel) {
        // The workspace id comes from Pref under workSpaceId, with an empty string if none is
        // stored.
        new APICalls(context).callGetDallaLinListAPI(context, Pref.getValue(context, "workSpaceId", ""), dallalinDataModel, new ResponseCallBack() {
            @Override
            public void onResponse(Object response) {
                setLearnmapsAPIResponseData((Response<DallaLinListResponseModel>) response);
            }
        });
    }

    /**
     * A response with a body is handled first: on 200 the rows and cursor are updated, on any
     * other code the server's message is shown. Retrofit gives a null body for non-2xx responses,
     * so the later 400 and 401 branches handle those: 400 shows the message and the empty state,
     * 401 with an error body refreshes the token, and anything else shows the generic error.
     */
    private void setLearnmapsAPIResponseData(Response<DallaLinListResponseModel> response) {
        if (response.body() != null) {
            if (response.code() == 200) {
                progressUtils.dismissProgressDialog();
                isLoading = false;
                // Clearing first makes the first load and every search replace old rows rather
                // than follow them.
                if (!isPagination) {
                    data.clear();
                }
                data.addAll(response.body().getData().getCollections());
                // A missing cursor, or a page with no rows, leaves Next empty, which ends paging
                // in onLoadMore.
                if (response.body().getData().getNext() != null) {
                    Next = response.body().getData().getNext();
                } else {
                    Next = "";
                }
                Log.d("Next: ", Next + " " + data.size());
                if(response.body().getData().getCollections().size()==0){
                    Next = "";
                }
                // With no rows, for example after a search with no matches, the no-data text
                // replaces the list.
                if (data.size() != 0){
                    tvNoData.setVisibility(View.GONE);
                    rvLearnmaps.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                }
                else{
                    tvNoData.setVisibility(View.VISIBLE);
                    rvLearnmaps.setVisibility(View.GONE);
                }

            } else if (response.errorBody() != null) {
                try {
                    // Reads the message field of the error JSON; a failed read or parse falls back
                    // to the generic error string.
                    JSONObject jsonObject = new JSONObject(response.errorBody().string());
                    String errorMessage = jsonObject.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", errorMessage);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        } else if (response.code() == 400) {
            if (response.errorBody() != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response.errorBody().string());
                    String errorMessage = jsonObject.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", errorMessage);
                    tvNoData.setVisibility(View.VISIBLE);
                    rvLearnmaps.setVisibility(View.GONE);
                } catch (IOException | JSONException e) {
                    tvNoData.setVisibility(View.VISIBLE);
                    rvLearnmaps.setVisibility(View.GONE);
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                tvNoData.setVisibility(View.VISIBLE);
                rvLearnmaps.setVisibility(View.GONE);
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        } else if (response.code() == 401) {
            if (response.errorBody() != null) {
                // Success is handled in setTokenResponseData, which repeats the feed request.
                refreshToken();
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        } else {
            AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
        }
    }

    /**
     * Sends the stored refresh token; the response goes to setTokenResponseData, which saves the
     * new token pair and resends the feed request.
     */
    public void refreshToken() {
        HashMap<String, String> body = new HashMap<>();
        body.put("refresh_token", Pref.getValue(context, "refresh_token", ""));

        new APICalls(context).callResetTokenAPI(context, body, new ResponseCallBack() {
            @Override
            public void onResponse(Object object) {
                setTokenResponseData((Response<ResetTokenAPIResponse>) object);
            }

        });
    }

    private void setTokenResponseData(Response<ResetTokenAPIResponse> response) {
        if (response.code() == 200) {
            // This local data is the login payload, not the list field of the same name.
            ResetTokenAPIResponse.GoogleLoginEditAnswerResponseModel data = response.body().getGoogleLogin();
            Pref.setValue(context, "auth_token", data.getJwtToken());
            Pref.setValue(context, "refresh_token", data.getRefreshToken());
            // The repeated request carries no search term and the current Next cursor, and
            // isPagination keeps the value set by the request that got the 401.
            setDallaLinAPIData("",Next);
        } else {
            progressUtils.dismissProgressDialog();
            if (response.body() != null) {
                AlertUtils.showSimpleAlert(context, "", response.body().getMessage());
            } else if (response.code() == 400) {
                if (response.errorBody() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        String errorMessage = jsonObject.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", errorMessage);
                    } catch (IOException | JSONException e) {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        }
    }
    //endregion

    @Override
    public void dallaLinSelected(String name, String id, String Url) {
        // Adds a chip only for an id not yet picked, appending the id and name at the same
        // position; a repeated id only shows a toast. The chip's close icon looks up its position
        // by id and removes both entries there, so the other chips' positions stay aligned.
        if (!tagIds.contains(id)) {
            tagIds.add(id);
            tagNames.add(name);
            Chip mChip = (Chip) getLayoutInflater().inflate(R.layout.item_chip_category, null, false);
            mChip.setChipBackgroundColorResource(R.color.leranmap_bg);
            mChip.setChipCornerRadius(8);
            mChip.setText(name);
            chipGroup.addView(mChip);
            mChip.setOnCloseIconClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = tagIds.indexOf(id);
                    if (index >= 0) {
                        tagIds.remove(index);
                        tagNames.remove(index);
                    }
                    chipGroup.removeView(v);
                }
            });
        } else {
            Toast.makeText(context, "Already exist.", Toast.LENGTH_SHORT).show();
        }
    }
}
