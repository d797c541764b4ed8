/*
 * Shows a workspace's members in a paged list and lets the user search, filter, select, activate
 * or deactivate, change roles, invite by email or shared link, and add or edit users. init binds
 * the views, reads the workspace data from the launching intent and loads page 1 through
 * callGetAllMembersAPI. That method fills membersList, which ManageMembersAdapter holds by
 * reference; successful changes reset currentPage to 1 and isPagination to false before reloading,
 * so the list is replaced rather than appended. Adding a user passes through dialog checks, a
 * delayed username-availability request and an email-existence request before callAddUserAPI,
 * reading values saved in fields when the button was pressed. Several requests answer 401 by
 * calling refreshToken, which saves new tokens and then reruns the request stored in
 * retryAfterRefresh or the community invitation for a given email.
 */
package com.dallalin.app.ui.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.dallalin.app.R
import com.dallalin.app.network.api.ApiClient
import com.dallalin.app.network.api.ApiClient1
import com.dallalin.app.network.api.ApiClient2
import com.dallalin.app.network.model.AddUserModel
import com.dallalin.app.network.model.MembersModel
import com.dallalin.app.network.model.UserActionModel
import com.dallalin.app.network.responseModel.ActivateUserResponseModel
import com.dallalin.app.network.responseModel.ActiveWorkSpacesAPIResponseModel
import com.dallalin.app.network.responseModel.AssignRoleResponseModel
import com.dallalin.app.network.responseModel.CommunityInvitationsResponseModel
import com.dallalin.app.network.responseModel.InviteUserToJoinWorkSpaceAPIResponseModel
import com.dallalin.app.network.responseModel.ManageMembersResponseModel
import com.dallalin.app.network.responseModel.MandatoryCommunityResponseModel
import com.dallalin.app.network.responseModel.ResetTokenAPIResponse
import com.dallalin.app.network.responseModel.UserNameValidityResponseModel
import com.dallalin.app.network.responseModel.UserProfileResponseModel
import com.dallalin.app.network.responseModel.ValidateEmailResponseModel
import com.dallalin.app.network.responseModel.WorkspacePermissionResponseModel
import com.dallalin.app.ui.adapter.ManageMembersAdapter
import com.dallalin.app.utils.Pref
import com.dallalin.app.utils.commons.AlertUtils.showSimpleAlert
import com.dallalin.app.utils.commons.InternetUtils
import com.dallalin.app.utils.commons.PaginationScrollListener
import com.dallalin.app.utils.commons.ValidationManager
import com.dallalin.app.utils.validateEmpty
import com.dallalin.app.utils.isValidPassword1
import com.dallalin.app.utils.isValidEmail1

import java.io.IOException
import java.lang.reflect.Method
import java.util.Timer

import kotlin.concurrent.schedule

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements ManageMembersAdapter.MemberActions, so row actions in the adapter call back into
 * editInfo, changeAccountType, activateAccount, report, onChecked and onUnchecked here. Search,
 * filter and scrolling do not touch the adapter directly; they set paging state and call the one
 * loader, callGetAllMembersAPI.
 */
class WorkspaceManageMembersActivity : BaseActivity(), ManageMembersAdapter.MemberActions {
    lateinit var ivBack: ImageView
    lateinit var llFilter: LinearLayout
    lateinit var llMassAction: LinearLayout
    /**
     * Built in init with membersList itself rather than a copy, so clearing or appending
     * membersList followed by notifyDataSetChanged is all the adapter needs to redraw.
     */
    private lateinit var adapter: ManageMembersAdapter
    /**
     * Holds the add/edit user dialog. showAddUserDialog replaces it on each call, and
     * showUserValidationAlert and validateUserEmail dismiss it later, so those paths assume
     * showAddUserDialog has already assigned it; touching this lateinit field earlier throws.
     */
    private lateinit var archiveDialog: Dialog
    /**
     * Confirmation shown when the email already belongs to the enterprise but not to this
     * workspace; rebuilt by each showUserValidationAlert call.
     */
    private lateinit var addUserValidationAlert: Dialog
    /**
     * Assigned from the return value of showSimpleAlert after a successful add;
     * AddUserAlertClickListener dismisses it when the alert is clicked, which happens after the
     * assignment has finished.
     */
    private lateinit var addUserAlert: Dialog
    /**
     * Shared by rvManageMembers and paginationScrollListener, so the scroll listener reads
     * positions from the same manager that lays out the list.
     */
    private val linearLayoutManager = LinearLayoutManager(context)
    /**
     * elapsedRealtime of the last accepted invite-link tap; taps less than 1000 ms later are
     * ignored so the share chooser does not open twice.
     */
    private var mLastClickTime: Long = 0
    lateinit var btnInvite: Button

    lateinit var rvManageMembers: RecyclerView
    lateinit var scrollListener: EndlessRecyclerViewScrollListener
    lateinit var btnAddUser: Button
    lateinit var etSearch: EditText
    /**
     * Replaced with the username field of each new add/edit dialog; validateUsername and runnable
     * read it, so both need a dialog to have been built first.
     */
    lateinit var etUserName: EditText
    /**
     * Assigned in showAddUserDialog before roleSelectedListener is attached to the spinner, since
     * the listener toggles this view.
     */
    lateinit var tvAlert: TextView
    private var isLoadingView = false
    /**
     * True once the server's current page has reached its total, e.g. current 4 of 4; returned to
     * the scroll listener through isLastPage.
     */
    private var isOnLastPage = false
    /**
     * Decides what the next successful load does with membersList: false clears it before adding
     * the new rows, true appends them. loadMoreItems sets it to true; every reload from page 1
     * sets it to false first.
     */
    private var isPagination = false
    /**
     * Mirrors the select-all checkbox. While true, bulk actions send isSelect_all and no user ids,
     * and rows from later pages are checked as they arrive.
     */
    private var isSelectedAll = false
    /**
     * Set by validateUsername from the local format checks and cleared again by
     * callvalidateUsername when the server reports the name taken; the add path refuses to
     * continue while it is false.
     */
    var isValidUserName = false
    /**
     * All rows loaded so far, in page order; adapter positions passed to the MemberActions
     * callbacks index directly into it.
     */
    var membersList = ArrayList<ManageMembersResponseModel.DataBean.UsersBean>()
    /**
     * Ids of individually checked rows, sent when select-all is off. onChecked appends without a
     * duplicate check and onUnchecked removes a single occurrence.
     */
    var selectedUserIdList = ArrayList<String>()

    /**
     * 1-based page requested next; loadMoreItems increments it and each successful response
     * overwrites it with the server's current_page.
     */
    private var currentPage = 1
    private var totalPages = 1
    /**
     * Number of active filters shown on tv_filterBy: 1 if a status is chosen plus one per selected
     * role, e.g. Active with admin and member gives 3.
     */
    var filterCount = 0
    /**
     * Empty, or the label of the checked status radio button; the loader maps "Active" to
     * user_active and "Inactive" to user_inactive and sends an empty status otherwise.
     */
    private var filterStatus = ""

    /**
     * Filled by setWorkSpaceData from the intent bundle; the name and invitation URL form the text
     * that getInvitationLink shares.
     */
    private var workSpaceName = ""
    private var workSpaceCreator = ""
    private var workSpaceInvitationURL = ""
    private var workSpaceId = ""
    /**
     * accountType through userName are copied from the add/edit dialog when its button is pressed.
     * callAddUserAPI and callEditMemberAPI read them later, after asynchronous checks or a token
     * refresh, when the dialog's views may be gone.
     */
    private var accountType = ""
    private var email = ""
    private var password = ""
    private var status = ""
    private var fullName = ""
    private var userName = ""
    /**
     * Created during construction on the main thread, so posted runnables run on the UI thread;
     * used to delay the username availability check by 1000 ms after the last edit.
     */
    val handler = Handler()
    /**
     * managerCount, membersCount, adminsCount, learnerCount and ownersCount hold the per-role
     * totals from the latest member response and are shown in the filter dialog's checkbox labels.
     */
    var managerCount = 0
    var membersCount = 0
    var adminsCount = 0
    var learnerCount = 0
    var ownersCount = 0
    /**
     * Latest text from the search box, set by searchTextListener; loadMoreItems passes it on so
     * later pages use the same query.
     */
    var searchText = ""
    /**
     * Profile of the member being edited; getUserDataAPI sets it just before opening the dialog in
     * edit mode, which reads it to prefill the fields.
     */
    private lateinit var userData: UserProfileResponseModel.DataEntity.AttributesEntity
    /**
     * One request to rerun after refreshToken gets new tokens. refreshToken takes and clears it
     * before running it, and falls back to callAddUserAPI when it is null.
     */
    private var retryAfterRefresh: (() -> Unit)? = null
    /**
     * Role values (resource strings) chosen in the filter dialog and sent as roles when non-empty.
     * The checkbox listeners edit it as soon as a box is toggled, so closing the dialog with the
     * close icon keeps those changes for the next load.
     */
    var accountTypeList = ArrayList<String>()

