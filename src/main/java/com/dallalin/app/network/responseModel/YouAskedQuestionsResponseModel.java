/*
 * Gson maps a paged list of questions with their answers onto this set of classes. The outer
 * object keeps the status and message and wraps a data object. That object holds the page numbers
 * and a list, in which each entry pairs a QuestionsEntity with its answers. Each field is tied to
 * its JSON key by @SerializedName, so Java names can differ from the keys. Boxed types such as
 * Integer and Boolean stay null when a key is absent, so callers must check them before unboxing.
 */
package com.dallalin.app.network.responseModel;

import com.google.gson.annotations.SerializedName;
import com.dallalin.app.network.model.QuestionsEntity;

import java.util.List;

/**
 * The class and its nested classes have only fields, getters and setters and no constructors of
 * their own; Gson fills the fields directly by key.
 */
public class YouAskedQuestionsResponseModel{

	/**
	 * Null when the response has no data key, for example on an error status, so check getData()
	 * before reading pages or questions.
	 */
	@SerializedName("data")
	private DataEditAnswerResponseModel data;

	@SerializedName("message")
	private String message;

	/**
	 * Boxed Integer, so a missing status reads as null and not 0; comparing it with == against an
	 * int unboxes it and throws when it is null.
	 */
	@SerializedName("status")
	private Integer status;

	public DataEditAnswerResponseModel getData(){
		return data;
	}

	public void setData(DataEditAnswerResponseModel data){
		this.data = data;
	}

	public String getMessage(){
		return message;
	}

	public void setMessage(String message){
		this.message = message;
	}

	public Integer getStatus(){
		return status;
	}

	public void setStatus(Integer status){
		this.status = status;
	}

/**
 * Static nested class, so Gson can create it without an enclosing response instance.
 */
public static class DataEditAnswerResponseModel{

	/**
	 * With totalPages, this lets a caller tell whether more pages remain, for example currentPage
	 * 2 of totalPages 3 means one more page can be requested.
	 */
	@SerializedName("current_page")
	private Integer currentPage;

	@SerializedName("questions")
	private List<QuestionsEditAnswerResponseModel> questions;

	@SerializedName("total_pages")
	private Integer totalPages;

	public Integer getCurrentPage(){
		return currentPage;
	}

	public void setCurrentPage(Integer currentPage){
		this.currentPage = currentPage;
	}

	public Integer getTotalPages(){
		return totalPages;
	}

	public void setTotalPages(Integer totalPages){
		this.totalPages = totalPages;
	}

	public List<QuestionsEditAnswerResponseModel> getQuestions(){
		return questions;
	}

	public void setQuestions(List<QuestionsEditAnswerResponseModel> questions){
		this.questions = questions;
	}

	/**
	 * One question together with its answers; an empty JSON array gives an empty list, while a
	 * missing key leaves answers null.
	 */
	public static class QuestionsEditAnswerResponseModel{

		@SerializedName("answers")
		private List<AnswersEditAnswerResponseModel> answers;

		@SerializedName("question")
		private QuestionsEntity question;

		public QuestionsEntity getQuestion(){
			return question;
		}

		public void setQuestion(QuestionsEntity question){
			this.question = question;
		}

		public List<AnswersEditAnswerResponseModel> getAnswers(){
			return answers;
		}

		public void setAnswers(List<AnswersEditAnswerResponseModel> answers){
			this.answers = answers;
		}

	/**
	 * Kept as a nested class so Gson can build it alone; each instance is one answer row.
	 */
	public static class AnswersEditAnswerResponseModel{

		@SerializedName("answer")
		private String answer;

		@SerializedName("answer_id")
		private String answerId;

		@SerializedName("is_favourite")
		private Boolean isFavourite;

		@SerializedName("video_url")
		private String videoUrl;

		@SerializedName("thumbnail_url")
		private String thumbnailUrl;

		@SerializedName("is_uploaded")
		private Boolean isUploaded;

		@SerializedName("external_link")
		private String externalLink;

		@SerializedName("comment_count")
		private Integer commentCount;

		/**
		 * A JSON number maps to Double here, so a count of 5 comes back as 5.0; favoriteCount and
		 * viewCount must be cast or rounded before integer display.
		 */
		@SerializedName("favorite_count")
		private Double favoriteCount;

		@SerializedName("view_count")
		private Double viewCount;

		@SerializedName("deep_link")
		private String deepLink;

