// Stand-in for AppMetrica's YandexMetrica (the served SDK refuses the placeholder key): every
// call returns; nothing is kept or sent.
package com.yandex.metrica;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.yandex.metrica.profile.UserProfile;

public final class YandexMetrica {

    public static void activate(Context context, YandexMetricaConfig config) {
    }

    public static void enableActivityAutoTracking(Application application) {
    }

    public static void reportAppOpen(Activity activity) {
    }

    public static void reportEvent(String eventName) {
    }

    public static void reportEvent(String eventName, String jsonValue) {
    }

    public static void reportError(String message, Throwable error) {
    }

    public static void reportUserProfile(UserProfile profile) {
    }
}
