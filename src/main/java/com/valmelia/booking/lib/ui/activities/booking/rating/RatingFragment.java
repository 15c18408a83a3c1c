/*
 * Shows one rating question with a star bar and reports each user rating, rounded up to a whole
 * star, to a listener together with the question's position. The question and position travel in
 * the fragment arguments that newInstance sets, while the listener lives in a field filled either
 * by newInstance or, after a restore, from the hosting Context in onAttach.
 */
package com.valmelia.booking.lib.ui.activities.booking.rating;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.RatingQuestionType;
import com.valmelia.booking.lib.ui.base.BaseFragment;

public class RatingFragment extends BaseFragment {

    public static final String QUESTION_TYPE = "question_type";
    public static final String POSITION = "position";

    /**
     * This field is set per instance by newInstance. Each instance reports to its own listener.
     */
    private OnRatedListener onRatedListener;

    /**
     * Package-private, so other classes in this package can reach the bar directly.
     */
    RatingBar ratingBar;
    private TextView textQuestion;

    /**
     * The position is later passed as the position argument of onRated.
     */
    public static RatingFragment newInstance(RatingQuestionType questionType, int position, OnRatedListener listener) {
        RatingFragment f = new RatingFragment();
        f.onRatedListener = listener;

        Bundle b = new Bundle();
        b.putInt(POSITION, position);
        b.putParcelable(QUESTION_TYPE, questionType);

        f.setArguments(b);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A fragment the system restores was not built by newInstance; its host is the listener.
        if (onRatedListener == null && context instanceof OnRatedListener) {
            onRatedListener = (OnRatedListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_rating, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);
        textQuestion = (TextView) view.findViewById(R.id.text_question);

        // Both values come from the Bundle that newInstance builds, so the fragment needs those
        // arguments before its view is created.
        RatingQuestionType questionType = getArguments().getParcelable(QUESTION_TYPE);
        int position = getArguments().getInt(POSITION);

        textQuestion.setText(questionType.getTitle());

        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> {
            if (fromUser) {
                // Math.ceil rounds a partial rating up: 3.5 becomes 4, 0.5 becomes 1, and 0 stays
                // 0.
                int rateValue = (int) Math.ceil(bar.getRating());
                if (onRatedListener != null) {
                    onRatedListener.onRated(position, rateValue);
                }
                // Snapping the bar to the reported whole value keeps the display equal to what the
                // listener got; this programmatic change comes back with fromUser false and is
                // ignored, so it does not loop.
                bar.setRating(rateValue);
            }
        });
    }

    public interface OnRatedListener {
        void onRated(int position, int rateValue);
    }
}
