/*
 * Drives the rating screen. It reads the booking and its rating questions from the database on io
 * threads, pushes the results to the view on the main thread, and collects answers and a comment
 * that sendRating posts to the server and then stores in the booking. Calls must come in order:
 * attach listeners, then init, then loadQuestions before onRated, onPageSelected or sendRating,
 * because the answers list only exists after the questions load. The enabled state of the Next and
 * Submit buttons is derived from isDriverRatingMandatory, the latest rating and the comment.
 */
package com.valmelia.booking.lib.ui.activities.booking.rating;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.model.PriceVisibleType;
import com.valmelia.booking.lib.model.QuestionSurveyRecord;
import com.valmelia.booking.lib.model.RatingQuestionType;
import com.valmelia.booking.lib.model.ResultSurveyRecord;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.network.http.request.SurveyAnswerRecord;
import com.valmelia.booking.lib.services.BookingPropertiesProvider;
import com.valmelia.booking.lib.store.database.BookingDataBaseHelper;
import com.valmelia.booking.lib.ui.activities.booking.OnBookingLoadedListener;
import com.valmelia.booking.lib.utils.BundleBuilder;
import com.valmelia.booking.lib.utils.format.FormatUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@InjectViewState
public class RateBookingPresenter extends MvpPresenter<RateBookingView> {

    private static final String TAG = RateBookingPresenter.class.getSimpleName();

    private BookingDataBaseHelper dbHelper;
    private BookingPropertiesProvider propertiesProvider;
    private WsClient wsClient;
    private FormatUtilities formatUtilities;
    /**
     * Null until the first onCommentChanged call, and passed to the server and the stored result
     * as it stands.
     */
    private String comment;
    /**
     * Holds only whether the most recent onRated call was positive: rating 5 on one question and
     * then 0 on another leaves it false.
     */
    private boolean wasRated;
    /**
     * One record per question in load order, so a page position indexes it directly; null before
     * the questions load.
     */
    private ArrayList<QuestionSurveyRecord> answers;
    /**
     * Notified in attach order after each booking load; adding the same listener twice notifies it
     * twice.
     */
    List<OnBookingLoadedListener> onBookingLoadedListeners = new ArrayList<>();

    public RateBookingPresenter() {
    }

    /**
     * Returns this so init can be chained.
     */
    public RateBookingPresenter attach(OnBookingLoadedListener onBookingLoadedListener) {
        this.onBookingLoadedListeners.add(onBookingLoadedListener);
        return this;
    }

    public void init(BookingDataBaseHelper dbHelper, BookingPropertiesProvider propertiesProvider, WsClient wsClient, FormatUtilities formatUtilities) {
        this.dbHelper = dbHelper;
        this.propertiesProvider = propertiesProvider;
        this.wsClient = wsClient;
        this.formatUtilities = formatUtilities;
    }

    public void loadBookingInfo(long bookingId) {
        dbHelper.getBooking(bookingId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(booking -> {
                    if (booking.getPriceVisibleType() == PriceVisibleType.DO_NOT_SHOW) {
                        getViewState().setPriceVisible(false);
                    } else {
                        getViewState().showPrice(formatUtilities.formatCurrency(booking.getVisiblePrice()));
                        getViewState().setPriceVisible(true);
                    }
                    if (!booking.isDriverEmpty()) {
                        // Passes the negated hide flag to getDriverName, so the booking decides
                        // how much of the name to reveal.
                        getViewState().showDriverName(booking.getDriverName(!booking.isHideDriverInfo()));
                    } else {
                        getViewState().hideDriver();
                    }
                    if (!booking.isVehicleEmpty()) {
                        getViewState().showVehicle(booking.getVehicleDescription());
                    } else {
                        getViewState().hideVehicle();
                    }
                    // Listeners run after the view has been updated for this booking.
                    for (OnBookingLoadedListener onBookingLoadedListener : onBookingLoadedListeners) {
                        onBookingLoadedListener.onBookingLoaded(booking);
                    }
                }, e -> getViewState().showError(new BookingException(e)));
    }

    public void loadQuestions() {
        dbHelper.getRatingQuestions()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::onQuestionsLoaded,
                        e -> getViewState().showError(new BookingException(e)));
    }

