/*
 * Holds one question record (text, answer, media links, counts, user identities, topics and upload
 * state) as a Realm-persisted object that can also be passed between Android components as a
 * Parcelable. Values come in either through the setters or through the Parcel constructor, which
 * must read fields in exactly the order writeToParcel writes them. A change to one side that is
 * not mirrored on the other shifts every later read. The two list fields are RealmLists rebuilt
 * from plain ArrayLists, and the nested dallalin model crosses the parcel as Gson JSON text.
 */
package com.dallalin.app.network.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.ArrayList;

/**
 * Extending RealmObject lets Realm persist instances. All state lives in private fields reached
 * only through the accessors below, so Realm and callers see the same values.
 */
public class QuestionsEntity extends RealmObject implements Parcelable {

    /**
     * Android looks up this static CREATOR to rebuild instances from a Parcel. createFromParcel
     * hands the parcel to the protected constructor, and newArray only allocates an empty array of
     * the requested size.
     */
    public static final Creator<QuestionsEntity> CREATOR = new Creator<QuestionsEntity>() {
        @Override
        public QuestionsEntity createFromParcel(Parcel in) {
            return new QuestionsEntity(in);
        }

        @Override
        public QuestionsEntity[] newArray(int size) {
            return new QuestionsEntity[size];
        }
    };
    private int comment_count;

    private String workSpaceId;
    private String asked_from_profile;
    private String asked_to_profile;
    private String question;
    /**
     * Both lists are RealmLists so Realm can store them. The setters and the Parcel constructor
     * always install a fresh list rather than editing the one already held.
     */
    private RealmList<String> keywords;
    private RealmList<TopicsEntity> topics;
    private String old_question;
    private String thumbnail_url;
    private String answer_id;
    private String question_id;
    private boolean has_video;
    private boolean has_answer;
    private boolean is_favourite;
    private boolean is_upvoted;
    private String external_link;
    private String adjectives;
    private String asked_to_username;
    private String asked_from_username;
    private String video_url;
    private String answer;
    private String noun_pharses;
    private String verbs;
    private int favorite_count;
    private int upvote_count;
    private int view_count;

    private String id = "";
    private String answer_timestamp;
    private String is_uploaded;
    private String deep_link;
    private String from_user_id;
    private String to_user_id;
    private String notification_id;
    /**
     * These two flags go into the parcel as 1 for true and 2 for false. The other four booleans
     * use 1 and 0, and the Parcel constructor decodes each group accordingly.
     */
    private boolean isFailed;
    private boolean self_answering;
    private int progress;
    private String question_timestamp;
    private int answers_count;
    private LearnmapsEditAnswerResponseModel dallalin;

    /**
     * No-argument constructor for building an empty entity before filling it with setters. Both
     * flags start out false.
     */
    public QuestionsEntity() {
        isFailed = false;
        self_answering = false;
    }

    /**
     * Reads values in the same sequence writeToParcel writes them: an int, strings, the two lists,
     * four 0/1 booleans, more strings and ints, the two 1/2 flags, then the ints, a string and the
     * dallalin JSON. Reading one value out of place misaligns all the values after it.
     */
    protected QuestionsEntity(Parcel in) {
        isFailed = false;
        self_answering = false;
        comment_count = in.readInt();
        workSpaceId = in.readString();
        asked_from_profile = in.readString();
        asked_to_profile = in.readString();
        question = in.readString();
        // A new list is always created, so keywords is non-null after unparcelling. A null list
        // written by writeStringList comes back from createStringArrayList as null and simply
        // leaves the list empty.
        keywords = new RealmList<>();
        ArrayList<String> keywordList = in.createStringArrayList();
        if (keywordList != null) keywords.addAll(keywordList);
        topics = new RealmList<>();
        // Each topic is rebuilt through TopicsEntity.CREATOR, pairing with writeTypedList in
        // writeToParcel. A null topic list likewise leaves topics empty.
        ArrayList<TopicsEntity> topicList = in.createTypedArrayList(TopicsEntity.CREATOR);
        if (topicList != null) topics.addAll(topicList);
        old_question = in.readString();
        thumbnail_url = in.readString();
        answer_id = in.readString();
        question_id = in.readString();
        // These four booleans were written as 1 or 0, so any nonzero byte reads as true.
        has_video = in.readByte() != 0;
        has_answer = in.readByte() != 0;
        is_favourite = in.readByte() != 0;
        is_upvoted = in.readByte() != 0;
        external_link = in.readString();
        adjectives = in.readString();
        asked_to_username = in.readString();
        asked_from_username = in.readString();
        video_url = in.readString();
        answer = in.readString();
        noun_pharses = in.readString();
        verbs = in.readString();
        favorite_count = in.readInt();
        upvote_count = in.readInt();
        view_count = in.readInt();
        id = in.readString();
        answer_timestamp = in.readString();
        is_uploaded = in.readString();
        deep_link = in.readString();
        from_user_id = in.readString();
        to_user_id = in.readString();
        notification_id = in.readString();
        byte tmpIsFailed = in.readByte();
        // writeToParcel stores this flag as 1 or 2, so for bytes it produced the value is true
        // only for 1. For example, a stored 2 reads back as false.
        isFailed = tmpIsFailed == 0 ? null : tmpIsFailed == 1;
        byte tmpSelf_answering = in.readByte();
        // Same 1/2 encoding as the flag above: a stored 1 gives true and a stored 2 gives false.
        self_answering = tmpSelf_answering != 0 ? tmpSelf_answering == 1 : null;
        progress = in.readInt();
        question_timestamp = in.readString();
        answers_count = in.readInt();
        // dallalin is carried as a JSON string built by Gson in writeToParcel, not as a nested
        // Parcelable. Its type therefore only needs to be Gson-serialisable.
        dallalin = new Gson().fromJson(in.readString(), LearnmapsEditAnswerResponseModel.class);
    }


