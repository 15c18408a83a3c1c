/*
 * Builds the Guice bindings the app injects from: port implementations, access to the
 * Configuration singleton, the set of booking-creation policies, the list of card types and the
 * whole networking stack. When configure runs, it builds one OkHttpClient with a TLS context,
 * timeouts, a cookie jar and interceptors, wraps it in Retrofit, and binds each web-service
 * interface to a provider that asks that Retrofit for an implementation. Any failure while
 * building the network stack is logged and rethrown as a RuntimeException, so creating the
 * injector fails. Each run of configure also registers a processor class per payment type in the
 * static PaymentProcessorFactory.
 */
package com.valmelia.booking.lib.services;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.support.annotation.NonNull;

import com.google.inject.AbstractModule;
import com.google.inject.Key;
import com.google.inject.Provider;
import com.google.inject.multibindings.Multibinder;
import com.valmelia.booking.lib.Configuration;
import com.valmelia.booking.lib.decorators.booking.BookingCreationPolicy;
import com.valmelia.booking.lib.decorators.booking.DataConsistencePolicy;
import com.valmelia.booking.lib.decorators.payment.CreditCardPaymentProcessor;
import com.valmelia.booking.lib.decorators.payment.EmptyPaymentProcessor;
import com.valmelia.booking.lib.decorators.payment.PaymentProcessorFactory;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.model.CreditCardType;
import com.valmelia.booking.lib.model.PaymentType;
import com.valmelia.booking.lib.network.AuthDataStorage;
import com.valmelia.booking.lib.network.http.error.BErrorParser;
import com.valmelia.booking.lib.network.http.error.ErrorParser;
import com.valmelia.booking.lib.network.http.trustmanagers.CustomTrustManagerFactory;
import com.valmelia.booking.lib.network.http.trustmanagers.DefaultTrustManagerFactory;

import com.valmelia.booking.lib.network.http.trustmanagers.MagentaTrustManagerFactory;
import com.valmelia.booking.lib.network.services.WsAddresses;
import com.valmelia.booking.lib.network.services.WsBooking;
import com.valmelia.booking.lib.network.services.WsCard;
import com.valmelia.booking.lib.network.services.WsUser;
import com.valmelia.booking.lib.store.preference.BPreferences;
import com.valmelia.booking.lib.utils.HeadersInterceptor;
import com.valmelia.booking.lib.utils.json.JsonSerializer;
import com.readystatesoftware.chuck.ChuckInterceptor;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import roboguice.inject.SharedPreferencesName;

public class GuiceIntegrationModule extends AbstractModule {

    private static final String TAG = GuiceIntegrationModule.class.getSimpleName();

    public static final String TRUST_MANAGER_TYPE_DEFAULT = "default";
    public static final String TRUST_MANAGER_TYPE_CUSTOM= "custom";

    /**
     * Used for both the read timeout and the connect timeout.
     */
    private static final int CONNECTION_TIMEOUT = 30; //secs
    private Context context;

    public GuiceIntegrationModule(@NonNull Context context) {
        // Only the application context is kept, because the trust manager factory, Chuck and
        // HeadersInterceptor built from it live as long as the injector.
        this.context = context.getApplicationContext();
    }

