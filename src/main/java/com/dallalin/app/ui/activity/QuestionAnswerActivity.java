/*
 * Shows a question together with its first answer, that answer's dallalin links and a bottom sheet
 * of paged comments. All view fields and the data fields feed, feedDetail, comments, answerId and
 * collectionId come from the controller superclass. initView binds the views and sets up the
 * hidden comment sheet and the comment list. It then calls getBundleData to fill the screen, and
 * only after that attaches the click listeners. onClick sends each tap to a controller method.
 * Many branches read feed or feedDetail.get(0), so they need that data loaded first; the
 * answer-side actions always work on index 0.
 */
package com.dallalin.app.ui.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.dallalin.app.R;
import com.dallalin.app.controller.activity.QuestionAnswerController;
import com.dallalin.app.ui.adapter.CommentsListAdapter;
import com.dallalin.app.utils.commons.Navigator;

public class QuestionAnswerActivity extends QuestionAnswerController implements View.OnClickListener {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Here super.onCreate runs first and the full-screen call passes a status colour, unlike
        // the other screens, which call setFullScreen before super.
        setFullScreen(this, ContextCompat.getColor(this, R.color.colorPrimaryLight));
        setContentView(R.layout.activity_question_answer);
        initView();
    }

    private void initView() {
        //Find Views
        tvDallalinQueName=findViewById(R.id.tvDallalinQueName);
        ll_learnmaps_que=findViewById(R.id.ll_learnmaps_que);
        ivBack = findViewById(R.id.img_feed_detail_back);
        ivUserImage = findViewById(R.id.txt_feed_detail_user_profile_image);
        tvFromUserName = findViewById(R.id.txt_feed_detail_asked_from_user_name);
        ivFromUserName = findViewById(R.id.img_feed_detail_asked_from_user_name);
        tvToUserName = findViewById(R.id.txt_feed_detail_asked_to_user_name);
        tvQuestion = findViewById(R.id.txt_feed_detail_question_of_feed);
        tvTime = findViewById(R.id.txt_feed_detail_time_of_feed);
        tvNoOfViewers = findViewById(R.id.txt_feed_detail_no_of_feed_viewers);
        tvNoOfReviewers = findViewById(R.id.txt_feed_detail_no_of_feed_reviewers);
        tvUpvotes = findViewById(R.id.txt_feed_detail_no_of_feed_upvoters);
        ivUpvotes = findViewById(R.id.img_feed_detail_upvotes_of_feed);
        ivFavorites = findViewById(R.id.img_feed_detail_rates_of_feed);
        ivComment = findViewById(R.id.img_feed_detail_comments);
        tvNoOfComments = findViewById(R.id.txt_feed_detail_no_of_feed_comments);
        ivShareButton = findViewById(R.id.img_feed_detail_share);
        tvAnswer=findViewById(R.id.txt_feed_detail_answer);
        tvShareButton = findViewById(R.id.txt_feed_detail_no_of_feed_share);
        tvViewLink = findViewById(R.id.txt_row_feed_view_link);
        flVideoPlay = findViewById(R.id.frame_row_feed_video);
        tvAnswer = findViewById(R.id.txt_feed_answer);
        ivVideoThumb = findViewById(R.id.img_row_feed_video_thumb);
        ivMenu = findViewById(R.id.img_feed_detail_menu);
        ivMenuAns = findViewById(R.id.img_row_feed_menu);
        tvAnswerCount = findViewById(R.id.tv_answer_count_lbl);
        txt_feed_answerby=findViewById(R.id.txt_feed_answerby);
        tvUpvoteAns = findViewById(R.id.txt_feed_no_of_upvotes_reviewers);
        tvAnsCommentsCont = findViewById(R.id.txt_feed_no_of_feed_comments);
        ivUpvoteAns = findViewById(R.id.img_row_feed_upvotes_of_feed);
        ivAnsComments = findViewById(R.id.img_row_feed_comments);
        tvShareAns = findViewById(R.id.txt_feed_no_of_feed_share);
        ll_answer = findViewById(R.id.ll_answer);
        tvSeeMore = findViewById(R.id.tvSeeMore);
        llMultipleLM=findViewById(R.id.ll_multiple_qa_learnmaps);
        frameBottomSheet = findViewById(R.id.frame_bottom_sheet_comments);
        ivClose = findViewById(R.id.img_btm_sheet_comments_close);
        ivCommentProfileImage = findViewById(R.id.img_btm_sheet_user_profile_image);
        etComment = findViewById(R.id.edt_btm_sheet_comments_comment);
        btnComment = findViewById(R.id.btn_btm_sheet_submit_comment);
        rvComments = findViewById(R.id.rv_btm_sheet_comments_list);
        rc_feed_detail = findViewById(R.id.rc_feed_detail);
        //Bottom Sheet
        bottomSheetBehavior = BottomSheetBehavior.from(frameBottomSheet);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.setPeekHeight(0);
        bottomSheetBehavior.setHideable(true);
        bottomSheetBehavior.addBottomSheetCallback(bottomSheetBehaviorCallBack);

        // Sets the comment button's starting state from the field's text, normally empty at this
        // point, so it starts at 0.5 alpha and not clickable. It uses setClickable rather than
        // setEnabled, so the look and the clickability are set separately. Later changes come from
        // commentTextWatcher.
        if (etComment.getText().toString().trim().length() > 0) {
            btnComment.setAlpha(1.0f);
            btnComment.setClickable(true);
        } else {
            btnComment.setAlpha(0.5f);
            btnComment.setClickable(false);
        }
        etComment.addTextChangedListener(commentTextWatcher);


        //Add Adapter
        commentsListAdapter = new CommentsListAdapter(context, comments);
        rvComments.setLayoutManager(commentsLayoutManager);
        rvComments.setAdapter(commentsListAdapter);
        rvComments.addOnScrollListener(commentsPaginationScrollListener);

        //Set Data
        getBundleData();

        //Listener
        txt_feed_answerby.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivMenu.setOnClickListener(this);
        flVideoPlay.setOnClickListener(this);
        ivFavorites.setOnClickListener(this);
        ivComment.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        tvUpvotes.setOnClickListener(this);
        ivUpvotes.setOnClickListener(this);
        ivShareButton.setOnClickListener(this);
        tvShareButton.setOnClickListener(this);
        tvViewLink.setOnClickListener(this);
        btnComment.setOnClickListener(this);
        ivUserImage.setOnClickListener(this);
        ivMenuAns.setOnClickListener(this);
        ivUpvoteAns.setOnClickListener(this);
        ivAnsComments.setOnClickListener(this);
        tvShareAns.setOnClickListener(this);
        tvSeeMore.setOnClickListener(this);
        ll_learnmaps_que.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_feed_detail_back:
                finish();
                break;
            case R.id.txt_feed_detail_user_profile_image:
                // Opens the asker's profile using feed's from-user id.
                visitProfile(feed.getFrom_user_id());
                break;
            case R.id.img_feed_detail_menu:
                // The flag tells createMenu which menu this is: true for the question menu here,
                // false for the answer menu further down.
                createMenu(ivMenu, true);
                break;
            case R.id.img_feed_detail_rates_of_feed:
                if (feed != null)
                    setFavoriteAnswerAPIData(feed.getQuestion_id());
                break;
            // Sends the whole feed to the player as JSON under "answer", while the next case sends
            // only the question and answer ids.
            case R.id.frame_feed_detail_video:
                Bundle answerPlayerBundle = new Bundle();
                answerPlayerBundle.putString("answer", new Gson().toJson(feed));
                Navigator.startNewActivity(context, new AnswerPlayerScreenActivity(), answerPlayerBundle, false, false);
                break;
            case R.id.frame_row_feed_video:
                Bundle answerPlayerBundle1 = new Bundle();
                answerPlayerBundle1.putString("question_id", feed.getQuestion_id());
                // The answer id comes from the first feedDetail entry, the one answer shown on
                // this screen.
                answerPlayerBundle1.putString("answer_id", feedDetail.get(0).getAnswerId());
                Navigator.startNewActivity(context, new AnswerPlayerScreenActivity(), answerPlayerBundle1, false, false);
                break;
            case R.id.txt_row_feed_view_link:
                viewLink();
                break;
            case R.id.img_btm_sheet_comments_close:
                etComment.setError(null);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                hideKeyboard();
                break;
            case R.id.btn_btm_sheet_submit_comment:
                // The comment is checked and posted against whatever answerId is set when submit
                // is tapped.
                validateData(answerId);
                break;
            case R.id.img_feed_detail_share:
                if (feed != null)
                    shareAnswer();
                break;
            case R.id.img_row_feed_upvotes_of_feed:
                // Index 0 points at the first answer in feedDetail, the one shown here;
                // commentAnswer(0) below does the same.
                upVoteAnswer(0);
                break;
            // Both share labels, one for the question and one for the answer, lead to the same
            // shareAnswer call.
            case R.id.txt_feed_detail_no_of_feed_share:
            case R.id.txt_feed_no_of_feed_share:
                if (feed != null)
                shareAnswer();
                break;
            case R.id.img_feed_detail_upvotes_of_feed:
                if (feed != null)
                setUpVoteQuestionAPIData(feed.getQuestion_id());
                break;
            case R.id.img_row_feed_comments:
                commentAnswer(0);
                break;
            case R.id.txt_feed_answerby: {
                Bundle bundle = new Bundle();
                // Opens the answerer's details screen with isFavorited set to false.
                bundle.putString("user_id", feedDetail.get(0).getAnswerByUserId());
                bundle.putBoolean("isFavorited", false);
                Navigator.startNewActivity(context, new FavoritesDetailsScreenActivity(), bundle, false, false);
            }
                break;
            case R.id.img_row_feed_menu:
                createMenu(ivMenuAns, false);
                break;
            case R.id.tvSeeMore:
                // The label text is the toggle state: "See More" builds the full list and changes
                // the label to "See Less", and anything else rebuilds the compact view. With three
                // dallalin links, tapping "See More" adds three rows.
                if(tvSeeMore.getText().equals("See More")){
                    // Clears the compact list before building one row per dallalin.
                    llMultipleLM.removeAllViews();
                    for (int i=0;i<feedDetail.get(0).getLearnmaps().size();i++)
                    {

                        // Each row is a horizontal layout holding an icon and a vertical block
                        // with the title and description. Tapping a row opens that dallalin's
                        // checklist.
                        LinearLayout.LayoutParams lparamsImage = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // This params object is given to the inner layout, the title and the
                        // image, so the gravity set on it further down applies to all three.
                        lparamsImage.setMargins(10,0,0,0);

                        LinearLayout.LayoutParams lparamstv = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lparamstv.setMargins(10,5,0,0);

                        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lparams.setMargins(0, 10, 0, 0);
                        LinearLayout mainlayout=new LinearLayout(context);
                        mainlayout.setPadding(15,15,15,15);
                        mainlayout.setLayoutParams(lparams);
                        mainlayout.setBackground(context.getDrawable(R.drawable.bg_dallalin_link));
                        mainlayout.setOrientation(LinearLayout.HORIZONTAL);
                        // The loop index is copied into a final local so the anonymous listener
                        // can capture it.
                        int finalI = i;
                        mainlayout.setOnClickListener(new View.OnClickListener()
                        {
                            public void onClick(View v)
                            {
                                // Reads the dallalin from feedDetail when the row is tapped, sets
                                // collectionId from it, and only then calls callChecklistAPI,
                                // which runs after collectionId is set.
                                collectionId = feedDetail.get(0).getLearnmaps().get(finalI).getId();
                                callChecklistAPI();


                            }
                        });
                        LinearLayout layout_multi_dallalin=new LinearLayout(context);
                        layout_multi_dallalin.setLayoutParams(lparamsImage);
                        layout_multi_dallalin.setOrientation(LinearLayout.VERTICAL);
                        TextView title = new TextView(context);
                        title.setLayoutParams(lparamsImage);
                        title.setText(feedDetail.get(0).getLearnmaps().get(i).getName());
                        layout_multi_dallalin.addView(title);
                        TextView description = new TextView(context);
                        description.setLayoutParams(lparamstv);
                        description.setText(feedDetail.get(0).getLearnmaps().get(i).getDescription());
                        layout_multi_dallalin.addView(description);

                        ImageView imageView=new ImageView(context);
                        imageView.setImageResource(R.drawable.ic_dallalin_blue);
                        lparamsImage.gravity= Gravity.CENTER_VERTICAL;
                        imageView.setLayoutParams(lparamsImage);
                        mainlayout.addView(imageView);

                        mainlayout.addView(layout_multi_dallalin);
                        llMultipleLM.addView(mainlayout);

                    }
                    tvSeeMore.setText("See Less");
                }else{
                    // Collapsing rebuilds the compact view from the same dallalin list.
                    llMultipleLM.removeAllViews();
                    // createDynamicView rebuilds the compact view from the same list, so
                    // collapsing returns to the starting layout.
                    createDynamicView(feedDetail.get(0).getLearnmaps());
                    tvSeeMore.setText("See More");
                }
                break;
            case R.id.ll_learnmaps_que:
                // Uses the question's own dallalin, not an answer's.
                collectionId = feed.getDallalin().getId();
                callChecklistAPI();
                break;
            default:
                break;
        }
    }
}
