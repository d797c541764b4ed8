/*
 * Shows a user's recent questions in a list whose state lives in RecentFragmentController: the
 * list, adapter, layout manager, paging listener and the loader setRecentListAPIData. onCreate
 * reads the own-profile flag and the user id from the arguments, and onCreateView wires the list
 * and requests the first page. As a CommentInterface handed to YouFragment, it increments a row's
 * comment count when createComment is called. Its inner receiver updates a question's video and
 * thumbnail from a JSON broadcast extra.
 */
package com.dallalin.app.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;

import com.dallalin.app.R;
import com.dallalin.app.controller.fragments.RecentFragmentController;
import com.dallalin.app.ui.adapter.RecentItemRecyclerViewAdapter;
import com.dallalin.app.utils.commons.LogM;

import org.json.JSONObject;

public class RecentFragment extends RecentFragmentController implements YouFragment.CommentInterface {
    public static boolean isBoardCastCalled = true;

    public RecentFragment() {
    }

    /**
     * recentAnswersInterface is stored in a static field rather than the Bundle, so the value from
     * the latest call is shared by every instance.
     */
    public static RecentFragment newInstance(boolean isMyOwnProfile, int userId, RecentAnswersInterface recentAnswersInterface) {
        final RecentFragment fragment = new RecentFragment();
        final Bundle args = new Bundle();
        args.putBoolean("keyOwnProfile", isMyOwnProfile);
        args.putInt("userId", userId);
        RecentFragment.recentAnswersInterface = recentAnswersInterface;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isMyOwnProfile = getArguments().getBoolean("keyOwnProfile");
            // A missing userId defaults to 0.
            userId = getArguments().getInt("userId", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_profile_recent, container, false);
        context = view.getContext();
        initView(view);

        return view;
    }

    private void initView(View view) {
        rvQuestionsList = view.findViewById(R.id.rv_profile_recent);
        tvNoQuestions = view.findViewById(R.id.txt_profile_recent_no_recent);
        rvQuestionsList.setLayoutManager(recentProfileLayoutManager);
        rvQuestionsList.setItemAnimator(new DefaultItemAnimator());
        recentItemRecyclerViewAdapter = new RecentItemRecyclerViewAdapter(context, questionsList,this);
        rvQuestionsList.setAdapter(recentItemRecyclerViewAdapter);
        rvQuestionsList.addOnScrollListener(paginationScrollListener);

        // Passes this fragment to YouFragment.newInstance as its comment callback, the path by
        // which createComment below is reached.
        YouFragment.newInstance(this);
        // isPagination is cleared so this request is treated as the first page.
        isPagination = false;
        setRecentListAPIData();
    }

    @Override
    public void createComment(String position) {
        // position is a string index into questionsList. For example, "2" on a row whose count is
        // 4 sets it to 5, then the whole list is redrawn; a non-numeric or out-of-range value
        // throws.
        int pos = Integer.parseInt(position);
        int comment_count = questionsList.get(pos).getComment_count();
        questionsList.get(pos).setComment_count(comment_count + 1);
        recentItemRecyclerViewAdapter.notifyDataSetChanged();
    }

    private class MyBroadcastReceiver extends BroadcastReceiver
          {
            @Override
            public void onReceive(Context arg0, Intent intent) {
                // The "extra" string is expected to hold JSON with question_id, video_url and
                // thumbnail_url. Only the first question whose id matches is updated, and only its
                // row is redrawn. JSON parsing errors and missing keys are caught and printed.
                Bundle bundle = intent.getExtras();
                String s = bundle.getString("extra");

                LogM.e("state_List:", "--" + s);
                JSONObject obj;
                try {
                    obj = new JSONObject(s);
                    for(int i=0;i<questionsList.size();i++){
                        if(obj.getString("question_id").equals(questionsList.get(i).getQuestion_id())){
                            questionsList.get(i).setVideo_url(obj.getString("video_url"));
                            questionsList.get(i).setThumbnail_url(obj.getString("thumbnail_url"));
                            recentItemRecyclerViewAdapter.notifyItemChanged(i);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
    }
}
