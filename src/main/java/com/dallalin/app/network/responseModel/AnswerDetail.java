/*
 * Carries a question id, a question list id and an answer text between Android components through
 * a Parcel. writeToParcel writes the three strings in a fixed order, and the Parcel constructor
 * reached through CREATOR reads them back in that same order. Adding or reordering a field must
 * therefore change both places together.
 */
package com.dallalin.app.network.responseModel;

import android.os.Parcel;
import android.os.Parcelable;

public class AnswerDetail implements Parcelable {

    private String questionId;
    private String questionListId;
    private String answer;


    protected AnswerDetail(Parcel in) {
        questionId = in.readString();
        questionListId = in.readString();
        answer = in.readString();
    }

    /**
     * Android requires this public static CREATOR field to rebuild instances from a Parcel;
     * newArray only allocates an array of nulls.
     */
    public static final Creator<AnswerDetail> CREATOR = new Creator<AnswerDetail>() {
        @Override
        public AnswerDetail createFromParcel(Parcel in) {
            return new AnswerDetail(in);
        }

        @Override
        public AnswerDetail[] newArray(int size) {
            return new AnswerDetail[size];
        }
    };

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getQuestionListId() {
        return questionListId;
    }

    public void setQuestionListId(String questionListId) {
        this.questionListId = questionListId;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(questionId);
        dest.writeString(questionListId);
        dest.writeString(answer);
    }
}
