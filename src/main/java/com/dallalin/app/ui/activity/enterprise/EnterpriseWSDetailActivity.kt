/*
 * Shows the members of one workspace, which arrives as a Parcelable in the launching intent, in a
 * RecyclerView that loads page by page and can be filtered by a search box, and lets the user edit
 * a member in a dialog. The list request fills membersList, the same list handed to the adapter.
 * The scroll listener asks for the next page in append mode, and the search watcher restarts from
 * page 1 in replace mode. An edit tap goes adapter → editData → getUserDataAPI, which stores the
 * profile in userData, then showAddUserDialog, which writes the form into fields that
 * callEditMemberAPI sends before reloading the list. A 401 from these calls leads to refreshToken,
 * which saves new tokens and reloads the list.
 */
package com.dallalin.app.ui.activity.enterprise

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.dallalin.app.R
import com.dallalin.app.network.api.ApiClient1
import com.dallalin.app.network.api.ApiClient2
import com.dallalin.app.network.model.MembersModel
import com.dallalin.app.network.responseModel.ActivateUserResponseModel
import com.dallalin.app.network.responseModel.ManageMembersResponseModel
import com.dallalin.app.network.responseModel.ResetTokenAPIResponse
import com.dallalin.app.network.responseModel.UserProfileResponseModel
import com.dallalin.app.network.responseModel.UserProfileResponseModel.DataEntity.AttributesEntity
import com.dallalin.app.network.responseModel.WorkspacesBean
import com.dallalin.app.ui.activity.BaseActivity
import com.dallalin.app.ui.adapter.EnterpriseMemberDetailAdapter
import com.dallalin.app.utils.Pref
import com.dallalin.app.utils.commons.AlertUtils
import com.dallalin.app.utils.commons.AlertUtils.showSimpleAlert
import com.dallalin.app.utils.commons.ImageUtils
import com.dallalin.app.utils.commons.PaginationScrollListener
import com.dallalin.app.utils.validateEmpty
import java.io.IOException
import java.util.Timer
import java.util.TimerTask
import kotlinx.android.synthetic.main.activity_enterprise_detail.*
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements the adapter's callback interface so that a tap on a row's edit control reaches
 * editData with that row's position.
 */
class EnterpriseWSDetailActivity : BaseActivity(), EnterpriseMemberDetailAdapter.EnterpriseWSInterface {
    /**
     * These six fields carry the dialog's input to callEditMemberAPI. The save button writes them
     * and the request reads them. accountType and status hold visible labels, not server values;
     * callEditMemberAPI maps them.
     */
    private var accountType = ""
    private var email = ""
    private var password = ""
    private var fullName = ""
    private var status = ""
    private var userName = ""
    private lateinit var adapter: EnterpriseMemberDetailAdapter
    /**
     * The RecyclerView and paginationScrollListener share this instance, so the listener reads the
     * positions of the layout that is actually on screen.
     */
    private var linearLayoutManager = LinearLayoutManager(context)
    /**
     * Selects how the next successful list response is applied: true appends it to membersList,
     * false clears the list first. Callers set it before they call callGetAllMembersAPI.
     */
    private var isPagination = false
    /**
     * The adapter is built with this exact list instance. For that reason the list is cleared and
     * refilled in place and never reassigned.
     */
    var membersList: ArrayList<ManageMembersResponseModel.DataBean.UsersBean> = ArrayList()
    /**
     * Set true when a search or scroll load starts and reset in both list callbacks. The scroll
     * listener reads it through isLoading().
     */
    private var isLoadingView = false //check if loading more data
    private var isOnLastPage = false  // if page is last, restrict loading
    /**
     * A 1-based page number sent with each list request. After every successful response it is
     * overwritten with the server's current_page.
     */
    private var currentPage = 1 //current page of the list from pagination
    private var totalPages = 1 //total pages to be loaded
    /**
     * Stays null until getBundleData runs. Every request reads its id with !!, so it must be set
     * before any call goes out.
     */
    private var workspaceObj: WorkspacesBean? = null
    /**
     * Assigned only by a successful getUserDataAPI response, just before the dialog opens.
     * showAddUserDialog and its save button read it.
     */
    private lateinit var userData: AttributesEntity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen(this, ContextCompat.getColor(this, R.color.colorPrimaryLight))
        setContentView(R.layout.activity_enterprise_detail)

