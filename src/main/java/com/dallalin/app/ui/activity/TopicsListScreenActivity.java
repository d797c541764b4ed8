/*
 * Runs the topic picker. The user searches a paged topic list, picks topics into a tag field, and
 * the chosen names and ids are returned to the caller. Selected ids live in the inherited tagIds
 * list. addedTagIds maps lower-cased names to ids so that deleting a tag can still drop its id
 * when the topic is not in the loaded list. Loading, paging and search are started through the
 * controller's setGetTopicsAPIData, scroll listener and text watchers. The Done button packs the
 * tag names, ids and a JSON copy of the names into a result bundle.
 */
package com.dallalin.app.ui.activity;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.dallalin.app.R;
import com.dallalin.app.controller.activity.TopicsListScreenController;
import com.dallalin.app.network.responseModel.TopicsListResponseModel;
import com.dallalin.app.ui.adapter.ExploreTopicsListAdapter;
import com.dallalin.app.utils.commons.Navigator;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mabbas007.tagsedittext.TagsEditText;

/**
 * Learn Map
 * This is Choose topic List Screen activity
 */

public class TopicsListScreenActivity extends TopicsListScreenController implements View.OnClickListener {

    /**
     * Keys are lower-cased, so lookups ignore case, and a later topic with the same lower-cased
     * name overwrites the earlier id.
     */
    private final Map<String, String> addedTagIds = new HashMap<>();

    /**
     * <p> This method is base method of activity life cycle
     *
     * @param savedInstanceState a Bundle
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The full-screen colour is applied before super.onCreate.
        setFullScreen(this, ContextCompat.getColor(this, R.color.colorPrimaryLight));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topics_list_screen);
        initView();
    }

    /**
     * <p> This method is Find all the widgets defined in Xml
     */

