/*
 * Shows the user's course to-dos in a cursor-paged list with search, and opens a tapped course's
 * tasks in DallaLinChecklistActivity. Requests are sent with type "course". onResume empties the
 * cursor and rebuilds the view, the scroll listener appends later pages, and searchChecklist, also
 * reached through searchQuestion, replaces the list with unpaged results. The data list and
 * userData are shared with the adapter and changed in place. On a 401, retryTasks records whether
 * the task request or the list request failed, so that after a token refresh that same request is
 * sent again.
 */
package com.dallalin.app.ui.fragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.R;
import com.dallalin.app.network.api.APICalls;
import com.dallalin.app.network.api.ResponseCallBack;
import com.dallalin.app.network.model.ToDoModel;
import com.dallalin.app.network.responseModel.ChecklistDataModel;
import com.dallalin.app.network.responseModel.CollectionsResponseModel;
import com.dallalin.app.network.responseModel.ResetTokenAPIResponse;
import com.dallalin.app.network.responseModel.ResumeChecklistResponseModel;
import com.dallalin.app.network.responseModel.TasksResponseModel;
import com.dallalin.app.network.responseModel.ToDoChecklistResponseModel;
import com.dallalin.app.ui.activity.EndlessRecyclerViewScrollListener;
import com.dallalin.app.ui.activity.DallaLinChecklistActivity;
import com.dallalin.app.ui.adapter.ToDoChecklistAdapter;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.commons.AlertUtils;
import com.dallalin.app.utils.commons.Navigator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class ToDoCoursesFragment extends BaseFragment implements View.OnClickListener, ToDoFragment.SearchInterface,
        ToDoChecklistAdapter.ToDoActions {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Server cursor for the next page. Empty means either the first page is wanted or no further
     * page exists; it is emptied on each onResume and each search.
     */
    String Next = "";
    /**
     * Search term of the latest list request. onLoadMore pages only while it is empty, and a token
     * retry re-sends it.
     */
    String lastSearchTerm = "";
    private String mParam1;
    private String mParam2;
    RecyclerView rc_todo_list;
    TextView tvNoData;
    /**
     * True while a page is being appended. initView and searchChecklist clear it so that their
     * response replaces data.
     */
    public boolean isPagination = false;
    public int currentPage = 1;
    public int totalPages = 1;
    private EndlessRecyclerViewScrollListener scrollListener;
    private boolean isLoading = false;
    private boolean isLastPage = false;
    CollectionsResponseModel collectionList;
    ChecklistDataModel checklistDataList;
    /**
     * Refilled on each successful task response and sent whole to the checklist activity.
     */
    List<TasksResponseModel> tasksList = new ArrayList<>();
    private boolean isResume = false;
    /**
     * Set when the task request gets a 401, so the next successful refresh repeats that request
     * instead of the list request. It is cleared once used and when the refresh fails.
     */
    private boolean retryTasks = false;
    /**
     * Row index used by callGetTasklistAPI for the item type, including when the request is
     * retried after a refresh; it must be set before that call.
     */
    private int selectedPos;
    String collectionId, checklistId, taskID;
    public LinearLayoutManager todoChecklistLayoutManager = new LinearLayoutManager(context);
    /**
     * The same list instance the adapter shows. It is cleared and refilled but never replaced.
     */
    List<ToDoChecklistResponseModel.DataEditAnswerResponseModel.ChecklistsEditAnswerResponseModel> data = new ArrayList<>();
    ToDoChecklistAdapter toDoAdapter;
    ToDoChecklistResponseModel.DataEditAnswerResponseModel.UserEditAnswerResponseModel userData =
            new ToDoChecklistResponseModel.DataEditAnswerResponseModel.UserEditAnswerResponseModel();
    ToDoModel.NextBean nextBean = new ToDoModel.NextBean();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_todo_checklist, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Emptied before initView so each return to this fragment reloads from the first page.
        Next = "";
        initView(getView());
        ToDoFragment.newInstance(this);
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Binds the views, gives the adapter the shared data and userData, attaches a fresh scroll
     * listener and requests the first page.
     */
    private void initView(View view) {

        // A new listener is built on every onResume; the previous one is removed first so only
        // one stays attached.
        if (rc_todo_list != null && scrollListener != null)
            rc_todo_list.removeOnScrollListener(scrollListener);
        scrollListener = new EndlessRecyclerViewScrollListener(todoChecklistLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // An empty Next means there is no further page, so no request is sent. Search
                // results are not paged: a search is sent without a cursor.
                if (!Next.equals("") && lastSearchTerm.equals("")) {
                    isPagination = true;
                    callChecklistAPI("", Next);
                }
            }
        };

        tvNoData = view.findViewById(R.id.txt_no_todo);

        rc_todo_list = view.findViewById(R.id.rc_todo_checklist);
        rc_todo_list.setLayoutManager(todoChecklistLayoutManager);
        toDoAdapter = new ToDoChecklistAdapter(userData, data, context, this);
        rc_todo_list.setAdapter(toDoAdapter);
        rc_todo_list.addOnScrollListener(scrollListener);
        // A fresh load replaces the rows, for example after coming back from the checklist
        // activity.
        isPagination = false;
        callChecklistAPI("", Next);
    }

    /**
     * Builds the form body: a non-empty term is sent without a cursor, and an empty term sends the
     * cursor as given. The parsed reply goes to setChecklistResponseData.
     */
    public void callChecklistAPI(String searchTerm, String next) {
        // Stored before the request so that paging and the token retry both see the term of the
        // request now in flight.
        lastSearchTerm = searchTerm;
        HashMap<String, String> body = new HashMap<>();
        body.put("type", "course");

        if (!searchTerm.equals(""))
            body.put("search", searchTerm);

        if (searchTerm.equals(""))
            body.put("next", next);

        ToDoModel todoRequest = new ToDoModel();
        todoRequest.setType("course");
        if (!searchTerm.equals("")) todoRequest.setSearch(searchTerm);
        if (searchTerm.equals("")) todoRequest.setNext(nextBean);

        new APICalls(context).callGetToDoChecklistAPI(context, Pref.getValue(context, "workSpaceId", ""), body, new ResponseCallBack() {
            @Override
            public void onResponse(Object model) {
                setChecklistResponseData((Response<ToDoChecklistResponseModel>) model);
            }
        });
    }

    /**
     * A 200 updates the rows and the cursor, a 401 starts a token refresh, and other statuses show
     * the server's message or a generic error.
     */
    private void setChecklistResponseData(Response<ToDoChecklistResponseModel> response) {

        if (response.code() == 200) {
            progressUtils.dismissProgressDialog();
            // Example: a first page of 8 rows with Next "abc" shows 8 rows. Scrolling sends "abc"
            // with isPagination true, and a reply of 4 rows makes 12.
            if (!isPagination)
                data.clear();
            data.addAll(response.body().getData().getChecklists());
            userData.setAvatar(response.body().getData().getUser().getAvatar());
            Next = response.body().getData().getNext();
            Log.d("Next: ", Next + " " + data.size());

            // An empty page ends paging even when a cursor came back, so onLoadMore sends nothing
            // more.
            if (response.body().getData().getChecklists().size() == 0)
                Next = "";

            // Judged on the whole list, so an empty appended page keeps earlier rows on screen.
            if (data.size() > 0) {
                toDoAdapter.notifyDataSetChanged();
                tvNoData.setVisibility(View.GONE);
                rc_todo_list.setVisibility(View.VISIBLE);
            } else {
                tvNoData.setHint(R.string.no_courses);
                tvNoData.setVisibility(View.VISIBLE);
                rc_todo_list.setVisibility(View.GONE);
            }
        } else {
            if (response.code() == 401) {
                // With retryTasks false, the refresh is followed by the list request with
                // lastSearchTerm and Next. The progress dialog stays up until that request's
                // result arrives.
                refreshToken();
            } else {
                progressUtils.dismissProgressDialog();
                if (response.errorBody() != null) {
                    try {
                        // The error body is read once and must be a JSON object with a message
                        // key; otherwise the generic response_error text is shown.
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        String error = jsonObject.get("message").toString();

                        AlertUtils.showSimpleAlert(context, "", error);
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
     * Sends the stored refresh token; the reply goes to setTokenResponseData.
     */
    public void refreshToken() {
        HashMap<String, String> body = new HashMap<>();
        body.put("refresh_token", Pref.getValue(context, "refresh_token", ""));

        new APICalls(context).callResetTokenAPI(context, body, new ResponseCallBack() {
            @Override
            public void onResponse(Object model) {
                setTokenResponseData((Response<ResetTokenAPIResponse>) model);
            }
        });
    }

    private void setTokenResponseData(Response<ResetTokenAPIResponse> response) {

        // On success both tokens are saved before the failed request is repeated, so that request
        // goes out with the new auth token.
        if (response.code() == 200) {

            ResetTokenAPIResponse.GoogleLoginEditAnswerResponseModel data = response.body().getGoogleLogin();

            Pref.setValue(context, "auth_token", data.getJwtToken());
            Pref.setValue(context, "refresh_token", data.getRefreshToken());
            // The request that failed with 401 is repeated with the new auth token.
            if (retryTasks) {
                // Cleared before the call so a later list 401 is not sent to the task request; a
                // second 401 on tasks sets it again.
                retryTasks = false;
                callGetTasklistAPI();
            } else {
                // A search is repeated as a search. Otherwise Next, unchanged by the failed
                // response, is sent again, so a failed page with cursor "abc" is requested again
                // with "abc" and appended because isPagination is still set.
                callChecklistAPI(lastSearchTerm, Next);
            }
        } else {
            // Cleared on failure so the next successful refresh, started by a list 401, does not
            // repeat an old task request.
            retryTasks = false;
            progressUtils.dismissProgressDialog();
            // A parsed body takes precedence. The error body is read only for a 400, and any other
            // status shows the generic text.
            if (response.body() != null) {
                AlertUtils.showSimpleAlert(context, "", response.body().getMessage());
            } else if (response.code() == 400) {
                if (response.errorBody() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        String error = jsonObject.get("message").toString();

                        AlertUtils.showSimpleAlert(context, "", error);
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
     * Requests the tasks of the course at selectedPos with the stored collectionId and
     * checklistId; the reply goes to setChecklistDetailResponseData.
     */
    public void callGetTasklistAPI() {

        new APICalls(context).callGetTasksAPI(context, collectionId, checklistId,
                data.get(selectedPos).getType(), new ResponseCallBack() {
                    @Override
                    public void onResponse(Object model) {
                        setChecklistDetailResponseData((Response<ResumeChecklistResponseModel>) model);
                    }
                });
    }

    private void setChecklistDetailResponseData(Response<ResumeChecklistResponseModel> response) {

        if (response.code() == 200) {
            progressUtils.dismissProgressDialog();

            // Cleared so tasks from a previously opened course are not sent along.
            tasksList.clear();
            tasksList.addAll(response.body().getData().getTasks());
            collectionList = response.body().getData().getCollection();
            checklistDataList = response.body().getData().getChecklist();

            Bundle bundle = new Bundle();
            // The first returned task becomes the activity's starting taskId, and the full list
            // follows.
            bundle.putString("taskId", ((TasksResponseModel) response.body().getData().getTasks().get(0)).getId());
            bundle.putParcelable("collectionList", collectionList);
            bundle.putParcelable("checklistDataList", checklistDataList);
            // The cast holds because tasksList is the ArrayList created at field initialisation
            // and is never reassigned.
            bundle.putParcelableArrayList("tasksList", (ArrayList<? extends Parcelable>) tasksList);

            Navigator.startNewActivity(context, new DallaLinChecklistActivity(), bundle, false, false);
        } else {
            if (response.code() == 401) {
                // Must be set before refreshToken so that setTokenResponseData repeats this
                // request rather than the list request.
                retryTasks = true;
                refreshToken();
            } else {
                progressUtils.dismissProgressDialog();
                if (response.errorBody() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        String error = jsonObject.get("message").toString();

                        AlertUtils.showSimpleAlert(context, "", error);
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

    @Override
    public void searchQuestion(String searchTerm) {
        // A learner's only tab is this one, at the questions' position, so their search comes here.
        searchChecklist(searchTerm);
    }

    @Override
    public void searchChecklist(String searchTerm) {
        // Replaces the list and clears the cursor; an empty term reloads the first unfiltered
        // page.
        isPagination = false;
        Next = "";
        callChecklistAPI(searchTerm, "");
    }

    @Override
    public void resumeChecklist(int pos) {
        isResume = true;
        selectedPos = pos;

        collectionId = data.get(selectedPos).getChecklist().getCollectionId();
        checklistId = data.get(selectedPos).getChecklist().getId();
        // Only the first of the course's task ids is kept.
        taskID = (String) data.get(selectedPos).getChecklist().getTaskIds().get(0);

        callGetTasklistAPI();
    }

    @Override
    public void viewChecklist(int pos) {
        // Sends the same task request as resumeChecklist; only isResume differs.
        isResume = false;
        selectedPos = pos;

        collectionId = data.get(selectedPos).getChecklist().getCollectionId();
        checklistId = data.get(selectedPos).getChecklist().getId();
        taskID = (String) data.get(selectedPos).getChecklist().getTaskIds().get(0);

        callGetTasklistAPI();
    }
}
