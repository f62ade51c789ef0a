package app.fitness.session;

import android.accounts.Account;

import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.data.DataType;
import com.briterix.tsp.app.TspApplication;

import fitopts.FitOptions;

import gmsutil.ArgChecks;

import signin.SignInStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public final class FitAccountManager {

    public final FitOptions options;

    public static FitAccountManager instance;

    /**
     * options is final and built once, so the requested data types and scopes never change after
     * construction.
     */
    public FitAccountManager() {
        FitOptions.Builder builder = new FitOptions.Builder();
        builder.addDataType(DataType.A, 1);
        builder.addDataType(DataType.D, 1);
        builder.addDataType(DataType.N, 0);
        builder.addDataType(DataType.M, 0);
        options = new FitOptions(builder);
    }

    /**
     * Created lazily. synchronized makes concurrent first callers share one instance.
     */
    public static synchronized FitAccountManager getInstance() {
        if (instance == null) {
            instance = new FitAccountManager();
        }
        return instance;
    }

    /**
     * Reads the stored account under the store's own lock. The scopes derived from options are
     * added to that account's D on every call, and the added scopes are skipped when b returns
     * null.
     */
    public final GoogleSignInAccount getAccount() {
        TspApplication tspApplication = TspApplication.instance;
        FitOptions options = this.options;
        ArgChecks.notNull(tspApplication, "please provide a valid Context object");
        ArgChecks.notNull(options, "please provide valid GoogleSignInOptionsExtension");
        SignInStore store = SignInStore.getInstance(tspApplication);
        GoogleSignInAccount account;
        synchronized (store) {
            account = store.signedInAccount;
        }
        if (account == null) {
            // no signed-in account yet: fall back to a default placeholder account
            Account defaultAccount = new Account("<<default account>>", "com.google");
            account = GoogleSignInAccount.e(null, null, defaultAccount.name, null, null, null, null, 0L,
                    defaultAccount.name, new HashSet<>());
        }
        Scope[] scopes = GoogleSignIn.b(new ArrayList<>(options.scopes));
        if (scopes != null) {
            Collections.addAll(account.D, scopes);
        }
        return account;
    }

    /**
     * True only if account.A holds every scope derived from options. An empty requirement returns
     * true.
     */
    public final boolean hasPermissions() {
        GoogleSignInAccount account = getAccount();
        FitOptions options = this.options;
        ArgChecks.notNull(options, "Please provide a non-null GoogleSignInOptionsExtension");
        Scope[] scopes = GoogleSignIn.b(new ArrayList<>(options.scopes));
        HashSet<Scope> required = new HashSet<>();
        Collections.addAll(required, scopes);
        return new HashSet<>(account.A).containsAll(required);
    }

    /**
     * Does nothing when I() is null. Otherwise the sign-in result comes back to the fragment's
     * onActivityResult with requestCode.
     */
    public final void requestSignIn(int requestCode, Fragment fragment) {
        if (fragment.I() != null) {
            GoogleSignInAccount account = getAccount();
            FitOptions options = this.options;
            ArgChecks.notNull(options, "Please provide a non-null GoogleSignInOptionsExtension");
            Scope[] scopes = GoogleSignIn.b(new ArrayList<>(options.scopes));
            ArgChecks.notNull(scopes, "Please provide at least one scope");
            fragment.startActivityForResult(GoogleSignIn.a(fragment.G(), account, scopes), requestCode);
        }
    }
}
