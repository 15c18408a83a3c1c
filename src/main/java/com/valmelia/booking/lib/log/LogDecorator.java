/*
 * Contract each ApplicationLog backend implements; ApplicationLog.init calls init, then forwards
 * warnings, errors, events and properties to every implementation.
 */
package com.valmelia.booking.lib.log;

import android.app.Application;
import android.os.Bundle;

public interface LogDecorator {

    void init(Application application, boolean enabled);

    void warning(String message, Throwable t);

    void error(String message, Throwable t);

    void logEvent(String eventName, Bundle bundle);

    void setUserProperty(String property, String value);

    void setInnerProperty(String property, String value);
}
