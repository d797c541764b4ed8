/*
 * The activity reads a dallalin ID and its stored published flag from the launching intent's
 * "bundle_data" and shows the flag on a switch. Save sends an update only when the switch differs
 * from the last value the server confirmed. The update goes through ApiClient1.update_collection
 * with a Firebase auth token. A 401 reply sends control to refreshToken, which stores new tokens
 * in Pref and then repeats the update. Each network call shows a progress dialog that its
 * callbacks dismiss, and both back routes return the switch's current value.
 */
package com.dallalin.app.ui.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CompoundButton.OnCheckedChangeListener
import android.widget.ImageView
import android.widget.Switch
import androidx.core.content.ContextCompat
import com.dallalin.app.R
import com.dallalin.app.network.api.ApiClient1
import com.dallalin.app.network.model.UpdateCollectionModel
import com.dallalin.app.network.responseModel.CreateDallalinResponse
import com.dallalin.app.network.responseModel.ResetTokenAPIResponse
import com.dallalin.app.utils.Pref
import com.dallalin.app.utils.commons.AlertUtils
import com.dallalin.app.utils.commons.Navigator
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.IOException

/**
 * Lets the user flip a dallalin's published state and returns the latest value to the caller
 * through Navigator.setIntentResult.
 */
class PublishActivity : BaseActivity(), View.OnClickListener {

