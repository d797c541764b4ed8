/*
 * Shows the workspace's groups as a paged list that can be searched and filtered, with every page
 * fetched from the server by callGetCommunityAPI. initView runs on each resume. It wires up the
 * RecyclerView, filter spinner, search box, pull-to-refresh and header buttons, then loads the
 * first page. Three shared fields steer each request: isPagination, next and listSearch. A fresh
 * load clears groupList and resets the cursor, while a scroll-triggered load appends the page that
 * next names. On a 401 reply, refreshToken stores new tokens and repeats the request.
 */
package com.dallalin.app.ui.fragments

import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dallalin.app.R
import com.dallalin.app.network.api.ApiClient1
import com.dallalin.app.network.responseModel.CommunityResponseModel
import com.dallalin.app.network.responseModel.ResetTokenAPIResponse
import com.dallalin.app.ui.activity.CreateGroupActivity
import com.dallalin.app.ui.activity.EndlessRecyclerViewScrollListener
import com.dallalin.app.ui.activity.NotificationsScreenActivity
import com.dallalin.app.ui.activity.WorkSpaceMenuScreenActivity
import com.dallalin.app.ui.adapter.GroupsAdapter
import com.dallalin.app.utils.Pref
import com.dallalin.app.utils.commons.AlertUtils
import com.dallalin.app.utils.commons.ImageUtils
import com.dallalin.app.utils.commons.Navigator

import java.io.IOException
import java.util.ArrayList
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.fragment_groups.*

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Every header button uses this class as its click listener, so all their clicks go to the single
 * onClick, which picks an action by view id.
 */
class GroupsFragment : BaseFragment(), View.OnClickListener
{

    // A new listener is built in each initView; the isInitialized check lets the first call skip
    // removing one.
    lateinit var scrollListener: EndlessRecyclerViewScrollListener
    private var mParam1: String? = null
    private var mParam2: String? = null

    private val ARG_PARAM1 = "param1"
    private val ARG_PARAM2 = "param2"
    // Rebuilt in every initView, but always over the same groupList instance, so the loaded rows
    // survive a resume until the reload replaces them.
    lateinit var groupAdapter: GroupsAdapter
    // The one list the adapter shows: callGetCommunityAPI clears it on a fresh load and appends to
    // it when paginating.
    var groupList: ArrayList<CommunityResponseModel.DataBean> =
        ArrayList<CommunityResponseModel.DataBean>()

    var isLoading = false
    // True only for loads started by onLoadMore. Every other trigger sets it false first. It
    // decides whether a reply appends to or replaces groupList, and whether listSearch is
    // overwritten.
    var isPagination = false
    // Replaced in onCreateView by a manager built from the attached context, before initView sets
    // it on the RecyclerView.
    var dallaLinListLayoutManager = LinearLayoutManager(context)
    // Latest text of the search box. The TextWatcher writes it, and its timers read it when they
    // fire.
    var searchText = ""
    // The search the list's first page was fetched with; the next pages carry the same one.
    var listSearch = ""
    // Cursor the server returned for the following page; empty means there is nothing more to
    // load, so onLoadMore does nothing.
    var next = ""

