/*
 * Shows a paged list of activity entries for one collection and lets the user ask the server to
 * email an export of them. onCreate calls init, which reads the collection from the launching
 * bundle, wires the views, attaches an endless-scroll listener and requests the first page with an
 * empty cursor. Each successful page either replaces or extends activityInfo, the list shared with
 * the adapter, and stores the server's next cursor for the following scroll. When either request
 * gets a 401, refreshToken stores new tokens and then repeats the list call or the export,
 * depending on retryExport.
 */
package com.dallalin.app.ui.activity

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dallalin.app.R
import com.dallalin.app.network.api.ApiClient1
import com.dallalin.app.network.responseModel.LMActivitiesResponseModel
import com.dallalin.app.network.responseModel.ResetTokenAPIResponse
import com.dallalin.app.network.responseModel.SendEmailResponseModel
import com.dallalin.app.ui.adapter.DallaLinActivitiesAdapter
import com.dallalin.app.utils.Pref
import com.dallalin.app.utils.commons.AlertUtils
import kotlinx.android.synthetic.main.activity_assignees.*
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import java.io.IOException

/**
 * Screen for the collection named in the launching intent; the fields below hold the state that
 * the scroll listener and the network callbacks share.
 */
class DallaLinActivities : BaseActivity() {
    lateinit var activitiesAdapter: DallaLinActivitiesAdapter
    var isLoading: Boolean = false
    /**
     * Decides whether a successful list response appends to activityInfo (true) or replaces it
     * (false); onLoadMore sets it to true before asking for a further page.
     */
    var isPagination: Boolean = false
    /**
     * These two come from the bundle in getBundleData and are sent as collectionId and type in
     * both the list and export requests; they stay empty when the bundle has no collectionId.
     */
    var collectionId: String = ""
    var collectionType: String = ""
    /**
     * Pagination cursor from the last successful list response; while it is empty, onLoadMore
     * makes no request.
     */
    var next = ""
    /**
     * Tells refreshToken which request to repeat once new tokens are stored: true repeats
     * exportCSV, false repeats the list call with the current cursor.
     */
    private var retryExport = false

