/*
 * Shows the screen that follows finishing a checklist, with two ways back and an option to
 * reactivate. getBundleData fills the title and message from the launching bundle. The bundle
 * holds either the full checklist data (checklist, collection and tasks) or only a collection id,
 * and the back and reactivate paths forward whichever form was received. Reactivation calls the
 * complete-checklist API. A 401 answer triggers a token refresh that stores new tokens and repeats
 * the call; a success answer shows the server message in an alert whose click opens the course
 * checklist.
 */
package com.dallalin.app.ui.activity;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dallalin.app.R;
import com.dallalin.app.network.api.APICalls;
import com.dallalin.app.network.api.ResponseCallBack;
import com.dallalin.app.network.responseModel.ChecklistDataModel;
import com.dallalin.app.network.responseModel.CollectionsResponseModel;
import com.dallalin.app.network.responseModel.CompleteChecklistResponseModel;
import com.dallalin.app.network.responseModel.ResetTokenAPIResponse;
import com.dallalin.app.network.responseModel.TasksResponseModel;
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

/**
 * Activity for showing dallalin completed screen
 */
public class DallalinCompletedActivity extends BaseActivity implements View.OnClickListener {

    ImageView ivBack;
    Button btn_explore, btn_go, btn_reactivate;
    ProgressBar pb1;
    TextView tvCompletedText;
    /**
     * Read from the bundle whenever one is present; it is the only data forwarded when tasksList
     * is null.
     */
    String collectionId;
    TextView tvTitle;
    /**
     * This field, collectionList and tasksList are filled only when the bundle contains
     * "checklistDataList".
     */
    ChecklistDataModel checklistDataList;
    CollectionsResponseModel collectionList;
    List<TasksResponseModel> tasksList;


    /**
     * Runs from the success alert after reactivation. It marks the checklist as not completed
     * before parcelling it, so the course checklist screen receives the reactivated state.
     */
    private View.OnClickListener reactivateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //Navigate to checklist
            if (tasksList != null) {
                checklistDataList.setIsCompleted(false);
                Bundle bundle = new Bundle();
                // The cast holds because tasksList came from getParcelableArrayList, which returns
                // an ArrayList.
                bundle.putParcelableArrayList("tasksList", (ArrayList<? extends Parcelable>) tasksList);
                bundle.putParcelable("collectionList", collectionList);
                bundle.putParcelable("checklistDataList", checklistDataList);
                Navigator.startNewActivity(context, new DallalinCourseChecklistActivity(), bundle,
                        true, false);
            } else {
                // When tasks were never passed in, only the collection id is forwarded.
                Bundle bundle = new Bundle();
                bundle.putString("collectionId", collectionId);
                Navigator.startNewActivity(context, new DallalinCourseChecklistActivity(), bundle,
                        true, false);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen(this, ContextCompat.getColor(this, R.color.colorPrimaryLight));
        setContentView(R.layout.activity_lm_completed);
        init();
    }

    /**
     * Init Views
     */
    private void init() {

        pb1 = findViewById(R.id.pb1);
        tvTitle = findViewById(R.id.txt_header_tool_bar);
        ivBack = findViewById(R.id.img_lm_back);
        btn_explore = findViewById(R.id.btn_explore);
        btn_go = findViewById(R.id.btn_go);
        btn_reactivate = findViewById(R.id.btn_reactivate);
        tvCompletedText = findViewById(R.id.tvCompletedText);

        // Learner accounts never see the reactivate option.
        if (Pref.getValue(context, "account_type", "").equals(getString(R.string.learner))) {
            btn_reactivate.setVisibility(View.GONE);
        }

        btn_explore.setOnClickListener(this);
        btn_go.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        btn_reactivate.setOnClickListener(this);

        // Called after the views are bound, because it writes into tvTitle, tvCompletedText and
        // btn_reactivate.
        getBundleData();
    }