    // This builds a DallalinFragment, not a GroupsFragment, with the two string arguments read
    // back in onCreate.
    fun newInstance(param1: String?, param2: String?): DallalinFragment {
        val fragment = DallalinFragment()
        val args = Bundle()
        args.putString(ARG_PARAM1, param1)
        args.putString(ARG_PARAM2, param2)
        fragment.arguments = args
        return fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both values stay null when the fragment was created without arguments.
        if (arguments != null) {
            mParam1 = requireArguments().getString(ARG_PARAM1)
            mParam2 = requireArguments().getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Each new view gets a new manager, since a LayoutManager still attached to an earlier
        // RecyclerView can't be set on another one.
        dallaLinListLayoutManager = LinearLayoutManager(context)
        return inflater.inflate(R.layout.fragment_groups, container, false)
    }

    override fun onResume() {
       super.onResume()
        // initView runs on every resume. It replaces the scroll listener and the text watcher, so
        // only one of each stays attached.
        initView()
    }

    fun initView()
    {

        if (::scrollListener.isInitialized) rv_groups.removeOnScrollListener(scrollListener)
        scrollListener = object : EndlessRecyclerViewScrollListener(dallaLinListLayoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                Log.d("scrollListener next: ", next)

                // next is empty before the first reply and after the last page, so scrolling then
                // starts no request.
                if (next.isNotEmpty()) {
                    isPagination = true
                    // Pagination sends the search of the list's first page, so pages after the
                    // first keep the same filter.
                    callGetCommunityAPI(listSearch,next)
                }
            }
        }

        rv_groups.setLayoutManager(dallaLinListLayoutManager)
        // The adapter receives groupList itself, so the notifyDataSetChanged in the reply handler
        // shows the rows added there.
        groupAdapter = GroupsAdapter(context, groupList)
        rv_groups.setAdapter(groupAdapter)
        rv_groups.addOnScrollListener(scrollListener)

        // The count is kept as a string in Pref. The default "0" hides the badge, while a stored
        // "3" shows the badge with 3.
        val notificationCount = Pref.getValue(context, "notificationCount", "0").toInt()
        if(notificationCount>0) {
            txt_notification_count.visibility = View.VISIBLE
            txt_notification_count.text = notificationCount.toString()
        } else
            txt_notification_count.visibility = View.GONE

        // The enterprise button shows only when an enterprise id is stored and the stored role
        // equals the owner or admin string; otherwise it is hidden.
        if(Pref.getValue(context, "enterprise_id", "")!=""){
            if(Pref.getValue(context, "enterprise_role", "")!=getString(R.string.enterprise_owner) &&
                Pref.getValue(context, "enterprise_role", "")!=getString(R.string.enterprise_admin) ){
                img_enterprise.visibility = View.GONE
            } else {
                img_enterprise.visibility = View.VISIBLE
            }
        } else {
            img_enterprise.visibility = View.GONE
        }

        img_enterprise.setOnClickListener(this)
        //Search
        ll_search_box.visibility = View.GONE
        txt_clear.visibility = View.GONE
        img_profile.visibility = View.VISIBLE
        img_search.visibility = View.VISIBLE
        img_notifications.visibility = View.VISIBLE

        // Resets the filter to position 0, which callGetCommunityAPI maps to "all", before the
        // selection listener is attached.
        sp_group_type.setSelection(0,false)
        sp_group_type.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Changing the filter starts a fresh first page and sends no search text, so an
                // active search is dropped from the request.
                isPagination = false
                next = ""
                callGetCommunityAPI("",next)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }

        val sWorkSpaceImage = Pref.getValue(context, "workSpaceImage", "")
        img_notifications.setOnClickListener(this)
        img_workspace_logo.setOnClickListener(this)
        img_profile.setOnClickListener(this)
        tvCreateGroup.setOnClickListener(this)
        img_search.setOnClickListener (this)
        txt_clear.setOnClickListener (this )

        // A stored workspace image is loaded with Glide, centre-cropped and drawn with rounded
        // corners of radius 10. Without one, a bordered placeholder tinted with colorTextThin is
        // shown.
        if (!TextUtils.isEmpty(sWorkSpaceImage)) {
            Glide.with(this.context)
                .asBitmap()
                .centerCrop()
                .load(sWorkSpaceImage)
                .into(ImageUtils.getRoundedImageTarget(this.context, img_workspace_logo, 10f))

        } else {
            img_workspace_logo.setImageDrawable(
                ContextCompat.getDrawable(
                    this.context,
                    R.drawable.bg_rounded_corner_color_divider_with_border
                )
            )
                img_workspace_logo.setColorFilter(
                    ContextCompat.getColor(this.context, R.color.colorTextThin),
                    PorterDuff.Mode.SRC_IN
                )

        }

        // searchTextListener is a single field instance, so removing it first keeps repeated
        // resumes from attaching it twice.
        edt_search_text.removeTextChangedListener(searchTextListener)
        edt_search_text.addTextChangedListener(searchTextListener)
        swl_group.setOnRefreshListener {

            // The swipe spinner is stopped at once; the progress dialog shown by
            // callGetCommunityAPI covers the load instead.
            swl_group.setRefreshing(false)
            isPagination = false
            next = ""

            callGetCommunityAPI("",next)
        }