        // init reaches views through synthetic properties, so it has to run after setContentView.
        init()
    }

    /**
     * Order matters here. The workspace is read first because the first request dereferences it.
     * The adapter is attached before that request so its response has something to notify.
     */
    private fun init() {

        getBundleData()

        rvWorkspaceDetails.layoutManager = linearLayoutManager
        adapter = EnterpriseMemberDetailAdapter(context, membersList, this)
        rvWorkspaceDetails.adapter = adapter
        // Scrolling near the end triggers loadMoreItems, which sends the next page with the
        // current search text.
        rvWorkspaceDetails.addOnScrollListener(paginationScrollListener)
        edt_search_text.addTextChangedListener(searchTextListener)

        img_back.setOnClickListener { finish() }

        // First load: page 1, no search text, replace mode.
        callGetAllMembersAPI("")
    }

    /**
     * Reads "workspace_obj" from the "bundle_data" extra and shows the workspace name and logo in
     * the header. When the extra is absent, workspaceObj stays null. The list request that init
     * sends next requires it.
     */
    fun getBundleData() {
        if (intent.getBundleExtra("bundle_data") != null) {
            workspaceObj = intent.getBundleExtra("bundle_data")
                .getParcelable("workspace_obj") as WorkspacesBean?
            txt_lm_title.text = workspaceObj!!.name
            // The logo is decoded as a bitmap and drawn into a rounded-image target that
            // ImageUtils builds for img_profile.
            Glide.with(context).asBitmap()
                .load(workspaceObj!!.workspace_logo)
                .into(
                    ImageUtils.getRoundedImageTarget(
                        context, img_profile, 70f
                    )
                )
        }
    }

    /**
     * Requests one page of members for the current workspace and enterprise, using the page in
     * currentPage and the given search text. Callers choose the page and the replace or append
     * mode beforehand. The response updates the list, the counters and the pagination flags.
     */
    internal fun callGetAllMembersAPI(search_text: String) {

        val members = MembersModel()
        members.workspace_id = workspaceObj!!.id
        members.enterprise_id = Pref.getValue(context, "enterprise_id", "")
        members.search_cont = search_text
        members.page = currentPage.toString()
        members.status = ""

        // A progress dialog opens for every request and is dismissed in each callback branch.
        progressUtils.showProgressDialog()
        getApiClient(context).get_all_members(getAuthToken(context), members)
            .enqueue(object : Callback<ManageMembersResponseModel> {
                override fun onFailure(call: Call<ManageMembersResponseModel>, t: Throwable) {
                    // Clearing the loading flag on failure lets the scroll listener try again.
                    isLoadingView = false
                    progressUtils.dismissProgressDialog()
                    AlertUtils.showSimpleAlert(
                        context,
                        true,
                        "Error",
                        getString(R.string.response_error)
                    )
                }

                override fun onResponse(
                    call: Call<ManageMembersResponseModel>,
                    response: Response<ManageMembersResponseModel>
                ) {
                    isLoadingView = false
                    progressUtils.dismissProgressDialog()
                    // Responses are split by status code. 500 shows a generic error. 200 updates
                    // the list. 401 refreshes the token. 410 shows the server message and then
                    // logs out. Any other code shows the server message.
                    if (response.code() == 500) {
                        progressUtils.dismissProgressDialog()
                        AlertUtils.showSimpleAlert(
                            context,
                            true,
                            "Error",
                            getString(R.string.response_error)
                        )
                    } else if (response.code() == 200) {
                        val resObj = response.body()
                        Log.d("Response: ", response.body().toString())
                        progressUtils.dismissProgressDialog()
                        // Example: page 1 brings 10 users in replace mode. A scroll then loads
                        // page 2 with isPagination true, and its 10 users are appended, giving 20
                        // rows.
                        if (!isPagination) {
                            membersList.clear()
                        }
                        membersList.addAll(resObj!!.data.users)
                        // This count is the number of rows loaded so far, not a server total. In
                        // the example above it reads 10, then 20.
                        tvUsersCount.text = membersList.size.toString()
                        totalPages = resObj.data.total_pages
                        currentPage = resObj.data.current_page
                        // Example: current_page 3 with total_pages 3 gives true, and the listener
                        // stops asking. current_page 2 with total_pages 3 gives false.
                        isOnLastPage = currentPage >= totalPages
                        adapter.notifyDataSetChanged()
                    } else if (response.code() == 401) {
                        // The token refresh reloads the list itself once it succeeds.
                        refreshToken()
                    } else if (response.code() == 410) {
                        progressUtils.dismissProgressDialog()
                        if (response.errorBody() != null) {
                            try {
                                // The error body is read once as a string and parsed as JSON. If
                                // the "message" key is missing, the lookup throws JSONException,
                                // which leads to the generic error alert.
                                val errorBody = response.errorBody()!!.string()
                                val jsonObject = JSONObject(errorBody)
                                val resp = jsonObject["message"].toString()
                                // logOut(null) is passed as the alert's callback, so it runs from
                                // the alert and not right away.
                                showSimpleAlert(context, "", resp) { logOut(null) }
                            } catch (e: IOException) {
                                showSimpleAlert(
                                    context,
                                    "",
                                    getString(R.string.response_error)
                                )
                                e.printStackTrace()
                            } catch (e: JSONException) {
                                showSimpleAlert(
                                    context,
                                    "",
                                    getString(R.string.response_error)
                                )
                                e.printStackTrace()
                            }
                        } else {
                            showSimpleAlert(context, "", getString(R.string.response_error))
                        }
                    } else {
                        progressUtils.dismissProgressDialog()
                        if (response.errorBody() != null) {
                            try {
                                val errorBody = response.errorBody()!!.string()
                                val jsonObject = JSONObject(errorBody)
                                val resp = jsonObject["message"].toString()
                                showSimpleAlert(
                                    context,
                                    "",
                                    resp
                                )
                            } catch (e: IOException) {
                                showSimpleAlert(
                                    context,
                                    "",
                                    getString(R.string.response_error)
                                )
                                e.printStackTrace()
                            } catch (e: JSONException) {
                                showSimpleAlert(
                                    context,
                                    "",
                                    getString(R.string.response_error)
                                )
                                e.printStackTrace()
                            }
                        } else {
                            showSimpleAlert(context, "", getString(R.string.response_error))
                        }
                    }
                }
            })
    }

    /**
     * Each edit resets to page 1 in replace mode and marks a load as running, so scroll loads are
     * held back. It then schedules the request 1500 ms later with the text as it was at that edit.
     * Each change creates its own Timer, so typing two characters schedules two requests: one with
     * the first character, one with both.
     */
    var searchTextListener: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
        override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
        override fun afterTextChanged(editable: Editable) {
            val s = editable.toString()
            isLoadingView = true
            currentPage = 1
            isPagination = false
            val timer = Timer()
            timer.schedule(object : TimerTask() {
                override fun run() {
                    // TimerTask runs on the timer's background thread. The request touches views
                    // and the progress dialog, so it is posted back to the UI thread.
                    runOnUiThread { callGetAllMembersAPI(s) }
                }
            }, 1500)
        }
    }

    /**
     * This property must stay declared after linearLayoutManager, because property initializers
     * run in declaration order and this one reads it. The three overrides give the base listener
     * the activity's current paging state.
     */
    var paginationScrollListener: PaginationScrollListener = object :
        PaginationScrollListener(linearLayoutManager) {
        override fun isLastPage(): Boolean {
            return isOnLastPage
        }

        override fun isLoading(): Boolean {
            return isLoadingView
        }

        // Append mode with the next page number. The search text in the box goes with it, so
        // scrolled pages keep the filter.
        override fun loadMoreItems() {
            isPagination = true
            isLoadingView = true
            currentPage += 1
            callGetAllMembersAPI(edt_search_text.text.toString())
        }

        // The page count comes from the last successful list response. It starts at 1.
        override fun getTotalPageCount(): Int {
            return totalPages
        }

    }

    /**
     * Builds and shows the member form for the row at position in membersList. With isEdit true,
     * the fields are pre-filled from userData, which must already hold that member's profile. Any
     * exception during setup is printed, and the dialog is returned anyway.
     */
    private fun showAddUserDialog(position: Int, isEdit: Boolean): Dialog {
        val dialog = Dialog(context)
        try {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            val window = dialog.window
            // With a transparent window background, the layout's own background is the only one
            // that shows.
            window!!.setBackgroundDrawable(
                ColorDrawable(
                    Color.TRANSPARENT
                )
            )
            dialog.setContentView(R.layout.dialog_add_user)
            val tvTitle: TextView = dialog.findViewById(R.id.tvTitle)
            val tvEmail: EditText = dialog.findViewById(R.id.edt_email_address)
            val tvName: EditText = dialog.findViewById(R.id.edt_full_name)
            val tvUName: EditText = dialog.findViewById(R.id.edt_user_name)
            val tvPass: EditText = dialog.findViewById(R.id.edt_password)
            val spAccountType: Spinner = dialog.findViewById(R.id.sp_account_type)
            val rgType: RadioGroup = dialog.findViewById(R.id.rgType)
            tvTitle.text = getString(R.string.change_user_info)
            val btnAddUser: Button = dialog.findViewById(R.id.btn_add_user)
            val btnCancel: TextView = dialog.findViewById(R.id.btn_cancel)
            val ivClose: ImageView = dialog.findViewById(R.id.ivClose)

            if (isEdit) {
                btnAddUser.text = getString(R.string.save)
                // The email is shown greyed out and cannot be changed. callEditMemberAPI does not
                // send it.
                tvEmail.isEnabled = false
                tvEmail.alpha = 0.5f
                tvEmail.setText(userData.email)
                tvName.setText(userData.full_name)
                tvUName.setText(userData.username)
            }
            val accountTypes = resources.getStringArray(R.array.wo_account_type)
            val adapter = ArrayAdapter(
                this,
                android.R.layout.simple_spinner_dropdown_item,
                accountTypes
            )

            spAccountType.adapter = adapter

            // The indices 0–3 assume this role order in R.array.wo_account_type. If no label
            // matches, as for an owner, the spinner keeps its first item.
            if (membersList[position].account_type == getString(R.string.ws_admin)) {
                spAccountType.setSelection(0)
            } else if (membersList[position].account_type == getString(R.string.ws_member)) {
                spAccountType.setSelection(1)
            } else if (membersList[position].account_type == getString(R.string.ws_manager)) {
                spAccountType.setSelection(2)
            } else if (membersList[position].account_type == getString(R.string.ws_learner)) {
                spAccountType.setSelection(3)
            }

            // An owner's role is locked; the owner role is sent on save.
            if (membersList[position].account_type == getString(R.string.ws_owner)) {
                spAccountType.isEnabled = false
            }

            btnCancel.setOnClickListener { view: View? -> dialog.dismiss() }

            ivClose.setOnClickListener { view: View? -> dialog.dismiss() }

            // Save copies the form into the activity's fields, checks them, closes the dialog and
            // sends the edit. A failed check leaves the dialog open with the error on the field.
            btnAddUser.setOnClickListener(View.OnClickListener {
                accountType = if (membersList[position].account_type == getString(R.string.ws_owner))
                    "Workspace Owner" else spAccountType.selectedItem.toString()

                // status receives the checked radio button's visible label. callEditMemberAPI
                // compares that label with "Active".
                val radioButton = rgType.findViewById(rgType.checkedRadioButtonId) as RadioButton
                status = radioButton.text.toString()
                email = tvEmail.text.toString()
                password = tvPass.text.toString()
                fullName = tvName.text.toString()
                userName = tvUName.text.toString()

                // Only full name and username are checked, in that order, and focus moves to the
                // first empty one. The password is sent as typed, even when it is empty.
                if (tvName.validateEmpty()) {
                    tvName.error = getString(R.string.err_msg_valid_fullname)
                    tvName.requestFocus()
                    return@OnClickListener
                } else if (tvUName.validateEmpty()) {
                    tvUName.error = getString(R.string.err_msg_valid_username)
                    tvUName.requestFocus()
                    return@OnClickListener
                }

                dialog.dismiss()
                // The edit targets the id from the fetched profile, not the list row's user_id.
                callEditMemberAPI(userData.id)
            })
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return dialog
    }

    /**
     * Sends the dialog's values as a form map and reloads the list from page 1 on success. This
     * call authorises with getAuthTokenFirebase, while the list and profile calls use
     * getAuthToken.
     */
    private fun callEditMemberAPI(userID: String) {

        val map = HashMap<String, String>()
        map["workspace_id"] = workspaceObj!!.id
        map["enterprise_id"] = Pref.getValue(context, "enterprise_id", "")!!
        map["full_name"] = fullName
        map["username"] = userName
        map["password"] = password
        // Only the exact label "Active" maps to "user_active". Any other label, for example
        // "Inactive", becomes "user_inactive".
        if (status == "Active") map["status"] =
            "user_active" else map["status"] = "user_inactive"
        // "Workspace Manager" maps to a literal value, and the other roles map to string
        // resources. If accountType matches none of the five labels, no workspace_role key is
        // sent.
        if (accountType == "Workspace Manager") map["workspace_role"] =
            "workspace_manager" else if (accountType == "Workspace Owner")
            map["workspace_role"] = getString(R.string.owner) else if (accountType == "Workspace Admin")
            map["workspace_role"] = getString(R.string.admin) else if (accountType == "Workspace Learner")
            map["workspace_role"] = getString(R.string.learner) else if (accountType == "Workspace Member")
            map["workspace_role"] = getString(R.string.member)

        map["user_id"] = userID

        progressUtils.showProgressDialog()
        getApiClient(context).edit_member(getAuthTokenFirebase(context), map)
            .enqueue(object : Callback<ActivateUserResponseModel> {
                override fun onFailure(call: Call<ActivateUserResponseModel>, t: Throwable) {
                    progressUtils.dismissProgressDialog()
                    AlertUtils.showSimpleAlert(
                        context,
                        true,
                        "Error",
                        getString(R.string.response_error)
                    )
                }

                override fun onResponse(
                    call: Call<ActivateUserResponseModel>,
                    response: Response<ActivateUserResponseModel>
                ) {
                    progressUtils.dismissProgressDialog()
                    if (response.code() == 500) {
                        progressUtils.dismissProgressDialog()
                        AlertUtils.showSimpleAlert(
                            context,
                            true,
                            "Error",
                            getString(R.string.response_error)
                        )
                    } else if (response.code() == 200) {
                        progressUtils.dismissProgressDialog()
                        // A 200 with a body reloads the list from page 1 with the current search
                        // text.
                        if (response.body() != null) {
                            currentPage = 1
                            isPagination = false
                            callGetAllMembersAPI(edt_search_text.text.toString())
                        } else if (response.errorBody() != null) {
                            try {
                                val errorBody = response.errorBody()!!.string()
                                val jsonObject = JSONObject(errorBody)
                                val resp = jsonObject["message"].toString()
                                showSimpleAlert(
                                    context,
                                    "",
                                    resp
                                )
                            } catch (e: IOException) {
                                showSimpleAlert(
                                    context,
                                    "",
                                    getString(R.string.response_error)
                                )
                                e.printStackTrace()
                            } catch (e: JSONException) {
                                showSimpleAlert(
                                    context,
                                    "",
                                    getString(R.string.response_error)
                                )
                                e.printStackTrace()
                            }
                        } else {
                            showSimpleAlert(context, "", getString(R.string.response_error))
                        }
                    } else if (response.code() == 410) {
                        progressUtils.dismissProgressDialog()
                        if (response.errorBody() != null) {
                            try {
                                val errorBody = response.errorBody()!!.string()
                                val jsonObject = JSONObject(errorBody)
                                val resp = jsonObject["message"].toString()
                                // Same as in the list call: the server's message is shown, with
                                // logOut(null) as the alert's callback.
                                showSimpleAlert(context, "", resp) { logOut(null) }
                            } catch (e: IOException) {
                                showSimpleAlert(
                                    context,
                                    "",
                                    getString(R.string.response_error)
                                )
                                e.printStackTrace()
                            } catch (e: JSONException) {
                                showSimpleAlert(
                                    context,
                                    "",
                                    getString(R.string.response_error)
                                )
                                e.printStackTrace()
                            }
                        } else {
                            showSimpleAlert(context, "", getString(R.string.response_error))
                        }
                    } else if (response.code() == 401) {
                        // After the refresh, the list is reloaded. The edit request is not sent
                        // again.
                        refreshToken()
                    } else {
                        progressUtils.dismissProgressDialog()
                        if (response.errorBody() != null) {
                            try {
                                val errorBody = response.errorBody()!!.string()
                                val jsonObject = JSONObject(errorBody)
                                val resp = jsonObject["message"].toString()
                                showSimpleAlert(
                                    context,
                                    "",
                                    resp
                                )
                            } catch (e: IOException) {
                                showSimpleAlert(
                                    context,
                                    "",
                                    getString(R.string.response_error)
                                )
                                e.printStackTrace()
                            } catch (e: JSONException) {
                                showSimpleAlert(
                                    context,
                                    "",
                                    getString(R.string.response_error)
                                )
                                e.printStackTrace()
                            }
                        } else {
                            showSimpleAlert(context, "", getString(R.string.response_error))
                        }
                    }
                }
            })

    }

    /**
     * Adapter callback. The profile is fetched before the form opens, and the position travels
     * along so the dialog can read that row's account_type.
     */
    override fun editData(position: Int) {
        val user_id = membersList[position].user_id
        getUserDataAPI(position, user_id)
    }

    /**
     * Fetches the member's full profile through ApiClient2 instead of getApiClient. On 200 it
     * stores the attributes in userData and opens the form in edit mode.
     */
    private fun getUserDataAPI(position: Int, user_id: String) {
        val map = HashMap<String, String>()
        map["enterprise_id"] = Pref.getValue(context, "enterprise_id", "")!!
        map["workspace_id"] = workspaceObj!!.id
        map["user_id"] = user_id

        progressUtils.showProgressDialog()
        ApiClient2.getClient().user_profile(getAuthToken(context), map)
            .enqueue(object : Callback<UserProfileResponseModel> {
                override fun onFailure(call: Call<UserProfileResponseModel>, t: Throwable) {
                    progressUtils.dismissProgressDialog()
                    AlertUtils.showSimpleAlert(
                        context,
                        true,
                        "Error",
                        getString(R.string.response_error)
                    )
                }

                override fun onResponse(
                    call: Call<UserProfileResponseModel>,
                    response: Response<UserProfileResponseModel>
                ) {
                    progressUtils.dismissProgressDialog()
                    if (response.code() == 500) {
                        progressUtils.dismissProgressDialog()
                        AlertUtils.showSimpleAlert(
                            context,
                            true,
                            "Error",
                            getString(R.string.response_error)
                        )
                    } else if (response.code() == 200) {
                        progressUtils.dismissProgressDialog()
                        val resObj = response.body()
                        // userData has to be assigned before showAddUserDialog, because the dialog
                        // reads it while it fills the fields.
                        userData = resObj!!.data!!.attributes!!
                        showAddUserDialog(position, true)

                    } else if (response.code() == 401) {
                        refreshToken()
                    } else {
                        progressUtils.dismissProgressDialog()
                        if (response.errorBody() != null) {
                            try {
                                val errorBody = response.errorBody()!!.string()
                                val jsonObject = JSONObject(errorBody)
                                val resp = jsonObject["message"].toString()
                                showSimpleAlert(
                                    context,
                                    "",
                                    resp
                                )
                            } catch (e: IOException) {
                                showSimpleAlert(
                                    context,
                                    "",
                                    getString(R.string.response_error)
                                )
                                e.printStackTrace()
                            } catch (e: JSONException) {
                                showSimpleAlert(
                                    context,
                                    "",
                                    getString(R.string.response_error)
                                )
                                e.printStackTrace()
                            }
                        } else {
                            showSimpleAlert(context, "", getString(R.string.response_error))
                        }
                    }
                }
            })
    }

    /**
     * Exchanges the stored refresh token for a new pair. On 200 it saves jwtToken as "auth_token"
     * and refreshToken as "refresh_token", then reloads the list.
     */
    fun refreshToken() {
        val map = HashMap<String, String>()
        map["refresh_token"] = Pref.getValue(context, "refresh_token", "")!!

        progressUtils.showProgressDialog()
        // ApiClient1 is used here, a different client from the member and profile calls.
        ApiClient1.getClient().reset_token(map)
            .enqueue(object : Callback<ResetTokenAPIResponse> {
                override fun onFailure(call: Call<ResetTokenAPIResponse>, t: Throwable) {
                    progressUtils.dismissProgressDialog()
                    AlertUtils.showSimpleAlert(
                        context,
                        true,
                        "Error",
                        getString(R.string.response_error)
                    )
                }

                override fun onResponse(
                    call: Call<ResetTokenAPIResponse>,
                    response: Response<ResetTokenAPIResponse>
                ) {
                    progressUtils.dismissProgressDialog()
                    if (response.code() == 500) {
                        progressUtils.dismissProgressDialog()
                        AlertUtils.showSimpleAlert(
                            context,
                            true,
                            "Error",
                            getString(R.string.response_error)
                        )
                    } else if (response.code() == 200) {
                        val resObj = response.body()
                        val resData = resObj!!.googleLogin
                        Pref.setValue(
                            context,
                            "auth_token", resData!!.jwtToken
                        )
                        Pref.setValue(
                            context,
                            "refresh_token", resData.refreshToken
                        )
                        // The reload sends an empty search and keeps whatever currentPage and
                        // isPagination already hold.
                        callGetAllMembersAPI("")
                    } else {
                        progressUtils.dismissProgressDialog()
                        if (response.body() != null) {
                            val resProd = response.body()
                            AlertUtils.showSimpleAlert(
                                context,
                                "",
                                resProd!!.message
                            )
                        } else if (response.code() == 400) {
                            if (response.errorBody() != null) {
                                try {
                                    val errorBody = response.errorBody()!!.string()
                                    val jsonObject = JSONObject(errorBody)
                                    val resp = jsonObject["message"].toString()
                                    showSimpleAlert(
                                        context,
                                        "",
                                        resp
                                    )
                                } catch (e: IOException) {
                                    showSimpleAlert(
                                        context,
                                        "",
                                        getString(R.string.response_error)
                                    )
                                    e.printStackTrace()
                                } catch (e: JSONException) {
                                    showSimpleAlert(
                                        context,
                                        "",
                                        getString(R.string.response_error)
                                    )
                                    e.printStackTrace()
                                }
                            } else {
                                showSimpleAlert(context, "", getString(R.string.response_error))
                            }
                        } else {
                            showSimpleAlert(context, "", getString(R.string.response_error))
                        }
                    }
                }
            })
    }
}
