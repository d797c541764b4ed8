/*
 * Loads, page by page, the list of questions asked by the current user (or by `userId` when
 * `isMyOwnProfile` is false), appends them to `questionsList` for the adapter, and switches
 * between the `RecyclerView` and the empty-state text. `paginationScrollListener` raises
 * `currentPage` and calls `setYouAskedQuestionsListAPIData`, which builds the request from stored
 * preferences; the response handler then sets `currentPage`, `totalPages` and `isLastPage` from
 * the server's values. A 401 from either the list or the checklist call goes through
 * `refreshToken`, and `isChecklistRefresh` decides which of the two requests is repeated with the
 * new token. `context`, the adapter and both views must be assigned before a response arrives,
 * because every handler uses them directly.
 */
package com.dallalin.app.controller.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.R;
import com.dallalin.app.network.api.APICalls;
import com.dallalin.app.network.api.ResponseCallBack;
import com.dallalin.app.network.model.QuestionsEntity;
import com.dallalin.app.network.responseModel.ChecklistResponseModel;
import com.dallalin.app.network.responseModel.ResetTokenAPIResponse;
import com.dallalin.app.network.responseModel.YouAskedQuestionsResponseModel;
import com.dallalin.app.ui.activity.DallaLinChecklistActivity;
import com.dallalin.app.ui.adapter.YouAskedQuestionsListAdapter;
import com.dallalin.app.ui.fragments.BaseFragment;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.commons.AlertUtils;
import com.dallalin.app.utils.commons.Navigator;
import com.dallalin.app.utils.commons.PaginationScrollListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class YouAskedFragmentController extends BaseFragment implements YouAskedQuestionsListAdapter.YouActions {

    /**
     * Holds the questions from every page loaded so far; it is cleared only on a successful
     * non-pagination load, so later pages are appended after earlier ones.
     */
    public List<QuestionsEntity> questionsList = new ArrayList<>();
    public Context context;

    public RecyclerView rvQuestionsList;
    public YouAskedQuestionsListAdapter youAskedQuestionsListAdapter;
    public TextView tvNoQuestions;
    /**
     * When false, the request also carries `user_id`, so the server returns that user's questions
     * instead of the caller's own.
     */
    public boolean isMyOwnProfile = true;
    public String collectionId = "";


    public int userId;
    /**
     * `currentPage` is the page to request; a successful response replaces it with the server's
     * page number, and a failed pagination request rolls it back.
     */
    public int currentPage = 1, totalPages = 1;
    /**
     * `isLoading` is set by the scroll listener and cleared at the start of every response,
     * success or failure, so a failed page does not block further scrolling.
     */
    private boolean isLoading = false, isLastPage = false;
    public LinearLayoutManager youAskedProfileLayoutManager = new LinearLayoutManager(context);
    public boolean isPagination = false;
    private boolean isChecklistRefresh = false;

    /**
     * Raw entries of the most recent successful page; only each entry's question is copied into
     * `questionsList`.
     */
    List<YouAskedQuestionsResponseModel.DataEditAnswerResponseModel.QuestionsEditAnswerResponseModel> workSpaceAllDataList = new ArrayList<>();
    public PaginationScrollListener paginationScrollListener = new PaginationScrollListener(youAskedProfileLayoutManager) {
        @Override
        protected void loadMoreItems() {
            isPagination = true;
            isLoading = true;
            // For example, with page 1 shown, scrolling to the end requests page 2; if that fails
            // with any status but 401, the handlers set `currentPage` back to 1 so the next scroll
            // asks for page 2 again.
            currentPage++;
            setYouAskedQuestionsListAPIData();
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
     * build request params and load the current questions page
     */

    public void setYouAskedQuestionsListAPIData() {
        // The token is stored without a scheme, so "Bearer " is prepended here; each stored id
        // falls back to an empty string when it is missing.
        String authTokenPref = Pref.getValue(context, "auth_token", "");
        HashMap<String, String> paramsHash = new HashMap<>();
        paramsHash.put("jwt_token", "Bearer " + authTokenPref);
        paramsHash.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        paramsHash.put("enterprise_id", Pref.getValue(context, "enterprise_id", ""));
        paramsHash.put("community_id", Pref.getValue(context, "community_id", ""));
        paramsHash.put("page", String.valueOf(currentPage));
        if (!isMyOwnProfile) {
            paramsHash.put("user_id", String.valueOf(userId));
        }
        getYouAskedQuestionsList(paramsHash);
    }

    public void getYouAskedQuestionsList(HashMap<String, String> paramsHash) {
        APICalls apiCalls = new APICalls(context);
        apiCalls.callYouAskedQuestionsAPI(context, paramsHash, new ResponseCallBack() {
            @Override
            public void onResponse(Object response) {
                // The cast relies on `callYouAskedQuestionsAPI` handing back a Retrofit `Response`
                // of this model.
                setYouAskedQuestionsListResponseData((Response<YouAskedQuestionsResponseModel>) response);
            }
        });
    }

    /**
     * Three outcomes are handled: a body with status 200, a body with another status, and no body,
     * where the HTTP code decides between 400, 401 and everything else.
     */
    private void setYouAskedQuestionsListResponseData(Response<YouAskedQuestionsResponseModel> responseData) {
        isLoading = false;
        if (responseData.body() != null) {
            if (responseData.body().getStatus() == 200) {
                // A first load, or a reload after a token refresh with `isPagination` still false,
                // replaces the list; a pagination load appends to it.
                if (!isPagination) {
                    questionsList.clear();
                }

                workSpaceAllDataList = responseData.body().getData().getQuestions();
                for (int i = 0; i < workSpaceAllDataList.size(); i++) {
                    questionsList.add(responseData.body().getData().getQuestions().get(i).getQuestion());
                }

                totalPages = responseData.body().getData().getTotalPages();
                currentPage = responseData.body().getData().getCurrentPage();
                // For example, `totalPages` 3 and `currentPage` 3 make `isLastPage` true, so the
                // listener stops asking for more pages.
                isLastPage = currentPage >= totalPages;

                if (questionsList.size() > 0) {
                    youAskedQuestionsListAdapter.notifyDataSetChanged();
                    rvQuestionsList.setVisibility(View.VISIBLE);
                    tvNoQuestions.setVisibility(View.GONE);
                } else {
                    tvNoQuestions.setVisibility(View.VISIBLE);
                    rvQuestionsList.setVisibility(View.GONE);
                }
            } else {
                // The page counter is rolled back so that the same page is requested again on the
                // next scroll.
                if (isPagination) {
                    currentPage--;
                }
                if (responseData.errorBody() != null) {
                    try {
                        JSONObject jObjError = null;
                        jObjError = new JSONObject(responseData.errorBody().string());
                        String errorMsg = jObjError.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", errorMsg);
                    } catch (IOException | JSONException e) {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            }
        } else {
            // On 401 the page is kept, because `refreshToken` reissues the request for the same
            // `currentPage` once the new token is stored.
            if (isPagination && responseData.code() != 401) {
                currentPage--;
            }
            if (responseData.code() == 400) {
                if (responseData.errorBody() != null) {
                    try {
                        JSONObject jObjError = null;
                        jObjError = new JSONObject(responseData.errorBody().string());
                        String errorMsg = jObjError.get("message").toString();
                        // This server message means "no questions" and shows the empty state with
                        // no alert; any other 400 message is also shown as an alert.
                        if (!errorMsg.equalsIgnoreCase("Questions does not exist")) {
                            AlertUtils.showSimpleAlert(context, "", errorMsg);
                        }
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
            } else if (responseData.code() == 401) {
                refreshToken();
            } else {
                tvNoQuestions.setVisibility(View.VISIBLE);
                rvQuestionsList.setVisibility(View.GONE);
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        }
    }

    @Override
    public void previewDallaLin(String collectionId) {
        this.collectionId = collectionId;
        callChecklistAPI();
    }

    /**
     * call checklist api
     */

    public void callChecklistAPI() {
        APICalls apiCalls = new APICalls(context);
        apiCalls.callGetChecklistAPI(context, collectionId, new ResponseCallBack() {
            @Override
            public void onResponse(Object response) {
                setChecklistResponseData((Response<ChecklistResponseModel>) response);
            }
        });
    }

    /**
     * Only 200 opens the checklist screen, passing `collectionId` in the bundle; the response body
     * is not read here. On 401 the progress dialog is left open while the token is refreshed.
     */
    private void setChecklistResponseData(Response<ChecklistResponseModel> responseData) {
        if (responseData.code() == 200) {
            progressUtils.dismissProgressDialog();
            Bundle bundle = new Bundle();
            bundle.putString("collectionId", collectionId);
            Navigator.startNewActivity(context, new DallaLinChecklistActivity(), bundle, false, false);
        } else if (responseData.code() == 401) {
            // After a refresh here, setTokenResponseData calls the checklist again instead of
            // reloading the questions list.
            isChecklistRefresh = true;
            refreshToken();
        } else {
            progressUtils.dismissProgressDialog();
            if (responseData.errorBody() != null) {
                try {
                    JSONObject jObjError = null;
                    jObjError = new JSONObject(responseData.errorBody().string());
                    String errorMsg = jObjError.get("message").toString();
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
     * call refresh token and refresh token response
     */
    public void refreshToken() {
        HashMap<String, String> paramsHash = new HashMap<>();
        // The stored refresh token is sent as is; it is empty when no value was saved.
        paramsHash.put("refresh_token", Pref.getValue(context, "refresh_token", ""));

        APICalls apiCalls = new APICalls(context);
        apiCalls.callResetTokenAPI(context, paramsHash, new ResponseCallBack() {
            @Override
            public void onResponse(Object response) {
                setTokenResponseData((Response<ResetTokenAPIResponse>) response);
            }
        });
    }

    private void setTokenResponseData(Response<ResetTokenAPIResponse> responseData) {
        // The flag is read and reset before branching, so a later 401 from the questions list is
        // not taken for a checklist retry.
        boolean retryChecklist = isChecklistRefresh;
        isChecklistRefresh = false;
        if (responseData.code() == 200) {
            ResetTokenAPIResponse.GoogleLoginEditAnswerResponseModel responseModel = responseData.body().getGoogleLogin();
            // Both tokens are saved before the retry, because the retried request reads
            // `auth_token` from preferences when it builds its parameters.
            Pref.setValue(context, "auth_token", responseModel.getJwtToken());
            Pref.setValue(context, "refresh_token", responseModel.getRefreshToken());
            if (retryChecklist) {
                callChecklistAPI();
            } else {
                setYouAskedQuestionsListAPIData();
            }
        } else {
            progressUtils.dismissProgressDialog();
            // A non-200 response with a body shows the body's message; a 400 without a body shows
            // the message parsed from `errorBody`; every other case shows the generic error text.
            if (responseData.body() != null) {
                AlertUtils.showSimpleAlert(context, "", responseData.body().getMessage());
            } else if (responseData.code() == 400) {
                if (responseData.errorBody() != null) {
                    JSONObject jObjError;
                    try {
                        jObjError = new JSONObject(responseData.errorBody().string());
                        String errorMsg = jObjError.get("message").toString();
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
