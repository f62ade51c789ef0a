package app.fitness.session;

import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataType;
import com.briterix.tsp.app.TspApplication;

public final class FitAccountManager {

    public final FitnessOptions options;

    public static FitAccountManager instance;

    /**
     * options is final and built once, so the requested data types and scopes never change after
     * construction.
     */
    public FitAccountManager() {
        FitnessOptions.Builder builder = FitnessOptions.builder();
        builder.addDataType(DataType.TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_WRITE);
        builder.addDataType(DataType.TYPE_HEART_RATE_BPM, FitnessOptions.ACCESS_WRITE);
        builder.addDataType(DataType.TYPE_WEIGHT, FitnessOptions.ACCESS_READ);
        builder.addDataType(DataType.TYPE_HEIGHT, FitnessOptions.ACCESS_READ);
        options = builder.build();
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
     * The signed-in account, or a default one when nobody has signed in, for the scopes of
     * options.
     */
    public final GoogleSignInAccount getAccount() {
        return GoogleSignIn.getAccountForExtension(TspApplication.instance, options);
    }

    /**
     * True only if the account holds every scope derived from options.
     */
    public final boolean hasPermissions() {
        return GoogleSignIn.hasPermissions(getAccount(), options);
    }

    /**
     * Does nothing when getContext() is null. Otherwise the sign-in result comes back to the
     * fragment's onActivityResult with requestCode.
     */
    public final void requestSignIn(int requestCode, Fragment fragment) {
        if (fragment.getContext() != null) {
            GoogleSignIn.requestPermissions(fragment, requestCode, getAccount(), options);
        }
    }
}
