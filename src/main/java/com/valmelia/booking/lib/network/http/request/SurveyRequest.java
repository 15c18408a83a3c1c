/*
 * Gson body that ties a comment and a list of answer records to one booking id. The list is kept
 * by reference, so changes made to it before serialization appear in the JSON.
 */
package com.valmelia.booking.lib.network.http.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Sends a booking's rating answers and comment.
 */
public class SurveyRequest {
    @SerializedName("bookingId")
    private Long bookingId;
    @SerializedName("comment")
    private String comment;
    @SerializedName("answers")
    private List<SurveyAnswerRecord> answers;

    public SurveyRequest(Long bookingId, String comment, List<SurveyAnswerRecord> answers) {
        this.bookingId = bookingId;
        this.comment = comment;
        this.answers = answers;
    }
}
