/*
 * Carries one task whose fields carry Gson SerializedName keys and lets it travel between Android
 * components as a Parcelable. writeToParcel flattens every field into a Parcel in a fixed order
 * and the Parcel constructor, reached through CREATOR, reads them back in exactly that order, so
 * the two methods must be changed together. Nullable Booleans are packed into one byte each,
 * startDate and duration carry a leading presence byte, and duration, whose class is not
 * Parcelable, is written as four boxed Integers. The nested StepEditAnswerResponseModel follows
 * the same byte conventions for its own fields.
 */
package com.dallalin.app.network.responseModel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TasksResponseModel implements Parcelable {

    /**
     * Each SerializedName value is the JSON key Gson uses for the field, so renaming the Java
     * field is harmless but changing the string changes which key is read.
     */
    @SerializedName("questions")
    private ArrayList<AnswerDetail> questions;
    @SerializedName("action")
    private String action;
    /**
     * The three Boolean fields are boxed so they can hold null when the key is absent; unboxing
     * one, for example in an if test, throws a NullPointerException on null, so callers must check
     * first.
     */
    @SerializedName("enableEndDate")
    private Boolean enableEndDate;
    @SerializedName("createdByUserId")
    private String createdByUserId;
    @SerializedName("startDate")
    private String startDate;
    @SerializedName("itemId")
    private String itemId;
    @SerializedName("duration")
    private DurationEditAnswerResponseModel duration;
    @SerializedName("enableStartDate")
    private Boolean enableStartDate;
    @SerializedName("isCompleted")
    private Boolean isCompleted;
    @SerializedName("endDate")
    private String endDate;
    @SerializedName("checklistId")
    private String checklistId;
    @SerializedName("collectionId")
    private String collectionId;
    @SerializedName("actionStepId")
    private String actionStepId;
    @SerializedName("id")
    private String id;
    @SerializedName("step")
    private ItemsResponseModel step;
    @SerializedName("userIds")
    private List<String> userIds;

    /**
     * Reads fields in the order writeToParcel wrote them: action, the enableEndDate byte,
     * createdByUserId, the startDate flag plus value, itemId, two flag bytes, five Strings,
     * questions, step, userIds and the duration flag plus its four parts.
     */
    protected TasksResponseModel(Parcel in) {
        action = in.readString();
        byte tmpEnableEndDate = in.readByte();
        // Decodes the tri-state byte: 0 gives null, 1 gives true and any other value gives false;
        // writeToParcel writes 2 for false, so a stored false comes back as false.
        enableEndDate = tmpEnableEndDate == 0 ? null : tmpEnableEndDate == 1;
        createdByUserId = in.readString();
        // The presence byte must be consumed even when it is 0, or every later read would shift
        // onto the wrong field.
        if (in.readByte() == 0) {
            startDate = null;
        } else {
            startDate = in.readString();
        }
        itemId = in.readString();
        byte tmpEnableStartDate = in.readByte();
        enableStartDate = tmpEnableStartDate == 0 ? null : tmpEnableStartDate == 1;
        byte tmpIsCompleted = in.readByte();
        isCompleted = tmpIsCompleted == 0 ? null : tmpIsCompleted == 1;
        endDate = in.readString();
        checklistId = in.readString();
        collectionId = in.readString();
        actionStepId = in.readString();
        id = in.readString();
        // Rebuilds the list with AnswerDetail's CREATOR; a list written as null comes back as
        // null.
        questions = in.createTypedArrayList(AnswerDetail.CREATOR);
        // readValue reads the type tag that writeValue stored, uses ItemsResponseModel's class
        // loader to rebuild the object, and the result is then cast.
        step = (ItemsResponseModel) in.readValue(ItemsResponseModel.class.getClassLoader());
        userIds = in.createStringArrayList();
        // A 0 byte leaves duration null; otherwise a new DurationEditAnswerResponseModel is filled
        // from four boxed values in the order hrs, month, days, mins, matching writeToParcel.
        if (in.readByte() == 0) {
            duration = null;
        } else {
            duration = new DurationEditAnswerResponseModel();
            // Each readValue can return null, so a part that was null when written stays null
            // here.
            duration.setHrs((Integer) in.readValue(Integer.class.getClassLoader()));
            duration.setMonth((Integer) in.readValue(Integer.class.getClassLoader()));
            duration.setDays((Integer) in.readValue(Integer.class.getClassLoader()));
            duration.setMins((Integer) in.readValue(Integer.class.getClassLoader()));
        }
    }

    /**
     * Android calls createFromParcel to rebuild instances; newArray only allocates an array of
     * nulls of the given size.
     */
    public static final Creator<TasksResponseModel> CREATOR = new Creator<TasksResponseModel>() {
        @Override
        public TasksResponseModel createFromParcel(Parcel in) {
            return new TasksResponseModel(in);
        }

        @Override
        public TasksResponseModel[] newArray(int size) {
            return new TasksResponseModel[size];
        }
    };

    /**
     * Returns the stored list itself, so edits by the caller change this model.
     */
    public ArrayList<AnswerDetail> getQuestions() {
        return questions;
    }

    public void setQuestions(ArrayList<AnswerDetail> questions) {
        this.questions = questions;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * Returns the boxed value, which may be null when the flag was missing.
     */
    public Boolean isEnableEndDate() {
        return enableEndDate;
    }

    public void setEnableEndDate(Boolean enableEndDate) {
        this.enableEndDate = enableEndDate;
    }

    public String getCreatedByUserId() {
        return createdByUserId;
    }

    public void setCreatedByUserId(String createdByUserId) {
        this.createdByUserId = createdByUserId;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public DurationEditAnswerResponseModel getDuration() {
        return duration;
    }

    public void setDuration(DurationEditAnswerResponseModel duration) {
        this.duration = duration;
    }

    public Boolean isEnableStartDate() {
        return enableStartDate;
    }

    public void setEnableStartDate(Boolean enableStartDate) {
        this.enableStartDate = enableStartDate;
    }

    public Boolean isIsCompleted() {
        return isCompleted;
    }

    public void setIsCompleted(Boolean isCompleted) {
        this.isCompleted = isCompleted;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getChecklistId() {
        return checklistId;
    }

    public void setChecklistId(String checklistId) {
        this.checklistId = checklistId;
    }

    public String getCollectionId() {
        return collectionId;
    }

    public void setCollectionId(String collectionId) {
        this.collectionId = collectionId;
    }

    public String getActionStepId() {
        return actionStepId;
    }

    public void setActionStepId(String actionStepId) {
        this.actionStepId = actionStepId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ItemsResponseModel getStep() {
        return step;
    }

    public void setStep(ItemsResponseModel step) {
        this.step = step;
    }

    public List<String> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<String> userIds) {
        this.userIds = userIds;
    }

    /**
     * 0 means the flattened form holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(action);
        // Encodes a nullable Boolean in one byte: null is 0, true is 1, false is 2; for example
        // enableEndDate = false writes 2, which the Parcel constructor turns back into false.
        dest.writeByte((byte) (enableEndDate == null ? 0 : enableEndDate ? 1 : 2));
        dest.writeString(createdByUserId);
        // A null startDate writes only the byte 0; otherwise 1 is written followed by the string.
        if (startDate == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeString(startDate);
        }
        dest.writeString(itemId);
        dest.writeByte((byte) (enableStartDate == null ? 0 : enableStartDate ? 1 : 2));
        dest.writeByte((byte) (isCompleted == null ? 0 : isCompleted ? 1 : 2));
        dest.writeString(endDate);
        dest.writeString(checklistId);
        dest.writeString(collectionId);
        dest.writeString(actionStepId);
        dest.writeString(id);
        // Writes each AnswerDetail through its own writeToParcel; the reader must use
        // AnswerDetail.CREATOR to match.
        dest.writeTypedList(questions);
        // writeValue tags the object with its kind before the data, so step must be of a type
        // Parcel.writeValue supports, or the call throws at runtime.
        dest.writeValue(step);
        dest.writeStringList(userIds);
        // duration is flattened by hand: a presence byte, then hrs, month, days and mins as boxed
        // values, each of which may itself be null.
        if (duration == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeValue(duration.getHrs());
            dest.writeValue(duration.getMonth());
            dest.writeValue(duration.getDays());
            dest.writeValue(duration.getMins());
        }
    }

    /**
     * Static nested class with boxed Integer parts, so any part can be null; nothing here checks
     * ranges or turns, for example, 90 mins into hours.
     */
    public static class DurationEditAnswerResponseModel {

        @SerializedName("hrs")
        private Integer hrs;
        @SerializedName("month")
        private Integer month;
        @SerializedName("days")
        private Integer days;
        @SerializedName("mins")
        private Integer mins;

        public Integer getHrs() {
            return hrs;
        }

        public void setHrs(Integer hrs) {
            this.hrs = hrs;
        }

        public Integer getMonth() {
            return month;
        }

        public void setMonth(Integer month) {
            this.month = month;
        }

        public Integer getDays() {
            return days;
        }

        public void setDays(Integer days) {
            this.days = days;
        }

        public Integer getMins() {
            return mins;
        }

        public void setMins(Integer mins) {
            this.mins = mins;
        }
    }

    /**
     * Parcelable on its own, with the same encodings as the outer class: one tri-state byte for
     * isHeader and a presence byte before index.
     */
    public static class StepEditAnswerResponseModel implements Parcelable {

        @SerializedName("collectionId")
        private String collectionId;
        @SerializedName("content")
        private String content;
        @SerializedName("sourceUrl")
        private String sourceUrl;
        @SerializedName("isHeader")
        private Boolean isHeader;
        @SerializedName("name")
        private String name;
        @SerializedName("index")
        private Integer index;
        @SerializedName("id")
        private String id;

        /**
         * The reads mirror writeToParcel below field for field: collectionId, content, sourceUrl,
         * the isHeader byte, name, the index flag and value, then id.
         */
        protected StepEditAnswerResponseModel(Parcel in) {
            collectionId = in.readString();
            content = in.readString();
            sourceUrl = in.readString();
            byte tmpIsHeader = in.readByte();
            isHeader = tmpIsHeader == 0 ? null : tmpIsHeader == 1;
            name = in.readString();
            // A 0 flag means index was null; otherwise one int follows and is auto-boxed into
            // index.
            if (in.readByte() == 0) {
                index = null;
            } else {
                index = in.readInt();
            }
            id = in.readString();
        }

        /**
         * Used by Android to rebuild the step from a Parcel; the only declared constructor is the
         * protected Parcel one, so code outside this package and its subclasses cannot call new on
         * it directly.
         */
        public static final Creator<StepEditAnswerResponseModel> CREATOR = new Creator<StepEditAnswerResponseModel>() {
            @Override
            public StepEditAnswerResponseModel createFromParcel(Parcel in) {
                return new StepEditAnswerResponseModel(in);
            }

            @Override
            public StepEditAnswerResponseModel[] newArray(int size) {
                return new StepEditAnswerResponseModel[size];
            }
        };

        public String getCollectionId() {
            return collectionId;
        }

        public void setCollectionId(String collectionId) {
            this.collectionId = collectionId;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getSourceUrl() {
            return sourceUrl;
        }

        public void setSourceUrl(String sourceUrl) {
            this.sourceUrl = sourceUrl;
        }

        public Boolean isIsHeader() {
            return isHeader;
        }

        public void setIsHeader(Boolean isHeader) {
            this.isHeader = isHeader;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Integer getIndex() {
            return index;
        }

        public void setIndex(Integer index) {
            this.index = index;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(collectionId);
            dest.writeString(content);
            dest.writeString(sourceUrl);
            // Same tri-state byte as the outer class: null is 0, true is 1, false is 2.
            dest.writeByte((byte) (isHeader == null ? 0 : isHeader ? 1 : 2));
            dest.writeString(name);
            if (index == null) {
                dest.writeByte((byte) (0));
            } else {
                dest.writeByte((byte) (1));
                // writeInt unboxes index, which is reached only after the null check above has
                // passed.
                dest.writeInt(index);
            }
            dest.writeString(id);
        }
    }
}
