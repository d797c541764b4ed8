/*
 * Backs a settings screen where the user edits profile fields, changes the profile picture and
 * opens web pages. setData copies the saved profile from Pref into the form, and the text watchers
 * compare each edit with those saved values to enable or dim the Save and Reset buttons. A
 * username edit is checked locally at once and by the server after a one-second pause, through the
 * shared handler and runnable. A new picture goes through a permission check, then the camera or
 * gallery, then the crop screen, and comes back through onActivityResult before it is uploaded.
 * Saving validates the form, sends the edited fields and, on success, writes the profile the
 * server returns back into Pref.
 */
package com.dallalin.app.controller.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.dallalin.app.R;
import com.dallalin.app.network.api.APICalls;
import com.dallalin.app.network.api.ResponseCallBack;
import com.dallalin.app.network.responseModel.CommonResponse;
import com.dallalin.app.network.responseModel.EditUserProfileResponseModel;
import com.dallalin.app.network.responseModel.UserNameValidityResponseModel;
import com.dallalin.app.ui.activity.BaseActivity;
import com.dallalin.app.ui.activity.CropImageActivity;
import com.dallalin.app.ui.activity.WebPageScreenActivity;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.commons.AlertUtils;
import com.dallalin.app.utils.commons.InternetUtils;
import com.dallalin.app.utils.commons.Navigator;
import com.dallalin.app.utils.commons.ValidationManager;
import com.dallalin.app.utils.permission.Permission;
import com.dallalin.app.utils.permission.PermissionUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Fields used but not declared here, such as context, progressUtils, bottomSheets and logOut, are
 * inherited from BaseActivity. The public view fields must be bound before setData, the watchers
 * or the validators run, since all of them read the views directly.
 */
public class SettingsScreenController extends BaseActivity {

    public Dialog signOutDialog;

    /**
     * Result of the last local username check. A server reply of "available" shows the right or
     * wrong mark based on this flag, and a reply of "taken" forces it to false.
     */
    private boolean isValidUserName = false;


    public LinearLayoutCompat llChangePassword;
    public ImageView ivProfileImage, ivEditProfileImage, ivChangePassword, ivBack;
    public EditText etWebsite, etBio, etUserName, etFullName, etEmailAddress, etMobileNumber;
    public TextInputLayout tilUserName;
    public View viewAddImage;
    /**
     * Parsed from the path the crop screen returns under request 103.
     */
    public Uri croppedImageUri;
    public Button btnSave, btnReset;
    public CardView cvProfile;
    public TextView tvVersion, tvLogout, tvHelp, tvTerms, tvPrivacy, tvReportProblem, tvBlockedUsers;
    public ScrollView scrollview;
    public SwitchCompat switchNotificationSwitch, switchEmailAndSmsSwitch, switchDarkThemeSwitch;
    private GoogleSignInClient mGoogleSignInClient;


    private Dialog permissionDialog;
    public BottomSheetDialog bottomSheetDialog;
    /**
     * For the camera, the FileProvider URI the capture app writes into, kept so request 101 can
     * pass it to cropping. For the gallery, the content URI of the picked image.
     */
    private Uri selectedImageUri;
    /**
     * Absolute path of the temporary file made by the latest createImageFile call.
     */
    String currentPhotoPath;
    /**
     * Sent to the crop screen in its bundle and read again when the crop returns, so it must be
     * set before cropImage runs. At the starting value of 0, a returned crop is neither shown nor
     * uploaded.
     */
    public int chooseImageType = 0;


    /**
     * Puts the url in a bundle under the key "url", which is how WebPageScreenActivity is handed
     * the page to load.
     */
    public void openWebPage(String url) {
        Bundle argument = new Bundle();
        argument.putString("url", url);
        Navigator.startNewActivity(context, new WebPageScreenActivity(), argument, false, false);
    }