    lateinit var sw1: Switch
    lateinit var btnSave: Button
    lateinit var ivBack: ImageView
    /**
     * Follows the switch through the checked-change listener, and the error branch of
     * callUpdateDallalinAPI sets it back.
     */
    var isPublished = false
    /**
     * Last value known to be saved. It starts as the bundle value, becomes isPublished after a 200
     * reply, and Save compares the switch against it.
     */
    var isPublishedBundle = false
    /**
     * Stays null when the bundle has no "DallalinID", and is passed as it is into
     * update_collection.
     */
    var DallalinID: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen(this, ContextCompat.getColor(this, R.color.colorPrimaryLight))
        setContentView(R.layout.activity_publish)
        init()
    }

    private fun init() {
        sw1 = findViewById<Switch>(R.id.sw1)
        btnSave = findViewById<Button>(R.id.btnSave)
        btnSave.setOnClickListener(this)
        ivBack = findViewById<ImageView>(R.id.img_back)
        ivBack.setOnClickListener(this)
        // The listener is set before getBundleData so that setting sw1.isChecked there also copies
        // the bundle value into isPublished. For example, a bundle value of true moves the switch
        // from false to true, the listener sets isPublished to true, and Save then sends nothing.
        sw1.setOnCheckedChangeListener(OnCheckedChangeListener { compoundButton, b ->
            isPublished = b
        })

        getBundleData()
    }

    fun getBundleData() {
        if (intent != null) {
            val bundle = intent.getBundleExtra("bundle_data")
            if (bundle != null) {
                if (bundle.containsKey("DallalinID")!!) {
                    DallalinID = bundle.getString("DallalinID")
                    // getBoolean gives false when "isPublished" is absent.
                    isPublishedBundle = bundle.getBoolean("isPublished")

                    sw1.isChecked = isPublishedBundle
                }
            }
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnSave -> {
                // If nothing changed since the last confirmed value, Save sends no request and
                // shows no message.
                if (isPublished != isPublishedBundle)
                    callUpdateDallalinAPI()
            }
            R.id.img_back -> {
                val bundle = Bundle()
                bundle.putBoolean("isPublished", isPublished)
                Navigator.setIntentResult(context, bundle)
            }
        }
    }

    /**
     * This sends the same result as the header back icon; super.onBackPressed is not called here.
     */
    override fun onBackPressed() {
        val bundle = Bundle()
        bundle.putBoolean("isPublished", isPublished)
        Navigator.setIntentResult(context, bundle)
    }

    /**
     * Sends only the published flag and handles the reply by status code. A 500 shows a generic
     * error alert. A 200 records the new baseline and confirms. A 401 refreshes the token and
     * retries. Any other code shows the server's "message" and reverts the switch.
     */
    private fun callUpdateDallalinAPI() {
        var requestModel = UpdateCollectionModel()
        requestModel.published = isPublished

        progressUtils!!.showProgressDialog()

        val call = ApiClient1.getClient().update_collection(
            getAuthTokenFirebase(context),
            DallalinID, requestModel
        )
        call.enqueue(object : Callback<CreateDallalinResponse> {
            @SuppressLint("LogNotTimber")
            override fun onResponse(
                call: Call<CreateDallalinResponse>,
                response: Response<CreateDallalinResponse>
            ) {
                progressUtils!!.dismissProgressDialog()
                if (response.code() == 500) {
                    progressUtils!!.dismissProgressDialog()
                    //errorResponse
                    AlertUtils.showSimpleAlert(
                        context, true, "Error",
                        context.getString(R.string.response_error)
                    )

                    return
                } else if (response.code() == 200) {
                    progressUtils!!.dismissProgressDialog()
                    // The wording follows the value just saved: true gives the published message,
                    // false gives the unpublished one.
                    var msg = ""
                    if (isPublished)
                        msg = "DallaLin Published successfully"
                    else
                        msg = "DallaLin Unpublished successfully"

                    // Making the confirmed value the baseline means a second Save without a
                    // further toggle is skipped.
                    isPublishedBundle = isPublished

                    AlertUtils.showSimpleAlert(context, "", msg)

                } else if (response.code() == 401) {
                    // refreshToken calls this method again on success and sends whatever
                    // isPublished holds at that moment.
                    refreshToken()
                    return
                } else {
                    progressUtils!!.dismissProgressDialog()
                    if (response.errorBody() != null) {
                        try {
                            var jsonObject = JSONObject(
                                response.errorBody()!!.string()
                            )
                            // The error body must be a JSON object with a "message" key. Otherwise
                            // a JSONException leads to the generic alert below.
                            val errorMsg: String = jsonObject.get("message").toString()
                            AlertUtils.showSimpleAlert(context, "", errorMsg)
                            // Reverting happens only after the message is parsed, so an
                            // IOException or JSONException leaves the switch where the user put
                            // it. For example, the user turns publishing on, the server answers
                            // 400 with a message, and then isPublished becomes false and the
                            // switch goes off again.
                            isPublished = !isPublished
                            sw1.isChecked = isPublished
                        } catch (e: IOException) {
                            AlertUtils.showSimpleAlert(
                                context,
                                "",
                                getString(R.string.response_error)
                            )
                            e.printStackTrace()
                        } catch (e: JSONException) {
                            AlertUtils.showSimpleAlert(
                                context, "", getString(R.string.response_error)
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

            override fun onFailure(call: Call<CreateDallalinResponse>, t: Throwable) {
                progressUtils!!.dismissProgressDialog()
                //errorResponse
                AlertUtils.showSimpleAlert(
                    context, true, "Error",
                    context.getString(R.string.response_error)
                )
            }
        })
    }

    /**
     * Posts the stored refresh token, or an empty string if none is stored, under "refresh_token".
     * A 200 reply saves the new JWT as "auth_token" along with the new refresh token, then retries
     * the update. Other codes show the response body's message if there is a body, otherwise the
     * error body's "message" for a 400, and otherwise a generic alert.
     */
    fun refreshToken() {
        val map = HashMap<String, String>()
        val resfreshToken = Pref.getValue(context, "refresh_token", "")
        map["refresh_token"] = resfreshToken
        progressUtils!!.showProgressDialog()
        val call: Call<ResetTokenAPIResponse> = ApiClient1.getClient().reset_token(map)
        call.enqueue(object : Callback<ResetTokenAPIResponse> {
            override fun onResponse(
                call: Call<ResetTokenAPIResponse>,
                response: Response<ResetTokenAPIResponse>
            ) {
                progressUtils!!.dismissProgressDialog()
                if (response.code() == 500) {
                    progressUtils!!.dismissProgressDialog()
                    //errorResponse
                    AlertUtils.showSimpleAlert(
                        context, true, "Error",
                        context.getString(R.string.response_error)
                    )
                    return
                } else if (response.code() == 200) {
                    // A 200 reply is assumed to carry a body with googleLogin, and the !! throws
                    // if it does not.
                    val responseModel = response.body()!!.googleLogin
                    Pref.setValue(context, "auth_token", responseModel.jwtToken)
                    Pref.setValue(context, "refresh_token", responseModel.refreshToken)

                    // The retry runs only after both tokens are written, so callUpdateDallalinAPI
                    // reads the fresh auth token through getAuthTokenFirebase.
                    callUpdateDallalinAPI()
                } else {
                    progressUtils!!.dismissProgressDialog()
                    // A non-200 reply that still has a parsed body shows its message field.
                    if (response.body() != null) {
                        val responseModel = response.body()!!
                        //success message or failed message
                        AlertUtils.showSimpleAlert(context, "", responseModel.message)
                    } else {
                        // Only a 400 reply without a body gets its error body's "message" parsed.
                        // Every other code falls through to the generic alert.
                        if (response.code() == 400) {
                            if (response.errorBody() != null) {
                                try {
                                    var jsonObject = JSONObject(
                                        response.errorBody()!!.string()
                                    )
                                    val errorMsg: String = jsonObject.get("message").toString()
                                    AlertUtils.showSimpleAlert(context, "", errorMsg)
                                } catch (e: IOException) {
                                    AlertUtils.showSimpleAlert(
                                        context,
                                        "",
                                        getString(R.string.response_error)
                                    )
                                    e.printStackTrace()
                                } catch (e: JSONException) {
                                    AlertUtils.showSimpleAlert(
                                        context, "", getString(R.string.response_error)
                                    )
                                    e.printStackTrace()
                                }
                            } else {
                                AlertUtils.showSimpleAlert(
                                    context, "", getString(R.string.response_error)
                                )
                            }
                        } else {
                            AlertUtils.showSimpleAlert(
                                context, "", getString(R.string.response_error)
                            )
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResetTokenAPIResponse>, t: Throwable) {
                progressUtils!!.dismissProgressDialog()
                //errorResponse
                AlertUtils.showSimpleAlert(
                    context, true, "Error",
                    context.getString(R.string.response_error)
                )
            }
        })
    }
}
