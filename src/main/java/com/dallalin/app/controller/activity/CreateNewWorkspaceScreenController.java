/*
 * Lets the user create a workspace: pick the account email, type a name, optionally attach a
 * cropped image, and submit it to the server. The email comes from the launching intent's bundle
 * or from preferences. Image selection runs from a permission check to the camera or gallery, then
 * to a crop screen, then to a preview. Request codes 101–106 route these results through
 * onActivityResult and onRequestPermissionsResult. Submitting validates the name, checks
 * connectivity, and posts the create request. On success it stores the workspace in preferences
 * and posts a default community, refreshing tokens and retrying on a 401.
 */
package com.dallalin.app.controller.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.dallalin.app.R;
import com.dallalin.app.network.api.APICalls;
import com.dallalin.app.network.api.ResponseCallBack;
import com.dallalin.app.network.responseModel.CreateCommunityResponseModel;
import com.dallalin.app.network.responseModel.CreateWorkSpaceAPIResponseModel;
import com.dallalin.app.network.responseModel.JoinedWorkSpacesAPIResponseModel;
import com.dallalin.app.network.responseModel.ResetTokenAPIResponse;
import com.dallalin.app.ui.activity.BaseActivity;
import com.dallalin.app.ui.activity.CropImageActivity;
import com.dallalin.app.ui.activity.HomeScreenActivity;
import com.dallalin.app.ui.activity.InvitedToWorkspaceListScreenActivity;
import com.dallalin.app.ui.activity.NewWorkSpaceInviteScreenActivity;
import com.dallalin.app.ui.activity.SelectWorkSpaceScreenActivity;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * The fields hold view references and the state shared by the asynchronous callbacks. The view
 * fields are public and must be bound before setEmail or any handler runs, because every method
 * dereferences them directly. context, progressUtils, bottomSheets and logOut are inherited from
 * BaseActivity.
 */
public class CreateNewWorkspaceScreenController extends BaseActivity {
    public TextView tvEmailAddress;
    public ImageView ivBack;
    public TextInputLayout tilWorkSpaceName;
    public TextInputEditText etWorkSpaceName;
    public ImageView ivAddImage;
    public TextView tvButtonChange;
    public TextView tvAddImage;
    public ImageView ivRemoveImage;
    public Button btnCreateWorkSpace;
    public LinearLayout llLookExistingWorkSpace;

    public BottomSheetDialog bottomSheetDialog;
    /**
     * Starts empty, so the create request sends an empty email unless getBundleData or a
     * request-104 result sets it.
     */
    public String selectedEmail = "";

    /**
     * For the camera, this is set to the FileProvider URI before capture starts, because the 101
     * result is read from this field rather than from the returned intent. A gallery pick
     * overwrites it with the picked URI.
     */
    private Uri selectedImageUri;
    /**
     * Null until a create request returns 200 with a body. setCreateCommunityAPIData reads its id
     * and invite link, so it must only run after that point.
     */
    CreateWorkSpaceAPIResponseModel.DataEntity.AttributesEntity workSpaceData;
    private List<JoinedWorkSpacesAPIResponseModel.DataEntity.WorkspacesEntity> workSpaceSelectionModelList = new ArrayList<JoinedWorkSpacesAPIResponseModel.DataEntity.WorkspacesEntity>();

    /**
     * Set only by a successful crop result (103). When non-null, its string form is sent as
     * display_picture.
     */
    public Uri croppedImageUri;
    /**
     * Absolute path of the most recent temporary camera file, written by createImageFile.
     */
    String currentPhotoPath;

    /**
     * Needs tvEmailAddress bound first, because getBundleData writes into it.
     */
    public void setEmail() {
        getBundleData();
    }

