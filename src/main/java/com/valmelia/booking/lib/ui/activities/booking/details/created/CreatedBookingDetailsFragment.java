/*
 * Shows a booking that has already been created: its map, status, driver card, price, passengers,
 * stops and action buttons. Three injected presenters drive the screen through the many show and
 * set methods. onCreate initialises them, and onCreateView binds the views and sets up the
 * toolbar, scroll animations and map. onViewCreated hands over the booking id. Map drawing waits
 * until the map is ready and its view has been laid out. Dialogs are added to a child container
 * under one shared tag and back stack, and onBackPressed closes an expanded photo first, then an
 * open dialog.
 */
package com.valmelia.booking.lib.ui.activities.booking.details.created;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.inject.Inject;
import com.jakewharton.rxbinding.view.RxView;
import com.valmelia.booking.lib.NavigationManager;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingStop;
import com.valmelia.booking.lib.model.MapPoint;
import com.valmelia.booking.lib.model.Reference;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.BookingPropertiesProvider;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.services.sync.SyncProcessor;
import com.valmelia.booking.lib.store.database.BookingDataBaseHelper;
import com.valmelia.booking.lib.ui.activities.OnBackPressedListener;
import com.valmelia.booking.lib.ui.activities.booking.details.BookingDetailsActivity;
import com.valmelia.booking.lib.ui.activities.booking.details.BookingDetailsPresenter;
import com.valmelia.booking.lib.ui.activities.booking.details.BookingDetailsReferencesAdapter;
import com.valmelia.booking.lib.ui.activities.booking.details.BookingDetailsView;
import com.valmelia.booking.lib.ui.activities.booking.details.StopAdapter;
import com.valmelia.booking.lib.ui.activities.booking.details.confirm.FullScreenTextActivity;
import com.valmelia.booking.lib.ui.activities.booking.rating.DriverPhotoPresenter;
import com.valmelia.booking.lib.ui.activities.booking.rating.DriverPhotoView;
import com.valmelia.booking.lib.ui.activities.booking.rating.RateActivity;
import com.valmelia.booking.lib.ui.activities.booking.receipt.ReceiptActivity;
import com.valmelia.booking.lib.ui.base.OnBackPressListenerFragment;
import com.valmelia.booking.lib.ui.dialogs.AlertDialogFragment;
import com.valmelia.booking.lib.ui.dialogs.BookingOptionsDialogFragment;
import com.valmelia.booking.lib.ui.dialogs.DialogOptions;
import com.valmelia.booking.lib.ui.dialogs.FullScreenDialogFragment;
import com.valmelia.booking.lib.ui.view.ButtonItem;
import com.valmelia.booking.lib.ui.view.EchoToolbar;
import com.valmelia.booking.lib.ui.view.GoogleMapRenderer;
import com.valmelia.booking.lib.utils.AppBarLayoutHelper;
import com.valmelia.booking.lib.utils.ClientLinkURLSpan;
import com.valmelia.booking.lib.utils.FieldManager;
import com.valmelia.booking.lib.utils.LinkTouchMovementMethod;
import com.valmelia.booking.lib.utils.TextViewUtils;
import com.valmelia.booking.lib.utils.ui.UiUtils;
import com.valmelia.booking.lib.utils.Utilities;
import com.valmelia.booking.lib.utils.annotations.BReceiver;
import com.valmelia.booking.lib.utils.format.FormatUtilitiesFactory;
import com.valmelia.booking.lib.utils.rx.Transformers;
import com.sdoward.rxgooglemap.MapObservableProvider;

import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.subjects.BehaviorSubject;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;

/**
 * onReceiveUpdate passes each update it receives to the created-booking presenter after the base
 * class has handled it.
 */