    private void initView() {
        ivBack = (ImageView) findViewById(R.id.img_choose_topic_back);
        tvDoneButton = (TextView) findViewById(R.id.txt_choose_topic_done);
        tvInstruction = (TextView) findViewById(R.id.txt_choose_topic_instruction);
        etTopicSearch = (EditText) findViewById(R.id.edt_choose_topic_search);
        ivTopicAdd = (ImageView) findViewById(R.id.img_choose_topic_add);
        etTags = (TagsEditText) findViewById(R.id.edt_choose_topics_tag);
        etDisabledTags = (TagsEditText) findViewById(R.id.edt_disabled_topics);
        rcTopicsList = (RecyclerView) findViewById(R.id.rv_choose_topics_list);
        tvNoTopics = (TextView) findViewById(R.id.txt_choose_topic_no_topics);

        // Returning true consumes every touch, so the disabled tags field cannot be focused or
        // edited by touch.
        etDisabledTags.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        Spannable span = new SpannableString(getResources().getString(R.string.choose_question_topic_inst));
        // Colours exactly one character, from length-2 to length-1, which is the second-to-last
        // character. For a 20-character string, that is index 18.
        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)),
                getResources().getString(R.string.choose_question_topic_inst).length() - 2, getResources().getString(R.string.choose_question_topic_inst).length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvInstruction.setText(span);

        Spannable toolTipSpan = new SpannableString(getResources().getString(R.string.no_topics_found));
        toolTipSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)),
                getResources().getString(R.string.no_topics_found).length() - 2, getResources().getString(R.string.no_topics_found).length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The coloured text is set as the hint, not the text, of the no-topics view.
        tvNoTopics.setHint(toolTipSpan);

        getBundleData();
        // Topics passed in are recorded with their ids (same order), so deleting one that is not
        // in the loaded list still drops its id.
        List<String> passedTags = etTags.getTags();
        // The pairing is made only when names and ids have equal counts. For example, 3 passed
        // tags with 2 ids records none of them.
        if (passedTags.size() == tagIds.size()) {
            for (int i = 0; i < passedTags.size(); i++) {
                addedTagIds.put(passedTags.get(i).toLowerCase(), tagIds.get(i));
            }
        }
        // The add icon starts invisible, and Done starts half transparent and not clickable.
        tvNoTopics.setVisibility(View.GONE);
        ivTopicAdd.setVisibility(View.INVISIBLE);
        tvDoneButton.setAlpha(.5f);
        tvDoneButton.setClickable(false);

        ExploreTopicsListAdapter.TopicSelectionInterface topicSelectionInterface = new ExploreTopicsListAdapter.TopicSelectionInterface() {
            @Override
            public void questionTopicSelected(String topic, String topicId, String from) {
                // The id is recorded before addTag so that a later deletion of this tag can find
                // it.
                addedTagIds.put(topic.toLowerCase(), topicId);
                addTag(topic, topicId);
            }
        };

        // The adapter displays the topicsList shared with the controller, and selections flow back
        // through topicSelectionInterface.
        adapter = new ExploreTopicsListAdapter(context, topicsList, topicSelectionInterface);
        rcTopicsList.setLayoutManager(topicsLayoutManager);
        rcTopicsList.setAdapter(adapter);
        rcTopicsList.addOnScrollListener(paginationScrollListener);
        // Paging and search state are reset before the first fetch, which uses an empty search
        // text.
        isPagination = false;
        isSearching = false;
        searchText = "";
        setGetTopicsAPIData(searchText);
        etTopicSearch.addTextChangedListener(searchTopicTextWatcher);
        etTags.addTextChangedListener(tagsTextWatcher);
        etTags.setTagsListener(new TagsEditText.TagsEditListener() {
            @Override
            public void onTagsChanged(Collection<String> tags) {

            }

            @Override
            public void onTagDeleted(String tag) {
                Log.d("onTagDeleted: ", "onTagDeleted");

                // A deleted tag removes the id of every listed topic with that name, ignoring
                // case. Tags not in the current list fall back to the id recorded when selected.
                String addedId = addedTagIds.remove(tag.toLowerCase());
                boolean found = false;
                for (int i = 0; i < topicsList.size(); i++) {

                    TopicsListResponseModel.DataEntity.TopicsEntity topicsEntity = topicsList.get(i);

                    if (topicsEntity.getName().equalsIgnoreCase(tag)) {
                        tagIds.remove(topicsEntity.getTopic_id());
                        found = true;
                    }
                }
                // The recorded id is used only when no listed topic matched the deleted name, so
                // the id is not removed a second time.
                if (!found && addedId != null) {
                    tagIds.remove(addedId);
                }

            }

            @Override
            public void onEditingFinished() {

            }
        });

        ivBack.setOnClickListener(this);
        ivTopicAdd.setOnClickListener(this);
        tvDoneButton.setOnClickListener(this);

    }

    /**
     * <p> This method is Click listener of all activity's view
     *
     * @param view the clicked view
     */

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_choose_topic_back: {
                finish();
                break;
            }

            case R.id.img_choose_topic_add: {
                validateData();
                break;
            }
            case R.id.txt_choose_topic_done: {
                // Nothing is returned when the tags field is blank.
                if (!TextUtils.isEmpty(etTags.getText().toString().trim())) {
                    List<String> tagList = etTags.getTags();
                    String tagsValue = "";
                    for (int i = 0; i < tagList.size(); i++) {
                        // Each name is followed by a comma, so ["Art","Math"] becomes "Art,Math,".
                        tagsValue = tagsValue.concat(tagList.get(i) + ",");
                    }
                    // The ids keep tagIds order and are built separately from the names string.
                    String[] arrayTags = new String[tagIds.size()];
                    arrayTags = tagIds.toArray(arrayTags);

                    Bundle bundle = new Bundle();
                    bundle.putString("TOPICS", tagsValue);
                    bundle.putStringArray("TOPIC_IDS", arrayTags);
                    bundle.putString("topic_json", new Gson().toJson(tagList));
                    Navigator.setIntentResult(context, bundle);
                }
                break;
            }
        }
    }
}
