/*
 * Drives a home feed screen: it builds request maps from stored preferences, sends them through
 * APICalls, and turns each callback's Retrofit response into changes to in-memory lists, adapters
 * and views. The feed is paged. A debounced search or a refresh loads page 1 and replaces the
 * lists, while the scroll listener loads later pages and appends them; isPagination, currentPage,
 * isLoading and isLastPage are shared between the request and response paths. Adapter actions
 * (favourite, upvote, comment, delete, checklist preview) first record the tapped row's position
 * in a string field, and the matching response handler reads it back to update that row. Comments
 * load page by page into a bottom sheet, and a 401 on several calls triggers a token refresh that
 * ends by reloading the feed.
 */
package com.dallalin.app.controller.fragments;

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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.dallalin.app.R;
import com.dallalin.app.network.api.APICalls;
import com.dallalin.app.network.api.ResponseCallBack;
import com.dallalin.app.network.model.ExploreRequestModel;
import com.dallalin.app.network.model.QuestionsEntity;
import com.dallalin.app.network.responseModel.ChecklistResponseModel;
import com.dallalin.app.network.responseModel.CommentsResponseModel;
import com.dallalin.app.network.responseModel.CommonResponse;
import com.dallalin.app.network.responseModel.CreateCommentResponseModel;
import com.dallalin.app.network.responseModel.NotificationCountResponseModel;
import com.dallalin.app.network.responseModel.ResetTokenAPIResponse;
import com.dallalin.app.network.responseModel.UpVoteAnswerResponseModel;
import com.dallalin.app.network.responseModel.UpvoteQuestionResponseModel;
import com.dallalin.app.network.responseModel.WorkSpaceAnswersResponseModel;
import com.dallalin.app.network.responseModel.WorkSpaceQuestionsResponseModel;
import com.dallalin.app.ui.activity.AskAQuestionScreenActivity;
import com.dallalin.app.ui.activity.CreateNewWorkspaceScreenActivity;
import com.dallalin.app.ui.activity.DallaLinChecklistActivity;
import com.dallalin.app.ui.adapter.CommentsListAdapter;
import com.dallalin.app.ui.adapter.HomeFeedListAdapter;
import com.dallalin.app.ui.fragments.BaseFragment;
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
 * Implements HomeFeedListAdapter.FeedActions, so the feed adapter calls back into this class with
 * row positions, and each such callback starts one request whose response handler updates the same
 * lists the adapter displays.
 */
public class HomeFragmentController extends BaseFragment implements HomeFeedListAdapter.FeedActions {
    /**
     * Set by deleteAnswer and read later by the delete alert's click listener, which uses it to
     * choose between removing the row locally and refetching page 1.
     */
    public boolean isQuestion = false;
    public TextView tvNoFeed, tvSend, tvClear, btnComment;
    public LinearLayout llShareContent, llSearchBox, llPostTypeOptions;
    public Spinner spinnerPostTypeOptions;
    public ImageView ivClose, ivSearchButton, ivNotificationsButton, ivFavoritesButton, ivAddButton, ivUserImage, ivEnterprise, ivWorkSpaceLogo;
    public EditText etSearchText, etComment;
    /**
     * Static, so one value is shared by every instance of this class; commentAnswer sets it to
     * true when a comment sheet is opened.
     */
    public static boolean isCommentBoxOpen = false;
    public HomeFeedListAdapter adapter;
    public String[] postTypeList = {"Recent", "Popular", "Favorite"};
    /**
     * The list behind the feed rows; row positions from the adapter index into it. A home feed
     * response adds one entry per question here and one to workSpaceAllDataList, in the same
     * order, so after such a response the two lists line up index by index.
     */
    public List<QuestionsEntity> workSpaceQuestionsList = new ArrayList<>();
    /**
     * Receives each question's answers list, one list per question, in the order the home feed
     * response delivers them.
     */
    public List<List<WorkSpaceQuestionsResponseModel.DataEditAnswerResponseModel.QuestionsEditAnswerResponseModel.AnswersEditAnswerResponseModel>> workSpaceAnswersList = new ArrayList<>();
    /**
     * Full question entries with their answers. The answer upvote, comment count, comment loading
     * and single-answer delete paths all read getAnswers().get(0) of the entry at the row
     * position, so those rows must have at least one answer.
     */
    public List<WorkSpaceQuestionsResponseModel.DataEditAnswerResponseModel.QuestionsEditAnswerResponseModel> workSpaceAllDataList = new ArrayList<>();
    /**
     * Answer whose comments are being loaded; commentAnswer sets it and the bottom sheet callback
     * clears it when the sheet is hidden.
     */
    public String answerId = "";
    /**
     * Row positions are kept as decimal strings built with String.valueOf and turned back into
     * indexes with Integer.parseInt by the response handlers; each handler reads the value current
     * when its response arrives.
     */
    public String answerPosition = "";
    public String questionPosition = "";
    public RecyclerView rvFeed, rvComments;
    public FrameLayout frameBottomSheet;
    public List<CommentsResponseModel.DataEntity.CommentsEntity> comments = new ArrayList<>();
    private BottomSheetDialog bottomSheetDialog;
    public BottomSheetBehavior bottomSheetBehavior;
    private Dialog deleteAnswerDialog;
    public CommentsListAdapter commentsListAdapter;
    /**
     * Sent lowercased as the feed request's "flag" value; the empty default sends an empty flag.
     */
    public String flag = "";
    /**
     * One-based page of the feed. loadMoreItems raises it before a request, and each successful
     * feed response overwrites it, and totalPages, with the values the server reports.
     */
    public int currentPage = 1;
    public int totalPages = 1;
    /**
     * Comment paging counters, kept apart from the feed's so that opening or paging a comment
     * sheet does not move the feed's page.
     */
    private int currentCommentsPage = 1;
    private int totalCommentsPage = 1;
    /**
     * One flag shared by both scroll listeners: while a feed page or a comments page is in flight,
     * both listeners report loading.
     */
    private boolean isLoading = false;
    private boolean isLastPage = false;
    private boolean isLastPageComments = false;
    /**
     * Created when the field is initialised, from whatever context holds at that moment; the two
     * pagination listeners below are built on these same instances.
     */
    public LinearLayoutManager layoutManager = new LinearLayoutManager(context);
    public LinearLayoutManager commentsLayoutManager = new LinearLayoutManager(context);
    public LinearLayout ll_progress, ll_profile_update, llProfileUpdateFail;
    public TextView tvFeedContent, tvProgressUploaded, tvNotificationCount;
    public ProgressBar progressbarUpload;
    public ImageView ivProfile, ivUploadCancel, ivUploadRetry, ivCommentProfileImage;
    /**
     * Opened with Realm.getDefaultInstance and closed again inside each method that uses it, so it
     * is not held open between calls.
     */
    public Realm realm;
    /**
     * Decides what the next feed response does with the lists: false replaces them (first page),
     * true appends to them (later pages).
     */
    public boolean isPagination = false;
    // The search the feed's first page was fetched with; the next pages carry the same one.
    private String listSearch = "";


