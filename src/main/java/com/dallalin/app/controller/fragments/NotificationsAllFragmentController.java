package com.dallalin.app.controller.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.dallalin.app.R;
import com.dallalin.app.network.api.APICalls;
import com.dallalin.app.network.api.ResponseCallBack;
import com.dallalin.app.network.responseModel.CommonResponse;
import com.dallalin.app.network.responseModel.SomeOneAskedMeResponseModel;
import com.dallalin.app.ui.activity.FavoritesDetailsScreenActivity;
import com.dallalin.app.ui.activity.HomeScreenActivity;
import com.dallalin.app.ui.activity.QuestionAnswerActivity;
import com.dallalin.app.ui.adapter.NotificationsAllListViewAdapter;
import com.dallalin.app.ui.fragments.BaseFragment;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.commons.AlertUtils;
import com.dallalin.app.utils.commons.PaginationScrollListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Controller for the notifications screen with an unread tab and an all tab; both tabs share one
 * page counter and one set of loading flags.
 */
public class NotificationsAllFragmentController extends BaseFragment implements NotificationsAllListViewAdapter.AllNotificationInterface {

    /**
     * Selects the tab: 0 asks the server for unread notifications, 1 for all notifications. Any
     * other value sends no tab_name, and the rows land in neither list.
     */
    public int position = 0;
    public RecyclerView rcUnreadList;
    public RecyclerView rcReadList;
    public TextView tvUnreadNotifications;
    public TextView tvReadNotifications;
    public LinearLayout llList;
    public TextView tvNoNotifications;
    public List<SomeOneAskedMeResponseModel.DataEntity.NotificationsEntity> notificationsList = new ArrayList<>();
    public List<SomeOneAskedMeResponseModel.DataEntity.NotificationsEntity> unReadNotificationsList = new ArrayList<>();
    public List<SomeOneAskedMeResponseModel.DataEntity.NotificationsEntity> readNotificationsList = new ArrayList<>();
    public NotificationsAllListViewAdapter unReadListAdapter;
    public NotificationsAllListViewAdapter readListAdapter;
    /**
     * Starts at 1 and is sent as the "page" parameter. Each response sets it to the server's
     * current_page.
     */
    public int currentPage = 1;
    public int totalPages = 1;
    private boolean isLoading = false;
    private boolean isLastPage = false;
    /**
     * The field initializers run before any lifecycle call, so these managers get whatever context
     * holds at construction time.
     */
    public LinearLayoutManager allNotificationsLayoutManager = new LinearLayoutManager(context);
    public LinearLayoutManager allUnreadNotificationsLayoutManager = new LinearLayoutManager(context);
    public boolean isPagination = false;