		@SerializedName("answer_timestamp")
		private String answerTimestamp;

		@SerializedName("is_upvoted")
		private Boolean isUpvoted;

		@SerializedName("upvote_count")
		private Integer upvoteCount;

		@SerializedName("has_video")
		private Boolean hasVideo;

		/**
		 * The wildcard leaves the element type open, so callers must check each element's runtime
		 * type before using it; the same holds for otherWaysToAsk.
		 */
		@SerializedName("keywords")
		private List<?> keywords;

		@SerializedName("other_ways_to_ask")
		private List<?> otherWaysToAsk;

		/**
		 * Snake-case Java names are used for these two fields, unlike the camel-case names used
		 * elsewhere in the class.
		 */
		@SerializedName("answer_by_user_id")
		private String answer_by_user_id;

		@SerializedName("answer_by_username")
		private String answer_by_username;


		public String getAnswer_by_user_id() {
			return answer_by_user_id;
		}

		public void setAnswer_by_user_id(String answer_by_user_id) {
			this.answer_by_user_id = answer_by_user_id;
		}

		public String getAnswer_by_username() {
			return answer_by_username;
		}

		public void setAnswer_by_username(String answer_by_username) {
			this.answer_by_username = answer_by_username;
		}


		public String getAnswer(){
			return answer;
		}

		public void setAnswer(String answer){
			this.answer = answer;
		}

		public String getAnswerId(){
			return answerId;
		}

		public void setAnswerId(String answerId){
			this.answerId = answerId;
		}

		/**
		 * Returns the boxed value as it stands, which may be null; using it in an if condition
		 * unboxes it and throws when the key was missing. The same applies to isIsUploaded,
		 * isIsUpvoted and isHasVideo.
		 */
		public Boolean isIsFavourite(){
			return isFavourite;
		}

		public void setIsFavourite(Boolean isFavourite){
			this.isFavourite = isFavourite;
		}

		public String getVideoUrl(){
			return videoUrl;
		}

		public void setVideoUrl(String videoUrl){
			this.videoUrl = videoUrl;
		}

		public String getThumbnailUrl(){
			return thumbnailUrl;
		}

		public void setThumbnailUrl(String thumbnailUrl){
			this.thumbnailUrl = thumbnailUrl;
		}

		public Boolean isIsUploaded(){
			return isUploaded;
		}

		public void setIsUploaded(Boolean isUploaded){
			this.isUploaded = isUploaded;
		}

		public String getExternalLink(){
			return externalLink;
		}

		public void setExternalLink(String externalLink){
			this.externalLink = externalLink;
		}

		public Integer getCommentCount(){
			return commentCount;
		}

		public void setCommentCount(Integer commentCount){
			this.commentCount = commentCount;
		}

		public Double getFavoriteCount(){
			return favoriteCount;
		}

		public void setFavoriteCount(Double favoriteCount){
			this.favoriteCount = favoriteCount;
		}

		public Double getViewCount(){
			return viewCount;
		}

		public void setViewCount(Double viewCount){
			this.viewCount = viewCount;
		}

		public String getDeepLink(){
			return deepLink;
		}

		public void setDeepLink(String deepLink){
			this.deepLink = deepLink;
		}

		public String getAnswerTimestamp(){
			return answerTimestamp;
		}

		public void setAnswerTimestamp(String answerTimestamp){
			this.answerTimestamp = answerTimestamp;
		}

		public Boolean isIsUpvoted(){
			return isUpvoted;
		}

		public void setIsUpvoted(Boolean isUpvoted){
			this.isUpvoted = isUpvoted;
		}

		/**
		 * An Integer, unlike favoriteCount and viewCount, so Gson reads the JSON number straight
		 * into an int value.
		 */
		public Integer getUpvoteCount(){
			return upvoteCount;
		}

		public void setUpvoteCount(Integer upvoteCount){
			this.upvoteCount = upvoteCount;
		}

		public Boolean isHasVideo(){
			return hasVideo;
		}

		public void setHasVideo(Boolean hasVideo){
			this.hasVideo = hasVideo;
		}

		public List<?> getKeywords(){
			return keywords;
		}

		public void setKeywords(List<?> keywords){
			this.keywords = keywords;
		}

		public List<?> getOtherWaysToAsk(){
			return otherWaysToAsk;
		}

		public void setOtherWaysToAsk(List<?> otherWaysToAsk){
			this.otherWaysToAsk = otherWaysToAsk;
		}
	}
}
}
}
