// Stand-in for Facebook's GameRequestContent (its AARs' resources only come from Gradle's merge).
package com.facebook.share.model;

/**
 * Holds only a message; the real class adds recipients, title, data.
 */
public final class GameRequestContent {

    private final String message;

    private GameRequestContent(Builder builder) {
        message = builder.message;
    }

    public String getMessage() {
        return message;
    }

    public static final class Builder {
        private String message;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
