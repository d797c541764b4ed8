/*
 * Lets the user crop an image passed in through the intent and returns the result path to the
 * caller. getBundleData reads the source URI and an optional crop-mode number, then loads the
 * image into cropImageView; missing input or a load failure shows an alert that closes the screen.
 * cropImage crops the loaded image, gets an output file through checkPermission, and saves it with
 * croppedImageSaveCallback, which hands the saved URI back through Navigator.setIntentResult. Each
 * branch that ends a crop attempt makes the crop button clickable and fully opaque again, and
 * sourceImageUri, set during loading, is reused as the fallback result.
 */
package com.dallalin.app.controller.activity;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;
import com.dallalin.app.R;
import com.dallalin.app.ui.activity.BaseActivity;
import com.dallalin.app.utils.commons.AlertUtils;
import com.dallalin.app.utils.commons.Navigator;
import com.dallalin.app.utils.permission.Permission;
import com.dallalin.app.utils.permission.PermissionUtils;

import java.io.File;

public class CropImageController extends BaseActivity {

    public CropImageView cropImageView;
    public TextView tvCropButton;
    public TextView tvCancelButton;

    private Uri sourceImageUri;
    private Dialog permissionDialog;

    /**
     * Dismisses the dialog held in permissionDialog before opening app settings, so it relies on
     * checkPermission having assigned that field when it showed the settings alert.
     */
    private View.OnClickListener openSettingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            permissionDialog.dismiss();
            PermissionUtils.openApplicationSettings(context);
        }
    };

    /**
     * Expects the extras under "bundle_data" with an "IMAGE_PATH" string. Each of the three error
     * branches shows the same alert and finishes the activity when the alert is dismissed.
     */
    public void getBundleData() {
        if (getIntent() != null) {
            Bundle extras = getIntent().getBundleExtra("bundle_data");

            if (extras != null && extras.containsKey("IMAGE_PATH")) {
                sourceImageUri = Uri.parse(extras.getString("IMAGE_PATH"));

                if (extras.containsKey("chooseImageType")) {
                    int chooseImageType = extras.getInt("chooseImageType");

                    // A chooseImageType of 1 selects the circle-square crop mode and 2 selects a
                    // 16:9 frame. Any other value, or a missing key, leaves the view's current
                    // crop mode unchanged.
                    if (chooseImageType == 1) {
                        cropImageView.setCropMode(CropImageView.CropMode.CIRCLE_SQUARE);
                    } else if (chooseImageType == 2) {
                        cropImageView.setCropMode(CropImageView.CropMode.RATIO_16_9);
                    }
                }

                // Loading is asynchronous and reports through a callback. Only the error path
                // acts, by showing the alert that finishes the screen.
                cropImageView
                        .load(sourceImageUri)
                        .execute(new LoadCallback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                e.fillInStackTrace();

                                AlertUtils.showSimpleAlert(context, context.getString(R.string.title_error), "Something went wrong. Please choose image again.", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        finish();
                                    }
                                });
                            }
                        });
            } else {
                AlertUtils.showSimpleAlert(context, context.getString(R.string.title_error), "Something went wrong. Please choose image again.", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        } else {
            AlertUtils.showSimpleAlert(context, context.getString(R.string.title_error), "Something went wrong. Please choose image again.", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * Shows a progress dialog that the save callback dismisses, or that is dismissed when no
     * output file is returned; on crop failure the dialog stays up.
     */
    public void cropImage() {
        progressUtils.showProgressDialog();
        cropImageView
                .crop(sourceImageUri)
                .execute(new CropCallback() {
                    @Override
                    public void onSuccess(Bitmap cropped) {
                        // Only saves when storage permission is already available
                        File outputFile = checkPermission();

                        // A null file means permission is missing or was just requested, so
                        // nothing is saved. The button is re-enabled so the user can crop again
                        // after granting permission.
                        if (outputFile != null) {
                            cropImageView.save(cropped).execute(Uri.fromFile(outputFile), croppedImageSaveCallback);
                        } else {
                            if (progressUtils.isLoading()) {
                                progressUtils.dismissProgressDialog();
                            }

                            tvCropButton.setClickable(true);
                            tvCropButton.setAlpha(1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On crop failure the original image URI is returned to the caller. It
                        // uses the same key that a successful save uses.
                        tvCropButton.setClickable(true);
                        tvCropButton.setAlpha(1);

                        Bundle bundle = new Bundle();
                        bundle.putString("CROPPED_IMAGE_PATH", sourceImageUri.toString());

                        Navigator.setIntentResult(context, bundle);
                    }
                });
    }

    /**
     * Returns a target file only when saving can go ahead right away. On Marshmallow or higher,
     * that needs WRITE_EXTERNAL_STORAGE to be granted already, while older versions skip the
     * check. Otherwise the method either shows the settings alert, when the permission was denied
     * permanently, or asks for camera and storage permission with request code 106. In both of
     * those cases it returns null.
     */
    private File checkPermission() {
        if (PermissionUtils.isMarshmallowOrHigher()) {

            if (PermissionUtils.isGranted(context, Permission.WRITE_EXTERNAL_STORAGE)) {
                return getPathToSaveFile();
            } else {
                if (PermissionUtils.isPermissionDeniedForever(context, Permission.WRITE_EXTERNAL_STORAGE.toString())) {
                    permissionDialog = AlertUtils.showSimpleAlert(context, "Permissions required", "Without permission DallaLin is unable to get photo for workspace. Allow the permission from the Settings.", openSettingsClickListener);
                } else {
                    ActivityCompat.requestPermissions(context, new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"}, 106);
                }
            }

            return null;
        } else {
            return getPathToSaveFile();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Handles only request code 106 from checkPermission, and reads only the first grant
        // result. It just shows a toast, because the crop that asked has already ended and the
        // user must press crop again.
        switch (requestCode) {
            case 106:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(context, "Permission to store cropped image is granted, you can crop again.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "You need to allow permission to proceed further.", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Builds a unique JPEG path under the app's external Pictures folder, in a "DallaLin"
     * subfolder.
     */
    private File getPathToSaveFile() {
        // Two timestamps are read, so a name looks like cropped_1000_1000.jpg, or
        // cropped_1000_1001.jpg if the clock ticks between the two calls.
        final String filename = String.valueOf(System.currentTimeMillis());
        // getExternalFilesDir can return null when external storage is unavailable; the app's
        // internal files directory is used instead.
        File folder = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (folder == null) {
            folder = getFilesDir();
        }

        if (!folder.exists()) {
            folder.mkdirs();
        }

        // The leading and trailing slashes are dropped when File joins the child path, so this
        // resolves to Pictures/DallaLin.
        folder = new File(folder, "/DallaLin/");

        if (!folder.exists()) {
            folder.mkdirs();
        }

        String photoName = "cropped_" + filename + "_" + System.currentTimeMillis() + ".jpg";

        return new File(folder, photoName);
    }

    /**
     * Receives the outcome of the save started in cropImage. Both paths close the progress dialog
     * if it is still showing and re-enable the crop button before setting a result, which is the
     * saved file's URI on success.
     */
    private SaveCallback croppedImageSaveCallback = new SaveCallback() {
        @Override
        public void onSuccess(Uri outputUri) {
            if (progressUtils.isLoading()) {
                progressUtils.dismissProgressDialog();
            }

            tvCropButton.setClickable(true);
            tvCropButton.setAlpha(1);

            Bundle bundle = new Bundle();
            bundle.putString("CROPPED_IMAGE_PATH", outputUri.toString());
            Navigator.setIntentResult(context, bundle);
        }

        @Override
        public void onError(Throwable e) {
            if (progressUtils.isLoading()) {
                progressUtils.dismissProgressDialog();
            }

            tvCropButton.setClickable(true);
            tvCropButton.setAlpha(1);

            // Fall back to the original image when saving fails
            Bundle bundle = new Bundle();
            bundle.putString("CROPPED_IMAGE_PATH", sourceImageUri.toString());
            Navigator.setIntentResult(context, bundle);
        }
    };
}