    /**
     * The same instance goes to the RecyclerView in init() and to the scroll listener in the init
     * block, so both track one scroll position.
     */
    var dallaLinListLayoutManager = LinearLayoutManager(context)
    /**
     * Responses change this list in place and then notify the adapter that was built with it, so
     * later code should keep using this same instance.
     */
    var activityInfo: ArrayList<LMActivitiesResponseModel.ActivityInfoBean> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen(this, ContextCompat.getColor(this, R.color.colorPrimaryLight))
        setContentView(R.layout.activity_assignees)
        // Runs after setContentView because init() uses the synthetic view references, which need
        // the inflated layout.
        init()
    }

    fun init() {

        // Must run before the adapter is built and before the first request, since both read
        // collectionType and collectionId.
        getBundleData()

        //Set onClick Listeners
        img_back.setOnClickListener { view -> finish() }
        txt_lm_title.text = "Activities"
        // The screen reuses the activity_assignees layout, so the reset control is hidden and the
        // status and export controls are shown.
        tvResetAll.visibility = View.GONE
        tvStatus.visibility = View.VISIBLE
        txt_export.visibility = View.VISIBLE
        txt_export.setOnClickListener {
            exportCSV()
        }

        //Set Layout Manager and Adapter
        rvAssignUser.layoutManager = dallaLinListLayoutManager
        activitiesAdapter = DallaLinActivitiesAdapter(this, activityInfo, collectionType)
        rvAssignUser.adapter = activitiesAdapter

        //Set Endless Scroll
        rvAssignUser.addOnScrollListener(scrollListener)

        //Call Get Activites API - First Time Without Token
        callGetActivitiesAPI("", next)
    }

    //Get Bundle Data
    fun getBundleData() {
        if (intent != null) {
            val bundle = intent.getBundleExtra("bundle_data")
            // Both values are read only when collectionId is present; the bundle must then also
            // carry collectionType, or the !! on it throws.
            if (bundle != null && bundle.containsKey("collectionId")) {
                collectionId = bundle.getString("collectionId")!!
                collectionType = bundle.getString("collectionType")!!
            }
        }
    }

    /**
     * Call get activity api
     */
    private fun callGetActivitiesAPI(search:String, nextToken: String) {
        //Paramaters
        val params = java.util.HashMap<String, String>()
        // Falls back to an empty workspace id when none is stored, and that empty value is still
        // sent.
        val workSpaceId = Pref.getValue(context, "workSpaceId", "")
        params["workspaceId"] = workSpaceId
        params["collectionId"] = collectionId
        params["type"] = collectionType
        // An empty token asks for the first page; a non-empty one asks for the page after the last
        // one loaded.
        params["next"] = nextToken

        Log.d("Params: ", params.toString())

        progressUtils.showProgressDialog()
        // Retrofit runs these callbacks on the Android main thread, which is why they can update
        // views and the adapter directly.
        ApiClient1.getClient().get_activities(getAuthTokenFirebase(context), params).enqueue(
            object : Callback<LMActivitiesResponseModel> {

                override fun onResponse(
                    call: Call<LMActivitiesResponseModel>,
                    response: retrofit2.Response<LMActivitiesResponseModel>
                ) {
                    // Dismissed before any branch, so the 401 path has no dialog open when
                    // refreshToken shows its own.
                    progressUtils.dismissProgressDialog()

                    if (response.code() == 500) { //Internal Server Error
                        progressUtils.dismissProgressDialog()
                        AlertUtils.showSimpleAlert(
                            context, true, "Error",
                            getString(R.string.response_error)
                        )
                    } else if (response.code() == 200) { //Success
                        progressUtils.dismissProgressDialog()
                        isLoading = false

                        //Add to list
                        if(!isPagination) {
                            activityInfo.clear()
                        }
                        // A 200 response must carry a body; a null body makes the !! throw.
                        activityInfo.addAll(response.body()!!.activityInfo)
                        // An empty cursor from the server ends paging, because onLoadMore then
                        // does nothing.
                        next = response.body()!!.next
                        activitiesAdapter.notifyDataSetChanged()

                    } else if (response.code() == 401) {
                        //Unauthorized
                        retryExport = false
                        // Clearing the flag makes the refresh repeat this list call with the
                        // current cursor, which is still empty if the first page got the 401.
                        refreshToken()
                    } else {
                        progressUtils.dismissProgressDialog()
                        if (response.errorBody() != null) {
                            try {
                                // Reading the error body can throw IOException; the JSON parse
                                // throws JSONException if the body is not JSON or has no message
                                // key, and both fall back to the generic error text.
                                val responseBody = response.errorBody()!!.string()
                                val validateMessage =
                                    JSONObject(responseBody).get("message").toString()
                                AlertUtils.showSimpleAlert(
                                    context,
                                    "",
                                    validateMessage
                                )
                            } catch (e: IOException) {
                                AlertUtils.showSimpleAlert(
                                    context, "",
                                    getString(R.string.response_error)
                                )
                                e.printStackTrace()
                            } catch (e: JSONException) {
                                AlertUtils.showSimpleAlert(
                                    context, "",
                                    getString(R.string.response_error)
                                )
                                e.printStackTrace()
                            }
                        } else {
                            AlertUtils.showSimpleAlert(
                                context, "",
                                getString(R.string.response_error)
                            )
                        }
                    }
                }

                // Reached on connection or conversion failures, when no HTTP status is available.
                override fun onFailure(call: Call<LMActivitiesResponseModel>, t: Throwable) {
                    progressUtils.dismissProgressDialog()
                    AlertUtils.showSimpleAlert(
                        context, true, "Error",
                        getString(R.string.response_error)
                    )
                }
            })
    }

    /**
     * Requests the activities export to be sent by e-mail
     */
    private fun exportCSV() {
        //Paramaters
        val params = java.util.HashMap<String, String>()
        // Same workspace, collection and type parameters as the list call, but no cursor is sent.
        val workSpaceId = Pref.getValue(context, "workSpaceId", "")
        params["workspaceId"] = workSpaceId
        params["collectionId"] = collectionId
        params["type"] = collectionType

        Log.d("Params: ", params.toString())

        progressUtils.showProgressDialog()
        ApiClient1.getClient().sendActivityEmail(getAuthTokenFirebase(context), params).enqueue(
            object : Callback<SendEmailResponseModel> {

                override fun onResponse(
                    call: Call<SendEmailResponseModel>,
                    response: retrofit2.Response<SendEmailResponseModel>
                ) {
                    progressUtils.dismissProgressDialog()

                    if (response.code() == 500) { //Internal Server Error
                        progressUtils.dismissProgressDialog()
                        AlertUtils.showSimpleAlert(
                            context, true, "Error",
                            getString(R.string.response_error)
                        )
                    } else if (response.code() == 200) { //Success
                        progressUtils.dismissProgressDialog()
                        // On success the server's own message is shown to the user, and the body
                        // must not be null.
                        AlertUtils.showSimpleAlert(
                            context, "",
                            response.body()!!.message
                        )
                    } else if (response.code() == 401) {
                        //Unauthorized
                        retryExport = true
                        refreshToken()
                    } else {
                        progressUtils.dismissProgressDialog()
                        if (response.errorBody() != null) {
                            try {
                                val responseBody = response.errorBody()!!.string()
                                val validateMessage =
                                    JSONObject(responseBody).get("message").toString()
                                AlertUtils.showSimpleAlert(
                                    context,
                                    "",
                                    validateMessage
                                )
                            } catch (e: IOException) {
                                AlertUtils.showSimpleAlert(
                                    context, "",
                                    getString(R.string.response_error)
                                )
                                e.printStackTrace()
                            } catch (e: JSONException) {
                                AlertUtils.showSimpleAlert(
                                    context, "",
                                    getString(R.string.response_error)
                                )
                                e.printStackTrace()
                            }
                        } else {
                            AlertUtils.showSimpleAlert(
                                context, "",
                                getString(R.string.response_error)
                            )
                        }
                    }
                }

                override fun onFailure(call: Call<SendEmailResponseModel>, t: Throwable) {
                    progressUtils.dismissProgressDialog()
                    AlertUtils.showSimpleAlert(
                        context, true, "Error",
                        getString(R.string.response_error)
                    )
                }
            })
    }


    //Endless Scroll Listener
    lateinit var scrollListener: EndlessRecyclerViewScrollListener

    /**
     * Runs during construction, after the property initializers above it, so
     * dallaLinListLayoutManager already exists and this listener and the RecyclerView share the
     * same layout manager.
     */
    init {
        this.scrollListener = object :
            EndlessRecyclerViewScrollListener(dallaLinListLayoutManager) {
            override fun onLoadMore(
                page: Int,
                totalItemsCount: Int,
                view: RecyclerView
            ) {
                if (!next.equals("")) {
                    // Set before the request so the response is appended to the items already
                    // shown.
                    isPagination = true
                    callGetActivitiesAPI("",next)
                }
            }
        }
    }

    /**
     * Sends the stored refresh token and, on a 200, saves both tokens it gets back before
     * repeating the request that got the 401.
     */
    fun refreshToken() {
        //Paramaters
        val params = java.util.HashMap<String, String>()
        val refreshToken = Pref.getValue(context, "refresh_token", "")
        params["refresh_token"] = refreshToken

        progressUtils.showProgressDialog()
        ApiClient1.getClient().reset_token(params).enqueue(object : Callback<ResetTokenAPIResponse> {
            override fun onResponse(
                call: Call<ResetTokenAPIResponse>,
                response: retrofit2.Response<ResetTokenAPIResponse>
            ) {
                progressUtils.dismissProgressDialog()
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog()
                    AlertUtils.showSimpleAlert(
                        context, true, "Error",
                        getString(R.string.response_error)
                    )
                } else if (response.code() == 200) {
                    // Both new tokens are saved before the retry, so the repeated request reads
                    // the new auth token.
                    val googleLogin = response.body()!!.googleLogin
                    Pref.setValue(context, "auth_token", googleLogin.jwtToken)
                    Pref.setValue(context, "refresh_token", googleLogin.refreshToken)

                    if (retryExport) {
                        // Cleared before the export is repeated; if that export gets another 401,
                        // exportCSV sets it again.
                        retryExport = false
                        exportCSV()
                    } else {
                        //Call Get Activity List Api
                        callGetActivitiesAPI("",next)
                    }

                } else {
                    progressUtils.dismissProgressDialog()
                    // Retrofit only fills body() for 2xx codes, so this branch shows the server
                    // message only for 2xx codes other than 200; a 400 uses the message field of
                    // the error body, and other codes get the generic error.
                    if (response.body() != null) {
                        AlertUtils.showSimpleAlert(
                            context, "",
                            response.body()!!.message
                        )
                    } else if (response.code() == 400) {
                        if (response.errorBody() != null) {
                            try {
                                val responseBody = response.errorBody()!!.string()
                                val validateMessage =
                                    JSONObject(responseBody).get("message").toString()
                                AlertUtils.showSimpleAlert(
                                    context,
                                    "",
                                    validateMessage
                                )
                            } catch (e: IOException) {
                                AlertUtils.showSimpleAlert(
                                    context, "",
                                    getString(R.string.response_error)
                                )
                                e.printStackTrace()
                            } catch (e: JSONException) {
                                AlertUtils.showSimpleAlert(
                                    context, "",
                                    getString(R.string.response_error)
                                )
                                e.printStackTrace()
                            }
                        } else {
                            AlertUtils.showSimpleAlert(
                                context, "",
                                getString(R.string.response_error)
                            )
                        }
                    } else {
                        AlertUtils.showSimpleAlert(
                            context, "",
                            getString(R.string.response_error)
                        )
                    }
                }
            }

            // On a failed refresh no request is repeated, and the user only sees the generic
            // error.
            override fun onFailure(call: Call<ResetTokenAPIResponse>, t: Throwable) {
                progressUtils.dismissProgressDialog()
                AlertUtils.showSimpleAlert(
                    context, true, "Error",
                    getString(R.string.response_error)
                )
            }
        })
    }
}