@BReceiver("com.magenta.booking.android.extra.bookings_updated")
public class CreatedBookingDetailsFragment extends OnBackPressListenerFragment implements BookingDetailsView, DriverPhotoView, CreatedBookingView, OnBackPressedListener,
        BookingOptionsDialogFragment.OnBookingOptionClickedListener {

    /**
     * This is in dp. It is turned into pixels with dpToPx each time the camera is fitted to route
     * or stop bounds.
     */
    private static final int MAP_BOUNDS_PADDING = 50;
    /**
     * This is the scroll percentage at which the driver avatar shrinks away (at or above) and
     * reappears (below).
     */
    private static final int PERCENTAGE_TO_ANIMATE_AVATAR = 80;

    /**
     * These are the button ids returned as `which` by the cancel dialogs. Only CANCEL_YES leads to
     * a presenter call, and choosing CANCEL_NO just leaves the dialog's callback with nothing to
     * do.
     */
    private static final int CANCEL_YES = 0;
    private static final int CANCEL_NO = 1;
    private static final int REQUEST_CODE_RATING = 8;

    /**
     * These have the same values as CANCEL_YES and CANCEL_NO, which is harmless because each
     * dialog gets its own callback.
     */
    private static final int TRY_AGAIN = 0;
    private static final int CANCEL_TRY_AGAIN = 1;

    /**
     * On recreation, and in onMapReady, the map fragment is found again by this tag.
     */
    public static final String TAG_MAP_FRAGMENT = SupportMapFragment.class.getName();
    /**
     * This tag is shared by all dialogs shown through showInDialogContainer. onBackPressed relies on it to
     * find one to close.
     */
    public static final String TAG_DIALOG = "dialog_";

    /**
     * onActivityResult acts only on the return, repeat and rating codes. The edit and receipt
     * results go to the default branch, which calls super.
     */
    private static final int REQUEST_CODE_BOOKING_EDIT = 9;
    private static final int REQUEST_CODE_RECEIPT = 10;
    private static final int REQUEST_CODE_BOOKING_REPEAT = 11;
    private static final int REQUEST_CODE_BOOKING_RETURN = 12;

    @InjectPresenter
    BookingDetailsPresenter bookingDetailsPresenter;

    @InjectPresenter
    CreatedBookingPresenter createdBookingPresenter;

    @InjectPresenter
    DriverPhotoPresenter driverPhotoPresenter;

    @Inject
    BookingDataBaseHelper bookingDataBaseHelper;

    @Inject
    WsClient wsClient;

    @Inject
    BookingPropertiesProvider propertiesProvider;

    @Inject
    SyncProcessor syncProcessor;

    @Inject
    LoginManager loginManager;

    @Inject
    GoogleMapRenderer googleMapRenderer;

    private View driverPhotoPadding;
    private ImageView driverPhotoImage;
    private ImageView driverPhotoExpandedImage;

    private MapObservableProvider mapObservableProvider;
    private TextView driverNameView;
    private TextView vehicleNameView;
    private TextView vehicleRegNumberView;
    private MaterialRatingBar ratingView;

    private EchoToolbar toolbar;

    private TextView textLoyaltyCardAmountSmall;
    private TextView textFareAmount;
    private TextView textLoyaltyCardAmount;
    private ViewGroup fareAndLoyaltyContainer;
    private ViewGroup loyaltyCardFilledContainer;
    private ViewGroup finalPriceContainer;
    private TextView finalPriceView;
    private TextView finalPriceWithoutDiscountView;
    private TextView departureAirportView;
    private TextView bookerNameView;
    private TextView bookerPhoneView;
    private TextView bookerMailView;
    private TextView priceLabel;
    private View bookingNote;

    private TextView cancelledStatusView;
    private TextView flightStatusView;
    private View informationCard;
    private TextView bookingStatusView;
    private TextView confirmationNoteView;

    private ViewGroup passengerContainer;
    private TextView passengersView;
    private ViewGroup bookingPassengersContainer;
    private ViewGroup bookingServiceContainer;
    private TextView bookingServiceNameView;
    private TextView bookingServiceDescriptionView;
    private ViewGroup bookerContainer;
    private ViewGroup methodOfPaymentContainer;
    private ImageView methodOfPaymentIcon;
    private ImageView creditCardProvider;
    private TextView methodOfPaymentView;
    private ViewGroup pickupLocationContainer;
    private TextView textPickupLocation;
    private TextView textReadMore;
    private ViewGroup regularPickupTimeContainer;
    private ViewGroup pickupTimeContainer;

    private TextView flightTimeView;
    private TextView flightInformationView;
    private TextView flightExtraTimeView;

    private ViewGroup flightInformationContainer;

    private TextView pickupTimeView;
    private ImageView pickupTimeIcon;

    private ViewGroup addStopOrNotesContainer;
    private ViewGroup addExtrasContainer;
    private TextView addExtrasView;
    private TextView bookingExtrasView;
    private TextView bookingNotesView;
    private TextView addStopView;
    private TextView addNoteView;
    private TextView orLabelView;
    private ViewGroup bookingNotesContainer;
    private ViewGroup addNoteContainer;
    private TextView bookingMoreVehiclesNote;
    private ViewGroup bookerPassportContainer;
    private TextView bookerPassportView;
    private FieldManager bookerPassportFieldManager;

    private DriverPhotoAnimator driverPhotoAnimator;

    /**
     * These flags hold the state the avatar and info card were last animated to. They keep each
     * animation from being restarted on every offset callback.
     */
    private boolean avatarShown = true;
    private boolean infoCardShown = true;

    /**
     * Each global layout of the map view pushes a value into this subject. As a BehaviorSubject it
     * replays the latest value to new subscribers, so map work requested after layout can run at
     * once.
     */
    @NonNull
    private BehaviorSubject<Void> mapLayoutFinishedObservable = BehaviorSubject.create();

    /**
     * These pin bitmap sizes and text positions are converted from dp to pixels once, when the
     * class loads.
     */
    private static final int WIDTH = Utilities.dpToPx(51f);
    private static final int HEIGHT = Utilities.dpToPx(60f);
    private static final int TIME_TEXT_SIZE = Utilities.dpToPx(24);
    private static final int MIN_TEXT_SIZE = Utilities.dpToPx(10);
    private static final int TIME_LONG_TEXT_SIZE = Utilities.dpToPx(15);
    private static final int TIME_Y = Utilities.dpToPx(26);
    private static final int MIN_TEXT_Y = Utilities.dpToPx(38);
    private TextView textPassengersAndExtrasTitle;
    private RecyclerView referencesRecyclerView;
    private BookingDetailsReferencesAdapter bookingDetailsReferencesAdapter;
    private RecyclerView stopsRecyclerView;
    private StopAdapter stopAdapter;
    private ViewGroup referencesContainer;
    /**
     * The list holds the markers of the last rendered route or stops. clearMarkers removes and
     * empties it, and the render methods replace it.
     */
    private List<Marker> routeMarkers = new ArrayList<>();

    /**
     * This is null when the host activity has no support action bar, so every use checks for null
     * first.
     */
    @Nullable
    private ActionBar nativeToolbar;
    private Button shareTrackingButton;
    private Button rateBookingButton;
    private Button callButton;
    private Button cancelButton;

    private View topDetailsDivider;
    private View rateDivider;
    private View cancelDivider;
    private View shareTrackingDivider;
    private View callButtonDivider;
    private AppBarLayout appBarLayout;
    /**
     * The app bar's total scroll range, cached. It can read 0 before layout, so the offset
     * listener reads it again while it is 0.
     */
    private int mMaxScrollSize;
    private View driverSearchProgress;

    public static final String ARG_BOOKING_ID = "arg_booking_id";

    /**
     * The booking id travels in the arguments so it survives recreation. onViewCreated reads it
     * back under ARG_BOOKING_ID.
     */
    public static CreatedBookingDetailsFragment newInstance(long bookingId) {

        Bundle bundle = new Bundle();
        bundle.putLong(ARG_BOOKING_ID, bookingId);

        CreatedBookingDetailsFragment fragment = new CreatedBookingDetailsFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The presenter fields are used right after this call, so they must already be bound by
        // then.
        super.onCreate(savedInstanceState);

        bookingDetailsPresenter.init(propertiesProvider,
                FormatUtilitiesFactory.getDefaultInstance().getFormatUtilities(), loginManager);
        // The other two presenters are attached to the created-booking presenter before its init
        // is called.
        createdBookingPresenter.attachBookingDetailsPresenter(bookingDetailsPresenter)
                .attachPhotoPresenter(driverPhotoPresenter)
                .init(loginManager, wsClient, bookingDataBaseHelper, syncProcessor, propertiesProvider);
        driverPhotoPresenter.init(bookingDataBaseHelper, propertiesProvider, wsClient);
        // Without this, onCreateOptionsMenu is not called. setToolbarNavigationVisible turns it on
        // and off later.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.f_booking, container, false);
        injectViews(view, savedInstanceState);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_booking_details, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_more) {
            createdBookingPresenter.onOptionsClick();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds every view field and wires up the toolbar, the scroll-driven animations, the map
     * fragment and the button clicks. The views must be found before the listeners that use them
     * are set.
     */
    private void injectViews(View view, Bundle savedInstanceState) {
        View container = view.findViewById(R.id.container);
        stopsRecyclerView = view.findViewById(R.id.stops);
        // With nested scrolling off, the stop list moves with the outer scrolling layout instead
        // of scrolling by itself.
        stopsRecyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
        stopsRecyclerView.setLayoutManager(layoutManager);
        stopAdapter = new StopAdapter(false);
        stopsRecyclerView.setAdapter(stopAdapter);
        referencesRecyclerView = view.findViewById(R.id.references);
        referencesRecyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        bookingDetailsReferencesAdapter = new BookingDetailsReferencesAdapter(false);
        referencesRecyclerView.setAdapter(bookingDetailsReferencesAdapter);
        passengerContainer = view.findViewById(R.id.passenger_container);
        bookingServiceContainer = view.findViewById(R.id.booking_service_container);
        bookerContainer = view.findViewById(R.id.booker_container);
        methodOfPaymentContainer = view.findViewById(R.id.method_of_payment_container);
        regularPickupTimeContainer = view.findViewById(R.id.regular_pickup_time_container);
        pickupTimeContainer = view.findViewById(R.id.pickup_time_container);
        flightTimeView = view.findViewById(R.id.flight_time);
        addExtrasContainer = view.findViewById(R.id.add_extras);
        bookingExtrasView = view.findViewById(R.id.booking_extras);
        bookingMoreVehiclesNote = view.findViewById(R.id.booking_more_vehicles_note);
        // The note text is fixed once here. It comes from a string resource run through
        // getMessageWithPhone.
        bookingMoreVehiclesNote.setText(FormatUtilitiesFactory.getDefaultInstance().getFormatUtilities().getMessageWithPhone(R.string.booking_more_vehicles_note));
        addNoteContainer = view.findViewById(R.id.container_add_note);
        addStopView = view.findViewById(R.id.add_stop);
        addNoteView = view.findViewById(R.id.add_note);
        orLabelView = view.findViewById(R.id.text_or_label);
        bookingNotesContainer = view.findViewById(R.id.container_booking_notes);
        bookingNotesView = view.findViewById(R.id.booking_notes);
        flightInformationContainer = view.findViewById(R.id.flight_information_container);
        referencesContainer = view.findViewById(R.id.references_container);
        flightInformationView = view.findViewById(R.id.flight_information);
        flightExtraTimeView = view.findViewById(R.id.flight_extra_time);
        pickupTimeView = view.findViewById(R.id.pickup_time);
        pickupTimeIcon = view.findViewById(R.id.ic_pickup_time);
        passengersView = view.findViewById(R.id.passengers);
        finalPriceContainer = view.findViewById(R.id.layout_final_price);
        methodOfPaymentView = view.findViewById(R.id.method_of_payment);
        methodOfPaymentIcon = view.findViewById(R.id.ic_method_of_payment);
        creditCardProvider = view.findViewById(R.id.credit_card_provider);
        addExtrasView = view.findViewById(R.id.add_extras_text);
        addStopOrNotesContainer = view.findViewById(R.id.layout_add_stop_or_notes);
        bookingServiceNameView = view.findViewById(R.id.booking_service_name);
        bookingServiceDescriptionView = view.findViewById(R.id.booking_service_description);
        bookerNameView = view.findViewById(R.id.booker_name);
        bookerPhoneView = view.findViewById(R.id.booker_phone);
        bookerMailView = view.findViewById(R.id.booker_mail);
        confirmationNoteView = view.findViewById(R.id.confirmation_note);
        // Only the top padding changes: it is set to 0 dp, and the other sides keep their layout
        // values.
        confirmationNoteView.setPadding(confirmationNoteView.getPaddingLeft(), Utilities.dpToPx(0f), confirmationNoteView.getPaddingRight(), confirmationNoteView.getPaddingBottom());
        //For handling of links
        confirmationNoteView.setMovementMethod(LinkMovementMethod.getInstance());
        bookingPassengersContainer = view.findViewById(R.id.booking_passengers_container);
        shareTrackingButton = view.findViewById(R.id.button_share_tracking);
        callButton = view.findViewById(R.id.button_call_us);
        cancelButton = view.findViewById(R.id.button_cancel);
        rateBookingButton = view.findViewById(R.id.button_rate_journey);
        priceLabel = view.findViewById(R.id.label_price);
        bookingNote = view.findViewById(R.id.booking_note);
        driverPhotoImage = view.findViewById(R.id.image_driver_photo);
        informationCard = view.findViewById(R.id.card_information);
        driverPhotoExpandedImage = view.findViewById(R.id.expanded_image);
        driverNameView = view.findViewById(R.id.text_driver_name);
        vehicleNameView = view.findViewById(R.id.text_name_vehicle);
        vehicleRegNumberView = view.findViewById(R.id.text_reg_number_vehicle);
        ratingView = view.findViewById(R.id.rating_bar);
        finalPriceView = view.findViewById(R.id.text_final_price);
        finalPriceWithoutDiscountView = view.findViewById(R.id.text_final_price_without_discount);
        loyaltyCardFilledContainer = view.findViewById(R.id.container_loyalty_card_filled);
        fareAndLoyaltyContainer = view.findViewById(R.id.container_fare_and_loyalty);
        textLoyaltyCardAmount = view.findViewById(R.id.text_loyalty_card_amount);
        textFareAmount = view.findViewById(R.id.text_fare_amount);
        textLoyaltyCardAmountSmall = view.findViewById(R.id.text_loyalty_card_amount_small);
        bookingStatusView = view.findViewById(R.id.text_booking_status);
        cancelledStatusView = view.findViewById(R.id.text_status_cancelled);
        driverPhotoPadding = view.findViewById(R.id.driver_photo_padding);
        topDetailsDivider = view.findViewById(R.id.divider_top_details);
        // Clearing the tag keeps this divider out of a lookup by tag such as setDividersVisible,
        // so only its own setter controls it. The same holds for the four dividers below.
        topDetailsDivider.setTag(null);
        rateDivider = view.findViewById(R.id.divider_rate);
        rateDivider.setTag(null);
        cancelDivider = view.findViewById(R.id.divider_cancel);
        cancelDivider.setTag(null);
        shareTrackingDivider = view.findViewById(R.id.divider_share_tracking);
        shareTrackingDivider.setTag(null);
        callButtonDivider = view.findViewById(R.id.divider_call_us);
        callButtonDivider.setTag(null);
        bookerPassportContainer = view.findViewById(R.id.booker_passport_container);
        bookerPassportView = view.findViewById(R.id.text_passport);
        iconPassportError = view.findViewById(R.id.icon_passport_error);
        iconPassportEmpty = view.findViewById(R.id.icon_passport_empty);
        // The passport field manager switches between the empty and error icons declared at the
        // end of the class. showPassport and showPassportError drive it.
        bookerPassportFieldManager = FieldManager.create(bookerPassportView, false, iconPassportEmpty, iconPassportError);
        textPassengersAndExtrasTitle = view.findViewById(R.id.header_passengers_and_extras);
        departureAirportView = view.findViewById(R.id.flight_extra_departure);
        flightStatusView = view.findViewById(R.id.flight_extra_status);
        pickupLocationContainer = view.findViewById(R.id.container_pickup_location);
        textPickupLocation = view.findViewById(R.id.text_pickup_location);
        textReadMore = view.findViewById(R.id.text_read_more);
        driverSearchProgress = view.findViewById(R.id.driver_search_progress);

        toolbar = view.findViewById(R.id.echo_toolbar);
        // The toolbar must be set as the support action bar before it is read back on the next
        // step.
        getBaseActivity().setSupportActionBar(toolbar.getToolbar());

        nativeToolbar = getBaseActivity().getSupportActionBar();

        if (nativeToolbar != null) {
            nativeToolbar.setDisplayShowHomeEnabled(true);
            nativeToolbar.setDisplayHomeAsUpEnabled(true);
            nativeToolbar.setDisplayShowTitleEnabled(false);
        }

        toolbar.setupToolbarForFullscreen();

        setupCollapsingToolbarLayout(view);

        appBarLayout = view.findViewById(R.id.app_bar_layout);
        // When the app bar is fully collapsed the toolbar turns solid white. In any other state it
        // gets the gradient drawable.
        AppBarLayoutHelper.wrap(appBarLayout).addStateListener(state -> {
            if (state == AppBarLayoutHelper.StateListener.State.COLLAPSED) {
                toolbar.setBackgroundColor(Color.WHITE);
            } else {
                toolbar.setBackgroundDrawable(ContextCompat.getDrawable(appBarLayout.getContext(), R.drawable.toolbar_gradient_background));
            }
        });

        CollapsingToolbarLayout.LayoutParams infoCardLayoutParams = (CollapsingToolbarLayout.LayoutParams) informationCard.getLayoutParams();

        // The info card's top margin is toolbar height plus status bar height, so it sits just
        // below both.
        int paddingViaCode = getResources().getDimensionPixelSize(R.dimen.toolbar_height) + getResources().getDimensionPixelSize(R.dimen.statusbar_height);

        infoCardLayoutParams.setMargins(infoCardLayoutParams.leftMargin, paddingViaCode, infoCardLayoutParams.rightMargin,
                infoCardLayoutParams.bottomMargin);

        informationCard.setLayoutParams(infoCardLayoutParams);

        // The offset is turned into a whole percentage of the scroll range. For example, an offset
        // of -240 with a range of 300 gives 240*100/300 = 80, which hides the avatar and, being
        // above 0, hides the info card.
        appBarLayout.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> {
            if (mMaxScrollSize == 0)
                mMaxScrollSize = appBarLayout.getTotalScrollRange();

            int currentScrollPercentage = (Math.abs(verticalOffset)) * 100 / mMaxScrollSize;

            animateInfoCard(currentScrollPercentage);
            animateDriverImage(currentScrollPercentage);
        });

        // This read can give 0 before the layout pass, which is why the listener above reads the
        // range again while it is 0.
        mMaxScrollSize = appBarLayout.getTotalScrollRange();

        driverPhotoAnimator = new DriverPhotoAnimator(container);

        SupportMapFragment mapFragment;

        // On first creation the map fragment is added with commitNow, so it exists before
        // MapObservableProvider wraps it. After recreation the restored fragment is found by tag
        // instead, so no second copy is added.
        if (savedInstanceState == null) {
            //noinspection ResourceType
            mapFragment = SupportMapFragment.newInstance();
            getChildFragmentManager().beginTransaction().add(R.id.map_container, mapFragment, TAG_MAP_FRAGMENT).commitNow();
        } else {
            mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentByTag(TAG_MAP_FRAGMENT);
        }
        mapObservableProvider = new MapObservableProvider(mapFragment);

        // Each click stream goes through applySingleClick and then calls one presenter method. The
        // driver photo click instead zooms the thumbnail into the expanded image.
        RxView.clicks(shareTrackingButton).compose(Transformers.applySingleClick()).subscribe(aVoid -> createdBookingPresenter.onShareTrackingClick());

        RxView.clicks(callButton).compose(Transformers.applySingleClick()).subscribe(aVoid -> createdBookingPresenter.onCallClick());

        RxView.clicks(cancelButton).compose(Transformers.applySingleClick()).subscribe(aVoid -> createdBookingPresenter.onCancelClick());

        RxView.clicks(rateBookingButton).compose(Transformers.applySingleClick()).subscribe(aVoid -> createdBookingPresenter.onRateBookingClick());

        RxView.clicks(driverPhotoImage).compose(Transformers.applySingleClick()).subscribe(aVoid -> driverPhotoAnimator.zoomImageFromThumb(driverPhotoImage, driverPhotoExpandedImage));
    }

    private void animateDriverImage(int currentScrollPercentage) {
        // The two flags give the animations hysteresis. Only the hide branch accepts exactly 80
        // percent, and each branch runs only when the state actually flips, so repeated offset
        // callbacks do not restart the animation.
        if (currentScrollPercentage >= PERCENTAGE_TO_ANIMATE_AVATAR && avatarShown) {
            avatarShown = false;

            driverPhotoImage.animate()
                    .scaleY(0).scaleX(0)
                    .setDuration(200)
                    .withEndAction(() -> driverPhotoImage.setVisibility(GONE))
                    .start();

            // The progress indicator and padding animations are not started with start(). A
            // ViewPropertyAnimator starts on its own on the next frame. The padding shrinks only
            // vertically.
            driverSearchProgress.animate().scaleX(0).scaleY(0).setDuration(200);
            driverPhotoPadding.animate().scaleY(0).setDuration(200).start();
        }

        if (currentScrollPercentage < PERCENTAGE_TO_ANIMATE_AVATAR && !avatarShown) {
            avatarShown = true;

            driverPhotoImage.animate()
                    .scaleY(1).scaleX(1)
                    .withStartAction(() -> driverPhotoImage.setVisibility(VISIBLE))
                    .start();

            driverSearchProgress.animate().scaleX(1).scaleY(1);
            driverPhotoPadding.animate().scaleY(1).start();
        }
    }

    /**
     * The card hides as soon as the offset is above 0 and comes back only at exactly 0. After
     * fading out it is scaled to 0 at once, and before fading in it is scaled back to 1 at once.
     */
    private void animateInfoCard(int currentScrollPercentage) {
        if (currentScrollPercentage > 0 && infoCardShown) {
            infoCardShown = false;

            informationCard.animate()
                    .alpha(0)
                    .setDuration(200)
                    .withEndAction(() -> informationCard.animate().scaleY(0).scaleX(0).setDuration(0))
                    .start();

        }

        if (currentScrollPercentage == 0 && !infoCardShown) {
            infoCardShown = true;

            informationCard.animate()
                    .alpha(1)
                    .setDuration(200)
                    .withStartAction(() -> informationCard.animate().scaleX(1).scaleY(1).setDuration(0))
                    .start();

        }
    }

    private void setupCollapsingToolbarLayout(View view) {
        // Only on API 23 and above is the collapsed height set to status bar plus toolbar height,
        // so the layout stops collapsing below the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            CollapsingToolbarLayout collapsingToolbarLayout = view.findViewById(R.id.collapsing_toolbar);
            int height = getResources().getDimensionPixelSize(R.dimen.statusbar_height) + getResources().getDimensionPixelSize(R.dimen.toolbar_height);
            collapsingToolbarLayout.setMinimumHeight(height);
        }
    }

    @Override
    public void setToolbarText(String text) {
        toolbar.setTitle(text);
    }

    @Override
    public void openPickupScreen() {
        startActivity(NavigationManager.getHomeIntent(getBaseActivity()));
    }

    @Override
    public void showCancelDialog(String header, String message) {
        // The callback acts only on CANCEL_YES. Any other button, including "keep booking", calls
        // nothing on the presenter.
        FullScreenDialogFragment dialogFragment = FullScreenDialogFragment.newInstance(
                DialogOptions.create().setMessage(message)
                        .setTitle(header)
                        .addButton(new ButtonItem(getString(R.string.cancel_booking), CANCEL_YES))
                        .addButton(new ButtonItem(getString(R.string.keep_booking), CANCEL_NO)),
                which -> {
                    if (which == CANCEL_YES) {
                        createdBookingPresenter.onCancelBookingConfirmClicked();
                    }
                });

        showInDialogContainer(dialogFragment);
    }

    @Override
    public void clearMap() {
        googleMapRenderer.clearMap();
    }

    @Override
    public void showDriverName(String name) {
        TextViewUtils.setTextOrHide(driverNameView, name);
    }

    @Override
    public void showVehicleName(String name) {
        TextViewUtils.setTextOrHide(vehicleNameView, name);
    }

    @Override
    public void showVehicleRegNumber(String num) {
        TextViewUtils.setTextOrHide(vehicleRegNumberView, num);
    }

    /**
     * One flag sets the same visibility on all five driver views.
     */
    @Override
    public void setDriverDetailsVisible(boolean visible) {
        int visibility = visible ? VISIBLE : GONE;
        driverNameView.setVisibility(visibility);
        vehicleNameView.setVisibility(visibility);
        vehicleRegNumberView.setVisibility(visibility);
        driverPhotoImage.setVisibility(visibility);
        driverPhotoPadding.setVisibility(visibility);
    }

    /**
     * Builds the pin image. The icon is drawn at the origin, the time is centred at x = WIDTH / 2
     * with baseline TIME_Y, and the upper-cased unit is drawn below it at MIN_TEXT_Y in the
     * smaller size. WIDTH / 2 is integer division.
     */
    private Bitmap getPickupBitmap(String time, String unit, int icon, int colorStateListId) {
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        // The id is passed to ContextCompat.getColor, so it must name a color resource.
        paint.setColor(ContextCompat.getColor(getContext(), colorStateListId));
        Bitmap iconBitmap = Utilities.getBitmapFromDrawable(getContext(), icon);
        canvas.drawBitmap(iconBitmap, 0, 0, paint);

        paint.setTextSize(TIME_TEXT_SIZE);
        paint.setTypeface(TypefaceUtils.load(getBaseActivity().getAssets(), "fonts/realist_medium.otf"));
        paint.setTextAlign(Paint.Align.CENTER);
        // Times of three or more characters use the smaller size. For example, "7" is drawn at 24
        // dp and "120" at 15 dp.
        if (time.length() >= 3) {
            paint.setTextSize(TIME_LONG_TEXT_SIZE);
        }
        canvas.drawText(time, WIDTH / 2, TIME_Y, paint);

        paint.setTextSize(MIN_TEXT_SIZE);
        canvas.drawText(unit.toUpperCase(), WIDTH / 2, MIN_TEXT_Y, paint);
        return bitmap;
    }

    @Override
    public void setShareTrackingLinkVisible(boolean isVisible) {
        shareTrackingButton.setVisibility(isVisible ? VISIBLE : GONE);
    }

    @Override
    public void setRateButtonVisible(boolean visible) {
        rateBookingButton.setVisibility(visible ? VISIBLE : GONE);
        rateDivider.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void setRatingVisible(boolean visible) {
        ratingView.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void showPinWithEta(String time, MapPoint driverPosition, Double pickupLatitude, Double pickupLongitude) {
        // The unit drawn under the time is the localized R.string.min text.
        showPin(driverPosition, pickupLatitude, pickupLongitude, getPickupBitmap(time, getString(R.string.min), R.drawable.ic_pin_pickup, R.color.map_selector_text_color));
    }

    @Override
    public void showPinWithoutEta(MapPoint location) {
        // The old route markers are removed at once, but the driver marker is added only after the
        // first emission of the map-ready-and-laid-out stream.
        clearMarkers();

        getMapLaidOutObservable()
                .first()
                .subscribe(googleMap -> googleMapRenderer.addDriverMarker(googleMap, location));
    }

    public void showPin(@NonNull final MapPoint driverPosition, final Double pickupLatitude, final Double pickupLongitude, final Bitmap bitmap) {
        // Old markers are removed at once. The new driver and pickup markers are added on the
        // first emission, which can come later if the map is not ready or laid out yet.
        clearMarkers();

        getMapLaidOutObservable()
                .first()
                .subscribe(googleMap -> googleMapRenderer.addMarkers(googleMap, driverPosition, pickupLatitude, pickupLongitude, bitmap));
    }

    @Override
    public void showRating(float rating, String ratingComment) {
        // ratingComment is accepted but not shown. Only the star value reaches the rating bar.
        ratingView.setRating(rating);
    }

    @Override
    public void setBookingStatusVisible(boolean visible) {
        bookingStatusView.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void showBookingStatus(String text) {
        bookingStatusView.setText(text);
    }

    @Override
    public void setBookingStatusBackground(@DrawableRes int resId) {
        bookingStatusView.setBackgroundResource(resId);
    }

    @Override
    public void setBookingStatusTextColor(int color) {
        bookingStatusView.setTextColor(ContextCompat.getColor(getContext(), color));
    }

    @Override
    public void setFinalPriceVisible(boolean isVisible) {
        finalPriceContainer.setVisibility(isVisible ? VISIBLE : GONE);
    }

    @Override
    public void setFlighStatusVisible(boolean isVisible) {
        flightStatusView.setVisibility(isVisible ? VISIBLE : GONE);
    }

    @Override
    public void showFinalPrice(String finalPrice) {
        finalPriceView.setText(finalPrice);
    }

    @Override
    public void openRatingScreen(long bookingId) {
        startActivityForResult(RateActivity.intent(getActivity(), bookingId), REQUEST_CODE_RATING);
    }

    @Override
    public void setShareTrackingDividerVisible(boolean visible) {
        shareTrackingDivider.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void setCancelledStatusVisible(boolean visible) {
        cancelledStatusView.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void showCancelledStatus(String text) {
        cancelledStatusView.setText(text);
    }

    @Override
    public void openOptionsMenu(boolean canSendReceipt, boolean canEdit, boolean canCancel) {
        // The options dialog is given this fragment as its listener, so its choices come back
        // through onBookingOptionClicked.
        showInDialogContainer(BookingOptionsDialogFragment.Companion.newInstance(canSendReceipt, canEdit, canCancel, this));
    }

    @Override
    public void openSendReceiptScreen(@Nullable String email, @Nullable Long bookingId, boolean needToShowClientPhone) {
        startActivityForResult(ReceiptActivity.intent(getActivity(), email, bookingId, needToShowClientPhone), REQUEST_CODE_RECEIPT);
    }

    @Override
    public void openBookingEditor(Booking booking) {
        // Editing, repeating and returning all open the same editor intent with the same flag.
        // Only the request code tells their results apart in onActivityResult.
        startActivityForResult(BookingDetailsActivity.intent(getBaseActivity(), booking, true), REQUEST_CODE_BOOKING_EDIT);
    }

    @Override
    public void repeatBooking(Booking booking) {
        startActivityForResult(BookingDetailsActivity.intent(getBaseActivity(), booking, true), REQUEST_CODE_BOOKING_REPEAT);
    }

    @Override
    public void returnBooking(Booking booking) {
        startActivityForResult(BookingDetailsActivity.intent(getBaseActivity(), booking, true), REQUEST_CODE_BOOKING_RETURN);
    }

    @Override
    public void showModalError(BookingException bookingException, String header) {
        FullScreenDialogFragment fragment = FullScreenDialogFragment.newInstance(DialogOptions.create().setException(bookingException).setTitle(header), null);
        showInDialogContainer(fragment);
    }

    @Override
    public void shareLink(String link) {
        Utilities.launchShareIntent(getBaseActivity(), link);
    }

    private void clearMarkers() {
        for (Marker marker : routeMarkers) {
            marker.remove();
        }
        routeMarkers.clear();
    }

    public void clearRoute() {
        googleMapRenderer.clearRoute();
    }

    @Override
    public void setAddStopOrNotesVisible(boolean visible) {
        addStopOrNotesContainer.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void setDividersVisible(boolean isVisible) {
        //Do not consider top FIRST FOUND dividers
        for (View divider : Utilities.getViewsByTag((ViewGroup) getView(), getString(R.string.tag_divider))) {
            divider.setVisibility(isVisible ? VISIBLE : GONE);
        }
    }

    @Override
    public void setMoreVehiclesNoteVisibility(boolean visible) {
        bookingMoreVehiclesNote.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void showDepartureAirport(String text) {
        departureAirportView.setText(text);
    }

    @Override
    public void setBookingDetailsEnabled(boolean enabled) {
        passengerContainer.setEnabled(enabled);
        bookingServiceContainer.setEnabled(enabled);
        bookerContainer.setEnabled(enabled);
        methodOfPaymentContainer.setEnabled(enabled);
        regularPickupTimeContainer.setEnabled(enabled);
        stopsRecyclerView.setEnabled(enabled);
        addExtrasContainer.setEnabled(enabled);
        referencesRecyclerView.setEnabled(enabled);
    }

    @Override
    public void setBookingExtrasVisible(boolean isVisible) {
        bookingExtrasView.setVisibility(isVisible ? VISIBLE : GONE);
    }

    @Override
    public void setPriceLabelVisible(boolean visible) {
        priceLabel.setVisibility(visible ? VISIBLE : GONE);
        bookingNote.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void showPriceLabel(String text) {
        priceLabel.setText(text);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Once the map is ready, onMapReady configures it and starts the layout signal that map
        // drawing waits on.
        mapObservableProvider.getMapReadyObservable().subscribe(this::onMapReady);

        // This reads the id stored by newInstance. Without those arguments getArguments() returns
        // null and this call fails.
        createdBookingPresenter.attachBooking(getArguments().getLong(ARG_BOOKING_ID));

        dyeIcons((ViewGroup) getView(), "icon");
    }

    /**
     * Every view carrying the given tag is cast to ImageView and tinted brownish grey with SRC_IN.
     * A view with that tag of any other type would throw here.
     */
    private void dyeIcons(ViewGroup container, String tag) {
        for (View view : Utilities.getViewsByTag(container, tag)) {
            ((ImageView) view).setColorFilter(ContextCompat.getColor(getContext(), R.color.brownish_grey), PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        createdBookingPresenter.onPause();
    }

    @Override
    public void showFlightStatus(String flightStatus) {
        flightStatusView.setText(flightStatus);
    }

    @Override
    public void onReceiveUpdate(String action) {
        super.onReceiveUpdate(action);
        createdBookingPresenter.onReceiveUpdate();
    }

    @Override
    public void onResume() {
        super.onResume();
        createdBookingPresenter.onResume();
    }

    private void onMapReady(GoogleMap googleMap) {
        // The top and bottom padding keeps markers and fitted bounds clear of the overlapping UI.
        // Gestures are turned off, and the marker listener returns true to consume every tap.
        googleMap.setPadding(0,
                (int) getResources().getDimension(R.dimen.small_map_top_padding),
                0,
                (int) getResources().getDimension(R.dimen.medium_map_bottom_padding));
        googleMap.getUiSettings().setAllGesturesEnabled(false);
        googleMap.setOnMarkerClickListener(marker -> true);
        createdBookingPresenter.onMapReady();

        // A layout listener is added only if the map view exists. If it does not,
        // mapLayoutFinishedObservable never emits and every getMapLaidOutObservable subscriber
        // stays waiting.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentByTag(TAG_MAP_FRAGMENT);

        if (mapFragment.getView() != null)
            mapFragment.getView().getViewTreeObserver().addOnGlobalLayoutListener(() -> mapLayoutFinishedObservable.onNext(null));
    }

    @Override
    public void showDriverPhoto(byte[] imgBytes) {
        // The same bytes are decoded twice, once for the thumbnail and once for the expanded image
        // used by the zoom animation.
        Glide.with(this)
                .asBitmap()
                .load(imgBytes)
                .into(driverPhotoImage);

        Glide.with(this)
                .asBitmap()
                .load(imgBytes)
                .into(driverPhotoExpandedImage);

        // The thumbnail is enabled only once a photo is shown. disableDriverPhoto turns it off and
        // puts in the placeholder.
        driverPhotoImage.setEnabled(true);
    }

    @Override
    public void showError(BookingException exception) {
        showDialog(AlertDialogFragment.create(exception));
    }

    @Override
    public void disableDriverPhoto() {
        driverPhotoImage.setEnabled(false);
        driverPhotoImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.driver_no_photo));
    }

    @Override
    public void showPickupTime(String pickupTime, boolean showTimerIcon) {
        pickupTimeIcon.setImageDrawable(ContextCompat.getDrawable(getContext(),
                showTimerIcon ? R.drawable.ic_timer : R.drawable.ic_date_and_time));

        pickupTimeView.setText(pickupTime);
    }

    @Override
    public void showBookingService(String serviceName, String serviceDescription) {
        TextViewUtils.setTextOrHide(bookingServiceNameView, serviceName);
        TextViewUtils.setTextOrHide(bookingServiceDescriptionView, serviceDescription);
    }

    @Override
    public void showBookingNotes(String text) {
        bookingNotesView.setText(text);
        // The notes block and the add-note block are shown one at a time. Null or empty text hides
        // the notes and shows the add-note container.
        boolean notesNotEmpty = StringUtils.isNotEmpty(text);
        bookingNotesContainer.setVisibility(notesNotEmpty ? VISIBLE : GONE);
        addNoteContainer.setVisibility(notesNotEmpty ? GONE : VISIBLE);
    }

    @Override
    public void showBookingPassengers(int passengersCount) {
        // The count is passed twice: once to choose the plural form and once as the format
        // argument.
        passengersView.setText(getResources().getQuantityString(R.plurals.passengers, passengersCount, passengersCount));
    }

    @Override
    public void showBooker(String bookerName, String bookerPhone, String bookerMail) {
        TextViewUtils.setTextOrHide(bookerNameView, bookerName);
        TextViewUtils.setTextOrHide(bookerPhoneView, bookerPhone);
        TextViewUtils.setTextOrHide(bookerMailView, bookerMail);
    }

    @Override
    public void showPaymentTypeIcon(int iconResId) {
        methodOfPaymentIcon.setImageResource(iconResId);
    }

    @Override
    public void showCreditCardType(@DrawableRes int creditCardType) {
        creditCardProvider.setImageResource(creditCardType);
    }

    @Override
    public void setCreditCardTypeVisible(boolean isVisible) {
        creditCardProvider.setVisibility(isVisible ? VISIBLE : GONE);
    }

    @Override
    public void showMethodOfPaymentText(String text) {
        methodOfPaymentView.setText(text);
    }

    @Override
    public void setPickupLocationVisible(boolean isVisible) {
        pickupLocationContainer.setVisibility(isVisible ? VISIBLE : GONE);
    }

    @Override
    public void setPickupLocationText(String text) {
        textPickupLocation.setText(text);

        // Posting delays the check until the text has been laid out, because truncation cannot be
        // measured before then. "Read more" shows only when the text is ellipsized.
        textPickupLocation.post(() -> {
            boolean isEllipsized = UiUtils.isEllipsized(textPickupLocation);

            textReadMore.setVisibility(isEllipsized ? VISIBLE : GONE);
        });
    }

    @Override
    public void openPickupLocationScreen(String text) {
        startActivity(FullScreenTextActivity.intent(getBaseActivity(), getString(R.string.pickup_location_title), text));
    }

    @Override
    public void setServiceVisible(boolean isVisible) {
        bookingServiceContainer.setVisibility(isVisible ? VISIBLE : GONE);
    }

    @Override
    public void setAddStopVisible(boolean visible) {
        addStopView.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void setAddNotesVisible(boolean visible) {
        addNoteContainer.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void setOrLabelVisible(boolean visible) {
        orLabelView.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void setAddNotesText(String text) {
        addNoteView.setText(text);
    }

    @Override
    public void setExtraFlightTimeVisible(boolean visible) {
        flightExtraTimeView.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void setLoyaltyCardFilledContainerVisible(boolean visible) {
        loyaltyCardFilledContainer.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void showLoyaltyCardAmountSmall(String text) {
        textLoyaltyCardAmountSmall.setText(text);
    }

    @Override
    public void showFareAmount(String text) {
        textFareAmount.setText(text);
    }

    @Override
    public void showLoyaltyCardAmount(String text) {
        textLoyaltyCardAmount.setText(text);
    }

    @Override
    public void setFareAndLoyaltyContainerVisible(boolean visible) {
        fareAndLoyaltyContainer.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void setBookerDetailsVisible(boolean visible) {
        bookerContainer.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void showBookingStops(List<BookingStop> stops, boolean deletionEnabled) {
        stopAdapter.notifyDataSetChanged(stops, deletionEnabled);
    }

    @Override
    public void showBookingExtras(String extras) {
        bookingExtrasView.setText(extras);
    }

    @Override
    public void setFlightInformationVisible(boolean visible) {
        // Flight information and the regular pickup time are shown one at a time.
        flightInformationContainer.setVisibility(visible ? VISIBLE : GONE);
        regularPickupTimeContainer.setVisibility(visible ? GONE : VISIBLE);
    }

    @Override
    public void showFlightInformation(String flightInformation) {
        flightInformationView.setText(flightInformation);
    }

    @Override
    public void showExtraFlightTime(String extraTime) {
        flightExtraTimeView.setText(extraTime);
    }

    /**
     * Every dialog is added under the same TAG_DIALOG and pushed on the child back stack under its
     * class name. onBackPressed depends on both.
     */
    public void showInDialogContainer(Fragment fragment) {
        getChildFragmentManager().beginTransaction()
                .add(R.id.dialog_container, fragment, TAG_DIALOG)
                .addToBackStack(fragment.getClass().getName())
                .commit();
    }

    @Override
    public void showConfirmationNote(CharSequence confirmationNote) {
        // The link attributes are applied after the text is set, and LinkTouchMovementMethod
        // replaces the LinkMovementMethod set in injectViews.
        confirmationNoteView.setText(confirmationNote);
        ClientLinkURLSpan.applyLinkAttributes(confirmationNoteView, getActivity());
        confirmationNoteView.setMovementMethod(new LinkTouchMovementMethod());
    }

    @Override
    public void showFlightDate(String dateText) {
        flightTimeView.setText(dateText);
    }

    @Override
    public void setPickupTimeVisible(boolean visible) {
        pickupTimeContainer.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void showPassportError() {
        // In the error state the field shows the passport_id string instead of a value.
        bookerPassportFieldManager.setError(true);
        bookerPassportView.setText(R.string.passport_id);
    }

    @Override
    public void showPassport(String passport) {
        bookerPassportFieldManager.setError(false);
        bookerPassportView.setText(passport);
    }

    @Override
    public void setPassportVisible(boolean visible) {
        bookerPassportContainer.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void setDriverNameVisible(boolean visible) {
        driverNameView.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void setCancelButtonVisible(boolean visible) {
        cancelButton.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void setCancelButtonDividerVisible(boolean visible) {
        cancelDivider.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void showNoDriversDialog(String header, String message, long id) {
        // The close button is hidden, so the dialog is dismissed through one of its two buttons or
        // the back key.
        FullScreenDialogFragment dialog = FullScreenDialogFragment.newInstance(
                DialogOptions.create().setTitle(header).setMessage(message).setCloseButtonVisible(false)
                        .addButton(new ButtonItem(getString(R.string.try_again), TRY_AGAIN))
                        .addButton(new ButtonItem(getString(R.string.cancel), CANCEL_TRY_AGAIN, false)),
                which -> {
                    switch (which) {
                        case TRY_AGAIN:
                            createdBookingPresenter.onTryAgainClicked();
                            break;
                        case CANCEL_TRY_AGAIN:
                            createdBookingPresenter.onCancelTryAgainClicked();
                            break;
                    }
                });

        showInDialogContainer(dialog);
    }

    @Override
    public void setToolbarNavigationVisible(boolean visible) {
        if (nativeToolbar != null) {
            nativeToolbar.setDisplayShowHomeEnabled(visible);
            nativeToolbar.setDisplayHomeAsUpEnabled(visible);
        }
        // Hiding the navigation also removes the options menu, and showing it brings the menu
        // back.
        setHasOptionsMenu(visible);
    }

    @Override
    public void showDriverSearchProgress(boolean visible) {
        driverSearchProgress.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void setWaitingForDriverMessageVisible(boolean visible) {
        informationCard.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void showBookingRoute(List<LatLng> stopPoints, List<LatLng> routePoints) {
        getMapLaidOutObservable()
                .first()
                .subscribe(googleMap -> {
                    clearRoute();
                    GoogleMapRenderer.RenderResult result = googleMapRenderer.renderRoute(routePoints, googleMap);
                    routeMarkers = result.getMarkers();
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(result.getBounds(), getView().findViewById(R.id.map_container).getWidth(), getView().findViewById(R.id.map_container).getHeight(), Utilities.dpToPx(MAP_BOUNDS_PADDING)));
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Both return and repeat pass the "data" parcelable extra to the presenter, but only
            // on RESULT_OK. Any other result is ignored.
            case REQUEST_CODE_BOOKING_RETURN:
            case REQUEST_CODE_BOOKING_REPEAT:
                if (resultCode == RESULT_OK)
                    createdBookingPresenter.onCopyOrRepeatCreated(data.getParcelableExtra("data"));
                break;
            case REQUEST_CODE_RATING:
                if (resultCode == RESULT_OK)
                    createdBookingPresenter.onBookingRated();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back presses are handled in this order: collapse an expanded driver photo, then close a
        // dialog in the container. Returning false after logging the event lets the host go on
        // with its own back handling.
        if (driverPhotoAnimator.isPhotoExpanded()) {
            driverPhotoAnimator.collapsePhoto(driverPhotoImage, driverPhotoExpandedImage);
            return true;
        } else if (getChildFragmentManager().findFragmentByTag(TAG_DIALOG) != null) {
            Fragment fragment = getChildFragmentManager().findFragmentByTag(TAG_DIALOG);
            // The dialog is removed synchronously, and then the back stack entry recorded by
            // showInDialogContainer is popped, so both the view and the stack entry go away.
            getChildFragmentManager().beginTransaction().remove(fragment).commitNow();
            getChildFragmentManager().popBackStack();
            return true;
        }

        ApplicationLog.logEvent("JobScreenBack", null);
        return false;
    }

    @Override
    public void onBookingOptionClicked(@NonNull BookingOptionsDialogFragment.OnBookingOptionClickedListener.Code code) {
        switch (code) {
            case SEND_RECEIPT:
                createdBookingPresenter.onSendReceiptClicked();
                break;
            case EDIT:
                createdBookingPresenter.onEditBookingClicked();
                break;
            case REPEAT:
                createdBookingPresenter.onRepeatBookingClicked();
                break;
            case RETURN:
                createdBookingPresenter.onReturnBookingClicked();
                break;
            case CANCEL:
                createdBookingPresenter.onCancelBookingClicked();
                break;
        }
    }

    /**
     * This cast needs the fragment to be hosted by BookingDetailsActivity. Under any other
     * activity it throws ClassCastException.
     */
    @Override
    public void openConfirmedBooking(Booking booking) {
        ((BookingDetailsActivity) getActivity()).openConfirmedBooking(booking);
    }

    @Override
    public void showStopsOnMap(List<LatLng> stops, boolean moveCamera) {
        getMapLaidOutObservable()
                .first()
                .subscribe(googleMap -> {
                    // The stops are rendered only while the fragment is visible. Unlike
                    // showBookingRoute, the old route is not cleared first.
                    if (isVisible()) {
                        GoogleMapRenderer.RenderResult result = googleMapRenderer.renderStops(googleMap, stops);
                        routeMarkers = result.getMarkers();
                        // The camera moves only when the caller asks and the render produced
                        // bounds. With null bounds it stays where it is.
                        if (moveCamera && result.getBounds() != null)
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(result.getBounds(), getView().findViewById(R.id.map_container).getWidth(), getView().findViewById(R.id.map_container).getHeight(), Utilities.dpToPx(MAP_BOUNDS_PADDING)));
                    }
                });
    }

    @NonNull
    private Observable<GoogleMap> getMapLaidOutObservable() {
        // combineLatest emits the map only after both the ready stream and the layout subject have
        // emitted. Callers take first() so each request is served once.
        return Observable.combineLatest(mapObservableProvider.getMapReadyObservable(), mapLayoutFinishedObservable, (googleMap, aVoid) -> googleMap);
    }

    @Override
    public void setCallButtonVisible(boolean visible) {
        callButton.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void showCallButtonText(String text) {
        callButton.setText(text);
    }

    @Override
    public void callNumber(String phoneNumber) {
        Utilities.callPhoneNumber(getActivity(), phoneNumber);
    }

    @Override
    public void setCallButtonDividerVisible(boolean visible) {
        callButtonDivider.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void setAddExtrasVisible(boolean visible) {
        addExtrasView.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void showPassengersAndExtrasTitle(String title) {
        textPassengersAndExtrasTitle.setText(title);
    }

    @Override
    public void showBookingReferences(List<Reference> references) {
        bookingDetailsReferencesAdapter.notifyDataSetChanged(references, true);
    }

    @Override
    public void setReferencesVisible(boolean visible) {
        referencesContainer.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void showAreYouSureCancelDialog(String message) {
        FullScreenDialogFragment dialog = FullScreenDialogFragment.newInstance(
                DialogOptions.create().setMessage(message)
                        .addButton(new ButtonItem(getString(R.string.yes), CANCEL_YES))
                        .addButton(new ButtonItem(getString(R.string.no), CANCEL_NO)),
                which -> {
                    if (which == CANCEL_YES) {
                        createdBookingPresenter.onCancelBookingSureClicked();
                    }
                });
        showInDialogContainer(dialog);

    }

    @Override
    public void clearDriverMarker() {
        googleMapRenderer.clearDriverMarker();
    }

    @Override
    public void finishActivity() {
        // The host activity is closed with RESULT_CANCELED, whatever the screen did before.
        getActivity().setResult(RESULT_CANCELED);
        getActivity().finish();
    }

    @Override
    public void setPassengerAndExtrasSectionVisible(boolean visible) {
        bookingPassengersContainer.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void setPassengersVisible(boolean visible) {
        passengerContainer.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void setConfirmationNoteVisibility(boolean visible) {
        confirmationNoteView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * The screen keeps no progress indicator of its own, so these progress calls do nothing.
     */
    @Override
    public void hideProgress() {
        // do nothing
    }

    @Override
    public void showProgress() {
        // do nothing

    }

    @Override
    public void setFinalPriceWithoutDiscountVisible(boolean visible) {
        finalPriceWithoutDiscountView.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void setFinalPriceWithoutDiscount(String finalPriceWithoutDiscount) {
        finalPriceWithoutDiscountView.setText(finalPriceWithoutDiscount);
        // OR-ing the strike-through flag into the current paint flags keeps the other flags set.
        finalPriceWithoutDiscountView.setPaintFlags(finalPriceWithoutDiscountView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    @Override
    public void onBookingCancelled() {
        //do nothing
    }

    @Override
    public void setChangeMOPEnabled(boolean change) {
        //do nothing
    }

    @Override
    public void setMoreVehiclesNoteMessage(String phone) {
        //do nothing
    }

    @Override
    public void setMethodOfPaymentIsLink(boolean isEnabled) {
        //do nothing
    }

    /**
     * These two icons are passed to the passport FieldManager in injectViews, which switches
     * between them.
     */
    private View iconPassportError;
    private View iconPassportEmpty;

    @Override
    public void setMoreVehiclesNoteSpanBorders(int state, int end) {
        //do nothing
    }
}
