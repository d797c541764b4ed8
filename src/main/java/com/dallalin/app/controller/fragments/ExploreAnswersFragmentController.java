/*
 * Runs an explore screen that lists questions, each with its first answer, and handles paging,
 * favorites, upvotes, comments in a bottom sheet, deletes, checklist preview and token refresh.
 * Each row action stores the row index as a string in answerPosition or questionPosition, builds a
 * parameter map that carries the workspace id from Pref, and calls APICalls with a callback that
 * casts the raw Response and passes it to a matching handler. On success a handler changes the
 * in-memory lists and notifies exploreAnswersListAdapter. answersList and workSpaceAllDataList
 * line up by index after a question-list load, and answer-level actions read the first entry of
 * getAnswers() on the wrapper at that index. The paging flags are shared between the question
 * paginator, the comments paginator and the handlers, and each successful response overwrites the
 * page numbers with the server's values.
 */
package com.dallalin.app.controller.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.dallalin.app.R;
import com.dallalin.app.network.api.APICalls;
import com.dallalin.app.network.model.ExploreRequestModel;
import com.dallalin.app.network.model.QuestionsEntity;
import com.dallalin.app.network.responseModel.ChecklistResponseModel;
import com.dallalin.app.network.responseModel.CommentsResponseModel;
import com.dallalin.app.network.responseModel.CommonResponse;
import com.dallalin.app.network.responseModel.CreateCommentResponseModel;
import com.dallalin.app.network.responseModel.QuestionsResponseModel;
import com.dallalin.app.network.responseModel.ResetTokenAPIResponse;
import com.dallalin.app.network.responseModel.UpVoteAnswerResponseModel;
import com.dallalin.app.network.responseModel.UpvoteQuestionResponseModel;
import com.dallalin.app.network.responseModel.WorkSpaceAnswersResponseModel;
import com.dallalin.app.ui.activity.DallaLinChecklistActivity;
import com.dallalin.app.ui.adapter.CommentsListAdapter;
import com.dallalin.app.ui.adapter.ExploreAnswersListAdapter;
import com.dallalin.app.ui.fragments.BaseFragment;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.commons.AlertUtils;
import com.dallalin.app.utils.commons.Navigator;
import com.dallalin.app.utils.commons.PaginationScrollListener;
import com.dallalin.app.utils.commons.ValidationManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Implements the adapter's row callbacks, so taps on favorite, upvote, comment, delete, preview
 * and question upvote arrive at the methods below. The view fields (tvNoAnswers, rvAnswersList,
 * etComment, btnComment, bottomSheetBehavior) and both adapters must be assigned before any
 * response handler runs, because the handlers use them with no null checks.
 */
public class ExploreAnswersFragmentController extends BaseFragment implements ExploreAnswersListAdapter.AnswersInterface {

    public BottomSheetBehavior bottomSheetBehavior;
    public ExploreAnswersListAdapter exploreAnswersListAdapter;
    public CommentsListAdapter commentsListAdapter;
    public TextView btnComment,tvNoAnswers;
    public ImageView ivClose;
    public ImageView ivCommentProfileImage;
    public EditText etComment;
    public FrameLayout frameBottomSheet;
    public Spinner spType;
    public boolean isQuestion = false;
    /**
     * Row index for a question upvote, kept as a string and parsed back in
     * setUpVoteQuestionsAPIResponseData. It is separate from answerPosition, so a question upvote
     * does not overwrite the row index of a pending answer action.
     */
    public String questionPosition = "";
    public RecyclerView rvComments,rvAnswersList;
    public List<QuestionsEntity> answersList = new ArrayList<>();
    public List<QuestionsEntity> questionsList = new ArrayList<>();
    /**
     * collectionId is the checklist to open. answerId is the answer whose comments are loaded or
     * commented on. answerPosition is the row index as a string. Handlers parse it with
     * Integer.parseInt, so a row callback must set it before its response arrives; the initial
     * empty string would throw NumberFormatException.
     */
    public String collectionId = "", answerId = "", answerPosition = "";
    public List<CommentsResponseModel.DataEntity.CommentsEntity> comments = new ArrayList<>();
    /**
     * Kept so the OK listener built by deleteAnswerClickListener can dismiss the same alert that
     * showed the delete result.
     */
    private Dialog deleteAnswerDialog;
    public static final String ARG_PARAM_IS_FAV = "isFavorite";
    /**
     * Sent as the request flag. It also changes how a favorite toggle is applied: when true, a
     * successful toggle removes the row instead of flipping its flag.
     */
    public boolean isFavorite;
    /**
     * Page numbers of the question list, starting at 1. Every successful list response replaces
     * both with the server's values.
     */
    public int currentPage = 1, totalPages = 1;
    /**
     * Page numbers for the comments list. They are reset to 1 when a new answer's comments are
     * opened or after a comment is posted.
     */
    private int currentCommentsPage = 1,totalCommentsPage = 1;

