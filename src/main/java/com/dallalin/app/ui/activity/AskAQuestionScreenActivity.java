/*
 * The activity is the screen for composing a question. It binds the layout's views onto inherited
 * fields, fills the user header from stored preferences, and keeps the answer box and video
 * thumbnail visibility in step with the checkbox and the current video state. Clicks either go to
 * validateData with a mode string or open another screen with a request code. Topic tags are held
 * twice, as the comma-joined topics string and the topicIds array; tag deletion keeps the two
 * aligned by index.
 */
package com.dallalin.app.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.dallalin.app.R;
import com.dallalin.app.controller.activity.AskAQuestionScreenController;
import com.dallalin.app.utils.Pref;
import com.dallalin.app.utils.commons.LogM;
import com.dallalin.app.utils.commons.Navigator;
import com.dallalin.app.utils.commons.TooltipWindow;
import com.tomergoldst.tooltips.ToolTipsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import mabbas007.tagsedittext.TagsEditText;

public class AskAQuestionScreenActivity extends AskAQuestionScreenController implements View.OnClickListener, ToolTipsManager.TipListener, AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Set when a topic tag is removed. It makes the next click on the topics field skip opening
     * the topic list, and that click then clears it.
     */
    private boolean isTagDeleted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullScreen(this, ContextCompat.getColor(this, R.color.colorPrimaryLight));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_a_question_screen);
        // Must follow setContentView, because every findViewById call in initView needs the
        // inflated layout.
        initView();
    }

    private void initView() {
        ivBack = (ImageView) findViewById(R.id.img_ask_question_back);
        ivUserProfileImage = (ImageView) findViewById(R.id.img_ask_question_user_profile_image);
        tvUserName = (TextView) findViewById(R.id.txt_ask_question_user_name);
        etQuestion = (EditText) findViewById(R.id.edt_ask_question_question);
        etQuestion = (EditText) findViewById(R.id.edt_ask_question_question);
        spPostingOption = (Spinner) findViewById(R.id.sp_ask_question_posting_option);
        ivQuestionTopicHelp = (ImageView) findViewById(R.id.img_ask_question_question_topic_help);
        ivKeywordsHelp = (ImageView) findViewById(R.id.img_ask_question_keywords_help);
        llGiveAnswerOption = (LinearLayout) findViewById(R.id.ll_ask_question_give_answer);
        chkGiveAnswerOption = (CheckBox) findViewById(R.id.chk_ask_question_give_answer);
        tvAnswerCharLimit = (TextView) findViewById(R.id.txt_ask_question_char_limit);
        rlAnswerBox = (RelativeLayout) findViewById(R.id.rl_ask_question_answer);
        llVideoThumb = (LinearLayout) findViewById(R.id.ll_ask_question_thumbnail_options);
        ivVideoThumb = (ImageView) findViewById(R.id.img_ask_question_video_thumb);
        framePlayVideo = (FrameLayout) findViewById(R.id.frame_ask_question_video_thumb);
        tvChangeThumb = (TextView) findViewById(R.id.txt_ask_question_thumb_change);
        ivDeleteVideo = (ImageView) findViewById(R.id.img_ask_question_remove_video);
        llRecordVideo = (LinearLayout) findViewById(R.id.ll_ask_question_record_video);
        llBrowseGallery = (LinearLayout) findViewById(R.id.ll_ask_question_browse_gallery);
        etQuestionTags = (TagsEditText) findViewById(R.id.edt_ask_question_question_topics);
        etKeyWords = (TagsEditText) findViewById(R.id.edt_ask_question_question_keyword);
        etAnswer = (EditText) findViewById(R.id.edt_ask_question_answer);
        etExternalLink = (EditText) findViewById(R.id.edt_ask_question_external_link);
        llOtherOptions = (LinearLayout) findViewById(R.id.ll_ask_question_other_options);
        llPostingOptions = (LinearLayout) findViewById(R.id.ll_ask_question_posting_option);
        btnPost = (Button) findViewById(R.id.btn_ask_question_post_button);
        tvAnswerHeading = (TextView) findViewById(R.id.tv_ask_question_answer_heading);

        // Hide Posting Option Dropdown
        llPostingOptions.setVisibility(View.GONE);

        // Set Button Text
        btnPost.setText(getString(R.string.post));

        // Get Bundle Data
        getBundleData();

        // One tooltip window, bound to the inherited context, is shared by both help icons in
        // onClick.
        tipWindow = new TooltipWindow(context);

        // Set Image From Glide
        if (!TextUtils.isEmpty(Pref.getValue(context, "profile_image", ""))) {
            // The profile image comes from the "profile_image" preference. When that value is
            // empty, the placeholder drawable is shown instead.
            Glide.with(context)
                    .load(Pref.getValue(context, "profile_image", ""))
                    .circleCrop()
                    .centerCrop()
                    .into(ivUserProfileImage);
        } else {
            ivUserProfileImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.place_holder));
        }

        // Set Full Name
        tvUserName.setText(Pref.getValue(context, "full_name", ""));

        // Spinner Adapter
        ArrayAdapter arrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, country);
        // Spinner entries come from the inherited country list and use the platform's default row
        // layouts. The chosen index is stored as postType in onItemSelected.
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spPostingOption.setAdapter(arrayAdapter);

        // Hide & Show Answer Box
        if (chkGiveAnswerOption.isChecked()) {
            // Syncs visibility with the checkbox's initial state from the layout, since
            // onCheckedChanged only fires on later changes.
            rlAnswerBox.setVisibility(View.VISIBLE);
            tvAnswerCharLimit.setVisibility(View.VISIBLE);
            llOtherOptions.setVisibility(View.VISIBLE);
        } else {
            rlAnswerBox.setVisibility(View.GONE);
            tvAnswerCharLimit.setVisibility(View.GONE);
            llOtherOptions.setVisibility(View.GONE);
        }

        // Hide & Show Thumbnail View
        if (!TextUtils.isEmpty(videoPath) || bmpThumb != null) {
            // Either a video path or a thumbnail bitmap is enough to show the thumbnail row. This
            // check runs after getBundleData, so any values it sets are already in place.
            llVideoThumb.setVisibility(View.VISIBLE);
        } else {
            llVideoThumb.setVisibility(View.GONE);
        }

        // Scrolling Edittext By Touch
        etAnswer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (view.getId() == R.id.edt_ask_question_answer) {
                    // While a finger is on the answer box, the scrolling parent is told not to
                    // intercept, so the drag scrolls the EditText's own text. The block is lifted
                    // again on ACTION_UP.
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            view.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                    // Returning false leaves the event unconsumed, so the EditText still handles
                    // cursor placement and scrolling itself.
                    return false;
                }
                return false;
            }
        });

        etQuestionTags.setTagsListener(new TagsEditText.TagsEditListener() {
            @Override
            public void onTagsChanged(Collection<String> tags) {
                LogM.d("Postvdo", "Tags changed: ");
                LogM.d("Postvdo", Arrays.toString(tags.toArray()));
            }

            @Override
            public void onEditingFinished() {

            }

            @Override
            public void onTagDeleted(String tag) {
                // Removes the deleted tag's name from topics and its id from topicIds at the same
                // index. This relies on topicIds having one entry for each comma-separated name in
                // topics. For example, with topics "Art,Music,Sport" and ids {a,m,s}, deleting
                // "Music" removes index 1 from both lists.
                isTagDeleted = true;
                if (!TextUtils.isEmpty(topics)) {
                    List<String> topicsList = new ArrayList<>(Arrays.asList(topics.split(",")));
                    List<String> topicIdsList = new ArrayList<>(Arrays.asList(topicIds));

                    for (int i = 0; i < topicsList.size(); i++) {
                        if(topicsList.get(i).equals(tag)) {
                            topicsList.remove(i);
                            topicIdsList.remove(i);
                        }
                    }

                    // Rebuilds both fields from the pruned lists, joining names with commas and no
                    // trailing comma. The example above gives "Art,Sport" and {a,s}; an emptied
                    // list gives "" and a zero-length array.
                    topics = "";
                    topicIds = new String[topicsList.size()];
                    for (int i = 0; i < topicsList.size(); i++) {
                        topicIds[i] = topicIdsList.get(i);
                        if(i != topicsList.size()-1) {
                            topics += topicsList.get(i) + ",";
                        } else {
                            topics += topicsList.get(i);
                        }
                    }
                }

            }
        });

        chkGiveAnswerOption.setOnCheckedChangeListener(this);
        ivBack.setOnClickListener(this);
        ivQuestionTopicHelp.setOnClickListener(this);
        etQuestionTags.setOnClickListener(this);
        ivKeywordsHelp.setOnClickListener(this);
        llRecordVideo.setOnClickListener(this);
        llBrowseGallery.setOnClickListener(this);
        framePlayVideo.setOnClickListener(this);
        tvChangeThumb.setOnClickListener(this);
        ivDeleteVideo.setOnClickListener(this);
        btnPost.setOnClickListener(this);
        spPostingOption.setOnItemSelectedListener(this);
    }

    @Override
    public void onTipDismissed(View view, int anchorViewId, boolean byUser) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_ask_question_back:
                finish();
                break;
            case R.id.img_ask_question_question_topic_help:
                tipWindow.showToolTip(ivQuestionTopicHelp, getString(R.string.question_topic_help));
                break;
            case R.id.img_ask_question_keywords_help:
                tipWindow.showToolTip(ivKeywordsHelp, getString(R.string.question_topic_help));
                break;
            case R.id.ll_ask_question_record_video:
                // The chosen source, camera or gallery, is remembered in selectedOption and handed
                // to validateData, which decides what happens next.
                selectedOption = "CAMERA";
                validateData(selectedOption);
                break;
            case R.id.ll_ask_question_browse_gallery:
                selectedOption = "GALLERY";
                validateData(selectedOption);
                break;
            case R.id.img_ask_question_remove_video:
                // Clears every piece of video state (path, bitmap, thumbnail URI and source) and
                // hides the thumbnail row. After this, the two video-only clicks below do nothing
                // until a new path is set.
                videoPath = "";
                bmpThumb = null;
                thumbImageUri = null;
                llVideoThumb.setVisibility(View.GONE);
                selectedOption = "";
                break;
            case R.id.txt_ask_question_thumb_change:
                // Only acts when a video path exists. The code 112 is sent both inside the bundle
                // and as the request code passed to Navigator.
                if (!TextUtils.isEmpty(videoPath)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("VIDEO_PATH", videoPath);
                    bundle.putInt("REQUEST_CODE", 112);
                    Navigator.startNewActivity(context, new ChooseThumbImageScreenActivity(), bundle, 112);
                }

                break;
            case R.id.frame_ask_question_video_thumb:
                // Opens the recorded-video player for the current path under request code 111. The
                // code is set in the bundle as well, as for thumbnail selection.
                if (!TextUtils.isEmpty(videoPath)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("VIDEO_PATH", videoPath);
                    bundle.putInt("REQUEST_CODE", 111);
                    Navigator.startNewActivity(context, new RecordedVideoPlayerScreenActivity(), bundle, 111);
                }

                break;
            case R.id.btn_ask_question_post_button:
                // Posting goes through the same validateData entry point as the video options,
                // using the mode string "POST_QUESTION".
                validateData("POST_QUESTION");
                break;
            case R.id.edt_ask_question_question_topics:
                // Joins the current tags with a comma after each one, so tags [Art, Music] give
                // "Art,Music,", unlike the trailing-comma-free topics string. The list screen also
                // gets the current topicIds and an empty DISABLE_TOPICS list, under request code
                // 115.
                String topicList = "";
                if(!isTagDeleted) {
                    List<String> list = etQuestionTags.getTags();
                    for (int i = 0; i < list.size(); i++) {
                        topicList += list.get(i) + ",";
                    }

                    Bundle bundle = new Bundle();
                    bundle.putString("TOPICS", topicList);
                    bundle.putStringArray("TOPIC_IDS", topicIds);
                    bundle.putStringArrayList("DISABLE_TOPICS", new ArrayList<>());
                    Navigator.startNewActivity(context, new TopicsListScreenActivity(), bundle, 115);
                }
                // Reset on every click, so a tag deletion suppresses at most one opening of the
                // topic list.
                isTagDeleted = false;
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // The spinner position becomes postType. Position 0 labels the button as a post, and any
        // other position switches the label to the send-message text.
        this.postType = i;
        if (i == 0) {
            btnPost.setText(getString(R.string.post));
        } else {
            btnPost.setText(getString(R.string.send_message));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The checkbox state is stored in isMyOwnProfile. The answer box, character limit and
        // other options are then shown or hidden together, matching the initial sync in initView.
        this.isMyOwnProfile = isChecked;
        if (isChecked) {
            rlAnswerBox.setVisibility(View.VISIBLE);
            tvAnswerCharLimit.setVisibility(View.VISIBLE);
            llOtherOptions.setVisibility(View.VISIBLE);
        } else {
            rlAnswerBox.setVisibility(View.GONE);
            tvAnswerCharLimit.setVisibility(View.GONE);
            llOtherOptions.setVisibility(View.GONE);
        }
    }

}
