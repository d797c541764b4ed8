/*
 * Lets the user set the image for one step: it loads the step's current content from the server,
 * has the user take or pick a picture, sends it through a crop screen, and on save updates the
 * item on the server before starting UploadServiceNew with the cropped image's URI. Control runs
 * initView, then getBundleData, then callItemDetailAPI. Picking runs showAddImageOptions,
 * checkPermissions, selectImage, onActivityResult with code 101 or 102, cropImage, and
 * onActivityResult with code 103, which sets croppedImageUri. The save button then runs
 * callUpdateItemAPI, followed by setUploadServiceData. A 401 from either server call goes through
 * refreshToken, which reads retryUpdate to choose the call to repeat, while content,
 * selectedImageUri and croppedImageUri carry state between these steps.
 */
package com.dallalin.app.ui.activity

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.PersistableBundle
import android.provider.MediaStore
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.dallalin.app.R
import com.dallalin.app.network.api.ApiClient1
import com.dallalin.app.network.model.StepsModel
import com.dallalin.app.network.responseModel.CreateItemResponse
import com.dallalin.app.network.responseModel.ItemsResponseModel
import com.dallalin.app.network.responseModel.ResetTokenAPIResponse
import com.dallalin.app.ui.services.UploadServiceNew
import com.dallalin.app.utils.Pref
import com.dallalin.app.utils.commons.AlertUtils
import com.dallalin.app.utils.commons.Constants
import com.dallalin.app.utils.commons.ImageUtils
import com.dallalin.app.utils.commons.Navigator
import com.dallalin.app.utils.permission.Permission
import com.dallalin.app.utils.permission.PermissionUtils

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.activity_image_content.*

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Screen for picking, cropping and saving the image of one step in a dallalin. The step comes from
 * "stepItemList" at "selectedPos" in the launch bundle. The saved image is uploaded later by
 * UploadServiceNew.
 */
class ImageContentActivity : BaseActivity() {

