package com.valmelia.booking.lib.utils.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Lists the data-update extras an activity or fragment reacts to. The base classes register a
 * receiver and call onReceiveUpdate for each listed extra that an update broadcast carries.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BReceiver {

    String[] value();
}
