/*
 * Drives the home feed screen: it requests pages of questions with their answers, either from the
 * workspace feed or, when communityData is set, from one community, and shows them through
 * HomeFeedListAdapter, whose FeedActions callbacks come back here to favourite, upvote, comment,
 * delete, refresh and preview a checklist. Each action stores the row it came from in
 * answerPosition or questionPosition before sending its request, and the matching response handler
 * parses that string back to update the row and redraw the list, so a position must be set before
 * its request. Comments for one answer are paged into a bottom sheet list with their own page
 * counters, while the isLoading flag is shared by the feed and comment scroll listeners. Search
 * input is debounced and restarts the feed at page 1, and a 401 on the feed or checklist call
 * refreshes the stored tokens and then re-sends the feed request.
 */
package com.dallalin.app.controller.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.dallalin.app.R;
import com.dallalin.app.network.api.APICalls;
import com.dallalin.app.network.api.ResponseCallBack;
import com.dallalin.app.network.model.QuestionsEntity;
import com.dallalin.app.network.responseModel.ChecklistResponseModel;
import com.dallalin.app.network.responseModel.CommentsResponseModel;
import com.dallalin.app.network.responseModel.CommonResponse;
import com.dallalin.app.network.responseModel.CreateCommentResponseModel;
import com.dallalin.app.network.responseModel.NotificationCountResponseModel;
import com.dallalin.app.network.responseModel.ParticularCommunityResponse;
import com.dallalin.app.network.responseModel.ResetTokenAPIResponse;
import com.dallalin.app.network.responseModel.UpVoteAnswerResponseModel;
import com.dallalin.app.network.responseModel.UpvoteQuestionResponseModel;
import com.dallalin.app.network.responseModel.WorkSpaceAnswersResponseModel;
import com.dallalin.app.network.responseModel.WorkSpaceQuestionsResponseModel;
import com.dallalin.app.ui.activity.AskAQuestionScreenActivity;
import com.dallalin.app.ui.activity.BaseActivity;
import com.dallalin.app.ui.activity.CreateNewWorkspaceScreenActivity;
import com.dallalin.app.ui.activity.DallaLinChecklistActivity;
import com.dallalin.app.ui.activity.SignInScreenActivity;
import com.dallalin.app.ui.adapter.CommentsListAdapter;
import com.dallalin.app.ui.adapter.HomeFeedListAdapter;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.commons.AlertUtils;
import com.dallalin.app.utils.commons.Navigator;
import com.dallalin.app.utils.commons.PaginationScrollListener;
import com.dallalin.app.utils.commons.ValidationManager;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Activity that is also the adapter's FeedActions listener; every response handler below is
 * reached through an APICalls callback and reads the position and page fields set by the action
 * methods.
 */
public class DallaLinHomeController extends BaseActivity implements HomeFeedListAdapter.FeedActions {
    public ImageView ivBack;
    //Controls
    public Spinner spinnerPostTypeOptions;
    public LinearLayout llShareContent, llSearchBox, llPostTypeOptions, ll_progress, ll_profile_update, llProfileUpdateFail;
    public ProgressBar progressbarUpload;
    public ImageView ivSearchButton, ivNotificationsButton, ivFavoritesButton, ivAddButton;
    public TextView tvDallalinName, tvNoFeed, tvNotificationCount, tvAsk;
    public ImageView ivDeleteGroup, ivWorkSpaceLogo;
    public EditText etSearchText;
    public TextView tvClear;

    public TextView tvGroupName, tvSend, tvAddMember, tvMembers, tvDesc, tvCreatedAt;

    public TextView tvFeedContent, tvProgressUploaded;

    public ImageView ivUploadRetry, ivUploadCancel,ivUserImage;

    public RecyclerView rvFeed;
    public HomeFeedListAdapter adapter;

    /**
     * Set by deleteAnswer and read later by the delete confirmation listener: true removes the
     * whole row from all three lists, false removes only the row's first answer.
     */
    public boolean isQuestion = false;
    public Dialog confirmationDialog;
    /**
     * Collection picked in previewDallaLin; used for the checklist request and then passed on to
     * the checklist screen.
     */
    String collectionId = "";

    public String[] postTypeList = {"Recent", "Popular", "Favorite"};

