// Stand-in for Google Sign-In: one local account, always signed in, that is granted every permission asked of it; nothing leaves the device.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

public final class GoogleSignIn {

    private static final GoogleSignInAccount account = new GoogleSignInAccount();

    private GoogleSignIn() {
    }

    /**
     * The local account, signed in with the extension's scopes.
     */
    public static GoogleSignInAccount getAccountForExtension(Context context, GoogleSignInOptionsExtension extension) {
        account.getGrantedScopes().addAll(extension.getImpliedScopes());
        return account;
    }

    public static boolean hasPermissions(GoogleSignInAccount account, GoogleSignInOptionsExtension extension) {
        return account != null && account.getGrantedScopes().containsAll(extension.getImpliedScopes());
    }

    /**
     * The user consents at once: the scopes are granted and RESULT_OK reaches the fragment's
     * onActivityResult under requestCode.
     */
    public static void requestPermissions(Fragment fragment, int requestCode, GoogleSignInAccount account,
                                          GoogleSignInOptionsExtension extension) {
        account.getGrantedScopes().addAll(extension.getImpliedScopes());
        new Handler(Looper.getMainLooper()).post(() -> fragment.onActivityResult(requestCode, Activity.RESULT_OK, null));
    }

    /**
     * The user consents at once: the scopes are granted and RESULT_OK reaches the activity's
     * onActivityResult under requestCode.
     */
    public static void requestPermissions(Activity activity, int requestCode, GoogleSignInAccount account,
                                          GoogleSignInOptionsExtension extension) {
        account.getGrantedScopes().addAll(extension.getImpliedScopes());
        PendingIntent result = activity.createPendingResult(requestCode, new Intent(),
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        try {
            result.send(Activity.RESULT_OK);
        } catch (PendingIntent.CanceledException e) {
            // The activity is gone, so nobody waits for the answer.
        }
    }
}
