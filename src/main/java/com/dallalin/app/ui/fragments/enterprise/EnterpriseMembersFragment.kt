/*
 * Shows the members of the stored enterprise in a paged, searchable list and lets the user add an
 * enterprise admin or edit a member through dialogs. init wires the RecyclerView, the scroll
 * listener and the search watcher, then callEnterpriseMembersAPI fetches a page. The paging flags
 * are shared by the scroll listener, the search watcher, the lifecycle methods and the response
 * handler, and they decide whether a reply replaces or extends membersList. Adding runs the add
 * dialog, validateUserEmail and then addEnterpriseAdminAPI. Editing runs editData, getUserDataAPI,
 * the edit dialog and then callEditEnterpriseMembersAPI, with the typed values carried between
 * steps in fields. A 401 from these calls goes to refreshToken, which stores a new token pair and
 * requests the list again.
 */
package com.dallalin.app.ui.fragments.enterprise

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.dallalin.app.R
import com.dallalin.app.network.api.ApiClient1
import com.dallalin.app.network.api.ApiClient2
import com.dallalin.app.network.model.AddUserModel
import com.dallalin.app.network.responseModel.EnterpriseMembersResponseModel
import com.dallalin.app.network.responseModel.ResetTokenAPIResponse
import com.dallalin.app.network.responseModel.UserProfileResponseModel
import com.dallalin.app.network.responseModel.ValidateEmailResponseModel
import com.dallalin.app.network.responseModel.WorkspacePermissionResponseModel
import com.dallalin.app.ui.adapter.EnterpriseWSAdapter
import com.dallalin.app.ui.fragments.BaseFragment
import com.dallalin.app.utils.Pref
import com.dallalin.app.utils.commons.AlertUtils
import com.dallalin.app.utils.commons.PaginationScrollListener

import kotlinx.android.synthetic.main.activity_enterprise_members.*

import java.io.IOException
import java.util.Timer
import java.util.TimerTask

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// <summary>
// Over all user of the enterprise is managed in this file, get added and search enterprise members,
// update enterprise user management
// <summary>
class EnterpriseMembersFragment : BaseFragment(), EnterpriseWSAdapter.EnterpriseWSInterface {

    /**
     * Profile of the member being edited. Only a 200 reply in getUserDataAPI sets it, and
     * editEnterpriseMemberDialog and callEditEnterpriseMembersAPI read it, so both must run after
     * such a reply or the lateinit read throws.
     */
    private lateinit var userData: UserProfileResponseModel.DataEntity.AttributesEntity
    /**
     * Created anew in each init. callEnterpriseMembersAPI notifies it after changing membersList,
     * so init must run before any list reply arrives.
     */
    private lateinit var adapter: EnterpriseWSAdapter
    /**
     * The same instance is handed to paginationScrollListener and set on rvWorkspaces in init, so
     * the listener reads positions from the manager the list actually uses.
     */
    private var linearLayoutManager = LinearLayoutManager(context)
    /**
     * Reassigned by every showAddEnterpriseDialog call. showUserValidationAlert dismisses it,
     * which needs it to have been built at least once, because the property is lateinit.
     */
    private lateinit var addEnterpriseDialog: Dialog
    /**
     * Set by showUserValidationAlert and dismissed by its own buttons.
     */
    private lateinit var addUserValidationAlert: Dialog
    /**
     * True from loadMoreItems until a reply or failure settles that page; the scroll listener
     * reads it through isLoading().
     */
    private var isLoadingView: Boolean = false
    /**
     * The page number sent with the next request. It starts at 1 and is set back to 1 by a search,
     * a resume, an add or an edit. loadMoreItems raises it, resetPageLoad lowers it again, and
     * every 200 reply overwrites it with the server's current_page.
     */
    private var currentPage = 1
    /**
     * Taken from the last 200 reply and used only to derive isOnLastPage and to answer
     * getTotalPageCount().
     */
    private var totalPages = 1
    private var isOnLastPage: Boolean = false
    /**
     * True when the pending request is for a following page. It makes a reply append instead of
     * replace, keeps listSearch unchanged, and lets resetPageLoad step currentPage back.
     */
    private var isPagination: Boolean = false
    // The search the list's first page was fetched with; the next pages carry the same one.
    private var listSearch = ""

