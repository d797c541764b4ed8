/*
 * Lets a user view and edit one workspace's settings (its name, its picture and whether it is a
 * default) and sends changes to the server. setData fills the views from a workspace JSON stored
 * in Pref under workSpaceDetails and limits editing by account type. The text watchers and a new
 * cropped image call buttonEnable(true) to turn on the save and reset buttons. Picking a picture
 * runs a permission check, then a camera or gallery intent, then the crop screen, linked by
 * request codes 101 to 106 through onActivityResult and onRequestPermissionsResult. Saving
 * validates the name, posts form parameters and, on a 200 reply, rewrites the stored workspace
 * values. A default-workspace change that gets a 401 triggers one token refresh and a single
 * resend of the same value, coordinated by three boolean fields.
 */
package com.dallalin.app.controller.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.dallalin.app.R;
import com.dallalin.app.network.api.APICalls;
import com.dallalin.app.network.api.ResponseCallBack;
import com.dallalin.app.network.model.DefaultWorkspaceModel;
import com.dallalin.app.network.responseModel.ActiveWorkSpacesAPIResponseModel;
import com.dallalin.app.network.responseModel.DeleteUserResponseModel;
import com.dallalin.app.network.responseModel.ManageWorkspaceResponseModel;
import com.dallalin.app.network.responseModel.ResetTokenAPIResponse;
import com.dallalin.app.ui.activity.BaseActivity;
import com.dallalin.app.ui.activity.CropImageActivity;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.commons.AlertUtils;
import com.dallalin.app.utils.commons.ImageUtils;
import com.dallalin.app.utils.commons.InternetUtils;
import com.dallalin.app.utils.commons.Navigator;
import com.dallalin.app.utils.commons.ValidationManager;
import com.dallalin.app.utils.permission.Permission;
import com.dallalin.app.utils.permission.PermissionUtils;
import com.netcompss.ffmpeg4android.GeneralUtils;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Extends BaseActivity, so context, progressUtils, bottomSheets and logOut used below come from
 * that superclass chain rather than from this class.
 */
