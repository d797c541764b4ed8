/*
 * Lets the user type a question, shows matching existing questions fetched from the server page by
 * page, copies a tapped suggestion into the box, and posts the question. Typing is debounced
 * through a Handler: each edit cancels and reposts a runnable that reloads page 1 after 1.5
 * seconds, and the scroll listener appends later pages for the same search text. Intent extras
 * choose the target user, Dallalin or community, and empty ids fall back to saved preferences. A
 * 401 response refreshes the tokens and retries the request that failed, with isRetryingPost
 * telling a post apart from a list load.
 */
package com.dallalin.app.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dallalin.app.R;
import com.dallalin.app.network.api.APICalls;
import com.dallalin.app.network.api.ResponseCallBack;
import com.dallalin.app.network.model.QuestionsEntity;
import com.dallalin.app.network.model.QuestionsModel;
import com.dallalin.app.network.responseModel.CommonResponse;
import com.dallalin.app.network.responseModel.QuestionsResponseModel;
import com.dallalin.app.network.responseModel.ResetTokenAPIResponse;
import com.dallalin.app.ui.adapter.QuestionSuggestionAdapter;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.commons.AlertUtils;
import com.dallalin.app.utils.commons.InternetUtils;
import com.dallalin.app.utils.commons.PaginationScrollListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Activity to ask questions
 */
public class AskAQuestionNewScreenActivity extends BaseActivity implements View.OnClickListener, QuestionSuggestionAdapter.SuggestionInterface {

    EditText etQuestion;
    ImageView ivBack;
    TextView tvAnswerHeading;
    ImageView ivUserProfileImage;
    Button btnPost;
    RecyclerView rvSuggestions;
    /* Layout manager for recycler view */
    public LinearLayoutManager layoutManager = new LinearLayoutManager(context);
    //Intent bundle data
    String DallalinID, DallalinName, communityId = "", communityName, flag = "", searchText = "";
    public CheckBox chkGiveAnswerOption;
    TextView txt_ask_question_user_name;
    /*
     * Flag to identify user own questions. If true, user is viewing own questions else other user questions
     */
    public boolean isMyOwnProfile = false;
    /**
     * Holds the other user's name, read from the bundle only when keyOwnProfile is false.
     */
    private String userName = "";
    /**
     * User id of other users to whom questions needs to be asked
     */
    private String userId = "";

    /**
     * Paging state. currentPage and totalPages are overwritten from each successful response.
     * isPagination tells the response handler to append (scrolling) or replace (new search).
     * isLoading and isLastPage are reported to the scroll listener through its getters.
     */
    int currentPage = 1;
    int totalPages = 1;
    private boolean isPagination = false;
    private boolean isLoading = false;
    private boolean isLastPage = false;
    /**
     * Set only when posting a question gets a 401, so the token handler reposts instead of
     * reloading the list; every refresh result clears it.
     */
    private boolean isRetryingPost = false;

    /**
     * Question adapter reference
     */
    QuestionSuggestionAdapter adapter;

    /**
     * List of suggested questions
     */
    ArrayList<QuestionsEntity> questionList = new ArrayList<>();

    /**
     * Handler on the thread that builds the activity, used only to delay and cancel the search
     * runnable.
     */
    final Handler handler = new Handler();

    /**
     * Starts a fresh search: page 1 with isPagination false makes the response replace the list
     * instead of appending to it. searchText is read when the runnable fires, so the request uses
     * the latest typed text.
     */
    Runnable runnable = () -> {
        isLoading = true;
        currentPage = 1;
        isPagination = false;
        callQuestionsListAPI(searchText);

    };

