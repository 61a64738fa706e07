// Stand-in for FirebaseUI's IdpResponse: the stand-in sign-in never returns one.
package com.firebase.ui.auth;

import android.content.Intent;

public abstract class IdpResponse {

    public static IdpResponse fromResultIntent(Intent resultIntent) {
        return null;
    }

    public abstract String getProviderType();
}
