package com.valmelia.booking.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.valmelia.booking.lib.store.database.RatingQuestionTypeDao;

import org.apache.commons.lang3.StringUtils;

/**
 * A question of the booking rating survey, stored in "rating_question_types". Its text is shown to
 * the user and also names the question in the survey answers.
 */
@DatabaseTable(tableName = "rating_question_types", daoClass = RatingQuestionTypeDao.class)
public class RatingQuestionType extends AbstractStorableEntity implements Parcelable {

    public static final Creator<RatingQuestionType> CREATOR = new Creator<RatingQuestionType>() {
        @Override
        public RatingQuestionType createFromParcel(Parcel source) {
            RatingQuestionType result = new RatingQuestionType();
            result.readFromParcel(source);
            return result;
        }

        @Override
        public RatingQuestionType[] newArray(int size) {
            return new RatingQuestionType[size];
        }
    };

    @SerializedName("title")
    @DatabaseField(columnName = "question")
    private String title;

    public RatingQuestionType() {
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(title);
    }

    @Override
    public void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        title = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The text counts too, so the merger rewrites a stored question whose text changed on the
     * server.
     */
    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) {
            return false;
        }
        return StringUtils.equals(title, ((RatingQuestionType) o).title);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + (title != null ? title.hashCode() : 0);
    }
}
