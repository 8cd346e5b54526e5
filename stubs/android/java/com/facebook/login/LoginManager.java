// Stand-in for the Facebook SDK (sign-in service): no dialog is shown. With the system property
// facebook.profile set the login succeeds (a new access token); without it the login is cancelled.
// The result goes, on the main looper, to the callback registered last (the visible login screen's).
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private CallbackManager callbackManager;
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        this.callback = callback;
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        if (this.callbackManager == callbackManager) {
            this.callbackManager = null;
            this.callback = null;
        }
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Permissions are ignored here; the SDK asks the user to grant them.
            boolean signedIn = System.getProperty("facebook.profile") != null;
            AccessToken accessToken = signedIn ? new AccessToken(UUID.randomUUID().toString()) : null;
            AccessToken.setCurrentAccessToken(accessToken);
            if (callback == null) return;
            if (signedIn) callback.onSuccess(new LoginResult());
            else callback.onCancel();
        });
    }
}
