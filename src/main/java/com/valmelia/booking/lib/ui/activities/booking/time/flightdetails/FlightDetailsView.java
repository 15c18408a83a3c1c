/*
 * Declares the flight details screen's UI operations beyond those of ProgressMvpView, each tagged
 * with AddToEndStrategy, so every call is appended to the view state's queue and replayed in call
 * order to a view that attaches later.
 */
package com.valmelia.booking.lib.ui.activities.booking.time.flightdetails;

import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.Address;
import com.valmelia.booking.lib.model.FlightStatus;
import com.valmelia.booking.lib.mvpbase.ProgressMvpView;

import java.util.Date;

public interface FlightDetailsView extends ProgressMvpView {

	/**
	 * Giving every method the same strategy means a show call and its matching hide call are both
	 * replayed, in order, rather than one overwriting the other.
	 */
	@StateStrategyType(AddToEndStrategy.class)
	void clearFocus();

	@StateStrategyType(AddToEndStrategy.class)
	void showModalError(BookingException e);

	@StateStrategyType(AddToEndStrategy.class)
	void hideError();

	@StateStrategyType(AddToEndStrategy.class)
	void showFlightDatesProgress();

	@StateStrategyType(AddToEndStrategy.class)
	void hideFlightDatesProgress();

	@StateStrategyType(AddToEndStrategy.class)
	void showWarning(String btnPositiveText, String btnNegativeText, String text);

	@StateStrategyType(AddToEndStrategy.class)
	void setPickerCurrentItem(int item);

	@StateStrategyType(AddToEndStrategy.class)
	void setFlightNumber(String text);

	/**
	 * The six values arrive together as a single call, so replay never splits them.
	 */
	@StateStrategyType(AddToEndStrategy.class)
	void onFlightDateSelected(String flightNumber, Date date, FlightStatus flightStatus, Address address, String departureAirport, int flightDelay);

	@StateStrategyType(AddToEndStrategy.class)
	void setSelectEnabled(boolean enabled);

	@StateStrategyType(AddToEndStrategy.class)
	void setLandingTimeVisible(boolean visible);

	@StateStrategyType(AddToEndStrategy.class)
	void showResult(String[] result);

	@StateStrategyType(AddToEndStrategy.class)
	void showDepartureAirport(String airportName);
}
