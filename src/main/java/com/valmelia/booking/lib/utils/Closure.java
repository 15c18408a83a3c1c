package com.valmelia.booking.lib.utils;

/**
 * A piece of code to run with the given arguments.
 */
public interface Closure {

    void call(Object... args);
}
