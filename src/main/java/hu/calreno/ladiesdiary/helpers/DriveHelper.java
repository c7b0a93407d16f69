package hu.calreno.ladiesdiary.helpers;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.api.services.drive.DriveScopes;

public class DriveHelper {

    /**
     * Starts Google sign-in with the two Drive scopes that MainActivity gives its credential. The
     * result comes back to the activity's onActivityResult under requestCode, also when the user
     * is already signed in. The e-mail is requested because the account is taken from it. context
     * must be an Activity.
     */
    public static void signIn(Context context, int requestCode) {
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(new Scope(DriveScopes.DRIVE_FILE), new Scope(DriveScopes.DRIVE_APPDATA))
                .build();
        GoogleSignInClient client = GoogleSignIn.getClient(context, signInOptions);
        ((Activity) context).startActivityForResult(client.getSignInIntent(), requestCode);
    }
}
