// Stand-in for Facebook Account Kit's AccountKitError, written from the app's calls: why a login
// failed.
package com.facebook.accountkit;

public class AccountKitError {

    /** The kind of failure; getMessage gives text for the user. */
    public enum Type {
        ARGUMENT_ERROR("The phone login was started without its configuration");

        private final String message;

        Type(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    private final Type errorType;

    public AccountKitError(Type errorType) {
        this.errorType = errorType;
    }

    public Type getErrorType() {
        return errorType;
    }
}
