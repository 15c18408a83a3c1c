// Stand-in for the Places SDK's LocationBias (the Places SDK for this support-library era is not served here).
package com.google.android.libraries.places.api.model;

public interface LocationBias {
}
