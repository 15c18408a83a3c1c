// Stand-in for the Places SDK's TypeFilter (the Places SDK for this support-library era is not served here).
package com.google.android.libraries.places.api.model;

public enum TypeFilter {
    ADDRESS
}
