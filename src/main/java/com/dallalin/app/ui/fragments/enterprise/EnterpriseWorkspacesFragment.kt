/*
 * Shows an enterprise's workspaces in a paged, searchable list and lets the user edit, open or
 * launch one of them. Every list load goes through callEnterpriseWorkspacesAPI, which fills the
 * shared workspaceList that the adapter displays. The scroll listener and the delayed search
 * watcher both set currentPage and isPagination before calling it. Launching a workspace posts its
 * id, stores the workspace's details in Pref, starts the community lookup and opens the home
 * screen. A 401 from any of the three calls leads to refreshToken, which saves new tokens and then
 * requests the list again.
 */
package com.dallalin.app.ui.fragments.enterprise

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.dallalin.app.R
import com.dallalin.app.network.api.ApiClient1
import com.dallalin.app.network.api.ApiClient2
import com.dallalin.app.network.responseModel.EnterpriseWorkspacesResponseModel
import com.dallalin.app.network.responseModel.LaunchWorkspaceModel
import com.dallalin.app.network.responseModel.LaunchedWorkSpacesAPIResponseModel
import com.dallalin.app.network.responseModel.MandatoryCommunityResponseModel
import com.dallalin.app.network.responseModel.ResetTokenAPIResponse
import com.dallalin.app.network.responseModel.WorkspacesBean
import com.dallalin.app.ui.activity.HomeScreenActivity
import com.dallalin.app.ui.activity.enterprise.AddWorkspaceActivity
import com.dallalin.app.ui.activity.enterprise.EnterpriseWSDetailActivity
import com.dallalin.app.ui.adapter.EnterpriseWSAdapter
import com.dallalin.app.ui.fragments.BaseFragment
import com.dallalin.app.utils.Pref
import com.dallalin.app.utils.commons.AlertUtils
import com.dallalin.app.utils.commons.Navigator
import com.dallalin.app.utils.commons.PaginationScrollListener

import java.io.IOException
import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.activity_enterprise_workspaces.view.*

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Acts as the adapter's callback target: editData, wsDetail and launchWS receive adapter positions
 * that index straight into workspaceList.
 */
class EnterpriseWorkspacesFragment : BaseFragment(), EnterpriseWSAdapter.EnterpriseWSInterface {

    /**
     * Rebuilt on every init over the same workspaceList object, so a change to that list followed
     * by notifyDataSetChanged is what the user sees.
     */
    private lateinit var adapter: EnterpriseWSAdapter
    lateinit var bottomSheetDialog: BottomSheetDialog
    /**
     * Handed to the adapter by value when it is built, so a change made after init only takes
     * effect at the next init.
     */
    var isMember = false
    /**
     * Replaced on a first-page load and appended to on later pages; it holds every page fetched so
     * far for the current search.
     */
    var workspaceList: ArrayList<WorkspacesBean> = ArrayList()

