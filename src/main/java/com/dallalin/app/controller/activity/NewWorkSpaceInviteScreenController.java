/*
 * Runs a workspace invite screen. setWorkSpaceData copies the launching intent's bundle into
 * fields and views. The text watcher enables the invite button only for text shaped like an
 * address, and validateData sends an email invite only after validation and a connectivity check
 * pass. A 200 invite response with a body chains into callCommunityInvitationsAPI, which first
 * looks up and caches a community id through callMandatoryCommunityAPI when Pref holds none. A 401
 * from either community call runs refreshToken, whose success stores new tokens and re-enters
 * callCommunityInvitationsAPI. getInvitationLink shares the stored invite URL through the system
 * chooser.
 */
package com.dallalin.app.controller.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dallalin.app.R;
import com.dallalin.app.network.api.APICalls;
import com.dallalin.app.network.api.ResponseCallBack;
import com.dallalin.app.network.responseModel.CommunityInvitationsResponseModel;
import com.dallalin.app.network.responseModel.InviteUserToJoinWorkSpaceAPIResponseModel;
import com.dallalin.app.network.responseModel.MandatoryCommunityResponseModel;
import com.dallalin.app.network.responseModel.ResetTokenAPIResponse;
import com.dallalin.app.ui.activity.BaseActivity;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.commons.AlertUtils;
import com.dallalin.app.utils.commons.InternetUtils;
import com.dallalin.app.utils.commons.ValidationManager;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * The public view fields must be bound before setWorkSpaceData or validateData runs, because both
 * dereference them without null checks.
 */
public class NewWorkSpaceInviteScreenController extends BaseActivity {

    public TextView tvInvitationLink, tvWorkSpaceName, tvWorkSpaceCreator, tvInviteButton,
            tvInviteFromContact, tvTitle;
    public ImageView ivLogo, ivBack;
    public Button btnLooksGood;
    public TextInputLayout tilEmailAddress;
    public TextInputEditText etEmailAddress;
    /**
     * Filled from the launch bundle. Bundle.getString returns null for an absent key, so after
     * setWorkSpaceData these can be null despite their empty defaults.
     */
    public String workSpaceEmail = "", workSpaceName = "", workSpaceCreator = "",
            workSpaceInvitationURL = "";
    public long mLastClickTime = 0;
    /**
     * Read from the bundle. When true the confirm button is shown; when false both that button and
     * the title are hidden.
     */
    public boolean isFromCreateWorkSpace = false;
    /**
     * Holds the bundle id as text; String.valueOf turns a missing id into the four-letter text
     * null, which is then sent as the workspace id.
     */
    private String workSpaceId;

    public NewWorkSpaceInviteScreenController() {/*Do nothing*/}

