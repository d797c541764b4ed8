/*
 * Picks a mode from the intent bundle in getBundleData, fills itemList (and, in a run, tasksList
 * in the same order), then renders one step at a time through showStep, which keeps currentPos as
 * the one index into both lists. Every request first stores a lambda that repeats it in
 * pendingCall, and a 401 reply goes to refreshToken instead of dismissing the progress dialog. A
 * quiz step is a chain of calls: load the question set, build radio groups, post the answers one
 * by one, check the result, and on a pass in a run complete the task. Completing a task then asks
 * whether the checklist is finished, which opens the completed screen or moves on a step.
 */
package com.dallalin.app.ui.activity;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.dallalin.app.R;
import com.dallalin.app.network.api.APICalls;
import com.dallalin.app.network.api.ApiClient1;
import com.dallalin.app.network.api.ResponseCallBack;
import com.dallalin.app.network.model.CompleteQuestionModel;
import com.dallalin.app.network.model.CompleteTaskModel;
import com.dallalin.app.network.responseModel.CheckResultResponseModel;
import com.dallalin.app.network.responseModel.ChecklistDataModel;
import com.dallalin.app.network.responseModel.ChecklistResponseModel;
import com.dallalin.app.network.responseModel.CollectionsResponseModel;
import com.dallalin.app.network.responseModel.CompleteTaskResponseModel;
import com.dallalin.app.network.responseModel.CompletedTaskResponseModel;
import com.dallalin.app.network.responseModel.DeleteUserResponseModel;
import com.dallalin.app.network.responseModel.ItemsResponseModel;
import com.dallalin.app.network.responseModel.QuizQuestionsResponseModel;
import com.dallalin.app.network.responseModel.TasksResponseModel;
import com.dallalin.app.utils.commons.AlertUtils;
import com.dallalin.app.utils.commons.Navigator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Goes through the steps of a learning map one at a time: the step's content (text, web page,
 * image, video or quiz), then previous and next. It opens in two modes, the same two as
 * DallaLinChecklistActivity. With "itemList" (or only "collectionId") it shows the collection's
 * items as a preview. With "tasksList" it runs a checklist: each task can be marked complete, a
 * quiz step completes when it is passed, and the completed screen opens once every task is done.
 * "taskId" names the step to open on.
 */
public class DallalinCourseChecklistActivity extends TokenRetryActivity implements View.OnClickListener {

    ImageView ivBack, ivStepImage;
    TextView tvDallalinName, tvStepCount, tvStepName, tvPlayVideo;
    /**
     * Serves two step types: editor steps load their HTML as data, and web-content steps load
     * their content as a URL.
     */
    WebView wvContent;
    ScrollView svQuiz;
    /**
     * Lives inside svQuiz and is emptied and rebuilt for every quiz step.
     */
    LinearLayout llQuiz;
    Button btnSubmitQuiz, btnComplete, btnPrevious, btnNext;

    /**
     * collectionId is used in the two preview modes; taskId is matched against task ids in a run
     * and against item ids in a preview to choose the opening step.
     */
    String collectionId = "", taskId = "";
    /**
     * Set from a Gson JSON string in the itemList mode, or from the checklist response when only a
     * collectionId arrives.
     */
    ChecklistResponseModel.DataEditAnswerResponseModel.CollectionEditAnswerResponseModel collectionObj;
    /**
     * This and checklistDataList are set only in a run, which is why the code checks tasksList for
     * null before it reads checklistDataList.
     */
    CollectionsResponseModel collectionList;
    ChecklistDataModel checklistDataList;
    /**
     * Null outside a run; when set it is sorted the same way as itemList, so tasksList.get(i) is
     * the task whose step is itemList.get(i).
     */
    List<TasksResponseModel> tasksList;
    /**
     * Replaced whole in both preview modes; the initial empty list is kept only in a run, where
     * the loop in getBundleData fills it.
     */
    List<ItemsResponseModel> itemList = new ArrayList<>();
    /**
     * Index of the step on screen, written only by showStep and read by the click handlers and
     * every quiz and completion request.
     */
    int currentPos = 0;

