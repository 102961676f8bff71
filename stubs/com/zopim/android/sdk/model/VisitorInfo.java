// Stand-in for the Zopim support chat SDK (com.zopim.android:sdk), which is not served: the
// visitor's name shown on the chat screen, built with VisitorInfo.Builder.
package com.zopim.android.sdk.model;

public final class VisitorInfo {

    private final String name;

    private VisitorInfo(Builder builder) {
        name = builder.name;
    }

    public String getName() {
        return name;
    }

    public static final class Builder {
        private String name;

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        /**
         * No support agent can be reached from here, so only the name is kept.
         */
        public Builder email(String email) {
            return this;
        }

        public Builder phoneNumber(String phoneNumber) {
            return this;
        }

        public VisitorInfo build() {
            return new VisitorInfo(this);
        }
    }
}
