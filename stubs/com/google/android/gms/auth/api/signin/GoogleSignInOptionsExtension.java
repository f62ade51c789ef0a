// Stand-in for Google Sign-In's options extension: the scopes that a feature asks of the account.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.List;

public interface GoogleSignInOptionsExtension {

    List<Scope> getImpliedScopes();
}
