/*
 * Thin wrapper that forwards host and query lookups to an android Uri, so DeepLinkRouterPresenter
 * reads links through a class of its own rather than through Uri directly.
 */
package com.valmelia.booking.lib.ui.activities.deeplinking;

import android.net.Uri;

import java.util.Collection;

public class UriAdapter {
    private Uri uri;

    public UriAdapter(Uri uri) {
        this.uri = uri;
    }

    public String getHost() {
        return uri.getHost();
    }

    public Collection<String> getQueryParameterNames() {
        return uri.getQueryParameterNames();
    }

    public String getQueryParameter(String parameterName) {
        return uri.getQueryParameter(parameterName);
    }
}
