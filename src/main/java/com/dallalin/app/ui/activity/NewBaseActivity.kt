/*
 * Provides a shared base for activities. onCreate applies the app-wide night mode and builds the
 * progress dialog helper, bottom sheet helper and analytics instance that the other methods use,
 * so subclasses must call super.onCreate before touching them. Network work takes two routes:
 * callSignOutAPI uses a Retrofit callback through ApiClient, while integrateApi sends generic
 * RxJava post or get requests through requestInterface and passes the parsed JSON to caller
 * lambdas. Both routes show the progress dialog before the request and dismiss it in every
 * outcome. The companion object converts dates between a local display format and a UTC string,
 * and logs the signing certificate hash.
 */
package com.dallalin.app.ui.activity

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException
import com.dallalin.app.DallaLinApplication
import com.dallalin.app.R
import com.dallalin.app.network.api.ApiClient
import com.dallalin.app.network.api.ApiService
import com.dallalin.app.network.api.RetrofitClientFactory
import com.dallalin.app.network.model.ErrorModel
import com.dallalin.app.network.responseModel.CommonResponse
import com.dallalin.app.utils.Pref
import com.dallalin.app.utils.apiFailureMessage
import com.dallalin.app.utils.commons.AlertUtils
import com.dallalin.app.utils.commons.BottomSheets
import com.dallalin.app.utils.commons.InternetUtils
import com.dallalin.app.utils.commons.Navigator
import com.dallalin.app.utils.commons.ProgressUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

open class NewBaseActivity : AppCompatActivity() {


