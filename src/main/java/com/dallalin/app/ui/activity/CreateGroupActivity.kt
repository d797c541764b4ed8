/*
 * Lets the user create a group from a name, an optional description and an optional profile image,
 * then posts them as one multipart request and closes the screen on success. The image path runs
 * from camera or gallery to a crop screen and back into onActivityResult, which stores the cropped
 * URI in croppedImageUri and its re-encoded size in whole megabytes in lengthBmp. The create
 * button checks the name and lengthBmp before calling callCreateGroupAPI. Permission answers
 * return to onRequestPermissionsResult under codes 105 and 106, and activity results use 101
 * (camera), 102 (gallery) and 103 (crop). A 401 reply triggers refreshToken, which stores new
 * tokens and calls callCreateGroupAPI again.
 */
package com.dallalin.app.ui.activity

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
import android.text.InputType
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity

import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.dallalin.app.R
import com.dallalin.app.network.api.ApiClient1
import com.dallalin.app.network.responseModel.CreateCommunityResponseModel
import com.dallalin.app.network.responseModel.ResetTokenAPIResponse
import com.dallalin.app.utils.Pref
import com.dallalin.app.utils.commons.AlertUtils
import com.dallalin.app.utils.commons.FileUtil
import com.dallalin.app.utils.commons.ImageUtils
import com.dallalin.app.utils.commons.Navigator
import com.dallalin.app.utils.permission.Permission
import com.dallalin.app.utils.permission.PermissionUtils

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_create_group.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CreateGroupActivity : BaseActivity() {

    /**
     * Absolute path of the last temp file made by createImageFile; being lateinit, it has no value
     * until a camera capture has been prepared.
     */
    lateinit var currentPhotoPath: String
    /**
     * Assigned only when the settings alert is shown for a permission that can no longer be
     * requested; openSettingsClickListener dismisses it, so that listener belongs to this dialog
     * only.
     */
    private lateinit var permissionDialog: Dialog

    /**
     * Source image for cropping: either the FileProvider URI the camera writes into or the URI the
     * gallery returns. Kept across activity recreation under the saved-state key selectedImageUri.
     */
    private lateinit var selectedImageUri: Uri
    /**
     * Stays null until a crop returns a non-empty path; callCreateGroupAPI turns null into the
     * text "null" and then leaves out the image part.
     */
    private var croppedImageUri: Uri? = null
    /**
     * Assigned only when a cropped image exists, and read straight away to build the upload file.
     */
    private lateinit var fileUri: Uri
    /**
     * Size in whole megabytes of the cropped image after JPEG re-encoding; values above 20 block
     * group creation. It starts at 0.0, so a group without an image passes the check.
     */
    private var lengthBmp: Double = 0.0
    /**
     * The latest image-option sheet, kept so the camera and gallery listeners can dismiss it after
     * a choice.
     */
    lateinit var bottomSheetDialog: BottomSheetDialog

    /**
     * init runs only after setContentView because it reaches views through the synthetic layout
     * properties, which need the inflated layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen(this, ContextCompat.getColor(this, R.color.colorPrimaryLight))
        setContentView(R.layout.activity_create_group)
        init()
    }

    fun init() {

        // Setting the raw input type to plain text, without the multi-line flag, lets the keyboard
        // show the Done action configured below instead of a newline key.
        edt_group_desc.setRawInputType(InputType.TYPE_CLASS_TEXT)
        edt_group_desc.setImeActionLabel(resources.getString(R.string.done), EditorInfo.IME_ACTION_DONE)
        edt_group_desc.setImeOptions(EditorInfo.IME_ACTION_DONE)

        img_group_back.setOnClickListener {
            finish()
        }

        // Checks run in order: a name that is empty or only whitespace is rejected first, then an
        // image larger than 20 MB; the request is sent only when both pass.
        btn_create_group.setOnClickListener {
            var group_name = edt_group_name.text
            if (group_name.trim().length == 0) {
                AlertUtils.showSimpleAlert(context, "", "Please enter valid Group Name")
            } else if (lengthBmp > 20) {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.image_length))
            } else {
                callCreateGroupAPI()
            }
        }

        img_create_group_image.setOnClickListener {
            showAddImageOptions()
        }
    }

    /**
     * Keeps the sheet in the field so the camera and gallery listeners below can close it.
     */
    private fun showAddImageOptions() {
        val bottomSheetDialog = bottomSheets.openImageSelectionBottomDialog(
            context,
            cameraOnClickListener,
            galleryOnClickListener
        )
        this.bottomSheetDialog = bottomSheetDialog
    }

    /**
     * The permission check runs before the sheet is dismissed; when the permission is already
     * granted this already starts the camera.
     */
    private val cameraOnClickListener = View.OnClickListener {
        checkPermissions(Permission.CAMERA, "CAMERA")
        bottomSheetDialog.dismiss()
    }

    /**
     * Gallery picking is gated on WRITE_EXTERNAL_STORAGE, whose request uses code 106.
     */
    private val galleryOnClickListener = View.OnClickListener {
        checkPermissions(Permission.WRITE_EXTERNAL_STORAGE, "GALLERY")
        bottomSheetDialog.dismiss()
    }

///-------------permission code----------------------------

    private fun checkPermissions(permission: Permission, name: String?) {
        // Three outcomes when the runtime check applies: already granted opens the picker, denied
        // forever shows an alert leading to the app settings, and otherwise the system request
        // dialog appears and its answer arrives in onRequestPermissionsResult. The name picks
        // camera or gallery, compared ignoring case; any other value does nothing.
        if (PermissionUtils.isMarshmallowOrHigher()) {
            if (PermissionUtils.isGranted(context, permission)) {
                if (name.equals("CAMERA", ignoreCase = true)) {
                    selectImage("CAMERA")
                } else if (name.equals("GALLERY", ignoreCase = true)) {
                    selectImage("GALLERY")
                }
            } else {
                // When the user can no longer be asked, only the settings screen can grant the
                // permission, so the alert's button goes through openSettingsClickListener.
                if (PermissionUtils.isPermissionDeniedForever(
                        context as Activity,
                        permission.toString()
                    )
                ) {
                    permissionDialog = AlertUtils.showSimpleAlert(
                        context,
                        "Permissions required",
                        "Without permission DallaLin is unable to get photo for workspace. Allow the permission from the Settings.",
                        openSettingsClickListener
                    )
                } else {
                    // The camera request also asks for WRITE_EXTERNAL_STORAGE, and the handler for
                    // code 105 needs both granted.
                    if (name.equals("CAMERA", ignoreCase = true)) {
                        ActivityCompat.requestPermissions(
                            context as Activity,
                            arrayOf(
                                Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ),
                            105
                        )
                    } else if (name.equals("GALLERY", ignoreCase = true)) {
                        ActivityCompat.requestPermissions(
                            context as Activity,
                            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                            106
                        )
                    }
                }
            }
        } else {
            // When isMarshmallowOrHigher returns false no runtime request is made and the picker
            // opens at once.
            if (name.equals("CAMERA", ignoreCase = true)) {
                selectImage("CAMERA")
            } else if (name.equals("GALLERY", ignoreCase = true)) {
                selectImage("GALLERY")
            }
        }
    }


    /**
     * Dismisses the alert before leaving for the settings screen; this needs permissionDialog to
     * have been set in checkPermissions.
     */
    private val openSettingsClickListener = View.OnClickListener {
        permissionDialog.dismiss()
        PermissionUtils.openApplicationSettings(context)
    }


///----------------------image gallary code----------------
    private fun selectImage(value: String?) {
        // Anything other than "CAMERA" (ignoring case), including null, takes the gallery branch.
        if (value.equals("CAMERA", ignoreCase = true)) {
            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // resolveActivity returns null when no app can take a picture, and then nothing
            // happens.
            if (takePictureIntent.resolveActivity(context.packageManager) != null) {
                var photoFile: File? = null
                try {
                    // If creating the file throws, photoFile stays null and the camera is not
                    // launched.
                    photoFile = createImageFile()
                } catch (ex: IOException) {
                    // Error occurred while creating the File
                }

                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // The camera app writes to this content URI instead of a raw file path; the
                    // authority string must match a FileProvider declared for this app.
                    val photoURI = FileProvider.getUriForFile(
                        context,
                        "com.dallalin.app.fileprovider",
                        photoFile
                    )
                    // Stored before launching because the handling of result 101 crops this field
                    // and does not read the returned intent.
                    selectedImageUri = photoURI
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                    startActivityForResult(takePictureIntent, 101)
                }
            }
        } else {
            // ACTION_PICK on the external images collection, narrowed to image types and wrapped
            // in a chooser; the picked URI comes back under request code 102.
            val intent = Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            )
            intent.type = "image/*"
            val chooserIntent = Intent.createChooser(intent, "Choose workspace image using")
            startActivityForResult(chooserIntent, 102)
        }
    }

    /**
     * Creates an empty .jpg in the app's external Pictures directory, named JPEG_ plus the
     * yyyyMMdd_HHmmss time plus an underscore; createTempFile appends random characters, so two
     * captures in the same second still get distinct files.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        // getExternalFilesDir can return null when external storage is unavailable, and
        // createTempFile then falls back to the system temp directory.
        val storageDir = context .getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val image = File.createTempFile(
            imageFileName, /* prefix */
            ".jpg", /* suffix */
            storageDir /* directory */
        )

        currentPhotoPath = image.absolutePath
        return image
    }

    /**
     * The system may destroy this activity while the camera app is in front, so the pending URI is
     * saved; the isInitialized check avoids reading the lateinit field before any image was
     * chosen.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        if (::selectedImageUri.isInitialized) {
            outState.putString("selectedImageUri", selectedImageUri.toString())
        }
        super.onSaveInstanceState(outState)
    }

    /**
     * Persistable variant that stores the same key as the one-argument version.
     */
    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        outState.putString("selectedImageUri", selectedImageUri.toString())
        super.onSaveInstanceState(outState, outPersistentState)
    }

    /**
     * Restores the camera URI so result 101 can still crop it after recreation; a missing key
     * leaves the field as it was.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        val uri = savedInstanceState.getString("selectedImageUri")
        if (uri != null) {
            this.selectedImageUri = Uri.parse(uri)
        }
    }
    /**
     * Passes the source URI as a string under IMAGE_PATH; 103 is the request code matched in
     * onActivityResult, where the result is expected to carry CROPPED_IMAGE_PATH.
     */
    private fun cropImage(uri: Uri) {
        val bundle = Bundle()
        bundle.putString("IMAGE_PATH", uri.toString())
        Navigator.startNewActivity(
            context, CropImageActivity() as Activity, bundle,
            103
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_OK, such as a cancelled camera, picker or crop, is ignored
        // and earlier choices stay in place.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // The camera has already written into selectedImageUri, so nothing from the result
                // intent is needed.
                101 //Camera
                -> cropImage(selectedImageUri)
                102 //Gallery
                -> {
                    Log.e("log_tag", "gallary end:" + System.currentTimeMillis() / 1000)
                    // The gallery returns the picked image's URI as the intent data, which then
                    // becomes the crop source.
                    selectedImageUri = data!!.data!!
                    cropImage(selectedImageUri)
                }
                103 //CropImage
                -> {
                    // A crop result needs extras holding CROPPED_IMAGE_PATH; otherwise only a
                    // toast is shown.
                    var croppedImagePath: String? = ""
                    if (data != null && data.extras != null && data.extras!!.containsKey("CROPPED_IMAGE_PATH")) {
                        croppedImagePath = data.extras!!.getString("CROPPED_IMAGE_PATH")
                        if (TextUtils.isEmpty(croppedImagePath)) {
                            Toast.makeText(context, "Path is blank", Toast.LENGTH_SHORT).show()
                        } else {
                            croppedImageUri = Uri.parse(croppedImagePath)
                            // Decodes the cropped image and re-encodes it as JPEG at quality 100
                            // only to measure its size in bytes.
                            val bitmapimage = MediaStore.Images.Media.getBitmap(
                                contentResolver,
                                croppedImageUri
                            )
                            val stream = ByteArrayOutputStream()
                            bitmapimage.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                            val byteArray = stream.toByteArray()
                            // Integer division truncates to whole megabytes before the conversion:
                            // 25,000,000 bytes / 1024 = 24414, / 1024 = 23, giving 23.0, which
                            // triggers the alert; anything under 1,048,576 bytes gives 0.0.
                            lengthBmp = (byteArray.size / 1024 / 1024).toDouble()
                            Log.d("lengthbmp: ", lengthBmp.toString())
                            // The alert only warns; the URI is still kept and shown, and the
                            // create button checks lengthBmp again.
                            if (lengthBmp > 20) {
                                AlertUtils.showSimpleAlert(
                                    context,
                                    "",
                                    getString(R.string.image_length)
                                )
                            }
                        }
                        // After a blank path croppedImageUri keeps any earlier crop, so that
                        // earlier image is shown again.
                        if (croppedImageUri != null) {
                            // Draws the cropped image into img_add_image through the target built
                            // by ImageUtils.getRoundedImageTarget.
                            Glide.with(context as FragmentActivity)
                                .asBitmap()
                                .load(croppedImageUri)
                                .into(ImageUtils.getRoundedImageTarget(context, img_add_image, 50f))
                        } else {
                            Toast.makeText(context, "Something went wrong.", Toast.LENGTH_SHORT)
                                .show()
                        }
                    } else {
                        Toast.makeText(context, "Something went wrong.", Toast.LENGTH_SHORT).show()
                    }

                }
            }
        }
    }

    /**
     * Request codes match checkPermissions: 105 needs both camera and storage granted, 106 needs
     * storage; on success the same picker opens that a granted check would have opened.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            105 -> if (grantResults.size > 1
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED
            ) {
                selectImage("CAMERA")
            } else {
                Toast.makeText(context, "Permission denied for Camera.", Toast.LENGTH_SHORT).show()
            }
            106 -> if (grantResults.size > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
            ) {
                selectImage("GALLERY")
            } else {
                Toast.makeText(context, "Permission denied to ", Toast.LENGTH_SHORT).show()
            }
        }
    }


    ///-----------------------api code-------------------------
    private fun callCreateGroupAPI() {
        // Collects the form values in a map, then wraps the entries the API call takes as separate
        // multipart text parts; the progress dialog shown here is closed in every callback branch
        // and in the catch block.
        progressUtils.showProgressDialog()
        val map: MutableMap<String, String> =  HashMap()
        // workspaceId, enterprise_id and firebase_userId come from Pref with an empty string as
        // the default.
        val workspaceId = Pref.getValue(context, "workSpaceId", "")
        map["workspaceId"] = workspaceId

        val group_name = edt_group_name.text.toString()
        map["name"] = group_name.trim()
        map["communityType"] = "public"
        val group_desc = edt_group_desc.text.toString()
        map["description"] = group_desc.trim()
        map["whoCanPost"] = "members"
        map["url"] = "google.com"
        map["isDefaultCommunity"] = "false"
        map["notifyMemberEveryPost"] = "true"
        map["showMembersAndCount"] = "true"
        map["coverPhoto"] = ""
        // toString on a null URI gives the text "null", which the checks below compare against to
        // tell whether an image was cropped.
        map["profilePhoto"] = croppedImageUri.toString()
        val enterprise_id = Pref.getValue(context, "enterprise_id", "")
        map["enterprise_id"] = enterprise_id
        val image = map["profilePhoto"]
        if (image != "null") {
            fileUri = Uri.parse(image)
        }
        try {
            var imagetFile: MultipartBody.Part? = null
            if (image != "null") {
                // FileUtil.from turns the content URI into a File, which is sent as the
                // profilePhoto part under its own file name.
                val uploadImage = FileUtil.from(context, fileUri)
                val fileReqBody = RequestBody.create(MediaType.parse("multipart/form-data"), uploadImage)
                imagetFile = MultipartBody.Part.createFormData("profilePhoto", uploadImage.name, fileReqBody)
            }
            /*******************Firebase userId******************************/
            val firebase_userId = Pref.getValue(context, "firebase_userId", "")
            // Each text field becomes its own part with the multipart/form-data media type.
            val userId = RequestBody.create(MediaType.parse("multipart/form-data"), firebase_userId)
            val workgroupId = RequestBody.create(
                MediaType.parse("multipart/form-data"),
                map["workspaceId"]
            )
            val name = RequestBody.create(MediaType.parse("multipart/form-data"), map["name"])
            val url = RequestBody.create(MediaType.parse("multipart/form-data"), map["url"])
            val whoCanPost = RequestBody.create(MediaType.parse("multipart/form-data"), map["whoCanPost"])
            val communityType = RequestBody.create(MediaType.parse("multipart/form-data"), map["communityType"])
            val description = RequestBody.create(MediaType.parse("multipart/form-data"), map["description"])
            val enterpriseid = RequestBody.create(MediaType.parse("multipart/form-data"), map["enterprise_id"])
            var call: Call<CreateCommunityResponseModel>
            // Two forms of create_community: one carrying the image part when a crop exists, one
            // without it.
            if (image != "null") {
                call = ApiClient1.getClient().create_community(
                    getAuthTokenFirebase(context),
                    workgroupId,
                    name,
                    communityType,
                    whoCanPost,
                    url,
                    description,
                    userId,
                    enterpriseid,
                    imagetFile
                )
            } else {
                call = ApiClient1.getClient().create_community(
                    getAuthTokenFirebase(context),
                    workgroupId,
                    name,
                    communityType,
                    whoCanPost,
                    url,
                    description,
                    userId,
                    enterpriseid
                )
            }
            // Runs on the reply: 201 closes the screen, 401 may start a token refresh, and 500 or
            // other codes show an error alert.
            call.enqueue(object : Callback<CreateCommunityResponseModel> {
                override fun onResponse(
                    call: Call<CreateCommunityResponseModel>,
                    response: Response<CreateCommunityResponseModel>
                ) {
                    progressUtils.dismissProgressDialog()
                    if (response.code() != 500) {
                        if (response.code() == 201) {
                            progressUtils.dismissProgressDialog()
                            val resource = response.body()!!
                            val uid = resource.data.uid
                            finish()
                        } else if (response.code() == 401) {
                            if (response.errorBody() != null) {
                                refreshToken()
                            } else {
                                AlertUtils.showSimpleAlert(
                                    context,
                                    "",
                                    getString(R.string.response_error)
                                )
                            }
                        } else {
                            // Other codes expect a JSON error body with a message field; a read or
                            // parse failure falls back to the generic error text.
                            if (response.errorBody() != null) {
                                try {
                                    val errors = response.errorBody()!!.string()
                                    val jObjError = JSONObject(errors)
                                    val message = jObjError["message"].toString()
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
                    } else {
                        progressUtils.dismissProgressDialog()
                        AlertUtils.showSimpleAlert(
                            context, true,
                            "Error",
                            context.getString(R.string.response_error)
                        )
                    }
                }

                // Network or conversion failures reach here and show the generic error.
                override fun onFailure(call: Call<CreateCommunityResponseModel>, t: Throwable) {
                    progressUtils.dismissProgressDialog()
                    AlertUtils.showSimpleAlert(
                        context, true,
                        "Error",
                        context.getString(R.string.response_error)
                    )
                }
            })
        } catch (e: Exception) {
            // Exceptions while building the request, such as a failing file conversion, end here,
            // so the progress dialog is closed and an alert shown.
            e.printStackTrace()
            progressUtils.dismissProgressDialog()
            AlertUtils.showSimpleAlert(
                context,
                "",
                getString(R.string.response_error)
            )
        }
    }


    //------------refresh token--------------------------------------
    fun refreshToken() {
        // Sends the stored refresh token, saves the new auth and refresh tokens from the
        // googleLogin part of a 200 reply, then retries group creation.
        val map: HashMap<String, String> = HashMap()
        map["refresh_token"] = Pref.getValue(context, "refresh_token", "")
        progressUtils.showProgressDialog()
        ApiClient1.getClient().reset_token(map).enqueue(object : Callback<ResetTokenAPIResponse?> {
            override fun onResponse(
                call: Call<ResetTokenAPIResponse?>,
                response: Response<ResetTokenAPIResponse?>
            ) {
                progressUtils.dismissProgressDialog()
                if (response.code() != 500) {
                    if (response.code() == 200) {
                        val resource = response.body()!!
                        val resetTokenAPIResponse = resource.googleLogin
                        Pref.setValue(
                            context,
                            "auth_token",
                            resetTokenAPIResponse.jwtToken
                        )
                        Pref.setValue(
                            context,
                            "refresh_token",
                            resetTokenAPIResponse.refreshToken
                        )
                        // The retry runs only after both tokens are stored.
                        callCreateGroupAPI()
                    } else {
                        progressUtils.dismissProgressDialog()
                        // A non-200 reply with a parsed body shows its message; otherwise a 400
                        // error body is parsed for a message field, and every other case shows the
                        // generic error.
                        if (response.body() != null) {
                            AlertUtils.showSimpleAlert(
                                context,
                                "",
                                response.body()!!.message
                            )
                        } else if (response.code() == 400) {
                            if (response.errorBody() != null) {
                                try {
                                    val errors = response.errorBody()!!.string()
                                    val jObjError = JSONObject(errors)
                                    val message = jObjError["message"].toString()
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
                } else {
                    progressUtils.dismissProgressDialog()
                    AlertUtils.showSimpleAlert(
                        context, true,
                        "Error",
                        context.getString(R.string.response_error)
                    )
                }
            }

            // Failure of the refresh call itself shows the generic error and does not retry.
            override fun onFailure(call: Call<ResetTokenAPIResponse?>, t: Throwable) {
                progressUtils.dismissProgressDialog()
                AlertUtils.showSimpleAlert(
                    context, true,
                    "Error",
                    context.getString(R.string.response_error)
                )
            }
        })
    }


}