    public LearnmapsEditAnswerResponseModel getDallalin() {
        return dallalin;
    }

    public void setDallalin(LearnmapsEditAnswerResponseModel dallalin) {
        this.dallalin = dallalin;
    }

    public int getAnswers_count() {
        return answers_count;
    }

    public void setAnswers_count(int answers_count) {
        this.answers_count = answers_count;
    }

    public String getQuestion_timestamp() {
        return question_timestamp;
    }

    public void setQuestion_timestamp(String question_timestamp) {
        this.question_timestamp = question_timestamp;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public void setWorkSpaceId(String workSpaceId) {
        this.workSpaceId = workSpaceId;
    }

    public void setAsked_from_profile(String asked_from_profile) {
        this.asked_from_profile = asked_from_profile;
    }

    public void setAsked_to_profile(String asked_to_profile) {
        this.asked_to_profile = asked_to_profile;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    /**
     * Copies the elements into a new unmanaged RealmList instead of keeping the caller's
     * ArrayList, so later changes to that ArrayList do not reach this entity. The argument must
     * not be null because addAll iterates it.
     */
    public void setKeywords(ArrayList<String> keywords) {
        this.keywords = new RealmList<>();
        this.keywords.addAll(keywords);
    }

    /**
     * Same copying as setKeywords: topics are copied into a fresh RealmList, and a null argument
     * is not accepted.
     */
    public void setTopics(ArrayList<TopicsEntity> topics) {
        this.topics = new RealmList<>();
        this.topics.addAll(topics);
    }

    public void setOld_question(String old_question) {
        this.old_question = old_question;
    }

    public void setThumbnail_url(String thumbnail_url) {
        this.thumbnail_url = thumbnail_url;
    }

    public void setAnswer_id(String answer_id) {
        this.answer_id = answer_id;
    }

    public void setQuestion_id(String question_id) {
        this.question_id = question_id;
    }

    public void setHas_video(boolean has_video) {
        this.has_video = has_video;
    }

    public void setHas_answer(boolean has_answer) {
        this.has_answer = has_answer;
    }

    public void setIs_favourite(boolean is_favourite) {
        this.is_favourite = is_favourite;
    }

    public void setIs_upvoted(boolean is_upvoted) {
        this.is_upvoted = is_upvoted;
    }

    public void setExternal_link(String external_link) {
        this.external_link = external_link;
    }

    public void setAdjectives(String adjectives) {
        this.adjectives = adjectives;
    }

    public void setAsked_to_username(String asked_to_username) {
        this.asked_to_username = asked_to_username;
    }

    public void setAsked_from_username(String asked_from_username) {
        this.asked_from_username = asked_from_username;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setNoun_pharses(String noun_pharses) {
        this.noun_pharses = noun_pharses;
    }

    public void setVerbs(String verbs) {
        this.verbs = verbs;
    }

    public void setFavorite_count(int favorite_count) {
        this.favorite_count = favorite_count;
    }

    public void setUpvote_count(int upvote_count) {
        this.upvote_count = upvote_count;
    }

    public void setView_count(int view_count) {
        this.view_count = view_count;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setAnswer_timestamp(String answer_timestamp) {
        this.answer_timestamp = answer_timestamp;
    }

    public String getFrom_user_id() {
        return from_user_id;
    }

    public void setFrom_user_id(String from_user_id) {
        this.from_user_id = from_user_id;
    }

    public String getTo_user_id() {
        return to_user_id;
    }

    public void setTo_user_id(String to_user_id) {
        this.to_user_id = to_user_id;
    }

    public String getNotification_id() {
        return notification_id;
    }

    public void setNotification_id(String notification_id) {
        this.notification_id = notification_id;
    }

    public void setIs_uploaded(String is_uploaded) {
        this.is_uploaded = is_uploaded;
    }

    public void setDeep_link(String deep_link) {
        this.deep_link = deep_link;
    }

    public String getWorkSpaceId() {
        return workSpaceId;
    }

    public int getComment_count() {
        return comment_count;
    }

    public String getAsked_from_profile() {
        return asked_from_profile;
    }

    public String getAsked_to_profile() {
        return asked_to_profile;
    }

    public String getQuestion() {
        return question;
    }

    public RealmList<String> getKeywords() {
        return keywords;
    }

    public RealmList<TopicsEntity> getTopics() {
        return topics;
    }

    public String getOld_question() {
        return old_question;
    }

    public String getThumbnail_url() {
        return thumbnail_url;
    }

    public String getAnswer_id() {
        return answer_id;
    }

    public String getQuestion_id() {
        return question_id;
    }

    public boolean isHas_video() {
        return has_video;
    }

    public boolean isHas_answer() {
        return has_answer;
    }

    public boolean isIs_favourite() {
        return is_favourite;
    }

    public boolean isIs_upvoted() {
        return is_upvoted;
    }

    public String getExternal_link() {
        return external_link;
    }

    public String getAdjectives() {
        return adjectives;
    }

    public String getAsked_to_username() {
        return asked_to_username;
    }

    public String getAsked_from_username() {
        return asked_from_username;
    }

    public String getVideo_url() {
        return video_url;
    }

    public String getAnswer() {
        return answer;
    }

    public String getNoun_pharses() {
        return noun_pharses;
    }

    public String getVerbs() {
        return verbs;
    }

    public int getFavorite_count() {
        return favorite_count;
    }

    public int getUpvote_count() {
        return upvote_count;
    }

    public int getView_count() {
        return view_count;
    }

    public String getId() {
        return id;
    }

    public String getAnswer_timestamp() {
        return answer_timestamp;
    }

    public String getIs_uploaded() {
        return is_uploaded;
    }

    public String getDeep_link() {
        return deep_link;
    }

    /**
     * Boxes the primitive flag, so the returned Boolean is never null.
     */
    public Boolean getFailed() {
        return isFailed;
    }

    /**
     * The argument is unboxed into a primitive field, so passing null throws a
     * NullPointerException.
     */
    public void setFailed(Boolean failed) {
        isFailed = failed;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isSelf_answering() {
        return self_answering;
    }

    public void setSelf_answering(boolean self_answering) {
        this.self_answering = self_answering;
    }

    /**
     * Writing order here defines the parcel layout that the Parcel constructor reads back, so both
     * must change together. The flags argument is not consulted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(comment_count);
        dest.writeString(workSpaceId);
        dest.writeString(asked_from_profile);
        dest.writeString(asked_to_profile);
        dest.writeString(question);
        // The RealmLists are written as ordinary Lists. A null list is written as a marker that
        // reads back as null, which the constructor turns into an empty list.
        dest.writeStringList(keywords);
        dest.writeTypedList(topics);
        dest.writeString(old_question);
        dest.writeString(thumbnail_url);
        dest.writeString(answer_id);
        dest.writeString(question_id);
        dest.writeByte((byte) (has_video ? 1 : 0));
        dest.writeByte((byte) (has_answer ? 1 : 0));
        dest.writeByte((byte) (is_favourite ? 1 : 0));
        dest.writeByte((byte) (is_upvoted ? 1 : 0));
        dest.writeString(external_link);
        dest.writeString(adjectives);
        dest.writeString(asked_to_username);
        dest.writeString(asked_from_username);
        dest.writeString(video_url);
        dest.writeString(answer);
        dest.writeString(noun_pharses);
        dest.writeString(verbs);
        dest.writeInt(favorite_count);
        dest.writeInt(upvote_count);
        dest.writeInt(view_count);
        dest.writeString(id);
        dest.writeString(answer_timestamp);
        dest.writeString(is_uploaded);
        dest.writeString(deep_link);
        dest.writeString(from_user_id);
        dest.writeString(to_user_id);
        dest.writeString(notification_id);
        // The 1/2 encoding for these two flags differs from the 1/0 used above. The constructor
        // compares each byte with 1 to recover the value.
        dest.writeByte((byte) (isFailed ? 1 : 2));
        dest.writeByte((byte) (self_answering ? 1 : 2));
        dest.writeInt(progress);
        dest.writeString(question_timestamp);
        dest.writeInt(answers_count);
        // Gson writes a null dallalin as the text null, which fromJson in the constructor turns
        // back into null. A missing model therefore round-trips as missing.
        dest.writeString(new Gson().toJson(dallalin));
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }
}
