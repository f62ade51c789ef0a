// Stand-in for Google Sign-In's account: a local account on this device that no Google server knows.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.HashSet;
import java.util.Set;

public class GoogleSignInAccount {

    private final Set<Scope> grantedScopes = new HashSet<>();

    GoogleSignInAccount() {
    }

    public Set<Scope> getGrantedScopes() {
        return grantedScopes;
    }
}
