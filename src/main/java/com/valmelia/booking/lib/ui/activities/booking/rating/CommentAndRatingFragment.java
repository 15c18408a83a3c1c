/*
 * Shows one rating question with a star bar and a comment box, and reports both inputs as they
 * change. The question type arrives in the arguments bundle. The two listeners are held in fields
 * set by newInstance, or are taken from the host in onAttach when those fields are empty. Star
 * ratings go to OnRatedListener with question index 0, and the comment text goes to
 * OnCommentChangedListener after every edit.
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
import android.widget.RatingBar;
import android.widget.TextView;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.RatingQuestionType;
import com.valmelia.booking.lib.ui.base.BaseFragment;

public class CommentAndRatingFragment extends BaseFragment {

    private RatingFragment.OnRatedListener onRatedListener;
    private CommentFragment.OnCommentChangedListener listener;
    private RatingBar ratingBar;
    private EditText editComment;
    private TextView textQuestion;

    public static CommentAndRatingFragment newInstance(RatingQuestionType ratingQuestionType, RatingFragment.OnRatedListener onRatedListener, CommentFragment.OnCommentChangedListener onCommentChangedListener) {
        CommentAndRatingFragment fragment = new CommentAndRatingFragment();
        fragment.onRatedListener = onRatedListener;
        fragment.listener = onCommentChangedListener;
        Bundle args = new Bundle();
        // Only the question type is stored in the arguments. The listeners live in plain fields
        // and are not part of the bundle.
        args.putParcelable("question_type", ratingQuestionType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A fragment the system restores was not built by newInstance; its host is the listener.
        if (onRatedListener == null && context instanceof RatingFragment.OnRatedListener) {
            onRatedListener = (RatingFragment.OnRatedListener) context;
        }
        if (listener == null && context instanceof CommentFragment.OnCommentChangedListener) {
            listener = (CommentFragment.OnCommentChangedListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.partial_rating_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        editComment = (EditText) view.findViewById(R.id.edit_comment);
        ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);
        textQuestion = (TextView) view.findViewById(R.id.text_question);
        // newInstance must have stored the question type. Without it, the title lookup on the next
        // line throws NullPointerException.
        RatingQuestionType ratingQuestionType = getArguments().getParcelable("question_type");
        textQuestion.setText(ratingQuestionType.getTitle());
        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> {
            if (fromUser) {
                // Rounds up to a whole star: a touch that lands at 3.5 becomes 4.
                int newRating = (int) Math.ceil(bar.getRating());
                if (onRatedListener != null) {
                    onRatedListener.onRated(0, newRating);
                }
                // setRating fires this listener again with fromUser false. The check above skips
                // that second call, so onRated is reported once for each user touch.
                bar.setRating(newRating);
            }
        });
        editComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (listener != null) {
                    // The whole current text is sent on each change, not only the edited part.
                    listener.onCommentChanged(String.valueOf(charSequence));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }
}