    // Define a "loading" state var, so we don't load more than one page at a time.
    public boolean isLoading = false;

    /**
     * Set to true when the server's current page reaches its total page count. The question
     * paginator reads it to stop asking for more pages.
     */
    public boolean isLastPage = false;
    private boolean isLastPageComments = false;

    /**
     * Passed to commentsPaginationScrollListener when that listener is constructed, so the
     * comments list must use this same instance.
     */
    public LinearLayoutManager commentsLayoutManager = new LinearLayoutManager(context);
    private BottomSheetDialog bottomSheetDialog;

    //Pagination:
    public boolean isPagination = false;
    /**
     * Every question wrapper loaded so far, across pages. answersList is rebuilt from it, and
     * answer ids, upvote counts and comment counts are read from or written to the first answer of
     * each wrapper.
     */
    public List<QuestionsResponseModel.DataEditAnswerResponseModel.QuestionsEditAnswerResponseModel> workSpaceAllDataList = new ArrayList<>();

    /**
     * Sends a comment for the given answer only when the text field passes validation. Otherwise
     * the field shows an error and no request is made.
     */
    public void validateData(String answerId) {
        if (validateComment()) {
            setCreateCommentAPIData(answerId);
        }
    }

    /**
     * Uses ValidationManager to check etComment. On failure it shows the empty-comment error and
     * moves focus to the field so the user sees the problem.
     */
    private boolean validateComment() {
        if (!ValidationManager.isEditTextValid(etComment)) {
            etComment.setError(getString(R.string.err_msg_empty_comment));
            etComment.requestFocus();
            return false;
        }
        return true;
    }

    //Get Question List:
    public void callQuestionsListAPI(String searchIds) {
        // The request is built from stored preferences, so workspace, enterprise and community
        // must already be saved. Each of them defaults to an empty string when missing.
        String authValue = Pref.getValue(context, "auth_token", "");
        ExploreRequestModel exploreRequestModel = new ExploreRequestModel();
        exploreRequestModel.workspace_id = Pref.getValue(context, "workSpaceId", "");
        exploreRequestModel.enterprise_id = Pref.getValue(context, "enterprise_id", "");
        exploreRequestModel.flag = isFavorite;
        exploreRequestModel.page = currentPage;
        exploreRequestModel.community_id = Pref.getValue(context, "community_id", "");
        // The stored token is sent with a "Bearer " prefix. After refreshToken saves a new token,
        // the next call picks it up from Pref.
        exploreRequestModel.jwt_token = "Bearer " + authValue;
        // search_cont is set only for a non-empty search. Scroll paging passes "", so pages after
        // the first carry no search filter.
        if (!TextUtils.isEmpty(searchIds))
            exploreRequestModel.search_cont = searchIds;
        callGetQuestionListAPI(exploreRequestModel);
    }