    private lateinit var alertDialog: Dialog
    /**
     * Set by createImageFile to the absolute path of the temporary file made for a camera capture.
     */
    lateinit var currentPhotoPath: String
    /**
     * URI of the image before cropping: either the FileProvider URI the camera writes into, or the
     * URI returned by the gallery picker. Being lateinit, reading it before either path sets it
     * throws, which is why onSaveInstanceState(Bundle) checks isInitialized first.
     */
    private lateinit var selectedImageUri: Uri
    private var fileUri: Uri? = null
    private lateinit var permissionDialog: Dialog
    /**
     * Set only when the crop screen returns a non-empty path under request code 103. While it is
     * non-null, the save button updates the item and then passes this URI to the upload service as
     * "object".
     */
    private var croppedImageUri: Uri? = null
    lateinit var bottomSheetDialog: BottomSheetDialog
    var bmpThumb: Bitmap? = null
    var thumbImageUri: Uri? = null
    /**
     * Collection id from the launch bundle, used in the detail URL, in the update call and in the
     * service extras.
     */
    var dallalinID: String = ""
    /**
     * Together with selectedPos this picks the current step. Every use indexes
     * stepItemList!![selectedPos], so both must have been read by getBundleData, with the position
     * inside the list.
     */
    var stepItemList: ArrayList<ItemsResponseModel>? = null
    var selectedPos = 0
    /**
     * The media-processing alert. It is shown either when the stored step id matches this step or
     * right after the upload service starts, and its button runs videoClickListener.
     */
    private var videoProcessDialog: Dialog? = null
    /**
     * The step's current content URL from the item detail response, set only on a 200. It is sent
     * back unchanged in the update request and returned as the activity result.
     */
    private var content = ""
    /**
     * Set when the update call gets a 401, so refreshToken repeats callUpdateItemAPI instead of
     * callItemDetailAPI. It is cleared before the retry so a second refresh falls back to the
     * detail call.
     */
    private var retryUpdate = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen(this, ContextCompat.getColor(this, R.color.colorPrimaryLight))
        setContentView(R.layout.activity_image_content)
        // initView wires the listeners before reading the launch bundle.
        initView()
    }

    /**
     * Size of the re-compressed cropped image in whole megabytes, computed for request 103 and
     * compared against 20.
     */
    private var lengthBmp: Double = 0.0
    private fun initView() {
        var typeName = resources.getString(R.string.choose_lib_image)
        // The string resource is inserted into the label and rendered through Html.fromHtml, so
        // any markup in that resource shows as formatting.
        txt_browse_gallery.text = Html.fromHtml("Choose image from $typeName")
        txt_browse_gallery.setOnClickListener { showAddImageOptions() }
        ll_add_image.setOnClickListener { showAddImageOptions() }
        img_back.setOnClickListener { finish() }
        // Save has three outcomes. With a newly cropped image, it updates the server and then
        // uploads. With no new image but content already loaded, the step already has an image and
        // the screen just closes. With neither, an alert asks for an image.
        txt_image_save.setOnClickListener {
            if (croppedImageUri != null) {
                callUpdateItemAPI()
            } else if (croppedImageUri == null && content != "") {
                finish()
            } else {
                AlertUtils.showSimpleAlert(context, "", "Please add an Image")
            }
        }
        // Called last so the title view and click listeners exist before the bundle fills the
        // title and possibly starts a network call.
        getBundleData()
    }

    /**
     * Reads the nested "bundle_data" bundle and acts only if it holds "stepItemList". Once that
     * key is present, "dallalinID" must be too, because the !! throws when it is missing.
     */
    fun getBundleData() {
        if (intent != null) {
            val bundle = intent.getBundleExtra("bundle_data")
            if (bundle != null) {
                if (bundle.containsKey("stepItemList")) {
                    stepItemList =
                        bundle.getParcelableArrayList<ItemsResponseModel>("stepItemList")
                    selectedPos = bundle.getInt("selectedPos")
                    dallalinID = bundle.getString("dallalinID")!!
                    txt_title.text = stepItemList!![selectedPos].name
                    val stepID = Pref.getValue(context, "image_step_id", "")
                    // When the stored "image_step_id" equals this step's id, the processing alert
                    // is shown instead of loading the item; for any other stored value the item
                    // detail is fetched.
                    if (stepID == stepItemList!![selectedPos].id) {
                        videoProcessDialog = AlertUtils.showSimpleAlert(
                            context,
                            "",
                            getString(R.string.media_process),
                            videoClickListener
                        )
                    } else {
                        callItemDetailAPI()
                    }
                }
            }
        }
    }

    /**
     * Fetches one item using a URL built from dallalinID and the step id. On a 200 it stores
     * data.content in content and draws it into img_thumbnail_1. The progress dialog shown here is
     * dismissed in every branch of onResponse and in onFailure.
     */
    private fun callItemDetailAPI() {
        progressUtils.showProgressDialog()
        val url =
            "https://api.example/api/collections/$dallalinID/items/${stepItemList!![selectedPos].id}"
        Log.d("item_detail_url: ", url)
        ApiClient1.getClient().get_item_detail(getAuthTokenFirebase(context), url)
            .enqueue(object : Callback<StepsModel> {
                override fun onResponse(
                    call: Call<StepsModel>,
                    response: Response<StepsModel>
                ) {
                    when {
                        // A 500 and a network failure both produce the same titled error alert.
                        response.code() == 500 -> {
                            progressUtils.dismissProgressDialog()
                            AlertUtils.showSimpleAlert(
                                context,
                                true,
                                "Error",
                                context.getString(R.string.response_error)
                            )
                        }
                        response.code() == 200 -> {
                            // The !! assumes a 200 always carries a body; content must be stored
                            // before Glide loads it, because save and the result bundle read it
                            // later.
                            content = response.body()!!.data.content
                            Glide.with(applicationContext)
                                .asBitmap()
                                .dontTransform()
                                .load(content)
                                .into(img_thumbnail_1)
                            progressUtils.dismissProgressDialog()
                        }
                        // refreshToken runs with retryUpdate false here, so after new tokens are
                        // stored this method is called again.
                        response.code() == 401 -> {
                            progressUtils.dismissProgressDialog()
                            refreshToken()
                        }
                        else -> {
                            progressUtils.dismissProgressDialog()
                            // Other codes show the "message" field of the JSON error body. An
                            // unreadable body, non-JSON text, or a missing "message" key
                            // (JSONObject.get throws JSONException) all fall back to the generic
                            // response_error text.
                            if (response.errorBody() != null) {
                                try {
                                    val jsonObject =
                                        JSONObject(response.errorBody()!!.string())
                                    val responseError = jsonObject.get("message").toString()
                                    AlertUtils.showSimpleAlert(context, "", responseError)
                                } catch (ie: IOException) {
                                    AlertUtils.showSimpleAlert(
                                        context,
                                        "",
                                        getString(R.string.response_error)
                                    )
                                    ie.printStackTrace()
                                } catch (je: JSONException) {
                                    AlertUtils.showSimpleAlert(
                                        context,
                                        "",
                                        getString(R.string.response_error)
                                    )
                                    je.printStackTrace()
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

                override fun onFailure(call: Call<StepsModel>, t: Throwable) {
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
     * Packs the step, workspace, collection and community ids, the refresh token and the cropped
     * image URI into an intent for UploadServiceNew, with thumbnail and s3_url left empty. Each
     * call takes a fresh notification id from Constants.getNotificationID.
     */
    private fun setUploadServiceData() {
        val uploadServiceIntent = Intent(context, UploadServiceNew::class.java)
        uploadServiceIntent.putExtra("step_id", stepItemList!![selectedPos].id)
        uploadServiceIntent.putExtra("workspace_id", Pref.getValue(context, "workSpaceId", ""))
        uploadServiceIntent.putExtra("dallalin_id", dallalinID)
        uploadServiceIntent.putExtra("community_id", Pref.getValue(context, "community_id", ""))
        // step_type is the image string resource lowercased; for a resource of "Image" the service
        // receives "image".
        uploadServiceIntent.putExtra("step_type", getString(R.string.image).toLowerCase())
        uploadServiceIntent.putExtra("refresh_token", Pref.getValue(context, "refresh_token", ""))
        // The string template stores the Uri in its string form, so the service receives text
        // rather than a Uri object.
        uploadServiceIntent.putExtra("object", "$croppedImageUri")
        uploadServiceIntent.putExtra("thumbnail", "")
        uploadServiceIntent.putExtra("notiId", Constants.getNotificationID())
        uploadServiceIntent.putExtra("s3_url", "")
        // From Android O onward a service started this way must call startForeground shortly after
        // starting; older versions use plain startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(uploadServiceIntent)
        } else {
            startService(uploadServiceIntent)
        }
        progressUtils.dismissProgressDialog()
        // After the service starts, the processing alert is shown; its button hands content back
        // to the caller through videoClickListener.
        videoProcessDialog = AlertUtils.showSimpleAlert(
            context,
            "",
            getString(R.string.media_process),
            videoClickListener
        )
    }

    /**
     * Builds the update body from the title, the image type string and the one-based index. It
     * sends the content value last loaded by callItemDetailAPI and leaves both media URLs empty,
     * since the new image has not been uploaded yet at this point.
     */
    private fun callUpdateItemAPI() {
        val contentRequest = CreateItemResponse()
        contentRequest.name = this!!.txt_title.text.toString()
        contentRequest.type = getString(R.string.image)
        // The server index is one-based: selectedPos 2 is sent as index 3.
        contentRequest.index = selectedPos + 1
        contentRequest.content = content
        contentRequest.header = stepItemList!![selectedPos].isIsHeader
        contentRequest.mediaThumbURL = ""
        contentRequest.mediaDownloadURL = ""
        progressUtils.showProgressDialog()
        ApiClient1.getClient().update_item(
            getAuthTokenFirebase(context),
            dallalinID,
            stepItemList!![selectedPos].id,
            contentRequest
        ).enqueue(object : Callback<StepsModel> {
            override fun onResponse(call: Call<StepsModel>, response: Response<StepsModel>) {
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
                    // The upload starts only after the server accepts the update, so a rejected
                    // update never starts the service.
                    if (croppedImageUri != null)
                        setUploadServiceData()
                } else if (response.code() == 401) {
                    // retryUpdate must be set before refreshToken runs, so that after a successful
                    // refresh the update is repeated instead of the detail request.
                    retryUpdate = true
                    refreshToken()
                } else {
                    progressUtils.dismissProgressDialog()
                    if (response.errorBody() != null) {
                        try {
                            val jsonObject = JSONObject(response.errorBody()!!.string())
                            val responseError = jsonObject.get("message").toString()
                            AlertUtils.showSimpleAlert(context, "", responseError)
                        } catch (ie: IOException) {
                            AlertUtils.showSimpleAlert(
                                context,
                                "",
                                getString(R.string.response_error)
                            )
                            ie.printStackTrace()
                        } catch (je: JSONException) {
                            AlertUtils.showSimpleAlert(
                                context,
                                "",
                                getString(R.string.response_error)
                            )
                            je.printStackTrace()
                        }
                    } else {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error))
                    }
                }
            }

            override fun onFailure(call: Call<StepsModel>, t: Throwable) {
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
     * Dismisses alertDialog and closes the screen.
     */
    private val dialogOnClickListener = View.OnClickListener {
        alertDialog.dismiss()
        finish()
    }

    /**
     * Dismisses the processing alert and returns a bundle with "content" through
     * Navigator.setIntentResult. The value is whatever callItemDetailAPI last stored, or the
     * initial value if that call never succeeded.
     */
    private val videoClickListener = View.OnClickListener {
        videoProcessDialog!!.dismiss()
        val bundle = Bundle()
        bundle.putString("content", content)
        Navigator.setIntentResult(context, bundle)
    }

    /**
     * Posts the stored refresh token. On a 200 it saves the new auth and refresh tokens to Pref,
     * then repeats whichever request got the 401. The new tokens must be saved first, because the
     * repeated call reads the auth token through getAuthTokenFirebase.
     */
    fun refreshToken() {
        val map: MutableMap<String, String> = HashMap()
        val token = Pref.getValue(context, "refresh_token", "")
        map["refresh_token"] = token
        val call: Call<ResetTokenAPIResponse> = ApiClient1.getClient().reset_token(map)
        progressUtils.showProgressDialog()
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
                    val model = response.body()!!
                    Pref.setValue(context, "auth_token", model.googleLogin.jwtToken)
                    Pref.setValue(context, "refresh_token", model.googleLogin.refreshToken)
                    // Once new tokens are stored, the request that received the 401 is made again.
                    if (retryUpdate) {
                        retryUpdate = false
                        callUpdateItemAPI()
                    } else {
                        callItemDetailAPI()
                    }
                } else {
                    progressUtils.dismissProgressDialog()
                    // For other codes, a parsed body's message is shown first. A 400 without a
                    // body reads "message" from the error body; every other case shows the generic
                    // text.
                    if (response.body() != null) {
                        AlertUtils.showSimpleAlert(context, "", response.body()!!.message)
                    } else if (response.code() == 400) {
                        if (response.errorBody() != null) {
                            try {
                                val jsonObject =
                                    JSONObject(response.errorBody()!!.string())
                                val responseError = jsonObject.get("message").toString()
                                AlertUtils.showSimpleAlert(context, "", responseError)
                            } catch (ie: IOException) {
                                AlertUtils.showSimpleAlert(
                                    context,
                                    "",
                                    getString(R.string.response_error)
                                )
                                ie.printStackTrace()
                            } catch (je: JSONException) {
                                AlertUtils.showSimpleAlert(
                                    context,
                                    "",
                                    getString(R.string.response_error)
                                )
                                je.printStackTrace()
                            }
                        } else {
                            AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error))
                        }
                    } else {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error))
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

    /*********************** Add image dialog *******************************/
    private val openSettingsClickListener = View.OnClickListener {
        // Used by the alert shown when a permission is permanently denied, since the system
        // request dialog no longer appears in that state and only the settings screen can grant
        // it.
        permissionDialog.dismiss()
        PermissionUtils.openApplicationSettings(context)
    }

    /**
     * The returned dialog is stored so the camera and gallery listeners can dismiss it after their
     * permission checks.
     */
    private fun showAddImageOptions() {
        bottomSheetDialog = bottomSheets.openImageSelectionBottomDialog(
            context,
            cameraOnClickListener,
            galleryOnClickListener
        )
    }

    private val cameraOnClickListener = View.OnClickListener {
        // The sheet is dismissed after the check, which may already have launched the camera
        // intent or the permission request.
        checkPermissions(Permission.CAMERA, "CAMERA")
        bottomSheetDialog.dismiss()
    }

    private val galleryOnClickListener = View.OnClickListener {
        // The gallery path is gated on WRITE_EXTERNAL_STORAGE.
        checkPermissions(Permission.WRITE_EXTERNAL_STORAGE, "GALLERY")
        bottomSheetDialog.dismiss()
    }

    /**
     * On API 23 and above there are three outcomes: granted leads to selectImage, permanently
     * denied shows the settings alert, and anything else requests permission. The camera path
     * requests CAMERA plus WRITE_EXTERNAL_STORAGE with code 105, and the gallery path requests
     * storage alone with code 106. onRequestPermissionsResult matches both codes. Below API 23,
     * permissions are granted at install, so selection starts at once.
     */
    private fun checkPermissions(permission: Permission, fragmentType: String?) {
        if (PermissionUtils.isMarshmallowOrHigher()) {
            if (PermissionUtils.isGranted(context, permission)) {
                if (fragmentType.equals("CAMERA", true)) {
                    selectImage("CAMERA")
                } else if (fragmentType.equals("GALLERY", true)) {
                    selectImage("GALLERY")
                }
            } else {
                // The context is cast to Activity, which holds because context is expected to be
                // this activity.
                if (PermissionUtils.isPermissionDeniedForever(context as Activity, permission.toString())) {
                    permissionDialog = AlertUtils.showSimpleAlert(
                        context,
                        "Permissions required",
                        "Without permission DallaLin is unable to get photo for workspace. Allow the permission from the Settings.",
                        openSettingsClickListener
                    )
                } else {
                    if (fragmentType.equals("CAMERA", true)) {
                        ActivityCompat.requestPermissions(
                            context as Activity, arrayOf(
                                Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ), 105
                        )
                    } else if (fragmentType.equals("GALLERY", true)) {
                        ActivityCompat.requestPermissions(
                            context as Activity, arrayOf(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ), 106
                        )
                    }
                }
            }
        } else { //API Level below 23
            if (fragmentType.equals("CAMERA", true)) {
                selectImage("CAMERA")
            } else if (fragmentType.equals("GALLERY", true)) {
                selectImage("GALLERY")
            }
        }
    }

    // select  image from gallery or capture image
    private fun selectImage(type: String) {

        // The camera path runs only if some activity handles ACTION_IMAGE_CAPTURE. If
        // createImageFile throws IOException, photoFile stays null and no intent is launched.
        if (type.equals("CAMERA", true)) {
            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // Ensure that there's a camera activity to handle the intent
            if (takePictureIntent.resolveActivity(context.packageManager) != null) {
                // Create the File where the photo should go
                var photoFile: File? = null
                try {
                    photoFile = createImageFile()
                } catch (ex: IOException) {
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // The authority string must match the FileProvider declared in the manifest,
                    // or getUriForFile throws IllegalArgumentException.
                    var photoURI = FileProvider.getUriForFile(
                        context,
                        "com.dallalin.app.fileprovider",
                        photoFile!!
                    )
                    // The URI is kept in the field before launching, because a capture with
                    // EXTRA_OUTPUT writes to that URI and the result handler for 101 reads this
                    // field rather than the returned intent.
                    selectedImageUri = photoURI
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, selectedImageUri)
                    startActivityForResult(takePictureIntent, 101)
                }
            }
        } else {
            val photoPickerIntent = Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            )
            photoPickerIntent.type = "image/*"
            startActivityForResult(
                Intent.createChooser(photoPickerIntent, "Choose workspace image using"),
                102
            )
        }

    }

    /**
     * The file name is "JPEG_" plus a yyyyMMdd_HHmmss timestamp and "_"; createTempFile then
     * appends random characters and ".jpg". getExternalFilesDir may return null, in which case
     * createTempFile uses the default temporary directory.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_$timeStamp" + "_"
        val storageDir: File? =
            context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val image = File.createTempFile(
            imageFileName,  /* prefix */
            ".jpg",  /* suffix */
            storageDir /* directory */
        )

        currentPhotoPath = image.absolutePath
        return image
    }

    /**
     * This overload writes the same key as the Bundle-only version; the platform invokes it only
     * for activities set to persist across reboots.
     */
    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        outState.putString("selectedImageUri", selectedImageUri.toString())
        super.onSaveInstanceState(outState, outPersistentState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The check skips saving when neither the camera nor the gallery has set the URI yet.
        if (::selectedImageUri.isInitialized) {
            outState.putString("selectedImageUri", selectedImageUri.toString())
        }
        super.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // The field is assigned only if a URI was saved, so it stays uninitialized otherwise.
        val uri = savedInstanceState.getString("selectedImageUri")
        if (uri != null) {
            selectedImageUri = Uri.parse(uri)
        }
    }

    /**
     * Passes the URI string as IMAGE_PATH to CropImageActivity under request code 103. The result
     * is expected to carry "CROPPED_IMAGE_PATH".
     */
    private fun cropImage(imageUri: Uri) {
        val data = Bundle()
        data.putString("IMAGE_PATH", imageUri.toString())
        Navigator.startNewActivity(context, CropImageActivity(), data, 103)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK are ignored for all three request codes.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                101 -> {
                    // The camera has written into selectedImageUri, so that URI goes straight to
                    // cropping.
                    cropImage(selectedImageUri)
                }
                102 -> {
                    // Queries the MediaStore DATA column for the file path, only to read its
                    // extension. For example, "/x/anim.gif" gives "gif" and is rejected. A path
                    // with no dot yields lastIndexOf -1, so substring(0) returns the whole path. A
                    // null path gives an empty type.
                    selectedImageUri = data!!.data!!
                    val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
                    val cursor: Cursor? = context.getContentResolver().query(
                        selectedImageUri, filePathColumn,
                        null, null, null
                    )
                    var type = ""
                    if (cursor!!.moveToFirst()) {
                        val columnIndex = cursor.getColumnIndex(filePathColumn[0])
                        var filePath = cursor.getString(columnIndex)
                        type = filePath?.substring(filePath.lastIndexOf(".") + 1) ?: ""
                        Log.e(
                            "log_tag",
                            "gallary end:" + System.currentTimeMillis() / 1000 + " " + filePath + " " + type
                        )
                    }
                    cursor.close()
                    if (type == "gif") {
                        AlertUtils.showSimpleAlert(context, "", "gif file is not supported")
                    } else {
                        cropImage(selectedImageUri)
                    }


                }
                103 -> {
                    // A missing intent, missing extras or a missing key all show the same toast,
                    // and croppedImageUri keeps its earlier value.
                    if (data == null || data.extras == null || !data.extras!!.containsKey("CROPPED_IMAGE_PATH"))
                        Toast.makeText(context, "Something went wrong.", Toast.LENGTH_SHORT).show()
                    else {
                        val path = data.extras!!.getString("CROPPED_IMAGE_PATH")
                        if (TextUtils.isEmpty(path))
                            Toast.makeText(context, "Path is blank", Toast.LENGTH_SHORT).show()
                        else {
                            croppedImageUri = Uri.parse(path)
                            // The cropped bitmap is re-encoded as JPEG at quality 100 only to
                            // measure its size; the encoded bytes are not kept.
                            val bmpStep =
                                MediaStore.Images.Media.getBitmap(contentResolver, croppedImageUri)
                            val streamStep = ByteArrayOutputStream()
                            bmpStep.compress(
                                Bitmap.CompressFormat.JPEG,
                                100,
                                streamStep
                            ) // Compress image
                            val byteArrayStep =
                                streamStep.toByteArray()
                            // size in whole megabytes
                            lengthBmp = (byteArrayStep.size.toLong() / 1024 / 1024).toDouble()
                            Log.d("lengthbmp: ", lengthBmp.toString())
                            if (lengthBmp > 20)
                                AlertUtils.showSimpleAlert(
                                    context,
                                    "",
                                    getString(R.string.image_length)
                                )
                        }
                        // Draws the thumbnail with a 50f corner radius through ImageUtils. After
                        // an empty path, croppedImageUri holds whatever an earlier crop set, and
                        // it is null only if no crop has succeeded yet.
                        if (croppedImageUri != null) {
                            Glide.with(context).asBitmap()
                                .load(croppedImageUri)
                                .into(
                                    ImageUtils.getRoundedImageTarget(
                                        context, img_thumbnail_1, 50f
                                    )
                                )
                        } else
                            Toast.makeText(context, "Something went wrong.", Toast.LENGTH_SHORT)
                                .show()

                    }

                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // For 105, both results must be granted, in the order requested (camera, then storage);
        // for 106, only the first must be. A cancelled request returns empty arrays, which fail
        // the size checks and fall through to the denial toast.
        when (requestCode) {
            105 -> {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.size > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) { // permission was granted
                    selectImage("CAMERA")
                } else {
                    Toast.makeText(context, "Permission denied for Camera.", Toast.LENGTH_SHORT)
                        .show()
                }
                return
            }
            106 -> {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) { // permission was granted
                    selectImage("GALLERY")
                } else {
                    Toast.makeText(context, "Permission denied to ", Toast.LENGTH_SHORT).show()
                }
                return
            }
        }
    }
}
