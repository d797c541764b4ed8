/*
 * Shows the invite step for a workspace, with its name and creator, and sends each tap to the
 * controller superclass. That superclass declares the view fields set here and provides the
 * methods called here. initView binds the views, keeps the email invite button dimmed and
 * disabled, attaches the email text watcher and fills in the workspace data before any click
 * listener is set. From there a tap can fetch an invite link, share that link by SMS, check and
 * send an email invite, or go on to the home screen.
 */
package com.dallalin.app.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dallalin.app.R;
import com.dallalin.app.controller.activity.NewWorkSpaceInviteScreenController;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.commons.Navigator;

public class NewWorkSpaceInviteScreenActivity extends NewWorkSpaceInviteScreenController implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so the full-screen setup is in place
        // before the layout is inflated.
        setFullScreen(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_work_space_invite_screen);
        initView();
    }

    private void initView() {
        ivBack = findViewById(R.id.img_new_work_space_invite_back);
        ivLogo = findViewById(R.id.img_new_work_space_invite_work_space_logo);
        tvTitle =  findViewById(R.id.txt_invited_to_work_space_title);
        tvWorkSpaceName = findViewById(R.id.txt_new_work_space_invite_work_space_name);
        tvWorkSpaceCreator = findViewById(R.id.txt_new_work_space_invite_work_space_creator);
        tvInvitationLink =  findViewById(R.id.txt_new_work_space_invite_get_invite_link);
        tvInviteFromContact =  findViewById(R.id.txt_new_work_space_invite_invite_from_contact);
        btnLooksGood = findViewById(R.id.btn_new_work_space_invite_btn_looks_good);
        tilEmailAddress = findViewById(R.id.til_new_work_space_invite_email_address);
        etEmailAddress = findViewById(R.id.edt_new_work_space_invite_email_address);
        tvInviteButton = findViewById(R.id.txt_new_work_space_invite_invite_email_button);
        // The invite button starts disabled at half opacity; any later change is left to the
        // watcher attached to the email field.
        tvInviteButton.setEnabled(false);
        tvInviteButton.setAlpha(0.5f);

        // The watcher is attached before setWorkSpaceData, so any text that call puts into the
        // email field also reaches it.
        etEmailAddress.addTextChangedListener(emailAddressTextWatcher);

        //Set Data
        setWorkSpaceData();

        //Listener
        ivBack.setOnClickListener(this);
        tvInvitationLink.setOnClickListener(this);
        tvInviteFromContact.setOnClickListener(this);
        btnLooksGood.setOnClickListener(this);
        tvInviteButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_new_work_space_invite_back:
                finish();
                break;
            case R.id.txt_new_work_space_invite_get_invite_link:
                // Taps that come within 1000 ms of the last accepted tap are dropped, so one link
                // request runs per burst. If the last accepted tap was at 5000 ms, a tap at 5600
                // ms is ignored, and a tap at 6100 ms goes through and sets mLastClickTime to
                // 6100.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000)
                    return;
                mLastClickTime = SystemClock.elapsedRealtime();
                getInvitationLink();
                break;
            case R.id.txt_new_work_space_invite_invite_from_contact:
                // The message uses the stored full name, or an empty string if none is saved,
                // followed by whatever workSpaceInvitationURL holds at the time of the tap.
                String sms_body = Pref.getValue(context, "full_name", "")
                        + " invited to join the workspace: " + workSpaceInvitationURL;
                try {
                    // ACTION_VIEW on a bare "sms:" URI opens a messaging app with no recipient,
                    // and the text arrives through the "sms_body" extra.
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                    sendIntent.putExtra("sms_body", sms_body);
                    sendIntent.setData(Uri.parse("sms:"));
                    startActivity(sendIntent);
                } catch (ActivityNotFoundException e) {
                    Log.d("Error", "Error");
                }
                break;
            case R.id.btn_new_work_space_invite_btn_looks_good:
                Navigator.startNewActivity(context, new HomeScreenActivity(), null, false, true);
                break;
            case R.id.txt_new_work_space_invite_invite_email_button:
                // The email invite goes through validateData rather than being sent straight away.
                validateData();
                break;
            default:
                break;
        }
    }
}
