/*
 * Loads one step's saved content into a text field, lets the user edit it and saves it with
 * update_item, then returns the text to the caller. The list, position and collection id are read
 * right after the views are bound, and the detail fetch starts at once. Both the fetch and the
 * save handle a 401 by refreshing the tokens and sending the failed request again. The isSave flag
 * chooses which request that is.
 */
package com.dallalin.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dallalin.app.R;
import com.dallalin.app.network.api.APICalls;
import com.dallalin.app.network.api.ResponseCallBack;
import com.dallalin.app.network.model.StepsModel;
import com.dallalin.app.network.responseModel.CreateItemResponse;
import com.dallalin.app.network.responseModel.ItemsResponseModel;
import com.dallalin.app.network.responseModel.ResetTokenAPIResponse;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.commons.AlertUtils;
import com.dallalin.app.utils.commons.Navigator;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Response;

/**
 * Editor for one rich-text ("editor") step of a dallalin. The step comes from "stepItemList" at
 * "selectedPos" in the launch bundle, and "dallalinID" names its collection. The saved text goes
 * to update_item and back to StepsActivity (request 207) as "content". WebContentActivity is the
 * same editor for a web-content step's link.
 */
public class HtmlEditorActivity extends BaseActivity implements View.OnClickListener {

    ImageView img_back;
    TextView tvTitle, txt_save;
    EditText edt_content;
    /**
     * The whole step list is passed in, but only the item at selectedPos is ever read or sent.
     */
    ArrayList<ItemsResponseModel> stepItemList;
    int selectedPos;
    /**
     * This collection id is used in both the detail call and the update call.
     */
    String dallalinID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen(this, ContextCompat.getColor(this, R.color.colorPrimaryLight));
        setContentView(getLayoutId());
        // initView must run before getBundleData, because getBundleData writes the title and
        // starts the fetch that fills edt_content.
        initView();
        getBundleData();
    }

    /**
     * The layout holds img_back, txt_appbar_title, txt_save and the step's field, edt_content.
     */
    int getLayoutId() {
        return R.layout.activity_html_editor;
    }

    private void initView() {
        img_back = findViewById(R.id.img_back);
        tvTitle = findViewById(R.id.txt_appbar_title);
        txt_save = findViewById(R.id.txt_save);
        edt_content = findViewById(R.id.edt_content);

        img_back.setOnClickListener(this);
        txt_save.setOnClickListener(this);
    }

    public void getBundleData() {
        Bundle bundle = getIntent().getBundleExtra("bundle_data");
        // A missing position key gives 0 from getInt. selectedPos must be a valid index into
        // stepItemList for the get calls below.
        stepItemList = bundle.getParcelableArrayList("stepItemList");
        selectedPos = bundle.getInt("selectedPos");
        dallalinID = bundle.getString("dallalinID");

        // The title shows the step's name from the passed list, before the server's content
        // arrives.
        tvTitle.setText(stepItemList.get(selectedPos).getName());
        callItemDetailAPI();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.txt_save:
                // The text is trimmed, so content made only of spaces or newlines counts as blank
                // and is not saved.
                if (isContentValid(edt_content.getText().toString().trim())) {
                    callUpdateItemAPI();
                }
                break;
        }
    }

    /**
     * The step's text must not be blank.
     */
    boolean isContentValid(String content) {
        // For example, "   " trims to length 0 and is refused with an alert, while "a" passes.
        if (content.length() == 0) {
            AlertUtils.showSimpleAlert(context, "", "Please add some content");
            return false;
        }
        return true;
    }

    /**
     * Fetches the saved content of the selected step.
     */
    public void callItemDetailAPI() {
        APICalls apiCalls = new APICalls(context);
        // Asks for the item by dallalinID and the selected step's id; a 200 response fills
        // edt_content.
        apiCalls.callGetItemDetailAPI(context, dallalinID, stepItemList.get(selectedPos).getId(), new ResponseCallBack() {
            @Override
            public void onResponse(Object object) {
                setItemDetailResponseData((Response<StepsModel>) object);
            }
        });
    }

    private void setItemDetailResponseData(Response<StepsModel> response) {
        if (response.code() == 200) {
            progressUtils.dismissProgressDialog();
            // Replaces whatever the field holds with the server's content.
            edt_content.setText(response.body().getData().getContent());
        } else if (response.code() == 401) {
            // false, so only the detail load is sent again after the refresh.
            refreshToken(false);
        } else {
            progressUtils.dismissProgressDialog();
            AlertUtils.showErrorMessage(context, response.errorBody());
        }
    }

    /**
     * The index sent to the server is one-based: selectedPos 0 becomes index 1. Name, type and
     * header flag are kept as they are; only the content changes.
     */
    public void callUpdateItemAPI() {
        CreateItemResponse request = new CreateItemResponse();
        request.setName(stepItemList.get(selectedPos).getName());
        request.setType(stepItemList.get(selectedPos).getType());
        request.setIndex(selectedPos + 1);
        request.setHeader(stepItemList.get(selectedPos).isIsHeader());
        // The same trimmed text is sent here and handed back to the caller on success.
        request.setContent(edt_content.getText().toString().trim());

        APICalls apiCalls = new APICalls(context);
        apiCalls.callUpdateItemAPI(context, dallalinID, stepItemList.get(selectedPos).getId(), request, new ResponseCallBack() {
            @Override
            public void onResponse(Object object) {
                setUpdateItemResponseData((Response<StepsModel>) object);
            }
        });
    }

    /**
     * On success the saved content goes back to the caller, and the screen closes. StepsActivity
     * writes it into the item at selectedPos.
     */
    private void setUpdateItemResponseData(Response<StepsModel> response) {
        if (response.code() == 200) {
            progressUtils.dismissProgressDialog();
            Bundle bundle = new Bundle();
            // The text is read from the field again and trimmed the same way as in the request, so
            // the caller gets the text that was saved.
            bundle.putString("content", edt_content.getText().toString().trim());
            Navigator.setIntentResult(context, bundle);
        } else if (response.code() == 401) {
            // true, so the save, not the detail load, is sent again after the refresh.
            refreshToken(true);
        } else {
            progressUtils.dismissProgressDialog();
            AlertUtils.showErrorMessage(context, response.errorBody());
        }
    }

    /**
     * The stored refresh token is exchanged for new auth and refresh tokens. The request that got
     * the 401 is then sent again: the save when isSave is true, otherwise the detail load.
     */
    public void refreshToken(final boolean isSave) {
        HashMap<String, String> request = new HashMap<>();
        // The same stored refresh token serves both retries, and a successful refresh replaces it.
        request.put("refresh_token", Pref.getValue(context, "refresh_token", ""));
        APICalls apiCalls = new APICalls(context);
        apiCalls.callResetTokenAPI(context, request, new ResponseCallBack() {
            @Override
            public void onResponse(Object object) {
                setTokenResponseData((Response<ResetTokenAPIResponse>) object, isSave);
            }
        });
    }

    private void setTokenResponseData(Response<ResetTokenAPIResponse> response, boolean isSave) {
        if (response.code() == 200) {
            ResetTokenAPIResponse.GoogleLoginEditAnswerResponseModel googleLoginResponse = response.body().getGoogleLogin();
            Pref.setValue(context, "auth_token", googleLoginResponse.getJwtToken());
            // Both tokens are stored before the retry is sent.
            Pref.setValue(context, "refresh_token", googleLoginResponse.getRefreshToken());
            if (isSave) {
                callUpdateItemAPI();
            } else {
                callItemDetailAPI();
            }
        } else {
            // A failed refresh ends here without any retry. The message comes from the body, from
            // the 400 error body, or from the generic response_error string.
            progressUtils.dismissProgressDialog();
            if (response.body() != null) {
                AlertUtils.showSimpleAlert(context, "", response.body().getMessage());
            } else if (response.code() == 400) {
                AlertUtils.showErrorMessage(context, response.errorBody());
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        }
    }
}
