/*
 * Shows the address search screen and returns the chosen address to its caller. Typed text is
 * debounced and handed to AddressSearchPresenter, which answers through the AddressSearchView
 * methods that switch between progress, error, empty and list states. Tapping a result puts it
 * into the result Intent under "data", logs the choice and closes the screen; the close button
 * finishes without setting a result. init is called in onCreate before any search can start, so
 * the presenter has its collaborators.
 */
package com.valmelia.booking.lib.ui.activities.booking.address.search;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.google.inject.Inject;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.exception.ExceptionRenderer;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.model.Place;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.BookingPropertiesProvider;
import com.valmelia.booking.lib.services.geosearch.place.GooglePlacesManager;
import com.valmelia.booking.lib.store.database.BookingDataBaseHelper;
import com.valmelia.booking.lib.ui.ItemClickSupport;
import com.valmelia.booking.lib.ui.adapters.SpecialAddressAdapter;
import com.valmelia.booking.lib.ui.base.BaseActivity;
import com.valmelia.booking.lib.ui.view.DividerItemDecoration;
import com.valmelia.booking.lib.ui.view.StickyFooterItemDecoration;
import com.valmelia.booking.lib.utils.BundleBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

import rx.android.schedulers.AndroidSchedulers;

public class SearchActivity extends BaseActivity implements AddressSearchView {

    @Inject
    BookingPropertiesProvider bookingPropertiesProvider;

    @Inject
    GooglePlacesManager googlePlacesManager;

    @Inject
    WsClient wsClient;

    @Inject
    BookingDataBaseHelper bookingDataBaseHelper;

    @InjectPresenter
    AddressSearchPresenter addressSearchPresenter;

    protected SpecialAddressAdapter addressesAdapter;

    protected EditText searchView;
    protected Button buttonClose;
    private Button buttonTryAgain;
    protected View buttonClear;
    private View progressView;
    protected TextView textViewErrorMessage;
    protected RecyclerView listAddresses;
    private View errorContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_search);

        // init issues showGoogleLogo, which uses addressesAdapter, before the adapter is created
        // below; this relies on that command reaching the activity only after onCreate has
        // finished.
        addressSearchPresenter.init(googlePlacesManager, bookingPropertiesProvider, wsClient, bookingDataBaseHelper);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Window transitions exist only from Lollipop on, hence the guard; null removes the
            // exit transition.
            getWindow().setExitTransition(null);
        }

        textViewErrorMessage = ((TextView) findViewById(R.id.text_error_message));
        errorContainer = findViewById(R.id.information_container);
        searchView = ((EditText) findViewById(R.id.search));
        buttonClose = ((Button) findViewById(R.id.button_close));
        buttonTryAgain = ((Button) findViewById(R.id.button_try_again));
        buttonClear = findViewById(R.id.action_clear);
        progressView = findViewById(R.id.progress_container);
        listAddresses = ((RecyclerView) findViewById(R.id.list_addresses));

        buttonClose.setOnClickListener(v -> finish());

        // Waiting 500 ms after the last edit turns quick typing into one search, e.g. typing
        // "main" in under half a second searches once; debounce emits off the main thread, so
        // observeOn moves the call back before the presenter touches the view.
        RxTextView.afterTextChangeEvents(searchView)
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> addressSearchPresenter.findAddresses(event.editable().toString()));

        // Setting null text counts as an edit, so after the debounce the presenter receives an
        // empty query and shows empty results.
        RxView.clicks(buttonClear).subscribe(aVoid -> searchView.setText(null));
        // Retry searches the current text at once, without the debounce.
        RxView.clicks(buttonTryAgain).subscribe(aVoid -> addressSearchPresenter.findAddresses(searchView.getText().toString()));

        addressesAdapter = new SpecialAddressAdapter(new ArrayList<>());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        listAddresses.setLayoutManager(linearLayoutManager);
        listAddresses.addItemDecoration(new DividerItemDecoration(this, linearLayoutManager.getOrientation(), R.drawable.divider));
        listAddresses.addItemDecoration(new StickyFooterItemDecoration());
        ItemClickSupport.OnItemClickListener listener = (recyclerView, position, v) -> {
            // clicks on the sticky footer are ignored
            if (position < addressesAdapter.getActualItemsCount()) {
                Place item = addressesAdapter.getItem(position);
                // The Place is cast to Parcelable to travel in the Intent, so every listed item
                // must implement it.
                setResult(RESULT_OK, new Intent().putExtra("data", (Parcelable) item));

                // defaultString turns a null address into an empty string, so the logged bundle
                // always carries an address value.
                ApplicationLog.logEvent("setAddress", new BundleBuilder().put("type", "suggest")
                        .put("address", StringUtils.defaultString(item.getAddressReference().getAddress()))
                        .build());
                finish();
            }
        };

        ItemClickSupport.addTo(listAddresses).setOnItemClickListener(listener);
        listAddresses.setAdapter(addressesAdapter);

    }

    @Override
    public void showProgress() {
        progressView.setVisibility(View.VISIBLE);
        listAddresses.setVisibility(View.GONE);
        errorContainer.setVisibility(View.GONE);
    }

    @Override
    public void hideProgress() {
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void showError(BookingException exception) {
        // The retry button appears only for errors; showSearchResults hides it for the no-results
        // message.
        textViewErrorMessage.setText(new ExceptionRenderer().getUiMessage(exception));
        errorContainer.setVisibility(View.VISIBLE);
        buttonTryAgain.setVisibility(View.VISIBLE);
        listAddresses.setVisibility(View.GONE);
    }

    @Override
    public void hideErrorMessage() {
        errorContainer.setVisibility(View.GONE);
    }

    @Override
    public void showSearchResults(List<? extends Place> result) {
        // An empty list reuses the error panel for a no-results message without retry, and the
        // list is hidden while keeping its previous data.
        if (result.isEmpty()) {
            textViewErrorMessage.setText(R.string.search_no_addresses_found);
            errorContainer.setVisibility(View.VISIBLE);
            buttonTryAgain.setVisibility(View.GONE);
            listAddresses.setVisibility(View.GONE);
            return;
        }

        errorContainer.setVisibility(View.GONE);
        listAddresses.setVisibility(View.VISIBLE);
        // Scrolling to the top after replacing the data keeps a new result list from opening at
        // the old scroll position.
        addressesAdapter.setData(result);
        listAddresses.scrollToPosition(0);
    }

    @Override
    public void showGoogleLogo(boolean show) {
        // A false flag passes -1 instead of the footer layout id.
        addressesAdapter.setStickyFooterResourceId(show ? R.layout.v_powered_by_google : -1);
    }

    @Override
    public void showCorrectionDialog(String message) {
        // Each button hands the choice to the presenter, which picks the corrected or original
        // list from the result it stored.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(getString(R.string.yes), (dialog, id) -> addressSearchPresenter.correctionYesClicked())
                .setNegativeButton(getString(R.string.no), (dialog, id) -> addressSearchPresenter.correctionNoClicked())
                .show();
    }

    @Override
    public void showEmptyResults() {
        // Leaves only the search field visible; the presenter has already hidden the progress
        // view.
        errorContainer.setVisibility(View.GONE);
        listAddresses.setVisibility(View.GONE);
    }

    /**
     * Builds the explicit Intent that starts this screen; callers read the chosen Place from the
     * "data" extra of the result.
     */
    public static Intent intent(Context context) {
        return new Intent(context, SearchActivity.class);
    }
}
