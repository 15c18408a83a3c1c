/*
 * Lists the screen calls made while a booking is rated: driver and vehicle details, price, survey
 * questions, the next and submit buttons, an indicator and the sent confirmation, with progress
 * and error calls inherited from ProgressMvpView.
 */
package com.valmelia.booking.lib.ui.activities.booking.rating;

import com.valmelia.booking.lib.model.RatingQuestionType;
import com.valmelia.booking.lib.mvpbase.ProgressMvpView;

import java.util.List;

public interface RateBookingView extends ProgressMvpView {

    void ratingSent();

    void showDriverPhoto(byte[] byteArray);

    void setButtonNextVisibility(boolean visible);

    void setButtonSubmitVisibility(boolean visible);

    void setButtonNextEnabled(boolean enabled);

    void setIndicatorVisibility(boolean visible);

    void showSurveyLayout(List<RatingQuestionType> ratingQuestions);

    void setButtonSubmitEnabled(boolean enabled);

    void showPrice(String priceString);

    void showDriverName(String driverName);

    void showVehicle(String vehicleDescription);

    void hideDriver();

    void hideVehicle();

    void setPriceVisible(boolean visible);
}
