/*
 * Lets the user pick workspace profiles and add them to a community. init wires the views, reads
 * communityId from the launching intent and loads the first page of profiles. Each successful page
 * then fetches the community's member ids into userIdList, which the adapter receives next to
 * profilesList. Search edits and list scrolling both send control back into
 * callGetProfilesAPIData, where isPagination and currentPage decide whether a page replaces or
 * extends the list. Check callbacks and the select-all box fill selectedMemberList, which the Add
 * button posts. Any 401 goes through refreshToken, which retries the request after saving new
 * tokens.
 */
package com.dallalin.app.ui.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dallalin.app.R
import com.dallalin.app.network.api.ApiClient1
import com.dallalin.app.network.model.AddMemberModel
import com.dallalin.app.network.model.ExploreRequestModel
import com.dallalin.app.network.responseModel.AllMembersResponseModel
import com.dallalin.app.network.responseModel.DeleteUserResponseModel
import com.dallalin.app.network.responseModel.GroupMembersResponseModel
import com.dallalin.app.network.responseModel.ProfileResponseModel
import com.dallalin.app.network.responseModel.ResetTokenAPIResponse
import com.dallalin.app.network.responseModel.WorkSpaceProfilesResponseModel
import com.dallalin.app.ui.adapter.AddMembersAdapter
import com.dallalin.app.utils.Pref
import com.dallalin.app.utils.commons.AlertUtils
import com.dallalin.app.utils.commons.PaginationScrollListener
import java.io.IOException
import java.util.Timer
import java.util.TimerTask
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The adapter reports each checkbox change through GroupMemberActions, and this activity passes
 * itself as that listener, so onChecked and onUnchecked below are how selectedMemberList follows
 * single-row taps.
 */
class AddGroupMemberActivity : BaseActivity(), AddMembersAdapter.GroupMemberActions {

    /**
     * Assigned in init before any listener that uses it is attached, so no callback can reach it
     * uninitialized.
     */
    lateinit var addMemberAdapter: AddMembersAdapter

    /**
     * True means the next successful profile response appends to profilesList instead of replacing
     * it. loadMoreItems sets it to true, and the search timer resets it to false.
     */
    var isPagination: Boolean = false
    /**
     * Recomputed after every successful profile page as currentPage >= totalPages, and given to
     * the scroll listener through isLastPage.
     */
    private var isLastMemberPage: Boolean = false
    /**
     * Set by loadMoreItems and cleared on every profile response or failure. The scroll listener
     * reads it through isLoading.
     */
    var isLoadingMember: Boolean = false
    /**
     * Mirrors the select-all checkbox and is only written by its listener.
     */
    var isSelectedAll: Boolean = false
    var itemCount: Int = 0
    /**
     * Stays empty when the intent carries no "communityId". It is sent both in the all-members
     * lookup and in the add request.
     */
    var communityId = ""
    var next: String = ""
    /**
     * One-based page number sent with each profile request. After a response it is overwritten
     * with the server's current_page.
     */
    var currentPage = 1
    /**
     * Replaced by the server's total_pages on each successful page and given to the scroll
     * listener through getTotalPageCount.
     */
    var totalPages = 1
    /**
     * Both search fields share one watcher, so this holds the text of whichever field changed
     * last.
     */
    var searchText = ""

    var membersList: ArrayList<GroupMembersResponseModel.DataBean> = ArrayList()
    /**
     * Member ids from the all-members call. They are appended on each successful call and passed
     * to the adapter with the profiles.
     */
    var userIdList: ArrayList<String> = ArrayList()
    /**
     * Loaded profiles in display order. Adapter positions given to onChecked and onUnchecked index
     * into this list.
     */
    var profilesList: ArrayList<ProfileResponseModel> = ArrayList()
    /**
     * Profiles that will be sent by callAddMembersAPI. It is filled by row checks or by
     * select-all.
     */
    var selectedMemberList: ArrayList<ProfileResponseModel> = ArrayList()

    /**
     * Property initializers run in declaration order, so this manager exists before
     * paginationScrollListener is built from it further down. The RecyclerView and the scroll
     * listener therefore use the same instance.
     */
    var answersLayoutManager = LinearLayoutManager(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContentView, with the light primary colour as the bar colour.
        setFullScreen(this, ContextCompat.getColor(this, R.color.colorPrimaryLight))
        setContentView(R.layout.activity_group_members)
        // All view wiring happens in init, after the layout is inflated, because every
        // findViewById there needs it.
        init()
    }

