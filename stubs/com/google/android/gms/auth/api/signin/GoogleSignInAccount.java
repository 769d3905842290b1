// Stand-in for Play Games sign-in: a signed-in account, which carries nothing here.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
}
