/*
 * Lets the user copy a collection into one of their workspaces. The collection id comes from the
 * launching intent, and the current workspace comes from a JSON preference. A list of joined
 * workspaces is loaded for the enterprise, with the current one left out, and the user's picks
 * come back through onWorkspaceSelection into tempWorkSpacesId. The duplicate button sends the
 * last pick, or the current workspace id when nothing is picked. A 401 runs refreshToken, which
 * stores the new tokens and calls duplicateDallalinAPIData again, and a success opens a dialog
 * whose OK button closes the screen.
 */
package com.dallalin.app.ui.activity

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.dallalin.app.R
import com.dallalin.app.network.api.ApiClient1
import com.dallalin.app.network.responseModel.ActiveWorkSpacesAPIResponseModel
import com.dallalin.app.network.responseModel.DuplicateLMResponseModel
import com.dallalin.app.network.responseModel.JoinedWorkSpacesAPIResponseModel
import com.dallalin.app.network.responseModel.ResetTokenAPIResponse
import com.dallalin.app.ui.adapter.DuplicateWorkspaceListAdapter
import com.dallalin.app.utils.Pref
import com.dallalin.app.utils.commons.AlertUtils
import com.dallalin.app.utils.commons.ImageUtils

import java.io.IOException

import kotlinx.android.synthetic.main.activity_duplicate_lm.*

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements the adapter's callback interface and passes itself as this@DuplicateLMActivity when
 * building each adapter, so row picks arrive in onWorkspaceSelection.
 */
class DuplicateLMActivity : BaseActivity(), DuplicateWorkspaceListAdapter.DuplicateWorkspaceInterface {