    /**
     * The questions of the quiz step on screen, and one RadioGroup per question in the same
     * order.
     */
    ArrayList<QuizQuestionsResponseModel.QuestionBean.QuestionListBean> questionList = new ArrayList<>();
    /**
     * answerGroups.get(i) holds the choices of questionList.get(i), so submitQuiz can walk both
     * lists with one index.
     */
    List<RadioGroup> answerGroups = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen(this, ContextCompat.getColor(this, R.color.colorPrimaryLight));
        // The layout must be set before initView, because initView looks up every view by id.
        setContentView(R.layout.activity_lm_course_checklist);
        initView();
    }

    private void initView() {
        ivBack = findViewById(R.id.img_lm_back);
        tvDallalinName = findViewById(R.id.txt_lm_name);
        tvStepCount = findViewById(R.id.txt_step_count);
        tvStepName = findViewById(R.id.txt_step_name);
        wvContent = findViewById(R.id.wv_step_content);
        ivStepImage = findViewById(R.id.img_step_image);
        tvPlayVideo = findViewById(R.id.txt_play_video);
        svQuiz = findViewById(R.id.sv_quiz);
        llQuiz = findViewById(R.id.ll_quiz_questions);
        btnSubmitQuiz = findViewById(R.id.btn_submit_quiz);
        btnComplete = findViewById(R.id.btn_complete);
        btnPrevious = findViewById(R.id.btn_previous);
        btnNext = findViewById(R.id.btn_next);

        // Pages open inside the step instead of in a browser.
        wvContent.getSettings().setJavaScriptEnabled(true);
        wvContent.getSettings().setDefaultTextEncodingName("utf-8");
        wvContent.setWebViewClient(new WebViewClient());

        ivBack.setOnClickListener(this);
        ivStepImage.setOnClickListener(this);
        tvPlayVideo.setOnClickListener(this);
        btnSubmitQuiz.setOnClickListener(this);
        btnComplete.setOnClickListener(this);
        btnPrevious.setOnClickListener(this);
        btnNext.setOnClickListener(this);

        // Called last because it can reach showStep straight away, and showStep needs every view
        // and listener above.
        getBundleData();
    }

    /**
     * Reads one of the three bundles the callers send: the run ("tasksList", "collectionList",
     * "checklistDataList" and the "taskId" to open on), the preview ("itemList", "collectionObj",
     * "collectionId" and the tapped item's id as "taskId"), or only "collectionId", in which case
     * the items are loaded from the server. Without a matching "taskId" the first step opens.
     */
    public void getBundleData() {
        // Callers must always send "bundle_data"; every later read goes through this bundle.
        Bundle bundle = getIntent().getBundleExtra("bundle_data");
        // Defaults to "" so the equals checks below never run on null; with no match the opening
        // position stays 0.
        taskId = bundle.getString("taskId", "");
        if (bundle.containsKey("tasksList")) {
            tasksList = bundle.getParcelableArrayList("tasksList");
            collectionList = bundle.getParcelable("collectionList");
            checklistDataList = bundle.getParcelable("checklistDataList");
            // Tasks are shown in the order of their steps' indexes, as on the checklist screen.
            Collections.sort(tasksList, new Comparator<TasksResponseModel>() {
                @Override
                public int compare(TasksResponseModel task1, TasksResponseModel task2) {
                    // Ascending by step index, for example indexes 3, 1, 2 give 1, 2, 3;
                    // Collections.sort is stable, so equal indexes keep their incoming order.
                    return Integer.compare(task1.getStep().getIndex(), task2.getStep().getIndex());
                }
            });
            // Builds itemList from the sorted tasks so both lists share positions; if several
            // tasks match taskId, the last match wins.
            for (int i = 0; i < tasksList.size(); i++) {
                itemList.add(tasksList.get(i).getStep());
                if (taskId.equals(tasksList.get(i).getId())) {
                    currentPos = i;
                }
            }
            setCollectionTitle(collectionList.getName());
            showStep(currentPos);
        } else if (bundle.containsKey("itemList")) {
            itemList = bundle.getParcelableArrayList("itemList");
            // The collection arrives as a JSON string, not a Parcelable, so Gson turns it back
            // into the model.
            collectionObj = new Gson().fromJson(bundle.getString("collectionObj"),
                    ChecklistResponseModel.DataEditAnswerResponseModel.CollectionEditAnswerResponseModel.class);
            collectionId = bundle.getString("collectionId");
            setCollectionTitle(collectionObj.getName());
            // Same matching as in a run, but against item ids, since a preview has no tasks.
            for (int i = 0; i < itemList.size(); i++) {
                if (taskId.equals(itemList.get(i).getId())) {
                    currentPos = i;
                }
            }
            showStep(currentPos);
        } else {
            collectionId = bundle.getString("collectionId");
            // In this mode taskId is not used: the response handler always opens step 0.
            callChecklistAPI();
        }
    }

    /**
     * Names of 30 or more characters are cut to their first 29 and given "...", as on the
     * checklist screen.
     */
    private void setCollectionTitle(String name) {
        // A 29-character name is shown whole; a 30-character name becomes its first 29 characters
        // plus "...", 32 characters in all.
        if (name.length() < 30) {
            tvDallalinName.setText(name);
        } else {
            tvDallalinName.setText(name.substring(0, 29) + "...");
        }
    }

    /**
     * Shows the step at position: its name and count, the view for its type, and the buttons that
     * apply. Only the run mode (tasksList) offers completion.
     */
    private void showStep(int position) {
        // Every optional view is hidden and the quiz state cleared first, so nothing from the
        // previous step stays on screen or stays lined up with the wrong questions.
        wvContent.setVisibility(View.GONE);
        ivStepImage.setVisibility(View.GONE);
        tvPlayVideo.setVisibility(View.GONE);
        svQuiz.setVisibility(View.GONE);
        btnSubmitQuiz.setVisibility(View.GONE);
        btnComplete.setVisibility(View.GONE);
        llQuiz.removeAllViews();
        questionList.clear();
        answerGroups.clear();

        currentPos = position;
        // position must lie within itemList; the previous and next buttons are hidden at the ends
        // so clicks stay in range.
        ItemsResponseModel item = itemList.get(position);
        // A null content is treated as empty, so the checks below compare against "" only.
        String content = item.getContent() == null ? "" : item.getContent();

        // Counts from one: position 0 of 5 items reads "Step 1 of 5".
        tvStepCount.setText("Step " + (position + 1) + " of " + itemList.size());
        tvStepName.setText(item.getName());

        String type = item.getType();
        // The header flag is checked before the type, so a header shows only its name whatever its
        // type says; the type itself must not be null, because equals is called on it.
        if (item.isIsHeader()) {
            // A section header has a name only.
        } else if (type.equals(getString(R.string.editor))) {
            wvContent.setVisibility(View.VISIBLE);
            wvContent.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        } else if (type.equals(getString(R.string.web_content))) {
            wvContent.setVisibility(View.VISIBLE);
            if (!content.equals("")) {
                // Links saved without a scheme are opened over https.
                if (!content.startsWith("http://") && !content.startsWith("https://")) {
                    content = "https://" + content;
                }
                wvContent.loadUrl(content);
            }
        } else if (type.equals(getString(R.string.image))) {
            ivStepImage.setVisibility(View.VISIBLE);
            if (!content.equals("")) {
                // An image step's content is the picture's link; an empty one shows the
                // placeholder.
                Glide.with(context).load(content).into(ivStepImage);
            } else {
                ivStepImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.place_holder));
            }
        } else if (type.equals(getString(R.string.video))) {
            ivStepImage.setVisibility(View.VISIBLE);
            tvPlayVideo.setVisibility(View.VISIBLE);
            // A video step shows its thumbnail here; the content link is used only when playVideo
            // runs on a click.
            if (!TextUtils.isEmpty(item.getMediaThumbURL())) {
                Glide.with(context).load(item.getMediaThumbURL()).into(ivStepImage);
            } else {
                ivStepImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.place_holder));
            }
        } else if (type.equals(getString(R.string.quiz))) {
            // The questions arrive asynchronously, so setQuizQuestions fills llQuiz and shows the
            // submit button after showStep has returned.
            svQuiz.setVisibility(View.VISIBLE);
            // A quiz step's content is the id of its question set.
            callQuizQuestionsAPI(content);
        }

        // A quiz step is completed by passing it, so its button only shows once it is done.
        if (tasksList != null && (!type.equals(getString(R.string.quiz)) || tasksList.get(position).isIsCompleted())) {
            // In a run: a non-quiz step always gets the button, an unfinished quiz gets none, and
            // a finished quiz gets the disabled "Complete".
            showCompleteButton();
        }

        // INVISIBLE rather than GONE keeps the space, so the other button does not shift at the
        // first or last step.
        btnPrevious.setVisibility(position > 0 ? View.VISIBLE : View.INVISIBLE);
        // With one item both buttons are hidden; with 5 items, position 4 hides only next.
        btnNext.setVisibility(position < itemList.size() - 1 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * A done task shows a disabled "Complete"; a finished checklist shows no button at all.
     */
    private void showCompleteButton() {
        // Reached only in a run, so checklistDataList is set; a finished checklist hides the
        // button even for undone tasks.
        if (checklistDataList.isIsCompleted()) {
            btnComplete.setVisibility(View.GONE);
            return;
        }
        btnComplete.setVisibility(View.VISIBLE);
        // Reads currentPos, which showStep has already set to the step being drawn.
        if (tasksList.get(currentPos).isIsCompleted()) {
            btnComplete.setText(R.string.complete);
            btnComplete.setEnabled(false);
        } else {
            btnComplete.setText("Mark as complete");
            btnComplete.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        // The image and the play text share one case, as do the navigation buttons.
        switch (v.getId()) {
            case R.id.img_lm_back:
                // The callers closed the checklist screen when they opened this one, so back opens
                // it again with the same data.
                Bundle bundle = new Bundle();
                if (tasksList != null) {
                    // The cast holds because tasksList came from getParcelableArrayList and is an
                    // ArrayList.
                    bundle.putParcelableArrayList("tasksList", (ArrayList<? extends Parcelable>) tasksList);
                    bundle.putParcelable("collectionList", collectionList);
                    bundle.putParcelable("checklistDataList", checklistDataList);
                } else {
                    // Outside a run the checklist screen gets only the collection id.
                    bundle.putString("collectionId", collectionId);
                }
                Navigator.startNewActivity(context, new DallaLinChecklistActivity(), bundle, true, false);
                break;

            // Previous and next are hidden at the first and last step.
            case R.id.btn_previous:
                showStep(currentPos - 1);
                break;

            case R.id.btn_next:
                showStep(currentPos + 1);
                break;

            case R.id.img_step_image:
            case R.id.txt_play_video:
                // A tap on the picture of an image step does nothing; only a video step opens a
                // player.
                if (getString(R.string.video).equals(itemList.get(currentPos).getType())) {
                    playVideo(itemList.get(currentPos));
                }
                break;

            case R.id.btn_submit_quiz:
                submitQuiz();
                break;

            case R.id.btn_complete:
                // The button is shown only in a run, so tasksList and checklistDataList are set
                // here.
                callCompleteTaskAPI();
                break;
        }
    }

    /**
     * A stream ("m3u8") plays in the answer player and any other link is taken as YouTube. An
     * empty content means the upload is still being processed.
     */
    private void playVideo(ItemsResponseModel item) {
        String content = item.getContent() == null ? "" : item.getContent();
        if (content.equals("")) {
            AlertUtils.showSimpleAlert(context, "", getString(R.string.media_process));
        } else if (content.contains("m3u8")) {
            Bundle bundle = new Bundle();
            bundle.putString("videoPath", content);
            Navigator.startNewActivity(context, new AnswerPlayerScreenActivity(), bundle, false, false);
        } else {
            Bundle bundle = new Bundle();
            // Only the id taken from the link is passed on, under the key "stepId".
            bundle.putString("stepId", MediaContentActivity.extractYTId(content));
            Navigator.startNewActivity(context, new YoutubeContentPlayerActivity(), bundle, false, false);
        }
    }

    //--------Checklist (collection) API------------------

    public void callChecklistAPI() {
        // Stored before sending, so pendingCall always holds the latest request.
        pendingCall = this::callChecklistAPI;
        new APICalls(context).callGetChecklistAPI(context, collectionId, new ResponseCallBack() {
            @Override
            public void onResponse(Object response) {
                // APICalls delivers the reply as Object, so it is cast to the expected response
                // type.
                setChecklistResponseData((Response<ChecklistResponseModel>) response);
            }
        });
    }

    private void setChecklistResponseData(Response<ChecklistResponseModel> response) {
        // The progress dialog is dismissed on every path except 401, where refreshToken takes
        // over.
        if (response.code() == 200) {
            progressUtils.dismissProgressDialog();
            collectionObj = response.body().getData().getCollection();
            collectionId = collectionObj.getId();
            setCollectionTitle(collectionObj.getName());
            // itemList is replaced and tasksList stays null, so the screen runs as a preview.
            itemList = collectionObj.getItems();
            showStep(0);
        } else if (response.code() == 401) {
            refreshToken();
        } else {
            progressUtils.dismissProgressDialog();
            if (response.errorBody() != null) {
                try {
                    // The error body must be JSON with a "message" key; a missing key or
                    // unreadable body ends in the generic error below.
                    String message = new JSONObject(response.errorBody().string()).get("message").toString();
                    // Without a collection there is nothing to show, so a 404 closes the screen.
                    if (response.code() == 404) {
                        AlertUtils.showSimpleAlert(context, "", message, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                            }
                        });
                    } else {
                        AlertUtils.showSimpleAlert(context, "", message);
                    }
                } catch (IOException | JSONException e) {
                    AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
                    e.printStackTrace();
                }
            } else {
                AlertUtils.showSimpleAlert(context, "", getString(R.string.response_error));
            }
        }
    }

    //--------Quiz questions API------------------

    /**
     * Loads the question set of the quiz step from .../api/questions/{quizId}.
     */
    public void callQuizQuestionsAPI(final String quizId) {
        // The lambda keeps quizId, so the stored call asks for the same question set.
        pendingCall = () -> callQuizQuestionsAPI(quizId);
        progressUtils.showProgressDialog();
        String url = "https://functions.example/api/questions/" + quizId;
        // The token from getAuthTokenFirebase is passed along with the full URL on this client,
        // not through APICalls.
        ApiClient1.getClient().get_quiz_questions(getAuthTokenFirebase(context), url).enqueue(new Callback<QuizQuestionsResponseModel>() {
            @Override
            public void onResponse(Call<QuizQuestionsResponseModel> call, Response<QuizQuestionsResponseModel> response) {
                progressUtils.dismissProgressDialog();
                // The dialog is dismissed before any branch, 401 included; 500 gets the generic
                // error, other codes show the server's error body.
                if (response.code() == 500) {
                    AlertUtils.showSimpleAlert(context, true, "Error", context.getString(R.string.response_error));
                } else if (response.code() == 200) {
                    setQuizQuestions(response.body());
                } else if (response.code() == 401) {
                    refreshToken();
                } else {
                    AlertUtils.showErrorMessage(context, response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<QuizQuestionsResponseModel> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                // A failed call (no reply at all) shows the same generic error as a 500.
                AlertUtils.showSimpleAlert(context, true, "Error", context.getString(R.string.response_error));
            }
        });
    }

    /**
     * Builds one question with its choices per row, in the order of their indexes.
     */
    private void setQuizQuestions(QuizQuestionsResponseModel responseModel) {
        // Appends to questionList, which showStep cleared before asking, so only this quiz's
        // questions are held.
        questionList.addAll(responseModel.getQuestion().getQuestionList());
        Collections.sort(questionList, new Comparator<QuizQuestionsResponseModel.QuestionBean.QuestionListBean>() {
            @Override
            public int compare(QuizQuestionsResponseModel.QuestionBean.QuestionListBean question1, QuizQuestionsResponseModel.QuestionBean.QuestionListBean question2) {
                // Ascending by question index, so the screen order does not depend on the server's
                // order.
                return Integer.compare(question1.getIndex(), question2.getIndex());
            }
        });

        for (int i = 0; i < questionList.size(); i++) {
            QuizQuestionsResponseModel.QuestionBean.QuestionListBean question = questionList.get(i);
            TextView tvQuestion = new TextView(context);
            // Numbers come from the sorted position, not the index value: indexes 5, 7, 9 show as
            // 1, 2, 3.
            tvQuestion.setText((i + 1) + ". " + question.getQuestion());
            tvQuestion.setTextColor(ContextCompat.getColor(context, R.color.colorDarkBlue));
            tvQuestion.setPadding(0, 24, 0, 8);
            llQuiz.addView(tvQuestion);

            RadioGroup rgChoices = new RadioGroup(context);
            for (int j = 0; j < question.getChoices().size(); j++) {
                RadioButton rbChoice = new RadioButton(context);
                // Each button needs its own id, because RadioGroup tracks the checked button by id
                // and submitQuiz looks it up with that id.
                rbChoice.setId(View.generateViewId());
                rbChoice.setText(question.getChoices().get(j).getOption());
                // The tag holds the choice's position so submitQuiz can map the checked button
                // back to its choice.
                rbChoice.setTag(j);
                rgChoices.addView(rbChoice);
            }
            llQuiz.addView(rgChoices);
            answerGroups.add(rgChoices);
        }
        btnSubmitQuiz.setVisibility(View.VISIBLE);
    }

    /**
     * Records the chosen options through complete_question, one question after the other, and
     * then asks check_result for the score. Reaching the quiz's pass percentage completes the task
     * in a run; otherwise the score is shown and the quiz can be tried again.
     */
    private void submitQuiz() {
        List<String> answers = new ArrayList<>();
        // Every question must be answered before anything is sent; one empty group stops the whole
        // submission.
        for (int i = 0; i < questionList.size(); i++) {
            RadioGroup rgChoices = answerGroups.get(i);
            int checkedId = rgChoices.getCheckedRadioButtonId();
            if (checkedId == -1) {
                AlertUtils.showSimpleAlert(context, "", "Please answer every question");
                return;
            }
            // The tag set in setQuizQuestions gives the position within this question's choices.
            int choicePos = (int) rgChoices.findViewById(checkedId).getTag();
            // The option text, not its position, is what the server receives as the answer.
            answers.add(questionList.get(i).getChoices().get(choicePos).getOption());
        }
        // Starts the chain at the first answer; the result is asked for only after all of them are
        // sent.
        callCompleteQuestionAPI(answers, 0);
    }

    //--------Quiz answer and result API------------------

    /**
     * Sends the answer at index, then the next one; after the last, asks for the result.
     */
    public void callCompleteQuestionAPI(final List<String> answers, final int index) {
        // Ends the chain once every answer is sent; an empty answers list goes straight to the
        // result.
        if (index == answers.size()) {
            callCheckResultAPI();
            return;
        }
        // Stored per index, so the stored call resends the answer that met the 401: with 3 answers
        // and a 401 on index 1, it sends 1 and then 2, not 0 again.
        pendingCall = () -> callCompleteQuestionAPI(answers, index);
        CompleteQuestionModel completeQuestionModel = new CompleteQuestionModel();
        // The quiz id is the step's content, the same value used to load the questions.
        completeQuestionModel.setQuizId(itemList.get(currentPos).getContent());
        completeQuestionModel.setQuestionId(questionList.get(index).getId());
        completeQuestionModel.setAnswer(answers.get(index));
        // Checklist and task ids go only with a run; a preview posts the answer without them.
        if (tasksList != null) {
            completeQuestionModel.setChecklistId(checklistDataList.getId());
            completeQuestionModel.setTaskId(tasksList.get(currentPos).getId());
        }
        new APICalls(context).callCompleteQuestionAPI(context, completeQuestionModel, new ResponseCallBack() {
            @Override
            public void onResponse(Object response) {
                // Only the status code of this reply is read.
                Response<DeleteUserResponseModel> answerResponse = (Response<DeleteUserResponseModel>) response;
                if (answerResponse.code() == 200) {
                    // The next answer is sent only after a 200, so answers go out one at a time in
                    // question order.
                    callCompleteQuestionAPI(answers, index + 1);
                } else if (answerResponse.code() == 401) {
                    refreshToken();
                } else {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showErrorMessage(context, answerResponse.errorBody());
                }
            }
        });
    }

    public void callCheckResultAPI() {
        pendingCall = this::callCheckResultAPI;
        HashMap<String, String> map = new HashMap<>();
        // The same quiz id as the answers, with checklist and task ids added in a run, as above.
        map.put("quizId", itemList.get(currentPos).getContent());
        if (tasksList != null) {
            map.put("checklistId", checklistDataList.getId());
            map.put("taskId", tasksList.get(currentPos).getId());
        }
        new APICalls(context).callCheckResultAPI(context, map, new ResponseCallBack() {
            @Override
            public void onResponse(Object response) {
                setCheckResultResponseData((Response<CheckResultResponseModel>) response);
            }
        });
    }

    private void setCheckResultResponseData(Response<CheckResultResponseModel> response) {
        if (response.code() == 200) {
            progressUtils.dismissProgressDialog();
            CheckResultResponseModel result = response.body();
            if (!result.isPassed()) {
                // The pass mark is rounded for display: 69.5 shows as 70, 70.4 as 70.
                AlertUtils.showSimpleAlert(context, "", "You scored " + result.getScore() + "%. You need " + Math.round(result.getPercentage()) + "% to pass. Please try again.");
            } else if (tasksList != null && !checklistDataList.isIsCompleted() && !tasksList.get(currentPos).isIsCompleted()) {
                callCompleteTaskAPI();
            } else {
                AlertUtils.showSimpleAlert(context, "", "You scored " + result.getScore() + "%. You passed this quiz.");
            }
        } else if (response.code() == 401) {
            refreshToken();
        } else {
            progressUtils.dismissProgressDialog();
            AlertUtils.showErrorMessage(context, response.errorBody());
        }
    }

    //--------Complete Task API------------------

    /**
     * Marks the task on screen complete in its checklist.
     */
    public void callCompleteTaskAPI() {
        pendingCall = this::callCompleteTaskAPI;
        ArrayList<String> taskIds = new ArrayList<>();
        // Sends a one-element list holding the task on screen.
        taskIds.add(tasksList.get(currentPos).getId());
        CompleteTaskModel completeTaskModel = new CompleteTaskModel();
        completeTaskModel.setTaskIds(taskIds);
        completeTaskModel.setChecklistId(checklistDataList.getId());

        APICalls apiCalls = new APICalls(context);
        apiCalls.callCompleteTaskAPI(context, completeTaskModel, new ResponseCallBack() {
            @Override
            public void onResponse(Object response) {
                setCompleteTaskResponseData((Response<CompleteTaskResponseModel>) response);
            }
        });
    }

    /**
     * 200 and 201 both count as done. The server is then asked whether the whole checklist is
     * finished.
     */
    private void setCompleteTaskResponseData(Response<CompleteTaskResponseModel> response) {
        if (response.code() == 200 || response.code() == 201) {
            progressUtils.dismissProgressDialog();
            // The local flag is set so showCompleteButton draws the disabled "Complete" without
            // loading the tasks again.
            tasksList.get(currentPos).setIsCompleted(true);
            if (getString(R.string.quiz).equals(itemList.get(currentPos).getType())) {
                // A passed quiz cannot be submitted again once its task is done.
                btnSubmitQuiz.setVisibility(View.GONE);
            }
            showCompleteButton();
            // Runs after the button update, so the step already shows done while the checklist is
            // checked.
            checkCompletedTasksAPI();
        } else if (response.code() == 401) {
            refreshToken();
        } else {
            progressUtils.dismissProgressDialog();
            AlertUtils.showErrorMessage(context, response.errorBody());
        }
    }

    /**
     * Asks with the checklist id, as the checklist screen does.
     */
    public void checkCompletedTasksAPI() {
        pendingCall = this::checkCompletedTasksAPI;
        APICalls apiCalls = new APICalls(context);
        // The id is the same checklist id sent with the completion.
        apiCalls.callGetCompletedTasksAPI(context, checklistDataList.getId(), new ResponseCallBack() {
            @Override
            public void onResponse(Object response) {
                setCompletedTasksAPIResponseData((Response<CompletedTaskResponseModel>) response);
            }
        });
    }

    /**
     * With every task done the completed screen opens with the run's data; otherwise the next step
     * is shown.
     */
    private void setCompletedTasksAPIResponseData(Response<CompletedTaskResponseModel> response) {
        if (response.code() == 200) {
            progressUtils.dismissProgressDialog();
            if (response.body().isAllTaskCompleted()) {
                // The flag is set before the bundle is built, so the completed screen gets a
                // checklist marked finished.
                checklistDataList.setIsCompleted(true);
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("tasksList", (ArrayList<? extends Parcelable>) tasksList);
                bundle.putParcelable("collectionList", collectionList);
                bundle.putParcelable("checklistDataList", checklistDataList);
                // The same three keys the back button sends, so the completed screen gets the full
                // run.
                Navigator.startNewActivity(context, new DallalinCompletedActivity(), bundle, true, false);
            } else if (currentPos < itemList.size() - 1) {
                showStep(currentPos + 1);
            }
        } else if (response.code() == 401) {
            refreshToken();
        } else {
            progressUtils.dismissProgressDialog();
            AlertUtils.showErrorMessage(context, response.errorBody());
        }
    }
}