    /**
     * Order matters here: getBundleData runs before the first profile load, so communityId is
     * already set when a successful page goes on to callGetAllMembersAPI.
     */
    @SuppressLint("SetTextI18n")
    private fun init() {
        // The same layout is reused, so its add-member link is hidden and the title changed for
        // this screen.
        findViewById<TextView>(R.id.txt_add_member).setVisibility(View.GONE)
        findViewById<TextView>(R.id.txt_title).setText("Add Members")
        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            finish()
        }
        findViewById<RecyclerView>(R.id.rvGroupMembers).setLayoutManager(answersLayoutManager)
        // The adapter gets profilesList and userIdList, plus this activity for check callbacks.
        // Later code changes these lists and then calls notifyDataSetChanged.
        addMemberAdapter = AddMembersAdapter(this, profilesList, userIdList, this)
        findViewById<RecyclerView>(R.id.rvGroupMembers).setAdapter(addMemberAdapter)
        // The scroll listener compares its page state with the fields above to decide when to call
        // loadMoreItems.
        findViewById<RecyclerView>(R.id.rvGroupMembers).addOnScrollListener(paginationScrollListener)
        findViewById<EditText>(R.id.edt_search_username).addTextChangedListener(searchTextListener)
        findViewById<EditText>(R.id.edt_email_search).addTextChangedListener(searchTextListener)

        // Select-all copies every loaded profile into selectedMemberList and marks each one
        // checked. Unchecking clears the selection and each profile's isChecked flag.
        findViewById<CheckBox>(R.id.chk_selectAll).setOnCheckedChangeListener { buttonView, isChecked ->
            isSelectedAll = isChecked
            if (isSelectedAll) {
                selectedMemberList.clear()
                // With no profiles loaded the range 0..-1 is empty, so nothing is selected. With 3
                // loaded, indices 0, 1 and 2 are marked and copied.
                for (i in 0..profilesList.size - 1) {
                    profilesList[i].isChecked = isChecked
                    selectedMemberList.add(profilesList[i])
                }
            } else {
                selectedMemberList.clear()
                profilesList.forEach { it.isChecked = false }
            }
            // One full refresh redraws every row's checkbox from the isChecked flags just changed.
            addMemberAdapter.notifyDataSetChanged()
        }

        // Sends whatever selectedMemberList holds at the moment of the tap.
        findViewById<Button>(R.id.btn_add).setOnClickListener {
            callAddMembersAPI()
        }