    /**
     * Scroll-driven paging moves to the next page and appends results. It sends the current search
     * text, so later pages keep the same search filter.
     */
    public PaginationScrollListener paginationScrollListener = new PaginationScrollListener(layoutManager) {
        @Override
        protected void loadMoreItems() {
            // Example: after page 1 of 3 has loaded, this asks for page 2 and appends it; the
            // response then sets currentPage from the server, and isLastPage once it reaches 3.
            isPagination = true;
            isLoading = true;
            currentPage = currentPage + 1;
            Log.d("loadMoreItems: ", "___" + currentPage);
            callQuestionsListAPI(searchText);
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
    protected void onCreate(Bundle savedInstanceState) {
        setFullScreen(this, ContextCompat.getColor(this, R.color.colorPrimaryLight));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_a_question_new);
        init();
    }

    /**
     * Initialize the views with data and add click listeners
     */
    private void init() {
        btnPost = findViewById(R.id.btn_ask_question_post_button);
        ivBack = findViewById(R.id.img_ask_question_back);
        ivUserProfileImage = findViewById(R.id.img_ask_question_user_profile_image);
        etQuestion = findViewById(R.id.edt_ask_question_question);
        rvSuggestions = findViewById(R.id.rvSuggestions);
        txt_ask_question_user_name = findViewById(R.id.txt_ask_question_user_name);

        // questionList is handed to the adapter and later filled in place, followed by
        // notifyDataSetChanged. The activity is passed as the SuggestionInterface whose
        // selectQuestion copies a suggestion into the box.
        rvSuggestions.setLayoutManager(layoutManager);
        adapter = new QuestionSuggestionAdapter(context, questionList, AskAQuestionNewScreenActivity.this);
        rvSuggestions.setAdapter(adapter);
        rvSuggestions.addOnScrollListener(paginationScrollListener);

        ivBack.setOnClickListener(this);
        btnPost.setOnClickListener(this);

        // An empty saved image URL, the default, shows the placeholder avatar.
        String image = Pref.getValue(context, "profile_image", "");
        if (!TextUtils.isEmpty(image)) {
            Glide.with(context).load(Pref.getValue(context, "profile_image", "")).circleCrop().into(ivUserProfileImage);
        } else {
            ivUserProfileImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.place_holder));
        }


        //WORKING WITH SEARCH FEATURE--------------------------------------------------------------------------------------------------
        handler.removeCallbacks(runnable);
        // The first list load is scheduled 1.5 seconds after setup with an empty search, so
        // suggestions appear before any typing. getBundleData runs before the load fires and can
        // set the community id it sends.
        handler.postDelayed(runnable, 1500);

        etQuestion.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