    /**
     * The five values below are copied from a dialog when its save button is pressed. They outlive
     * the dialog, so the later asynchronous call (addEnterpriseAdminAPI or
     * callEditEnterpriseMembersAPI) still has them to send.
     */
    private var accountType = ""
    private var email = ""
    private var password = ""
    private var fullName = ""
    private var userName = ""

    /**
     * Changed only in place, by clear and addAll in the list reply, and passed to each new adapter
     * in init. After each change the adapter is notified.
     */
    var membersList: ArrayList<EnterpriseMembersResponseModel.DataBean.WorkspacesBean> = ArrayList()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Only inflates the layout. The synthetic view properties used elsewhere resolve against
        // this view, and the list is first loaded from onResume through init, not here.
        return inflater.inflate(R.layout.activity_enterprise_members, container, false)
    }

    /**
     * Wires the list, the search field and the add button, then loads page one with no search.
     * onResume calls it after resetting the paging flags. The two listeners it adds are removed in
     * onPause, so each add here is balanced by that removal.
     */
    fun init() {
        rvWorkspaces.layoutManager = linearLayoutManager
        adapter = EnterpriseWSAdapter(
            context,
            emptyList(),
            membersList,
            this,
            true
        )
        rvWorkspaces.adapter = adapter
        rvWorkspaces.addOnScrollListener(paginationScrollListener)
        edt_search_text.addTextChangedListener(searchTextListener)
        btn_add_enterprise.setOnClickListener {
            showAddEnterpriseDialog()
        }
        // An empty search adds no search_username_fullname_cont parameter, so all members of the
        // enterprise are requested.
        callEnterpriseMembersAPI("")
    }

    /**
     * PaginationScrollListener gets this fragment's paging state through the three query overrides
     * below and calls loadMoreItems to fetch the next page.
     */
    var paginationScrollListener: PaginationScrollListener =
        object : PaginationScrollListener(linearLayoutManager!!) {
            override fun loadMoreItems() {
                isPagination = true
                // This marks a load in progress so the listener does not request the same page
                // twice. A reply other than a 401 clears it again.
                isLoadingView = true
                // Example: with page 2 of 5 showing, this requests page 3 with the same listSearch
                // as page 1. If that request fails, resetPageLoad brings currentPage back to 2 so
                // the same page can be asked for again.
                currentPage++
                callEnterpriseMembersAPI(listSearch)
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
     * Only afterTextChanged acts; the other two callbacks are required by TextWatcher and do
     * nothing.
     */
    var searchTextListener: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
        }

        override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
        }

        override fun afterTextChanged(editable: Editable) {
            // The text is captured now, so the delayed request uses the field's content as it was
            // at this change.
            val searchText = editable.toString()
            // A new search always starts from page one, so the reply replaces membersList and
            // listSearch takes the new text.
            isLoadingView = false
            currentPage = 1
            isPagination = false
            // TimerTask runs on the timer's own background thread, so the request is posted to the
            // UI thread, 1500 ms after the change. If the fragment is no longer attached, activity
            // is null and nothing is sent.
            val timer = Timer()
            timer.schedule(object : TimerTask() {
                override fun run() {
                    activity?.runOnUiThread { callEnterpriseMembersAPI(searchText) }
                }
            }, 1500)
        }
    }

    /**
     * Fetches page currentPage of the enterprise's members, optionally filtered by search, and
     * merges it into membersList. Callers set currentPage and isPagination first, because this
     * method reads both and does not change them before sending.
     */
    internal fun callEnterpriseMembersAPI(search: String) {
        // Only a page-one request records its search. A following page receives listSearch from
        // loadMoreItems, so the filter stays the same across pages.
        if (!isPagination) listSearch = search
        val map = HashMap<String, String>()
        // The enterprise id is read from Pref on every call, under enterprise_id with an empty
        // default.
        val entID = Pref.getValue(context, "enterprise_id", "")
        map["enterprise_id"] = entID!!
        // Example: a search of "ann" on a fresh search sends enterprise_id,
        // search_username_fullname_cont=ann and page=1. An empty search sends only enterprise_id
        // and page.
        if (!TextUtils.isEmpty(search)) {
            map["search_username_fullname_cont"] = search
        }
        map["page"] = currentPage.toString()

        // Every branch of onResponse and onFailure dismisses this dialog first thing.
        progressUtils.showProgressDialog()
        ApiClient2.getClient().get_enterprise_members(getAuthTokenFirebase(context), map).enqueue(object :
                Callback<EnterpriseMembersResponseModel> {
            override fun onResponse(
                call: Call<EnterpriseMembersResponseModel>,
                response: Response<EnterpriseMembersResponseModel>
            ) {
                progressUtils.dismissProgressDialog()
                // This runs before the branching below, so any reply other than 200 or 401 gives
                // the page back. Example: a 500 for page 3 leaves currentPage at 2 and
                // isLoadingView false before the alert is shown.
                if (response.code() != 200 && response.code() != 401) resetPageLoad()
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
                    isLoadingView = false
                    // A page-one reply replaces the rows, and a following page is appended.
                    // Example: 20 rows showing plus a page-2 reply of 20 gives 40 rows.
                    if (!isPagination) {
                        membersList.clear()
                    }
                    membersList.addAll(response.body()!!.data.workspaces)
                    // The server's counts overwrite the local ones. Example: total_pages 4 and
                    // current_page 4 set isOnLastPage, so the listener stops asking. An empty
                    // result with total_pages 0 also counts as the last page, since 1 >= 0.
                    totalPages = response.body()!!.data.total_pages
                    currentPage = response.body()!!.data.current_page
                    isOnLastPage = currentPage >= totalPages
                    // The adapter is notified even when the result is empty, so the rows from
                    // before the clear are removed.
                    adapter.notifyDataSetChanged()
                } else if (response.code() == 401) {
                    refreshToken()
                } else {
                    progressUtils.dismissProgressDialog()
                    // An error body is read once with string() and parsed as JSON to show its
                    // message field. A read failure or a body that is not JSON falls back to the
                    // generic response_error text.
                    if (response.errorBody() != null) {
                        try {
                            val errorBody = response.errorBody()!!.string()
                            val jsonObject = JSONObject(errorBody)
                            AlertUtils.showSimpleAlert(
                                context,
                                "",
                                jsonObject["message"].toString()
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

            // Reached when no HTTP reply could be used, for example a network error. The page is
            // given back the same way as for an error status.
            override fun onFailure(call: Call<EnterpriseMembersResponseModel>, t: Throwable) {
                progressUtils.dismissProgressDialog()
                resetPageLoad()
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
     * A page that did not load is given back, so scrolling can request it again.
     */
    private fun resetPageLoad() {
        isLoadingView = false
        if (isPagination) currentPage--
    }

    /**
     * Builds and shows a new add-admin dialog on each call and stores it in addEnterpriseDialog.
     * If any setup step throws, the exception is printed and the unshown dialog is still returned.
     * Save copies the typed values into fields and starts email validation; no check of the text
     * is made here.
     */
    private fun showAddEnterpriseDialog(): Dialog {
        addEnterpriseDialog = Dialog(context)
        try {
            addEnterpriseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            addEnterpriseDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            addEnterpriseDialog.setContentView(R.layout.dialog_add_enterprise_admin)

            val etEmail = addEnterpriseDialog.findViewById<EditText>(R.id.edt_email_address)
            val etPassword = addEnterpriseDialog.findViewById<EditText>(R.id.edt_password)
            val etFullName = addEnterpriseDialog.findViewById<EditText>(R.id.edt_full_name)
            val etUserName = addEnterpriseDialog.findViewById<EditText>(R.id.edt_user_name)
            val spType = addEnterpriseDialog.findViewById<Spinner>(R.id.sp_account_type)
            val btnSave = addEnterpriseDialog.findViewById<Button>(R.id.btn_save)
            val btnCancel = addEnterpriseDialog.findViewById<Button>(R.id.btn_cancel)
            val ivClose = addEnterpriseDialog.findViewById<ImageView>(R.id.ivClose)
            // The spinner cannot be changed, so accountType always receives the selected entry of
            // the enterprise_admin array. addEnterpriseAdminAPI sends the role "enterprise_admin"
            // in any case.
            spType.isEnabled = false
            val list = resources.getStringArray(R.array.enterprise_admin)
            spType.adapter = ArrayAdapter(
                context,
                android.R.layout.simple_spinner_dropdown_item,
                list
            )
            btnSave.setOnClickListener {
                // Dismissing a dialog does not clear its EditTexts, so the reads below still get
                // the typed values.
                addEnterpriseDialog.dismiss()
                accountType = spType.selectedItem.toString()
                email = etEmail.text.toString()
                password = etPassword.text.toString()
                fullName = etFullName.text.toString()
                userName = etUserName.text.toString()
                // Only the email is passed on. The password, names and account type wait in fields
                // until addEnterpriseAdminAPI reads them.
                validateUserEmail(email)
            }
            btnCancel.setOnClickListener { addEnterpriseDialog.dismiss() }
            ivClose.setOnClickListener { addEnterpriseDialog.dismiss() }
            addEnterpriseDialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return addEnterpriseDialog
    }

    /**
     * Reuses the add-user layout as an edit form, filled from userData, so it must be called only
     * after getUserDataAPI has stored a profile. The local addEnterpriseDialog hides the field of
     * the same name, so this dialog is never stored in that field and showUserValidationAlert
     * never dismisses it.
     */
    private fun editEnterpriseMemberDialog(): Dialog {
        val addEnterpriseDialog = Dialog(context)
        try {
            addEnterpriseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            addEnterpriseDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            addEnterpriseDialog.setContentView(R.layout.dialog_add_user)
            val tvTitle: TextView = addEnterpriseDialog.findViewById(R.id.tvTitle)
            val etEmail = addEnterpriseDialog.findViewById<EditText>(R.id.edt_email_address)
            val etFullName = addEnterpriseDialog.findViewById<EditText>(R.id.edt_full_name)
            val etUserName = addEnterpriseDialog.findViewById<EditText>(R.id.edt_user_name)
            val etPassword = addEnterpriseDialog.findViewById<EditText>(R.id.edt_password)
            val spType = addEnterpriseDialog.findViewById<Spinner>(R.id.sp_account_type)
            val btnAdd = addEnterpriseDialog.findViewById<Button>(R.id.btn_add_user)
            val btnCancel = addEnterpriseDialog.findViewById<Button>(R.id.btn_cancel)
            val ivClose = addEnterpriseDialog.findViewById<ImageView>(R.id.ivClose)
            val llStatus: LinearLayout = addEnterpriseDialog.findViewById(R.id.llStatus)
            tvTitle.text = context.resources.getString(R.string.edit_enterprise)
            btnAdd.text = context.resources.getString(R.string.save)
            // The status row of the shared layout is hidden; the email field is locked and dimmed
            // because the update request carries no email.
            llStatus.visibility = View.GONE
            etEmail.isEnabled = false
            etEmail.alpha = 0.5f
            etEmail.setText(userData.email)
            etFullName.setText(userData.full_name)
            etUserName.setText(userData.username)
            // The password starts blank, and callEditEnterpriseMembersAPI sends whatever is here,
            // including an empty string.
            etPassword.setText("")
            val list = resources.getStringArray(R.array.enterprise_member_edit)
            spType.adapter = ArrayAdapter(
                context,
                android.R.layout.simple_spinner_dropdown_item,
                list
            )
            // An admin gets index 0 and any other role gets index 1, so this relies on the admin
            // entry being first in enterprise_member_edit.
            if (userData.enterprise_role.equals(getString(R.string.enterprise_admin))) {
                spType.setSelection(0)
            } else {
                spType.setSelection(1)
            }
            // Like the add dialog, the values are copied into fields so the asynchronous update
            // can read them after the dialog is gone.
            btnAdd.setOnClickListener {
                addEnterpriseDialog.dismiss()
                accountType = spType.selectedItem.toString()
                email = etEmail.text.toString()
                password = etPassword.text.toString()
                fullName = etFullName.text.toString()
                userName = etUserName.text.toString()
                callEditEnterpriseMembersAPI()
            }
            btnCancel.setOnClickListener { addEnterpriseDialog.dismiss() }
            ivClose.setOnClickListener { addEnterpriseDialog.dismiss() }
            addEnterpriseDialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return addEnterpriseDialog
    }

    /**
     * init runs on every resume. Each resume adds the scroll listener and text watcher, which
     * onPause removes, and reloads the list with an empty search.
     */
    override fun onResume() {
        super.onResume()
        // Resetting before init makes its load a page-one request that replaces membersList, even
        // if a page load was still pending when the fragment paused.
        currentPage = 1
        isPagination = false
        isLoadingView = false
        init()
    }

    override fun onPause() {
        super.onPause()
        // Removing both listeners here keeps init's next add from attaching a second copy on
        // resume.
        rvWorkspaces.removeOnScrollListener(paginationScrollListener)
        edt_search_text.removeTextChangedListener(searchTextListener)
    }

    override fun onDestroyView() {
        // The linearLayoutManager field outlives this view and is set on the new RecyclerView in
        // the next init. Detaching it here frees it for that reuse, since RecyclerView refuses a
        // layout manager that is still attached to another RecyclerView.
        rvWorkspaces.layoutManager = null
        super.onDestroyView()
    }

    override fun launchWS(position: Int) {

    }

    /**
     * position indexes membersList, the same list the adapter was given. Only the member's id is
     * used here, and the edit dialog opens once the profile reply arrives.
     */
    override fun editData(position: Int) {
        val userId = membersList[position].id
        getUserDataAPI(userId)
    }

    override fun wsDetail(position: Int) {

    }

    /**
     * Builds a confirmation dialog from the dialog_archive layout, with a red title and the
     * user_validation_msg text. Accept closes both this alert and addEnterpriseDialog and then
     * adds the admin from the stored fields. Cancel closes only this alert. Setup exceptions are
     * printed, and the dialog is returned either way.
     */
    fun showUserValidationAlert(context: Context, title: String): Dialog {
        addUserValidationAlert = Dialog(context)
        try {
            addUserValidationAlert.requestWindowFeature(Window.FEATURE_NO_TITLE)

            if (addUserValidationAlert.window != null) {
                addUserValidationAlert.window!!
                    .setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
            addUserValidationAlert.setContentView(R.layout.dialog_archive)

            val tvTitle = addUserValidationAlert.findViewById<TextView>(R.id.tvTitle)
            val tvMessage = addUserValidationAlert.findViewById<TextView>(R.id.tvMessage)
            val btnRight = addUserValidationAlert.findViewById<Button>(R.id.btnOk)
            val btnLeft = addUserValidationAlert.findViewById<TextView>(R.id.btnCancel)
            // OR-ing the two gravity flags centres the text on both axes.
            tvMessage.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
            tvTitle.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
            tvTitle.setTextColor(context.resources.getColor(R.color.colorRedDark))
            tvTitle.text = title
            tvMessage.text = context.getString(R.string.user_validation_msg)
            btnRight.text = context.getString(R.string.accept)
            btnRight.setOnClickListener {
                addEnterpriseDialog.dismiss()
                addUserValidationAlert.dismiss()
                addEnterpriseAdminAPI()
            }
            btnLeft.setOnClickListener {
                addUserValidationAlert.dismiss()
            }
            addUserValidationAlert.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return addUserValidationAlert
    }

    /**
     * Asks the server whether email already belongs to the stored enterprise, sending the stored
     * workspace id as well. The admin is created only when the answer is no, using the values
     * saved by the add dialog.
     */
    private fun validateUserEmail(email: String) {
        val map = HashMap<String, String>()
        val entID = Pref.getValue(context, "enterprise_id", "")
        map["enterprise_id"] = entID!!
        val wsID = Pref.getValue(context, "workSpaceId", "")
        map["workspace_id"] = wsID!!
        map["email"] = email

        ApiClient2.getClient().validate_email(getAuthTokenFirebase(context), map)
            .enqueue(object : Callback<ValidateEmailResponseModel> {
                override fun onResponse(
                    call: Call<ValidateEmailResponseModel>,
                    response: Response<ValidateEmailResponseModel>
                ) {
                    if (response.code() == 200) {
                        progressUtils.dismissProgressDialog()
                        val data = response.body()!!.data
                        // A member who already exists stops the flow with an alert. The typed
                        // values stay in the fields but are not sent.
                        if (data.isExist_in_enterprise) {
                            AlertUtils.showSimpleAlert(
                                context,
                                "",
                                "The user is already exist in this enterprise."
                            )
                        } else {
                            addEnterpriseAdminAPI()
                        }
                    } else if (response.code() == 401) {
                        refreshToken()
                    } else {
                        progressUtils.dismissProgressDialog()
                        if (response.errorBody() != null) {
                            try {
                                val errorBody = response.errorBody()!!.string()
                                val jsonObject = JSONObject(errorBody)
                                AlertUtils.showSimpleAlert(
                                    context,
                                    "",
                                    jsonObject["message"].toString()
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

                override fun onFailure(call: Call<ValidateEmailResponseModel>, t: Throwable) {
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
     * Sends an add-admin request built from the fields filled by the add dialog, with the
     * enterprise id from Pref and the role fixed to enterprise_admin. On 200 the list is reloaded
     * from page one with no search, so the reply replaces membersList.
     */
    private fun addEnterpriseAdminAPI() {
        val data = AddUserModel()
        data.email = email
        data.password = password
        data.full_name = fullName
        data.username = userName
        data.enterprise_id = Pref.getValue(context, "enterprise_id", "")
        data.enterprise_role = "enterprise_admin"

        progressUtils.showProgressDialog()
        ApiClient2.getClient().add_admin(getAuthTokenFirebase(context), data)
            .enqueue(object : Callback<WorkspacePermissionResponseModel> {
                override fun onResponse(
                    call: Call<WorkspacePermissionResponseModel>,
                    response: Response<WorkspacePermissionResponseModel>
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
                        // The paging flags are reset before the call because
                        // callEnterpriseMembersAPI reads them to choose replace over append.
                        currentPage = 1
                        isPagination = false
                        callEnterpriseMembersAPI("")
                    } else if (response.code() == 401) {
                        refreshToken()
                    } else {
                        progressUtils.dismissProgressDialog()
                        if (response.errorBody() != null) {
                            try {
                                val errorBody = response.errorBody()!!.string()
                                val jsonObject = JSONObject(errorBody)
                                AlertUtils.showSimpleAlert(
                                    context,
                                    "",
                                    jsonObject["message"].toString()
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

                override fun onFailure(call: Call<WorkspacePermissionResponseModel>, t: Throwable) {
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
     * Sends the edited name, username, password and role for userData's id. The role is derived
     * from the spinner text. Example: if accountType equals the ent_admin string, the
     * enterprise_admin string is sent; any other text sends the enterprise_member string.
     */
    private fun callEditEnterpriseMembersAPI() {
        val map = HashMap<String, String>()
        val entID = Pref.getValue(context, "enterprise_id", "")
        map["enterprise_id"] = entID!!
        map["full_name"] = fullName
        map["username"] = userName
        if (accountType == getString(R.string.ent_admin)) {
            map["enterprise_role"] = getString(R.string.enterprise_admin)
        } else {
            map["enterprise_role"] = getString(R.string.enterprise_member)
        }
        map["password"] = password
        // userData is the profile loaded by getUserDataAPI just before the dialog opened, so its
        // id names the member being edited.
        map["user_id"] = userData.id

        progressUtils.showProgressDialog()
        ApiClient2.getClient().update_enterprise_member(getAuthTokenFirebase(context), map)
            .enqueue(object : Callback<WorkspacePermissionResponseModel> {
                override fun onResponse(
                    call: Call<WorkspacePermissionResponseModel>,
                    response: Response<WorkspacePermissionResponseModel>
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
                        // As after an add, page one is reloaded with no search so the edited
                        // values replace the old rows.
                        progressUtils.dismissProgressDialog()
                        currentPage = 1
                        isPagination = false
                        callEnterpriseMembersAPI("")
                    } else if (response.code() == 401) {
                        refreshToken()
                    } else {
                        progressUtils.dismissProgressDialog()
                        if (response.errorBody() != null) {
                            try {
                                val errorBody = response.errorBody()!!.string()
                                val jsonObject = JSONObject(errorBody)
                                AlertUtils.showSimpleAlert(
                                    context,
                                    "",
                                    jsonObject["message"].toString()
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

                override fun onFailure(call: Call<WorkspacePermissionResponseModel>, t: Throwable) {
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
     * Exchanges the stored refresh_token through ApiClient1's reset_token, which is called without
     * an auth token. On 200 the new jwt and refresh token are saved under auth_token and
     * refresh_token before the member list is requested again. A 401 or a readable 410 ends in
     * logOut; other errors only show an alert.
     */
    fun refreshToken() {
        val map = HashMap<String, String>()
        val refToken = Pref.getValue(context, "refresh_token", "")
        map["refresh_token"] = refToken!!

        progressUtils.showProgressDialog()
        ApiClient1.getClient().reset_token(map).enqueue(object : Callback<ResetTokenAPIResponse> {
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
                        context.getString(R.string.response_error)
                    )
                } else if (response.code() == 200) {
                    val `object` = response.body()!!.googleLogin
                    // Both values are stored before the list call, so that request runs after the
                    // new pair is in Pref.
                    Pref.setValue(context, "auth_token", `object`.jwtToken)
                    Pref.setValue(context, "refresh_token", `object`.refreshToken)
                    callEnterpriseMembersAPI("")
                } else if (response.code() == 401) {
                    // A 401 here means the stored refresh_token is no longer accepted, so the
                    // user is logged out.
                    logOut()
                } else if (response.code() == 410) {
                    // For a 410 with a readable JSON error body, the server's message is shown and
                    // logOut runs from the alert's callback. An unreadable body or a missing one
                    // only shows the generic error, and no logout happens.
                    progressUtils.dismissProgressDialog()
                    if (response.errorBody() != null) {
                        try {
                            val errorBody = response.errorBody()!!.string()
                            val jsonObject = JSONObject(errorBody)
                            AlertUtils.showSimpleAlert(
                                context,
                                "",
                                jsonObject["message"].toString()
                            ) { logOut() }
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
                    // For any other status, a parsed body's message is preferred. Without a body,
                    // only a 400 has its JSON error message shown; everything else gets the
                    // generic text.
                    progressUtils.dismissProgressDialog()
                    if (response.body() != null) {
                        AlertUtils.showSimpleAlert(
                            context,
                            "",
                            response.body()!!.message
                        )
                    } else {
                        if (response.code() == 400) {
                            if (response.errorBody() != null) {
                                try {
                                    val errorBody = response.errorBody()!!.string()
                                    val jsonObject = JSONObject(errorBody)
                                    AlertUtils.showSimpleAlert(
                                        context,
                                        "",
                                        jsonObject["message"].toString()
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
     * Loads the profile of userId within the stored enterprise and workspace, using getAuthToken
     * instead of getAuthTokenFirebase. A 200 reply stores the attributes in userData and then
     * opens the edit dialog.
     */
    private fun getUserDataAPI(userId: String) {
        val map = HashMap<String, String>()
        val entID = Pref.getValue(context, "enterprise_id", "")
        map["enterprise_id"] = entID!!
        val wsID = Pref.getValue(context, "workSpaceId", "")
        map["workspace_id"] = wsID!!
        map["user_id"] = userId
        progressUtils.showProgressDialog()
        ApiClient2.getClient().user_profile(getAuthToken(context), map)
            .enqueue(object : Callback<UserProfileResponseModel> {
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
                            context.getString(R.string.response_error)
                        )
                    } else if (response.code() == 200) {
                        progressUtils.dismissProgressDialog()
                        // userData must be set before the next line, because
                        // editEnterpriseMemberDialog fills its fields from it.
                        userData = response.body()!!.data.attributes
                        editEnterpriseMemberDialog()
                    } else if (response.code() == 401) {
                        refreshToken()
                    } else {
                        progressUtils.dismissProgressDialog()
                        if (response.errorBody() != null) {
                            try {
                                val errorBody = response.errorBody()!!.string()
                                val jsonObject = JSONObject(errorBody)
                                AlertUtils.showSimpleAlert(
                                    context,
                                    "",
                                    jsonObject["message"].toString()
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

                override fun onFailure(call: Call<UserProfileResponseModel>, t: Throwable) {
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
}
