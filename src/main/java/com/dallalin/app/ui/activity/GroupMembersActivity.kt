/*
 * Shows the members of one community in a paged list and handles removing a member. Each resume
 * reads the community id from the intent and fetches that community, which sets the mandatory and
 * admin flags, attaches a fresh adapter over membersList, and then loads the first page of
 * members. Later pages are fetched by the scroll listener with the next cursor the server
 * returned, and they are appended rather than replacing the list. A request that gets a 401 stores
 * itself in pendingRetry and calls refreshToken, which saves the new tokens and then runs the
 * stored request again. Delete taps come back from the adapter through deleteMember, which records
 * the row position that the delete response later removes.
 */
package com.dallalin.app.ui.activity

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.dallalin.app.R
import com.dallalin.app.network.api.ApiClient1
import com.dallalin.app.network.responseModel.DeleteUserResponseModel
import com.dallalin.app.network.responseModel.GroupMembersResponseModel
import com.dallalin.app.network.responseModel.ParticularCommunityResponse
import com.dallalin.app.network.responseModel.ResetTokenAPIResponse
import com.dallalin.app.ui.adapter.GroupMembersAdapter
import com.dallalin.app.utils.Pref
import com.dallalin.app.utils.commons.AlertUtils
import com.dallalin.app.utils.commons.Navigator

import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements GroupMemberActions so the adapter built in getCommunityAPI can hand delete taps back
 * to this activity through deleteMember.
 */
class GroupMembersActivity : BaseActivity(), GroupMembersAdapter.GroupMemberActions {
    /**
     * Built in init before any request is sent, so it is set by the time a community response
     * attaches it to the RecyclerView.
     */
    lateinit var scrollListener: EndlessRecyclerViewScrollListener