    /**
     * Spinner listener for the add/edit dialog's role picker: shows tvAlert while the selected
     * label equals the ws_manager string and hides it for every other label.
     */
    private val roleSelectedListener: AdapterView.OnItemSelectedListener =
        object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // The spinner passes itself as parent; the comparison is against the localized
                // string, so the spinner's array entries must use the same text.
                if (parent!!.getItemAtPosition(position) == getString(R.string.ws_manager)) {
                    tvAlert.visibility = View.VISIBLE
                } else {
                    tvAlert.visibility = View.GONE
                }
            }

            // With nothing selected, tvAlert keeps whatever visibility it last had.
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }


    /**
     * Applies the full-screen style with the light primary color, inflates the layout, then runs
     * init.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen(
            this as AppCompatActivity,
            ContextCompat.getColor(this, R.color.colorPrimaryLight)
        )
        // Must come before init, which looks up every view with findViewById.
        setContentView(R.layout.activity_manage_members)
        init()
    }

    /**
     * Binds the views, attaches the adapter and scroll listener, wires the buttons, sets
     * Invite/Add User visibility from stored account data, reads the workspace bundle and requests
     * page 1 with no search text.
     */
    private fun init() {
        etSearch = findViewById(R.id.edt_search_text)
        btnInvite = findViewById(R.id.btnInvite)
        btnAddUser = findViewById(R.id.btnAddUser)
        llFilter = findViewById(R.id.ll_filter)
        llMassAction = findViewById(R.id.ll_mass_actions)
        rvManageMembers = findViewById(R.id.rvManageMembers)
        rvManageMembers.layoutManager = linearLayoutManager
        adapter = ManageMembersAdapter(this@WorkspaceManageMembersActivity, this, membersList)
        rvManageMembers.adapter = adapter
        // paginationScrollListener is a property initialized during construction, so it already
        // exists when onCreate reaches this line.
        rvManageMembers.addOnScrollListener(paginationScrollListener)
        ivBack = findViewById(R.id.img_back)
        ivBack.setOnClickListener { finish() }
        // Opens the activate/deactivate popup anchored to the mass-action button.
        llMassAction.setOnClickListener { createMenu(llMassAction, this) }
        llFilter.setOnClickListener { showFilterDialog(this) }
        btnInvite.setOnClickListener { showInviteAlert(this) }
        btnAddUser.setOnClickListener {
            // Position -1 and isEdit false open the dialog for a new user: the default title, the
            // availability watcher attached and no fields prefilled.
            showAddUserDialog(-1, false)
        }

        etSearch.addTextChangedListener(searchTextListener)
        val selectAll = findViewById<CheckBox>(R.id.chk_user)
        // Checking or unchecking "select all" overwrites every loaded row's check state and
        // clears selectedUserIdList. Only isSelectedAll decides what a bulk action
        // sends.
        selectAll.setOnCheckedChangeListener { _, isChecked ->
            isSelectedAll = isChecked
            selectedUserIdList.clear()

            for (i in membersList.indices) {
                membersList[i].isChecked = isChecked
            }

            adapter.notifyDataSetChanged()
        }

        // Hides Invite while keeping its layout space when the stored role is admin and
        // invitations are limited to owners.
        if (Pref.getValue(context, "account_type", "") == getString(R.string.admin) &&
            Pref.getValue(context, "can_invite", "") == "owners"


        ) {

            btnInvite.visibility = View.INVISIBLE
        }



        // Both branches set btnInvite's visibility again, so this check decides what is finally
        // shown: with an enterprise id, Add User replaces Invite; without one, only Invite shows.
        if (!Pref.getValue(context, "enterprise_id", "").equals("")) {
            btnAddUser.visibility = View.VISIBLE
            btnInvite.visibility = View.GONE
        } else {
            btnAddUser.visibility = View.GONE
            btnInvite.visibility = View.VISIBLE
        }



        // Reads the intent bundle before the first load so the share text has the workspace name
        // and link.
        setWorkSpaceData()
        // First load: currentPage is 1 and isPagination is false, so membersList is filled from
        // empty.
        callGetAllMembersAPI("")
    }

    /**
     * Copies the workspace name, creator, invite link and id out of the bundle_data extra. With
     * the bundle present, each of those four keys must hold a string, since a missing one makes
     * the !! throw.
     */
    private fun setWorkSpaceData() {
        val bundle = intent.getBundleExtra("bundle_data")
        if (bundle != null) {
            if (bundle.containsKey("workspace_logo")) {
                bundle.getString("workspace_logo")
            }
            workSpaceName = bundle.getString("name")!!
            workSpaceCreator = bundle.getString("creator")!!
            workSpaceInvitationURL = bundle.getString("invite_link")!!
            workSpaceId = bundle.getString("id")!!
        } else {
            // Without the bundle, an error alert is shown and the lambda given to it ends the
            // process with System.exit(0).
            showSimpleAlert(context, getString(R.string.title_error), "Something went wrong. Please try again later.") {
                System.exit(0)
            }
        }
    }

    /**
     * Shows the mass-action menu. Each action needs either select-all on or at least one checked
     * id, and then sends user_active or user_inactive through callActivateMembersAPI.
     */
    fun createMenu(ivMenu: LinearLayout?, context: Context) {
        // Wrapping the context in R.style.popup styles the popup menu.
        val themedContext = ContextThemeWrapper(context, R.style.popup)
        val popupMenu = PopupMenu(themedContext, ivMenu)
        popupMenu.menuInflater.inflate(R.menu.popup_menu_massactions, popupMenu.menu)
        try {
            // Uses reflection to reach PopupMenu's private mPopup helper and call
            // setForceShowIcon(true) on it so the menu items draw their icons. If the field or
            // method cannot be found, the exception is caught and printed and the menu still opens
            // without forced icons.
            val fields = popupMenu.javaClass.declaredFields
            for (field in fields) {
                if ("mPopup" == field.name) {
                    field.isAccessible = true
                    val menuPopupHelper = field[popupMenu]
                    // Loads the helper's runtime class by name; getMethod finds only public
                    // methods, so setForceShowIcon must be public on that class.
                    val menuPopupHelperCls: Class<*> = Class.forName(menuPopupHelper.javaClass.name)
                    val setForceIcons: Method = menuPopupHelperCls.getMethod(
                        "setForceShowIcon", Boolean::class.javaPrimitiveType
                    )
                    setForceIcons.invoke(menuPopupHelper, true)
                    break
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        popupMenu.setOnMenuItemClickListener(
            PopupMenu.OnMenuItemClickListener { item ->
                if (item.itemId == R.id.post_menu_activate) {
                    // An empty selection is allowed only when select-all is on, because then the
                    // server receives isSelect_all instead of ids.
                    if (!isSelectedAll && selectedUserIdList.size == 0) {
                        showSimpleAlert(context, "", "Please select any user")
                    } else
                        callActivateMembersAPI("user_active")
                } else if (item.itemId == R.id.post_menu_deactivate) {
                    if (!isSelectedAll && selectedUserIdList.size == 0) {
                        showSimpleAlert(context, "", "Please select any user")
                    } else
                        callActivateMembersAPI("user_inactive")
                }
                // Returns true for every item, marking the click handled even when no branch above
                // matched it.
                true
            })

        popupMenu.show()
    }


    /**
     * Builds a MembersModel from stored ids, the search text, the current page, the role filter
     * and the status filter, then requests one page. On 200 it replaces or appends rows according
     * to isPagination, refreshes the role counts and paging state, reapplies select-all and
     * redraws. Both the response and the failure callback clear isLoadingView so scrolling can
     * request more.
     */
    fun callGetAllMembersAPI(searchText: String) {
        val getBean = MembersModel()
        // The workspace and enterprise ids come from Pref, not from the intent bundle read in
        // setWorkSpaceData.
        getBean.workspace_id = Pref.getValue(context, "workSpaceId", "")
        getBean.enterprise_id = Pref.getValue(context, "enterprise_id", "")
        getBean.search_cont = searchText
        getBean.page = currentPage.toString()
        // roles is set only when the role filter has entries and is left unset otherwise.
        if (accountTypeList.size != 0) {
            getBean.roles = accountTypeList
        }

        // Maps the radio label to the server value: "Active" becomes user_active, "Inactive"
        // user_inactive, and any other value, including the empty one after Reset, an empty
        // status.
        if (filterStatus == "Active") {
            getBean.status = "user_active"
        } else if (filterStatus == "Inactive") {
            getBean.status = "user_inactive"
        } else
            getBean.status = ""


        // Every outcome below dismisses this progress dialog.
        progressUtils.showProgressDialog()
        getApiClient(context).get_all_members(getAuthToken(context), getBean)
            .enqueue(object :
                Callback<ManageMembersResponseModel> {
                override fun onResponse(
                    call: Call<ManageMembersResponseModel>,
                    response: Response<ManageMembersResponseModel>
                ) {
                    progressUtils.dismissProgressDialog()
                    // Cleared before looking at the result so a failed page does not leave the
                    // scroll listener stuck in the loading state.
                    isLoadingView = false
                    if (response.code() != 500) {
                        if (response.code() == 200) {
                            Log.d("Response: ", response.body().toString())
                            progressUtils.dismissProgressDialog()
                            // Example: after a filter change currentPage is 1 and isPagination
                            // false, so old rows are dropped; after scrolling isPagination is true
                            // and page 3's rows follow pages 1 and 2.
                            if (!isPagination)
                                membersList.clear()
                            // A 200 with no body makes the !! throw here.
                            membersList.addAll(response.body()!!.data.users)
                            ownersCount = response.body()!!.data.owners_count
                            membersCount = response.body()!!.data.members_count
                            adminsCount = response.body()!!.data.admins_count
                            learnerCount = response.body()!!.data.learners_count
                            managerCount = response.body()!!.data.workspace_managers_count

                            // With select-all on, rows from a newly loaded page are checked as
                            // well, so the screen matches the isSelect_all request a bulk action
                            // would send.
                            if (isSelectedAll) {
                                for (i in membersList.indices) {
                                    membersList[i].isChecked = isSelectedAll
                                }
                            }

                            // total_pages and current_page are converted with toInt(); e.g.
                            // current 2 of 4 leaves isOnLastPage false, while current 4 of 4 sets
                            // it true and the listener stops asking for more.
                            totalPages = response.body()!!.data.total_pages.toInt()
                            currentPage = response.body()!!.data.current_page.toInt()
                            isOnLastPage = !(currentPage < totalPages)
                            adapter.notifyDataSetChanged()

                        } else {
                            progressUtils.dismissProgressDialog()
                            if (response.errorBody() != null) {
                                try {
                                    // Reads the error body once and shows its "message" field; an
                                    // unreadable body or non-JSON text falls back to the generic
                                    // response_error string.
                                    val jsonObjError = JSONObject(response.errorBody()!!.string())
                                    val message = jsonObjError["message"].toString()
                                    showSimpleAlert(context, "", message)
                                } catch (e1: IOException) {
                                    showSimpleAlert(
                                        context,
                                        "",
                                        getString(R.string.response_error)
                                    )
                                    e1.printStackTrace()
                                } catch (e1: JSONException) {
                                    showSimpleAlert(
                                        context,
                                        "",
                                        getString(R.string.response_error)
                                    )
                                    e1.printStackTrace()
                                }
                            } else {
                                showSimpleAlert(context, "", getString(R.string.response_error))
                            }
                        }
                    } else {
                        if (response.code() == 401) {
                            refreshToken("")
                        } else {
                            progressUtils.dismissProgressDialog()
                            showSimpleAlert(
                                context,
                                true,
                                "Error",
                                this@WorkspaceManageMembersActivity.getString(R.string.response_error)
                            )
                        }
                    }
                }

                // Network or conversion failure: the spinner is dismissed, loading is cleared and
                // a generic error is shown; membersList is left as it was.
                override fun onFailure(call: Call<ManageMembersResponseModel>, t: Throwable) {
                    progressUtils.dismissProgressDialog()
                    isLoadingView = false
                    showSimpleAlert(
                        context,
                        true,
                        "Error",
                        this@WorkspaceManageMembersActivity.getString(R.string.response_error)
                    )
                }
            })
    }

    /**
     * Sends status (user_active or user_inactive) for the selection. With select-all on, user_ids
     * stays unset and isSelect_all is true; otherwise the checked ids are sent. On 200 the
     * selection is cleared and the list reloads from page 1.
     */
    private fun callActivateMembersAPI(status: String) {
        val getBean = UserActionModel()
        getBean.workspace_id = Pref.getValue(context, "workSpaceId", "")
        getBean.enterprise_id = Pref.getValue(context, "enterprise_id", "")
        // user_ids is attached only for an explicit selection, so a select-all request carries no
        // id list.
        if (!isSelectedAll) {
            getBean.user_ids = selectedUserIdList
        }

        getBean.status = status
        getBean.isSelect_all = isSelectedAll

        progressUtils.showProgressDialog()
        getApiClient(context).activate_deactivate_user(getAuthToken(context), getBean)
            .enqueue(object :
                Callback<ActivateUserResponseModel> {
                override fun onResponse(
                    call: Call<ActivateUserResponseModel>,
                    response: Response<ActivateUserResponseModel>
                ) {
                    progressUtils.dismissProgressDialog()
                    if (response.code() != 500) {
                        if (response.code() == 200) {
                            progressUtils.dismissProgressDialog()

                            // Unchecking select-all runs the listener set in init, which sets
                            // isSelectedAll to false, clears the ids and unchecks the loaded rows.
                            val selectAll = findViewById<CheckBox>(R.id.chk_user)
                            selectAll.isChecked = false
                            isLoadingView = false
                            currentPage = 1
                            isPagination = false
                            // Reloads with an empty search, so text still in etSearch does not
                            // apply to this reload.
                            callGetAllMembersAPI("")
                            // The checkbox listener runs only when the state actually changes;
                            // when select-all was already unchecked, this clear is what empties
                            // the ids sent for a single-row toggle.
                            selectedUserIdList.clear()
                        } else {
                            progressUtils.dismissProgressDialog()
                            if (response.errorBody() != null) {
                                try {
                                    val jsonObjError = JSONObject(response.errorBody()!!.string())
                                    val message = jsonObjError["message"].toString()
                                    showSimpleAlert(context, "", message)
                                } catch (e1: IOException) {
                                    showSimpleAlert(
                                        context,
                                        "",
                                        getString(R.string.response_error)
                                    )
                                    e1.printStackTrace()
                                } catch (e1: JSONException) {
                                    showSimpleAlert(
                                        context,
                                        "",
                                        getString(R.string.response_error)
                                    )
                                    e1.printStackTrace()
                                }
                            } else {
                                showSimpleAlert(context, "", getString(R.string.response_error))
                            }
                        }
                    } else {
                        // Status 500 gets the generic error alert with no body parsing.
                        progressUtils.dismissProgressDialog()
                        showSimpleAlert(
                            context,
                            true,
                            "Error",
                            this@WorkspaceManageMembersActivity.getString(R.string.response_error)
                        )
                    }
                }

                override fun onFailure(call: Call<ActivateUserResponseModel>, t: Throwable) {
                    progressUtils.dismissProgressDialog()
                    showSimpleAlert(
                        context,
                        true,
                        "Error",
                        this@WorkspaceManageMembersActivity.getString(R.string.response_error)
                    )
                }
            })
    }

    /**
     * Changes one member's role. type is the label of the radio button chosen in
     * changeAccountAlert; the four full labels map to role resource strings, and any other label
     * is lowercased, e.g. "Admin" is sent as "admin". On 200 the list reloads from page 1.
     */
    private fun callAssignRolesAPI(position: Int, type: String) {
        val mapData: MutableMap<String, String> = HashMap()
        mapData["workspace_id"] = Pref.getValue(context, "workSpaceId", "")
        mapData["enterprise_id"] = Pref.getValue(context, "enterprise_id", "")
        // position must still index the same member in membersList when the dialog's Save is
        // pressed; a reload in between could shift rows.
        mapData["user_id"] = membersList[position].user_id
        when (type) {
            "Workspace Member" -> {
                mapData["role"] = getString(R.string.member)

            }
            "Workspace Learner" -> {
                mapData["role"] = getString(R.string.learner)

            }
            "Workspace Manager" -> {
                mapData["role"] = getString(R.string.workspace_manager)

            }
            "Workspace Admin" -> {
                mapData["role"] = getString(R.string.admin)

            }
            else -> {
                mapData["role"] = type.lowercase()
            }
        }


        // The progress dialog covers the request; each callback dismisses it.
        progressUtils.showProgressDialog()
        getApiClient(context).assign_role(getAuthToken(context), mapData)
            .enqueue(object :
                Callback<AssignRoleResponseModel> {
                override fun onResponse(
                    call: Call<AssignRoleResponseModel>,
                    response: Response<AssignRoleResponseModel>
                ) {
                    progressUtils.dismissProgressDialog()
                    if (response.code() != 500) {
                        if (response.code() == 200) {
                            progressUtils.dismissProgressDialog()
                            // Reloads from page 1, so the list is replaced rather than appended.
                            currentPage = 1
                            isPagination = false
                            callGetAllMembersAPI("")
                        } else {
                            progressUtils.dismissProgressDialog()
                            if (response.errorBody() != null) {
                                try {
                                    val jsonObjError = JSONObject(response.errorBody()!!.string())
                                    val message = jsonObjError["message"].toString()
                                    showSimpleAlert(context, "", message)
                                } catch (e1: IOException) {
                                    showSimpleAlert(
                                        context,
                                        "",
                                        getString(R.string.response_error)
                                    )
                                    e1.printStackTrace()
                                } catch (e1: JSONException) {
                                    showSimpleAlert(
                                        context,
                                        "",
                                        getString(R.string.response_error)
                                    )
                                    e1.printStackTrace()
                                }
                            } else {
                                showSimpleAlert(context, "", getString(R.string.response_error))
                            }
                        }
                    } else {
                        progressUtils.dismissProgressDialog()
                        showSimpleAlert(
                            context,
                            true,
                            "Error",
                            this@WorkspaceManageMembersActivity.getString(R.string.response_error)
                        )
                    }
                }

                override fun onFailure(call: Call<AssignRoleResponseModel>, t: Throwable) {
                    progressUtils.dismissProgressDialog()
                    showSimpleAlert(
                        context,
                        true,
                        "Error",
                        this@WorkspaceManageMembersActivity.getString(R.string.response_error)
                    )
                }
            })
    }

    /**
     * Opens the system share sheet with a plain-text message containing the workspace name and
     * invitation URL from setWorkSpaceData.
     */
    fun getInvitationLink() {
        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "text/plain"
        val shareMessage = ("Join me in " + workSpaceName + " workspace by clicking "
                + workSpaceInvitationURL)

        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareMessage)
        // createChooser shows the app picker each time rather than reusing a default sharing app.
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.invite_using)))
    }


    /**
     * Builds the invite dialog: the title shows the workspace name parsed from stored JSON, the
     * link text opens the share sheet, and Send validates the email and calls
     * callInviteUsingEmailAddressAPI. Any exception during setup is caught and printed, and the
     * dialog is returned whether or not it was shown.
     */
    private fun showInviteAlert(context: Context): Dialog {
        val dialog = Dialog(context)
        try {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.setContentView(R.layout.dialog_invite)
            // Parses the workspace saved under workSpaceDetails with Gson; a parse problem lands
            // in the catch below and the dialog is not shown.
            val prefs = Pref.getValue(context, "workSpaceDetails", "")
            val workspacesEntity: ActiveWorkSpacesAPIResponseModel.DataEntity.WorkspacesEntity =
                Gson().fromJson(prefs, ActiveWorkSpacesAPIResponseModel.DataEntity.WorkspacesEntity::class.java)
            val imgClose = dialog.findViewById<ImageView>(R.id.img_close)
            val btnSend = dialog.findViewById<Button>(R.id.btn_send)
            val btnCancel = dialog.findViewById<TextView>(R.id.btn_cancel)
            val txtInviteLink = dialog.findViewById<TextView>(R.id.txt_get_invite_link)
            val etEmailAddress = dialog.findViewById<EditText>(R.id.edt_email_address)
            val tvWsName = dialog.findViewById<TextView>(R.id.textView5)
            tvWsName.text = workspacesEntity.name
            imgClose.setOnClickListener { dialog.dismiss() }
            txtInviteLink.setOnClickListener(View.OnClickListener {
                // elapsedRealtime is monotonic, so the 1000 ms guard is not affected by wall-clock
                // changes.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return@OnClickListener
                }
                mLastClickTime = SystemClock.elapsedRealtime()
                getInvitationLink()
            })
            btnCancel.setOnClickListener { dialog.dismiss() }
            btnSend.setOnClickListener {
                val emailAddress = etEmailAddress.text.toString()
                // Checks run in order: empty field first, then email format; each failure sets the
                // field error, focuses the field and keeps the dialog open.
                if (!ValidationManager.isEditTextValid(etEmailAddress)) {
                    etEmailAddress.error = getString(R.string.err_msg_empty_email)
                    etEmailAddress.requestFocus()
                } else if (!ValidationManager.isValidEmail(etEmailAddress)) {
                    etEmailAddress.error = getString(R.string.err_msg_valid_email)
                    etEmailAddress.requestFocus()
                } else {
                    // The request is sent and the dialog closed only when checkAndShowAlert
                    // returns true; otherwise the dialog stays open with the typed address.
                    if (InternetUtils.checkAndShowAlert(context)) {
                        callInviteUsingEmailAddressAPI(emailAddress)
                        dialog.dismiss()
                    }
                }
            }
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return dialog
    }

    /**
     * Role picker for one member. The radio group shown depends on whether an enterprise id is
     * stored and on the caller's stored account type, and the member's current role is
     * preselected. Save reads the checked button's label from the group its own branch selects and
     * passes it to callAssignRolesAPI.
     */
    private fun changeAccountAlert(context: Context, position: Int): Dialog {
        val dialog = Dialog(context)
        try {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.setContentView(R.layout.dialog_change_account)
            val ivClose = dialog.findViewById<ImageView>(R.id.ivClose)
            val btnSave = dialog.findViewById<Button>(R.id.btn_save)
            val btnCancel = dialog.findViewById<TextView>(R.id.btn_cancel)
            val rgType = dialog.findViewById<RadioGroup>(R.id.rgType)
            val rgWorkspaceManagerType = dialog.findViewById<RadioGroup>(R.id.rgManagerType)
            val rgOwnerType = dialog.findViewById<RadioGroup>(R.id.rgOwnerType)

            // The member's current role string, compared with the ws_* resource strings to choose
            // the preselected button.
            val accountType = membersList[position].account_type

            if (!Pref.getValue(context, "enterprise_id", "").equals("")) {
                // Workspace managers choose only between manager and learner; any role other than
                // ws_manager preselects learner.
                if (Pref.getValue(context, "account_type", "") == getString(R.string.workspace_manager)) {
                    rgWorkspaceManagerType.visibility = View.VISIBLE
                    rgType.visibility = View.GONE
                    rgOwnerType.visibility = View.GONE
                    if (accountType == getString(R.string.ws_manager)) {
                        rgWorkspaceManagerType.check(R.id.rb_wm_manager)
                    } else {
                        rgWorkspaceManagerType.check(R.id.rb_wm_learner)
                    }
                } else if (Pref.getValue(context, "account_type", "") == getString(R.string.owner) ||
                    Pref.getValue(context, "account_type", "") == getString(R.string.admin)
                ) {
                    rgWorkspaceManagerType.visibility = View.GONE
                    rgType.visibility = View.GONE
                    rgOwnerType.visibility = View.VISIBLE
                    if (accountType == getString(R.string.ws_admin)) {
                        rgOwnerType.check(R.id.rb_wo_admin)
                    } else if (accountType == getString(R.string.ws_manager)) {
                        rgOwnerType.check(R.id.rb_wo_manager)
                    } else if (accountType == getString(R.string.ws_member)) {
                        rgOwnerType.check(R.id.rb_wo_member)
                    } else {
                        rgOwnerType.check(R.id.rb_wo_learner)
                    }
                }

            } else {
                // Without an enterprise id, only admin and member are offered; anything other than
                // ws_admin preselects member.
                rgWorkspaceManagerType.visibility = View.GONE
                rgType.visibility = View.VISIBLE
                rgOwnerType.visibility = View.GONE
                if (accountType == getString(R.string.ws_admin)) {
                    rgType.check(R.id.rbAdmin)
                } else {
                    rgType.check(R.id.rbMember)
                }
            }

            ivClose.setOnClickListener { dialog.dismiss() }
            btnCancel.setOnClickListener { dialog.dismiss() }
            btnSave.setOnClickListener {
                // Mirrors the branching above; an enterprise account with another stored role
                // falls through to rgType.
                val selectedId = if (!Pref.getValue(context, "enterprise_id", "").equals("")) {
                    if (Pref.getValue(context, "account_type", "") == getString(R.string.workspace_manager)) {
                        rgWorkspaceManagerType.checkedRadioButtonId
                    } else if (Pref.getValue(context, "account_type", "") == getString(R.string.owner)) {
                        rgOwnerType.checkedRadioButtonId
                    } else if (Pref.getValue(context, "account_type", "") == getString(R.string.admin)) {
                        rgOwnerType.checkedRadioButtonId
                    } else {
                        rgType.checkedRadioButtonId
                    }
                } else {
                    rgType.checkedRadioButtonId
                }
                // The checked button's label becomes the role type, so those labels must match the
                // strings callAssignRolesAPI maps.
                val radioButton = dialog.findViewById<RadioButton>(selectedId)
                callAssignRolesAPI(position, radioButton.text.toString())
                // Closed right away; the result appears only through the reload after a successful
                // role change.
                dialog.dismiss()
            }
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return dialog
    }

    /**
     * Filter dialog with one status radio group and role checkboxes labelled with the latest
     * counts. Toggling a box edits accountTypeList immediately; Done derives filterStatus and
     * filterCount, Reset clears both filters, and both reload from page 1. The close icon only
     * dismisses.
     */
    private fun showFilterDialog(context: Context): Dialog {
        val dialog = Dialog(context)
        try {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.setContentView(R.layout.dialog_custom_filter)
            val ivClose = dialog.findViewById<ImageView>(R.id.ivClose)

            val tvDone = dialog.findViewById<TextView>(R.id.tvDone)
            val tvReset = dialog.findViewById<TextView>(R.id.tvReset)

            val rgType = dialog.findViewById<RadioGroup>(R.id.rgType)

            val chkOwner = dialog.findViewById<CheckBox>(R.id.chkOwner)
            val chkAdmin = dialog.findViewById<CheckBox>(R.id.chkAdmin)
            val chkMember = dialog.findViewById<CheckBox>(R.id.chkMember)

            val chkWorkspaceManager = dialog.findViewById<CheckBox>(R.id.chkManager)
            val chkLearner = dialog.findViewById<CheckBox>(R.id.chkLearner)


            // With an enterprise id, manager and learner boxes are shown; a workspace manager then
            // sees only those two. Without one, visibility stays as set in the layout.
            if (!Pref.getValue(context, "enterprise_id", "").equals("")) {
                chkLearner.visibility = View.VISIBLE
                chkWorkspaceManager.visibility = View.VISIBLE
                if (Pref.getValue(context, "account_type", "") == getString(R.string.workspace_manager)) {
                    chkAdmin.visibility = View.GONE
                    chkOwner.visibility = View.GONE
                    chkMember.visibility = View.GONE
                } else {
                    chkAdmin.visibility = View.VISIBLE
                    chkOwner.visibility = View.VISIBLE
                    chkMember.visibility = View.VISIBLE
                }
            }

            // Labels carry counts from the last response, e.g. "Workspace Admin (3)".
            chkOwner.text = "Workspace Owner ($ownersCount)"
            chkAdmin.text = "Workspace Admin ($adminsCount)"
            chkMember.text = "Workspace Member ($membersCount)"

            chkWorkspaceManager.text = "Workspace Manager ($managerCount)"
            chkLearner.text = "Workspace Learner ($learnerCount)"

            // Restores the radio group from filterStatus so reopening the dialog shows the current
            // status filter.
            if (filterStatus == "Active") {
                rgType.check(R.id.rbActive)
            } else if (filterStatus == "Inactive") {
                rgType.check(R.id.rbInactive)
            } else {
                rgType.clearCheck()
            }

            // The listeners are attached before the saved roles are restored below, so setting
            // isChecked there runs them again; the contains checks keep accountTypeList free of
            // duplicates.
            chkWorkspaceManager.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    if (!accountTypeList.contains(getString(R.string.manager))) {
                        accountTypeList.add(getString(R.string.manager))
                    }
                } else {
                    // Removes by value, so the order of the remaining roles is unchanged.
                    if (accountTypeList.contains(getString(R.string.manager))) {
                        accountTypeList.remove(getString(R.string.manager))
                    }
                }
            }

            chkLearner.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    if (!accountTypeList.contains(getString(R.string.learner))) {
                        accountTypeList.add(getString(R.string.learner))
                    }
                } else {
                    if (accountTypeList.contains(getString(R.string.learner))) {
                        accountTypeList.remove(getString(R.string.learner))
                    }
                }
            }
            chkAdmin.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    if (!accountTypeList.contains(getString(R.string.admin))) {
                        accountTypeList.add(getString(R.string.admin))
                    }
                } else {
                    if (accountTypeList.contains(getString(R.string.admin))) {
                        accountTypeList.remove(getString(R.string.admin))
                    }
                }
            }

            chkMember.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    if (!accountTypeList.contains(getString(R.string.member))) {
                        accountTypeList.add(getString(R.string.member))
                    }
                } else {
                    if (accountTypeList.contains(getString(R.string.member))) {
                        accountTypeList.remove(getString(R.string.member))
                    }
                }
            }


            chkOwner.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    if (!accountTypeList.contains(getString(R.string.owner))) {
                        accountTypeList.add(getString(R.string.owner))
                    }
                } else {
                    if (accountTypeList.contains(getString(R.string.owner))) {
                        accountTypeList.remove(getString(R.string.owner))
                    }
                }
            }

            Log.d("accountTypeList: ", "${accountTypeList.size}")
            if (accountTypeList.size != 0)
                // Rechecks the boxes for the roles already in accountTypeList; a role without a
                // matching box is left as is.
                for (i in accountTypeList.indices) {
                    if (accountTypeList[i] == getString(R.string.admin)) {
                        chkAdmin.isChecked = true
                    } else if (accountTypeList[i] == getString(R.string.owner)) {
                        chkOwner.isChecked = true
                    } else if (accountTypeList[i] == getString(R.string.member)) {
                        chkMember.isChecked = true
                    } else if (accountTypeList[i] == getString(R.string.manager)) {
                        chkWorkspaceManager.isChecked = true
                    } else if (accountTypeList[i] == getString(R.string.learner)) {
                        chkLearner.isChecked = true
                    }
                }

            // Only closes; role toggles made in this session have already changed accountTypeList
            // and take effect on the next load.
            ivClose.setOnClickListener {
                dialog.dismiss()
            }
            // Unchecking each box removes its role through the listeners, and the clear also drops
            // any entry without a visible box; the status, count and label are reset before
            // reloading from page 1.
            tvReset.setOnClickListener {
                rgType.clearCheck()
                chkAdmin.isChecked = false
                chkMember.isChecked = false
                chkOwner.isChecked = false
                chkWorkspaceManager.isChecked = false
                chkLearner.isChecked = false
                accountTypeList.clear()
                filterStatus = ""
                filterCount = 0
                // findViewById here is the activity's, so tv_filterBy lives in the main layout,
                // not in the dialog.
                val rg = findViewById<TextView>(R.id.tv_filterBy)
                rg.text = getString(R.string.filter_by) + " ($filterCount)"
                currentPage = 1
                isPagination = false
                callGetAllMembersAPI("")
                dialog.dismiss()
            }
            tvDone.setOnClickListener {
                // Only the two known buttons update filterStatus; with neither checked,
                // filterStatus keeps its previous value.
                when (rgType.checkedRadioButtonId) {
                    R.id.rbActive -> {
                        val selectedId = rgType.checkedRadioButtonId
                        val radioButton = dialog.findViewById<RadioButton>(selectedId)
                        // The label becomes filterStatus and is compared with "Active" and
                        // "Inactive" by the loader and the dialog, so the radio texts must be
                        // exactly those words.
                        filterStatus = radioButton.text.toString()
                    }
                    R.id.rbInactive -> {
                        val selectedId = rgType.checkedRadioButtonId
                        val radioButton = dialog.findViewById<RadioButton>(selectedId)
                        filterStatus = radioButton.text.toString()
                    }
                }

                val rg = findViewById<TextView>(R.id.tv_filterBy)
                filterCount = 0
                // Example: status Inactive and roles owner and learner give 1 + 2 = 3, shown as
                // the filter label followed by " (3)".
                filterCount += if (filterStatus != "") {
                    1
                } else {
                    0
                }
                filterCount += accountTypeList.size
                rg.text = getString(R.string.filter_by) + " ($filterCount)"
                // Both Done and Reset reload from page 1, replacing the list.
                currentPage = 1
                isPagination = false
                callGetAllMembersAPI("")
                dialog.dismiss()
            }
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return dialog
    }

    /**
     * Empty check first, then format check through isValidPassword1; on failure it sets the error
     * and focus and returns false, and on success it clears any old error.
     */
    private fun validatePassword(etPassword: EditText): Boolean {
        return if (validateEmpty(etPassword)) {
            etPassword.setError(getString(R.string.err_msg_empty_password))
            etPassword.requestFocus()
            false
        } else if (!isValidPassword1(etPassword)) {
            etPassword.setError(getString(R.string.err_msg_valid_password))
            etPassword.requestFocus()
            false
        } else {
            etPassword.setError(null)
            true
        }
    }

    /**
     * Same two-step check for the email field using isValidEmail1, clearing the error when both
     * pass.
     */
    private fun validateEmail(etEmail: EditText): Boolean {
        return if (validateEmpty(etEmail)) {
            etEmail.setError(getString(R.string.err_msg_empty_email))
            etEmail.requestFocus()
            false
        } else if (!isValidEmail1(etEmail)) {
            etEmail.setError(getString(R.string.err_msg_valid_email))
            etEmail.requestFocus()
            false
        } else {
            etEmail.setError(null)
            true
        }
    }

    /**
     * Builds the add or edit dialog. In add mode (-1, false) the username watcher schedules
     * availability checks and the button runs the full validation chain ending in
     * validateUserEmail. In edit mode the fields are prefilled from userData, email is disabled
     * and saving calls callEditMemberAPI. The role list offered depends on the caller's stored
     * account type.
     */
    private fun showAddUserDialog(position: Int, isEdit: Boolean): Dialog {

        // Stored in the field so the email check and the confirmation alert can close it later.
        archiveDialog = Dialog(context)
        try {

            archiveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            archiveDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            archiveDialog.setContentView(R.layout.dialog_add_user)
            val tvTitle = archiveDialog.findViewById<TextView>(R.id.tvTitle)
            val etEmail = archiveDialog.findViewById<EditText>(R.id.edt_email_address)
            val etFullName = archiveDialog.findViewById<EditText>(R.id.edt_full_name)
            // Replaces the field's view, so validateUsername and runnable work on the newest
            // dialog.
            etUserName = archiveDialog.findViewById(R.id.edt_user_name)
            val etPassword = archiveDialog.findViewById<EditText>(R.id.edt_password)
            val spAccountType = archiveDialog.findViewById<Spinner>(R.id.sp_account_type)
            val rgType = archiveDialog.findViewById<RadioGroup>(R.id.rgType)
            // Any real position switches the title to the change-user text.
            if (position != -1) {
                tvTitle.text = getString(R.string.change_user_info)
            }
            // Only add mode watches the username; in edit mode no availability check runs and
            // isValidUserName is not consulted.
            if (!isEdit) {
                etUserName.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                    override fun afterTextChanged(s: Editable?) {
                        // The local check sets the field error itself; only a name that passes it
                        // schedules a server check.
                        isValidUserName = validateUsername()
                        if (isValidUserName) {
                            // Removing the pending runnable before posting a new one means a burst
                            // of typing yields one request: typing "abc" then "abcd" within a
                            // second checks only "abcd".
                            handler.removeCallbacks(runnable)
                            handler.postDelayed(runnable, 1000 /*delay*/)
                        }
                    }
                })
            }

            val btnAdd = archiveDialog.findViewById<Button>(R.id.btn_add_user)
            val btnCancel = archiveDialog.findViewById<TextView>(R.id.btn_cancel)
            val ivClose = archiveDialog.findViewById<ImageView>(R.id.ivClose)
            tvAlert = archiveDialog.findViewById<TextView>(R.id.tvAlert)
            // Filled after the watcher decision above; in edit mode no watcher is attached, so
            // prefilling the username triggers no request.
            if (isEdit) {
                etEmail.isEnabled = false
                etEmail.alpha = 0.5f
                etEmail.setText(userData.email)
                etFullName.setText(userData.full_name)
                etUserName.setText(userData.username)
                btnAdd.text = getString(R.string.save)
            }
            // Three role lists, chosen below by the stored account type: workspace manager, admin,
            // and everyone else.
            val workspaceOwnerAccountTypes = resources.getStringArray(R.array.wo_account_type)
            val workspaceAdminAccountTypes = resources.getStringArray(R.array.wa_account_type)
            val workspaceManagerAccountTypes = resources.getStringArray(R.array.wm_account_type)

            if (Pref.getValue(context, "account_type", "") == getString(R.string.workspace_manager)) {
                spAccountType.adapter = ArrayAdapter(
                    this,
                    android.R.layout.simple_spinner_dropdown_item,
                    workspaceManagerAccountTypes
                )
                // Preselects index 0 for a ws_manager and 1 otherwise; the indexes follow the
                // order of the wm_account_type array.
                if (isEdit) {
                    if (membersList[position].account_type.equals(getString(R.string.ws_manager)))
                        spAccountType.setSelection(0)
                    else
                        spAccountType.setSelection(1)
                }


            } else if (Pref.getValue(context, "account_type", "") == getString(R.string.admin)) {
                spAccountType.adapter = ArrayAdapter(
                    this@WorkspaceManageMembersActivity,
                    android.R.layout.simple_spinner_dropdown_item,
                    workspaceAdminAccountTypes
                )

                // Admin list: member, manager and learner map to 0, 1 and 2; any other role leaves
                // the spinner's first entry selected.
                if (isEdit) {
                    if (membersList[position].account_type.equals(getString(R.string.ws_member)))
                        spAccountType.setSelection(0)
                    else if (membersList[position].account_type.equals(getString(R.string.ws_manager)))
                        spAccountType.setSelection(1)
                    else if (membersList[position].account_type.equals(getString(R.string.ws_learner)))
                        spAccountType.setSelection(2)
                }

            } else {
                spAccountType.adapter = ArrayAdapter(
                    this@WorkspaceManageMembersActivity,
                    android.R.layout.simple_spinner_dropdown_item,
                    workspaceOwnerAccountTypes
                )

                // Owner list: admin, member, manager and learner map to 0 to 3.
                if (isEdit) {
                    if (membersList[position].account_type.equals(getString(R.string.ws_admin)))
                        spAccountType.setSelection(0)
                    else if (membersList[position].account_type.equals(getString(R.string.ws_member)))
                        spAccountType.setSelection(1)
                    else if (membersList[position].account_type.equals(getString(R.string.ws_manager)))
                        spAccountType.setSelection(2)
                    else if (membersList[position].account_type.equals(getString(R.string.ws_learner)))
                        spAccountType.setSelection(3)
                }

            }

            spAccountType.onItemSelectedListener = getRoleSelectedListener()
            btnCancel.setOnClickListener { archiveDialog.dismiss() }
            btnAdd.setOnClickListener {
                // Copies every input into fields first, because validateUserEmail,
                // showUserValidationAlert and the token refresh call the API methods later without
                // access to these views.
                accountType = spAccountType.selectedItem.toString()
                val selectedId = rgType.checkedRadioButtonId
                val radioButton = rgType.findViewById<RadioButton>(selectedId)
                // The checked status label is stored as is; the API methods send user_active only
                // for "Active" and user_inactive for anything else.
                status = radioButton.text.toString()
                email = etEmail.text.toString()
                password = etPassword.text.toString()
                fullName = etFullName.text.toString()
                userName = etUserName.text.toString()
                // Add mode checks in order: email, full name, username presence, server
                // availability and password. Only when all pass does validateUserEmail start, and
                // each failure stops at the first bad field.
                if (!isEdit) {
                    if (validateEmail(etEmail)) {
                        if (validateEmpty(etFullName)) {
                            etFullName.setError(getString(R.string.err_msg_valid_fullname))
                            etFullName.requestFocus()
                        } else if (validateEmpty(etUserName)) {
                            etUserName.setError(getString(R.string.err_msg_valid_username))
                            etUserName.requestFocus()
                        } else if (!isValidUserName) {
                            etUserName.setError(getString(R.string.edit_profile_username_error))
                            etUserName.requestFocus()
                        } else if (validatePassword(etPassword)) {
                            validateUserEmail(email)
                        }
                    }
                } else {
                    // Edit mode checks only the full name and username; the password is sent as
                    // typed, including when empty.
                    if (validateEmpty(etFullName)) {
                        etFullName.setError(getString(R.string.err_msg_valid_fullname))
                        etFullName.requestFocus()
                    } else if (validateEmpty(etUserName)) {
                        etUserName.setError(getString(R.string.err_msg_valid_username))
                        etUserName.requestFocus()
                    } else {
                        // Closed before the request; the reload after a 200 shows the change.
                        archiveDialog.dismiss()
                        val userId = membersList[position].user_id
                        callEditMemberAPI(userId)
                    }

                }
            }
            ivClose.setOnClickListener {
                archiveDialog.dismiss()
            }
            archiveDialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return archiveDialog
    }

    /**
     * Returns the shared spinner listener so each new dialog's spinner uses the same instance.
     */
    fun getRoleSelectedListener(): AdapterView.OnItemSelectedListener {
        return roleSelectedListener
    }

    /**
     * Runs three checks in order and stops at the first failure: non-empty, at least 3 characters,
     * and the ValidationManager username pattern. Each failure sets its own error text;
     * isValidUserName is set to the same result that is returned.
     */
    fun validateUsername(): Boolean {
        var valid: Boolean
        valid = if (!ValidationManager.isEditTextValid(etUserName)) {
            etUserName.error = getString(R.string.err_msg_username)
            isValidUserName = false
            false
        } else if (etUserName.text.length < 3) {
            etUserName.error = getString(R.string.err_msg_name)
            isValidUserName = false
            false
        } else if (!ValidationManager.isValidUserName(etUserName)) {
            etUserName.error = getString(R.string.username_dialog_error)
            isValidUserName = false
            false
        } else {
            isValidUserName = true
            true
        }
        return valid
    }

    /**
     * Asks the server whether a username is free. Available clears the field error; taken sets
     * isValidUserName to false and shows the taken error, which blocks the add path. Other codes
     * show the body's message or, for 400, the error body's message.
     */
    private fun callvalidateUsername(userName: String) {
        val mapData: MutableMap<String, String> = HashMap()
        mapData["username"] = userName

        progressUtils.showProgressDialog()
        // Uses ApiClient.getClient() and sends no auth token with this check.
        ApiClient.getClient().validate_username(mapData)
            .enqueue(object : Callback<UserNameValidityResponseModel> {
                override fun onResponse(
                    call: Call<UserNameValidityResponseModel>,
                    response: Response<UserNameValidityResponseModel>
                ) {
                    progressUtils.dismissProgressDialog()
                    if (response.code() != 500) {
                        if (response.code() == 200) {
                            val jsonObject = response.body()!!.data
                            // When available, isValidUserName keeps the value validateUsername
                            // already gave it.
                            if (jsonObject.isAvailable) {
                                etUserName.error = null
                            } else {
                                isValidUserName = false
                                etUserName.error = getString(R.string.edit_profile_username_error)
                            }
                        } else {
                            progressUtils.dismissProgressDialog()
                            if (response.body() != null) {
                                showSimpleAlert(context, "", response.body()!!.message)

                            } else if (response.code() == 400) {
                                if (response.errorBody() != null) {
                                    try {
                                        val jsonObjError = JSONObject(response.errorBody()!!.string())
                                        val message = jsonObjError["message"].toString()
                                        showSimpleAlert(context, "", message)
                                    } catch (e1: IOException) {
                                        showSimpleAlert(
                                            context,
                                            "",
                                            getString(R.string.response_error)
                                        )
                                        e1.printStackTrace()
                                    } catch (e1: JSONException) {
                                        showSimpleAlert(
                                            context,
                                            "",
                                            getString(R.string.response_error)
                                        )
                                        e1.printStackTrace()
                                    }
                                } else {
                                    showSimpleAlert(context, "", getString(R.string.response_error))
                                }
                            } else {
                                showSimpleAlert(context, "", getString(R.string.response_error))
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<UserNameValidityResponseModel>, t: Throwable) {
                    progressUtils.dismissProgressDialog()
                    showSimpleAlert(
                        context,
                        true,
                        "Error",
                        this@WorkspaceManageMembersActivity.getString(R.string.response_error)
                    )
                }
            })
    }

    /**
     * Reads etUserName when it runs, not when it was posted, so it checks the latest text.
     * Trimming drops characters up to ' ', spaces and control characters, before the 3-character
     * minimum is applied.
     */
    var runnable: Runnable = Runnable {
        if (etUserName.text.trim { it <= ' ' }
                .toString().length >= 3) {
            callvalidateUsername(etUserName.text.trim { it <= ' ' }.toString())
        }
    }

    /**
     * Confirmation shown when the email already belongs to the enterprise. Accept closes this
     * alert and the add dialog, then calls callAddUserAPI with the values saved from the dialog;
     * Cancel closes only this alert and leaves the add dialog open for changes.
     */
    fun showUserValidationAlert(context: Context, title: String?): Dialog {
        addUserValidationAlert = Dialog(context)
        try {
            addUserValidationAlert.requestWindowFeature(Window.FEATURE_NO_TITLE)
            val windoww = addUserValidationAlert.window
            windoww?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            addUserValidationAlert.setContentView(R.layout.dialog_archive)
            val tvTitle = addUserValidationAlert.findViewById<TextView>(R.id.tvTitle)
            val tvMessage = addUserValidationAlert.findViewById<TextView>(R.id.tvMessage)
            val btnOk = addUserValidationAlert.findViewById<Button>(R.id.btnOk)
            val btnCancel = addUserValidationAlert.findViewById<TextView>(R.id.btnCancel)
            tvMessage.gravity = Gravity.CENTER
            tvTitle.gravity = Gravity.CENTER
            // The title text is set to the dark red color.
            tvTitle.setTextColor(context.resources.getColor(R.color.colorRedDark))
            tvTitle.text = title
            tvMessage.text = context.getString(R.string.user_validation_msg)
            btnOk.text = context.getString(R.string.accept)
            btnOk.setOnClickListener(View.OnClickListener {
                // archiveDialog exists here because this alert is reached only from
                // validateUserEmail, after the add dialog was built.
                archiveDialog.dismiss()
                addUserValidationAlert.dismiss()
                callAddUserAPI()
            })
            btnCancel.setOnClickListener(View.OnClickListener { addUserValidationAlert.dismiss() })
            addUserValidationAlert.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return addUserValidationAlert
    }

    /**
     * Asks the server where the email already exists. Checks are tested in order: enterprise but
     * not this workspace opens the confirmation, this workspace shows a message, another
     * enterprise or free workspaces show the server's message, and a new user is added directly.
     * With none of these flags set, nothing further happens.
     */
    private fun validateUserEmail(email: String) {
        val mapData: MutableMap<String, String> = HashMap()
        mapData["enterprise_id"] =
            Pref.getValue(context, "enterprise_id", "")
        mapData["workspace_id"] = Pref.getValue(context, "workSpaceId", "")
        mapData["email"] = email
        // Sends the token from getAuthTokenFirebase, not getAuthToken.
        getApiClient(context).validate_email(getAuthTokenFirebase(context), mapData)
            .enqueue(object : Callback<ValidateEmailResponseModel> {
                override fun onResponse(
                    call: Call<ValidateEmailResponseModel>,
                    response: Response<ValidateEmailResponseModel>
                ) {
                    if (response.code() == 200) {
                        progressUtils.dismissProgressDialog()
                        val data = response.body()!!.data
                        // The first branch excludes members of this workspace, so the next branch
                        // catches them whatever the enterprise flag says.
                        if (data.isExist_in_enterprise &&
                            !data.isExist_in_enterprise_workspace
                        ) {
                            showUserValidationAlert(context, "The user is already exist in this enterprise.")
                        } else if (data.isExist_in_enterprise_workspace) {
                            showSimpleAlert(
                                context, "", "The user is already exists in this workspace."
                            )
                        } else if (data.isExist_in_other_enterprise) {
                            showSimpleAlert(
                                context, "",
                                response.body()!!.message
                            )
                        } else if (data.isHas_free_workspaces) {
                            showSimpleAlert(
                                context, "",
                                response.body()!!.message
                            )
                        } else if (data.isIs_new_user) {
                            archiveDialog.dismiss()
                            callAddUserAPI()
                        }
                    } else {
                        if (response.code() == 401) {
                            // Captures this email in the retry closure; refreshToken("") then
                            // reruns the check after saving new tokens.
                            retryAfterRefresh = { validateUserEmail(email) }
                            refreshToken("")
                        } else {
                            progressUtils.dismissProgressDialog()
                            if (response.errorBody() != null) {
                                try {
                                    val jsonObjError = JSONObject(response.errorBody()!!.string())
                                    val message = jsonObjError["message"].toString()
                                    showSimpleAlert(context, "", message)
                                } catch (e1: IOException) {
                                    showSimpleAlert(
                                        context,
                                        "",
                                        getString(R.string.response_error)
                                    )
                                    e1.printStackTrace()
                                } catch (e1: JSONException) {
                                    showSimpleAlert(
                                        context,
                                        "",
                                        getString(R.string.response_error)
                                    )
                                    e1.printStackTrace()
                                }
                            } else {
                                showSimpleAlert(context, "", getString(R.string.response_error))
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<ValidateEmailResponseModel>, t: Throwable) {
                    progressUtils.dismissProgressDialog()
                    showSimpleAlert(
                        context,
                        true,
                        "Error",
                        this@WorkspaceManageMembersActivity.getString(R.string.response_error)
                    )
                }
            })
    }

    /**
     * Builds the add request from the values saved when the dialog button was pressed: one
     * workspace id, the enterprise id, a role from the selected label and a status from the radio
     * label. A 200 or 201 shows the server message in an alert whose click reloads the list from
     * page 1.
     */
    private fun callAddUserAPI() {
        // Reads auth_token from Pref at call time, so a retry after refreshToken sends the newly
        // saved token.
        val authToken = Pref.getValue(context, "auth_token", "")
        val workSpaceList = ArrayList<String>()
        workSpaceList.add(Pref.getValue(context, "workSpaceId", ""))
        val addUserModel = AddUserModel()
        addUserModel.email = email
        addUserModel.password = password
        addUserModel.full_name = fullName
        addUserModel.username = userName
        addUserModel.enterprise_id = Pref.getValue(context, "enterprise_id", "")
        addUserModel.workspace_ids = workSpaceList
        // Labels map to roles, e.g. "Workspace Manager" to the literal workspace_manager and
        // "Workspace Admin" to the admin string; an unmatched label leaves role unset.
        if (accountType == "Workspace Manager") {
            addUserModel.role = "workspace_manager"
        } else if (accountType == "Workspace Owner") {
            addUserModel.role = getString(R.string.owner)
        } else if (accountType == "Workspace Admin") {
            addUserModel.role = getString(R.string.admin)
        } else if (accountType == "Workspace Learner") {
            addUserModel.role = getString(R.string.learner)
        } else if (accountType == "Workspace Member") {
            addUserModel.role = getString(R.string.member)
        }
        // Only "Active" maps to user_active; any other label, or an empty one, is sent as
        // user_inactive.
        if (status == "Active") {
            addUserModel.status = "user_active"
        } else {
            addUserModel.status = "user_inactive"
        }
        progressUtils.showProgressDialog()
        getApiClient(context).add_user("Bearer $authToken", addUserModel)
            .enqueue(object :
                Callback<WorkspacePermissionResponseModel> {
                override fun onResponse(
                    call: Call<WorkspacePermissionResponseModel>,
                    response: Response<WorkspacePermissionResponseModel>
                ) {
                    progressUtils.dismissProgressDialog()
                    Log.d("AddUsers: ", "${response.body()}")
                    if (response.code() != 500) {
                        if (response.code() == 200 || response.code() == 201) {
                            progressUtils.dismissProgressDialog()
                            // The click listener is created before the alert is assigned but runs
                            // only on a later click, when addUserAlert already holds this alert.
                            addUserAlert = showSimpleAlert(context, "", response.body()!!.message, AddUserAlertClickListener())
                        } else {
                            if (response.code() == 401) {
                                if (response.errorBody() != null) {
                                    // Clearing the stored retry makes refreshToken fall back to
                                    // callAddUserAPI, rerunning this request.
                                    retryAfterRefresh = null
                                    refreshToken("")
                                } else {
                                    showSimpleAlert(context, "", getString(R.string.response_error))
                                }
                            } else {
                                if (response.errorBody() != null) {
                                    try {
                                        val jsonObjError = JSONObject(response.errorBody()!!.string())
                                        val message = jsonObjError["message"].toString()
                                        showSimpleAlert(context, "", message)
                                    } catch (e1: IOException) {
                                        showSimpleAlert(
                                            context,
                                            "",
                                            getString(R.string.response_error)
                                        )
                                        e1.printStackTrace()
                                    } catch (e1: JSONException) {
                                        showSimpleAlert(
                                            context,
                                            "",
                                            getString(R.string.response_error)
                                        )
                                        e1.printStackTrace()
                                    }
                                } else {
                                    showSimpleAlert(context, "", getString(R.string.response_error))
                                }
                            }
                        }
                    } else {
                        progressUtils.dismissProgressDialog()
                        showSimpleAlert(
                            context,
                            true,
                            "Error",
                            this@WorkspaceManageMembersActivity.getString(R.string.response_error)
                        )
                    }
                }

                override fun onFailure(call: Call<WorkspacePermissionResponseModel>, t: Throwable) {
                    progressUtils.dismissProgressDialog()
                    showSimpleAlert(
                        context,
                        true,
                        "Error",
                        this@WorkspaceManageMembersActivity.getString(R.string.response_error)
                    )
                }
            })
    }

    /**
     * Invites one email address to the workspace. On 200 with a body it shows the server message
     * and chains into callCommunityInvitationsAPI for the same address; 410 shows the message and
     * logs out from the alert; other codes show the error message.
     */
    private fun callInviteUsingEmailAddressAPI(emailAddress: String) {
        val mapData: MutableMap<String, String> = HashMap()
        mapData["workspace_id"] = Pref.getValue(context, "workSpaceId", "")
        mapData["email"] = emailAddress

        progressUtils.showProgressDialog()
        getApiClient(context).invite_user_to_join_workspace(getAuthToken(context), mapData)
            .enqueue(object : Callback<InviteUserToJoinWorkSpaceAPIResponseModel> {
                override fun onResponse(
                    call: Call<InviteUserToJoinWorkSpaceAPIResponseModel>,
                    response: Response<InviteUserToJoinWorkSpaceAPIResponseModel>
                ) {
                    progressUtils.dismissProgressDialog()
                    if (response.code() != 500) {
                        if (response.code() == 200) {
                            progressUtils.dismissProgressDialog()
                            if (response.body() != null) {
                                showSimpleAlert(context, "Success!", response.body()!!.getMessage())
                                // A successful workspace invite is followed by the community
                                // invitation, which may first look up the community.
                                callCommunityInvitationsAPI(emailAddress)
                            } else {
                                if (response.errorBody() != null) {
                                    try {
                                        val jsonObjError =
                                            JSONObject(response.errorBody()!!.string())
                                        val message = jsonObjError["message"].toString()
                                        showSimpleAlert(context, "", message)
                                    } catch (e1: IOException) {
                                        showSimpleAlert(
                                            context,
                                            "",
                                            getString(R.string.response_error)
                                        )
                                        e1.printStackTrace()
                                    } catch (e1: JSONException) {
                                        showSimpleAlert(
                                            context,
                                            "",
                                            getString(R.string.response_error)
                                        )
                                        e1.printStackTrace()
                                    }
                                } else {
                                    showSimpleAlert(context, "", getString(R.string.response_error))
                                }
                            }
                        } else {
                            // For 410 the alert's callback calls logOut(null) after the server
                            // message is shown.
                            if (response.code() == 410) {
                                progressUtils.dismissProgressDialog()
                                if (response.errorBody() != null) {
                                    try {
                                        val jsonObjError =
                                            JSONObject(response.errorBody()!!.string())
                                        val message = jsonObjError["message"].toString()
                                        showSimpleAlert(context, "", message) { logOut(null) }
                                    } catch (e1: IOException) {
                                        showSimpleAlert(
                                            context,
                                            "",
                                            getString(R.string.response_error)
                                        )
                                        e1.printStackTrace()
                                    } catch (e1: JSONException) {
                                        showSimpleAlert(
                                            context,
                                            "",
                                            getString(R.string.response_error)
                                        )
                                        e1.printStackTrace()
                                    }
                                } else {
                                    showSimpleAlert(context, "", getString(R.string.response_error))
                                }
                            } else {
                                progressUtils.dismissProgressDialog()
                                if (response.errorBody() != null) {
                                    try {
                                        val jsonObjError =
                                            JSONObject(response.errorBody()!!.string())
                                        val message = jsonObjError["message"].toString()
                                        showSimpleAlert(context, "", message)
                                    } catch (e1: IOException) {
                                        showSimpleAlert(
                                            context,
                                            "",
                                            getString(R.string.response_error)
                                        )
                                        e1.printStackTrace()
                                    } catch (e1: JSONException) {
                                        showSimpleAlert(
                                            context,
                                            "",
                                            getString(R.string.response_error)
                                        )
                                        e1.printStackTrace()
                                    }
                                } else {
                                    showSimpleAlert(context, "", getString(R.string.response_error))
                                }
                            }
                        }
                    } else {
                        progressUtils.dismissProgressDialog()
                        showSimpleAlert(
                            context,
                            true,
                            "Error",
                            this@WorkspaceManageMembersActivity.getString(R.string.response_error)
                        )
                    }
                }

                override fun onFailure(
                    call: Call<InviteUserToJoinWorkSpaceAPIResponseModel>,
                    t: Throwable
                ) {
                    progressUtils.dismissProgressDialog()
                    showSimpleAlert(
                        context,
                        true,
                        "Error",
                        this@WorkspaceManageMembersActivity.getString(R.string.response_error)
                    )
                }
            })
    }

    /**
     * Saves profile changes for userID from the values saved when Save was pressed: name,
     * password, username, status and a role from the selected label. On 200 with a body it reloads
     * from page 1; 401 stores a retry for this user and refreshes the token; 410 logs out after
     * the alert.
     */
    private fun callEditMemberAPI(userID: String) {
        val mapData: MutableMap<String, String> = HashMap()
        mapData["enterprise_id"] =
            Pref.getValue(context, "enterprise_id", "")
        mapData["workspace_id"] = Pref.getValue(context, "workSpaceId", "")
        mapData["full_name"] = fullName
        // Sent as typed in the dialog; the edit path does not validate it.
        mapData["password"] = password
        mapData["username"] = userName
        if (status == "Active") {
            mapData["status"] = "user_active"
        } else {
            mapData["status"] = "user_inactive"
        }
        // The manager label maps to the manager string here, whereas callAddUserAPI sends
        // workspace_manager for the same label.
        if (accountType == "Workspace Manager") {
            mapData["workspace_role"] = getString(R.string.manager)
        } else if (accountType == "Workspace Owner") {
            mapData["workspace_role"] = getString(R.string.owner)

        } else if (accountType == "Workspace Admin") {
            mapData["workspace_role"] = getString(R.string.admin)

        } else if (accountType == "Workspace Learner") {
            mapData["workspace_role"] = getString(R.string.learner)

        } else if (accountType == "Workspace Member") {
            mapData["workspace_role"] = getString(R.string.member)

        }
        mapData["user_id"] = userID
        progressUtils.showProgressDialog()
        getApiClient(context).edit_member(getAuthTokenFirebase(context), mapData)
            .enqueue(object :
                Callback<ActivateUserResponseModel> {
                override fun onResponse(
                    call: Call<ActivateUserResponseModel>,
                    response: Response<ActivateUserResponseModel>
                ) {
                    progressUtils.dismissProgressDialog()
                    if (response.code() != 500) {
                        if (response.code() == 200) {
                            progressUtils.dismissProgressDialog()
                            if (response.body() != null) {
                                currentPage = 1
                                isPagination = false
                                callGetAllMembersAPI("")
                            } else {
                                if (response.errorBody() != null) {
                                    try {
                                        val jsonObjError =
                                            JSONObject(response.errorBody()!!.string())
                                        val message = jsonObjError["message"].toString()
                                        showSimpleAlert(context, "", message)
                                    } catch (e1: IOException) {
                                        showSimpleAlert(
                                            context,
                                            "",
                                            getString(R.string.response_error)
                                        )
                                        e1.printStackTrace()
                                    } catch (e1: JSONException) {
                                        showSimpleAlert(
                                            context,
                                            "",
                                            getString(R.string.response_error)
                                        )
                                        e1.printStackTrace()
                                    }
                                } else {
                                    showSimpleAlert(context, "", getString(R.string.response_error))
                                }
                            }
                        } else {
                            if (response.code() == 401) {
                                // The closure captures userID, so the retry edits the same member
                                // with the values still saved in the fields.
                                retryAfterRefresh = { callEditMemberAPI(userID) }
                                refreshToken("")
                            } else if (response.code() == 410) {
                                progressUtils.dismissProgressDialog()
                                if (response.errorBody() != null) {
                                    try {
                                        val jsonObjError =
                                            JSONObject(response.errorBody()!!.string())
                                        val message = jsonObjError["message"].toString()
                                        showSimpleAlert(context, "", message) { logOut(null) }
                                    } catch (e1: IOException) {
                                        showSimpleAlert(
                                            context,
                                            "",
                                            getString(R.string.response_error)
                                        )
                                        e1.printStackTrace()
                                    } catch (e1: JSONException) {
                                        showSimpleAlert(
                                            context,
                                            "",
                                            getString(R.string.response_error)
                                        )
                                        e1.printStackTrace()
                                    }
                                } else {
                                    showSimpleAlert(context, "", getString(R.string.response_error))
                                }
                            } else {
                                progressUtils.dismissProgressDialog()
                                if (response.errorBody() != null) {
                                    try {
                                        val jsonObjError =
                                            JSONObject(response.errorBody()!!.string())
                                        val message = jsonObjError["message"].toString()
                                        showSimpleAlert(context, "", message)
                                    } catch (e1: IOException) {
                                        showSimpleAlert(
                                            context,
                                            "",
                                            getString(R.string.response_error)
                                        )
                                        e1.printStackTrace()
                                    } catch (e1: JSONException) {
                                        showSimpleAlert(
                                            context,
                                            "",
                                            getString(R.string.response_error)
                                        )
                                        e1.printStackTrace()
                                    }
                                } else {
                                    showSimpleAlert(context, "", getString(R.string.response_error))
                                }
                            }
                        }
                    } else {
                        progressUtils.dismissProgressDialog()
                        showSimpleAlert(
                            context,
                            true,
                            "Error",
                            this@WorkspaceManageMembersActivity.getString(R.string.response_error)
                        )
                    }
                }

                override fun onFailure(call: Call<ActivateUserResponseModel>, t: Throwable) {
                    progressUtils.dismissProgressDialog()
                    showSimpleAlert(
                        context,
                        true,
                        "Error",
                        this@WorkspaceManageMembersActivity.getString(R.string.response_error)
                    )
                }
            })
    }

    /**
     * With a community_id in Pref, sends the invitation for that community; without one,
     * callMandatoryCommunityAPI looks it up, stores it and calls this method again. A successful
     * invitation shows nothing beyond dismissing the spinner.
     */
    fun callCommunityInvitationsAPI(emailAddress: String) {
        if (Pref.getValue(context, "community_id", "") != "") {
            val communityId = Pref.getValue(context, "community_id", "")
            val mapData: MutableMap<String, String> = HashMap()
            mapData["workspaceId"] =
                Pref.getValue(context, "workSpaceId", "")
            mapData["email"] = emailAddress
            mapData["communityId"] = communityId

            progressUtils.showProgressDialog()
            // The community id is sent both as an argument and in the body map.
            ApiClient1.getClient()
                .invitation_community(
                    getAuthTokenFirebase(context),
                    communityId,
                    mapData
                )
                .enqueue(object :
                    Callback<CommunityInvitationsResponseModel> {
                    override fun onResponse(
                        call: Call<CommunityInvitationsResponseModel>,
                        response: Response<CommunityInvitationsResponseModel>
                    ) {
                        progressUtils.dismissProgressDialog()
                        Log.d("CommunityInvitations: ", Gson().toJson(response.body()))
                        if (response.code() != 500) {
                            if (response.code() == 200 || response.code() == 201) {
                                progressUtils.dismissProgressDialog()
                            } else {
                                if (response.code() == 401) {
                                    if (response.errorBody() != null) {
                                        // A non-empty email makes refreshToken retry this
                                        // invitation for the same address after saving new tokens.
                                        refreshToken(emailAddress)
                                    } else {
                                        showSimpleAlert(
                                            context,
                                            "",
                                            getString(R.string.response_error)
                                        )
                                    }
                                } else {
                                    if (response.errorBody() != null) {
                                        try {
                                            val jsonObjError =
                                                JSONObject(response.errorBody()!!.string())
                                            val message =
                                                jsonObjError["message"].toString()
                                            showSimpleAlert(context, "", message)
                                        } catch (e1: IOException) {
                                            showSimpleAlert(
                                                context,
                                                "",
                                                getString(R.string.response_error)
                                            )
                                            e1.printStackTrace()
                                        } catch (e1: JSONException) {
                                            showSimpleAlert(
                                                context,
                                                "",
                                                getString(R.string.response_error)
                                            )
                                            e1.printStackTrace()
                                        }
                                    } else {
                                        showSimpleAlert(
                                            context,
                                            "",
                                            getString(R.string.response_error)
                                        )
                                    }
                                }
                            }
                        } else {
                            progressUtils.dismissProgressDialog()
                            showSimpleAlert(
                                context,
                                true,
                                "Error",
                                this@WorkspaceManageMembersActivity.getString(R.string.response_error)
                            )
                        }
                    }

                    override fun onFailure(
                        call: Call<CommunityInvitationsResponseModel>,
                        t: Throwable
                    ) {
                        progressUtils.dismissProgressDialog()
                        showSimpleAlert(
                            context,
                            true,
                            "Error",
                            this@WorkspaceManageMembersActivity.getString(R.string.response_error)
                        )
                    }
                })
        } else {
            callMandatoryCommunityAPI(emailAddress)
        }
    }

    /**
     * Fetches the community tied to the workspace by passing a complete URL built from the
     * workspace id. On 200 it stores the returned uid as community_id and retries the invitation,
     * which then takes the direct path.
     */
    private fun callMandatoryCommunityAPI(emailAddress: String) {
        val workspaceId = Pref.getValue(context, "workSpaceId", "")
        progressUtils.showProgressDialog()
        val MandatoryCommunityURL = "https://functions.example/api/workspace/community/" + workspaceId
        Log.d("community_url: ", MandatoryCommunityURL)

        ApiClient1.getClient().mandatory_community(
            getAuthTokenFirebase(context), MandatoryCommunityURL
        ).enqueue(object :
            Callback<MandatoryCommunityResponseModel> {
            override fun onResponse(
                call: Call<MandatoryCommunityResponseModel>,
                response: Response<MandatoryCommunityResponseModel>
            ) {
                progressUtils.dismissProgressDialog()
                Log.d("MandatoryCommunity: ", Gson().toJson(response.body()))
                if (response.code() != 500) {
                    if (response.code() == 200) {

                        progressUtils.dismissProgressDialog()
                        val communityUID = response.body()!!.data.uid
                        // Once stored, later invitations skip this lookup.
                        Pref.setValue(context, "community_id", communityUID)
                        callCommunityInvitationsAPI(emailAddress)


                    } else {
                        if (response.code() == 401) {
                            // Refreshing with the email retries callCommunityInvitationsAPI, which
                            // comes back here while community_id is still unset.
                            refreshToken(emailAddress)
                        } else {
                            progressUtils.dismissProgressDialog()
                            if (response.errorBody() != null) {
                                try {
                                    val jsonObjError = JSONObject(response.errorBody()!!.string())
                                    val message = jsonObjError["message"].toString()
                                    showSimpleAlert(context, "", message)
                                } catch (e1: IOException) {
                                    showSimpleAlert(context, "", getString(R.string.response_error))
                                    e1.printStackTrace()
                                } catch (e1: JSONException) {
                                    showSimpleAlert(context, "", getString(R.string.response_error))
                                    e1.printStackTrace()
                                }
                            } else {
                                showSimpleAlert(context, "", getString(R.string.response_error))
                            }
                        }
                    }
                } else {
                    progressUtils.dismissProgressDialog()
                    showSimpleAlert(
                        context,
                        true,
                        "Error",
                        this@WorkspaceManageMembersActivity.getString(R.string.response_error)
                    )
                }
            }

            override fun onFailure(call: Call<MandatoryCommunityResponseModel>, t: Throwable) {
                progressUtils.dismissProgressDialog()
                showSimpleAlert(
                    context,
                    true,
                    "Error",
                    this@WorkspaceManageMembersActivity.getString(R.string.response_error)
                )
            }
        })
    }

    /**
     * Exchanges the stored refresh token for a new auth token and refresh token, saves both, then
     * retries one request. A non-empty emailAddress retries the community invitation for that
     * address. An empty one retries the request stored in retryAfterRefresh, or callAddUserAPI
     * when none is stored.
     */
    fun refreshToken(emailAddress: String) {
        val map: MutableMap<String, String> = HashMap()
        // The refresh request sends only the stored refresh_token and no auth header.
        val refreshToken = Pref.getValue(context, "refresh_token", "")
        map["refresh_token"] = refreshToken
        progressUtils.showProgressDialog()
        ApiClient1.getClient().reset_token(map).enqueue(object : Callback<ResetTokenAPIResponse> {
            override fun onResponse(
                call: Call<ResetTokenAPIResponse>,
                response: Response<ResetTokenAPIResponse>
            ) {
                progressUtils.dismissProgressDialog()
                if (response.code() != 500) {
                    if (response.code() == 200) {
                        val resetTokenAPIResponseBody = response.body()!!.googleLogin
                        // Both tokens are saved before any retry runs, so a retried request reads
                        // the new values from Pref.
                        Pref.setValue(context, "auth_token", resetTokenAPIResponseBody.getJwtToken())
                        Pref.setValue(context, "refresh_token", resetTokenAPIResponseBody.getRefreshToken())
                        // The email argument decides the retry: non-empty reruns the community
                        // invitation, empty reruns the stored closure.
                        if (emailAddress != "")
                            callCommunityInvitationsAPI(emailAddress)
                        else {
                            // The closure is taken and cleared before it runs, so a retry that
                            // hits 401 again can store a new one without this line erasing it.
                            val retry: () -> Unit = retryAfterRefresh ?: { callAddUserAPI() }
                            retryAfterRefresh = null
                            retry()
                        }
                    } else {
                        progressUtils.dismissProgressDialog()
                        // A non-200 with a body shows its message; a 400 without one parses the
                        // error body; anything else shows the generic error.
                        if (response.body() != null) {
                            showSimpleAlert(context, "", response.body()!!.message)

                        } else if (response.code() == 400) {
                            if (response.errorBody() != null) {
                                try {
                                    val jsonObjError = JSONObject(response.errorBody()!!.string())
                                    val message = jsonObjError["message"].toString()
                                    showSimpleAlert(context, "", message)
                                } catch (e1: IOException) {
                                    showSimpleAlert(context, "", getString(R.string.response_error))
                                    e1.printStackTrace()
                                } catch (e1: JSONException) {
                                    showSimpleAlert(context, "", getString(R.string.response_error))
                                    e1.printStackTrace()
                                }
                            } else {
                                showSimpleAlert(context, "", getString(R.string.response_error))
                            }
                        } else {
                            showSimpleAlert(context, "", getString(R.string.response_error))
                        }
                    }
                } else {
                    progressUtils.dismissProgressDialog()
                    showSimpleAlert(
                        context,
                        true,
                        "Error",
                        this@WorkspaceManageMembersActivity.getString(R.string.response_error)
                    )
                }
            }

            override fun onFailure(call: Call<ResetTokenAPIResponse>, t: Throwable) {
                progressUtils.dismissProgressDialog()
                showSimpleAlert(
                    context,
                    true,
                    "Error",
                    this@WorkspaceManageMembersActivity.getString(R.string.response_error)
                )
            }
        })
    }

    /**
     * Loads one member's profile through ApiClient2, stores it in userData and opens the add/edit
     * dialog in edit mode at the same position. 401 stores a retry with the same position and id
     * and refreshes the token.
     */
    private fun getUserDataAPI(position: Int, userId: String) {
        val mapData: MutableMap<String, String> = HashMap()
        mapData["enterprise_id"] = Pref.getValue(context, "enterprise_id", "")
        mapData["workspace_id"] = Pref.getValue(context, "workSpaceId", "")
        mapData["user_id"] = userId

        progressUtils.showProgressDialog()
        ApiClient2.getClient().user_profile(
            getAuthToken(context), mapData
        ).enqueue(object : Callback<UserProfileResponseModel> {
            override fun onResponse(
                call: Call<UserProfileResponseModel>,
                response: Response<UserProfileResponseModel>
            ) {
                progressUtils.dismissProgressDialog()
                if (response.code() != 500) {
                    if (response.code() == 200) {
                        progressUtils.dismissProgressDialog()
                        val userData = response.body()!!.data.attributes
                        // userData is assigned before showAddUserDialog, which reads it to prefill
                        // the fields in edit mode.
                        this@WorkspaceManageMembersActivity.userData = userData
                        showAddUserDialog(position, true)
                    } else {
                        if (response.code() == 401) {
                            retryAfterRefresh = { getUserDataAPI(position, userId) }
                            refreshToken("")
                        } else {
                            progressUtils.dismissProgressDialog()
                            if (response.errorBody() != null) {
                                try {
                                    val jsonObjError = JSONObject(response.errorBody()!!.string())
                                    val message = jsonObjError["message"].toString()
                                    showSimpleAlert(context, "", message)
                                } catch (e1: IOException) {
                                    showSimpleAlert(context, "", getString(R.string.response_error))
                                    e1.printStackTrace()
                                } catch (e1: JSONException) {
                                    showSimpleAlert(context, "", getString(R.string.response_error))
                                    e1.printStackTrace()
                                }
                            } else {
                                showSimpleAlert(context, "", getString(R.string.response_error))
                            }
                        }
                    }
                } else {
                    progressUtils.dismissProgressDialog()
                    showSimpleAlert(
                        context,
                        true,
                        "Error",
                        this@WorkspaceManageMembersActivity.getString(R.string.response_error)
                    )
                }
            }

            override fun onFailure(call: Call<UserProfileResponseModel>, t: Throwable) {
                progressUtils.dismissProgressDialog()
                showSimpleAlert(
                    context,
                    true,
                    "Error",
                    this@WorkspaceManageMembersActivity.getString(R.string.response_error)
                )
            }
        })
    }

    /**
     * Returns the click handler for the post-add alert: dismiss it, then reload from page 1 so the
     * new user appears.
     */
    fun AddUserAlertClickListener(): View.OnClickListener {
        return View.OnClickListener {
            addUserAlert.dismiss()
            currentPage = 1
            isPagination = false
            callGetAllMembersAPI("")
        }
    }

    /**
     * Each edit stores the text, marks loading, resets paging to page 1 in replace mode and
     * schedules a load 1500 ms later.
     */
    var searchTextListener: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(editable: Editable) {
            searchText = editable.toString()
            // isLoadingView is set to true here and by loadMoreItems, and is cleared when a member
            // load finishes or a bulk activate/deactivate succeeds. While it stays true, PaginationScrollListener
            // sees isLoading() as true.
            isLoadingView = true
            currentPage = 1
            isPagination = false
            // Debounce: reload the list once typing has paused
            Timer().schedule(1500) {
                // Timer callbacks run on a background thread, so the load is posted to the UI
                // thread, where the adapter and views are changed.
                runOnUiThread { callGetAllMembersAPI(searchText) }
            }
        }
    }
    /**
     * Subclass of PaginationScrollListener built on the shared layout manager; these overrides
     * supply the page state and the action that loads the next page.
     */
    var paginationScrollListener: PaginationScrollListener =
        object : PaginationScrollListener(linearLayoutManager) {
            override fun loadMoreItems() {
                // Set before the request so the response appends to membersList instead of
                // replacing it.
                isPagination = true
                isLoadingView = true
                // Requests the next page number; the response's current_page then replaces this
                // value.
                currentPage += 1
                // The search text is passed on, so pages after the first keep the same search.
                callGetAllMembersAPI(searchText)
            }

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
     * Fetches the member's full profile first; the edit dialog opens only after that request
     * succeeds.
     */
    override fun editInfo(position: Int) {
        val userId = membersList[position].user_id
        getUserDataAPI(position, userId)
    }

    override fun changeAccountType(position: Int) {
        // Opens the role dialog for the row at position.
        changeAccountAlert(this, position)
    }

    /**
     * Toggles one member. selectedUserIdList is replaced with that single id so the request
     * carries just that user. Select-all is turned off first, so callActivateMembersAPI sends the
     * id rather than select_all.
     */
    override fun activateAccount(position: Int) {
        findViewById<CheckBox>(R.id.chk_user).isChecked = false
        selectedUserIdList.clear()
        selectedUserIdList.add(membersList[position].user_id)
        // Flips the row's status: user_active becomes user_inactive, and any other value becomes
        // user_active.
        val status: String = if (membersList[position].status.equals("user_active")) {
            "user_inactive"
        } else {
            "user_active"
        }
        callActivateMembersAPI(status)
    }

    override fun report(position: Int) {

    }

    /**
     * Adds the id only when position is within membersList; there is no duplicate check, so
     * checking the same row twice adds it twice.
     */
    override fun onChecked(position: Int) {
        if ((membersList.size - 1) >= position) {
            selectedUserIdList.add(membersList[position].user_id)
        }

    }

    override fun onUnchecked(position: Int) {
        // Removes the first matching id from selectedUserIdList.
        selectedUserIdList.remove(membersList[position].user_id)
    }

}
