/*
 * Lets the user create a dallalin in the current workspace. A tap on create checks the trimmed
 * name length. It then posts the workspace id, the name and a type read from the checked radio
 * button, and on a 200 reply opens StepsActivity. A 401 reply with an error body starts a token
 * refresh; when that succeeds, the new tokens are stored and setCreateDallalinAPIData runs again
 * with the current form values. Any other reply shows the server's message or a generic error.
 */
package com.dallalin.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;

import com.dallalin.app.R;
import com.dallalin.app.network.api.APICalls;
import com.dallalin.app.network.api.ResponseCallBack;
import com.dallalin.app.network.responseModel.CreateDallalinResponse;
import com.dallalin.app.network.responseModel.ResetTokenAPIResponse;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.commons.AlertUtils;
import com.dallalin.app.utils.commons.Navigator;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * This class represents the CreateDallalinActivity having UI and the logic related to that
 */

public class CreateDallalinActivity extends BaseActivity implements View.OnClickListener {
    ImageView img_back;
    Button btn_create;
    EditText edt_lm_name;
    RadioGroup rgType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen(this, ContextCompat.getColor(this, R.color.colorPrimaryLight));
        setContentView(R.layout.activity_create_dallalin);
        initView();
    }

    /**
     * This function assign the values of all the views from xml,
     * assign onClickListener of Button or ImageView
     */
    private void initView() {
        rgType = (RadioGroup) findViewById(R.id.rgType);
        img_back = (ImageView) findViewById(R.id.img_back);
        btn_create = (Button) findViewById(R.id.btn_create);
        edt_lm_name = (EditText) findViewById(R.id.edt_lm_name);
        img_back.setOnClickListener(this);
        btn_create.setOnClickListener(this);
    }

    /**
     * Perform operation on the views
     *
     * @param v: view
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.btn_create:
                // The trimmed length must be 3 to 50 inclusive, so "ab " (trimmed to 2) or a
                // 51-character name shows the alert and nothing is sent.
                if(edt_lm_name.getText().toString().trim().length()<3||edt_lm_name.getText().toString().trim().length()>50)
                {
                    // The string concatenation produces "between 3 to 50".
                    AlertUtils.showSimpleAlert(CreateDallalinActivity.this, "", "DallaLin name characters must be between "+3+" to "+50);
                }
                else {
                    setCreateDallalinAPIData();

                }
                break;
        }
    }

    /**
     * Api call for create dallalin
     */
    public void setCreateDallalinAPIData() {
        // The type sent depends only on the checked button's label text, not on its id.
        int selectedId = rgType.getCheckedRadioButtonId();
        RadioButton rbType = (RadioButton) findViewById(selectedId);
        HashMap<String, String> bodyParams = new HashMap<>();
        // Reads the workspace id saved in preferences under "workSpaceId", falling back to an
        // empty string when none is stored.
        bodyParams.put("workspaceId", Pref.getValue(this, "workSpaceId",""));
        bodyParams.put("name",edt_lm_name.getText().toString().trim());
        // Any label containing "Course" (case-sensitive) maps to "course"; every other label maps
        // to "blueprint".
        if(rbType.getText().toString().contains("Course"))
            bodyParams.put("type", "course");
        else
            bodyParams.put("type", "blueprint");



        // The callback receives a plain Object, which setCreateLMResponseData casts unchecked to a
        // Response of CreateDallalinResponse.
        new APICalls(context).callCreateDallaLinAPI(context, bodyParams, new ResponseCallBack() {
            @Override
            public void onResponse(Object data) {
                setCreateLMResponseData((Response<CreateDallalinResponse>) data);
            }
        });
    }

    /**
     * Only 200 counts as success and moves to StepsActivity with the created dallalin passed under
     * "DallalinData"; any other 2xx code falls into the error branch.
     */
    private void setCreateLMResponseData(Response<CreateDallalinResponse> response) {
        if (response.code() == 200) {
            progressUtils.dismissProgressDialog();
            Bundle bundle=new Bundle();
            bundle.putParcelable("DallalinData",response.body().getData());
            Navigator.startNewActivity(context,new StepsActivity(),bundle,true,false);

        } else if (response.code() == 401) { //refresh token logic implementation
            // The progress dialog is not dismissed here, so it stays up across the refresh call
            // and the repeated create request.
            if (response.errorBody() != null) {
                refreshToken();
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(com.dallalin.app.R.string.response_error));
            }
        } else {
            progressUtils.dismissProgressDialog();
            if (response.errorBody() != null) {
                try {
                    // Expects a JSON error body with a "message" key, e.g. {"message":"Name
                    // exists"} shows "Name exists". A non-JSON body, or one without that key,
                    // throws JSONException and falls back to the generic error text.
                    JSONObject jsonObject = new JSONObject(response.errorBody().string());
                    String string = jsonObject.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", string);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(com.dallalin.app.R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(com.dallalin.app.R.string.response_error));
            }
        }
    }
    /**
     * Sends the refresh token stored in preferences, or an empty string if none is saved. The
     * reply is handled by setTokenResponseData.
     */
    public void refreshToken() {
        HashMap<String, String> bodyParams = new HashMap<>();
        bodyParams.put("refresh_token", Pref.getValue(context, "refresh_token", ""));

        new APICalls(context).callResetTokenAPI(context, bodyParams, new ResponseCallBack() {
            @Override
            public void onResponse(Object data) {
                setTokenResponseData((Response<ResetTokenAPIResponse>) data);
            }
        });
    }

    private void setTokenResponseData(Response<ResetTokenAPIResponse> response) {
        if (response.code() == 200) {
            // Success replies carry the new tokens inside the Google-login model returned by
            // getGoogleLogin.
            ResetTokenAPIResponse.GoogleLoginEditAnswerResponseModel data = response.body().getGoogleLogin();

            // Both tokens are overwritten before setCreateDallalinAPIData is repeated, so the
            // repeated request runs after the new values are saved.
            Pref.setValue(context, "auth_token", data.getJwtToken());
            Pref.setValue(context, "refresh_token", data.getRefreshToken());
            //after refresh token response recall APIs

            setCreateDallalinAPIData();

        } else {
            progressUtils.dismissProgressDialog();
            // Error handling order: a parsed body's message comes first, then a 400 error body's
            // JSON "message", then the generic error text for every other case.
            if (response.body() != null) {
                AlertUtils.showSimpleAlert(context, "", response.body().getMessage());
            } else if (response.code() == 400) {
                if (response.errorBody() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        String string = jsonObject.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", string);
                    } catch (IOException | JSONException e) {
                        AlertUtils.showSimpleAlert(context, "", getString(com.dallalin.app.R.string.response_error));
                        e.printStackTrace();
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "", getString(com.dallalin.app.R.string.response_error));
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(com.dallalin.app.R.string.response_error));
            }
        }
    }

}