    @Override
    protected void configure() {
        // bind port implementations
        binder().bind(ErrorParser.class).to(BErrorParser.class);
        // Anything that asks for the AuthDataStorage port receives LoginManager.
        binder().bind(AuthDataStorage.class).to(LoginManager.class);

        // The provider is unscoped, so each lookup returns whatever Configuration.getInstance()
        // yields at that moment.
        binder().bind(Configuration.class).toProvider(new Provider<Configuration>() {
            @Override
            public Configuration get() {
                return Configuration.getInstance();
            }
        });

        // Guice fills the static @Inject members of these two classes when the injector is
        // created, so they need no instance to reach their dependencies.
        binder().requestStaticInjection(BookingBusinessLogic.class);
        binder().requestStaticInjection(CreditCardBusinessLogic.class);

        // for @Inject
        bindConstant().annotatedWith(SharedPreferencesName.class).to(BPreferences.PREFERENCES);

        // Other modules may add to the same set through their own Multibinder, so an injected
        // Set<BookingCreationPolicy> holds DataConsistencePolicy plus any such additions.
        Multibinder<BookingCreationPolicy> creationPolicies = Multibinder.newSetBinder(binder(), BookingCreationPolicy.class);
        creationPolicies.addBinding().to(DataConsistencePolicy.class);

        // The anonymous Key subclass keeps the generic type, so only List<CreditCardType> matches.
        // Each lookup returns a fixed-size list of every enum constant in declaration order.
        binder().bind(new Key<List<CreditCardType>>() { })
                .toProvider(new Provider<List<CreditCardType>>() {
                    @Override
                    public List<CreditCardType> get() {
                        return Arrays.asList(CreditCardType.values());
                    }
                });

        try {
            // The client and Retrofit are built eagerly while the module is configured, not on
            // first injection.
            OkHttpClient okHttpClient = configureHttpClient(context);

            final Retrofit retrofit = configureRetrofit(okHttpClient);

            // Every injection gets the single client built above, so all callers share its
            // connection pool, cookie jar and interceptors.
            binder().bind(OkHttpClient.class).toProvider(new Provider<OkHttpClient>() {
                @Override
                public OkHttpClient get() {
                    return okHttpClient;
                }
            });
            // retrofit.create runs on each lookup, so each injection gets its own service proxy,
            // though all of them use the same Retrofit and client.
            binder().bind(WsAddresses.class).toProvider(new Provider<WsAddresses>() {
                @Override
                public WsAddresses get() {
                    return retrofit.create(WsAddresses.class);
                }
            });
            binder().bind(WsBooking.class).toProvider(new Provider<WsBooking>() {
                @Override
                public WsBooking get() {
                    return retrofit.create(WsBooking.class);
                }
            });
            binder().bind(WsCard.class).toProvider(new Provider<WsCard>() {
                @Override
                public WsCard get() {
                    return retrofit.create(WsCard.class);
                }
            });
            binder().bind(WsUser.class).toProvider(new Provider<WsUser>() {
                @Override
                public WsUser get() {
                    return retrofit.create(WsUser.class);
                }
            });
        } catch (Exception e) {
            ApplicationLog.e(TAG, e.getLocalizedMessage(), e);
            // Rethrowing makes injector creation fail instead of leaving the web-service
            // interfaces without bindings.
            throw new RuntimeException(e);
        }

        // CASH and ACCOUNT_TYPE both map to EmptyPaymentProcessor, and CREDIT maps to
        // CreditCardPaymentProcessor.
        PaymentProcessorFactory.register(PaymentType.CASH, EmptyPaymentProcessor.class);
        PaymentProcessorFactory.register(PaymentType.ACCOUNT_TYPE, EmptyPaymentProcessor.class);
        PaymentProcessorFactory.register(PaymentType.CREDIT, CreditCardPaymentProcessor.class);
    }

    @NonNull
    private Retrofit configureRetrofit(OkHttpClient okHttpClient) {
        // The RxJava adapter lets service methods return Observables, and Gson uses the app's own
        // serializer settings. The base URL is read once here, so a later change in Configuration
        // does not reach this Retrofit.
        return new Retrofit.Builder()
                .client(okHttpClient)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(JsonSerializer.createGson()))
                .baseUrl(Configuration.getInstance().getWebServiceUrl())
                .build();
    }

    private MagentaTrustManagerFactory getTrustManagerFactoryByType(Context context) {
        // Only the exact value "custom" selects CustomTrustManagerFactory. Null, "default" or any
        // other string falls through to DefaultTrustManagerFactory.
        String trustManagerType = Configuration.getInstance().getString("property_trust_manager", null);
        if (TRUST_MANAGER_TYPE_CUSTOM.equals(trustManagerType)) {
            return new CustomTrustManagerFactory(context);
        } else {
            return new DefaultTrustManagerFactory();
        }
    }

    private OkHttpClient configureHttpClient(Context context) throws KeyStoreException, NoSuchAlgorithmException, IOException, CertificateException, KeyManagementException {
        // The manager picked here is the only trust manager handed to the SSL context below, so it
        // alone decides which server certificates are accepted.
        TrustManager magentaTrustManager = getTrustManagerFactoryByType(context).getManager();

        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        ks.load(null, null);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext sslContext = SSLContext.getInstance("SSL");
        sslContext.init(null, new TrustManager[]{magentaTrustManager}, new SecureRandom());

        // The debuggable flag switches logging between BODY and NONE and picks between Chuck and a
        // second logging interceptor.
        boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(debuggable ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

        CookieManager cookieManager = new CookieManager();
        // ACCEPT_ALL stores every cookie the server sets. The JavaNetCookieJar then sends them
        // back on later requests made by this client.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        // retryOnConnectionFailure(false) stops OkHttp from silently resending after a connection
        // failure, so the caller sees the error. Application interceptors run in the order added,
        // so the logging interceptors, active only in debuggable builds, see each request before
        // HeadersInterceptor handles it.
        return new OkHttpClient.Builder()
                .sslSocketFactory(sslContext.getSocketFactory())
                .readTimeout(CONNECTION_TIMEOUT, TimeUnit.SECONDS)
                .connectTimeout(CONNECTION_TIMEOUT, TimeUnit.SECONDS)
                .cookieJar(new JavaNetCookieJar(cookieManager))
                .retryOnConnectionFailure(false)
                .addInterceptor(httpLoggingInterceptor)
                .addInterceptor(debuggable ? new ChuckInterceptor(context) : httpLoggingInterceptor)
                .addInterceptor(new HeadersInterceptor(context))
                .build();
    }
}