    /**
     * Holds every page loaded so far, and the adapter is built with this list. Each change made
     * here is followed by notifyDataSetChanged so the rows match the data.
     */
    var membersList = ArrayList<GroupMembersResponseModel.DataBean>()
    lateinit var groupMemberAdapter: GroupMembersAdapter
    /**
     * Empty until getBundleData reads it. It is then used in the community URL, the members call
     * and the delete request.
     */
    var communityId: String = ""
    /**
     * Paging cursor from the last members response. When it is empty, callGetMembersAPI asks for
     * the first page and onLoadMore does not fetch anything.
     */
    var next: String = ""
    /**
     * Stays at -1 until deleteMember sets it. callDeleteMembersAPI and its success branch both
     * index membersList with it.
     */
    var selectedPos: Int = -1
    /**
     * Created once with the activity and reused on every resume. The same instance is given to the
     * scroll listener and the RecyclerView, so both see the same positions.
     */
    var dallaLinListLayoutManager =
        LinearLayoutManager(context)
    /**
     * Set from the community response. After each members page it is copied onto every loaded
     * member.
     */
    var isAdmin: Boolean = false
    /**
     * True when the community's communityType is exactly "mandatory". In that case the add-member
     * link is hidden and isAdmin is forced to false.
     */
    var isMandatoryCommunity: Boolean = false
    var communityData: ParticularCommunityResponse.DataEditAnswerResponseModel? = null
    var isLoading: Boolean = false
    /**
     * True when a load comes from scrolling, so the response adds to membersList instead of
     * clearing it first.
     */
    var isPagination: Boolean = false
    /**
     * Holds the last request that got a 401. refreshToken runs it once and clears it, and when it
     * is null it falls back to reloading the members.
     */
    private var pendingRetry: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setFullScreen(this, ContextCompat.getColor(this, R.color.colorPrimaryLight))
        setContentView(R.layout.activity_group_members)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only on create, so coming back from the add-member screen
        // fetches the community and first page again and shows new members.
        init()
    }

    /**
     * Prepares the screen and starts loading. The click handlers are set before getBundleData
     * sends the first request.
     */
    private fun init() {
        // A new listener is built on every resume and takes the place of the previous one on the
        // list.
        if (::scrollListener.isInitialized) {
            findViewById<RecyclerView>(R.id.rvGroupMembers).removeOnScrollListener(scrollListener)
        }
        scrollListener = object : EndlessRecyclerViewScrollListener(dallaLinListLayoutManager) {
            // The page and totalItemsCount arguments are ignored. Paging is driven only by the
            // next cursor, so once a page comes back empty, further scrolling requests nothing.
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                Log.d("scrollListener next: ", next)
                if (next.isNotEmpty()) {
                    // Marks this load as a continuation so the members response appends to the
                    // list.
                    isPagination = true
                    callGetMembersAPI()
                }
            }
        }

        // Hides the add button, the select-all box, both titles and both search boxes, which this
        // screen does not use.
        findViewById<Button>(R.id.btn_add).visibility = View.GONE
        findViewById<CheckBox>(R.id.chk_selectAll).visibility = View.GONE
        findViewById<TextView>(R.id.tvTitle1).visibility = View.GONE
        findViewById<TextView>(R.id.tvTitle2).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_email_search_box).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_username_search_box).visibility = View.GONE

        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.txt_add_member).setOnClickListener {
            // Passes the current communityId under the "communityId" key so the add screen works
            // on the same community.
            val bundle = Bundle()
            bundle.putString("communityId", communityId)
            Navigator.startNewActivity(context, AddGroupMemberActivity(), bundle, false, false)
        }

        // Loads data last, after the views and handlers above are set up.
        getBundleData()
    }

    /**
     * Reads the "communityId" entry from the "bundle_data" extra. If the bundle or the key is
     * missing, no request is made and the list stays empty.
     */
    fun getBundleData() {
        if (intent != null) {
            val bundle = intent.getBundleExtra("bundle_data")
            if (bundle != null) {
                if (bundle.containsKey("communityId")) {
                    communityId = bundle.getString("communityId")!!
                    getCommunityAPI()
                }
            }
        }
    }

    /**
     * Fetches the shown community, decides whether this user can manage members, then sets up the
     * list and loads its first page. The progress dialog shown here is dismissed in every response
     * branch and on failure.
     */
    private fun getCommunityAPI() {
        progressUtils.showProgressDialog()
        // The community id is appended as a query parameter to a full URL instead of being passed
        // as a separate argument.
        var URL = "https://functions.example/api/community?communityId=" + communityId
        ApiClient1.getClient().get_particular_community(getAuthTokenFirebase(context), URL)
            .enqueue(object : Callback<ParticularCommunityResponse> {
                override fun onResponse(
                    call: Call<ParticularCommunityResponse>,
                    response: Response<ParticularCommunityResponse>
                ) {
                    progressUtils.dismissProgressDialog()
                    Log.d("ParticularCommunity: ", Gson().toJson(response.body()))

                    if (response.code() == 500) {
                        progressUtils.dismissProgressDialog()
                        AlertUtils.showSimpleAlert(
                            context, true, "Error", context.getString(R.string.response_error)
                        )
                    } else if (response.code() == 200) {
                        progressUtils.dismissProgressDialog()
                        // Kept for the admin check below. The body is expected to be present on a
                        // 200.
                        communityData = response.body()!!.data
                        isMandatoryCommunity = communityData!!.communityType == "mandatory"
                        // The layout manager, a new adapter and the scroll listener are attached
                        // again on every successful community load, so each resume starts with a
                        // fresh adapter over the same list.
                        findViewById<RecyclerView>(R.id.rvGroupMembers).layoutManager =
                            dallaLinListLayoutManager
                        groupMemberAdapter =
                            GroupMembersAdapter(
                                this@GroupMembersActivity,
                                membersList,
                                isAdmin,
                                isMandatoryCommunity,
                                this@GroupMembersActivity
                            )

                        findViewById<RecyclerView>(R.id.rvGroupMembers).adapter =
                            groupMemberAdapter
                        findViewById<RecyclerView>(R.id.rvGroupMembers).addOnScrollListener(
                            scrollListener
                        )
                        // In a mandatory community nobody gets the add link or admin rights.
                        // Otherwise admin rights depend on the member role matching the
                        // group_admin string resource.
                        if (isMandatoryCommunity) {
                            findViewById<TextView>(R.id.txt_add_member).visibility =
                                View.INVISIBLE

                            isAdmin = false
                        } else {
                            if (communityData!!.member.role == getString(R.string.group_admin)) {
                                findViewById<TextView>(R.id.txt_add_member).visibility =
                                    View.VISIBLE
                                isAdmin = true
                            } else {
                                findViewById<TextView>(R.id.txt_add_member).visibility =
                                    View.INVISIBLE

                                isAdmin = false
                            }
                        }

                        // Resetting both values makes the next call fetch page one and replace the
                        // list instead of appending, even after earlier scrolling.
                        isPagination = false
                        // reload the member list from the first page
                        next = ""
                        callGetMembersAPI()

                    } else if (response.code() == 401) {
                        // Stores this same call so that refreshToken can run it again once new
                        // tokens are saved.
                        pendingRetry = { getCommunityAPI() }
                        refreshToken()
                    } else {
                        progressUtils.dismissProgressDialog()
                        // A 404 shows the "message" field from the JSON error body. If the body
                        // cannot be read or parsed, the generic response_error text is shown.
                        if (response.code() == 404) {
                            try {
                                val jObjError = JSONObject(response.errorBody()!!.string())
                                val message = jObjError.get("message")
                                AlertUtils.showSimpleAlert(context, "", message.toString() + "")
                            } catch (e: IOException) {
                                AlertUtils.showSimpleAlert(
                                    context, "", getString(R.string.response_error)
                                )
                                e.printStackTrace()
                            } catch (e: JSONException) {
                                AlertUtils.showSimpleAlert(
                                    context, "", getString(R.string.response_error)
                                )
                                e.printStackTrace()
                            }
                        } else if (response.errorBody() != null) {
                            try {
                                val jObjError = JSONObject(response.errorBody()!!.string())
                                val message = jObjError.get("message")
                                AlertUtils.showSimpleAlert(context, "", message.toString() + "")
                            } catch (e: IOException) {
                                AlertUtils.showSimpleAlert(
                                    context, "", getString(R.string.response_error)
                                )
                                e.printStackTrace()
                            } catch (e: JSONException) {
                                AlertUtils.showSimpleAlert(
                                    context, "", getString(R.string.response_error)
                                )
                                e.printStackTrace()
                            }
                        } else {
                            AlertUtils.showSimpleAlert(
                                context, "", getString(R.string.response_error)
                            )
                        }
                    }
                }

                // A network failure or a response that cannot be parsed only shows an alert, and
                // the screen keeps whatever list it already had.
                override fun onFailure(call: Call<ParticularCommunityResponse>, t: Throwable) {
                    progressUtils.dismissProgressDialog()
                    AlertUtils.showSimpleAlert(
                        context, true, "Error", context.getString(R.string.response_error)
                    )
                }
            })
    }

    /**
     * Loads one page of members. When the cursor is set it is sent as the "next" query entry, and
     * when it is empty the map is empty and the server returns the first page.
     */
    private fun callGetMembersAPI() {
        progressUtils.showProgressDialog()
        val map = HashMap<String, String>()
        if (next.isNotEmpty()) {
            map["next"] = next
        }
        ApiClient1.getClient().get_group_members(getAuthTokenFirebase(context), communityId, map)
            .enqueue(object : Callback<GroupMembersResponseModel> {
                override fun onResponse(
                    call: Call<GroupMembersResponseModel>,
                    response: Response<GroupMembersResponseModel>
                ) {
                    progressUtils.dismissProgressDialog()
                    if (response.code() == 500) {
                        progressUtils.dismissProgressDialog()
                        AlertUtils.showSimpleAlert(
                            context, true, "Error", context.getString(R.string.response_error)
                        )
                    } else if (response.code() == 200) {
                        progressUtils.dismissProgressDialog()
                        // Example: the first load with isPagination false clears the list and adds
                        // 20 rows, and the server sends next "abc". A scroll then sends next=abc
                        // with isPagination true, so 20 more are appended, giving 40.
                        if (!isPagination) membersList.clear()

                        membersList.addAll(response.body()!!.data)
                        // The cursor is replaced by whatever the server returns. An empty data
                        // array clears it below so scrolling stops asking for more.
                        next = response.body()!!.next
                        Log.d("Next: ", next + " " + membersList.size)
                        if (response.body()!!.data.isEmpty()) {
                            next = ""
                        }
                        // Goes over the whole list, including earlier pages, so every row carries
                        // the current isAdmin value before the adapter redraws.
                        for (i in 0 until membersList.size) {
                            membersList[i].isAdmin = isAdmin
                        }
                        groupMemberAdapter.notifyDataSetChanged()
                    } else if (response.code() == 401) {
                        // Stores this page request so that it is sent again with the same cursor
                        // after the token refresh.
                        pendingRetry = { callGetMembersAPI() }
                        refreshToken()
                    } else {
                        progressUtils.dismissProgressDialog()
                        if (response.errorBody() != null) {
                            try {
                                val jObjError = JSONObject(response.errorBody()!!.string())
                                val message = jObjError.get("message")
                                AlertUtils.showSimpleAlert(context, "", message.toString() + "")
                            } catch (e: IOException) {
                                AlertUtils.showSimpleAlert(
                                    context, "", getString(R.string.response_error)
                                )
                                e.printStackTrace()
                            } catch (e: JSONException) {
                                AlertUtils.showSimpleAlert(
                                    context, "", getString(R.string.response_error)
                                )
                                e.printStackTrace()
                            }
                        } else {
                            AlertUtils.showSimpleAlert(
                                context, "", getString(R.string.response_error)
                            )
                        }
                    }
                }

                override fun onFailure(call: Call<GroupMembersResponseModel>, t: Throwable) {
                    progressUtils.dismissProgressDialog()
                    AlertUtils.showSimpleAlert(
                        context, true, "Error", context.getString(R.string.response_error)
                    )
                }
            })
    }

    /**
     * Removes the member at selectedPos on the server. The row is removed locally only after a
     * 200.
     */
    private fun callDeleteMembersAPI() {
        progressUtils.showProgressDialog()
        val map = HashMap<String, String>()
        // The "email" entry carries the stored workSpaceId preference, or an empty string when it
        // is not set.
        map["email"] = Pref.getValue(context, "workSpaceId", "")!!
        map["communityId"] = communityId
        // Uses the uid of the row the adapter reported. selectedPos must still be a valid index
        // when this runs.
        map["memberId"] = membersList[selectedPos].uid
        ApiClient1.getClient().delete_group_member(getAuthTokenFirebase(context), communityId, map)
            .enqueue(object : Callback<DeleteUserResponseModel> {
                override fun onResponse(
                    call: Call<DeleteUserResponseModel>,
                    response: Response<DeleteUserResponseModel>
                ) {
                    progressUtils.dismissProgressDialog()
                    if (response.code() == 500) {
                        progressUtils.dismissProgressDialog()
                        AlertUtils.showSimpleAlert(
                            context, true, "Error", context.getString(R.string.response_error)
                        )
                    } else if (response.code() == 200) {
                        progressUtils.dismissProgressDialog()
                        // Removes the row at selectedPos as it is when the response arrives. The
                        // adapter is then told that the whole data set changed.
                        membersList.removeAt(selectedPos)
                        groupMemberAdapter.notifyDataSetChanged()
                    } else if (response.code() == 401) {
                        // Stores the delete call, which reads selectedPos again when it is
                        // retried.
                        pendingRetry = { callDeleteMembersAPI() }
                        refreshToken()
                    } else {
                        progressUtils.dismissProgressDialog()
                        if (response.errorBody() != null) {
                            try {
                                val jObjError = JSONObject(response.errorBody()!!.string())
                                val message = jObjError.get("message")
                                AlertUtils.showSimpleAlert(context, "", message.toString() + "")
                            } catch (e: IOException) {
                                AlertUtils.showSimpleAlert(
                                    context, "", getString(R.string.response_error)
                                )
                                e.printStackTrace()
                            } catch (e: JSONException) {
                                AlertUtils.showSimpleAlert(
                                    context, "", getString(R.string.response_error)
                                )
                                e.printStackTrace()
                            }
                        } else {
                            AlertUtils.showSimpleAlert(
                                context, "", getString(R.string.response_error)
                            )
                        }
                    }
                }

                override fun onFailure(call: Call<DeleteUserResponseModel>, t: Throwable) {
                    progressUtils.dismissProgressDialog()
                    AlertUtils.showSimpleAlert(
                        context, true, "Error", context.getString(R.string.response_error)
                    )
                }
            })
    }

    /**
     * Trades the stored refresh token for a new auth and refresh token pair, then retries the
     * request that needed it, or reloads the members when none is pending.
     */
    fun refreshToken() {
        // Sends the stored refresh_token preference as the only body entry. The !! assumes the
        // preference lookup returned a value.
        val map = HashMap<String, String>()
        val token = Pref.getValue(context, "refresh_token", "")
        map["refresh_token"] = token!!

        progressUtils.showProgressDialog()
        ApiClient1.getClient().reset_token(map).enqueue(object : Callback<ResetTokenAPIResponse> {
            override fun onResponse(
                call: Call<ResetTokenAPIResponse>, response: Response<ResetTokenAPIResponse>
            ) {
                progressUtils.dismissProgressDialog()
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog()
                    AlertUtils.showSimpleAlert(
                        context, true, "Error", context.getString(R.string.response_error)
                    )
                } else if (response.code() == 200) {

                    val token = response.body()!!.googleLogin
                    // Both new tokens are saved before the retry runs, so the retried request
                    // reads the new auth token through getAuthTokenFirebase.
                    Pref.setValue(context, "auth_token", token.jwtToken)
                    Pref.setValue(context, "refresh_token", token.refreshToken)

                    // After a successful token refresh the request that triggered it is retried.
                    val retry = pendingRetry ?: { callGetMembersAPI() }
                    // Cleared before running, so a retried request that gets another 401 can store
                    // itself again without the old closure being reused.
                    pendingRetry = null
                    retry()
                } else {
                    progressUtils.dismissProgressDialog()
                    // A non-200 response that still has a parsed body shows that body's message.
                    // Only the bodiless cases fall through to error-body parsing.
                    if (response.body() != null) {
                        AlertUtils.showSimpleAlert(
                            context, "", response.body()!!.message
                        )
                    } else {
                        // A 400 with a JSON error body shows its "message" field. Other codes, or
                        // a 400 without an error body, show the generic response_error text.
                        if (response.code() == 400) {
                            if (response.errorBody() != null) {
                                try {
                                    val jObjError = JSONObject(response.errorBody()!!.string())
                                    val message = jObjError.get("message")
                                    AlertUtils.showSimpleAlert(context, "", message.toString() + "")
                                } catch (e: IOException) {
                                    AlertUtils.showSimpleAlert(
                                        context, "", getString(R.string.response_error)
                                    )
                                    e.printStackTrace()
                                } catch (e: JSONException) {
                                    AlertUtils.showSimpleAlert(
                                        context, "", getString(R.string.response_error)
                                    )
                                    e.printStackTrace()
                                }
                            } else {
                                AlertUtils.showSimpleAlert(
                                    context, "", getString(R.string.response_error)
                                )
                            }
                        } else {
                            AlertUtils.showSimpleAlert(
                                context, "", getString(R.string.response_error)
                            )
                        }
                    }
                }
            }

            // On failure the pending request is neither run nor cleared, so a later successful
            // refresh would run it.
            override fun onFailure(call: Call<ResetTokenAPIResponse>, t: Throwable) {
                progressUtils.dismissProgressDialog()
                AlertUtils.showSimpleAlert(
                    context, true, "Error", context.getString(R.string.response_error)
                )
            }
        })
    }

    override fun deleteMember(position: Int) {
        // The position is stored before the call because callDeleteMembersAPI and its response
        // both read selectedPos instead of taking a parameter.
        selectedPos = position
        callDeleteMembersAPI()
    }

}
