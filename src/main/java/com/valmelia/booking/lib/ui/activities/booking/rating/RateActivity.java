/*
 * Shows the post-trip rating survey for one booking, whose id comes from an intent extra. On
 * creation it links the two presenters, gives them their dependencies and starts loading booking
 * info and rating questions. Presenter callbacks then fill the driver, vehicle and price views,
 * set the Next, Submit and indicator states and install the pager adapter. Rating and comment
 * events from the pages, page changes and button clicks flow back to RateBookingPresenter. Back
 * moves to the previous page, Skip closes the screen without sending, and an update reloads the
 * booking info.
 */
package com.valmelia.booking.lib.ui.activities.booking.rating;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.bumptech.glide.Glide;
import com.google.inject.Inject;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.model.RatingQuestionType;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.BookingPropertiesProvider;
import com.valmelia.booking.lib.store.database.BookingDataBaseHelper;
import com.valmelia.booking.lib.ui.adapters.SimpleFragmentPagerAdapter;
import com.valmelia.booking.lib.ui.base.BaseActivity;
import com.valmelia.booking.lib.ui.dialogs.AlertDialogFragment;
import com.valmelia.booking.lib.ui.view.EchoToolbar;
import com.valmelia.booking.lib.ui.view.InkPageIndicator;
import com.valmelia.booking.lib.ui.view.NonFocusingScrollView;
import com.valmelia.booking.lib.ui.view.SwitchViewPager;
import com.valmelia.booking.lib.utils.BundleBuilder;
import com.valmelia.booking.lib.utils.Utilities;
import com.valmelia.booking.lib.utils.annotations.BReceiver;
import com.valmelia.booking.lib.utils.format.FormatUtilitiesFactory;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;

import org.apache.commons.collections4.CollectionUtils;

@BReceiver("com.magenta.booking.android.extra.bookings_updated")
public class RateActivity extends BaseActivity implements RatingFragment.OnRatedListener, CommentFragment.OnCommentChangedListener, RateBookingView, DriverPhotoView {

    private static final String TAG = RateActivity.class.getSimpleName();
    public static final String EXTRA_BOOKING_ID = "booking_id";
    public static final int DELAY = 200;

    private NonFocusingScrollView scrollView;
    private Button buttonNext;
    private Button buttonSkip;
    private Button buttonSubmit;
    private SwitchViewPager viewPager;
    private TextView textDriverName, textVehicleName;
    private TextView textTotalValue;
    private ViewGroup priceContainer;
    private InkPageIndicator indicator;
    private CircleImageView imageDriverPhoto;

    /**
     * Zero means the extra was missing; onCreate then finishes the screen.
     */
    private long bookingId;
    /**
     * Null until showSurveyLayout runs after the questions load.
     */
    private SurveyAdapter adapter;
    private EchoToolbar echoToolbar;

    @InjectPresenter
    RateBookingPresenter rateBookingPresenter;
    @InjectPresenter
    DriverPhotoPresenter driverPhotoPresenter;
    @Inject
    private BookingDataBaseHelper dbHelper;
    @Inject
    protected BookingPropertiesProvider propertiesProvider;
    @Inject
    WsClient wsClient;

