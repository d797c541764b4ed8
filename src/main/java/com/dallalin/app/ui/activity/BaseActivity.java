/*
 * Base class for the app's screens. onCreate applies the stored night-mode setting and creates the
 * shared context reference, bottom-sheet, progress and analytics helpers that subclasses use. It
 * also offers static conversion of time strings between local and UTC, window helpers that hide
 * the action bar and recolor the system bars, and builders for the Bearer auth header and for the
 * API client chosen by a stored enterprise id. Sign-out passes from callSignOutAPI through the
 * logout request callback into setSignOutResponseData, which dismisses progress, calls logOut to
 * clear preferences and open sign-in or sign-up, and shows any server message. Subclasses must let
 * onCreate run before they use context or progressUtils.
 */
package com.dallalin.app.ui.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dallalin.app.DallaLinApplication;
import com.dallalin.app.R;
import com.dallalin.app.network.api.APICalls;
import com.dallalin.app.network.api.ApiClient;
import com.dallalin.app.network.api.ApiClient2;
import com.dallalin.app.network.api.ApiInterface;
import com.dallalin.app.network.api.ResponseCallBack;
import com.dallalin.app.network.responseModel.CommonResponse;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.commons.AlertUtils;
import com.dallalin.app.utils.commons.BottomSheets;
import com.dallalin.app.utils.commons.Navigator;
import com.dallalin.app.utils.commons.ProgressUtils;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Base activity holding the shared helpers used by the app's screens.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * context of the current activity
     */
    protected AppCompatActivity context;

    /**
     * instance of BottomSheets utility
     */
    public BottomSheets bottomSheets;

    /**
     * instance of ProgressUtils
     */
    public ProgressUtils progressUtils;

    /**
     * instance of FirebaseAnalytics
     */
    public FirebaseAnalytics mFirebaseAnalytics;
    boolean isLogoutDialogShow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setDefaultNightMode applies to the whole process, so each screen re-applies the
        // application's stored choice when it is created. The if/else maps that choice to forced
        // night or forced day, never to follow-system.
        if (DallaLinApplication.getInstance().isNightModeEnabled()){
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }else
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        // These fields are assigned only here, so a subclass that reads context, bottomSheets or
        // progressUtils before super.onCreate finds them null. setFullScreen does not use them,
        // which is why some subclasses call it first.
        context = this;
        bottomSheets = new BottomSheets();
        progressUtils = new ProgressUtils(context);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }


    /**
     * Hides the soft keyboard if it is open.
     */
    public void hideKeyboard() {
        // If no view has focus, getCurrentFocus returns null and the resulting exception is
        // swallowed by the empty catch, so the call does nothing. The flags argument 0 sets no
        // extra hide conditions.
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    /**
     * Convert Local time to UTC time
     *
     * @param localTime
     * @return UTC time
     */
    public static String convertToUTC(String localTime) {

        // Stays empty when parsing fails, so callers get an empty string instead of an exception
        // for input that does not match the pattern.
        String str = "";
        // Input pattern
        SimpleDateFormat inputFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.ENGLISH);
        // Output pattern
        DateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);

        // The input is read as device-local time; for example "03/15/2024 02:30 PM" in UTC+2 gives
        // "2024-03-15T12:30:00Z".
        inputFormat.setTimeZone(TimeZone.getDefault());

        Date dateStr;
        try {
            // Parsing uses the 12-hour hh field with the AM/PM marker, so 12:05 AM becomes 00:05.
            // A string without the marker fails to parse and leaves the result empty.
            dateStr = inputFormat.parse(localTime);

            // The output zone is set to UTC so that the literal 'Z' in the pattern matches the
            // instant actually written.
            outputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            str = outputFormat.format(dateStr);
            Log.d("Date UTC str: ", dateStr + " " + str);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return str;
    }

    /**
     * Convert UTC time to Local time
     *
     * @param utcTime
     * @return Local time
     */
    public static String convertToLocal(String utcTime) {

        // Empty is returned when utcTime does not match the pattern, for example when it carries
        // fractional seconds or a numeric offset in place of the literal Z.
        String str = "";
        // Input pattern
        DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        // Output pattern
        SimpleDateFormat outputFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.ENGLISH);

        // The input is read as UTC and written in the device zone. For example, 23:15 UTC in a
        // UTC-5 zone comes out as 06:15 PM on the same day, and at UTC+2 as 01:15 AM on the
        // following day.
        inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date dateStr;
        try {
            dateStr = inputFormat.parse(utcTime);

            outputFormat.setTimeZone(TimeZone.getDefault());
            str = outputFormat.format(dateStr);
            Log.d("Date Local str: ", dateStr + " " + str);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return str;
    }

    /**
     * Logs the Base64 SHA hash of each of the app's signing certificates.
     *
     * @param signContext
     */
    public static void printHashKey(Context signContext) {
        try {
            // GET_SIGNATURES returns the signing certificates. Each one is hashed separately, so
            // an app with several signers logs one line per certificate.
            PackageInfo info = signContext.getPackageManager().getPackageInfo(signContext.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // A fresh digest for each signature keeps the hashes independent. The Base64 flag
                // 0 is DEFAULT, which adds a trailing newline to the logged value.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.i("DallaLin", "printHashKey() Hash Key: " + new String(Base64.encode(md.digest(), 0)));
            }
        } catch (NoSuchAlgorithmException e) {
            // Any failure, including a missing package or digest algorithm, is only logged, and
            // the method returns normally.
            Log.e("DallaLin", "printHashKey()", e);
        } catch (Exception e) {
            Log.e("DallaLin", "printHashKey()", e);
        }
    }

    /**
     * Hiding actionbar and making screen full screen
     *
     * @param activityContext
     * @param color
     */
    public void setFullScreen(AppCompatActivity activityContext, int color) {
        // On API 21 and above, where these setters exist, the status bar takes the
        // colorPrimaryLight resource and the navigation bar black. Older devices keep their bar
        // colors and only lose the action bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryLight));
            getWindow().setNavigationBarColor(getResources().getColor(android.R.color.black));
        }
        if (activityContext.getSupportActionBar() != null) {
            activityContext.getSupportActionBar().hide();
        }
    }

    /**
     * Hiding actionbar and making screen full screen
     *
     * @param activityContext
     */
    public void setFullScreen(AppCompatActivity activityContext) {
        // LAYOUT_STABLE with LAYOUT_FULLSCREEN lets the layout extend under the status bar while
        // the bar stays visible, so screen content must allow for the bar's height.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the window to paint the bar colors
            // set next. With a transparent status bar, the layout drawn underneath shows through.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorTransparent));
            getWindow().setNavigationBarColor(getResources().getColor(android.R.color.black));
        }
        if (activityContext.getSupportActionBar() != null) {
            activityContext.getSupportActionBar().hide();
        }
    }

    /**
     * This method will call logout api interface.
     *
     * @param bundle Bundle data
     */
    public void callSignOutAPI(final Bundle bundle) {
        // The logout request is asynchronous. The callback hands the raw Retrofit response to
        // setSignOutResponseData, and the bundle is captured so that logOut can route with it
        // later.
        APICalls apiCalls = new APICalls(context);
        apiCalls.callLogoutAPI(context, bundle, new ResponseCallBack() {
            @Override
            public void onResponse(Object object) {
                // This is an unchecked cast: the callback delivers an Object, and this code relies
                // on the logout call passing a Response<CommonResponse>.
                Response<CommonResponse> response = (Response<CommonResponse>) object;

                setSignOutResponseData(bundle, response);
            }
        });
    }

    /**
     * auth token getting authorization
     *
     * @param context pass current screen context
     * @return token
     */
    public String getAuthToken(Context context) {
        // With no stored token, the header becomes "Bearer " with an empty value. The token is
        // read from preferences on each call, so the header reflects the latest stored value.
        String token = "";
        token = Pref.getValue(context, "auth_token", "");
        return "Bearer " + token;
    }

    /***
     * auth token getting authorization
     *
     * @param context pass current screen context
     * @return token
     */

    public String getAuthTokenFirebase(Context context) {
        // Same lookup and format as getAuthToken, reading the same auth_token key.
        String token = "";
        token = Pref.getValue(context, "auth_token", "");
        return "Bearer " + token;
    }

    /**
     * Returns the API client, chosen by whether an enterprise id is stored.
     *
     * @param mContext pass current screen context
     * @return ApiInterface
     */
    public ApiInterface getApiClient(Context mContext) {
        // An empty enterprise_id, which is also the default when none is stored, selects
        // ApiClient; any other value selects ApiClient2. The choice is made on every call, so it
        // follows the current preference.
        String enterpriseId = Pref.getValue(mContext, "enterprise_id", "");
        if (enterpriseId.equals(""))
            return ApiClient.getClient();
        else
            return ApiClient2.getClient();
    }

    /**
     * This method will get logout api response.
     *
     * @param bundle   Bundle data
     * @param response Response data
     */
    private void setSignOutResponseData(final Bundle bundle, Response<CommonResponse> response) {
        // Progress is dismissed first. logOut then runs whatever the status code, clearing
        // preferences and starting the sign-in or sign-up screen, and the alerts below are shown
        // on this activity's context afterwards.
        progressUtils.dismissProgressDialog();

        logOut(bundle);

        // A 410 status gets an alert whose button calls logOut again with the same bundle; any
        // other code gets a plain alert.
        if (response.code() == 410) {
            progressUtils.dismissProgressDialog();

            if (response.errorBody() != null) {
                try {
                    // errorBody().string() consumes the body, so each branch reads it only once.
                    // The JSON must carry a message field; a missing field or a non-JSON body
                    // falls through to the generic response_error alert.
                    JSONObject errorBody = new JSONObject(response.errorBody().string());
                    String message = errorBody.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", message, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            logOut(bundle);

                        }
                    });
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        } else {
            progressUtils.dismissProgressDialog();

            if (response.errorBody() != null) {
                try {
                    JSONObject errorBody = new JSONObject(response.errorBody().string());
                    String message = errorBody.get("message").toString();
                    // Same message extraction as the 410 branch, but this alert has no click
                    // action.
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

    /**
     * Clears stored preferences and opens the sign-in or sign-up screen.
     *
     * @param bundle Bundle data
     */
    public void logOut(Bundle bundle) {
        // isIntroShown is written after setClear, so true is the value left stored once the clear
        // has run.
        Pref.setClear(context);
        Pref.setValueboolean(context, "isIntroShown", true);
        // A bundle that has isInvitedUserExisting is forwarded: true opens sign-in and false opens
        // sign-up. A null bundle, or one without the key, opens sign-in with no extras.
        if (null != bundle && bundle.containsKey("isInvitedUserExisting")) {
            if (bundle.getBoolean("isInvitedUserExisting"))
                Navigator.startNewActivity(context, new SignInScreenActivity(), bundle, true, true);
            else
                Navigator.startNewActivity(context, new SignUpScreenActivity(), bundle, true, true);
        } else
            Navigator.startNewActivity(context, new SignInScreenActivity(), null, true, true);
    }
}
