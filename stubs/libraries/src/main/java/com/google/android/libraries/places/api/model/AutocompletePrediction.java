// Stand-in for the Places SDK's AutocompletePrediction (the Places SDK for this support-library era is not served here).
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.style.CharacterStyle;

public abstract class AutocompletePrediction {
    public abstract String getPlaceId();

    /** The full text, with the style (if any) applied to the matched parts. */
    public abstract SpannableString getFullText(CharacterStyle matchStyle);
}
