// Stand-in for the Facebook SDK's FacebookException: unchecked, as callers catch it around code that declares nothing.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
