/*
 * Pairs a job rating question, stored in name, with its nullable Integer rating.
 */
package com.valmelia.booking.lib.network.http.request;

public class SurveyAnswerRecord {
    public String name;
    public Integer rating;

    public SurveyAnswerRecord(String jobRatingQuestion, Integer rating) {
        this.name = jobRatingQuestion;
        this.rating = rating;
    }
}