    /**
     * Builds the home feed request from stored preferences: the JWT with a "Bearer " prefix,
     * workspace, enterprise and community ids, the current page and the lowercased flag. Missing
     * preferences fall back to empty strings. For example, currentPage 2 and search "tax" sends
     * page "2" and search_cont "tax".
     */
    public void setFeedAPIData(String searchContent) {
        String accessToken = Pref.getValue(context, "auth_token", "");
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("jwt_token", "Bearer " + accessToken);
        hashMap.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        hashMap.put("enterprise_id", Pref.getValue(context, "enterprise_id", ""));
        hashMap.put("community_id", Pref.getValue(context, "community_id", ""));
        hashMap.put("page", String.valueOf(currentPage));
        // Only a first-page request records its search; loadMoreItems passes listSearch back in,
        // so a later page can never change which search the list belongs to.
        if (!isPagination) listSearch = searchContent;
        hashMap.put("flag", flag.toLowerCase());
        // TextUtils.isEmpty is true for both null and "", so an empty search sends no search_cont
        // key at all rather than an empty one.
        if (!TextUtils.isEmpty(searchContent)) {
            hashMap.put("search_cont", searchContent);
        }
        callHomeFeedAPI(hashMap);
    }

    /**
     * Builds the answers request as an ExploreRequestModel rather than a map, with flag fixed to
     * false and the same currentPage counter the feed uses; its response also fills
     * workSpaceQuestionsList.
     */
    public void setGetAnswersAPIData(String search_cont) {
        ExploreRequestModel exploreRequestModel = new ExploreRequestModel();
        exploreRequestModel.workspace_id = Pref.getValue(context, "workSpaceId", "");
        exploreRequestModel.flag = false;
        exploreRequestModel.page = currentPage;
        if (!TextUtils.isEmpty(search_cont)) {
            exploreRequestModel.search_cont = search_cont;
        }
        callGetAnswersAPI(exploreRequestModel);
    }

    /**
     * A new APICalls is made per request. The callback receives a plain Object and casts it
     * unchecked, so callWorkSpaceQuestionsAPI must deliver a
     * Response<WorkSpaceQuestionsResponseModel> or the cast fails at the first use.
     */
    public void callHomeFeedAPI(HashMap<String, String> hashMap) {
        APICalls apiCalls = new APICalls(context);
        apiCalls.callWorkSpaceQuestionsAPI(context, hashMap, new ResponseCallBack() {
            @Override
            public void onResponse(Object object) {
                Response<WorkSpaceQuestionsResponseModel> response = (Response<WorkSpaceQuestionsResponseModel>) object;
                setHomeFeedAPIResponseData(response);
            }
        });

    }

    /**
     * Same shape as callHomeFeedAPI, but the callback object must be a
     * Response<WorkSpaceAnswersResponseModel>, handled by setGetAnswersAPIResponseData.
     */
    public void callGetAnswersAPI(ExploreRequestModel exploreRequestModel) {
        APICalls apiCalls = new APICalls(context);
        apiCalls.callWorkSpaceAnswersAPI(context, exploreRequestModel, new ResponseCallBack() {
            @Override
            public void onResponse(Object object) {
                Response<WorkSpaceAnswersResponseModel> response = (Response<WorkSpaceAnswersResponseModel>) object;
                setGetAnswersAPIResponseData(response);
            }
        });
    }

    /**
     * Latest text from the search box, stored by searchTextListener and read by runnable when the
     * debounce delay ends.
     */
    String searchText = "";
    final Handler handler = new Handler();
    /**
     * Runs a new search from page 1 in replace mode; setting isLoading first keeps the scroll
     * listener from requesting another page while this one is in flight.
     */
    Runnable runnable = () -> {
        isLoading = true;
        currentPage = 1;
        isPagination = false;
        setFeedAPIData(searchText);
    };


