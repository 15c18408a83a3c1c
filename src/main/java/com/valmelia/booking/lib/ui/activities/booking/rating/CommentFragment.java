/*
 * Shows a single comment box and passes its full text to an OnCommentChangedListener after every
 * edit. The listener comes from newInstance, or from the host context in onAttach when newInstance
 * left it unset. Edits made while neither source supplies a listener are not reported.
 */
package com.valmelia.booking.lib.ui.activities.booking.rating;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.ui.base.BaseFragment;

public class CommentFragment extends BaseFragment {

    /**
     * This field is set per instance by newInstance. Each instance reports to its own listener.
     */
    private OnCommentChangedListener listener;
    private EditText editComment;

    public static CommentFragment newInstance(OnCommentChangedListener onCommentChangedListener) {
        CommentFragment fragment = new CommentFragment();
        fragment.listener = onCommentChangedListener;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A fragment the system restores was not built by newInstance; its host is the listener.
        if (listener == null && context instanceof OnCommentChangedListener) {
            listener = (OnCommentChangedListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_comment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        editComment = (EditText) view.findViewById(R.id.edit_comment);
        // The watcher is added in onViewCreated, so a freshly created view gets its own watcher.
        editComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (listener != null) {
                    // String.valueOf turns the CharSequence into a String with the whole text. For
                    // example, typing "ok" reports "o" and then "ok".
                    listener.onCommentChanged(String.valueOf(charSequence));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Implemented by whoever receives the comment text, either the object passed to newInstance or
     * the host activity.
     */
    public interface OnCommentChangedListener {

        /**
         * Called when the comment text has been changed
         *
         * @param comment Entered comment.
         */
        void onCommentChanged(String comment);
    }
}
