/*
 * Lets the user create a new workspace or edit an existing one, with a name, a hidden domain
 * field, an owner picked on another screen and an optional cropped logo. Edit mode is chosen once,
 * when getBundleData finds a workspace in the launching intent, and the save button then calls
 * either the create or the edit request. The image flow runs from the bottom sheet through a
 * permission check and a camera or gallery launch to CropImageActivity, whose result sets
 * croppedImageUri. A non-null croppedImageUri makes both save paths upload a multipart form
 * instead of a plain field map. A 401 on create calls refreshToken, which stores the new tokens
 * and sends the create request again.
 */
package com.dallalin.app.ui.activity.enterprise

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.PersistableBundle
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.dallalin.app.R
import com.dallalin.app.network.api.ApiClient1
import com.dallalin.app.network.responseModel.CreateWorkSpaceAPIResponseModel
import com.dallalin.app.network.responseModel.ManageWorkspaceResponseModel
import com.dallalin.app.network.responseModel.ResetTokenAPIResponse
import com.dallalin.app.network.responseModel.WorkspacesBean
import com.dallalin.app.ui.activity.BaseActivity
import com.dallalin.app.ui.activity.CropImageActivity
import com.dallalin.app.utils.Pref
import com.dallalin.app.utils.commons.AlertUtils
import com.dallalin.app.utils.commons.FileUtil
import com.dallalin.app.utils.commons.ImageUtils
import com.dallalin.app.utils.commons.LogM
import com.dallalin.app.utils.commons.Navigator
import com.dallalin.app.utils.commons.ValidationManager
import com.dallalin.app.utils.permission.Permission
import com.dallalin.app.utils.permission.PermissionUtils

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap

import kotlinx.android.synthetic.main.dialog_add_workspace.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Relies on BaseActivity for context, progressUtils, bottomSheets, getApiClient and the two
 * auth-token getters used below.
 */
