/*
 * Shows the duration layout full screen with the primary-light color and closes when the back
 * image is tapped.
 */
package com.dallalin.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.dallalin.app.R;

public class DynamicDurationActivity extends BaseActivity implements View.OnClickListener {

    Button btnSave;
    ImageView img_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen(DynamicDurationActivity.this, ContextCompat.getColor(DynamicDurationActivity.this, R.color.colorPrimaryLight));
        setContentView(R.layout.activity_duration);
        initView();
    }

    private void initView() {
        img_back = findViewById(R.id.iv_back);
        btnSave = findViewById(R.id.btn_save);


        btnSave.setOnClickListener(this);
        img_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the back image is handled here, finishing the activity and returning to the
        // previous screen.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }

    }

}