    /**
     * Fills the form from the saved profile. A stored mobile number is shown in a grouped form, so
     * any non-empty stored number must have at least six characters for the substrings to work.
     */
    public void setData() {
        etFullName.setText(Pref.getValue(context, "full_name", ""));
        etEmailAddress.setText(Pref.getValue(context, "email", ""));
        Log.d("user: ",Pref.getValue(context, "username", ""));
        etUserName.setText(Pref.getValue(context, "username", ""));
        String num = Pref.getValue(context, "mobile_number", "");
        if (!TextUtils.isEmpty(num)) {
            Log.d("mobileNo: ",num + " ");
            // For example, a stored "1234567890" becomes "(123) 456-7890".
            // setAccountSettingsAPIData strips these marks again before sending.
            String final_num = "(" + num.substring(0, 3) + ") " + num.substring(3, 6) + "-" + num.substring(6);
            etMobileNumber.setText(final_num);
        } else {
            etMobileNumber.setText(num);
        }
        etBio.setText(Pref.getValue(context, "bio_text", ""));
        etWebsite.setText(Pref.getValue(context, "website", ""));
        switchNotificationSwitch.setChecked(Pref.getValueboolean(context, "push_notification", false));
        // Setting text can fire any attached watchers, which may enable the buttons. Calling this
        // last leaves them disabled, because the form now matches the stored values.
        setButtonVisibility(false);
        progressUtils.dismissProgressDialog();
    }

    /**
     * Holds the delayed username check, so each new edit can cancel the pending one and post it
     * again.
     */
    final Handler handler = new Handler();
    // Checks the typed username with the server once typing has paused
    Runnable runnable = () -> {
        // The server is called only if the text differs from the stored username and has at least
        // three characters. For example, a stored "sam" with "sam" typed makes no call.
        String userName = Pref.getValue(context, "username", "");

        if (!etUserName.getText().toString().equals(userName) && etUserName.getText().toString().length() >= 3) {
            // Save is enabled before the server answers. The reply only changes the mark on the
            // field and the isValidUserName flag.
            setButtonVisibility(true);
            callValidateUsername(etUserName.getText().toString());
        }
    };

    /**
     * The sheet is kept in a field so both option listeners can close it after a choice.
     */
    public void showAddImageOptions() {
        bottomSheetDialog = bottomSheets.openImageSelectionBottomDialog(context, cameraOnClickListener, galleryOnClickListener);
    }

