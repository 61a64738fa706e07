// Stand-in for AppMetrica's profile Attribute and its updates: values are kept nowhere.
package com.yandex.metrica.profile;

public class Attribute {

    /**
     * The key is ignored here, while the SDK's attribute keeps it.
     */
    public static Attribute customString(String key) {
        return new Attribute();
    }

    public static Attribute customNumber(String key) {
        return new Attribute();
    }

    public static Attribute customBoolean(String key) {
        return new Attribute();
    }

    public static Attribute customCounter(String key) {
        return new Attribute();
    }

    public Attribute withValue(String value) {
        return this;
    }

    public Attribute withValue(double value) {
        return this;
    }

    public Attribute withValue(boolean value) {
        return this;
    }

    public Attribute withDelta(double delta) {
        return this;
    }
}