class AddWorkspaceActivity : BaseActivity() {
    /**
     * Assigned each time showAddImageOptions opens the sheet; the camera and gallery listeners
     * dismiss it, so they assume the sheet was opened first.
     */
    lateinit var bottomSheetDialog: BottomSheetDialog
    /**
     * Source image for cropping: either the FileProvider URI made before a camera launch or the
     * URI returned by the gallery; it is lateinit, so reading it before either assignment throws,
     * which is why onSaveInstanceState checks isInitialized.
     */
    private lateinit var selectedImageUri: Uri
    /**
     * Stays null until the crop screen returns a non-empty path; once set, both save paths send
     * the image as a multipart display_picture part.
     */
    private var croppedImageUri: Uri? = null
    /**
     * Absolute path of the most recent temp file created for a camera capture.
     */
    lateinit var currentPhotoPath: String
    /**
     * Assigned only when a permission is denied permanently; openSettingsClickListener dismisses
     * it before opening the app settings.
     */
    private lateinit var permissionDialog: Dialog
    /**
     * Holds the attributes from a successful create response.
     */
    var workSpaceData: CreateWorkSpaceAPIResponseModel.DataEntity.AttributesEntity? = null
    /**
     * Sent as its string form, "false" or "true", in the edit request's del_image field.
     */
    private var del_image = false
    /**
     * A non-null value means edit mode; it is set only from the intent bundle in getBundleData.
     */
    private var workspaceObj: WorkspacesBean? = null
    /**
     * Stays empty until the owner picker returns under request code 209; the edit path falls back
     * to the workspace's own owner_id while it is still empty.
     */
    private var ownerId: String = ""
    /**
     * Size of the cropped image in whole mebibytes, as worked out in onActivityResult for request
     * 103.
     */
    private var lengthBmp = 0.0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen(this, ContextCompat.getColor(this, R.color.colorPrimaryLight))
        setContentView(R.layout.dialog_add_workspace)
        // Runs after setContentView because the synthetic view references it uses need the
        // inflated layout.
        init()
    }


    /**
     * Wires every click listener first, then hides the domain row, and loads any edit data last so
     * that the edit values overwrite the create-mode defaults.
     */
    fun init() {
        img_edit_profile_image.setOnClickListener {
            showAddImageOptions()
        }
        ivBack.setOnClickListener {
            finish()
        }

        // The mode depends only on workspaceObj; name validation runs on the create path but not
        // on the edit path.
        btn_save.setOnClickListener {
            if (workspaceObj == null) {
                if (validateWorkSpaceName()) {
                    callCreateWorkSpaceAPI()
                }
            } else {
                callEditWorkSpaceAPI()
            }
        }


        // The domain row is hidden, but the edt_domain text is still sent as who_can_join by both
        // the create and the edit requests.
        ll_domain.visibility = View.GONE

        tv_account_type.setOnClickListener {
            // 209: owner selection result
            Navigator.startNewActivity(
                context,
                SpinnerListActivity(), null,
                209
            )
        }

        // In edit mode this fills the fields and disables the owner picker that was wired just
        // above.
        getBundleData()
    }

    /**
     * Checks emptiness first and then the raw character count: a 2-character name gets
     * err_ws_name, 3 to 25 characters pass, and 26 fails again. Each failure puts the error on the
     * field and focuses it.
     */
    private fun validateWorkSpaceName(): Boolean {
        var valid = false
        if (!ValidationManager.isEditTextValid(edt_workspace_name)) {
            edt_workspace_name.error = getString(R.string.err_msg_empty_work_space_name)
            edt_workspace_name.requestFocus()
        } else if (edt_workspace_name.text.length < 3 || edt_workspace_name.text.length > 25) {
            edt_workspace_name.error = getString(R.string.err_ws_name)
            edt_workspace_name.requestFocus()
        } else {
            edt_workspace_name.error = null
            valid = true
        }
        return valid
    }

    fun getBundleData() {
        // If the "bundle_data" extra is missing, nothing below runs and the screen stays in create
        // mode.
        val bundle = intent.getBundleExtra("bundle_data")

        bundle?.let {
            // The !! means a bundle that lacks "workspace_obj" throws here rather than falling
            // back to create mode.
            workspaceObj = it.getParcelable("workspace_obj")!!
            edt_domain.setText(workspaceObj!!.who_can_join)
            edt_workspace_name.setText(workspaceObj!!.name)
            tv_account_type.setText(workspaceObj!!.owner_name)
            // Shows the existing logo in the same rounded Glide target that a newly cropped image
            // uses later.
            Glide.with(context).asBitmap()
                .load(workspaceObj!!.workspace_logo)
                .into(
                    ImageUtils.getRoundedImageTarget(
                        context,
                        img_add_image,
                        50f
                    )
                )

            // The owner can't be changed while editing, so the picker is disabled and dimmed to
            // half opacity.
            tv_account_type.isEnabled = false
            tv_account_type.alpha = 0.5f

            if (workspaceObj != null) {
                tvTitle.text = "Edit Workspace"
            }
        }
    }

    /**
     * Builds the create request in one of two forms, depending on croppedImageUri, and
     * authenticates both with getAuthTokenFirebase. Only an HTTP 200 counts as success: it stores
     * the attributes and shows the server message, whose callback finishes the screen. A 401 goes
     * to refreshToken, and any other code shows the "message" field from the JSON error body, or a
     * generic error.
     */
    private fun callCreateWorkSpaceAPI() {


        if (croppedImageUri != null) {
            progressUtils.showProgressDialog()
            // Parses a fresh Uri from the stored URI's string form.
            val croppedImage = Uri.parse(croppedImageUri.toString())
            try {
                // FileUtil turns the content URI into a File for upload; an IOException from here
                // on skips the request and is only printed.
                val fileLogo = FileUtil.from(context, croppedImage)

                // The image and every text field below are sent with the multipart/form-data media
                // type.
                val profile = RequestBody.create(MediaType.parse("multipart/form-data"), fileLogo)
                // The image part is named display_picture and keeps the local file's own name.
                val profilePart = MultipartBody.Part.createFormData(
                    "display_picture",
                    fileLogo.name, profile
                )

                val email = RequestBody.create(
                    MediaType.parse("multipart/form-data"),
                    Pref.getValue(context, "email", "")
                )
                val name = RequestBody.create(
                    MediaType.parse("multipart/form-data"),
                    edt_workspace_name.text.toString()
                )
                // The stored "workSpaceId" preference is sent as a part here, while the map branch
                // sends the same value under the key current_workspace_id.
                val workSpaceId =
                    RequestBody.create(
                        MediaType.parse("multipart/form-data"),
                        Pref.getValue(context, "workSpaceId", "")
                    )
                val enterprise_id =
                    RequestBody.create(
                        MediaType.parse("multipart/form-data"),
                        Pref.getValue(context, "enterprise_id", "")
                    )
                // This is sent as an empty string when no owner has been picked.
                val owner_id = RequestBody.create(MediaType.parse("multipart/form-data"), ownerId)

                val who_can_join =
                    RequestBody.create(
                        MediaType.parse("multipart/form-data"),
                        edt_domain.text.toString()
                    )
                getApiClient(context).create_enterprise_workspace(
                    this.getAuthTokenFirebase(context),
                    email,
                    name,
                    workSpaceId,
                    enterprise_id,
                    owner_id,
                    who_can_join,
                    profilePart
                ).enqueue(object : Callback<CreateWorkSpaceAPIResponseModel> {

                    override fun onResponse(
                        call: Call<CreateWorkSpaceAPIResponseModel>,
                        response: Response<CreateWorkSpaceAPIResponseModel>
                    ) {
                        progressUtils.dismissProgressDialog()
                        if (response.code() == 200) {
                            workSpaceData = response.body()!!.data.attributes
                            AlertUtils.showSimpleAlert(
                                context,
                                "",
                                response.body()!!.message
                            ) { finish() }
                        } else if (response.code() == 401) {
                            // refreshToken calls this method again after it stores the new tokens,
                            // so the form values are read from the views a second time.
                            refreshToken()
                        } else {
                            progressUtils.dismissProgressDialog()
                            if (response.errorBody() != null) {
                                try {
                                    // The error body can be read only once through string(); a
                                    // body that isn't JSON, or that has no "message" key, raises
                                    // JSONException and falls back to the generic alert.
                                    val jsonObject = JSONObject(response.errorBody()!!.string())
                                    val errorMessage = jsonObject["message"].toString()
                                    AlertUtils.showSimpleAlert(context, "", errorMessage)
                                } catch (ex: IOException) {
                                    AlertUtils.showSimpleAlert(
                                        context,
                                        "",
                                        getString(R.string.response_error)
                                    )
                                    ex.printStackTrace()
                                } catch (exc: JSONException) {
                                    AlertUtils.showSimpleAlert(
                                        context,
                                        "",
                                        getString(R.string.response_error)
                                    )
                                    exc.printStackTrace()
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

                    // Runs for transport or conversion failures, not for HTTP error codes, which
                    // arrive in onResponse.
                    override fun onFailure(call: Call<CreateWorkSpaceAPIResponseModel>, t: Throwable) {
                        progressUtils.dismissProgressDialog()
                        AlertUtils.showSimpleAlert(
                            context,
                            true,
                            "Error", context.getString(R.string.response_error)
                        )
                    }

                })
            } catch (e: IOException) {
                e.printStackTrace()
            }
        } else {
            progressUtils.showProgressDialog()
            // Without an image, the same fields go out as a plain string map; the only difference
            // is the current_workspace_id key.
            val request = HashMap<String, String>()
            request["email"] = Pref.getValue(context, "email", "")
            request["name"] = edt_workspace_name.text.toString()
            request["current_workspace_id"] = Pref.getValue(context, "workSpaceId", "")
            request["enterprise_id"] = Pref.getValue(context, "enterprise_id", "")
            request["who_can_join"] = edt_domain.text.toString()
            request["owner_id"] = ownerId

            getApiClient(context).create_workspace(this.getAuthTokenFirebase(context), request).enqueue(object : Callback<CreateWorkSpaceAPIResponseModel?> {
                override fun onResponse(
                    call: Call<CreateWorkSpaceAPIResponseModel?>,
                    response: Response<CreateWorkSpaceAPIResponseModel?>
                ) {
                    progressUtils.dismissProgressDialog()

                    if (response.code() == 200) {
                        AlertUtils.showSimpleAlert(context, "", response.body()!!.message) { finish() }
                        workSpaceData = response.body()!!.data.attributes

                    } else if (response.code() == 401) {
                        refreshToken()
                    } else {
                        progressUtils.dismissProgressDialog()
                        if (response.errorBody() != null) {
                            try {
                                val jsonObject = JSONObject(response.errorBody()!!.string())
                                val errorMessage = jsonObject["message"].toString()
                                AlertUtils.showSimpleAlert(context, "", errorMessage)
                            } catch (ex: IOException) {
                                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error))
                                ex.printStackTrace()
                            } catch (exc: JSONException) {
                                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error))
                                exc.printStackTrace()
                            }
                        } else {
                            AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error))
                        }
                    }
                }

                override fun onFailure(call: Call<CreateWorkSpaceAPIResponseModel?>, t: Throwable) {
                    progressUtils.dismissProgressDialog()
                    AlertUtils.showSimpleAlert(
                        context,
                        true,
                        "Error", context.getString(R.string.response_error)
                    )
                }
            })

        }
    }

    /**
     * Sends the stored refresh_token through ApiClient1 without an auth header. On a 200 it saves
     * the new jwtToken and refreshToken and repeats the create call. A 500 shows the generic
     * error, and other codes show the body's message, or the error-body message for a 400.
     */
    fun refreshToken() {
        val request = HashMap<String, String>()
        request["refresh_token"] = Pref.getValue(context, "refresh_token", "")

        // This shows a new progress dialog, because the 401 branch that leads here has already
        // dismissed its own.
        progressUtils!!.showProgressDialog()

        ApiClient1.getClient().reset_token(request!!).enqueue(object : Callback<ResetTokenAPIResponse?> {
            override fun onResponse(
                call: Call<ResetTokenAPIResponse?>,
                response: Response<ResetTokenAPIResponse?>
            ) {
                progressUtils!!.dismissProgressDialog()
                if (response.code() == 500) {
                    progressUtils!!.dismissProgressDialog()
                    AlertUtils.showSimpleAlert(
                        context,
                        true,
                        "Error",
                        context.getString(R.string.response_error)
                    )
                } else if (response.code() == 200) {
                    val mainData = response.body()!!
                    val loginResponseModel = mainData.googleLogin
                    // The new tokens overwrite the auth_token and refresh_token preferences before
                    // the create call is sent again.
                    Pref.setValue(context, "auth_token", loginResponseModel.jwtToken)
                    Pref.setValue(context, "refresh_token", loginResponseModel.refreshToken)
                    callCreateWorkSpaceAPI()
                } else {
                    progressUtils!!.dismissProgressDialog()
                    // For codes other than 200 and 500, a parsed body's message is shown first;
                    // only when there is no body does a 400 read the JSON error body.
                    if (response.body() != null) {
                        AlertUtils.showSimpleAlert(context, "", response.body()!!.message)
                    } else if (response.code() == 400) {
                        if (response.errorBody() != null) {
                            try {
                                val jsonObject = JSONObject(response.errorBody()!!.string())
                                val errorMessage = jsonObject["message"].toString()
                                AlertUtils.showSimpleAlert(context, "", errorMessage)
                            } catch (ex: IOException) {
                                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error))
                                ex.printStackTrace()
                            } catch (exc: JSONException) {
                                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error))
                                exc.printStackTrace()
                            }
                        } else {
                            AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error))
                        }
                    } else {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error))
                    }
                }


            }

            override fun onFailure(call: Call<ResetTokenAPIResponse?>, t: Throwable) {
                progressUtils!!.dismissProgressDialog()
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
     * Sends the edit either as a multipart form, when a new cropped image exists, or as a plain
     * map. Both forms use getAuthToken rather than the Firebase token getter used by create.
     */
    private fun callEditWorkSpaceAPI() {

        // If no new owner was picked, the workspace's current owner is kept; toString converts
        // whatever type owner_id has into the string the map needs.
        if (ownerId == "") {
            ownerId = workspaceObj!!.owner_id.toString()
        }

        val request = HashMap<String, String>()
        request["workspace_id"] = workspaceObj!!.id
        request["name"] = edt_workspace_name.text.toString()
        request["who_can_join"] = edt_domain.text.toString()
        request["owner_id"] = ownerId
        // do_not_disturb is always sent as an empty string on both edit paths.
        request["do_not_disturb"] = ""
        request["del_image"] = del_image.toString()
        request["enterprise_id"] = Pref.getValue(context, "enterprise_id", "")

        // The map key is present only when croppedImageUri is non-null, so the check below chooses
        // the same branch that a null check would.
        if (croppedImageUri != null) {
            request["display_picture"] = croppedImageUri.toString()
        }

        if (request.containsKey("display_picture")) {
            progressUtils.showProgressDialog()

            try {
                // The image URI goes back through its string form from the map before FileUtil
                // reads the file.
                val selectedImage = Uri.parse(request["display_picture"])
                val fileImage = FileUtil.from(context, selectedImage)
                val dp = RequestBody.create(MediaType.parse("multipart/form-data"), fileImage)
                val dp_part = MultipartBody.Part.createFormData(
                    "display_picture",
                    fileImage.name,
                    dp
                )

                // Each map value is wrapped in its own text part, so the multipart fields match
                // the map branch's keys one for one.
                val domain = RequestBody.create(
                    MediaType.parse("multipart/form-data"),
                    request["who_can_join"]
                )
                val do_not_disturb = RequestBody.create(
                    MediaType.parse("multipart/form-data"),
                    request["do_not_disturb"]
                )
                val workspace_id = RequestBody.create(
                    MediaType.parse("multipart/form-data"),
                    request["workspace_id"]
                )
                val delImage = RequestBody.create(
                    MediaType.parse("multipart/form-data"),
                    request["del_image"]
                )
                val name = RequestBody.create(
                    MediaType.parse("multipart/form-data"),
                    request["name"]
                )
                val owner_id = RequestBody.create(
                    MediaType.parse("multipart/form-data"),
                    request["owner_id"]
                )
                val enterprise_id = RequestBody.create(
                    MediaType.parse("multipart/form-data"),
                    request["enterprise_id"]
                )

                getApiClient(context).manage_enterprise_workspace(
                    this.getAuthToken(context),
                    domain,
                    name,
                    do_not_disturb,
                    workspace_id,
                    enterprise_id,
                    owner_id,
                    delImage,
                    dp_part
                ).enqueue(object : Callback<ManageWorkspaceResponseModel> {
                    override fun onResponse(
                        call: Call<ManageWorkspaceResponseModel>,
                        response: Response<ManageWorkspaceResponseModel>
                    ) {
                        progressUtils.dismissProgressDialog()
                        // On the multipart edit path the body message is shown for every response
                        // code. A null body, as on error responses, shows the generic error.
                        val body = response.body()
                        if (body != null) {
                            AlertUtils.showSimpleAlert(context, "", body.message) { finish() }
                        } else {
                            AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error))
                        }
                    }

                    override fun onFailure(
                        call: Call<ManageWorkspaceResponseModel>,
                        t: Throwable
                    ) {
                        progressUtils.dismissProgressDialog()
                        AlertUtils.showSimpleAlert(
                            context,
                            true,
                            "Error", context.getString(R.string.response_error)
                        )
                    }
                })
            } catch (e: IOException) {
                e.printStackTrace()
            }
        } else {
            progressUtils.showProgressDialog()
            // On the plain-map path the response body is logged as JSON through Gson before the
            // status code is checked.
            getApiClient(context).manage_workspace(this.getAuthToken(context), request).enqueue(object : Callback<ManageWorkspaceResponseModel?> {
                override fun onResponse(
                    call: Call<ManageWorkspaceResponseModel?>,
                    response: Response<ManageWorkspaceResponseModel?>
                ) {
                    progressUtils.dismissProgressDialog()
                    LogM.e("SpinnerData1: ${Gson().toJson(response.body())}")
                    if (response.code() == 200) {
                        // A 200 shows the server message and finishes the screen when the alert is
                        // dismissed.
                        AlertUtils.showSimpleAlert(context, "", response.body()!!.message) { finish() }
                    }
                }

                override fun onFailure(call: Call<ManageWorkspaceResponseModel?>, t: Throwable) {
                    progressUtils.dismissProgressDialog()
                    AlertUtils.showSimpleAlert(
                        context,
                        true,
                        "Error", context.getString(R.string.response_error)
                    )
                }
            })
        }
    }

    /**
     * The two listeners passed in are properties set up when the activity is constructed, so they
     * already exist whenever the sheet is opened.
     */
    private fun showAddImageOptions() {
        bottomSheetDialog = bottomSheets.openImageSelectionBottomDialog(
            context, cameraOnClickListener, galleryOnClickListener
        )
    }

    /**
     * Checks the camera permission first and then dismisses the sheet; the capture itself starts
     * inside checkPermissions or after the permission result.
     */
    private val cameraOnClickListener: View.OnClickListener = View.OnClickListener {
        checkPermissions(Permission.CAMERA, "CAMERA")
        bottomSheetDialog.dismiss()
    }

    private val galleryOnClickListener: View.OnClickListener = View.OnClickListener {
        // The gallery path is gated on the WRITE_EXTERNAL_STORAGE permission.
        checkPermissions(Permission.WRITE_EXTERNAL_STORAGE, "GALLERY")
        bottomSheetDialog.dismiss()
    }

    /**
     * Closes the permanently-denied alert and sends the user to this app's settings page.
     */
    private val openSettingsClickListener: View.OnClickListener = View.OnClickListener {
        permissionDialog.dismiss()
        PermissionUtils.openApplicationSettings(context)
    }

    /**
     * Below Marshmallow, runtime checks are skipped and the image source opens at once. Otherwise
     * a granted permission opens it, a permanently denied one shows the settings alert, and
     * anything else requests permissions: CAMERA plus WRITE_EXTERNAL_STORAGE under 105 for the
     * camera, or WRITE_EXTERNAL_STORAGE alone under 106 for the gallery. The type is compared
     * without regard to case, and any other string does nothing.
     */
    private fun checkPermissions(permission: Permission, type: String) {
        if (PermissionUtils.isMarshmallowOrHigher()) {
            if (PermissionUtils.isGranted(context, permission)) {
                if (type.equals("CAMERA", ignoreCase = true)) {
                    selectImage("CAMERA")
                } else if (type.equals("GALLERY", ignoreCase = true)) {
                    selectImage("GALLERY")
                }
            } else {
                // The Permission value's toString() is passed as the permission name.
                if (PermissionUtils.isPermissionDeniedForever(context, permission.toString())) {
                    permissionDialog = AlertUtils.showSimpleAlert(
                        context,
                        "Permissions required",
                        "Without permission DallaLin is unable to get photo for workspace. Allow the permission from the Settings.",
                        openSettingsClickListener
                    )
                } else {
                    if (type.equals("CAMERA", ignoreCase = true)) {
                        ActivityCompat.requestPermissions(
                            context, arrayOf(
                                Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ), 105
                        )
                    } else if (type.equals("GALLERY", ignoreCase = true)) {
                        ActivityCompat.requestPermissions(
                            context, arrayOf(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ), 106
                        )
                    }
                }
            }
        } else {
            if (type.equals("CAMERA", ignoreCase = true)) {
                selectImage("CAMERA")
            } else if (type.equals("GALLERY", ignoreCase = true)) {
                selectImage("GALLERY")
            }
        }
    }

    /**
     * The camera branch writes the full-size photo into a new temp file through EXTRA_OUTPUT, so
     * result 101 brings back no data and the crop step reads selectedImageUri instead. The gallery
     * branch opens ACTION_PICK for images inside a chooser under request 102.
     */
    private fun selectImage(type: String) {
        if (type.equals("CAMERA", ignoreCase = true)) {
            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // Ensure that there's a camera activity to handle the intent
            if (takePictureIntent.resolveActivity(context.packageManager) != null) {
                // Create the File where the photo should go
                var photoFile: File? = null
                try {
                    photoFile = createImageFile()
                } catch (ex: IOException) {
                    // Error occurred while creating the File
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // This is set before the camera launches and has to survive the activity being
                    // recreated, which is what onSaveInstanceState and onRestoreInstanceState
                    // handle.
                    selectedImageUri =
                        FileProvider.getUriForFile(
                            context,
                            "com.dallalin.app.fileprovider",
                            photoFile
                        )

                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, selectedImageUri)
                    // The result arrives in onActivityResult under request 101.
                    startActivityForResult(takePictureIntent, 101)
                }
            }

        } else {
            val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            intent.type = "image/*"
            startActivityForResult(
                Intent.createChooser(intent, "Choose workspace image using"),
                102
            )
        }
    }

    /**
     * The file name is "JPEG_", a timestamp in yyyyMMdd_HHmmss format and "_", and createTempFile
     * adds random characters before the ".jpg" suffix. getExternalFilesDir can return null, and
     * File.createTempFile then uses the system's default temp directory.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        val storageDir: File? = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val image = File.createTempFile(
            imageFileName,
            /* prefix */
            ".jpg",
            /* suffix */
            storageDir
            /* directory */
        )

        currentPhotoPath = image.absolutePath
        return image
    }

    /**
     * Saves the camera URI only if it has been assigned, because reading an unassigned lateinit
     * property throws.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        if (::selectedImageUri.isInitialized) {
            outState.putString("selectedImageUri", selectedImageUri.toString())
        }
        super.onSaveInstanceState(outState)
    }

    /**
     * Android calls this variant only for activities declared with a persistable mode; it writes
     * under the same key.
     */
    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        outState.putString("selectedImageUri", selectedImageUri.toString())
        super.onSaveInstanceState(outState, outPersistentState)
    }

    /**
     * If the key is missing, selectedImageUri stays unassigned.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        val imageUri = savedInstanceState.getString("selectedImageUri")
        if (imageUri != null)
            selectedImageUri = Uri.parse(imageUri)

    }

    /**
     * Sends the image URI's string form as IMAGE_PATH; the cropped path comes back under request
     * 103.
     */
    private fun cropImage(imageUri: Uri) {
        val bundle = Bundle()
        bundle.putString("IMAGE_PATH", imageUri.toString())
        Navigator.startNewActivity(
            context,
            CropImageActivity(), bundle,
            103
        )
    }


    /**
     * Results other than RESULT_OK, such as a cancel, are ignored. 209 carries the picked owner,
     * 101 a finished camera capture, 102 a gallery pick and 103 the crop output.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                209 -> {
                    if (data?.extras != null && data.extras!!.containsKey("owner_id")) {
                        // The owner id is used by both save paths, while the name shown in
                        // tv_account_type is only for display.
                        ownerId = data.extras!!.getString("owner_id").toString()
                        val ownerName = data.extras!!.getString("owner_name")
                        tv_account_type.text = ownerName
                    }
                }
                101 -> {
                    cropImage(selectedImageUri)
                }
                102 -> {
                    Log.e(
                        "log_tag",
                        "gallary end:" + System.currentTimeMillis() / 1000
                    )
                    // The URI the gallery picked replaces selectedImageUri and is sent straight to
                    // the crop screen.
                    selectedImageUri = data!!.data!!
                    cropImage(selectedImageUri)
                }
                103 -> {
                    if (data != null && data.extras != null && data.extras!!.containsKey("CROPPED_IMAGE_PATH")) {

                        val pictureData = data.extras!!.getString("CROPPED_IMAGE_PATH")
                        // On an empty path croppedImageUri keeps any earlier crop, so the preview
                        // below can still load the previous image.
                        if (TextUtils.isEmpty(pictureData)) {
                            Toast.makeText(context, "Path is blank", Toast.LENGTH_SHORT).show()
                        } else {
                            croppedImageUri = Uri.parse(pictureData)

                            // The size is measured by re-encoding the bitmap as JPEG at quality
                            // 100, not by reading the file's length. Both divisions are integer
                            // divisions: 23,000,000 bytes gives 22,460 KiB, then 21, and 21.0 > 20
                            // shows the alert; 21,000,000 bytes gives 20,507 and then 20, which
                            // passes. The alert only warns, and croppedImageUri stays set for
                            // upload.
                            val bmp = MediaStore.Images.Media.getBitmap(contentResolver, croppedImageUri)
                            val byteArrayOutputStream = ByteArrayOutputStream()
                            bmp.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)
                            val byteArray = byteArrayOutputStream.toByteArray()
                            val bmpSize = byteArray.size / 1024
                            lengthBmp = (bmpSize / 1024).toDouble()

                            if (lengthBmp > 20) {
                                AlertUtils.showSimpleAlert(
                                    context,
                                    "",
                                    getString(R.string.image_length)
                                )
                            }
                        }

                        // Shows the crop in the same rounded target that getBundleData used for
                        // the existing logo.
                        if (croppedImageUri != null) {
                            Glide.with(context).asBitmap().load(croppedImageUri)
                                .into(
                                    ImageUtils.getRoundedImageTarget(
                                        context,
                                        img_add_image,
                                        50f
                                    )
                                )
                        } else {
                            Toast.makeText(context, "Something went wrong.", Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        Toast.makeText(context, "Something went wrong.", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // 105 needs both the camera and the storage permission granted, and 106 needs only the
        // first result; any shorter or denied result shows a toast instead of opening the source.
        when (requestCode) {
            105 -> if (grantResults.size > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED
            ) {
                selectImage("CAMERA")
            } else {
                Toast.makeText(context, "Permission denied for Camera.", Toast.LENGTH_SHORT).show()
            }

            106 -> if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                selectImage("GALLERY")
            } else {
                Toast.makeText(context, "Permission denied to ", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
