/*
 * Shows a collection's name and item count, suggests a checklist name, and on Run creates a
 * checklist, fetches its tasks and opens DallaLinChecklistActivity with them. Control flows from
 * getBundleData to callChecklistAPI, then, after a tap, from callRunChecklistAPI through
 * callGetTasklistAPI to the next screen, with each response handled by its matching
 * set...ResponseData method. Each of the three request methods first stores itself in pendingCall,
 * so a 401 can lead to refreshToken, and a successful token reset replays that last request.
 * collectionId is shared state: it is read from the intent and then overwritten by the server's
 * collection id.
 */
package com.dallalin.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dallalin.app.R;
import com.dallalin.app.network.api.APICalls;
import com.dallalin.app.network.api.ResponseCallBack;
import com.dallalin.app.network.model.RunDallaLinModel;
import com.dallalin.app.network.responseModel.ChecklistDataModel;
import com.dallalin.app.network.responseModel.ChecklistResponseModel;
import com.dallalin.app.network.responseModel.CollectionsResponseModel;
import com.dallalin.app.network.responseModel.ResetTokenAPIResponse;
import com.dallalin.app.network.responseModel.ResumeChecklistResponseModel;
import com.dallalin.app.network.responseModel.RunChecklistResponseModel;
import com.dallalin.app.network.responseModel.TasksResponseModel;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.commons.AlertUtils;
import com.dallalin.app.utils.commons.Navigator;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class DallaLinDetailActivity extends BaseActivity implements View.OnClickListener {

    TextView tvDallalinName,tvUserName,tvitemCount,tvSelect;
    /**
     * Starts empty; set from the intent bundle and then replaced by the id in the checklist
     * response, and sent with the run and tasks requests.
     */
    String collectionId = "";
    Button btn_run;
    ImageView img_lm_back, ic_close;
    EditText etChecklistName;

    /**
     * Collection returned by the first request; its name and item count fill the header and the
     * suggested checklist name.
     */
    ChecklistResponseModel.DataEditAnswerResponseModel.CollectionEditAnswerResponseModel collectionObj;

    CollectionsResponseModel collectionList;
    ChecklistDataModel checklistDataList;
    /**
     * Filled with addAll from the tasks response and handed whole to the next screen; it is
     * created as an ArrayList, which the cast in setChecklistDetailResponseData relies on.
     */
    List<TasksResponseModel> tasksList = new ArrayList<>();
    // The request sent last, sent again once a 401 has refreshed the token.
    Runnable pendingCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen(this, ContextCompat.getColor(this, R.color.colorPrimaryLight));
        setContentView(R.layout.activity_leanmap_detail);
        initView();
    }

    private void initView() {

        tvDallalinName = findViewById(R.id.txt_lm_name);
        tvUserName = findViewById(R.id.txt_lm_username);
        tvitemCount = findViewById(R.id.txt_lm_itemCount);
        img_lm_back = findViewById(R.id.img_lm_back);
        ic_close = findViewById(R.id.ic_close);
        etChecklistName = findViewById(R.id.edt_checklist_name);
        btn_run = findViewById(R.id.btn_lm_run_button);

        img_lm_back.setOnClickListener(this);
        btn_run.setOnClickListener(this);
        ic_close.setOnClickListener(this);


        etChecklistName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while the field has text, including after the code
                // fills in the suggested name.
                if (s.length() != 0) {
                    ic_close.setVisibility(View.VISIBLE);
                } else {
                    ic_close.setVisibility(View.GONE);
                }
            }
        });

        getBundleData();
    }

    /**
     * Nothing is fetched unless the intent carries a "bundle_data" bundle holding a "collectionId"
     * key; otherwise the views stay as the layout defines them.
     */
    public void getBundleData() {

        Intent intent = getIntent();
        if (intent != null) {
            Bundle dataBundle = intent.getBundleExtra("bundle_data");
            if (dataBundle != null) {
                if (dataBundle.containsKey("collectionId")) {
                    collectionId = dataBundle.getString("collectionId");
                    callChecklistAPI();
                }
            }
        }

    }

    public void callChecklistAPI() {
        // Set before the request so that, if the response is a 401 and the token reset succeeds,
        // this same fetch is sent again.
        pendingCall = this::callChecklistAPI;
        new APICalls(context).callGetChecklistAPI(context, collectionId, new ResponseCallBack() {
            @Override
            public void onResponse(Object responseObj) {
                Response<ChecklistResponseModel> responseModel = (Response) responseObj;
                setChecklistResponseData(responseModel);
            }
        });
    }

    private void setChecklistResponseData(Response<ChecklistResponseModel> responseModel) {
        // Only 200 counts as success here; 401 starts a token refresh without dismissing the
        // progress dialog, and any other code shows an alert.
        if (responseModel.code() == 200) {

            progressUtils.dismissProgressDialog();
            collectionObj = responseModel.body().getData().getCollection();
            collectionId = collectionObj.getId() ;
            tvDallalinName.setText(collectionObj.getName());
            // No locale is given, so the default locale's 12-hour clock and AM/PM marker are used,
            // as in "03:45 PM".
            SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a");
            String date = dateFormat.format(new Date());
            String username = Pref.getValue(context, "username", "");
            // Suggested name is username, time and collection name joined by underscores, e.g.
            // "user_03:45 PM_Audit"; the username is empty if none is stored.
            etChecklistName.setText(username + "_" + date + "_" + collectionObj.getName());
            tvitemCount.setText(collectionObj.getItemCount() + " item(s)");


        } else if (responseModel.code() == 401) {
            // After a refresh, setTokenResponseData fetches this checklist again.
            refreshToken();

        } else {
            progressUtils.dismissProgressDialog();
            // JSONObject.get throws JSONException when "message" is absent, so an error body
            // without that field also falls back to the generic response_error text.
            if (responseModel.errorBody() != null) {
                try {
                    JSONObject jsonObj = new JSONObject(responseModel.errorBody().string());
                    String message = jsonObj.get("message").toString();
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

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.img_lm_back:
                finish();
                break;

            case R.id.btn_lm_run_button:
                // Trimming rejects a name made only of spaces, but the untrimmed text is what
                // callRunChecklistAPI sends.
                if (etChecklistName.getText().toString().trim().length() != 0) {
                    callRunChecklistAPI();
                } else {
                    AlertUtils.showSimpleAlert(context, "", "Please enter valid checklist name");
                }
                break;

            case R.id.ic_close:
                etChecklistName.setText("");
                ic_close.setVisibility(View.GONE);
                break;


        }

    }

    /**
     * Sends the typed name, the stored workSpaceId and the current time in UTC as the start date
     * to create a checklist for collectionId.
     */
    public void callRunChecklistAPI() {
        pendingCall = this::callRunChecklistAPI;

        String workSpaceId = Pref.getValue(context, "workSpaceId", "");

        String strDate = "";

        // The current time is turned into Date.toString() text and parsed back with a pattern
        // matching that layout in the default zone, then written in UTC with a literal Z; e.g.
        // local 14:30 in a zone 5:30 ahead gives "...T09:00:00Z".
        String str = String.valueOf(java.util.Calendar.getInstance().getTime());
        SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzzz yyyy", Locale.ENGLISH);
        DateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        sdf.setTimeZone(TimeZone.getDefault());
        Date date;
        try {
            date = sdf.parse(str);
            outputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            strDate = outputFormat.format(date);
            Log.d("Date UTC str: ", date + " " + strDate);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        RunDallaLinModel runChecklistRequest = new RunDallaLinModel();
        runChecklistRequest.setName(etChecklistName.getText().toString());
        runChecklistRequest.setWorkspaceId(workSpaceId);
        runChecklistRequest.setStartDate(strDate);

        new APICalls(context).callRunChecklistAPI(context, collectionId, runChecklistRequest, new ResponseCallBack() {
            @Override
            public void onResponse(Object responseObj) {
                Response<RunChecklistResponseModel> responseModel = (Response) responseObj;
                setRunChecklistResponseData(responseModel);
            }
        });
    }

    private void setRunChecklistResponseData(Response<RunChecklistResponseModel> responseModel) {

        // Both 200 and 201 are accepted; the new checklist id is saved under "checklistId" and
        // used at once to fetch that checklist's tasks.
        if (responseModel.code() == 200 || responseModel.code() == 201) {
            progressUtils.dismissProgressDialog();
            Pref.setValue(context, "checklistId", responseModel.body().getChecklist().getId());
            callGetTasklistAPI(responseModel.body().getChecklist().getId());
        } else if (responseModel.code() == 401) {

            // A 401 leads to a token refresh only when an error body is present; without one the
            // user just sees the generic alert.
            if (responseModel.errorBody() != null) {
                refreshToken();
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        } else {

            if (responseModel.errorBody() != null) {
                try {
                    JSONObject jsonObj = new JSONObject(responseModel.errorBody().string());
                    String message = jsonObj.get("message").toString();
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

    public void callGetTasklistAPI(String checklistId) {
        // The lambda captures checklistId so a replay after a token refresh asks for the same
        // checklist.
        pendingCall = () -> callGetTasklistAPI(checklistId);
        new APICalls(context).callGetTasksAPI(context, collectionId, checklistId, "blueprint", new ResponseCallBack() {
            @Override
            public void onResponse(Object responseObj) {
                Response<ResumeChecklistResponseModel> responseModel = (Response) responseObj;
                setChecklistDetailResponseData(responseModel);
            }
        });
    }

    private void setChecklistDetailResponseData(Response<ResumeChecklistResponseModel> responseModel) {
        if (responseModel.code() == 200) {

            progressUtils.dismissProgressDialog();
            tasksList.addAll(responseModel.body().getData().getTasks());
            collectionList = responseModel.body().getData().getCollection();
            checklistDataList = responseModel.body().getData().getChecklist();

            Bundle bundle = new Bundle();
            // The response must hold at least one task, since the first task's id is passed on as
            // taskId.
            bundle.putString("taskId", responseModel.body().getData().getTasks().get(0).getId());
            bundle.putParcelable("collectionList", collectionList);
            bundle.putParcelable("checklistDataList", checklistDataList);
            bundle.putParcelableArrayList("tasksList", (ArrayList<? extends Parcelable>) tasksList);
            // Tasks, collection and checklist data travel to the next screen in one bundle
            // together with the first task id.
            Navigator.startNewActivity(context, new DallaLinChecklistActivity(), bundle,true ,false);

        } else if (responseModel.code() == 401) {
            refreshToken();

        } else {
            progressUtils.dismissProgressDialog();
            if (responseModel.errorBody() != null) {
                try {
                    JSONObject jsonObj = new JSONObject(responseModel.errorBody().string());
                    String message = jsonObj.get("message").toString();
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

    /**
     * Sends the stored refresh token under "refresh_token", or an empty string if none is saved;
     * the reply is handled by setTokenResponseData.
     */
    public void refreshToken() {
        final HashMap<String, String> jsonObject = new HashMap<>();
        jsonObject.put("refresh_token", Pref.getValue(context, "refresh_token", ""));


        new APICalls(context).callResetTokenAPI(context, jsonObject, new ResponseCallBack() {
            @Override
            public void onResponse(Object responseObj) {
                Response<ResetTokenAPIResponse> responseModel = (Response) responseObj;
                setTokenResponseData(responseModel);
            }
        });
    }

    private void setTokenResponseData(Response<ResetTokenAPIResponse> responseModel) {
        if (responseModel.code() == 200) {

            // Both new tokens are saved before the request that got the 401 is retried, so the
            // retried request uses the new auth token.
            ResetTokenAPIResponse.GoogleLoginEditAnswerResponseModel googleLoginObj = responseModel.body().getGoogleLogin();
            Pref.setValue(context, "auth_token", googleLoginObj.getJwtToken());
            Pref.setValue(context, "refresh_token", googleLoginObj.getRefreshToken());
            // The replayed request sets pendingCall again, so a further 401 on it starts another
            // refresh and replay cycle.
            pendingCall.run();

        } else {
            progressUtils.dismissProgressDialog();
            // Retrofit fills body() only for 2xx codes, so this branch covers successful replies
            // other than 200 and shows their message.
            if (responseModel.body() != null) {
                AlertUtils.showSimpleAlert(context, "", responseModel.body().getMessage());
            } else if (responseModel.code() == 400) {
                if (responseModel.errorBody() != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(responseModel.errorBody().string());
                        String message = jsonObj.get("message").toString();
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
}