    public TextWatcher workSpaceNameTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String value = s.toString();
        }
    };

    /**
     * Three outcomes. With no "bundle_data" extra, the email comes from the "email" preference,
     * defaulting to "". With a bundle that has "email", that value is used. With a bundle that
     * lacks "email", an alert is shown and selectedEmail is left unchanged.
     */
    public void getBundleData() {
        Bundle bundle = getIntent().getBundleExtra("bundle_data");
        if (bundle != null) {
            if (bundle.containsKey("email")) {
                selectedEmail = bundle.getString("email");
                tvEmailAddress.setText(selectedEmail);
            } else {
                // Without an email there is nothing to create under, so dismissing the alert
                // closes the screen.
                AlertUtils.showSimpleAlert(context, "", getString(R.string.err_no_something_went_wrong), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        } else {
            selectedEmail = Pref.getValue(context, "email", "");
            tvEmailAddress.setText(selectedEmail);
        }
    }

    public void callCanJoinWorkspacesListAPI() {

        // The ResponseCallBack hands back an Object, so this cast relies on APICalls delivering a
        // Response of this model type; any other type throws ClassCastException here.
        new APICalls(context).callGetJoinedWorkSpacesListAPI(context, "", new ResponseCallBack() {
            @Override
            public void onResponse(Object response) {
                setGetInvitationsAPIResponseData((Response<JoinedWorkSpacesAPIResponseModel>) response);
            }
        });
    }

    /**
     * Each status branch dismisses the progress dialog before anything else. A 200 with a body
     * chooses the next screen from the workspace list. A 410 shows the server message and logs out
     * on tap. Any other code shows the server's message, or a generic error if it cannot be read.
     */
    private void setGetInvitationsAPIResponseData(Response<JoinedWorkSpacesAPIResponseModel> response) {
        if (response.code() == HttpURLConnection.HTTP_OK) {
            progressUtils.dismissProgressDialog();
            if (response.body() != null) {
                workSpaceSelectionModelList = response.body().getData().getWorkspaces();
                // A null list and an empty list both lead to the invitation screen. Any entry at
                // all sends the user to workspace selection, with the current email passed as
                // "workSpaceEmail".
                if (workSpaceSelectionModelList != null && workSpaceSelectionModelList.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("workSpaceEmail", selectedEmail);
                    Navigator.startNewActivity(context, new SelectWorkSpaceScreenActivity(), bundle, false, false);
                } else {
                    // Clears the existing-user flag before leaving. A later successful create sets
                    // it back to true.
                    Pref.setValueboolean(context, "isExistingUser", false);
                    Navigator.startNewActivity(context, new InvitedToWorkspaceListScreenActivity(), null, false, false);
                }
            } else if (response.errorBody() != null) {
                try {
                    // errorBody().string() consumes the stream, so it is read exactly once per
                    // branch. JSONObject.get throws JSONException when "message" is missing, and a
                    // non-JSON body also throws. Both fall through to the generic alert.
                    JSONObject jObjError = new JSONObject(response.errorBody().string());
                    String message = jObjError.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", message);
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
                    JSONObject jObjError = new JSONObject(response.errorBody().string());
                    String message = jObjError.get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", message, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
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
            progressUtils.dismissProgressDialog();
            if (response.errorBody() != null) {
                try {
                    JSONObject jObjError = new JSONObject(response.errorBody().string());
                    String message = jObjError.get("message").toString();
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

    public void showAddImageOptions() {
        // The dialog is kept in a field so the camera and gallery listeners can dismiss it after
        // reacting.
        bottomSheetDialog = bottomSheets.openImageSelectionBottomDialog(context, cameraOnClickListener, galleryOnClickListener);
    }

    private View.OnClickListener cameraOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The sheet is dismissed whatever the permission outcome, including when a system
            // permission prompt or settings alert follows.
            checkPermissions(Permission.CAMERA, "CAMERA");
            bottomSheetDialog.dismiss();
        }
    };

    private View.OnClickListener galleryOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Gallery access is gated on WRITE_EXTERNAL_STORAGE, matching the single permission
            // requested under code 106.
            checkPermissions(Permission.WRITE_EXTERNAL_STORAGE, "GALLERY");
            bottomSheetDialog.dismiss();
        }
    };

    /**
     * Below Marshmallow, permissions are granted at install time, so the picker opens directly. On
     * newer versions, a granted permission also opens it directly. A permanently denied one shows
     * an alert leading to app settings. Otherwise a runtime request goes out with code 105 or 106.
     * A CallFrom other than "CAMERA" or "GALLERY" does nothing in any branch.
     */
    private void checkPermissions(Permission permission, String CallFrom) {

        if (PermissionUtils.isMarshmallowOrHigher()) {
            if (PermissionUtils.isGranted(context, permission)) {
                if (CallFrom.equalsIgnoreCase("CAMERA")) {
                    selectImage("CAMERA");
                } else if (CallFrom.equalsIgnoreCase("GALLERY")) {
                    selectImage("GALLERY");
                }
            } else {
                if (PermissionUtils.isPermissionDeniedForever(context, permission.toString())) {
                    permissionDialog = AlertUtils.showSimpleAlert(
                            context,
                            "Permissions required",
                            "Without permission DallaLin is unable to get photo for workspace. Allow the permission from the Settings.",
                            openSettingsClickListener
                    );
                } else {
                    if (CallFrom.equalsIgnoreCase("CAMERA")) {
                        // The camera request asks for storage as well, and the 105 handler
                        // requires both entries to be granted before opening the camera.
                        ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 105);
                    } else if (CallFrom.equalsIgnoreCase("GALLERY")) {
                        ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 106);
                    }
                }
            }
        } else {
            if (CallFrom.equalsIgnoreCase("CAMERA")) {
                selectImage("CAMERA");
            } else if (CallFrom.equalsIgnoreCase("GALLERY")) {
                selectImage("GALLERY");
            }
        }
    }

    /**
     * Assigned only in the denied-forever branch of checkPermissions. openSettingsClickListener
     * dismisses it, so that listener must only be attached to this dialog.
     */
    private Dialog permissionDialog;


    private View.OnClickListener openSettingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            permissionDialog.dismiss();
            PermissionUtils.openApplicationSettings(context);
        }
    };

    /**
     * For the camera, nothing happens if no app can handle ACTION_IMAGE_CAPTURE or the temporary
     * file cannot be created. The IOException is swallowed and photoFile stays null. For the
     * gallery, an ACTION_PICK over external images is wrapped in a chooser and returns under code
     * 102.
     */
    private void selectImage(String CallFrom) {
        if (CallFrom.equalsIgnoreCase("CAMERA")) {
            Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePicture.resolveActivity(context.getPackageManager()) != null) {
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    // Error occurred while creating the File
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // getUriForFile throws IllegalArgumentException unless this authority matches
                    // a FileProvider declared for the app. The content URI lets the camera app
                    // write into this app's external files directory.
                    selectedImageUri = FileProvider.getUriForFile(context,
                            "com.dallalin.app.fileprovider",
                            photoFile);
                    takePicture.putExtra(MediaStore.EXTRA_OUTPUT, selectedImageUri);
                    startActivityForResult(takePicture, 101);
                }
            }
        } else {
            Intent target = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            target.setType("image/*");

            Intent intent = Intent.createChooser(target, "Choose workspace image using");
            startActivityForResult(intent, 102);
        }
    }

    /**
     * The prefix is "JPEG_" plus the current time in yyyyMMdd_HHmmss plus "_". createTempFile
     * appends a random number and ".jpg", so two captures in the same second still get distinct
     * files. If getExternalFilesDir returns null, createTempFile falls back to the system temp
     * directory.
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

        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * The URI travels as a string under IMAGE_PATH. Code 103 brings the crop result back to
     * onActivityResult.
     */
    private void cropImage(Uri selectedImageUri) {
        Bundle bundle = new Bundle();
        bundle.putString("IMAGE_PATH", selectedImageUri.toString());
        Navigator.startNewActivity(context, new CropImageActivity(), bundle, 103);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored, so cancelling any step keeps the previous
        // image and email.
        if (resultCode == RESULT_OK) {
            if (requestCode == 101) {
                Log.d("1209", "mImageCaptureUri: " + selectedImageUri);
                // The camera writes into selectedImageUri, set in selectImage, so that URI goes
                // straight to cropping.
                cropImage(selectedImageUri);
            } else if (requestCode == 102) {


                selectedImageUri = data.getData();

                // The DATA column gives a filesystem path, used here only to read the file
                // extension.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                Cursor cursor = context.getContentResolver().query(selectedImageUri, filePathColumn, null, null, null);

                String filePath = "";
                String ext = "";
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    filePath = cursor.getString(columnIndex);
                    // For "/sdcard/DCIM/a.png" the extension is "png". For a path with no dot,
                    // lastIndexOf returns -1 and substring(0) yields the whole path. A null path
                    // gives "".
                    ext = filePath == null ? "" : filePath.substring(filePath.lastIndexOf(".") + 1);
                    Log.e("log_tag", "gallary end:" + System.currentTimeMillis() / 1000 + " " + filePath + " " + ext);
                }
                cursor.close();


                // Anything whose extension is not exactly "gif" goes to cropping, including an
                // empty extension when no path was found.
                if (!ext.equals("gif")) {
                    cropImage(selectedImageUri);
                } else {
                    AlertUtils.showSimpleAlert(context, "", "gif file is not supported");
                }
            } else if (requestCode == 103) {
                // The crop screen reports its output through the CROPPED_IMAGE_PATH extra. A
                // missing intent, missing extras or missing key all end in the generic toast.
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("CROPPED_IMAGE_PATH")) {
                    String croppedImageUriString = data.getExtras().getString("CROPPED_IMAGE_PATH");
                    // The toast does not stop execution; the string is still parsed below.
                    if (TextUtils.isEmpty(croppedImageUriString)) {
                        Toast.makeText(context, "Path is blank", Toast.LENGTH_SHORT).show();
                    }
                    croppedImageUri = Uri.parse(croppedImageUriString);
                    if (croppedImageUri != null) {
                        // Glide loads the cropped image as the preview, and the remove control is
                        // shown so the choice can be undone.
                        Glide.with(context).load(croppedImageUri).into(ivAddImage);
                        ivRemoveImage.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(context, "Something went wrong.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "Something went wrong.", Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == 104) {
                // Under code 104, an email chosen on another screen replaces selectedEmail and its
                // label.
                selectedEmail = data.getStringExtra("selected_email_address");
                tvEmailAddress.setText(selectedEmail);
            }
        }
    }

    //Handling callback
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 105 needs two grant results, both granted, because the camera request asked for
        // CAMERA and WRITE_EXTERNAL_STORAGE. Code 106 needs its single entry granted. An empty
        // grantResults array, as from an interrupted request, falls into the denial toast.
        switch (requestCode) {
            case 105:
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    selectImage("CAMERA");
                } else {
                    Toast.makeText(context, "Permission denied for Camera.", Toast.LENGTH_SHORT).show();
                }
                break;
            case 106:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    selectImage("GALLERY");
                } else {
                    Toast.makeText(context, "Permission denied to ", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
        }
    }

    /**
     * The name is checked before connectivity, so an empty name never triggers the network check.
     * The request is built only when InternetUtils.checkAndShowAlert returns true.
     */
    public void validateData() {
        if (!validateWorkSpaceName()) {
            return;
        }
        if (InternetUtils.checkAndShowAlert(context)) {
            setCreateWorkSpaceAPIData();
        }
    }

    /**
     * On failure the error is shown on the layout and focus moves to the field. On success
     * setErrorEnabled(false) clears any earlier error along with its reserved space.
     */
    private boolean validateWorkSpaceName() {
        if (!ValidationManager.isEditTextValid(etWorkSpaceName)) {
            tilWorkSpaceName.setError(getString(R.string.err_msg_empty_work_space_name));
            etWorkSpaceName.requestFocus();
            return false;
        } else {
            tilWorkSpaceName.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Creates the default community for the workspace just created: mandatory, admin-only posting,
     * and flagged as default. The id and invite link come from workSpaceData, so this throws
     * NullPointerException if called before a successful create. userId and enterprise_id default
     * to "" when absent from preferences.
     */
    public void setCreateCommunityAPIData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("workspaceId", workSpaceData.getId());
        params.put("name", etWorkSpaceName.getText().toString().trim());
        params.put("communityType", "mandatory");
        params.put("description", "Mandatory community for all");
        params.put("whoCanPost", "admin");
        params.put("url", workSpaceData.getInvite_link());
        params.put("isDefaultCommunity", "true");
        params.put("notifyMemberEveryPost", "true");
        params.put("showMembersAndCount", "true");
        params.put("coverPhoto", "");
        params.put("profilePhoto", "");
        params.put("userId", Pref.getValue(context, "firebase_userId", ""));
        params.put("enterprise_id", Pref.getValue(context, "enterprise_id", ""));
        new APICalls(context).callCreateCommunityAPI(context, params, new ResponseCallBack() {
            @Override
            public void onResponse(Object response) {
                setCreateCommunityResponseData((Response<CreateCommunityResponseModel>) response);
            }
        });
    }

    /**
     * 201 stores the new community uid under "community_id". 401 with an error body refreshes the
     * tokens, which re-sends this request. Other codes show the server message or a generic error.
     */
    private void setCreateCommunityResponseData(Response<CreateCommunityResponseModel> response) {
        if (response.code() == HttpURLConnection.HTTP_CREATED) {
            progressUtils.dismissProgressDialog();
            String communityID = response.body().getData().getUid();
            Pref.setValue(context, "community_id", communityID);
            Log.d("communityID: ", communityID);
        } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            // The progress dialog is left open on the 401 path because the refresh-and-retry is
            // still running; setTokenResponseData dismisses it on failure.
            if (response.errorBody() != null) {
                refreshToken();
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }

        } else {
            if (response.errorBody() != null) {
                try {
                    JSONObject jObjError = new JSONObject(response.errorBody().string());
                    String message = jObjError.get("message").toString();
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

    public void refreshToken() {
        HashMap<String, String> params = new HashMap<>();
        // Sends the stored refresh token, or "" if none is stored.
        params.put("refresh_token", Pref.getValue(context, "refresh_token", ""));
        new APICalls(context).callResetTokenAPI(context, params, new ResponseCallBack() {
            @Override
            public void onResponse(Object response) {
                setTokenResponseData((Response<ResetTokenAPIResponse>) response);
            }
        });
    }

    /**
     * On 200, both new tokens are saved to preferences before the community request is sent again.
     * On any other code the dialog is dismissed and a message is chosen: the body's message if a
     * body exists, the parsed error message for a 400, otherwise the generic error.
     */
    private void setTokenResponseData(Response<ResetTokenAPIResponse> response) {
        if (response.code() == HttpURLConnection.HTTP_OK) {
            ResetTokenAPIResponse.GoogleLoginEditAnswerResponseModel googleLogin = response.body().getGoogleLogin();
            Pref.setValue(context, "auth_token", googleLogin.getJwtToken());
            Pref.setValue(context, "refresh_token", googleLogin.getRefreshToken());
            setCreateCommunityAPIData();
        } else {
            progressUtils.dismissProgressDialog();
            if (response.body() != null) {
                AlertUtils.showSimpleAlert(context, "", response.body().getMessage());
            } else {
                if (response.code() == HttpURLConnection.HTTP_BAD_REQUEST) {
                    if (response.errorBody() != null) {
                        try {
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                            String message = jObjError.get("message").toString();
                            AlertUtils.showSimpleAlert(context, "", message);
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
     * current_workspace_id carries the previously stored workspace id, or "" if none.
     * display_picture is included only after a successful crop, as the cropped URI's string form.
     */
    public void setCreateWorkSpaceAPIData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("email", selectedEmail);
        params.put("name", etWorkSpaceName.getText().toString().trim());
        params.put("current_workspace_id", Pref.getValue(context, "workSpaceId", ""));
        params.put("enterprise_id", Pref.getValue(context, "enterprise_id", ""));
        if (croppedImageUri != null) {
            params.put("display_picture", croppedImageUri.toString());
        }
        callCreateWorkSpaceAPI(params);
    }

    private void callCreateWorkSpaceAPI(HashMap<String, String> params) {
        new APICalls(context).callCreateWorkSpaceAPI(context, params, new ResponseCallBack() {
            @Override
            public void onResponse(Object response) {
                // The submit button is restored to full opacity and made clickable for every
                // response code, before the response is examined.
                btnCreateWorkSpace.setAlpha((float) 1.0);
                btnCreateWorkSpace.setClickable(true);
                setCreateWorkSpaceResponseData((Response<CreateWorkSpaceAPIResponseModel>) response);
            }
        });
    }

    /**
     * 500 shows a titled error alert. 200 with a body saves the workspace and continues. 410 logs
     * out on tap. Every other code shows the server message or a generic error.
     */
    private void setCreateWorkSpaceResponseData(Response<CreateWorkSpaceAPIResponseModel> response) {
        if (response.code() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
            progressUtils.dismissProgressDialog();
            AlertUtils.showSimpleAlert(context, true, "Error", context.getString(R.string.response_error));
        } else {
            if (response.code() == HttpURLConnection.HTTP_OK) {
                progressUtils.dismissProgressDialog();
                if (response.body() != null) {
                    // This assignment is what setCreateCommunityAPIData and the later retry read
                    // from.
                    workSpaceData = response.body().getData().getAttributes();
                    Bundle bundle = new Bundle();
                    if (!TextUtils.isEmpty(workSpaceData.getWorkspace_logo())) {
                        bundle.putString("workspace_logo", workSpaceData.getWorkspace_logo());
                    }
                    bundle.putString("name", workSpaceData.getName());
                    bundle.putString("email", selectedEmail);
                    bundle.putString("creator", workSpaceData.getAdmin_email());
                    bundle.putString("invite_link", workSpaceData.getInvite_link());
                    bundle.putString("id", workSpaceData.getId());
                    bundle.putString("workspace_logo", workSpaceData.getWorkspace_logo());
                    bundle.putBoolean("isFromCreateWorkSpace", true);

                    // The previous isExistingUser value is read here before it is overwritten with
                    // true below.
                    boolean isWorkSpacesSelected = Pref.getValueboolean(context, "isExistingUser", false);
                    // The new workspace becomes the current one: its id, its attributes as Gson
                    // JSON and its logo are persisted, and both flags are set to true.
                    Pref.setValue(context, "workSpaceId", workSpaceData.getId());
                    Pref.setValue(context, "workSpaceDetails", new Gson().toJson(workSpaceData));
                    Pref.setValue(context, "workSpaceImage", workSpaceData.getWorkspace_logo());
                    Pref.setValueboolean(context, "isWorkSpacesSelected", true);
                    Pref.setValueboolean(context, "isExistingUser", true);

                    // Navigation waits for the alert's button. With no stored enterprise_id it
                    // goes to the invite screen with the bundle built above; otherwise it goes to
                    // the home screen without extras.
                    AlertUtils.showSimpleAlert(context, "", response.body().getMessage(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (Pref.getValue(context, "enterprise_id", "").equals("")) {
                                Navigator.startNewActivity(context, new NewWorkSpaceInviteScreenActivity(), bundle, true, false);
                            } else {
                                Navigator.startNewActivity(context, new HomeScreenActivity(), null, false, true);
                            }
                        }
                    });
                    // The community request starts immediately, without waiting for the alert to
                    // be dismissed, so it runs while the alert is still showing.
                    setCreateCommunityAPIData();
                } else if (response.errorBody() != null) {
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String message = jObjError.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", message);
                    } catch (IOException | JSONException e) {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            } else if (response.code() == 410) {
                // As with the workspace list, 410 ends the session: the server message is shown
                // and tapping it logs out.
                progressUtils.dismissProgressDialog();
                if (response.errorBody() != null) {
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String message = jObjError.get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", message, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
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
                // Any other status falls back to the server's JSON "message", or to the generic
                // error when it cannot be read.
                progressUtils.dismissProgressDialog();
                if (response.errorBody() != null) {
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String message = jObjError.get("message").toString();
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
    }
}
