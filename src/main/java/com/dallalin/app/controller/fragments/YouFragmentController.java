/*
 * Runs a user profile screen: it fetches a profile from the API, fills the header views and stored
 * preferences, builds the tab pager, and handles following, replacing the profile or banner image,
 * and a bottom-sheet comment thread for one answer. Most network actions follow one chain: a
 * set…APIData method builds a parameter map, mostly from the stored workspace and enterprise ids,
 * a call… method sends it through APICalls, and a set…ResponseData method branches on the HTTP
 * code or body status. Image replacement runs in order: option sheet, permission check, camera
 * (101) or gallery (102), crop activity (103), then an upload typed by chooseImageType. Comments
 * load from page 1 when the sheet opens, and the scroll listener appends later pages. The fields
 * answerId, selectedImageUri, chooseImageType and the page counters carry state between these
 * asynchronous callbacks.
 */
package com.dallalin.app.controller.fragments;

import android.Manifest;
import android.app.Activity;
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.dallalin.app.R;
import com.dallalin.app.network.api.APICalls;
import com.dallalin.app.network.api.ResponseCallBack;
import com.dallalin.app.network.responseModel.CommentsResponseModel;
import com.dallalin.app.network.responseModel.CommonResponse;
import com.dallalin.app.network.responseModel.CreateCommentResponseModel;
import com.dallalin.app.network.responseModel.FollowUserProfileResponseModel;
import com.dallalin.app.network.responseModel.NotificationCountResponseModel;
import com.dallalin.app.network.responseModel.ResetTokenAPIResponse;
import com.dallalin.app.network.responseModel.UserProfileResponseModel;
import com.dallalin.app.ui.activity.CropImageActivity;
import com.dallalin.app.ui.adapter.CommentsListAdapter;
import com.dallalin.app.ui.adapter.CustomViewPager;
import com.dallalin.app.ui.adapter.YouFragmentTabsViewPagerAdapter;
import com.dallalin.app.ui.fragments.BaseFragment;
import com.dallalin.app.ui.fragments.YouFragment;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.commons.AlertUtils;
import com.dallalin.app.utils.commons.ImageUtils;
import com.dallalin.app.utils.commons.PaginationScrollListener;
import com.dallalin.app.utils.commons.ValidationManager;
import com.dallalin.app.utils.permission.Permission;
import com.dallalin.app.utils.permission.PermissionUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Implements RecentAnswersInterface, whose two callbacks at the end either open the comment sheet
 * for an answer or reload the whole profile.
 */
