/*
 * Shows the user's step-type checklists in a paged list, with search, and opens a checklist screen
 * when an item is resumed or viewed. onResume resets the cursor and search text and rebuilds the
 * list, which loads the first page; the scroll listener then fetches further pages with the Next
 * cursor, and searchChecklist replaces the list with search results. Checklist responses go into
 * the shared data list that the adapter displays. Selecting an item stores its ids and fetches its
 * tasks, which are sent in a Bundle to one of two activities. A 401 from either request refreshes
 * the token, and retryTaskList records which request to repeat afterwards.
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
import com.dallalin.app.ui.activity.DallalinCourseChecklistActivity;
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

public class ToDoStepsFragment extends BaseFragment implements View.OnClickListener, ToDoFragment.SearchInterface, ToDoChecklistAdapter.ToDoActions {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    RecyclerView rc_todo_list;
    ToDoChecklistAdapter toDoAdapter;
    private EndlessRecyclerViewScrollListener scrollListener;

    /**
     * Set from each successful task response and passed on as Parcelables to the activity that is
     * opened.
     */
    CollectionsResponseModel collectionList;
    ChecklistDataModel checklistDataList;
    List<TasksResponseModel> tasksList = new ArrayList<>();
    TextView tvNoData;
    /**
     * Chooses the activity opened after the task request succeeds: true opens
     * DallalinCourseChecklistActivity, false opens DallaLinChecklistActivity.
     */
    private boolean isResume = false;

    public ToDoStepsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_todo_checklist, container, false);
    }

    /**
     * Runs on every onResume, so it first detaches the previous scroll listener; otherwise each
     * resume would leave another listener on the list, and one scroll could request the same page
     * more than once.
     */
    private void initView(View view) {
        if (rc_todo_list != null && scrollListener != null) {
            rc_todo_list.removeOnScrollListener(scrollListener);
        }
        // The listener loads the next page only while Next is non-empty and no search is active.
        // An empty cursor means the last page has been reached, so scrolling then does nothing.
        scrollListener = new EndlessRecyclerViewScrollListener(todoChecklistLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                if (!Next.equals("") && searchText.equals("")) {


                    // Makes the response append to data instead of replacing it.
                    isPagination = true;
                    callChecklistAPI("", Next);

                }
            }
        };
        tvNoData = view.findViewById(R.id.txt_no_todo);
        rc_todo_list = view.findViewById(R.id.rc_todo_checklist);
        rc_todo_list.setLayoutManager(todoChecklistLayoutManager);

        // The adapter gets the same data list and userData object that setChecklistResponseData
        // later changes, and notifyDataSetChanged there redraws it.
        toDoAdapter = new ToDoChecklistAdapter(userData, data, context, this);
        rc_todo_list.setAdapter(toDoAdapter);
        rc_todo_list.addOnScrollListener(scrollListener);
        // The first load must replace data, so pagination is turned off before requesting with the
        // Next cursor, which onResume has just reset to "".
        isPagination = false;
        callChecklistAPI("", Next);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the cursor and search here means each return to this screen reloads the first
        // page with no filter.
        Next = "";
        searchText = "";
        initView(getView());
        ToDoFragment.newInstance(this);
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Builds the query map, where search and next exclude each other: ("", "abc") sends {type:
     * step, next: abc}, and ("tax", anything) sends {type: step, search: tax}. The workspace id is
     * read from Pref, with "" as the default, and the raw response is cast and passed to
     * setChecklistResponseData.
     */
    public void callChecklistAPI(String search, String Next) {
        HashMap<String, String> map = new HashMap<>();

        map.put("type", "step");
        if (!search.equals("")) {
            map.put("search", search);
        }
        if (search.equals("")) {
            map.put("next", Next);
        }

        ToDoModel toDoModel = new ToDoModel();
        toDoModel.setType("step");
        if (!search.equals("")) {
            toDoModel.setSearch(search);
        }
        if (search.equals("")) {
            toDoModel.setNext(nextBean);
        }
        APICalls apiCalls = new APICalls(context);
        apiCalls.callGetToDoChecklistAPI(context, Pref.getValue(context, "workSpaceId", ""), map, new ResponseCallBack() {
            @Override
            public void onResponse(Object response) {
                setChecklistResponseData((Response<ToDoChecklistResponseModel>) response);
            }
        });
    }

    /**
     * On 200 it replaces or appends the page, based on isPagination, and updates the avatar and
     * the Next cursor. On 401 it refreshes the token and marks the checklist request for retry. On
     * any other code it shows the server's "message" or a generic error.
     */
    private void setChecklistResponseData(Response<ToDoChecklistResponseModel> response) {
        if (response.code() == 200) {
            progressUtils.dismissProgressDialog();

            if (!isPagination) {
                data.clear();

            }

            data.addAll(response.body().getData().getChecklists());

            userData.setAvatar(response.body().getData().getUser().getAvatar());

            Next = response.body().getData().getNext();
            Log.d("Next: ", Next + " " + data.size());

            // An empty page ends paging even if the server returned a cursor, because onLoadMore
            // only fires while Next is non-empty.
            if (response.body().getData().getChecklists().size() == 0) {
                Next = "";
            }

            // If the combined list is still empty, for example when a search matches nothing, the
            // list is hidden and the no-steps hint is shown.
            if (data.size() > 0) {
                toDoAdapter.notifyDataSetChanged();
                tvNoData.setVisibility(View.GONE);
                rc_todo_list.setVisibility(View.VISIBLE);
            } else {
                tvNoData.setHint(R.string.no_steps);
                tvNoData.setVisibility(View.VISIBLE);
                rc_todo_list.setVisibility(View.GONE);
            }
        } else if (response.code() == 401) {
            // Clearing the flag makes setTokenResponseData repeat the checklist request rather
            // than the task request.
            retryTaskList = false;
            refreshToken();
        }
        else {
            progressUtils.dismissProgressDialog();
            if (response.errorBody() != null) {

                try {
                    JSONObject obj = null;
                    // A body that is not JSON, or that has no "message" key, throws JSONException
                    // and falls through to the generic response_error alert.
                    obj = new JSONObject(response.errorBody().string());

                    String message = obj.get("message").toString();

                    AlertUtils.showSimpleAlert(context, "", message);
                } catch (JSONException | IOException e) {

                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }


            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));

            }
        }
    }

    //get-token mechanism
    public void refreshToken() {

        // Sends the stored refresh token, with "" if none is saved, and handles the reply in
        // setTokenResponseData.
        HashMap<String, String> map = new HashMap<>();

        map.put("refresh_token", Pref.getValue(context, "refresh_token", ""));
        APICalls apiCalls = new APICalls(context);
        apiCalls.callResetTokenAPI(context, map, new ResponseCallBack() {
            @Override
            public void onResponse(Object response) {
                setTokenResponseData((Response<ResetTokenAPIResponse>) response);
            }
        });
    }

    /**
     * On success the new auth and refresh tokens are stored, then the request that failed is
     * repeated: the task request, or the checklist request with the current cursor and search.
     */
    private void setTokenResponseData(Response<ResetTokenAPIResponse> response) {
        if (response.code() == 200) {
            ResetTokenAPIResponse.GoogleLoginEditAnswerResponseModel userModel = response.body().getGoogleLogin();
            Pref.setValue(context, "auth_token", userModel.getJwtToken());
            Pref.setValue(context, "refresh_token", userModel.getRefreshToken());

            // The retry repeats the task request when the 401 came from callGetTasklistAPI, and
            // otherwise reloads the checklist with the active search text.
            if (retryTaskList) {
                callGetTasklistAPI();
            } else {
                callChecklistAPI(searchText, Next);
            }


        }

        else {

            // On failure the checks run in this order: a message in the parsed body, then the
            // "message" field of a 400 error body, then the generic error string.
            progressUtils.dismissProgressDialog();
            if (response.body() != null) {
                AlertUtils.showSimpleAlert(context, "", response.body().getMessage());

            } else if (response.code() == 400) {
                if (response.errorBody() != null) {

                    try {
                        JSONObject obj = null;
                        obj = new JSONObject(response.errorBody().string());

                        String message = obj.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", message);
                    } catch (JSONException | IOException e) {

                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));

                }
            } else
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));

        }
    }


    /**
     * This fragment does not handle question search, so the call does nothing.
     */
    @Override
    public void searchQuestion(String string) {

    }

    @Override
    public void searchChecklist(String text) {
        // Search results always replace the list. Storing the text keeps onLoadMore from paging
        // while a search is active and lets a token-refresh retry repeat the same search. For
        // example, "tax" sends {type: step, search: tax}.
        isPagination = false;
        Next = "";
        searchText = text;
        callChecklistAPI(text, Next);
    }

    @Override
    public void resumeChecklist(int position) {
        // Stores the tapped row's ids before the request. position must be a valid index into
        // data, because callGetTasklistAPI reads data.get(selectedPos) again.
        isResume = true;
        selectedPos = position;
        collectionId = data.get(position).getTask().getCollectionId();
        checklistId = data.get(position).getId();
        taskID = data.get(position).getTask().getId();
        callGetTasklistAPI();
    }

    @Override
    public void viewChecklist(int position) {
        // Same as resumeChecklist except for isResume, which only changes which activity opens
        // afterwards.
        isResume = false;
        selectedPos = position;
        collectionId = data.get(position).getTask().getCollectionId();
        checklistId = data.get(position).getId();
        taskID = data.get(position).getTask().getId();
        callGetTasklistAPI();
    }

    private int selectedPos;
    String collectionId, checklistId, taskID;
    private String searchText = "";
    private boolean retryTaskList = false;

    /**
     * Needs resumeChecklist or viewChecklist to run first, because it uses their collectionId,
     * checklistId and selectedPos. It is also repeated unchanged after a token refresh when
     * retryTaskList is true.
     */
    public void callGetTasklistAPI() {
        APICalls apiCalls = new APICalls(context);
        apiCalls.callGetTasksAPI(context, collectionId, checklistId, data.get(selectedPos).getType(), new ResponseCallBack() {
            @Override
            public void onResponse(Object response) {
                setChecklistDetailResponseData((Response<ResumeChecklistResponseModel>) response);
            }
        });
    }

    /**
     * On 200 it replaces tasksList and stores the collection and checklist. It then bundles these
     * with taskId and starts the activity that isResume selects.
     */
    private void setChecklistDetailResponseData(Response<ResumeChecklistResponseModel> response) {
        if (response.code() == 200) {
            progressUtils.dismissProgressDialog();
            tasksList.clear();

            tasksList.addAll(response.body().getData().getTasks());
            collectionList = response.body().getData().getCollection();
            checklistDataList = response.body().getData().getChecklist();

            Bundle bundle = new Bundle();
            bundle.putString("taskId", taskID);
            bundle.putParcelable("collectionList", collectionList);
            bundle.putParcelable("checklistDataList", checklistDataList);
            // The cast succeeds because tasksList is created as an ArrayList and is only ever
            // cleared and refilled.
            bundle.putParcelableArrayList("tasksList", (ArrayList<? extends Parcelable>) tasksList);
            if (isResume) {
                Navigator.startNewActivity(context, new DallalinCourseChecklistActivity(), bundle, false, false);
            } else {
                Navigator.startNewActivity(context, new DallaLinChecklistActivity(), bundle, false, false);
            }


        } else if (response.code() == 401) {
            // Marks the task request for repeating once the new token has been stored.
            retryTaskList = true;
            refreshToken();
        }
        else {
            progressUtils.dismissProgressDialog();
            if (response.errorBody() != null) {

                try {
                    JSONObject obj = null;
                    obj = new JSONObject(response.errorBody().string());

                    String message = obj.get("message").toString();

                    AlertUtils.showSimpleAlert(context, "", message);
                } catch (JSONException | IOException e) {

                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }


            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));

            }
        }

    }

    /**
     * The server's paging cursor: "" is sent for the first page and also means no further page is
     * loaded.
     */
    String Next = "";
    private boolean isLoading = false;
    private boolean isLastPage = false;
    /**
     * false makes the next checklist response replace data, and true makes it append.
     */
    public boolean isPagination = false;
    public LinearLayoutManager todoChecklistLayoutManager = new LinearLayoutManager(context);
    /**
     * The list behind the adapter, filled by checklist responses and indexed by adapter positions
     * in resumeChecklist and viewChecklist.
     */
    List<ToDoChecklistResponseModel.DataEditAnswerResponseModel.ChecklistsEditAnswerResponseModel> data = new ArrayList<>();
    ToDoChecklistResponseModel.DataEditAnswerResponseModel.UserEditAnswerResponseModel userData =
            new ToDoChecklistResponseModel.DataEditAnswerResponseModel.UserEditAnswerResponseModel();
    ToDoModel.NextBean nextBean = new ToDoModel.NextBean();

    public int currentPage = 1;
    public int totalPages = 1;

}
