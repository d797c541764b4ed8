/*
 * Lets the user edit an existing community: the screen is filled from a JSON copy passed in the
 * launching intent, and saving sends the fields as a multipart edit request. Tapping the profile
 * or cover image records which one is being changed in chooseImageType, asks for camera or storage
 * permission, takes or picks a photo and sends it to a crop screen. When the cropped file comes
 * back, the image is previewed and uploaded at once. callEditGroupAPI builds the request from the
 * form, communityData and whichever image URI it is given; a 401 goes through refreshToken, which
 * stores new tokens and repeats the edit. The string fileUriString holds either an image URI or
 * the text "null", and it decides whether an image part is sent and whether a 200 closes the
 * screen.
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
import android.provider.MediaStore
import android.text.Editable
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.dallalin.app.R
import com.dallalin.app.network.api.ApiClient1
import com.dallalin.app.network.api.ApiInterface
import com.dallalin.app.network.responseModel.CreateCommunityResponseModel
import com.dallalin.app.network.responseModel.ParticularCommunityResponse
import com.dallalin.app.network.responseModel.ResetTokenAPIResponse
import com.dallalin.app.utils.Pref
import com.dallalin.app.utils.commons.AlertUtils
import com.dallalin.app.utils.commons.FileUtil
import com.dallalin.app.utils.commons.ImageUtils
import com.dallalin.app.utils.commons.Navigator
import com.dallalin.app.utils.permission.Permission
import com.dallalin.app.utils.permission.PermissionUtils
import com.netcompss.ffmpeg4android.GeneralUtils

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_edit_group.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// OkHttp 3 forms of the OkHttp 4 extensions this file was written with.
private fun String.toMediaTypeOrNull(): MediaType? = MediaType.parse(this)
/**
 * Wraps the whole file as a request body with the given content type; callEditGroupAPI uses it for
 * the single image part.
 */
private fun File.asRequestBody(contentType: MediaType?): RequestBody = RequestBody.create(contentType, this)

/**
 * Acts as its own click listener for the back arrow, the save button and the two image views, and
 * handles permission results and the camera, gallery and crop results in the callbacks below.
 */
class EditGroupActivity : BaseActivity(), View.OnClickListener {
    // Set by createImageFile to the absolute path of the newest camera temp file.
    lateinit var currentPhotoPath: String
    lateinit var bottomSheetDialog: BottomSheetDialog
    // Records which image is being replaced: 1 is the profile photo, 2 is the cover, 0 means none
    // was chosen yet. It picks the multipart field name, the preview view and the retry argument
    // in refreshToken.
    var chooseImageType = 0
    // Holds the URI that was last sent, as text, or the text "null" when there is none.
    // callEditGroupAPI builds it from Uri?.toString(), and a null Uri gives exactly "null". Every
    // later check compares against that text.
    var fileUriString = "null"
    private var coverfileUri: Uri? = null
    private var fileUri: Uri? = null
    // Both cropped URIs are set from the same crop result path; only the one matching
    // chooseImageType is used.
    private var croppedImageUri: Uri? = null
    private var croppedCoverImageUri: Uri?=null
    // Assigned only when a permission was denied forever, and dismissed by
    // openSettingsClickListener, which is attached to that same dialog.
    private lateinit var permissionDialog: Dialog
    // Size in whole megabytes of the last cropped image after JPEG re-encoding. The save button
    // rejects it above 20 until a smaller crop replaces it.
    private var lengthBmp: Double = 0.0
    // Camera output URI or gallery pick URI. It is kept here and saved in the instance state
    // because the camera result carries no data when EXTRA_OUTPUT is used.
    private lateinit var selectedImageUri: Uri
    // Must be filled by getBundleData from the intent before the save button or an upload runs,
    // since callEditGroupAPI reads its uid, type and photo URLs.
    private lateinit var communityData: ParticularCommunityResponse.DataEditAnswerResponseModel