    /**
     * This first value is replaced in initView by a manager built on the activity, and that second
     * one is the manager attached to the RecyclerView.
     */
    private var linearLayoutManager: LinearLayoutManager = LinearLayoutManager(context)
    /**
     * The adapter receives this same list instance. It is cleared and refilled on every successful
     * list load, so a reload replaces the old rows instead of adding to them.
     */
    private var workSpaceSelectionModelList: ArrayList<JoinedWorkSpacesAPIResponseModel.DataEntity.WorkspacesEntity> = ArrayList()
    /**
     * Parsed from the "workSpaceDetails" preference in initView and read there right away for the
     * logo and name. Being lateinit, any read before that assignment throws.
     */
    lateinit var workSpaceObj: ActiveWorkSpacesAPIResponseModel.DataEntity.WorkspacesEntity
    /**
     * A new adapter is built on each successful list response, so this always refers to the latest
     * one.
     */
    private lateinit var adapter: DuplicateWorkspaceListAdapter
    /**
     * Assigned only in showDuplicateAlert. The OK handler from duplicateClickListener dismisses
     * this field, so it relies on the dialog having been created first.
     */
    private lateinit var duplicateDialog: Dialog
    var selectedWorkSpacesId: ArrayList<String> = ArrayList()
    /**
     * Holds the ids picked from the list in the order they were picked. An empty list means the
     * duplicate goes to the current workspace.
     */
    var tempWorkSpacesId: ArrayList<String> = ArrayList()
    /**
     * Keeps its empty default when the bundle has no "collectionId" key, and in that case the
     * empty value is sent in the duplicate request.
     */
    var collectionId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Calls the BaseActivity helper with the light primary colour, before the layout is
        // inflated.
        this.setFullScreen(this, ContextCompat.getColor(this, R.color.colorPrimaryLight))
        // The layout must be set before initView, because initView reaches the views through the
        // synthetic properties of activity_duplicate_lm.
        setContentView(R.layout.activity_duplicate_lm)
        // Runs before initView so collectionId is filled before any button that starts a duplicate
        // is wired.
        getBundleData()
        initView()
    }

    /*** Bundle data of collection duplicate***/
    fun getBundleData() {
        val intent = intent
        if (intent != null) {
            // The values are read from a nested Bundle stored under "bundle_data", not from the
            // intent's top-level extras.
            val b = intent.getBundleExtra("bundle_data")
            if (b != null) {
                if (b.containsKey("collectionId")) {
                    // The non-null assertion throws if the key exists but maps to a null string.
                    collectionId = b.getString("collectionId")!!
                }
            }
        }
    }

    private fun initView() {
        linearLayoutManager = LinearLayoutManager(this)
        rc_workspaces.layoutManager = linearLayoutManager

        // Deserialises the stored workspace JSON into the active-workspace model, whose logo and
        // name fill the header below.
        workSpaceObj = Gson().fromJson(
            Pref.getValue(context, "workSpaceDetails", ""),
            ActiveWorkSpacesAPIResponseModel.DataEntity.WorkspacesEntity::class.java
        )
        // Glide decodes the logo as a bitmap, centre-crops it, and hands it to the rounded target
        // that ImageUtils builds around ivProfile.
        Glide.with(context)
            .asBitmap()
            .centerCrop()
            .load(workSpaceObj.workspaceLogo)
            .into(ImageUtils.getRoundedImageTarget(context, ivProfile, 150f))
        txt_current_ws.text = workSpaceObj.name;

        // Acts only when a list pick exists. It marks the current-workspace radio active, reloads
        // the list and empties the picks, so a later duplicate falls back to the current workspace
        // id.
        img_work_space_selection_radio_button.setOnClickListener(View.OnClickListener {
                if(tempWorkSpacesId.size != 0){
                img_work_space_selection_radio_button.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_rb_active))
                callCanJoinWorkspacesListAPI()
                // The picks are cleared right after the request is queued, without waiting for the
                // list response.
                tempWorkSpacesId.clear()
            }
        })

        btn_duplicate.setOnClickListener(View.OnClickListener {
            // Starts the duplicate request with whatever target tempWorkSpacesId holds at the
            // moment of the tap.
            duplicateDallalinAPIData()
        })
        img_back.setOnClickListener { finish() }
        btn_cancel.setOnClickListener { finish() }
        // First load of the target list when the screen opens.
        callCanJoinWorkspacesListAPI()

    }


    /**
     * Fetches the workspaces the user has joined in the stored enterprise and fills the
     * RecyclerView, leaving out the current workspace.
     */
    private fun callCanJoinWorkspacesListAPI() {
        // Every branch of onResponse and onFailure dismisses this progress dialog, so it never
        // stays on screen after the call ends.
        progressUtils.showProgressDialog()
        var hMapWorkSpacesList: HashMap<String, String> =
            HashMap<String, String>()
        hMapWorkSpacesList["enterprise_id"] =
            Pref.getValue(context, "enterprise_id", "")

        // Uses getApiClient with getAuthToken, while the duplicate call uses ApiClient1 with
        // getAuthTokenFirebase.
        val call: Call<JoinedWorkSpacesAPIResponseModel> = getApiClient(context).joined_workspaces(
            getAuthToken(context),
            hMapWorkSpacesList
        )
        call.enqueue(object : Callback<JoinedWorkSpacesAPIResponseModel> {
            override fun onResponse(
                call: Call<JoinedWorkSpacesAPIResponseModel>,
                response: Response<JoinedWorkSpacesAPIResponseModel>
            ) {
                // Dismissed before any branch runs. The dismissals inside the branches repeat this
                // step.
                progressUtils.dismissProgressDialog()
                Log.d("JoinedWorkSpacesRes: ", Gson().toJson(response.body()))
                // Branches on the HTTP status. 500 shows a generic error, 200 fills the list, 410
                // shows the server message and then logs out, and any other code shows the error
                // body's message.
                when {
                    response.code() == 500 -> {
                        progressUtils.dismissProgressDialog()
                        AlertUtils.showSimpleAlert(
                            context,
                            true,
                            "Error",
                            context.getString(R.string.response_error)
                        )

                    }
                    response.code() == 200 -> {
                        progressUtils.dismissProgressDialog()
                        if (response.body() != null) {
                            workSpaceSelectionModelList.clear()
                            workSpaceSelectionModelList.addAll(response.body()!!.data.workspaces)
                            val id: String = Pref.getValue(context, "workSpaceId", "")
                            // Finds the last entry whose id equals the stored "workSpaceId". For
                            // example, rows [A, B, C] with current id B give objPos 1 and leave
                            // [A, C]. No match gives -1, and the list stays as it is.
                            val objPos: Int = workSpaceSelectionModelList.indexOfLast { it?.id == id }
                            // The current workspace is not offered as a duplicate target
                            if (objPos >= 0) {
                                workSpaceSelectionModelList.removeAt(objPos)
                            }
                            // Rebuilt around the refreshed list instance, with this activity as
                            // the selection callback.
                            adapter = DuplicateWorkspaceListAdapter(
                                context, workSpaceSelectionModelList, this@DuplicateLMActivity
                            )
                            rc_workspaces.adapter = adapter
                        } else {
                            if (response.errorBody() != null) {
                                try {
                                    // Reads the error body as JSON and shows its "message" field.
                                    // An IOException while reading, or a JSONException for a body
                                    // that isn't JSON or has no "message", falls back to the
                                    // generic error text.
                                    val jObjError: JSONObject = JSONObject(response.errorBody()!!.string())
                                    AlertUtils.showSimpleAlert(
                                        context,
                                        "",
                                        jObjError.get("message").toString()
                                    )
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
                    // Only a readable JSON error body leads to logOut(null), through the alert's
                    // callback. The fallback alerts for 410 show the generic error and do not log
                    // out.
                    response.code() == 410 -> {
                        progressUtils.dismissProgressDialog()
                        if (response.errorBody() != null) {
                            try {
                                val jObjError: JSONObject = JSONObject(response.errorBody()!!.string())
                                AlertUtils.showSimpleAlert(
                                    context,
                                    "",
                                    jObjError.get("message").toString()
                                ) { logOut(null) }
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
                    else -> {
                        progressUtils.dismissProgressDialog()
                        if (response.errorBody() != null) {
                            try {
                                val jObjError: JSONObject = JSONObject(response.errorBody()!!.string())
                                AlertUtils.showSimpleAlert(
                                    context,
                                    "",
                                    jObjError.get("message").toString()
                                )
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
            }

            // Reached on network errors or when the response can't be turned into the model. The
            // handling is the same as the 500 branch.
            override fun onFailure(call: Call<JoinedWorkSpacesAPIResponseModel>, t: Throwable) {
                progressUtils.dismissProgressDialog()
                AlertUtils.showSimpleAlert(
                    context,
                    true,
                    "Error",
                    context.getString(R.string.response_error)
                )
            }
        })
    }

    /*** On confirmation of successful duplicate of collection ***/
    private fun duplicateClickListener(): View.OnClickListener {
        // Dismisses the success dialog and then closes the activity, so confirming a duplicate
        // returns to the previous screen.
        return View.OnClickListener {
            duplicateDialog.dismiss()
            finish()
        }
    }

    /*** Duplicate collection api integration ***/
    fun duplicateDallalinAPIData() {

        // The request carries three string fields: the target workspaceId, the collectionId and
        // the stored refreshToken.
        val data: HashMap<String, String> = HashMap()
        if (tempWorkSpacesId.size == 0) {
                // With no pick, the target is the current workspace id from preferences.
                data["workspaceId"] =
                    Pref.getValue(
                        context,
                        "workSpaceId",
                        ""
                    )
        } else {
            // Every pick in the list adapter appends to this list, so the last entry is the
            // user's latest choice; the list is emptied only when the current-workspace radio
            // button is tapped.
            data["workspaceId"] = tempWorkSpacesId.last()
        }
            data["collectionId"] = collectionId
            // Read from preferences at each call, so a retry after refreshToken sends the newly
            // stored value.
            data["refreshToken"] =
                Pref.getValue(context, "refresh_token", "")
        progressUtils.showProgressDialog()
        // Sends the map through ApiClient1 with the Firebase-style auth token, and handles the
        // reply asynchronously on the callback below.
        ApiClient1.getClient()
            .duplicate_collection(getAuthTokenFirebase(context), data)
            .enqueue(object : Callback<DuplicateLMResponseModel> {
                override fun onResponse(
                    call: Call<DuplicateLMResponseModel>,
                    response: Response<DuplicateLMResponseModel>
                ) {
                    // Dismissed before branching on the status, so the 401 path starts its own
                    // progress dialog in refreshToken.
                    progressUtils.dismissProgressDialog()

                    when {
                        response.code() == 500 -> {
                            progressUtils.dismissProgressDialog()
                            AlertUtils.showSimpleAlert(
                                context,
                                true,
                                "Error",
                                context.getString(R.string.response_error)
                            )

                        }
                        // The duplicated collection's name from the response body becomes the
                        // dialog message, and the title is the alert_duplicate string.
                        response.code() == 200 -> {
                            progressUtils.dismissProgressDialog()

                            val name: String = response.body()!!.data.name
                            showDuplicateAlert(
                                context,
                                context.getString(R.string.alert_duplicate),
                                name
                            )
                        }
                        // A 401 with an error body runs refreshToken, and a successful refresh
                        // calls this method again. So each 401 that carries a body leads to one
                        // refresh and one retry.
                        response.code() == 401 -> {
                            if (response.errorBody() != null) {
                                refreshToken()
                            } else {
                                AlertUtils.showSimpleAlert(
                                    context,
                                    "",
                                    getString(R.string.response_error)
                                )
                            }
                        }

                        else -> {
                            // Other codes show the server's "message" from the JSON error body, or
                            // the generic error text when the body is missing or can't be parsed.
                            if (response.errorBody() != null) {
                                try {
                                    val jObjError: JSONObject = JSONObject(response.errorBody()!!.string())
                                    AlertUtils.showSimpleAlert(
                                        context,
                                        "",
                                        jObjError.get("message").toString()
                                    )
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
                }

                // A transport failure shows the generic error and leaves tempWorkSpacesId as it
                // is, so pressing duplicate again reuses the same target.
                override fun onFailure(call: Call<DuplicateLMResponseModel>, t: Throwable) {
                    progressUtils.dismissProgressDialog()
                    AlertUtils.showSimpleAlert(
                        context,
                        true,
                        "Error",
                        context.getString(R.string.response_error)
                    )
                }
            })
    }

    /*** Success alert after successful duplicate collection ***/
    fun showDuplicateAlert(context: Context, title: String, message: String): Dialog {
        // Each call builds a new Dialog and stores it in the field that the OK listener dismisses.
        duplicateDialog = Dialog(context)
        try {
            // Android requires requestWindowFeature to be called before setContentView, so this
            // order must stay.
            duplicateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            // The transparent window background lets the dialog_duplicate layout's own background
            // show with nothing drawn behind it.
            duplicateDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            duplicateDialog.setContentView(R.layout.dialog_duplicate)

            val tvTitle = duplicateDialog.findViewById<View>(R.id.tvTitle) as TextView
            val tvMessage = duplicateDialog.findViewById<View>(R.id.tvMessage) as TextView
            // These casts throw if the layout lacks one of these ids, and the catch below then
            // logs the error.
            val btnOk = duplicateDialog.findViewById<View>(R.id.btnOk) as Button

            tvTitle.text = title
            tvMessage.text = message
            btnOk.setOnClickListener(duplicateClickListener())
            duplicateDialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return duplicateDialog
    }

    /*** On Reset Token ***/
    fun refreshToken() {
        // Builds the reset request from the stored "refresh_token". The map key here is
        // "refresh_token", while the duplicate request uses "refreshToken".
        val data: HashMap<String, String> = HashMap()
        data["refresh_token"] =
            Pref.getValue(context, "refresh_token", "")
        progressUtils.showProgressDialog()
        // This call passes no auth header and sends only the refresh token map.
        ApiClient1.getClient().reset_token(data).enqueue(object : Callback<ResetTokenAPIResponse> {
            override fun onResponse(
                call: Call<ResetTokenAPIResponse>, response: Response<ResetTokenAPIResponse>
            ) {
                progressUtils.dismissProgressDialog()
                when {
                    response.code() == 500 -> {
                        progressUtils.dismissProgressDialog()
                        AlertUtils.showSimpleAlert(
                            context,
                            true,
                            "Error",
                            context.getString(R.string.response_error)
                        )

                    }
                    // Saves the new JWT as "auth_token" and the new refresh token, then retries
                    // the duplicate so it runs with the updated preferences.
                    response.code() == 200 -> {
                        val responseBody: ResetTokenAPIResponse.GoogleLoginEditAnswerResponseModel =
                            response.body()!!.googleLogin

                        Pref.setValue(
                            context,
                            "auth_token",
                            responseBody.jwtToken
                        )
                        Pref.setValue(
                            context,
                            "refresh_token",
                            responseBody.refreshToken
                        )
                        duplicateDallalinAPIData()
                    }
                    else -> {
                        progressUtils.dismissProgressDialog()
                        // For codes other than 200 and 500, a parsed body shows its message. With
                        // no body, only a 400 tries to read the JSON error body, and all other
                        // codes show the generic error.
                        if (response.body() != null) {
                            AlertUtils.showSimpleAlert(context, "", response.body()!!.message)
                        } else {
                            if (response.code() == 400) {
                                if (response.errorBody() != null) {
                                    try {
                                        val jObjError: JSONObject =
                                            JSONObject(response.errorBody()!!.string())
                                        AlertUtils.showSimpleAlert(
                                            context,
                                            "",
                                            jObjError.get("message").toString()
                                        )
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
                                AlertUtils.showSimpleAlert(
                                    context,
                                    "",
                                    getString(R.string.response_error)
                                )
                            }
                        }
                    }
                }
            }

            // A failure to reach the reset endpoint ends the retry chain: only the generic error
            // alert is shown.
            override fun onFailure(call: Call<ResetTokenAPIResponse>, t: Throwable) {
                progressUtils.dismissProgressDialog()
                AlertUtils.showSimpleAlert(
                    context,
                    true,
                    "Error",
                    context.getString(R.string.response_error)
                )
            }
        })
    }

    /**
     * Called by DuplicateWorkspaceListAdapter through the interface when a row is chosen.
     */
    override fun onWorkspaceSelection(workspaceId: String) {
                // Each pick is appended, so choosing two workspaces in turn leaves two ids here
                // and the last one is the target sent by the duplicate call.
                tempWorkSpacesId.add(workspaceId!!)
                // The add above comes first, so this check passes on every call, and any list pick
                // switches the current-workspace radio to its inactive drawable.
                if (tempWorkSpacesId.size != 0) {
                    img_work_space_selection_radio_button.setImageDrawable(
                        ContextCompat.getDrawable(context, R.drawable.ic_rb_inactive)
                    )
                }
            }
}