public class ManageWorkSpaceScreenController extends BaseActivity {
    //Header
    public ImageView ivBack;
    //Settings
    public ImageView ivEditProfile;
    /**
     * Shows the workspace picture and opens the image options; setData makes it clickable only for
     * admin and owner accounts.
     */
    public ImageView ivAddImage;
    /**
     * Its visibility is set several times in setData and shown again after a successful crop, so
     * the last rule applied wins.
     */
    public ImageView ivRemoveImage;
    /**
     * Optional field: validateDomain accepts it when empty and rejects it only when it has text
     * that fails the domain check.
     */
    public EditText etDomain;
    public EditText etWorkspaceName;
    public TextView tvEmail;
    public CheckBox chkDefaultWs;
    public TextView tvNote;
    public Button btnSaveButton;
    //Reset
    public Button btnResetButton;
    //Vars
    public Spinner spinnerDNDOptions;
    public LinearLayout llDNDOptions;
    public View viewAddImage;
    /**
     * Set from the crop screen's result; while non-null it is sent as display_picture on every
     * save, and nothing here clears it after a save.
     */
    public Uri croppedImageUri;
    /**
     * Mirrors the stored default_workspace flag as it was when setData ran.
     */
    public boolean isDefaultChecked = false;
    public BottomSheetDialog bottomSheetDialog;
    /**
     * Sent on save as String.valueOf, so the server receives the text "true" or "false".
     */
    public boolean del_image = false;
    /**
     * Seven labels whose positions match the spinner indices used by getDndHours and setDndHours:
     * 0 is Off and 6 is 24 Hours.
     */
    public String[] dndHoursList = new String[]{"Off", "30 minutes", "1 Hour", "2 Hours", "4 Hours",
            "8 Hours", "24 Hours"};
    /**
     * Parsed in setData; setCreateWorkSpaceAPIData reads who_can_join from it, so setData must run
     * before a save.
     */
    public ActiveWorkSpacesAPIResponseModel.DataEntity.WorkspacesEntity workSpaceObj;
    /**
     * Absolute path of the most recent temp file made by createImageFile for a camera capture.
     */
    String currentPhotoPath;
    /**
     * Holds the go-to-settings alert so openSettingsClickListener can dismiss it before leaving
     * the screen.
     */
    private Dialog permissionDialog;
    /**
     * For the camera it is the FileProvider uri made before launch; for the gallery it is replaced
     * by the picked item's uri.
     */
    private Uri selectedImageUri;
    /**
     * Value last sent to the default-workspace API, kept so a resend after a token refresh uses
     * the same value.
     */
    private boolean lastDefaultWs;
    /**
     * Set when a default change got a 401; setTokenResponseData reads and clears it to decide
     * whether to resend.
     */
    private boolean pendingDefaultWsRetry = false;
    /**
     * True only while the resend after a refresh is in flight, so a second 401 falls through to
     * the error branch instead of refreshing again.
     */
    private boolean defaultWsRetried = false;
    /**
     * Any edit, even one that restores the original text, enables both buttons; only
     * afterTextChanged does anything.
     */
    public TextWatcher workSpaceNameTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String string = s.toString();
            buttonEnable(true);
        }
    };
    /**
     * Same as the name watcher: any edit to the domain field enables both buttons.
     */
    public TextWatcher domainNameTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String string = s.toString();
            buttonEnable(true);
        }
    };

    /**
     * Needs workSpaceDetails, default_ws_count and default_ws_id already in Pref; it sets the
     * checkbox, edit permissions, name, email and picture from them.
     */
    public void setData() {

        String workSpaceDetails = Pref.getValue(context,
                "workSpaceDetails", "");
        workSpaceObj = new Gson().fromJson(workSpaceDetails,
                ActiveWorkSpacesAPIResponseModel.DataEntity.WorkspacesEntity.class);
        chkDefaultWs.setChecked(workSpaceObj.getDefault_workspace());
        isDefaultChecked = workSpaceObj.getDefault_workspace();

        //Default WS Count
        int default_ws_count = Integer.parseInt(Pref.getValue(context,
                "default_ws_count", ""));
        String default_ws_id = Pref.getValue(context,
                "default_ws_id", "");
        // The only default workspace cannot be unset
        if (default_ws_count == 1 &&
                workSpaceObj.getId().equals(default_ws_id)) {
            chkDefaultWs.setEnabled(false);
            chkDefaultWs.setAlpha(0.5f);
        }
        // The do-not-disturb time is read as UTC in MM/dd/yyyy HH:mm:ss form and re-formatted in
        // the device zone, so 10:00:00 UTC logs as 12:00:00 on a device at UTC+2; the result is
        // only logged.
        String utcDate = workSpaceObj.getDoNotDisturbTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.ENGLISH);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        if (utcDate != null) {
            try {
                Date date = simpleDateFormat.parse(utcDate);
                simpleDateFormat.setTimeZone(TimeZone.getDefault());
                String formattedDate = simpleDateFormat.format(date);
                Log.d("formattedDate:", formattedDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Anyone other than admin or owner also loses the save button and gets both buttons
        // disabled through buttonEnable(false).
        if (workSpaceObj.getAccount_type().equals(getString(R.string.admin))
                || workSpaceObj.getAccount_type().equals(getString(R.string.owner))) {
            viewAddImage.setVisibility(View.VISIBLE);
            ivEditProfile.setVisibility(View.VISIBLE);
            ivAddImage.setEnabled(true);
        } else {
            viewAddImage.setVisibility(View.GONE);
            ivEditProfile.setVisibility(View.GONE);
            btnSaveButton.setVisibility(View.GONE);
            ivAddImage.setEnabled(false);
            buttonEnable(false);
        }
        etWorkspaceName.setText(workSpaceObj.getName());
        tvEmail.setText(workSpaceObj.getAdminEmail());

        // A non-empty logo URL is loaded asynchronously by Glide into a rounded target; otherwise
        // the bundled drawable is shown.
        if (!TextUtils.isEmpty(workSpaceObj.getWorkspaceLogo())) {
            ivRemoveImage.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .asBitmap()
                    .load(workSpaceObj.getWorkspaceLogo())
                    .into(ImageUtils
                            .getRoundedImageTarget(context, ivAddImage, 50));
        } else {
            ivRemoveImage.setVisibility(View.GONE);
            ivAddImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_lm));
        }
        // This overrides the visibility chosen just above, so the remove icon shows whenever the
        // default-picture flag is false, even when the logo is empty.
        if (workSpaceObj.isIs_default_display_picture()) {
            ivRemoveImage.setVisibility(View.GONE);
        } else {
            ivRemoveImage.setVisibility(View.VISIBLE);
        }
        // Only admin and owner may change the workspace picture and name
        if (!workSpaceObj.getAccount_type().equals(getString(R.string.admin)) && !workSpaceObj.getAccount_type().equals(getString(R.string.owner))) {
            ivRemoveImage.setVisibility(View.GONE);
            ivAddImage.setClickable(false);
            etWorkspaceName.setFocusable(false);
            etWorkspaceName.setClickable(false);
        }else {
            etWorkspaceName.setFocusable(true);
            etWorkspaceName.setClickable(true);
            ivAddImage.setClickable(true);
        }
    }

    /**
     * Save and reset are always switched together; disabled buttons are drawn at half opacity.
     */
    public void buttonEnable(boolean show) {
        if (show) {
            btnSaveButton.setEnabled(true);
            btnSaveButton.setAlpha(1f);

            btnResetButton.setEnabled(true);
            btnResetButton.setAlpha(1f);
        } else {
            btnSaveButton.setEnabled(false);
            btnSaveButton.setAlpha(0.5f);

            btnResetButton.setEnabled(false);
            btnResetButton.setAlpha(0.5f);
        }
    }

    /**
     * Maps the spinner position to an hours string; any position outside 1 to 6, including 0,
     * gives "0.0". Example: position 3 gives "2.0".
     */
    private String getDndHours() {
        switch (spinnerDNDOptions.getSelectedItemPosition()) {
            default:
                return "0.0";
            case 1:
                return "0.5";
            case 2:
                return "1.0";
            case 3:
                return "2.0";
            case 4:
                return "4.0";
            case 5:
                return "8.0";
            case 6:
                return "24.0";
        }
    }

    /**
     * Inverse of getDndHours; the exact float comparisons work because 0.5, 1, 2, 4, 8 and 24 are
     * exactly representable. Any other value, such as 3, selects index 0, Off.
     */
    private void setDndHours(float hours) {
        int indexToSet;
        if (hours == 0.5) {
            indexToSet = 1;
        } else if (hours == 1) {
            indexToSet = 2;
        } else if (hours == 2) {
            indexToSet = 3;
        } else if (hours == 4) {
            indexToSet = 4;
        } else if (hours == 8) {
            indexToSet = 5;
        } else if (hours == 24) {
            indexToSet = 6;
        } else {
            indexToSet = 0;
        }
        spinnerDNDOptions.setSelection(indexToSet);
    }

    /**
     * The dialog is kept in a field so the camera and gallery listeners can dismiss it after
     * starting their permission check.
     */
    public void showAddImageOptions() {
        bottomSheetDialog = bottomSheets.openImageSelectionBottomDialog(context,
                cameraOnClickListener,
                galleryOnClickListener);
    }

    /**
     * Only the name is validated here; the save request goes out only when
     * InternetUtils.checkAndShowAlert returns true.
     */
    public void validateData() {
        if (!validateWorkSpaceName()) {
            return;
        }
        // Everything seems fine, now check for internet.
        if (InternetUtils.checkAndShowAlert(context)) {
            setCreateWorkSpaceAPIData();
        }
    }

    /**
     * The name must pass isEditTextValid and have 3 to 25 characters. Example: "ab" fails. The
     * length counts the untrimmed text, while the value sent is trimmed.
     */
    private boolean validateWorkSpaceName() {
        if (!ValidationManager.isEditTextValid(etWorkspaceName)) {
            etWorkspaceName.setError(getString(R.string.err_msg_empty_work_space_name));
            etWorkspaceName.requestFocus();
            return false;
        }
        if (etWorkspaceName.getText().length() < 3 || etWorkspaceName.getText().length() > 25) {
            etWorkspaceName.setError(getString(R.string.err_ws_name));
            etWorkspaceName.requestFocus();
            return false;
        }
        etWorkspaceName.setError(null);
        return true;
    }

    /**
     * Returns true and clears the error both when the field is not valid by isEditTextValid and
     * when it holds a valid domain; only non-empty text that fails isValidDomain returns false.
     */
    private boolean validateDomain() {
        if (ValidationManager.isEditTextValid(etDomain)) {
            if (!ValidationManager.isValidDomain(etDomain)) {
                etDomain.setError(getString(R.string.err_msg_valid_domain));
                etDomain.requestFocus();
                return false;
            }
            etDomain.setError(null);
            return true;
        }
        etDomain.setError(null);
        return true;
    }

    /**
     * Dismisses the alert before opening the app settings so it is not left showing when the user
     * returns.
     */
    private final View.OnClickListener openSettingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            permissionDialog.dismiss();
            PermissionUtils.openApplicationSettings(context);
        }
    };

    /**
     * The permission check runs before the sheet is dismissed; both pickers follow this order.
     */
    private final View.OnClickListener cameraOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            checkPermissions(Permission.CAMERA, "CAMERA");
            bottomSheetDialog.dismiss();
        }
    };
    private final View.OnClickListener galleryOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            checkPermissions(Permission.WRITE_EXTERNAL_STORAGE, "GALLERY");
            bottomSheetDialog.dismiss();
        }
    };

    /**
     * Check permission
     *
     * @param permission permission
     */
    private void checkPermissions(Permission permission, String type) {
        // Below Marshmallow permissions are granted at install time, so the picker opens directly
        // without a runtime check.
        if (PermissionUtils.isMarshmallowOrHigher()) {
            //Marshmallow+
            if (PermissionUtils.isGranted(context, permission)) {
                if (type.equalsIgnoreCase("CAMERA")) {
                    selectImage("CAMERA");
                } else if (type.equalsIgnoreCase("GALLERY")) {
                    selectImage("GALLERY");
                }
            } else {
                // When the user has chosen not to be asked again, a request would return denied
                // without a prompt, so an alert that leads to the app settings is shown instead.
                if (PermissionUtils.isPermissionDeniedForever(context, permission.toString())) {
                    String title = "Permissions required";
                    String message = "Without permission DallaLin is unable to get photo for workspace. " +
                            "Allow the permission from the Settings.";
                    permissionDialog = AlertUtils.showSimpleAlert(context, title, message, openSettingsClickListener);
                } else {
                    if (type.equalsIgnoreCase("CAMERA")) {
                        // The camera path asks for CAMERA and WRITE_EXTERNAL_STORAGE together
                        // under code 105, and onRequestPermissionsResult needs both granted before
                        // it opens the camera.
                        ActivityCompat.requestPermissions(context,
                                new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 105);
                    } else if (type.equalsIgnoreCase("GALLERY")) {
                        ActivityCompat.requestPermissions(context,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 106);
                    }
                }
            }
        } else {
            //PreMarshmallow
            if (type.equalsIgnoreCase("CAMERA")) {
                selectImage("CAMERA");
            } else if (type.equalsIgnoreCase("GALLERY")) {
                selectImage("GALLERY");
            }
        }
    }

    private void selectImage(String type) {
        // If no activity handles the capture intent, or the temp file cannot be created, nothing
        // is launched and no message is shown.
        if (type.equalsIgnoreCase("CAMERA")) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // Ensure that there's a camera activity to handle the intent
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    // Error occurred while creating the File

                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // The FileProvider authority string must match a provider declared in the
                    // manifest, or getUriForFile throws.
                    selectedImageUri = FileProvider.getUriForFile(context,
                            "com.dallalin.app.fileprovider",
                            photoFile);
                    // With EXTRA_OUTPUT the camera writes the full image to this uri and the
                    // result intent may carry no data, which is why the 101 branch reads
                    // selectedImageUri instead of the result data.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, selectedImageUri);
                    startActivityForResult(intent, 101);
                }
            }
        } else {
            // The gallery picker is wrapped in a chooser and returns under code 102.
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "Choose workspace image using"),
                    102);
        }
    }

    /**
     * Names the file "JPEG_" plus a yyyyMMdd_HHmmss timestamp in the default locale;
     * createTempFile inserts random characters before ".jpg", so two captures in the same second
     * still get distinct files.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // getExternalFilesDir may return null when storage is unavailable, and createTempFile then
        // uses the default temp directory.
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Save the file path
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Passes the uri as a string under IMAGE_PATH and starts the crop screen with request code
     * 103, which onActivityResult handles.
     */
    private void cropImage(Uri outputUri) {
        Bundle bundle = new Bundle();
        bundle.putString("IMAGE_PATH", outputUri.toString());
        Navigator.startNewActivity(context, new CropImageActivity(), bundle, 103);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored, so the screen keeps its previous picture and
        // button state.
        if (resultCode == RESULT_OK) {
            if (requestCode == 101) {
                //Camera
                Log.d("1209", "mImageCaptureUri: " + selectedImageUri);
                cropImage(selectedImageUri);
            } else if (requestCode == 102) {
                //Gallary
                selectedImageUri = data.getData();
                String extension = "";
                String wholeID = "";
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(selectedImageUri, filePathColumn, null, null, null);
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    wholeID = cursor.getString(columnIndex);
                    if (wholeID != null) {
                        extension = wholeID.substring(wholeID.lastIndexOf(".") + 1);
                    }
                    // These values and isPicValid below are only logged and do not affect which
                    // branch runs.
                    long gallaryTime = System.currentTimeMillis() / 1000;
                    String gallaryTimeVal = String.valueOf(gallaryTime);
                    Log.e("log_tag", "gallary end:" + gallaryTimeVal + " " + wholeID + " " + extension);
                }
                cursor.close();
                boolean isPicValid = GeneralUtils.checkIfFileExistAndNotEmpty(selectedImageUri.getPath());
                Log.d("isPicValid: ", isPicValid + " ----");
                //Gif and webp is not supported
                if (extension.equals("gif") || extension.equals("webp")) {
                    AlertUtils.showSimpleAlert(ManageWorkSpaceScreenController.this,
                            "", "Image type is not supported");
                } else {
                    cropImage(selectedImageUri);
                }
            } else if (requestCode == 103) {
                // The crop screen must return CROPPED_IMAGE_PATH in its extras; otherwise a
                // generic toast is shown and the picture is unchanged.
                if (data != null && data.getExtras() != null &&
                        data.getExtras().containsKey("CROPPED_IMAGE_PATH")) {
                    String cropImagePath = data.getExtras().getString("CROPPED_IMAGE_PATH");
                    // A blank path only shows a toast; execution still goes on to parse it.
                    if (TextUtils.isEmpty(cropImagePath)) {
                        Toast.makeText(context, "Path is blank", Toast.LENGTH_SHORT).show();
                    }
                    croppedImageUri = Uri.parse(cropImagePath);
                    if (croppedImageUri != null) {
                        Glide.with(context)
                                .asBitmap()
                                .load(croppedImageUri)
                                .into(ImageUtils
                                        .getRoundedImageTarget(context, ivAddImage, 50));
                        // A new crop shows the remove icon and enables saving, because the picture
                        // now differs from the stored one.
                        ivRemoveImage.setVisibility(View.VISIBLE);
                        buttonEnable(true);
                    } else {
                        Toast.makeText(context, "Something went wrong.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "Something went wrong.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 105:
                // A value of 0 is PERMISSION_GRANTED; code 105 needs both granted because CAMERA
                // and WRITE_EXTERNAL_STORAGE were requested together, while 106 needs only
                // storage.
                if (grantResults.length > 1 && grantResults[0] == 0 && grantResults[1] == 0) {
                    selectImage("CAMERA");
                } else {
                    Toast.makeText(context, "Permission denied for Camera.", Toast.LENGTH_SHORT).show();
                }
                break;
            case 106:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    selectImage("GALLERY");
                } else {
                    Toast.makeText(context, "Permission denied to ", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * workspace_id comes from Pref, not from workSpaceObj. do_not_disturb is always sent empty,
     * and display_picture is added only after a crop, as the uri's string form.
     */
    public void setCreateWorkSpaceAPIData() {
        HashMap<String, String> paramData = new HashMap<>();
        paramData.put("workspace_id", Pref.getValue(context,
                "workSpaceId", ""));
        paramData.put("name", etWorkspaceName.getText().toString().trim());
        paramData.put("who_can_join", workSpaceObj.getWhoCanJoin());
        paramData.put("do_not_disturb", "");
        paramData.put("del_image", String.valueOf(del_image));
        if (croppedImageUri != null) {
            paramData.put("display_picture", croppedImageUri.toString());
            Log.d("DelParams: ", String.valueOf(del_image) + " " + croppedImageUri.toString());
        }
        callManageWorkSpaceAPI(paramData);
    }

    /**
     * The callback hands back an untyped object, which is cast to the Retrofit response for this
     * endpoint.
     */
    private void callManageWorkSpaceAPI(HashMap<String, String> paramData) {
        APICalls apiCalls = new APICalls(context);
        apiCalls.callManageWorkSpaceAPI(context, paramData, new ResponseCallBack() {
            @Override
            public void onResponse(Object data) {
                Response<ManageWorkspaceResponseModel> response = (Response<ManageWorkspaceResponseModel>) data;
                setCreateWorkSpaceResponseData(response);
            }
        });
    }

    /**
     * Handles 500, 200, 410 and all other codes; each branch dismisses the progress dialog.
     */
    private void setCreateWorkSpaceResponseData(Response<ManageWorkspaceResponseModel> response) {
        if (response.code() == 500) {
            progressUtils.dismissProgressDialog();
            AlertUtils.showSimpleAlert(context, true, "Error", context.getString(R.string.response_error));
        } else if (response.code() == 200) {
            // Buttons are disabled on any 200, before the body is checked, so they stay off even
            // when the error-body path shows a message.
            buttonEnable(false);
            progressUtils.dismissProgressDialog();
            if (response.body() != null) {
                ManageWorkspaceResponseModel.DataDTO.AttributesDTO attributesDTO = response.body().getData().getAttributes();
                Bundle bnd = new Bundle();
                if (!TextUtils.isEmpty(attributesDTO.getWorkspaceLogo())) {
                    bnd.putString("workspace_logo", attributesDTO.getWorkspaceLogo());
                }
                bnd.putString("name", attributesDTO.getName());
                bnd.putString("creator", attributesDTO.getAdminEmail());
                bnd.putString("invite_link", attributesDTO.getInviteLink());
                bnd.putString("id", attributesDTO.getId());
                bnd.putBoolean("isFromCreateWorkSpace", true);
                // On success the stored id, workspace JSON, logo and selection flag are replaced,
                // so a later setData call reflects the server's values.
                Pref.setValue(context, "workSpaceId", attributesDTO.getId());
                Pref.setValue(context, "workSpaceDetails",
                        new Gson().toJson(attributesDTO));
                Pref.setValue(context, "workSpaceImage", attributesDTO.getWorkspaceLogo());
                Pref.setValueboolean(context, "isWorkSpacesSelected", true);
                AlertUtils.showSimpleAlert(context,
                        "", response.body().getMessage());
            } else if (response.errorBody() != null) {
                try {
                    // The error body can be read only once; a missing "message" key throws
                    // JSONException and falls back to the generic message.
                    JSONObject jsonObject = new JSONObject(response.errorBody().string());
                    String errorMsg = jsonObject.get("message").toString();
                    AlertUtils.showSimpleAlert(context,
                            "", errorMsg);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context,
                            "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                AlertUtils.showSimpleAlert(context,
                        "", getString(R.string.response_error));
            }
        } else if (response.code() == 410) {
            progressUtils.dismissProgressDialog();
            if (response.errorBody() != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response.errorBody().string());
                    String errorMsg = jsonObject.get("message").toString();
                    AlertUtils.showSimpleAlert(context,
                            "", errorMsg, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    logOut(null);
                                }
                            });
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context,
                            "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                AlertUtils.showSimpleAlert(context,
                        "", getString(R.string.response_error));
            }
        } else {
            progressUtils.dismissProgressDialog();
            if (response.errorBody() != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response.errorBody().string());
                    String errorMsg = jsonObject.get("message").toString();
                    AlertUtils.showSimpleAlert(context,
                            "", errorMsg);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context,
                            "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                AlertUtils.showSimpleAlert(context,
                        "", getString(R.string.response_error));
            }
        }
    }

    /**
     * Records the value before sending so the post-refresh resend uses the same value; the
     * workspace and enterprise ids are read from Pref.
     */
    public void callMakeDefaultWsAPI(boolean isDefault) {
        DefaultWorkspaceModel defaultWorkspaceModel = new DefaultWorkspaceModel();
        defaultWorkspaceModel.setDefault_workspace(isDefault);
        lastDefaultWs = isDefault;
        defaultWorkspaceModel.setWorkspace_id(Pref.getValue(context,
                "workSpaceId", ""));
        defaultWorkspaceModel.setEnterprise_id(Pref.getValue(context,
                "enterprise_id", ""));
        APICalls apiCalls = new APICalls(context);
        apiCalls.callMakeDefaultWSAPI(context, defaultWorkspaceModel, new ResponseCallBack() {
            @Override
            public void onResponse(Object data) {
                Response<DeleteUserResponseModel> response = (Response<DeleteUserResponseModel>) data;
                setDefaultWsResponseData(response);
            }
        });
    }

    private void setDefaultWsResponseData(Response<DeleteUserResponseModel> response) {
        // Copies and clears the retry flag first, so it applies to exactly one reply. Trace: first
        // 401 sets the pending flag and refreshes; a 200 refresh sets defaultWsRetried and
        // resends; a second 401 then goes to the final else branch.
        boolean retried = defaultWsRetried;
        defaultWsRetried = false;
        if (response.code() == 500) {
            progressUtils.dismissProgressDialog();
            AlertUtils.showSimpleAlert(context, true, "Error", context.getString(R.string.response_error));
        } else if (response.code() == 200) {
            progressUtils.dismissProgressDialog();
            // A successful reply with a body only closes the dialog; the checkbox already shows
            // the user's choice.
            if (response.body() != null) {

            } else if (response.errorBody() != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response.errorBody().string());
                    String errorMsg = jsonObject.get("message").toString();
                    AlertUtils.showSimpleAlert(context,
                            "", errorMsg);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context,
                            "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                AlertUtils.showSimpleAlert(context,
                        "", getString(R.string.response_error));
            }
        } else if (response.code() == 410) {
            progressUtils.dismissProgressDialog();
            if (response.errorBody() != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response.errorBody().string());
                    String errorMsg = jsonObject.get("message").toString();
                    AlertUtils.showSimpleAlert(context,
                            "", errorMsg, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    logOut(null);
                                }
                            });
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context,
                            "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                AlertUtils.showSimpleAlert(context,
                        "", getString(R.string.response_error));
            }
        } else if (response.code() == 401 && !retried) {
            // The progress dialog is left open on this path because the refresh and the resend
            // continue the same operation.
            pendingDefaultWsRetry = true;
            refreshToken();
        } else {
            progressUtils.dismissProgressDialog();
            if (response.errorBody() != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response.errorBody().string());
                    String errorMsg = jsonObject.get("message").toString();
                    AlertUtils.showSimpleAlert(context,
                            "", errorMsg);
                    // On a readable error message the checkbox is set back to checked, whatever
                    // value was sent.
                    chkDefaultWs.setChecked(true);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context,
                            "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                AlertUtils.showSimpleAlert(context,
                        "", getString(R.string.response_error));
            }
        }
    }

    /**
     * Sends the stored refresh_token; the reply goes to setTokenResponseData, which decides
     * whether to resend the default change.
     */
    public void refreshToken() {
        HashMap<String, String> paramData = new HashMap<>();
        String refreshTokenData = Pref.getValue(context,
                "refresh_token", "");
        paramData.put("refresh_token", refreshTokenData);
        APICalls apiCalls = new APICalls(context);
        apiCalls.callResetTokenAPI(context, paramData, new ResponseCallBack() {
            @Override
            public void onResponse(Object data) {
                Response<ResetTokenAPIResponse> response = (Response<ResetTokenAPIResponse>) data;
                setTokenResponseData(response);
            }
        });
    }

    private void setTokenResponseData(Response<ResetTokenAPIResponse> response) {
        // Copies and clears the pending flag before branching, so a failed refresh drops the
        // resend instead of leaving it for a later token reply.
        boolean retryDefaultWs = pendingDefaultWsRetry;
        pendingDefaultWsRetry = false;
        // On 200 both the auth and refresh tokens are replaced, and a default change that got a
        // 401 is sent once more; the progress dialog is not dismissed here.
        if (response.code() == 200) {
            ResetTokenAPIResponse.GoogleLoginEditAnswerResponseModel googleLoginEditAnswerResponseModel = response.body().getGoogleLogin();
            Pref.setValue(context, "auth_token",
                    googleLoginEditAnswerResponseModel.getJwtToken());
            Pref.setValue(context, "refresh_token",
                    googleLoginEditAnswerResponseModel.getRefreshToken());
            if (retryDefaultWs) {
                defaultWsRetried = true;
                callMakeDefaultWsAPI(lastDefaultWs);
            }
        } else {
            // On failure the message comes from the body if present, then from a 400 error body's
            // "message", otherwise the generic error text.
            progressUtils.dismissProgressDialog();
            if (response.body() != null) {
                AlertUtils.showSimpleAlert(context,
                        "", response.body().getMessage());
            } else if (response.code() == 400) {
                if (response.errorBody() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        String errorMsg = jsonObject.get("message").toString();
                        AlertUtils.showSimpleAlert(context,
                                "", errorMsg);
                    } catch (IOException | JSONException e) {
                        AlertUtils.showSimpleAlert(context,
                                "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                } else {
                    AlertUtils.showSimpleAlert(context,
                            "", getString(R.string.response_error));
                }
            } else {
                AlertUtils.showSimpleAlert(context,
                        "", getString(R.string.response_error));
            }
        }
    }
}
