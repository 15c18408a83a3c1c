/*
 * Switches a form field between a normal look and an error look. On error it hides the normal
 * icon, shows the error icon, and paints the text, the hint and any extra views in a fixed red. On
 * clearing it restores the colors captured from the TextView at construction. init runs once from
 * the constructor to capture those colors and, if asked, to clear the error after every text edit.
 */
package com.valmelia.booking.lib.utils;

import android.content.res.ColorStateList;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.jakewharton.rxbinding.widget.RxTextView;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.ui.view.HasTextColor;

public class FieldManager {
    private View icon;
    private View errorIcon;
    private TextView textView;
    /**
     * Starts false, so a field is created without an error and a first setError(false) does
     * nothing.
     */
    private boolean hasError;
    private ColorStateList defaultTextColor;
    private ColorStateList defaultHintTextColor;
    private int errorTextColor;
    private HasTextColor[] optionalViews;

    public static FieldManager create(@NonNull TextView textView,
                                      boolean resetErrorOnTextChange,
                                      @Nullable View icon,
                                      @Nullable View errorIcon,
                                      @Nullable HasTextColor... optionalViews) {
        return new FieldManager(textView, icon, errorIcon, resetErrorOnTextChange, optionalViews);
    }

    private FieldManager(TextView textView,
                         View icon,
                         View errorIcon,
                         boolean resetErrorOnTextChange,
                         HasTextColor... optionalViews) {
        this.textView = textView;
        this.icon = icon;
        this.errorIcon = errorIcon;
        this.optionalViews = optionalViews;
        init(resetErrorOnTextChange);
    }

    /**
     * Acts only when the state changes, so repeated calls with the same value leave the views
     * alone. Extra views are reset to the captured default text color, not the hint color.
     */
    public void setError(boolean hasError) {
        if (this.hasError != hasError) {
            this.hasError = hasError;
            if (icon != null) {
                icon.setVisibility(this.hasError ? View.GONE : View.VISIBLE);
            }
            if (errorIcon != null) {
                errorIcon.setVisibility(this.hasError ? View.VISIBLE : View.GONE);
            }

            if (this.hasError) {
                textView.setTextColor(errorTextColor);
                textView.setHintTextColor(errorTextColor);
            } else {
                textView.setTextColor(defaultTextColor);
                textView.setHintTextColor(defaultHintTextColor);
            }

            if (optionalViews != null) {
                for (HasTextColor t : optionalViews) {
                    if (hasError) {
                        t.setTextColor(errorTextColor);
                    } else {
                        t.setTextColor(defaultTextColor);
                    }
                }
            }
        }
    }

    private void init(boolean resetErrorOnTextChange) {
        // Default colors are captured here, so colors set on the view later are not restored
        // unless updateDefaultTextColor is called.
        errorTextColor = ContextCompat.getColor(textView.getContext(), R.color.faded_red);
        defaultTextColor = textView.getTextColors();
        defaultHintTextColor = textView.getHintTextColors();

        if (resetErrorOnTextChange) {
            RxTextView
                    .afterTextChangeEvents(textView)
                    .subscribe(textViewAfterTextChangeEvent -> {
                        if (hasError) {
                            setError(false);
                        }
                    });
        }
    }

    /**
     * Refreshes only the text color; the hint color stays the one captured at construction.
     */
    public void updateDefaultTextColor() {
        defaultTextColor = textView.getTextColors();
    }
}
