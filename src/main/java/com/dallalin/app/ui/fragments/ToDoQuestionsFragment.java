package com.dallalin.app.ui.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.R;
import com.dallalin.app.network.api.APICalls;
import com.dallalin.app.network.api.ResponseCallBack;
import com.dallalin.app.network.responseModel.CommonResponse;
import com.dallalin.app.network.responseModel.ResetTokenAPIResponse;
import com.dallalin.app.network.responseModel.ToDoResponseModel;
import com.dallalin.app.ui.adapter.ToDoAdapter;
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

public class ToDoQuestionsFragment extends BaseFragment implements View.OnClickListener,
        ToDoFragment.SearchInterface, ToDoAdapter.ToDoActions {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    RecyclerView rc_todo_list;
    ToDoAdapter toDoAdapter;
    TextView tvNoData;
    /**
     * Paging state. isPagination chooses appending over replacing, currentPage and totalPages are
     * overwritten from each successful response, and isLoading and isLastPage are what the scroll
     * listener queries.
     */
    public boolean isPagination = false;
    public int currentPage = 1, totalPages = 1;
    private boolean isLoading = false;
    private boolean isLastPage = false;
    private String mParam1;
    /**
     * answerPosition holds the row index, as text, between the delete request and the confirmation
     * tap.
     */
    private String mParam2, answerPosition = "";
    /**
     * Search string of the latest fetch, reused when the next page is requested.
     */
    private String searchText = "";
    /**
     * The field is never reassigned. Rows are cleared, added and removed in place, and each change
     * is followed by notifyDataSetChanged.
     */
    public List<ToDoResponseModel.DataEditAnswerResponseModel.QuestionsEditAnswerResponseModel>
            notificationsList = new ArrayList<>();
    public LinearLayoutManager notificationSomeOneAskedLayoutManager = new LinearLayoutManager(context);
    private Dialog deleteAnswerDialog;

    public ToDoQuestionsFragment() {
        // Required empty public constructor
    }

    public static ToDoQuestionsFragment newInstance(String param1, String param2) {
        ToDoQuestionsFragment fragment = new ToDoQuestionsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_todo_questions, container, false);
        initView(view);
        return view;
    }

    /**
     * Runs from onCreateView and again on every onResume, so each resume builds a new adapter over
     * the same list and reloads page 1 with no search filter.
     */
    private void initView(View view) {
        tvNoData = view.findViewById(R.id.txt_no_todo);
        rc_todo_list = view.findViewById(R.id.rc_todo_list);

        rc_todo_list.setLayoutManager(notificationSomeOneAskedLayoutManager);
        toDoAdapter = new ToDoAdapter(context, notificationsList, this);
        rc_todo_list.setAdapter(toDoAdapter);
        rc_todo_list.addOnScrollListener(paginationScrollListener);
        // Resetting here makes the response replace the list, which matters when onResume reloads
        // after pages have been appended.
        isPagination = false;
        currentPage = 1;
        setGetNotificationsListAPIData("");
    }

    @Override
    public void onResume() {
        super.onResume();
        // getView() returns the view built in onCreateView, so the list is rebuilt and fetched
        // again whenever the fragment resumes.
        initView(getView());
        ToDoFragment.newInstance(this);
    }

    /**
     * Called for the initial load, for searches, for further pages and with "" after a token
     * refresh.
     */
    public void setGetNotificationsListAPIData(String searchString) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        hashMap.put("enterprise_id", Pref.getValue(context, "enterprise_id", ""));
        // The page comes from currentPage, so callers set it first: 1 for a fresh list, one more
        // in loadMoreItems.
        hashMap.put("page", String.valueOf(currentPage));
        hashMap.put("search_cont", searchString);
        // Saved so that loadMoreItems repeats the same filter.
        searchText = searchString;
        callGetNotificationsListAPI(hashMap);
    }

    private void callGetNotificationsListAPI(HashMap<String, String> hashMap) {
        APICalls apiCalls = new APICalls(context);
        apiCalls.callGetTodoListAPI(context, hashMap, new ResponseCallBack() {
            @Override
            public void onResponse(Object response) {
                // The callback hands back an untyped Object, which is cast to the Retrofit
                // response of the to-do call.
                setNotificationsListAPIResponseData((Response<ToDoResponseModel>) response);
            }
        });
    }

    private void setNotificationsListAPIResponseData(Response<ToDoResponseModel> response) {
        // A null body on a 2xx response falls through silently. The 400, 401 and other branches
        // below are reached for non-2xx responses and when the body parses but its status is not
        // 200.
        if (response.body() != null || !response.isSuccessful()) {
            progressUtils.dismissProgressDialog();
            if (response.body() != null && response.body().getStatus() == 200) {
                // First loads, resumes and searches replace the list; only scroll-driven pages
                // append.
                if (!isPagination) {
                    notificationsList.clear();
                }
                notificationsList.addAll(response.body().getData().getQuestions());
                totalPages = response.body().getData().getTotalPages();
                // Server paging replaces the local values, so the currentPage advanced in
                // loadMoreItems is confirmed or corrected here.
                currentPage = response.body().getData().getCurrentPage();
                isLoading = false;
                // For example, currentPage 2 of totalPages 3 leaves paging open, while 3 of 3
                // makes isLastPage() report true to the scroll listener.
                isLastPage = currentPage >= totalPages;
                // Visibility depends on the whole list, so an empty appended page keeps earlier
                // rows on screen.
                if (notificationsList.size() > 0) {
                    toDoAdapter.notifyDataSetChanged();
                    tvNoData.setVisibility(View.GONE);
                    rc_todo_list.setVisibility(View.VISIBLE);
                } else {
                    tvNoData.setVisibility(View.VISIBLE);
                    rc_todo_list.setVisibility(View.GONE);
                }
            } else if (response.code() == 400) {
                if (response.errorBody() != null) {
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String errorMessage = jObjError.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", errorMessage);
                    } catch (IOException | JSONException e) {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            } else if (response.code() == 401) {
                // refreshToken stores new tokens and then fetches again.
                refreshToken();
            } else {
                if (response.errorBody() != null) {
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String errorMessage = jObjError.get("message").toString();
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
     * Sends the stored refresh_token. On a 200, setTokenResponseData saves the new auth and
     * refresh tokens and repeats the fetch.
     */
    public void refreshToken() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("refresh_token", Pref.getValue(context, "refresh_token", ""));
        APICalls apiCalls = new APICalls(context);
        apiCalls.callResetTokenAPI(context, hashMap, new ResponseCallBack() {
            @Override
            public void onResponse(Object response) {
                setTokenResponseData((Response<ResetTokenAPIResponse>) response);
            }
        });
    }

    private void setTokenResponseData(Response<ResetTokenAPIResponse> response) {
        if (response.code() == 200) {
            ResetTokenAPIResponse.GoogleLoginEditAnswerResponseModel googleLoginEditAnswerResponseModel = response.body().getGoogleLogin();
            Pref.setValue(context, "auth_token", googleLoginEditAnswerResponseModel.getJwtToken());
            Pref.setValue(context, "refresh_token", googleLoginEditAnswerResponseModel.getRefreshToken());
            // Retries with an empty search and the current values of currentPage and isPagination,
            // so a search in progress is not carried into the retry.
            setGetNotificationsListAPIData("");
        } else {
            progressUtils.dismissProgressDialog();
            // A non-200 with a parsed body shows the server's message. Otherwise a 400 uses the
            // error body's message field, with the generic text as fallback.
            if (response.body() != null) {
                AlertUtils.showSimpleAlert(context, "", response.body().getMessage());
            } else if (response.code() == 400) {
                if (response.errorBody() != null) {
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String errorMessage = jObjError.get("message").toString();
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

    @Override
    public void onClick(View v) {
    }

    /**
     * Declared after the field initialisers it depends on, notificationSomeOneAskedLayoutManager,
     * the RecyclerView's layout manager.
     */
    public PaginationScrollListener paginationScrollListener = new PaginationScrollListener(notificationSomeOneAskedLayoutManager) {

        @Override
        protected void loadMoreItems() {
            // isLoading stays true until a successful response clears it, so isLoading() reports
            // that a fetch is in flight.
            isPagination = true;
            isLoading = true;
            currentPage += 1;
            // Pagination sends the search string of the last fetch, so scrolling during a search
            // pages through filtered results.
            setGetNotificationsListAPIData(searchText);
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

    @Override
    public void searchQuestion(String searchString) {
        // A new search starts over at page 1 and replaces the list instead of appending.
        isPagination = false;
        currentPage = 1;
        setGetNotificationsListAPIData(searchString);
    }

    /**
     * The questions tab does nothing for checklist searches.
     */
    @Override
    public void searchChecklist(String searchString) {
    }

    @Override
    public void deleteAnswer(int position, boolean isDelete) {
        // The index is kept as text until the confirmation alert is built, and is parsed back when
        // that alert is tapped.
        answerPosition = String.valueOf(position);
        setDeleteAnswerAPIData(position);
    }

    public void setDeleteAnswerAPIData(int position) {
        HashMap<String, String> hashMap = new HashMap<>();
        // position must be a valid index into notificationsList. The request is keyed by that
        // row's question_id plus the workspace.
        hashMap.put("question_id", notificationsList.get(position).getQuestion().getQuestion_id());
        hashMap.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        callDeleteAnswerAPI(hashMap);
    }

    private void callDeleteAnswerAPI(HashMap<String, String> hashMap) {
        APICalls apiCalls = new APICalls(context);
        apiCalls.callDeleteAnswerAPI(context, hashMap,
                response -> setDeleteAnswerAPIResponseData((Response<CommonResponse>) response));
    }

    private void setDeleteAnswerAPIResponseData(Response<CommonResponse> response) {
        if (response.body() != null) {
            if (response.body().getStatus() == 200) {
                // The row is not removed yet. The dialog is kept so that deleteAnswerClickListener
                // can dismiss it and then remove the row when the alert is tapped.
                deleteAnswerDialog = AlertUtils.showSimpleAlert(context, "", response.body().getMessage(), deleteAnswerClickListener(answerPosition));
            } else {
                // A body is present but its status is not 200: the error body's message is tried
                // first, then the generic text.
                if (response.errorBody() != null) {
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String errorMessage = jObjError.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", errorMessage);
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
                    JSONObject jObjError = new JSONObject(response.errorBody().string());
                    String errorMessage = jObjError.get("message").toString();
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

    /**
     * position arrives as the string saved in answerPosition; for example, "4" becomes row 4.
     * deleteAnswerDialog must already hold the alert shown in setDeleteAnswerAPIResponseData,
     * because dismiss() is called on it.
     */
    public View.OnClickListener deleteAnswerClickListener(String position) {
        return v -> {
            int mPosition = Integer.parseInt(position);
            deleteAnswerDialog.dismiss();
            // Removal follows a delete the server has already accepted. notifyDataSetChanged
            // redraws every row, so later rows move up by one.
            notificationsList.remove(mPosition);
            toDoAdapter.notifyDataSetChanged();
            // When the last row is removed, the empty-list message is shown.
            if (notificationsList.size() == 0) {
                tvNoData.setVisibility(View.VISIBLE);
            }
        };
    }
}