    private void callGetQuestionListAPI(ExploreRequestModel exploreRequestModel) {
        // The callback gets an untyped object, which is cast to a raw Response before it reaches
        // the typed handler.
        new APICalls(context).callQuestionsListAPI(context, exploreRequestModel, o -> setGetQuestionListAPIResponseData((Response) o));
    }
    private void setGetQuestionListAPIResponseData(Response<QuestionsResponseModel> response) {
        if (response.body() != null) {
            if (response.body().getStatus() == 200) {
                // isLoading is cleared only on this success path, and that reopens scroll paging.
                isLoading = false;
                Log.d("QuestionList pagi: ", isPagination+" "+ currentPage);
                // A fresh load drops earlier pages, while a paged load keeps them and adds the new
                // wrappers after them.
                if (!isPagination)
                    workSpaceAllDataList.clear();
                // answersList is always cleared and rebuilt from every wrapper loaded so far, so
                // index i in both lists is the same question. Example: page 1 returns 10 wrappers
                // and page 2 returns 10 more; workSpaceAllDataList holds 20 and answersList is
                // rebuilt with 20 questions.
                answersList.clear();
                workSpaceAllDataList.addAll(response.body().getData().getQuestions());
                for (int i=0;i<workSpaceAllDataList.size();i++){
                    answersList.add(workSpaceAllDataList.get(i).getQuestion());
                }
                totalPages = response.body().getData().getTotalPages();
                currentPage = response.body().getData().getCurrentPage();
                // Example: the server reports current page 3 of 3, so isLastPage becomes true and
                // the paginator stops asking for more.
                isLastPage = currentPage >= totalPages;
                if (answersList.size() > 0) {
                    exploreAnswersListAdapter.notifyDataSetChanged();
                    tvNoAnswers.setVisibility(View.GONE);
                    rvAnswersList.setVisibility(View.VISIBLE);
                    // The scroll listener is attached on every successful non-empty load.
                    // Attaching it after data exists means scrolling can only ask for page 2 once
                    // a first page has arrived.
                    rvAnswersList.addOnScrollListener(paginationScrollListener);
                } else {
                    tvNoAnswers.setVisibility(View.VISIBLE);
                    rvAnswersList.setVisibility(View.GONE);
                }
            } else {
                if (response.errorBody() != null) {
                    try {
                        JSONObject errorObject = new JSONObject(response.errorBody().string());
                        String errorMessage = errorObject.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", errorMessage);
                    } catch (IOException | JSONException e) {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            }
        } else {
            // With no body, a 400 shows the server's message field, a 401 starts a token refresh
            // (which reloads the question list when it succeeds), and any other code shows the
            // generic error string.
            if (response.code() == 400) {
                if (response.errorBody() != null) {
                    try {
                        JSONObject errorObject = new JSONObject(response.errorBody().string());
                        String errorMessage = errorObject.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", errorMessage);
                    } catch (IOException | JSONException e) {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            } else if(response.code()==401){
                refreshToken();
            }else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        }
    }
    /**
     * Layout manager for the question list. paginationScrollListener is built from this same
     * instance.
     */
    public LinearLayoutManager exploreAnswersLinearLayoutManager = new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false);
    /**
     * Paging for the question list. It asks for the next page when the listener calls
     * loadMoreItems, and it reads the page and loading flags from the fragment's fields.
     */
    public PaginationScrollListener paginationScrollListener = new PaginationScrollListener(exploreAnswersLinearLayoutManager) {
        @Override
        protected void loadMoreItems() {
            // Setting isLoading first blocks repeated triggers until the response clears it.
            // Setting isPagination makes the response append rather than replace.
            isLoading = true;
            isPagination = true;
            // The page is moved forward before the request, and the response then overwrites
            // currentPage with the page the server says it returned.
            currentPage += 1;
            callQuestionsListAPI("");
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

	/**
	 * Another way to load the list, through the workspace answers endpoint. This request sends no
	 * enterprise id, community id or token field. Its handler adds answers straight to answersList
	 * and does not touch workSpaceAllDataList.
	 */
	public void setGetAnswersAPIData(String searchIds) {
        ExploreRequestModel exploreRequestModel = new ExploreRequestModel();
        exploreRequestModel.workspace_id = Pref.getValue(context, "workSpaceId", "");
        exploreRequestModel.flag = isFavorite;
        exploreRequestModel.page = currentPage;
        if (!TextUtils.isEmpty(searchIds))
            exploreRequestModel.search_cont = searchIds;
        callGetAnswersAPI(exploreRequestModel);
    }
    /**
     * The given id is sent under question_id, and the same endpoint handles both adding and
     * removing a favorite. The handler decides what to do from isFavorite.
     */
    public void setFavoriteAnswerAPIData(String answerId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        params.put("question_id", answerId);
        callFavoriteAnswerAPI(params);
    }

    /**
     * Sends an answer id and the workspace id. The row index must already be in answerPosition,
     * because the handler writes the new count to that row.
     */
    public void setUpVoteAnswerAPIData(String answerId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("answer_id", answerId);
        params.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        callUpVoteAnswerAPI(params);
    }

    /**
     * The comment text is trimmed before sending. validateComment has already rejected empty
     * input.
     */
    private void setCreateCommentAPIData(String answerId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("answer_id", answerId);
        params.put("comment", etComment.getText().toString().trim());
        params.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        callCreateCommentAPI(params);
    }

    /**
     * Reads answerId and currentCommentsPage from fields, so callers set both before calling. The
     * page number is sent as a string.
     */
    public void setGetCommentsAPIData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("answer_id", answerId);
        params.put("page", String.valueOf(currentCommentsPage));
        params.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        callGetCommentsListAPI(params);
    }

    public void callGetAnswersAPI(ExploreRequestModel exploreRequestModel) {
        new APICalls(context).callWorkSpaceAnswersAPI(context, exploreRequestModel, o -> setGetAnswersAPIResponseData((Response) o));
    }

    public void callFavoriteAnswerAPI(HashMap<String, String> params) {
        new APICalls(context).callFavoriteQuestionsAPI(context, params, o -> setFavoriteAnswersAPIResponseData((Response) o));
    }

    public void callUpVoteAnswerAPI(HashMap<String, String> params) {
        new APICalls(context).callUpVoteAnswersAPI(context, params, o -> setUpVoteAnswersAPIResponseData((Response) o));
    }

    private void callCreateCommentAPI(HashMap<String, String> params) {
        new APICalls(context).callCreateCommentAPI(context, params, o -> setCreateCommentAPIResponseData((Response) o));
    }

    private void callGetCommentsListAPI(HashMap<String, String> params) {
        new APICalls(context).callGetCommentsAPI(context, params, o -> setCommentsAPIResponseData((Response) o));
    }

    /**
     * Success handler for the workspace answers load. Unlike the question-list handler, a paged
     * response appends to answersList instead of rebuilding it.
     */
    private void setGetAnswersAPIResponseData(Response<WorkSpaceAnswersResponseModel> response) {
        if (response.body() != null) {
            if (response.body().getStatus() == 200) {
                isLoading = false;
                if (!isPagination)
                    answersList.clear();
                answersList.addAll(response.body().getData().getAnswers());

                // The page values come from the same response fields, named in snake case in this
                // model.
                totalPages = response.body().getData().getTotal_pages();
                currentPage = response.body().getData().getCurrent_page();
                isLastPage = currentPage >= totalPages;
                if (answersList.size() > 0) {
                    exploreAnswersListAdapter.notifyDataSetChanged();
                    tvNoAnswers.setVisibility(View.GONE);
                    rvAnswersList.setVisibility(View.VISIBLE);
                    rvAnswersList.addOnScrollListener(paginationScrollListener);
                }else {
                    tvNoAnswers.setVisibility(View.VISIBLE);
                    rvAnswersList.setVisibility(View.GONE);
                }
            } else {
                if (response.errorBody() != null) {
                    try {
                        JSONObject errorObject = new JSONObject(response.errorBody().string());
                        String errorMessage = errorObject.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", errorMessage);
                    } catch (IOException | JSONException e) {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            }
        } else {
            // On this endpoint every failure with no body also switches to the empty view, and a
            // 401 is treated like any other code with no token refresh.
            if (response.code() == 400) {
                if (response.errorBody() != null) {
                    try {
                        JSONObject errorObject = new JSONObject(response.errorBody().string());
                        String errorMessage = errorObject.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", errorMessage);
                        tvNoAnswers.setVisibility(View.VISIBLE);
                        rvAnswersList.setVisibility(View.GONE);
                    } catch (IOException | JSONException e) {
                        tvNoAnswers.setVisibility(View.VISIBLE);
                        rvAnswersList.setVisibility(View.GONE);
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                } else {
                    tvNoAnswers.setVisibility(View.VISIBLE);
                    rvAnswersList.setVisibility(View.GONE);
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            } else {
                tvNoAnswers.setVisibility(View.VISIBLE);
                rvAnswersList.setVisibility(View.GONE);
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        }
    }

    /**
     * Applies a favorite toggle to the row stored in answerPosition, and only after the server
     * confirms it.
     */
    private void setFavoriteAnswersAPIResponseData(Response<CommonResponse> response) {
        if (response.body() != null) {
            if (response.body().getStatus() == 200) {
                int position = Integer.parseInt(answerPosition);
                // In favorites mode the row no longer belongs in the list, so it is removed from
                // answersList, and from workSpaceAllDataList when that index exists. The empty
                // view appears when the last row goes.
                if (isFavorite) {
                    answersList.remove(position);
                    if (position < workSpaceAllDataList.size())
                        workSpaceAllDataList.remove(position);
                    if(answersList.size() > 0){
                        tvNoAnswers.setVisibility(View.GONE);
                        rvAnswersList.setVisibility(View.VISIBLE);
                    }else {
                        tvNoAnswers.setVisibility(View.VISIBLE);
                        rvAnswersList.setVisibility(View.GONE);
                    }
                } else {
                    // This local isFavorite hides the field and holds the row's state before the
                    // toggle. Example: a row that was a favorite with a count of 5 becomes a
                    // non-favorite with a count of 4. A non-favorite with 5 becomes a favorite
                    // with 6.
                    boolean isFavorite = answersList.get(position).isIs_favourite();
                    answersList.get(position).setIs_favourite(!isFavorite);
                    int count = answersList.get(position).getFavorite_count();
                    if (isFavorite) {
                        answersList.get(position).setFavorite_count(--count);
                    } else {
                        answersList.get(position).setFavorite_count(++count);
                    }
                }
                exploreAnswersListAdapter.notifyDataSetChanged();
            } else {
                if (response.errorBody() != null) {
                    try {
                        JSONObject errorObject = new JSONObject(response.errorBody().string());
                        String errorMessage = errorObject.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", errorMessage);
                    } catch (IOException | JSONException e) {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            }
        } else {
            if (response.code() == 400) {
                if (response.errorBody() != null) {
                    try {
                        JSONObject errorObject = new JSONObject(response.errorBody().string());
                        String errorMessage = errorObject.get("message").toString();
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

    /**
     * Shows the server's message and writes the upvote count the server returned onto the first
     * answer of the wrapper at answerPosition, so the displayed count matches the server.
     */
    private void setUpVoteAnswersAPIResponseData(Response<UpVoteAnswerResponseModel> response) {
        if (response.body() != null) {
            if (response.body().getStatus() == 200) {
                Toast.makeText(context, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                int upVoteCount = response.body().getData().getUpvoteCount();
                int position = Integer.parseInt(answerPosition);
                workSpaceAllDataList.get(position).getAnswers().get(0).setUpvoteCount(upVoteCount);
                exploreAnswersListAdapter.notifyDataSetChanged();
            } else {
                if (response.errorBody() != null) {
                    try {
                        JSONObject errorObject = new JSONObject(response.errorBody().string());
                        String errorMessage = errorObject.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", errorMessage);
                    } catch (IOException | JSONException e) {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            }
        } else {
            if (response.code() == 400) {
                if (response.errorBody() != null) {
                    try {
                        JSONObject errorObject = new JSONObject(response.errorBody().string());
                        String errorMessage = errorObject.get("message").toString();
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

    /**
     * After a comment is posted, the row's comment count goes up by one right away. The comments
     * are then reloaded from page 1.
     */
    private void setCreateCommentAPIResponseData(Response<CreateCommentResponseModel> response) {
        if (response.body() != null) {
            if (response.body().getStatus() == 200) {
                int position = Integer.parseInt(answerPosition);
                int count = answersList.get(position).getComment_count();
                answersList.get(position).setComment_count(++count);
                exploreAnswersListAdapter.notifyDataSetChanged();
                // Resetting isPagination and the page to 1 makes the reload replace the comment
                // list, so the new comment shows in the server's order.
                isPagination = false;
                currentCommentsPage = 1;
                setGetCommentsAPIData();
                // Clearing the text fires commentTextWatcher, which dims the send button and makes
                // it unclickable again.
                etComment.setText("");
            } else {
                if (response.errorBody() != null) {
                    try {
                        JSONObject errorObject = new JSONObject(response.errorBody().string());
                        String errorMessage = errorObject.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", errorMessage);
                    } catch (IOException | JSONException e) {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            }
        } else {
            if (response.code() == 400) {
                if (response.errorBody() != null) {
                    try {
                        JSONObject errorObject = new JSONObject(response.errorBody().string());
                        String errorMessage = errorObject.get("message").toString();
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

    //Comments Pagination:
    public PaginationScrollListener commentsPaginationScrollListener = new PaginationScrollListener(commentsLayoutManager) {
        @Override
        protected void loadMoreItems() {
            isLoading = true;
            isPagination = true;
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
     * Success handler for comments. It replaces the list or appends to it, depending on
     * isPagination.
     */
    private void setCommentsAPIResponseData(Response<CommentsResponseModel> response) {
        if (response.body() != null) {
            if (response.body().getStatus() == 200) {
                isLoading = false;
                currentCommentsPage = response.body().getData().getCurrent_page();
                totalCommentsPage = response.body().getData().getTotal_pages();
                // Example: page 2 of 2 sets isLastPageComments to true, and the comments paginator
                // then stops asking for more.
                isLastPageComments = currentCommentsPage >= totalCommentsPage;
                if (!isPagination)
                    comments.clear();
                comments.addAll(response.body().getData().getComments());
                commentsListAdapter.notifyDataSetChanged();
                // The sheet is expanded on every successful load, so the first load of an answer's
                // comments opens it.
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                //Update Comment Count
                if (isLastPageComments) {
                    int count = comments.size();
                    int position = Integer.parseInt(answerPosition);
                    workSpaceAllDataList.get(position).getAnswers().get(0).setCommentCount(count);
                }
                exploreAnswersListAdapter.notifyDataSetChanged();
            } else {
                if (response.errorBody() != null) {
                    try {
                        JSONObject errorObject = new JSONObject(response.errorBody().string());
                        String errorMessage = errorObject.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", errorMessage);
                    } catch (IOException | JSONException e) {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            }
        } else {
            if (response.code() == 400) {
                if (response.errorBody() != null) {
                    try {
                        JSONObject errorObject = new JSONObject(response.errorBody().string());
                        String errorMessage = errorObject.get("message").toString();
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

    /**
     * Records the row, takes the question id from answersList, keeps it in answerId, and asks the
     * server to toggle the favorite.
     */
    @Override
    public void onFavoriteAnswerListener(int position) {
        answerPosition = String.valueOf(position);
        answerId = answersList.get(position).getQuestion_id();
        setFavoriteAnswerAPIData(answerId);
    }

    /**
     * Takes the answer id from the first answer of the wrapper at this index. answerId is not
     * changed, so an open comment thread keeps its target.
     */
    @Override
    public void upVoteAnswerListener(int position) {
        answerPosition = String.valueOf(position);
        setUpVoteAnswerAPIData(workSpaceAllDataList.get(position).getAnswers().get(0).getAnswerId());
    }

    /**
     * Opening a row's comments resets comment paging to a fresh first page. That load replaces any
     * comments left from another answer and then expands the sheet.
     */
    @Override
    public void onCommentAnswerClickListener(int position) {
        answerPosition = String.valueOf(position);
        answerId = workSpaceAllDataList.get(position).getAnswers().get(0).getAnswerId();
        isPagination = false;
        currentCommentsPage = 1;
        isLastPageComments = false;
        setGetCommentsAPIData();
    }

    //Bottom SHeet Open/Closed Callback:
    public BottomSheetBehavior.BottomSheetCallback bottomSheetBehaviorCallBack = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View view, int state) {
            if (state == BottomSheetBehavior.STATE_HIDDEN) {
                answerId = "";
                etComment.setError(null);
            }
        }

        @Override
        public void onSlide(@NonNull View view, float slideOffset) {
            etComment.setError(null);
        }
    };

    //Text Watcher to handle button enable/disable functionality:
    public TextWatcher commentTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if(editable.toString().trim().length() > 0){
                btnComment.setAlpha(1f);
                btnComment.setClickable(true);
            }else {
                btnComment.setAlpha(0.5f);
                btnComment.setClickable(false);
            }
        }
    };

    /**
     * isQuestion chooses between deleting the whole question and deleting only its first answer.
     * Both requests report to the same response handler, which reads the stored index and flag
     * later.
     */
    @Override
    public void deleteAnswer(int position,boolean isQuestion) {
        this.isQuestion = isQuestion;
        this.answerPosition = String.valueOf(position);
        if (this.isQuestion){
            setDeleteAnswerAPIData(position);
        }else{
            setDeleteSingleAnswerAPIData(position);
        }
    }

    @Override
    public void previewDallaLin(String collectionId) {
        this.collectionId = collectionId;
        callChecklistAPI();
    }


    //Get CheckList:
    public void callChecklistAPI() {
        // Requests the checklist for collectionId. The response only decides whether to open the
        // checklist screen.
        new APICalls(context).callGetChecklistAPI(context, collectionId, o -> setChecklistResponseData((Response) o));
    }

    private void setChecklistResponseData(Response<ChecklistResponseModel> response) {
        // On 200 the progress dialog is dismissed and the checklist activity starts with
        // collectionId in its bundle. On 401 only a token refresh runs, and that refresh reloads
        // the question list, not the checklist.
        if (response.code() == 200) {
            progressUtils.dismissProgressDialog();
            Bundle bundle = new Bundle();
            bundle.putString("collectionId", collectionId);
            Navigator.startNewActivity(context, new DallaLinChecklistActivity(), bundle, false, false);
        } else {
            if(response.code()==401){
                refreshToken();
            }else {
                progressUtils.dismissProgressDialog();
                if (response.errorBody() != null) {
                    try {
                        JSONObject errorObject = new JSONObject(response.errorBody().string());
                        String errorMessage = errorObject.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", errorMessage);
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
    /**
     * Sends the stored refresh token. When the call succeeds, the new tokens are saved and the
     * question list is reloaded with no search filter.
     */
    public void refreshToken(){
        HashMap<String, String> params = new HashMap<>();
        params.put("refresh_token", Pref.getValue(context,"refresh_token",""));
        new APICalls(context).callResetTokenAPI(context, params, o -> setTokenResponseData((Response) o));
    }
    private void setTokenResponseData(Response<ResetTokenAPIResponse> response) {
        // Both new tokens are saved before the reload, so the reload's request reads the fresh
        // auth_token from Pref.
        if (response.code() == 200) {
            ResetTokenAPIResponse.GoogleLoginEditAnswerResponseModel updatedTokenData = response.body().getGoogleLogin();
            Pref.setValue(context, "auth_token",updatedTokenData.getJwtToken());

            Pref.setValue(context,"refresh_token", updatedTokenData.getRefreshToken());
            callQuestionsListAPI("");
        } else {
            progressUtils.dismissProgressDialog();
            // When the refresh fails, the body's own message is shown if there is a body.
            // Otherwise the usual 400 or generic error is shown.
            if(response.body()!= null){
                AlertUtils.showSimpleAlert(context, "", response.body().getMessage());
            }else {
                if (response.code() == 400) {
                    if (response.errorBody() != null) {
                        try {
                            JSONObject errorObject = new JSONObject(response.errorBody().string());
                            String errorMessage = errorObject.get("message").toString();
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
    }

    //Delete Single Answer:
    public void setDeleteSingleAnswerAPIData(int position) {
        HashMap<String, String> params = new HashMap<>();
        params.put("answer_id", workSpaceAllDataList.get(position).getAnswers().get(0).getAnswerId());
        params.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        callDeleteSingleAnswerAPI(params);
    }
    //Delete Question
    public void setDeleteAnswerAPIData(int position) {
        HashMap<String, String> params = new HashMap<>();
        params.put("question_id", answersList.get(position).getQuestion_id());
        params.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        callDeleteAnswerAPI(params);
    }

    private void callDeleteAnswerAPI(HashMap<String,String> params){
        new APICalls(context).callDeleteAnswerAPI(context, params, o -> setDeleteAnswerAPIResponseData((Response) o));
    }
    private void callDeleteSingleAnswerAPI(HashMap<String,String> params) {
        new APICalls(context).callDeleteSingleAnswerAPI(context, params, o -> setDeleteAnswerAPIResponseData((Response) o));
    }
    /**
     * A successful delete only shows the server's message. The lists change when the user taps the
     * alert's button, using the answerPosition captured at the moment the alert is built.
     */
    private void setDeleteAnswerAPIResponseData(Response<CommonResponse> response) {
        if (response.body() != null) {
            if (response.body().getStatus() == 200) {
                deleteAnswerDialog = AlertUtils.showSimpleAlert(context, "", response.body().getMessage(),deleteAnswerClickListener(answerPosition));
            } else {
                if (response.errorBody() != null) {
                    try {
                        JSONObject errorObject = new JSONObject(response.errorBody().string());
                        String errorMessage = errorObject.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", errorMessage);
                    } catch (IOException | JSONException e) {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            }
        } else {
            if (response.code() == 400) {
                if (response.errorBody() != null) {
                    try {
                        JSONObject errorObject = new JSONObject(response.errorBody().string());
                        String errorMessage = errorObject.get("message").toString();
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
    /**
     * Builds the click listener for the delete-result alert. The index is parsed from the captured
     * string, but isQuestion is read when the button is tapped.
     */
    public View.OnClickListener deleteAnswerClickListener(String position){
        return view -> {
            int data = Integer.parseInt(position);
            deleteAnswerDialog.dismiss();
            if(isQuestion){
                // Both lists lose the row here, so they keep lining up index for index.
                answersList.remove(data);
                if (data < workSpaceAllDataList.size())
                    workSpaceAllDataList.remove(data);
            }else{
                // A single-answer delete leaves the question row in place and drops only the first
                // answer from its wrapper.
                workSpaceAllDataList.get(data).getAnswers().remove(0);
            }
            exploreAnswersListAdapter.notifyDataSetChanged();

            // Shows the empty view once the last question row has been removed.
            if(answersList.size() == 0){
                tvNoAnswers.setVisibility(View.VISIBLE);
            }
        };
    }

    //Upvote Question:
    @Override
    public void upVoteQuestion(int position) {
        questionPosition = String.valueOf(position);
        setUpVoteQuestionAPIData(answersList.get(position).getQuestion_id());
    }

    //Up Vote Question:
    public void setUpVoteQuestionAPIData(String answerId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("question_id", answerId);
        params.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        callUpVoteQuestionAPI(params);
    }
    public void callUpVoteQuestionAPI(HashMap<String, String> params) {
        new APICalls(context).callUpVoteQuestionsAPI(context, params, o -> setUpVoteQuestionsAPIResponseData((Response) o));
    }
    /**
     * Shows the server's message and writes the returned upvote count onto the question at
     * questionPosition in answersList before the adapter refreshes.
     */
    private void setUpVoteQuestionsAPIResponseData(Response<UpvoteQuestionResponseModel> response) {
        if (response.body() != null) {
            if (response.body().getStatus() == 200) {
                Toast.makeText(context, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                int upVoteCount = response.body().getData().getUpvoteCount();
                int position = Integer.parseInt(questionPosition);
                answersList.get(position).setUpvote_count(upVoteCount);
                exploreAnswersListAdapter.notifyDataSetChanged();
            } else {
                if (response.errorBody() != null) {
                    try {
                        JSONObject errorObject = new JSONObject(response.errorBody().string());
                        String errorMessage = errorObject.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", errorMessage);
                    } catch (IOException | JSONException e) {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            }
        } else {
            if (response.code() == 400) {
                if (response.errorBody() != null) {
                    try {
                        JSONObject errorObject = new JSONObject(response.errorBody().string());
                        String errorMessage = errorObject.get("message").toString();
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


}