    /**
     * Builds the list request for the current tab and page. A missing workspace or enterprise
     * preference is sent as an empty string.
     */
    public void setGetNotificationsListAPIData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        params.put("enterprise_id", Pref.getValue(context, "enterprise_id", ""));
        if (position == 0)
            params.put("tab_name", "all_unread_notifications");
        else if (position == 1)
            params.put("tab_name", "all_notifications");
        params.put("page", String.valueOf(currentPage));
        callGetNotificationsListAPI(params);
    }

    /**
     * Marks one notification as read on the server. The notification JSON is passed along so the
     * click can be handled once the call succeeds.
     */
    public void setReadNotificationsListAPIData(String id, String notification) {
        HashMap<String, String> params = new HashMap<>();
        params.put("notification_id", id);
        callReadNotificationsListAPI(params, notification);
    }

    /**
     * Both scroll listeners change the same currentPage and isLoading, so paging one list also
     * moves the page for the other tab.
     */
    public PaginationScrollListener paginationScrollListener = new PaginationScrollListener(allNotificationsLayoutManager) {
        @Override
        protected void loadMoreItems() {
            // isPagination makes the response handler append rows instead of clearing the lists
            // first.
            isPagination = true;
            // Set before the request, and cleared only by a status-200 response. After a failed
            // page load, isLoading() stays true and further scroll loads stay blocked.
            isLoading = true;
            // Example: with page 2 shown, the next request asks for page 3. The response's
            // current_page then overwrites this value.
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
    /**
     * Same paging logic as the listener above, but attached to the unread list's layout manager.
     */
    public PaginationScrollListener paginationUnReadNotificationsScrollListener = new PaginationScrollListener(allUnreadNotificationsLayoutManager) {
        @Override
        protected void loadMoreItems() {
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
                // Unchecked cast: the callback type only promises an Object, and this call is
                // expected to deliver a list response.
                Response<SomeOneAskedMeResponseModel> rsp = (Response<SomeOneAskedMeResponseModel>) responseBody;
                setNotificationsListAPIResponseData(rsp);
            }
        });
    }

    private void callReadNotificationsListAPI(HashMap<String, String> params, String notification) {
        new APICalls(context).callReadNotificationsAPI(context, params, new ResponseCallBack() {
            @Override
            public void onResponse(Object responseBody) {
                Response<CommonResponse> rsp = (Response<CommonResponse>) responseBody;
                setReadNotificationsAPIResponseData(rsp, notification);
            }
        });
    }

    /**
     * Status 200 merges the page into the lists and updates paging. Any other outcome shows a
     * message alert.
     */
    private void setNotificationsListAPIResponseData(Response<SomeOneAskedMeResponseModel> responseBody) {
        if (responseBody.body() != null) {
            if (responseBody.body().getStatus() == 200) {
                isLoading = false;
                // A load started other than by scrolling replaces the lists. A scroll-triggered
                // load appends to them.
                if (!isPagination) {
                    notificationsList.clear();
                    readNotificationsList.clear();
                    unReadNotificationsList.clear();
                }
                // Every fetched row also goes into the combined list. Its size alone decides
                // whether the empty message is shown.
                notificationsList.addAll(responseBody.body().getData().getNotifications());
                if (position == 0)
                    unReadNotificationsList.addAll(responseBody.body().getData().getNotifications());
                else if (position == 1)
                    readNotificationsList.addAll(responseBody.body().getData().getNotifications());
                totalPages = responseBody.body().getData().getTotal_pages();
                currentPage = responseBody.body().getData().getCurrent_page();
                // Example: total_pages 3 and current_page 3 gives true, and scroll loading stops.
                // total_pages 0 with current_page 1 is also true.
                isLastPage = totalPages <= currentPage;
                // llList is hidden when the list is empty but is never set visible here, so
                // showing it again depends on other code.
                if (notificationsList.size() > 0) {
                    // Each RecyclerView is shown only while its own list has rows. The adapter is
                    // refreshed only when that list is non-empty.
                    if (readNotificationsList.size() > 0) {
                        readListAdapter.notifyDataSetChanged();
                        rcReadList.setVisibility(View.VISIBLE);
                    } else {
                        rcReadList.setVisibility(View.GONE);
                    }
                    if (unReadNotificationsList.size() > 0) {
                        unReadListAdapter.notifyDataSetChanged();
                        rcUnreadList.setVisibility(View.VISIBLE);
                    } else {
                        rcUnreadList.setVisibility(View.GONE);
                    }
                    tvNoNotifications.setVisibility(View.GONE);
                } else {
                    tvNoNotifications.setVisibility(View.VISIBLE);
                    rcUnreadList.setVisibility(View.GONE);
                    rcReadList.setVisibility(View.GONE);
                    llList.setVisibility(View.GONE);
                }
            } else {
                tvNoNotifications.setVisibility(View.VISIBLE);
                llList.setVisibility(View.GONE);
                // For a non-null body with a non-200 status, errorBody is normally null in
                // Retrofit. The generic error alert then shows.
                if (responseBody.errorBody() != null) {
                    try {
                        // Reading the error body consumes it, so it can be parsed only once.
                        JSONObject jObjError = new JSONObject(responseBody.errorBody().string());
                        // A missing "message" key throws JSONException, which falls back to the
                        // generic error text.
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
            // A null body with HTTP 400 shows the server's message but leaves the list views as
            // they are. Other codes also hide the list.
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
                tvNoNotifications.setVisibility(View.VISIBLE);
                llList.setVisibility(View.GONE);
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        }
    }

    /**
     * On success the click is handled. On failure the error shows and the list is hidden, as for a
     * failed list load.
     */
    private void setReadNotificationsAPIResponseData(Response<CommonResponse> responseBody, String notification) {
        if (responseBody.body() != null) {
            if (responseBody.body().getStatus() == 200) {
                notificationClickEvent(notification);
            } else {
                tvNoNotifications.setVisibility(View.VISIBLE);
                llList.setVisibility(View.GONE);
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
            }
        } else {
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
                tvNoNotifications.setVisibility(View.VISIBLE);
                llList.setVisibility(View.GONE);
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        }
    }

    @Override
    public void notificationClickListener(String notification) {
        Gson gson = new Gson();
        // The notification arrives as a JSON string and is parsed again for each click.
        SomeOneAskedMeResponseModel.DataEntity.NotificationsEntity response = gson.fromJson(notification, SomeOneAskedMeResponseModel.DataEntity.NotificationsEntity.class);
        boolean readNotification = response.isIs_read();
        if (!readNotification)
            setReadNotificationsListAPIData(response.getNotification_id(), notification);
        else
            notificationClickEvent(notification);
    }

    /**
     * Routes by notification_type. Types 2, 5 and 8 open the question/answer screen, and 3, 6 and
     * 7 open the user details screen with isFavorited false.
     */
    public void notificationClickEvent(String notification) {
        Gson gson = new Gson();
        SomeOneAskedMeResponseModel.DataEntity.NotificationsEntity response = gson.fromJson(notification, SomeOneAskedMeResponseModel.DataEntity.NotificationsEntity.class);
        int type = response.getNotification_type();
        switch (type) {
            case 2:
                // The ids are passed as strings, even though String.valueOf is applied to what the
                // getters return.
                String answer = String.valueOf(response.getAnswer_id());
                String question = String.valueOf(response.getQuestion_id());
                Bundle bundle = new Bundle();
                bundle.putString("question_id", question);
                bundle.putString("answer_id", answer);
                startActivity(new Intent(context, QuestionAnswerActivity.class).putExtra("bundle_data", bundle));
                break;
            case 3:
                String userId = response.getFrom_user_id();
                Bundle bundle1 = new Bundle();
                bundle1.putString("user_id", userId);
                bundle1.putBoolean("isFavorited", false);
                startActivity(new Intent(context, FavoritesDetailsScreenActivity.class).putExtra("bundle_data", bundle1));
                break;
            case 4:
                // Type 4 has no target screen
                break;
            case 5:
                answer = String.valueOf(response.getAnswer_id());
                question = String.valueOf(response.getQuestion_id());
                bundle = new Bundle();
                bundle.putString("question_id", question);
                bundle.putString("answer_id", answer);
                startActivity(new Intent(context, QuestionAnswerActivity.class).putExtra("bundle_data", bundle));
                break;
            case 6:
                userId = response.getFrom_user_id();
                bundle1 = new Bundle();
                bundle1.putString("user_id", userId);
                bundle1.putBoolean("isFavorited", false);
                startActivity(new Intent(context, FavoritesDetailsScreenActivity.class).putExtra("bundle_data", bundle1));
                break;
            case 7:
                userId = response.getFrom_user_id();
                bundle1 = new Bundle();
                bundle1.putString("user_id", userId);
                bundle1.putBoolean("isFavorited", false);
                startActivity(new Intent(context, FavoritesDetailsScreenActivity.class).putExtra("bundle_data", bundle1));
                break;
            case 8:
                answer = String.valueOf(response.getAnswer_id());
                question = String.valueOf(response.getQuestion_id());
                bundle = new Bundle();
                bundle.putString("question_id", question);
                bundle.putString("answer_id", answer);
                startActivity(new Intent(context, QuestionAnswerActivity.class).putExtra("bundle_data", bundle));
                break;
            // Unknown types open the home screen. Type 4 opens nothing.
            default:
                startActivity(new Intent(context, HomeScreenActivity.class));
        }
    }
}
