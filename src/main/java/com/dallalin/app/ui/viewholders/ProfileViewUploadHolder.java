/*
 * Caches the views of one upload row on a profile. These are the user's image, name and question,
 * a progress bar with its progress text, an in-progress panel, a failure panel with retry and
 * cancel icons, and a list container. All fields are found once when the holder is created and are
 * not final. Holders are recycled, so a panel left visible for one upload stays visible for the
 * next unless binding resets it.
 */
package com.dallalin.app.ui.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallalin.app.R;

public class ProfileViewUploadHolder extends RecyclerView.ViewHolder{
    public LinearLayout llProfileUpdate, llProfileUpdateFail,ll_list;
    public ImageView imgProfileRetry, imgProfileCancel,userProfileImg;
    public ProgressBar progressUpload;
    public TextView textProfileProgressuploaded,tvUserName,tvUserQuestion;
    public ProfileViewUploadHolder(View itemView) {
        super(itemView);
        this.userProfileImg = (ImageView)itemView.findViewById(R.id.txt_row_recent_user_profile_image);
        this.tvUserName=(TextView)itemView.findViewById(R.id.txt_row_recent_user_name);
        this.tvUserQuestion=(TextView)itemView.findViewById(R.id.txt_row_recent_question_of_feed);

        this.textProfileProgressuploaded = (TextView) itemView.findViewById(R.id.text_profile_progressuploaded);
        this.llProfileUpdate = (LinearLayout) itemView.findViewById(R.id.ll_profile_update);
        // ll_list uses findViewById without a cast, so its LinearLayout type comes from the field,
        // and a view of another class throws ClassCastException here.
        this.ll_list = itemView.findViewById(R.id.ll_list);
        this.llProfileUpdateFail = (LinearLayout) itemView.findViewById(R.id.ll_profile_update_fail);
        this.imgProfileRetry = (ImageView) itemView.findViewById(R.id.img_profile_recent_restart);
        this.imgProfileCancel = (ImageView) itemView.findViewById(R.id.img_profile_recent_cancel);
        this.progressUpload = (ProgressBar) itemView.findViewById(R.id.progress_upload);
    }
}
