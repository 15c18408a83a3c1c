/*
 * Extends ValidationException with the set of references that failed; the Builder takes the set
 * through ref and puts it on the instance it creates.
 */
package com.valmelia.booking.lib.exception;

import com.valmelia.booking.lib.model.Reference;

import java.util.Set;

/**
 * Validation failure that names the references which are not filled in correctly.
 */
public class ReferenceValidationException extends ValidationException {

    private Set<Reference> references;

    public ReferenceValidationException() {
    }

    public ReferenceValidationException(Throwable exception) {
        super(exception);
    }

    /**
     * Null unless the instance came from a Builder whose ref was given a set, because the
     * constructors never set this field.
     */
    public Set<Reference> getReferences() {
        return references;
    }

    public static class Builder extends ExceptionBuilder<ReferenceValidationException> {

        private Set<Reference> references;

        public Builder ref(Set<Reference> references) {
            this.references = references;
            return this;
        }

        @Override
        protected ReferenceValidationException createInstance(Throwable exception) {
            ReferenceValidationException result = exception != null ? new ReferenceValidationException(exception) : new ReferenceValidationException();
            // The caller's set is assigned, not copied, so later changes to that set show through
            // getReferences.
            result.references = references;
            return result;
        }
    }
}
