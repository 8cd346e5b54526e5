// Stand-in for the Facebook SDK (sign-in service): the "me" Graph request answers the signed-in
// account's fields, read from the JSON file named by the system property facebook.profile.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Answers on the main thread. */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject profile = null;
            FacebookRequestError error = null;
            String path = System.getProperty("facebook.profile");
            try {
                if (accessToken == null || path == null) throw new FacebookException("Not signed in");
                // The request's parameters, such as the fields asked for, are ignored: the whole
                // JSON file is answered, whereas the Graph API returns only the requested fields.
                profile = new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
            } catch (Exception e) {
                error = new FacebookRequestError(e instanceof FacebookException
                        ? (FacebookException) e : new FacebookException("Graph request failed", e));
            }
            callback.onCompleted(profile, new GraphResponse(error));
        });
    }
}