    /**
     * function to fetch intent bundle data
     */
    public void getBundleData() {
        if (getIntent() != null) {
            Bundle bundle = getIntent().getBundleExtra("bundle_data");
            if (bundle != null) {
                collectionId = bundle.getString("collectionId");
            }
            if (bundle != null && bundle.containsKey("checklistDataList")) {
                checklistDataList = bundle.getParcelable("checklistDataList");
                collectionList = bundle.getParcelable("collectionList");
                tasksList = bundle.getParcelableArrayList("tasksList");

                // Course-type collections also hide reactivation, on top of the learner check in
                // init.
                if (collectionList.getType().equalsIgnoreCase("course")) {
                    btn_reactivate.setVisibility(View.GONE);
                }

                if (checklistDataList != null) {
                    // Names under 30 characters are shown whole. A 40-character name shows its
                    // first 29 characters plus "...", 32 characters in total.
                    if (checklistDataList.getName().length() < 30)
                        tvTitle.setText(checklistDataList.getName());
                    else
                        tvTitle.setText(checklistDataList.getName().substring(0, 29) + "...");
                    tvCompletedText.setText("You have successfully completed the " + checklistDataList.getName() + " DallaLin." +
                            " Here are a few ideas you might find interesting!");
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_lm_back:
                // Back leads to DallaLinChecklistActivity, not the course checklist that
                // reactivation opens. It forwards full data or only the id on the same tasksList
                // test used by the reactivate listener.
                if (tasksList != null) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("tasksList", (ArrayList<? extends Parcelable>) tasksList);
                    bundle.putParcelable("collectionList", collectionList);
                    bundle.putParcelable("checklistDataList", checklistDataList);
                    Navigator.startNewActivity(context, new DallaLinChecklistActivity(), bundle,
                            true, false);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("collectionId", collectionId);
                    Navigator.startNewActivity(context, new DallaLinChecklistActivity(), bundle,
                            true, false);
                }
                break;

            case R.id.btn_reactivate:
                //reactivate api call functionality from here
                callCompleteChecklistAPI();
                break;
            // Both the go and explore buttons simply close this screen.
            case R.id.btn_go:
                finish();
                break;
            case R.id.btn_explore:
                finish();
                break;

        }

    }

    //--------Complete Checklist API Call------------------
    public void callCompleteChecklistAPI() {

        APICalls apiCalls = new APICalls(context);
        // The callback receives an untyped Object, which is cast to the Retrofit Response this
        // endpoint returns.
        apiCalls.callCompleteChecklistAPI(context, checklistDataList.getId(),
                new ResponseCallBack() {
                    @Override
                    public void onResponse(Object response) {
                        Response<CompleteChecklistResponseModel> responseModelResponse = (Response<CompleteChecklistResponseModel>) response;

                        setCompleteChecklistResponseData(responseModelResponse);

                    }
                });


    }

    /**
     * Set Response data
     *
     * @param response
     */
    private void setCompleteChecklistResponseData(Response<CompleteChecklistResponseModel> response) {

        // On 401 the progress dialog stays open, because refreshToken repeats the call and a later
        // answer closes it.
        if (response.code() == 200) {
            progressUtils.dismissProgressDialog();
            AlertUtils.showSimpleAlert(DallalinCompletedActivity.this, "",
                    response.body().getMessage(), reactivateClickListener);
        } else if (response.code() == 401) {
            refreshToken();
        } else {
            progressUtils.dismissProgressDialog();
            if (response.errorBody() != null) {
                String str_res = null;
                try {
                    // The error body is read once into a JSON object; its "message" value is
                    // shown, and an unreadable body or a missing key falls back to the generic
                    // error string.
                    JSONObject jsonObject = new JSONObject(response.errorBody().string());
                    str_res = jsonObject.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", str_res);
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
     * Refresh Token api call
     */
    public void refreshToken() {
        HashMap<String, String> map = new HashMap<>();
        // Missing stored refresh tokens are sent as an empty value.
        map.put("refresh_token", Pref.getValue(context, "refresh_token", ""));

        APICalls apiCalls = new APICalls(context);
        apiCalls.callResetTokenAPI(context, map, new ResponseCallBack() {
            @Override
            public void onResponse(Object response) {
                Response<ResetTokenAPIResponse> responseModelResponse = (Response<ResetTokenAPIResponse>) response;
                setTokenResponseData(responseModelResponse);
            }
        });

    }


    private void setTokenResponseData(Response<ResetTokenAPIResponse> response) {

        // A successful refresh saves both tokens before the checklist call is repeated, so the
        // retry uses the new auth token.
        if (response.code() == 200) {

            ResetTokenAPIResponse.GoogleLoginEditAnswerResponseModel model = response.body().getGoogleLogin();
            Pref.setValue(context, "auth_token", model.getJwtToken());
            Pref.setValue(context, "refresh_token", model.getRefreshToken());

            callCompleteChecklistAPI();


        } else {
            progressUtils.dismissProgressDialog();
            // A non-200 answer with a parsed body shows its message. A 400 without one shows the
            // error body's "message". Every other case shows the generic error string.
            if (response.body() != null) {
                AlertUtils.showSimpleAlert(context, "", response.body().getMessage());
            } else if (response.code() == 400) {
                if (response.errorBody() != null) {
                    String str_res = null;
                    try {
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        str_res = jsonObject.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", str_res);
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
