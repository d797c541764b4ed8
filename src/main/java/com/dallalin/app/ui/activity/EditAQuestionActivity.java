/*
 * Binds the edit-question screen's views to fields held by the controller superclass, then wires
 * the touch, tag, spinner and click listeners that drive the screen. Deleting a chip in the topic
 * or dallalin tag field rebuilds a comma-joined name string together with a parallel id array, so
 * the two stay aligned by index. The click handler later sends these strings and ids to the picker
 * screens under request codes 115 and 116. The isTagDeleted flag links a chip deletion to the next
 * tap on the topics area, which that flag swallows once. The spinner writes postType and switches
 * the post button's label.
 */
package com.dallalin.app.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.ChipGroup;
import com.dallalin.app.R;
import com.dallalin.app.controller.activity.EditQuestionScreenController;
import com.dallalin.app.utils.commons.AlertUtils;
import com.dallalin.app.utils.commons.LogM;
import com.dallalin.app.utils.commons.Navigator;
import com.dallalin.app.utils.commons.TooltipWindow;
import com.dallalin.app.utils.permission.Permission;
import com.tomergoldst.tooltips.ToolTipsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import mabbas007.tagsedittext.TagsEditText;

/**
 * EditAQuestionActivity : This class used to show all the question details and allow the user to post the answer to the user which related to
 * the question
 */

public class EditAQuestionActivity extends EditQuestionScreenController implements View.OnClickListener, ToolTipsManager.TipListener, AdapterView.OnItemSelectedListener {

    //#region Member variables

    private boolean isTagDeleted = false;

    //#endregion

