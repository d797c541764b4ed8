/*
 * Edits a workspace's name and image and, when an enterprise id is stored, its default flag. The
 * fields and helpers used here, such as setData, buttonEnable, validateData and
 * callMakeDefaultWsAPI, are inherited from ManageWorkSpaceScreenController or above. onCreate
 * binds the views into those fields, fills them through setData and starts with
 * buttonEnable(false); each click then goes through onClick, which handles image editing, image
 * removal, save and reset.
 */
package com.dallalin.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dallalin.app.R;
import com.dallalin.app.controller.activity.ManageWorkSpaceScreenController;
import com.dallalin.app.utils.Pref;

public class ManageWorkSpaceScreenActivity extends ManageWorkSpaceScreenController implements View.OnClickListener {

    //region Life Cycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen(this, ContextCompat.getColor(this, R.color.colorWhite));
        setContentView(R.layout.activity_manage_work_space_screen);
        initView();
    }
    //endregion

    //region Utility
    private void initView() {
        viewAddImage = findViewById(R.id.view_add_image);
        ivEditProfile = findViewById(R.id.iv_edit_profile);
        ivBack = findViewById(R.id.img_manage_workspace_back);
        ivAddImage = findViewById(R.id.img_manage_workspace_add_image);
        ivRemoveImage = findViewById(R.id.img_manage_workspace_remove_image);
        etWorkspaceName = findViewById(R.id.edt_manage_workspace_workspace_name);
        tvEmail = findViewById(R.id.txt_manage_workspace_email);
        btnResetButton = findViewById(R.id.btn_manage_workspace_reset_button);
        btnSaveButton = findViewById(R.id.btn_manage_workspace_save_button);
        chkDefaultWs = findViewById(R.id.chk_default_ws);
        tvNote = findViewById(R.id.tv_note);

        // The checkbox stores its state in isDefaultChecked and, only when an enterprise_id is
        // stored, calls the default-workspace API at once rather than waiting for Save.
        chkDefaultWs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isDefaultChecked = isChecked;
                if(!Pref.getValue(context, "enterprise_id","").equals("")){
                    callMakeDefaultWsAPI(isChecked);
                }
            }
        });

        // The checkbox and note show only for a stored enterprise_id, the same condition that lets
        // the checkbox call the API.
        if(!Pref.getValue(context, "enterprise_id","").equals("")){
            chkDefaultWs.setVisibility(View.VISIBLE);
            tvNote.setVisibility(View.VISIBLE);
        }

        etWorkspaceName.addTextChangedListener(workSpaceNameTextWatcher);

        // buttonEnable(false) runs after setData, so the freshly loaded values start with the
        // buttons disabled.
        setData();
        buttonEnable(false);

        ivEditProfile.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivAddImage.setOnClickListener(this);
        ivRemoveImage.setOnClickListener(this);
        btnSaveButton.setOnClickListener(this);
        btnResetButton.setOnClickListener(this);
    }
    //endregion

    //region Button Clicks
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_edit_profile:
            case R.id.img_manage_workspace_add_image:
                // Image options open only once workSpaceObj is set; clearing del_image means
                // picking an image cancels an earlier removal.
                if(workSpaceObj!=null) {
                    del_image = false;
                    showAddImageOptions();
                }
                break;
            case R.id.img_manage_workspace_back:
                finish();
                break;
            case R.id.img_manage_workspace_remove_image:
                // Marks the image for deletion, drops any cropped pick, shows the placeholder and
                // enables the buttons, because the removal is an unsaved change.
                del_image = true;
                croppedImageUri = null;
                ivAddImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_lm));
                ivRemoveImage.setVisibility(View.GONE);
                buttonEnable(true);
                break;
            case R.id.btn_manage_workspace_save_button:
                buttonEnable(false);
                validateData();
                break;
            case R.id.btn_manage_workspace_reset_button:
                // setData reloads the values, discarding edits, and the buttons are disabled
                // again.
                setData();
                buttonEnable(false);
                break;
        }
    }
    //endregion
}
