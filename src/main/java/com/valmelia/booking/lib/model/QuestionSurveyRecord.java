/*
 * Holds the rating given to one survey question. It is built from a RatingQuestionType, carried by
 * Gson as name and rating, and passed between components as a Parcelable.
 */
package com.valmelia.booking.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The answer to one rating question: the question's text and the rating, 0 while unanswered.
 */
public class QuestionSurveyRecord implements Serializable, Parcelable {

    static final long serialVersionUID = 1L;

    @SerializedName("name")
    private String name;
    @SerializedName("rating")
    private int rating;

    /**
     * Keeps only the question's text, not the question itself, so a later change to that title
     * does not reach this record; a null questionType throws.
     */
    public QuestionSurveyRecord(RatingQuestionType questionType) {
        this.name = questionType.getTitle();
    }

    protected QuestionSurveyRecord(Parcel in) {
        name = in.readString();
        rating = in.readInt();
    }

    public String getName() {
        return name;
    }

    public int getRating() {
        return rating;
    }

    /**
     * No range check is made, so any int is accepted and kept as it is.
     */
    public void setRating(int rating) {
        this.rating = rating;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the parcel constructor reads: name first, then rating.
        dest.writeString(name);
        dest.writeInt(rating);
    }

    public static final Parcelable.Creator<QuestionSurveyRecord> CREATOR = new Parcelable.Creator<QuestionSurveyRecord>() {
        @Override
        public QuestionSurveyRecord createFromParcel(Parcel source) {
            return new QuestionSurveyRecord(source);
        }

        @Override
        public QuestionSurveyRecord[] newArray(int size) {
            return new QuestionSurveyRecord[size];
        }
    };
}