    /**
     * Shows the add menu anchored to ivAddButton, themed through R.style.popup. Before inflating,
     * it reaches through reflection into the PopupMenu's "mPopup" field and calls
     * setForceShowIcon(true) on it so item icons appear. Any exception on that path is caught and
     * printed, and the menu is still shown, only without forced icons.
     */
    public void createMenu() {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(context, R.style.popup);
        PopupMenu popupMenu = new PopupMenu(wrapper, ivAddButton);
        // Force the popup menu to show item icons
        try {
            Field[] fields = popupMenu.getClass().getDeclaredFields();
            for (Field field : fields) {
                // The loop stops at the first field named "mPopup"; if no such field exists,
                // nothing is forced and the menu opens as usual.
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper
                            .getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod(
                            "setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        popupMenu.getMenuInflater().inflate(R.menu.popup_menu_add, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Both known items start an activity without finishing this screen; the question
                // item passes keyOwnProfile true. Any other id does nothing, and returning true
                // still marks the click as handled.
                if (item.getItemId() == R.id.add_menu_answer_a_question) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("keyOwnProfile", true);
                    Navigator.startNewActivity(context, new AskAQuestionScreenActivity(), bundle, false, false);
                } else if (item.getItemId() == R.id.add_menu_add_work_space) {
                    Navigator.startNewActivity(context, new CreateNewWorkspaceScreenActivity(), null, false, false);
                }
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Debounces the search box. Typing "a", "ab", "abc" within 1.5 seconds posts three runs and
     * cancels the first two, so only one search for "abc" fires, 1500 ms after the last keystroke.
     */
    public TextWatcher searchTextListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            searchText = s.toString();
            // Removing before posting keeps at most one pending search on the handler at any time.
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 1500);
        }
    };

    /**
     * Enables the send-comment button only when the text has non-whitespace content; trimming
     * means a comment made only of spaces leaves the button dimmed.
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
            if (s.toString().trim().length() > 0) {
                btnComment.setAlpha(1f);
                btnComment.setClickable(true);
                btnComment.setEnabled(true);
            } else {
                // Empty or whitespace-only text dims the button to half opacity and makes it
                // unclickable.
                btnComment.setAlpha(0.5f);
                btnComment.setClickable(false);

            }
        }
    };

    /**
     * Applies a home feed response. A body with status 200 fills the lists, updates paging and
     * toggles the empty-feed text. A 400 shows the empty state, a 401 refreshes the token, and any
     * other missing body shows the empty state with a generic alert.
     */
    private void setHomeFeedAPIResponseData(Response<WorkSpaceQuestionsResponseModel> response) {
        // Cleared before anything else, so every response, including errors, lets the scroll
        // listener ask for another page.
        isLoading = false;
        if (response.body() != null) {
            // This checks the status field inside the body, not the HTTP code; a body with any
            // other status leaves the lists and views unchanged.
            if (response.body().getStatus() == 200) {
                isLoading = false;
                Log.d("isPagination: ", isPagination + " " + currentPage);
                // In replace mode both lists are emptied before the new page is added, so a search
                // or refresh never mixes old and new rows.
                if (!isPagination) {
                    workSpaceQuestionsList.clear();
                    workSpaceAllDataList.clear();
                }
                workSpaceAllDataList.addAll(response.body().getData().getQuestions());
                for (int i = 0; i < response.body().getData().getQuestions().size(); i++) {
                    workSpaceQuestionsList.add(response.body().getData().getQuestions().get(i).getQuestion());
                    workSpaceAnswersList.add(response.body().getData().getQuestions().get(i).getAnswers());
                }
                Log.d("workSpaceQueList 1: ", workSpaceQuestionsList.size() + " " + workSpaceAllDataList.size());
                // Server values replace the local counters. For example, current 2 of total 5
                // leaves isLastPage false, while 5 of 5 sets it true and stops further page
                // requests.
                totalPages = response.body().getData().getTotalPages();
                currentPage = response.body().getData().getCurrentPage();
                isLastPage = currentPage >= totalPages;
                // Counts questions stored locally for the current workspace. The result is used
                // only to hide the empty-feed text when such records exist, even if the server
                // returned none.
                realm = Realm.getDefaultInstance();

                final RealmResults<QuestionsEntity> data = realm.where(QuestionsEntity.class).equalTo("workSpaceId", Pref.getValue(context, "workSpaceId", "")).findAll();

                if (workSpaceQuestionsList.size() > 0) {
                    adapter.notifyDataSetChanged();
                    tvNoFeed.setVisibility(View.GONE);
                    rvFeed.setVisibility(View.VISIBLE);
                } else {
                    tvNoFeed.setVisibility(View.VISIBLE);
                    rvFeed.setVisibility(View.GONE);
                }

                if (data.size() > 0 || workSpaceQuestionsList.size() > 0) {
                    tvNoFeed.setVisibility(View.GONE);
                }
                realm.close();
            }
        } else if (response.code() == 400) {
            if (response.errorBody() != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response.errorBody().string());
                    String errorMsg = jsonObject.get("message").toString();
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
        } else if (response.code() == 401) {
            refreshToken();
        } else {
            tvNoFeed.setVisibility(View.VISIBLE);
            rvFeed.setVisibility(View.GONE);
            AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
        }
    }

