/*
 * Shows one topic's questions and answers, loading them a page at a time, and handles the actions
 * on each row: favoriting the topic or a question, upvoting questions and answers, commenting on
 * an answer in a bottom sheet, deleting a question or an answer, and opening a checklist. Every
 * action takes the same path: a set…APIData method puts form fields into a HashMap (mostly with
 * the workspace id from Pref), a call…API method passes the map to a new APICalls with a
 * ResponseCallBack, and a set…ResponseData handler checks the body, its status and the error body
 * before it updates the lists and the adapter. Two lists share row indexes: answersList holds one
 * question per row and workSpaceAllDataList holds the same row with its answers. A tapped row's
 * position is kept as a String in answerPosition or questionPosition until the reply arrives.
 * setData has to run first, after topicObj and the views are set, because it parses the topic and
 * starts the first page load.
 */
package com.dallalin.app.controller.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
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
import com.dallalin.app.network.responseModel.ResetTokenAPIResponse;
import com.dallalin.app.network.responseModel.TopicWiseAnswersResponseModel;
import com.dallalin.app.network.responseModel.TopicsListResponseModel;
import com.dallalin.app.network.responseModel.UpVoteAnswerResponseModel;
import com.dallalin.app.network.responseModel.UpvoteQuestionResponseModel;
import com.dallalin.app.ui.activity.FeedDetailScreenActivity;
import com.dallalin.app.ui.activity.DallaLinChecklistActivity;
import com.dallalin.app.ui.adapter.CommentsListAdapter;
import com.dallalin.app.ui.adapter.TopicsDetailListAdapter;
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

/*
 * "Topic Detailed fragment Controller"
 * This fragment contains the all actions and all method logic.
 * */

public class TopicsDetailFragmentController extends BaseFragment implements TopicsDetailListAdapter.TopicDetailsAnswersInterface {

    /**
     * The handlers below read these views without checking them, so each one must be bound before
     * setData or any reply handler runs.
     */
    public TextView tvTopicTitle, tvNoOfAnswers, tvFavorite, tvNoAnswers, btnComment;
    public ImageView ivBack, ivFavorite, ivCommentProfileImage;
    public LinearLayout ll_favorites;
    public RecyclerView rvComments, rcAnswersList;
    public EditText etComment;
    public CoordinatorLayout llContainer;
    public FrameLayout frameBottomSheet;
    /**
     * The comments reply expands this sheet, and bottomSheetBehaviorCallBack reacts when it is
     * dragged or hidden.
     */
    public BottomSheetBehavior bottomSheetBehavior;
    public ImageView ivClose;
    public boolean isFavorite;
    /**
     * Filled from topicObj in setData. setAnswerDetailsAPIData reads its topic id, so a page
     * request made before setData would have no topic to send.
     */
    public TopicsListResponseModel.DataEntity.TopicsEntity topicsEntity;
    private BottomSheetDialog bottomSheetDialog;
    /**
     * deleteAnswer sets this. The delete dialog's click listener reads it later to choose between
     * removing the whole row and removing only the row's first answer.
     */
    public boolean isQuestion = false;
    /**
     * JSON text of a single topic, which setData turns into topicsEntity with Gson.
     */
    public String topicObj;
    /**
     * One question per visible row. Index i here and index i in workSpaceAllDataList describe the
     * same row, and the handlers rely on that when they use one stored position for either list.
     */
    public List<QuestionsEntity> answersList = new ArrayList<>();
    /**
     * Row index of a pending question upvote, kept apart from answerPosition so the two kinds of
     * request do not overwrite each other's row.
     */
    public String questionPosition = "";
    /**
     * Set by previewDallaLin, sent by callChecklistAPI, then put in the bundle for the checklist
     * screen.
     */
    public String collectionId = "";
    /**
     * Id of the answer whose comments are loaded. commentAnswer sets it, setGetCommentsAPIData
     * sends it, and hiding the sheet clears it to an empty string.
     */
    public String answerId = "";
    /**
     * Row index as text, shared by the upvote, favorite, comment and delete actions. A handler
     * parses it when the reply arrives, so if another row is tapped before then, the reply is
     * applied to the newer row.
     */
    public String answerPosition = "";
    /**
     * Count shown in the answer label. The answers reply sets it to the size of the page just
     * received, and a successful delete lowers it by one but not below zero.
     */
    private int noOfAnswers = 0;
    public TopicsDetailListAdapter topicDetailedAnswersAdapter;
    private List<CommentsResponseModel.DataEntity.CommentsEntity> comments = new ArrayList<>();
    public CommentsListAdapter commentsListAdapter;
    /**
     * The full row entries, each with its question and its list of answers. Row actions always
     * take answer index 0, the first answer of the row.
     */
    public List<TopicWiseAnswersResponseModel.DataEditAnswerResponseModel.QuestionsEditAnswerResponseModel> workSpaceAllDataList = new ArrayList<>();
    /**
     * Every answer of every loaded row in one flat list, in row order. A fresh load clears it and
     * a page load appends to it.
     */
    public List<TopicWiseAnswersResponseModel.DataEditAnswerResponseModel.QuestionsEditAnswerResponseModel.AnswersEditAnswerResponseModel> workSpaceAnswerDataList = new ArrayList<>();
    /**
     * Kept so the click listener of the alert shown after a delete can dismiss that same dialog.
     */
    private Dialog deleteAnswerDialog;
    /**
     * Pages are numbered from 1. loadMoreItems moves it forward by one, and each answers reply
     * replaces it with the page number the server reports.
     */
    public int currentPage = 1;
    /**
     * Starts at 1, so before any reply the listener sees a single page.
     */
    public int totalPages = 1;
    private boolean isLoading = false;
    private boolean isLastPage = false;
    /**
     * The pagination listener below is built with this manager and uses it to judge the scroll
     * position of the answers list.
     */
    public LinearLayoutManager topicDetailedAnswersLayoutManager = new LinearLayoutManager(this.context);
    /**
     * True while a follow-up page is being fetched. It tells the answers reply to append to the
     * lists rather than clear them first.
     */
    public boolean isPagination = false;