    /**
     * Opened with getDefaultInstance and closed again within the same method, so no instance is
     * held open between calls.
     */
    public Realm realm;
    /**
     * Positions reported by the adapter are used as indexes into this list and the two below; a
     * feed response fills all three in the same order.
     */
    public List<QuestionsEntity> workSpaceQuestionsList = new ArrayList<>();
    /**
     * Answer list of each feed row, at the same index as its question.
     */
    public List<List<WorkSpaceQuestionsResponseModel.DataEditAnswerResponseModel.QuestionsEditAnswerResponseModel.AnswersEditAnswerResponseModel>> workSpaceAnswersList = new ArrayList<>();
    /**
     * Full question entries from the feed response, one per row; answer-level updates (upvote
     * count, comment count, single-answer deletion) work on the first answer of an entry here.
     */
    public List<WorkSpaceQuestionsResponseModel.DataEditAnswerResponseModel.QuestionsEditAnswerResponseModel> workSpaceAllDataList = new ArrayList<>();
    /**
     * Answer whose comments are being loaded; set by commentAnswer and reset to "" when the bottom
     * sheet is hidden.
     */
    public String answerId = "";
    /**
     * Row indexes stored as strings by the action methods and parsed back with Integer.parseInt by
     * the response handlers, so each must hold a number before its handler runs.
     */
    public String answerPosition = "", questionPosition = "";
    /**
     * Backing list for the comments adapter; page 1 replaces its contents, later pages are
     * appended.
     */
    public List<CommentsResponseModel.DataEntity.CommentsEntity> comments = new ArrayList<>();
    public CommentsListAdapter commentsListAdapter;
    /**
     * Feed filter, sent lowercased as the flag parameter.
     */
    public String flag = "";
    public String DallalinID = "";
    public String DallalinName;
    /**
     * Feed page state; loadMoreItems advances currentPage, and each successful feed response
     * overwrites both values with the server's page numbers.
     */
    public int currentPage = 1, totalPages = 1;
    /**
     * Comment page state, kept apart from the feed's so the two lists page independently.
     */
    private int currentCommentsPage = 1, totalCommentsPage = 1;
    /**
     * isLoading is shared by the feed and comment scroll listeners and is cleared only by a
     * successful feed or comments response; the two last-page flags are recomputed from each
     * response.
     */
    private boolean isLoading = false, isLastPage = false, isLastPageComments = false;
    public LinearLayoutManager layoutManager = new LinearLayoutManager(context);
    public LinearLayoutManager commentsLayoutManager = new LinearLayoutManager(context);
    /**
     * False means the next feed response replaces the lists, true means it is appended; only
     * loadMoreItems sets it to true.
     */
    public boolean isPagination = false;
    /**
     * Last text typed in the search box, reused by the debounced request and by every later page
     * request.
     */
    String searchText = "";
    /**
     * Dialog returned by the delete success alert; kept so its click listener can dismiss it.
     */
    private Dialog deleteAnswerDialog;

    /**
     * Behaviour of the comments sheet; setCommentsAPIResponseData expands it and
     * bottomSheetBehaviorCallBack reacts when it is hidden or dragged.
     */
    public BottomSheetBehavior bottomSheetBehavior;
    public FrameLayout frameBottomSheet;
    /**
     * Comment input; commentTextWatcher enables btnComment from its text and validateComment puts
     * errors on it.
     */
    public EditText etComment;
    public TextView btnComment;
    public RecyclerView rvComments;
    public ImageView ivClose;
    public BottomSheetDialog bottomSheetDialog;

    public ImageView ivCoverPic,ivEditCover,ivProfile;


    public ImageView ivCommentProfileImage;
    /**
     * When non-null, the feed is loaded from the community endpoint with this community's uid
     * instead of from the workspace feed.
     */
    public ParticularCommunityResponse.DataEditAnswerResponseModel communityData;

    /**
     * Created without an explicit looper, so it posts to the looper of the thread that creates the
     * activity; used only to debounce search.
     */
    final Handler handler = new Handler();

    /**
     * Debounced search: restarts at page 1 with isPagination false so the response replaces the
     * current feed instead of adding to it.
     */
    Runnable runnable = () -> {

        isLoading = true;
        currentPage = 1;
        isPagination = false;
        setFeedAPIData(searchText);
    };

