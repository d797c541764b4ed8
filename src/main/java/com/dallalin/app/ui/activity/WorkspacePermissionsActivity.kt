/*
 * Screen for a workspace's settings: who may send invitations, the domain allowed to join, and
 * whether the workspace's mandatory community has lmPubliclyEditable set. On start it fills the
 * controls from cached preferences and loads that community, keeping its id in preferences and its
 * data in communityData. Save checks the domain and posts the permission settings. If the
 * rg_lm_settings choice differs from the loaded value, it also sends a multipart community edit
 * built from communityData. A 401 from the load or the edit goes to refreshToken, which stores new
 * tokens and runs the edit or the load again.
 */
package com.dallalin.app.ui.activity

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.core.content.ContextCompat

import com.google.gson.Gson
import com.dallalin.app.R
import com.dallalin.app.network.api.ApiClient1
import com.dallalin.app.network.responseModel.ActiveWorkSpacesAPIResponseModel
import com.dallalin.app.network.responseModel.CreateCommunityResponseModel
import com.dallalin.app.network.responseModel.MandatoryCommunityResponseModel
import com.dallalin.app.network.responseModel.ResetTokenAPIResponse
import com.dallalin.app.network.responseModel.WorkspacePermissionResponseModel
import com.dallalin.app.utils.Pref
import com.dallalin.app.utils.commons.AlertUtils
import com.dallalin.app.utils.commons.ValidationManager

import okhttp3.MediaType
import okhttp3.RequestBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import java.io.IOException

class WorkspacePermissionsActivity : BaseActivity() {

