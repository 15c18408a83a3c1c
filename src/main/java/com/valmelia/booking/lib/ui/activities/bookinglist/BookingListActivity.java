/*
 * Shows the account's stored bookings in a list split into Current and Recent sections, and passes
 * user actions to BookingListPresenter. onCreate hands the injected database, sync, web-service
 * and settings objects to the presenter, wraps a BookingListAdapter in a sectioned adapter and
 * asks for the first load. The presenter answers through showBookings, showProgress, hideProgress
 * and showError. Row taps and received updates go back to the presenter, and the presenter's
 * openBookingDetails starts the details screen for a result.
 */
package com.valmelia.booking.lib.ui.activities.bookinglist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.google.inject.Inject;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.BookingPropertiesProvider;
import com.valmelia.booking.lib.services.sync.SyncProcessor;
import com.valmelia.booking.lib.store.database.BookingDataBaseHelper;
import com.valmelia.booking.lib.ui.ItemClickSupport;
import com.valmelia.booking.lib.ui.activities.booking.details.BookingDetailsActivity;
import com.valmelia.booking.lib.ui.adapters.BookingListAdapter;
import com.valmelia.booking.lib.ui.adapters.SimpleSectionedRecyclerViewAdapter;
import com.valmelia.booking.lib.ui.base.BaseActivity;
import com.valmelia.booking.lib.ui.dialogs.AlertDialogFragment;
import com.valmelia.booking.lib.ui.view.EchoToolbar;
import com.valmelia.booking.lib.ui.view.EndlessRecyclerOnScrollListener;
import com.valmelia.booking.lib.utils.annotations.BReceiver;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

@BReceiver("com.magenta.booking.android.extra.bookings_updated")
public class BookingListActivity extends BaseActivity implements BookingListView {
    private static final int REQUEST_CODE_CREATED_BOOKING = 1;

    @Inject
    BookingDataBaseHelper dbHelper;
    @Inject
    SyncProcessor syncProcessor;
    @Inject
    WsClient wsClient;
    @Inject
    BookingPropertiesProvider bookingPropertiesProvider;

    @InjectPresenter
    BookingListPresenter bookingListPresenter;

    private BookingListAdapter adapter;
    private SimpleSectionedRecyclerViewAdapter sectionedAdapter;
    private RecyclerView bookingsList;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Makes showBookings add the endless-scroll listener only once, however often the list is
     * refreshed. Each extra listener would call onLoadMore again for the same scroll.
     */
    private boolean hasScrollListener = false;

    public static Intent intent(Context context, Booking newBooking) {
        return new Intent(context, BookingListActivity.class)
                .putExtra("com.magenta.booking.android.extra.booking", (Parcelable) newBooking);
    }

    public static Intent intent(Context context) {
        return new Intent(context, BookingListActivity.class);
    }

    @Override
    public void onReceiveUpdate(String action) {
        super.onReceiveUpdate(action);
        // Every received update reloads the list from the database.
        bookingListPresenter.loadBookings();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_booking_list);
        // This must run before loadBookings below, because the presenter's queries read the
        // dbHelper and properties provider passed here. It runs again on every creation of the
        // activity.
        bookingListPresenter.init(dbHelper, syncProcessor, wsClient, bookingPropertiesProvider);

        EchoToolbar toolbar = (EchoToolbar) findViewById(R.id.echo_toolbar);
        toolbar.setTitle(getString(R.string.bookings));
        setSupportActionBar(toolbar.getToolbar());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        bookingsList = (RecyclerView) findViewById(R.id.list_bookings);
        ItemClickSupport.addTo(bookingsList).setOnItemClickListener((recyclerView, position, v) -> {
            // Click positions count the section header rows, so they are mapped back to an index
            // in the plain adapter. A negative result is ignored.
            int itemPosition = sectionedAdapter.sectionedPositionToPosition(position);
            if (itemPosition >= 0)
                bookingListPresenter.onListItemClicked(adapter.getItem(itemPosition));
        });
        bookingsList.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(this);
        bookingsList.setLayoutManager(linearLayoutManager);

        adapter = new BookingListAdapter(new ArrayList<Booking>());
        sectionedAdapter = new SimpleSectionedRecyclerViewAdapter(this, R.layout.v_booking_list_header, R.id.text_header, adapter, true);
        bookingsList.setAdapter(sectionedAdapter);

        bookingListPresenter.loadBookings();

        // This only happens on first creation. After a restore, savedInstanceState is non-null, so
        // the booking carried in the intent does not open its details a second time.
        if (savedInstanceState == null && getIntent().hasExtra("com.magenta.booking.android.extra.booking")) {
            openBookingDetails(((Booking) getIntent().getParcelableExtra("com.magenta.booking.android.extra.booking")).getRemoteId());
        }
    }

    @Override
    public void openBookingDetails(Long remoteId) {
        // The screen is started for a result so that onActivityResult can react when it returns
        // RESULT_OK.
        startActivityForResult(BookingDetailsActivity.notEditable(this, remoteId), REQUEST_CODE_CREATED_BOOKING);
    }

    @Override
    public void showBookings(List<Booking> current, List<Booking> recent) {
        List<SimpleSectionedRecyclerViewAdapter.Section> sections = new ArrayList<>();
        // Each section starts at the index of its first booking in the combined list, with current
        // bookings first. With 3 current and 2 recent bookings, Current starts at 0 and Recent at
        // 3. With no current bookings, Recent starts at 0. An empty group gets no header.
        if (CollectionUtils.isNotEmpty(current))
            sections.add(new SimpleSectionedRecyclerViewAdapter.Section(0, getString(R.string.current)));
        if (CollectionUtils.isNotEmpty(recent))
            sections.add(new SimpleSectionedRecyclerViewAdapter.Section(current.size(), getString(R.string.recent)));

        List<Booking> bookingList = new ArrayList<Booking>();
        bookingList.addAll(current);
        bookingList.addAll(recent);
        adapter.setData(bookingList);
        sectionedAdapter.setSections(sections.toArray(new SimpleSectionedRecyclerViewAdapter.Section[sections.size()]));
        if (!hasScrollListener) {
            bookingsList.addOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager) {
                @Override
                public void onLoadMore(int currentPage) {
                    bookingListPresenter.onLoadMore();
                }
            });
            hasScrollListener = true;
        }
    }

    @Override
    public void showError(BookingException e) {

    }

    @Override
    public void showError(Throwable e) {
        showDialog(AlertDialogFragment.create(new BookingException(e)));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume are passed on so the presenter can stop and restart background
        // synchronisation while the screen is hidden.
        bookingListPresenter.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        bookingListPresenter.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_CREATED_BOOKING:
                if (resultCode == RESULT_OK) {
                    // On RESULT_OK, the booking returned under the "data" extra has its details
                    // opened again with the same request code.
                    Booking booking = data.getParcelableExtra("data");
                    openBookingDetails(booking.getRemoteId());
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void showProgress() {
        sectionedAdapter.setFooterVisible(true);
        // The scroll is posted so it runs after the footer change has reached the list.
        // getItemCount() - 1 is the last row, for example 7 when there are 8 rows, which brings
        // the newly shown footer into view.
        bookingsList.post(() -> bookingsList.scrollToPosition(sectionedAdapter.getItemCount() - 1));
    }

    @Override
    public void hideProgress() {
        sectionedAdapter.setFooterVisible(false);
    }
}