    /**
     * Search box watcher; only afterTextChanged acts, the other two callbacks are empty.
     */
    public TextWatcher searchTextListener = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            searchText = editable.toString();
            // The pending search is cancelled before a new one is scheduled, so only the last
            // change within 1500 ms sends a request; typing "a" and then "ab" half a second apart
            // sends a single request with "ab".
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 1500);

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
    };

    /**
     * Keeps the send-comment button dimmed and unclickable while the box holds no visible text.
     */
    public TextWatcher commentTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The trimmed length decides, so text made only of spaces keeps the button at 0.5
            // alpha and unclickable.
            if (s.toString().trim().length() > 0) {
                btnComment.setAlpha(1.0f);
                btnComment.setClickable(true);

            } else {
                btnComment.setAlpha(0.5f);
                btnComment.setClickable(false);
            }
        }
    };

    /**
     * Resets comment state when the sheet closes and clears the error while it moves.
     */
    public BottomSheetBehavior.BottomSheetCallback bottomSheetBehaviorCallBack = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            switch (newState) {
                // Hiding the sheet forgets the open answer and clears any validation error left on
                // the comment box.
                case BottomSheetBehavior.STATE_HIDDEN:
                    answerId = "";
                    etComment.setError(null);
                    break;
            }
        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
            // Any drag of the sheet removes the error shown by validateComment.
            etComment.setError(null);
        }
    };


    /**
     * Feed paging: the listener decides when to call loadMoreItems and reads this activity's page
     * state through the overrides below.
     */
    public PaginationScrollListener paginationScrollListener = new PaginationScrollListener(layoutManager) {
        @Override
        protected void loadMoreItems() {

            // Set before the request so the response appends the new page instead of replacing the
            // list.
            isPagination = true;
            isLoading = true;
            currentPage += 1;
            Log.d("loadMoreItems: ", "___" + currentPage);
            // Next pages are requested with the current search text, so an active search keeps
            // filtering while scrolling.
            setFeedAPIData(searchText);

        }

        @Override
        public int getTotalPageCount() {
            // Total taken from the last successful feed response.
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

    /**
     * Comment paging keeps its own page counters but shares isLoading with the feed listener.
     */
    public PaginationScrollListener commentsPaginationScrollListener = new PaginationScrollListener(commentsLayoutManager) {
        @Override
        protected void loadMoreItems() {

            isLoading = true;
            // Requests the next comments page for the answer in answerId; the response appends it,
            // because only page 1 clears the list.
            currentCommentsPage += 1;
            setGetCommentsAPIData();

        }

        @Override
        public int getTotalPageCount() {
            return totalCommentsPage;
        }

        @Override
        public boolean isLastPage() {
            return isLastPageComments;
        }

        @Override
        public boolean isLoading() {
            return isLoading;
        }
    };

    /**
     * Builds the click listener for the delete success alert; position is the stored
     * answerPosition string.
     */
    public View.OnClickListener deleteAnswerClickListener(String position) {

        return view -> {

            // parseInt throws on an empty or non-numeric string, so deleteAnswer must have stored
            // the row first.
            int pos = Integer.parseInt(position);
            deleteAnswerDialog.dismiss();
            // Whole question deleted: index pos is removed from all three lists so they stay
            // aligned; for pos 2 in lists of 5 entries, each list ends with 4.
            if (isQuestion) {
                workSpaceQuestionsList.remove(pos);
                workSpaceAllDataList.remove(pos);
                workSpaceAnswersList.remove(pos);

            } else {
                // Single answer deleted: only the first answer of that row is dropped, and the
                // question row stays.
                workSpaceAllDataList.get(pos).getAnswers().remove(0);
            }
            adapter.notifyDataSetChanged();
            // An empty list after removal shows the empty-feed text.
            if (workSpaceQuestionsList.size() == 0) {
                tvNoFeed.setVisibility(View.VISIBLE);
            }

        };
    }

    /**
     * Reads the dallalin name and id from the "bundle_data" extra. A missing key leaves the field
     * as it was, so DallalinID stays "".
     */
    public void getBundleData() {
        if (getIntent() != null) {
            Bundle bundle = getIntent().getBundleExtra("bundle_data");
            if (bundle != null) {

                if (bundle.containsKey("DallalinName")) {
                    DallalinName = bundle.getString("DallalinName");
                    // tvDallalinName must already be bound when this runs, because the name is
                    // written to it directly.
                    tvDallalinName.setText(DallalinName);
                }

                if (bundle.containsKey("DallalinID")) {
                    DallalinID = bundle.getString("DallalinID");
                }
            }
        }

    }


    public void setFeedAPIData(String searchText) {

        // The stored token goes out with a "Bearer " prefix; the workspace, enterprise and
        // community ids are all read from preferences.
        String auth_token = Pref.getValue(context, "auth_token", "");

        HashMap<String, String> mParams = new HashMap<>();
        mParams.put("jwt_token", "Bearer " + auth_token);
        mParams.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        mParams.put("enterprise_id", Pref.getValue(context, "enterprise_id", ""));
        mParams.put("community_id", Pref.getValue(context, "community_id", ""));
        // currentPage is sent as the caller left it: 1 after a reset, or the page just incremented
        // by loadMoreItems.
        mParams.put("page", String.valueOf(currentPage));
        // Lowercased, so a value such as "Popular" is sent as "popular".
        mParams.put("flag", flag.toLowerCase());

        // Search text is added only when non-empty, so clearing the box reloads the unfiltered
        // feed.
        if (!TextUtils.isEmpty(searchText)) {
            mParams.put("search_cont", searchText);
        }

        // dallalin_id is only sent for the home feed, not for the community feed.
        if (communityData==null){
            mParams.put("dallalin_id", DallalinID);
            callHomeFeedAPI(mParams);
        }else {
            // Overwrites the community_id read from preferences with the open community's uid.
            mParams.put("community_id", communityData.getUid());
            callGroupFeedAPI(mParams);
        }

    }

    /**
     * Workspace feed request; its response goes to the shared feed parser.
     */
    public void callHomeFeedAPI(HashMap<String, String> mParams) {
        new APICalls(context).callWorkSpaceQuestionsAPI(context, mParams, new ResponseCallBack() {
            @Override
            public void onResponse(Object resonseModel) {
                // The cast relies on APICalls delivering a Retrofit Response for this model.
                setHomeFeedAPIResponseData((Response<WorkSpaceQuestionsResponseModel>) resonseModel);
            }
        });
    }
    /**
     * Community feed request; parsed by the same handler as the workspace feed, so both endpoints
     * must return the same response shape.
     */
    public void callGroupFeedAPI(HashMap<String, String> mParams) {
        new APICalls(context).callCommunityQuestionsAPI(context, mParams, new ResponseCallBack() {
            @Override
            public void onResponse(Object resonseModel) {
                setHomeFeedAPIResponseData((Response<WorkSpaceQuestionsResponseModel>) resonseModel);
            }
        });
    }

    /**
     * Shows the add menu anchored on the add button, styled with R.style.popup; a new menu is
     * built on each call.
     */
    public void createMenu() {
        ContextThemeWrapper ctw = new ContextThemeWrapper(context, R.style.popup);
        PopupMenu popup = new PopupMenu(ctw, ivAddButton);
        // Finds PopupMenu's private mPopup helper and calls its setForceShowIcon(true) through
        // reflection; if the field or method is missing, the exception is caught and the menu
        // still shows, just without forced icons.
        try {
            // Force the popup to show the menu item icons
            Field[] fields = popup.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popup);
                    // The helper's own runtime class is used to look up setForceShowIcon.
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {

            e.printStackTrace();

        }

        popup.getMenuInflater().inflate(R.menu.popup_menu_add, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // Asking a question opens its screen with keyOwnProfile set to true; adding a
                // workspace opens its screen with no extras. Returning true marks every item click
                // as handled.
                if (item.getItemId() == R.id.add_menu_answer_a_question) {

                    Bundle notificationBundle = new Bundle();
                    notificationBundle.putBoolean("keyOwnProfile", true);
                    Navigator.startNewActivity(context, new AskAQuestionScreenActivity(), notificationBundle, false, false);

                } else if (item.getItemId() == R.id.add_menu_add_work_space) {
                    Navigator.startNewActivity(context, new CreateNewWorkspaceScreenActivity(), null, false, false);
                }

                return true;
            }
        });

        popup.show();
    }

    //************** Get Workspace question list ************************************************

    private void setHomeFeedAPIResponseData(Response<WorkSpaceQuestionsResponseModel> responseData) {
        // A usable feed response has a body with status 200; a null body means an HTTP error,
        // handled further down by status code.
        if (responseData.body() != null) {
            if (responseData.body().getStatus() == 200) {
                isLoading = false;
                Log.d("isPagination: ", isPagination + " " + currentPage);

                // Not paging means page 1 (search, refresh or token retry), so all three lists are
                // cleared before they are refilled.
                if (!isPagination) {
                    workSpaceQuestionsList.clear();
                    workSpaceAllDataList.clear();
                    workSpaceAnswersList.clear();
                }
                // Each returned question adds one entry to all three lists at the same index: its
                // full entry, its question and its answers.
                workSpaceAllDataList.addAll(responseData.body().getData().getQuestions());
                for (int i = 0; i < responseData.body().getData().getQuestions().size(); i++) {
                    workSpaceQuestionsList.add(responseData.body().getData().getQuestions().get(i).getQuestion());
                    workSpaceAnswersList.add(responseData.body().getData().getQuestions().get(i).getAnswers());
                }
                Log.d("workSpaceQueList 1: ", workSpaceQuestionsList.size() + " " + workSpaceAllDataList.size());
                // Server page numbers replace the local ones; with current page 3 of 3, isLastPage
                // becomes true and is reported to the scroll listener.
                totalPages = responseData.body().getData().getTotalPages();
                currentPage = responseData.body().getData().getCurrentPage();
                isLastPage = currentPage >= totalPages;

                // Questions stored locally for this workspace are looked up only to decide the
                // empty-feed text below; the instance is closed at the end of this branch.
                realm = Realm.getDefaultInstance();

                RealmResults<QuestionsEntity> temp = realm.where(QuestionsEntity.class).equalTo("workSpaceId", Pref.getValue(context, "workSpaceId", "")).findAll();

                // A non-empty list shows the recycler; an empty one shows the empty-feed text
                // instead.
                if (workSpaceQuestionsList.size() > 0) {
                    adapter.notifyDataSetChanged();
                    tvNoFeed.setVisibility(View.GONE);
                    rvFeed.setVisibility(View.VISIBLE);

                } else {
                    tvNoFeed.setVisibility(View.VISIBLE);
                    rvFeed.setVisibility(View.GONE);
                }

                // Locally stored questions for the workspace also hide the empty-feed text, even
                // when the server list is empty.
                if (temp.size() > 0 || workSpaceQuestionsList.size() > 0) {
                    tvNoFeed.setVisibility(View.GONE);
                }
                realm.close();

            } else if (responseData.errorBody() != null) {

                try {

                    JSONObject obj = new JSONObject(responseData.errorBody().string());
                    String msg = obj.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", msg);

                } catch (IOException | JSONException e) {

                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }

            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));

            }
        } else {
            // With no body: 400 switches to the empty view (with no alert when the error body
            // parses), 401 refreshes the tokens, and any other code shows the empty view with a
            // generic alert.
            if (responseData.code() == 400) {
                if (responseData.errorBody() != null) {

                    try {

                        JSONObject obj = new JSONObject(responseData.errorBody().string());
                        String msg = obj.get("message").toString();

                        tvNoFeed.setVisibility(View.VISIBLE);
                        rvFeed.setVisibility(View.GONE);

                    } catch (IOException | JSONException e) {
                        tvNoFeed.setVisibility(View.VISIBLE);
                        rvFeed.setVisibility(View.GONE);
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }

                } else {
                    tvNoFeed.setVisibility(View.VISIBLE);
                    rvFeed.setVisibility(View.GONE);
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            } else if (responseData.code() == 401) {
                // The feed is not redrawn here; setTokenResponseData re-sends the feed request
                // after the new tokens are stored.
                refreshToken();
            } else {
                tvNoFeed.setVisibility(View.VISIBLE);
                rvFeed.setVisibility(View.GONE);
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }

        }
    }

    /**
     * Exchanges the stored refresh token for new tokens; called on 401 from the feed and checklist
     * responses.
     */
    public void refreshToken() {
        HashMap<String, String> mParams = new HashMap<>();
        mParams.put("refresh_token", Pref.getValue(context, "refresh_token", ""));
        new APICalls(context).callResetTokenAPI(context, mParams, new ResponseCallBack() {
            @Override
            public void onResponse(Object resonseModel) {
                setTokenResponseData((Response<ResetTokenAPIResponse>) resonseModel);
            }
        });
    }

    private void setTokenResponseData(Response<ResetTokenAPIResponse> responseData) {
        // On 200 both tokens are replaced before the feed is requested again, so the retry carries
        // the new auth token; it sends no search text and keeps the current page and paging flag.
        if (responseData.code() == 200) {

            ResetTokenAPIResponse.GoogleLoginEditAnswerResponseModel loginData = responseData.body().getGoogleLogin();
            Pref.setValue(context, "auth_token", loginData.getJwtToken());
            Pref.setValue(context, "refresh_token", loginData.getRefreshToken());
            setFeedAPIData("");

        } else {
            // Any other result dismisses the progress dialog and shows the server's message when
            // one can be read, otherwise a generic error.
            progressUtils.dismissProgressDialog();
            if (responseData.body() != null) {

                AlertUtils.showSimpleAlert(context, "", responseData.body().getMessage());
            } else if (responseData.code() == 400) {
                if (responseData.errorBody() != null) {

                    try {

                        JSONObject obj = new JSONObject(responseData.errorBody().string());
                        String msg = obj.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", msg);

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

    //************** Get Workspace answer list ************************************************

    private void setGetAnswersAPIResponseData(Response<WorkSpaceAnswersResponseModel> responseData) {
        if (responseData.body() != null) {
            if (responseData.body().getStatus() == 200) {
                isLoading = false;

                if (!isPagination) {
                    workSpaceQuestionsList.clear();
                }
                workSpaceQuestionsList.addAll(responseData.body().getData().getAnswers());
                Log.d("workSpaceQueList 2: ", workSpaceQuestionsList.size() + " " + workSpaceQuestionsList.toString());
                totalPages = responseData.body().getData().getTotal_pages();
                currentPage = responseData.body().getData().getCurrent_page();
                isLastPage = currentPage >= totalPages;
                if (workSpaceQuestionsList.size() > 0) {
                    adapter.notifyDataSetChanged();
                    tvNoFeed.setVisibility(View.GONE);
                    rvFeed.setVisibility(View.VISIBLE);

                } else {
                    tvNoFeed.setVisibility(View.VISIBLE);
                    rvFeed.setVisibility(View.GONE);
                }

            } else if (responseData.errorBody() != null) {

                try {

                    JSONObject obj = new JSONObject(responseData.errorBody().string());
                    String msg = obj.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", msg);

                } catch (IOException | JSONException e) {

                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }

            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));

            }
        } else {
            if (responseData.code() == 400) {
                if (responseData.errorBody() != null) {

                    try {

                        JSONObject obj = new JSONObject(responseData.errorBody().string());
                        String msg = obj.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", msg);

                        tvNoFeed.setVisibility(View.VISIBLE);
                        rvFeed.setVisibility(View.GONE);

                    } catch (IOException | JSONException e) {
                        tvNoFeed.setVisibility(View.VISIBLE);
                        rvFeed.setVisibility(View.GONE);
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }

                } else {
                    tvNoFeed.setVisibility(View.VISIBLE);
                    rvFeed.setVisibility(View.GONE);
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            } else {
                tvNoFeed.setVisibility(View.VISIBLE);
                rvFeed.setVisibility(View.GONE);
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }

        }
    }

    /**
     * Entry point for sending a comment: the request is made only when the comment box passes
     * validation.
     */
    public void validateData(String answerId) {
        if (validateComment()) {
            setCreateCommentAPIData(answerId);

        }
    }

    private boolean validateComment() {
        // On rejection the box gets the empty-comment error and focus, and false stops the
        // request.
        if (!ValidationManager.isEditTextValid(etComment)) { // check Comment
            etComment.setError(getString(R.string.err_msg_empty_comment));
            etComment.requestFocus();
            return false;
        }
        return true;
    }


    //************ API Integration  ************************************************

    public void setGetUserNotificationCountsAPIData() {
        // Counts are requested for the stored workspace and enterprise ids.
        HashMap<String, String> mParams = new HashMap<>();
        mParams.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        mParams.put("enterprise_id", Pref.getValue(context, "enterprise_id", ""));
        callGetUserNotificationCountAPI(mParams);
    }

    /**
     * Favourite toggle request for one question; the row to update is read later from
     * answerPosition.
     */
    public void setFavoriteAnswerAPIData(String questionId) {
        HashMap<String, String> mParams = new HashMap<>();
        mParams.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        mParams.put("question_id", questionId);
        callFavoriteAnswerAPI(mParams);
    }

    /**
     * Upvotes one answer; the response updates the row stored in answerPosition.
     */
    public void setUpVoteAnswerAPIData(String answerId) {
        HashMap<String, String> mParams = new HashMap<>();
        mParams.put("answer_id", answerId);
        mParams.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        callUpVoteAnswerAPI(mParams);
    }

    /**
     * Upvotes one question; the response updates the row stored in questionPosition.
     */
    public void setUpVoteQuestionAPIData(String questionId) {
        HashMap<String, String> mParams = new HashMap<>();
        mParams.put("question_id", questionId);
        mParams.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        callUpVoteQuestionAPI(mParams);
    }

    /**
     * Sends the trimmed comment text for the given answer in the stored workspace.
     */
    private void setCreateCommentAPIData(String answerId) {
        HashMap<String, String> mParams = new HashMap<>();
        mParams.put("answer_id", answerId);
        mParams.put("comment", etComment.getText().toString().trim());
        mParams.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        callCreateCommentAPI(mParams);
    }

    /**
     * Reads answerId and currentCommentsPage from fields, so callers set them first: commentAnswer
     * resets the page to 1, and the comments scroll listener increments it.
     */
    public void setGetCommentsAPIData() {
        HashMap<String, String> mParams = new HashMap<>();
        mParams.put("answer_id", answerId);
        mParams.put("page", String.valueOf(currentCommentsPage));
        mParams.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        callGetCommentsListAPI(mParams);
    }

    /**
     * Deletes the first answer of the row; an empty answers list at that row throws before any
     * request is made.
     */
    public void setDeleteSingleAnswerAPIData(int position) {
        HashMap<String, String> mParams = new HashMap<>();
        mParams.put("answer_id", workSpaceAllDataList.get(position).getAnswers().get(0).getAnswerId());
        mParams.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        callDeleteSingleAnswerAPI(mParams);
    }

    /**
     * Deletes the whole question at that row by its question id.
     */
    public void setDeleteAnswerAPIData(int position) {
        HashMap<String, String> mParams = new HashMap<>();
        mParams.put("question_id", workSpaceQuestionsList.get(position).getQuestion_id());
        mParams.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        callDeleteAnswerAPI(mParams);
    }

    private void callGetUserNotificationCountAPI(HashMap<String, String> mParams) {
        // Each call method below sends one request and hands the raw response, cast to the
        // expected model, to its handler.
        new APICalls(context).callGetUserNotificationCountsAPI(context, mParams, responseObject -> setGetUserNotificationCountsResponseData((Response<NotificationCountResponseModel>) responseObject));
    }

    public void callFavoriteAnswerAPI(HashMap<String, String> mParams) {
        new APICalls(context).callFavoriteQuestionsAPI(context, mParams, responseObject -> setFavoriteAnswersAPIResponseData((Response<CommonResponse>) responseObject));
    }

    public void callUpVoteAnswerAPI(HashMap<String, String> mParams) {
        new APICalls(context).callUpVoteAnswersAPI(context, mParams, responseObject -> setUpVoteAnswersAPIResponseData((Response<UpVoteAnswerResponseModel>) responseObject));
    }

    public void callUpVoteQuestionAPI(HashMap<String, String> mParams) {
        new APICalls(context).callUpVoteQuestionsAPI(context, mParams, responseObject -> setUpVoteQuestionsAPIResponseData((Response<UpvoteQuestionResponseModel>) responseObject));
    }

    private void callCreateCommentAPI(HashMap<String, String> mParams) {
        new APICalls(context).callCreateCommentAPI(context, mParams, responseObject -> setCreateCommentAPIResponseData((Response<CreateCommentResponseModel>) responseObject));
    }

    private void callGetCommentsListAPI(HashMap<String, String> mParams) {
        new APICalls(context).callGetCommentsAPI(context, mParams, responseObject -> setCommentsAPIResponseData((Response<CommentsResponseModel>) responseObject));
    }

    private void callDeleteAnswerAPI(HashMap<String, String> mParams) {
        new APICalls(context).callDeleteAnswerAPI(context, mParams, responseObject -> setDeleteAnswerAPIResponseData((Response<CommonResponse>) responseObject));
    }

    private void callDeleteSingleAnswerAPI(HashMap<String, String> mParams) {
        // Single-answer deletion shares its handler with question deletion; isQuestion tells the
        // later click listener which removal to do.
        new APICalls(context).callDeleteSingleAnswerAPI(context, mParams, responseObject -> setDeleteAnswerAPIResponseData((Response<CommonResponse>) responseObject));
    }

    //********************* API Response ***********************

    private void setGetUserNotificationCountsResponseData(Response<NotificationCountResponseModel> responseData) {
        // 200 stores the count as a string in preferences and shows the badge only for counts
        // above 0, so 0 hides it and 5 shows "5".
        if (responseData.code() == 200) {
            progressUtils.dismissProgressDialog();
            if (responseData.body() != null) {

                if (progressUtils.isLoading()) {
                    progressUtils.dismissProgressDialog();
                }
                NotificationCountResponseModel.DataEntity countData = responseData.body().getData();
                Log.d("NotificationCount: ", String.valueOf(countData.getAll_count()));
                Pref.setValue(context, "notificationCount", String.valueOf(countData.getAll_count()));
                if (countData.getAll_count() > 0) {
                    tvNotificationCount.setText(String.valueOf(countData.getAll_count()));
                    tvNotificationCount.setVisibility(View.VISIBLE);
                } else {
                    tvNotificationCount.setVisibility(View.GONE);
                }


            } else if (responseData.errorBody() != null) {

                try {

                    JSONObject obj;
                    obj = new JSONObject(responseData.errorBody().string());
                    String msg = obj.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", msg);

                } catch (IOException | JSONException e) {

                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }

            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));

            }
        } else if (responseData.code() == 410) {
            // 410 ends the session: tapping the alert clears preferences, writes isIntroShown back
            // as true after the clear, and starts the sign-in screen.
            progressUtils.dismissProgressDialog();
            if (responseData.errorBody() != null) {

                try {

                    JSONObject obj = new JSONObject(responseData.errorBody().string());
                    String msg = obj.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", msg, view -> {
                        Pref.setClear(context);
                        Pref.setValueboolean(context, "isIntroShown", true);
                        Navigator.startNewActivity(context, new SignInScreenActivity(), null, true, true);
                    });

                } catch (IOException | JSONException e) {

                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }

            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));

            }
        } else {
            // Other codes show the server message or a generic error.
            progressUtils.dismissProgressDialog();
            if (responseData.errorBody() != null) {

                try {

                    JSONObject obj = new JSONObject(responseData.errorBody().string());
                    String msg = obj.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", msg);

                } catch (IOException | JSONException e) {

                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }

            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));

            }
        }
    }


    private void setFavoriteAnswersAPIResponseData(Response<CommonResponse> responseData) {
        if (responseData.body() != null) {
            if (responseData.body().getStatus() == 200) {

                // answerPosition was set by likeAnswer before the request.
                int pos = Integer.parseInt(answerPosition);

                // The local flag is flipped and the count moved by one in the same direction: not
                // favourite with a count of 3 becomes favourite with 4, and favourite with 4 goes
                // back to 3.
                boolean isFavorite = workSpaceQuestionsList.get(pos).isIs_favourite();
                workSpaceQuestionsList.get(pos).setIs_favourite(!isFavorite);

                int favoriteCount = workSpaceQuestionsList.get(pos).getFavorite_count();
                if (isFavorite) {
                    workSpaceQuestionsList.get(pos).setFavorite_count(favoriteCount - 1);
                } else {
                    workSpaceQuestionsList.get(pos).setFavorite_count(favoriteCount + 1);
                }
                adapter.notifyDataSetChanged();
            } else if (responseData.errorBody() != null) {

                try {

                    JSONObject obj = new JSONObject(responseData.errorBody().string());
                    String msg = obj.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", msg);

                } catch (IOException | JSONException e) {

                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }

            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));

            }
        } else {
            if (responseData.code() == 400) {
                if (responseData.errorBody() != null) {

                    try {

                        JSONObject obj = new JSONObject(responseData.errorBody().string());
                        String msg = obj.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", msg);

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

    private void setUpVoteQuestionsAPIResponseData(Response<UpvoteQuestionResponseModel> responseData) {
        if (responseData.body() != null) {
            if (responseData.body().getStatus() == 200) {
                Toast.makeText(context, responseData.body().getMessage(), Toast.LENGTH_SHORT).show();
                // The server's count replaces the local one rather than adding 1, so repeated taps
                // show whatever the server reports.
                int voteCount = responseData.body().getData().getUpvoteCount();
                int pos = Integer.parseInt(questionPosition);
                workSpaceQuestionsList.get(pos).setUpvote_count(voteCount);
                adapter.notifyDataSetChanged();

            } else if (responseData.errorBody() != null) {

                try {

                    JSONObject obj = new JSONObject(responseData.errorBody().string());
                    String msg = obj.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", msg);

                } catch (IOException | JSONException e) {

                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }

            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));

            }
        } else {
            if (responseData.code() == 400) {
                if (responseData.errorBody() != null) {

                    try {

                        JSONObject obj = new JSONObject(responseData.errorBody().string());
                        String msg = obj.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", msg);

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

    private void setUpVoteAnswersAPIResponseData(Response<UpVoteAnswerResponseModel> responseData) {
        if (responseData.body() != null) {
            if (responseData.body().getStatus() == 200) {
                Toast.makeText(context, responseData.body().getMessage(), Toast.LENGTH_SHORT).show();

                int voteCount = responseData.body().getData().getUpvoteCount();


                // The new count is written to the first answer of the row in workSpaceAllDataList.
                int pos = Integer.parseInt(answerPosition);
                workSpaceAllDataList.get(pos).getAnswers().get(0).setUpvoteCount(voteCount);

                adapter.notifyDataSetChanged();

            } else if (responseData.errorBody() != null) {

                try {

                    JSONObject obj = new JSONObject(responseData.errorBody().string());
                    String msg = obj.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", msg);

                } catch (IOException | JSONException e) {

                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }

            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));

            }
        } else {
            if (responseData.code() == 400) {
                if (responseData.errorBody() != null) {

                    try {

                        JSONObject obj = new JSONObject(responseData.errorBody().string());
                        String msg = obj.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", msg);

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

    private void setCreateCommentAPIResponseData(Response<CreateCommentResponseModel> responseData) {
        if (responseData.body() != null) {
            if (responseData.body().getStatus() == 200) {

                // answerPosition is the row opened by commentAnswer; its comment count goes up by
                // one locally.
                int pos = Integer.parseInt(answerPosition);
                int totalCommentCount = workSpaceQuestionsList.get(pos).getComment_count();
                workSpaceQuestionsList.get(pos).setComment_count(totalCommentCount + 1);
                adapter.notifyDataSetChanged();
                // Page 1 of the comments is fetched again so the new comment appears, and then the
                // box is cleared.
                isPagination = false;
                currentCommentsPage = 1;
                setGetCommentsAPIData();
                etComment.setText("");


            } else if (responseData.errorBody() != null) {

                try {

                    JSONObject obj = new JSONObject(responseData.errorBody().string());
                    String msg = obj.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", msg);

                } catch (IOException | JSONException e) {

                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }

            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));

            }
        } else {
            if (responseData.code() == 400) {
                if (responseData.errorBody() != null) {

                    try {

                        JSONObject obj = new JSONObject(responseData.errorBody().string());
                        String msg = obj.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", msg);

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

    /**
     * Shows the returned page in the sheet (the first page replaces it, later ones are added) and
     * opens the sheet fully.
     */
    private void setCommentsAPIResponseData(Response<CommentsResponseModel> responseData) {
        if (responseData.body() != null) {
            if (responseData.body().getStatus() == 200) {
                isLoading = false;
                // Server page numbers drive comment paging; page 2 of 2 sets isLastPageComments.
                currentCommentsPage = responseData.body().getData().getCurrent_page();
                totalCommentsPage = responseData.body().getData().getTotal_pages();
                isLastPageComments = currentCommentsPage >= totalCommentsPage;
                // The list is cleared only for the first page, so later pages are added to the
                // comments already shown.
                if (currentCommentsPage == 1) {
                    comments.clear();
                }
                comments.addAll(responseData.body().getData().getComments());
                commentsListAdapter.notifyDataSetChanged();
                // Each successful page opens the sheet fully, including page 1 after
                // commentAnswer.
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                // The row's comment count is set to the number of comments in this page, so a page
                // with 7 comments sets it to 7.
                int total_comments = responseData.body().getData().getComments().size();

                int pos = Integer.parseInt(answerPosition);
                workSpaceAllDataList.get(pos).getAnswers().get(0).setCommentCount(total_comments);
                adapter.notifyDataSetChanged();
            } else if (responseData.errorBody() != null) {

                try {

                    JSONObject obj = new JSONObject(responseData.errorBody().string());
                    String msg = obj.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", msg);

                } catch (IOException | JSONException e) {

                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }

            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));

            }
        } else {
            if (responseData.code() == 400) {
                if (responseData.errorBody() != null) {

                    try {

                        JSONObject obj = new JSONObject(responseData.errorBody().string());
                        String msg = obj.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", msg);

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

    private void setDeleteAnswerAPIResponseData(Response<CommonResponse> responseData) {
        if (responseData.body() != null) {
            if (responseData.body().getStatus() == 200) {
                // Success only shows an alert; the rows are removed by deleteAnswerClickListener
                // when its click runs, and the returned dialog is stored here so that listener can
                // dismiss it.
                deleteAnswerDialog = AlertUtils.showSimpleAlert(context, "", responseData.body().getMessage(), deleteAnswerClickListener(answerPosition));
            } else if (responseData.errorBody() != null) {

                try {

                    JSONObject obj = new JSONObject(responseData.errorBody().string());
                    String msg = obj.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", msg);

                } catch (IOException | JSONException e) {

                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }

            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));

            }
        } else {
            if (responseData.code() == 400) {
                if (responseData.errorBody() != null) {

                    try {

                        JSONObject obj = new JSONObject(responseData.errorBody().string());
                        String msg = obj.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", msg);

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

    private void getUploadingList() {
        realm = Realm.getDefaultInstance();

        RealmResults<QuestionsEntity> temp = realm.where(QuestionsEntity.class).equalTo("workSpaceId", Pref.getValue(context, "workSpaceId", "")).findAll();

        List<QuestionsEntity> result = realm.copyFromRealm(temp);
        Log.d("newResult: ", new Gson().toJson(result));

        for (int i = 0; i < result.size(); i++) {
            String questionId = result.get(i).getQuestion_id();
            if (questionId != null && !questionId.equals("0")) {
                for (int j = 0; j < workSpaceQuestionsList.size(); j++) {
                    String question_id = workSpaceQuestionsList.get(j).getQuestion_id();
                    if (question_id != null && question_id.equals(questionId)) {
                        workSpaceQuestionsList.remove(j);
                        break;
                    }
                }
            }
        }

        workSpaceQuestionsList.addAll(0, result);
        Log.d("workSpaceQueList 3: ", workSpaceQuestionsList.size() + " " + result.size());
        if (workSpaceQuestionsList != null) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }

        setData();
        realm.close();
    }

    public void setData() {
        // Redraws the feed and switches between the list and the empty-feed text by list size.
        adapter.notifyDataSetChanged();

        if (workSpaceQuestionsList.size() > 0) {
            rvFeed.setVisibility(View.VISIBLE);
            tvNoFeed.setVisibility(View.GONE);

        } else {
            rvFeed.setVisibility(View.GONE);
            tvNoFeed.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void likeAnswer(int position) {
        // The row is remembered for the favourite response, then the row's question id is toggled.
        answerPosition = String.valueOf(position);
        setFavoriteAnswerAPIData(workSpaceQuestionsList.get(position).getQuestion_id());
    }

    @Override
    public void upVoteAnswer(int position) {
        // Upvotes the last answer in this row's answer list; the position is kept for the
        // response.
        answerPosition = String.valueOf(position);
        List<WorkSpaceQuestionsResponseModel.DataEditAnswerResponseModel.QuestionsEditAnswerResponseModel.AnswersEditAnswerResponseModel> answersList = workSpaceAnswersList.get(position);
        setUpVoteAnswerAPIData(answersList.get(answersList.size() - 1).getAnswerId());


    }

    @Override
    public void upVoteQuestion(int position) {
        // Kept for the question upvote response.
        questionPosition = String.valueOf(position);
        setUpVoteQuestionAPIData(workSpaceQuestionsList.get(position).getQuestion_id());

    }

    @Override
    public void commentAnswer(int position) {
        // Opens comments for the row's first answer: the answer and page 1 are set before the
        // fetch, whose response expands the bottom sheet.
        answerPosition = String.valueOf(position);
        answerId = workSpaceAllDataList.get(position).getAnswers().get(0).getAnswerId();
        currentCommentsPage = 1;
        setGetCommentsAPIData();


    }

    @Override
    public void deleteAnswer(int position, boolean isQuestion) {
        // Stored on the activity for the later confirmation listener; the same flag picks which
        // delete request is sent.
        DallaLinHomeController.this.isQuestion = isQuestion;
        answerPosition = String.valueOf(position);
        if (DallaLinHomeController.this.isQuestion)
            setDeleteAnswerAPIData(position);
        else
            setDeleteSingleAnswerAPIData(position);
    }

    @Override
    public void refreshData() {
        // Reloads from page 1 and replaces the lists, sending no search text even when searchText
        // still holds some.
        isPagination = false;
        currentPage = 1;
        setFeedAPIData("");
    }

    @Override
    public void previewDallaLin(String collectionId) {
        // Stored for both the request and the screen started on success.
        this.collectionId = collectionId;
        callChecklistAPI();
    }


    //*************** Checklist API  *********************

    public void callChecklistAPI() {
        // Checklist request for the stored collection id.
        new APICalls(context).callGetChecklistAPI(context, collectionId, new ResponseCallBack() {
            @Override
            public void onResponse(Object resonseModel) {
                setChecklistResponseData((Response<ChecklistResponseModel>) resonseModel);
            }
        });
    }

    private void setChecklistResponseData(Response<ChecklistResponseModel> responseData) {

        // 200 opens the checklist screen with only the collection id, without reading the response
        // body; 401 refreshes the tokens, after which the feed, not the checklist, is requested
        // again.
        if (responseData.code() == 200) {
            progressUtils.dismissProgressDialog();
            Bundle bundle = new Bundle();
            bundle.putString("collectionId", collectionId);
            Navigator.startNewActivity(context, new DallaLinChecklistActivity(), bundle, false, false);

        } else if (responseData.code() == 401) {
            refreshToken();
        } else {
            // Other failures show the server message, or a generic error when the error body is
            // missing or unreadable.
            progressUtils.dismissProgressDialog();
            if (responseData.errorBody() != null) {

                try {

                    JSONObject jObjError = new JSONObject(responseData.errorBody().string());
                    String msg = jObjError.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", msg);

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
