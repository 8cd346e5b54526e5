// Stand-in for Firebase Instance ID (push service): a token made once per install, kept in the
// app's SharedPreferences. Tasks are real play-services-tasks ones.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * The task is already complete, where the real one completes only after a server round trip.
     */
    public Task<InstanceIdResult> getInstanceId() {
        final String token = getToken();
        InstanceIdResult result = () -> token;
        return Tasks.forResult(result);
    }

    /**
     * A token is always returned, made locally, while the real getToken may return null until the
     * server has issued one.
     */
    public synchronized String getToken() {
        SharedPreferences preferences = application().getSharedPreferences("firebase_iid", Context.MODE_PRIVATE);
        String token = preferences.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("token", token).apply();
        }
        return token;
    }

    private static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No application context", e);
        }
    }
}
