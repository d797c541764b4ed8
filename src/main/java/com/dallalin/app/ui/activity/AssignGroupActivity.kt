/*
 * Shows a searchable, paged list of groups fetched from the server for one collection and lets the
 * user tick groups to hand back to the calling screen. onCreate builds the view, reads the
 * collection id and preset groups from the intent bundle, and callGetCommunityAPI loads the first
 * page. Scrolling near the end loads later pages with the server's next cursor, and typing reloads
 * from the first page after a 1.5 second delay. The isPagination flag, set before each call,
 * decides whether a 200 response replaces or extends groupList, which the adapter shares by
 * reference. A 401 runs refreshToken, which stores new tokens and reloads the first page.
 */
package com.dallalin.app.ui.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dallalin.app.R
import com.dallalin.app.network.api.ApiClient1
import com.dallalin.app.network.responseModel.CommunityResponseModel
import com.dallalin.app.network.responseModel.ResetTokenAPIResponse
import com.dallalin.app.ui.adapter.AssignGroupAdapter
import com.dallalin.app.utils.Pref
import com.dallalin.app.utils.commons.AlertUtils
import com.dallalin.app.utils.commons.Navigator

import java.io.IOException
import java.util.Timer
import java.util.TimerTask

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AssignGroupActivity : BaseActivity(), AssignGroupAdapter.AssignGroupActions {

    /**
     * The adapter receives this same list instance, so it is cleared and appended in place rather
     * than reassigned, with notifyDataSetChanged after each change.
     */
    private var groupList = ArrayList<CommunityResponseModel.DataBean>()

    /**
     * Built up by onChecked and onUnChecked, and returned to the caller by the assign button
     * together with collectionId.
     */
    private var selectedGroupList = ArrayList<CommunityResponseModel.DataBean>()
    /**
     * The same manager is set on the RecyclerView and given to the scroll listener, so the
     * listener reads the positions of the list on screen.
     */
    var dallaLinListLayoutManager: LinearLayoutManager = LinearLayoutManager(context)
    lateinit var scrollListener: EndlessRecyclerViewScrollListener

    /**
     * Replaced by the bundle's "groupList" array in getBundleData and passed to the adapter next
     * to groupList.
     */
    private var tempGroupList = ArrayList<CommunityResponseModel.DataBean>()
    lateinit var assignGroupAdapter: AssignGroupAdapter

    var isLoading = false
    var isPagination = false

    /**
     * Cursor from the last successful response; an empty value means no further page, so
     * onLoadMore does nothing.
     */
    var next = ""
    /**
     * Latest text from the search box, read both by the delayed search task and by pagination
     * requests.
     */
    var searchText = ""
    /**
     * Taken from the incoming bundle, sent with every community request and returned with the
     * selection.
     */
    var collectionId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen(this, ContextCompat.getColor(this,R.color.colorPrimaryLight))
        setContentView(R.layout.activity_assign_checklist)
        initView()
    }

    private fun initView() {
        scrollListener = object : EndlessRecyclerViewScrollListener(dallaLinListLayoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                // Triggered only when new data needs to be appended to the list
                if (next != "") {
                    // The flag makes the response handler append the next page to groupList
                    // instead of replacing it. The search text goes with it, so the filter stays.
                    isPagination = true
                    callGetCommunityAPI(searchText,next)
                }
            }
        }
        findViewById<RecyclerView>(R.id.rvAssignUser).layoutManager = dallaLinListLayoutManager
        findViewById<RecyclerView>(R.id.rvAssignUser).addOnScrollListener(scrollListener)

        // The result bundle is returned only when at least one group is ticked; otherwise an alert
        // is shown and the screen stays open.
        findViewById<Button>(R.id.btn_assign).setOnClickListener {
            if(selectedGroupList.size != 0){
                val bundle = Bundle()
                bundle.putString("collectionId",collectionId)
                bundle.putParcelableArrayList("groupList", selectedGroupList)
                Navigator.setIntentResult(context, bundle)
            }else{
                AlertUtils.showSimpleAlert(context,"","Select any group to assign")
            }
        }

        findViewById<LinearLayout>(R.id.llInviteOrAdd).visibility = View.GONE
        findViewById<EditText>(R.id.edt_assign_search_text).addTextChangedListener(searchTextListener)

        findViewById<TextView>(R.id.txt_lm_title).text = "Assign Group"

        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            finish()
        }

        // getBundleData must run before the first request because it sets collectionId and creates
        // the adapter that the response handler notifies.
        getBundleData()
        groupList.clear()
        isPagination = false
        // First load: empty search and empty cursor, so the request omits "search" and the server
        // returns page one.
        callGetCommunityAPI("","")
    }

    private var searchTextListener: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }

        // Each edit schedules its own one-shot task 1500 ms later, and the task reads searchText
        // when it fires, so typing "a" then "b" quickly starts two reloads that both search for
        // "ab".
        override fun afterTextChanged(s: Editable) {
            searchText = s.toString()

            val timer = Timer()
            timer.schedule(object : TimerTask() {
                override fun run() {
                    // Cleared so the response replaces the list instead of appending to it;
                    // runOnUiThread is needed because TimerTask runs on the timer's background
                    // thread while the call shows a dialog and updates the adapter.
                    isPagination = false
                    runOnUiThread {
                        callGetCommunityAPI(searchText,"")
                    }
                }
            }, 1500)
        }
    }

    /**
     * The adapter is created only when the bundle holds "collectionId", and the response handler's
     * notifyDataSetChanged relies on it having been created here.
     */
    fun getBundleData() {
        val bundle = intent.getBundleExtra("bundle_data")
        if (bundle != null && bundle.containsKey("collectionId")) {
            tempGroupList.clear()
            collectionId = bundle.getString("collectionId")!!
            tempGroupList = bundle.getParcelableArrayList("groupList")!!
            assignGroupAdapter = AssignGroupAdapter(context, groupList, tempGroupList,this)
            findViewById<RecyclerView>(R.id.rvAssignUser).adapter = assignGroupAdapter
        }
    }

    /**
     * An empty next asks for the first page; "filter" is always "all", and "search" is added only
     * when the text is not empty.
     */
    fun callGetCommunityAPI(searchText:String,next:String) {
        progressUtils.showProgressDialog()
        val paramMap = HashMap<String, String>()
        paramMap["next"] = next
        paramMap["filter"] = "all"
        if (searchText.isNotEmpty()) {
            paramMap["search"] = searchText
        }

        // Sends the auth token, the collection id, the stored workspace id and the query map; the
        // callback runs on the main thread, so it may touch views directly.
        ApiClient1.getClient().assign_community(
            getAuthTokenFirebase(context),
            collectionId,
            Pref.getValue(context, "workSpaceId", ""),
            paramMap
        ).enqueue(object : Callback<CommunityResponseModel> {
            override fun onResponse(
                call: Call<CommunityResponseModel>,
                response: Response<CommunityResponseModel>
            ) {
                progressUtils.dismissProgressDialog()
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog()
                    AlertUtils.showSimpleAlert(
                        context, true, "Error",
                        context.getString(R.string.response_error)
                    )
                } else if (response.code() == 200) {
                    progressUtils.dismissProgressDialog()
                    isLoading=false
                    // Example: page one returns 20 groups with next "abc"; a scroll sets
                    // isPagination, requests "abc", and the 20 new groups are appended, giving 40.
                    if (!isPagination) {
                        groupList.clear()
                    }
                    groupList.addAll(response.body()!!.data)
                    // The qualifier is needed because the parameter named next shadows the field;
                    // a null cursor becomes "", which ends paging.
                    this@AssignGroupActivity.next = response.body()!!.next ?: ""


                    assignGroupAdapter.notifyDataSetChanged()

                } else if (response.code() == 401) {
                    // The progress dialog was already dismissed above; refreshToken opens its own
                    // and reloads the list once new tokens arrive.
                    refreshToken()
                } else {
                    progressUtils.dismissProgressDialog()
                    // The error body is read as JSON with a "message" field; a read or parse
                    // failure falls back to the generic response error text.
                    if (response.errorBody() != null) {
                        try {
                            val jsonObject = JSONObject(
                                response.errorBody()!!.string()
                            )
                            AlertUtils.showSimpleAlert(
                                context,
                                "",
                                jsonObject.get("message").toString()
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

            // Called for network or conversion failures when no HTTP response was obtained.
            override fun onFailure(call: Call<CommunityResponseModel>, t: Throwable) {
                progressUtils.dismissProgressDialog()
                AlertUtils.showSimpleAlert(
                    context, true, "Error",
                    context.getString(R.string.response_error)
                )
            }
        })
    }

    /**
     * Exchanges the stored refresh token for a new token pair.
     */
    fun refreshToken() {
        val paramMap = HashMap<String, String>()
        paramMap["refresh_token"] = Pref.getValue(context, "refresh_token", "")
        progressUtils.showProgressDialog()
        ApiClient1.getClient().reset_token(paramMap)
            .enqueue(object : Callback<ResetTokenAPIResponse> {
                override fun onResponse(
                    call: Call<ResetTokenAPIResponse>, response: Response<ResetTokenAPIResponse>
                ) {
                    progressUtils.dismissProgressDialog()
                    if (response.code() == 500) {
                        progressUtils.dismissProgressDialog()
                        AlertUtils.showSimpleAlert(
                            context, true, "Error",
                            context.getString(R.string.response_error)
                        )
                    } else if (response.code() == 200) {
                        // Both tokens are saved before the reload so that getAuthTokenFirebase can
                        // pick up the new auth token for the next request.
                        val responseApi = response.body()!!.googleLogin
                        Pref.setValue(context, "auth_token", responseApi.jwtToken)
                        Pref.setValue(
                            context,
                            "refresh_token",
                            responseApi.refreshToken
                        )
                        // Reloads with no search text and no cursor, which gives the first page.
                        callGetCommunityAPI("","")
                    } else {
                        progressUtils.dismissProgressDialog()
                        // A non-200 reply with a parsed body shows its message; a 400 without a
                        // body falls back to the JSON error body, and any other case shows the
                        // generic error.
                        if (response.body() != null) {
                            AlertUtils.showSimpleAlert(context, "", response.body()!!.message)
                        } else if (response.code() == 400) {
                            if (response.errorBody() != null) {
                                try {
                                    val jsonObject = JSONObject(
                                        response.errorBody()!!.string()
                                    )
                                    AlertUtils.showSimpleAlert(
                                        context,
                                        "",
                                        jsonObject.get("message").toString()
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

                override fun onFailure(call: Call<ResetTokenAPIResponse>, t: Throwable) {
                    progressUtils.dismissProgressDialog()
                    AlertUtils.showSimpleAlert(
                        context, true, "Error",
                        context.getString(R.string.response_error)
                    )
                }
            })
    }

    /**
     * Adds the group at this position in the current groupList, so position must index that list
     * as the adapter shows it.
     */
    override fun onChecked(position: Int) {
       selectedGroupList.add(groupList[position])
    }

    override fun onUnChecked(position: Int) {
        // Removes the first element that equals the group at this position, leaving the list
        // unchanged when no element matches.
        selectedGroupList.remove(groupList[position])
    }
}
