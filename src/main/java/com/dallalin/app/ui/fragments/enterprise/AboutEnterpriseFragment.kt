/*
 * Shows the current enterprise's name, owner email and logo, fetched from the server each time the
 * fragment resumes. onResume calls init, which calls getEnterpriseDataAPI; that request sends the
 * stored enterprise_id with an auth token and fills the form on a 200. A 401 hands control to
 * refreshToken, which trades the stored refresh token for new auth and refresh tokens, saves both
 * through Pref and then calls getEnterpriseDataAPI again. Both request callbacks share the
 * fragment's progress dialog and report errors through AlertUtils alerts.
 */
package com.dallalin.app.ui.fragments.enterprise

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.bumptech.glide.Glide
import com.dallalin.app.R
import com.dallalin.app.network.api.ApiClient1
import com.dallalin.app.network.api.ApiClient2
import com.dallalin.app.network.responseModel.AboutEnterpriseResponseModel
import com.dallalin.app.network.responseModel.ResetTokenAPIResponse
import com.dallalin.app.ui.fragments.BaseFragment
import com.dallalin.app.utils.Pref
import com.dallalin.app.utils.commons.AlertUtils
import com.dallalin.app.utils.commons.ImageUtils
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AboutEnterpriseFragment : BaseFragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.activity_enterprise_about, container, false)
    }

    fun init() {
        getEnterpriseDataAPI()
    }

    override fun onResume() {
        super.onResume()
        // Fetching again on every resume keeps the form current after the user comes back from
        // another screen, at the cost of a network call and a progress dialog each time.
        init()
    }

    /**
     * Loads the enterprise details and shows them in the form
     */
    private fun getEnterpriseDataAPI() {
        // The request body holds the single key enterprise_id; the Pref read passes "" as its
        // default value, and whatever value it returns is sent as is.
        var map = HashMap<String, String>()
        val enterpriseId = Pref.getValue(context, "enterprise_id", "")
        map.put("enterprise_id", enterpriseId)
        // Both onResponse and onFailure dismiss this dialog first, so every outcome of the call
        // closes it.
        progressUtils.showProgressDialog()
        val response = ApiClient2.getClient()
            .get_enterprise_data(getAuthTokenFirebase(context), map)
        response.enqueue(object : Callback<AboutEnterpriseResponseModel> {
            override fun onResponse(
                call: Call<AboutEnterpriseResponseModel>,
                response: Response<AboutEnterpriseResponseModel>
            ) {
                // Because the dialog is dismissed before branching, the dismiss calls inside each
                // branch repeat it; the 401 branch then opens a new dialog through refreshToken.
                progressUtils.dismissProgressDialog()
                when {
                    response.code() == 500 -> {
                        progressUtils.dismissProgressDialog()
                        AlertUtils.showSimpleAlert(
                            context, true, "Error",
                            context.getString(R.string.response_error)
                        )
                    }
                    response.code() == 200 -> {
                        progressUtils.dismissProgressDialog()
                        // The !! throws if a 200 arrives without a parsed body; the nested
                        // data.enterprise fields feed the two EditTexts and the logo.
                        val data = response.body()!!
                        val enterprise = data.data.enterprise
                        getView()?.findViewById<EditText>(R.id.edt_enterprise_name)?.setText(enterprise.name)
                        getView()?.findViewById<EditText>(R.id.edt_enterprise_owner)?.setText(enterprise.owner_email)
                        // Loads the logo from the response into a rounded target with corner value
                        // 50f on img_workspace_add_image, centre-cropping not applied here unlike
                        // the workspace icon elsewhere.
                        Glide.with(context).asBitmap().load(enterprise.enterprise_logo)
                            .into(
                                ImageUtils.getRoundedImageTarget(
                                    context,
                                    getView()?.findViewById(R.id.img_workspace_add_image),
                                    50f
                                )
                            )
                    }
                    response.code() == 401 -> {
                        // For a rejected token, refreshToken fetches new tokens and, on success,
                        // calls this method again, so each 401 leads to one refresh followed by a
                        // full repeat of this request.
                        refreshToken()
                    }
                    response.code() == 410 -> {
                        progressUtils.dismissProgressDialog()
                        if (response.errorBody() != null) {
                            try {
                                // errorBody().string() consumes the body, so it is read only once
                                // here; a body such as {"message":"Session expired"} shows the
                                // alert text Session expired.
                                val errorObject = JSONObject(
                                    response.errorBody()!!
                                        .string()
                                )
                                // Only this path passes logOut as the alert's lambda; the fallback
                                // alerts for a 410 below do not.
                                AlertUtils.showSimpleAlert(
                                    context,
                                    "",
                                    errorObject.get("message").toString()
                                ) {
                                    logOut()
                                }
                            } catch (e: IOException) {
                                // An IOException here comes from reading the error body.
                                AlertUtils.showSimpleAlert(
                                    context,
                                    "",
                                    getString(R.string.response_error)
                                )
                                e.printStackTrace()
                            } catch (e: JSONException) {
                                // JSONObject throws JSONException for text that is not a JSON
                                // object, and get throws it for a missing message key, for example
                                // {"error":"x"}; both cases fall back to the generic
                                // response_error text.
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
                        // Any other code, such as 403 or 404, shows the server's message the same
                        // way as a 410 but without logging out.
                        if (response.errorBody() != null) {
                            try {
                                val errorObject = JSONObject(response.errorBody()!!.string())
                                AlertUtils.showSimpleAlert(
                                    context,
                                    "",
                                    errorObject.get("message").toString()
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
            }

            // Transport failures, and bodies the Retrofit converter cannot parse, end here with
            // the same generic alert as a 500.
            override fun onFailure(call: Call<AboutEnterpriseResponseModel>, t: Throwable) {
                progressUtils.dismissProgressDialog()
                AlertUtils.showSimpleAlert(
                    context, true, "Error",
                    context.getString(R.string.response_error)
                )
            }
        })
    }

    /**
     * Called from the 401 branch; it uses ApiClient1 rather than ApiClient2 and passes only the
     * map holding the stored refresh_token.
     */
    fun refreshToken() {
        var map = HashMap<String, String>()
        val refreshToken = Pref.getValue(context, "refresh_token", "")
        map.put("refresh_token", refreshToken)
        progressUtils.showProgressDialog()
        val response = ApiClient1.getClient()
            .reset_token(map)
        response.enqueue(object : Callback<ResetTokenAPIResponse> {
            override fun onResponse(
                call: Call<ResetTokenAPIResponse>,
                response: Response<ResetTokenAPIResponse>
            ) {
                progressUtils.dismissProgressDialog()
                when (response.code()) {
                    500 -> {
                        progressUtils.dismissProgressDialog()
                        AlertUtils.showSimpleAlert(
                            context, true, "Error",
                            context.getString(R.string.response_error)
                        )
                    }
                    200 -> {
                        val data = response.body()!!
                        val googleLoginResponse = data.googleLogin
                        // Both tokens are written before the retry; the next refreshToken call
                        // reads refresh_token from Pref, so it uses the value saved here.
                        Pref.setValue(
                            context,
                            "auth_token",
                            googleLoginResponse.jwtToken
                        )
                        Pref.setValue(
                            context,
                            "refresh_token",
                            googleLoginResponse.refreshToken
                        )
                        // Repeats the original lookup, which reopens the progress dialog and reads
                        // enterprise_id again.
                        getEnterpriseDataAPI()
                    }
                    else -> {
                        progressUtils.dismissProgressDialog()
                        // Retrofit fills body() only for 2xx codes, so this branch catches a
                        // success code other than 200 and shows its message field.
                        if (response.body() != null) {
                            val data = response.body()!!
                            AlertUtils.showSimpleAlert(context, "", data.message)
                        } else if (response.code() == 400) {
                            if (response.errorBody() != null) {
                                try {
                                    val errorObject = JSONObject(
                                        response.errorBody()!!
                                            .string()
                                    )
                                    AlertUtils.showSimpleAlert(
                                        context,
                                        "",
                                        errorObject.get("message").toString()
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

            // A network failure during the refresh leaves the stored tokens unchanged and does not
            // repeat the enterprise request.
            override fun onFailure(call: Call<ResetTokenAPIResponse>, t: Throwable) {
                progressUtils.dismissProgressDialog()
                AlertUtils.showSimpleAlert(
                    context, true, "Error",
                    context.getString(R.string.response_error)
                )
            }
        })
    }
}
