/*
 * Shows a booking waiting for confirmation (stops, map route, pickup time or flight, passengers,
 * extras, service, booker, passport, payment, loyalty card and references) and sends every user
 * action to one of three presenters. onCreateView binds views and click streams, and onViewCreated
 * initialises the presenters and links them. The Booking from the arguments reaches
 * ConfirmBookingPresenter only when the map is ready. The presenters then drive the screen through
 * the many view-interface setters. Editors are opened with startActivityForResult, and
 * onActivityResult hands their results back to the presenter by request code. Map drawing waits
 * until the map is both ready and laid out, and dialogs are stacked as child fragments under a
 * single tag.
 */
package com.valmelia.booking.lib.ui.activities.booking.details.confirm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.inject.Inject;
import com.jakewharton.rxbinding.view.RxView;
import com.judopay.Judo;
import com.judopay.PaymentActivity;
import com.judopay.PreAuthActivity;
import com.judopay.model.Receipt;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.decorators.booking.CreditCardPolicy;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.exception.ExceptionRenderer;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.model.Address;
import com.valmelia.booking.lib.model.AirportTripType;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingDate;
import com.valmelia.booking.lib.model.BookingService;
import com.valmelia.booking.lib.model.BookingStop;
import com.valmelia.booking.lib.model.LoyaltyCard;
import com.valmelia.booking.lib.model.Passenger;
import com.valmelia.booking.lib.model.PaymentMethod;
import com.valmelia.booking.lib.model.Place;
import com.valmelia.booking.lib.model.Reference;
import com.valmelia.booking.lib.model.ResponseTimeRange;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.BookingPropertiesProvider;
import com.valmelia.booking.lib.services.CreditCardManager;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.services.sync.SyncProcessor;
import com.valmelia.booking.lib.store.database.BookingDataBaseHelper;
import com.valmelia.booking.lib.ui.activities.OnBackPressedListener;
import com.valmelia.booking.lib.ui.activities.TransferFlightDetailsActivity;
import com.valmelia.booking.lib.ui.activities.account.addcreditcard.AddCreditCardActivity;
import com.valmelia.booking.lib.ui.activities.booking.address.AddressActivity;
import com.valmelia.booking.lib.ui.activities.booking.booker.BookerEditorActivity;
import com.valmelia.booking.lib.ui.activities.booking.details.BookingDetailsActivity;
import com.valmelia.booking.lib.ui.activities.booking.details.BookingDetailsPresenter;
import com.valmelia.booking.lib.ui.activities.booking.details.BookingDetailsReferencesAdapter;
import com.valmelia.booking.lib.ui.activities.booking.details.BookingDetailsView;
import com.valmelia.booking.lib.ui.activities.booking.details.StopAdapter;
import com.valmelia.booking.lib.ui.activities.booking.extras.BookingExtrasActivity;
import com.valmelia.booking.lib.ui.activities.booking.loyaltycard.PayByLoyaltyCardActivity;
import com.valmelia.booking.lib.ui.activities.booking.methodofpayment.MethodOfPaymentSelectorActivity;
import com.valmelia.booking.lib.ui.activities.booking.notes.BookingNotesActivity;
import com.valmelia.booking.lib.ui.activities.booking.passengers.PassengersEditorActivity;
import com.valmelia.booking.lib.ui.activities.booking.references.ReferencesActivity;
import com.valmelia.booking.lib.ui.activities.booking.time.PickupTimeActivity;
import com.valmelia.booking.lib.ui.activities.booking.time.PickupTimeArguments;
import com.valmelia.booking.lib.ui.base.OnBackPressListenerFragment;
import com.valmelia.booking.lib.ui.dialogs.BookingCloseEditorDialogFragment;
import com.valmelia.booking.lib.ui.dialogs.DialogLifecycleListener;
import com.valmelia.booking.lib.ui.dialogs.DialogOptions;
import com.valmelia.booking.lib.ui.dialogs.EchoTransparentFragment;
import com.valmelia.booking.lib.ui.dialogs.FullScreenDialogFragment;
import com.valmelia.booking.lib.ui.dialogs.ServicesFragment;
import com.valmelia.booking.lib.ui.view.ButtonItem;
import com.valmelia.booking.lib.ui.view.DividerItemDecoration;
import com.valmelia.booking.lib.ui.view.EchoToolbar;
import com.valmelia.booking.lib.ui.view.GoogleMapRenderer;
import com.valmelia.booking.lib.ui.view.ProgressButton;
import com.valmelia.booking.lib.ui.view.TouchableWrapper;
import com.valmelia.booking.lib.utils.AnimationUtilities;
import com.valmelia.booking.lib.utils.AppBarLayoutHelper;
import com.valmelia.booking.lib.utils.BundleBuilder;
import com.valmelia.booking.lib.utils.ClientLinkURLSpan;
import com.valmelia.booking.lib.utils.FieldManager;
import com.valmelia.booking.lib.utils.LinkTouchMovementMethod;
import com.valmelia.booking.lib.utils.TextViewUtils;
import com.valmelia.booking.lib.utils.ui.UiUtils;
import com.valmelia.booking.lib.utils.Utilities;
import com.valmelia.booking.lib.utils.format.FormatUtilitiesFactory;
import com.valmelia.booking.lib.utils.rx.RxItemTouchHelper;
import com.valmelia.booking.lib.utils.rx.Transformers;
import com.sdoward.rxgooglemap.MapObservableProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.Subscription;
import rx.subjects.BehaviorSubject;

/**
 * Acts as the view for the booking-details, price and confirmation presenters. It also listens for
 * dialog attach and detach, serves TouchableWrapper as its WrapperView, and receives button clicks
 * from the close-editor dialog.
 */
