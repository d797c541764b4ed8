/*
 * Shows a paged, searchable list of enterprise members and hands the chosen member back as the
 * activity result. init wires the adapter, scroll listener and search watcher, then loads page 1
 * with an empty search. callEnterpriseMembersAPI sends currentPage and the search text. A 200
 * response either replaces or extends membersList, depending on isPagination. A 401 response goes
 * through refreshToken, which stores new tokens and asks for the members again. The fields
 * currentPage, isPagination, isLoadingView, isOnLastPage and selectedPos are shared by the search
 * watcher, the scroll listener and the response handler.
 */
package com.dallalin.app.ui.activity.enterprise

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.dallalin.app.R
import com.dallalin.app.network.api.ApiClient1
import com.dallalin.app.network.api.ApiClient2
import com.dallalin.app.network.responseModel.EnterpriseMembersResponseModel
import com.dallalin.app.network.responseModel.ResetTokenAPIResponse
import com.dallalin.app.ui.activity.BaseActivity
import com.dallalin.app.ui.adapter.SpinnerAdapter
import com.dallalin.app.utils.Pref
import com.dallalin.app.utils.commons.AlertUtils
import com.dallalin.app.utils.commons.Navigator
import com.dallalin.app.utils.commons.PaginationScrollListener
import java.io.IOException
import java.util.Timer
import kotlin.concurrent.schedule
import kotlinx.android.synthetic.main.activity_spinner_list.*
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The adapter reports taps through SpinnerInterface, which lands in onOwnerSelection below.
 */
class SpinnerListActivity : BaseActivity(),SpinnerAdapter.SpinnerInterface {

    private lateinit var adapter: SpinnerAdapter

    /**
     * Read by the scroll listener through isLoading. Search and load-more set it to true before a
     * request, and only a 200 response clears it.
     */
    private var isLoadingView = false
    private var isOnLastPage = false
    /**
     * Decides whether a 200 response appends to the list (true, from scrolling) or replaces it
     * (false, from the first load or a search).
     */
    private var isPagination = false
    /**
     * Sent as the "page" parameter, then overwritten with the server's current_page once a
     * response arrives.
     */
    private var currentPage = 1
    private var totalPages = 1
    /**
     * A value of -1 means nothing is selected. It is reset whenever the list is replaced, so an
     * old index cannot point into new data.
     */
    private var selectedPos=-1

