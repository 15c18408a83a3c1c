/*
 * Shows a searchable, sorted list of country codes with sticky section headers. onViewCreated
 * loads the list on an io thread and hands it to the adapter together with the preselected country
 * from the arguments. Search text goes through Transformers.prepareLocalQuerySequence into the
 * adapter's filter. Taps on rows go through applySingleClick and are forwarded to the host, which
 * must be a CountryCodeSelectorActivity because onCountrySelected casts to it.
 */
package com.valmelia.booking.lib.ui.activities.account.countrycode;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.CountryCode;
import com.valmelia.booking.lib.ui.adapters.CountryCodeHeaderAdapter;
import com.valmelia.booking.lib.ui.view.DividerItemDecoration;
import com.valmelia.booking.lib.utils.CountryCodeHelper;
import com.valmelia.booking.lib.utils.Utilities;
import com.valmelia.booking.lib.utils.rx.Transformers;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import roboguice.fragment.RoboFragment;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CountryCodeSelectorFragment extends RoboFragment {

    private static final String ARG_COUNTRY = "arg_country";

    /**
     * Injected field, read only inside getCountryList, which runs on an io thread.
     */
    @Inject
    CountryCodeHelper countryCodeHelper;
    private CountryCodeHeaderAdapter adapter;
    private RecyclerView recyclerView;
    private ViewGroup searchBar;
    private EditText searchView;
    private TextView searchTitle;
    /**
     * Obtained in onCreate; used only to raise the soft keyboard on the search field once the bar
     * has expanded.
     */
    private InputMethodManager inputMethodManager;

    public static CountryCodeSelectorFragment newInstance(CountryCode country) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_COUNTRY, country);
        CountryCodeSelectorFragment fragment = new CountryCodeSelectorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public CountryCodeSelectorFragment() {
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_country_selector, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // Declares that content changes do not change the RecyclerView's own size, so adapter
        // updates and filtering do not force a relayout of the list's bounds.
        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CountryCodeHeaderAdapter();
        // Row picks are subscribed here, before the adapter is attached, and pass through
        // applySingleClick before reaching onCountrySelected.
        adapter.getOnCodeSelectListener().compose(Transformers.applySingleClick()).subscribe(this::onCountrySelected);

        searchBar = (ViewGroup) view.findViewById(R.id.search_bar);
        searchView = (EditText) view.findViewById(R.id.search_view);
        searchTitle = (TextView) view.findViewById(R.id.search_label);
        // Only the first tap on the search bar counts, because first() completes the stream. That
        // tap hides the label and gives the field the spare width through weight 1. Then, 300 ms
        // later on the main thread, the field takes focus and shows the keyboard, after the
        // relayout requested here has had a chance to run.
        RxView.clicks(searchBar)
                .first()
                .doOnNext(aVoid -> {
                    searchTitle.setVisibility(View.GONE);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) searchView.getLayoutParams();
                    layoutParams.weight = 1;
                    searchView.requestLayout();
                })
                .delay(300, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(aVoid -> {
                    searchView.requestFocus();
                    inputMethodManager.showSoftInput(searchView, 0);
                });

        // The v -> false predicate observes touches without consuming them, so the list still
        // scrolls. Touches pass through applySingleClick and hide the keyboard.
        RxView.touches(recyclerView, v -> false)
                .compose(Transformers.applySingleClick())
                .subscribe(motionEvent -> Utilities.hideKeyboard(getActivity()));

        // The adapter check drops text events that arrive before setAdapter below. Each remaining
        // query's text reaches onSearchChange as a String.
        RxTextView.afterTextChangeEvents(searchView)
                .filter(event -> recyclerView.getAdapter() != null)
                .compose(Transformers.prepareLocalQuerySequence())
                .map(event -> event.editable().toString())
                .subscribe(this::onSearchChange);

        recyclerView.setAdapter(adapter);
        // The sticky header decoration reads header data from the same adapter, so it has to be
        // built from that instance.
        final StickyRecyclerHeadersDecoration decoration = new StickyRecyclerHeadersDecoration(adapter);
        recyclerView.addItemDecoration(decoration);
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation(), R.drawable.divider));

        return view;
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getCountryList sorts off the main thread. The result is delivered on the main thread,
        // where the adapter gets the list and the preselected country, which may be null.
        Observable.fromCallable(this::getCountryList)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(countries -> adapter.update(countries, (CountryCode) getArguments().getParcelable(ARG_COUNTRY)));
    }

    /**
     * Casts the host activity; hosting this fragment in any other activity would throw
     * ClassCastException on the first pick.
     */
    private void onCountrySelected(@NonNull CountryCode country) {
        ((CountryCodeSelectorActivity) getActivity()).onCountrySelected(country);
    }

    private List<CountryCode> getCountryList() {
        List<CountryCode> countries = countryCodeHelper.getCountryCodes();
        // Sorts the helper's list in place, by CountryCode's natural ordering.
        Collections.sort(countries);
        return countries;
    }

    /**
     * Every filter change scrolls back to the top, so the first match is in view rather than an
     * old scroll offset past the end of a shorter list.
     */
    public void onSearchChange(CharSequence query) {
        adapter.setFilter(query.toString());
        recyclerView.scrollToPosition(0);
    }

}
