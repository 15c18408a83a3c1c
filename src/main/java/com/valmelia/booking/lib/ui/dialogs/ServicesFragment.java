/*
 * Shows the booking's services as a paging carousel, lets the user confirm one, and checks the
 * shown service's availability through a CheckBookingAvailabilityPresenter. The booking and
 * service list travel in the fragment arguments. While the view is inflated, injectViews builds
 * the pager and its Rx streams; onViewCreated then prepares the presenter and feeds it the pickup
 * coordinates. Each page selection pushes that service into the presenter's input stream. The
 * presenter answers through the view methods at the bottom, which toggle progress, error and
 * response time on the adapter and enable or disable the confirm button. Confirming closes the
 * dialog and emits the chosen service with the presenter's ETA to subscribers of
 * getOnBookingServiceSelectListener.
 */
package com.valmelia.booking.lib.ui.dialogs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.arellomobile.mvp.MvpDelegate;
import com.arellomobile.mvp.presenter.InjectPresenter;
import com.google.inject.Inject;
import com.jakewharton.rxbinding.support.v4.view.RxViewPager;
import com.jakewharton.rxbinding.view.RxView;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.model.Address;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingService;
import com.valmelia.booking.lib.model.BookingServiceWithResponseTime;
import com.valmelia.booking.lib.model.BookingStop;
import com.valmelia.booking.lib.model.ResponseTimeRange;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.ui.activities.booking.checkbookingavailability.CheckBookingAvailabilityPresenter;
import com.valmelia.booking.lib.ui.activities.booking.checkbookingavailability.CheckBookingAvailabilityView;
import com.valmelia.booking.lib.ui.activities.booking.map.adapter.ServicesAdapter;
import com.valmelia.booking.lib.ui.activities.booking.map.adapter.delegate.FullServiceAdapterDelegate;
import com.valmelia.booking.lib.ui.view.EchoToolbar;
import com.valmelia.booking.lib.utils.Coordinates;
import com.valmelia.booking.lib.utils.Utilities;
import com.valmelia.booking.lib.utils.rx.Transformers;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.subjects.BehaviorSubject;

public class ServicesFragment extends EchoTransparentFragment implements CheckBookingAvailabilityView {
    private static final String TAG = ServicesFragment.class.getName();

    private static final String ARG_SERVICES = "arg_services";
    private static final String ARG_BOOKING = "arg_booking";
    private static final float VIEW_PAGER_PADDING_FACTOR = 0.0952381f;
    private static final float VIEW_PAGER_MARGIN_FACTOR = -0.25f;

    @Inject
    WsClient wsClient;
    @InjectPresenter
    CheckBookingAvailabilityPresenter presenter;

    /**
     * Holds the last confirmed service and replays it to any later subscriber of
     * getOnBookingServiceSelectListener.
     */
    private BehaviorSubject<BookingServiceWithResponseTime> onBookingServiceSelectListener = BehaviorSubject.create();

    /**
     * These two input streams go to the presenter in onViewCreated. As BehaviorSubjects they keep
     * their last value, so a service pushed from injectViews before the presenter subscribes is
     * still delivered.
     */
    private BehaviorSubject<Coordinates> coordinatesObservable = BehaviorSubject.create();
    private BehaviorSubject<BookingService> bookingServiceObservable = BehaviorSubject.create();

    private ViewPager pager;
    private ServicesAdapter servicesAdapter;
    private Button actionBtn;
    private DialogLifecycleListener dialogLifecycleListener;

