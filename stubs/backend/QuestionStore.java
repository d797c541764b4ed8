// Part of the backend stand-in: an in-process HTTP server that stands in for the app's servers
// (BuildConfig.BASE_URL, BASE_URL_FB, BASE_URL_ENT and the absolute /api/... addresses). Not the
// real backend. This class is the questions, answers and topics in its memory.
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The questions, their answers and the topics of every workspace, each kept under a numeric id
 * ("1", "2", ... per kind). A question records who asked it, to whom, when, in which workspace,
 * group (community) and learn map, its text, keywords and topics, and its answers in the order
 * they were given; an answer records who gave it, when, its text, link, keywords, other ways to
 * ask, linked learn maps and the URLs of its video and thumbnail. The objects are changed only
 * under this store's lock; the lists returned are copies.
 */
public final class QuestionStore {

    /**
     * A topic of a workspace, which questions are tagged with.
     */
    public static final class Topic {

        private final String id;
        private final String workspaceId;
        private final String name;
        private final Account creator;
        private final long createdAt;
        /** The members who marked it as a favourite. */
        final Set<Account> favouredBy = new LinkedHashSet<>();

        Topic(String id, String workspaceId, String name, Account creator, long createdAt) {
            this.id = id;
            this.workspaceId = workspaceId;
            this.name = name;
            this.creator = creator;
            this.createdAt = createdAt;
        }

        public String getId() {
            return id;
        }

        public String getWorkspaceId() {
            return workspaceId;
        }

        public String getName() {
            return name;
        }

        public Account getCreator() {
            return creator;
        }

        public long getCreatedAt() {
            return createdAt;
        }

        public Set<Account> getFavouredBy() {
            return new LinkedHashSet<>(favouredBy);
        }
    }

    /**
     * A question asked in a workspace, to a member (the asker when it is asked to everyone).
     */
    public static final class Question {

        private final String id;
        private final String workspaceId;
        private final Account asker;
        private final long createdAt;
        String text;
        Account askedTo;
        /** The group (community) it was asked in, "" for none. */
        String communityId = "";
        /** The learn map it was asked from, "" for none. */
        String learnMapId = "";
        final List<String> keywords = new ArrayList<>();
        final List<Topic> topics = new ArrayList<>();
        final List<Answer> answers = new ArrayList<>();
        /** The members who upvoted it, and those who marked it as a favourite. */
        final Set<Account> upvoters = new LinkedHashSet<>();
        final Set<Account> favouredBy = new LinkedHashSet<>();

        Question(String id, String workspaceId, Account asker, String text, long createdAt) {
            this.id = id;
            this.workspaceId = workspaceId;
            this.asker = asker;
            this.askedTo = asker;
            this.text = text;
            this.createdAt = createdAt;
        }

        public String getId() {
            return id;
        }

        public String getWorkspaceId() {
            return workspaceId;
        }

        public Account getAsker() {
            return asker;
        }

        public Account getAskedTo() {
            return askedTo;
        }

        public long getCreatedAt() {
            return createdAt;
        }

        public String getText() {
            return text;
        }

        public String getCommunityId() {
            return communityId;
        }

        public String getLearnMapId() {
            return learnMapId;
        }

        public List<String> getKeywords() {
            return new ArrayList<>(keywords);
        }

        public List<Topic> getTopics() {
            return new ArrayList<>(topics);
        }

        public List<Answer> getAnswers() {
            return new ArrayList<>(answers);
        }

        public Set<Account> getUpvoters() {
            return new LinkedHashSet<>(upvoters);
        }

        public Set<Account> getFavouredBy() {
            return new LinkedHashSet<>(favouredBy);
        }
    }

    /**
     * An answer to a question: text, or a video with its thumbnail, or both.
     */
    public static final class Answer {

        private final String id;
        private final Question question;
        private final Account author;
        private final long createdAt;
        String text;
        String externalLink = "";
        /** The URL the video streams from (an HLS playlist), "" for none or one that can't be streamed. */
        String videoUrl = "";
        /** The URL the uploaded video file is served from, "" for none. */
        String uploadedVideoUrl = "";
        /** The URL the video's thumbnail is served from, "" for none. */
        String thumbnailUrl = "";
        final List<String> keywords = new ArrayList<>();
        final List<String> otherWaysToAsk = new ArrayList<>();
        /** The learn maps linked to it (those of its workspace that were published when linked). */
        final List<LearnMapStore.LearnMap> learnMaps = new ArrayList<>();
        /** The members who upvoted it, those who marked it as a favourite, and its comments, oldest first. */
        final Set<Account> upvoters = new LinkedHashSet<>();
        final Set<Account> favouredBy = new LinkedHashSet<>();
        final List<Comment> comments = new ArrayList<>();

        Answer(String id, Question question, Account author, String text, long createdAt) {
            this.id = id;
            this.question = question;
            this.author = author;
            this.text = text;
            this.createdAt = createdAt;
        }

        public String getId() {
            return id;
        }

        public Question getQuestion() {
            return question;
        }

        public Account getAuthor() {
            return author;
        }

        public long getCreatedAt() {
            return createdAt;
        }

        public String getText() {
            return text;
        }

        public String getExternalLink() {
            return externalLink;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public String getThumbnailUrl() {
            return thumbnailUrl;
        }

        public String getUploadedVideoUrl() {
            return uploadedVideoUrl;
        }

        public boolean hasVideo() {
            return !videoUrl.isEmpty() || !uploadedVideoUrl.isEmpty();
        }

        public List<String> getKeywords() {
            return new ArrayList<>(keywords);
        }

        public List<String> getOtherWaysToAsk() {
            return new ArrayList<>(otherWaysToAsk);
        }

        public List<String> getLearnMapIds() {
            List<String> ids = new ArrayList<>();
            for (LearnMapStore.LearnMap map : learnMaps) {
                ids.add(map.id);
            }
            return ids;
        }

        public Set<Account> getUpvoters() {
            return new LinkedHashSet<>(upvoters);
        }

        public Set<Account> getFavouredBy() {
            return new LinkedHashSet<>(favouredBy);
        }

        public List<Comment> getComments() {
            return new ArrayList<>(comments);
        }
    }

