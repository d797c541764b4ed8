/*
 * Lets the user pick a start date and time and an optional end date and time, then either hands
 * them back to the calling screen or sends them to the server. getBundleData fills the fields from
 * the launching intent's bundle, converting stored values with convertToLocal, and the end fields
 * stay disabled until the end checkbox is checked. Save checks that the end is not before the
 * start, then returns a result bundle when no checklist list was passed in, or calls the reset
 * due-date API when one was. A 401 from that API triggers a token refresh, which stores new tokens
 * and repeats the reset call. The pickers write text in MM/dd/yyyy and 12-hour "hh:mm AM/PM"
 * forms, which the save checks parse back with matching patterns.
 */
package com.dallalin.app.ui.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.content.ContextCompat;

import com.dallalin.app.R;
import com.dallalin.app.network.api.APICalls;
import com.dallalin.app.network.api.ResponseCallBack;
import com.dallalin.app.network.model.ResetModel;
import com.dallalin.app.network.responseModel.ResetDueDateResponseModel;
import com.dallalin.app.network.responseModel.ResetTokenAPIResponse;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.commons.AlertUtils;
import com.dallalin.app.utils.commons.Navigator;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class DurationActivity extends BaseActivity implements View.OnClickListener {
    ImageView ivBack;
    EditText edDate, edTime,etEndDate,etEndTime;
    /**
     * 24-hour "HH:mm:ss" strings, written only by the time picker when a time is accepted.
     */
    String startTime, endTime;
    /**
     * Shared by both date pickers, so each picker opens on the last date chosen in either field.
     */
    Calendar myCalendar;
    Button btnSave;
    CheckBox chkStart,chkEnd;
    LinearLayout ll_end;
    TextView tvCreatedOn;
    String collectionId = "";
    String createdOn;
    /**
     * After getBundleData these hold the converted local strings; the back button returns them,
     * not the edit fields.
     */
    String startDate = "", endDate = "";
    /**
     * Replaced by the bundle's list, which may be null; on save, null selects the return-a-result
     * path and any list, even this empty default, selects the API path.
     */
    ArrayList<String> checklistIdList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen(DurationActivity.this, ContextCompat.getColor(DurationActivity.this, R.color.colorPrimaryLight));
        setContentView(R.layout.activity_duedate);
        initView();
    }

    private void initView() {
        myCalendar = Calendar.getInstance();
        ivBack = findViewById(R.id.iv_back);
        edDate = findViewById(R.id.edt_lm_date);
        edTime = findViewById(R.id.edt_lm_time);
        etEndDate = findViewById(R.id.etEndDate);
        etEndTime = findViewById(R.id.etEndTime);
        btnSave = findViewById(R.id.btn_save);
        chkStart = findViewById(R.id.chkStart);
        chkEnd = findViewById(R.id.chkEnd);
        ll_end = findViewById(R.id.ll_end);
        tvCreatedOn = findViewById(R.id.tv_createdOn);
        // Must run after the views are found because it writes text into them.
        getBundleData();
        ivBack.setOnClickListener(this);
        edDate.setOnClickListener(this);
        edTime.setOnClickListener(this);
        etEndDate.setOnClickListener(this);
        etEndTime.setOnClickListener(this);
        btnSave.setOnClickListener(this);

        // based on checkbox state end date and end time will disable and enable
        chkEnd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Enabling walks every child of ll_end, so the end fields and any other children
                // switch together, and the two backgrounds mark the state visibly.
                if (isChecked){
                    for (int i=0;  i<ll_end.getChildCount();  i++){
                        View endView = ll_end.getChildAt(i);
                        endView.setEnabled(true);
                    }
                    etEndDate.setBackground(context.getResources().getDrawable(R.drawable.btn_bg_transparent_rounded_rect));
                    etEndTime.setBackground(context.getResources().getDrawable(R.drawable.btn_bg_transparent_rounded_rect));
                }else{
                    for (int i=0;  i<ll_end.getChildCount();  i++){
                        View endView = ll_end.getChildAt(i);
                        endView.setEnabled(false);
                    }
                    etEndDate.setBackground(context.getResources().getDrawable(R.drawable.bg_disable_text));
                    etEndTime.setBackground(context.getResources().getDrawable(R.drawable.bg_disable_text));
                }
            }
        });

        // end date and time disabled by default
        for (int i=0;  i<ll_end.getChildCount();  i++){
            // Disabling first and then setting the checkbox means a passed-in end date re-enables
            // the fields through the listener registered above; with no end date the box stays
            // unchecked and the fields stay disabled.
            View endView = ll_end.getChildAt(i);
            endView.setEnabled(false);
        }
        // An end date handed in is shown checked and enabled, so saving keeps it.
        chkEnd.setChecked(etEndDate.length() != 0);
    }

    // get bundle data from previous screen
    public void getBundleData() {
        // Nothing is read unless the bundle exists and has a collectionId; otherwise collectionId
        // stays empty and the checklist list stays the empty, non-null default.
        Bundle extras = getIntent().getBundleExtra("bundle_data");
        if (extras != null && extras.containsKey("collectionId")) {
            collectionId = extras.getString("collectionId");
            createdOn = extras.getString("createdOn");
            startDate = extras.getString("startDate");
            endDate = extras.getString("endDate");
            checklistIdList = extras.getStringArrayList("checklistIdList");

            // convert date and time from utc to local and set value to the views
            if (startDate != null && !startDate.equals("")){
                startDate = convertToLocal(startDate);
                // Expects convertToLocal to return three space-separated parts shaped like
                // "MM/dd/yyyy hh:mm a": the first goes to the date field, the last two rejoined go
                // to the time field.
                String[] arr = startDate.split(" ");
                edDate.setText(arr[0]);
                edTime.setText(arr[1]+" "+arr[2]);
            }
            if (endDate != null && !endDate.equals("")) {
                endDate = convertToLocal(endDate);
                String[] arr = endDate.split(" ");
                etEndDate.setText(arr[0]);
                etEndTime.setText(arr[1]+" "+arr[2]);
            }

            // createdOn is shown exactly as passed, with no time-zone conversion.
            tvCreatedOn.setText(createdOn);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // Returns the start and end read at launch, so any edits not saved are dropped.
                Bundle bundle = new Bundle();
                bundle.putString("startDate",startDate);
                bundle.putString("endDate",endDate);
                Navigator.setIntentResult(context, bundle);
                break;
            case R.id.btn_save:
                // The same pattern the date picker writes; a parse failure leaves that Date null.
                // These locals hide the fields of the same names.
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                Date startDate = null, endDate = null;
                try {
                    // convert string to date format
                    startDate = sdf.parse(edDate.getText().toString());
                    // An empty end field leaves endDate null, which skips every ordering check and
                    // goes straight to saving.
                    if (etEndDate.getText().toString().length() != 0){
                        endDate = sdf.parse(etEndDate.getText().toString());
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if (endDate != null){
                    // Dates have day precision: an earlier end day is refused, the same day goes
                    // on to compare times, and a later day saves without looking at times.
                    if (endDate.compareTo(startDate) < 0) {
                        AlertUtils.showSimpleAlert(context, "","Start date should be older than end date");
                    } else if (endDate.compareTo(startDate) == 0){
                        // compare start time and end time on same date; the fields hold 12-hour times with AM/PM
                        SimpleDateFormat sdFormat = new SimpleDateFormat("hh:mm a", Locale.US);
                        try {
                            // Both times parse onto the same base day, so only the clock values
                            // are compared.
                            Date sTime = sdFormat.parse(edTime.getText().toString());
                            Date eTime = sdFormat.parse(etEndTime.getText().toString());

                            // Equal start and end times pass.
                            if (eTime.compareTo(sTime) < 0) {
                                AlertUtils.showSimpleAlert(context, "","Start time should be older than end time");
                            } else {
                                // With no checklist list the screen returns "date time" strings
                                // plus collectionId to the caller; with a list it updates the
                                // server instead.
                                if (checklistIdList == null) {
                                    String sDate = edDate.getText().toString() + " " + edTime.getText().toString();
                                    String eDate = etEndDate.getText().toString() + " " + etEndTime.getText().toString();

                                    Bundle newBundle = new Bundle();
                                    newBundle.putString("startDate",sDate);
                                    newBundle.putString("endDate",eDate);
                                    newBundle.putString("collectionId",collectionId);
                                    Navigator.setIntentResult(context, newBundle);
                                } else {
                                    callResetAPI();
                                }
                            }

                        } catch (ParseException e) {
                            // unparsable time: nothing is saved
                        }
                    } else {
                        if (checklistIdList == null) {
                            String sDate = edDate.getText().toString() + " " + edTime.getText().toString();
                            String eDate = etEndDate.getText().toString() + " " + etEndTime.getText().toString();

                            Bundle newBundle = new Bundle();
                            newBundle.putString("startDate",sDate);
                            newBundle.putString("endDate",eDate);
                            newBundle.putString("collectionId",collectionId);
                            Navigator.setIntentResult(context, newBundle);
                        } else {
                            callResetAPI();
                        }
                    }
                } else {
                    // With no end date, eDate is the end fields joined by a space, so a single
                    // space when both are empty.
                    if (checklistIdList == null) {
                        String sDate = edDate.getText().toString() + " " + edTime.getText().toString();
                        String eDate = etEndDate.getText().toString() + " " + etEndTime.getText().toString();

                        Bundle newBundle = new Bundle();
                        newBundle.putString("startDate",sDate);
                        newBundle.putString("endDate",eDate);
                        newBundle.putString("collectionId",collectionId);
                        Navigator.setIntentResult(context, newBundle);
                    } else {
                        callResetAPI();
                    }
                }
                break;

            case R.id.edt_lm_time:
                openTimePicker(edTime, true);
                break;

            case R.id.edt_lm_date:
                openDatePicker(edDate);
                break;

            case R.id.etEndTime:
                openTimePicker(etEndTime, false);
                break;

            case R.id.etEndDate:
                openDatePicker(etEndDate);
                break;

        }

    }

    /**
     * Parses text in the Date.toString style and reformats it; a non-empty pattern gives that
     * format, an empty one gives "yyyy-MM-dd'T'HH:mm:ss'Z'", and a parse failure returns "".
     */
    private String formatDate(String dateStr, String patternType) {
        DateFormat originalFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzzz yyyy");

        String outDate = "";
        DateFormat targetFormat = null;
        if (!patternType.equals("")) {
            targetFormat = new SimpleDateFormat(patternType);
            originalFormat.setTimeZone(TimeZone.getDefault());
        } else {
            targetFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            originalFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        try {
            Date date = originalFormat.parse(dateStr);
            outDate = targetFormat.format(date);
            Log.d("formattedDate: ", outDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return outDate;
    }

    // API call for update start end date and time
    public void callResetAPI() {
        // Workspace id comes from Pref, "" if none is stored.
        String workSpaceId = Pref.getValue(context, "workSpaceId", "");

        String date = edDate.getText().toString() + " " + edTime.getText().toString();
        String eDate = "";
        // The end is sent only when the box is checked; otherwise eDate stays "" when passed to
        // convertToUTC.
        if (chkEnd.isChecked()){
            eDate = etEndDate.getText().toString() + " " + etEndTime.getText().toString();
        }

        ResetModel resetModel = new ResetModel();
        resetModel.setCollectionId(collectionId);
        resetModel.setWorkspaceId(workSpaceId);
        ResetModel.CourseEditAnswerResponseModel courseEditAnswerResponseModel = new ResetModel.CourseEditAnswerResponseModel();
        courseEditAnswerResponseModel.setChecklistIds(checklistIdList);
        courseEditAnswerResponseModel.setStartDate(convertToUTC(date));
        courseEditAnswerResponseModel.setEndDate(convertToUTC(eDate));

        resetModel.setCourse(courseEditAnswerResponseModel);

        APICalls apiCalls = new APICalls(context);
        // The result arrives through the callback; the cast expects a Retrofit Response carrying
        // ResetDueDateResponseModel.
        apiCalls.callResetDueDateAPI(context, resetModel, new ResponseCallBack() {
            @Override
            public void onResponse(Object response) {
                resetDateTimeResponseData((Response<ResetDueDateResponseModel>) response);
            }
        });
    }

    private void resetDateTimeResponseData(Response<ResetDueDateResponseModel> userAuthAPIResponse) {
        // 401 goes to refreshToken without dismissing the progress dialog; every other code
        // dismisses it and shows the server message, the error body's "message", or response_error
        // when that body is missing or unreadable.
        if (userAuthAPIResponse.code() == 200) {
            progressUtils.dismissProgressDialog();
            AlertUtils.showSimpleAlert(context, "", userAuthAPIResponse.body().getMessage());
        } else if (userAuthAPIResponse.code() == 401) {
            refreshToken();
        } else {
            progressUtils.dismissProgressDialog();
            if (userAuthAPIResponse.errorBody() != null) {
                JSONObject jObjError;
                try {
                    jObjError = new JSONObject(userAuthAPIResponse.errorBody().string());
                    String message = jObjError.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", message);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        }
    }

    // API call for generate access and refresh token
    public void refreshToken() {
        HashMap<String, String> hashmap = new HashMap<>();
        // Sends the stored refresh_token, "" if none.
        hashmap.put("refresh_token", Pref.getValue(context, "refresh_token", ""));

        APICalls apiCalls = new APICalls(context);
        apiCalls.callResetTokenAPI(context, hashmap, new ResponseCallBack() {
            @Override
            public void onResponse(Object response) {
                setTokenResponseData((Response<ResetTokenAPIResponse>) response);
            }
        });
    }

    private void setTokenResponseData(Response<ResetTokenAPIResponse> userAuthAPIResponse) {

        if (userAuthAPIResponse.code() == 200) {

            // Both tokens are stored before callResetAPI is repeated; a further 401 on the repeat
            // starts another refresh.
            ResetTokenAPIResponse.GoogleLoginEditAnswerResponseModel responseModel = userAuthAPIResponse.body().getGoogleLogin();
            Pref.setValue(context, "auth_token", responseModel.getJwtToken());
            Pref.setValue(context, "refresh_token", responseModel.getRefreshToken());
            callResetAPI();
        } else {
            progressUtils.dismissProgressDialog();
            // Fallback order: a body message first, then for 400 the error body's "message",
            // otherwise response_error.
            if (userAuthAPIResponse.body() != null) {
                AlertUtils.showSimpleAlert(context, "", userAuthAPIResponse.body().getMessage());
            } else if (userAuthAPIResponse.code() == 400) {
                if (userAuthAPIResponse.errorBody() != null) {
                    JSONObject jObjError;
                    try {
                        jObjError = new JSONObject(userAuthAPIResponse.errorBody().string());
                        String message = jObjError.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", message);
                    } catch (IOException | JSONException e) {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        }
    }

    private void openDatePicker(final EditText date) {
        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String dateText = "MM/dd/yyyy";
                SimpleDateFormat sdf = new SimpleDateFormat(dateText, Locale.US);
                // Locale.US keeps the digits in the form that onClick and the time picker parse
                // with "MM/dd/yyyy".
                date.setText(sdf.format(myCalendar.getTime()));
            }
        };

        DatePickerDialog dialog = new DatePickerDialog(this,
                dateSetListener,
                myCalendar.get(Calendar.YEAR),
                myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH));

        // A minimum of roughly now blocks earlier days while today stays selectable.
        dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        dialog.show();
    }

    private void openTimePicker(final EditText edTime, final boolean isStart) {
        // The moment the dialog opens; it sets the initial hour and minute and is the limit a
        // same-day time is checked against.
        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);
        TimePickerDialog mTimePicker;
        mTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {
                // Today's date with the picked hour and minute, for comparing against
                // mcurrentTime.
                Calendar datetime = Calendar.getInstance();
                datetime.set(Calendar.HOUR_OF_DAY, hour);
                datetime.set(Calendar.MINUTE, minute);

                boolean isToday = false;
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy");
                try {
                    Date selectedDate;
                    // isStart chooses which date field the picked time belongs to.
                    if (isStart) selectedDate = simpleDateFormat.parse(edDate.getText().toString());
                    else selectedDate = simpleDateFormat.parse(etEndDate.getText().toString());
                    // True only when that date's midnight lies after now, that is, a future day;
                    // an empty or unparsable date throws, leaving it false.
                    isToday = System.currentTimeMillis() < selectedDate.getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (!isToday) {
                    // For today or an unreadable date, a time before the dialog opened is refused:
                    // opened at 14:30, picking 14:10 shows "Invalid Time" while 15:00 is accepted.
                    if (datetime.getTimeInMillis() >= mcurrentTime.getTimeInMillis()) {
                        String am_pm = (hour >= 12) ? "PM" : "AM";
                        // 12-hour display: hour 0 gives "12:05 AM" and hour 13 gives "01:05 PM",
                        // while startTime or endTime keeps "13:05:00".
                        int hr = (hour % 12);
                        edTime.setText(String.format("%02d:%02d %s", (hr == 0 ? 12 : hr), minute, am_pm));

                        if (isStart) startTime = String.format("%02d:%02d:%02d", hour, minute, 0);
                        else endTime = String.format("%02d:%02d:%02d", hour, minute, 0);
                    } else AlertUtils.showSimpleAlert(context, "", "Invalid Time");
                } else {
                    String am_pm = (hour >= 12) ? "PM" : "AM";
                    int hr = (hour % 12);
                    edTime.setText(String.format("%02d:%02d %s", (hr == 0 ? 12 : hr), minute, am_pm));

                    if (isStart) startTime = String.format("%02d:%02d:%02d", hour, minute, 0);
                    else endTime = String.format("%02d:%02d:%02d", hour, minute, 0);
                }
            }
        }, hour, minute, false);
        // A future date takes any time, so this branch skips the current-time check.
        mTimePicker.setTitle("Select Time");
        mTimePicker.show();
    }

}
