/*
 * Fluent builder for BookingException subtypes. Callers chain exception, addCode, addType and msg,
 * and build then asks the subclass-specific createInstance for an instance and copies the
 * collected values into its fields.
 */
package com.valmelia.booking.lib.exception;

import java.util.ArrayList;
import java.util.List;

public abstract class ExceptionBuilder<T extends BookingException> {

    /**
     * This list object itself is handed to each exception that build creates. Building twice from
     * one builder therefore yields exceptions that share one codes list.
     */
    private List<Integer> codes = new ArrayList<Integer>(6);

    private String msg;

    private String type;

    private Throwable ex;

    public ExceptionBuilder<T> exception(Throwable ex) {
        this.ex = ex;
        return this;
    }

    public ExceptionBuilder<T> addCode(int code) {
        codes.add(code);
        return this;
    }

    /**
     * Each call replaces the previous value, so only the last type or message set is kept.
     */
    public ExceptionBuilder<T> addType(String type) {
        this.type = type;
        return this;
    }

    public ExceptionBuilder<T> msg(String msg) {
        this.msg = msg;
        return this;
    }

    /**
     * The assignments below overwrite whatever the wrapping constructor copied from a
     * BookingException cause. The result keeps this builder's codes, which may be an empty list,
     * and its message, which may be null.
     */
    public T build() {
        T exception = createInstance(ex);
        exception.codes = codes;
        exception.customErrorMessage = msg;
        exception.originalType = type;

        return exception;
    }

    /**
     * Receives the cause, or null if none was set, so subclasses can choose between their wrapping
     * and no-argument constructors.
     */
    protected abstract T createInstance(Throwable exception);
}