    // Camera capture needs the CAMERA permission; a missing one is requested together with
    // storage, under code 105.
    private val cameraOnClickListener = View.OnClickListener {
        checkPermissions(Permission.CAMERA, "CAMERA")
        bottomSheetDialog.dismiss()
    }
    // Gallery picking is gated on the storage permission, requested under code 106.
    private val galleryOnClickListener = View.OnClickListener {
        checkPermissions(Permission.WRITE_EXTERNAL_STORAGE, "GALLERY")
        bottomSheetDialog.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen(this, ContextCompat.getColor(this, R.color.colorPrimaryLight))
        setContentView(R.layout.activity_edit_group)
        // Runs after setContentView because the synthetic view properties used in init need the
        // inflated layout.
        init()
    }

    fun init() {
        img_edit_back.setOnClickListener(this)
        btn_edit_group.setOnClickListener(this)
        img_edit_group_image.setOnClickListener(this)
        img_edit_cover.setOnClickListener(this)


        // Called after the listeners are set so the form fields exist when they are filled.
        getBundleData()

    }

    fun getBundleData() {

        // Without a "bundle_data" bundle that holds a "community_details" JSON string, nothing is
        // filled and communityData stays uninitialized.
        if (intent != null) {
            val bundle = intent.getBundleExtra("bundle_data")
            if (bundle != null && bundle.containsKey("community_details")) {
                val jsonData = bundle.getString("community_details")
                communityData = Gson().fromJson(
                    jsonData,
                    ParticularCommunityResponse.DataEditAnswerResponseModel::class.java
                )
                edt_name.setText(communityData.name)
                // The same name fills the editable field and the title text.
                txt_group_name.setText(communityData.name)
                edt_desc.setText(communityData.description)

                var imageUrl=communityData.profilePhotoURL
                // profilePhotoURL must be non-null here, because the !! turns null into a
                // NullPointerException; an empty string only skips the load.
                if(!imageUrl?.isEmpty()!!)
                {
                    // Loads the current profile photo as a circle-cropped bitmap into the rounded
                    // target built for ivProfile with radius 70.
                    Glide.with(context).asBitmap().load(communityData.profilePhotoURL).circleCrop()
                        .into(
                            ImageUtils.getRoundedImageTarget(
                                context, findViewById(R.id.ivProfile), 70f
                            ) as Target<Bitmap>
                        )
                }

                var imageUrlCover=communityData.coverPhotoURL
                // Same rule as the profile URL: null throws, empty skips; the cover is loaded
                // without cropping.
                if(!imageUrlCover?.isEmpty()!!)
                {

                    Glide.with(context)
                        .load(communityData.coverPhotoURL)
                        .into(findViewById<ImageView>(R.id.ivCoverPic))
                }

            }
        }

    }


    override fun onClick(view: View) {
        when (view.id) {
            R.id.img_edit_back -> {
                finish()
            }

            R.id.img_edit_group_image -> {
                // Set before the sheet opens so that the crop result, which arrives later through
                // onActivityResult, knows which image it belongs to.
                chooseImageType = 1
                showAddImageOptions()
            }
            R.id.img_edit_cover -> {
                chooseImageType = 2
                showAddImageOptions()
            }

            // Checks run in order: a blank name first, then an image over 20 MB. Only when both
            // pass is the edit sent.
            R.id.btn_edit_group -> {
                val userName: Editable = edt_name.text
                // Trimming makes a name of only spaces, such as "   ", count as empty.
                if (userName.trim().isEmpty()) {
                    AlertUtils.showSimpleAlert(
                        context,
                        "",
                        "Please enter valid Group Name"
                    )
                } else if (lengthBmp > 20) {
                    AlertUtils.showSimpleAlert(
                        context,
                        "",
                        getString(R.string.image_length)
                    )

                } else {
                    // With two null URIs both photo entries become "null", so fileUriString is
                    // "null" whatever chooseImageType is. For example, after a profile image was
                    // uploaded, chooseImageType is still 1, the call is text-only, and a 200
                    // closes the screen.
                    callEditGroupAPI(null,null)

                }
            }

        }
    }

