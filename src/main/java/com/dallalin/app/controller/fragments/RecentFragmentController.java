/*
 * Drives a paged list of recent questions inside a fragment: it builds request maps from stored
 * preferences, sends them through APICalls, and applies each response to questionsList and the two
 * parallel workspace lists before refreshing the adapter and switching between the list and the
 * empty-state text. Row actions from the adapter (favorite, up-vote answer or question, comment,
 * delete, checklist preview) each start one request; the row index travels as a decimal string in
 * answerPosition or questionPosition and is parsed back when the reply arrives. A 401 on the
 * recent list or the checklist starts a token refresh, which saves the new tokens and repeats
 * whichever of those two calls failed. The failure branches read a "message" field from the JSON
 * error body when they can and otherwise show the generic response_error string.
 */
package com.dallalin.app.controller.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.R;
import com.dallalin.app.network.api.APICalls;
import com.dallalin.app.network.api.ResponseCallBack;
import com.dallalin.app.network.model.QuestionsEntity;
import com.dallalin.app.network.responseModel.ChecklistResponseModel;
import com.dallalin.app.network.responseModel.CommonResponse;
import com.dallalin.app.network.responseModel.ProfilesQuestionsResponseModel;
import com.dallalin.app.network.responseModel.ResetTokenAPIResponse;
import com.dallalin.app.network.responseModel.UpVoteAnswerResponseModel;
import com.dallalin.app.network.responseModel.UpvoteQuestionResponseModel;
import com.dallalin.app.ui.activity.DallaLinChecklistActivity;
import com.dallalin.app.ui.adapter.RecentItemRecyclerViewAdapter;
import com.dallalin.app.ui.fragments.BaseFragment;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.commons.AlertUtils;
import com.dallalin.app.utils.commons.Navigator;
import com.dallalin.app.utils.commons.PaginationScrollListener;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class RecentFragmentController extends BaseFragment implements RecentItemRecyclerViewAdapter.RecentAnswerActions {

    /**
     * Used for preferences, API calls and alerts, and cast to AppCompatActivity in
     * getUploadingList, so it must be assigned before any request starts.
     */
    public Context context;
    public RecentItemRecyclerViewAdapter recentItemRecyclerViewAdapter;
    public Realm realm;
    public TextView tvNoQuestions;
    /**
     * Backs the adapter; when filled from a response, entry i lines up with entry i of
     * workSpaceAllDataList and workSpaceAnswerDataList.
     */
    public List<QuestionsEntity> questionsList = new ArrayList<>();
    public RecyclerView rvQuestionsList;
    /**
     * Row index of the pending delete, kept as a string and parsed again by the confirmation click
     * listener.
     */
    public String answerPosition = "";
    public String collectionId = "";
    /**
     * When false, each recent-list request also carries userId as user_id.
     */
    public boolean isMyOwnProfile = true;
    public int userId;
    /**
     * Both are overwritten from every successful list response; currentPage starts at 1 and
     * loadMoreItems adds one before it sends a request.
     */
    public int currentPage = 1, totalPages = 1;
    /**
     * isLoading stays true from loadMoreItems until a status-200 list response arrives; isLastPage
     * is recomputed from that response.
     */
    private boolean isLoading = false, isLastPage = false;
    public LinearLayoutManager recentProfileLayoutManager = new LinearLayoutManager(context);
    /**
     * While true, a successful list response appends to the lists instead of clearing them first.
     */
    public boolean isPagination = false;
    /**
     * Set only when the checklist call gets a 401, so setTokenResponseData knows to repeat the
     * checklist request rather than the recent-list request.
     */
    private boolean isChecklistRefresh = false;
    private Dialog deleteAnswerDialog;
    /**
     * Raw question entries from each response, appended in the same order as questionsList.
     */
    List<ProfilesQuestionsResponseModel.DataEditAnswerResponseModel.QuestionsEditAnswerResponseModel> workSpaceAllDataList = new ArrayList<>();
    /**
     * One answer list per question, at the same index as its question in questionsList;
     * commentAnswer and the delete listener index into it by row position.
     */
    public List<List<ProfilesQuestionsResponseModel.DataEditAnswerResponseModel.QuestionsEditAnswerResponseModel.AnswersEditAnswerResponseModel>> workSpaceAnswerDataList = new ArrayList<>();
    /**
     * Static, so one host callback is shared by every instance; it must be set before
     * commentAnswer or deleteAnswer run.
     */
    public static RecentAnswersInterface recentAnswersInterface;
    /**
     * Row index of the pending question up-vote, parsed back in setUpVoteQuestionsAPIResponseData.
     */
    public String questionPosition = "";

    /**
     * Paging hooks read by the scroll listener; loading and last-page checks come from the fields
     * updated in setRecentListResponseData.
     */
    public PaginationScrollListener paginationScrollListener = new PaginationScrollListener(recentProfileLayoutManager) {
        @Override
        protected void loadMoreItems() {
            // Marking the request as paging first makes its response append to the current rows
            // instead of replacing them.
            isPagination = true;
            isLoading = true;
            // For example, after page 2 has loaded, scrolling to the end requests page 3.
            currentPage = currentPage + 1;
            setRecentListAPIData();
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
     * Collects the auth token and workspace, enterprise and community ids from preferences plus
     * the current page, then sends the list request.
     */
    public void setRecentListAPIData() {
        String token = Pref.getValue(context, "auth_token", "");
        HashMap<String, String> map = new HashMap<>();
        map.put("jwt_token", "Bearer " + token);
        map.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        map.put("enterprise_id", Pref.getValue(context, "enterprise_id", ""));
        map.put("community_id", Pref.getValue(context, "community_id", ""));
        map.put("page", String.valueOf(currentPage));
        // Another user's profile is selected by adding user_id; for the own profile the server
        // gets no user id.
        if (!isMyOwnProfile) {
            map.put("user_id", String.valueOf(userId));
        }
        getRecentList(map);
    }

    /**
     * The map carries the question's id; answerPosition is passed through so the reply can update
     * the right row.
     */
    public void setFavoriteAnswerAPIData(String questionId, String answerPosition) {
        HashMap<String, String> map = new HashMap<>();
        map.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        map.put("question_id", questionId);

        callFavoriteAnswerAPI(map, answerPosition);
    }

    /**
     * answerPosition is passed through unchanged so the reply can update the row that was tapped.
     */
    public void setUpVoteAnswerAPIData(String answerId, String answerPosition) {
        HashMap<String, String> map = new HashMap<>();
        map.put("answer_id", answerId);
        map.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));

        callUpVoteAnswerAPI(map, answerPosition);
    }

    /**
     * The callback hands back an untyped object, which is cast to the list response type before
     * handling.
     */
    public void getRecentList(HashMap<String, String> hashMap) {
        new APICalls(context).callProfileQuestionsAPI(context, hashMap, new ResponseCallBack() {
            @Override
            public void onResponse(Object data) {
                setRecentListResponseData((Response<ProfilesQuestionsResponseModel>) data);
            }
        });
    }

    /**
     * The lambda keeps answerPosition so the reply handler knows which row to toggle.
     */
    public void callFavoriteAnswerAPI(HashMap<String, String> map, String answerPosition) {
        new APICalls(context).callFavoriteQuestionsAPI(context, map, new ResponseCallBack() {
            @Override
            public void onResponse(Object data) {
                setFavoriteAnswersAPIResponseData((Response<CommonResponse>) data, answerPosition);
            }
        });
    }

    /**
     * As with favorites, the row position is carried to the reply handler via the callback.
     */
    public void callUpVoteAnswerAPI(HashMap<String, String> map, String answerPosition) {
        new APICalls(context).callUpVoteAnswersAPI(context, map, new ResponseCallBack() {
            @Override
            public void onResponse(Object data) {
                setUpVoteAnswersAPIResponseData((Response<UpVoteAnswerResponseModel>) data, answerPosition);
            }
        });
    }


    /**
     * A non-null body is judged by its status field; a null body is judged by the HTTP code, where
     * 400 may mean no questions, 401 refreshes the token, and any other code shows the empty state
     * with an alert.
     */
    private void setRecentListResponseData(Response<ProfilesQuestionsResponseModel> response) {
        if (response.body() != null) {
            if (response.body().getStatus() == 200) {
                // A first-page load replaces everything; a paging load keeps the earlier rows.
                if (!isPagination) {
                    questionsList.clear();
                    workSpaceAllDataList.clear();
                    workSpaceAnswerDataList.clear();
                }

                workSpaceAllDataList.addAll(response.body().getData().getQuestions());
                // Each response item feeds both parallel lists in one pass, so question j and its
                // answers share the same index.
                for (int j = 0; j < response.body().getData().getQuestions().size(); j++) {
                    questionsList.add(response.body().getData().getQuestions().get(j).getQuestion());
                    workSpaceAnswerDataList.add(response.body().getData().getQuestions().get(j).getAnswers());
                }

                totalPages = response.body().getData().getTotalPages();
                currentPage = response.body().getData().getCurrentPage();

                // For example, currentPage 3 and totalPages 3 give isLastPage true, and the scroll
                // listener stops asking for more.
                isLastPage = currentPage >= totalPages;
                isLoading = false;

                // The empty text is shown only when no rows remain after this response.
                if (questionsList.size() > 0) {
                    tvNoQuestions.setVisibility(View.GONE);
                    rvQuestionsList.setVisibility(View.VISIBLE);
                } else {
                    tvNoQuestions.setVisibility(View.VISIBLE);
                    rvQuestionsList.setVisibility(View.GONE);
                }
                if (questionsList.size() > 0) tvNoQuestions.setVisibility(View.GONE);

                // setData notifies the adapter and sets visibility again from the final list size.
                setData();
            } else {
                if (response.errorBody() != null) {
                    try {
                        // Reading errorBody().string() consumes the body, so the message is pulled
                        // out in a single read.
                        String jsonObject1 = new JSONObject(response.errorBody().string()).get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", jsonObject1);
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
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        String message = jsonObject.get("message").toString();
                        // This server message is treated as an empty result rather than an error;
                        // the reverse and local Realm count affect only the visibility set inside
                        // this branch.
                        if (message.equalsIgnoreCase("Questions does not exist")) {
                            Collections.reverse(questionsList);
                            // The default Realm instance is opened here and closed at the end of
                            // the branch.
                            realm = Realm.getDefaultInstance();
                            RealmResults<QuestionsEntity> entity = realm.where(QuestionsEntity.class).findAll();
                            if (questionsList.size() > 0) {
                                tvNoQuestions.setVisibility(View.GONE);
                                rvQuestionsList.setVisibility(View.VISIBLE);
                            } else {
                                tvNoQuestions.setVisibility(View.VISIBLE);
                                rvQuestionsList.setVisibility(View.GONE);
                            }

                            if (entity.size() > 0 || questionsList.size() > 0) tvNoQuestions.setVisibility(View.GONE);
                            realm.close();
                        } else {
                            AlertUtils.showSimpleAlert(context, "", message);
                        }
                        // Placed after the if/else, these two calls set the final visibility for
                        // every 400 response whose error body parses.
                        tvNoQuestions.setVisibility(View.VISIBLE);
                        rvQuestionsList.setVisibility(View.GONE);
                    } catch (IOException | JSONException e) {
                        tvNoQuestions.setVisibility(View.VISIBLE);
                        rvQuestionsList.setVisibility(View.GONE);
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                } else {
                    tvNoQuestions.setVisibility(View.VISIBLE);
                    rvQuestionsList.setVisibility(View.GONE);
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            } else if (response.code() == 401) {
                // After a successful refresh, setTokenResponseData repeats the list request using
                // the current page.
                refreshToken();
            } else {
                tvNoQuestions.setVisibility(View.VISIBLE);
                rvQuestionsList.setVisibility(View.GONE);
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        }
    }

    /**
     * On status 200 the favorite flag of the tapped row is flipped and its count moved by one,
     * locally and without reading a count from the reply.
     */
    private void setFavoriteAnswersAPIResponseData(Response<CommonResponse> response, String answerPosition) {
        if (response.body() != null) {
            if (response.body().getStatus() == 200) {
                // The position arrives as the string built in likeAnswer and is parsed back to an
                // index.
                int position = Integer.parseInt(answerPosition);
                boolean isFavorite = questionsList.get(position).isIs_favourite();
                questionsList.get(position).setIs_favourite(!isFavorite);
                int count = questionsList.get(position).getFavorite_count();
                // For example, a row that was a favorite with count 5 becomes not a favorite with
                // count 4; a non-favorite with count 5 becomes a favorite with 6.
                if (isFavorite) {
                    questionsList.get(position).setFavorite_count(count - 1);
                } else {
                    questionsList.get(position).setFavorite_count(count + 1);
                }
                recentItemRecyclerViewAdapter.notifyDataSetChanged();
            } else {
                if (response.errorBody() != null) {
                    try {
                        String jsonObject1 = new JSONObject(response.errorBody().string()).get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", jsonObject1);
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
                        String jsonObject1 = new JSONObject(response.errorBody().string()).get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", jsonObject1);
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
     * On status 200 the server's up-vote count replaces the row's count instead of adding one
     * locally.
     */
    private void setUpVoteAnswersAPIResponseData(Response<UpVoteAnswerResponseModel> response, String answerPosition) {
        if (response.body() != null) {
            if (response.body().getStatus() == 200) {
                Toast.makeText(context, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                // The count comes from the reply data, so repeated taps show whatever total the
                // server returns.
                int voteCount = response.body().getData().getUpvoteCount();

                int position = Integer.parseInt(answerPosition);
                questionsList.get(position).setUpvote_count(voteCount);
                recentItemRecyclerViewAdapter.notifyDataSetChanged();
            } else {
                if (response.errorBody() != null) {
                    try {
                        String jsonObject1 = new JSONObject(response.errorBody().string()).get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", jsonObject1);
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
                        String jsonObject1 = new JSONObject(response.errorBody().string()).get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", jsonObject1);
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
     * Loads the QuestionsEntity rows stored locally for the current workspace and puts them at the
     * top of questionsList, replacing any server row with the same question id.
     */
    private void getUploadingList() {
        realm = Realm.getDefaultInstance();
        RealmResults<QuestionsEntity> entity = realm.where(QuestionsEntity.class).equalTo("workSpaceId", Pref.getValue(context, "workSpaceId", "")).findAll();
        // copyFromRealm returns detached copies, so the objects stay readable after realm.close()
        // below.
        List<QuestionsEntity> uploadQuestionList = realm.copyFromRealm(entity);
        for (int i = 0; i < uploadQuestionList.size(); i++) {
            String questionId = uploadQuestionList.get(i).getQuestion_id();
            // Entries with a null id or the id "0" have no server counterpart to replace and are
            // only prepended.
            if (questionId != null && !questionId.equals("0")) {
                for (int j = 0; j < questionsList.size(); j++) {
                    String questionListId = questionsList.get(j).getQuestion_id();
                    // For example, a local entry with id "42" removes the first server row with id
                    // "42", then the search stops for that entry.
                    if (questionListId != null && questionListId.equals(questionId)) {
                        questionsList.remove(j);
                        break;
                    }
                }
            }
        }
        // Local entries go first, in the order the Realm query returned them.
        questionsList.addAll(0, uploadQuestionList);
        if(questionsList != null) {
            ((AppCompatActivity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (recentItemRecyclerViewAdapter != null) {
                        recentItemRecyclerViewAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
        setData();
        realm.close();
    }

    /**
     * Refreshes the adapter and shows either the list or the empty text based only on the current
     * size of questionsList.
     */
    public void setData() {
        recentItemRecyclerViewAdapter.notifyDataSetChanged();
        if (questionsList.size() > 0) {
            rvQuestionsList.setVisibility(View.VISIBLE);
            tvNoQuestions.setVisibility(View.GONE);
        } else {
            tvNoQuestions.setVisibility(View.VISIBLE);
            rvQuestionsList.setVisibility(View.GONE);
        }
    }

    /**
     * Favorites the row's question: its question id goes in the request and the row index goes
     * along for the reply.
     */
    @Override
    public void likeAnswer(int position) {
        String answerPosition = String.valueOf(position);
        setFavoriteAnswerAPIData(questionsList.get(position).getQuestion_id(), answerPosition);
    }

    /**
     * Sends the answer_id held on the row's QuestionsEntity, not an entry from
     * workSpaceAnswerDataList.
     */
    @Override
    public void upVoteAnswer(int position) {
        String answerPosition = String.valueOf(position);
        setUpVoteAnswerAPIData(questionsList.get(position).getAnswer_id(), answerPosition);
    }

    /**
     * Uses the last answer in that row's answer list; the list must hold at least one answer,
     * since an empty one makes the index -1.
     */
    @Override
    public void commentAnswer(int position) {
        String answerPosition = String.valueOf(position);
        String answerId = workSpaceAnswerDataList.get(position).get(workSpaceAnswerDataList.get(position).size() - 1).getAnswerId();
        int commentCount = workSpaceAnswerDataList.get(position).get(workSpaceAnswerDataList.get(position).size() - 1).getCommentCount();
        // Hands the row position, answer id and current comment count to the host, which opens the
        // comments box.
        recentAnswersInterface.openCommentsBox(answerPosition, answerId, commentCount);
    }

    /**
     * The delete request starts and the host is told at once, without waiting for the reply; the
     * row itself is removed only when the user taps the confirmation alert shown on success.
     */
    @Override
    public void deleteAnswer(int position) {
        answerPosition = String.valueOf(position);
        setDeleteAnswerAPIData(position);
        recentAnswersInterface.deleteRecentQuestion();
    }

    /**
     * The position is stored before the request because the reply handler reads questionPosition
     * rather than receiving it.
     */
    @Override
    public void upVoteQuestion(int position) {
        questionPosition = String.valueOf(position);
        setUpVoteQuestionAPIData(questionsList.get(position).getQuestion_id());
    }

    /**
     * Keeps the collection id in a field so a token refresh can repeat the same checklist request.
     */
    @Override
    public void previewDallaLin(String collectionId) {
        this.collectionId = collectionId;
        callChecklistAPI();
    }

    /**
     * Reads collectionId from the field, which previewDallaLin sets before calling.
     */
    public void callChecklistAPI() {
        new APICalls(context).callGetChecklistAPI(context, collectionId, new ResponseCallBack() {
            @Override
            public void onResponse(Object data) {
                setChecklistResponseData((Response<ChecklistResponseModel>) data);
            }
        });
    }

    /**
     * Opens the checklist screen only on HTTP 200. A 401 refreshes the token, and that refresh
     * then repeats the checklist call.
     */
    private void setChecklistResponseData(Response<ChecklistResponseModel> response) {
        // The collection id is passed to the checklist activity in a bundle under the key
        // "collectionId".
        if (response.code() == 200) {
            progressUtils.dismissProgressDialog();
            Bundle bundle = new Bundle();
            bundle.putString("collectionId", collectionId);
            Navigator.startNewActivity(context, new DallaLinChecklistActivity(), bundle, false, false);
        } else if (response.code() == 401) {
            // The flag must be set before refreshToken so the retry goes to the checklist and not
            // to the recent list.
            isChecklistRefresh = true;
            refreshToken();
        } else {
            progressUtils.dismissProgressDialog();
            if (response.errorBody() != null) {
                try {
                    String jsonObject1 = new JSONObject(response.errorBody().string()).get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", jsonObject1);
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
     * Swaps the stored refresh token for a new access token; on success both tokens are saved and
     * the checklist call that got the 401, or else the recent list, is requested again.
     */
    public void refreshToken() {
        HashMap<String, String> map = new HashMap<>();
        map.put("refresh_token", Pref.getValue(context, "refresh_token", ""));
        new APICalls(context).callResetTokenAPI(context, map, new ResponseCallBack() {
            @Override
            public void onResponse(Object data) {
                setTokenResponseData((Response<ResetTokenAPIResponse>) data);
            }
        });
    }

    /**
     * On HTTP 200 the new tokens are saved and one request is retried; any other code hides the
     * progress dialog and shows the body message, the error-body message, or the generic error.
     */
    private void setTokenResponseData(Response<ResetTokenAPIResponse> response) {
        // The flag is read and cleared before branching, so a later refresh that starts from the
        // list path does not retry the checklist.
        boolean retryChecklist = isChecklistRefresh;
        isChecklistRefresh = false;
        if (response.code() == 200) {
            // The 200 branch reads the body without a null check, so a 200 reply is expected to
            // carry it.
            ResetTokenAPIResponse.GoogleLoginEditAnswerResponseModel googleLogin = response.body().getGoogleLogin();
            Pref.setValue(context, "auth_token", googleLogin.getJwtToken());
            Pref.setValue(context, "refresh_token", googleLogin.getRefreshToken());
            // The retry uses the token just stored, because setRecentListAPIData and the API layer
            // read preferences again.
            if (retryChecklist) {
                callChecklistAPI();
            } else {
                setRecentListAPIData();
            }
        } else {
            progressUtils.dismissProgressDialog();
            if (response.body() != null) {
                AlertUtils.showSimpleAlert(context, "", response.body().getMessage());
            } else {
                if (response.code() == 400) {
                    if (response.errorBody() != null) {
                        try {
                            String jsonObject1 = new JSONObject(response.errorBody().string()).get("message").toString();
                            AlertUtils.showSimpleAlert(context, "", jsonObject1);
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

    //Up Vote Question
    public void setUpVoteQuestionAPIData(String questionId) {
        // Builds the request from the question id and the workspace id stored in preferences.
        HashMap<String, String> map = new HashMap<>();
        map.put("question_id", questionId);
        map.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));

        callUpVoteQuestionAPI(map);
    }

    public void callUpVoteQuestionAPI(HashMap<String, String> map) {
        // The reply handler finds the row through questionPosition, which upVoteQuestion set
        // before this call.
        new APICalls(context).callUpVoteQuestionsAPI(context, map, data -> {
            setUpVoteQuestionsAPIResponseData((Response<UpvoteQuestionResponseModel>) data);
        });
    }

    private void setUpVoteQuestionsAPIResponseData(Response<UpvoteQuestionResponseModel> response) {
        if (response.body() != null) {
            if (response.body().getStatus() == 200) {
                Toast.makeText(context, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                // As with answer up-votes, the server total replaces the row's count.
                int voteCount = response.body().getData().getUpvoteCount();

                int position = Integer.parseInt(questionPosition);
                questionsList.get(position).setUpvote_count(voteCount);
                recentItemRecyclerViewAdapter.notifyDataSetChanged();
            } else {
                if (response.errorBody() != null) {
                    try {
                        String jsonObject1 = new JSONObject(response.errorBody().string()).get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", jsonObject1);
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
                        String jsonObject1 = new JSONObject(response.errorBody().string()).get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", jsonObject1);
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

    // Delete Answer
    public void setDeleteAnswerAPIData(int position) {
        // Only the question id of the tapped row and the workspace id go in the delete request.
        HashMap<String, String> map = new HashMap<>();
        map.put("question_id", questionsList.get(position).getQuestion_id());
        map.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));

        callDeleteAnswerAPI(map);
    }

    private void callDeleteAnswerAPI(HashMap<String, String> map) {
        new APICalls(context).callDeleteAnswerAPI(context, map, data -> {
            setDeleteAnswerAPIResponseData((Response<CommonResponse>) data);
        });
    }

    private void setDeleteAnswerAPIResponseData(Response<CommonResponse> response) {
        if (response.body() != null) {
            if (response.body().getStatus() == 200) {
                // The dialog is kept in a field so its click listener can dismiss it; the listener
                // gets answerPosition as it stands when the reply arrives.
                deleteAnswerDialog = AlertUtils.showSimpleAlert(context, "", response.body().getMessage(), deleteAnswerClickListener(answerPosition));
            } else {
                if (response.errorBody() != null) {
                    try {
                        String jsonObject1 = new JSONObject(response.errorBody().string()).get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", jsonObject1);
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
                        String jsonObject1 = new JSONObject(response.errorBody().string()).get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", jsonObject1);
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
     * Runs when the confirmation alert is tapped: closes the dialog, removes the row and its
     * answer list at the same index, and refreshes the adapter.
     */
    public View.OnClickListener deleteAnswerClickListener(String position) {
        return view -> {
            int pos = Integer.parseInt(position);
            deleteAnswerDialog.dismiss();
            // The answer list is removed only when the index exists, which keeps the two lists
            // aligned without an out-of-range removal.
            questionsList.remove(pos);
            // keep the answers list aligned with the questions list
            if (pos < workSpaceAnswerDataList.size()) {
                workSpaceAnswerDataList.remove(pos);
            }
            recentItemRecyclerViewAdapter.notifyDataSetChanged();
            // Only the empty text is shown here; the list view's visibility is left as it was.
            if (questionsList.size() == 0) {
                tvNoQuestions.setVisibility(View.VISIBLE);
            }
        };
    }

    /**
     * Implemented by the host screen: openCommentsBox gets the row position, answer id and comment
     * count, and deleteRecentQuestion is called as soon as a delete request starts.
     */
    public interface RecentAnswersInterface {
        void openCommentsBox(String answerPosition, String answerId, int commentCount);

        void deleteRecentQuestion();
    }
}