    /*
     * "Paginaion Method Usage"*/

    public PaginationScrollListener paginationScrollListener = new PaginationScrollListener(topicDetailedAnswersLayoutManager) {
        // Runs when the scroll listener wants more rows. It marks the request as a page load that
        // is in progress, moves currentPage on by one and sends the request. For example, after
        // page 1 of 3, page=2 is sent.
        @Override
        protected void loadMoreItems() {
            isPagination = true;
            isLoading = true;
            currentPage++;
            setAnswerDetailsAPIData();
        }

        // Reports the page count from the last answers reply, or 1 before any reply has arrived.
        @Override
        public int getTotalPageCount() {
            return totalPages;
        }

        // Becomes true once a reply reports currentPage at or past totalPages.
        @Override
        public boolean isLastPage() {
            return isLastPage;
        }

        // True from loadMoreItems until the answers reply handler clears it at its first line,
        // whatever that reply turns out to be.
        @Override
        public boolean isLoading() {
            return isLoading;
        }
    };

    /*
     * "Method For Set topic Details Data"*/

    public void setData() {
        // topicObj must hold the JSON of a topic. The title, the count and the favorite state
        // below are all read from the parsed entity.
        topicsEntity = new Gson().fromJson(topicObj, TopicsListResponseModel.DataEntity.TopicsEntity.class);
        tvTopicTitle.setText(topicsEntity.getName());

        // Shows the topic's own question total at first. A successful answers reply replaces it
        // with the size of the page it received.
        tvNoOfAnswers.setText(context.getString(R.string.answer_counts, String.valueOf(topicsEntity.getTotal_questions())));

        // Chooses the filled or outline star and its label from the topic's favorite flag. The
        // favorite reply handler later redraws them from the server message.
        if (topicsEntity.isIs_favourite()) {
            ivFavorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_rating_filled));
            tvFavorite.setText(context.getString(R.string.favorited));
        } else {
            ivFavorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_rating));
            tvFavorite.setText(context.getString(R.string.add_to_favorite));
        }

        // A fresh load replaces the lists. currentPage is not reset here, so the request uses the
        // value it already holds, which is 1 on a first load.
        isPagination = false;

        setAnswerDetailsAPIData();
    }

    /*
     * "Method for Validate EditText*/

    public void validateData(String answerId) {

        // A comment is sent only when etComment passes the check. Otherwise no request is made and
        // the field shows an error.
        if (validateComment()) {
            setCreateCommentAPIData(answerId);
        }
    }

    /*
     * "Method For Check All EditText Validation"*/

    private boolean validateComment() {
        // When ValidationManager rejects the field, it is marked with an error and given focus,
        // and false stops the send.
        if (!ValidationManager.isEditTextValid(etComment)) {
            etComment.setError(getString(R.string.err_msg_empty_comment));
            etComment.requestFocus();
            return false;
        }
        return true;
    }


    /*
     * "Method for AddToFavoriteTopics"*/

    public void setFavoriteTopicsAPIData(String topicId) {
        // Workspace id comes from Pref and is an empty string when none is stored. The topic id
        // comes from the caller.
        HashMap<String, String> map = new HashMap<>();

        map.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        map.put("topic_id", topicId);

        callFavoriteTopicsAPI(map);
    }

    /*
     * "Method For AnswerDetails"*/

    public void setAnswerDetailsAPIData() {
        // The stored auth token goes into the form as a Bearer value, together with the workspace,
        // enterprise and topic ids and the page number as text. For example, currentPage 2 is sent
        // as "2".
        String userToken = Pref.getValue(context, "auth_token", "");
        HashMap<String, String> map = new HashMap<>();

        map.put("jwt_token", "Bearer " + userToken);
        map.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        map.put("enterprise_id", Pref.getValue(context, "enterprise_id", ""));
        map.put("topic_id", topicsEntity.getTopic_id());
        map.put("page", String.valueOf(currentPage));

        callAnswerDetailsAPI(map);
    }

    /*
     * "Method For AddToFavoriteAnswer"*/

    public void setFavoriteAnswerAPIData(String questionId) {
        // Sends the question id. The reply handler finds the row through answerPosition, so the
        // caller must set that field first.
        HashMap<String, String> map = new HashMap<>();

        map.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        map.put("question_id", questionId);

        callFavoriteAnswerAPI(map);
    }

    /*
     * "Method For UpVoteAnswerData"*/

    public void setUpVoteAnswerAPIData(String answerId, String position) {
        // The position is passed along to the callback rather than read back from a field.
        HashMap<String, String> map = new HashMap<>();

        map.put("answer_id", answerId);
        map.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));

        callUpVoteAnswerAPI(map, position);
    }

    /*
     * "Method For CommentOnAnswerData"*/

    private void setCreateCommentAPIData(String answerId) {
        // The comment text is read and trimmed at send time. An answer id of " hi " would go out
        // with the comment "hi".
        HashMap<String, String> map = new HashMap<>();

        map.put("answer_id", answerId);
        map.put("comment", etComment.getText().toString().trim());
        map.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));

        callCreateCommentAPI(map);
    }

    /*
     * "Method For GetAllComments"*/

    public void setGetCommentsAPIData() {
        // Reads the answerId field rather than taking a parameter, so a reload after a new comment
        // targets the answer already in the sheet.
        HashMap<String, String> map = new HashMap<>();

        map.put("answer_id", answerId);
        map.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));

        callGetCommentsListAPI(map);
    }


    /*
     * "Method For FavoriteTopicsAPI"*/


    public void callFavoriteTopicsAPI(HashMap<String, String> params) {
        // A new APICalls is made for each request. The callback's Object is cast to the Response
        // type the handler expects.
        APICalls apiCalls = new APICalls(context);
        apiCalls.callFavoriteTopicsAPI(context, params, new ResponseCallBack() {
            @Override
            public void onResponse(Object data) {
                setFavoriteTopicsAPIResponseData((Response<CommonResponse>) data);
            }
        });
    }


    /*
     * "Method For UpVoteAnswerAPI"*/

    public void callUpVoteAnswerAPI(HashMap<String, String> params, String answerPosition) {
        // Inside the callback, answerPosition is this method's parameter, which hides the field.
        // The reply therefore uses the value passed in, even if the field changes before it
        // arrives.
        APICalls apiCalls = new APICalls(context);
        apiCalls.callUpVoteAnswersAPI(context, params, new ResponseCallBack() {
            @Override
            public void onResponse(Object data) {
                setUpVoteAnswersAPIResponseData((Response<UpVoteAnswerResponseModel>) data, answerPosition);
            }
        });
    }


    /*
     * "Method For AnswerDetailsAPI"*/

    public void callAnswerDetailsAPI(HashMap<String, String> params) {
        // Each page reply, first or later, goes to the same handler. isPagination, read at reply
        // time, decides whether it appends or replaces.
        APICalls apiCalls = new APICalls(context);
        apiCalls.callTopicWiseAnswersAPI(context, params, new ResponseCallBack() {
            @Override
            public void onResponse(Object data) {
                setAnswerDetailsAPIResponseData((Response<TopicWiseAnswersResponseModel>) data);
            }
        });
    }

    /*
     * "Method For FavoriteAnswerAPI"*/

    public void callFavoriteAnswerAPI(HashMap<String, String> params) {
        // The handler toggles the row named by the answerPosition field as it stands when the
        // reply arrives.
        APICalls apiCalls = new APICalls(context);
        apiCalls.callFavoriteQuestionsAPI(context, params, new ResponseCallBack() {
            @Override
            public void onResponse(Object data) {
                setFavoriteAnswersAPIResponseData((Response<CommonResponse>) data);
            }
        });
    }

    /*
     * "Method For CreateCommentsAPI"*/


    private void callCreateCommentAPI(HashMap<String, String> params) {
        // Success raises the row's comment count by one and then reloads the comment list.
        APICalls apiCalls = new APICalls(context);
        apiCalls.callCreateCommentAPI(context, params, new ResponseCallBack() {
            @Override
            public void onResponse(Object data) {
                setCreateCommentAPIResponseData((Response<CreateCommentResponseModel>) data);
            }
        });
    }


    /*
     * "Method For GetCommentsAPI"*/


    private void callGetCommentsListAPI(HashMap<String, String> params) {
        // The reply fills the sheet's list and expands the sheet.
        APICalls apiCalls = new APICalls(context);
        apiCalls.callGetCommentsAPI(context, params, new ResponseCallBack() {
            @Override
            public void onResponse(Object data) {
                setCommentsAPIResponseData((Response<CommentsResponseModel>) data);
            }
        });
    }

    /*
     * "Method For FavoriteTopicsAPIResponseData"*/


    private void setFavoriteTopicsAPIResponseData(Response<CommonResponse> response) {

        // Same order as the other handlers: a body with status 200 is success. A body with any
        // other status shows the error body's message or a generic alert. With no body, a 400
        // shows the error body's message, and any other code shows the generic alert.
        if (response.body() != null) {

            if (response.body().getStatus() == 200) {

                String message = response.body().getMessage();

                // The new state is decided from the message text alone, ignoring case. "Added To
                // Favorite" fills the star, and any other message on a 200 reply clears it.
                if (message.equalsIgnoreCase("added to favorite")) {
                    ivFavorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_rating_filled));
                    tvFavorite.setText(context.getString(R.string.favorited));
                } else {
                    ivFavorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_rating));
                    tvFavorite.setText(context.getString(R.string.add_to_favorite));
                }

            } else if (response.errorBody() != null) {
                try {
                    JSONObject jsonObject = null;
                    String message = "";

                    // The error body is read once into a JSONObject. If it is not JSON or has no
                    // "message" key, get throws JSONException and the generic alert is shown
                    // instead.
                    jsonObject = new JSONObject(response.errorBody().string());
                    message = jsonObject.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", message);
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
                    JSONObject jsonObject = null;
                    String message = "";

                    jsonObject = new JSONObject(response.errorBody().string());
                    message = jsonObject.get("message").toString();

                    AlertUtils.showSimpleAlert(context, "", message);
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

    /*
     * "Method For UpVoteAnswersAPIResponseData"*/

    private void setUpVoteAnswersAPIResponseData(Response<UpVoteAnswerResponseModel> response, String position) {

        if (response.body() != null) {

            if (response.body().getStatus() == 200) {

                // The server's message is shown as a toast before the count is updated.
                Toast.makeText(context, response.body().getMessage(), Toast.LENGTH_SHORT).show();

                // The new count comes from the server and replaces the local value rather than
                // being added to it.
                int upvoteCount = response.body().getData().getUpvoteCount();
                // The position was passed as a String and is parsed back here; it indexes
                // workSpaceAllDataList, which must still hold that row when the reply arrives.
                int i = Integer.parseInt(position);
                // Only the row's first answer is updated, the same answer upvoteAnswer sent.
                workSpaceAllDataList.get(i).getAnswers().get(0).setUpvoteCount(upvoteCount);
                topicDetailedAnswersAdapter.notifyDataSetChanged();

            } else if (response.errorBody() != null) {
                try {
                    JSONObject jsonObject = null;
                    String message = "";

                    jsonObject = new JSONObject(response.errorBody().string());
                    message = jsonObject.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", message);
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
                    JSONObject jsonObject = null;
                    String message = "";

                    jsonObject = new JSONObject(response.errorBody().string());
                    message = jsonObject.get("message").toString();

                    AlertUtils.showSimpleAlert(context, "", message);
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

    /*
     * "Method For AnswerDetailsAPIResponseData"*/

    private void setAnswerDetailsAPIResponseData(Response<TopicWiseAnswersResponseModel> response) {

        // The page request has finished, so further pages may be loaded again
        isLoading = false;

        // A 200 status inside the body is the success test. HTTP 400 and 401 are only examined
        // when there is no body.
        if (response.body() != null) {

            if (response.body().getStatus() == 200) {

                // On a fresh load all three lists are emptied before this page is added, so stale
                // rows from an earlier topic or load cannot stay.
                if (!isPagination) {
                    answersList.clear();
                    workSpaceAllDataList.clear();
                    workSpaceAnswerDataList.clear();
                }

                // workSpaceAllDataList, answersList and workSpaceAnswerDataList keep rows from
                // earlier pages, and this page is appended to each.
                List<TopicWiseAnswersResponseModel.DataEditAnswerResponseModel.QuestionsEditAnswerResponseModel> pageQuestions = response.body().getData().getQuestions();
                // Added before the size check, so an empty page adds nothing to this list.
                workSpaceAllDataList.addAll(pageQuestions);

                // On an empty page, nothing below runs: totalPages, currentPage, isLastPage, the
                // adapter and the view visibility all stay as they were.
                if (pageQuestions.size() != 0) {

                    for (int i = 0; i < pageQuestions.size(); i++) {
                        // Each entry contributes one question row to answersList and all of its
                        // answers to workSpaceAnswerDataList; row actions read a row's answers
                        // from workSpaceAllDataList, which lines up with answersList.
                        QuestionsEntity questionsEntity = response.body().getData().getQuestions().get(i).getQuestion();
                        answersList.add(questionsEntity);

                        // workSpaceAnswerDataList is cleared above on a fresh load, so only a page
                        // load adds to the answers already held.
                        workSpaceAnswerDataList.addAll(response.body().getData().getQuestions().get(i).getAnswers());
                    }

                    // Page state comes from the server. For example, page 2 of 3 gives isLastPage
                    // false, and page 3 of 3 gives true, which stops further loads.
                    totalPages = response.body().getData().getTotalPages();
                    currentPage = response.body().getData().getCurrentPage();
                    isLastPage = currentPage >= totalPages;

                    // A new adapter is built on a fresh load; a page load only notifies it.
                    if (!isPagination || topicDetailedAnswersAdapter == null) {
                        topicDetailedAnswersAdapter = new TopicsDetailListAdapter(context, answersList, workSpaceAllDataList, this);
                        rcAnswersList.setAdapter(topicDetailedAnswersAdapter);
                    }

                    // The label shows the size of this page. A first page of 10 rows shows 10, and
                    // a following page of 4 rows then shows 4.
                    noOfAnswers = pageQuestions.size();
                    tvNoOfAnswers.setText(getString(R.string.answer_counts, String.valueOf(noOfAnswers)));

                    // answersList.size() counts rows from every loaded page, so the list stays
                    // visible as long as any row is held.
                    if (answersList.size() > 0) {
                        tvNoAnswers.setVisibility(View.GONE);
                        rcAnswersList.setVisibility(View.VISIBLE);
                        topicDetailedAnswersAdapter.notifyDataSetChanged();
                    } else {
                        tvNoAnswers.setVisibility(View.VISIBLE);
                        rcAnswersList.setVisibility(View.GONE);
                    }
                }


            } else {
                // A body whose status is not 200 hides the list and shows the empty message, then
                // reports the error.
                tvNoAnswers.setVisibility(View.VISIBLE);
                rcAnswersList.setVisibility(View.GONE);
                if (response.errorBody() != null) {
                    try {
                        JSONObject jsonObject = null;
                        String message = "";

                        jsonObject = new JSONObject(response.errorBody().string());
                        message = jsonObject.get("message").toString();

                        AlertUtils.showSimpleAlert(context, "", message);
                    } catch (IOException | JSONException e) {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }

                } else {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            }
        } else if (response.code() == 400) {
            // A 400 with no body also hides the list before the message is shown.
            tvNoAnswers.setVisibility(View.VISIBLE);
            rcAnswersList.setVisibility(View.GONE);
            if (response.errorBody() != null) {
                try {
                    JSONObject jsonObject = null;
                    String message = "";

                    jsonObject = new JSONObject(response.errorBody().string());
                    message = jsonObject.get("message").toString();

                    AlertUtils.showSimpleAlert(context, "", message);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        } else if (response.code() == 401) {
            // A 401 requests new tokens. On success setTokenResponseData calls
            // setAnswerDetailsAPIData again with the same currentPage and isPagination.
            refreshToken();
        } else {
            AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
        }
    }

    /*
     * "Method For FavoriteAnswersAPIResponseData"*/

    private void setFavoriteAnswersAPIResponseData(Response<CommonResponse> response) {

        if (response.body() != null) {

            if (response.body().getStatus() == 200) {

                // The row comes from answerPosition, which likeAnswer set when the request was
                // made.
                int i = Integer.parseInt(answerPosition);

                // The flag is flipped locally rather than read from the reply.
                boolean isFavorite = answersList.get(i).isIs_favourite();
                answersList.get(i).setIs_favourite(!isFavorite);

                int favoriteCount = answersList.get(i).getFavorite_count();

                // The count follows the old flag. A favorited row with 5 becomes unfavorited with
                // 4, and an unfavorited row with 5 becomes favorited with 6.
                if (isFavorite) {
                    answersList.get(i).setFavorite_count(--favoriteCount);
                } else {
                    answersList.get(i).setFavorite_count(++favoriteCount);
                }

                topicDetailedAnswersAdapter.notifyDataSetChanged();
                Toast.makeText(context, response.body().getMessage(), Toast.LENGTH_SHORT).show();

            } else if (response.errorBody() != null) {
                try {
                    JSONObject jsonObject = null;
                    String message = "";

                    jsonObject = new JSONObject(response.errorBody().string());
                    message = jsonObject.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", message);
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
                    JSONObject jsonObject = null;
                    String message = "";

                    jsonObject = new JSONObject(response.errorBody().string());
                    message = jsonObject.get("message").toString();

                    AlertUtils.showSimpleAlert(context, "", message);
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

    /*
     * "Method For CreateCommentAPIResponseData"*/


    private void setCreateCommentAPIResponseData(Response<CreateCommentResponseModel> response) {

        if (response.body() != null) {

            if (response.body().getStatus() == 200) {


                // The new comment raises the question row's count by one in answersList right
                // away.
                int i = Integer.parseInt(answerPosition);
                int commentCount = answersList.get(i).getComment_count();
                answersList.get(i).setComment_count(commentCount + 1);
                topicDetailedAnswersAdapter.notifyDataSetChanged();
                // The list is reloaded with the answerId field. Its reply then sets the first
                // answer's comment count to the number of comments returned.
                setGetCommentsAPIData();
                // The field is cleared only after a successful send, so on failure the typed
                // comment stays.
                etComment.setText("");

            } else if (response.errorBody() != null) {
                try {
                    JSONObject jsonObject = null;
                    String message = "";

                    jsonObject = new JSONObject(response.errorBody().string());
                    message = jsonObject.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", message);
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
                    JSONObject jsonObject = null;
                    String message = "";

                    jsonObject = new JSONObject(response.errorBody().string());
                    message = jsonObject.get("message").toString();

                    AlertUtils.showSimpleAlert(context, "", message);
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

    /*
     * "Method For GetCommentsAPIResponseData"*/

    private void setCommentsAPIResponseData(Response<CommentsResponseModel> response) {

        if (response.body() != null) {

            if (response.body().getStatus() == 200) {
                // The reply's list replaces the field. A new layout manager and adapter are set on
                // each reply, so nothing from an earlier answer's comments is carried over.
                comments = response.body().getData().getComments();
                rvComments.setLayoutManager(new LinearLayoutManager(context));
                commentsListAdapter = new CommentsListAdapter(context, comments);
                rvComments.setAdapter(commentsListAdapter);
                // The sheet opens only after the comments have loaded, so a failed request leaves
                // it closed.
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                // The count is the number of comments returned. If 3 arrive, the first answer of
                // the row shows 3, whatever count it held before.
                int count = response.body().getData().getComments().size();
                int i = Integer.parseInt(answerPosition);
                // This indexes workSpaceAllDataList with the same position that indexes
                // answersList elsewhere.
                workSpaceAllDataList.get(i).getAnswers().get(0).setCommentCount(count);
                topicDetailedAnswersAdapter.notifyDataSetChanged();

            } else if (response.errorBody() != null) {
                try {
                    JSONObject jsonObject = null;
                    String message = "";

                    jsonObject = new JSONObject(response.errorBody().string());
                    message = jsonObject.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", message);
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
                    JSONObject jsonObject = null;
                    String message = "";

                    jsonObject = new JSONObject(response.errorBody().string());
                    message = jsonObject.get("message").toString();

                    AlertUtils.showSimpleAlert(context, "", message);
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

    /*
     * "Method For SetOnClickListeners"*/

    @Override
    public void upvoteAnswer(int answerPosition) {
        this.answerPosition = String.valueOf(answerPosition);
        // The adapter's position is used both as the stored string and as the index into
        // workSpaceAllDataList.
        setUpVoteAnswerAPIData(workSpaceAllDataList.get(answerPosition).getAnswers().get(0).getAnswerId(), this.answerPosition);
    }

    /**
     * Favorites the row's question by its question id, and stores the row in answerPosition for
     * the reply to toggle.
     */
    @Override
    public void likeAnswer(int position) {
        answerPosition = String.valueOf(position);
        setFavoriteAnswerAPIData(answersList.get(position).getQuestion_id());
    }

    /**
     * Stores the row and its first answer's id, then loads that answer's comments. The sheet is
     * shown when the reply succeeds.
     */
    @Override
    public void commentAnswer(int position) {
        answerPosition = String.valueOf(position);
        answerId = workSpaceAllDataList.get(position).getAnswers().get(0).getAnswerId();
        setGetCommentsAPIData();
    }

    /**
     * Opens the detail screen with no request. It passes the question id and the whole row as
     * JSON.
     */
    @Override
    public void viewAnswer(int position) {
        Bundle bundle = new Bundle();
        bundle.putString("question_id", answersList.get(position).getQuestion_id());
        bundle.putString("feed_details", new Gson().toJson(answersList.get(position)));
        Navigator.startNewActivity(context, new FeedDetailScreenActivity(), bundle, false, false);
    }

    /**
     * The flag chooses the request: a whole question goes by its question id, a single answer by
     * the row's first answer id. Both replies go to one handler.
     */
    @Override
    public void deleteAnswer(int position, boolean isQuestion) {
        this.isQuestion = isQuestion;
        answerPosition = String.valueOf(position);
        if (this.isQuestion) {
            setDeleteAnswerAPIData(position);
        } else {
            setDeleteSingleAnswerAPIData(position);
        }
    }

    /**
     * Uses questionPosition, so a pending answer action that changes answerPosition does not move
     * this reply to another row.
     */
    @Override
    public void upVoteQuestion(int position) {
        questionPosition = String.valueOf(position);
        setUpVoteQuestionAPIData(answersList.get(position).getQuestion_id());
    }

    /*
     * "Method For UpvoteQuestionApi"*/

    public void setUpVoteQuestionAPIData(String questionId) {
        // Sends the row's question id and the workspace id from Pref.
        HashMap<String, String> map = new HashMap<>();

        map.put("question_id", questionId);
        map.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));

        callUpVoteQuestionAPI(map);
    }

    /*
     * "Method For QuestionsUpVoteAPI"*/


    public void callUpVoteQuestionAPI(HashMap<String, String> params) {
        // Same as the other call methods, written with a lambda as the callback.
        APICalls apiCalls = new APICalls(context);
        apiCalls.callUpVoteQuestionsAPI(context, params, data -> setUpVoteQuestionsAPIResponseData((Response<UpvoteQuestionResponseModel>) data));
    }


    /*
     * "Method For QuestionsUpVoteAPIResponseData" * */

    private void setUpVoteQuestionsAPIResponseData(Response<UpvoteQuestionResponseModel> response) {

        if (response.body() != null) {

            if (response.body().getStatus() == 200) {
                // The server message is shown as a toast, and the server's count replaces the
                // row's count.
                Toast.makeText(context, response.body().getMessage(), Toast.LENGTH_SHORT).show();

                int upvoteCount = response.body().getData().getUpvoteCount();
                int i = Integer.parseInt(questionPosition);
                answersList.get(i).setUpvote_count(upvoteCount);
                topicDetailedAnswersAdapter.notifyDataSetChanged();
            } else if (response.errorBody() != null) {
                try {
                    JSONObject jsonObject = null;
                    String message = "";

                    jsonObject = new JSONObject(response.errorBody().string());
                    message = jsonObject.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", message);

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
                    JSONObject jsonObject = null;
                    String message = "";

                    jsonObject = new JSONObject(response.errorBody().string());
                    message = jsonObject.get("message").toString();

                    AlertUtils.showSimpleAlert(context, "", message);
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


    /*
     * "Method For DeleteSingleAnswer" * */

    public void setDeleteSingleAnswerAPIData(int position) {

        // Sends the id of the row's first answer, which is the answer whose removal the dialog
        // listener applies.
        HashMap<String, String> map = new HashMap<>();

        map.put("answer_id", workSpaceAllDataList.get(position).getAnswers().get(0).getAnswerId());
        map.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));

        callDeleteSingleAnswerAPI(map);

    }

    /*
     * "Method For DeleteQuestionAnswer" * */

    public void setDeleteAnswerAPIData(int position) {

        // Deletes by question id. When confirmed, the dialog listener removes the whole row from
        // both lists.
        HashMap<String, String> map = new HashMap<>();

        map.put("question_id", answersList.get(position).getQuestion_id());
        map.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));

        callDeleteAnswerAPI(map);

    }


    /*
     * "Method For DeleteAnswerAPI" * */

    private void callDeleteAnswerAPI(HashMap<String, String> params) {
        // Shares setDeleteAnswerAPIResponseData with the single-answer delete. isQuestion, stored
        // when the row was tapped, tells the later click what to remove.
        APICalls apiCalls = new APICalls(context);
        apiCalls.callDeleteAnswerAPI(context, params, data -> setDeleteAnswerAPIResponseData((Response<CommonResponse>) data));
    }


    /*
     * "Method For DeleteSingleAnswerAPI" * */

    private void callDeleteSingleAnswerAPI(HashMap<String, String> params) {
        // Same handler as the whole-question delete.
        APICalls apiCalls = new APICalls(context);
        apiCalls.callDeleteSingleAnswerAPI(context, params, data -> setDeleteAnswerAPIResponseData((Response<CommonResponse>) data));
    }


    /*
     * "Method For DeleteAnswerAPIResponseData" * */

    private void setDeleteAnswerAPIResponseData(Response<CommonResponse> response) {

        if (response.body() != null) {

            if (response.body().getStatus() == 200) {

                // The label drops by one only while the count is above zero. A count of 0 stays 0,
                // and 3 becomes 2.
                if (noOfAnswers > 0) {
                    noOfAnswers = --noOfAnswers;
                    tvNoOfAnswers.setText(getString(R.string.answer_counts, String.valueOf(noOfAnswers)));
                }

                // The local lists change only when the alert is tapped. The listener receives
                // answerPosition as it stands now, and the dialog is stored in the field so the
                // listener can dismiss it.
                deleteAnswerDialog = AlertUtils.showSimpleAlert(
                        context,
                        "",
                        response.body().getMessage(),
                        deleteAnswerClickListener(answerPosition));
            } else if (response.errorBody() != null) {
                try {
                    JSONObject jsonObject = null;
                    String message = "";

                    jsonObject = new JSONObject(response.errorBody().string());
                    message = jsonObject.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", message);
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
                    JSONObject jsonObject = null;
                    String message = "";

                    jsonObject = new JSONObject(response.errorBody().string());
                    message = jsonObject.get("message").toString();

                    AlertUtils.showSimpleAlert(context, "", message);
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


    /*
     * "Method For DeleteAnswer Dialog" */

    public View.OnClickListener deleteAnswerClickListener(String position) {
        return view -> {

            // The position text is parsed when the alert is tapped. The dialog is dismissed before
            // either list is changed.
            int i = Integer.parseInt(position);
            deleteAnswerDialog.dismiss();

            if (isQuestion) {
                // Removing a question row shifts every later row up by one, so positions stored
                // before this no longer match. Both lists lose the row, so they keep lining up.
                answersList.remove(i);
                // The second removal is done only when that list still has an entry at this index.
                if (i < workSpaceAllDataList.size())
                    workSpaceAllDataList.remove(i);
            } else {
                // Removes only the row's first answer. The row stays, along with any other answers
                // it has.
                workSpaceAllDataList.get(i).getAnswers().remove(0);
            }

            // One full refresh covers either kind of removal.
            topicDetailedAnswersAdapter.notifyDataSetChanged();

            // When the last row is gone, the empty message is made visible. The list view's
            // visibility is not changed here.
            if (answersList.size() == 0) {
                tvNoAnswers.setVisibility(View.VISIBLE);
            }
        };
    }


    // Click listeners
    @Override
    public void previewDallaLin(String collectionId) {
        // Stores the id before the request, because both the request and the bundle read it from
        // the field.
        this.collectionId = collectionId;
        callChecklistAPI();
    }

    /*
     * "Method For ChecklistAPI" * */

    public void callChecklistAPI() {

        // The request sends the id to the checklist endpoint, and the reply is passed to
        // setChecklistResponseData.
        APICalls apiCalls = new APICalls(context);
        // The checklist request uses the collectionId stored by previewDallaLin.
        apiCalls.callGetChecklistAPI(context, collectionId, new ResponseCallBack() {
            @Override
            public void onResponse(Object data) {
                setChecklistResponseData((Response<ChecklistResponseModel>) data);
            }
        });
    }


    /*
     * "Method For SetChecklistResponseData" * */

    private void setChecklistResponseData(Response<ChecklistResponseModel> response) {
        // Unlike the other handlers, this one tests the HTTP code, not a status inside the body.
        // On 200 the body is not read: only collectionId is passed to the checklist screen.
        if (response.code() == 200) {
            progressUtils.dismissProgressDialog();

            Bundle bundle = new Bundle();
            bundle.putString("collectionId", collectionId);
            Navigator.startNewActivity(context, new DallaLinChecklistActivity(), bundle, false, false);

        } else if (response.code() == 401) {
            // A 401 refreshes the tokens. The success path of the refresh reloads the answers, so
            // the checklist is requested again only when previewDallaLin runs again.
            refreshToken();
        } else {
            // Every other code dismisses the progress dialog, then shows the error body's message
            // or the generic alert.
            progressUtils.dismissProgressDialog();

            if (response.errorBody() != null) {
                try {
                    JSONObject jsonObject = null;
                    String message = "";

                    jsonObject = new JSONObject(response.errorBody().string());
                    message = jsonObject.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", message);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        }
    }

    /*
     * "Method For ResetToken" * */

    public void refreshToken() {

        // The stored refresh token is sent, or an empty string when none is saved.
        HashMap<String, String> map = new HashMap<>();
        map.put("refresh_token", Pref.getValue(context, "refresh_token", ""));

        new APICalls(context).callResetTokenAPI(context, map, new ResponseCallBack() {
            @Override
            public void onResponse(Object data) {
                setTokenResponseData((Response<ResetTokenAPIResponse>) data);
            }
        });
    }


    /*
     * "Method For ResetToken ResponseData" * */

    private void setTokenResponseData(Response<ResetTokenAPIResponse> response) {

        if (response.code() == 200) {

            // A 200 replaces both tokens under the keys that setAnswerDetailsAPIData and
            // refreshToken read, so the retried page request uses the new auth token.
            ResetTokenAPIResponse.GoogleLoginEditAnswerResponseModel googleLoginEditAnswerResponseModel = response.body().getGoogleLogin();

            Pref.setValue(context, "auth_token", googleLoginEditAnswerResponseModel.getJwtToken());
            Pref.setValue(context, "refresh_token", googleLoginEditAnswerResponseModel.getRefreshToken());
            // Retries the answers request with the current currentPage and isPagination, so the
            // same page is asked for again.
            setAnswerDetailsAPIData();

        } else {
            progressUtils.dismissProgressDialog();

            // A body carrying a message is shown first. Only when there is no body is a 400 error
            // body parsed. Any other case gets the generic alert.
            if (response.body() != null) {
                AlertUtils.showSimpleAlert(context, "", response.body().getMessage());
            } else if (response.code() == 400) {
                if (response.errorBody() != null) {
                    try {
                        JSONObject jsonObject = null;
                        String message = "";

                        jsonObject = new JSONObject(response.errorBody().string());
                        message = jsonObject.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", message);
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

    /*
     * "Comments Bottom Sheet State Callback" */

    public BottomSheetBehavior.BottomSheetCallback bottomSheetBehaviorCallBack = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(View bottomSheet, int newState) {

            // Only STATE_HIDDEN does anything: it clears the answer id and the field error. The
            // other listed states change nothing.
            switch (newState) {
                case BottomSheetBehavior.STATE_COLLAPSED:
                    break;
                case BottomSheetBehavior.STATE_EXPANDED:
                    break;
                case BottomSheetBehavior.STATE_DRAGGING:
                    break;
                case BottomSheetBehavior.STATE_SETTLING:
                    break;
                case BottomSheetBehavior.STATE_HIDDEN:
                    // Clearing the id when the sheet is hidden means the next commentAnswer must
                    // set it again before comments are loaded.
                    answerId = "";
                    etComment.setError(null);
                    break;
            }
        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
            // Any drag of the sheet removes a shown validation error from the comment field.
            etComment.setError(null);
        }
    };

    /*
     * "Comment EditTexts Validation" */

    public TextWatcher commentTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The button is enabled only when the text has something besides whitespace. For
            // example, "  " trims to length 0, so the button gets alpha 0.5 and cannot be clicked,
            // while "ok" gives alpha 1 and can be.
            if (s.toString().trim().length() > 0) {
                btnComment.setAlpha((float) 1);
                btnComment.setClickable(true);
            } else {
                btnComment.setAlpha((float) 0.5);
                btnComment.setClickable(false);
            }
        }
    };
}
