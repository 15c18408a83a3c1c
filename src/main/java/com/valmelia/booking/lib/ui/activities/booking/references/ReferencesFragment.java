/*
 * Lets the user pick a reference from a server-loaded list, or type one in, and passes the result
 * to the hosting ReferencesActivity. onCreateView inflates the views and wires Rx streams: list
 * selections, filter results, text changes in the search and edit fields, and select-button clicks
 * all go to ReferencesPresenter. onViewCreated then calls presenter.init with the injected
 * WsClient and the Reference from the arguments. From then on the presenter drives the screen
 * through the ReferencesView callbacks. Those callbacks switch between progress, list, error and
 * warning states.
 */
package com.valmelia.booking.lib.ui.activities.booking.references;

import android.content.Context;
import android.os.Bundle;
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

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.google.inject.Inject;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.exception.ExceptionRenderer;
import com.valmelia.booking.lib.model.Reference;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.ui.base.BaseFragment;
import com.valmelia.booking.lib.ui.view.DividerItemDecoration;
import com.valmelia.booking.lib.ui.view.StateButton;
import com.valmelia.booking.lib.utils.AnimationUtilities;
import com.valmelia.booking.lib.utils.BundleBuilder;
import com.valmelia.booking.lib.utils.Utilities;
import com.valmelia.booking.lib.utils.rx.Transformers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class ReferencesFragment extends BaseFragment implements ReferencesView {

    /**
     * Key under which newInstance stores the Reference; onViewCreated reads it back with
     * getParcelable.
     */
    private static final String ARG_REFERENCE = "reference";

    private RecyclerView referencesRecyclerView;
    private View progressView;
    private View errorContainer;
    private EditText searchView;
    private TextView searchTitle;
    private EditText editReference;
    private TextView textViewErrorMessage;
    private View editReferenceContainer;
    private View searchReferenceContainer;
    private StateButton selectBtn;
    private ViewGroup searchBar;
    private ViewGroup warningContainer;
    private TextView warningView;
    private ReferencesAdapter adapter;
    /**
     * Kept in a field so the touch handler can unsubscribe itself after the first touch.
     */
    private Subscription editSubscription;
    private InputMethodManager inputMethodManager;

    /**
     * Package-visible so ReferencesFragment$$PresentersBinder can assign it directly.
     */
    @InjectPresenter
    ReferencesPresenter presenter;

    @Inject
    WsClient wsClient;

    public static ReferencesFragment newInstance(Reference reference) {
        ReferencesFragment fragment = new ReferencesFragment();
        Bundle args = new BundleBuilder().put(ARG_REFERENCE, reference).build();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looked up once and used to open the keyboard for both the search field and the edit
        // field; getContext is only non-null while the fragment is attached.
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.f_references, container, false);

        referencesRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        referencesRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        referencesRecyclerView.setLayoutManager(layoutManager);
        adapter = new ReferencesAdapter();
        adapter.getOnReferenceSelectListener()
                .compose(Transformers.applySingleClick())
                .subscribe(reference -> presenter.updateCurrentReference(reference));
        // The adapter reports the item count after each filter and signals when the list becomes
        // empty; the presenter uses these to clear errors or report that no references exist.
        adapter.getOnFilteredDataShownListener().subscribe(size -> presenter.filteredDataShown(size));
        adapter.getOnEmptyListShownListener().subscribe(o -> presenter.emptyListShown());
        searchBar = (ViewGroup) view.findViewById(R.id.search_bar);
        searchView = (EditText) view.findViewById(R.id.search_view);
        searchTitle = (TextView) view.findViewById(R.id.search_label);
        editReference = (EditText) view.findViewById(R.id.edit_reference);
        textViewErrorMessage = (TextView) view.findViewById(R.id.text_error_message);
        errorContainer = view.findViewById(R.id.references_information_container);
        editReferenceContainer = view.findViewById(R.id.edit_reference_container);
        searchReferenceContainer = view.findViewById(R.id.search_container);
        progressView = view.findViewById(R.id.progress_container);
        selectBtn = (StateButton) view.findViewById(R.id.action_select);
        warningContainer = (ViewGroup) view.findViewById(R.id.information_container);
        warningView = (TextView) warningContainer.findViewById(R.id.information);

        // Use the `first` operator to listen only for the first click, then remove the listener
        RxView.clicks(searchBar)
                .first()
                // Expand, focus, and show the keyboard on our search EditText
                .doOnNext(aVoid -> {
                    // Hide the label
                    searchTitle.setVisibility(View.GONE);
                    // Let the search field take the whole bar
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) searchView.getLayoutParams();
                    params.weight = 1;
                    searchView.requestLayout();
                })
                // Wait for the resize before focusing
                .delay(300, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(aVoid -> {
                    searchView.requestFocus();
                    inputMethodManager.showSoftInput(searchView, 0);
                });

        // The handler returns false, so touches are not consumed and the list still scrolls and
        // takes clicks while any touch hides the keyboard.
        RxView.touches(referencesRecyclerView, motionEvent -> false).compose(Transformers.applySingleClick())
                .subscribe(motionEvent-> Utilities.hideKeyboard(getActivity()));

        //Listen when user input search text
        RxTextView.afterTextChangeEvents(searchView)
                .filter(event -> referencesRecyclerView.getAdapter() != null)
                .compose(Transformers.prepareLocalQuerySequence())
                .map(event -> event.editable().toString())
                .subscribe(this::onSearchChange);

        // Attached after the text subscriptions, so their adapter-null filters block any event
        // emitted while wiring up.
        referencesRecyclerView.setAdapter(adapter);
        referencesRecyclerView.addItemDecoration(
                new DividerItemDecoration(referencesRecyclerView.getContext(), layoutManager.getOrientation(), R.drawable.divider));

        RxView.clicks(selectBtn).compose(Transformers.applySingleClick())
                .subscribe(v -> presenter.complete());

        // Same pipeline as the search field, but it only acts while the edit container is visible,
        // i.e. for free-text types. Text set by showSelectedReference in the must-be-in-list mode
        // therefore never filters the list.
        RxTextView.afterTextChangeEvents(editReference)
                .filter(event -> referencesRecyclerView.getAdapter() != null)
                .compose(Transformers.prepareLocalQuerySequence())
                .filter(event -> editReferenceContainer.getVisibility() == View.VISIBLE)
                .map(event -> event.editable().toString())
                .subscribe(this::onSearchChange);

        // On the first touch only, the field takes focus, the keyboard opens and the presenter is
        // told, which makes the list visible. The subscription then cancels itself. The field is
        // already assigned by the time a touch arrives.
        editSubscription = RxView.touches(editReference)
                .compose(Transformers.applySingleClick())
                .subscribe(motionEvent -> {
                    editReference.requestFocus();
                    inputMethodManager.showSoftInput(editReference, InputMethodManager.SHOW_IMPLICIT);
                    presenter.setFirstFocusReceived();
                    editSubscription.unsubscribe();
                });

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run after onCreateView because init immediately calls view methods that use the
        // inflated views; getArguments is only set when the fragment came from newInstance.
        presenter.init(wsClient, (Reference) getArguments().getParcelable(ARG_REFERENCE));
    }

    @Override
    public void onReferenceSelected(Reference reference) {
        ((ReferencesActivity) getActivity()).onReferenceSelected(reference);
    }

    @Override
    public void updateSelectedReference(Reference reference) {
        adapter.update(reference);
        // A selection was made, so any mandatory-reference warning shown by showWarning is folded
        // away.
        AnimationUtilities.collapse(warningContainer);
    }

    @Override
    public void showReferences(List<Reference> references, @Nullable Reference selected) {
        adapter.update(references, selected);
        // Re-enables the button that showProgress put into the processing state.
        selectBtn.setState(StateButton.STATE_NORMAL);
    }

    /**
     * Filters the list, scrolls to the top so the first match is visible, and records the text,
     * which complete may store as the reference value.
     */
    public void onSearchChange(CharSequence search) {
        adapter.setFilter(search.toString());
        referencesRecyclerView.scrollToPosition(0);
        presenter.setUserInputValue(search.toString());
    }

    @Override
    public void showProgress() {
        progressView.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the list's space in the layout while loading.
        referencesRecyclerView.setVisibility(View.INVISIBLE);
        errorContainer.setVisibility(View.GONE);
        selectBtn.setState(StateButton.STATE_PROCESSING);
    }

    @Override
    public void hideProgress() {
        progressView.setVisibility(View.GONE);
        referencesRecyclerView.setVisibility(View.VISIBLE);
        errorContainer.setVisibility(View.GONE);
    }

    @Override
    public void showError(BookingException e) {
        textViewErrorMessage.setText(new ExceptionRenderer().getUiMessage(e));
        progressView.setVisibility(View.GONE);
        referencesRecyclerView.setVisibility(View.INVISIBLE);
        errorContainer.setVisibility(View.VISIBLE);
        // Selecting is blocked while an error is shown; hideError restores the normal state.
        selectBtn.setState(StateButton.STATE_DISABLED);
    }

    @Override
    public void showReferenceInput(boolean searchable) {
        // The presenter passes mustBeInList as searchable: true shows the search-over-list input,
        // false shows the free-text field.
        editReferenceContainer.setVisibility(searchable ? View.GONE : View.VISIBLE);
        searchReferenceContainer.setVisibility(!searchable ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setReferencesListVisible(boolean visible) {
        referencesRecyclerView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void showSelectedReference(String value) {
        editReference.setText(value);
    }

    @Override
    public void showWarning(String text) {
        warningView.setText(text);
        AnimationUtilities.expand(warningContainer);
    }

    @Override
    public void hideError() {
        // Also resets the progress and list visibility, so it works as a full return to the normal
        // list state.
        progressView.setVisibility(View.GONE);
        referencesRecyclerView.setVisibility(View.VISIBLE);
        errorContainer.setVisibility(View.GONE);
        selectBtn.setState(StateButton.STATE_NORMAL);
    }

    @Override
    public void showModalError(BookingException exception) {
        ((ReferencesActivity) getActivity()).showModalError(exception);
    }

}