        // Every resume reloads the first page with no search and the current filter.
        isPagination = false
        next = ""
        callGetCommunityAPI("",next)

    }

    // The next parameter shadows the field of the same name, so the reply handler writes the field
    // through this@GroupsFragment. For example, with filter position 1, search "abc" and an empty
    // next, the params are workspaceId, search=abc and filter=owned.
    fun callGetCommunityAPI(search : String,next: String){
        // Only a fresh load records its search, so later pages reuse the first page's filter even
        // if the box text has changed.
        if (!isPagination) listSearch = search
        // Positions 0 to 2 map to all, owned and shared; any other position sends no filter
        // parameter.
        val filterPosition = sp_group_type.selectedItemPosition

        val params: HashMap<String, String> = HashMap<String, String>()
        val sWorkSpaceId = Pref.getValue(context, "workSpaceId", "")
        params["workspaceId"] = sWorkSpaceId

        if(next.isNotEmpty()){
            params["next"] = next
        }
        if(search.isNotEmpty()){
            params["search"] = search
        }
        when(filterPosition){
            0-> params["filter"] = "all"
            1-> params["filter"] = "owned"
            2-> params["filter"] = "shared"
        }
        Log.d("Params: ", params.toString())
        // The 200 and error branches and onFailure dismiss this dialog. The 401 branch does not
        // dismiss it and hands over to refreshToken.
        progressUtils.showProgressDialog()

        // The call is queued asynchronously; Retrofit delivers onResponse and onFailure on
        // Android's main thread, so the handlers can touch the views.
        ApiClient1.getClient().get_communities(getAuthTokenFirebase(context),params).enqueue(object :
            Callback<CommunityResponseModel> {
            override fun onResponse(
                call: Call<CommunityResponseModel>,
                response: Response<CommunityResponseModel>
            ) {
                if (response.code() == 200) {

                    progressUtils.dismissProgressDialog()

                    // A fresh load replaces the list; a scroll-triggered load appends its page to
                    // the rows already shown.
                    if(!isPagination) groupList.clear()
                    groupList.addAll(response.body()!!.data)
                    // Writes the field, not the parameter. The Log line below therefore prints the
                    // cursor this request was sent with, not the new one.
                    this@GroupsFragment.next = response.body()!!.next
                    Log.d("Next: ", next + " " + params.size)
                    // A page with no items ends pagination even if the server returned a cursor.
                    if(response.body()!!.data.size==0) this@GroupsFragment.next = ""

                    // An empty result hides the RecyclerView and shows the no-data text instead;
                    // the adapter is only notified when there are rows.
                    if(groupList.size>0){
                        groupAdapter.notifyDataSetChanged()
                        rv_groups.visibility = View.VISIBLE
                        txt_groups_no_data.visibility = View.GONE
                    } else {
                        rv_groups.visibility = View.GONE
                        txt_groups_no_data.visibility = View.VISIBLE
                    }
                } else if (response.code() == 401) {
                    // After a successful refresh the request is sent again with no search text,
                    // the current next and the current isPagination value.
                    refreshToken()
                } else {
                    progressUtils.dismissProgressDialog()
                    // The error body is read as JSON and its "message" shown. If it can't be read
                    // or parsed, or there is no error body, the generic response_error text is
                    // shown.
                    if (response.errorBody() != null) {
                        try {
                            val jObjError =
                                JSONObject(response.errorBody()!!.string())
                            AlertUtils.showSimpleAlert(
                                context,
                                "",
                                jObjError.get("message").toString()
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
                    } else{
                        AlertUtils.showSimpleAlert(
                            context,
                            "",
                            getString(R.string.response_error)
                        )
                    }
                }
            }

            // Retrofit calls this when no HTTP response arrives, for example on a network error,
            // or when the response can't be converted.
            override fun onFailure(call: Call<CommunityResponseModel>, t: Throwable) {
                progressUtils.dismissProgressDialog()
                AlertUtils.showSimpleAlert(
                    context,
                    true,
                    "Error",
                    this@GroupsFragment.context.getString(R.string.response_error)
                )
            }
        })
    }

    // Sends the stored refresh token. A 200 reply saves both new tokens and then repeats the
    // groups request; every other outcome ends in an alert.
    fun refreshToken(){
        val params: HashMap<String, String> = HashMap<String, String>()
        val refreshToken = Pref.getValue(context, "refresh_token", "")
        params["refresh_token"] = refreshToken

        progressUtils.showProgressDialog()

        ApiClient1.getClient().reset_token(params).enqueue(object : Callback<ResetTokenAPIResponse> {
            override fun onResponse(
                call: Call<ResetTokenAPIResponse>,
                response: Response<ResetTokenAPIResponse>
            ) {

                progressUtils.dismissProgressDialog()
                // A 500 reply shows the generic error alert and makes no retry.
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog()
                    AlertUtils.showSimpleAlert(
                        context,
                        true,
                        "Error",
                        this@GroupsFragment.context.getString(R.string.response_error)
                    )
                } else if (response.code() == 200) {
                    val decodeBody = response.body()!!
                    // Both tokens are stored before the repeated request is sent.
                    Pref.setValue(context, "auth_token", decodeBody.googleLogin.jwtToken)
                    Pref.setValue(context, "refresh_token", decodeBody.googleLogin.refreshToken)
                    callGetCommunityAPI("",next)
                } else {
                    progressUtils.dismissProgressDialog()
                    // For codes other than 200 and 500, a parsed body's message is shown. Without
                    // a body, a 400 shows the error body's JSON message, and every other case
                    // shows the generic error text.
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
                                    val jObjError =
                                        JSONObject(response.errorBody()!!.string())
                                    AlertUtils.showSimpleAlert(
                                        context,
                                        "",
                                        jObjError.get("message").toString()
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
                            } else{
                                AlertUtils.showSimpleAlert(
                                    context,
                                    "",
                                    getString(R.string.response_error)
                                )
                            }
                        } else{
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
                    this@GroupsFragment.context.getString(R.string.response_error)
                )
            }
        })

    }

    override fun onClick(view: View) {

        // Dispatches on the clicked view's id; ids not listed here do nothing.
        when(view.id) {
            R.id.img_notifications -> {
                Navigator.startNewActivity(this.context, NotificationsScreenActivity(), null, false, false)
            }
            R.id.img_workspace_logo -> {
                Navigator.startNewActivity(
                    this.context,
                    WorkSpaceMenuScreenActivity(),
                    null,
                    false,
                    false
                )
            }
            // Opens search by showing the box and clear button and hiding the other header
            // controls. Searches are then sent by searchTextListener, not by this click.
            R.id.img_search -> {
                ll_search_box.visibility = View.VISIBLE
                txt_clear.visibility = View.VISIBLE
                img_search.visibility = View.GONE
                img_notifications.visibility = View.GONE
                txt_notification_count.visibility = View.GONE
                img_profile.visibility = View.GONE
                img_enterprise.visibility = View.GONE
            }
            R.id.img_enterprise -> {
                // Switches to EnterpriseFragment through loadFragment.
                loadFragment( EnterpriseFragment())
            }
            R.id.img_profile -> {
                // The stored user id string is converted to an Int for YouFragment.newInstance.
                val userId = Pref.getValue(
                    this.context,
                    "user_id",
                    "").toInt()
                loadFragment(YouFragment.newInstance(true,false,userId))
            }
            R.id.tvCreateGroup -> {
                Navigator.startNewActivity(this.context, CreateGroupActivity(), null,false, false)
            }
            R.id.txt_clear -> {
                ll_search_box.visibility = View.GONE
                txt_clear.visibility = View.GONE
                img_search.visibility = View.VISIBLE
                img_notifications.visibility = View.VISIBLE
                img_profile.visibility = View.VISIBLE
                // This makes the enterprise button visible again under the role check used in
                // initView.
                if (Pref.getValue(context, "enterprise_id", "")!="" &&
                    (Pref.getValue(context, "enterprise_role", "")==getString(R.string.enterprise_owner) ||
                        Pref.getValue(context, "enterprise_role", "")==getString(R.string.enterprise_admin)))
                    img_enterprise.visibility = View.VISIBLE

                val notificationCount = Pref.getValue(context, "notificationCount", "0").toInt()
                if(notificationCount>0) {
                    txt_notification_count.visibility = View.VISIBLE
                } else
                    txt_notification_count.visibility = View.GONE

                // setText("") triggers searchTextListener, which then schedules a search with
                // empty text 1.5 s later, so the unfiltered list is reloaded.
                isPagination = false
                edt_search_text.setText("")
                next = ""
            }
        }
    }

    // Held in a field so initView can remove and re-add the same instance.
    var searchTextListener: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable) {
            // Only afterTextChanged does work; the other two callbacks are required by TextWatcher
            // and left empty.
            searchText = s.toString()

            // Each edit starts its own Timer, so typing N characters schedules N requests, each
            // fired 1.5 s after its keystroke. All of them read searchText when they run, so they
            // search for the latest text, not the text at the time of that keystroke. A pending
            // timer still fires after the fragment is detached, and then makes no request.
            Timer().schedule(object : TimerTask() {
                override fun run() {
                    // Each firing resets the cursor and clears isPagination, so its result
                    // replaces the list and becomes the new listSearch.
                    next = ""
                    isPagination = false
                    // TimerTask.run executes on the Timer's background thread, so the request and
                    // its view changes are posted to the main thread. If the activity is null,
                    // nothing is posted.
                    activity?.runOnUiThread(Runnable {
                        if (isAdded) callGetCommunityAPI(searchText,next)
                    })
                }
            }, 1500)
        }
    }
}