    /**
     * Child order matters: indexes 0, 1 and 2 are mapped to "owners", "owners_and_admins" and
     * "everyone" when the settings are sent. Reordering the radio buttons in the layout changes
     * which permission is saved.
     */
    lateinit var rgPermissions: RadioGroup
    /**
     * Prefilled from the cached workspace's whoCanJoin and sent unchanged as who_can_join.
     * validateDomain checks it before anything is sent.
     */
    lateinit var etDomainName: EditText
    lateinit var btnSave: Button
    lateinit var ivBack: ImageView
    /**
     * Set only by a 200 response in callMandatoryCommunityAPI. The save listener and refreshToken
     * both check isInitialized before calling callEditGroupAPI, which reads it without a check.
     */
    private lateinit var communityData: MandatoryCommunityResponseModel.DataEditAnswerResponseModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen(this, ContextCompat.getColor(this, R.color.colorPrimaryLight))
        setContentView(R.layout.activity_workspace_permissions)
        // Runs after setContentView, because every findViewById in init needs the inflated layout.
        init()
    }

    private fun init() {
        rgPermissions = findViewById(R.id.rgPermissions)
        etDomainName = findViewById(R.id.edt_domain_name)
        btnSave = findViewById(R.id.btSave)
        // Both requests are enqueued back to back and run at the same time. Each shows and
        // dismisses the same progressUtils dialog. The permission call goes out on every valid
        // save, while the community edit goes out only when the selection changed.
        btnSave.setOnClickListener(View.OnClickListener {
            if (validateDomain()) {
                callPermissionSettingsAPI()

                // The index of the checked child in rg_lm_settings decides the case. If nothing is
                // checked, the id is -1, findViewById returns null and indexOfChild gives -1, so
                // neither branch below matches. The branches imply that index 0 means not editable
                // and index 1 means editable. For example, loaded true and child 0 picked calls
                // the edit, which then sends "false".
                val selectedId = (findViewById<View>(R.id.rg_lm_settings) as RadioGroup).checkedRadioButtonId
                val radioButton = findViewById<View>(selectedId) as RadioButton?
                val idx = (findViewById<View>(R.id.rg_lm_settings) as RadioGroup).indexOfChild(radioButton)

                // Only update the community when the selected setting differs from the loaded one
                if (::communityData.isInitialized && communityData.lmPubliclyEditable && idx == 0) {
                    callEditGroupAPI()
                } else if (::communityData.isInitialized && !communityData.lmPubliclyEditable && idx == 1) {
                    callEditGroupAPI()
                }
            }
        })

        // The workspace is cached in preferences as JSON under "workSpaceDetails". Gson turns it
        // into a WorkspacesEntity here only to read whoCanJoin.
        val workspaceDetails = Pref.getValue(context, "workSpaceDetails", "")
        val workspaceEntity = Gson().fromJson<ActiveWorkSpacesAPIResponseModel.DataEntity.WorkspacesEntity>(
            workspaceDetails,
            ActiveWorkSpacesAPIResponseModel.DataEntity.WorkspacesEntity::class.java
        )
        etDomainName.setText(workspaceEntity.whoCanJoin)

        // Maps the cached can_invite string to a radio button. Any value other than "everyone" or
        // "owners_and_admins", including the default, checks rbOwner. The same strings are written
        // back after a successful save.
        if (Pref.getValue(context, "can_invite", "") == "everyone") {
            rgPermissions.check(R.id.rbAnyone)
        } else if (Pref.getValue(context, "can_invite", "") == "owners_and_admins") {
            rgPermissions.check(R.id.rbAdmin_Owner)
        } else {
            rgPermissions.check(R.id.rbOwner)
        }

        // When an enterprise_id is cached, the invitation and domain sections are hidden.
        // callPermissionSettingsAPI still reads both controls and sends their values.
        if(Pref.getValue(context, "enterprise_id", "") != ""){
            findViewById<LinearLayout>(R.id.ll_invitation_permissions).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_domain).visibility = View.GONE
        }else{
            findViewById<LinearLayout>(R.id.ll_invitation_permissions).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_domain).visibility = View.VISIBLE
        }

        ivBack = findViewById(R.id.img_back)
        ivBack.setOnClickListener(View.OnClickListener { finish() })
        // Called last, after the views are bound, because its callback checks a button in
        // rg_lm_settings.
        callMandatoryCommunityAPI()
    }

    /**
     * Only a field that isEditTextValid accepts and isValidDomain rejects fails: it gets an error
     * and focus. A field that isEditTextValid rejects passes with its error cleared, so it does
     * not block saving.
     */
    private fun validateDomain(): Boolean {
        var flag = true

        if (!ValidationManager.isEditTextValid(etDomainName)) {
            etDomainName.error = null
        } else {
            if (!ValidationManager.isValidDomain(etDomainName)) {
                flag = false
                etDomainName.error = getString(R.string.err_msg_valid_domain)
                etDomainName.requestFocus()
            } else {
                etDomainName.error = null
            }
        }
        return flag
    }

    private fun callMandatoryCommunityAPI() {

        // The workspace id comes from preferences and is appended to the community URL. The full
        // URL is passed to the client rather than a path parameter.
        val workSpaceId = Pref.getValue(context, "workSpaceId", "")

        progressUtils.showProgressDialog()
        val mandatory_community_url = "https://functions.example/api/workspace/community/" + workSpaceId
        Log.d("community_url: ", mandatory_community_url)

        ApiClient1.getClient().mandatory_community(getAuthTokenFirebase(context), mandatory_community_url)
            .enqueue(object : Callback<MandatoryCommunityResponseModel> {
                override fun onResponse(
                    call: Call<MandatoryCommunityResponseModel>,
                    response: Response<MandatoryCommunityResponseModel>
                ) {
                    progressUtils.dismissProgressDialog()
                    Log.d("MandatoryCommunity: ", Gson().toJson(response.body()))
                    // Dispatch by status: 500 shows a generic alert, 200 stores the community, 401
                    // refreshes the token, and any other code shows the "message" from the JSON
                    // error body.
                    if (response.code() == 500) {
                        progressUtils.dismissProgressDialog()
                        AlertUtils.showSimpleAlert(context, true,"Error", context.getString(R.string.response_error))
                    } else if (response.code() == 200) {
                        progressUtils.dismissProgressDialog()
                        // The community uid is stored under "community_id". callEditGroupAPI reads
                        // it back from preferences as the id of the community to edit.
                        val communityId = response.body()!!.data.uid
                        Pref.setValue(context, "community_id", communityId)
                        communityData = response.body()!!.data

                        // Checks the button that matches the loaded value. An unchanged selection
                        // then fails both comparisons in the save listener, so no edit is sent.
                        if (communityData.lmPubliclyEditable) {
                            findViewById<RadioGroup>(R.id.rg_lm_settings).check(R.id.rb_editable);
                        } else {
                            findViewById<RadioGroup>(R.id.rg_lm_settings).check(R.id.rb_restricted);
                        }

                    } else if (response.code() == 401) {
                        // Only the token is refreshed here. On success, refreshToken retries
                        // this load while no community data has been loaded yet.
                        refreshToken()
                    }else {
                        progressUtils.dismissProgressDialog()
                        val errorText: String
                        if (response.errorBody() != null) {
                            try {
                                // The error body can be read only once. A body that is not JSON,
                                // or has no "message" key, throws JSONException and falls back to
                                // the generic alert.
                                val jsonObject = JSONObject(response.errorBody()!!.string())
                                errorText = jsonObject.get("message").toString()
                                AlertUtils.showSimpleAlert(context, "", errorText)
                            } catch (e: IOException) {
                                AlertUtils.showSimpleAlert(
                                    context,
                                    "",
                                    getString(R.string.response_error)
                                )
                                e.printStackTrace()
                            } catch (e: JSONException) {
                                AlertUtils.showSimpleAlert(
                                    context,
                                    "",
                                    getString(R.string.response_error)
                                )
                                e.printStackTrace()
                            }
                        } else {
                            AlertUtils.showSimpleAlert(
                                context,
                                "",
                                getString(R.string.response_error)
                            )
                        }
                    }
                }

                // A transport or parse failure shows a generic alert. It does not retry, and
                // communityData stays unset, so later saves skip the community edit.
                override fun onFailure(call: Call<MandatoryCommunityResponseModel>, t: Throwable) {
                    progressUtils.dismissProgressDialog()
                    AlertUtils.showSimpleAlert(context, true,"Error",context.getString(R.string.response_error))
                }
            })
    }

    /**
     * Rebuilds the whole community record from communityData and the stored community id. Only
     * isLMPubliclyEditable comes from the current screen state.
     */
    private fun callEditGroupAPI() {
        progressUtils.showProgressDialog()

        // The selection is read again here rather than passed in. Index 1 sends "true"; index 0,
        // or -1 with nothing checked, sends "false".
        val selectId = (findViewById<View>(R.id.rg_lm_settings) as RadioGroup).checkedRadioButtonId
        val radioButton = findViewById<View>(selectId) as RadioButton?
        val idx = (findViewById<View>(R.id.rg_lm_settings) as RadioGroup).indexOfChild(radioButton)

        // The string map collects the values before they are wrapped as request parts. Not every
        // key placed in it is sent below.
        val params: HashMap<String, String> = HashMap()
        val workspaceId = Pref.getValue(context, "workSpaceId", "")
        params["workspaceId"] = workspaceId
        params["name"] = communityData.name
        params["communityType"] = communityData.communityType
        params["description"] = communityData.description
        params["whoCanPost"] = communityData.whoCanPost
        params["url"] = communityData.url
        params["isDefaultCommunity"] = communityData.isIsDefaultCommunity.toString()
        params["notifyMemberEveryPost"] = communityData.isNotifyMemberEveryPost.toString()
        params["showMembersAndCount"] = communityData.isShowMembersAndCount.toString()
        if (idx == 1) {
            params["isLMPubliclyEditable"] = "true"
        }else {
            params["isLMPubliclyEditable"] = "false"
        }
        params["coverPhoto"] = communityData.coverPhoto
        params["profilePhoto"] = communityData.profilePhoto
        params["profilePhotoURL"] = communityData.profilePhotoURL
        params["coverPhotoURL"] = communityData.coverPhotoURL

        val workSpaceId: RequestBody
        val nameBody: RequestBody
        val url: RequestBody
        val restriction: RequestBody
        val communityType: RequestBody
        val cDescription: RequestBody
        val cprofileImageUrl: RequestBody
        val cCoverImageUrl: RequestBody
        try {
            // Each value becomes its own RequestBody with media type multipart/form-data and is
            // passed as a separate argument. Any exception thrown while building the parts or
            // enqueuing is caught at the end of this method and only printed.
            workSpaceId = RequestBody.create(MediaType.parse("multipart/form-data"), params["workspaceId"])
            nameBody = RequestBody.create(MediaType.parse("multipart/form-data"), params["name"])
            url = RequestBody.create(MediaType.parse("multipart/form-data"), params["url"])
            restriction = RequestBody.create(MediaType.parse("multipart/form-data"), params["whoCanPost"])
            communityType = RequestBody.create(MediaType.parse("multipart/form-data"), params["communityType"])
            cDescription = RequestBody.create(MediaType.parse("multipart/form-data"), params["description"])
            cprofileImageUrl = RequestBody.create(MediaType.parse("multipart/form-data"), params["profilePhotoURL"])
            cCoverImageUrl = RequestBody.create(MediaType.parse("multipart/form-data"), params["coverPhotoURL"])
            val isLMPubliclyEditableBody =
                RequestBody.create(MediaType.parse("multipart/form-data"), params["isLMPubliclyEditable"])


            // The community id comes from preferences, as stored by the load callback. The token
            // comes from getAuthTokenFirebase, which after a refresh returns the new token.
            ApiClient1.getClient().edit_community(
                getAuthTokenFirebase(context),
                Pref.getValue(context, "community_id", ""),
                workSpaceId,
                nameBody,
                communityType,
                restriction,
                url,
                cDescription,
                cprofileImageUrl,
                cCoverImageUrl,
                isLMPubliclyEditableBody
            )
                .enqueue(object : Callback<CreateCommunityResponseModel> {
                    override fun onResponse(
                        call: Call<CreateCommunityResponseModel>,
                        response: Response<CreateCommunityResponseModel>
                    ) {
                        progressUtils.dismissProgressDialog()
                        // On 200 only the dialog is dismissed, and communityData is left as
                        // loaded. For example, loaded true then saved as restricted: saving again
                        // with no change still differs from the stored true and sends the edit
                        // again.
                        if (response.code() == 500) {
                            progressUtils.dismissProgressDialog()
                            AlertUtils.showSimpleAlert(context, true,"Error",context.getString(R.string.response_error))
                        } else if (response.code() == 200) {
                            progressUtils.dismissProgressDialog()
                        } else if (response.code() == 401) {
                            if (response.errorBody() != null) {
                                refreshToken()
                            } else {
                                AlertUtils.showSimpleAlert(
                                    context,
                                    "",
                                    getString(R.string.response_error)
                                )
                            }
                        } else {
                            if (response.errorBody() != null) {
                                try {
                                    // Here the raw text of the error body is shown as it is. The
                                    // other callbacks in this class extract its "message" field
                                    // instead.
                                    val errorText = response.errorBody()!!.string()
                                    AlertUtils.showSimpleAlert(context, "", errorText)
                                } catch (e: IOException) {
                                    AlertUtils.showSimpleAlert(
                                        context,
                                        "",
                                        getString(R.string.response_error)
                                    )
                                    e.printStackTrace()
                                } catch (e: JSONException) {
                                    AlertUtils.showSimpleAlert(
                                        context,
                                        "",
                                        getString(R.string.response_error)
                                    )
                                    e.printStackTrace()
                                }
                            } else {
                                AlertUtils.showSimpleAlert(
                                    context,
                                    "",
                                    getString(R.string.response_error)
                                )
                            }
                        }
                    }

                    override fun onFailure(call: Call<CreateCommunityResponseModel>, t: Throwable) {
                        progressUtils.dismissProgressDialog()
                        AlertUtils.showSimpleAlert(context,true,"Error", context.getString(R.string.response_error))
                    }
                })
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Exchanges the cached refresh token for new auth and refresh tokens and stores both. It
     * follows up with callEditGroupAPI once the community is loaded, else it retries the load.
     */
    fun refreshToken() {
        // The cached refresh token is the only value sent. No auth header is passed to
        // reset_token.
        val params = HashMap<String, String>()
        val refreshToken = Pref.getValue(context, "refresh_token", "")
        params["refresh_token"] = refreshToken

        progressUtils.showProgressDialog()
        ApiClient1.getClient().reset_token(params).enqueue(object : Callback<ResetTokenAPIResponse> {
            override fun onResponse(
                call: Call<ResetTokenAPIResponse>,
                response: Response<ResetTokenAPIResponse>
            ) {
                progressUtils.dismissProgressDialog()
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog()
                    AlertUtils.showSimpleAlert(context,true,"Error",context.getString(R.string.response_error))
                } else if (response.code() == 200) {
                    // The new JWT overwrites "auth_token" and the new refresh token overwrites
                    // "refresh_token". Both are written before the retry below runs.
                    Pref.setValue(
                        context,
                        "auth_token",
                        response.body()!!.googleLogin.jwtToken
                    )
                    Pref.setValue(
                        context,
                        "refresh_token",
                        response.body()!!.googleLogin.refreshToken
                    )
                    // This retries the community edit, or the load if it has not succeeded, with
                    // the new token. The next request reads it from preferences through
                    // getAuthTokenFirebase.
                    if (::communityData.isInitialized) callEditGroupAPI() else callMandatoryCommunityAPI()

                } else {
                    progressUtils.dismissProgressDialog()
                    // For codes other than 200 and 500, a message in the parsed body is shown if
                    // there is one. Otherwise a 400 shows the "message" from the error JSON, and
                    // anything else shows the generic text.
                    if (response.body() != null) {
                        AlertUtils.showSimpleAlert(context, "", response.body()!!.message)
                    } else if (response.code() == 400) {
                        if (response.errorBody() != null) {
                            try {
                                val jsonObject =
                                    JSONObject(response.errorBody()!!.string())
                                val errorText = jsonObject.get("message").toString()
                                AlertUtils.showSimpleAlert(context, "", errorText)
                            } catch (e: IOException) {
                                AlertUtils.showSimpleAlert(
                                    context,
                                    "",
                                    getString(R.string.response_error)
                                )
                                e.printStackTrace()
                            } catch (e: JSONException) {
                                AlertUtils.showSimpleAlert(
                                    context,
                                    "",
                                    getString(R.string.response_error)
                                )
                                e.printStackTrace()
                            }
                        } else {
                            AlertUtils.showSimpleAlert(
                                context,
                                "",
                                getString(R.string.response_error)
                            )
                        }
                    } else {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error))
                    }
                }
            }

            // A failure shows a generic alert, and the call that got the 401 is not retried.
            override fun onFailure(call: Call<ResetTokenAPIResponse>, t: Throwable) {
                progressUtils.dismissProgressDialog()
                AlertUtils.showSimpleAlert(context,true,"Error",context.getString(R.string.response_error))
            }
        })
    }

    /**
     * Sends the invitation permission, domain and ids as a plain map. It uses getApiClient and
     * getAuthToken, not ApiClient1 and getAuthTokenFirebase. A 401 here goes to the generic error
     * branch rather than refreshToken.
     */
    private fun callPermissionSettingsAPI() {
        val selectedId = rgPermissions.checkedRadioButtonId
        val radioButton = findViewById<View>(selectedId) as RadioButton?
        val idx = rgPermissions.indexOfChild(radioButton)
        val params: HashMap<String, String> = HashMap()
        val workspaceId = Pref.getValue(context, "workSpaceId", "")
        params["workspace_id"] = workspaceId
        // The enterprise id is sent even when none is cached, using the same value that decided
        // whether the sections were hidden.
        params["enterprise_id"] = Pref.getValue(context, "enterprise_id", "")
        params["who_can_join"] = etDomainName.text.toString()

        // With nothing checked, idx is -1 and no "permission" key is added to the map.
        when (idx) {
            0 -> params["permission"] = "owners"
            1 -> params["permission"] = "owners_and_admins"
            2 -> params["permission"] = "everyone"
        }
        Log.d("Params: ", params.toString())

        progressUtils.showProgressDialog()
        getApiClient(context).set_workspace_permissions(getAuthToken(context), params)
            .enqueue(object : Callback<WorkspacePermissionResponseModel> {
                override fun onResponse(
                    call: Call<WorkspacePermissionResponseModel>,
                    response: Response<WorkspacePermissionResponseModel>
                ) {
                    progressUtils.dismissProgressDialog()
                    if (response.code() == 500) {
                        progressUtils.dismissProgressDialog()
                        AlertUtils.showSimpleAlert(context,true,"Error",context.getString(R.string.response_error))
                    } else if (response.code() == 200) {
                        progressUtils.dismissProgressDialog()
                        // The server's message is shown on success. body() is expected to be
                        // present on a 200 response.
                        AlertUtils.showSimpleAlert(context, "", response.body()!!.message)

                        // The selection is read again when the response arrives and cached as
                        // can_invite for the next launch. For example, index 1 caches
                        // "owners_and_admins", and the next init then checks rbAdmin_Owner.
                        val selectedId = rgPermissions.checkedRadioButtonId
                        val radioButton = findViewById<View>(selectedId) as RadioButton?
                        val idx = rgPermissions.indexOfChild(radioButton)
                        var permission = ""
                        when (idx) {
                            0 -> permission = "owners"
                            1 -> permission = "owners_and_admins"
                            2 -> permission = "everyone"
                        }
                        Pref.setValue(context, "can_invite", permission)

                    } else {
                        // The other codes, 401 included, show the "message" from the JSON error
                        // body. They fall back to the generic text when there is no body or it
                        // cannot be read or parsed.
                        progressUtils.dismissProgressDialog()
                        if (response.errorBody() != null) {
                            try {
                                val jsonObject = JSONObject(response.errorBody()!!.string())
                                val errorText = jsonObject.get("message").toString()
                                AlertUtils.showSimpleAlert(context, "", errorText)
                            } catch (e: IOException) {
                                AlertUtils.showSimpleAlert(
                                    context,
                                    "",
                                    getString(R.string.response_error)
                                )
                                e.printStackTrace()
                            } catch (e: JSONException) {
                                AlertUtils.showSimpleAlert(
                                    context,
                                    "",
                                    getString(R.string.response_error)
                                )
                                e.printStackTrace()
                            }
                        } else {
                            AlertUtils.showSimpleAlert(
                                context,
                                "",
                                getString(R.string.response_error)
                            )
                        }
                    }
                }

                // A transport failure shows a generic alert, and can_invite keeps its previous
                // value.
                override fun onFailure(call: Call<WorkspacePermissionResponseModel>, t: Throwable) {
                    progressUtils.dismissProgressDialog()
                    AlertUtils.showSimpleAlert(context,true,"Error",context.getString(R.string.response_error))
                }
            })
    }
}