    /**
     * Sets data related to the selected work space
     */
    public void setWorkSpaceData() {
        // Everything below needs the bundle. Without it the screen shows an error alert whose
        // button ends the whole process.
        Bundle bundle = getIntent().getBundleExtra("bundle_data");
        if (bundle != null) {
            if (bundle.containsKey("workspace_logo")) {
                String image = bundle.getString("workspace_logo");
                // Both listener callbacks return false, so Glide still places the image or handles
                // the failure itself; the listener adds no behaviour.
                Glide.with(context).load(image).
                        addListener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object o, Target<Drawable> target, boolean b) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                                return false;
                            }
                        }).into(ivLogo);
            }
            workSpaceEmail = bundle.getString("email");
            workSpaceName = bundle.getString("name");
            workSpaceCreator = bundle.getString("creator");
            workSpaceInvitationURL =
                    bundle.getString("invite_link");
            workSpaceId = String.valueOf(bundle.getString("id"));
            isFromCreateWorkSpace = bundle.getBoolean("isFromCreateWorkSpace");

            // The back arrow is hidden in both modes, not only after creating a workspace.
            ivBack.setVisibility(View.GONE);
            if (isFromCreateWorkSpace) {
                btnLooksGood.setVisibility(View.VISIBLE);
            } else {
                tvTitle.setVisibility(View.GONE);
                btnLooksGood.setVisibility(View.GONE);
            }
            tvWorkSpaceName.setText(workSpaceName);
            // The subtitle prefers the email and falls back to the creator only when the bundle
            // had no email entry.
            if (workSpaceEmail != null) {
                tvWorkSpaceCreator.setText(workSpaceEmail);
            } else {
                tvWorkSpaceCreator.setText(workSpaceCreator);
            }
        } else {
            //Show error message and close the app
            AlertUtils.showSimpleAlert(
                    context, getString(R.string.title_error), "Something went wrong. Please try again later.",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // System.exit terminates the whole app process, not just this
                            // activity.
                            System.exit(0);
                        }
                    });
        }
    }

    /**
     * Validates the data filled by the user
     */
    public void validateData() {

        // On failure validateEmail has already set the error and focused the field, so returning
        // is all that is left.
        if (!validateEmail()) {
            return;
        }

        // The invite is sent only when checkAndShowAlert returns true.
        if (InternetUtils.checkAndShowAlert(context)) {
            setAPIData();
        }

    }

    /**
     * Validate's the email address entered by user
     *
     * @return true if valid otherwise false
     */
    private boolean validateEmail() {
        // Checks run empty-first, so a blank field gets the empty-email message rather than the
        // format message.
        if (!ValidationManager.isEditTextValid(etEmailAddress)) {
            tilEmailAddress.setError(getString(R.string.err_msg_empty_email));
            etEmailAddress.requestFocus();
            return false;
        }
        if (!ValidationManager.isValidEmail(etEmailAddress)) {
            tilEmailAddress.setError(getString(R.string.err_msg_valid_email));
            etEmailAddress.requestFocus();
            return false;
        }
        // Turning error display off clears any error left by an earlier failed attempt.
        tilEmailAddress.setErrorEnabled(false);
        return true;
    }

    /**
     * Gets invitation link and allows user to share
     */
    public void getInvitationLink() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // With name Design and URL u, the shared text reads "Join me in Design workspace by
        // clicking u"; a null name or URL is joined in as the text null.
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Join me in "
                + workSpaceName + " workspace" + " by clicking "
                + workSpaceInvitationURL);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.invite_using)));
    }

    /**
     * Fetches the mandatory community of the current workspace
     */
    public void callMandatoryCommunityAPI() {
        // Takes the workspace id from Pref, not from the workSpaceId field that setWorkSpaceData
        // fills.
        String workSpaceId = Pref.getValue(context, "workSpaceId", "");

        new APICalls(context).callGetMandatoryCommunityAPI(
                context, workSpaceId, new ResponseCallBack() {
                    @Override
                    public void onResponse(Object response) {
                        // Unchecked cast: this callback assumes APICalls delivers a Retrofit
                        // Response of this model type.
                        setMandatoryCommunityResponseData((Response<MandatoryCommunityResponseModel>) response);
                    }
                }
        );
    }

    /**
     * Sets mandatory community api responses data
     */
    private void setMandatoryCommunityResponseData(Response<MandatoryCommunityResponseModel> response) {

        // Only 200 counts as success. The uid is cached in Pref, so the
        // callCommunityInvitationsAPI call that follows, and later ones, skip this lookup. A 401
        // leaves the progress dialog up while the token is refreshed.
        if (response.code() == 200) {
            progressUtils.dismissProgressDialog();

            String communityId = response.body().getData().getUid();
            Pref.setValue(context, "community_id", communityId);

            //Call Invitations Community API
            callCommunityInvitationsAPI();

        } else if (response.code() == 401) {
            //Refresh Token
            refreshToken();
        } else {
            progressUtils.dismissProgressDialog();
            if (response.errorBody() != null) {
                try {
                    // Error bodies are read as JSON with a message field. A read or parse failure,
                    // or no error body, falls back to the generic response_error text.
                    JSONObject jObjError = new JSONObject(response.errorBody().string());
                    String errorDescription = jObjError.get("message").toString();

                    AlertUtils.showSimpleAlert(context, "", errorDescription);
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
     * Invitations API to Invite User(s) for specified workSpace.
     * Fetches the community id first if it is not stored yet.
     */
    public void callCommunityInvitationsAPI() {
        // An empty id means nothing is cached yet. The else branch fetches it, and that fetch
        // calls back into this method once the id is stored.
        String communityId = Pref.getValue(context, "community_id", "");

        // Read at call time, so after the chained token and community calls the field must still
        // hold the address being invited.
        String email = etEmailAddress.getText().toString().trim();

        if (!communityId.equals("")) {
            // This body uses the keys workspaceId and communityId, unlike the workspace_id key
            // that setAPIData sends.
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("workspaceId", String.valueOf(workSpaceId));
            hashMap.put("email", email);
            hashMap.put("communityId", communityId);

            new APICalls(context).callCommunityInvitationsAPI(
                    context, communityId, hashMap, new ResponseCallBack() {
                        @Override
                        public void onResponse(Object response) {
                            setInvitationsCommunityResponseData((Response<CommunityInvitationsResponseModel>) response);
                        }
                    });
        } else {
            //Call Mandatory Community Workspace API
            callMandatoryCommunityAPI();
        }
    }

    /**
     * Sets community invitations api responses data
     */
    private void setInvitationsCommunityResponseData(Response<CommunityInvitationsResponseModel> response) {

        // Both 200 and 201 count as success. Clearing the field readies the screen for another
        // invite.
        if (response.code() == 200 || response.code() == 201) {
            progressUtils.dismissProgressDialog();
            etEmailAddress.setText("");
        } else if (response.code() == 401) {
            // A 401 refreshes the token only when an error body is present; otherwise it shows the
            // generic alert.
            if (response.errorBody() != null) {
                //Refresh Token
                refreshToken();
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        } else {
            // Any other status shows the server's message from the error body, or the generic
            // text.
            if (response.errorBody() != null) {
                try {
                    JSONObject jObjError = new JSONObject(response.errorBody().string());
                    String errorDescription = jObjError.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", errorDescription);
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
     * Get new Auth token
     */
    public void refreshToken() {
        // Sends the refresh token currently held in Pref.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("refresh_token",
                Pref.getValue(context, "refresh_token", ""));

        new APICalls(context).callResetTokenAPI(context, hashMap, new ResponseCallBack() {
            @Override
            public void onResponse(Object response) {
                setTokenResponseData((Response<ResetTokenAPIResponse>) response);
            }
        });
    }

    /**
     * Sets API Response to models and prefs
     */
    private void setTokenResponseData(Response<ResetTokenAPIResponse> response) {
        // On 200 both tokens in Pref are replaced, then callCommunityInvitationsAPI is retried,
        // reading the community id and email afresh.
        if (response.code() == 200) {

            ResetTokenAPIResponse.GoogleLoginEditAnswerResponseModel googleLogin = response.body().getGoogleLogin();
            Pref.setValue(context, "auth_token", googleLogin.getJwtToken());
            Pref.setValue(context, "refresh_token", googleLogin.getRefreshToken());

            //Community Invitations API
            callCommunityInvitationsAPI();

        } else {
            progressUtils.dismissProgressDialog();
            // A non-200 response with a parsed body shows its message. Without a body, only a 400
            // error body is parsed for a message, and any other status gets the generic text.
            if (response.body() != null) {
                AlertUtils.showSimpleAlert(context, "", response.body().getMessage());
            } else {
                //Error
                if (response.code() == 400) {
                    if (response.errorBody() != null) {
                        try {
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                            String errorDescription =
                                    jObjError.get("message").toString();
                            AlertUtils.showSimpleAlert(context, "", errorDescription);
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

    /**
     * Invite users using email address
     * By workspace id
     */
    private void setAPIData() {
        // Builds the invite body from the trimmed field text and the bundle's workspace id.
        String email = etEmailAddress.getText().toString().trim();

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("workspace_id", String.valueOf(workSpaceId));
        hashMap.put("email", email);

        callInviteUsingEmailAddressAPI(hashMap);
    }

    /**
     * Do api call
     */
    private void callInviteUsingEmailAddressAPI(HashMap<String, String> hashMap) {
        new APICalls(context).callInviteEmailAddressAPI(context, hashMap, new ResponseCallBack() {
            @Override
            public void onResponse(Object response) {
                setInviteUsingEmailAddressAPIResponseData((Response<InviteUserToJoinWorkSpaceAPIResponseModel>) response);
            }
        });
    }

    /**
     * Sets invitation api responses data
     */
    private void setInviteUsingEmailAddressAPIResponseData(Response<InviteUserToJoinWorkSpaceAPIResponseModel> response) {
        // Only a 200 with a body is full success. It shows the server message and then also sends
        // the same email through callCommunityInvitationsAPI.
        if (response.code() == 200) {
            progressUtils.dismissProgressDialog();

            if (response.body() != null) {
                AlertUtils.showSimpleAlert(context, "Success!", response.body().getMessage());
                //Community Invitations API
                callCommunityInvitationsAPI();
            } else {
                //Error from API
                if (response.errorBody() != null) {
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String errorDescription =
                                jObjError.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", errorDescription);
                    } catch (IOException | JSONException e) {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            }
        } else if (response.code() == 410) {
            // 410 is the only status that logs the user out, and only after they tap the alert
            // showing the server's message. A 410 without a readable message just shows the
            // generic alert.
            progressUtils.dismissProgressDialog();
            //Error from API
            if (response.errorBody() != null) {
                try {
                    JSONObject jObjError = new JSONObject(response.errorBody().string());
                    String errorDescription =
                            jObjError.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "",
                            errorDescription, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    logOut(null);
                                }
                            });
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        } else {
            progressUtils.dismissProgressDialog();
            //Error from API
            if (response.errorBody() != null) {
                try {
                    JSONObject jObjError = new JSONObject(response.errorBody().string());
                    String errorDescription =
                            jObjError.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", errorDescription);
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
     * Controls only the invite button's enabled state and opacity; validateEmail checks the field
     * again when the invite is submitted.
     */
    public TextWatcher emailAddressTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            String email = s.toString();
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                //Disable invite button
                tvInviteButton.setEnabled(false);
                // Half opacity is the visual cue that the button is disabled.
                tvInviteButton.setAlpha(0.5f);
            } else {
                tvInviteButton.setEnabled(true);
                tvInviteButton.setAlpha(1.0f);
            }

        }
    };

}