    /**
     * Callers should pass a nonzero id, because onCreate treats 0 as missing and finishes.
     */
    public static Intent intent(Context context, long bookingId) {
        return new Intent(context, RateActivity.class).putExtra(EXTRA_BOOKING_ID, bookingId);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_rate);
        // attach registers driverPhotoPresenter as a booking-loaded listener, so each booking this
        // presenter loads is also handed to it; attach returns the presenter, so init chains onto
        // it.
        rateBookingPresenter.attach(driverPhotoPresenter).init(dbHelper, propertiesProvider, wsClient, FormatUtilitiesFactory.getDefaultInstance().getFormatUtilities());
        driverPhotoPresenter.init(dbHelper, propertiesProvider, wsClient);
        // Views are looked up before any load starts, so the presenter callbacks find them set;
        // findViews also reads propertiesProvider, so init and injection must come first.
        findViews();
        // The default of 0 is returned when the extra is absent.
        bookingId = getIntent().getLongExtra(EXTRA_BOOKING_ID, 0);
        if (bookingId == 0) {
            finish();
        } else {
            // Both loads run on io threads and report back on the main thread, in either order.
            rateBookingPresenter.loadBookingInfo(bookingId);
            rateBookingPresenter.loadQuestions();
        }
    }

    private void findViews() {
        scrollView = (NonFocusingScrollView) findViewById(R.id.scroll_view);

        buttonNext = (Button) findViewById(R.id.button_next);
        buttonSubmit = (Button) findViewById(R.id.button_submit);
        viewPager = (SwitchViewPager) findViewById(R.id.view_pager);
        textDriverName = (TextView) findViewById(R.id.text_driver_name);
        textVehicleName = (TextView) findViewById(R.id.text_vehicle_name);
        textTotalValue = (TextView) findViewById(R.id.text_total_value);
        priceContainer = (ViewGroup) findViewById(R.id.container_price);
        imageDriverPhoto = (CircleImageView) findViewById(R.id.image_driver_photo);
        indicator = (InkPageIndicator) findViewById(R.id.indicator_view_pager);

        echoToolbar = (EchoToolbar) findViewById(R.id.echo_toolbar);
        echoToolbar.setTitle(getString(R.string.rate_my_journey));
        setSupportActionBar(echoToolbar.getToolbar());

        // Swiping is enabled only when driver rating is not mandatory; otherwise the user moves
        // forward only through Next, which the presenter enables after a rating.
        viewPager.setPagingEnabled(!propertiesProvider.isDriverRatingMandatory());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Example: with 3 questions the adapter has 4 pages, so position 3 is the last
                // page and the presenter shows Submit instead of Next.
                boolean islastPage = position == viewPager.getAdapter().getCount() - 1;
                rateBookingPresenter.onPageSelected(position, islastPage);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        buttonNext.setOnClickListener(v -> viewPager.switchToNextPage());

        // Submit stays disabled until the presenter sees a positive rating or a comment.
        buttonSubmit.setEnabled(false);
        buttonSubmit.setOnClickListener(v -> rateBookingPresenter.sendRating(bookingId));

        // Adds the Skip button layout to the toolbar; the lookup below depends on that layout
        // containing toolbar_button.
        View.inflate(RateActivity.this, R.layout.v_toolbar_button, echoToolbar);
        buttonSkip = (Button) findViewById(R.id.toolbar_button);
        buttonSkip.setOnClickListener(v -> {
            // Records which page the user skipped from, then closes the screen without sending
            // anything.
            ApplicationLog.logEvent("RatingSkip",
                    new BundleBuilder()
                            .put("index", viewPager.getCurrentItem())
                            .put("booking_id", bookingId)
                            .build()
            );
            finish();
        });

        // While the keyboard is open the pager gets a fixed height and the screen scrolls to the bottom
        KeyboardVisibilityEvent.setEventListener(this, isOpen -> {
            LinearLayout.LayoutParams layoutParams;
            if (isOpen) {
                layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, Utilities.dpToPx(200f));
            } else {
                // With the keyboard closed, height 0 with weight 1 lets the pager fill the
                // remaining space again.
                layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
            }
            viewPager.setLayoutParams(layoutParams);
            if (isOpen) {
                // The scroll is posted so that it runs after the new pager height has been laid
                // out.
                scrollView.post(() -> scrollView.fullScroll(View.FOCUS_DOWN));
            }
        });
    }

    @Override
    public void setButtonNextVisibility(boolean visible) {
        buttonNext.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setButtonSubmitVisibility(boolean visible) {
        buttonSubmit.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setButtonNextEnabled(boolean enabled) {
        buttonNext.setEnabled(enabled);
    }

    @Override
    public void setIndicatorVisibility(boolean visible) {
        indicator.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showSurveyLayout(List<RatingQuestionType> questionTypes) {
        adapter = new SurveyAdapter(this, questionTypes);
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
    }

    @Override
    public void setButtonSubmitEnabled(boolean enabled) {
        buttonSubmit.setEnabled(enabled);
    }

    @Override
    public void showPrice(String price) {
        textTotalValue.setText(price);
    }

    @Override
    public void showDriverName(String driverName) {
        textDriverName.setText(driverName);
        textDriverName.setVisibility(View.VISIBLE);
    }

    @Override
    public void showVehicle(String vehicle) {
        textVehicleName.setText(vehicle);
        textVehicleName.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideDriver() {
        textDriverName.setVisibility(View.INVISIBLE);
        imageDriverPhoto.setVisibility(View.INVISIBLE);
    }

    @Override
    public void hideVehicle() {
        textVehicleName.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setPriceVisible(boolean visible) {
        priceContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void onRated(int position, int rating) {
        // Adds bookingId to the fragment's position and rating so the presenter can log the event.
        rateBookingPresenter.onRated(position, rating, bookingId);
    }

    @Override
    public void onCommentChanged(String comment) {
        rateBookingPresenter.onCommentChanged(comment);
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the pages and leaves the screen only from the first page.
        if (viewPager.getCurrentItem() > 0) {
            viewPager.switchToPreviousPage();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void showError(BookingException e) {
        showDialog(new AlertDialogFragment.Builder().exception(e).build());
    }

    @Override
    public void onReceiveUpdate(String action) {
        super.onReceiveUpdate(action);
        // Only the booking info is reloaded; the questions and any answers already given are kept.
        rateBookingPresenter.loadBookingInfo(bookingId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ApplicationLog.logEvent("booking_screen_view",
                new BundleBuilder()
                        .put("screen_name", "Rating_screen")
                        .build());
    }

    @Override
    public void ratingSent() {
        // Finishes first and then hides the keyboard so it does not stay open over the screen
        // underneath.
        finish();
        Utilities.hideKeyboard(this);
    }

    @Override
    public void showDriverPhoto(byte[] image) {
        // Glide decodes the byte array off the main thread and puts the result into the circular
        // image view.
        Glide.with(this)
                .asBitmap()
                .load(image)
                .into(imageDriverPhoto);
    }

    @Override
    public void disableDriverPhoto() {

    }

    /**
     * Builds every page fragment up front in the constructor, and getCount must match the size of
     * that list.
     */
    public class SurveyAdapter extends SimpleFragmentPagerAdapter {

        List<RatingQuestionType> questionTypes;
        List<Fragment> fragments = new ArrayList<>();

        public SurveyAdapter(FragmentActivity activity, List<RatingQuestionType> questionTypes) {
            super(activity.getSupportFragmentManager());
            this.questionTypes = questionTypes;
            // A single question shares its page with the comment; otherwise one page per question plus a comment page
            if (questionTypes.size() == 1) {
                // One question gets a single combined page; onQuestionsLoaded treats this case as
                // single-page, showing Submit and hiding Next.
                fragments.add(CommentAndRatingFragment.newInstance(questionTypes.get(0), RateActivity.this, RateActivity.this));
            } else {
                for (int i = 0; i < questionTypes.size(); i++) {
                    // The index is passed so the fragment's onRated reports the position that the
                    // presenter uses to index its answers list.
                    fragments.add(RatingFragment.newInstance(questionTypes.get(i), i, RateActivity.this));
                }
                // With zero questions this comment page is the only page.
                fragments.add(CommentFragment.newInstance(RateActivity.this));
            }
        }

        @Override
        public int getCount() {
            // Null or empty gives 1 and one question gives 1; n questions give n + 1, so 3
            // questions give 4 pages. This matches the fragments list, except that a null list
            // already fails in the constructor.
            return CollectionUtils.isEmpty(questionTypes) || questionTypes.size() == 1 ? 1 : questionTypes.size() + 1;
        }

        @Override
        public Fragment getItem(int position) {

            // Returns the prebuilt fragment; position must be below getCount.
            return fragments.get(position);
        }
    }
}
