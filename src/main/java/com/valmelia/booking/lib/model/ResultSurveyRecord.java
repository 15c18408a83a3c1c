/*
 * Holds a list of QuestionSurveyRecord entries, a comment and an estimated flag, passed between
 * components as a Parcel or by Java serialization. The Parcel constructor reads the fields in the
 * order writeToParcel writes them.
 */
package com.valmelia.booking.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ResultSurveyRecord implements Serializable, Parcelable {

	static final long serialVersionUID = 1L;

	private List<QuestionSurveyRecord> questions;
	private String comment;
	private boolean isEstimated;

	public ResultSurveyRecord() {
	}

	/**
	 * Leaves isEstimated false; set it afterwards with setIsEstimated.
	 */
	public ResultSurveyRecord(List<QuestionSurveyRecord> questions, String comment) {
		this.questions = questions;
		this.comment = comment;
	}

	public List<QuestionSurveyRecord> getQuestions() {
		return questions;
	}

	public void setQuestions(List<QuestionSurveyRecord> questions) {
		this.questions = questions;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public boolean getIsEstimated() {
		return isEstimated;
	}

	public void setIsEstimated(boolean isEstimated) {
		this.isEstimated = isEstimated;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The list goes over with writeList, so each element is written by its own Parcel type and
		// read back with QuestionSurveyRecord's class loader.
		out.writeList(questions);
		out.writeString(comment);
		// The flag takes one byte, 1 for true, and any non-zero byte reads back as true.
		out.writeByte((byte) (isEstimated ? 1 : 0));
	}

	public static final Parcelable.Creator<ResultSurveyRecord> CREATOR = new Creator<ResultSurveyRecord>() {

		@Override
		public ResultSurveyRecord createFromParcel(Parcel source) {
			return new ResultSurveyRecord(source);
		}

		@Override
		public ResultSurveyRecord[] newArray(int size) {
			return new ResultSurveyRecord[size];
		}
	};

	protected ResultSurveyRecord(Parcel in) {

		// A fresh list is made here, so questions is never null after unparcelling.
		questions = new ArrayList<QuestionSurveyRecord>();
		in.readList(questions, QuestionSurveyRecord.class.getClassLoader());

		comment = in.readString();

		isEstimated = in.readByte() != 0;

	}
}