    var isLogoutDialogShow: Boolean = false
    /**
     * Set to this activity in onCreate. Every helper and alert below takes it, so reading it
     * before onCreate throws UninitializedPropertyAccessException.
     */
    protected lateinit var context: AppCompatActivity
    lateinit var progressUtils: ProgressUtils
    lateinit var bottomSheets: BottomSheets
    lateinit var mFirebaseAnalytics: FirebaseAnalytics
    /**
     * Built when the activity object is constructed, so each activity instance gets its own
     * ApiService. integrateApi sends all of its requests through it.
     */
    val requestInterface: ApiService =
        RetrofitClientFactory.getRetroFitClient().create(ApiService::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setDefaultNightMode applies to the whole app, not just this activity. It is set again on
        // every onCreate, so a change to the stored preference takes effect the next time any
        // subclass is created.
        if (DallaLinApplication.getInstance().isNightModeEnabled) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        }
        // The assignment must come before ProgressUtils is built, because that constructor
        // receives context.
        context = this
        bottomSheets = BottomSheets()
        progressUtils = ProgressUtils(context)
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
    }

    fun hideKeyboard() {
        try {
            val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // currentFocus is null when no view has focus. The resulting NullPointerException is
            // caught below, so in that case the call does nothing.
            inputManager.hideSoftInputFromWindow(
                currentFocus!!.windowToken, 0
            )
        } catch (e: Exception) {
            /* Nothing */
        }
    }

    /**
     * Only the window of this activity is recoloured; the activity argument is used solely to hide
     * its action bar. The status bar always gets colorPrimaryLight and the navigation bar black.
     */
    fun setFullScreen(activity: AppCompatActivity, statusBarColor: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = resources.getColor(R.color.colorPrimaryLight)
            window.navigationBarColor = resources.getColor(android.R.color.black)
        }
        activity.supportActionBar?.hide()
    }

    fun setFullScreen(activity: AppCompatActivity) {
        // LAYOUT_STABLE together with LAYOUT_FULLSCREEN lets content draw behind the status bar.
        // The transparent status bar set below then shows that content through.
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = resources.getColor(R.color.colorTransparent)
            window.navigationBarColor = resources.getColor(android.R.color.black)
        }
        activity.supportActionBar?.hide()
    }

    /**
     * The bundle is passed on to logOut, so invitation data can pick the sign-in or sign-up screen
     * afterwards.
     */
    fun callSignOutAPI(bundle: Bundle) {
        progressUtils.showProgressDialog()
        val requestInterface2 =
            ApiClient.getClient().logout(getAuthToken(context))

        requestInterface2.enqueue(object : Callback<CommonResponse> {
            override fun onResponse(
                call: Call<CommonResponse>,
                response: Response<CommonResponse>
            ) {
                progressUtils.dismissProgressDialog()
                // 500 shows a titled error alert and keeps the session. Only 200 logs out at once.
                // 410 logs out after the user taps the server's message. Any other code just shows
                // the message.
                if (response.code() == 500) {
                    progressUtils.dismissProgressDialog()
                    AlertUtils.showSimpleAlert(
                        context, true, "Error", context.getString(R.string.response_error)
                    )
                } else if (response.code() == 200) {
                    progressUtils.dismissProgressDialog()
                    logOut(bundle)
                } else if (response.code() == 410) {
                    progressUtils.dismissProgressDialog()
                    if (response.errorBody() != null) {
                        try {
                            // errorBody().string() consumes the body, so it is read exactly once
                            // here. A body that is not JSON, or has no message key, throws
                            // JSONException and falls back to the generic alert. In that case no
                            // logout happens.
                            val jsonObject = JSONObject(response.errorBody()!!.string())
                            val message = jsonObject["message"].toString()
                            AlertUtils.showSimpleAlert(
                                context, "", message
                            ) { view: View? ->
                                logOut(
                                    bundle
                                )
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
                            context, "", getString(R.string.response_error)
                        )
                    }
                } else {
                    progressUtils.dismissProgressDialog()
                    if (response.errorBody() != null) {
                        try {
                            val jsonObject = JSONObject(response.errorBody()!!.string())
                            val message = jsonObject["message"].toString()
                            AlertUtils.showSimpleAlert(
                                context, "", message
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
                            context, "", getString(R.string.response_error)
                        )
                    }
                }
            }

            // Covers transport failures such as no connection or a timeout. No HTTP code is
            // available here, so only the generic alert is shown.
            override fun onFailure(call: Call<CommonResponse>, t: Throwable) {
                progressUtils.dismissProgressDialog()
                AlertUtils.showSimpleAlert(
                    context, true, "Error", context.getString(R.string.response_error)
                )
            }
        })
    }

    fun getAuthToken(appCompatActivity: Context?): String {
        val firebase_userId = Pref.getValue(appCompatActivity, "firebase_userId", "")
        return firebase_userId
    }

    fun getAuthTokenFirebase(appCompatActivity: Context?): String {
        val auth_token = Pref.getValue(appCompatActivity, "auth_token", "")
        return "Bearer $auth_token"
    }


    /**
     * Pref.setClear runs first, so the isIntroShown flag written right after it survives the
     * clear.
     */
    fun logOut(bundle: Bundle?) {
        Pref.setClear(context)
        Pref.setValueboolean(context, "isIntroShown", true)
        // isInvitedUserExisting true routes to sign-in and false to sign-up, both carrying the
        // bundle forward. A null bundle, or one without the key, goes to sign-in with no extras.
        if (bundle != null && bundle.containsKey("isInvitedUserExisting")) {
            if (bundle.getBoolean("isInvitedUserExisting")) {
                Navigator.startNewActivity(
                    context, SignInScreenActivity(), bundle, true, true
                )
            } else {
                Navigator.startNewActivity(
                    context, SignUpScreenActivity(), bundle, true, true
                )
            }
        } else {
            Navigator.startNewActivity(
                context, SignInScreenActivity(),
                null, true, true
            )
        }
    }

    fun integrateApi(
        header: String, params: JsonObject,
        apiName: String, apiType: String,
        onResult: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        // When offline, only the internet alert appears: no progress dialog, no request, and
        // neither callback runs.
        if (InternetUtils.isNetworkConnected(context)) {
            showProgress(true)
            val compositeDisposable = CompositeDisposable()
            // apiType must match "post" or "get" exactly, in lower case. Any other value sends
            // nothing and calls neither lambda.
            if (apiType == "post") {
                compositeDisposable.add(requestInterface.performServerPostRequest(
                    header, params, apiName
                ).observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({ successData ->
                        try {
                            showProgress(false)
                            val jsonObject = JSONObject(successData.string())
                            // onResult gets the whole body re-serialised as a string; onError gets
                            // only its message field. A body without a boolean success key throws,
                            // and the catch below then dismisses the dialog without calling either
                            // lambda.
                            if (jsonObject.getBoolean("success")) {
                                onResult(jsonObject.toString())
                            } else {
                                onError(jsonObject.getString("message"))
                            }
                        } catch (e: Exception) {
                            showProgress(false)
                            e.printStackTrace()
                        }
                    }, { error ->
                        try {
                            showProgress(false)
                            // Only an HttpException carries a response; any other error (no
                            // network, timeout) leaves response null, and the progress dialog has
                            // already been dismissed above.
                            val response = (error as? HttpException)?.response()
                            // A null body string makes Gson.fromJson return null, so nothing is
                            // shown. Otherwise the error field of ErrorModel goes to
                            // apiFailureMessage rather than to the caller's onError.
                            val s = response?.errorBody()?.string()
                            val errorModel: ErrorModel? = Gson().fromJson(s, ErrorModel::class.java)
                            errorModel?.error?.let {
                                apiFailureMessage(it)
                            }
                        } catch (e: IOException) {
                            showProgress(false)
                            e.printStackTrace()
                        }
                    })
                )
            } else if (apiType == "get") {
                // Mirrors the post branch above step for step; only the ApiService method differs.
                compositeDisposable.add(requestInterface.performServerGetRequest(
                    header, params, apiName
                ).observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({ successData ->
                        try {
                            showProgress(false)
                            val jsonObject = JSONObject(successData.string())
                            if (jsonObject.getBoolean("success")) {
                                onResult(jsonObject.toString())
                            } else {
                                onError(jsonObject.getString("message"))
                            }
                        } catch (e: Exception) {
                            showProgress(false)
                            e.printStackTrace()
                        }
                    }, { error ->
                        try {
                            showProgress(false)
                            val response = (error as? HttpException)?.response()
                            val s = response?.errorBody()?.string()
                            val errorModel: ErrorModel? = Gson().fromJson(s, ErrorModel::class.java)
                            errorModel?.error?.let {
                                apiFailureMessage(it)
                            }
                        } catch (e: IOException) {
                            showProgress(false)
                            e.printStackTrace()
                        }
                    })
                )
            }
        } else {
            InternetUtils.showInternetAlert(context, false)
        }
    }

    /**
     * Dismissal errors are logged and swallowed, because the integrateApi paths may dismiss twice
     * when parsing fails after the first dismissal.
     */
    fun showProgress(show: Boolean) {
        if (show) {
            progressUtils.showProgressDialog()
        } else {
            try {
                progressUtils.dismissProgressDialog()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    companion object {

        /**
         * Reads a local time in MM/dd/yyyy HH:mm a form and rewrites it as UTC. For example, 09:30
         * entered in a zone two hours ahead of UTC comes out as 07:30 in the Z-suffixed string.
         */
        fun convertToUTC(date: String?): String? {
            val format = SimpleDateFormat("MM/dd/yyyy HH:mm a", Locale.ENGLISH)
            val formatter: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH)
            var utcStr = ""
            format.timeZone = TimeZone.getDefault()

            try {
                // A null or unparseable input makes parse throw. Only ParseException is caught, in
                // which case utcStr stays the empty string rather than null.
                val parsedDate = format.parse(date)
                formatter.timeZone = TimeZone.getTimeZone("UTC")
                utcStr = formatter.format(parsedDate)

                Log.d("Date UTC str: ", "$parsedDate $utcStr")
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return utcStr
        }

        /**
         * The inverse of convertToUTC: the string is read as UTC and printed in the device zone. A
         * 07:30 Z value shows as 09:30 in a zone two hours ahead of UTC. Both formatters use the
         * default locale here, unlike the ENGLISH locale used in convertToUTC.
         */
        fun convertToLocal(date: String?): String? {
            val sdf: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
            val format = SimpleDateFormat("MM/dd/yyyy HH:mm a")
            var localStr = ""
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            try {
                // On a ParseException the empty string is returned, not null.
                val localDate = sdf.parse(date)
                format.timeZone = TimeZone.getDefault()
                localStr = format.format(localDate)

                Log.d("Date Local str: ", "$localDate $localStr")
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return localStr
        }

        /**
         * Logs one hash line per signing certificate returned under GET_SIGNATURES. Any failure is
         * only logged, so the method never throws to the caller.
         */
        fun printHashKey(pContext: Context) {
            try {
                val info = pContext.packageManager.getPackageInfo(
                    pContext.packageName, PackageManager.GET_SIGNATURES
                )
                for (signature in info.signatures) {
                    // A fresh digest is created for each signature, so each hash covers a single
                    // certificate's bytes.
                    val md = MessageDigest.getInstance("SHA")
                    md.update(signature.toByteArray())
                    // Base64 flag 0 is DEFAULT encoding, which ends the output with a line break;
                    // that break appears in the log line.
                    val hashKey = String(Base64.encode(md.digest(), 0))
                    Log.i("DallaLin", "printHashKey() Hash Key: $hashKey")
                }
            } catch (e: NoSuchAlgorithmException) {
                Log.e("DallaLin", "printHashKey()", e)
            } catch (e: Exception) {
                Log.e("DallaLin", "printHashKey()", e)
            }
        }
    }

}
