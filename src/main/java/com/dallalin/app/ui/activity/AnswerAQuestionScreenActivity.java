/*
 * Runs the screen where a user reads a question and writes an answer, with topic tags, linked
 * dallalin items, an optional video and a bottom sheet of comments. onCreate styles the window,
 * inflates the layout and calls initView. initView binds the inherited view fields, loads the
 * launch bundle through getBundleData and wires every listener. onClick routes each tap by view id
 * to controller methods such as validateData, checkPermissions and the vote calls, or starts a
 * picker activity under request code 111, 113, 115 or 116. Topic and dallalin selections are each
 * held as a comma-joined name string plus a parallel id array, which the tag-delete listeners
 * rewrite together.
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
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.chip.ChipGroup;
import com.dallalin.app.R;
import com.dallalin.app.controller.activity.AnswerAQuestionScreenController;
import com.dallalin.app.ui.adapter.CommentsListAdapter;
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
 * Serves as the click, tooltip and spinner-selection listener for its own views, so one instance
 * handles every callback wired in initView.
 */
public class AnswerAQuestionScreenActivity extends AnswerAQuestionScreenController implements View.OnClickListener, ToolTipsManager.TipListener, AdapterView.OnItemSelectedListener {
    /**
     * Set by either tag-delete listener. The next click on the topics trigger only clears it and
     * does not open the topic picker.
     */
    private boolean isTagDeleted = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window styling is applied before super.onCreate and before any content view is set.
        setFullScreen(this, ContextCompat.getColor(this, R.color.colorPrimaryLight));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_a_que_new);
        // Must follow setContentView, because every findViewById inside initView would return null
        // without the inflated layout.
        initView();
    }

    private void initView() {
        // These view fields are not declared here, so they come from the controller superclass,
        // whose methods later read them.
        chipGroup = (ChipGroup)findViewById(R.id.chipGroup);
        ivThumb = findViewById(R.id.img_answer_details_thumb_icon);
        ivMenu = findViewById(R.id.img_row_feed_menu_que);
        ivBack = findViewById(R.id.img_answer_details_back);
        ivUserProfileImage = findViewById(R.id.img_answer_details_user_profile_image);
        tvUserName = findViewById(R.id.txt_answer_details_user_name);
        ivToUser = findViewById(R.id.img_answer_details_to_user);
        tvFromUserName = findViewById(R.id.txt_answer_details_asked_from_user_name);
        tvQuestion = findViewById(R.id.txt_answer_details_question);
        etAnswer = findViewById(R.id.edt_answer_details_answer);
        etQuestionTags = findViewById(R.id.edt_answer_details_question_topics);
        etQuestionDisabledTags = findViewById(R.id.edt_answer_details_disabled_topics);
        // Consume all touches so the disabled topics can't be edited
        etQuestionDisabledTags.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        etQuestionTagsClick = findViewById(R.id.edt_answer_details_question_topics_click);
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
        etAnswer = findViewById(R.id.edt_answer_details_answer);
        tvAnswerHeading = findViewById(R.id.txt_answer_details_heading);
        tvUpvoteCount = findViewById(R.id.txt_feed_detail_upvotes);
        tvCommentCount = findViewById(R.id.txt_feed_detail_comments);
        tvViewersCount = findViewById(R.id.txt_feed_detail_viewers);
        tvTime = findViewById(R.id.txt_feed_detail_time_of_feed);
        tvAnswersCount = findViewById(R.id.tv_answer_count_lbl);
        rcAnswers = findViewById(R.id.rc_answer_a_que);
        rvComments = findViewById(R.id.rv_btm_sheet_comments_list);
        // The post label matches postType 0, the first spinner position in onItemSelected.
        btnPost.setText(getString(R.string.post));
        // Only the tag field is hidden; its click area etLearnmapsClick stays visible and still
        // opens the dallalin picker.
        etDallalinTags.setVisibility(View.GONE);
        tvShare = findViewById(R.id.txt_feed_detail_no_of_feed_share);
        ivFavorite = findViewById(R.id.img_feed_detail_rates_of_feed);
        ivUpvote = findViewById(R.id.img_feed_detail_upvotes_of_feed);
        llRelatedLM = findViewById(R.id.ll_related_lm);
        btn_give_answer = findViewById(R.id.btn_give_answer);
        ll_post_answer = findViewById(R.id.ll_post_answer);
        btn_ask_question_cancel = findViewById(R.id.btn_ask_question_cancel);
        nestedScroll1 = findViewById(R.id. nestedScroll1);
        ll_learnmaps_que = findViewById(R.id. ll_dallalin_link_que);
        tvDallalinQueName = findViewById(R.id.tvDallalinQueName);
        // getBundleData runs only after all the views above are bound.
        getBundleData();
        tipWindow = new TooltipWindow(context);
        // The thumbnail options and the posting-option row both start hidden.
        llVideoThumb.setVisibility(View.GONE);
        llPostingOption.setVisibility(View.GONE);
        btn_give_answer.setOnClickListener(this);
        btn_ask_question_cancel.setOnClickListener(this);
        ivMenu.setOnClickListener(this);
        etQuestionTagsClick.setOnClickListener(this);

        ivUpvote.setOnClickListener(this);
        ivFavorite.setOnClickListener(this);
        tvShare.setOnClickListener(this);
        // The comments list uses the inherited comments collection, layout manager and pagination
        // scroll listener.
        commentsListAdapter = new CommentsListAdapter(context, comments);
        rvComments.setLayoutManager(commentsLayoutManager);
        rvComments.setAdapter(commentsListAdapter);
        rvComments.addOnScrollListener(commentsPaginationScrollListener);
        frameBottomSheet=findViewById(R.id.frame_bottom_sheet_comments);
        ivClose=findViewById(R.id.img_btm_sheet_comments_close);
        ivCommentProfileImage=findViewById(R.id.img_btm_sheet_user_profile_image);
        etComment=findViewById(R.id.edt_btm_sheet_comments_comment);
        btnComment=findViewById(R.id.btn_btm_sheet_submit_comment);
        rvComments=findViewById(R.id.rv_btm_sheet_comments_list);
        rc_feed_detail = findViewById(R.id.rc_feed_detail);
        // Starting hidden with a peek height of 0 and hideable set keeps the comment sheet fully
        // off screen until its state is changed. bottomSheetBehaviorCallBack receives each state
        // change.
        bottomSheetBehavior = BottomSheetBehavior.from(frameBottomSheet);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.setPeekHeight(0);
        bottomSheetBehavior.setHideable(true);
        bottomSheetBehavior.addBottomSheetCallback(bottomSheetBehaviorCallBack);
        // Sets the starting look of the submit button: fully opaque and clickable only if the
        // comment has non-whitespace text, otherwise half transparent and not clickable.
        // commentTextWatcher takes over after this.
        if (etComment.getText().toString().trim().length() > 0) {
            btnComment.setAlpha(1.0f);
            btnComment.setClickable(true);
        } else {
            btnComment.setAlpha(0.5f);
            btnComment.setClickable(false);
        }
        etComment.addTextChangedListener(commentTextWatcher);
        // Lets a single "other way to ask" tag contain spaces instead of splitting it into
        // separate tags at each space.
        etOtherWaysToAsk.setTagsWithSpacesEnabled(true);
        etOtherWaysToAsk.setTagsListener(new TagsEditText.TagsEditListener() {
            @Override
            public void onTagsChanged(Collection<String> tags) {
                LogM.d("Postvdo", "Tags changed: ");
                LogM.d("Postvdo",Arrays.toString(tags.toArray()));
            }

            @Override
            public void onEditingFinished() {

            }

            @Override
            public void onTagDeleted(String deletedTags) {
            }
        });
        // While a gesture is on the answer box, the parent is told not to intercept, so the box
        // can scroll its own text inside the scrolling page.
        etAnswer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.edt_answer_details_answer) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    // ACTION_MASK strips the pointer-index bits, so the up event is matched
                    // whatever its pointer. On ACTION_UP the parent may intercept touches again.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                // Returning false leaves normal EditText handling of the event in place.
                return false;
            }
        });
        etQuestionTags.setTagsListener(new TagsEditText.TagsEditListener() {
            @Override
            public void onTagsChanged(Collection<String> tags) {
                LogM.d("Postvdo", "Tags changed: ");
                LogM.d("Postvdo",Arrays.toString(tags.toArray()));
            }

            @Override
            public void onEditingFinished() {

            }

            @Override
            public void onTagDeleted(String deletedTags) {
                isTagDeleted=true;
                // Worked example: topics "Math, Science" splits into ["Math", " Science"], and
                // topicIds is copied into a parallel list. Deleting tag "Science" matches index 1
                // once spaces are stripped, so index 1 is removed from both lists.
                if(!TextUtils.isEmpty(topics)){
                    List<String> myQuestions = new ArrayList<String>(Arrays.asList(topics.split(",")));
                    List<String> myIds = new ArrayList<String>(Arrays.asList(topicIds));
                    List<String> arr = new ArrayList<String>();
                    List<String> tagsName = new ArrayList<String>();
                    for(int i=0; i<myQuestions.size(); i++){
                        // The comparison strips every space from the stored name, so "Data
                        // Science" is compared as "DataScience".
                        if(myQuestions.get(i).replace(" ","").equals(deletedTags)){
                                myQuestions.remove(i);
                                myIds.remove(i);
                        }
                    }
                    // Rebuilds both values from the surviving entries. The name string is joined
                    // with commas and no spaces, and the id array is reallocated to the new count.
                    // ["Math"] with id ["7"] gives topics "Math" and topicIds ["7"].
                    topics="";
                    topicIds = new String[myQuestions.size()];
                    for(int j=0;j<myQuestions.size();j++){
                        topicIds[j]=myIds.get(j);
                        if(j!=(myQuestions.size()-1)){
                            topics = topics + myQuestions.get(j)+",";
                        }else {
                            topics = topics + myQuestions.get(j);
                        }
                    }
                }
            }
        });
        etDallalinTags.setTagsListener(new TagsEditText.TagsEditListener() {
            @Override
            public void onTagsChanged(Collection<String> tags) {
                LogM.d("Postvdo", "Tags changed: ");
                LogM.d("Postvdo",Arrays.toString(tags.toArray()));
            }

            @Override
            public void onEditingFinished() {

            }

            @Override
            public void onTagDeleted(String deletedTags) {
                // The names are dallalinNames, whose ids run parallel in dallalinIds. The name
                // match here trims the name instead of removing inner spaces.
                isTagDeleted=true;
                if(!TextUtils.isEmpty(dallalinNames)){
                    List<String> myQuestions = new ArrayList<String>(Arrays.asList(dallalinNames.split(",")));
                    List<String> myIds = new ArrayList<String>(Arrays.asList(dallalinIds));
                    for(int i=0; i<myQuestions.size(); i++){
                        if(myQuestions.get(i).trim().equals(deletedTags)){
                            myQuestions.remove(i);
                            myIds.remove(i);
                        }
                    }
                    dallalinNames="";
                    // dallalinIds is rebuilt to the surviving count, keeping index alignment with
                    // the rebuilt dallalinNames string.
                    dallalinIds=new String[myQuestions.size()];
                    for(int j=0;j<myQuestions.size();j++){
                        dallalinIds[j]=myIds.get(j);
                        if(j!=(myQuestions.size()-1)){
                            dallalinNames = dallalinNames + myQuestions.get(j)+",";
                        }else {
                            dallalinNames = dallalinNames + myQuestions.get(j);
                        }
                    }
                }
            }
        });
        // The spinner lists the inherited country array. Choosing an entry calls onItemSelected,
        // which sets postType.
        ArrayAdapter<String> aa = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, country);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spPostingOption.setAdapter(aa);
        etLearnmapsClick.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivDeleteVideo.setOnClickListener(this);
        ivQuestionTopicHelp.setOnClickListener(this);
        ivKeywordsHelp.setOnClickListener(this);
        llRecordVideo.setOnClickListener(this);
        llChooseVideo.setOnClickListener(this);
        tvChangeThumb.setOnClickListener(this);
        flVideoThumb.setOnClickListener(this);
        btnPost.setOnClickListener(this);
        etQuestionTags.setOnClickListener(this);
        etDallalinTags.setOnClickListener(this);
        btnComment.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        spPostingOption.setOnItemSelectedListener(this);
    }

    @Override
    public void onClick(View v) {
        // The local topics hides the field of the same name. It only collects a picker string
        // where each tag is followed by a comma, so tags [A, B] give "A,B,".
        List<String> tags;
        String topics="";
        switch (v.getId()){
            // Shows or hides the answer form and scrolls the page back to the top in both cases.
            case R.id. btn_give_answer:
                ll_post_answer.setVisibility(View.VISIBLE);
                nestedScroll1.smoothScrollTo(0,0);
                break;
            case R.id. btn_ask_question_cancel:
                ll_post_answer.setVisibility(View.GONE);
                nestedScroll1.smoothScrollTo(0,0);
                break;
            case R.id. img_row_feed_menu_que:
                createMenu();
                break;
            case R.id.img_answer_details_back:
                finish();
                break;
            case R.id.btn_btm_sheet_submit_comment:
                // Submits the comment for the current answerId after the controller's validation.
                validateCommentData(answerId);
                break;
            case R.id.img_answer_details_question_topic_help:
                tipWindow.showToolTip(ivQuestionTopicHelp,getString(R.string.question_topic_help));
                break;
            case R.id.img_answer_details_keywords_help:
                tipWindow.showToolTip(ivKeywordsHelp,getString(R.string.question_topic_help));
                break;
            // Clears every piece of the chosen video: path, thumbnail bitmap and URI, and source
            // option. It also sets del_video and hides the thumbnail options.
            case R.id.img_answer_details_remove_video:
                videoPath="";
                bmpThumb=null;
                thumbImageUri=null;
                selectedOption="";
                del_video=true;
                llVideoThumb.setVisibility(View.GONE);
                break;
            case R.id.ll_answer_details_record_video:
                // The source is recorded before the permission check and passed along with it. The
                // camera needs CAMERA; the gallery asks for WRITE_EXTERNAL_STORAGE.
                selectedOption="CAMERA";
                checkPermissions(Permission.CAMERA,selectedOption);
                break;
            case R.id.ll_answer_details_browse_gallery:
                selectedOption="GALLERY";
                checkPermissions(Permission.WRITE_EXTERNAL_STORAGE,selectedOption);
                break;
            // Passes the current video path to the thumbnail chooser, sending 113 both inside the
            // bundle and as the request code.
            case R.id.txt_answer_details_thumb_change: {
                Bundle bundle = new Bundle();
                bundle.putString("VIDEO_PATH", videoPath);
                bundle.putInt("REQUEST_CODE", 113);
                Navigator.startNewActivity(context, new ChooseThumbImageScreenActivity(), bundle, 113);
                break;
            }
            case R.id.edt_answer_details_question_topics_click:
                // Opens the topic picker with the current tags, topicIds and disabled topics. A
                // result returns under request code 115. After a tag deletion this click only
                // resets the flag.
                if(!isTagDeleted){
                    tags = etQuestionTags.getTags();
                    for(int i=0;i<tags.size();i++){
                        topics = topics.concat(tags.get(i)+",");
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("TOPICS",topics);
                    bundle.putStringArray("TOPIC_IDS",topicIds);
                    bundle.putStringArrayList("DISABLE_TOPICS",topicsDisabledList);
                    Navigator.startNewActivity(context, new TopicsListScreenActivity(), bundle, 115);
                }
                isTagDeleted=false;
                break;
            case R.id.edt_answer_details_dallalin_click: {
                tags = etDallalinTags.getTags();
                for(int i=0;i<tags.size();i++){
                    topics = topics.concat(tags.get(i)+",");
                }
                Bundle bundle = new Bundle();
                bundle.putString("TOPICS",topics);
                // The dallalin picker receives the current tag names and dallalinIds. The result
                // comes back under request code 116.
                bundle.putStringArray("TOPIC_IDS",dallalinIds);
                Navigator.startNewActivity(context, new DallalinListScreenActivity(), bundle, 116);
                break;
            }
            case R.id.btn_answer_details_post_button:
                // The tag "POST_QUESTION" is passed to the controller's validateData.
                validateData("POST_QUESTION");
                break;
            case R.id.frame_answer_details_video_thumb:
                // The preview player opens only when a video path is set; otherwise the tap does
                // nothing.
                if(!TextUtils.isEmpty(videoPath)){
                    Bundle bundle=new Bundle();
                    bundle.putString("VIDEO_PATH",videoPath);
                    bundle.putInt("REQUEST_CODE",111);
                    Navigator.startNewActivity(context, new RecordedVideoPlayerScreenActivity(),bundle,111);
                }
                break;
            case R.id.img_feed_detail_upvotes_of_feed:
                // The upvote, favorite and share taps all dereference questionData, so it must be
                // non-null before these icons are tapped.
                setUpVoteQuestionAPIData(questionData.getQuestion_id());
                break;
            case R.id.img_feed_detail_rates_of_feed:
                setFavoriteQuestionAPIData(questionData.getQuestion_id());
                break;
            case R.id.txt_feed_detail_no_of_feed_share:
                getInvitationLink(context,questionData.getQuestion(),questionData.getDeep_link());
                break;
            case R.id.img_btm_sheet_comments_close:
                // Closing the sheet also hides the keyboard left open from typing a comment.
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                hideKeyboard();
                break;
        }
    }

    /**
     * Builds a popup themed through R.style.popup and anchored on the menu icon. Only the delete
     * item has an action, which shows a confirmation dialog; returning true marks every item click
     * as handled.
     */
    public void createMenu() {
        ContextThemeWrapper ctw = new ContextThemeWrapper(context, R.style.popup);
        PopupMenu menuPopups = new PopupMenu(ctw, ivMenu);
        menuPopups.getMenuInflater().inflate(R.menu.popup_menu_post, menuPopups.getMenu());
        // Hides whichever item comes first in popup_menu_post.
        menuPopups.getMenu().getItem(0).setVisible(false);
        menuPopups.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.post_menu_delete) {
                    // The dialog is kept in the confirmationDialog field, and its buttons are
                    // handled by the listener from confirmationDialogClickListener().
                    confirmationDialog = AlertUtils.showLogoutFromAPI(context, context.getString(R.string.confirm_delete_post), context.getString(R.string.delete), confirmationDialogClickListener());
                }
                return true;
            }
        });
        menuPopups.show();
    }

    /**
     * Tooltip dismissal needs no action here.
     */
    @Override
    public void onTipDismissed(View view, int anchorViewId, boolean byUser) {

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // postType is the raw spinner position. Position 0 keeps the post label; any other
        // position, such as 1, switches the button to the send-message label.
        postType=position;
        if(postType==0){
            btnPost.setText(getString(R.string.post));
        }else {
            btnPost.setText(getString(R.string.send_message));
        }
    }

    /**
     * With nothing selected, postType and the button label keep their previous values.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