        getBundleData()
        callGetProfilesAPIData()
    }

    /**
     * Reads the "communityId" string from the "bundle_data" Bundle extra. If the bundle or key is
     * absent, communityId keeps its empty default. If the key is present with a null value, the !!
     * throws.
     */
    fun getBundleData() {
        if (intent != null) {
            var bundle = intent.getBundleExtra("bundle_data")
            if (bundle != null)
                if (bundle.containsKey("communityId")) {
                    communityId = bundle.getString("communityId")!!
                }
        }
    }

    /**
     * Only afterTextChanged does anything, so the reload is based on the complete new text.
     */
    var searchTextListener: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {

        }

        override fun onTextChanged(cs: CharSequence, arg1: Int, arg2: Int, arg3: Int) {

        }

        override fun afterTextChanged(c: Editable) {
            // Stored at once so the delayed reload sends the text as it is when the timer fires.
            searchText = c.toString()
            // Reload the profiles 1.5 s after each edit
            val timer = Timer()
            // Holds the activity, not an Intent, and is only used to reach runOnUiThread from the
            // timer thread.
            val intent = this@AddGroupMemberActivity
            // Each edit creates its own Timer, so typing three characters quickly schedules three
            // reloads, each 1500 ms after its own keystroke.
            timer.schedule(object : TimerTask() {
                override fun run() {
                    // These fields are reset on the timer thread before control hops to the UI
                    // thread. The next load is therefore treated as a fresh list, starting from
                    // the first page.
                    next = ""
                    isPagination = false
                    currentPage = 1
                    // callGetProfilesAPIData shows a progress dialog and enqueues a call, so it is
                    // posted to the UI thread instead of running on the timer thread.
                    intent.runOnUiThread(Runnable {
                        callGetProfilesAPIData()
                    })
                }
            }, 1500)
        }
    }

    var paginationScrollListener: PaginationScrollListener =
        object : PaginationScrollListener(answersLayoutManager) {
            override fun isLastPage(): Boolean {
                return isLastMemberPage
            }

            override fun isLoading(): Boolean {
                return isLoadingMember
            }

            // The counter is raised before the call, so the request asks for the next page: from
            // currentPage 2 it requests page 3, with isPagination set so that page is appended.
            override fun loadMoreItems() {
                isPagination = true
                isLoadingMember = true
                currentPage++
                callGetProfilesAPIData()
            }

            override fun getTotalPageCount(): Int {
                return totalPages
            }
        }

    /**
     * Loads one page of workspace profiles. When isPagination is false the list is replaced,
     * otherwise the page is appended. A non-empty searchText is sent with the page, so later pages
     * of a search are appended to its first.
     */
    private fun callGetProfilesAPIData() {
        // Every exit of the callback below dismisses this dialog, whether by response or failure.
        progressUtils.showProgressDialog()
        val requestModel = ExploreRequestModel()
        requestModel.workspace_id = Pref.getValue(context, "workSpaceId", "")
        requestModel.enterprise_id = Pref.getValue(context, "enterprise_id", "")
        // This request always sends flag as false.
        requestModel.flag = false
        requestModel.page = currentPage
        // An empty search sends no search_cont, so the server receives the unfiltered list
        // request.
        if (!TextUtils.isEmpty(searchText)) {
            requestModel.search_cont = searchText
        }
        // Uses the app's main API client and auth token, while the member calls below use
        // ApiClient1 and the Firebase token.
        getApiClient(context).workspace_profiles(
            getAuthToken(context),
            requestModel
        ).enqueue(object : Callback<WorkSpaceProfilesResponseModel> {
            override fun onResponse(
                call: Call<WorkSpaceProfilesResponseModel?>,
                response: Response<WorkSpaceProfilesResponseModel?>
            ) {
                progressUtils.dismissProgressDialog()
                // Cleared for every status code before branching, so a failed page does not leave
                // the scroll listener blocked on isLoading.
                isLoadingMember = false
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog()
                    AlertUtils.showSimpleAlert(
                        context,
                        true,
                        "Error",
                        context.getString(R.string.response_error)
                    )
                } else if (response.code() == 200) {
                    progressUtils.dismissProgressDialog()
                    // A search or the first load replaces the list. A scroll-triggered page is
                    // appended. Example: page 1 holds 20 profiles, then loading page 2 with 20
                    // more leaves 40.
                    if (!isPagination) {
                        profilesList.clear()
                    }
                    // Assumes a 200 always has a body with data.profiles, because the !! throws
                    // otherwise.
                    profilesList.addAll(response.body()!!.data.profiles)
                    totalPages = response.body()!!.data.total_pages
                    currentPage = response.body()!!.data.current_page
                    // Example: current_page 3 and total_pages 3 give true, so the scroll listener
                    // stops asking for more pages.
                    isLastMemberPage = currentPage >= totalPages

                    // The adapter is notified only after the member ids arrive, so the list
                    // redraws once per page, after both calls finish.
                    callGetAllMembersAPI()

                } else if (response.code() == 401) {
                    // A 401 here triggers a token refresh, and this profile request is sent again
                    // after it.
                    refreshToken { callGetProfilesAPIData() }
                } else {
                    // The error body is read once with string(), then its "message" field is
                    // shown. Unreadable or non-JSON bodies fall back to the generic error text.
                    progressUtils.dismissProgressDialog()
                    if (response.errorBody() != null) {
                        try {
                            val reader = response.errorBody()!!.string()
                            val obj: JSONObject = JSONObject(reader)
                            val msg = obj.get("message").toString()
                            AlertUtils.showSimpleAlert(context, "", msg)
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
                    } else
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error))
                }
            }

            // Network or parsing failures reset isLoadingMember too, so scrolling can trigger
            // another attempt.
            override fun onFailure(call: Call<WorkSpaceProfilesResponseModel>, t: Throwable) {
                progressUtils.dismissProgressDialog()
                isLoadingMember = false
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
     * Builds the full request URL from communityId and the stored workspace id. With an empty
     * communityId that path segment is empty.
     */
    private fun callGetAllMembersAPI() {
        progressUtils.showProgressDialog()
        var url =
            "https://functions.example/api/community/" + communityId + "/allMembers?workspaceId=" + Pref.getValue(
                context,
                "workSpaceId",
                ""
            )
        // Logs the full URL under "all_member_url: " for debugging.
        Log.d("all_member_url: ", url)

        // Both members calls authenticate with the Firebase token rather than the main auth token.
        ApiClient1.getClient().get_all_members(getAuthTokenFirebase(context), url)
            .enqueue(object : Callback<AllMembersResponseModel> {
                override fun onResponse(
                    call: Call<AllMembersResponseModel?>,
                    response: Response<AllMembersResponseModel?>
                ) {
                    progressUtils.dismissProgressDialog()
                    if (response.code() == 500) {
                        progressUtils.dismissProgressDialog()
                        AlertUtils.showSimpleAlert(
                            context,
                            true,
                            "Error",
                            context.getString(R.string.response_error)
                        )
                    } else if (response.code() == 200) {
                        progressUtils.dismissProgressDialog()
                        // The ids are appended and never cleared here, so ids from every page load
                        // add up in userIdList.
                        userIdList.addAll(response.body()!!.memberIds)
                        // Visibility depends on profilesList, not on the member ids. An empty
                        // profile result hides the list even when member ids arrived.
                        if (profilesList.size > 0) {
                            addMemberAdapter.notifyDataSetChanged()
                            findViewById<RecyclerView>(R.id.rvGroupMembers).visibility = View.VISIBLE
                        } else {
                            findViewById<RecyclerView>(R.id.rvGroupMembers).visibility = View.GONE
                        }
                    } else if (response.code() == 401) {
                        // Refreshes the tokens and then repeats only this member-id lookup, not
                        // the profile page.
                        refreshToken { callGetAllMembersAPI() }
                    } else {
                        progressUtils.dismissProgressDialog()
                        if (response.errorBody() != null) {
                            try {
                                val reader = response.errorBody()!!.string()
                                val obj: JSONObject = JSONObject(reader)
                                val msg = obj.get("message").toString()
                                AlertUtils.showSimpleAlert(context, "", msg)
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
                        } else
                            AlertUtils.showSimpleAlert(
                                context,
                                "",
                                getString(R.string.response_error)
                            )
                    }
                }

                override fun onFailure(call: Call<AllMembersResponseModel>, t: Throwable) {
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
     * One MembersBean is built per selected profile, holding its email, its firebase_uid as user
     * id, and the member role string from resources. The local membersList here is separate from
     * the field of the same name.
     */
    private fun callAddMembersAPI() {
        progressUtils.showProgressDialog()

        var membersList = java.util.ArrayList<AddMemberModel.MembersBean>()
        var addMemberModel = AddMemberModel()
        addMemberModel.setWorkspaceId(Pref.getValue(context, "workSpaceId", ""))
        // An empty selection gives the range 0..-1, so no entries are built and an empty members
        // list is sent.
        for (i in 0..selectedMemberList.size - 1) {
            var memberModel = AddMemberModel.MembersBean()
            memberModel.setEmail(selectedMemberList.get(i).email)
            memberModel.setUserId(selectedMemberList.get(i).firebase_uid)
            memberModel.setRole(getString(R.string.member))
            membersList.add(memberModel)
        }
        addMemberModel.setMembers(membersList)

        // communityId is given as its own argument next to the body, which carries the workspace
        // id and members.
        ApiClient1.getClient()
            .add_group_member(getAuthTokenFirebase(context), communityId, addMemberModel)
            .enqueue(object : Callback<DeleteUserResponseModel> {
                override fun onResponse(
                    call: Call<DeleteUserResponseModel?>,
                    response: Response<DeleteUserResponseModel?>
                ) {
                    progressUtils.dismissProgressDialog()
                    if (response.code() == 500) {
                        progressUtils.dismissProgressDialog()
                        AlertUtils.showSimpleAlert(
                            context,
                            true,
                            "Error",
                            context.getString(R.string.response_error)
                        )
                    } else if (response.code() == 201) {
                        progressUtils.dismissProgressDialog()
                        AlertUtils.showSimpleAlert(context, "", "Member added successfully")
                    } else if (response.code() == 200) {
                        progressUtils.dismissProgressDialog()
                        AlertUtils.showSimpleAlert(context, "", "Member added successfully")
                    } else if (response.code() == 401) {
                        // Uses the default retry, so after a refresh the add request is rebuilt
                        // from the current selection and sent again.
                        refreshToken()
                    } else {
                        progressUtils.dismissProgressDialog()
                        if (response.errorBody() != null) {
                            try {
                                val reader = response.errorBody()!!.string()
                                val obj: JSONObject = JSONObject(reader)
                                val msg = obj.get("message").toString()
                                AlertUtils.showSimpleAlert(context, "", msg)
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
                        } else
                            AlertUtils.showSimpleAlert(
                                context,
                                "",
                                getString(R.string.response_error)
                            )
                    }
                }

                override fun onFailure(call: Call<DeleteUserResponseModel>, t: Throwable) {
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
     * Exchanges the stored refresh token for a new auth token and refresh token, saves both, and
     * then re-sends the request that got the 401, the add-members request unless another is
     * given. With no stored refresh token, an empty string is sent.
     */
    fun refreshToken(retry: () -> Unit = { callAddMembersAPI() }) {
        // The body is a single-entry map holding the stored refresh token.
        val requestModel: HashMap<String, String> = HashMap()
        val refresh_token = Pref.getValue(context, "refresh_token", "")
        requestModel["refresh_token"] = refresh_token
        progressUtils.showProgressDialog()

        ApiClient1.getClient().reset_token(requestModel)
            .enqueue(object : Callback<ResetTokenAPIResponse> {
                override fun onResponse(
                    call: Call<ResetTokenAPIResponse?>,
                    response: Response<ResetTokenAPIResponse?>
                ) {
                    progressUtils.dismissProgressDialog()
                    if (response.code() == 500) {
                        progressUtils.dismissProgressDialog()
                        AlertUtils.showSimpleAlert(
                            context,
                            true,
                            "Error",
                            context.getString(R.string.response_error)
                        )
                    } else if (response.code() == 200) {
                        // The new tokens sit under googleLogin in the response. Both are saved
                        // before retry() runs, so the retried request starts after the new values
                        // are stored.
                        val resetTokenModel = response.body()!!.googleLogin
                        Pref.setValue(
                            context,
                            "auth_token",
                            resetTokenModel.jwtToken
                        )
                        Pref.setValue(
                            context,
                            "refresh_token",
                            resetTokenModel.refreshToken
                        )
                        // The request is only retried after a 200 here. Any other outcome shows an
                        // alert and does not run retry.
                        retry()
                    } else {
                        progressUtils.dismissProgressDialog()
                        // A non-200 response that still parsed into a body shows its message.
                        // Otherwise a 400 shows the "message" from the error body, and any other
                        // code shows the generic error.
                        if (response.body() != null) {
                            AlertUtils.showSimpleAlert(context, "", response.body()!!.message)
                        } else if (response.code() == 400) {
                            if (response.errorBody() != null) {
                                try {
                                    val reader = response.errorBody()!!.string()
                                    val obj: JSONObject = JSONObject(reader)
                                    val msg = obj.get("message").toString()
                                    AlertUtils.showSimpleAlert(context, "", msg)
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
                            } else
                                AlertUtils.showSimpleAlert(
                                    context,
                                    "",
                                    getString(R.string.response_error)
                                )
                        } else
                            AlertUtils.showSimpleAlert(
                                context,
                                "",
                                getString(R.string.response_error)
                            )
                    }
                }

                // A transport failure shows the generic error and does not retry.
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
     * Adds the profile at this adapter position. ArrayList.add does not check for duplicates, so
     * the same profile can be added more than once.
     */
    override fun onChecked(position: Int) {
        selectedMemberList.add(profilesList[position])
    }

    /**
     * ArrayList.remove drops only the first matching entry and does nothing when the profile is
     * not in the selection.
     */
    override fun onUnchecked(position: Int) {
        selectedMemberList.remove(profilesList[position])
    }

}