    /**
     * The list is copied into an ArrayList because the bundle stores parcelable array lists. The
     * lifecycle listener is set only on this instance, so a fragment the system recreates has
     * none, which is why onStart and onStop check it for null.
     */
    public static ServicesFragment newInstance(Booking booking, List<BookingService> services, DialogLifecycleListener dialogLifecycleListener) {
        Bundle arguments = new Bundle();
        arguments.putParcelable(ARG_BOOKING, booking);
        arguments.putParcelableArrayList(ARG_SERVICES, new ArrayList<>(services));
        ServicesFragment fragment = new ServicesFragment();
        fragment.setArguments(arguments);
        fragment.dialogLifecycleListener = dialogLifecycleListener;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_services, container, false);
        injectViews(view);
        return view;
    }

    /**
     * Creates the delegate on the first call and returns the same one afterwards, so presenter
     * binding and any later call share one delegate.
     */
    @Override
    public MvpDelegate getMvpDelegate() {
        if (mvpDelegate == null) {
            mvpDelegate = new MvpDelegate(this);
        }
        return mvpDelegate;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Booking booking = getArguments().getParcelable(ARG_BOOKING);
        // The presenter receives its client, the address-known flag and the booking before it
        // subscribes to the inputs, so it is set up by the time values flow.
        presenter.init(wsClient);
        presenter.setAddressKnown(true);
        presenter.attachBooking(booking);
        presenter.subscribe(coordinatesObservable, bookingServiceObservable);

        // The pickup stop's latitude and longitude become the coordinate input, completing the
        // pair with the page selection pushed during injectViews.
        BookingStop pickupStop = booking.getPickupStop();
        Coordinates coordinates = new Coordinates(pickupStop.getLatitude(), pickupStop.getLongitude());
        coordinatesObservable.onNext(coordinates);
    }

    private void injectViews(View view) {
        pager = (ViewPager) view.findViewById(R.id.pager);
        setupViewPager(pager);

        ArrayList<BookingService> services = getArguments().getParcelableArrayList(ARG_SERVICES);
        BookingService serviceRecord = ((Booking) getArguments().getParcelable(ARG_BOOKING)).getServiceRecord();
        servicesAdapter = new ServicesAdapter(new FullServiceAdapterDelegate());
        // Tapping a page scrolls the pager to that page with animation.
        servicesAdapter.setOnClickListener((index) -> pager.setCurrentItem(index, true));
        pager.setAdapter(servicesAdapter);
        servicesAdapter.setData(services);
        // Keeps every page's view alive, not only the neighbours of the current page.
        pager.setOffscreenPageLimit(servicesAdapter.getCount());
        // Opens on the page whose remote id equals that of the booking's current service record.
        pager.setCurrentItem(Utilities.indexOf(services, s -> s.getRemoteId() == serviceRecord.getRemoteId()));

        EchoToolbar toolbar = (EchoToolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.service));
        Drawable vectorDrawable = ContextCompat.getDrawable(view.getContext(), R.drawable.ic_arrow);
        DrawableCompat.setTint(vectorDrawable, ContextCompat.getColor(view.getContext(), R.color.colorAccent));
        toolbar.getToolbar().setNavigationIcon(vectorDrawable);
        // The back arrow, tinted to the accent colour, closes the dialog without emitting any
        // selection.
        toolbar.getToolbar().setNavigationOnClickListener(o -> closeDialog());

        actionBtn = (Button) view.findViewById(R.id.action_set);

        // The single-click transformer filters out repeated taps. The dialog closes first, then
        // the current page's service is paired with the presenter's ETA, read at the moment of the
        // click, and pushed to onBookingServiceSelectListener.
        RxView.clicks(actionBtn)
                .compose(Transformers.applySingleClick())
                .doOnNext((o) -> closeDialog())
                .map((o) -> servicesAdapter.getItem(pager.getCurrentItem()))
                .subscribe((service) -> onBookingServiceSelectListener.onNext(new BookingServiceWithResponseTime(service, presenter.getETA())));

        // Each page change sends that page's service to the presenter input, so the presenter
        // always works on the service currently on screen.
        RxViewPager.pageSelections(pager)
                .map((index) -> servicesAdapter.getItem(index))
                .subscribe((service) -> bookingServiceObservable.onNext(service));
    }

    public Observable<BookingServiceWithResponseTime> getOnBookingServiceSelectListener() {
        return onBookingServiceSelectListener;
    }

    private void setupViewPager(ViewPager pager) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);

        int width = metrics.widthPixels;
        // For a screen 1080 pixels wide, padding is (int)(1080 * 0.0952381) = 102 and the margin
        // is (int)(102 * -0.25) = -25. The negative margin plus the unclipped padding let
        // neighbouring pages show at both edges.
        int padding = (int) (width * VIEW_PAGER_PADDING_FACTOR);
        int pageMargin = (int) (padding * VIEW_PAGER_MARGIN_FACTOR);

        pager.setPageMargin(pageMargin);
        pager.setPadding(padding, 0, padding, 0);
        pager.setClipToPadding(false);
        pager.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (dialogLifecycleListener != null) {
            dialogLifecycleListener.onAttachDialog();
        }
    }

    @Override
    public void onStop() {
        // Detach is reported before the superclass stops, mirroring onStart, which reports attach
        // after it starts.
        if (dialogLifecycleListener != null) {
            dialogLifecycleListener.onDetachDialog();
        }
        super.onStop();
    }

    @Override
    public void showProgress() {
        // Blocks confirmation while a check runs; hideProgress does not re-enable the button, only
        // setAvailable does.
        actionBtn.setEnabled(false);
        servicesAdapter.setProgress(true, pager);

    }

    @Override
    public void hideProgress() {
        servicesAdapter.setProgress(false, pager);
    }

    @Override
    public void showError(BookingException ex) {
        setUnavailable();
    }

    public void setUnavailable() {
        // Shared by showError, showWarning and showCheckBookingAvailabilityError: it marks the
        // pages as failed and blocks confirmation.
        servicesAdapter.setError(true, pager);
        actionBtn.setEnabled(false);
    }

    @Override
    public void setResponseTimeRange(ResponseTimeRange range) {
        //stub
        ApplicationLog.i(TAG, "setResponseTimeRange" + range);
    }

    @Override
    public void onAddressReceived(Address address) {
        //stub
        ApplicationLog.i(TAG, String.valueOf(address));
    }

    @Override
    public void setTimeValueText(String text) {
        // Wraps the presenter's time text in the minutes format string before the adapter shows
        // it.
        String responseTimeText = getString(R.string.min_format, text);
        servicesAdapter.setResponseTime(responseTimeText, pager);
    }

    @Override
    public void setAvailable() {
        // This is the only place that enables the confirm button again.
        actionBtn.setEnabled(true);
        servicesAdapter.setError(false, pager);
    }

    @Override
    public void showWarning(String warningText, boolean softError) {
        setUnavailable();
    }

    @Override
    public void hideWarning() {
        //stub
        ApplicationLog.i(TAG, "hideWarning");
    }

    @Override
    public void setNotAvailable() {
        // Unlike setUnavailable, this leaves the adapter's error state as it is and only blocks
        // confirmation.
        actionBtn.setEnabled(false);
    }

    @Override
    public void showCheckBookingAvailabilityError(boolean softError) {
        setUnavailable();
    }
}
