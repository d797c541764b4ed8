package com.dallalin.app.ui.activity;

import android.app.ActivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dallalin.app.R;
import com.dallalin.app.controller.activity.CreateNewWorkspaceScreenController;
import com.dallalin.app.utils.commons.AlertUtils;
import com.dallalin.app.utils.commons.Navigator;

import java.util.List;

/**
 * This class represents a CreateNewWorkspaceScreen Activity having UI and logic implementation related to that
 */

public class CreateNewWorkspaceScreenActivity extends CreateNewWorkspaceScreenController implements View.OnClickListener {

    /**
     * This is a overridden method which is called when the activity becomes in the starting position.
     *
     * @param savedInstanceState bundle (Type: Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen(this, ContextCompat.getColor(context, R.color.colorWhite));
        setContentView(R.layout.activity_create_new_workspace_screen);
        initView();
    }

    /**
     * This function assign the values of all the views from xml,
     * assign onClickListener of Button or ImageView
     */
    private void initView() {

        ivBack = (ImageView) findViewById(R.id.img_create_work_space_back);
        ivAddImage = (ImageView) findViewById(R.id.img_create_workspace_add_image);
        ivRemoveImage = (ImageView) findViewById(R.id.img_create_workspace_remove_image);
        tvEmailAddress = (TextView) findViewById(R.id.txt_create_workspace_email_address);
        tvButtonChange = (TextView) findViewById(R.id.txt_create_workspace_btn_change);
        tvAddImage = (TextView) findViewById(R.id.txt_create_workspace_add_image);
        tilWorkSpaceName = (TextInputLayout) findViewById(R.id.til_create_work_space_work_space_name);
        etWorkSpaceName = (TextInputEditText) findViewById(R.id.et_create_work_space_work_space_name);
        btnCreateWorkSpace = (Button) findViewById(R.id.btn_create_work_space_button_create_work_space);
        llLookExistingWorkSpace = (LinearLayout) findViewById(R.id.ll_create_work_space_looking_for_existing);

        // Hide the back button when this screen is the only activity in the task
        ActivityManager mngr = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // getRunningTasks is limited to the caller's own tasks on newer Android versions, and
        // entry 0 is the current task, so this checks whether the screen was opened as the task's
        // root.
        List<ActivityManager.RunningTaskInfo> taskList = mngr.getRunningTasks(10);
        // With one activity in the task, back would leave the app, so the back arrow is hidden
        // rather than letting the user exit from here.
        if (taskList.get(0).numActivities == 1 &&
                taskList.get(0).topActivity.getClassName().equals(this.getClass().getName())) {
            ivBack.setVisibility(View.GONE);
        }
        setEmail();

        etWorkSpaceName.addTextChangedListener(workSpaceNameTextWatcher);
        ivBack.setOnClickListener(this);
        tvButtonChange.setOnClickListener(this);
        ivAddImage.setOnClickListener(this);
        ivRemoveImage.setOnClickListener(this);
        btnCreateWorkSpace.setOnClickListener(this);
        llLookExistingWorkSpace.setOnClickListener(this);
    }

    /**
     * This is a overridden method is used to handle on click events of all widgets
     *
     * @param v : (Type: View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_create_work_space_back:
                onBackPressed();
                break;

            case R.id.txt_create_workspace_btn_change:
                // 104 is the request code the result of the email change screen is matched
                // against.
                Navigator.startNewActivity(context, new ChangeEmailAddressPopUpActivity(), null, 104);
                break;

            case R.id.img_create_workspace_add_image:
                showAddImageOptions();
                break;

            case R.id.img_create_workspace_remove_image:
                // Clearing the URI drops the chosen image from the create request, and the
                // placeholder icon is shown again.
                croppedImageUri = null;
                ivAddImage.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_lm, getTheme()));
                ivRemoveImage.setVisibility(View.GONE);
                break;

            case R.id.btn_create_work_space_button_create_work_space:
                // Workspace names are limited to 3 to 25 trimmed characters, a tighter limit than
                // dallalin names.
                if (etWorkSpaceName.getText().toString().trim().length() < 3 || etWorkSpaceName.getText().toString().trim().length() > 25) {
                    AlertUtils.showSimpleAlert(this, "", getString(R.string.err_ws_name));
                } else {
                    // The button is dimmed and made unclickable before the request so repeated
                    // taps cannot send duplicate create calls; it stays disabled here until other
                    // code turns it back on.
                    btnCreateWorkSpace.setAlpha(0.5f);
                    btnCreateWorkSpace.setClickable(false);
                    setCreateWorkSpaceAPIData();
                }
                break;

            case R.id.ll_create_work_space_looking_for_existing:
                callCanJoinWorkspacesListAPI();
                break;
        }
    }
}
