// Stand-in for AppMetrica's UserProfile: the builder keeps nothing.
package com.yandex.metrica.profile;

public class UserProfile {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        public Builder apply(Attribute update) {
            return this;
        }

        public UserProfile build() {
            return new UserProfile();
        }
    }
}