    /**
     * A member's comment on an answer.
     */
    public static final class Comment {

        final Account author;
        final String text;
        final long createdAt;

        Comment(Account author, String text, long createdAt) {
            this.author = author;
            this.text = text;
            this.createdAt = createdAt;
        }

        public Account getAuthor() {
            return author;
        }

        public String getText() {
            return text;
        }
    }

    private final Map<String, Topic> topics = new LinkedHashMap<>();
    private final Map<String, Question> questions = new LinkedHashMap<>();
    private final Map<String, Answer> answers = new LinkedHashMap<>();
    /** The learning maps that answers link to; none until BackendServer hands them over. */
    private LearnMapStore learnMapStore;
    private int nextTopicId = 1;
    private int nextQuestionId = 1;
    private int nextAnswerId = 1;

    /**
     * Adds a topic to the workspace and returns it.
     */
    public synchronized Topic addTopic(String workspaceId, Account creator, String name) {
        Topic topic = new Topic(String.valueOf(nextTopicId++), workspaceId, name, creator, System.currentTimeMillis());
        topics.put(topic.getId(), topic);
        return topic;
    }

    public synchronized Topic topic(String id) {
        return id == null ? null : topics.get(id);
    }

    /**
     * The workspace's topic of that name (case ignored), or null.
     */
    public synchronized Topic topicNamed(String workspaceId, String name) {
        for (Topic topic : topics.values()) {
            if (topic.workspaceId.equals(workspaceId) && topic.name.equalsIgnoreCase(name.trim())) {
                return topic;
            }
        }
        return null;
    }

    /**
     * The workspace's topics, in the order they were made.
     */
    public synchronized List<Topic> topics(String workspaceId) {
        List<Topic> list = new ArrayList<>();
        for (Topic topic : topics.values()) {
            if (topic.workspaceId.equals(workspaceId)) {
                list.add(topic);
            }
        }
        return list;
    }

    /**
     * Adds a question asked by asker to the whole workspace and returns it.
     */
    public synchronized Question addQuestion(String workspaceId, Account asker, String text) {
        Question question = new Question(String.valueOf(nextQuestionId++), workspaceId, asker, text, System.currentTimeMillis());
        questions.put(question.getId(), question);
        return question;
    }

    /**
     * Adds the author's comment to the answer, as commenting does.
     */
    public synchronized void addComment(Answer answer, Account author, String text) {
        answer.comments.add(new Comment(author, text, System.currentTimeMillis()));
    }

    /**
     * Files the question under the learn map and the group ("" for none) it was asked from, as
     * asking from them does.
     */
    public synchronized void askedFrom(Question question, String learnMapId, String communityId) {
        question.learnMapId = learnMapId;
        question.communityId = communityId;
    }

    /**
     * Files the question under the topic, as asking with that topic does.
     */
    public synchronized void tag(Question question, Topic topic) {
        question.topics.add(topic);
    }

    public synchronized Question question(String id) {
        return id == null ? null : questions.get(id);
    }

    /**
     * The workspace's questions, the newest first.
     */
    public synchronized List<Question> questions(String workspaceId) {
        List<Question> list = new ArrayList<>();
        for (Question question : questions.values()) {
            if (question.workspaceId.equals(workspaceId)) {
                list.add(question);
            }
        }
        Collections.reverse(list);
        return list;
    }

    /**
     * Adds an answer by author to the question and returns it.
     */
    public synchronized Answer addAnswer(Question question, Account author, String text) {
        Answer answer = new Answer(String.valueOf(nextAnswerId++), question, author, text, System.currentTimeMillis());
        answers.put(answer.getId(), answer);
        question.answers.add(answer);
        return answer;
    }

    public synchronized Answer answer(String id) {
        return id == null ? null : answers.get(id);
    }

    /**
     * Gives the answer a video streamed from videoUrl and its thumbnail served from thumbnailUrl.
     */
    public synchronized void setVideo(Answer answer, String videoUrl, String thumbnailUrl) {
        answer.videoUrl = videoUrl;
        answer.thumbnailUrl = thumbnailUrl;
    }

    void useLearnMaps(LearnMapStore learnMapStore) {
        this.learnMapStore = learnMapStore;
    }

    /**
     * Links the answer to the learn maps of those ids (only its question's workspace's published,
     * unarchived maps; other ids are left out), in place of those it had.
     */
    synchronized void linkLearnMaps(Answer answer, List<String> ids) {
        answer.learnMaps.clear();
        for (String id : ids) {
            LearnMapStore.LearnMap map = learnMapStore == null ? null : learnMapStore.map(id);
            if (map != null && map.workspaceId.equals(answer.question.getWorkspaceId()) && map.published && !map.archived
                    && !answer.learnMaps.contains(map)) {
                answer.learnMaps.add(map);
            }
        }
    }

    /**
     * Removes the question and its answers.
     */
    public synchronized void removeQuestion(Question question) {
        questions.remove(question.getId());
        for (Answer answer : question.answers) {
            answers.remove(answer.getId());
        }
    }

    /**
     * Removes one answer from its question.
     */
    public synchronized void removeAnswer(Answer answer) {
        answers.remove(answer.getId());
        answer.getQuestion().answers.remove(answer);
    }
}