public class YouFragmentController extends BaseFragment implements RecentFragmentController.RecentAnswersInterface {
    /**
     * Parsed from the crop activity's CROPPED_IMAGE_PATH result and sent as the profile_pic value
     * of the upload request.
     */
    public Uri croppedImageUri;
    /**
     * Expanded by every successful comments response; bottomSheetBehaviorCallBack empties answerId
     * when this kind of sheet reports STATE_HIDDEN.
     */
    public BottomSheetBehavior bottomSheetBehavior;
    public LinearLayout llFollowers;
    public TextView tvNoOfFollowers;
    public TextView tvNoOfFollowing;
    public LinearLayout llFollowings;
    public ImageView ivEditBanner;
    public ImageView ivCommentsUserImage;
    public TextView tvNoOfAns;
    public FrameLayout frameBottomSheet;
    public ImageView ivEditProfileImage;
    public TextView tvFullName;
    public ImageView ivClose;
    public RecyclerView rvComments;
    public CustomViewPager customViewPager;
    public AppBarLayout appBarLayout;
    public TextView tvFollowButton;
    public ImageView ivBannerImage;
    public TextView tvUserWebsite;
    /**
     * Visible only when the notification-count response reports more than zero unanswered
     * questions, and that request is made only for the user's own profile.
     */
    public TextView unAnsweredQuestionsCount;
    public TabLayout tabLayout;
    public ImageView ivProfileImage;
    public TextView tvUserName;
    public TextView tvUserBio;
    public ImageView ivSettings;
    public TextView tvAskAQuestionButton;
    public TextView tvAnswerAQuestionButton;
    public TextView btnComment;
    public EditText etComment;
    public ImageView ivBack;
    public View viewAddImage;
    /**
     * Sent as user_id by both the profile fetch and the follow call, and handed to the tab adapter
     * in setupTabs.
     */
    public int userId;
    /**
     * Answer whose comments the sheet shows; it is empty until openCommentsBox sets it and is
     * emptied again when the sheet is hidden, and every comments fetch sends its current value.
     */
    public String answerId = "";
    /**
     * Not read here except to be handed back unchanged to commentInterface.createComment after a
     * comment is posted successfully.
     */
    public String answerPosition = "";
    /**
     * Changed in place and followed by commentsListAdapter.notifyDataSetChanged(); a first-page
     * load clears it, and a paginated load appends to it.
     */
    public List<CommentsResponseModel.DataEntity.CommentsEntity> comments = new ArrayList<>();
    public CommentsListAdapter commentsListAdapter;
    /**
     * Decides whether a profile load also requests notification counts and stores the images in
     * preferences, and it is passed to the tab adapter.
     */
    public boolean isMyOwnProfile = false;
    public boolean isFavorited = false;
    /**
     * Replaced from is_follow on every successful profile load; true gives the unfollow label,
     * false gives FOLLOW.
     */
    public boolean isFollow = false;
    /**
     * Selects the upload after cropping: 1 uploads with API type 2, 2 uploads with type 3, and any
     * other value, including the default 0, uploads nothing; it is also sent to the crop activity.
     */
    public int chooseImageType = 0;
    /**
     * Static, so every instance shares one listener; the create-comment success path calls it with
     * no null check, so it must be assigned before a comment is posted.
     */
    public static YouFragment.CommentInterface commentInterface;
    /**
     * Absolute path of the most recent camera temp file, set in createImageFile.
     */
    String currentPhotoPath;
    /**
     * One-based page sent by the next comments fetch; each successful response overwrites it with
     * the server's current_page.
     */
    public int currentCommentsPage = 1;
    /**
     * Total page count from the last comments response, reported to the scroll listener.
     */
    public int totalCommentsPage = 1;
    /**
     * Set true when the scroll listener asks for more comments and set false only on a successful
     * comments response; the listener reads it through isLoading().
     */
    private boolean isLoading = false;
    private boolean isLastPage = false;
    /**
     * Recomputed on each successful comments response and reported to the scroll listener through
     * isLastPage().
     */
    private boolean isLastPageComments = false;
    /**
     * Kept in a field so that the dialog's own button listener can dismiss it before reloading the
     * profile.
     */
    private Dialog profileDialog;
    /**
     * Kept so that the camera and gallery listeners can dismiss the option sheet after they start
     * the permission check.
     */
    private BottomSheetDialog bottomSheetDialog;
    /**
     * The pagination listener's initializer below reads this field, and Java runs field
     * initializers in textual order, so this declaration must stay above that listener.
     */
    public LinearLayoutManager commentsLayoutManager = new LinearLayoutManager(context);
    /**
     * Kept so that openSettingsClickListener can dismiss the permission alert before opening the
     * app settings.
     */
    private Dialog permissionDialog;
    /**
     * The camera path sets it to the FileProvider URI before launch, and the gallery path sets it
     * from the result intent, so onActivityResult can pass it to cropping.
     */
    private Uri selectedImageUri;
    /**
     * Chooses how a comments response is applied: true appends to comments, false clears the list
     * first; openCommentsBox and a posted comment set it false, and loadMoreItems sets it true.
     */
    public boolean isPagination = false;

