/*
 * Loads the quiz questions for one step item, shows them in a drag-to-reorder list, and saves a
 * percentage setting for that item. onCreate runs init, which wires the buttons, reads the
 * launching bundle and then fetches the questions; a successful fetch fills the percentage field,
 * builds the adapter and attaches an ItemTouchHelper. Dropping a row reaches sortRow, which posts
 * the new order and then re-fetches. Save checks the percentage, posts it and closes the screen.
 * All three server calls use the content of stepItemList at selectedPos, and any 401 leads to
 * refreshToken, which re-fetches the questions once it gets new tokens.
 */
package com.dallalin.app.ui.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dallalin.app.R
import com.dallalin.app.network.api.ApiClient1
import com.dallalin.app.network.model.UpdateSettingsModel
import com.dallalin.app.network.responseModel.DeleteUserResponseModel
import com.dallalin.app.network.responseModel.ItemsResponseModel
import com.dallalin.app.network.responseModel.QuizQuestionsResponseModel
import com.dallalin.app.network.responseModel.ResetTokenAPIResponse
import com.dallalin.app.ui.adapter.ChangeOrderAdapter
import com.dallalin.app.utils.Pref
import com.dallalin.app.utils.QuizItemMoveCallback
import com.dallalin.app.utils.StartDragListener
import com.dallalin.app.utils.commons.AlertUtils
import kotlinx.android.synthetic.main.activity_change_order.*
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.IOException

/**
 * Implements StartDragListener and ChangeOrderAdapter.ChangeOrderAction, so the adapter can call
 * back into this activity through requestDrag to start a drag and through sortRow to report a new
 * order.
 */