    //#region Base Methods

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window styling is applied before super.onCreate and before the layout is set, so it is
        // in place when the controller's own setup runs.
        setFullScreen(this, ContextCompat.getColor(this, R.color.colorPrimaryLight));
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because every findViewById call there reads from
        // it and would return null otherwise.
        setContentView(R.layout.activity_answer_a_question_screen);
        initView();
    }

    //#endregion

    //#region Private methods

    /**
     * Method to init view component
     */
    private void initView() {
        chipGroup = findViewById(R.id.chipGroup);
        ivThumb = findViewById(R.id.img_answer_details_thumb_icon);
        ivMenu = findViewById(R.id.img_row_feed_menu_que);
        ivBack = findViewById(R.id.img_answer_details_back);
        ivUserProfileImage = findViewById(R.id.img_answer_details_user_profile_image);
        tvUserName = findViewById(R.id.txt_answer_details_user_name);
        ivToUser = findViewById(R.id.img_answer_details_to_user);
        tvFromUserName = findViewById(R.id.txt_answer_details_asked_from_user_name);
        tvQuestion = findViewById(R.id.txt_answer_details_question);
        etAnswer = findViewById(R.id.edt_answer_details_answer);
        etQuestionTagsClick = findViewById(R.id.edt_answer_details_question_topics_click);
        etQuestionTags = findViewById(R.id.edt_answer_details_question_topics);
        etQuestionDisabledTags = findViewById(R.id.edt_answer_details_disabled_topics);

        etDallalinTags = findViewById(R.id.edt_related_lm);
        etLearnmapsClick = findViewById(R.id.edt_answer_details_dallalin_click);
        flVideoThumb = findViewById(R.id.frame_answer_details_video_thumb);
        ivVideoThumb = findViewById(R.id.img_answer_details_video_thumb);
        ivDeleteVideo = findViewById(R.id.img_answer_details_remove_video);
        tvChangeThumb = findViewById(R.id.txt_answer_details_thumb_change);
        llVideoThumb = findViewById(R.id.ll_answer_details_thumbnail_options);
        llRecordVideo = findViewById(R.id.ll_answer_details_record_video);
        llChooseVideo = findViewById(R.id.ll_answer_details_browse_gallery);
        btnPost = findViewById(R.id.btn_answer_details_post_button);
        ivQuestionTopicHelp = findViewById(R.id.img_answer_details_question_topic_help);
        ivKeywordsHelp = findViewById(R.id.img_answer_details_keywords_help);
        llQuestionTopic = findViewById(R.id.ll_answer_details_question_topic);
        llPostingOption = findViewById(R.id.ll_answer_details_posting_option);
        spPostingOption = findViewById(R.id.sp_answer_details_posting_option);
        etKeyWords = findViewById(R.id.edt_answer_details_question_keyword);
        etExternalLink = findViewById(R.id.edt_answer_details_external_link);
        etOtherWaysToAsk = findViewById(R.id.edt_answer_details_question_other_way_to_ask);
        tvAnswerHeading = findViewById(R.id.txt_answer_details_heading);
        tvUpvoteCount = findViewById(R.id.txt_feed_detail_upvotes);
        tvCommentCount = findViewById(R.id.txt_feed_detail_comments);
        tvViewersCount = findViewById(R.id.txt_feed_detail_viewers);
        tvTime = findViewById(R.id.txt_feed_detail_time_of_feed);
        tvAnswersCount = findViewById(R.id.tv_answer_count_lbl);
        rcAnswers = findViewById(R.id.rc_answer_a_que);

        // The initial label matches spinner position 0, the same text onItemSelected sets for that
        // position.
        btnPost.setText(getString(R.string.post));

        // The dallalin tag field starts hidden, but its delete listener below is still attached
        // and keeps dallalinNames and dallalinIds in step.
        etDallalinTags.setVisibility(View.GONE);
        // Returning true consumes every touch, so the disabled-topics field never receives the
        // events that would place a cursor or open the keyboard.
        etQuestionDisabledTags.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Bundle data is read only after all view fields above are assigned, and before the tag
        // listeners are attached.
        getBundleData();
        tipWindow = new TooltipWindow(context);

        llVideoThumb.setVisibility(View.GONE);
        llPostingOption.setVisibility(View.GONE);

        // While a finger is down on the answer field, the parent is told not to intercept touches,
        // so the field can scroll its own text inside a scrolling container. The request is
        // released on ACTION_UP. Returning false lets the EditText still handle the touch
        // normally.
        etAnswer.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.edt_answer_details_answer) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    // ACTION_MASK strips the pointer-index bits, so multi-touch variants compare
                    // cleanly against ACTION_UP.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });

        // With spaces allowed inside tags, a multi-word phrase stays one tag instead of being
        // split at each space.
        etOtherWaysToAsk.setTagsWithSpacesEnabled(true);
        // This listener only logs tag changes. It edits no fields, unlike the topic and dallalin
        // listeners below.
        etOtherWaysToAsk.setTagsListener(new TagsEditText.TagsEditListener() {
            @Override
            public void onTagsChanged(Collection<String> tags) {
                LogM.d("Postvdo", "Tags changed: ");
                LogM.d("Postvdo", Arrays.toString(tags.toArray()));
            }

            @Override
            public void onEditingFinished() {

            }

            @Override
            public void onTagDeleted(String s) {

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

            //** Method used to callback and get the tag which after delete was done  */
            @Override
            public void onTagDeleted(String tag) {
                // The flag is set before anything else, even when topics is empty. The next tap on
                // the topics click area reads it and clears it.
                isTagDeleted = true;
                if (!TextUtils.isEmpty(topics)) {
                    // Example: topics "Math, Art" with topicIds {"7","9"} and tag "Art". Item "
                    // Art" trims to "Art" and matches at i=1, so index 1 is dropped from both
                    // lists, leaving topics "Math" and topicIds {"7"}.
                    List<String> items = new ArrayList<String>(Arrays.asList(topics.split(",")));
                    List<String> topicIdList = new ArrayList<String>(Arrays.asList(topicIds));
                    List<String> topicDisableTags = new ArrayList<>();
                    List<String> list = new ArrayList<>();
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).trim().equals(tag)) {
                            items.remove(i);
                            // Removing the same index from both lists keeps each id next to its
                            // name. This requires topicIds to have at least as many entries as
                            // topics has comma-separated parts.
                            topicIdList.remove(i);
                        }
                    }

                    // Names are re-joined with commas and no trailing comma. Any leading spaces
                    // kept in the stored items stay in the string.
                    topics = "";
                    // A fresh array is sized to the remaining names and filled in order from the
                    // trimmed id list.
                    topicIds = new String[items.size()];
                    for (int i = 0; i < items.size(); i++) {
                        topicIds[i] = topicIdList.get(i);
                        if (i != items.size() - 1) {
                            topics = topics + items.get(i) + ",";
                        } else {
                            topics = topics + items.get(i);
                        }
                    }
                }
            }
        });

        etDallalinTags.setTagsListener(new TagsEditText.TagsEditListener() {
            @Override
            public void onTagsChanged(Collection<String> tags) {
                LogM.d("Postvdo", "Tags changed: ");
                LogM.d("Postvdo", Arrays.toString(tags.toArray()));
            }

            @Override
            public void onEditingFinished() {

            }

            //** Method used to callback and get the tag which after delete was done  */
            @Override
            public void onTagDeleted(String tag) {
                isTagDeleted = true;
                // Dallalin ids are kept aligned by index with the names in dallalinNames. Unlike
                // the question topic listener, names are not trimmed here, so " b" does not match
                // tag "b".
                if (!TextUtils.isEmpty(dallalinNames)) {
                    // Example: dallalinNames "A,B" with dallalinIds {"3","5"} and tag "B". "B"
                    // matches at index 1, which leaves "A" and {"3"}.
                    List<String> items = new ArrayList<>(Arrays.asList(dallalinNames.split(",")));
                    List<String> dallaLinIdList = new ArrayList<>(Arrays.asList(dallalinIds));
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).equals(tag)) {
                            items.remove(i);
                            dallaLinIdList.remove(i);
                        }
                    }

                    // The rebuild joins names the same way as the topic listener and copies the
                    // ids into an array of the new length.
                    dallalinNames = "";
                    dallalinIds = new String[items.size()];
                    for (int i = 0; i < items.size(); i++) {
                        dallalinIds[i] = dallaLinIdList.get(i);
                        if (i != items.size() - 1) {
                            dallalinNames = dallalinNames + items.get(i) + ",";
                        } else {
                            dallalinNames = dallalinNames + items.get(i);
                        }
                    }
                }
            }
        });

        // The raw adapter shows the inherited country entries. Each position chosen becomes
        // postType in onItemSelected, even though the posting-option row is hidden above.
        ArrayAdapter aa = new ArrayAdapter(this, android.R.layout.simple_spinner_item, country);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spPostingOption.setAdapter(aa);

        // Every listed view routes through this activity's onClick, which dispatches on the view
        // id.
        ivBack.setOnClickListener(this);
        ivMenu.setOnClickListener(this);
        ivDeleteVideo.setOnClickListener(this);
        ivQuestionTopicHelp.setOnClickListener(this);
        ivKeywordsHelp.setOnClickListener(this);
        llRecordVideo.setOnClickListener(this);
        llChooseVideo.setOnClickListener(this);
        tvChangeThumb.setOnClickListener(this);
        flVideoThumb.setOnClickListener(this);
        btnPost.setOnClickListener(this);
        etQuestionTags.setOnClickListener(this);
        etQuestionTagsClick.setOnClickListener(this);
        etLearnmapsClick.setOnClickListener(this);
        etDallalinTags.setOnClickListener(this);
        spPostingOption.setOnItemSelectedListener(this);
    }

    /**
     * Shows a popup menu anchored to the overflow icon, styled through a theme wrapper. Only the
     * delete item is handled, and it stores its confirmation dialog in confirmationDialog, with
     * the controller's click listener attached. Returning true for every item marks any selection
     * as handled.
     */
    public void createMenu() {

        // Create a Context with a theme that was used to style your PopupMenu
        ContextThemeWrapper wrapper = new ContextThemeWrapper(context, R.style.popup);

        // Initialize a new instance of popup menu
        PopupMenu p = new PopupMenu(wrapper, ivMenu);

        // Inflate the menu from xml
        p.getMenuInflater().inflate(R.menu.popup_menu_post, p.getMenu());

        // Setup menu item selection
        p.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.post_menu_delete:

                        confirmationDialog = AlertUtils.showLogoutFromAPI(context, context.getString(R.string.confirm_delete_post), context.getString(R.string.delete), confirmationDialogClickListener());
                        break;
                }
                return true;
            }
        });

        p.show();
    }

    //#endregion

    //#region View Actions

    @Override
    public void onClick(View v) {
        // Each case matches a view id. An id with no case falls through and does nothing.
        switch (v.getId()) {
            case R.id.img_answer_details_back: // On click of Back
                finish();
                break;
            case R.id.ll_answer_details_record_video: // This will give option to record a video
                // The chosen source is saved before the permission check, and both are passed to
                // checkPermissions so it knows which flow to continue with.
                selectedOption = "CAMERA";
                checkPermissions(Permission.CAMERA, selectedOption);
                break;
            case R.id.ll_answer_details_browse_gallery: // This will give option to select the video from gallery
                selectedOption = "GALLERY";
                checkPermissions(Permission.WRITE_EXTERNAL_STORAGE, selectedOption);
                break;
            case R.id.img_answer_details_remove_video: // This is the method used to remove the video from selection
                // Clearing the path, thumbnail bitmap, thumbnail URI and source together, and
                // setting del_video, marks the video as removed for later validation. Hiding the
                // thumbnail row updates the screen to match.
                videoPath = "";
                bmpThumb = null;
                thumbImageUri = null;
                selectedOption = "";
                del_video = true;
                llVideoThumb.setVisibility(View.GONE);
                break;
            case R.id.btn_answer_details_post_button: // On click of Post
                // Validation is run with the "POST_QUESTION" mode string.
                validateData("POST_QUESTION");
                break;
            case R.id.img_answer_details_question_topic_help: // On Click of question topic help icon
                tipWindow.showToolTip(ivQuestionTopicHelp, getString(R.string.question_topic_help));

                break;
            case R.id.img_answer_details_keywords_help: // On Click of question keywords help icon
                tipWindow.showToolTip(ivKeywordsHelp, getString(R.string.question_topic_help));
                break;
            case R.id.txt_answer_details_thumb_change: // On Click of getting option to change the thumbImageUri
                Bundle changeThumbBundle = new Bundle();
                changeThumbBundle.putString("VIDEO_PATH", videoPath);
                // Request code 113 travels in the bundle and is also the activity request code.
                changeThumbBundle.putInt("REQUEST_CODE", 113);
                Navigator.startNewActivity(context, new ChooseThumbImageScreenActivity(), changeThumbBundle, 113);
                break;
            case R.id.frame_answer_details_video_thumb: // On Click of play video selected
                // Playback opens only when a video path exists, so tapping an empty thumbnail
                // frame does nothing.
                if (!TextUtils.isEmpty(videoPath)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("VIDEO_PATH", videoPath);
                    bundle.putInt("REQUEST_CODE", 111);
                    Navigator.startNewActivity(context, new RecordedVideoPlayerScreenActivity(), bundle, 111);
                }
                break;
            case R.id.edt_answer_details_question_topics_click: // On Click of question topic options
                // A tap that comes right after a chip deletion is skipped, so the picker does not
                // open. Because the flag is cleared below in both branches, the following tap
                // opens it.
                if (!isTagDeleted) {
                    String localTopics = "";
                    List<String> tagsList = etQuestionTags.getTags();
                    // Example: tags ["Math","Art"] produce "Math,Art,", with every name ending in
                    // a comma.
                    for (int i = 0; i < tagsList.size(); i++) {
                        localTopics = localTopics.concat((String) tagsList.get(i) + ",");

                    }

                    Bundle topicsBundle = new Bundle();
                    topicsBundle.putString("TOPICS", localTopics);
                    topicsBundle.putStringArray("TOPIC_IDS", topicIds);
                    topicsBundle.putStringArrayList("DISABLE_TOPICS", topicsDisabledList);
                    // The picker receives the current names, the id array kept aligned by the
                    // delete listener, and the disabled topics, under request code 115.
                    Navigator.startNewActivity(context, new TopicsListScreenActivity(), topicsBundle, 115);
                }
                isTagDeleted = false;

                break;
            case R.id.edt_answer_details_dallalin_click:
                String localLearnMaps = "";
                for (int i = 0; i < learnMapsList.size(); i++) {
                    // learnMapsList names are joined the same way, each ending in a comma; the
                    // dallalin ids travel in parallel under TOPIC_IDS.
                    localLearnMaps = localLearnMaps.concat((String) learnMapsList.get(i) + ",");

                }

                // The dallalin picker reuses the TOPICS and TOPIC_IDS keys, takes no disabled
                // list, and runs under request code 116.
                Bundle learnMapsBundle = new Bundle();
                learnMapsBundle.putString("TOPICS", localLearnMaps);
                learnMapsBundle.putStringArray("TOPIC_IDS", dallalinIds);
                Navigator.startNewActivity(context, new DallalinListScreenActivity(), learnMapsBundle, 116);
                break;
            case R.id.btn_ask_question_cancel:
                // Hiding the answer section and then scrolling to the top returns the view to the
                // question.
                ll_post_answer.setVisibility(View.GONE);
                nestedScroll1.smoothScrollTo(0, 0);
                break;
            case R.id.btn_give_answer:
                ll_post_answer.setVisibility(View.VISIBLE);
                break;
            case R.id.img_row_feed_menu_que:
                // The popup is rebuilt on every tap of the menu icon.
                createMenu();
                break;

        }
    }

    //#endregion

    //#region Override Methods

    @Override
    public void onTipDismissed(View view, int anchorViewId, boolean byUser) {

    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Position 0 keeps the "post" label. Any other position switches the button to the
        // send-message label, and postType keeps the raw index.
        postType = position;
        if (position == 0) {
            btnPost.setText(getString(R.string.post));
        } else {
            btnPost.setText(getString(R.string.send_message));
        }
    }

    /**
     * With nothing selected, postType and the button label keep their last values.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    //#endregion

}
