/*
 * Loads a paged list of question notifications from the server and shows it in a RecyclerView, or
 * shows an empty-state text when none exist. setGetNotificationsListAPIData builds the request
 * from stored workspace and enterprise ids plus currentPage. The API callback hands the Retrofit
 * response to setNotificationsListAPIResponseData, which merges results and updates the paging
 * fields. The scroll listener reads isLoading, isLastPage and totalPages from that shared state
 * and advances currentPage to fetch more. Clicking a notification opens the answer screen with the
 * question and notification id.
 */
package com.dallalin.app.controller.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.R;
import com.dallalin.app.network.api.APICalls;
import com.dallalin.app.network.api.ResponseCallBack;
import com.dallalin.app.network.responseModel.SomeOneAskedMeResponseModel;
import com.dallalin.app.ui.activity.AnswerAQuestionScreenActivity;
import com.dallalin.app.ui.adapter.NotificationsAnswerAQuestionListViewAdapter;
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

public class NotificationsAnswerAQuestionFragmentController extends BaseFragment implements NotificationsAnswerAQuestionListViewAdapter.SomeOneAskedNotification {

    /**
     * Never reassigned, only cleared and appended to, so the adapter sees updates only if it reads
     * this same list instance.
     */
    public List<SomeOneAskedMeResponseModel.DataEntity.NotificationsEntity> notificationsList = new ArrayList<>();
    public RecyclerView rvQuestions;
    public NotificationsAnswerAQuestionListViewAdapter notificationsAnswerAQuestionListViewAdapter;
    public TextView tvNoQuestions;

    /**
     * One-based page sent as "page"; replaced by the server's current_page after each successful
     * response.
     */
    public int currentPage = 1;
    public int totalPages = 1;
    private boolean isLoading = false;
    private boolean isLastPage = false;
    public LinearLayoutManager notificationSomeOneAskedLayoutManager = new LinearLayoutManager(context);
    /**
     * Set once the scroll listener requests a later page, so successful responses append instead
     * of clearing the list first.
     */
    public boolean isPagination = false;

    /**
     * Missing preference values fall back to "", so the id is sent empty rather than left out.
     */
    public void setGetNotificationsListAPIData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        params.put("enterprise_id", Pref.getValue(context, "enterprise_id", ""));
        params.put("tab_name", "asked_question_notifications");
        params.put("page", String.valueOf(currentPage));
        callGetNotificationsListAPI(params);
    }

    public PaginationScrollListener paginationScrollListener = new PaginationScrollListener(notificationSomeOneAskedLayoutManager) {
        @Override
        protected void loadMoreItems() {
            // isLoading is raised before the request goes out, so isLoading() reports the pending
            // fetch while the next page loads.
            isPagination = true;
            isLoading = true;
            currentPage += 1;
            setGetNotificationsListAPIData();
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

    private void callGetNotificationsListAPI(HashMap<String, String> params) {
        new APICalls(context).callGetNotificationsAPI(context, params, new ResponseCallBack() {
            @Override
            public void onResponse(Object responseBody) {
                // The callback delivers a plain Object; this cast assumes it is a Retrofit
                // response for SomeOneAskedMeResponseModel.
                Response<SomeOneAskedMeResponseModel> rsp = (Response<SomeOneAskedMeResponseModel>) responseBody;
                setNotificationsListAPIResponseData(rsp);
            }
        });
    }

    /**
     * A parsed body with status 200 updates the list; another status, or a 400 without a body,
     * shows the error body's "message" when it parses; every other case shows the generic
     * response_error alert.
     */
    private void setNotificationsListAPIResponseData(Response<SomeOneAskedMeResponseModel> responseBody) {
        if (responseBody.body() != null) {
            if (responseBody.body().getStatus() == 200) {
                isLoading = false;
                // The first load replaces the list, while paginated loads add to it.
                if (!isPagination) {
                    notificationsList.clear();
                }
                notificationsList.addAll(responseBody.body().getData().getNotifications());
                totalPages = responseBody.body().getData().getTotal_pages();
                currentPage = responseBody.body().getData().getCurrent_page();
                // For example, total_pages 3 with current_page 3 gives true and ends paging, while
                // current_page 2 keeps it false.
                isLastPage = totalPages <= currentPage;
                // An empty combined list hides the RecyclerView and shows the no-questions text
                // instead.
                if (notificationsList.size() > 0) {
                    notificationsAnswerAQuestionListViewAdapter.notifyDataSetChanged();
                    tvNoQuestions.setVisibility(View.GONE);
                    rvQuestions.setVisibility(View.VISIBLE);
                } else {
                    tvNoQuestions.setVisibility(View.VISIBLE);
                    rvQuestions.setVisibility(View.GONE);
                }
            } else {
                if (responseBody.errorBody() != null) {
                    try {
                        // string() consumes the error body, and a missing "message" key throws
                        // JSONException; both cases drop to the generic alert.
                        JSONObject jObjError = new JSONObject(responseBody.errorBody().string());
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
            // With no parsed body, only a 400 is checked for a server message.
            if (responseBody.code() == 400) {
                if (responseBody.errorBody() != null) {
                    try {
                        JSONObject jObjError = new JSONObject(responseBody.errorBody().string());
                        String message = jObjError.get("message").toString();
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

    @Override
    public void notificationClickListener(String question, String notification) {
        // The question text goes under "ANSWER" and the id under "notification_id" for the answer
        // screen.
        Bundle bundle = new Bundle();
        bundle.putString("ANSWER", question);
        bundle.putString("notification_id", notification);
        Navigator.startNewActivity(context, new AnswerAQuestionScreenActivity(), bundle, false, false);
    }
}
