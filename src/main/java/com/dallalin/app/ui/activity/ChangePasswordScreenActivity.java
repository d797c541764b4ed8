/*
 * Change-password form. The three password fields share one text watcher from the controller, and
 * the save button is set to its false state through setButtonVisibility before any input. Tapping
 * save calls the controller's saveData, and the back icon finishes the screen.
 */
package com.dallalin.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.dallalin.app.R;
import com.dallalin.app.controller.activity.ChangePasswordScreenController;

public class ChangePasswordScreenActivity extends ChangePasswordScreenController implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate. BaseActivity takes the bar colors from fixed resources and
        // hides the action bar.
        setFullScreen(this, ContextCompat.getColor(this, R.color.colorPrimaryLight));

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_password_screen);

        initView();
    }

    /**
     * This method will initialize all view control.
     */
    private void initView(){
        ivBack = (AppCompatImageView)findViewById(R.id.img_change_password_back);
        btnSave = (Button)findViewById(R.id.btn_change_password_save_button);
        etCurrentPassword = (EditText)findViewById(R.id.edt_change_password_current_password);
        etNewPassword = (EditText)findViewById(R.id.edt_change_password_new_password);
        etConfirmNewPassword = (EditText)findViewById(R.id.edt_change_password_confirm_new_password);

        // Set before the watchers are attached, so no text event comes ahead of this initial
        // state.
        setButtonVisibility(false);

        // All three fields share one watcher instance, so an edit in any of them reaches the same
        // handler.
        etCurrentPassword.addTextChangedListener(textWatcher);
        etNewPassword.addTextChangedListener(textWatcher);
        etConfirmNewPassword.addTextChangedListener(textWatcher);

        ivBack.setOnClickListener(this);
        btnSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.img_change_password_back:
                finish();
                break;
            case R.id.btn_change_password_save_button:
                saveData();
                break;
        }
    }
}