    /**
     * This is the same list instance given to the adapter, so it is changed in place and followed
     * by notifyDataSetChanged rather than reassigned.
     */
    var membersList: ArrayList<EnterpriseMembersResponseModel.DataBean.WorkspacesBean> = arrayListOf()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen(this, ContextCompat.getColor(this, R.color.colorPrimaryLight))
        setContentView(R.layout.activity_spinner_list)
        init()
    }

    fun init() {
        ivBack.setOnClickListener {
            finish()
        }

        // linearLayoutManager is declared further down but set up when the object is constructed,
        // before onCreate runs. The same instance also backs paginationScrollListener.
        rvWorkspaces.layoutManager = linearLayoutManager
        adapter = SpinnerAdapter(context, membersList, this)
        rvWorkspaces.adapter = adapter
        rvWorkspaces.addOnScrollListener(paginationScrollListener)

        edt_search.addTextChangedListener(searchTextListener)

        // First load: empty search, currentPage 1 and isPagination false, so the list is filled
        // from scratch.
        callEnterpriseMembersAPI("")

      btnSave.setOnClickListener {
          // nothing to return until an owner from the current list is selected
          if (selectedPos !in membersList.indices) return@setOnClickListener
          // The selected member's id and full_name go back under the keys "owner_id" and
          // "owner_name".
          val id = membersList[selectedPos].id
          val b= Bundle()
          b.putString("owner_id",id)
          b.putString("owner_name",membersList[selectedPos].full_name)
          Navigator.setIntentResult(context,b)
      }
    }

    // API calls
    fun callEnterpriseMembersAPI(search:String) {
        val apiParams = HashMap<String, String>()
        apiParams["enterprise_id"] = Pref.getValue(context, "enterprise_id", "")
        apiParams["search_username_fullname_cont"] = search
        // For example, after two load-more calls this sends "3".
        apiParams["page"] = currentPage.toString()

        progressUtils.showProgressDialog()
        ApiClient2.getClient().get_enterprise_members(getAuthTokenFirebase(context),apiParams).enqueue(object : Callback<EnterpriseMembersResponseModel> {
            override fun onResponse(call: Call<EnterpriseMembersResponseModel>, response: Response<EnterpriseMembersResponseModel>) {
                progressUtils.dismissProgressDialog()
                // Dispatch: 500 shows a generic alert, 200 merges the data, 401 refreshes the
                // token, and any other code shows the server's "message" when it can be read.
                when {
                    response.code() == 500 -> {
                        progressUtils.dismissProgressDialog()
                        AlertUtils.showSimpleAlert(context, true, "Error", context.getString(R.string.response_error))
                    }
                    response.code() == 200 -> {
                        progressUtils.dismissProgressDialog()
                        isLoadingView = false
                        // Typing a search leaves isPagination false, which clears the list and
                        // both the local and the adapter selection. Scrolling sets it to true, so
                        // the new rows are appended after the existing ones.
                        if (!isPagination) {
                            membersList.clear()
                            selectedPos = -1
                            adapter.selectedPosition = -1
                        }
                        // Assumes a 200 response always carries a body with data.
                        membersList.addAll(response.body()!!.data.workspaces)
                        totalPages = response.body()!!.data.total_pages
                        currentPage = response.body()!!.data.current_page
                        // For example, current_page 2 of total_pages 3 leaves isOnLastPage false,
                        // while page 3 of 3 sets it to true and the listener stops asking for
                        // more.
                        isOnLastPage = currentPage >= totalPages

                        adapter.notifyDataSetChanged()
                    }
                    response.code() == 401 -> {
                        // No alert is shown here; refreshToken issues the retry itself.
                        refreshToken()
                    }
                    else -> {
                        progressUtils.dismissProgressDialog()
                        if (response.errorBody() != null) {
                            try {
                                // Reads the error body as JSON and shows its "message" field. An
                                // unreadable body or invalid JSON falls back to the generic error
                                // string.
                                val jsonObject1 = JSONObject(response.errorBody()!!.string())
                                val strError1: String = jsonObject1.get("message").toString()
                                AlertUtils.showSimpleAlert(context, "", strError1)
                            } catch (e: IOException) {
                                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error))
                                e.printStackTrace()
                            } catch (e1: JSONException) {
                                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error))
                                e1.printStackTrace()
                            }
                        } else {
                            AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error))
                        }
                    }
                }
            }

            override fun onFailure(call: Call<EnterpriseMembersResponseModel>, t: Throwable) {
                progressUtils.dismissProgressDialog()
                AlertUtils.showSimpleAlert(context, true, "Error", context.getString(R.string.response_error))
            }
        })
    }

    fun refreshToken() {
        val apiParams = HashMap<String, String>()
        // The stored refresh token is traded for a new pair of tokens.
        apiParams["refresh_token"] = Pref.getValue(context, "refresh_token", "")
        progressUtils.showProgressDialog()
        ApiClient1.getClient().reset_token(apiParams).enqueue(object : Callback<ResetTokenAPIResponse> {
            override fun onResponse(call: Call<ResetTokenAPIResponse>, response: Response<ResetTokenAPIResponse>) {
                progressUtils.dismissProgressDialog()
                when {
                    response.code() == 500 -> {
                        progressUtils.dismissProgressDialog()
                        AlertUtils.showSimpleAlert(context, true, "Error", context.getString(R.string.response_error))
                    }
                    response.code() == 200 -> {
                        Pref.setValue(context, "auth_token", response.body()!!.googleLogin.jwtToken)
                        Pref.setValue(context, "refresh_token", response.body()!!.googleLogin.refreshToken)
                        // Stores both tokens first, then repeats the members request. The retry
                        // uses an empty search and whatever currentPage and isPagination hold at
                        // this moment.
                        callEnterpriseMembersAPI("")
                    }
                    else -> {
                        progressUtils.dismissProgressDialog()
                        // Order of messages: the message from a non-null body comes first, then
                        // the JSON "message" of a 400 error body, otherwise the generic string.
                        when {
                            response.body() != null -> {
                                AlertUtils.showSimpleAlert(context, "", response.body()!!.message)
                            }
                            response.code() == 400 -> {
                                if (response.errorBody() != null) {
                                    try {
                                        val jsonObject1 = JSONObject(response.errorBody()!!.string())
                                        val strError1: String = jsonObject1.get("message").toString()
                                        AlertUtils.showSimpleAlert(context, "", strError1)
                                    } catch (e: IOException) {
                                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error))
                                        e.printStackTrace()
                                    } catch (e1: JSONException) {
                                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error))
                                        e1.printStackTrace()
                                    }
                                } else {
                                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error))
                                }
                            }
                            else -> {
                                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error))
                            }
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResetTokenAPIResponse>, t: Throwable) {
                progressUtils.dismissProgressDialog()
                AlertUtils.showSimpleAlert(context, true, "Error", context.getString(R.string.response_error))
            }
        })
    }

    //Search and Pagination
    var searchTextListener: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
        override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

        // Each change to the text resets paging to page 1 in replace mode, so the results for a
        // new term start fresh.
        override fun afterTextChanged(editable: Editable) {
            val str = editable.toString()
            isLoadingView = true
            currentPage = 1
            isPagination = false
            // Every keystroke schedules its own Timer task, which fires after 1500 ms with the
            // text captured at that keystroke.
            Timer().schedule(1500) {//delay the search request while typing
                // Timer tasks run on a background thread, and the request shows a progress dialog,
                // so the call is moved onto the UI thread.
                runOnUiThread {
                    callEnterpriseMembersAPI(str)
                }
            }
        }
    }

    /**
     * Built when the object is constructed, so it already exists when init assigns it to
     * rvWorkspaces.
     */
    private var linearLayoutManager = LinearLayoutManager(context)
    var paginationScrollListener: PaginationScrollListener = object : PaginationScrollListener(linearLayoutManager) {
        // Switches to append mode and asks for the next page, for example currentPage 1 becomes 2.
        override fun loadMoreItems() {
            isPagination = true
            isLoadingView = true
            currentPage += 1
            // Loading more pages passes the current search text, so later pages stay filtered
            // by the search term that is shown.
            callEnterpriseMembersAPI(edt_search.text.toString())
        }

        // These overrides expose the activity's paging state to PaginationScrollListener.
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
     * Only stores the adapter position. Save checks it against membersList.indices before using
     * it.
     */
    override fun onOwnerSelection(position: Int) {
        selectedPos=position
    }
}