    /**
     * True from loadMoreItems until a reply or failure clears it; the scroll listener reads it
     * through isLoading and requests no further page while it is set.
     */
    private var isLoadingView = false
    /**
     * Derived from each successful reply, e.g. current_page 3 with total_pages 3 gives true and
     * stops further scroll loads.
     */
    private var isOnLastPage = false
    /**
     * False means the next successful reply replaces the list; true means it appends, and a failed
     * reply rolls currentPage back by one.
     */
    private var isPagination = false
    // The search the list's first page was fetched with; the next pages carry the same one.
    private var listSearch = ""
    /**
     * One instance is shared by the RecyclerView and the scroll listener, so the listener reads
     * the positions of the list it watches.
     */
    private val linearLayoutManager: LinearLayoutManager = LinearLayoutManager(context)
    /**
     * Starts at 1, the first page requested; after each successful reply it holds the page number
     * the server reports.
     */
    private var currentPage = 1
    private var totalPages = 1

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The views are reached later only through getView(), so init must run after this has
        // returned, which onResume ensures.
        return inflater.inflate(R.layout.activity_enterprise_workspaces, container, false)
    }
    /**
     * Attaches a fresh adapter and both listeners, then requests page one with an empty search,
     * whatever text the search box still holds.
     */
    fun init() {
        getView()!!.rvWorkspaces.layoutManager = linearLayoutManager
        adapter = EnterpriseWSAdapter(context, workspaceList, emptyList(), this, isMember)
        getView()!!.rvWorkspaces.adapter = adapter
        getView()!!.rvWorkspaces.addOnScrollListener(paginationScrollListener)
        getView()!!.edt_search_text.addTextChangedListener(searchTextListener)

        getView()!!.btn_add_workspace.setOnClickListener {
            // Opens the add screen with no bundle, whereas editData opens the same screen with the
            // chosen workspace under workspace_obj.
            Navigator.startNewActivity(context, AddWorkspaceActivity(), null, false, false)
        }
        callEnterpriseWorkspacesAPI("")
    }

    override fun onResume() {
        super.onResume()
        // Paging state is reset before init so that init's load counts as a first page and
        // replaces the list instead of appending to it.
        currentPage = 1
        isPagination = false
        isLoadingView = false
        // init runs on every resume, so coming back from the add or edit screens reloads the list.
        // Its scroll listener and text watcher are removed again in onPause.
        init()
    }

    override fun onPause() {
        super.onPause()
        // Removing both listeners pairs with their addition in init. Without this, each resume
        // would register the same objects again and fire them more than once.
        getView()!!.rvWorkspaces.removeOnScrollListener(paginationScrollListener)
        getView()!!.edt_search_text.removeTextChangedListener(searchTextListener)
    }

    override fun onDestroyView() {
        // The layout manager lives in a field and is set again on the new RecyclerView when the
        // view is recreated. RecyclerView refuses a layout manager that is still attached to
        // another RecyclerView, so it is detached here.
        getView()!!.rvWorkspaces.layoutManager = null
        super.onDestroyView()
    }

    fun callEnterpriseWorkspacesAPI(search: String) {
        // Only first-page loads record the search, so scroll loads keep sending the query the list
        // was built with.
        if (!isPagination) listSearch = search
        val map = HashMap<String, String>()
        val enterprise_id = Pref.getValue(context, "enterprise_id", "")
        map["enterprise_id"] = enterprise_id
        // An empty search leaves out search_cont entirely rather than sending an empty filter.
        if (!TextUtils.isEmpty(search))
            map["search_cont"] = search
        // For scroll loads this value was already raised by loadMoreItems before the call.
        map["page"] = currentPage.toString()
        progressUtils.showProgressDialog()
        val apiInterface = ApiClient2.getClient().get_enterprise_workspaces(
            getAuthTokenFirebase(
                context
            ), map
        )
        apiInterface.enqueue(object : Callback<EnterpriseWorkspacesResponseModel> {
            override fun onResponse(
                call: Call<EnterpriseWorkspacesResponseModel>,
                response: Response<EnterpriseWorkspacesResponseModel>
            ) {
                progressUtils.dismissProgressDialog()
                // Any reply other than 200 or 401, including 500, rolls paging back. For example,
                // a page-2 request that gets 404 drops currentPage from 2 to 1, so the next scroll
                // asks for page 2 again. A 401 is left alone because refreshToken issues the
                // request again.
                if (response.code() != 200 && response.code() != 401) resetPageLoad()
                if (response.code() != 500) {
                    if (response.code() == 200) {
                        progressUtils.dismissProgressDialog()
                        // Clearing the loading flag here lets the scroll listener request the next
                        // page again. Other replies, apart from a 401, clear it before this point.
                        isLoadingView = false
                        if (!isPagination)
                            workspaceList.clear()
                        // A 200 reply is assumed to carry a body with data; a null body would
                        // throw here.
                        workspaceList.addAll(response.body()!!.data.workspaces)
                        totalPages = response.body()!!.data.total_pages
                        // The server's page number replaces the local counter, so the next scroll
                        // load builds on what the server actually returned.
                        currentPage = response.body()!!.data.current_page

                        // For example, current_page 2 with total_pages 5 leaves paging open, while
                        // 5 of 5, or page 1 of 0, marks the last page.
                        isOnLastPage = !(currentPage < totalPages)
                        // The adapter is refreshed for every result, including an empty one.
                        adapter.notifyDataSetChanged()

                    } else if (response.code() == 401) {
                        // isLoadingView stays set and currentPage is not rolled back. After a
                        // successful refresh, the list call repeats with whatever currentPage and
                        // isPagination hold at that moment.
                        refreshToken()

                    } else {
                        progressUtils.dismissProgressDialog()
                        if (response.errorBody() != null) {
                            try {
                                // The error body can be read only once. Its message field is
                                // shown, and a body that is not JSON or lacks message falls
                                // through to the generic text.
                                val jsonObject = JSONObject(response.errorBody()!!.string())
                                val message = jsonObject.get("message").toString()
                                AlertUtils.showSimpleAlert(context, "", message)
                            } catch (e: IOException) {
                                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error))
                                e.printStackTrace()
                            } catch (e: JSONException) {
                                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error))
                                e.printStackTrace()
                            }
                        } else
                            AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error))
                    }
                } else {
                    progressUtils.dismissProgressDialog()
                    // Uses the other showSimpleAlert overload, with an Error title and the generic
                    // response_error text.
                    AlertUtils.showSimpleAlert(context, true, "Error", context.getString(R.string.response_error))
                }
            }

            override fun onFailure(call: Call<EnterpriseWorkspacesResponseModel>, t: Throwable) {
                progressUtils.dismissProgressDialog()
                // Covers failures where no HTTP reply was received or it could not be converted;
                // the page roll-back lets the same page be requested again.
                resetPageLoad()
                AlertUtils.showSimpleAlert(context, true, "Error", context.getString(R.string.response_error))
            }
        })
    }

    /**
     * Undoes the increment made by loadMoreItems and clears the loading flag, so a retry asks for
     * the same page. First-page loads keep currentPage unchanged.
     */
    private fun resetPageLoad() {
        isLoadingView = false
        if (isPagination) currentPage--
    }

    /**
     * Passes the WorkspacesBean as a Parcelable under workspace_obj, the same key that wsDetail
     * uses for the detail screen.
     */
    override fun editData(position: Int) {
        val bundle = Bundle()
        bundle.putParcelable("workspace_obj", workspaceList[position])
        Navigator.startNewActivity(context, AddWorkspaceActivity(), bundle, false, false)
    }

    override fun wsDetail(position: Int) {
        val bundle = Bundle()
        bundle.putParcelable("workspace_obj", workspaceList[position])
        Navigator.startNewActivity(context, EnterpriseWSDetailActivity(), bundle, false, false)
    }

    override fun launchWS(position: Int) {
        callLaunchWSAPI(position)
    }

    /**
     * Sends a one-element id list together with the stored enterprise id. It uses getAuthToken,
     * while the list and community calls use getAuthTokenFirebase.
     */
    private fun callLaunchWSAPI(position: Int) {
        val workspaces = ArrayList<String>()
        workspaces.add(workspaceList[position].id)
        val launchWorkspaceModel = LaunchWorkspaceModel()
        launchWorkspaceModel.workspace_ids = workspaces
        launchWorkspaceModel.enterprise_id = Pref.getValue(context, "enterprise_id", "")
        progressUtils.showProgressDialog()
        val apiInterface = ApiClient2.getClient().launch_workspaces(getAuthToken(context), launchWorkspaceModel)
        apiInterface.enqueue(object : Callback<LaunchedWorkSpacesAPIResponseModel> {
            override fun onResponse(
                call: Call<LaunchedWorkSpacesAPIResponseModel>,
                response: Response<LaunchedWorkSpacesAPIResponseModel>
            ) {
                progressUtils.dismissProgressDialog()
                if (response.code() != 500) {
                    if (response.code() == 200) {
                        progressUtils.dismissProgressDialog()
                        // A 200 counts as success only with a body; a 200 without one falls
                        // through to the error-body or generic alert branches.
                        if (response.body() != null) {
                            Pref.setValueboolean(context, "isExistingUser", true)
                            Pref.setValueboolean(context, "isWorkSpacesSelected", true)
                            // The position is resolved again when the reply arrives, so
                            // workspaceList must not be reloaded between the launch tap and the
                            // reply.
                            val selectedWorkspaceBean = workspaceList.get(position)
                            Pref.setValue(context,"workSpaceId", selectedWorkspaceBean.id)
                            Pref.setValue(context,"workSpaceImage", selectedWorkspaceBean.workspace_logo)
                            Pref.setValue(context,"account_type", selectedWorkspaceBean.account_type)
                            // The whole bean is stored as Gson JSON alongside the separate id,
                            // logo, account type and admin-flag entries written above.
                            Pref.setValue(context,"workSpaceDetails", Gson().toJson(selectedWorkspaceBean))
                            Pref.setValueboolean(context, "isWorkspaceAdmin", selectedWorkspaceBean.isIs_admin)
                            val intent = Intent(context, HomeScreenActivity::class.java)
                            // Must run after workSpaceId is written to Pref, because the community
                            // call reads it from there. Its reply arrives asynchronously and may
                            // come after the home screen has started.
                            callMandatoryCommunityAPI()
                            // CLEAR_TOP removes any activities above an existing
                            // HomeScreenActivity in the task, and NO_ANIMATION suppresses the
                            // transition.
                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION
                            intent.putExtra("SELECTED_TAB", 1)
                            startActivity(intent)

                        } else if (response.errorBody() != null) {
                            try {
                                val jsonObject = JSONObject(response.errorBody()!!.string())
                                val message = jsonObject.get("message").toString()
                                AlertUtils.showSimpleAlert(context, "", message)
                            } catch (e: IOException) {
                                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error))
                                e.printStackTrace()
                            } catch (e: JSONException) {
                                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error))
                                e.printStackTrace()
                            }
                        } else {
                            AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error))
                        }

                    } else if (response.code() == 410) {
                        progressUtils.dismissProgressDialog()
                        if (response.errorBody() != null) {
                            try {
                                val jsonObject = JSONObject(response.errorBody()!!.string())
                                val message = jsonObject.get("message").toString()
                                AlertUtils.showSimpleAlert(context, "", message) { logOut() }
                            } catch (e: IOException) {
                                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error))
                                e.printStackTrace()
                            } catch (e: JSONException) {
                                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error))
                                e.printStackTrace()
                            }
                        } else {
                            AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error))
                        }

                    } else if (response.code() == 401) {
                        // After the refresh, only the workspace list is requested again, not the
                        // launch, so the user has to launch the workspace again.
                        refreshToken()

                    } else {
                        progressUtils.dismissProgressDialog()
                        if (response.errorBody() != null) {
                            try {
                                val jsonObject = JSONObject(response.errorBody()!!.string())
                                val message = jsonObject.get("message").toString()
                                AlertUtils.showSimpleAlert(context, "", message)
                            } catch (e: IOException) {
                                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error))
                                e.printStackTrace()
                            } catch (e: JSONException) {
                                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error))
                                e.printStackTrace()
                            }
                        } else
                            AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error))
                    }
                } else {
                    progressUtils.dismissProgressDialog()
                    AlertUtils.showSimpleAlert(context, true, "Error", context.getString(R.string.response_error))
                }
            }

            override fun onFailure(call: Call<LaunchedWorkSpacesAPIResponseModel>, t: Throwable) {
                progressUtils.dismissProgressDialog()
                AlertUtils.showSimpleAlert(context, true, "Error", context.getString(R.string.response_error))
            }
        })
    }

    /**
     * Builds the full request URL by appending the stored workSpaceId to a fixed base, and passes
     * it whole to the client call.
     */
    private fun callMandatoryCommunityAPI() {
        val workSpaceId = Pref.getValue(context, "workSpaceId", "")
        progressUtils.showProgressDialog()
        val community_url = "https://functions.example/api/workspace/community/" + workSpaceId
        Log.d("community_url: ", community_url)
        val apiInterface = ApiClient1.getClient().mandatory_community(getAuthTokenFirebase(context), community_url)
        apiInterface.enqueue(object : Callback<MandatoryCommunityResponseModel> {
            override fun onResponse(
                call: Call<MandatoryCommunityResponseModel>,
                response: Response<MandatoryCommunityResponseModel>
            ) {
                progressUtils.dismissProgressDialog()
                // The body is serialised for the log before the status is checked, so an error
                // reply logs the text null.
                val jsonElement = Gson().toJson(response.body())
                Log.d("MandatoryCommunity: ",jsonElement)
                if (response.code() != 500) {
                    if (response.code() == 200) {
                        progressUtils.dismissProgressDialog()
                        // On 200, the body is assumed to be non-null; its data uid is saved as
                        // community_id.
                        val communityId = response.body()!!.data.uid
                        Pref.setValue(context, "community_id", communityId)
                    } else if (response.code() == 401) {
                        // A successful refresh reloads the workspace list rather than repeating
                        // this community lookup.
                        refreshToken()

                    } else {
                        progressUtils.dismissProgressDialog()
                        if (response.errorBody() != null) {
                            try {
                                val jsonObject = JSONObject(response.errorBody()!!.string())
                                val message = jsonObject.get("message").toString()
                                AlertUtils.showSimpleAlert(context, "", message)
                            } catch (e: IOException) {
                                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error))
                                e.printStackTrace()
                            } catch (e: JSONException) {
                                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error))
                                e.printStackTrace()
                            }
                        } else
                            AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error))
                    }
                } else {
                    progressUtils.dismissProgressDialog()
                    AlertUtils.showSimpleAlert(context, true, "Error", context.getString(R.string.response_error))
                }
            }
            override fun onFailure(call: Call<MandatoryCommunityResponseModel>, t: Throwable) {
                progressUtils.dismissProgressDialog()
                AlertUtils.showSimpleAlert(context, true, "Error", context.getString(R.string.response_error))
            }
        })
    }

    /**
     * Posts the stored refresh_token. On 200 it stores the new jwt and refresh tokens, then
     * requests the workspace list with an empty search.
     */
    fun refreshToken() {
        val map = HashMap<String, String>()
        val refreshToken = Pref.getValue(context, "refresh_token", "")
        map["refresh_token"] = refreshToken
        progressUtils.showProgressDialog()
        val apiInterface = ApiClient1.getClient().reset_token(map)
        apiInterface.enqueue(object : Callback<ResetTokenAPIResponse> {
            override fun onResponse(
                call: Call<ResetTokenAPIResponse>,
                response: Response<ResetTokenAPIResponse>)
            {
                progressUtils.dismissProgressDialog()
                if (response.code() != 500) {
                    if (response.code() == 200) {
                        val responseData = response.body()!!.googleLogin
                        Pref.setValue(context,"auth_token", responseData.jwtToken)
                        Pref.setValue(context,"refresh_token", responseData.refreshToken)
                        callEnterpriseWorkspacesAPI("")
                    } else {
                        progressUtils.dismissProgressDialog()
                        // A non-200 reply with a parsed body shows that body's message. Without a
                        // body, a 400 shows the error body's message, and other codes show the
                        // generic text.
                        if (response.body() != null) {
                            AlertUtils.showSimpleAlert(context, "", response.body()!!.message)
                        } else if (response.code() == 400) {
                            if (response.errorBody() != null) {
                                try {
                                    val jsonObject = JSONObject(response.errorBody()!!.string())
                                    val message = jsonObject.get("message").toString()
                                    AlertUtils.showSimpleAlert(context, "", message)
                                } catch (e: IOException) {
                                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error))
                                    e.printStackTrace()
                                } catch (e: JSONException) {
                                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error))
                                    e.printStackTrace()
                                }
                            } else
                                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error))
                        } else {
                            AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error))
                        }
                    }
                } else {
                    progressUtils.dismissProgressDialog()
                    AlertUtils.showSimpleAlert(context, true, "Error", context.getString(R.string.response_error))
                }
            }
            override fun onFailure(call: Call<ResetTokenAPIResponse>, t: Throwable) {
                progressUtils.dismissProgressDialog()
                AlertUtils.showSimpleAlert(context, true, "Error", context.getString(R.string.response_error))
            }
        })
    }

    /**
     * This initialiser uses linearLayoutManager. Kotlin runs property initialisers in declaration
     * order, so that field must stay declared above this one or it would still be null here.
     */
    var paginationScrollListener: PaginationScrollListener =
        object : PaginationScrollListener(linearLayoutManager) {
            override fun loadMoreItems() {
                isPagination = true
                isLoadingView = true
                // The page number is bumped before the request goes out, and isLoadingView blocks
                // further triggers until a reply clears it.
                currentPage++
                callEnterpriseWorkspacesAPI(listSearch)
            }

            // Reports the total_pages value from the last successful reply, or 1 before any reply
            // has arrived.
            override fun getTotalPageCount(): Int {
                return totalPages
            }

            override fun isLastPage(): Boolean {
                return isOnLastPage
            }

            override fun isLoading(): Boolean {
                return isLoadingView
            }
        }

    /**
     * Only afterTextChanged acts; the other two callbacks are required by the interface and do
     * nothing.
     */
    var searchTextListener: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, i: Int, i1: Int, i2: Int) {
        }

        override fun onTextChanged(s: CharSequence, i: Int, i1: Int, i2: Int) {
        }

        override fun afterTextChanged(editable: Editable) {
            val search: String = editable.toString()
            // Resets paging at once, so the delayed search counts as a first page and replaces the
            // list.
            isLoadingView = false
            currentPage = 1
            isPagination = false
            // Runs the search on the UI thread 1.5 s after the text changes
            val timer = Timer()
            // Each change schedules its own timer, and none is cancelled. Typing "ab" quickly
            // therefore sends one request for "a" and one for "ab", each about 1.5 s after its
            // change. If the fragment has no activity when a timer fires, no request is sent.
            timer.schedule(object : TimerTask() {
                override fun run() {
                    activity?.runOnUiThread {
                        callEnterpriseWorkspacesAPI(search)
                    }
                }
            }, 1500)
        }
    }
}
