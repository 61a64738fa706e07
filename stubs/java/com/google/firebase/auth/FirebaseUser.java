// Stand-in for Firebase Authentication's FirebaseUser: the members the code reads. The stand-in
// FirebaseAuth never has one.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public abstract class FirebaseUser {

    public abstract Task<GetTokenResult> getIdToken(boolean forceRefresh);

    public abstract String getDisplayName();

    public abstract String getPhoneNumber();
}
