/*
 * Shows the editor UI, forwards user input to the presenter and carries out the presenter's
 * FavoriteEditorView calls. newInstance stores the launch values as arguments. onCreate hands the
 * injected clients to the presenter and, on first creation only, the launch values as well. A tap
 * on the address opens the search screen, and the chosen place returns through onActivityResult to
 * the presenter. Name edits stream to the presenter, which toggles the save button, and a save tap
 * passes the current text. Errors appear either inline in an expanding panel or as a full-screen
 * dialog under TAG_DIALOG.
 */
package com.valmelia.booking.lib.ui.activities.booking.address.favorite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.google.inject.Inject;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.Place;
import com.valmelia.booking.lib.model.SpecialAddress;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.SpecialAddressProvider;
import com.valmelia.booking.lib.ui.activities.booking.address.search.SearchNewAddressesActivity;
import com.valmelia.booking.lib.ui.base.BaseFragment;
import com.valmelia.booking.lib.ui.dialogs.DialogOptions;
import com.valmelia.booking.lib.ui.dialogs.FullScreenDialogFragment;
import com.valmelia.booking.lib.ui.dialogs.ProgressDialogFragment;
import com.valmelia.booking.lib.utils.AnimationUtilities;
import com.valmelia.booking.lib.utils.Utilities;

public class FavoriteEditorFragment extends BaseFragment implements FavoriteEditorView {

    private static final String ARG_DEFAULT_NAME = "arg_default_name";
    private static final String ARG_TITLE = "arg_title";
    private static final String ARG_PLACE = "arg_place";
    private static final String ARG_FROM_PROFILE = "arg_from_profile";
    /**
     * Matched in onActivityResult to tell the search screen's result apart from other results.
     */
    private static final int REQUEST_CODE_SEARCH = 1;
    /**
     * Public because the host activity looks the dialog up by this tag in onBackPressed.
     */
    public static final String TAG_DIALOG = "dialog_";

    private TextView nameView;
    private TextView addressView;
    private View actionView;
    private ViewGroup informationContainer;
    private TextView informationView;
    /**
     * Filled in by the generated presenters binder before onCreate uses it.
     */
    @InjectPresenter FavoriteEditorPresenter presenter;
    @Inject SpecialAddressProvider specialAddressProvider;
    @Inject
    WsClient wsClient;

    /**
     * defaultName and title may be null, as the activity passes them for custom mode. A null place
     * means a new favorite.
     */
    public static FavoriteEditorFragment newInstance(String defaultName, String title, Place place, boolean fromProfile) {
        Bundle args = new Bundle();
        args.putString(ARG_DEFAULT_NAME, defaultName);
        args.putString(ARG_TITLE, title);
        args.putParcelable(ARG_PLACE, place);
        args.putBoolean(ARG_FROM_PROFILE, fromProfile);
        FavoriteEditorFragment fragment = new FavoriteEditorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init runs on every creation, including recreation, so the presenter holds this
        // instance's injected clients before any save.
        presenter.init(wsClient, specialAddressProvider);
        // Launch arguments are applied only on first creation. For a home or work launch this
        // opens the address selector once.
        if (savedInstanceState == null) {
            presenter.setData(getArguments().getString(ARG_DEFAULT_NAME), (Place) getArguments().getParcelable(ARG_PLACE), getArguments().getBoolean(ARG_FROM_PROFILE));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_favorite_editor, container, false);
        injectViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void injectViews(View view) {
        nameView = (TextView) view.findViewById(R.id.name);
        addressView = (TextView) view.findViewById(R.id.address);
        actionView = view.findViewById(R.id.action_set);
        informationContainer = (ViewGroup) view.findViewById(R.id.information_container);
        // Looked up inside its container, because errors are shown by expanding and collapsing the
        // whole container.
        informationView = (TextView) informationContainer.findViewById(R.id.information);
        RxView.clicks(addressView).subscribe(v -> openAddressSelector());
        // The save tap reads the field's text at that moment and passes it to onSave.
        RxView.clicks(actionView)
                .subscribe(v -> presenter.onSave(nameView.getText().toString()));
        // Every edit goes to the presenter, which hides any error and recomputes whether save is
        // enabled.
        RxTextView.afterTextChangeEvents(nameView)
                .map(editable -> editable.editable().toString())
                .subscribe(text -> presenter.onNameChanged(text));
        nameView.requestFocus();
    }

    @Override
    public void openAddressSelector() {
        // The title from the arguments is passed on to the search screen; it may be null.
        startActivityForResult(SearchNewAddressesActivity.intent(getContext(), getArguments().getString(ARG_TITLE)), REQUEST_CODE_SEARCH);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the search request is handled here; other request codes go to the superclass.
        if (requestCode == REQUEST_CODE_SEARCH) {
            if (resultCode == Activity.RESULT_OK) {
                // The search screen returns the chosen place under the "data" key.
                Place place = data.getParcelableExtra("data");
                presenter.onAddressSelected(place);
            }
        }
        else super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void showAddress(String address) {
        addressView.setText(address);
        // The text color changes once a real address replaces the placeholder.
        addressView.setTextColor(ContextCompat.getColor(getContext(), R.color.brownish_grey));
    }

    @Override
    public void setSaveEnabled(boolean enabled) {
        actionView.setEnabled(enabled);
    }

    @Override
    public void showProgress() {
        // Shown and dismissed by class, so hideProgress finds whichever progress dialog showDialog
        // added.
        showDialog(ProgressDialogFragment.createProgressDialog());
    }

    @Override
    public void hideProgress() {
        dismissDialog(ProgressDialogFragment.class);
    }

    @Override
    public void showError(BookingException e) {
        // The exception's message fills the inline panel, which then expands; hideError collapses
        // it again.
        informationView.setText(e.getMessage());
        AnimationUtilities.expand(informationContainer);
    }

    @Override
    public void showModalError(BookingException e) {
        // The keyboard is hidden while the dialog covers the screen; the dialog's callback shows
        // it again.
        Utilities.hideKeyboard(getActivity());
        FullScreenDialogFragment dialog = FullScreenDialogFragment.newInstance(DialogOptions.create().setException(e),
                hasVisible -> Utilities.showKeyboard(getActivity()));
        // Covers the whole activity content and goes on the back stack, so back removes it; the
        // activity's onBackPressed closes it through TAG_DIALOG.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, dialog, TAG_DIALOG)
                .addToBackStack(dialog.getClass().getName())
                .commit();
    }

    @Override
    public void hideError() {
        AnimationUtilities.collapse(informationContainer);
    }

    @Override
    public void onFavoriteCreated(SpecialAddress address) {
        ((FavoriteEditorActivity) getActivity()).onFavoriteCreated(address);
    }

    @Override
    public void setNameEnabled(boolean enabled) {
        // Disabled when a home or work name has been fixed by the presenter.
        nameView.setEnabled(enabled);
    }

    @Override
    public void showName(String name) {
        nameView.setText(name);
    }

}