class ChangeOrderActivity : BaseActivity(), StartDragListener,
    ChangeOrderAdapter.ChangeOrderAction {

    /**
     * Set only by a 200 response from callGetQuestionsAPI; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var questionList: List<QuizQuestionsResponseModel.QuestionBean.QuestionListBean>
    lateinit var changeOrderAdapter: ChangeOrderAdapter
    /**
     * Filled by getBundleData; every API call dereferences it with !!, so it must be present in
     * the launching bundle before any request runs.
     */
    var stepItemList: ArrayList<ItemsResponseModel>? = null
    /**
     * Index into stepItemList that picks the item whose content is sent to the server; it stays 0
     * if the bundle has no "stepItemList" key.
     */
    var selectedPos = 0

    /**
     * Assigned only after a successful questions load, so requestDrag depends on that load having
     * finished.
     */
    private lateinit var touchHelper: ItemTouchHelper
    private var linearLayoutManager = LinearLayoutManager(context)
    /**
     * Read from the bundle together with stepItemList and selectedPos.
     */
    var dallalinID: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen(this, ContextCompat.getColor(this, R.color.colorPrimaryLight))
        setContentView(R.layout.activity_change_order)
        // All view wiring and the first network request happen here, after setContentView, because
        // the synthetic view references need the inflated layout.
        init()
    }

    private fun init() {
        rvQuestions.layoutManager = linearLayoutManager
        img_back.setOnClickListener {
            finish()
        }
        // The checks run in order and stop at the first failure. For example, "" gives "required",
        // "-5" or ".5" fails the first-character digit check, "150" parses to 150.0 and fails the
        // range check, and "100" passes because only values above 100.0 are rejected.
        btnSave.setOnClickListener { view ->
            if (edt_percentage.text.length == 0) {
                AlertUtils.showSimpleAlert(
                    context!!,
                    "",
                    "Percentage is required"
                )
            } else if (TextUtils.isDigitsOnly(edt_percentage.text[0].toString()) == false) {
                AlertUtils.showSimpleAlert(
                    context!!,
                    "",
                    "Please enter a valid percentage"
                )
            } else if (edt_percentage.text.toString().toDouble() > 100.0 ||
                edt_percentage.text.toString().toDouble() < 0
            ) {
                AlertUtils.showSimpleAlert(
                    context!!,
                    "",
                    "percentage should be within 0 - 100"
                )
            } else {
                // Runs only when all three checks pass, so callSaveSettingsAPI can parse the text
                // as a Double.
                callSaveSettingsAPI()
            }
        }
        btnCancel.setOnClickListener { finish() }

        // The watcher is registered before the first load, so the setText in callGetQuestionsAPI
        // also runs it against the server's percentage.
        edt_percentage.addTextChangedListener(percentageTextWatcher)

        // Must come before callGetQuestionsAPI, which reads stepItemList and selectedPos to build
        // its URL.
        getBundleData()
        callGetQuestionsAPI()

    }

    /**
     * Reads everything from the "bundle_data" bundle. selectedPos defaults to 0 when the key is
     * absent, and dallalinID is asserted non-null whenever "stepItemList" is present.
     */
    fun getBundleData() {
        if ((intent != null)) {
            val bundle = intent.getBundleExtra("bundle_data")
            if (bundle != null) {
                if (bundle.containsKey("stepItemList")) {
                    stepItemList = bundle.getParcelableArrayList<ItemsResponseModel>("stepItemList")
                    selectedPos = bundle.getInt("selectedPos")
                    dallalinID = bundle.getString("dallalinID")!!
                    // get(selectedPos) throws IndexOutOfBoundsException if the bundle's index is
                    // outside the list.
                    Log.d("stepItemList 2: ", stepItemList!!.get(selectedPos).content);
                }
            }
        }
    }


    /**
     * Fetches the questions and the saved percentage for the selected item. This is the screen's
     * only data load: the initial load, a successful reorder and a successful token refresh all
     * come back here, so each call rebuilds the list from server data.
     */
    private fun callGetQuestionsAPI() {
        progressUtils.showProgressDialog()
        // The item's content is appended as the last path segment of a fixed base URL; if content
        // is "abc", the URL ends in "/questions/abc".
        val dallalinUrl =
            "https://functions.quizhost.example/api/questions/" + stepItemList!!.get(
                selectedPos
            ).content
        ApiClient1.getClient().get_quiz_questions(
            getAuthTokenFirebase(context),
            dallalinUrl
        ).enqueue(object : Callback<QuizQuestionsResponseModel> {
            override fun onResponse(
                call: Call<QuizQuestionsResponseModel>,
                response: Response<QuizQuestionsResponseModel>
            ) {
                // Dismissed before the status checks, so no branch leaves the progress dialog
                // showing.
                progressUtils.dismissProgressDialog()
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog()
                    AlertUtils.showSimpleAlert(
                        context!!,
                        true,
                        "Error",
                        context!!.getString(R.string.response_error)
                    )
                } else if (response.code() == 200) {
                    progressUtils.dismissProgressDialog()
                    // The server's percentage is written as text, and the watcher then validates
                    // it like user input.
                    edt_percentage.setText(response.body()!!.question.setting.percentage.toString())
                    questionList = response.body()!!.question.questionList
                    // A new adapter is built on every 200 response, so a reload after a reorder
                    // shows the server's order, not the local one.
                    changeOrderAdapter = ChangeOrderAdapter(
                        this@ChangeOrderActivity,
                        this@ChangeOrderActivity,
                        this@ChangeOrderActivity,
                        questionList
                    )
                    rvQuestions.adapter = changeOrderAdapter

                    // QuizItemMoveCallback wraps the adapter as the ItemTouchHelper callback;
                    // touchHelper always points to the helper from the latest load, which is the
                    // one requestDrag uses.
                    val callback: ItemTouchHelper.Callback = QuizItemMoveCallback(changeOrderAdapter)
                    touchHelper = ItemTouchHelper(callback)
                    touchHelper.attachToRecyclerView(rvQuestions)

                } else if (response.code() == 401) {
                    // refreshToken ends by calling callGetQuestionsAPI, so a 401 here leads to one
                    // more load attempt with the new token.
                    refreshToken()
                } else {
                    progressUtils.dismissProgressDialog()
                    if (response.errorBody() != null) {
                        try {
                            // The error body is read as JSON and its "message" key is shown; a
                            // missing key makes JSONObject.get throw JSONException, and a read
                            // failure throws IOException, and both fall back to the generic error
                            // text.
                            val errorMsg = response!!.errorBody()!!.string()
                            val jObjError = JSONObject(errorMsg)
                            val message = jObjError["message"].toString()
                            AlertUtils.showSimpleAlert(
                                context!!,
                                "",
                                message
                            )
                        } catch (e: IOException) {
                            AlertUtils.showSimpleAlert(
                                context!!,
                                "",
                                getString(R.string.response_error)
                            )
                            e.printStackTrace()
                        } catch (e: JSONException) {
                            AlertUtils.showSimpleAlert(
                                context!!,
                                "",
                                getString(R.string.response_error)
                            )
                            e.printStackTrace()
                        }
                    } else {
                        AlertUtils.showSimpleAlert(
                            context!!,
                            "",
                            getString(R.string.response_error)
                        )
                    }
                }
            }

            // Network or conversion failures land here and only show an alert; nothing is retried.
            override fun onFailure(call: Call<QuizQuestionsResponseModel>, t: Throwable) {
                progressUtils.dismissProgressDialog()
                AlertUtils.showSimpleAlert(
                    context!!,
                    true,
                    "Error",
                    context!!.getString(R.string.response_error)
                )
            }
        })
    }

    /**
     * Trades the stored refresh token for a new pair of tokens. It has no 401 branch of its own,
     * so a rejected refresh ends in an alert, not in another refresh. Whichever call got the 401,
     * a successful refresh goes on to callGetQuestionsAPI, not back to the call that failed.
     */
    fun refreshToken() {
        var inputs: HashMap<String, String> = HashMap()

        val refreshToken = Pref.getValue(context!!, "refresh_token", "")
        // The request body is a one-entry map under the key "refresh_token", read from Pref.
        inputs.put("refresh_token", refreshToken)

        progressUtils.showProgressDialog()
        ApiClient1.getClient().reset_token(inputs)
            .enqueue(object : Callback<ResetTokenAPIResponse> {
                override fun onResponse(
                    call: Call<ResetTokenAPIResponse>, response: Response<ResetTokenAPIResponse>
                ) {
                    progressUtils.dismissProgressDialog()
                    if (response.code() == 500) {
                        progressUtils.dismissProgressDialog()
                        AlertUtils.showSimpleAlert(
                            context!!,
                            true,
                            "Error",
                            context!!.getString(R.string.response_error)
                        )
                    } else if (response.code() == 200) {
                        // The JWT is stored under "auth_token" and the new refresh token replaces
                        // the old one, so later calls and later refreshes read the new values from
                        // Pref.
                        val loginResponse = response.body()!!.getGoogleLogin()
                        Pref.setValue(context!!, "auth_token", loginResponse.getJwtToken())
                        Pref.setValue(
                            context!!,
                            "refresh_token",
                            loginResponse.getRefreshToken()
                        )

                        callGetQuestionsAPI()
                    } else {
                        progressUtils.dismissProgressDialog()
                        // For other statuses a parsed body's message comes first; only without a
                        // body is the error body tried, and only for 400, while every other status
                        // shows the generic text.
                        if (response.body() != null) {
                            val message = response!!.body()!!.getMessage()
                            AlertUtils.showSimpleAlert(
                                context!!,
                                "",
                                message
                            )
                        } else {
                            if (response.code() == 400) {
                                if (response.errorBody() != null) {
                                    try {
                                        val errorMsg = response!!.errorBody()!!.string()
                                        val jObjError = JSONObject(errorMsg)
                                        val message = jObjError["message"].toString()
                                        AlertUtils.showSimpleAlert(
                                            context!!,
                                            "",
                                            message
                                        )
                                    } catch (e: IOException) {
                                        AlertUtils.showSimpleAlert(
                                            context!!,
                                            "",
                                            getString(R.string.response_error)
                                        )
                                        e.printStackTrace()
                                    } catch (e: JSONException) {
                                        AlertUtils.showSimpleAlert(
                                            context!!,
                                            "",
                                            getString(R.string.response_error)
                                        )
                                        e.printStackTrace()
                                    }
                                } else {
                                    AlertUtils.showSimpleAlert(
                                        context!!,
                                        "",
                                        getString(R.string.response_error)
                                    )
                                }
                            } else AlertUtils.showSimpleAlert(
                                context!!,
                                "",
                                getString(R.string.response_error)
                            )
                        }
                    }
                }

                // Like the other callbacks, a transport failure shows an alert and keeps the old
                // tokens.
                override fun onFailure(call: Call<ResetTokenAPIResponse>, t: Throwable) {
                    progressUtils.dismissProgressDialog()
                    AlertUtils.showSimpleAlert(
                        context!!,
                        true,
                        "Error",
                        context!!.getString(R.string.response_error)
                    )
                }
            })
    }

    /**
     * Called from sortRow with the list in its new on-screen order, and sends that order to the
     * server as 1-based indexes.
     */
    private fun callRearrangeQuestionsAPI(questionList: List<QuizQuestionsResponseModel.QuestionBean.QuestionListBean>) {
        progressUtils.showProgressDialog()

        val questionBean = QuizQuestionsResponseModel.QuestionBean()
        questionBean.questionList =
            ArrayList<QuizQuestionsResponseModel.QuestionBean.QuestionListBean>()

        //re order index based on questionList
        for (i in 0..questionList.size - 1) {
            // Each bean's index is overwritten in place, so the caller's objects change too. For
            // example, rows C, A, B get indexes 1, 2, 3 in that order. An empty list runs the loop
            // zero times and posts an empty list.
            questionList[i].index = i + 1
            questionBean.questionList.add(questionList[i])
        }

        // Here the item's content is passed as its own argument, while callGetQuestionsAPI builds
        // a full URL from it.
        ApiClient1.getClient().rearranage_questions(
            getAuthTokenFirebase(context),
            stepItemList!!.get(selectedPos).content,
            questionBean
        )
            .enqueue(object : Callback<QuizQuestionsResponseModel> {
                override fun onResponse(
                    call: Call<QuizQuestionsResponseModel>,
                    response: Response<QuizQuestionsResponseModel>
                ) {
                    progressUtils.dismissProgressDialog()
                    if (response.code() == 500) {
                        progressUtils.dismissProgressDialog()
                        AlertUtils.showSimpleAlert(
                            context!!,
                            true,
                            "Error",
                            context!!.getString(R.string.response_error)
                        )
                    } else if (response.code() == 200) {
                        progressUtils.dismissProgressDialog()
                        // A successful reorder triggers a full reload, so the adapter is rebuilt
                        // from what the server now holds.
                        callGetQuestionsAPI()
                    } else if (response.code() == 401) {
                        // After a refresh the questions are reloaded, but the reorder itself is
                        // not sent again.
                        refreshToken()
                    } else {
                        progressUtils.dismissProgressDialog()
                        if (response.errorBody() != null) {
                            try {
                                val errorMsg = response!!.errorBody()!!.string()
                                val jObjError = JSONObject(errorMsg)
                                val message = jObjError["message"].toString()
                                AlertUtils.showSimpleAlert(
                                    context!!,
                                    "",
                                    message
                                )
                            } catch (e: IOException) {
                                AlertUtils.showSimpleAlert(
                                    context!!,
                                    "",
                                    getString(R.string.response_error)
                                )
                                e.printStackTrace()
                            } catch (e: JSONException) {
                                AlertUtils.showSimpleAlert(
                                    context!!,
                                    "",
                                    getString(R.string.response_error)
                                )
                                e.printStackTrace()
                            }
                        } else {
                            AlertUtils.showSimpleAlert(
                                context!!,
                                "",
                                getString(R.string.response_error)
                            )
                        }
                    }
                }

                override fun onFailure(call: Call<QuizQuestionsResponseModel>, t: Throwable) {
                    progressUtils.dismissProgressDialog()
                    AlertUtils.showSimpleAlert(
                        context!!,
                        true,
                        "Error",
                        context!!.getString(R.string.response_error)
                    )
                }
            })
    }


    private fun callSaveSettingsAPI() {
        progressUtils.showProgressDialog()

        val updateSettingsModel: UpdateSettingsModel = UpdateSettingsModel()
        val settingsBean: UpdateSettingsModel.SettingBean = UpdateSettingsModel.SettingBean()
        // Passing btnSave's checks means the first character is a digit and the value is between 0
        // and 100.
        settingsBean.setPercentage(edt_percentage.text.toString().toDouble())
        updateSettingsModel.setting = settingsBean

        ApiClient1.getClient().update_settings(
            getAuthTokenFirebase(context),
            stepItemList!!.get(selectedPos).content,
            updateSettingsModel
        )
            .enqueue(object : Callback<DeleteUserResponseModel> {
                override fun onResponse(
                    call: Call<DeleteUserResponseModel>,
                    response: Response<DeleteUserResponseModel>
                ) {
                    progressUtils.dismissProgressDialog()
                    if (response.code() == 500) {
                        progressUtils.dismissProgressDialog()
                        AlertUtils.showSimpleAlert(
                            context!!,
                            true,
                            "Error",
                            context!!.getString(R.string.response_error)
                        )
                    } else if (response.code() == 200) {
                        progressUtils.dismissProgressDialog()
                        // A successful save closes the screen at once; nothing is reloaded.
                        finish();
                    } else if (response.code() == 401) {
                        // After a refresh the questions are reloaded, so the user has to press
                        // Save again to send the percentage.
                        refreshToken()
                    } else {
                        progressUtils.dismissProgressDialog()
                        if (response.errorBody() != null) {
                            try {
                                val errorMsg = response!!.errorBody()!!.string()
                                val jObjError = JSONObject(errorMsg)
                                val message = jObjError["message"].toString()
                                AlertUtils.showSimpleAlert(
                                    context!!,
                                    "",
                                    message
                                )
                            } catch (e: IOException) {
                                AlertUtils.showSimpleAlert(
                                    context!!,
                                    "",
                                    getString(R.string.response_error)
                                )
                                e.printStackTrace()
                            } catch (e: JSONException) {
                                AlertUtils.showSimpleAlert(
                                    context!!,
                                    "",
                                    getString(R.string.response_error)
                                )
                                e.printStackTrace()
                            }
                        } else {
                            AlertUtils.showSimpleAlert(
                                context!!,
                                "",
                                getString(R.string.response_error)
                            )
                        }
                    }
                }

                override fun onFailure(call: Call<DeleteUserResponseModel>, t: Throwable) {
                    progressUtils.dismissProgressDialog()
                    AlertUtils.showSimpleAlert(
                        context!!,
                        true,
                        "Error",
                        context!!.getString(R.string.response_error)
                    )
                }
            })
    }


    /**
     * Called by the adapter to start a drag on a row; it needs touchHelper from a finished load.
     */
    override fun requestDrag(viewHolder: RecyclerView.ViewHolder) {
        touchHelper.startDrag(viewHolder)
    }

    /**
     * The adapter's callback with the reordered list; each call sends one rearrange request.
     */
    override fun sortRow(questionList: List<QuizQuestionsResponseModel.QuestionBean.QuestionListBean>) {
        Log.d("sort questionList: ", questionList.size.toString());
        callRearrangeQuestionsAPI(questionList)
    }


    /**
     * Checks the field after each edit and shows an alert on bad input, but leaves the text as it
     * is; only btnSave's own checks stop a save.
     */
    var percentageTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(
            charSequence: CharSequence,
            start: Int,
            count: Int,
            after: Int
        ) {
            //it's empty
        }

        override fun onTextChanged(
            charSequence: CharSequence, start: Int, count: Int,
            after: Int
        ) {

        }

        // Every change is checked. Typing "1", "10" and then "100" shows no alert, but one more
        // "0" makes "1000", which parses to 1000.0 and shows the range alert. Clearing the field
        // shows nothing, because empty text is skipped.
        override fun afterTextChanged(editable: Editable) {
            val percentage = editable.toString()
            if (percentage.length > 0) {
                // Only the first character is checked, so "-3" or ".5" gets the "valid percentage"
                // alert before any parsing is tried.
                if (TextUtils.isDigitsOnly(editable[0].toString())) {
                    if (percentage.toDouble() > 100.0 || percentage.toDouble() < 0) {
                        AlertUtils.showSimpleAlert(
                            context!!,
                            "",
                            "percentage should be within 0 - 100"
                        )
                    }
                } else {
                    AlertUtils.showSimpleAlert(
                        context!!,
                        "",
                        "Please enter a valid percentage"
                    )
                }
            }
        }
    }
}