    // Sends the edit for communityData.uid as multipart parts. At most one image is attached,
    // chosen by chooseImageType from the two URIs. The response is handled asynchronously: a 500
    // or a failure shows an error, a 401 starts refreshToken, and other codes show the server's
    // message.
    private fun callEditGroupAPI(cropImageUri: Uri?, cropImageCoverUri: Uri?) {
        // Every path below dismisses this dialog again: the two callbacks and the catch block.
        progressUtils.showProgressDialog()
        val hashMap: HashMap<String, String> = HashMap()
        // The workspace id comes from preferences, falling back to an empty string.
        hashMap["workspaceId"] = Pref.getValue(context, "workSpaceId", "")
        hashMap["name"] = edt_name.text.toString().trim()
        hashMap["communityType"] = communityData.communityType
        hashMap["description"] = edt_desc.text.toString().trim()
        hashMap["whoCanPost"] = "members"
        hashMap["url"] = "google.com"
        hashMap["isDefaultCommunity"] = communityData.isIsDefaultCommunity.toString()
        hashMap["notifyMemberEveryPost"] = "true"
        hashMap["showMembersAndCount"] = "true"
        // A null Uri becomes the text "null" here, which is the value fileUriString is compared
        // against.
        hashMap["coverPhoto"] = cropImageCoverUri.toString()
        hashMap["profilePhoto"]= cropImageUri.toString()
        // The current photo URLs are sent back unchanged from communityData.
        hashMap["profilePhotoURL"]= communityData.profilePhotoURL
        hashMap["coverPhotoURL"]= communityData.coverPhotoURL
        hashMap["isLMPubliclyEditable"] = communityData.lmPubliclyEditable.toString()

        // Copies the URI text of the image type being edited into fileUriString. With
        // chooseImageType 0, fileUriString keeps its previous value.
        if(chooseImageType==1)
        {
            fileUriString = hashMap["profilePhoto"]!!
            fileUri = Uri.parse(fileUriString)
        }
        else if(chooseImageType==2)
        {
            fileUriString = hashMap["coverPhoto"]!!
            fileUri = Uri.parse(fileUriString)
        }

        try {
            // FileUtil.from turns fileUri into a File only when an image is present; otherwise
            // there is no file and no image part.
            val profilePhoto =
                if(fileUriString!="null") (FileUtil.from(
                    context,
                    fileUri
                )) else null

            val requestFile = profilePhoto?.asRequestBody(
                "multipart/form-data".toMediaTypeOrNull()
            )

            val profilePhotoBody: MultipartBody.Part? = requestFile?.let {
                // The part is named "profilePhoto" for type 1 and "coverPhoto" for type 2, and it
                // carries the file's own name.
                MultipartBody.Part.createFormData(
                    if(chooseImageType==1) "profilePhoto" else if(chooseImageType==2) "coverPhoto" else "" ,
                    profilePhoto?.name,
                    it
                )
            }
            // Each text field becomes its own part. The !! holds because every key was put in the
            // map above with a non-null value.
            val workspaceId = RequestBody.create(
                "multipart/form-data".toMediaTypeOrNull(),
                hashMap["workspaceId"]!!
            )
            val groupName = RequestBody.create(
                "multipart/form-data".toMediaTypeOrNull(),
                hashMap["name"]!!
            )
            val groupURL = RequestBody.create(
                "multipart/form-data".toMediaTypeOrNull(),
                hashMap["url"]!!
            )
            val whoCanPost = RequestBody.create(
                "multipart/form-data".toMediaTypeOrNull(),
                hashMap["whoCanPost"]!!
            )
            val communityType = RequestBody.create(
                "multipart/form-data".toMediaTypeOrNull(),
                hashMap["communityType"]!!
            )
            val description = RequestBody.create(
                "multipart/form-data".toMediaTypeOrNull(),
                hashMap["description"]!!
            )

            val profilePhotoURL= RequestBody.create(
                "multipart/form-data".toMediaTypeOrNull(),
                hashMap["profilePhotoURL"]!!
            )
            val coverPhotoURL= RequestBody.create(
                "multipart/form-data".toMediaTypeOrNull(),
                hashMap["coverPhotoURL"]!!
            )
            val isLMPubliclyEditable= RequestBody.create(
                "multipart/form-data".toMediaTypeOrNull(),
                hashMap["isLMPubliclyEditable"]!!
            )
            val apiService: ApiInterface =
                ApiClient1.getClient()
            // Two forms of edit_community are used: one with the image part inserted after the
            // description, one without it.
            val callable: Call<CreateCommunityResponseModel> =
                if (fileUriString != "null") {
                    apiService.edit_community(
                        getAuthTokenFirebase(context),
                        communityData.uid, workspaceId, groupName,communityType,whoCanPost,groupURL,description,profilePhotoBody,profilePhotoURL,coverPhotoURL,isLMPubliclyEditable)
                } else {
                    apiService.edit_community(
                        getAuthTokenFirebase(context),
                        communityData.uid, workspaceId, groupName,communityType,whoCanPost,groupURL,description,profilePhotoURL, coverPhotoURL,isLMPubliclyEditable)
                }


            // Retrofit on Android runs these callbacks on the main thread, so the alerts and
            // finish() can touch the UI directly.
            callable.enqueue(object : Callback<CreateCommunityResponseModel> {
                override fun onFailure(call: Call<CreateCommunityResponseModel>, t: Throwable) {
                    progressUtils.dismissProgressDialog()
                    AlertUtils.showSimpleAlert(
                        context,
                        true,
                        "Error",
                        context.getString(R.string.response_error)
                    )
                }

                override fun onResponse(
                    call: Call<CreateCommunityResponseModel>,
                    response: Response<CreateCommunityResponseModel>
                ) {
                    progressUtils.dismissProgressDialog()
                    when {
                        response.code() == 500 -> {
                            progressUtils.dismissProgressDialog()
                            AlertUtils.showSimpleAlert(
                                context,
                                true,
                                "Error",
                                context.getString(R.string.response_error)
                            )
                        }
                        // A 200 closes the screen only for a text-only save. After an image upload
                        // the screen stays open so the user can go on editing.
                        response.code() == 200 -> {
                            progressUtils.dismissProgressDialog()
                            response.body()!!.data.uid
                            if(fileUriString=="null"){
                                finish()
                            }
                        }
                        // A 401 with an error body starts a token refresh. refreshToken then calls
                        // callEditGroupAPI again with the image that fileUriString still holds,
                        // if any.
                        response.code() == 401 -> {
                            if (response.errorBody() != null) {
                                refreshToken()
                            } else {
                                // A 401 without an error body is not retried and only shows the
                                // generic error.
                                AlertUtils.showSimpleAlert(
                                    context,
                                    "",
                                    getString(R.string.response_error)
                                )
                            }
                        }
                        else -> {
                            // Any other code shows the "message" field from the JSON error body.
                            // If the body cannot be read or parsed, the generic error is shown
                            // instead.
                            if (response.errorBody() != null) {
                                try {
                                    // string() reads the error body once, so it is parsed from
                                    // this copy.
                                    val errorResponse = response.errorBody()!!.string()
                                    val jObjError = JSONObject(errorResponse)
                                    val errorMsg = jObjError.get("message").toString()
                                    AlertUtils.showSimpleAlert(
                                        context,
                                        "",
                                        errorMsg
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
            })
        } catch (e: Exception) {
            e.printStackTrace()
            progressUtils.dismissProgressDialog()
            AlertUtils.showSimpleAlert(
                context,
                "",
                getString(R.string.response_error)
            )
        }
    }

    private fun showAddImageOptions() {
        // The returned sheet is stored so the camera and gallery listeners can dismiss it after
        // their choice.
        bottomSheetDialog = bottomSheets.openImageSelectionBottomDialog(
            context,
            cameraOnClickListener,
            galleryOnClickListener
        )
    }

    // Below Marshmallow, runtime permissions do not exist and the chosen source opens directly.
    // From Marshmallow on there are three cases: a granted permission opens the source, one denied
    // forever shows a dialog leading to the app settings, and otherwise it is requested. Any key
    // other than "CAMERA" or "GALLERY" does nothing.
    private fun checkPermissions(permission: Permission, key: String) {
        if (PermissionUtils.isMarshmallowOrHigher()) {
            if (PermissionUtils.isGranted(context, permission)) {
                when {
                    key.equals("CAMERA", ignoreCase = true) -> selectImage(
                        "CAMERA"
                    )
                    key.equals("GALLERY", ignoreCase = true) -> selectImage(
                        "GALLERY"
                    )
                }
            } else if (PermissionUtils.isPermissionDeniedForever(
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
                // The request codes 105 and 106 are matched in onRequestPermissionsResult, which
                // opens the source once the user grants them.
                when {
                    key.equals("CAMERA", ignoreCase = true) -> ActivityCompat.requestPermissions(
                        context as Activity,
                        arrayOf(
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ), 105
                    )
                    key.equals("GALLERY", ignoreCase = true) -> ActivityCompat.requestPermissions(
                        context as Activity,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        106
                    )
                }
            }
        } else {
            when {
                key.equals("CAMERA", ignoreCase = true) -> selectImage(
                    "CAMERA"
                )
                key.equals("GALLERY", ignoreCase = true) -> selectImage(
                    "GALLERY"
                )
            }
        }
    }

    // Attached only to the dialog assigned to permissionDialog, so that property is set whenever
    // this runs.
    private val openSettingsClickListener = View.OnClickListener {
        permissionDialog.dismiss()
        PermissionUtils.openApplicationSettings(
            context
        )
    }

    // Creates an empty .jpg whose prefix is "JPEG_", then a yyyyMMdd_HHmmss stamp and an
    // underscore; createTempFile adds a unique part before the suffix. The file goes to the app's
    // external Pictures folder, or to the default temp folder when that folder is null.
    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        val storageDir: File? = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        return File.createTempFile(
            imageFileName, /* prefix */
            ".jpg", /* suffix */
            storageDir /* directory */
        ).apply {
            currentPhotoPath = absolutePath
        }
    }

    // "CAMERA" opens the camera writing to a new temp file under request 101; any other value
    // opens an image picker under request 102.
    private fun selectImage(type: String) {
        when {
            type.equals("CAMERA", ignoreCase = true) -> {
                val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                // With no camera app to handle the intent, nothing happens.
                takePictureIntent.resolveActivity(context.packageManager)?.also {
                    // Create the File where the photo should go
                    val photoFile: File? = try {
                        createImageFile()

                    } catch (ex: IOException) {
                        // Error occurred while creating the File

                        null
                    }
                    // Continue only if the File was successfully created
                    photoFile?.also {
                        // The authority string must match the FileProvider declared for the app,
                        // or getUriForFile throws.
                        val photoURI: Uri = FileProvider.getUriForFile(
                            context,
                            "com.dallalin.app.fileprovider",
                            it
                        )
                        // The camera result brings no URI back, so this saved URI is the one
                        // cropped after request 101.
                        selectedImageUri = photoURI
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                        startActivityForResult(takePictureIntent, 101)
                    }
                }
            }
            else -> {
                val intent = Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                )
                intent.type = "image/*"
                startActivityForResult(
                    Intent.createChooser(
                        intent,
                        "Choose workspace image using"
                    ), 102
                )
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The lateinit guard avoids a throw when no image was chosen yet; after recreation,
        // onRestoreInstanceState puts both values back.
        if (::selectedImageUri.isInitialized) {
            outState.putString("selectedImageUri", selectedImageUri.toString())
        }
        outState.putInt("chooseImageType", chooseImageType)
        super.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // A missing key leaves selectedImageUri unset, and chooseImageType falls back to its
        // current value.
        savedInstanceState.getString("selectedImageUri")?.let { selectedImageUri = Uri.parse(it) }
        chooseImageType = savedInstanceState.getInt("chooseImageType", chooseImageType)
    }

    // Hands the image URI as text to the crop screen under "IMAGE_PATH"; its result returns under
    // request code 103.
    private fun cropImage(picUri: Uri) {
        val bundle = Bundle()
        bundle.putString("IMAGE_PATH", picUri.toString())
        Navigator.startNewActivity(
            context,
            CropImageActivity(),
            bundle,
            103
        )
    }

    // Results chain as follows: camera (101) or gallery (102) leads to cropImage, and crop (103)
    // leads to the size check, the preview and callEditGroupAPI. Only results with RESULT_OK are
    // handled.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                /**Case: CAMERA **/
                101 -> {
                    Log.d("1209", "mImageCaptureUri: $selectedImageUri")
                    cropImage(selectedImageUri)
                }

                /**Case: GALLERY CASE **/
                102 -> {
                    Log.e("log_tag", "gallary end:" + System.currentTimeMillis() / 1000)
                    // A gallery result must carry a data URI; the !! throws when it does not.
                    selectedImageUri = data!!.data!!

                    cropImage(selectedImageUri)


                }

                /**CropCode CASE **/
                103 -> {
                    // A crop result without a non-empty "CROPPED_IMAGE_PATH" extra only shows a
                    // toast, and nothing is uploaded.
                    if (data?.extras == null || !data.extras!!.containsKey("CROPPED_IMAGE_PATH")) {
                        Toast.makeText(context, "Something went wrong.", Toast.LENGTH_SHORT).show()
                        return
                    }
                    val stringPath = data.extras!!.getString("CROPPED_IMAGE_PATH")
                    if (TextUtils.isEmpty(stringPath)) {
                        Toast.makeText(context, "Path is blank", Toast.LENGTH_SHORT).show()
                        return
                    }
                    croppedImageUri = Uri.parse(stringPath)
                    croppedCoverImageUri = Uri.parse(stringPath)
                    // The cropped image is decoded and re-encoded as JPEG at quality 100 only to
                    // measure its size.
                    val selectedImage = MediaStore.Images.Media.getBitmap(
                        contentResolver,
                        croppedImageUri
                    )
                    val byteArrayOutputStream = ByteArrayOutputStream()
                    selectedImage.compress(
                        Bitmap.CompressFormat.JPEG,
                        100,
                        byteArrayOutputStream
                    )
                    val bmpPicByteArray = byteArrayOutputStream.toByteArray()

                    // Long division truncates at each step. For example, 25,000,000 bytes / 1024 =
                    // 24414, then / 1024 = 23, giving 23.0, which is over 20. Anything under 21 MB
                    // gives 20.0 or less and passes.
                    lengthBmp = ((bmpPicByteArray.size.toLong()) / 1024 / 1024).toDouble()

                    Log.d("lengthbmp: ", lengthBmp.toString())

                    if (lengthBmp > 20) {
                        AlertUtils.showSimpleAlert(
                            context,
                            "",
                            getString(R.string.image_length)
                        )
                    } else {
                        // The upload goes out only for type 1 or 2; with type 0 the crop is
                        // measured but not used.
                        if (chooseImageType == 2) {
                            val isPicValid: Boolean? =
                                GeneralUtils.checkIfFileExistAndNotEmpty(croppedCoverImageUri?.path)
                            Log.d("isPicValid: ", "$isPicValid ----")
                            // The preview shows only when the file at the URI's path exists and is
                            // non-empty, but the upload below is sent either way.
                            if (isPicValid!!) {

                                Glide.with(context).asBitmap().load(croppedCoverImageUri).into(
                                    ImageUtils.getRoundedImageTarget(
                                        context, ivCoverPic, 70f
                                    ) as Target<Bitmap>
                                )
                            }
                            // The cover goes as the second argument, so chooseImageType 2 picks it
                            // as the image part.
                            callEditGroupAPI(null, croppedCoverImageUri)
                        } else if (chooseImageType == 1) {
                            val isPicValid: Boolean? =
                                GeneralUtils.checkIfFileExistAndNotEmpty(croppedImageUri?.path)
                            Log.d("isPicValid: ", "$isPicValid ----")
                            if (isPicValid!!) {

                                Glide.with(context).asBitmap().load(croppedImageUri).into(
                                    ImageUtils.getRoundedImageTarget(
                                        context, ivProfile, 100f
                                    ) as Target<Bitmap>
                                )

                            }
                            callEditGroupAPI(
                                croppedImageUri,
                                null
                            ) //hit api from here
                        }
                    }
                }

            }
        }
    }

    // Matches the codes sent from checkPermissions and reopens the chosen source only when every
    // requested permission was granted.
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {

        when (requestCode) {
            105 -> {
                // Code 105 asked for two permissions, so both results must be present and granted.
                if (grantResults.size > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    selectImage("CAMERA")

                } else {
                    Toast.makeText(context, "Permission denied for Camera.", Toast.LENGTH_SHORT)
                        .show()
                }
            }

            106 -> {
                // Code 106 asked only for storage, so the first result decides.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectImage("GALLERY")

                } else {
                    Toast.makeText(
                        context,
                        "Permission denied to ",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

        }
    }

    /**
     * Sends the stored refresh token. On 200 it saves the new auth and refresh tokens, and then
     * retries the edit, with the image of the failed call if there was one.
     */
    fun refreshToken() {
        val hashMap: HashMap<String, String> = HashMap()
        // An empty string is sent when no refresh token is stored.
        hashMap["refresh_token"] = Pref.getValue(context, "refresh_token", "")

        progressUtils.showProgressDialog()

        val callable: Call<ResetTokenAPIResponse> =
            ApiClient1.getClient().reset_token(hashMap)
        callable.enqueue(object : Callback<ResetTokenAPIResponse> {
            override fun onFailure(call: Call<ResetTokenAPIResponse>, t: Throwable) {
                progressUtils.dismissProgressDialog()
                AlertUtils.showSimpleAlert(
                    context,
                    true,
                    "Error",
                    context.getString(R.string.response_error)
                )
            }

            override fun onResponse(
                call: Call<ResetTokenAPIResponse>,
                response: Response<ResetTokenAPIResponse>
            ) {
                progressUtils.dismissProgressDialog()
                when {
                    response.code() == 500 -> {
                        progressUtils.dismissProgressDialog()
                        AlertUtils.showSimpleAlert(
                            context,
                            true,
                            "Error",
                            context.getString(R.string.response_error)
                        )
                    }
                    // The new tokens are stored before the retry so that the repeated edit can
                    // read the fresh auth token.
                    response.code() == 200 -> {
                        val data: ResetTokenAPIResponse.GoogleLoginEditAnswerResponseModel =
                            response.body()!!.googleLogin
                        Pref.setValue(
                            context,
                            "auth_token",
                            data.jwtToken
                        )
                        Pref.setValue(
                            context,
                            "refresh_token",
                            data.refreshToken
                        )
                        // For example, a cover upload that got a 401 leaves chooseImageType at 2
                        // and fileUriString holding the cropped URI. The retry then passes fileUri
                        // as the cover, and the profile argument is null.
                        val retryUri = if (fileUriString != "null") fileUri else null
                        callEditGroupAPI(
                            if (chooseImageType == 1) retryUri else null,
                            if (chooseImageType == 2) retryUri else null
                        )
                    }
                    else -> {
                        progressUtils.dismissProgressDialog()
                        // A non-200 reply that still has a body shows that body's message;
                        // otherwise a 400 shows the "message" from its error body.
                        if (response.body() != null) {
                            AlertUtils.showSimpleAlert(
                                context,
                                "",
                                response.body()!!.message
                            )

                        } else if (response.code() == 400) {
                            if (response.errorBody() != null) {
                                try {
                                    val errorResponse = response.errorBody()!!.string()
                                    val jObjError = JSONObject(errorResponse)
                                    val errorMsg = jObjError.get("message").toString()
                                    AlertUtils.showSimpleAlert(
                                        context,
                                        "",
                                        errorMsg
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
                            // Any other code without a body shows the generic error.
                            AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error))
                        }

                    }
                }
            }
        })
    }
}