    /**
     * Enables the comment button only for text that is not blank after trimming; for example "  "
     * trims to length 0, so the button drops to alpha 0.5 and stops taking clicks.
     */
    public TextWatcher commentTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable.toString().trim().length() > 0) {
                btnComment.setAlpha(1.0f);
                btnComment.setClickable(true);
            } else {
                btnComment.setAlpha(0.5f);
                btnComment.setClickable(false);
            }
        }
    };

    /**
     * Reacts to the comment sheet's state and to its dragging.
     */
    public BottomSheetBehavior.BottomSheetCallback bottomSheetBehaviorCallBack = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // When the sheet is hidden, answerId stays empty until openCommentsBox sets it again,
            // and any validation error on the input is removed.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                answerId = "";
                etComment.setError(null);
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            // Any movement of the sheet removes a validation error left on the comment field.
            etComment.setError(null);
        }
    };

    /**
     * Action for the alert shown when a permission is denied for good; it sends the user to this
     * app's system settings.
     */
    private View.OnClickListener openSettingsClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    permissionDialog.dismiss();
                    PermissionUtils.openApplicationSettings(context);
                }
            };

    /**
     * Starts the permission check for the camera path; the sheet is dismissed after the check is
     * started, whatever the result.
     */
    private View.OnClickListener cameraOnClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkPermissions(Permission.CAMERA, "CAMERA");
                    bottomSheetDialog.dismiss();
                }
            };

    /**
     * Starts the permission check for the gallery path, which only needs external storage access.
     */
    private View.OnClickListener galleryOnClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkPermissions(Permission.WRITE_EXTERNAL_STORAGE, "GALLERY");
                    bottomSheetDialog.dismiss();
                }
            };

    /**
     * Each loadMoreItems call marks a request as pending, switches to append mode and asks for the
     * next page; for example, with page 1 shown a scroll near the end requests page 2, and its
     * comments are added after the first page's.
     */
    public PaginationScrollListener commentsPaginationScrollListener = new PaginationScrollListener(commentsLayoutManager) {
        @Override
        protected void loadMoreItems() {
            isLoading = true;
            isPagination = true;
            currentCommentsPage++;
            setGetCommentsAPIData();
        }

        @Override
        public int getTotalPageCount() {
            return totalCommentsPage;
        }

        @Override
        public boolean isLastPage() {
            return isLastPageComments;
        }

        @Override
        public boolean isLoading() {
            return isLoading;
        }
    };

    /**
     * Records the app bar's total scroll range once, on the first offset callback, using -1 to
     * mean not measured yet.
     */
    public AppBarLayout.OnOffsetChangedListener onOffsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {

        int scrollRange = -1;
        boolean isShow = false;

        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            if (scrollRange == -1) {
                scrollRange = appBarLayout.getTotalScrollRange();
            }
        }
    };

    /**
     * Rebuilds the pager from scratch with a new adapter, passing this controller as its last
     * argument; BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible tab's fragment reach
     * the resumed state.
     */
    public void setupTabs(boolean isMyProfile, String name) {
        tabLayout.setSelectedTabIndicatorColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, context.getTheme()));
        YouFragmentTabsViewPagerAdapter viewPagerAdapter = new YouFragmentTabsViewPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, context, isMyProfile, userId, name, this);
        customViewPager.setAdapter(viewPagerAdapter);
        tabLayout.setupWithViewPager(customViewPager);
    }

    /**
     * Shows the camera-or-gallery sheet and keeps it so that its listeners can dismiss it.
     */
    public void showAddImageOptions() {
        bottomSheetDialog = bottomSheets.openImageSelectionBottomDialog((AppCompatActivity) context, cameraOnClickListener, galleryOnClickListener);
    }

    /**
     * Goes straight to selectImage when the permission is already granted or runtime permissions
     * don't apply; otherwise it either points the user to Settings or asks for permission, and
     * onRequestPermissionsResult picks up from there.
     */
    private void checkPermissions(Permission permission, String from) {
        // Before Marshmallow, permissions are granted at install time, so the else branch skips
        // every check.
        if (PermissionUtils.isMarshmallowOrHigher()) {
            if (PermissionUtils.isGranted(context, permission)) {
                if (from.equalsIgnoreCase("CAMERA")) {
                    selectImage("CAMERA");
                } else if (from.equalsIgnoreCase("GALLERY")) {
                    selectImage("GALLERY");
                }
            } else {
                // Once the permission is denied for good, asking again would show no system
                // prompt, so an alert sends the user to Settings instead.
                if (PermissionUtils.isPermissionDeniedForever((AppCompatActivity) context, permission.toString())) {
                    permissionDialog = AlertUtils.showSimpleAlert(context, "Permissions required", "Without permission DallaLin is unable to get photo for workspace. Allow the permission from the Settings.", openSettingsClickListener);
                } else {
                    if (from.equalsIgnoreCase("CAMERA")) {
                        // The check above tests only CAMERA, but this request asks for both CAMERA
                        // and storage under code 105, and onRequestPermissionsResult needs both
                        // granted.
                        requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 105);
                    } else if (from.equalsIgnoreCase("GALLERY")) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 106);
                    }
                }
            }
        } else {
            if (from.equalsIgnoreCase("CAMERA")) {
                selectImage("CAMERA");
            } else if (from.equalsIgnoreCase("GALLERY")) {
                selectImage("GALLERY");
            }
        }
    }

    /**
     * The camera path writes the photo into a new app-owned file; any other value opens the
     * gallery picker, and the result comes back to onActivityResult as 101 or 102.
     */
    private void selectImage(String selection) {
        if (selection.equalsIgnoreCase("CAMERA")) {
            Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // With no app able to take a photo, the method does nothing and shows no message.
            if (takePicture.resolveActivity(context.getPackageManager()) != null) {
                File photoFile = null;

                // An IOException is swallowed here, leaving photoFile null, so the launch below is
                // skipped.
                try {
                    photoFile = createImageFile();
                } catch (IOException ex) {
                }

                if (photoFile != null) {
                    // The camera writes to this URI; it is kept in the field because with
                    // EXTRA_OUTPUT set the result intent may come back without data.
                    selectedImageUri = FileProvider.getUriForFile(context, "com.dallalin.app.fileprovider", photoFile);
                    takePicture.putExtra(MediaStore.EXTRA_OUTPUT, selectedImageUri);
                    startActivityForResult(takePicture, 101);
                }
            }
        } else {
            // Opens the chooser over picking from external image storage; the picked URI comes
            // back in the result intent under code 102.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "Choose workspace image using"), 102);
        }
    }

    /**
     * Makes a unique JPEG temp file in the app's external Pictures directory and records its path.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile adds generated characters between the prefix and the suffix, so two
        // photos taken within the same second still get different names.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Passes the image URI as a string together with chooseImageType to CropImageActivity, whose
     * result returns under code 103.
     */
    private void cropImage(Uri imagePath) {
        Bundle bundle = new Bundle();

        bundle.putString("IMAGE_PATH", imagePath.toString());
        bundle.putInt("chooseImageType", chooseImageType);
        Intent intent = new Intent(context, CropImageActivity.class);
        intent.putExtra("bundle_data", bundle);
        startActivityForResult(intent, 103);
    }

    /**
     * Continues the image flow by request code: 101 and 102 send the image to cropping, and 103
     * uploads the cropped file.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed result for any request code is ignored.
        if (resultCode == Activity.RESULT_OK) {
            // Camera result: the photo is already at selectedImageUri, so that stored URI is
            // cropped rather than anything in data.
            if (requestCode == 101) {
                Log.d("1209", "mImageCaptureUri: " + selectedImageUri);
                cropImage(selectedImageUri);
            } else if (requestCode == 102) {
                // Gallery result: the picked URI is looked up in the media store's DATA column to
                // find its file path and extension.
                selectedImageUri = data.getData();
                String imgPath = "";
                String imgEnd = "";

                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                // Get the cursor
                Cursor cursor = context.getContentResolver().query(selectedImageUri, filePathColumn, null, null, null);

                // With a null or empty cursor, imgEnd stays "" and the image goes on to cropping.
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    imgPath = columnIndex >= 0 && !cursor.isNull(columnIndex) ? cursor.getString(columnIndex) : "";
                    // Takes the text after the last dot: "/pics/a.gif" gives "gif"; a path with no
                    // dot gives index -1 + 1 = 0, which is the whole path.
                    String imgName = imgPath.substring(imgPath.lastIndexOf(".") + 1);
                    Log.e("log_tag", "gallary end:" + System.currentTimeMillis() / 1000 + " " + imgPath + " " + imgName);
                    imgEnd = imgName;
                }
                if (cursor != null) {
                    cursor.close();
                }

                // Only an extension of exactly "gif" is turned away; everything else, including an
                // unknown extension, is cropped.
                if (!imgEnd.equals("gif")) {
                    cropImage(selectedImageUri);
                } else {
                    AlertUtils.showSimpleAlert(context, "", "gif file is not supported");
                }

            } else if (requestCode == 103) {
                // Crop result: the cropped file path must be present in the extras, otherwise a
                // generic failure toast is shown.
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("CROPPED_IMAGE_PATH")) {
                    Bundle bundle = data.getExtras();
                    String path = bundle.getString("CROPPED_IMAGE_PATH");

                    // A blank path shows a toast, but execution still goes on to parse and upload
                    // it.
                    if (TextUtils.isEmpty(path)) {
                        Toast.makeText(context, "Path is blank", Toast.LENGTH_SHORT).show();
                    }

                    croppedImageUri = Uri.parse(path);

                    if (croppedImageUri != null) {
                        // Both branches send the path under profile_pic; only the API type differs
                        // (1 gives 2, 2 gives 3).
                        if (chooseImageType == 1) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("profile_pic", croppedImageUri.toString());
                            callChangeProfileAPI(map, 2);
                            Log.d("croppedImageUri: ", "type 2 " + croppedImageUri.toString());
                        } else if (chooseImageType == 2) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("profile_pic", croppedImageUri.toString());
                            callChangeProfileAPI(map, 3);
                            Log.d("croppedImageUri: ", "type 3 " + croppedImageUri.toString());
                        }
                    } else {
                        Toast.makeText(context, "Something went wrong.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "Something went wrong.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Continues the permission request made in checkPermissions; a granted result goes on to the
     * same selectImage call that an earlier grant would have made.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 105:
                // Code 105 asked for two permissions, so both results must be present and granted
                // before the camera opens.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    selectImage("CAMERA");
                } else {
                    Toast.makeText(context, "Permission denied for Camera.", Toast.LENGTH_SHORT).show();
                }
                break;

            case 106:
                // Code 106 asked for one permission, so only the first result is checked.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectImage("GALLERY");
                } else {
                    Toast.makeText(context, "Permission denied to ", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }


    /**
     * isFollowChange true, which only the follow flow passes, refreshes the header without
     * rebuilding the tabs; false also rebuilds the tab pager.
     */
    public void setGetUserProfileAPIData(boolean isFollowChange) {
        HashMap<String, String> map = new HashMap<>();
        // Ids that are missing from preferences are sent as empty strings.
        map.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        map.put("enterprise_id", Pref.getValue(context, "enterprise_id", ""));
        map.put("user_id", String.valueOf(userId));

        callGetUserProfileAPI(map, isFollowChange);
    }

    /**
     * Requests notification counts for the current workspace; only the own-profile path calls
     * this.
     */
    public void setGetUserNotificationCountsAPIData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        map.put("enterprise_id", Pref.getValue(context, "enterprise_id", ""));

        callGetUserNotificationCountAPI(map);
    }

    /**
     * Toggles following for userId on the server; the response handler then reloads the profile to
     * show the new state.
     */
    public void setFollowUserProfileAPIData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        map.put("enterprise_id", Pref.getValue(context, "enterprise_id", ""));
        map.put("user_id", String.valueOf(userId));

        callFollowUserProfileAPI(map);
    }

    /**
     * The callback keeps isFollowChange so the response handler knows whether to rebuild the tabs.
     */
    private void callGetUserProfileAPI(HashMap<String, String> map, boolean isFollowChange) {
        new APICalls(context).callGetUserProfileAPI(context, map, new ResponseCallBack() {
            @Override
            public void onResponse(Object response) {
                setGetUserProfileResponseData((Response<UserProfileResponseModel>) response, isFollowChange);
            }
        });
    }

    private void callGetUserNotificationCountAPI(HashMap<String, String> map) {
        new APICalls(context).callGetUserNotificationCountsAPI(context, map, new ResponseCallBack() {
            @Override
            public void onResponse(Object response) {
                setGetUserNotificationCountsResponseData((Response<NotificationCountResponseModel>) response);
            }
        });
    }

    private void callFollowUserProfileAPI(HashMap<String, String> map) {
        // Shown here, and after a successful follow it is dismissed by the profile reload's 200
        // response rather than by the follow response itself.
        progressUtils.showProgressDialog();
        new APICalls(context).callFollowUserProfileAPI(context, map, new ResponseCallBack() {
            @Override
            public void onResponse(Object response) {
                setFollowUserProfileResponseData((Response<FollowUserProfileResponseModel>) response);
            }
        });
    }

    /**
     * Handles the profile response: 200 with a body fills the header, 410 offers logout, 401
     * refreshes the token and retries, and any other code shows the server's message.
     */
    private void setGetUserProfileResponseData(Response<UserProfileResponseModel> response, boolean isFollowChange) {
        if (response.code() == 200) {
            progressUtils.dismissProgressDialog();

            if (response.body() != null) {

                if (progressUtils.isLoading()) {
                    progressUtils.dismissProgressDialog();
                }

                // The user's own profile also fetches notification counts to fill the
                // unanswered-questions banner.
                if (isMyOwnProfile) {
                    setGetUserNotificationCountsAPIData();
                }

                UserProfileResponseModel.DataEntity.AttributesEntity data = response.body().getData().getAttributes();

                String fullName = data.getFull_name();
                isFollow = data.isIs_follow();

                if (isFollow) {
                    tvFollowButton.setText(getString(R.string.unfollow));
                } else {
                    tvFollowButton.setText("FOLLOW");
                }

                // A failure while starting the profile image load is only logged, so the rest of
                // the header still fills in.
                if (!TextUtils.isEmpty(data.getProfile_pic())) {
                    try {
                        Glide.with(context).asBitmap().circleCrop().centerCrop().load(data.getProfile_pic()).into(ivProfileImage);
                    } catch (Exception e) {
                        Log.d("Exception: ", e.toString());
                    }
                }

                if (!TextUtils.isEmpty(data.getCover_pic())) {
                    // The banner is drawn through a rounded-corner target with radius 5 instead of
                    // straight into the view.
                    Glide.with(context).asBitmap().centerCrop().load(data.getCover_pic()).into(ImageUtils.getRoundedImageTarget(context, ivBannerImage, 5));
                }

                // Only the user's own images are saved to preferences; for another user's profile
                // the saved values are left alone.
                if (isMyOwnProfile) {
                    Pref.setValue(context, "profile_image", data.getProfile_pic());
                    Pref.setValue(context, "banner_image", data.getCover_pic());
                }

                tvFullName.setText(fullName);
                tvUserName.setText(data.getUsername());

                // Name, username, bio and website are saved on every successful load, for
                // whichever profile is shown.
                Pref.setValue(context, "username", data.getUsername());
                Pref.setValue(context, "full_name", data.getFull_name());

                tvNoOfAns.setText(String.valueOf(data.getAnswers_count()));
                tvNoOfFollowers.setText(String.valueOf(data.getFollowers_count()));
                tvNoOfFollowing.setText(String.valueOf(data.getFollowings_count()));

                if (!TextUtils.isEmpty(data.getBio_text())) {
                    tvUserBio.setText(data.getBio_text());
                    tvUserBio.setVisibility(View.VISIBLE);
                    Pref.setValue(context, "bio_text", data.getBio_text());
                } else {
                    tvUserBio.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(data.getWebsite())) {
                    tvUserWebsite.setText(data.getWebsite());
                    tvUserWebsite.setVisibility(View.VISIBLE);
                    Pref.setValue(context, "website", data.getWebsite());
                } else {
                    tvUserWebsite.setVisibility(View.GONE);
                }

                // The tabs get the first word of the full name, so "Ana Maria Lopez" gives "Ana",
                // while a single-word name is passed whole.
                if (!isFollowChange) {
                    if (fullName.contains(" ")) {
                        String firstName = fullName.split(" ")[0];
                        setupTabs(isMyOwnProfile, firstName);
                    } else {
                        setupTabs(isMyOwnProfile, fullName);
                    }
                }

            } else {
                if (response.errorBody() != null) {
                    try {
                        String errorMessage = new JSONObject(response.errorBody().string()).get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", errorMessage);
                    } catch (IOException | JSONException e) {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            }
        } else if (response.code() == 410) {
            progressUtils.dismissProgressDialog();

            if (response.errorBody() != null) {
                try {
                    String errorMessage = new JSONObject(response.errorBody().string()).get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", errorMessage, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            logOut();
                        }
                    });
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        } else if (response.code() == 401) {
            refreshToken();
        } else {
            progressUtils.dismissProgressDialog();

            if (response.errorBody() != null) {
                try {
                    String errorMessage = new JSONObject(response.errorBody().string()).get("message").toString();

                    AlertUtils.showSimpleAlert(context, "", errorMessage);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        }
    }

    /**
     * Trades the stored refresh token for new tokens; only the 401 branch of the profile response
     * calls this.
     */
    public void refreshToken() {
        HashMap<String, String> map = new HashMap<>();
        map.put("refresh_token", Pref.getValue(context, "refresh_token", ""));
        new APICalls(context).callResetTokenAPI(context, map, new ResponseCallBack() {
            @Override
            public void onResponse(Object response) {
                setTokenResponseData((Response<ResetTokenAPIResponse>) response);
            }
        });
    }

    /**
     * On 200 both new tokens are saved before the retry, so the repeated request can use them.
     */
    private void setTokenResponseData(Response<ResetTokenAPIResponse> response) {
        if (response.code() == 200) {
            ResetTokenAPIResponse.GoogleLoginEditAnswerResponseModel data = response.body().getGoogleLogin();
            Pref.setValue(context, "auth_token", data.getJwtToken());
            Pref.setValue(context, "refresh_token", data.getRefreshToken());
            // The retry always passes false, so the tabs are rebuilt even if the failed request
            // came from a follow toggle.
            setGetUserProfileAPIData(false);
        } else {
            progressUtils.dismissProgressDialog();

            // A failure that still has a body shows its message; a 400 falls back to the error
            // body, and anything else shows a generic error.
            if (response.body() != null) {
                AlertUtils.showSimpleAlert(context, "", response.body().getMessage());
            } else if (response.code() == 400) {
                if (response.errorBody() != null) {
                    try {
                        String errorMessage = new JSONObject(response.errorBody().string()).get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", errorMessage);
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

    /**
     * Shows or hides the unanswered-questions banner and saves the total notification count; the
     * error branches mirror the profile handler's, without the 401 retry.
     */
    private void setGetUserNotificationCountsResponseData(Response<NotificationCountResponseModel> response) {

        if (response.code() == 200) {
            progressUtils.dismissProgressDialog();

            if (response.body() != null) {

                if (progressUtils.isLoading()) {
                    progressUtils.dismissProgressDialog();
                }

                NotificationCountResponseModel.DataEntity data = response.body().getData();

                // For example, an unanswered count of 3 shows the banner with "3" formatted into
                // the string resource, while 0 hides it.
                if (data.getUnanswered_count() > 0) {
                    unAnsweredQuestionsCount.setVisibility(View.VISIBLE);
                    unAnsweredQuestionsCount.setText(getString(R.string.unanswerd_questions, String.valueOf(data.getUnanswered_count())));
                } else {
                    unAnsweredQuestionsCount.setVisibility(View.GONE);
                }

                // Saved as a string under notificationCount, where it can be read from
                // preferences.
                Pref.setValue(context, "notificationCount", String.valueOf(data.getAll_count()));
            } else {
                if (response.errorBody() != null) {
                    try {
                        String errorMessage = new JSONObject(response.errorBody().string()).get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", errorMessage);
                    } catch (IOException | JSONException e) {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            }
        } else if (response.code() == 410) {
            progressUtils.dismissProgressDialog();

            if (response.errorBody() != null) {
                try {
                    String errorMessage = new JSONObject(response.errorBody().string()).get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", errorMessage, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            logOut();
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
                    String errorMessage = new JSONObject(response.errorBody().string()).get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", errorMessage);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        }
    }

    /**
     * Handles the follow toggle: on 200 with a body it only reloads the profile, and error codes
     * are reported as in the other handlers.
     */
    private void setFollowUserProfileResponseData(Response<FollowUserProfileResponseModel> response) {
        if (response.code() == 200) {
            if (response.body() != null) {
                // The reload passes true, so is_follow from the new profile relabels the button
                // and the tabs stay as they are.
                setGetUserProfileAPIData(true);
            } else {
                if (response.errorBody() != null) {
                    try {
                        String errorMessage = new JSONObject(response.errorBody().string()).get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", errorMessage);
                    } catch (IOException | JSONException e) {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            }
        } else if (response.code() == 410) {
            progressUtils.dismissProgressDialog();

            if (response.errorBody() != null) {
                try {
                    String errorMessage = new JSONObject(response.errorBody().string()).get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", errorMessage, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            logOut();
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
                    String errorMessage = new JSONObject(response.errorBody().string()).get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", errorMessage);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        }
    }


    /**
     * Posts a comment on the given answer only after the input passes validation.
     */
    public void validateData(String answerId) {
        if (validateComment()) {
            setCreateCommentAPIData(answerId);
        }
    }

    /**
     * On failure the input shows an error and takes focus; the sheet callback clears that error
     * once the sheet moves or hides.
     */
    private boolean validateComment() {
        if (!ValidationManager.isEditTextValid(etComment)) {
            etComment.setError(getString(R.string.err_msg_empty_comment));
            etComment.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Sends the trimmed text, so the text that reaches the server matches the non-blank check the
     * watcher used to enable the button.
     */
    private void setCreateCommentAPIData(String answerId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("answer_id", answerId);
        map.put("comment", etComment.getText().toString().trim());
        map.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        callCreateCommentAPI(map);
    }

    /**
     * Reads answerId and currentCommentsPage from the fields, so callers must set both, and
     * isPagination, before calling.
     */
    public void setGetCommentsAPIData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("answer_id", answerId);
        map.put("page", String.valueOf(currentCommentsPage));
        map.put("workspace_id", Pref.getValue(context, "workSpaceId", ""));
        callGetCommentsListAPI(map);
    }


    /**
     * type is sent to the upload API and passed on to the response handler.
     */
    private void callChangeProfileAPI(HashMap<String, String> map, int type) {
        new APICalls(context).profile(context, map, type, new ResponseCallBack() {
            @Override
            public void onResponse(Object response) {
                setChangeProfileResponseData((Response<CommonResponse>) response, type);
            }
        });
    }

    private void callCreateCommentAPI(HashMap<String, String> map) {
        new APICalls(context).callCreateCommentAPI(context, map, new ResponseCallBack() {
            @Override
            public void onResponse(Object response) {
                setCreateCommentAPIResponseData((Response<CreateCommentResponseModel>) response);
            }
        });
    }

    private void callGetCommentsListAPI(HashMap<String, String> map) {
        new APICalls(context).callGetCommentsAPI(context, map, new ResponseCallBack() {
            @Override
            public void onResponse(Object response) {
                setCommentsAPIResponseData((Response<CommentsResponseModel>) response);
            }
        });
    }

    /**
     * Success is judged by the status inside the body, not by the HTTP code; a missing body falls
     * back to the 400 error-body message or a generic error.
     */
    private void setCreateCommentAPIResponseData(Response<CreateCommentResponseModel> response) {
        if (response.body() != null) {
            if (response.body().getStatus() == 200) {
                // After a post, the list reloads from page 1 in replace mode, so the new comment
                // appears without duplicates from pages already shown.
                isPagination = false;
                currentCommentsPage = 1;
                setGetCommentsAPIData();
                // Clearing the input fires commentTextWatcher, which disables the comment button
                // again.
                etComment.setText("");
                commentInterface.createComment(answerPosition);
            } else if (response.errorBody() != null) {
                try {
                    String errorMessage = new JSONObject(response.errorBody().string()).get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", errorMessage);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        } else {
            if (response.code() == 400) {
                if (response.errorBody() != null) {
                    try {
                        String errorMessage = new JSONObject(response.errorBody().string()).get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", errorMessage);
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

    /**
     * Applies a comments page only when the body status is 200; each successful page also expands
     * the sheet.
     */
    private void setCommentsAPIResponseData(Response<CommentsResponseModel> response) {
        if (response.body() != null) {
            if (response.body().getStatus() == 200) {
                isLoading = false;
                currentCommentsPage = response.body().getData().getCurrent_page();
                totalCommentsPage = response.body().getData().getTotal_pages();
                // With current_page 2 and total_pages 3 more pages remain; with 3 and 3, or an
                // empty result where total is 0, the listener stops asking.
                isLastPageComments = currentCommentsPage >= totalCommentsPage;

                // A first-page load replaces the list, and a scroll-triggered load adds to it.
                if (!isPagination) {
                    comments.clear();
                }

                comments.addAll(response.body().getData().getComments());
                commentsListAdapter.notifyDataSetChanged();
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            } else if (response.errorBody() != null) {
                try {
                    String errorMessage = new JSONObject(response.errorBody().string()).get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", errorMessage);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        } else {
            if (response.code() == 400) {
                if (response.errorBody() != null) {
                    try {
                        String errorMessage = new JSONObject(response.errorBody().string()).get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", errorMessage);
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

    /**
     * Handles the image upload response; only a 200 with a body leads to a profile reload.
     */
    private void setChangeProfileResponseData(Response<CommonResponse> response, int type) {
        // 500 gets its own titled alert instead of reading the error body.
        if (response.code() == 500) {
            progressUtils.dismissProgressDialog();
            AlertUtils.showSimpleAlert(context, true, "Error", context.getString(R.string.response_error));
        } else if (response.code() == 200) {
            progressUtils.dismissProgressDialog();

            if (response.body() != null) {
                // The server's message is shown first, and tapping the dialog dismisses it and
                // reloads the profile so the new image appears.
                profileDialog = AlertUtils.showSimpleAlert(context, "", response.body().getMessage(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        profileDialog.dismiss();
                        setGetUserProfileAPIData(false);
                    }
                });
            } else {
                if (response.errorBody() != null) {
                    try {
                        String errorMessage = new JSONObject(response.errorBody().string()).get("message").toString();
                        AlertUtils.showSimpleAlert(context, "", errorMessage);
                    } catch (IOException | JSONException e) {
                        AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                        e.printStackTrace();
                    }
                } else {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                }
            }
        } else if (response.code() == 410) {
            progressUtils.dismissProgressDialog();

            if (response.errorBody() != null) {
                try {
                    String errorMessage = new JSONObject(response.errorBody().string()).get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", errorMessage, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            logOut();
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
                    String errorMessage = new JSONObject(response.errorBody().string()).get("message").toString();
                    AlertUtils.showSimpleAlert(context, "", errorMessage);
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        }
    }

    /**
     * Opens the comment thread for an answer: it sets the target, resets to page 1 in replace mode
     * and fetches; the sheet expands once that page arrives.
     */
    @Override
    public void openCommentsBox(String answerPosition, String answerId, int position) {
        this.answerId = answerId;
        this.answerPosition = answerPosition;
        isPagination = false;
        currentCommentsPage = 1;
        setGetCommentsAPIData();
    }

    /**
     * Reloads the profile with tabs rebuilt, so the counts and the tab contents reflect the
     * deleted question.
     */
    @Override
    public void deleteRecentQuestion() {
        setGetUserProfileAPIData(false);
    }
}
