// Stand-in for the Facebook SDK: the error a share reports.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(final String message) {
        super(message);
    }
}