    private void onQuestionsLoaded(List<RatingQuestionType> questionTypes) {
        answers = new ArrayList<>();
        // Zero or one question gives one page, matching the adapter, so Submit shows at once and
        // Next and the indicator are hidden.
        boolean singlePage = questionTypes.size() <= 1;
        getViewState().setButtonNextVisibility(!singlePage);
        // Next starts enabled unless a rating is mandatory, in which case onRated or
        // onPageSelected enables it.
        getViewState().setButtonNextEnabled(!propertiesProvider.isDriverRatingMandatory());
        getViewState().setButtonSubmitVisibility(singlePage);
        getViewState().setIndicatorVisibility(!singlePage);
        for (RatingQuestionType ratingQuestionType : questionTypes) {
            answers.add(new QuestionSurveyRecord(ratingQuestionType));
        }
        getViewState().showSurveyLayout(questionTypes);
    }

    public void sendRating(long bookingId) {
        List<SurveyAnswerRecord> surveyAnswers = new ArrayList<>();
        // Captured by the map step below, so the stored result holds exactly the answers that were
        // sent.
        final ArrayList<QuestionSurveyRecord> nonEmptyAnswers = getNonEmptyAnswers(answers);

        for (QuestionSurveyRecord record : nonEmptyAnswers) {
            surveyAnswers.add(new SurveyAnswerRecord(record.getName(), record.getRating()));
        }
        getViewState().showProgress();
        // Send, then re-read the booking, attach the result and update the database. A failure at
        // any step skips the rest and reaches the error handler, so the server may hold a rating
        // that was never stored locally.
        wsClient.sendRating(comment, bookingId, surveyAnswers)
                .subscribeOn(Schedulers.io())
                .flatMap(sendSurveyResponse -> dbHelper.getBooking(bookingId))
                .map(booking -> {
                    booking.setResultSurveyRecord(new ResultSurveyRecord(nonEmptyAnswers, comment));
                    return booking;
                })
                .flatMap(booking -> dbHelper.updateBooking(booking))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        integer -> {
                            getViewState().hideProgress();
                            getViewState().ratingSent();

                            ApplicationLog.logEvent("Rating_Submit",
                                    new BundleBuilder()
                                            .put("booking_id", bookingId)
                                            .build());
                        },
                        e -> {
                            getViewState().hideProgress();
                            // Errors reaching here are usually BookingException; any other
                            // type is wrapped in one.
                            getViewState().showError(e instanceof BookingException ? (BookingException) e : new BookingException(e));
                        });
    }

    private ArrayList<QuestionSurveyRecord> getNonEmptyAnswers(List<QuestionSurveyRecord> answers) {
        ArrayList<QuestionSurveyRecord> nonEmptyAnswers = new ArrayList<>();

        for (QuestionSurveyRecord questionSurveyRecord : answers) {
            // A rating of 0 means unanswered; ratings 4, 0 and 2 send two records.
            if (questionSurveyRecord.getRating() != 0) {
                nonEmptyAnswers.add(questionSurveyRecord);
            }
        }
        return nonEmptyAnswers;
    }

    public void onRated(int position, int rating, long bookingId) {
        // position must be within answers, or get throws IndexOutOfBoundsException.
        answers.get(position).setRating(rating);
        boolean rated = rating > 0;
        getViewState().setButtonNextEnabled(!propertiesProvider.isDriverRatingMandatory() || rated);
        // Submit is enabled when this rating is positive or the comment has any characters.
        getViewState().setButtonSubmitEnabled(rated || StringUtils.isNotEmpty(comment));
        wasRated = rated;

        // The event name includes the position, so position 2 logs "Rating_2Question".
        ApplicationLog.logEvent(String.format(Locale.getDefault(), "Rating_%dQuestion", position),
                new BundleBuilder()
                        .put("rating", rating)
                        .put("booking_id", bookingId)
                        .build());
    }

    public void onCommentChanged(String comment) {
        this.comment = comment;
        // Here a comment of only whitespace does not count; a positive latest rating still enables
        // Submit.
        getViewState().setButtonSubmitEnabled(StringUtils.isNotBlank(comment) || wasRated);
    }

    public void onPageSelected(int position, boolean islastPage) {
        // The position + 1 check is evaluated before answers.get, so the trailing comment page is
        // never looked up: with 3 answers, position 3 gives 4 > 3 and Next is enabled. On a
        // question page, Next is enabled when rating is optional or that question already has a
        // rating.
        getViewState().setButtonNextEnabled(!propertiesProvider.isDriverRatingMandatory() || position + 1 > answers.size() || answers.get(position).getRating() != 0);
        getViewState().setButtonSubmitVisibility(islastPage);
        getViewState().setButtonNextVisibility(!islastPage);
    }
}