                //Delayed Api call
                searchText = s.toString();
                // Each edit cancels the pending load and restarts the 1.5-second delay, so only a
                // pause in typing sends a request. Typing "abc" quickly sends one request, for
                // "abc".
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 1500);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        getBundleData();

    }

    /**
     * Method to get bundle data which may be helpful to identify the current flow of work
     */
    public void getBundleData() {
        //Getting the intent bundle data
        Bundle bundle = getIntent().getBundleExtra("bundle_data");
        // With no bundle, nothing here runs, and the post later falls back to the saved user id
        // and community id.
        if (bundle != null) {
            if (bundle.containsKey("keyOwnProfile")) {
                isMyOwnProfile = bundle.getBoolean("keyOwnProfile");
                if (!isMyOwnProfile) {
                    // For another user's profile, the target id and name come from the bundle. For
                    // one's own profile, userId stays empty and the post uses the saved user_id.
                    userId = bundle.getString("userId");
                    userName = bundle.getString("userName");
                    //Visit other profile and ask question to others
                    txt_ask_question_user_name.setText(userName);
                }
            } else {
                // A bundle without keyOwnProfile counts as an error, and the alert's button closes
                // the screen. The Dallalin and community checks below run in either case.
                AlertUtils.showSimpleAlert(context, "", getString(R.string.err_no_something_went_wrong), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AskAQuestionNewScreenActivity.this.finish();
                    }
                });
            }

            // Dallalin and community labels override the user name. When both keys are present,
            // the community name is the one shown, because it is set last.
            if (bundle.containsKey("DallalinID")) {
                DallalinID = bundle.getString("DallalinID");
                DallalinName = bundle.getString("DallalinName");
                txt_ask_question_user_name.setText(DallalinName);
                txt_ask_question_user_name.setBackgroundColor(Color.parseColor("#3268D5"));
                txt_ask_question_user_name.setTextColor(Color.parseColor("#ffffff"));
            }

            if (bundle.containsKey("communityId")) {
                communityId = bundle.getString("communityId");
                communityName = bundle.getString("communityName");
                txt_ask_question_user_name.setText(communityName);
                txt_ask_question_user_name.setBackgroundColor(Color.parseColor("#3268D5"));
                txt_ask_question_user_name.setTextColor(Color.parseColor("#ffffff"));
            }
        }
    }

    /**
     * Create API params for getting list of all available questions of me or of other users
     *
     * @param searchTxt - Text param to search based on questions keyword
     */
    private void callQuestionsListAPI(String searchTxt) {

        Log.d("Params: ",searchTxt+" "+Pref.getValue(context,"workSpaceId","")+" "+DallalinID);

        // An empty community id is filled from the saved community_id and keeps that value for
        // later pages and for the post, which reads the same field.
        if (communityId.equals("")){
            communityId = Pref.getValue(context, "community_id", "");
        }
        String token = Pref.getValue(context, "auth_token", "");
        HashMap<String, String> params = new HashMap<>();
        params.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        params.put("enterprise_id", Pref.getValue(context, "enterprise_id", ""));
        params.put("community_id", communityId);
        // page carries currentPage, which is 1 for a new search and is incremented by the scroll
        // listener.
        params.put("page", String.valueOf(currentPage));
        params.put("jwt_token", "Bearer " + token);
        // search_cont is left out for an empty search, so the first load and a cleared box ask for
        // the unfiltered list.
        if (!TextUtils.isEmpty(searchTxt)) {
            params.put("search_cont", searchTxt);
        }
        callGetQuestionListAPI(params);
    }

    /**
     * API call for getting list of all questions data from the server
     *
     * @param params - Params required to make the backend api call.
     */
    private void callGetQuestionListAPI(HashMap<String, String> params) {
        APICalls apiCalls = new APICalls(context);
        apiCalls.callAskQuestionsListAPI(context, params, new ResponseCallBack() {
            @Override
            public void onResponse(Object myObject) {
                setGetQuestionListAPIResponseData((Response<QuestionsResponseModel>) myObject);
            }
        });
    }

    /**
     * Process the response code and data received from the API call
     *
     * @param response - Response callback form the API call.
     */
    private void setGetQuestionListAPIResponseData(Response<QuestionsResponseModel> response) {
        // A body means the decision rests on its status field. Without a body, the HTTP code
        // decides: 400 shows the server message, 401 refreshes the token and then reloads the
        // list, and any other code shows a generic error.
        if (response.body() != null) {
            if (response.body().getStatus() == 200) {

                isLoading = false;
                //Clearing the old list to refresh the new values of search
                if (!isPagination) {
                    questionList.clear();
                }
                // Each entry wraps its question, which is unwrapped and cast to QuestionsEntity
                // before being appended.
                for (int i = 0; i < response.body().getData().getQuestions().size(); i++) {
                    questionList.add((QuestionsEntity) response.body().getData().getQuestions().get(i).getQuestion());
                }

                // Paging follows the server values. For example, currentPage 2 with totalPages 2
                // sets isLastPage, and a response with totalPages 0 also counts as the last page.
                totalPages = response.body().getData().getTotalPages();
                currentPage = response.body().getData().getCurrentPage();
                isLastPage = currentPage >= totalPages;
                adapter.notifyDataSetChanged();
            } else {
                // A body with a status other than 200 shows the message field of the error body.
                // If that body is missing or is not valid JSON, a generic error is shown.
                if (response.errorBody() != null) {
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String message = jObjError.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", message);
                    } catch (JSONException | IOException e) {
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
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String message = jObjError.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", message);
                    } catch (JSONException | IOException e) {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            } else if (response.code() == 401) {
                refreshToken();
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_ask_question_back:
                finish();
                break;
            case R.id.btn_ask_question_post_button:
                // Posting needs a network connection and a non-empty box. Length is checked before
                // trimming, so text made only of spaces passes here and is trimmed when the model
                // is built.
                if (!InternetUtils.isNetworkConnected(context)) {
                    InternetUtils.showInternetAlert(context, false);
                } else {
                    if (etQuestion.getText().length() == 0) {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.err_msg_valid_que));
                    } else {
                        setAskQuestionApiData();
                    }
                }
                break;
        }
    }

    /**
     * Method to refresh the token if the token has expired
     */
    public void refreshToken() {
        // The saved refresh token is exchanged for new tokens. setTokenResponseData handles the
        // result and chooses the request to retry.
        HashMap<String, String> params = new HashMap<>();
        params.put("refresh_token", Pref.getValue(context, "refresh_token", ""));
        APICalls apiCalls = new APICalls(context);
        apiCalls.callResetTokenAPI(context, params, new ResponseCallBack() {
            @Override
            public void onResponse(Object myObject) {
                setTokenResponseData((Response<ResetTokenAPIResponse>) myObject);
            }
        });
    }

    /**
     * Process the response data received after refreshing token
     *
     * @param response - response data received for refresh token api request
     */
    private void setTokenResponseData(Response<ResetTokenAPIResponse> response) {
        // After a successful refresh, both tokens are stored and the request that started the
        // refresh is sent again: the question post, or otherwise the question list.
        boolean retryPost = isRetryingPost;
        // The flag is read and cleared first, so a retried post that gets 401 again sets it anew,
        // and a later list refresh is not taken for a post.
        isRetryingPost = false;
        if (response.code() == 200) {
            ResetTokenAPIResponse.GoogleLoginEditAnswerResponseModel responseModel = response.body().getGoogleLogin();
            Pref.setValue(context, "auth_token", responseModel.getJwtToken());
            Pref.setValue(context, "refresh_token", responseModel.getRefreshToken());
            if (retryPost) {
                setAskQuestionApiData();
            } else {
                callQuestionsListAPI(searchText);
            }
        } else {
            // When the refresh fails, the progress dialog is dismissed and nothing is retried. The
            // body's message, the 400 error-body message or a generic error is shown.
            progressUtils.dismissProgressDialog();
            if (response.body() != null) {
                AlertUtils.showSimpleAlert(context, "", response.body().getMessage());
            } else if (response.code() == 400) {
                if (response.errorBody() != null) {
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String message = jObjError.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", message);
                    } catch (JSONException | IOException e) {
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
     * Create API params and make server http calls to post data
     */
    public void setAskQuestionApiData() {
        String authToken = Pref.getValue(context, "auth_token", "");
        // For one's own questions userId is empty, so the signed-in user's saved id is used; a
        // userId from the bundle targets another user.
        if (userId.equals("")) {
            userId = Pref.getValue(AskAQuestionNewScreenActivity.this, "user_id", "");
        }
        //Reading community id from the prefs if user is accessing from feeds tab
        if (communityId.equals("")){
            communityId = Pref.getValue(context, "community_id", "");
        }
        QuestionsModel questionsModel = new QuestionsModel();
        // Semicolons become commas and outer spaces are trimmed; for example " a;b " is sent as
        // "a,b".
        questionsModel.setQuestion(etQuestion.getText().toString().replace(";", ",").trim());
        questionsModel.setUser_id(userId);
        questionsModel.setWorkspace_id(Pref.getValue(context, "workSpaceId", ""));
        questionsModel.setEnterprise_id(Pref.getValue(context, "enterprise_id", ""));
        questionsModel.setCommunity_id(communityId);
        // DallalinID stays null unless the bundle carried a DallalinID key.
        questionsModel.setDallalin_id(DallalinID);
        questionsModel.setJwt_token("Bearer " + authToken);

        callAskQuestionAPI(questionsModel);
    }

    /**
     * Make API call to ask questions to me or other users
     *
     * @param questionsModel - Model to hold the params for the api call
     */
    public void callAskQuestionAPI(QuestionsModel questionsModel) {
        APICalls apiCalls = new APICalls(context);
        apiCalls.callAskQuestionAPI(context, questionsModel, new ResponseCallBack() {
            @Override
            public void onResponse(Object myObject) {
                setAskQuestionAPIResponseData((Response<CommonResponse>) myObject);
            }
        });
    }

    /**
     * Process the response received after posting a question
     *
     * @param response - response of the ask question API call
     */
    private void setAskQuestionAPIResponseData(Response<CommonResponse> response) {
        // Every outcome except 401 dismisses the progress dialog and sets the post button enabled
        // at full opacity. A 401 leaves them unchanged while the token refresh and repost run.
        if (response.code() == 200) {
            progressUtils.dismissProgressDialog();
            btnPost.setEnabled(true);
            btnPost.setAlpha(1.0f);
            if (response.body() != null) {
                //If question is posted inside a community, simply go back to the previous screen.
                if (!communityId.equals("")) {
                    // communityId is filled from saved preferences before posting when it is
                    // empty, so this branch is taken whenever the bundle or the preferences hold a
                    // community id.
                    finish();
                } else {
                    // Otherwise open the home screen in a new task, clearing the activities above it
                    Intent intent = new Intent(context, HomeScreenActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                }
            } else if (response.errorBody() != null) {
                try {
                    JSONObject jObjError = new JSONObject(response.errorBody().string());
                    String message = jObjError.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", message);
                } catch (JSONException | IOException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        } else if (response.code() == 410) {
            // Status 410 shows the server message, and its button logs the user out. If the
            // message cannot be read, only a generic error is shown and no logout happens.
            progressUtils.dismissProgressDialog();
            btnPost.setEnabled(true);
            btnPost.setAlpha(1.0f);
            if (response.errorBody() != null) {
                try {
                    JSONObject jObjError = new JSONObject(response.errorBody().string());
                    String message = jObjError.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", message, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            logOut(null);
                        }
                    });
                } catch (JSONException | IOException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        } else if (response.code() == 401) {
            // Setting the flag before refreshing makes setTokenResponseData repost the current
            // text of the box instead of reloading suggestions.
            isRetryingPost = true;
            refreshToken();
        } else {
            progressUtils.dismissProgressDialog();
            btnPost.setEnabled(true);
            btnPost.setAlpha(1.0f);
            if (response.errorBody() != null) {
                try {
                    JSONObject jObjError = new JSONObject(response.errorBody().string());
                    String message = jObjError.get("message").toString();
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

    @Override
    public void selectQuestion(int position) {
        //When user clicks on a particular suggestion, add that to edit text view
        String question = questionList.get(position).getQuestion();
        // setText triggers the TextWatcher, so choosing a suggestion also starts a new debounced
        // search for that text.
        etQuestion.setText(question);
    }
}
