// Stand-in for Play Games sign-in: nobody signs in here, so it answers signed out (null)
// unless a test's own call has set an account.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public class GoogleSignIn {
    private static GoogleSignInAccount lastSignedInAccount;

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedInAccount;
    }

    // For tests only.
    public static void setLastSignedInAccountForTest(GoogleSignInAccount account) {
        lastSignedInAccount = account;
    }
}