    /**
     * Applies an answers response to workSpaceQuestionsList with the same replace-or-append rule
     * as the feed. Unlike setHomeFeedAPIResponseData, isLoading is cleared only in the status-200
     * branch.
     */
    private void setGetAnswersAPIResponseData(Response<WorkSpaceAnswersResponseModel> response) {
        if (response.body() != null) {
            if (response.body().getStatus() == 200) {
                isLoading = false;
                if (!isPagination) {
                    workSpaceQuestionsList.clear();
                }
                // Only workSpaceQuestionsList receives these entries; workSpaceAllDataList is left
                // as it was, so the two lists no longer line up by index after this path.
                workSpaceQuestionsList.addAll(response.body().getData().getAnswers());
                Log.d("workSpaceQueList 2: ", workSpaceQuestionsList.size() + " " + workSpaceQuestionsList.toString());
                // The answers model names its paging getters in snake case, but the values feed
                // the same totalPages, currentPage and isLastPage as the home feed.
                totalPages = response.body().getData().getTotal_pages();
                currentPage = response.body().getData().getCurrent_page();
                isLastPage = currentPage >= totalPages;

                if (workSpaceQuestionsList.size() > 0) {
                    adapter.notifyDataSetChanged();
                    tvNoFeed.setVisibility(View.GONE);
                    rvFeed.setVisibility(View.VISIBLE);
                } else {
                    tvNoFeed.setVisibility(View.VISIBLE);
                    rvFeed.setVisibility(View.GONE);
                }

            } else {
                if (response.errorBody() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        String errorMsg = jsonObject.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", errorMsg);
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
                    JSONObject jsonObject = new JSONObject(response.errorBody().string());
                    String errorMsg = jsonObject.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", errorMsg);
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


    /**
     * Feed pagination. Its overrides report isLastPage, isLoading and totalPages to the listener,
     * and loadMoreItems requests the next page.
     */
    public PaginationScrollListener paginationScrollListener = new PaginationScrollListener(layoutManager) {
        @Override
        protected void loadMoreItems() {
            // Both flags are set before the request: isPagination makes the response append
            // instead of replace, and isLoading holds off a second trigger until the response
            // arrives.
            isPagination = true;
            isLoading = true;
            // The page is raised locally for the request, and the response then overwrites it with
            // the page the server reports.
            currentPage += 1;
            Log.d("loadMoreItems: ", "___" + currentPage);
            setFeedAPIData(listSearch);
        }

        @Override
        public boolean isLastPage() {
            return isLastPage;
        }

        @Override
        public boolean isLoading() {
            return isLoading;
        }

        @Override
        public int getTotalPageCount() {
            return totalPages;
        }
    };

    /**
     * Comment pagination on commentsLayoutManager. It uses its own page counters but reports the
     * shared isLoading flag, so it also reads as loading while a feed page is pending.
     */
    public PaginationScrollListener commentsPaginationScrollListener = new PaginationScrollListener(commentsLayoutManager) {
        @Override
        protected void loadMoreItems() {
            // The comment page counter is advanced here. setCommentsAPIResponseData then adds that
            // page to the comments already shown.
            isLoading = true;
            currentCommentsPage += 1;
            setGetCommentsAPIData();
        }

        @Override
        public boolean isLastPage() {
            return isLastPageComments;
        }

        @Override
        public boolean isLoading() {
            return isLoading;
        }

        @Override
        public int getTotalPageCount() {
            return totalCommentsPage;
        }
    };

    /**
     * Posts a comment on the given answer only when the comment box passes validation; otherwise,
     * validateComment marks the field and nothing is sent.
     */
    public void validateData(String answerId) {
        if (validateComment()) {
            setCreateCommentAPIData(answerId);
        }
    }

    /**
     * Returns false after putting the empty-comment error on etComment and moving focus to it, so
     * the user sees why nothing was sent.
     */
    private boolean validateComment() {
        if (!ValidationManager.isEditTextValid(etComment)) {
            etComment.setError(getString(R.string.err_msg_empty_comment));
            etComment.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Requests the notification badge count for the stored workspace and enterprise; the result is
     * applied by setGetUserNotificationCountsResponseData.
     */
    public void setGetUserNotificationCountsAPIData() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        hashMap.put("enterprise_id", Pref.getValue(context, "enterprise_id", ""));
        callGetUserNotificationCountAPI(hashMap);
    }

    /**
     * Sends the question id under "question_id" to the favourite endpoint; the matching response
     * handler flips the favourite state of the row stored in answerPosition.
     */
    public void setFavoriteAnswerAPIData(String questionId) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        hashMap.put("question_id", questionId);
        callFavoriteAnswerAPI(hashMap);
    }

    /**
     * Upvotes an answer by id in the stored workspace; the response carries the new count, which
     * is applied to the row in answerPosition.
     */
    public void setUpVoteAnswerAPIData(String answerId) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("answer_id", answerId);
        hashMap.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        callUpVoteAnswerAPI(hashMap);
    }

    /**
     * Upvotes a question by id; the response count is applied to the row in questionPosition.
     */
    public void setUpVoteQuestionAPIData(String questionId) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("question_id", questionId);
        hashMap.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        callUpVoteQuestionAPI(hashMap);
    }

    /**
     * The comment text is trimmed before sending, matching the trimmed check that enabled the send
     * button.
     */
    private void setCreateCommentAPIData(String answerId) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("answer_id", answerId);
        hashMap.put("comment", etComment.getText().toString().trim());
        hashMap.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        callCreateCommentAPI(hashMap);
    }

    /**
     * Loads one page of comments for answerId at currentCommentsPage; commentAnswer and
     * setCreateCommentAPIResponseData reset the page to 1 before calling it, and the comments
     * scroll listener advances it.
     */
    public void setGetCommentsAPIData() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("answer_id", answerId);
        hashMap.put("page", String.valueOf(currentCommentsPage));
        hashMap.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        callGetCommentsListAPI(hashMap);
    }