public class ConfirmBookingFragment extends OnBackPressListenerFragment implements BookingDetailsView, GetPriceView,
		ConfirmBookingView, OnBackPressedListener, DialogLifecycleListener, TouchableWrapper.WrapperView,
		BookingCloseEditorDialogFragment.OnDialogClickListener {

	/**
	 * Holds a Parcelable Booking. It is read in onMapReady, not onCreate, so the presenter gets
	 * the booking only after the map exists.
	 */
	public static final String ARG_BOOKING = "arg_booking";
	/**
	 * Holds a Serializable ResponseTimeRange, which is passed to the presenter together with the
	 * booking.
	 */
	public static final String ARG_ETA = "arg_response_time";

	/**
	 * Given in dp and converted with Utilities.dpToPx each time the camera is fitted to route or
	 * stop bounds.
	 */
	private static final int BOUNDS_PADDING = 20;

	/**
	 * onActivityResult dispatches on these codes, so each must stay unique. Any code not listed
	 * falls through to super.onActivityResult.
	 */
	private static final int REQUEST_CODE_EXTRAS = 1;
	private static final int REQUEST_CODE_NOTES = 2;
	private static final int REQUEST_CODE_ADDITIONAL_PASSENGERS = 3;
	private static final int REQUEST_CODE_BOOKER = 4;
	private static final int REQUEST_CODE_METHOD_OF_PAYMENT = 5;
	private static final int REQUEST_CODE_STOP_SELECTOR = 6;
	private static final int REQUEST_CODE_PICKUP_TIME = 7;
	private static final int REQUEST_CODE_STOP_EDITOR = 11;
	private static final int REQUEST_CODE_REFERENCES = 12;
	private static final int REQUEST_CODE_TRANSFER_FLIGHT_DETAILS = 13;
	private static final int REQUEST_CODE_ADD_MISSING_STOP_EDITOR = 14;
	/**
	 * The two Judo codes accept RESULT_OK for success and the literal resultCode 1 for an error.
	 * Any other result is ignored.
	 */
	private static final int REQUEST_CODE_JUDO_PAYMENT = 15;
	private static final int REQUEST_CODE_JUDO_PREAUTH = 16;
	private static final int REQUEST_CODE_LOYALTY_CARD = 17;

	/**
	 * One tag shared by every dialog added in showDialog. onBackPressed uses it to find an open
	 * dialog.
	 */
	public static final String TAG_DIALOG = "dialog_";
	/**
	 * Button id checked in the pre-auth dialog callback. Only this id reaches
	 * preAuthMessageOkClicked.
	 */
	private static final int ON_CLICK_CODE_OK = 1;

	/**
	 * Tag for the child map fragment. After recreation, injectViews looks the fragment up by this
	 * tag instead of creating a new one.
	 */
	public static final String TAG_MAP_FRAGMENT = SupportMapFragment.class.getName();

	private View iconServiceError;
	private View iconServiceEmpty;
	private TextView textFareAmount;
	private TextView textLoyaltyCardAmount;
	private TextView textLoyaltyCardAmountSmall;
	private View payByLoyaltyCard;
	private ViewGroup loyaltyCardFilledContainer;
	private ViewGroup fareAndLoyaltyContainer;
	private TextView linkToLandingLabel;
	private TextView flightInformationView;
	private TextView flightExtraTimeView;
	private ViewGroup flightInformationContainer;
	private TextView flightTimeView;
	private TextView departureAirportView;
	private TextView flightStatusView;
	private ViewGroup pickupTimeContainer;
	private TextView pickupTimeView;
	private ViewGroup noFlightPickupTimeContainer;

	private TextView bookerNameView;
	private TextView bookerPhoneView;
	private TextView bookerMailView;
	/**
	 * The stop row whose delete button is currently expanded, as reported by StopAdapter.
	 * TouchableWrapper reads it through getSelectedView.
	 */
	private View selectedView;
	private RecyclerView stopsRecyclerView;
	private RecyclerView referencesRecyclerView;
	private BookingDetailsReferencesAdapter bookingDetailsReferencesAdapter;
	private StopAdapter stopAdapter;
	private ViewGroup warningContainer;
	private TextView warningView;
	private TextView addStopView;
	private TextView addExtrasView;
	private ViewGroup addExtrasContainer;
	private ViewGroup addNoteContainer;
	private TextView addNoteView;
	private TextView orLabelView;
	private ViewGroup bookingNotesContainer;
	private ViewGroup referencesContainer;
	private ViewGroup addStopOrNotesContainer;
	private TextView bookingNotesView;
	private TextView passengersView;
	private TextView bookingExtrasView;
	private ViewGroup passengerContainer;
	private ViewGroup methodOfPaymentContainer;
	private ViewGroup bookingPassengersContainer;
	private TextView methodOfPaymentView;
	private View methodOfPaymentError;
	private ImageView methodOfPaymentIcon;
	/**
	 * Couples the payment text with its icon and error icon. setError(true/false) switches between
	 * the normal and error states.
	 */
	private FieldManager methodOfPaymentFieldmanager;
	private ImageView creditCardProvider;
	private ViewGroup bookingServiceContainer;
	private TextView bookingServiceNameView;
	private TextView bookingServiceDescriptionView;
	/**
	 * Same coupling for the service name. showServiceError and onNoErrors toggle its error state.
	 */
	private FieldManager serviceFieldManager;
	private ViewGroup bookerContainer;
	private ViewGroup actionConfirmContainer;
	private View actionConfirmSpace;
	private ProgressButton actionConfirmView;
	private ImageView pickupTimeIcon;
	private TextView confirmationNoteView;
	private TextView passportNumber;
	private View iconPassportEmpty;
	private View iconPassportError;
	private NestedScrollView scrollView;
	private ViewGroup bookerPassportContainer;
	/**
	 * Manages the passport field's empty and error icons. It is switched by showPassport and
	 * showPassportError.
	 */
	private FieldManager bookerPassportFieldManager;
	private TextView bookingMoreVehiclesNote;
	private TextView textPassengersAndExtrasTitle;
	private ViewGroup pickupLocationContainer;
	private TextView textPickupLocation;
	private TextView textReadMore;

	/**
	 * Not used directly here. It is handed to ConfirmBookingPresenter.init in onViewCreated.
	 */
	@Inject
	SyncProcessor.SyncNotificator notificator;

	private AppBarLayout appBarLayout;
	/**
	 * Built in injectViews from the map fragment and read in onViewCreated and
	 * getMapLaidOutObservable, so onCreateView must run before either of them.
	 */
	private MapObservableProvider mapObservableProvider;

	/**
	 * Emits on every global layout of the map view. As a BehaviorSubject it replays the latest
	 * layout to late subscribers, so route drawing requested after layout proceeds at once.
	 */
	private BehaviorSubject<Void> mapLayoutFinishedObservable = BehaviorSubject.create();

	/**
	 * Kept so setPickupTimeEnabled can cancel the previous click subscription before adding
	 * another. Without this, repeated enabling would stack duplicate click handlers.
	 */
	private Subscription pickupTimeClickSubscription;

	@Inject
	GoogleMapRenderer googleMapRenderer;

	@Inject
	CreditCardPolicy creditCardPolicy;

	@Inject
	CreditCardManager creditCardManager;

	@Inject
	WsClient wsClient;

	@Inject
	BookingDataBaseHelper bookingDataBaseHelper;

	@Inject
	BookingPropertiesProvider propertiesProvider;

	@Inject
	ConfirmBookingAnalyticsPresenter analyticsPresenter;

	@Inject
	private LoginManager loginManager;

	/**
	 * Turns a BookingException into the text shown in the non-modal warning bar.
	 */
	private ExceptionRenderer exceptionRenderer = new ExceptionRenderer();

	/**
	 * Markers from the most recent map render. Each render replaces the list, and clearRoute
	 * removes whatever it currently holds.
	 */
	private List<Marker> routeMarkers = new ArrayList<>();

	private EchoToolbar toolbar;

	/**
	 * Set through ConfirmBookingFragment$$PresentersBinder, then given its dependencies in
	 * onViewCreated.
	 */
	@InjectPresenter
	BookingDetailsPresenter bookingDetailsPresenter;

	@InjectPresenter
	GetPricePresenter getPricePresenter;

	@InjectPresenter
	ConfirmBookingPresenter confirmBookingPresenter;

	/**
	 * Both values are stored in the arguments bundle, so they survive recreation. onMapReady reads
	 * them back.
	 */
	public static ConfirmBookingFragment newInstance(final Booking booking, final ResponseTimeRange responseTimeRange) {
		final Bundle args = new Bundle();
		args.putParcelable(ARG_BOOKING, booking);
		args.putSerializable(ARG_ETA, responseTimeRange);

		ConfirmBookingFragment fragment = new ConfirmBookingFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Nullable
	@Override
	public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
	                         @Nullable final Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework attaches the returned view itself.
		final View view = inflater.inflate(R.layout.f_booking_confirm, container, false);
		injectViews(view, savedInstanceState);
		// The root returned to the framework is the TouchableWrapper, not the inflated layout.
		// getView() therefore returns the wrapper, which setDividersVisible casts to ViewGroup.
		return TouchableWrapper.wrap(view, this);
	}

	/**
	 * Binds all views and subscribes every click stream to a presenter method. It also installs
	 * the toolbar as the action bar and adds or restores the map fragment. The presenters must
	 * exist by now, because the lambdas capture their fields.
	 */
	private void injectViews(final View view, final Bundle savedInstanceState) {
		//StopsRecyclerView
		stopsRecyclerView = view.findViewById(R.id.stops);
		// Turned off so the stop list scrolls as part of the outer NestedScrollView instead of on
		// its own.
		stopsRecyclerView.setNestedScrollingEnabled(false);
		final LinearLayoutManager manager = new LinearLayoutManager(view.getContext());
		stopsRecyclerView.setLayoutManager(manager);
		stopAdapter = new StopAdapter(true);
		stopsRecyclerView.addItemDecoration(new DividerItemDecoration(view.getContext(), manager.getOrientation(), R.drawable.divider));
		// Drag-to-reorder is wired only when the stopReorderEnabled resource is true. While
		// dragging, each move sends the dragged and target adapter positions, for example (2, 1),
		// and a completion event then lets the presenter commit the new order.
		if (getResources().getBoolean(R.bool.stopReorderEnabled)) {
			RxItemTouchHelper.drag(stopsRecyclerView, stopAdapter.getLongClickObservable())
					.subscribe(event -> {
						if (event instanceof RxItemTouchHelper.DragMovingEvent) {
							RxItemTouchHelper.DragMovingEvent dragEvent = (RxItemTouchHelper.DragMovingEvent) event;
							confirmBookingPresenter.onDraggingStops(dragEvent.getMoved().getAdapterPosition(), dragEvent.getTarget().getAdapterPosition());
						} else if (event instanceof RxItemTouchHelper.DragCompleteEvent) {
							confirmBookingPresenter.onDragStopsCompleted();
						}
					});
		}
		// Every click stream here passes through Transformers.applySingleClick before reaching a
		// presenter. The stop click forwards the row's adapter position.
		stopAdapter.getClickObservable()
				.compose(Transformers.applySingleClick())
				.subscribe(wrapper -> confirmBookingPresenter.onStopItemClicked(wrapper.getAdapterPosition()));
		stopAdapter.getDeleteClickObservable()
				.subscribe(wrapper -> confirmBookingPresenter.onStopDeleted(wrapper.getAdapterPosition()));
		// Stores the row whose delete button was just expanded, so the touch wrapper can collapse
		// it later.
		stopAdapter.getDeleteButtonVisibilityChangeListener().subscribe(expandedView -> selectedView = expandedView);
		stopsRecyclerView.setAdapter(stopAdapter);

		//ReferencesRecyclerView
		referencesRecyclerView = view.findViewById(R.id.references);
		referencesRecyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
		bookingDetailsReferencesAdapter = new BookingDetailsReferencesAdapter(true);
		// Reuses the stops list's orientation for the reference dividers. Both
		// LinearLayoutManagers are created with the default vertical orientation.
		referencesRecyclerView.addItemDecoration(new DividerItemDecoration(view.getContext(), manager.getOrientation(), R.drawable.divider));
		bookingDetailsReferencesAdapter.getClickObservable()
				.compose(Transformers.applySingleClick())
				.subscribe(position -> confirmBookingPresenter.onReferenceItemClick(position));
		referencesRecyclerView.setAdapter(bookingDetailsReferencesAdapter);

		warningContainer = view.findViewById(R.id.information_container);
		warningView = warningContainer.findViewById(R.id.information);
		addStopView = view.findViewById(R.id.add_stop);
		addExtrasView = view.findViewById(R.id.add_extras_text);
		bookingExtrasView = view.findViewById(R.id.booking_extras);
		addNoteContainer = view.findViewById(R.id.container_add_note);
		addNoteView = view.findViewById(R.id.add_note);
		orLabelView = view.findViewById(R.id.text_or_label);
		bookingNotesContainer = view.findViewById(R.id.container_booking_notes);
		referencesContainer = view.findViewById(R.id.references_container);
		bookingNotesView = view.findViewById(R.id.booking_notes);
		addStopOrNotesContainer = view.findViewById(R.id.layout_add_stop_or_notes);
		flightInformationContainer = view.findViewById(R.id.flight_information_container);
		flightInformationView = view.findViewById(R.id.flight_information);
		flightExtraTimeView = view.findViewById(R.id.flight_extra_time);
		pickupTimeContainer = view.findViewById(R.id.regular_pickup_time_container);
		noFlightPickupTimeContainer = view.findViewById(R.id.no_flight_pickup_time_container);
		flightTimeView = view.findViewById(R.id.flight_time);
		departureAirportView = view.findViewById(R.id.flight_extra_departure);
		flightStatusView = view.findViewById(R.id.flight_extra_status);
		pickupTimeView = view.findViewById(R.id.pickup_time);
		pickupTimeIcon = view.findViewById(R.id.ic_pickup_time);
		linkToLandingLabel = view.findViewById(R.id.label_link_to_landing);
		passengerContainer = view.findViewById(R.id.passenger_container);
		passengersView = view.findViewById(R.id.passengers);
		addExtrasContainer = view.findViewById(R.id.add_extras);
		methodOfPaymentContainer = view.findViewById(R.id.method_of_payment_container);
		bookingPassengersContainer = view.findViewById(R.id.booking_passengers_container);
		methodOfPaymentView = view.findViewById(R.id.method_of_payment);
		methodOfPaymentIcon = view.findViewById(R.id.ic_method_of_payment);
		methodOfPaymentError = view.findViewById(R.id.ic_method_of_payment_error);
		methodOfPaymentFieldmanager = FieldManager.create(methodOfPaymentView, false, methodOfPaymentIcon, methodOfPaymentError);
		creditCardProvider = view.findViewById(R.id.credit_card_provider);
		bookingServiceContainer = view.findViewById(R.id.booking_service_container);
		bookingServiceNameView = view.findViewById(R.id.booking_service_name);
		bookingServiceDescriptionView = view.findViewById(R.id.booking_service_description);
		iconServiceError = view.findViewById(R.id.icon_service_error);
		iconServiceEmpty = view.findViewById(R.id.icon_service_empty);
		serviceFieldManager = FieldManager.create(bookingServiceNameView, false, iconServiceEmpty, iconServiceError);
		bookerContainer = view.findViewById(R.id.booker_container);
		bookerNameView = view.findViewById(R.id.booker_name);
		bookerPhoneView = view.findViewById(R.id.booker_phone);
		bookerMailView = view.findViewById(R.id.booker_mail);
		actionConfirmContainer = view.findViewById(R.id.action_confirm_container);
		actionConfirmView = view.findViewById(R.id.action_confirm);
		actionConfirmSpace = view.findViewById(R.id.action_confirm_space);
		confirmationNoteView = view.findViewById(R.id.confirmation_note);
		textPassengersAndExtrasTitle = view.findViewById(R.id.header_passengers_and_extras);
		bookerPassportContainer = view.findViewById(R.id.booker_passport_container);
		passportNumber = view.findViewById(R.id.text_passport);
		scrollView = view.findViewById(R.id.scroll_view);
		iconPassportError = view.findViewById(R.id.icon_passport_error);
		iconPassportEmpty = view.findViewById(R.id.icon_passport_empty);
		loyaltyCardFilledContainer = view.findViewById(R.id.container_loyalty_card_filled);
		fareAndLoyaltyContainer = view.findViewById(R.id.container_fare_and_loyalty);
		textLoyaltyCardAmount = view.findViewById(R.id.text_loyalty_card_amount);
		// This field is declared further down in the class, after injectViews.
		textLoyaltyCardLabel = view.findViewById(R.id.text_loyalty_card_label);
		textFareAmount = view.findViewById(R.id.text_fare_amount);
		textLoyaltyCardAmountSmall = view.findViewById(R.id.text_loyalty_card_amount_small);
		payByLoyaltyCard = view.findViewById(R.id.text_pay_by_loyalty_card);

		bookerPassportFieldManager = FieldManager.create(passportNumber, false, iconPassportEmpty, iconPassportError);
		bookingMoreVehiclesNote = view.findViewById(R.id.booking_more_vehicles_note);
		pickupLocationContainer = view.findViewById(R.id.container_pickup_location);
		textPickupLocation = view.findViewById(R.id.text_pickup_location);
		textReadMore = view.findViewById(R.id.text_read_more);
		toolbar = view.findViewById(R.id.echo_toolbar);
		toolbar.setNavigationIcon(R.drawable.ic_clear_black_24dp);
		// The toolbar inside the layout becomes the activity's support action bar. The null check
		// covers an activity that returns no action bar.
		getBaseActivity().setSupportActionBar(toolbar.getToolbar());
		ActionBar actionBar = getBaseActivity().getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
		}
		toolbar.setupToolbarForFullscreen();
		setupCollapsingToolbarLayout(view);
		appBarLayout = view.findViewById(R.id.app_bar_layout);
		// Turns the toolbar solid white once the app bar is fully collapsed. In every other state
		// it uses the gradient background, so the title stays readable over the map.
		AppBarLayoutHelper.wrap(appBarLayout).addStateListener(state -> {
			if (state == AppBarLayoutHelper.StateListener.State.COLLAPSED) {
				toolbar.setBackgroundColor(Color.WHITE);
			} else {
				toolbar.setBackgroundDrawable(ContextCompat.getDrawable(appBarLayout.getContext(), R.drawable.toolbar_gradient_background));
			}
		});
		// On every global layout, actionConfirmSpace is resized to the current height of the
		// confirm bar. That height is then reserved in the layout, and the space follows the bar
		// when its content changes size.
		RxView.globalLayouts(actionConfirmContainer)
				.subscribe(aVoid -> {
					actionConfirmSpace.getLayoutParams().height = actionConfirmContainer.getHeight();
					actionConfirmSpace.requestLayout();
				});

		SupportMapFragment mapFragment;
		// Only a first creation adds a new map fragment. commitNow makes it exist synchronously
		// before MapObservableProvider wraps it. On restore, the child fragment manager has
		// already recreated the fragment, so it is found by tag.
		if (savedInstanceState == null) {
			mapFragment = SupportMapFragment.newInstance();
			getChildFragmentManager()
					.beginTransaction()
					.add(R.id.map_container, mapFragment, TAG_MAP_FRAGMENT)
					.commitNow();
		} else {
			mapFragment = (SupportMapFragment) getChildFragmentManager()
					.findFragmentByTag(TAG_MAP_FRAGMENT);
		}

		mapObservableProvider = new MapObservableProvider(mapFragment);

		RxView.clicks(addExtrasContainer)
				.compose(Transformers.applySingleClick())
				.subscribe(aVoid -> confirmBookingPresenter.onExtrasClick());
		RxView.clicks(addStopView)
				.compose(Transformers.applySingleClick())
				.subscribe(aVoid -> confirmBookingPresenter.onAddStopClick());
		// The "add note" link and the existing notes text both open the same notes editor.
		Observable.merge(RxView.clicks(addNoteView), RxView.clicks(bookingNotesView))
				.compose(Transformers.applySingleClick())
				.subscribe(aVoid -> confirmBookingPresenter.onBookingNotesClick());
		RxView.clicks(passengerContainer)
				.compose(Transformers.applySingleClick())
				.subscribe(aVoid -> confirmBookingPresenter.onPassengersClick());
		RxView.clicks(bookingServiceContainer)
				.compose(Transformers.applySingleClick())
				.subscribe(aVoid -> confirmBookingPresenter.onBookingServiceClick());
		RxView.clicks(bookerContainer)
				.compose(Transformers.applySingleClick())
				.subscribe(aVoid -> confirmBookingPresenter.onBookerClick());
		RxView.clicks(methodOfPaymentContainer)
				.compose(Transformers.applySingleClick())
				.subscribe(aVoid -> confirmBookingPresenter.onMethodOfPaymentClick());
		RxView.clicks(actionConfirmView)
				.compose(Transformers.applySingleClick())
				.subscribe(aVoid -> confirmBookingPresenter.onConfirmBookingClicked());
		RxView.clicks(linkToLandingLabel)
				.compose(Transformers.applySingleClick())
				.subscribe(aVoid -> confirmBookingPresenter.onLinkToLandingClick());
		RxView.clicks(flightInformationContainer)
				.compose(Transformers.applySingleClick())
				.subscribe(aVoid -> confirmBookingPresenter.onFlightDetailsClicked());
		// Unlike the other clicks, the pickup location goes to bookingDetailsPresenter.
		// setPickupLocationText makes this container clickable only when the text is truncated.
		RxView.clicks(pickupLocationContainer)
				.compose(Transformers.applySingleClick())
				.subscribe(aVoid -> bookingDetailsPresenter.onPickupLocationClicked());
		// Tapping either the loyalty amount or its label reports one click to the presenter.
		Observable.merge(RxView.clicks(textLoyaltyCardAmount), RxView.clicks(textLoyaltyCardLabel))
				.compose(Transformers.applySingleClick())
				.subscribe(aVoid -> confirmBookingPresenter.onLoyaltyCardAmountClicked());
		RxView.clicks(payByLoyaltyCard)
				.compose(Transformers.applySingleClick())
				.subscribe(aVoid -> confirmBookingPresenter.onPayByLoyaltyCardClicked());
	}

	private View textLoyaltyCardLabel;

	/**
	 * On API 23 and above, the collapsed toolbar's minimum height is the status bar height plus
	 * the toolbar height. On older versions the layout keeps its own minimum.
	 */
	private void setupCollapsingToolbarLayout(View view) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			CollapsingToolbarLayout layout = view.findViewById(R.id.collapsing_toolbar);
			layout.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.statusbar_height) + getResources().getDimensionPixelSize(R.dimen.toolbar_height));
		}
	}

	@Override
	public void setToolbarText(String text) {
		toolbar.setTitle(text);
	}

	/**
	 * Removes the markers from the last render, then empties the list so a second call does
	 * nothing to them. Finally it asks the renderer to clear its own route.
	 */
	@Override
	public void clearRoute() {
		for (Marker marker : routeMarkers) {
			marker.remove();
		}
		routeMarkers.clear();
		googleMapRenderer.clearRoute();
	}

	@Override
	public void onNoErrors() {
		// Clears all errors. The warning bar collapses while the scroll view's top padding follows
		// the animated value, and the stop adapter, payment field and service field drop their
		// error marks.
		AnimationUtilities.collapseWithUpdateListener(warningContainer, valueAnimator ->
				scrollView.setPadding(0, (Integer) valueAnimator.getAnimatedValue(), 0, 0));
		stopAdapter.clearDuplicates();
		methodOfPaymentFieldmanager.setError(false);
		serviceFieldManager.setError(false);
		// Copies the name's colour state list onto the description, so both lines share one colour
		// after the error state is cleared.
		bookingServiceDescriptionView.setTextColor(bookingServiceNameView.getTextColors());
	}

	@Override
	public void showReferenceError(Set<Reference> invalidReferences) {
		// The adapter receives the invalid references and marks those rows.
		bookingDetailsReferencesAdapter.updateBadReferences(invalidReferences);
	}

	@Override
	public void openPaymentScreen(Judo judo) {
		// The Judo object travels in the "Judo" extra. The result returns under
		// REQUEST_CODE_JUDO_PAYMENT.
		startActivityForResult(new Intent(getBaseActivity(), PaymentActivity.class).putExtra("Judo", judo), REQUEST_CODE_JUDO_PAYMENT);
	}

	@Override
	public void openPreAuthScreen(Judo judo) {
		// Same as the payment screen, but the result returns under REQUEST_CODE_JUDO_PREAUTH.
		startActivityForResult(new Intent(getBaseActivity(), PreAuthActivity.class).putExtra("Judo", judo), REQUEST_CODE_JUDO_PREAUTH);
	}

	@Override
	public void showPreAuthMessage(String message) {
		// The dialog has a single OK button. Its callback forwards only ON_CLICK_CODE_OK to the
		// presenter.
		DialogOptions options = DialogOptions.create()
				.setMessage(message)
				.addButton(new ButtonItem(getString(R.string.ok), ON_CLICK_CODE_OK));
		FullScreenDialogFragment fragment = FullScreenDialogFragment.newInstance(options, buttonId -> {
			if (buttonId == ON_CLICK_CODE_OK) {
				confirmBookingPresenter.preAuthMessageOkClicked();
			}
		});
		showDialog(fragment);
	}

	@Override
	public void setPickupTimeVisible(boolean visible) {

	}

	/**
	 * Enabling drops any old subscription and subscribes anew, while disabling only drops it.
	 * Calling with true twice therefore still leaves a single click handler.
	 */
	@Override
	public void setPickupTimeEnabled(boolean enabled) {
		noFlightPickupTimeContainer.setEnabled(enabled);
		if (pickupTimeClickSubscription != null) {
			pickupTimeClickSubscription.unsubscribe();
			pickupTimeClickSubscription = null;
		}
		if (enabled) {
			pickupTimeClickSubscription = RxView.clicks(noFlightPickupTimeContainer)
					.compose(Transformers.applySingleClick())
					.subscribe(aVoid -> confirmBookingPresenter.onPickupTimeClick());
		}
	}

	@Override
	public void showMethodOfPaymentError() {
		methodOfPaymentFieldmanager.setError(true);
	}

	@Override
	public void showServiceError() {
		// Marks the service field as in error and copies the name's colours onto the description
		// line so both lines match.
		serviceFieldManager.setError(true);
		bookingServiceDescriptionView.setTextColor(bookingServiceNameView.getTextColors());
	}

	@Override
	public void openTransferDetailsScreen(String flightNumber, Date scheduledArrivalDate) {
		// The result (date, flight number, airport, counterpart airport, trip type) returns
		// through REQUEST_CODE_TRANSFER_FLIGHT_DETAILS.
		Intent intent = TransferFlightDetailsActivity.intent(getBaseActivity(), flightNumber, scheduledArrivalDate);
		startActivityForResult(intent, REQUEST_CODE_TRANSFER_FLIGHT_DETAILS);
	}

	@Override
	public void setLoyaltyCardFilledContainerVisible(boolean visible) {
		loyaltyCardFilledContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setPayByLoyaltyCardVisible(boolean visible) {
		payByLoyaltyCard.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void showLoyaltyCardAmount(String loyaltyCardAmount) {
		textLoyaltyCardAmount.setText(loyaltyCardAmount);
	}

	@Override
	public void setFareAndLoyaltyContainerVisible(boolean visible) {
		fareAndLoyaltyContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setBookerDetailsVisible(boolean visible) {
		bookerContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void openPayByLoyaltyCardScreen(LoyaltyCard loyaltyCard, double initialAmount, double totalPrice) {
		// The loyalty card, the starting amount and the total price go to the loyalty screen. The
		// chosen amount returns through REQUEST_CODE_LOYALTY_CARD.
		startActivityForResult(PayByLoyaltyCardActivity.intent(getBaseActivity(), loyaltyCard, initialAmount, totalPrice), REQUEST_CODE_LOYALTY_CARD);
	}

	@Override
	public void showLoyaltyCardAmountSmall(String amountSpended) {
		textLoyaltyCardAmountSmall.setText(amountSpended);
	}

	@Override
	public void showFareAmount(String fare) {
		textFareAmount.setText(fare);
	}

	@Override
	public void showStopsError(Set<BookingStop> invalidStops) {

		// The adapter overload taking a set of stops redraws the list, marking the stops in the
		// set as invalid.
		stopAdapter.notifyDataSetChanged(invalidStops);
	}

	/**
	 * Shows the message, then scrolls to the top. The scroll is posted so it runs after pending
	 * layout. The warning bar expands while the scroll view's top padding tracks its animated
	 * height, which keeps the content below the bar.
	 */
	@Override
	public void showNonModalError(BookingException bookingException) {
		warningView.setText(exceptionRenderer.getUiMessage(bookingException));
		scrollView.post(() -> scrollView.smoothScrollTo(0, 0));
		AnimationUtilities.expandWithUpdateListener(warningContainer, valueAnimator ->
				scrollView.setPadding(0, (Integer) valueAnimator.getAnimatedValue(), 0, 0));
	}

	/**
	 * Enables or disables these seven containers together, as the presenter requires.
	 */
	@Override
	public void setBookingDetailsEnabled(boolean enabled) {
		passengerContainer.setEnabled(enabled);
		bookingServiceContainer.setEnabled(enabled);
		bookerContainer.setEnabled(enabled);
		methodOfPaymentContainer.setEnabled(enabled);
		pickupTimeContainer.setEnabled(enabled);
		stopsRecyclerView.setEnabled(enabled);
		addExtrasContainer.setEnabled(enabled);
	}

	/**
	 * Flight information and the regular pickup time take turns: showing one hides the other.
	 */
	@Override
	public void setFlightInformationVisible(boolean visible) {
		flightInformationContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
		pickupTimeContainer.setVisibility(visible ? View.GONE : View.VISIBLE);
	}

	@Override
	public void showFlightInformation(String name) {
		flightInformationView.setText(name);
	}

	@Override
	public void showExtraFlightTime(String extraTimeStr) {
		flightExtraTimeView.setText(extraTimeStr);
	}

	@Override
	public void showConfirmationNote(CharSequence confirmationNote) {
		confirmationNoteView.setText(confirmationNote);
		// Link styling is applied after the text is set. LinkTouchMovementMethod makes the links
		// in the note respond to touch.
		ClientLinkURLSpan.applyLinkAttributes(confirmationNoteView, getActivity());
		confirmationNoteView.setMovementMethod(new LinkTouchMovementMethod());
	}

	@Override
	public void setConfirmationNoteVisibility(boolean visible) {
		confirmationNoteView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void showFlightDate(String formattedDate) {
		flightTimeView.setText(formattedDate);
	}

	@Override
	public void showDepartureAirport(String departureAirport) {
		departureAirportView.setText(departureAirport);
	}

	@Override
	public void showFlightStatus(String statusString) {
		flightStatusView.setText(statusString);
	}

	/**
	 * Marks the passport field in error and puts the passport_id resource string in place of a
	 * number.
	 */
	@Override
	public void showPassportError() {
		bookerPassportFieldManager.setError(true);
		passportNumber.setText(R.string.passport_id);
	}

	@Override
	public void showPassport(String passport) {
		bookerPassportFieldManager.setError(false);
		passportNumber.setText(passport);
	}

	@Override
	public void setPassportVisible(boolean visible) {
		bookerPassportContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setAddStopOrNotesVisible(boolean visible) {
		addStopOrNotesContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Gathers every view under the fragment root tagged with the tag_divider string and shows or
	 * hides them all together.
	 */
	@Override
	public void setDividersVisible(boolean visible) {
		List<View> views = Utilities.getViewsByTag((ViewGroup) getView(), getString(R.string.tag_divider));
		for (View view : views) {
			view.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void setMoreVehiclesNoteVisibility(boolean visible) {
		bookingMoreVehiclesNote.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setMoreVehiclesNoteMessage(String moreVehicles) {
		bookingMoreVehiclesNote.setText(moreVehicles);
		// LinkMovementMethod is needed so the ClickableSpan added later in
		// setMoreVehiclesNoteSpanBorders receives taps.
		bookingMoreVehiclesNote.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	public void setChangeMOPEnabled(boolean enabled) {
		methodOfPaymentContainer.setEnabled(enabled);
	}

	@Override
	public void setMethodOfPaymentIsLink(boolean isLink) {
		methodOfPaymentView.setTextColor(getResources().getColor(isLink ? R.color.colorLink : R.color.textPrimary));
	}

	/**
	 * Wraps the text currently shown, so it must run after setMoreVehiclesNoteMessage. Indices are
	 * start inclusive and end exclusive: (10, 20) makes characters 10 to 19 clickable. The
	 * transparent highlight hides the press tint.
	 */
	@Override
	public void setMoreVehiclesNoteSpanBorders(int start, int end) {
		SpannableString linkSpannableString = new SpannableString(bookingMoreVehiclesNote.getText());
		linkSpannableString.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				confirmBookingPresenter.onPassengerFooterClick();
			}
		}, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		bookingMoreVehiclesNote.setText(linkSpannableString);
		bookingMoreVehiclesNote.setHighlightColor(Color.TRANSPARENT);
	}

	@Override
	public void setPassengerAndExtrasSectionVisible(boolean visible) {
		bookingPassengersContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setAddExtrasVisible(boolean visible) {
		addExtrasView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setPassengersVisible(boolean visible) {
		passengerContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setBookingExtrasVisible(boolean visible) {
		bookingExtrasView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Order matters. The price and details presenters are initialised first, then linked to
	 * ConfirmBookingPresenter before its own init. The map-ready subscription later attaches the
	 * booking. Analytics subscribes to confirmation events only after the confirmation presenter
	 * is set up.
	 */
	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		bookingDetailsPresenter.init(propertiesProvider, FormatUtilitiesFactory.getDefaultInstance().getFormatUtilities(), loginManager);
		getPricePresenter.init(wsClient, bookingDataBaseHelper);
		confirmBookingPresenter
				.attachBookingDetailsPresenter(bookingDetailsPresenter)
				.attachPricePresenter(getPricePresenter)
				.init(creditCardPolicy, bookingDataBaseHelper, wsClient, creditCardManager, notificator, propertiesProvider, loginManager);
		mapObservableProvider.getMapReadyObservable()
				.subscribe(this::onMapReady);
		analyticsPresenter.init(confirmBookingPresenter.getConfirmationObservable());
	}

	/**
	 * combineLatest emits only once the map is ready and at least one layout has arrived. It emits
	 * again on every later layout, so callers take first() to draw once.
	 */
	@NonNull
	private Observable<GoogleMap> getMapLaidOutObservable() {
		return Observable.combineLatest(mapObservableProvider.getMapReadyObservable(), mapLayoutFinishedObservable, (googleMap, aVoid) -> googleMap);
	}

	/**
	 * Gives the map a top padding and disables gestures. The click listener returns true, which
	 * consumes marker taps so the default marker behaviour never runs. After that, the Booking and
	 * ETA are read from the arguments and handed to the adapter and the presenter.
	 */
	private void onMapReady(final GoogleMap googleMap) {
		googleMap.setPadding(
				0, (int) getResources().getDimension(R.dimen.small_map_top_padding), 0, 0);
		googleMap.getUiSettings().setAllGesturesEnabled(false);
		googleMap.setOnMarkerClickListener(marker -> true);
		final Booking booking = getArguments().getParcelable(ARG_BOOKING);
		stopAdapter.setBooking(booking);
		final ResponseTimeRange etaTime = (ResponseTimeRange) getArguments().getSerializable(ARG_ETA);
		confirmBookingPresenter.attachBooking(booking, etaTime);
		final SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
				.findFragmentByTag(TAG_MAP_FRAGMENT);
		// The layout listener is attached only if the map fragment already has a view. Without it,
		// mapLayoutFinishedObservable never emits and route or stop drawing waits indefinitely.
		if (mapFragment.getView() != null) {
			mapFragment.getView().getViewTreeObserver().addOnGlobalLayoutListener(
					() -> mapLayoutFinishedObservable.onNext(null));
		}
	}

	@Override
	public void showProgress() {
		// The confirm button shows its processing state until hideProgress switches it back to
		// normal.
		actionConfirmView.setState(ProgressButton.STATE_PROCESSING);
	}

	@Override
	public void hideProgress() {
		actionConfirmView.setState(ProgressButton.STATE_NORMAL);
	}

	@Override
	public void showError(BookingException e) {
		DialogOptions options = DialogOptions.create()
				.setException(e)
				.setTitle(getString(R.string.new_booking));
		// The error dialog has no click listener, and its title is the new_booking string.
		FullScreenDialogFragment fragment = FullScreenDialogFragment.newInstance(options, null);
		showDialog(fragment);
	}

	@Override
	public void showBookingPrice(final String fare) {
		// The fare is shown as the confirm button's label.
		actionConfirmView.setLabel(fare);
	}

	@Override
	public void showBookingAvailable(final boolean available) {
		actionConfirmView.setEnabled(available);
	}

	@Override
	public void showPickupTime(@NonNull final String pickupTime, final boolean timer) {
		// Chooses the timer icon when timer is true, otherwise the date-and-time icon.
		pickupTimeIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), timer ? R.drawable.ic_timer : R.drawable.ic_date_and_time));
		pickupTimeView.setText(pickupTime);
	}

	@Override
	public void showLandingOptionVisible(final boolean visible, final String text) {
		// The text is set even when the label is hidden.
		linkToLandingLabel.setText(text);
		linkToLandingLabel.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void showBookingService(final String serviceName, final String description) {
		// Each line is hidden by setTextOrHide on its own, so a description can appear without a
		// name and the reverse.
		TextViewUtils.setTextOrHide(bookingServiceNameView, serviceName);
		TextViewUtils.setTextOrHide(bookingServiceDescriptionView, description);
	}

	@Override
	public void performCall() {
		Utilities.openCallScreen(getActivity());
	}

	@Override
	public void showBookingNotes(final String notes) {
		bookingNotesView.setText(notes);
		// Null and "" both count as no notes. The notes block and the "add note" entry always show
		// opposite visibility.
		final boolean notesExist = StringUtils.isNotEmpty(notes);
		bookingNotesContainer.setVisibility(notesExist ? View.VISIBLE : View.GONE);
		addNoteContainer.setVisibility(notesExist ? View.GONE : View.VISIBLE);
	}

	@Override
	public void showBookingPassengers(final int passengersCount) {
		// The count both selects the plural form and fills the placeholder. For example, 3 gives
		// the "other" form formatted with 3.
		passengersView.setText(
				getResources().getQuantityString(R.plurals.passengers, passengersCount, passengersCount));
	}

	@Override
	public void showBooker(final String bookerName,
	                       final String bookerPhone, final String bookerEmail) {
		TextViewUtils.setTextOrHide(bookerNameView, bookerName);
		TextViewUtils.setTextOrHide(bookerPhoneView, bookerPhone);
		TextViewUtils.setTextOrHide(bookerMailView, bookerEmail);
	}

	@Override
	public void showPaymentTypeIcon(@DrawableRes final int paymentTypeIcon) {
		methodOfPaymentIcon.setImageResource(paymentTypeIcon);
	}

	@Override
	public void showCreditCardType(@DrawableRes int creditCardType) {
		creditCardProvider.setImageResource(creditCardType);
	}

	@Override
	public void setCreditCardTypeVisible(boolean visible) {
		creditCardProvider.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void showMethodOfPaymentText(final String methodOfPayment) {
		methodOfPaymentView.setText(methodOfPayment);
	}

	@Override
	public void setPickupLocationVisible(boolean visible) {
		pickupLocationContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setPickupLocationText(String location) {
		textPickupLocation.setText(location);
		// Posted so the check runs after the new text is laid out. Only when the text is
		// ellipsized does the container become clickable and "read more" appear.
		textPickupLocation.post(() -> {
			boolean isEllipsyzed = UiUtils.isEllipsized(textPickupLocation);
			pickupLocationContainer.setClickable(isEllipsyzed);
			textReadMore.setVisibility(isEllipsyzed ? View.VISIBLE : View.GONE);
		});
	}

	@Override
	public void openPickupLocationScreen(String location) {
		// Opens a full-screen text page without expecting a result.
		startActivity(FullScreenTextActivity.intent(getBaseActivity(), getString(R.string.pickup_location_title), location));
	}

	@Override
	public void setServiceVisible(final boolean visible) {
		bookingServiceContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setAddStopVisible(boolean visible) {
		addStopView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setAddNotesVisible(boolean visible) {
		addNoteContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setOrLabelVisible(boolean visible) {
		orLabelView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setAddNotesText(String text) {
		addNoteView.setText(text);
	}

	@Override
	public void setExtraFlightTimeVisible(boolean visible) {
		flightExtraTimeView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void showBookingStops(final List<BookingStop> stopList, final boolean deletionEnabled) {
		// The list and the flag that lets rows show delete buttons are passed together to the
		// adapter.
		stopAdapter.notifyDataSetChanged(stopList, deletionEnabled);
	}

	@Override
	public void showBookingReferences(List<Reference> references, boolean clearBadReferences) {
		// clearBadReferences tells the adapter whether to reset the invalid marks set by
		// showReferenceError.
		bookingDetailsReferencesAdapter.notifyDataSetChanged(references, clearBadReferences);
	}

	@Override
	public void setReferencesVisible(boolean visible) {
		referencesContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void showBookingExtras(final String extras) {
		bookingExtrasView.setText(extras);
	}

	@Override
	public void showBookingServicesSelector(Booking booking, List<BookingService> list) {
		// Shows the services list as a dialog. The selection stream is subscribed right after, and
		// each chosen service goes to the presenter.
		ServicesFragment servicesFragment = ServicesFragment.newInstance(booking, list, this);
		showDialog(servicesFragment);
		servicesFragment.getOnBookingServiceSelectListener()
				.subscribe(service -> confirmBookingPresenter.onBookingServiceSelected(service));
	}

	/**
	 * Adds the fragment into dialog_container under TAG_DIALOG, with a back-stack entry named
	 * after its class. commit() is asynchronous, so the dialog is not findable by tag until the
	 * transaction runs.
	 */
	public void showDialog(Fragment dialogFragment) {
		getChildFragmentManager().beginTransaction()
				.add(R.id.dialog_container, dialogFragment, TAG_DIALOG)
				.addToBackStack(dialogFragment.getClass().getName())
				.commit();
	}

	@Override
	public void showBookingRoute(final List<LatLng> stops, final List<LatLng> pathPoints) {
		// Waits for the map to be ready and laid out, then draws the path once. The camera is
		// fitted to the route bounds using the map container's current pixel size, with
		// BOUNDS_PADDING dp as padding.
		getMapLaidOutObservable().first()
				.subscribe(googleMap -> {
					GoogleMapRenderer.RenderResult result =
							googleMapRenderer.renderRoute(pathPoints, googleMap);
					final LatLngBounds bounds = result.getBounds();
					googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds,
							getView().findViewById(R.id.map_container).getWidth(),
							getView().findViewById(R.id.map_container).getHeight(),
							Utilities.dpToPx(ConfirmBookingFragment.BOUNDS_PADDING)));
					// The new markers replace the list so a later clearRoute can remove them.
					routeMarkers = result.getMarkers();
				});
	}

	@Override
	public void openConfirmedBooking(final Booking confirmedBooking) {
		((BookingDetailsActivity) getActivity()).openConfirmedBooking(confirmedBooking);
	}

	@Override
	public void openExtrasSelector(final Booking booking) {
		// Only the booking's extras are passed, and the edited list returns under
		// REQUEST_CODE_EXTRAS.
		startActivityForResult(
				BookingExtrasActivity.intent(getActivity(), booking.getBookingExtras()),
				REQUEST_CODE_EXTRAS);
	}

	@Override
	public void openNotesEditor(final String notes) {
		startActivityForResult(BookingNotesActivity.intent(getActivity(), notes), REQUEST_CODE_NOTES);
	}

	@Override
	public void openPassengersEditor(final int selectedCount, final int passengersLimit) {
		// The current count and the limit go to the editor, which returns the new count as the int
		// extra "data".
		startActivityForResult(PassengersEditorActivity.intent(getActivity(), selectedCount, passengersLimit),
				REQUEST_CODE_ADDITIONAL_PASSENGERS);
	}

	@Override
	public void openBookerEditor(final Passenger booker) {
		startActivityForResult(BookerEditorActivity.intent(getActivity(), booker), REQUEST_CODE_BOOKER);
	}

	@Override
	public void openMethodOfPaymentSelector(final PaymentMethod paymentMethod) {
		startActivityForResult(MethodOfPaymentSelectorActivity.intent(getActivity(), paymentMethod),
				REQUEST_CODE_METHOD_OF_PAYMENT);
	}

	@Override
	public void openAddCreditCardActivity() {
		// Uses plain startActivity, so no result returns to this fragment.
		startActivity(AddCreditCardActivity.intent(getActivity(), false, true));
	}

	/**
	 * stopOrder 1 is logged as "PU", 2 as "DO", and anything else as "otherAddress". newStop picks
	 * the request code, so the result reaches onStopSelected for a new stop and onStopChanged for
	 * an existing one.
	 */
	@Override
	public void openStopSelector(Booking booking, BookingStop stop, int stopOrder, boolean newStop) {
		String addressType;
		switch (stopOrder) {
			case 1:
				addressType = "PU";
				break;
			case 2:
				addressType = "DO";
				break;
			default:
				addressType = "otherAddress";
				break;
		}
		// The address type is logged as the "type" parameter before the address screen opens.
		ApplicationLog.logEvent("Screen_SetAddress", new BundleBuilder().put("type", addressType).build());
		Intent intent = AddressActivity.intent(getActivity(), booking, stop, stopOrder, false);
		if (newStop) {
			startActivityForResult(intent, REQUEST_CODE_STOP_SELECTOR);
		} else {
			startActivityForResult(intent, REQUEST_CODE_STOP_EDITOR);
		}
	}

	@Override
	public void openAddMissingStopSelector(Booking booking, BookingStop stop, int stopOrder) {
		// Uses the same AddressActivity as openStopSelector. Its own request code sends the result
		// to onMissingStopSelected instead.
		startActivityForResult(AddressActivity.intent(getActivity(), booking, stop, stopOrder, false),
				REQUEST_CODE_ADD_MISSING_STOP_EDITOR);
	}

	@Override
	public void openReferenceSelector(Reference reference) {
		startActivityForResult(ReferencesActivity.intent(getActivity(), reference), REQUEST_CODE_REFERENCES);
	}

	@Override
	public void setFlighStatusVisible(boolean visible) {
		flightStatusView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void openPickupTimeSelector(final BookingDate bookingDate, BookingStop stop,
	                                   int expectedTimeArrival, long bookingServiceId, boolean linkedToLanding, String departureAirport) {
		// stop must be non-null, because its flight delay is read here. The "now" option and
		// capacity checks are always switched on.
		PickupTimeArguments args = PickupTimeArguments.builder()
				.setBookingDate(bookingDate)
				.setNowOptionEnabled(true)
				.setLandingSwitchedOn(linkedToLanding)
				.setAddress(stop)
				.setExpectedTimeArrival(expectedTimeArrival)
				.setBookingServiceId(bookingServiceId)
				.checkCapacityManagement(true)
				.setDepartureAirport(departureAirport)
				.setFlightDelay(stop.getFlightDelay())
				.create();
		Intent intent = PickupTimeActivity.intent(getActivity(), args);
		startActivityForResult(intent, REQUEST_CODE_PICKUP_TIME);
	}


	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Forwards each editor's result to the presenter. Except for the two Judo codes, only
		// RESULT_OK is handled, so a cancelled editor leaves the booking unchanged. Most editors
		// return their value in the "data" extra.
		switch (requestCode) {
			case REQUEST_CODE_EXTRAS:
				if (resultCode == Activity.RESULT_OK) {
					confirmBookingPresenter.onExtrasSelected(data.getParcelableArrayListExtra("data"));
				}
				break;
			case REQUEST_CODE_NOTES:
				if (resultCode == Activity.RESULT_OK) {
					final String notes = data.getStringExtra("data");
					confirmBookingPresenter.onNotesEdited(notes);
				}
				break;
			case REQUEST_CODE_ADDITIONAL_PASSENGERS:
				if (resultCode == Activity.RESULT_OK) {
					// Defaults to 0 if the extra is missing.
					final int additionalPassengers = data.getIntExtra("data", 0);
					confirmBookingPresenter.onAdditionalPassengersSelect(additionalPassengers);
				}
				break;
			case REQUEST_CODE_BOOKER:
				if (resultCode == Activity.RESULT_OK) {
					final Passenger booker = data.getParcelableExtra("data");
					confirmBookingPresenter.onBookerEdited(booker);
				}
				break;
			case REQUEST_CODE_METHOD_OF_PAYMENT:
				if (resultCode == Activity.RESULT_OK) {
					final PaymentMethod paymentMethod = data.getParcelableExtra("data");
					confirmBookingPresenter.onMethodOfPaymentSet(paymentMethod);
				}
				break;
			case REQUEST_CODE_STOP_SELECTOR:
				if (resultCode == Activity.RESULT_OK) {
					final Place place = data.getParcelableExtra("data");
					confirmBookingPresenter.onStopSelected(place);
				}
				break;
			case REQUEST_CODE_PICKUP_TIME:
				if (resultCode == Activity.RESULT_OK) {
					// The pickup screen returns several extras. A missing hold_off defaults to 0
					// and a missing linked flag to false, and all of them go to the presenter in a
					// single call.
					final BookingDate bookingDate = data.getParcelableExtra("date");
					int holdOffTime = data.getIntExtra("hold_off", 0);
					boolean landingLinked = data.getBooleanExtra("linked", false);
					String flightNumber = data.getStringExtra("flight_number");
					String departureAirport = data.getStringExtra("departureAirport");
					Address address = data.getParcelableExtra("booking_stop");
					confirmBookingPresenter.onPickupTimeSelected(bookingDate, holdOffTime, landingLinked, flightNumber, departureAirport, address);
				}
				break;
			case REQUEST_CODE_STOP_EDITOR:
				if (resultCode == Activity.RESULT_OK) {
					final Place place = data.getParcelableExtra("data");
					BookingStop extraBookingStop = data.getParcelableExtra("extra_booking_stop");
					confirmBookingPresenter.onStopChanged(place, extraBookingStop);
				}
				break;
			case REQUEST_CODE_REFERENCES:
				if (resultCode == Activity.RESULT_OK) {
					Reference reference = data.getParcelableExtra("data");
					confirmBookingPresenter.onReferenceUpdated(reference);
				}
				break;
			case REQUEST_CODE_JUDO_PAYMENT:
				if (resultCode == Activity.RESULT_OK) {
					// Success and error both pass the Receipt from "JudoReceipt". Error results
					// come with resultCode 1, not RESULT_CANCELED.
					confirmBookingPresenter.onPaymentCompleted(data.<Receipt>getParcelableExtra("JudoReceipt"));
				} else if (resultCode == 1) {
					confirmBookingPresenter.onPaymentError(data.<Receipt>getParcelableExtra("JudoReceipt"));
				}
				break;
			case REQUEST_CODE_JUDO_PREAUTH:
				if (resultCode == Activity.RESULT_OK) {
					confirmBookingPresenter.onPreAuthCompleted(data.<Receipt>getParcelableExtra("JudoReceipt"));
				} else if (resultCode == 1) {
					confirmBookingPresenter.onPreAuthError(data.<Receipt>getParcelableExtra("JudoReceipt"));
				}
				break;
			case REQUEST_CODE_TRANSFER_FLIGHT_DETAILS:
				if (resultCode == Activity.RESULT_OK) {
					// The date arrives as a Serializable and the trip type as a Serializable
					// AirportTripType, so both are cast.
					Date dateTime = (Date) data.getSerializableExtra("date");
					String flightNumber = data.getStringExtra("flight_number");
					Address airport = data.getParcelableExtra("address");
					String counterpartAirport = data.getStringExtra("counterpartAirport");
					AirportTripType tripType = (AirportTripType) data.getSerializableExtra("airportTripType");
					confirmBookingPresenter.onTransferDetailsSelected(dateTime, flightNumber, airport, counterpartAirport, tripType);
				}
				break;
			case REQUEST_CODE_ADD_MISSING_STOP_EDITOR:
				if (resultCode == Activity.RESULT_OK) {
					final Place place = data.getParcelableExtra("data");
					confirmBookingPresenter.onMissingStopSelected(place);
				}
				break;
			case REQUEST_CODE_LOYALTY_CARD:
				if (resultCode == Activity.RESULT_OK) {
					// The spent amount defaults to 0 if the extra is missing.
					double amountSpended = data.getDoubleExtra("extra_loyalty_card_amount", 0);
					confirmBookingPresenter.onLoyaltyCardAmountUpdated(amountSpended);
				}
				break;
			default:
				// Codes not handled here, such as those from activities started by other
				// fragments, are passed to the superclass.
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}


	@Override
	public boolean onBackPressed() {
		// With a dialog open, back closes it if it is an EchoTransparentFragment and does nothing
		// otherwise. Without a dialog, the presenter decides. Returning true always consumes the
		// back press.
		if (getChildFragmentManager().findFragmentByTag(TAG_DIALOG) != null) {
			Fragment fragment = getChildFragmentManager().findFragmentByTag(TAG_DIALOG);
			if (fragment instanceof EchoTransparentFragment) {
				((EchoTransparentFragment) fragment).closeDialog();
			}
		} else {
			confirmBookingPresenter.onBackPressed();
		}
		return true;
	}

	@Override
	public void showRevertChangesBookingDialog(Booking booking) {
		// Passes this fragment as listener, so the dialog's button ids arrive in onDialogClick.
		BookingCloseEditorDialogFragment dialogFragment = BookingCloseEditorDialogFragment.newInstance(booking, this);
		showDialog(dialogFragment);
	}

	/**
	 * Only CODE_YES cancels the booking. Any other button just closes the dialog.
	 */
	@Override
	public void onDialogClick(int buttonId) {
		if (buttonId == BookingCloseEditorDialogFragment.OnDialogClickListener.CODE_YES) {
			cancel();
		}
	}

	@Override
	public void cancel() {
		((BookingDetailsActivity) getActivity()).cancel();
	}

	@Override
	public void showStopsOnMap(List<LatLng> stops) {
		// Draws the stop markers once the map is ready and laid out. The markers are kept for
		// clearRoute, and the camera moves only when the renderer returns non-null bounds.
		getMapLaidOutObservable().first()
				.subscribe(googleMap -> {
					GoogleMapRenderer.RenderResult result =
							googleMapRenderer.renderStops(googleMap, stops);
					routeMarkers = result.getMarkers();
					final LatLngBounds bounds = result.getBounds();
					if (bounds != null)
						googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds,
								getView().findViewById(R.id.map_container).getWidth(),
								getView().findViewById(R.id.map_container).getHeight(),
								Utilities.dpToPx(ConfirmBookingFragment.BOUNDS_PADDING)));
				});
	}

	@Override
	public void showPassengersAndExtrasTitle(String titleText) {
		textPassengersAndExtrasTitle.setText(titleText);
	}

	@Override
	public void onAttachDialog() {
		// Child dialogs report being attached and detached. The fragment passes both events to the
		// presenter unchanged.
		confirmBookingPresenter.onAttachDialog();
	}

	@Override
	public void onDetachDialog() {
		confirmBookingPresenter.onDetachDialog();
	}

	@Override
	public View getSelectedView() {
		// May be null when no stop row has its delete button expanded.
		return selectedView;
	}

	@Override
	public void collapseSelectedView() {
		// Called by TouchableWrapper to close the expanded stop row.
		stopAdapter.close();
	}
}