    /**
     * Needs showAddImageOptions to have run first, since it dismisses the bottomSheetDialog that
     * call stores.
     */
    private final View.OnClickListener cameraOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            checkPermissions(Permission.CAMERA, "CAMERA");
            bottomSheetDialog.dismiss();
        }
    };

    /**
     * Gallery access is gated on the external storage write permission.
     */
    private final View.OnClickListener galleryOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            checkPermissions(Permission.WRITE_EXTERNAL_STORAGE, "GALLERY");
            bottomSheetDialog.dismiss();
        }
    };

    /**
     * Used only by the alert shown after a permanent denial. It closes that dialog and opens the
     * app's system settings page.
     */
    private View.OnClickListener openSettingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            permissionDialog.dismiss();
            PermissionUtils.openApplicationSettings(context);
        }
    };

    /**
     * Below Marshmallow no runtime grant is needed, so the picker opens at once. Otherwise a
     * granted permission opens the picker, a permanent denial shows an alert linking to settings,
     * and any other state requests the permission. Codes 105 and 106 are matched in
     * onRequestPermissionsResult, which opens the picker once the grant arrives.
     */
    private void checkPermissions(Permission permission, String permissionName) {
        if (PermissionUtils.isMarshmallowOrHigher()) {
            if (PermissionUtils.isGranted(context, permission)) {
                if (permissionName.equalsIgnoreCase("CAMERA")) {
                    selectImage("CAMERA");
                } else if (permissionName.equalsIgnoreCase("GALLERY")) {
                    selectImage("GALLERY");
                }
            } else {
                if (PermissionUtils.isPermissionDeniedForever(context, permission.toString())) {
                    permissionDialog = AlertUtils.showSimpleAlert(context, "Permissions required", "Without permission DallaLin is unable to get photo for workspace. Allow the permission from the Settings.", openSettingsClickListener);
                } else {
                    if (permissionName.equalsIgnoreCase("CAMERA")) {
                        // The camera request also asks for storage, and the result handler for 105
                        // needs both to be granted.
                        requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 105);
                    } else if (permissionName.equalsIgnoreCase("GALLERY")) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 106);
                    }
                }
            }
        } else {
            if (permissionName.equalsIgnoreCase("CAMERA")) {
                selectImage("CAMERA");
            } else if (permissionName.equalsIgnoreCase("GALLERY")) {
                selectImage("GALLERY");
            }
        }
    }

    /**
     * "CAMERA" launches a capture into a new temporary file, and any other value opens the gallery
     * picker. Both results come back through onActivityResult.
     */
    private void selectImage(String value) {
        if (value.equalsIgnoreCase("CAMERA")) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Ensure that there's a camera activity to handle the intent
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    // If creating the file throws, photoFile stays null and no camera is launched.
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    // Error occurred while creating the File

                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // getUriForFile needs this authority to match a FileProvider configured for
                    // the app, or it throws. The returned URI is what the camera writes into.
                    selectedImageUri = FileProvider.getUriForFile(context, "com.dallalin.app.fileprovider", photoFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, selectedImageUri);
                    // Request code 101 is how onActivityResult knows a capture finished into
                    // selectedImageUri.
                    startActivityForResult(intent, 101);
                }
            }

        } else {
            // Request code 102 makes onActivityResult read the picked URI from the returned
            // intent.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "Choose workspace image using"), 102);
        }
    }

    /**
     * The prefix comes from the current time in the yyyyMMdd_HHmmss pattern. createTempFile adds
     * random characters before ".jpg", so two captures in the same second still get different
     * files.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        // Records where the capture will land, alongside the content URI built from the same file.
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * The crop screen gets the image URI as a string and the chooseImageType, wrapped under
     * "bundle_data". It answers on request 103 with a "CROPPED_IMAGE_PATH" extra.
     */
    private void cropImage(Uri imageUri) {
        Bundle bundle = new Bundle();
        bundle.putString("IMAGE_PATH", imageUri.toString());
        bundle.putInt("chooseImageType", chooseImageType);
        Intent intent = new Intent(context, CropImageActivity.class);
        intent.putExtra("bundle_data", bundle);
        startActivityForResult(intent, 103);
    }

    /**
     * Only RESULT_OK is handled, so a cancelled camera, picker or crop changes nothing. 101 and
     * 102 both lead to cropImage, and 103 applies the finished crop.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 101:
                        Log.d("1209", "mImageCaptureUri: " + selectedImageUri);
                        // Relies on selectedImageUri still holding the URI set when the camera was
                        // launched.
                        cropImage(selectedImageUri);
                        break;

                    case 102:
                        // The picker's intent carries the chosen image URI. It must not be null
                        // here.
                        selectedImageUri = data.getData();
                        String selectedImagePath = "";
                        String fileExtension = "";
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        // The DATA column holds a file path, which is used only to read the
                        // extension. If the query returns no row, the extension stays empty and
                        // the image goes on to cropping. A null cursor or path is treated the same way.
                        Cursor cursor = context.getContentResolver().query(selectedImageUri, filePathColumn, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            selectedImagePath = cursor.getString(columnIndex);
                            if (selectedImagePath == null) {
                                selectedImagePath = "";
                            }

                            // For "/pics/cat.gif", the last dot gives the extension "gif". For a
                            // path with no dot, lastIndexOf returns -1, so the whole path becomes
                            // the extension.
                            int dot = selectedImagePath.lastIndexOf(".");
                            fileExtension = selectedImagePath.substring(dot + 1);
                            Log.e("log_tag", "gallary end:" + System.currentTimeMillis() / 1000 + " " + selectedImagePath + " " + fileExtension);
                        }
                        // The cursor is closed whether or not a row was read.
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (fileExtension.equals("gif")) {

                            AlertUtils.showSimpleAlert(context, "", "gif file is not supported");
                            // Leaves the method without cropping, so the gif never reaches the
                            // crop screen.
                            return;
                        } else {
                            cropImage(selectedImageUri);
                        }
                        break;
                    // Cases are matched by value, so this default placed before 103 still applies
                    // only to codes that match no case.
                    default:
                        break;
                    case 103:
                        // The crop result counts only if the returned intent carries the
                        // "CROPPED_IMAGE_PATH" extra. Otherwise a generic toast is shown.
                        if (data != null && data.getExtras() != null && data.getExtras().containsKey("CROPPED_IMAGE_PATH")) {
                            String imagePath = data.getExtras().getString("CROPPED_IMAGE_PATH");
                            if (TextUtils.isEmpty(imagePath))
                                Toast.makeText(context, "Path is blank", Toast.LENGTH_SHORT).show();
                            croppedImageUri = Uri.parse(imagePath);
                            if (croppedImageUri != null) {
                                // chooseImageType 1 shows the crop as a circular profile image and
                                // uploads it as the profile screen does. Type 2 only builds a map
                                // and logs it, and any other value does nothing.
                                if (chooseImageType == 1) {
                                    HashMap<String, String> imageMap = new HashMap<>();
                                    imageMap.put("profile_pic", croppedImageUri.toString());
                                    // The upload reply goes to setProfilePictureResponseData,
                                    // which only shows a message. The picture below is displayed
                                    // from the local crop without waiting for it.
                                    new APICalls(context).profile(context, imageMap, 2, response -> setProfilePictureResponseData((Response<CommonResponse>) response));
                                    // Loads the local cropped file as a bitmap straight into the
                                    // profile image view.
                                    Glide.with(context)
                                            .asBitmap()
                                            .circleCrop()
                                            .centerCrop()
                                            .load(croppedImageUri)
                                            .into(ivProfileImage);

                                    Log.d("croppedImageUri: ","type 2 "+croppedImageUri.toString());

                                } else if (chooseImageType == 2) {
                                    HashMap<String, String> imageMap = new HashMap<>();
                                    imageMap.put("profile_pic", croppedImageUri.toString());
                                    Log.d("croppedImageUri: ","type 3 "+croppedImageUri.toString());

                                }
                            } else {
                                Toast.makeText(context, "Something went wrong.", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, "Something went wrong.", Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 105:
                // Two permissions were requested under 105, so both results must be present and
                // granted before the camera opens.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    selectImage("CAMERA");
                } else {
                    Toast.makeText(context, "Permission denied for Camera.", Toast.LENGTH_SHORT).show();
                }
                break;

            case 106:
                // Only the storage permission was requested under 106, so a single grant opens the
                // gallery.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectImage("GALLERY");
                } else {
                    Toast.makeText(context, "Permission denied to ", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Each field gets its own watcher, which picks its branch by the view id, and only
     * afterTextChanged does any work. Branches compare the trimmed text, ignoring case, with the
     * stored value. For example, stored "Ann Lee" and typed "ann lee " count as unchanged, so the
     * buttons are dimmed. Each event sets the buttons from its own field alone, so the last edited
     * field decides their state.
     */
    public TextWatcher editTextWatcher(EditText editText) {

        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (editText.getId() == R.id.edt_settings_full_name) {
                    if (validateFullname() && !Pref.getValue(context, "full_name", "").equalsIgnoreCase(s.toString().trim())) {
                        setButtonVisibility(true);
                    } else {
                        setButtonVisibility(false);

                    }
                } else if (editText.getId() == R.id.edt_settings_mobile_number) {
                    if (validatePhonenumber() && !Pref.getValue(context, "mobile_number", "").equalsIgnoreCase(s.toString().trim())) {
                        setButtonVisibility(true);
                    } else {
                        setButtonVisibility(false);

                    }
                } else if (editText.getId() == R.id.edt_settings_user_name) {
                    // This branch only records the local result and never enables the buttons. It
                    // restarts the one-second delay on each keystroke, so the server check runs
                    // 1000 ms after the last edit.
                    if (validateUsername() && !Pref.getValue(context, "username", "").equalsIgnoreCase(s.toString().trim())) {
                        isValidUserName = true;
                    } else {
                        isValidUserName = false;
                        setButtonVisibility(false);
                    }
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, 1000);

                } else if (editText.getId() == R.id.edt_settings_bio) {
                    // The bio has no validation, so any difference from the stored text enables
                    // the buttons.
                    if (!Pref.getValue(context, "bio_text", "").equalsIgnoreCase(s.toString().trim())) {
                        setButtonVisibility(true);
                    } else {
                        setButtonVisibility(false);
                    }

                } else if (editText.getId() == R.id.edt_settings_website_url) {
                    if (validateWebsite() && !Pref.getValue(context, "website", "").equalsIgnoreCase(s.toString().trim())) {
                        setButtonVisibility(true);
                    } else {
                        setButtonVisibility(false);
                    }
                }

            }
        };
    }


    /**
     * The one flag drives both buttons. true enables Save and makes Reset clickable at full
     * opacity, and false turns both off at half opacity.
     */
    public void setButtonVisibility(boolean isReset) {
        if (isReset) {
            btnSave.setEnabled(true);
            btnSave.setAlpha(1f);
            btnReset.setClickable(true);
            btnReset.setAlpha(1f);
        } else {
            btnSave.setEnabled(false);
            btnSave.setAlpha(0.5f);
            btnReset.setClickable(false);
            btnReset.setAlpha(0.5f);
        }
    }

    /**
     * Checks the fields in form order and stops at the first failure, leaving its error and focus
     * on that field. A full name must be 3 to 25 characters, so "Al" fails with err_msg_name. The
     * phone and website fields may be empty.
     */
    public void validateData() {
        if (!validateFullname()) {
            return;
        }
        if (etFullName.getText().length() < 3) {
            etFullName.setError(getString(R.string.err_msg_name));
            etFullName.requestFocus();
            return;
        }
        if (etFullName.getText().length() > 25) {
            etFullName.setError(getString(R.string.err_msg_name_max));
            etFullName.requestFocus();
            return;
        }
        if (!validatePhonenumber()) {
            return;
        }
        if (!validateUsername()) {
            return;
        }
        if (etUserName.getText().length() < 3) {
            etUserName.setError(getString(R.string.err_msg_name));
            etUserName.requestFocus();
            return;
        }
        if (!validateWebsite()) {
            return;
        }
        // The save request goes out only when this check returns true.
        if (InternetUtils.checkAndShowAlert(context)) {
            setAccountSettingsAPIData();
        }

    }

    /**
     * Clearing the error on success removes a message left by an earlier failed check.
     */
    private boolean validateFullname() {
        if (!ValidationManager.isEditTextValid(etFullName)) {
            etFullName.setError(getString(R.string.err_msg_fullname));
            etFullName.requestFocus();
            return false;
        }
        etFullName.setError(null);
        return true;
    }

    /**
     * An empty number is accepted. A non-empty one must pass isValidMobile, and both paths clear
     * any old error.
     */
    private boolean validatePhonenumber() {
        if (ValidationManager.isEditTextValid(etMobileNumber)) {
            if (!ValidationManager.isValidMobile(etMobileNumber)) {
                etMobileNumber.setError(getString(R.string.err_msg_valid_mobile));
                etMobileNumber.requestFocus();
                return false;
            }
            etMobileNumber.setError(null);
        } else {
            etMobileNumber.setError(null);
        }
        return true;
    }

    /**
     * Runs an emptiness check, then a minimum of three characters, then the format check. It also
     * updates isValidUserName, so a later server reply uses this result.
     */
    public boolean validateUsername() {
        if (!ValidationManager.isEditTextValid(etUserName)) {
            etUserName.setError(getString(R.string.err_msg_username));
            etUserName.requestFocus();
            isValidUserName = false;
            return false;
        }
        if (etUserName.getText().length() < 3) {
            etUserName.setError(getString(R.string.err_msg_name));
            isValidUserName = false;
            return false;
        }
        if (!ValidationManager.isValidUserName(etUserName)) {
            etUserName.setError(getString(R.string.username_dialog_error));
            etUserName.requestFocus();
            isValidUserName = false;
            return false;
        }
        isValidUserName = true;
        etUserName.setError(null);
        return true;
    }

    /**
     * Like the phone field, an empty website is accepted and only a non-empty one is
     * format-checked.
     */
    private boolean validateWebsite() {
        if (ValidationManager.isEditTextValid(etWebsite)) {
            if (!ValidationManager.isValidWebsite(etWebsite)) {
                etWebsite.setError(getString(R.string.err_msg_valid_website));
                etWebsite.requestFocus();
                return false;
            }
            etWebsite.setError(null);
        } else {
            etWebsite.setError(null);
        }
        return true;
    }

    /**
     * Sends only the username. The callback casts the reply to the username validity response type
     * before handling it.
     */
    public void callValidateUsername(String username) {

        HashMap<String, String> params = new HashMap<>();
        params.put("username", username);


        APICalls calls = new APICalls(context);
        calls.callUserNameValidationAPI(context, params, new ResponseCallBack() {
            @Override
            public void onResponse(Object response) {
                setUserNameValidityResponseData((Response<UserNameValidityResponseModel>) response);
            }
        });

    }

    /**
     * For a 200 reply, an available name gets a right or wrong mark based on the local check, and
     * a taken name gets the wrong mark and an alert. For other codes, the body's message is shown,
     * or for a 400 the "message" field of the error JSON, or else the generic error text.
     */
    private void setUserNameValidityResponseData(Response<UserNameValidityResponseModel> response) {
        if (response.code() == 200) {
            if (response.body().getData().isAvailable()) {
                // Clears the old mark before setting the new one.
                etUserName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                if (isValidUserName) {
                    etUserName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_editext_right, 0);
                } else {
                    etUserName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_edittext_wrong, 0);
                }
            } else {
                isValidUserName = false;
                etUserName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                etUserName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_edittext_wrong, 0);
                AlertUtils.showSimpleAlert(context, false, "", getString(R.string.edit_profile_username_error));
            }
        } else {
            progressUtils.dismissProgressDialog();
            if (response.body() != null) {
                AlertUtils.showSimpleAlert(context, "", response.body().getMessage());
            } else {
                if (response.code() == HttpURLConnection.HTTP_BAD_REQUEST) {
                    if (response.errorBody() != null) {
                        try {
                            // The error body is read as a string and must be a JSON object with a
                            // "message" key. A read failure or a missing key falls to the generic
                            // error text.
                            JSONObject object = new JSONObject(response.errorBody().string());
                            String failureResponseMessage = object.get("message").toString();
                            AlertUtils.showSimpleAlert(context, "", failureResponseMessage);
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
    }

    /**
     * Builds the save request from the trimmed form values and the current state of the
     * notification switch.
     */
    public void setAccountSettingsAPIData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("email", Pref.getValue(context, "workSpaceId", ""));
        params.put("email_sms_notification", String.valueOf(true));
        params.put("full_name", etFullName.getText().toString().trim());
        // Removes the grouping marks, so "(123) 456-7890" is sent as "1234567890".
        params.put("mobile_number", etMobileNumber.getText().toString().trim().replace("(", "").replace(")", "").replace("-", "").replace(" ", ""));
        params.put("push_notification", String.valueOf(switchNotificationSwitch.isChecked()));
        params.put("username", etUserName.getText().toString().trim());
        params.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        params.put("bio_text", etBio.getText().toString().trim());
        params.put("website", etWebsite.getText().toString().trim());

        callAccountSettingsAPI(params);

    }

    /**
     * The callback casts the reply to the edit-profile response type before handling it.
     */
    public void callAccountSettingsAPI(HashMap<String, String> params) {

        APICalls apiCalls = new APICalls(context);

        apiCalls.callEditUserProfileAPI(context, params, new ResponseCallBack() {
            @Override
            public void onResponse(Object response) {
                setAccountSettingsAPIResponseData((Response<EditUserProfileResponseModel>) response);
            }
        });
    }

    /**
     * With no body, a 400 shows the error JSON's message. A 410 dismisses the progress dialog and
     * shows the message with a button that calls logOut. Any other code shows the generic error
     * text. With a body of status 200, the returned profile replaces the stored values, so the
     * watchers and setData compare against it afterwards.
     */
    private void setAccountSettingsAPIResponseData(Response<EditUserProfileResponseModel> response) {
        if (response.body() == null) {
            if (response.code() == HttpURLConnection.HTTP_BAD_REQUEST) {
                if (response.errorBody() != null) {
                    try {
                        JSONObject object = new JSONObject(response.errorBody().string());
                        String failureResponseMessage = object.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", failureResponseMessage);
                    } catch (IOException | JSONException e) {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            } else if (response.code() == 410) {
                progressUtils.dismissProgressDialog();
                if (response.errorBody() != null) {
                    try {
                        JSONObject object = new JSONObject(response.errorBody().string());
                        String failureResponseMessage = object.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", failureResponseMessage, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Passing null relies on logOut accepting a missing argument.
                                logOut(null);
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
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        } else {
            Log.d("AccountSettingsRes: ", response.toString());
            if (response.body().getStatus() == 200) {
                // The form now matches what is being stored, so both buttons are dimmed.
                setButtonVisibility(false);
                AlertUtils.showSimpleAlert(context, "", response.body().getMessage());
                EditUserProfileResponseModel.DataDTO.AttributesDTO userProfileAttributes = response.body().getData().getAttributes();
                Pref.setValue(context, "user_id", String.valueOf(userProfileAttributes.getId()));
                Pref.setValue(context, "full_name", userProfileAttributes.getFullName());
                // The first name is the text before the first space, so "Ann Lee" gives "Ann". A
                // name with no space is stored whole.
                Pref.setValue(context, "first_name", userProfileAttributes.getFullName().contains(" ") ? userProfileAttributes.getFullName().split(" ")[0] : userProfileAttributes.getFullName());
                Pref.setValue(context, "username", userProfileAttributes.getUsername());
                Pref.setValue(context, "email", userProfileAttributes.getEmail());
                Pref.setValue(context, "device_type", userProfileAttributes.getDeviceType());
                Pref.setValue(context, "device_token", userProfileAttributes.getDeviceToken());
                Pref.setValue(context, "mobile_number", userProfileAttributes.getMobileNumber());
                Pref.setValue(context, "banner_image", userProfileAttributes.getCoverPic());
                Pref.setValue(context, "profile_image", userProfileAttributes.getProfilePic());
                Pref.setValue(context, "isProfileUpdated", "1");
                Pref.setValue(context, "website", userProfileAttributes.getWebsite());
                Pref.setValue(context, "bio_text", userProfileAttributes.getBioText());
                // The stored switch state comes from the server's reply, so the next setData shows
                // what the server saved.
                Pref.setValueboolean(context, "push_notification", userProfileAttributes.isPushNotification());
                Pref.setValueboolean(context, "email_sms_notification", userProfileAttributes.isEmailSmsNotification());

            } else {
                if (response.errorBody() != null) {
                    try {
                        JSONObject object = new JSONObject(response.errorBody().string());
                        String failureResponseMessage = object.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", failureResponseMessage);
                    } catch (IOException | JSONException e) {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            }
        }
    }

    private Dialog profileDialog;

    /**
     * The reply of the profile picture upload: the server's message, or the generic error.
     */
    private void setProfilePictureResponseData(Response<CommonResponse> response) {
        AlertUtils.showSimpleAlert(context, "", response.body() != null ? response.body().getMessage() : getString(R.string.response_error));
    }


}
