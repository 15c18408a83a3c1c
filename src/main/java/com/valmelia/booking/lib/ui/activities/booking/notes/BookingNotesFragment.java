/*
 * Shows an edit box for booking notes and passes user input to BookingNotesPresenter, which
 * answers through the BookingNotesView methods. Each text change goes to onNotesChanged and a save
 * click goes to presenter.complete(). The presenter's complete(notes) is handed on to the hosting
 * BookingNotesActivity. The remaining-characters label lives in the options menu, so it exists
 * only after onPrepareOptionsMenu has run.
 */
package com.valmelia.booking.lib.ui.activities.booking.notes;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.ui.base.BaseFragment;
import com.valmelia.booking.lib.utils.rx.Transformers;

public class BookingNotesFragment extends BaseFragment implements BookingNotesView {

    private static final String ARG_NOTES = "arg_notes";

    @InjectPresenter
    BookingNotesPresenter presenter;

    private EditText editText;
    private Button saveBtn;

    private TextView availableSignCountView;

    public static BookingNotesFragment newInstance(String notes) {
        Bundle args = new Bundle();
        args.putString(ARG_NOTES, notes);

        BookingNotesFragment fragment = new BookingNotesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // setNotes only stores the text; the presenter pushes it to the view in onFirstViewAttach.
        presenter.setNotes(getArguments().getString(ARG_NOTES));
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.f_booking_notes, container, false);
        injectViews(rootView);
        return rootView;
    }

    private void injectViews(View rootView) {
        editText = (EditText) rootView.findViewById(R.id.edit_text);
        saveBtn = (Button) rootView.findViewById(R.id.action_save);

        RxView.clicks(saveBtn)
                .compose(Transformers.applySingleClick())
                .subscribe(v -> presenter.complete());

        // Every edit, including the one caused by setNotes calling setText, is reported to the
        // presenter as the full current text.
        RxTextView.afterTextChangeEvents(editText)
                .map(event -> event.editable().toString())
                .subscribe(text -> presenter.onNotesChanged(text));
    }

    @Override
    public void setNotes(String value) {
        editText.setText(value);
        editText.requestFocus();
    }

    @Override
    public void complete(String notes) {
        ((BookingNotesActivity) getActivity()).complete(notes);
    }

    @Override
    public void setSaveEnabled(boolean enabled) {
        saveBtn.setEnabled(enabled);
    }

    @Override
    public void showAvailableSignCount(int count) {
        if (availableSignCountView != null) {
            // Only a negative count is shown. For example, 520 trimmed characters give 512 - 520 =
            // -8 and the label reads "-8", while 100 characters give 412 and the label is cleared.
            // Calls made before the menu is prepared are skipped.
            availableSignCountView.setText(count < 0 ? String.valueOf(count) : null);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_notes, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.count);
        if (item != null) {
            // The menu item's action view becomes the label that showAvailableSignCount writes to.
            availableSignCountView = (TextView) item.getActionView();
        }
    }
}
