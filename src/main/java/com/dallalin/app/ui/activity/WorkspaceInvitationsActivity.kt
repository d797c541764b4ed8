/*
 * Shows the users invited to the current workspace in a paged, searchable list. From it the user
 * can reinvite or remove them, one at a time or in bulk, or invite a new address by email. Every
 * request uses Retrofit's enqueue, and each callback dismisses the progress dialog first and
 * mostly turns an error body into an alert built from its JSON "message". The adapter works on
 * invitedUsersList itself and calls back through InvitationActions, whose hooks fill the parallel
 * lists selectedUserIdList and tempInvitedUsersList that callRemoveUserAPI sends and then prunes.
 * A successful email invite reloads page one and chains into a community invitation, which may
 * first fetch and store the community id or refresh the stored tokens and then retry.
 */
package com.dallalin.app.ui.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.dallalin.app.R
import com.dallalin.app.network.api.ApiClient1
import com.dallalin.app.network.model.UserActionModel
import com.dallalin.app.network.responseModel.ActiveWorkSpacesAPIResponseModel
import com.dallalin.app.network.responseModel.CommunityInvitationsResponseModel
import com.dallalin.app.network.responseModel.InviteUserToJoinWorkSpaceAPIResponseModel
import com.dallalin.app.network.responseModel.InvitedUsersResponseModel
import com.dallalin.app.network.responseModel.MandatoryCommunityResponseModel
import com.dallalin.app.network.responseModel.ResetTokenAPIResponse
import com.dallalin.app.network.responseModel.WorkspacePermissionResponseModel
import com.dallalin.app.ui.adapter.WorkspaceInvitationsAdapter
import com.dallalin.app.utils.Pref
import com.dallalin.app.utils.commons.AlertUtils
import com.dallalin.app.utils.commons.InternetUtils
import com.dallalin.app.utils.commons.PaginationScrollListener
import com.dallalin.app.utils.commons.ValidationManager
import java.io.IOException
import java.util.Timer
import java.util.TimerTask
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WorkspaceInvitationsActivity : BaseActivity(), WorkspaceInvitationsAdapter.InvitationActions {

    /**
     * Elapsed-realtime milliseconds of the last accepted tap on the invite-link text. It starts at
     * 0 and is shared by every invite dialog this activity opens.
     */
    private var mLastClickTime: Long = 0
    private lateinit var btnInvite: Button
    lateinit var ivBack: ImageView
    lateinit var rvInvitedUsers: RecyclerView
    private lateinit var inviteAdapter: WorkspaceInvitationsAdapter
    private lateinit var etSearch: EditText
    lateinit var scrollListener: EndlessRecyclerViewScrollListener
    private lateinit var chkSelectAll: CheckBox
    private lateinit var tvRemoveMultiple: TextView
    /**
     * Mirrors the header checkbox. While it is true, callRemoveUserAPI sends select_all instead of
     * ids, and rows from newly loaded pages arrive already checked.
     */
    private var isSelectedAll: Boolean = false

    /**
     * The same manager instance drives rvInvitedUsers and is handed to paginationScrollListener,
     * so both see the same scroll positions.
     */
    private var linearLayoutManager: LinearLayoutManager = LinearLayoutManager(context)

    /**
     * This exact list object is given to the adapter, so it is never replaced, only cleared,
     * appended to or pruned. Each change is followed by notifyDataSetChanged so the rows redraw.
     */
    var invitedUsersList = ArrayList<InvitedUsersResponseModel.DataBean.InvitedUsersBean>()
    /**
     * Row objects checked for removal, kept in step with selectedUserIdList. After a successful
     * non-select-all remove, these objects are taken out of invitedUsersList.
     */
    var tempInvitedUsersList = ArrayList<InvitedUsersResponseModel.DataBean.InvitedUsersBean>()
    /**
     * Ids sent as user_ids by callRemoveUserAPI. resendInvite also uses it briefly.
     */
    var selectedUserIdList: ArrayList<String> = ArrayList()
    /**
     * Page number of the next or last fetched page, sent as "page". After each successful fetch it
     * is overwritten with the server's current_page.
     */
    var currentPage = 1
    /**
     * Server's total_pages from the latest successful fetch, reported to the scroll listener.
     */
    var totalPages = 1
    private var workSpaceEmail = ""
    private var can_invite = ""
    private var workSpaceCreator = ""
    /**
     * Set from the launching intent's bundle and used only in the share text built by
     * getInvitationLink.
     */
    private var workSpaceName = ""
    private var workSpaceId = ""
    /**
     * Invitation URL from the launching intent's bundle, appended to the shared text.
     */
    private var workSpaceInvitationURL = ""
    /**
     * Latest text typed in the search box. Both the debounced search call and every next-page
     * request send it, so paging stays inside the filtered results.
     */
    var searchText = ""

    /**
     * True while a list fetch started by search or paging is in flight. Both callbacks of
     * callGetInvitedUsersAPI reset it, so the scroll listener can ask for more.
     */
    private var isLoadingView: Boolean = false
    /**
     * True once current_page has reached total_pages.
     */
    private var isOnLastPage: Boolean = false
    /**
     * Chooses append (true, from paging) or replace (false, from search, first load or a new
     * invite) when a fetched page arrives.
     */
    private var isPagination: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen(
            this,
            ContextCompat.getColor(this, R.color.colorPrimaryLight)
        )
        // setContentView must run before init, because init looks up every view with findViewById.
        setContentView(R.layout.activity_workspace_invitations)
        init()
    }

    /**
     * Wires the views, listeners and adapter, then loads the workspace data from the intent and
     * fetches page 1 with an empty search. The two calls at the end depend on the listeners
     * already being attached.
     */
    private fun init() {
        chkSelectAll = findViewById(R.id.chk_selectAll)
        tvRemoveMultiple = findViewById(R.id.tvRemoveMultiple)
        etSearch = findViewById(R.id.edt_search_users)
        btnInvite = findViewById(R.id.btnInvite)
        rvInvitedUsers = findViewById(R.id.rvInvitedUsers)
        rvInvitedUsers.setLayoutManager(linearLayoutManager)
        // The activity is passed both as the context and as the InvitationActions receiver,
        // together with the live invitedUsersList.
        inviteAdapter = WorkspaceInvitationsAdapter(this, this, invitedUsersList)
        rvInvitedUsers.setAdapter(inviteAdapter)
        ivBack = findViewById(R.id.img_back)
        ivBack.setOnClickListener(View.OnClickListener {
            finish()
        })
        btnInvite.setOnClickListener {
            showInviteAlert(this@WorkspaceInvitationsActivity)
        }

        tvRemoveMultiple.setOnClickListener {
            // An empty selection never reaches the server. Select-all on its own does not fill
            // `selectedUserIdList`, so it is let through by `isSelectedAll`.
            if (selectedUserIdList.size != 0 || isSelectedAll) {
                callRemoveUserAPI()
            } else {
                AlertUtils.showSimpleAlert(
                    this,
                    "",
                    "Please select any user"
                )
            }
        }

        // Only the "account_type" value that equals the member string changes visibility here. For
        // other account types, tvRemoveMultiple keeps whatever visibility the layout gives it.
        if (Pref.getValue(
                context,
                "account_type",
                ""
            ) == getString(R.string.member)
        ) {
            if (Pref.getValue(
                    context,
                    "can_invite",
                    ""
                ) == "everyone"
            ) {
                // INVISIBLE hides the bulk-remove text but keeps its space in the layout.
                tvRemoveMultiple.visibility = View.INVISIBLE
            } else {
                tvRemoveMultiple.visibility = View.VISIBLE
            }
        }

        etSearch.addTextChangedListener(searchTextListener)
        // Paging is driven by paginationScrollListener, whose overrides read the flags above.
        rvInvitedUsers.addOnScrollListener(paginationScrollListener)
        // Toggling the header checkbox marks all currently loaded rows and clears the individual
        // checks kept in `selectedUserIdList`.
        chkSelectAll.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            // CompoundButton calls this on any change of checked state, including the isChecked =
            // false assignments in removeUser, onUnchecked and the remove success path. Each such
            // assignment therefore also clears both selection lists and sets every loaded row to
            // the new state.
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                isSelectedAll = isChecked
                selectedUserIdList.clear()
                tempInvitedUsersList.clear()
                for (invitedUser in invitedUsersList) {
                    invitedUser.setChecked(isSelectedAll)
                }
                inviteAdapter.notifyDataSetChanged()
            }
        })

        // Must run before anything reads workSpaceName or workSpaceInvitationURL. The fetch that
        // follows uses the stored "workSpaceId", not the id read from the intent.
        setWorkSpaceData()
        callGetInvitedUsersAPI("")
    }

    /**
     * Reads the "bundle_data" bundle from the launching intent. The keys name, creator,
     * invite_link and id must all hold strings, because `!!` throws a NullPointerException on a
     * missing one. When there is no bundle at all, an error alert is shown and dismissing it ends
     * the process through System.exit(0).
     */
    private fun setWorkSpaceData() {
        val mExtras = intent.getBundleExtra("bundle_data")
        if (mExtras != null) {
            if (mExtras.containsKey("workspace_logo")) {
                mExtras.getString("workspace_logo")
            }
            workSpaceName = mExtras.getString("name")!!
            workSpaceCreator = mExtras.getString("creator")!!
            workSpaceInvitationURL = mExtras.getString("invite_link")!!
            workSpaceId = mExtras.getString("id")!!
        } else {
            AlertUtils.showSimpleAlert(
                context,
                getString(R.string.title_error),
                "Something went wrong. Please try again later."
            ) {
                System.exit(0)
            }
        }
    }

    /**
     * Fetches one page of invited users for the stored workspace, filtered by the searchText
     * parameter, which shadows the field of the same name. The page sent is the current value of
     * currentPage. isPagination decides whether the result replaces or extends the list.
     */
    fun callGetInvitedUsersAPI(searchText: String) {
        val params = HashMap<String, String>()
        // Every request in this class takes the workspace id from the stored "workSpaceId" value
        // rather than from the workSpaceId field filled by setWorkSpaceData.
        val workSpaceId = Pref.getValue(
            context,
            "workSpaceId",
            ""
        )
        params["workspace_id"] = workSpaceId
        params["search_cont"] = searchText
        // String concatenation turns the Int page into text. For example, currentPage 3 is sent as
        // "3".
        params["page"] = "" + currentPage
        Log.d("Params: ", "" + params)
        progressUtils.showProgressDialog()
        getApiClient(context)?.get_invited_user(
            getAuthToken(context),
            params
        )!!
            .enqueue(object : Callback<InvitedUsersResponseModel?> {
                override fun onResponse(
                    call: Call<InvitedUsersResponseModel?>,
                    response: Response<InvitedUsersResponseModel?>
                ) {
                    progressUtils.dismissProgressDialog()
                    // Cleared for every outcome, so the scroll listener is free to request again
                    // even after an error status.
                    isLoadingView = false
                    when (response.code()) {
                        500 -> {
                            progressUtils.dismissProgressDialog()
                            AlertUtils.showSimpleAlert(
                                context,
                                true,
                                "Error",
                                context.getString(R.string.response_error)
                            )
                        }
                        200 -> {
                            progressUtils.dismissProgressDialog()
                            // A fresh search or reload drops the old rows first. A paging response
                            // keeps them and appends.
                            if (!isPagination) {
                                invitedUsersList.clear()
                            }
                            val data = response.body()!!
                            invitedUsersList.addAll(data.getData().getInvited_users())

                            // With no rows loaded, the select-all box is disabled so it cannot
                            // select an empty list.
                            chkSelectAll.isEnabled = invitedUsersList.size != 0
                            // Keeps newly appended rows checked while select-all is on, so the
                            // screen matches the select_all flag that a remove would send.
                            if (isSelectedAll) {
                                for (item in invitedUsersList) {
                                    item.setChecked(isSelectedAll)
                                }
                            }
                            Log.d("invitedUsersList: ", "------" + invitedUsersList.size)

                            totalPages = data.data.total_pages
                            currentPage = data.data.current_page
                            // For example, current_page 2 of total_pages 3 leaves this false. A
                            // later response with current_page 3 sets it true, and the listener
                            // then stops asking for pages.
                            isOnLastPage = currentPage >= totalPages
                            inviteAdapter.notifyDataSetChanged()
                        }
                        else -> {
                            progressUtils.dismissProgressDialog()
                            // Error bodies are expected to be JSON with a "message" key. Reading
                            // the body can throw IOException, and malformed JSON or a missing
                            // "message" key throws JSONException; both fall back to the generic
                            // response_error text.
                            if (response.errorBody() != null) {
                                try {
                                    val errorResponse: String =
                                        response.errorBody()!!.string()
                                    val jsonObject = JSONObject(errorResponse)
                                    val errorMessage =
                                        jsonObject.get("message").toString()
                                    AlertUtils.showSimpleAlert(context, "", errorMessage)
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

                // Runs on network or conversion failure. It also clears isLoadingView so that
                // scrolling can retry.
                override fun onFailure(call: Call<InvitedUsersResponseModel?>, t: Throwable) {
                    progressUtils.dismissProgressDialog()
                    isLoadingView = false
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
     * Asks the server to resend the invitation for the row at position, sending only that row's
     * user_id with the stored workspace id. The row must still exist in invitedUsersList when this
     * is called.
     */
    private fun callReinviteUserAPI(position: Int) {
        val params = HashMap<String, String>()
        val workSpaceId = Pref.getValue(
            context,
            "workSpaceId",
            ""
        )
        params["workspace_id"] = workSpaceId
        val userIds = invitedUsersList[position].user_id
        params["user_id"] = userIds
        Log.d("Params: ", "" + params)
        progressUtils.showProgressDialog()
        getApiClient(context)?.reinvite_user(
            getAuthToken(context),
            params
        )!!
            .enqueue(object : Callback<WorkspacePermissionResponseModel?> {
                override fun onResponse(
                    call: Call<WorkspacePermissionResponseModel?>,
                    response: Response<WorkspacePermissionResponseModel?>
                ) {
                    progressUtils.dismissProgressDialog()
                    when (response.code()) {
                        500 -> {
                            progressUtils.dismissProgressDialog()
                            AlertUtils.showSimpleAlert(
                                context,
                                true,
                                "Error",
                                context.getString(R.string.response_error)
                            )
                        }
                        200 -> {
                            // Drops the single id that resendInvite placed in the selection. The
                            // list itself is left as it is, because a reinvite does not remove
                            // anyone.
                            selectedUserIdList.clear()
                            progressUtils.dismissProgressDialog()
                            val data = response.body()!!

                            AlertUtils.showSimpleAlert(
                                context,
                                "",
                                data.message
                            )
                        }
                        else -> {
                            progressUtils.dismissProgressDialog()
                            if (response.errorBody() != null) {
                                try {
                                    val errorResponse: String =
                                        response.errorBody()!!.string()
                                    val jsonObject = JSONObject(errorResponse)
                                    val errorMessage =
                                        jsonObject.get("message").toString()
                                    AlertUtils.showSimpleAlert(context, "", errorMessage)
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

                override fun onFailure(
                    call: Call<WorkspacePermissionResponseModel?>,
                    t: Throwable
                ) {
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
     * Sends a removal request built in a UserActionModel. With select-all off it carries the ids
     * in selectedUserIdList; with select-all on it carries only the select_all flag. The local
     * list is pruned only after a 200 response.
     */
    private fun callRemoveUserAPI() {
        val params = UserActionModel()
        params.setWorkspace_id(
            Pref.getValue(
                context,
                "workSpaceId",
                ""
            )
        )

        // Under select-all no id list is attached, since the header toggle clears
        // selectedUserIdList and the select_all flag stands for the whole set.
        if (!isSelectedAll) {
            params.setUser_ids(selectedUserIdList)
        }
        params.setSelect_all(isSelectedAll)
        progressUtils.showProgressDialog()
        getApiClient(context)?.remove_invited_user(
            getAuthToken(context),
            params
        )!!
            .enqueue(object : Callback<WorkspacePermissionResponseModel?> {
                override fun onResponse(
                    call: Call<WorkspacePermissionResponseModel?>,
                    response: Response<WorkspacePermissionResponseModel?>
                ) {
                    progressUtils.dismissProgressDialog()
                    when (response.code()) {
                        500 -> {
                            progressUtils.dismissProgressDialog()
                            AlertUtils.showSimpleAlert(
                                context,
                                true,
                                "Error",
                                context.getString(R.string.response_error)
                            )
                        }
                        200 -> {
                            progressUtils.dismissProgressDialog()
                            val data = response.body()!!

                            AlertUtils.showSimpleAlert(
                                context,
                                "",
                                data.message
                            )
                            // Without select-all, only the checked row objects are taken out.
                            // Under select-all, every loaded row is dropped.
                            if (!isSelectedAll) {
                                invitedUsersList.removeAll(tempInvitedUsersList)
                            } else {
                                invitedUsersList.clear()
                            }
                            inviteAdapter.notifyDataSetChanged()
                            // If the box was checked, this runs its listener, which clears both
                            // selection lists and unchecks the remaining rows. The box is then
                            // enabled only if rows remain, for example 5 loaded minus 2 removed
                            // leaves 3, so it stays enabled.
                            chkSelectAll.isChecked = false
                            chkSelectAll.isEnabled = invitedUsersList.size != 0

                            // Both lists are cleared explicitly, because the checkbox listener
                            // above runs only when the box was actually checked.
                            tempInvitedUsersList.clear()
                            selectedUserIdList.clear()
                        }

                        else -> {
                            progressUtils.dismissProgressDialog()
                            if (response.errorBody() != null) {
                                try {
                                    val errorResponse: String =
                                        response.errorBody()!!.string()
                                    val jsonObject = JSONObject(errorResponse)
                                    val errorMessage =
                                        jsonObject.get("message").toString()
                                    AlertUtils.showSimpleAlert(context, "", errorMessage)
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

                override fun onFailure(
                    call: Call<WorkspacePermissionResponseModel?>,
                    t: Throwable
                ) {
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
     * Opens the system share chooser with a plain-text message built from the workspace name and
     * invitation URL read from the intent bundle.
     */
    fun getInvitationLink() {
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.putExtra(
            Intent.EXTRA_TEXT,
            "Join me in $workSpaceName workspace by clicking $workSpaceInvitationURL"
        )
        sendIntent.type = "text/plain"
        startActivity(
            Intent.createChooser(
                sendIntent,
                getString(R.string.invite_using)
            )
        )
    }

    /**
     * Builds and shows the invite dialog, which offers email entry, sharing the invite link and
     * closing. The heading comes from the workspace details JSON stored under "workSpaceDetails",
     * parsed with Gson. Any exception while building it is printed, and the dialog is returned
     * without being shown.
     */
    private fun showInviteAlert(context: Context): Dialog {
        val archiveDialog = Dialog(context)
        try {
            // The title feature must be requested before setContentView. The transparent window
            // background lets the dialog layout's own background show.
            archiveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            val window = archiveDialog.window
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            archiveDialog.setContentView(R.layout.dialog_invite)
            val workSpaceDetails = Pref.getValue(
                context,
                "workSpaceDetails",
                ""
            )
            val workSpaceDetailsModel = Gson().fromJson(
                workSpaceDetails,
                ActiveWorkSpacesAPIResponseModel.DataEntity.WorkspacesEntity::class.java
            )

            val imgClose: ImageView = archiveDialog.findViewById(R.id.img_close)
            val btnSend: Button = archiveDialog.findViewById(R.id.btn_send)
            val btnCancel: TextView = archiveDialog.findViewById(R.id.btn_cancel)
            val txtGetInviteLink: TextView = archiveDialog.findViewById(R.id.txt_get_invite_link)
            val edtEmailAddress: EditText = archiveDialog.findViewById(R.id.edt_email_address)
            val txtInviteToWorkSpace: TextView = archiveDialog.findViewById(R.id.textView5)

            // Shows the stored workspace's name rather than the workSpaceName read from the
            // intent.
            txtInviteToWorkSpace.text = workSpaceDetailsModel.name

            imgClose.setOnClickListener {
                archiveDialog.dismiss()
            }

            txtGetInviteLink.setOnClickListener {
                // mis-clicking prevention, using threshold of 1000 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return@setOnClickListener
                }
                mLastClickTime = SystemClock.elapsedRealtime()

                getInvitationLink()
            }

            btnCancel.setOnClickListener {
                archiveDialog.dismiss()
            }

            btnSend.setOnClickListener {
                val emailAddress = edtEmailAddress.text.toString()
                // Checks run in order: non-empty, then email format, then connectivity. Only the
                // first failing field check sets an error and focus. The request is sent, and the
                // dialog closed, only when InternetUtils.checkAndShowAlert returns true.
                if (!ValidationManager.isEditTextValid(edtEmailAddress)) {
                    edtEmailAddress.error =
                        getString(R.string.err_msg_empty_email)
                    edtEmailAddress.requestFocus()
                } else if (!ValidationManager.isValidEmail(edtEmailAddress)) {
                    edtEmailAddress.error =
                        getString(R.string.err_msg_valid_email)
                    edtEmailAddress.requestFocus()
                } else if (InternetUtils.checkAndShowAlert(context)) {
                    callInviteUsingEmailAddressAPI(emailAddress)
                    archiveDialog.dismiss()
                }

            }
            archiveDialog.show()
            return archiveDialog
        } catch (exception: java.lang.Exception) {
            exception.printStackTrace()
        }
        return archiveDialog
    }

    /**
     * Invites one email address to the stored workspace. A 200 response with a body triggers a
     * list reload and a community invitation for the same address. A 410 response shows the server
     * message and logs the user out once the alert is dismissed.
     */
    private fun callInviteUsingEmailAddressAPI(emailAddress: String) {
        val params = HashMap<String, String>()
        val workSpaceId = Pref.getValue(
            context,
            "workSpaceId",
            ""
        )
        params["workspace_id"] = workSpaceId
        params["email"] = emailAddress
        progressUtils.showProgressDialog()
        getApiClient(context)?.invite_user_to_join_workspace(
            getAuthToken(context),
            params
        )!!
            .enqueue(object : Callback<InviteUserToJoinWorkSpaceAPIResponseModel?> {
                override fun onResponse(
                    call: Call<InviteUserToJoinWorkSpaceAPIResponseModel?>,
                    response: Response<InviteUserToJoinWorkSpaceAPIResponseModel?>
                ) {
                    progressUtils.dismissProgressDialog()
                    when (response.code()) {
                        500 -> {
                            progressUtils.dismissProgressDialog()
                            AlertUtils.showSimpleAlert(
                                context,
                                true,
                                "Error",
                                context.getString(R.string.response_error)
                            )
                        }
                        
                        200 -> {
                            progressUtils.dismissProgressDialog()
                            // A 200 response can still arrive without a parsed body. In that case
                            // the error body, if any, supplies the message instead.
                            if (response.body() != null) {
                                val data = response.body()!!

                                AlertUtils.showSimpleAlert(
                                    context,
                                    "Success!",
                                    data.getMessage()
                                )
                                // After a successful invite, the list reloads from the first
                                // page. The same address is also invited to the
                                // workspace community.
                                currentPage = 1
                                isPagination = false
                                callGetInvitedUsersAPI("")
                                callCommunityInvitationsAPI(emailAddress)
                            } else if (response.errorBody() != null) {
                                try {
                                    val errorResponse: String =
                                        response.errorBody()!!.string()
                                    val jsonObject = JSONObject(errorResponse)
                                    val errorMessage =
                                        jsonObject.get("message").toString()
                                    AlertUtils.showSimpleAlert(context, "", errorMessage)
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

                        // On 410 the logout runs in the alert's dismiss callback, so the user
                        // reads the message first. If the body cannot be read or parsed, only the
                        // generic alert is shown and no logout happens.
                        410 -> {
                            progressUtils.dismissProgressDialog()
                            if (response.errorBody() != null) {
                                try {
                                    val errorResponse: String =
                                        response.errorBody()!!.string()
                                    val jsonObject = JSONObject(errorResponse)
                                    val errorMessage =
                                        jsonObject.get("message").toString()
                                    AlertUtils.showSimpleAlert(context, "", errorMessage) {
                                        logOut(null)
                                    }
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
                                    val errorResponse: String =
                                        response.errorBody()!!
                                            .string()
                                    val jsonObject =
                                        JSONObject(errorResponse)
                                    val errorMessage =
                                        jsonObject.get("message").toString()
                                    AlertUtils.showSimpleAlert(context, "", errorMessage)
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

                override fun onFailure(
                    call: Call<InviteUserToJoinWorkSpaceAPIResponseModel?>,
                    t: Throwable
                ) {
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
     * Invites the address to the workspace's community through ApiClient1, authorised by
     * getAuthTokenFirebase. When no "community_id" is stored, it first calls
     * callMandatoryCommunityAPI, which stores the id and calls back here. A 401 with an error body
     * goes to refreshToken, which calls back here after saving new tokens.
     */
    fun callCommunityInvitationsAPI(emailAddress: String) {
        val communityId = Pref.getValue(context, "community_id", "")
        if (communityId != "") {
            val params = HashMap<String, String>()
            params["workspaceId"] = Pref.getValue(
                context,
                "workSpaceId",
                ""
            )
            params["email"] = emailAddress
            // The community id goes both in the body parameters and as a separate argument to
            // invitation_community.
            params["communityId"] = communityId
            progressUtils.showProgressDialog()
            ApiClient1.getClient()?.invitation_community(
                getAuthTokenFirebase(context),
                communityId,
                params
            )!!
                .enqueue(object : Callback<CommunityInvitationsResponseModel?> {
                    override fun onResponse(
                        call: Call<CommunityInvitationsResponseModel?>,
                        response: Response<CommunityInvitationsResponseModel?>
                    ) {
                        progressUtils.dismissProgressDialog()
                        Log.d("CommunityInvitations: ", Gson().toJson(response.body()))
                        when (response.code()) {
                            500 -> {
                                progressUtils.dismissProgressDialog()
                                AlertUtils.showSimpleAlert(
                                    context,
                                    true,
                                    "Error",
                                    context.getString(R.string.response_error)
                                )
                            }
                            // Both 200 and 201 count as success, and nothing more is shown,
                            // because the workspace invite has already shown its own success
                            // alert.
                            200, 201 -> {
                                progressUtils.dismissProgressDialog()
                            }
                            // The progress dialog was already dismissed at the top, and
                            // refreshToken shows its own. A 401 without an error body only shows
                            // the generic alert.
                            401 -> {// refresh token
                                if (response.errorBody() != null) {
                                    refreshToken(emailAddress)
                                } else {
                                    AlertUtils.showSimpleAlert(
                                        context,
                                        "",
                                        getString(R.string.response_error)
                                    )
                                }
                            }

                            else -> {
                                if (response.errorBody() != null) {
                                    try {
                                        val errorResponse: String =
                                            response.errorBody()!!.string()
                                        val jsonObject = JSONObject(errorResponse)
                                        val errorMessage =
                                            jsonObject.get("message").toString()
                                        AlertUtils.showSimpleAlert(context, "", errorMessage)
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

                    override fun onFailure(
                        call: Call<CommunityInvitationsResponseModel?>,
                        t: Throwable
                    ) {
                        progressUtils.dismissProgressDialog()
                        AlertUtils.showSimpleAlert(
                            context,
                            true,
                            "Error",
                            context.getString(R.string.response_error)
                        )
                    }
                })
        } else {
            callMandatoryCommunityAPI(emailAddress)
        }
    }

    /**
     * Looks up the community belonging to the stored workspace. The request URL is a fixed base
     * address followed by the workspace id. On success, the community's uid is saved as
     * "community_id" and callCommunityInvitationsAPI is retried with the same address.
     */
    private fun callMandatoryCommunityAPI(emailAddress: String) {
        val workSpaceId = Pref.getValue(
            context,
            "workSpaceId",
            ""
        )
        progressUtils.showProgressDialog()

        val url = "https://functions.example/api/workspace/community/" + workSpaceId
        Log.d("community_url: ", url)
        ApiClient1.getClient()?.mandatory_community(
            getAuthTokenFirebase(context),
            url
        )!!
            .enqueue(object : Callback<MandatoryCommunityResponseModel?> {
                override fun onResponse(
                    call: Call<MandatoryCommunityResponseModel?>,
                    response: Response<MandatoryCommunityResponseModel?>
                ) {
                    progressUtils.dismissProgressDialog()
                    Log.d("MandatoryCommunity: ", Gson().toJson(response.body()))
                    when (response.code()) {
                        500 -> {
                            progressUtils.dismissProgressDialog()
                            AlertUtils.showSimpleAlert(
                                context,
                                true,
                                "Error",
                                context.getString(R.string.response_error)
                            )
                        }
                        200 -> {
                            progressUtils.dismissProgressDialog()
                            val data = response.body()!!

                            val communityId = data.getData().uid
                            // The id must be stored before the retry below, since
                            // callCommunityInvitationsAPI reads it from storage and would
                            // otherwise come straight back here.
                            Pref.setValue(context, "community_id", communityId)

                            //call invite community api
                            callCommunityInvitationsAPI(emailAddress)
                        }
                        // Unlike the community invite call, this refreshes on any 401, whether or
                        // not there is an error body. After a refresh, the retry goes through
                        // callCommunityInvitationsAPI, which returns here while no community id is
                        // stored.
                        401 -> {// refresh token
                            refreshToken(emailAddress)
                        }
                        else -> {
                            progressUtils.dismissProgressDialog()

                            if (response.errorBody() != null) {
                                try {
                                    val errorResponse: String =
                                        response.errorBody()!!.string()
                                    val jsonObject = JSONObject(errorResponse)
                                    val errorMessage =
                                        jsonObject.get("message").toString()
                                    AlertUtils.showSimpleAlert(context, "", errorMessage)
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

                override fun onFailure(
                    call: Call<MandatoryCommunityResponseModel?>,
                    t: Throwable
                ) {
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

    //refreshToken
    fun refreshToken(emailAddress: String) {

        // Exchanges the stored "refresh_token" for new tokens through ApiClient1's reset_token,
        // then retries the community invitation for emailAddress. Only callCommunityInvitationsAPI
        // and callMandatoryCommunityAPI call it, both on a 401.
        val params: HashMap<String, String> = HashMap()
        val refreshToken = Pref.getValue(
            context,
            "refresh_token",
            ""
        )
        params["refresh_token"] = refreshToken
        progressUtils.showProgressDialog()
        ApiClient1.getClient()?.reset_token(params)!!.enqueue(object :
            Callback<ResetTokenAPIResponse?> {
            override fun onResponse(
                call: Call<ResetTokenAPIResponse?>,
                response: Response<ResetTokenAPIResponse?>
            ) {
                progressUtils.dismissProgressDialog()
                when (response.code()) {
                    500 -> {
                        progressUtils.dismissProgressDialog()
                        AlertUtils.showSimpleAlert(
                            context,
                            true,
                            "Error",
                            context.getString(R.string.response_error)
                        )
                    }
                    200 -> {
                        val data = response.body()!!

                        val googleLoginBean = data.googleLogin
                        // Both new tokens are saved before the retry below, so the retried request
                        // can send the fresh token.
                        Pref.setValue(
                            context,
                            "auth_token",
                            googleLoginBean.jwtToken
                        )
                        Pref.setValue(
                            context,
                            "refresh_token",
                            googleLoginBean.refreshToken
                        )

                        callCommunityInvitationsAPI(emailAddress)
                    }
                    else -> {
                        progressUtils.dismissProgressDialog()
                        // For any status other than 500 or 200, a parsed body's message wins.
                        // Without a body, only a 400 has its error JSON read for "message"; every
                        // other status gets the generic text.
                        if (response.body() != null) {
                            val data = response.body()!!

                            AlertUtils.showSimpleAlert(
                                context,
                                "",
                                data.message
                            )

                        } else if (response.code() == 400) {
                            if (response.errorBody() != null) {
                                try {
                                    val errorResponse: String =
                                        response.errorBody()!!.string()
                                    val jsonObject = JSONObject(errorResponse)
                                    val errorMessage =
                                        jsonObject.get("message").toString()
                                    AlertUtils.showSimpleAlert(context, "", errorMessage)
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

            override fun onFailure(call: Call<ResetTokenAPIResponse?>, t: Throwable) {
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
     * Replaces the multi-selection ids with this row's id before reinviting. The reinvite success
     * path clears that id again.
     */
    override fun resendInvite(position: Int) {
        selectedUserIdList.clear()
        selectedUserIdList.add(invitedUsersList[position].user_id)
        callReinviteUserAPI(position)
    }

    /**
     * A single-row remove replaces any multi-selection built so far, so only this row's id and
     * object are sent and removed locally. Select-all is turned off first, so the id is sent
     * rather than select_all.
     */
    override fun removeUser(position: Int) {
        // This must come before the adds below. If the box was checked, its listener clears both
        // lists, and it would wipe this row's entries if they were added first.
        chkSelectAll.isChecked = false
        selectedUserIdList.clear()
        tempInvitedUsersList.clear()
        selectedUserIdList.add(invitedUsersList[position].user_id)
        tempInvitedUsersList.add(invitedUsersList[position])
        callRemoveUserAPI()
    }

    /**
     * Adapter hook for a row being checked. It adds the row's id and object to the two parallel
     * lists, so callRemoveUserAPI can send the id and prune the object.
     */
    override fun onChecked(position: Int) {
        selectedUserIdList.add(invitedUsersList[position].user_id)
        tempInvitedUsersList.add(invitedUsersList[position])
        Log.d("onChecked: ", "---" + selectedUserIdList.size)
    }

    /**
     * `remove` drops only the first matching entry from each list. Unchecking a row under
     * select-all ends select-all, so only rows checked afterwards are removed.
     */
    override fun onUnchecked(position: Int) {
        // If the box was checked, its listener clears both lists and unchecks every loaded row, so
        // the two removes below then find nothing to remove.
        if (isSelectedAll) chkSelectAll.isChecked = false
        selectedUserIdList.remove(invitedUsersList[position].user_id)
        tempInvitedUsersList.remove(invitedUsersList[position])
    }

    //search text change listener
    var searchTextListener: TextWatcher = object : TextWatcher {
        // Every text change starts a new Timer, which fires 1500 ms later on a background thread
        // and posts the fetch back to the UI thread, where views and dialogs may be touched. The
        // searchText field is read when the timer fires, so typing "ab" quickly sends two fetches
        // that both search "ab". Setting isLoadingView blocks paging until a fetch response clears
        // it.
        override fun afterTextChanged(editable: Editable) {
            searchText = editable.toString()
            isLoadingView = true
            // A new search always starts at page 1 and replaces the list instead of appending to
            // it.
            currentPage = 1
            isPagination = false
            val timer = Timer()
            timer.schedule(
                object : TimerTask() {
                    override fun run() {
                        this@WorkspaceInvitationsActivity.runOnUiThread(java.lang.Runnable {
                            callGetInvitedUsersAPI(searchText)
                        })
                    }
                },
                1500 // value in milliseconds
            )
        }

        override fun beforeTextChanged(
            charSequence: CharSequence,
            i: Int,
            i1: Int,
            i2: Int
        ) {
        }

        override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
        }
    }

    /**
     * Exposes the activity's paging state to PaginationScrollListener, which is built on the same
     * layout manager as the RecyclerView.
     */
    var paginationScrollListener: PaginationScrollListener =
        object : PaginationScrollListener(linearLayoutManager as LinearLayoutManager) {
            override fun getTotalPageCount(): Int {
                return totalPages
            }

            override fun isLastPage(): Boolean {
                return isOnLastPage
            }

            override fun isLoading(): Boolean {
                return isLoadingView
            }

            // Next-page requests pass the stored `searchText`, so later pages keep the search
            // filter.
            override fun loadMoreItems() {
                // Marks the coming response to be appended, and blocks further paging until it
                // returns. The page is advanced locally, for example from 1 to 2, and then
                // overwritten by the server's current_page in the response.
                isPagination = true
                isLoadingView = true
                currentPage += 1
                callGetInvitedUsersAPI(searchText)
            }
        }
}
