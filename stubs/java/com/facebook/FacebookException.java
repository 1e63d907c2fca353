// Stand-in for Facebook's FacebookException (its AARs' resources only come from Gradle's merge).
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
