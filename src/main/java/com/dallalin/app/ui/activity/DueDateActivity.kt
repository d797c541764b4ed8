/*
 * Lets the user pick a due date and time for a checklist step and sends it to the server as that
 * step's end date. Identifiers arrive in the launching intent's "bundle_data" bundle and are read
 * once by getBundleData. The two pickers fill the date and time fields, and Save checks both
 * before callApi joins them into a UTC timestamp and enqueues the request. A 200 reply returns
 * that timestamp to the caller under "due_date" with RESULT_OK and closes the screen. A 401 sends
 * the stored refresh token through refreshToken, which saves the new tokens and calls callApi
 * again with the same field values.
 */
package com.dallalin.app.ui.activity

import android.app.DatePickerDialog
import android.app.DatePickerDialog.OnDateSetListener
import android.app.TimePickerDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.dallalin.app.R
import com.dallalin.app.network.api.ApiClient1
import com.dallalin.app.network.model.AssignUserBLModel
import com.dallalin.app.network.responseModel.AssignUserResponseModel
import com.dallalin.app.network.responseModel.ResetTokenAPIResponse
import com.dallalin.app.network.responseModel.TasksResponseModel
import com.dallalin.app.utils.Pref
import com.dallalin.app.utils.commons.AlertUtils
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.IOException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Calendar.DAY_OF_MONTH
import java.util.Calendar.HOUR_OF_DAY
import java.util.Calendar.MINUTE
import java.util.Calendar.MONTH
import java.util.Calendar.YEAR
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class DueDateActivity : BaseActivity(), View.OnClickListener {

    lateinit var ivBack: ImageView
    lateinit var edDate: EditText
    lateinit var edTime: EditText
    lateinit var btnSave: Button

    /**
     * Holds the last picked day, so each reopening of the date picker starts there; initView sets
     * it to the current date.
     */
    lateinit var myCalendar: Calendar
    /**
     * Read only for the collectionId of its first task.
     */
    var tasksList: List<TasksResponseModel>? = null
    var collectionId = ""
    var itemId: String? = ""
    var taskId: String? = ""
    var checklistId = ""
    /**
     * Set by callApi before each request and read again in the success callback, which hands it
     * back to the caller; a retry after a token refresh sets it again.
     */
    var formattedDueDate: String? = ""
    var checklistIdList = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen(this, ContextCompat.getColor(this, R.color.colorPrimaryLight))
        setContentView(R.layout.activity_bl_duedate)
        initView()
    }

    private fun initView() {
        myCalendar = Calendar.getInstance()
        ivBack = findViewById(R.id.img_back)
        edDate = findViewById(R.id.edt_lm_date)
        edTime = findViewById(R.id.edt_lm_time)
        btnSave = findViewById(R.id.btn_save)

        ivBack.setOnClickListener(this)
        edDate.setOnClickListener(this)
        edTime.setOnClickListener(this)
        btnSave.setOnClickListener(this)
        // Identifiers are loaded here, before Save can reach callApi, which reads them.
        getBundleData()
    }

    fun getBundleData() {
        if (intent != null) {
            val intentBundle = intent.getBundleExtra("bundle_data")
            // Fields are read from tasksList when the bundle carries it, else from collectionId,
            // itemId and checklistId; without either they keep their empty defaults.
            if (intentBundle != null && intentBundle.containsKey("tasksList")) {
                tasksList =
                    intentBundle.getParcelableArrayList<TasksResponseModel>("tasksList")
                taskId = intentBundle.getString("taskId")
                // This branch requires checklistId in the bundle; the non-null assertion throws if
                // it is absent, while the other branch falls back to an empty string.
                checklistId = intentBundle.getString("checklistId")!!
                // The task list must not be empty; collectionId comes from its first task, not
                // from a bundle key.
                collectionId = tasksList!!.get(0).collectionId
                itemId = intentBundle.getString("itemId")
            } else if (intentBundle != null && intentBundle.containsKey("collectionId")) {
                // From a row of the assignees screen: the step of that map and checklist.
                collectionId = intentBundle.getString("collectionId")!!
                itemId = intentBundle.getString("itemId")
                checklistId = intentBundle.getString("checklistId", "")
            }
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.img_back -> {
                finish()
            }
            R.id.edt_lm_date -> {
                openDatePicker(edDate)
            }
            R.id.edt_lm_time -> {
                openTimePicker(edTime)
            }
            R.id.btn_save -> {
                // Checks run from the combined case to the single fields, so an empty pair gives
                // one alert rather than two, and only a fully filled form reaches callApi.
                if (edDate.text.isEmpty() && edTime.text.isEmpty()) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.err_duedatetime))
                } else if (edDate.text.isEmpty()) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.err_duedate))
                } else if (edTime.text.isEmpty()) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.err_duetime))
                } else {
                    callApi()
                }
            }
        }
    }

    private fun openDatePicker(edDate: EditText?) {
        // Writes the picked day into the shared myCalendar and shows it as yyyy-MM-dd, the form
        // that both the time check and callApi parse.
        val date = OnDateSetListener { view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int ->
            myCalendar[YEAR] = year
            myCalendar[MONTH] = monthOfYear
            myCalendar[DAY_OF_MONTH] = dayOfMonth
            val myFormat = "yyyy-MM-dd"
            val sdf = SimpleDateFormat(myFormat, Locale.US)
            edDate!!.setText(sdf.format(myCalendar.time))
        }
        val datePickerDialog =
            DatePickerDialog(context, date, myCalendar[YEAR], myCalendar[MONTH], myCalendar[DAY_OF_MONTH])
        // minDate is one second before now, so days before today are disabled while today stays
        // selectable.
        datePickerDialog.datePicker.minDate = System.currentTimeMillis() - 1000
        datePickerDialog.show()
    }

    private fun openTimePicker(edTime: EditText?) {
        // Captured when the dialog opens; it seeds the dialog's start time and is the limit the
        // picked time is later compared with.
        val currentDateTime = Calendar.getInstance()
        val startHour = currentDateTime[HOUR_OF_DAY]
        val startMinute = currentDateTime[MINUTE]
        val timePickerDialog = TimePickerDialog(this, { view, hourOfDay, minute ->
            val pickedDateTime = Calendar.getInstance()
            pickedDateTime[HOUR_OF_DAY] = hourOfDay
            pickedDateTime[MINUTE] = minute
            //check valid time here
            val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            // Parses whatever the date field holds. The field is empty until a date has been
            // picked; until then the time is checked as if the date were today.
            val dateText = this@DueDateActivity.edDate.text.toString()
            val strDate: Date? = if (dateText.isEmpty()) null else formatter.parse(dateText)

            // any time is accepted on a future date; otherwise the time must not be in the past
            val selectedDate: Boolean = strDate != null && System.currentTimeMillis() < strDate.time

            if (!selectedDate) {
                // Picking the same hour and minute as when the dialog opened passes, since
                // pickedDateTime was created later and keeps its own, later seconds.
                if (pickedDateTime.timeInMillis >= currentDateTime.timeInMillis) {
                    // Converts the 24-hour value to the 12-hour text that callApi parses with
                    // hh:mm a: hour 0 gives 12 AM, and 13:05 gives 01:05 PM.
                    var hour = hourOfDay % 12
                    var AM_PM: String
                    if (hourOfDay < 12) {
                        AM_PM = "AM"
                    } else {
                        AM_PM = "PM"
                    }

                    edTime!!.setText(
                        String.format(
                            Locale.US,
                            "%02d:%02d %s",
                            if (hour == 0) 12 else hour,
                            minute,
                            AM_PM
                        )
                    )
                } else {
                    // The time field keeps its previous text when the picked time is already past.
                    AlertUtils.showSimpleAlert(context, "", "Invalid Time")
                }
            } else {
                // Same 12-hour formatting as above, with no time check because a later day was
                // picked.
                var hour = hourOfDay % 12
                var AM_PM: String
                if (hourOfDay < 12) {
                    AM_PM = "AM"
                } else {
                    AM_PM = "PM"
                }
                edTime!!.setText(
                    String.format(
                        Locale.US,
                        "%02d:%02d %s",
                        if (hour == 0) 12 else hour,
                        minute,
                        AM_PM
                    )
                )
            }
        }, startHour, startMinute, false)
        timePickerDialog.setTitle("Select Time")
        timePickerDialog.show()
    }


    /**
     * Builds and sends the request from the current field values; one save can run it twice when a
     * 401 triggers refreshToken.
     */
    private fun callApi() {
        progressUtils.showProgressDialog()
        val workspaceId = Pref.getValue(context, "workSpaceId", "")
        val itemIdList = ArrayList<String?>()
        // The request takes a list of item ids, here holding only this screen's itemId, which
        // stays empty when the bundle lacked it.
        itemIdList.add(itemId)

        val inputPattern = "yyyy-MM-dd hh:mm a"

        // Joins the two fields into the shape inputPattern expects: a yyyy-MM-dd date, a space,
        // then a time such as 09:30 PM.
        val finalDate = "${edDate.text} ${edTime.text}"

        val inputFormat = SimpleDateFormat(inputPattern, Locale.US)

        // The entered time is read as local time on the device.
        inputFormat.setTimeZone(TimeZone.getDefault())

        val requiredPattern = "yyyy-MM-dd'T'HH:mm:ss'Z'"
        val mSDF = SimpleDateFormat(requiredPattern, Locale.US)

        try {
            val d: Date = inputFormat.parse(finalDate)
            // Output is UTC with a literal Z: on a device at UTC+2, 09:30 PM becomes 19:30:00 on
            // the same day, written after the T as 19:30:00Z.
            mSDF.setTimeZone(TimeZone.getTimeZone("UTC"))
            formattedDueDate = mSDF.format(d);
            Log.d("formattedDate: ", formattedDueDate.toString())
        } catch (e: ParseException) {
            e.printStackTrace();
            progressUtils.dismissProgressDialog()
            AlertUtils.showSimpleAlert(context, "", getString(R.string.err_duedatetime))
            return
        }

        val model = AssignUserBLModel()
        model.collectionId = collectionId
        model.checklistId = checklistId
        model.workspaceId = workspaceId

        val stepEditAnswerResponseModel =
            AssignUserBLModel.StepEditAnswerResponseModel()
        stepEditAnswerResponseModel.endDate = formattedDueDate
        // These two values are the same for every due date; only endDate and itemIds vary between
        // requests.
        stepEditAnswerResponseModel.action = "before"
        stepEditAnswerResponseModel.actionStepId = "1"
        stepEditAnswerResponseModel.itemIds = itemIdList
        model.step = stepEditAnswerResponseModel

        val call: Call<AssignUserResponseModel> =
            ApiClient1.getClient().assign_user_BL(getAuthTokenFirebase(context), model)
        call.enqueue(object : Callback<AssignUserResponseModel> {
            override fun onResponse(
                call: Call<AssignUserResponseModel>,
                response: Response<AssignUserResponseModel>
            ) {
                progressUtils.dismissProgressDialog()

                // Status codes are checked in the order 500, 200, 401, then any other; only 200
                // closes the screen.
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

                    val bundle = Bundle()
                    // The caller receives the UTC string, not the local text the user entered.
                    bundle.putString("due_date", formattedDueDate)
                    Log.d("due_date: ", formattedDueDate.toString())

                    val intent = Intent()
                    intent.putExtras(bundle)
                    setResult(RESULT_OK, intent)
                    finish()
                } else {
                    if (response.code() == 401) {
                        // Retries through refreshToken, which shows the progress dialog again and,
                        // on success, runs callApi again.
                        refreshToken()
                    } else {
                        progressUtils.dismissProgressDialog()
                        if (response.errorBody() != null) {
                            try {
                                // A JSON error body with a message field has that text shown; a
                                // body that cannot be read or parsed falls back to the generic
                                // error.
                                val errorBody = response.errorBody()!!.string()
                                val jsonObject = JSONObject(errorBody)
                                val message: String = jsonObject.get("message").toString()
                                AlertUtils.showSimpleAlert(context, "", message)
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

            // A network failure or a reply that cannot be converted ends here, with no retry and
            // the screen left open.
            override fun onFailure(call: Call<AssignUserResponseModel>, t: Throwable) {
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
     * Exchanges the stored refresh token for new tokens and, on success, saves both in Pref before
     * calling callApi again.
     */
    fun refreshToken() {
        val refreshToken = HashMap<String, String>()
        refreshToken["refresh_token"] = Pref.getValue(context, "refresh_token", "")

        progressUtils.showProgressDialog()
        val call: Call<ResetTokenAPIResponse> =
            ApiClient1.getClient()
                .reset_token(refreshToken)
        call.enqueue(object : Callback<ResetTokenAPIResponse> {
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
                    // On 200 the body must be non-null; both the JWT and the refresh token replace
                    // the stored ones before the retry.
                    val googleLogin = response.body()!!.googleLogin
                    Pref.setValue(context, "auth_token", googleLogin.jwtToken)
                    Pref.setValue(context, "refresh_token", googleLogin.refreshToken)
                    callApi()
                } else {
                    progressUtils.dismissProgressDialog()
                    // A non-200 reply that still has a parsed body shows its message; without a
                    // body, only a 400 has its error body parsed for a message.
                    if (response.body() != null) {
                        AlertUtils.showSimpleAlert(context, "", response.body()!!.message)
                    } else {
                        if (response.code() == 400) {
                            if (response.errorBody() != null) {
                                try {
                                    val errorBody = response.errorBody()!!.string()
                                    val jsonObject = JSONObject(errorBody)
                                    val message: String = jsonObject.get("message").toString()
                                    AlertUtils.showSimpleAlert(context, "", message)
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

            // On failure the user is alerted, the due date stays unsaved and the screen stays
            // open.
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
}
