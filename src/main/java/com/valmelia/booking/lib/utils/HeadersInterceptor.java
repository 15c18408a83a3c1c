package com.valmelia.booking.lib.utils;

import android.content.Context;

import com.valmelia.booking.lib.Configuration;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the client's language and app version to every request, so the server can localize its
 * messages and tell client versions apart.
 */
public class HeadersInterceptor implements Interceptor {

    private final Context context;

    public HeadersInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        Locale locale = context.getResources().getConfiguration().locale;
        builder.header("Accept-Language", locale.toString().replace('_', '-'));
        String appVersion = Configuration.getInstance().getAppVersion();
        // Null when the package info could not be read; a header value must not be null.
        if (appVersion != null) {
            builder.header("App-Version", appVersion);
        }
        return chain.proceed(builder.build());
    }
}