    /**
     * Deletes the first answer of the entry at this position in workSpaceAllDataList; the entry
     * must have at least one answer, because get(0) throws IndexOutOfBoundsException on an empty
     * list.
     */
    public void setDeleteSingleAnswerAPIData(int position) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("answer_id", workSpaceAllDataList.get(position).getAnswers().get(0).getAnswerId());
        hashMap.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        callDeleteSingleAnswerAPI(hashMap);
    }

    /**
     * Deletes a whole question, taking its id from workSpaceQuestionsList at the given position.
     */
    public void setDeleteAnswerAPIData(int position) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("question_id", workSpaceQuestionsList.get(position).getQuestion_id());
        hashMap.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        callDeleteAnswerAPI(hashMap);
    }

    /**
     * Builds the click listener for the post-delete alert. The position string is captured when
     * the alert is built, and the list is changed only when the user taps the alert.
     */
    public View.OnClickListener deleteAnswerClickListener(final String posValue) {
        return view -> {
            // Integer.parseInt throws NumberFormatException if posValue is not a decimal integer,
            // such as the empty initial value of answerPosition.
            int pos = Integer.parseInt(posValue);
            deleteAnswerDialog.dismiss();
            // A deleted question is removed from both lists at the same index. The size check
            // covers a workSpaceAllDataList shorter than the question list, as after an answers
            // response.
            if (isQuestion) {
                workSpaceQuestionsList.remove(pos);
                if (pos < workSpaceAllDataList.size())
                    workSpaceAllDataList.remove(pos);
            } else
                refreshData();
            adapter.notifyDataSetChanged();
            // Only the empty-feed text is made visible here; rvFeed keeps its current visibility.
            if (workSpaceQuestionsList.size() == 0) {
                tvNoFeed.setVisibility(View.VISIBLE);
            }
        };
    }

    /**
     * Each call method builds a new APICalls and hands the unchecked-cast response to its handler;
     * the response type in each cast must match what the APICalls method delivers.
     */
    private void callGetUserNotificationCountAPI(HashMap<String, String> hashMap) {
        APICalls apiCalls = new APICalls(context);
        apiCalls.callGetUserNotificationCountsAPI(context, hashMap, object -> {
            Response<NotificationCountResponseModel> response = (Response<NotificationCountResponseModel>) object;
            setGetUserNotificationCountsResponseData(response);
        });
    }

    public void callFavoriteAnswerAPI(HashMap<String, String> hashMap) {
        APICalls apiCalls = new APICalls(context);
        apiCalls.callFavoriteQuestionsAPI(context, hashMap, object -> {
            Response<CommonResponse> response = (Response<CommonResponse>) object;
            setFavoriteAnswersAPIResponseData(response);
        });
    }

    public void callUpVoteAnswerAPI(HashMap<String, String> hashMap) {
        APICalls apiCalls = new APICalls(context);
        apiCalls.callUpVoteAnswersAPI(context, hashMap, object -> {
            Response<UpVoteAnswerResponseModel> response = (Response<UpVoteAnswerResponseModel>) object;
            setUpVoteAnswersAPIResponseData(response);
        });
    }

    public void callUpVoteQuestionAPI(HashMap<String, String> hashMap) {
        APICalls apiCalls = new APICalls(context);
        apiCalls.callUpVoteQuestionsAPI(context, hashMap, object -> {
            Response<UpvoteQuestionResponseModel> response = (Response<UpvoteQuestionResponseModel>) object;
            setUpVoteQuestionsAPIResponseData(response);
        });
    }

    private void callCreateCommentAPI(HashMap<String, String> hashMap) {
        APICalls apiCalls = new APICalls(context);
        apiCalls.callCreateCommentAPI(context, hashMap, object -> {
            Response<CreateCommentResponseModel> response = (Response<CreateCommentResponseModel>) object;
            setCreateCommentAPIResponseData(response);
        });
    }

    private void callGetCommentsListAPI(HashMap<String, String> hashMap) {
        APICalls apiCalls = new APICalls(context);
        apiCalls.callGetCommentsAPI(context, hashMap, object -> {
            Response<CommentsResponseModel> response = (Response<CommentsResponseModel>) object;
            setCommentsAPIResponseData(response);
        });
    }

    private void callDeleteAnswerAPI(HashMap<String, String> hashMap) {
        APICalls apiCalls = new APICalls(context);
        apiCalls.callDeleteAnswerAPI(context, hashMap, object -> {
            Response<CommonResponse> response = (Response<CommonResponse>) object;
            setDeleteAnswerAPIResponseData(response);
        });
    }

    /**
     * Both delete endpoints share setDeleteAnswerAPIResponseData, which tells the two cases apart
     * through isQuestion.
     */
    private void callDeleteSingleAnswerAPI(HashMap<String, String> hashMap) {
        APICalls apiCalls = new APICalls(context);
        apiCalls.callDeleteSingleAnswerAPI(context, hashMap, object -> {
            Response<CommonResponse> response = (Response<CommonResponse>) object;
            setDeleteAnswerAPIResponseData(response);
        });
    }

    /**
     * Applies the notification count. Unlike the feed handlers, this one branches on the HTTP
     * code: 200 updates the badge, 401 refreshes the token, 410 shows the server message with a
     * click that logs out, and anything else shows an alert.
     */
    private void setGetUserNotificationCountsResponseData(Response<NotificationCountResponseModel> response) {
        if (response.code() == 200) {
            progressUtils.dismissProgressDialog();
            if (response.body() != null) {
                if (progressUtils.isLoading()) {
                    progressUtils.dismissProgressDialog();
                }
                NotificationCountResponseModel.DataEntity data = response.body().getData();
                Log.d("NotificationCount: ", String.valueOf(data.getAll_count()));
                // The count is also stored as a string preference under "notificationCount".
                Pref.setValue(context, "notificationCount", String.valueOf(data.getAll_count()));
                // The badge shows the number only when it is above zero; a count of 0 hides the
                // badge.
                if (data.getAll_count() > 0) {
                    tvNotificationCount.setText(String.valueOf(data.getAll_count()));
                    tvNotificationCount.setVisibility(View.VISIBLE);
                } else {
                    tvNotificationCount.setVisibility(View.GONE);
                }
            } else {
                if (response.errorBody() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        String errorMsg = jsonObject.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", errorMsg);
                    } catch (IOException | JSONException e) {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            }
        } else if (response.code() == 401) {
            refreshToken();
        } else if (response.code() == 410) {
            progressUtils.dismissProgressDialog();
            if (response.errorBody() != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response.errorBody().string());
                    String errorMsg = jsonObject.get("message").toString();
                    // For a 410, logOut runs only when the user taps the alert, not when the alert
                    // appears.
                    AlertUtils.showSimpleAlert(context, "", errorMsg, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            logOut();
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
                    JSONObject jsonObject = new JSONObject(response.errorBody().string());
                    String errorMsg = jsonObject.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", errorMsg);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        }
    }

    /**
     * Applies a successful favourite by flipping the stored row's flag and moving its count by
     * one, without reading a count from the server. For example, not favourite with count 4
     * becomes favourite with count 5, and tapping again gives back false and 4.
     */
    private void setFavoriteAnswersAPIResponseData(Response<CommonResponse> response) {
        if (response.body() != null) {
            if (response.body().getStatus() == 200) {
                // The row comes from answerPosition as it stands when the response arrives, which
                // likeAnswer set just before sending.
                int pos = Integer.parseInt(answerPosition);
                boolean isLiked = workSpaceQuestionsList.get(pos).isIs_favourite();
                workSpaceQuestionsList.get(pos).setIs_favourite(!isLiked);
                int likeCount = workSpaceQuestionsList.get(pos).getFavorite_count();
                if (isLiked) {
                    workSpaceQuestionsList.get(pos).setFavorite_count(--likeCount);
                } else {
                    workSpaceQuestionsList.get(pos).setFavorite_count(++likeCount);
                }
                adapter.notifyDataSetChanged();
            } else {
                if (response.errorBody() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        String errorMsg = jsonObject.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", errorMsg);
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
                    JSONObject jsonObject = new JSONObject(response.errorBody().string());
                    String errorMsg = jsonObject.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", errorMsg);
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


    /**
     * Unlike the favourite path, the new upvote count comes from the server and replaces the row's
     * value rather than being incremented locally; the server's message is shown as a toast.
     */
    private void setUpVoteQuestionsAPIResponseData(Response<UpvoteQuestionResponseModel> response) {
        if (response.body() != null) {
            if (response.body().getStatus() == 200) {
                Toast.makeText(context, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                int upVoteCount = response.body().getData().getUpvoteCount();
                int pos = Integer.parseInt(questionPosition);
                workSpaceQuestionsList.get(pos).setUpvote_count(upVoteCount);
                adapter.notifyDataSetChanged();
            } else {
                if (response.errorBody() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        String errorMsg = jsonObject.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", errorMsg);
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
                    JSONObject jsonObject = new JSONObject(response.errorBody().string());
                    String errorMsg = jsonObject.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", errorMsg);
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

    /**
     * The server's count is written to the first answer of the workSpaceAllDataList entry at
     * answerPosition, the same answer whose id upVoteAnswer sent.
     */
    private void setUpVoteAnswersAPIResponseData(Response<UpVoteAnswerResponseModel> response) {
        if (response.body() != null) {
            if (response.body().getStatus() == 200) {
                Toast.makeText(context, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                int upVoteCount = response.body().getData().getUpvoteCount();
                int pos = Integer.parseInt(answerPosition);
                workSpaceAllDataList.get(pos).getAnswers().get(0).setUpvoteCount(upVoteCount);
                adapter.notifyDataSetChanged();
            } else {
                if (response.errorBody() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        String errorMsg = jsonObject.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", errorMsg);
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
                    JSONObject jsonObject = new JSONObject(response.errorBody().string());
                    String errorMsg = jsonObject.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", errorMsg);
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

    /**
     * After a comment is created, the row's comment count goes up by one, the comments are
     * reloaded from page 1 so the new comment appears, and the input is cleared, which also dims
     * the send button through commentTextWatcher.
     */
    private void setCreateCommentAPIResponseData(Response<CreateCommentResponseModel> response) {
        if (response.body() != null) {
            if (response.body().getStatus() == 200) {
                int pos = Integer.parseInt(answerPosition);
                int commentCount = workSpaceQuestionsList.get(pos).getComment_count();
                workSpaceQuestionsList.get(pos).setComment_count(++commentCount);
                adapter.notifyDataSetChanged();
                isPagination = false;
                currentCommentsPage = 1;
                setGetCommentsAPIData();
                etComment.setText("");
            } else {
                if (response.errorBody() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        String errorMsg = jsonObject.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", errorMsg);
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
                    JSONObject jsonObject = new JSONObject(response.errorBody().string());
                    String errorMsg = jsonObject.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", errorMsg);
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

    /**
     * Applies a comments page: server paging values replace the local ones, the page replaces or
     * extends comments, and the bottom sheet is expanded on every successful page.
     */
    private void setCommentsAPIResponseData(Response<CommentsResponseModel> response) {
        if (response.body() != null) {
            if (response.body().getStatus() == 200) {
                isLoading = false;
                currentCommentsPage = response.body().getData().getCurrent_page();
                totalCommentsPage = response.body().getData().getTotal_pages();
                isLastPageComments = currentCommentsPage >= totalCommentsPage;
                // The first page replaces the comment list; later pages are appended to it.
                if (currentCommentsPage == 1) {
                    comments.clear();
                }
                comments.addAll(response.body().getData().getComments());
                commentsListAdapter.notifyDataSetChanged();
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                // Once the last page is in, the list holds every comment, and its size is stored
                // as the answer's comment count.
                if (isLastPageComments) {
                    // For example, three pages of 10 comments followed by a last page of 4 leave
                    // 34 comments, and 34 is stored on the first answer of the entry at
                    // answerPosition.
                    int commentCount = comments.size();
                    int pos = Integer.parseInt(answerPosition);
                    workSpaceAllDataList.get(pos).getAnswers().get(0).setCommentCount(commentCount);
                }
                adapter.notifyDataSetChanged();
            } else {
                if (response.errorBody() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        String errorMsg = jsonObject.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", errorMsg);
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
                    JSONObject jsonObject = new JSONObject(response.errorBody().string());
                    String errorMsg = jsonObject.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", errorMsg);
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

    /**
     * On a successful delete, the server's message is shown, and the dialog is kept in
     * deleteAnswerDialog so the click listener can dismiss it before changing the list. On any
     * error, the list is left as it was.
     */
    private void setDeleteAnswerAPIResponseData(Response<CommonResponse> response) {
        if (response.body() != null) {
            if (response.body().getStatus() == 200) {
                deleteAnswerDialog = AlertUtils.showSimpleAlert(context, "", response.body().getMessage(), deleteAnswerClickListener(answerPosition));
            } else {
                if (response.errorBody() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        String errorMsg = jsonObject.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", errorMsg);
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
                    JSONObject jsonObject = new JSONObject(response.errorBody().string());
                    String errorMsg = jsonObject.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", errorMsg);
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

    /**
     * Merges locally stored questions for the current workspace into the feed. Each local record
     * with a real id removes the first feed row that has the same id, and then all local records
     * are put at the top. For example, local records with ids "0" and "7" and a feed of 7 and 9
     * remove the feed's 7, giving "0", local 7, 9.
     */
    private void getUploadingList() {
        realm = Realm.getDefaultInstance();
        final RealmResults<QuestionsEntity> list = realm.where(QuestionsEntity.class).equalTo("workSpaceId", Pref.getValue(context, "workSpaceId", "")).findAll();
        // copyFromRealm returns detached copies, so the merged entries stay usable after
        // realm.close at the end of this method.
        List<QuestionsEntity> newResult = realm.copyFromRealm(list);
        Log.d("newResult: ", new Gson().toJson(newResult));
        for (int i = 0; i < newResult.size(); i++) {
            String questionId = newResult.get(i).getQuestion_id();
            // Records whose id is null or "0" never remove a feed row; they are only prepended.
            if (questionId != null && !questionId.equals("0")) {
                for (int j = 0; j < workSpaceQuestionsList.size(); j++) {
                    String favQueId = workSpaceQuestionsList.get(j).getQuestion_id();
                    if (favQueId != null && favQueId.equals(questionId)) {
                        workSpaceQuestionsList.remove(j);
                        // Only the first matching feed row is removed for each local record.
                        break;
                    }
                }
            }
        }
        workSpaceQuestionsList.addAll(0, newResult);
        Log.d("workSpaceQueList 3: ", workSpaceQuestionsList.size() + " " + newResult.size());

        if (workSpaceQuestionsList != null) {
            ((AppCompatActivity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
        // setData notifies the adapter again on the calling thread and sets the feed and
        // empty-text visibility from the merged list's size.
        setData();
        realm.close();
    }

    /**
     * Refreshes the adapter and shows either the feed or the empty-feed text, depending on whether
     * workSpaceQuestionsList has any rows.
     */
    public void setData() {
        adapter.notifyDataSetChanged();
        if (workSpaceQuestionsList.size() > 0) {
            rvFeed.setVisibility(View.VISIBLE);
            tvNoFeed.setVisibility(View.GONE);
        } else {
            rvFeed.setVisibility(View.GONE);
            tvNoFeed.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The position is saved before the request because setFavoriteAnswersAPIResponseData reads it
     * back to find the row to toggle.
     */
    @Override
    public void likeAnswer(int pos) {
        answerPosition = String.valueOf(pos);
        setFavoriteAnswerAPIData(workSpaceQuestionsList.get(pos).getQuestion_id());
    }

    /**
     * The answer id is taken from workSpaceAllDataList, while the position string is later reused
     * by the response to write the new count.
     */
    @Override
    public void upVoteAnswer(int pos) {
        answerPosition = String.valueOf(pos);
        setUpVoteAnswerAPIData(workSpaceAllDataList.get(pos).getAnswers().get(0).getAnswerId());
    }

    /**
     * Question upvotes use their own questionPosition field, so a concurrent answer action that
     * changes answerPosition does not redirect this response.
     */
    @Override
    public void upVoteQuestion(int pos) {
        questionPosition = String.valueOf(pos);
        setUpVoteQuestionAPIData(workSpaceQuestionsList.get(pos).getQuestion_id());
    }

    /**
     * Opens a comment thread: it records the row and its first answer's id, then resets comment
     * paging so the first response replaces any earlier thread's comments.
     */
    @Override
    public void commentAnswer(int pos) {
        isCommentBoxOpen = true;
        answerPosition = String.valueOf(pos);
        answerId = workSpaceAllDataList.get(pos).getAnswers().get(0).getAnswerId();
        currentCommentsPage = 1;
        isLastPageComments = false;
        setGetCommentsAPIData();

    }

    /**
     * The flag and position are stored for later use: the response reuses answerPosition to build
     * the alert's listener, and the listener reads isQuestion to decide how to update the list.
     */
    @Override
    public void deleteAnswer(int pos, boolean isQuestion) {
        this.isQuestion = isQuestion;
        answerPosition = String.valueOf(pos);
        if (this.isQuestion)
            setDeleteAnswerAPIData(pos);
        else
            setDeleteSingleAnswerAPIData(pos);
    }

    /**
     * Reloads page 1 in replace mode with no search; because isPagination is false, listSearch
     * also becomes empty.
     */
    @Override
    public void refreshData() {
        isPagination = false;
        currentPage = 1;
        setFeedAPIData("");
    }

    /**
     * Keeps the comment sheet's state tidy: hiding the sheet clears answerId, and any slide clears
     * the comment field's error and hides the keyboard.
     */
    public BottomSheetBehavior.BottomSheetCallback bottomSheetBehaviorCallBack = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                answerId = "";
                etComment.setError(null);
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            etComment.setError(null);
            hideKeyboard();
        }
    };

    /**
     * Set by previewDallaLin before the checklist request and read both for that request and for
     * the bundle that opens the checklist screen.
     */
    String collectionId;

    @Override
    public void previewDallaLin(String collectionId) {
        this.collectionId = collectionId;
        callChecklistAPI();
    }

    /**
     * Requests the checklist for collectionId; the response type must be
     * Response<ChecklistResponseModel> for the unchecked cast.
     */
    public void callChecklistAPI() {
        new APICalls(context).callGetChecklistAPI(context, collectionId, new ResponseCallBack() {
            @Override
            public void onResponse(Object object) {
                setChecklistResponseData((Response<ChecklistResponseModel>) object);
            }
        });
    }

    /**
     * The response body is not read. A 200 only dismisses the progress dialog and opens
     * DallaLinChecklistActivity with the collection id, and a 401 refreshes the token.
     */
    private void setChecklistResponseData(Response<ChecklistResponseModel> response) {
        if (response.code() == 200) {
            progressUtils.dismissProgressDialog();
            Bundle bundle = new Bundle();
            bundle.putString("collectionId", collectionId);
            Navigator.startNewActivity(context, new DallaLinChecklistActivity(), bundle, false, false);
        } else if (response.code() == 401) {
            refreshToken();
        } else {
            progressUtils.dismissProgressDialog();
            if (response.errorBody() != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response.errorBody().string());
                    String errorMsg = jsonObject.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", errorMsg);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        }
    }

    /**
     * Exchanges the stored refresh token for new tokens. Whichever call received the 401, a
     * successful refresh ends in setTokenResponseData reloading the feed, not in repeating that
     * call.
     */
    public void refreshToken() {
        HashMap<String, String> stringHashMap = new HashMap<>();
        stringHashMap.put("refresh_token", Pref.getValue(context, "refresh_token", ""));
        new APICalls(context).callResetTokenAPI(context, stringHashMap, new ResponseCallBack() {
            @Override
            public void onResponse(Object object) {
                setTokenResponseData((Response<ResetTokenAPIResponse>) object);
            }
        });
    }

    /**
     * Both tokens are stored before the feed request, because setFeedAPIData reads auth_token from
     * preferences to build its "Bearer " header.
     */
    private void setTokenResponseData(Response<ResetTokenAPIResponse> response) {
        if (response.code() == 200) {
            ResetTokenAPIResponse.GoogleLoginEditAnswerResponseModel googleLogin = response.body().getGoogleLogin();
            Pref.setValue(context, "auth_token", googleLogin.getJwtToken());
            Pref.setValue(context, "refresh_token", googleLogin.getRefreshToken());
            // The reload keeps the current currentPage and isPagination values; with isPagination
            // false, the stored search is reset to empty.
            setFeedAPIData("");
        } else {
            progressUtils.dismissProgressDialog();
            // Retrofit gives a body only for 2xx responses, so this branch covers 2xx codes other
            // than 200 and shows the server's message.
            if (response.body() != null) {
                AlertUtils.showSimpleAlert(context, "", response.body().getMessage());
            } else {
                if (response.code() == 400) {
                    if (response.errorBody() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.errorBody().string());
                            String errorMsg = jsonObject.get("message").toString();
                            AlertUtils.showSimpleAlert(context, "", errorMsg);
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
    }
}
